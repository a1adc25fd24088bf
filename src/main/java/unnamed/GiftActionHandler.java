/*
 * Menu listener for a GameScreen that maps action codes to outcomes. Actions 1, 3 and 4 prepare a
 * map transfer with different argument pairs, enable the spawn point and switch to screen 22.
 * Action 2 deletes mail and goes to screen 25. Action 5 requests shop item 1. Action 8 asks for a
 * gift only for player kind 1. Action 10 sends the exit setting. All other codes are ignored.
 */
package unnamed;

final class GiftActionHandler implements SelectionListener {
    private final GameScreen screen;

    GiftActionHandler(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onSelect(int action) {
        switch (action) {
            case 1: {
                this.screen.prepareMapTransfer(2, 3);
                GameScreen.enableSpawnPoint();
                this.screen.changeScreen((short) 22);
                break;
            }
            // Unlike the transfer cases, this one disables the spawn point and switches screens
            // through the core screen manager with a false flag, not through changeScreen.
            case 2: {
                PacketSender.getInstance();
                PacketSender.sendMailDelete(GameScreen.exitEventId);
                GameScreen.disableSpawnPoint();
                Core.GameCore.instance.screenManager.switchScreen((short) 25, false);
                break;
            }
            case 3: {
                this.screen.prepareMapTransfer(3, 1);
                GameScreen.enableSpawnPoint();
                this.screen.changeScreen((short) 22);
                break;
            }
            case 4: {
                this.screen.prepareMapTransfer(0, 2);
                GameScreen.enableSpawnPoint();
                this.screen.changeScreen((short) 22);
                break;
            }
            // After requesting shop item 1, the player is moved 10 down in y and its paint
            // position is refreshed so the move shows.
            case 5: {
                GameScreen.getShopItem(this.screen, 1);
                GameScreen.player.setPosY(GameScreen.player.getY() + 10);
                GameScreen.player.updatePaintPosition();
                break;
            }
            case 8: {
                Debug.log(" BAN HOA - LAY QUA NAO   !!!");
                GameScreen.player.setPosY(GameScreen.player.getY() + 10);
                GameScreen.player.updatePaintPosition();

                // Only player kind 1 gets the loading message and the sell-all request. Any other
                // kind sees a local refusal message and no packet is sent.
                if (GameScreen.player.getKind() == 1) {
                    this.screen.showMessage(StringTable.getString(1), true);
                    PacketSender.getInstance();
                    PacketSender.sendSellAll();
                } else {
                    this.screen.showMessage("Chỉ có nữ mới nhận được quà này", false);
                }
                break;
            }
            case 10: {
                // Sends the setting packet for the current exit event id, then moves the player up
                // twice.
                this.screen.messageBox.show(StringTable.getString(1), true);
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
