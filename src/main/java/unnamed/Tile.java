/*
 * Map object: one region of an object sheet of the EntityRegistry (sheet = type 0..2), drawn at
 * its map position; a widget so that the registry can sort it among the players.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Tile extends Widget {
	private final EntityRegistry owner;
	private final Rect src;
	private final int type;

	Tile(EntityRegistry owner, Rect src, int x, int y, int type) {
		super(x, y, src.width, src.height);
		this.owner = owner;
		this.src = src;
		this.type = type;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		Image sheet = type == 0 ? owner.bgImage0 : type == 1 ? owner.bgImage1 : owner.bgImage2;
		if (sheet != null)
			g.drawRegion(sheet, src.x, src.y, src.width, src.height, 0, x + offsetX, y + offsetY,
					Graphics.TOP | Graphics.LEFT);
	}
}
