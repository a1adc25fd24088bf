/*
 * Handles town selection events. Event 4 transfers to 300 with argument 13, event 5 moves the
 * player and opens shop item 8, and event 10 reports the exit event. Events 14, 15, 17 and 30
 * share one sequence and differ only in the GameConfig.mode value sent with the room status
 * packet.
 */
package unnamed;

final class TownCommandHandler implements SelectionListener {
	private final GameScreen screen;

	TownCommandHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		switch (eventId) {
		case 4:
			screen.prepareMapTransfer(300, 13);
			PacketSender.getInstance().sendMailDelete(GameScreen.exitEventId);
			GameScreen.enableSpawnPoint();
			screen.changeScreen((short) 22);
			break;
		case 5:
			GameScreen.player.setPosY(GameScreen.player.getY() + 10);
			GameScreen.player.updatePaintPosition();
			GameScreen.getShopItem(screen, 8);
			break;
		case 10:
			screen.messageBox.show(StringTable.getString(1), true);
			PacketSender.getInstance().sendSetting(GameScreen.exitEventId);
			GameScreen.player.moveUp();
			GameScreen.player.moveUp();
			break;
		case 14:
			// enableLeaveOnEnd and the message are set up before the room status packet is sent.
			GameScreen.enableLeaveOnEnd(screen, true);
			screen.showMessage(StringTable.getString(1), true);
			// mode is stored in GameConfig before sendRoomStatus reads it, so it stays set after
			// the call: 33 here, then 37, 333 and 39 in the cases below.
			GameConfig.mode = 33;
			PacketSender.getInstance().sendRoomStatus(GameConfig.mode);
			// Only these four cases check the player for null before moving it.
			if (GameScreen.player != null) {
				GameScreen.player.setPosY(GameScreen.player.getY() + 10);
				GameScreen.player.updatePaintPosition();
			}
			break;
		case 15:
			GameScreen.enableLeaveOnEnd(screen, true);
			screen.showMessage(StringTable.getString(1), true);
			GameConfig.mode = 37;
			PacketSender.getInstance().sendRoomStatus(GameConfig.mode);
			if (GameScreen.player != null) {
				GameScreen.player.setPosY(GameScreen.player.getY() + 10);
				GameScreen.player.updatePaintPosition();
			}
			break;
		case 17:
			GameScreen.enableLeaveOnEnd(screen, true);
			screen.showMessage(StringTable.getString(1), true);
			GameConfig.mode = 333;
			PacketSender.getInstance().sendRoomStatus(GameConfig.mode);
			if (GameScreen.player != null) {
				GameScreen.player.setPosY(GameScreen.player.getY() + 10);
				GameScreen.player.updatePaintPosition();
			}
			break;
		case 30:
			GameScreen.enableLeaveOnEnd(screen, true);
			screen.showMessage(StringTable.getString(1), true);
			GameConfig.mode = 39;
			PacketSender.getInstance().sendRoomStatus(GameConfig.mode);
			if (GameScreen.player != null) {
				GameScreen.player.setPosY(GameScreen.player.getY() + 10);
				GameScreen.player.updatePaintPosition();
			}
			break;
		}
	}
}
