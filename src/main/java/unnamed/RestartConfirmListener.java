package unnamed;

final class RestartConfirmListener implements SelectionListener
{
  private final GameScreen owner;

  RestartConfirmListener(GameScreen owner)
  {
    this.owner = owner;
  }

  @Override
  public void onSelect(int item_typeId)
  {
    switch (item_typeId)
    {
      case 10:
        this.owner.messageBox.showMessage(StringTable.getString(1), true);
        PacketSender.getInstance();
        PacketSender.sendSetting(GameScreen.exitEventId);
        GameScreen.player.clearSelection();
        GameScreen.player.clearSelection();
        break;
      case 3:
        this.owner.enterMap(1, 1);
        GameScreen.setMapFlag();
        GameScreen.applyRestartCode(owner, (short) 22);
        break;
      default:
        break;
    }
  }
}
