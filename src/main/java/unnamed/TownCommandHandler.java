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
			screen.enterMap(300, 13);
			PacketSender.getInstance().sendMailDelete(GameScreen.exitEventId);
			GameScreen.setMapFlag();
			GameScreen.fireEventX(screen, (short) 22);
			break;
		case 5:
			GameScreen.player.setY(GameScreen.player.getY() + 10);
			GameScreen.player.updateFrame();
			GameScreen.runStageEvent(screen, 8);
			break;
		case 10:
			screen.messageBox.showMessage(StringTable.getString(1), true);
			PacketSender.getInstance().sendSetting(GameScreen.exitEventId);
			GameScreen.player.resetFrame();
			GameScreen.player.resetFrame();
			break;
		case 14:
			GameScreen.runStageFlag(screen, true);
			screen.showMessage(StringTable.getString(1), true);
			GameConfig.nextScreen = 33;
			PacketSender.getInstance().sendOpenGate(GameConfig.nextScreen);
			if (GameScreen.player != null) {
				GameScreen.player.setY(GameScreen.player.getY() + 10);
				GameScreen.player.updateFrame();
			}
			break;
		case 15:
			GameScreen.runStageFlag(screen, true);
			screen.showMessage(StringTable.getString(1), true);
			GameConfig.nextScreen = 37;
			PacketSender.getInstance().sendOpenGate(GameConfig.nextScreen);
			if (GameScreen.player != null) {
				GameScreen.player.setY(GameScreen.player.getY() + 10);
				GameScreen.player.updateFrame();
			}
			break;
		case 17:
			GameScreen.runStageFlag(screen, true);
			screen.showMessage(StringTable.getString(1), true);
			GameConfig.nextScreen = 333;
			PacketSender.getInstance().sendOpenGate(GameConfig.nextScreen);
			if (GameScreen.player != null) {
				GameScreen.player.setY(GameScreen.player.getY() + 10);
				GameScreen.player.updateFrame();
			}
			break;
		case 30:
			GameScreen.runStageFlag(screen, true);
			screen.showMessage(StringTable.getString(1), true);
			GameConfig.nextScreen = 39;
			PacketSender.getInstance().sendOpenGate(GameConfig.nextScreen);
			if (GameScreen.player != null) {
				GameScreen.player.setY(GameScreen.player.getY() + 10);
				GameScreen.player.updateFrame();
			}
			break;
		}
	}
}
