package unnamed;

public final class TextOverlay extends Dialog {
	boolean active = false;

	public TextOverlay(RoomListPanel farm, int posX, int posY, String imagePath,
			boolean isTopAligned, boolean loadSync) {
		super(farm, posX, posY, imagePath, true);
		this.active = false;
	}
}
