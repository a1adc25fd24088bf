/*
 * Handles shop and farm-tool selection events, gated on Config.enabled and on FarmManager's
 * sent-event and tool flags.
 */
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
			// The first use flushes pending farm data, transfers with second argument 26 and sets
			// enabled; later uses transfer with 2.
			if (!Config.enabled) {
				FarmManager.getInstance().flushPending();
				screen.prepareMapTransfer(500, 26);
				Config.enabled = true;
			} else {
				screen.prepareMapTransfer(500, 2);
			}
			GameScreen.enableSpawnPoint();
			screen.changeScreen((short) 22);
			break;
		case 18:
			if (Config.enabled) {
				PacketSender.getInstance().sendCancelAction();
				GameScreen.player.setPosY(GameScreen.player.getY() + 15);
			}
			break;
		case 24:
			// Returns before the player is moved when an event is already sent, so a repeated
			// select leaves the player in place.
			if (FarmManager.getInstance().isEventSent()) {
				return;
			}
			GameScreen.player.setPosY(GameScreen.player.getY() + 15);
			if (FarmManager.getInstance().isToolOn((byte) 1)) {
				// cancelling and actionType are set before openFarmMenu runs, so both are in place
				// when the menu opens.
				FarmManager.getInstance().cancelling = true;
				FarmManager.getInstance().actionType = 1;
				screen.openFarmMenu();
			} else {
				screen.showTimedMessage(StringTable.getString(126), 1500, false);
			}
			break;
		case 25:
			if (FarmManager.getInstance().isEventSent()) {
				return;
			}
			GameScreen.player.setPosY(GameScreen.player.getY() + 15);
			if (FarmManager.getInstance().isToolOn((byte) 3)) {
				FarmManager.getInstance().cancelling = true;
				FarmManager.getInstance().actionType = 3;
				screen.openFarmMenu();
			} else {
				screen.showTimedMessage(StringTable.getString(127), 1500, false);
			}
			break;
		}
	}
}
