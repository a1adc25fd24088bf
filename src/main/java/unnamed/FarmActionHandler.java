/*
 * Menu listener for a GameScreen. Action 3 prepares a transfer (201, 1), enables the spawn point
 * and switches to screen 22. Action 10 shows string 1, sends the setting packet for the exit event
 * id and moves the player up twice. All other codes are ignored.
 */
package unnamed;

final class FarmActionHandler implements SelectionListener {
    private final GameScreen screen;

    FarmActionHandler(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onSelect(int action) {
        switch (action) {
            case 3: {
                screen.prepareMapTransfer(201, 1);
                GameScreen.enableSpawnPoint();
                this.screen.changeScreen((short) 22);
                break;
            }
            case 10: {
                screen.messageBox.show(StringTable.getString(1), true);
                PacketSender.getInstance();
                PacketSender.sendSetting(GameScreen.exitEventId);
                GameScreen.player.moveUp();
                GameScreen.player.moveUp();
                break;
            }
            default:
                break;
        }
    }
}
