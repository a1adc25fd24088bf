/*
 * Dialog subclass that starts with active false and always passes true as Dialog's last argument.
 */
package unnamed;

public final class TextOverlay extends Dialog {
	boolean active = false;

	public TextOverlay(RoomListPanel roomListPanel, int id, int price, String label,
			boolean isTopAligned, boolean loadSync) {
		super(roomListPanel, id, price, label, true);
		this.active = false;
	}
}
