/*
 * Maps a menu selection index to a game-screen action: opening the payment menu, moving to another
 * map, showing a message, or fetching shop items. Each branch works through GameScreen and its
 * player, and some also send a packet tagged with GameScreen.exitEventId.
 */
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
        // Runs before the switch, so every selection, including indices with no case, copies the
        // screen's stage type into GameState.state.
        GameState.state = screen.stageType;

        switch (index) {
            case 6:
                GameScreen.openPaymentMenu(gs);
                break;

            case 7:
                // Cases 7, 8 and 12 run the same four steps and differ only in the first argument
                // to prepareMapTransfer (700, 800 or 900).
                gs.prepareMapTransfer(700, 4);
                GameScreen.enableSpawnPoint();
                gs.changeScreen((short) 22);
                PacketSender.getInstance(); PacketSender.sendMailDelete(GameScreen.exitEventId);
                break;

            case 8:
                gs.prepareMapTransfer(800, 4);
                GameScreen.enableSpawnPoint();
                gs.changeScreen((short) 22);
                PacketSender.getInstance(); PacketSender.sendMailDelete(GameScreen.exitEventId);
                break;

            case 10:
                gs.messageBox.show(StringTable.getString(1), true);
                PacketSender.getInstance(); PacketSender.sendSetting(GameScreen.exitEventId);
                GameScreen.player.stopMoving();
                GameScreen.player.stopMoving();
                break;

            case 12:
                gs.prepareMapTransfer(900, 4);
                GameScreen.enableSpawnPoint();
                gs.changeScreen((short) 22);
                PacketSender.getInstance(); PacketSender.sendMailDelete(GameScreen.exitEventId);
                break;

            case 21:
                GameScreen.getShopItem(gs, 7);
                break;

            case 22:
                GameScreen.getShopItem(gs, 1);
                GameScreen.player.update();
                GameScreen.player.update();
                break;
        }
    }
}
