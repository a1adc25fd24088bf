/*
 * Handles two stage-end events whose effect depends on GameState.state being 300 or 100. Event 4
 * transfers with argument 7, and event 5 opens shop item 4.
 */
package unnamed;

final class StageEndNextHandler implements SelectionListener {
	private final GameScreen screen;

	StageEndNextHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		switch (eventId) {
		case 4:
			if (GameState.state == 300) {
				screen.prepareMapTransfer(300, 7);
			}
			if (GameState.state == 100) {
				screen.prepareMapTransfer(100, 7);
			}
			PacketSender.getInstance().sendMailDelete(GameScreen.exitEventId);
			GameScreen.enableSpawnPoint();
			screen.changeScreen((short) 22);
			break;
		case 5:
			GameScreen.player.setPosition(GameScreen.player.getX() - 10, GameScreen.player.getY() + 5);
			// Both state branches open shop item 4; other states open nothing, though the player
			// still moves 10 left and 5 down.
			if (GameState.state == 300) {
				GameScreen.getShopItem(screen, 4);
			}
			if (GameState.state == 100) {
				GameScreen.getShopItem(screen, 4);
			}
			break;
		}
	}
}
