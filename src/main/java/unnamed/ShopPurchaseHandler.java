package unnamed;

final class ShopPurchaseHandler implements SelectionListener {
	private final GameScreen screen;

	ShopPurchaseHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		switch (eventId) {	
		case 4:
			if (!AuxService.enabled) {
				FarmManager.getInstance().flushPending();
				screen.enterMap(500, 26);
				AuxService.enabled = true;
			} else {
				screen.enterMap(500, 2);
			}
			GameScreen.setMapFlag();
			GameScreen.fireEventT(screen, (short) 22);
			break;
		case 18:
			if (AuxService.enabled) {
				PacketSender.getInstance().sendCancelAction();
				GameScreen.player.setY(GameScreen.player.getY() + 15);
			}
			break;
		case 24:
			if (FarmManager.getInstance().isEventSent()) {
				return;
			}
			GameScreen.player.setY(GameScreen.player.getY() + 15);
			if (FarmManager.getInstance().isToolOn((byte) 1)) {
				FarmManager.getInstance().cancelling = true;
				FarmManager.getInstance().actionType = 1;
				screen.beginEvent();
			} else {
				screen.showTimedMessage(StringTable.getString(126), 1500, false);
			}
			break;
		case 25:
			if (FarmManager.getInstance().isEventSent()) {
				return;
			}
			GameScreen.player.setY(GameScreen.player.getY() + 15);
			if (FarmManager.getInstance().isToolOn((byte) 3)) {
				FarmManager.getInstance().cancelling = true;
				FarmManager.getInstance().actionType = 3;
				screen.beginEvent();
			} else {
				screen.showTimedMessage(StringTable.getString(127), 1500, false);
			}
			break;
		}
	}
}
