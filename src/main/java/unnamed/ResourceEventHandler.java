/*
 * Maps resource-area selection events to player moves combined with a packet, a payment or shop
 * menu, or a delegated plant action.
 */
package unnamed;

final class ResourceEventHandler implements SelectionListener {
	private final GameScreen screen;

	ResourceEventHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		switch (eventId) {
		case 2:
			PacketSender.getInstance().sendSlotSelect(0);
			GameScreen.player.setPosY(GameScreen.player.getY() + 15);
			break;
		case 5:
			GameScreen.player.setPosY(GameScreen.player.getY() + 10);
			GameScreen.player.updatePaintPosition();
			// Runs PlantActionHandler's event 19 before the gate packet is sent.
			new PlantActionHandler(screen).onSelect(19);
			PacketSender.getInstance().sendOpenGate();
			break;
		case 6:
			GameScreen.player.setPosY(GameScreen.player.getY() + 10);
			GameScreen.player.updatePaintPosition();
			GameScreen.openPaymentMenu(screen);
			break;
		case 22:
			GameScreen.player.setPosY(GameScreen.player.getY() + 10);
			GameScreen.player.updatePaintPosition();
			GameScreen.getShopItem(screen, 1);
			break;
		case 26:
			// Health is checked first. With health 10 and stamina 90, only message 106 is shown.
			// With health 30 and stamina 90, message 107 is shown. With health 30 and stamina 50,
			// the refresh request is sent and the player moves 25.
			if (GameScreen.health < 20) {
				screen.showMessage(StringTable.getString(106), false);
				GameScreen.player.setPosY(GameScreen.player.getY() + 15);
			} else if (GameScreen.staminaPercent > 80) {
				screen.showMessage(StringTable.getString(107), false);
				GameScreen.player.setPosY(GameScreen.player.getY() + 15);
			} else {
				PacketSender.getInstance().sendRequestRefresh();
				GameScreen.player.setPosY(GameScreen.player.getY() + 15 + 10);
			}
			break;
		case 28:
			GameScreen.player.setPosY(GameScreen.player.getY() + 10);
			GameScreen.player.updatePaintPosition();
			PacketSender.getInstance().sendOpenInventory();
			break;
		}
	}
}
