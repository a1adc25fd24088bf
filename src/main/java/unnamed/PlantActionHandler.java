/*
 * Menu listener for a GameScreen that maps action codes to outcomes. Action 2 transfers to (1, 4)
 * after deleting mail. Action 5 requests shop item 1. Action 10 sends the exit setting. Action 19
 * opens a two-option category menu. Action 27 sends a clear-buffer request. Action 29 sends menu
 * selection 1. All other codes are ignored.
 */
package unnamed;

final class PlantActionHandler implements SelectionListener {
    private final GameScreen screen;

    PlantActionHandler(GameScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onSelect(int action) {
        switch (action) {
            case 2: {
                // The transfer is prepared first, then mail is deleted and the spawn point enabled
                // before switching to screen 22.
                this.screen.prepareMapTransfer(1, 4);
                PacketSender.getInstance();
                PacketSender.sendMailDelete(GameScreen.exitEventId);
                GameScreen.enableSpawnPoint();
                this.screen.changeScreen((short) 22);
                break;
            }
            case 5: {
                // After requesting shop item 1, the player steps down twice.
                GameScreen.getShopItem(this.screen, 1);
                GameScreen.player.moveDown();
                GameScreen.player.moveDown();
                break;
            }
            case 10: {
                this.screen.messageBox.show(StringTable.getString(1), true);
                PacketSender.getInstance();
                PacketSender.sendSetting(GameScreen.exitEventId);
                GameScreen.player.moveUp();
                GameScreen.player.moveUp();
                break;
            }
            case 19: { // Build the two-option choice menu once
                // The player is moved 15 down in y before the menu opens. Both options share title
                // string 151: option 0 shows string 153 and option 1 shows string 152. Later
                // selections reuse the menu stored on the screen.
                GameScreen.player.setPosY(GameScreen.player.getY() + 15);
                if (GameScreen.getCategoryMenu(this.screen) == null) {
                    GameScreen.setCategoryMenu(this.screen, new ChoiceMenu());
                    GameScreen.getCategoryMenu(this.screen).addOption(0, StringTable.getString(151), StringTable.getString(153), 0);
                    GameScreen.getCategoryMenu(this.screen).addOption(0, StringTable.getString(151), StringTable.getString(152), 1);
                }
                // setMenuState runs before updateSoftKeys so that the soft keys are built from the
                // new menuState value of 25.
                this.screen.setMode(20);
                this.screen.setMenuState(25);
                this.screen.updateSoftKeys(this.screen.menuState);
                break;
            }
            case 27: {
                // Moves the player 10 down in y and shows the loading message, then steps the
                // player down twice more before sending the clear-buffer request.
                GameScreen.player.setPosY(GameScreen.player.getY() + 10);
                this.screen.messageBox.show(StringTable.getString(1), true);

                if (GameScreen.player != null) {
                    GameScreen.player.moveDown();
                    GameScreen.player.moveDown();
                }

                PacketSender.getInstance();
                PacketSender.sendClearBuffer();
                break;
            }
            case 29: {
                // Sends menu selection 1, then moves the player up twice.
                PacketSender.getInstance();
                PacketSender.sendMenuSelect(1);
                GameScreen.player.moveUp();
                GameScreen.player.moveUp();
                break;
            }
            default:
                break;
        }
    }
}
