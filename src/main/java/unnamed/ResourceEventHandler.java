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
			GameScreen.player.setY(GameScreen.player.getY() + 15);
			break;
		case 5:
			GameScreen.player.setY(GameScreen.player.getY() + 10);
			GameScreen.player.updateFrame();
			PacketSender.getInstance().sendEncodedPairUnused();
			break;
		case 6:
			GameScreen.player.setY(GameScreen.player.getY() + 10);
			GameScreen.player.updateFrame();
			GameScreen.openPhoneMenu(screen);
			break;
		case 22:
			GameScreen.player.setY(GameScreen.player.getY() + 10);
			GameScreen.player.updateFrame();
			GameScreen.runStageEvent(screen, 1);
			break;
		case 26:
			if (GameScreen.health < 20) {
				screen.showMessage(StringTable.getString(106), false);
				GameScreen.player.setY(GameScreen.player.getY() + 15);
			} else if (GameScreen.coin > 80) {
				screen.showMessage(StringTable.getString(107), false);
				GameScreen.player.setY(GameScreen.player.getY() + 15);
			} else {
				PacketSender.getInstance().sendRequestRefresh();
				GameScreen.player.setY(GameScreen.player.getY() + 15 + 10);
			}
			break;
		case 28:
			GameScreen.player.setY(GameScreen.player.getY() + 10);
			GameScreen.player.updateFrame();
			PacketSender.getInstance().sendOpenInventory();
			break;
		}
	}
}
