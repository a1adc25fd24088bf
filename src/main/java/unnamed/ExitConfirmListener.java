package unnamed;

final class ExitConfirmListener implements SelectionListener
{
  private final GameScreen owner;

  ExitConfirmListener(GameScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public void onSelect(int item_typeId)
  {
    switch (item_typeId)
    {
      case 5:
        GameScreen.applyExitState(owner, 1);
        break;
      case 10:
        this.owner.messageBox.showMessage(StringTable.getString(1), true);
        PacketSender.getInstance();
        PacketSender.sendSetting(GameScreen.exitEventId);
        GameScreen.player.clearSelection();
        GameScreen.player.clearSelection();
        break;
      case 1:
        this.owner.enterMap(1, 3);
        GameScreen.setMapFlag();
        GameScreen.applyExitCode(owner, (short) 22);
        break;
      default:
        break;
    }
  }
}
