/*
 * Handles two selection events: 1 prepares a transfer to 201 and switches to screen 22, while 10
 * shows a message, reports the exit event and moves the player up twice.
 */
package unnamed;

final class SimpleEventHandler implements SelectionListener {
	private final GameScreen screen;

	SimpleEventHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onSelect(int eventId) {
		switch (eventId) {
		case 1:
			screen.prepareMapTransfer(201, 3);
			GameScreen.enableSpawnPoint();
			screen.changeScreen((short) 22);
			break;
		case 10:
			screen.messageBox.show(StringTable.getString(1), true);
			PacketSender.getInstance().sendSetting(GameScreen.exitEventId);
			GameScreen.player.moveUp();
			GameScreen.player.moveUp();
			break;
		}
	}
}
