/*
 * Maps map-screen selection events to game actions. Cases 7, 8, 12 and 13 prepare a transfer,
 * enable the spawn point and switch to screen 22. Cases 6, 21 and 22 move the player down 10
 * before opening a payment or shop menu. Case 10 reports the exit event, and 29 sends a menu
 * choice.
 */
package unnamed;

final class MapEventHandler implements SelectionListener {
	private final GameScreen screen;

	MapEventHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		// GameState.state is overwritten from the screen's stageType on every call, before the
		// switch, so even unknown ids change it.
		GameState.state = screen.stageType;
		switch (eventId) {
		case 6:
			GameScreen.player.setPosY(GameScreen.player.getY() + 10);
			GameScreen.player.updatePaintPosition();
			GameScreen.openPaymentMenu(screen);
			break;
		case 7:
			screen.prepareMapTransfer(700, 4);
			GameScreen.enableSpawnPoint();
			screen.changeScreen((short) 22);
			PacketSender.getInstance().sendMailDelete(GameScreen.exitEventId);
			break;
		case 8:
			screen.prepareMapTransfer(800, 4);
			GameScreen.enableSpawnPoint();
			screen.changeScreen((short) 22);
			PacketSender.getInstance().sendMailDelete(GameScreen.exitEventId);
			break;
		case 10:
			screen.messageBox.show(StringTable.getString(1), true);
			PacketSender.getInstance().sendSetting(GameScreen.exitEventId);
			GameScreen.player.moveUp();
			GameScreen.player.moveUp();
			break;
		case 12:
			screen.prepareMapTransfer(900, 4);
			GameScreen.enableSpawnPoint();
			screen.changeScreen((short) 22);
			PacketSender.getInstance().sendMailDelete(GameScreen.exitEventId);
			break;
		// This case runs the same sequence as 7, 8 and 12 but sends no sendMailDelete packet.
		case 13:
			screen.prepareMapTransfer(301, 4);
			GameScreen.enableSpawnPoint();
			screen.changeScreen((short) 22);
			break;
		case 21:
			GameScreen.player.setPosY(GameScreen.player.getY() + 10);
			GameScreen.player.updatePaintPosition();
			GameScreen.getShopItem(screen, 2);
			break;
		case 22:
			GameScreen.player.setPosY(GameScreen.player.getY() + 10);
			GameScreen.player.updatePaintPosition();
			GameScreen.getShopItem(screen, 1);
			break;
		case 29:
			PacketSender.getInstance().sendMenuSelect(2);
			// Moves the player up 5, the opposite direction of the +10 moves in the other cases.
			GameScreen.player.setPosY(GameScreen.player.getY() - 5);
			GameScreen.player.updatePaintPosition();
			break;
		}
	}
}
