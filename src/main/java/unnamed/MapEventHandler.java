package unnamed;

final class MapEventHandler implements SelectionListener {
	private final GameScreen screen;

	MapEventHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		GameState.state = screen.stageType;
		switch (eventId) {
		case 6:
			GameScreen.player.setY(GameScreen.player.getY() + 10);
			GameScreen.player.updateFrame();
			GameScreen.openPhoneMenu(screen);
			break;
		case 7:
			screen.enterMap(700, 4);
			GameScreen.setMapFlag();
			GameScreen.fireEventP(screen, (short) 22);
			PacketSender.getInstance().sendMailDelete(GameScreen.exitEventId);
			break;
		case 8:
			screen.enterMap(800, 4);
			GameScreen.setMapFlag();
			GameScreen.fireEventR(screen, (short) 22);
			PacketSender.getInstance().sendMailDelete(GameScreen.exitEventId);
			break;
		case 10:
			screen.messageBox.showMessage(StringTable.getString(1), true);
			PacketSender.getInstance().sendSetting(GameScreen.exitEventId);
			GameScreen.player.resetFrame();
			GameScreen.player.resetFrame();
			break;
		case 12:
			screen.enterMap(900, 4);
			GameScreen.setMapFlag();
			GameScreen.fireEventQ(screen, (short) 22);
			PacketSender.getInstance().sendMailDelete(GameScreen.exitEventId);
			break;
		case 13:
			screen.enterMap(301, 4);
			GameScreen.setMapFlag();
			GameScreen.fireEventS(screen, (short) 22);
			break;
		case 21:
			GameScreen.player.setY(GameScreen.player.getY() + 10);
			GameScreen.player.updateFrame();
			GameScreen.runStageEvent(screen, 2);
			break;
		case 22:
			GameScreen.player.setY(GameScreen.player.getY() + 10);
			GameScreen.player.updateFrame();
			GameScreen.runStageEvent(screen, 1);
			break;
		case 29:
			PacketSender.getInstance().sendMenuSelect(2);
			GameScreen.player.setY(GameScreen.player.getY() - 5);
			GameScreen.player.updateFrame();
			break;
		}
	}
}
