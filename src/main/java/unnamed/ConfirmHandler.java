package unnamed;

final class ConfirmHandler implements SelectionListener {
	private final GameScreen screen;

	ConfirmHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		switch (eventId) {
		case 4:
			screen.enterMap(201, 2);
			GameScreen.setMapFlag();
			GameScreen.fireEventL(screen, (short) 22);
			PacketSender.getInstance().sendRoomLeave();
			break;
		case 10:
			screen.messageBox.showMessage(StringTable.getString(1), true);
			PacketSender.getInstance().sendSetting(GameScreen.exitEventId);
			PacketSender.getInstance().sendRoomLeave();
			GameScreen.player.resetFrame();
			GameScreen.player.resetFrame();
			break;
		}
	}
}
