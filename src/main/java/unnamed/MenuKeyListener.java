package unnamed;

/**
 * Menu action key listener for the game screen.
 */
final class MenuKeyListener implements SelectionListener {

    private final GameScreen screen;

    MenuKeyListener(GameScreen screen) {
        this.screen = screen;
    }

    // === Selection Handler ===

    public final void onSelect(int index) {
        GameScreen gs = this.screen;
        GameState.lastScreen = screen.currentScreen;

        switch (index) {
            case 6:
                GameScreen.openPhoneMenu(gs);
                break;

            case 7:
                gs.enterMap(700, 4);
                GameScreen.setMapFlag();
                GameScreen.setMap700State(gs, (short) 22);
                PacketSender.getInstance(); PacketSender.sendMailDelete(GameScreen.exitEventId);
                break;

            case 8:
                gs.enterMap(800, 4);
                GameScreen.setMapFlag();
                GameScreen.setMap800State(gs, (short) 22);
                PacketSender.getInstance(); PacketSender.sendMailDelete(GameScreen.exitEventId);
                break;

            case 10:
                gs.messageBox.show(StringTable.getString(1), true);
                PacketSender.getInstance(); PacketSender.sendSetting(GameScreen.exitEventId);
                GameScreen.player.stopMoving();
                GameScreen.player.stopMoving();
                break;

            case 12:
                gs.enterMap(900, 4);
                GameScreen.setMapFlag();
                GameScreen.setMap900State(gs, (short) 22);
                PacketSender.getInstance(); PacketSender.sendMailDelete(GameScreen.exitEventId);
                break;

            case 21:
                GameScreen.setState(gs, 7);
                break;

            case 22:
                GameScreen.setState(gs, 1);
                GameScreen.player.update();
                GameScreen.player.update();
                break;
        }
    }
}
