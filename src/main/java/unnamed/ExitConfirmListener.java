/*
 * Reacts to a selection dialog on the game screen: spot 5 opens shop item 1, spot 10 shows string
 * 1, sends the exit event and steps the player up twice, and spot 1 prepares a map transfer with
 * (1, 3) and switches to screen 22; other spots are ignored.
 */
package unnamed;

final class ExitConfirmListener implements SelectionListener
{
  private final GameScreen owner;

  ExitConfirmListener(GameScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public void onSelect(int spotIndex)
  {
    switch (spotIndex)
    {
      case 5:
        GameScreen.getShopItem(owner, 1);
        break;
      case 10:
        this.owner.messageBox.show(StringTable.getString(1), true);
        PacketSender.getInstance();
        PacketSender.sendSetting(GameScreen.exitEventId);
        GameScreen.player.moveUp();
        GameScreen.player.moveUp();
        break;
      case 1:
        this.owner.prepareMapTransfer(1, 3);
        GameScreen.enableSpawnPoint();
        this.owner.changeScreen((short) 22);
        break;
      default:
        break;
    }
  }
}
