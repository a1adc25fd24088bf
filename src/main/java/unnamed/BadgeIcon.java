/*
 * Draws one card-like badge. It paints a frame, a corner symbol and a level symbol, and when the
 * badge is marked it repeats both symbols rotated 180 degrees at the opposite corner. When the
 * badge is marked, or while CardTable.dealAnimating is set, it also paints a pattern of centre
 * pips. selectImages stores the shared static image set, and paint, paintOn, paintState and the
 * size getters all read those images, so selectImages must run first. Which symbol and pip images
 * are used depends on GameConfig.mode, kind and level.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BadgeIcon
{
	/**
	 * When this is -1, paint skips the badge and draws only the plain "on" image through paintOn.
	 */
	public int iconIndex;
	public int kind;
	public int level;
	public boolean marked = false;
	public boolean locked = false;
	public boolean active = false;
	public boolean highlighted = false;
	public int posX;
	public int posY;
	private static Image frameImage;
	public static int iconOffsetX;
	public static int iconOffsetY;
	public static int badgeOffsetX;
	public static int badgeOffsetY;
	private static Image offImage, onImage;
	/**
	 * This value is kept between calls: selectImages recomputes it only in modes 33 and 39 and
	 * forces it off in mode 333, so other modes reuse whatever value was stored last.
	 */
	private static boolean highRes = false;
	/**
	 * Each row holds x, y pip offsets from the badge's top-left corner, and paint picks a row from
	 * kind and mode; for example, row 4 places pips at (17,13), (37,13) and (27,36).
	 */
	private static int[][] linePoints = new int[][]{
		{27, 36},
		{27, 14},
		{27, 14, 27, 36},
		{17, 13, 37, 13},
		{17, 13, 37, 13, 27, 36},
		{17, 13, 37, 13, 17, 36, 37, 36},
		{17, 13, 37, 13, 17, 36, 37, 36, 27, 26},
		{17, 13, 37, 13, 17, 28, 37, 28},
		{17, 13, 37, 13, 17, 28, 37, 28, 27, 35},
		{17, 13, 37, 13, 17, 28, 37, 28, 27, 20},
		{27, 36},
		{27, 36},
		{27, 36}
	};

	public final void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}

	public static void selectImages()
	{
		try {
			if (GameConfig.mode == 33 || GameConfig.mode == 39) {
				highRes = GameData.screenWidth >= 230;
			}

			if (GameConfig.mode == 333) {
				highRes = false;
			}

			if (highRes) {
				offImage = GameConfig.panelImageHigh;
				onImage = GameConfig.onImageHigh;
				frameImage = GameConfig.frameImageHigh;
			}
			else {
				offImage = GameConfig.iconOff;
				onImage = GameConfig.iconOn;
				frameImage = GameConfig.frameImage;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void paint(Graphics g)
	{
		try {
			if (this.iconIndex != -1) {
				int activeOffsetY = 0;
				// Outside modes 33 and 39 the whole badge moves 10 pixels down when active and 10
				// up when locked, and with both flags set the shifts cancel to 0.
				if (GameConfig.mode != 33 && GameConfig.mode != 39) {
					activeOffsetY = (this.active ? 10 : 0) - (this.locked ? 10 : 0);
				}

				g.drawImage(frameImage, this.posX, this.posY + activeOffsetY, 20);
				Image[] frames = GameConfig.badgeFrames;
				// The corner symbol index is kind minus 3, so kind 5 uses entry 2, and level 0 or
				// 1 switches to the alternate frame set. The blocks below instead map kinds 14 and
				// 15 (modes 33 and 39) or kinds 1 and 2 (mode 333) onto entries 11 and 12.
				int value = this.kind - 3;
				if (this.level <= 1) {
					frames = GameConfig.altBadgeFrames;
				}

				if (GameConfig.mode == 33 || GameConfig.mode == 39) {
					if (this.kind == 14) {
						value = 11;
					}
					else if (this.kind == 15) {
						value = 12;
					}
				}

				if (GameConfig.mode == 333) {
					if (this.kind == 1) {
						value = 11;
					}
					else if (this.kind == 2) {
						value = 12;
					}
				}

				g.drawImage(frames[value], this.posX + iconOffsetX, this.posY + activeOffsetY + iconOffsetY, 3);
				if (this.marked) {
					// Anchor 3 centres the image and transform 3 rotates it 180 degrees; the copy
					// is placed at the frame size minus the same offset, which mirrors it from the
					// far corner.
					g.drawRegion(frames[value], 0, 0, frames[value].getWidth(), frames[value].getHeight(), 3, this.posX + frameImage.getWidth() - iconOffsetX, this.posY + frameImage.getHeight() - iconOffsetY + activeOffsetY, 3);
				}

				// Level symbols start at entry 4 of iconFrames, so level 0 uses entry 4.
				value = this.level + 4;
				g.drawImage(GameConfig.iconFrames[value], this.posX + badgeOffsetX, this.posY + activeOffsetY + badgeOffsetY, 3);
				if (this.marked) {
					g.drawRegion(GameConfig.iconFrames[value], 0, 0, GameConfig.iconFrames[value].getWidth(), GameConfig.iconFrames[value].getHeight(), 3, this.posX + frameImage.getWidth() - badgeOffsetX, this.posY + frameImage.getHeight() - badgeOffsetY + activeOffsetY, 3);
				}

				if (this.marked || CardTable.dealAnimating) {
					int i;
					int patternXOffset;
					int patternYOffset;
					// The full pip pattern is drawn only on screens at least 230 pixels wide with
					// high-res images; otherwise a single level pip is centred in the frame. The
					// row stays 0 in modes other than 33, 39 and 333.
					if (GameData.screenWidth >= 230 && highRes) {
						patternXOffset = 0;
						if (GameConfig.mode == 33 || GameConfig.mode == 39) {
							if (this.kind == 14) {
								patternXOffset = 0;
							}
							else if (this.kind == 15) {
								patternXOffset = 1;
							}
							else {
								// For example, kind 5 picks row 4.
								patternXOffset = this.kind - 1;
							}
						}

						if (GameConfig.mode == 333) {
							if (this.kind == 1) {
								patternXOffset = 11;
							}
							else if (this.kind == 2) {
								patternXOffset = 12;
							}
						}

						i = 0;

						// Each pattern row holds x, y pairs of pip positions
						while (i < linePoints[patternXOffset].length) {
							patternYOffset = linePoints[patternXOffset][i++];
							int yOff = linePoints[patternXOffset][i++];
							// Kind 14 at level 0 uses iconFrames entry 11, and kinds 11 to 13 use
							// entries 8 to 10. Kinds up to 10, and kinds 14 and 15 at other
							// levels, use the level's own pip.
							if (this.kind == 14 && this.level == 0) {
								g.drawImage(GameConfig.iconFrames[11], patternYOffset + this.posX, yOff + this.posY + activeOffsetY, 3);
							}
							else if (this.kind >= 11 && this.kind <= 13) {
								g.drawImage(GameConfig.iconFrames[this.kind - 3], patternYOffset + this.posX, yOff + this.posY + activeOffsetY, 3);
							}
							else if (this.kind <= 10 || this.kind == 14 || this.kind == 15) {
								g.drawImage(GameConfig.iconFrames[this.level], patternYOffset + this.posX, yOff + this.posY + activeOffsetY, 3);
								// Pips in the upper part (y below 30) get a rotated twin at frame
								// height minus y. For kind 7 the fifth pair, tested after i has
								// advanced to 10, stays single.
								if (yOff < 30 && (this.kind != 7 || i != 10)) {
									g.drawRegion(GameConfig.iconFrames[this.level], 0, 0, GameConfig.iconFrames[this.level].getWidth(), GameConfig.iconFrames[this.level].getHeight(), 3, patternYOffset + this.posX, frameImage.getHeight() - yOff + this.posY + activeOffsetY, 3);
								}
							}
						}
					}
					else {
						g.drawImage(GameConfig.iconFrames[this.level], this.posX + frameImage.getWidth() / 2, this.posY + activeOffsetY + frameImage.getHeight() / 2, 3);
					}
				}
			}
			else {
				paintOn(g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void paintState(Graphics g, boolean on)
	{
		if (on) {
			// Anchor 20 is TOP|LEFT, so posX, posY is the top-left corner of the image.
			g.drawImage(onImage, this.posX, this.posY, 20);
		}
		else {
			g.drawImage(offImage, this.posX, this.posY, 20);
		}
	}

	public final void paintOn(Graphics g)
	{
		// MIDP treats anchor 0 as top-left, so this places the image the same way paintState does.
		g.drawImage(onImage, this.posX, this.posY, 0);
	}

	public static int getImageWidth()
	{
		// Reads the "on" image, so selectImages must have run first.
		return onImage.getWidth();
	}

	public static int getImageHeight()
	{
		return onImage.getHeight();
	}
}
