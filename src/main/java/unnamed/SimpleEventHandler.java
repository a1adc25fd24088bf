package unnamed;

final class SimpleEventHandler implements SelectionListener {
	private final GameScreen screen;

	SimpleEventHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		switch (eventId) {
		case 1:
			screen.enterMap(201, 3);
			GameScreen.setMapFlag();
			GameScreen.fireEventK(screen, (short) 22);
			break;
		case 10:
			screen.messageBox.showMessage(StringTable.getString(1), true);
			PacketSender.getInstance().sendSetting(GameScreen.exitEventId);
			GameScreen.player.resetFrame();
			GameScreen.player.resetFrame();
			break;
		}
	}
}
