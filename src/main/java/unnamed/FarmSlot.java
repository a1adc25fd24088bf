/*
 * A map entity that wanders at random inside per-kind bounds and draws itself with a status bar, a
 * timer label and a status speech bubble. update must be called every frame. It picks a new
 * direction after a random delay or when blocked, moves by step pixels and alternates between two
 * animation frames while moving. Status is a bit set whose bits shorten the bar and choose the
 * bubble text, and clearStatus maps each weapon kind to one bit. The sprite is not drawn until
 * setImage supplies a sheet, which also sets width and height.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FarmSlot extends Widget {

	public static byte KIND_SWORD = 1;
	public static byte KIND_BOW = 2;
	public static byte KIND_SPEAR = 3;
	public static byte KIND_STAFF = 4;

	/**
	 * Milliseconds to keep a direction; pickIndex selects the current entry at random.
	 */
	private static short[] delays = new short[] { 1000, 2000, 3000, 4000, 5000, 5500 };
	private int id;
	private int imageIndex;
	
	private byte kind;
	private byte direction;
	private byte previousDirection;
	private byte step;
	private byte statusFlags;
	/**
	 * 0 while standing still (direction 4) and 1 while moving; it decides whether the walk
	 * animation runs.
	 */
	private byte stillness;
	private int remainingSeconds;
	private int secondarySeconds;
	private int tertiarySeconds;
	private SpeechBubble icon;
	private Image image;
	private byte facing;
	private byte pickIndex;
	private byte frameIndex;
	private long lastChangeMillis;
	private boolean needsNewDirection;
	private String timeLabel;
	private String secondaryLabel;
	private String tertiaryLabel;
	private static Random random = new Random();;
	private int screenX;
	private int screenY;
	private int barWidth;
	private int frameCounter = 0;

	public FarmSlot(Image selectImage, int id, int x, int y, int width, int height, byte farmKind, int itemId ,int imageIndex) {
		super( x, y, 20, 30);
		image = null;
		this.id = id;
		this.imageIndex = imageIndex;
		kind = farmKind;
		step = 1;
	 	// Starts at 100 seconds, shown as "1:40".
	 	remainingSeconds = 100;
		timeLabel = formatTime(remainingSeconds);
		icon = new SpeechBubble();
		icon.disableTimeout((short) -1);
	}

	public final void release() {
		secondaryLabel= null;
		tertiaryLabel= null;
		timeLabel=null;
		icon=null;
		image=null;
	}

	 
	public final void update(GridSize worldMap) {
		// lastChangeMillis starts at 0, so the first update always picks a new delay and
		// direction.
		if (needsNewDirection || System.currentTimeMillis() - lastChangeMillis > delays[pickIndex]) {
			lastChangeMillis = System.currentTimeMillis();
			pickIndex = (byte) (Math.abs(random.nextInt()) % delays.length);
			needsNewDirection = true;
		}
		if (needsNewDirection) {
			previousDirection = direction;
			// If the new direction repeats the previous one, it is bumped to the next value, so
			// every change really turns.
			direction = (byte) (Math.abs(random.nextInt()) % 5);
			if (direction == previousDirection) {
				direction = (byte) ((previousDirection + 1) % 5);
			}
			// direction 4 means standing still
			if (direction == 4) {
				stillness = 0;
			} else {
				stillness = 1;
			}
			needsNewDirection = false;
		}
		// Movement happens only when the worldMap check returns false. A blocked direction other
		// than 4 requests a new direction on the next update.
		if (direction == 0 && !worldMap.isBlockedLeft(x, y, height)) {
			x -= step;
			facing = Sprite.TRANS_MIRROR;
			// Kind 3 cannot go left of x 537. Kinds other than 3 and 4 stop at x 264 when moving
			// right. Moving down stops at y 192 for kind 3 and at 216 for every kind except 4.
			if(x<537 && 3 == kind){
				x=537;
			}
		} else if (direction == 1 && !worldMap.isBlockedRight(x, y, width, height)) {
			x += step;
			facing = Sprite.TRANS_NONE;
			if(x>264 && 4 != kind && 3 != kind){
				x=264;
			}
		} else if (direction == 2 && !worldMap.isBlockedUp(x, y, width, height)) {
			y -= step;
			flags = 1;
		} else if (direction == 3 && !worldMap.isBlockedDown(x, y, width, height)) {
			y += step;
			flags = 2;
			if(y>192 && 3 == kind){
				y=192;
			}else if(y>216 && 4!=kind){
				y=216;
				
			}
		} else if (direction != 4) {
			needsNewDirection = true;
		}
		if (stillness != 0) {
			frameCounter++;
			boolean state = false;
			// While moving, frameIndex alternates between 0 and 1 on every seventh update;
			// standing still shows frame 0.
			if (frameCounter > 6) {
				frameCounter = 0;
				state = true;
			}
			if (state) {
				frameIndex = (byte) ((frameIndex + 1) % 2);
			}
		}
		if (stillness == 0) {
			frameIndex = 0;
		}
	}

	private void refreshStatus() {
		if (statusFlags != 0) {
			icon.setVisible(true);
			// Bubble text priority is bit 4, then bit 8, then bit 2. Any other non-zero set, such
			// as bit 1 alone, uses the default entry.
			icon.setText(StringTable.getString(((statusFlags & 4) == 4) ? 80 :
				((statusFlags & 8) == 8) ? 81 :
					((statusFlags & 2)	== 2) ? 82 : 79));
		} else {
			icon.setVisible(false);
		}
		// Bar width is the status percent of the entity width; for example, width 20 at 50% gives
		// 10 pixels.
		barWidth = width * calculatePercent(statusFlags) / 100;
	}

	
	public final void paint(Graphics g, int ox, int oy) {
		screenX = x + ox;
		screenY = y + oy;
		icon.paint(g, screenX + (width >> 1), screenY - 20);
		g.setColor(14384252);
		g.fillRect(screenX, screenY - 13, width, 3);
		g.setColor(13500167);
		g.fillRect(screenX, screenY - 13, barWidth, 3);
		g.setColor(0);
		g.drawRect(screenX, screenY - 14, width, 3);
		g.setColor(13500167);
        // Only one label shows: the main timer while it is positive, otherwise the secondary,
        // otherwise the tertiary.
        if (remainingSeconds > 0) {
			Farm.fontB.drawString(g, timeLabel, screenX + (width >> 1), screenY - 9, 1);
		} else if (secondarySeconds > 0) {
			Farm.fontA.drawString(g, secondaryLabel, screenX + (width >> 1), screenY - 15, 1);
		} else if (tertiarySeconds > 0) {
			Farm.fontD.drawString(g, tertiaryLabel, screenX + (width >> 1), screenY - 15, 1);
		}
		if (image != null) {
			if (kind == 1) {
				// Frames start 24 pixels into the sheet, and kind 1 is drawn 5 pixels lower.
				g.drawRegion(image, frameIndex * width + 24 , 0, width, height, facing, x + ox, y + oy + 5, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawRegion(image, frameIndex * width + 24, 0, width, height, facing, x + ox, y + oy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}


	public final void setImage(Image img) {
		image = img;
		// The sheet is a 24-pixel strip followed by two frames side by side. A 64-pixel-wide image
		// gives 20-pixel frames at x 24 and 44.
		width = (img.getWidth() - 24) >> 1;
		height = img.getHeight();		
		barWidth = width * calculatePercent(statusFlags) / 100;
	}

	public final byte getType() {
		return kind;
	}

	public final int getId() {
		return id;
	}

	public final int getRemainingSeconds() {
		return remainingSeconds;
	}

	public final void setRemainingSeconds(int secondsLeft) {
		remainingSeconds = secondsLeft;
		timeLabel = formatTime(remainingSeconds);
	}

	public final void setSecondarySeconds(int secondsLeft) {
		secondarySeconds = secondsLeft;
		secondaryLabel = formatTime(secondarySeconds);
	}

	public final void setTertiarySeconds(int secondsLeft) {
		tertiarySeconds = secondsLeft;
		tertiaryLabel = formatTime(tertiarySeconds);
	}

	public final int getNeeds() {
		return statusFlags;
	}

	public final void setStatusFlags(byte fp) {
		statusFlags = fp;
		refreshStatus();
	}

	private void clearFlag(byte flag) {
		statusFlags &= ~flag;
		refreshStatus();
	}

	/**
	 * Each weapon kind clears one status bit: sword 1, bow 4, spear 8, staff 2.
	 */
	public final void clearStatus(byte kind) {
		if (kind == KIND_SWORD) {
			clearFlag((byte) 1);
		} else if (kind == KIND_BOW) {
			clearFlag((byte) 4);
		} else if (kind == KIND_SPEAR) {
			clearFlag((byte) 8);
		} else if (kind == KIND_STAFF) {
			clearFlag((byte) 2);
		}
	}

	/**
	 * Bit 1 sets 75%, and each of bits 4, 8 and 2 subtracts another 25. Flags 5 (1|4) give 50,
	 * flags 4 alone give 75, and all four give 0.
	 */
	private static int calculatePercent(byte statusFlags) {
		int percent = 100;
		if (statusFlags != 0) {
			if ((statusFlags & 1) == 1) {
				percent = 75;
			}
			if ((statusFlags & 4) == 4) {
				percent -= 25;
			}
			if ((statusFlags & 8) == 8) {
				percent -= 25;
			}
			if ((statusFlags & 2) == 2) {
				percent -= 25;
			}
		}
		return percent;
	}

	static String formatTime(int seconds) {
		if (seconds < 0)
			return "";
		// Example: 100 gives m 1 and s 40, so "1:40"; 65 gives "1:05". When seconds/60/24 is
		// positive, only that count and a StringTable suffix are shown, so 1500 gives 1. Negative
		// input gives an empty string.
		int s = seconds % 60;
		int m = (seconds / 60);
		int h = m / 24;
		if (h > 0) {
			return h + StringTable.getString(370);
		} else if (s < 10) {
			return m + ":0" + s;
		} else {
			return m + ":" + s;
		} 
	}

	public final int getImageIndex() {
		return imageIndex;
	}
}
