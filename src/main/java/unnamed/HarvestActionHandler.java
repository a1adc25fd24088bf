/*
 * Menu listener for a GameScreen that maps action codes to outcomes. Action 2 sends room code
 * 20300 and resets SlotManager into mode 203. Action 4 deletes mail and transfers to (200, 2).
 * Action 10 sends the exit setting. Action 23 requests shop item 3. Action 31 sends a quick join.
 * Each case that moves the player changes its y and then calls updatePaintPosition.
 */
package unnamed;

final class HarvestActionHandler implements SelectionListener {
    private final GameScreen screen;

    HarvestActionHandler(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onSelect(int action) {
        switch (action) {
            // This case moves the player down by only 3, unlike the 10 used elsewhere. SlotManager
            // is reset before its mode is set to 203.
            case 2: {
                this.screen.showMessage(StringTable.getString(1), true);
                PacketSender.getInstance();
                PacketSender.sendRoomCode(20300);
                GameScreen.player.setPosY(GameScreen.player.getY() + 3);
                GameScreen.player.updatePaintPosition();
                SlotManager.reset();
                SlotManager.setMode((short) 203);
                break;
            }
            case 4: {
                // The transfer is prepared before the mail delete is sent, and the spawn point is
                // enabled before switching to screen 22.
                this.screen.prepareMapTransfer(200, 2);
                PacketSender.getInstance();
                PacketSender.sendMailDelete(GameScreen.exitEventId);
                GameScreen.enableSpawnPoint();
                this.screen.changeScreen((short) 22);
                break;
            }
            case 10: {
                // Unlike the similar handlers, this exit case moves the player 10 down in y
                // instead of calling moveUp twice.
                this.screen.messageBox.show(StringTable.getString(1), true);
                PacketSender.getInstance();
                PacketSender.sendSetting(GameScreen.exitEventId);
                GameScreen.player.setPosY(GameScreen.player.getY() + 10);
                GameScreen.player.updatePaintPosition();
                break;
            }
            // The player is moved and redrawn before shop item 3 is requested.
            case 23: {
                GameScreen.player.setPosY(GameScreen.player.getY() + 10);
                GameScreen.player.updatePaintPosition();
                GameScreen.getShopItem(this.screen, 3);
                break;
            }
            case 31: {
                // Shows the loading message, sends the quick-join request, then moves the player
                // 10 down.
                this.screen.showMessage(StringTable.getString(1), true);
                PacketSender.getInstance();
                PacketSender.sendQuickJoin();
                GameScreen.player.setPosY(GameScreen.player.getY() + 10);
                GameScreen.player.updatePaintPosition();
                break;
            }
            default:
                break;
        }
    }
}
