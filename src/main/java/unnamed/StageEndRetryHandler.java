/*
 * Handles two stage-end events whose effect depends on GameState.state being 300 or 100. Event 4
 * transfers with argument 12, and event 5 opens shop item 6.
 */
package unnamed;

final class StageEndRetryHandler implements SelectionListener {
	private final GameScreen screen;

	StageEndRetryHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		switch (eventId) {
		case 4:
			// With a state other than 300 or 100, no transfer is prepared, yet the mail delete,
			// spawn point and screen 22 change still happen.
			if (GameState.state == 300) {
				screen.prepareMapTransfer(300, 12);
			}
			if (GameState.state == 100) {
				screen.prepareMapTransfer(100, 12);
			}
			PacketSender.getInstance().sendMailDelete(GameScreen.exitEventId);
			GameScreen.enableSpawnPoint();
			screen.changeScreen((short) 22);
			break;
		case 5:
			GameScreen.player.setPosition(GameScreen.player.getX() - 10, GameScreen.player.getY() + 5);
			if (GameState.state == 300) {
				GameScreen.getShopItem(screen, 6);
			}
			if (GameState.state == 100) {
				GameScreen.getShopItem(screen, 6);
			}
			break;
		}
	}
}
