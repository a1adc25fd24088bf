/*
 * Menu listener for a GameScreen that maps action codes to outcomes. Action 2 transfers to (201,
 * 4) after deleting mail. Action 10 sends the exit setting. Actions 22 and 23 request shop items 1
 * and 3. Action 28 closes the inventory. Action 31 sends a quick join. All other codes are
 * ignored.
 */
package unnamed;

final class ShopActionHandler implements SelectionListener {
    private final GameScreen screen;

    ShopActionHandler(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onSelect(int action) {
        switch (action) {
            case 2: {
                // Prepares the transfer first, then sends the mail delete and enables the spawn
                // point before switching to screen 22.
                this.screen.prepareMapTransfer(201, 4);
                PacketSender.getInstance();
                PacketSender.sendMailDelete(GameScreen.exitEventId);
                GameScreen.enableSpawnPoint();
                this.screen.changeScreen((short) 22);
                break;
            }
            case 10: {
                // Sends the setting packet for the exit event id, then moves the player 10 down in
                // y and redraws it.
                this.screen.messageBox.show(StringTable.getString(1), true);
                PacketSender.getInstance();
                PacketSender.sendSetting(GameScreen.exitEventId);
                GameScreen.player.setPosY(GameScreen.player.getY() + 10);
                GameScreen.player.updatePaintPosition();
                break;
            }
            case 22: {
                // The player is moved 10 down in y and redrawn before shop item 1 is requested.
                GameScreen.player.setPosY(GameScreen.player.getY() + 10);
                GameScreen.player.updatePaintPosition();
                GameScreen.getShopItem(this.screen, 1);
                break;
            }
            case 23: {
                // The same move and redraw as action 22, followed by a request for shop item 3.
                GameScreen.player.setPosY(GameScreen.player.getY() + 10);
                GameScreen.player.updatePaintPosition();
                GameScreen.getShopItem(this.screen, 3);
                break;
            }
            case 28: {
                // Sends the close-inventory request and changes the player's y by 15, but unlike
                // the other cases does not call updatePaintPosition.
                PacketSender.getInstance();
                PacketSender.sendCloseInventory();
                GameScreen.player.setPosY(GameScreen.player.getY() + 15);
                break;
            }
            case 31: {
                // Shows the loading message, sends the quick-join request, then moves the player
                // 10 down and redraws it.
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
