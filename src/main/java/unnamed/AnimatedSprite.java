/*
 * Draws a widget whose image holds its frames side by side, stepping through them as it is
 * painted, with an optional label drawn at the same spot. Collision looks only at the lower halves
 * of both widgets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Widget {
	private String label = "";
	private int[][] drawingRegion = null;
	private int frameCount = 0;
	private Image image = null;
	private int currentFrame = 0;
	private int tick = 0;
	private int frameDelay = 4;
	private int anchor = Graphics.TOP | Graphics.LEFT;

	public AnimatedSprite(Image image, String label, int id, int x, int y) {
		super(x, y, image.getWidth(), image.getHeight());
		this.label = label;
		// The frame count is fixed at two, so width becomes half the image width; a 64-pixel-wide
		// image gives 32-pixel frames.
		frameCount = 2;
		if (this.frameCount > 0) {
			// frames are laid out side by side in the image
			this.width /= this.frameCount;
		}
		this.image = image;
	}

	public final void release() {
		this.label = null;
		if (this.image != null) {
			this.image = null;
		}
	}

	public final boolean collidesWith(Widget widget) {
		// Grows this sprite's lower half by 4 pixels on each side and tests it against the other
		// widget's lower half.
		return new Rect(x - 4, y + (height >> 1) - 4, width + 8,
				(height >> 1) + 8).intersects(new Rect(widget.x, widget.y
				+ (widget.height >> 1), widget.width, widget.height >> 1));
	}

	private boolean tickReached(int delay) {
		++tick;
		if (tick >= delay) {
			tick = 0;
			return true;
		}
		return false;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		// tick advances here and again in tickReached, so with frameDelay 4 it reaches 4 after two
		// paints and the frame changes every second paint.
		++tick;
		if (label.length() > 0) {
			Farm.fontB.drawString(g, label, x + offsetX, y + offsetY, 1);
		}
		if (this.frameCount > 0) {
			if (tickReached(this.frameDelay)) {
				currentFrame = (currentFrame + 1) % frameCount;
			}
			g.drawRegion(image, currentFrame * width, 0, width, height, 0, x
					+ offsetX, y + offsetY, anchor);
		} else {
			if (tickReached(frameDelay)) {
				currentFrame = (currentFrame + 1) % drawingRegion.length;
			}
			g.drawRegion(image, drawingRegion[0][0], drawingRegion[0][1],
					drawingRegion[0][2], drawingRegion[0][3], 0, x + offsetX, y
							+ offsetY, anchor);
		}
	}
}
