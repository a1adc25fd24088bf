/*
 * Handles two selection events for a game screen: 4 prepares a transfer to 201, switches to screen
 * 22 and leaves the room, while 10 shows a message and reports the exit event.
 */
package unnamed;

final class ConfirmHandler implements SelectionListener {
	private final GameScreen screen;

	ConfirmHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		// Ids other than 4 and 10 match no case and do nothing.
		switch (eventId) {
		case 4:
			screen.prepareMapTransfer(201, 2);
			GameScreen.enableSpawnPoint();
			screen.changeScreen((short) 22);
			PacketSender.getInstance().sendRoomLeave();
			break;
		case 10:
			screen.messageBox.show(StringTable.getString(1), true);
			PacketSender.getInstance().sendSetting(GameScreen.exitEventId);
			PacketSender.getInstance().sendRoomLeave();
			GameScreen.player.moveUp();
			GameScreen.player.moveUp();
			break;
		}
	}
}
