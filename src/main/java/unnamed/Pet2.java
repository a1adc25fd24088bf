/*
 * Builds a pet figure from up to ten layered part images and drives its walking, jumping,
 * floating-heart and speech behaviour. Each slot in slotItems names the item shown for one part;
 * loadPart turns it into an image, and paint lays the parts over a shadow at pose offsets read
 * from frameOffsets through the current sequence. setMode picks the sequence, update advances the
 * frames and the jump or heart motion through one shared tick counter, and handleMessage maps
 * status codes to modes and emotes. Facing 2 mirrors every part around the 22-pixel body width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pet2 extends Widget {
	/**
	 * Indexed by mode, each entry lists the frameOffsets rows shown in turn. setMode reads
	 * sequenceTable[mode], so a mode outside 0..7 throws.
	 */
	private static byte[][] sequenceTable = new byte[][] {{0, 1}, {0, 2}, {0}, {3}, {5}, {4}, {0, 6}, {7}};
	/**
	 * One row per pose and one entry per part 0..8, each {source index, x offset, y offset}. An
	 * index of -1 hides the part, and for parts 0 and 1 the index picks a sourceRegions rectangle.
	 * Row 6, part 1 is {1, 0, 16}: the second rectangle, 16 pixels below posY.
	 */
	private static final short[][][] frameOffsets = new short[][][] {
		{{0, 6, 26}, {0, 3, 19}, {0, 0, 0}, {0, 7, 10}, {0, 4, 9}, {0, -6, -6}, {0, 0, 0}, {0, -6, -6}, {0, 16, 27}},
		{{0, 6, 26}, {0, 3, 20}, {0, 0, 1}, {0, 7, 11}, {0, 4, 10}, {0, -6, -5}, {0, 0, 1}, {0, -6, -5}, {0, 16, 28}},
		{{1, 3, 24}, {2, 5, 18}, {0, 0, -1}, {0, 7, 9}, {0, 4, 8}, {0, -6, -7}, {0, 0, -1}, {0, -6, -7}, {0, 14, 21}},
		{{-1, 0, 0}, {3, -6, 26}, {0, 0, 12}, {0, 7, 22}, {0, 4, 21}, {0, -6, 6}, {0, 0, 12}, {0, -6, 6}, {-1, 0, 0}},
		{{3, 4, 28}, {0, 3, 21}, {0, 0, 2}, {0, 7, 12}, {0, 4, 11}, {0, -6, -4}, {0, 0, 2}, {0, -6, -4}, {0, 16, 29}},
		{{4, 6, 29}, {0, 3, 22}, {0, 0, 3}, {0, 7, 13}, {0, 4, 12}, {0, -6, -3}, {0, 0, 3}, {0, -6, -3}, {0, 16, 30}},
		{{3, 4, 24}, {1, 0, 16}, {0, 0, 0}, {0, 7, 10}, {0, 4, 9}, {0, -6, -6}, {0, 0, 0}, {0, -6, -6}, {0, 17, 19}},
		{{2, 7, 26}, {0, 3, 19}, {0, 0, 0}, {0, 7, 9}, {0, 4, 9}, {0, -6, -6}, {0, 0, 0}, {0, -6, -6}, {0, 16, 26}}
	};
	/**
	 * Rectangles {x, y, width, height} inside the images of part 0 (five) and part 1 (four). The
	 * largest indices in frameOffsets, 4 and 3, stay inside them.
	 */
	private final int[][][] sourceRegions = new int[][][] {
		{{16, 0, 12, 8}, {28, 0, 16, 8}, {44, 0, 13, 8}, {57, 0, 11, 8}, {68, 0, 11, 8}},
		{{16, 0, 15, 10}, {31, 0, 19, 10}, {50, 0, 11, 10}, {61, 0, 26, 10}}
	};
	public int enabled = 1;
	public int nameVisible = 1;
	public int barVisible = 1;
	private int barFill = 0;
	public boolean active = true;
	public byte bubbleTimer = 15;
	public String name;
	public int level;
	private SpeechBubble speechBubble = null;
	public boolean hidden = false;
	public int target = -1;
	public PetListener listener = null;
	private Pet companion = null;
	private int drawX = 0;
	private int drawY = 0;
	public byte mode = 0;
	private byte emote = 0;
	private byte kind;
	/**
	 * Item ids by part index 0..9: slot 4 holds the emote and slot 9 the feed or training item.
	 * Only ids above 3 count for findSlot and getSlotItems.
	 */
	private int[] slotItems;
	private int hp;
	private int maxHp = 100;
	private Image[] images = new Image[]{null, null, null, null, null, null, null, null, null, null};
	private int posX;
	private int posY;
	/**
	 * Passed straight to drawRegion as the transform: 0 draws as is, and 2 (Sprite.TRANS_MIRROR)
	 * flips horizontally.
	 */
	private int facing = 0;
	private byte[] sequence;
	private int frame;
	/**
	 * These are drawRegion anchors, not sizes: 20 is TOP|LEFT and 36 is BOTTOM|LEFT. setFacing
	 * switches them to 24 (TOP|RIGHT) and 40 (BOTTOM|RIGHT), so a mirrored part is pinned by its
	 * right edge.
	 */
	private int spriteW = 20;
	private int spriteH = 36;
	private static Image shadowImage = null;
	private static Image heartImage = null;
	private static Image bamImage = null;
	private static int fontHeight;
	private boolean uppercase = false;
	private String resourceSuffix = "";
	public int action = 0;
	/**
	 * One counter serves the jump pause, the heart timeout and frame stepping, so a count left
	 * over from one mode carries into the next.
	 */
	private int tickCounter = 0;
	/**
	 * Pairs of {status, value}: codes 10..19 give a mode and 70..79 an emote. 50 and 51 are
	 * accepted without any change.
	 */
	private int[][] messageMap = new int[][] {{10, 5}, {11, 6}, {12, 3}, {13, 6}, {14, 2}, {15, 4}, {75, 2}, {71, 1}, {72, 6}, {74, 3}, {73, 4}, {70, 5}, {50, 1}, {51, 1}};
	private short speechTimer = 0;
	/**
	 * Maps jumpPhase to the frame: phase 0, the pause between hops, shows frame 0, and phase 1, in
	 * the air, shows frame 1.
	 */
	private static int[] frameCycle = new int[]{0, 1};
	private int jumpPhase = 0;
	private int jumpCount = 0;
	private boolean rising;
	private int jumpHeight = 32;
	/**
	 * -1 means no jump is under way. update sets it on the first tick in mode 6, and resetJump
	 * clears it.
	 */
	private int jumpBaseY = -1;
	private int heartX;
	private int heartY;
	private byte minOffset;
	private byte maxOffset;
	private boolean swingRight = true;
	private short frameIndex;
	private boolean drewCompanion;
	private int drawOffsetX ;
	public static byte BONUS_NONE = 0;
	public static byte BONUS_FEED = 1;
	public static byte BONUS_TRAIN = 2;
	public byte bonusType = 0;
	private int stepSize = 4;

	/**
	 * The shared images load once for all pets, and a failure is ignored. The loads below cover
	 * parts 0..8; part 9 is loaded only by startFeeding and startTraining.
	 */
	private void loadImages() {
		try {
			if (shadowImage == null) {
				shadowImage = Image.createImage("/obj/shadow.png");
			}

			if(heartImage==null)
				heartImage=Image.createImage("/obj/heart.png");
			if(bamImage==null)
				bamImage=Image.createImage("/obj/Eyes/bam.png");

		} catch (Exception e) {
		}
		loadPart((byte)0, this.slotItems[0]);
		loadPart((byte)1, this.slotItems[1]);
		loadPart((byte)2, this.slotItems[2]);
		loadPart((byte)5, this.slotItems[5]);
		loadPart((byte)3, this.slotItems[3]);
		loadPart((byte)4, this.slotItems[4]);
		loadPart((byte)7, this.slotItems[7]);
		loadPart((byte)8, this.slotItems[8]);
		loadPart((byte)6, this.slotItems[6]);
	}

	/**
	 * Ids above 1 come from the item image cache, except for part 4; if the cache has none, the
	 * part falls back to default id 0 through the else branch. Otherwise ImageCache.loadObjImage
	 * reads the part with the kind's suffix; on error the old image stays and the failure is
	 * logged.
	 */
	private void loadPart(byte part, int itemId) {
		Image image;
		if (itemId > 1 && part != 4) {

			if ((image = ImageCache.getInstance("Item").getImage(itemId)) != null) {
				this.setPartImage(part, image);
				return;
			}

			this.loadPart(part, 0);
		} else {
			try {
				this.images[part] = ImageCache.loadObjImage(part, itemId, this.resourceSuffix);
			} catch (Exception e) {
				Debug.log("ERROR : Co loi xay ra khi load Resource cho character \n "+e.toString());
				Debug.log("ERROR : ID = "+part+" ITEMS ID = "+itemId);
			}
		}
	}

	public final void setPartImage(byte b, Image image) {
		if (image != null) {
			this.images[b] = image;
		}
	}

	/**
	 * Copies parts 0..3 and 5..8 from cp; the emote starts at 0 and slot 9 stays empty.
	 */
	public Pet2(Pet2 cp) {
		this(cp.name, cp.level, cp.kind, cp.slotItems[0], cp.slotItems[1], cp.slotItems[2], cp.slotItems[5], cp.slotItems[3],(byte) 0, cp.slotItems[7], cp.slotItems[8], cp.slotItems[6]);
	}

	public Pet2(String name, int level, byte kind) {
		this(name, level, kind, 0, 0, 0, 0, 0, (byte)0, 0, 0, 0);
	}

	public Pet2(String name, int level, byte kind, int slot0, int slot1, int slot2, int slot5, int slot3, byte emote, int slot7, int slot8, int slot6) {
		super(0, 0, 22, 34);
		this.slotItems = new int[10];
		this.name = name;
		this.level = level;
		this.kind = kind;
		if (this.kind == 0) {
			this.resourceSuffix = "";
		} else {
			this.resourceSuffix = "f";
		}

		this.slotItems[0] = slot0;
		this.slotItems[1] = slot1;
		this.slotItems[2] = slot2;
		this.slotItems[5] = slot5;
		this.slotItems[3] = slot3;
		this.slotItems[4] = emote;
		this.slotItems[7] = slot7;
		this.slotItems[8] = slot8;
		this.slotItems[6] = slot6;


		this.speechBubble = new SpeechBubble();


		// slotItems must be filled before this, since loadImages reads it. The pet then starts on
		// mode 0's first pose.
		this.loadImages();
		this.setSequence(sequenceTable[0]);
		fontHeight = Farm.fontD.getHeight();
	}

	public final void uppercaseName(int unused) {
		this.name = this.name.toUpperCase();
		this.uppercase = true;
	}

	public final String getName() {
		return this.name;
	}

	/**
	 * Changing kind swaps the suffix and reloads parts 0..8.
	 */
	public final void setKind(byte kind) {
		this.kind = kind;
		if (this.kind == 0) {
			this.resourceSuffix = "";
		} else {
			this.resourceSuffix = "f";
		}

		this.loadImages();
	}

	public final byte getKind() {
		return this.kind;
	}

	/**
	 * Ids of 3 and below are never reported. Otherwise the first slot holding itemId is returned,
	 * or -1.
	 */
	public final byte findSlot(int itemId) {
		if(itemId<=3)return -1;
		for (byte slot = 0; slot < 10; ++slot) {
			if (this.slotItems[slot] == itemId) {
				return slot;
			}
		}

		return -1;
	}

	public final void setSlot5(int itemId) {
		this.slotItems[5] = itemId;
		this.loadPart((byte)5, itemId);
	}

	public final int getSlot5() {
		return this.slotItems[5];
	}

	public final void setSlot2(int itemId) {
		this.slotItems[2] = itemId;
		this.loadPart((byte)2, itemId);
	}

	public final void setSlot1(int itemId) {
		this.slotItems[1] = itemId;
		this.loadPart((byte)1, itemId);
	}

	public final int getSlot1() {
		return this.slotItems[1];
	}

	public final void setSlot0(int itemId) {
		this.slotItems[0] = itemId;
		this.loadPart((byte)0, itemId);
	}

	public final int getSlot0() {
		return this.slotItems[0];
	}

	public final void setSlot3(int itemId) {
		this.slotItems[3] = itemId;
		this.loadPart((byte)3, itemId);
	}

	public final int getSlot3() {
		return this.slotItems[3];
	}

	/**
	 * Keeps the emote field and slot 4 together, and restarts the speech count used by emotes 5
	 * and 6. Part 4 always loads from the object images.
	 */
	public final void setEmote(byte emote) {
		this.emote = emote;
		this.slotItems[4] = emote;
		this.speechTimer=0;
		this.loadPart((byte)4, emote);
	}

	public final void setSlot7(int itemId) {
		this.slotItems[7] = itemId;
		this.loadPart((byte)7, itemId);
	}

	public final void setSlot8(int itemId) {
		this.slotItems[8] = itemId;
		this.loadPart((byte)8, itemId);
	}

	public final void setSlot6(int itemId) {
		this.slotItems[6] = itemId;
		this.loadPart((byte)6, itemId);
	}

	public final void setHp(int hp) {
		this.hp = hp;
		// Scales hp to the 22-pixel bar: 50 of 100 fills 11 pixels, and 30 of 70 fills 660 / 70 =
		// 9 by integer division.
		this.barFill = 22 * this.hp / this.maxHp;
	}

	public final void setMaxHp(int maxHp) {
		// the bar width is divided by this value
		if(maxHp<=0)return;
		this.maxHp = maxHp;
		this.barFill = 22 * this.hp / this.maxHp;
	}

	public final int getHp() {
		return this.hp;
	}

	public final Pet getCompanion() {
		synchronized(this) {
			return this.companion;
		}
	}

	public final void setCompanion(Pet companion) {
		synchronized(this) {
			this.companion = companion;
		}
	}

	/**
	 * Blank text is ignored, leaving any earlier bubble as it was.
	 */
	public final void say(String text) {
		if (text.trim().length() <= 0) {
			return;
		} else {
			this.speechBubble.setText(text);
			this.speechBubble.setVisible(true);
		}
	}

	private void stopSpeech() {
		this.speechBubble.setVisible(false);
	}

	/**
	 * Only a real change restarts the pose sequence, so move calls repeated on every step keep the
	 * walk animation running.
	 */
	public final void setMode(byte mode) {
		if (this.mode != mode) {
			this.mode = mode;
			this.bubbleTimer = 15;
			this.setSequence(sequenceTable[this.mode]);
		}
	}

	public final void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	private void setSequence(byte[] frames) {
		this.sequence = frames;
		this.frame = 0;
	}

	public final boolean hasCompanion() {
		return this.companion != null ? true : false;
	}

	/**
	 * flags records vertical direction against the old super.y: 1 after moving up, 2 after moving
	 * down, and unchanged when equal. super.y is written last so the comparison sees the old
	 * value.
	 */
	public final void setPosition(int x, int y) {
		this.x = this.posX = x;
		this.posY = y;
		this.updatePaintPosition();

		if (super.y > y) {
			this.flags = 1;
		} else if (super.y < y) {
			this.flags = 2;
		}

		super.y = y;
	}

	/**
	 * Leaves the shadow where it was; the move methods call updatePaintPosition afterwards.
	 */
	public final void setPosX(int x) {
		this.posX = x;
		this.x = this.posX;
	}

	public final void setPosY(int y) {
		this.posY = y;
		
		// Bounce steps in mode 6 leave flags alone, so the recorded direction survives a hop.
		if(mode!=6){
		if (super.y > y) {
			this.flags = 1;
		} else if (super.y < y) {
			this.flags = 2;
		}}
		
		
		super.y = y;
	}

	public final int getX() {
		return this.posX;
	}

	public final int getY() {
		return this.posY;
	}

	public final void setFacing(int facing) {
		if (this.facing != facing && (facing == 0 || facing == 2)) {
			this.facing = facing;
			if (this.facing == 2) {
				this.spriteW = 24;
				this.spriteH = 40;
			} else {
				this.spriteW = 20;
				this.spriteH = 36;
			}
		}
	}

	public final int getFacing() {
		return this.facing;
	}

	/**
	 * Puts the shared bam image into part 3 until that part is reloaded.
	 */
	public final void showHeartImage() {
		this.images[3] = bamImage;
	}

	/**
	 * Collects ids above 3 in slot order: slots {5, 0, 12, 3, 7, 0, 0, 0, 0, 0} give {5, 12, 7}.
	 */
	public final int[] getSlotItems() {
		int[] res = new int[10];
		int c = 0;
		for (byte i = 0; i < 10; i++) {
			if (slotItems[i] > 3) {
				res[c++] = slotItems[i];
			}
		}
		if (c > 0) {
			int[] res2 = new int[c];
			System.arraycopy(res, 0, res2, 0, c);
			return res2;
		}
		return new int[0];
	}

	public final void setListener(PetListener listener) {
		this.listener = listener;
	}

	public final void moveLeft()
	{
		this.setFacing(2);
      action=1;
		// Without a bonus a step uses mode 1 and 4 pixels. During a feed or training bonus it
		// stays in mode 0 and uses stepSize.
		if(bonusType==0)
		{
			this.setMode((byte)1);
			this.setPosX(posX-4);
		}
		else
		{
			setMode((byte)0);
			this.setPosX(posX-this.stepSize);
		}
        this.updatePaintPosition();
	}
	public final void moveRight() {
		this.setFacing(0);
        action=2;
		if(bonusType==0)
		{
			this.setMode((byte)1);
			this.setPosX(posX+4);
		} else
		{
			setMode((byte)0);
			this.setPosX(posX+this.stepSize);
		}
        this.updatePaintPosition();
	}
	public final void moveUp() {
		action=3;
		if(bonusType==0)
		{
		this.setMode((byte)1);
		this.setPosY(posY-4);
		}
		else
		{
			this.setMode((byte)0);
			this.setPosY(this.posY-this.stepSize);
		}
        this.updatePaintPosition();
	}
	public final void moveDown() {
		action=4;
		if(bonusType==0)
		{
		this.setMode((byte)1);
		this.setPosY(posY+4);
		}
		else
		{
			this.setMode((byte)0);
			this.setPosY(this.posY+this.stepSize);
		}
        this.updatePaintPosition();
	}
	
	/**
	 * Resets bubbleTimer even when the mode is already 0, which setMode alone would skip.
	 */
	public final void stopMoving() {
        action=0;
		this.setMode((byte)0);
		this.bubbleTimer =15;
	}

	public final void update() {

		if (!this.active) {
			return;
		}
		this.speechBubble.update();

		// jumping
		if (this.mode == 6) 
		{
			// On the first tick of a jump the base is set 32 pixels above the start, so base +
			// jumpHeight returns the pet to its start whenever jumpHeight is 32.
			if (this.jumpBaseY == -1) 
			{
				this.jumpPhase = 1;
				this.jumpBaseY = this.posY - this.jumpHeight;
				this.rising = true;
			}
			if (frameCycle[this.jumpPhase] == 1) 
			{
				// While rising, jumpHeight halves (16, 8, 4, 2, 1) to a peak 31 pixels up, then
				// doubles (2, 4, 8, 16, 32). Reaching 32 ends the hop and begins the pause.
				if (this.rising) 
				{
					this.jumpHeight >>= 1;
					if (this.jumpHeight < 2) {
						this.rising = false;
					}
				} else {
					this.jumpHeight <<= 1;
					if (this.jumpHeight > 16) 
					{
						this.rising = true;
						this.jumpPhase = 0;
					}
				}
				this.setPosY(this.jumpBaseY + this.jumpHeight);
			} 
			else 
			{
				// After a 10-tick pause the next hop starts. The sixth increment of jumpCount
				// calls resetJump, so six hops are made in all.
				if (tick(10))
				{
					this.jumpPhase = 1;
					this.jumpCount++;
										
					if (this.jumpCount > 5) {
						this.resetJump();						
					} 
				}
			}
			this.frame = frameCycle[this.jumpPhase];
		} 
		else
		{
			// floating heart
			if (this.mode == 2) {
				// The heart moves 2 pixels per tick between posX + minOffset and posX + maxOffset,
				// both set by handleMessage, and rises 1 pixel per tick.
				if (this.swingRight) {
					this.heartX -= 2;
					if ((this.heartX < this.posX + this.minOffset))
					{
						this.swingRight = false;
					}
				} else {
					this.heartX += 2;
					if (this.heartX > this.posX + this.maxOffset)
					{
						this.swingRight = true;
					}
				}
				this.heartY--;

				// After 50 ticks the effect ends: mode 0, emote slot 0, and then the emote field
				// set to 4, which matches neither crying nor laughing.
				if (tick(50)) {
					jumpPhase = 0;
					this.setMode((byte)0);
					this.setEmote((byte)0);
					emote=4;
					jumpCount = 0;
				}
			} 
			else 
			{
			    if (tick(6)) {
				this.frame = (this.frame + 1)
						% this.sequence.length;
			    }
			}
		}
		// crying
		if (emote==5) {
			// say runs on each of 50 ticks; then the emote is cleared and the bubble hidden.
			// Laughing below lasts 40 ticks.
			if(speechTimer<50) {
				speechTimer++;
				this.say("Hu huhu....");
			}else {
				this.setEmote((byte) 0);
				this.speechTimer=0;
				this.stopSpeech();
			}
		// laughing
		}else if (emote==6) {
			if(speechTimer<40) {
				speechTimer++;
				this.say("Ha hahahah....");
			}else {
				this.setEmote((byte) 0);
				this.speechTimer=0;
				this.stopSpeech();
			}
		}
		
		if (hasCompanion()) {
			this.companion.update();
		}
	}

	/**
	 * Returns true on every number-th call and restarts the count: tick(6) is true on the 6th and
	 * 12th calls if no other tick call comes between.
	 */
	private boolean tick(int number) {
		this.tickCounter++;
		if (this.tickCounter >= number) {
			this.tickCounter = 0;
			return true;
		}
		return false;
	}

	/**
	 * Codes are looked up in messageMap: 12 gives mode 3, and 72 gives emote 6. An unknown code is
	 * only logged.
	 */
	public final void handleMessage(int status) {
		if (status < 0) {
			return;
		}
		boolean ok = false;
		for (int i = 0; i < messageMap.length; i++) {
			if (status == messageMap[i][0]) {
				if (status >= 10 && status < 20) {
					this.setMode((byte) messageMap[i][1]);
				}
				if (status >= 70 && status < 80) {
					this.setEmote((byte)messageMap[i][1]);
				}
				ok = true;
			}
		}
		if (ok != true) {
			Debug.log("ERROR : DECODE MES ="+status);
		}
		// Runs whenever the pet is in mode 2 afterwards, not only when this message set it. Facing
		// 2 starts the heart at posX, swinging between posX - 20 and posX - 10; facing 0 starts it
		// at posX + 20, swinging between posX + 10 and posX + 20.
		if (this.mode == 2) 
		{
			this.setEmote((byte)7);

			if (facing == 2) 
			{
				swingRight = true;
				minOffset = -20;
				maxOffset = -10;
				heartX=posX;
			} 
			else
			{
				swingRight = false;
				minOffset = 10;
				maxOffset = 20;
				heartX=posX+20;
			}
			heartY = posY -5;
			
		}
	}

	/**
	 * Puts the shadow at the feet, with drawY = posY + 29. Mode 7 freezes it, and a coordinate of
	 * -1 leaves that axis unchanged.
	 */
	public final void updatePaintPosition() {
		if(mode==7)return;
		if(this.posX!=-1)this.drawX = this.posX;
		if(this.posY!=-1)this.drawY = this.posY + 34 - 5;
	}

	public final void resetJump() {
		this.jumpPhase = 0;
		this.setMode((byte) 0);
		this.jumpHeight = 32;
		this.jumpCount = 0;
		this.setPosY(this.jumpBaseY + this.jumpHeight);
		this.jumpBaseY = -1;
	}

	private short mirrored(short offset) {
		if (this.facing == 2) {
			return (short)-offset;
		}
		return offset;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (active && !this.hidden) {
			// companions standing behind the pet are painted first
			if (this.hasCompanion()&&(enabled > 0)) {
				// A companion whose bottom is above the feet line posY + 34, and whose type is
				// neither 3 nor 5, is drawn first so the pet covers it. Otherwise it is drawn
				// after the parts, and drewCompanion, cleared at the end, stops a second paint.
				if ((this.companion.getY() + this.companion.getHeight()) < (this.posY + 34) && this.companion.getType() != 3&& this.companion.getType() != 5) {
					this.companion.paint(g, offsetX, offsetY);
					this.drewCompanion = true;
				}
			}
			if (this.nameVisible > 0) {
				// The name goes at x = posX + 11, and 6 pixels higher when the HP bar is shown.
				if (this.barVisible > 0) {
					if (this.uppercase) {
						Farm.fontC.drawString(g, this.name, this.posX + 11
								+ offsetX, this.posY - 3 - fontHeight + offsetY, 1);
					} else {
						Farm.fontB.drawString(g, this.name, this.posX + 11
								+ offsetX, this.posY - 3 - fontHeight + offsetY, 1);
					}
				} else if (this.uppercase) {
						Farm.fontC.drawString(g, this.name, this.posX + 11
								+ offsetX, this.posY + 3 - fontHeight + offsetY, 1);
					} else {
						Farm.fontB.drawString(g, this.name, this.posX + 11
								+ offsetX, this.posY + 3 - fontHeight + offsetY, 1);
					}
			}
			// The bar is 3 pixels tall at posY - 9: full width in one colour, barFill pixels over
			// it, then a black outline.
			if (this.barVisible > 0) {
				g.setColor(14384252);
				g.fillRect(this.posX + offsetX, this.posY - 9 + offsetY,
						this.width, 3);
				// HP bar
				g.setColor(13500167);
				g.fillRect(this.posX + offsetX, this.posY - 9 + offsetY,
						this.barFill, 3);
				g.setColor(0);
				g.drawRect(this.posX + offsetX, this.posY - 9 - 1 + offsetY,
						this.width, 3);
			}
			g.drawImage(shadowImage, this.drawX + offsetX, this.drawY + offsetY, 20);


			// Facing 2 moves the reference to the body's right edge: a part with x offset 6 then
			// ends at posX + 16, mirroring a start at posX + 6.
			if(facing==2){
			drawOffsetX = posX + 22;
			}
			else{
			drawOffsetX = posX;
			}
			// Draw order sets the layering: 9, 0, 1, 8, 2, 3, 4, 6, 5, 7, with each later part
			// over the earlier ones.
			this.paintPart(g, (byte)9, offsetX, offsetY);
			this.paintPart(g, (byte)0, offsetX, offsetY);
			this.paintPart(g, (byte)1, offsetX, offsetY);
			// Part 8 skips the first 16 columns of its image and uses the bottom anchor spriteH,
			// unlike the other parts.
			if ((this.images[8] != null) && frameOffsets[this.sequence[this.frame]][8][0] != -1) {
				g.drawRegion(this.images[8], 16, 0, this.images[8].getWidth() - 16, this.images[8].getHeight(), this.facing, drawOffsetX + offsetX + mirrored(frameOffsets[this.sequence[this.frame]][8][1]), this.posY + offsetY + frameOffsets[this.sequence[this.frame]][8][2], spriteH);
			}
			this.paintPart(g, (byte)2, offsetX, offsetY);
			this.paintPart(g, (byte)3, offsetX, offsetY);
			this.paintPart(g, (byte)4, offsetX, offsetY);
			this.paintPart(g, (byte)6, offsetX, offsetY);
			this.paintPart(g, (byte)5, offsetX, offsetY);
			this.paintPart(g, (byte)7, offsetX, offsetY);
			if (!this.drewCompanion && hasCompanion() && (enabled > 0)) {
				this.companion.paint(g, offsetX, offsetY);
			}

			if(mode==2){
				// The heart uses the 16-pixel frame at x 16 for its first 10 pixels of rise, then
				// the frame at x 0, centred on heartX, heartY.
				if(heartY>posY-15)g.drawRegion(heartImage, 16, 0, 16, 16, 0, heartX+offsetX, heartY+offsetY, 3);
				else g.drawRegion(heartImage, 0, 0, 16, 16, 0, heartX+offsetX, heartY+offsetY, 3);
			}

			speechBubble.paint(g, this.posX + offsetX, this.posY + offsetY);
			this.drewCompanion = false;
		}
	}

	/**
	 * Part 9 is centred at posX + 11, 2 pixels below the feet, with no pose offset. Other parts
	 * are skipped when their pose index is -1. Parts 2 to 4 use the whole image, 0 and 1 a
	 * sourceRegions rectangle, and 5 to 7 the image without its first 16 columns.
	 */
	private void paintPart(Graphics g, byte index, int offsetX,
			int offsetY) {
		if (this.images[index] == null) {
			return;
		} else if (index == 9) {
			g.drawRegion(this.images[9], 16, 0, this.images[index]
					.getWidth()
					- 16, this.images[9].getHeight(), this.facing, offsetX
					+ this.posX + 11, offsetY + this.posY + 34 + 2, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		
		frameIndex = frameOffsets[this.sequence[this.frame]][index][0];
		if (frameIndex != -1)
		{
			if (index == 3 || index == 4 || index == 2) 
			{
				g.drawRegion(this.images[index], 0, 0,
						this.images[index].getWidth(),
						this.images[index].getHeight(), this.facing, drawOffsetX + offsetX + mirrored(frameOffsets[this.sequence[this.frame]][index][1]), this.posY + offsetY + frameOffsets[this.sequence[this.frame]][index][2], spriteW);
			} else if (index == 0 || index == 1) 
			{
				g.drawRegion(this.images[index],
						this.sourceRegions[index][frameIndex][0],
						this.sourceRegions[index][frameIndex][1],
						this.sourceRegions[index][frameIndex][2],
						this.sourceRegions[index][frameIndex][3], this.facing, drawOffsetX + offsetX + mirrored(frameOffsets[this.sequence[this.frame]][index][1]), this.posY + offsetY + frameOffsets[this.sequence[this.frame]][index][2], spriteW);
			} 
			else 
			{
				g.drawRegion(this.images[index], 16, 0,
						this.images[index].getWidth()
								- 16, this.images[index].getHeight(),
						this.facing, drawOffsetX + offsetX + mirrored(frameOffsets[this.sequence[this.frame]][index][1]), this.posY + offsetY + frameOffsets[this.sequence[this.frame]][index][2], spriteW);
			}
		}
	}

	/**
	 * Starts a feed bonus with 6-pixel steps and shows itemId as part 9. An id of 0 or less resets
	 * mode, bonus and step right after the slot and image are set.
	 */
	public final void startFeeding(int itemId) {
		bonusType = BONUS_FEED;
		stepSize = 6;
		slotItems[9] = itemId;
		loadPart((byte)9, itemId);
		if (itemId <= 0) {
			this.resetBonus();
		}
	}

	/**
	 * Works like startFeeding with 5-pixel steps, and also resets bubbleTimer.
	 */
	public final void startTraining(int itemId) {
		bonusType = BONUS_TRAIN;
		stepSize = 5;
		slotItems[9] = itemId;
		loadPart((byte)9, itemId);
		if (itemId <= 0) {
			resetBonus();
		}
		this.bubbleTimer = 15;
	}

	/**
	 * Later moves go back to mode 1 with 4-pixel steps.
	 */
	private void resetBonus() {
		this.setMode((byte)0);
		bonusType = 0;
		stepSize=4;
	}

}
