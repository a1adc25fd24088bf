/*
 * Handles the same kind of dialog without the shop entry: spot 10 shows string 1, sends the exit
 * event and steps the player up twice, and spot 3 prepares a map transfer with (1, 1) and switches
 * to screen 22; other spots are ignored.
 */
package unnamed;

final class RestartConfirmListener implements SelectionListener
{
  private final GameScreen owner;

  RestartConfirmListener(GameScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public void onSelect(int spotIndex)
  {
    switch (spotIndex)
    {
      case 10:
        this.owner.messageBox.show(StringTable.getString(1), true);
        PacketSender.getInstance();
        PacketSender.sendSetting(GameScreen.exitEventId);
        GameScreen.player.moveUp();
        GameScreen.player.moveUp();
        break;
      case 3:
        this.owner.prepareMapTransfer(1, 1);
        GameScreen.enableSpawnPoint();
        this.owner.changeScreen((short) 22);
        break;
      default:
        break;
    }
  }
}
