/*
 * Drives a companion sprite that trails its owner, a Pet2, by replaying the owner's recent
 * positions, and that paces between two points when idle. create chooses the frame count per type
 * and the constructor loads the sprite sheet. Update only moves the pet and paint only draws it
 * after setActive(true). Each update reads the owner's position into a 60-int trail of x,y pairs
 * and switches among recording (mode 0), following (mode 1) and patrol (mode 3). It moves the
 * bounds along one axis per tick and sets frame through nextFrame, which paint then draws along
 * with an optional shadow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pet companion entity.
 * Handles pet following, movement, sprite display.
 * 5 pet types: Rabbit(1), Dog(2), Butterfly(3), Panda(4), Tinker(5)
 */
public final class Pet {

    /**
     * Indexed by type; with five entries, type 5 gets an empty name because the constructor checks
     * type < names.length.
     */
    private static String[] names = new String[]{
        "", "Thỏ", "Chó", "Bướm", "Panda"
    };

    // Animation frames per type, indexed by action then step
    private static byte[][][] animations = new byte[][][]{
        // Type 0: none
        new byte[][]{},
        // Type 1: rabbit
        new byte[][]{
            new byte[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1},
            new byte[]{2, 3},
            new byte[]{1, 1}
        },
        // Type 2: dog
        new byte[][]{
            new byte[]{1, 2, 3},
            new byte[]{5, 6, 7},
            new byte[]{4}
        },
        // Type 3: butterfly
        new byte[][]{
            new byte[]{0, 1},
            new byte[]{0, 1},
            new byte[]{0, 1}
        },
        // Type 4: panda
        new byte[][]{
            new byte[]{3, 3, 4, 4, 4, 4, 4, 4, 4, 4},
            new byte[]{0, 1, 0, 2},
            new byte[]{1, 1}
        },
        // Type 5: tinker
        new byte[][]{
            new byte[]{0, 1},
            new byte[]{0, 1},
            new byte[]{0, 1}
        }
    };

    /**
     * Number of update ticks the dog's special action (action 2) lasts before it returns to idle.
     */
    private static byte specialAnimTicks = 3;
    /**
     * Once trailEnd reaches this index, which is the 11th x,y pair at index 20, the pet starts
     * following the recorded path.
     */
    private static byte trailLimit = 20;

    // Instance fields
    private String name;
    private int speed;
    private int health;
    private byte type;
    private int index;
    private Rect bounds = null;
    /**
     * 0 records the owner's path and idles, 1 follows the trail, 3 paces between the two points
     * stored in trail[0..3].
     */
    private byte mode = 0;
    private Image sprite;
    private Image shadow;
    private int frame = 0;
    /**
     * Added to the owner's recorded y when following: -30 keeps types 3 and 5 above the path, and
     * 20 keeps the other types below it.
     */
    private byte offsetY;
    private boolean active;
    private boolean frozen;
    /**
     * Row of the animation table that nextFrame reads: 0 idle, 1 walk, 2 the dog's special frames.
     */
    private byte action;
    private byte flip = 0;
    /**
     * Index of the x of the newest pair in trail; it stays even and at most 58, so trailEnd + 1 is
     * always in range.
     */
    private byte trailEnd = 0;
    /**
     * Number of nextFrame calls per animation step; 6 unless the constructor lowers it to 3.
     */
    private byte frameDelay = 6;
    /**
     * Flat x,y pairs; a first pair of (0,0) is read as an empty trail.
     */
    private int[] trail = new int[60];
    private byte[][] animation;
    private int animIndex = 0;
    private boolean following = false;
    private long lastMoveTime;
    private long lastSpecialTime;
    private Pet2 owner = null;
    private int ownerX;
    private int ownerY;
    /**
     * 0 or 2, selecting which patrol point in trail the pet walks toward.
     */
    private byte patrolIndex;
    private byte frameTick = 0;
    private byte specialTick = 0;

    private Pet(Pet2 owner, byte type, int spriteTotalFrames, int frameCount, boolean flipHorizontal) {
        // An exception at any step is caught and logged, so every field assigned after that step
        // keeps its default.
        try {
            String path;
            switch (type) {
                case 1:  path = "/obj/pet_rabbit.png"; break;
                case 2:  path = "/obj/pet_dog.png"; break;
                case 3:  path = "/obj/pet_butterfly.png"; break;
                case 4:  path = "/obj/pet_panda.png"; break;
                case 5:  path = "/obj/pet_tinker.png"; break;
                default: path = null; break;
            }
            this.sprite = Image.createImage(path);
            this.shadow = loadShadow(type);
            // Frame width is the sheet width divided by frameCount; for example, a 160-pixel sheet
            // with 8 frames gives 20-pixel frames.
            this.bounds = new Rect(0, 0, this.sprite.getWidth() / frameCount, this.sprite.getHeight());
            this.type = type;
            this.animation = animations[type];
            this.speed = 3;
            this.active = false;
            this.name = type < names.length ? names[type] : "";
            this.health = 100;
            this.owner = owner;
            this.frozen = false;
            // Types 3 and 5 animate twice as fast and hover above the path; the dog also animates
            // fast but stays below the path like the remaining types.
            if (type == 3 || type == 5) {
                this.offsetY = -30;
                this.frameDelay = 3;
            } else if (type == 2) {
                this.frameDelay = 3;
                this.offsetY = 20;
            } else {
                this.offsetY = 20;
            }
            this.lastMoveTime = System.currentTimeMillis();
        } catch (Exception e) {
            Debug.log(new StringBuffer().append(" CAN NOT CREATE NEW PET ----> NOT EXIST - ").append(e.toString()).toString());
        }
    }

    /** Load shadow image for pet type */
    private static Image loadShadow(byte type) {
        try {
            // Rabbit and dog share one shadow and the panda uses another; any other type or a load
            // error gives null, which paint skips.
            switch (type) {
                case 1:
                case 2: return Image.createImage("/obj/shadow_dog.png");
                case 4: return Image.createImage("/obj/shadow.png");
                default: return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Factory to create a pet
     */
    public static Pet create(Pet2 owner, byte type) {
        // Only types 1 to 5 are accepted; the fourth argument is the number of frames in the
        // sheet, which sets the frame width. Any other type throws instead of returning null.
        switch (type) {
            case 1: return new Pet(owner, type, 3, 8, false);
            case 2: return new Pet(owner, type, 3, 8, false);
            case 3: return new Pet(owner, type, 3, 2, false);
            case 4: return new Pet(owner, type, 3, 5, false);
            case 5: return new Pet(owner, type, 3, 2, false);
            default: throw new NullPointerException("CAN NOT CREATE PET!");
        }
    }

    public final void setPosition(int x, int y) {
        this.bounds.x = x;
        this.bounds.y = y;
    }

    public final void setActive(boolean active) {
        this.active = active;
        // Clearing on activation makes recording start from the owner's current position instead
        // of from old points.
        if (this.active) clearTrail();
    }

    public final void setSprite(Image img) {
        this.sprite = img;
    }

    public final Image getSprite() {
        return this.sprite;
    }

    public final int getX() {
        return this.bounds.x;
    }

    public final int getY() {
        return this.bounds.y;
    }

    public final int getWidth() {
        return this.bounds.width;
    }

    public final int getHeight() {
        return this.bounds.height;
    }

    public final byte getType() {
        return this.type;
    }

    public final int getHealth() {
        return this.health;
    }

    public final String getName() {
        return this.name;
    }

    public final void freeze() {
        this.frozen = true;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    /** Trail: clear the position history */
    private void clearTrail() {
        // Zeroing every slot makes trail[0] and trail[1] both 0, which update treats as an empty
        // trail and overwrites in place.
        this.trailEnd = 0;
        this.index = 0;
        for (this.index = 0; this.index < this.trail.length; this.index++) {
            this.trail[this.index] = 0;
        }
    }

    // === Movement Methods ===

    public final void moveLeft() {
        // Leftward motion draws the art unmirrored; moveRight uses transform 2
        // (Sprite.TRANS_MIRROR) to face right.
        this.flip = 0; // flip = FLIP_NONE
        this.action = 1; // action = WALK
        this.bounds.x = this.bounds.x - this.speed;
    }

    private void moveUp() {
        this.action = 1; // action = WALK
        this.bounds.y = this.bounds.y - this.speed;
    }

    public final void moveRight() {
        this.flip = 2; // flip = FLIP_HORIZONTAL
        this.action = 1; // action = WALK
        this.bounds.x = this.bounds.x + this.speed;
    }

    private void moveDown() {
        this.action = 1; // action = WALK
        this.bounds.y = this.bounds.y + this.speed;
    }

    public final void stopMoving() {
        this.action = 0; // action = IDLE
        this.mode = 0;
    }

    // === Animation Tick ===

    private int nextFrame() {
        // Action rows differ in length, so an index left over from a longer row is reset before it
        // is used.
        if (this.animIndex >= this.animation[this.action].length) {
            this.animIndex = 0;
        }
        // Animation speed: advance frame every frameDelay animation ticks
        byte delay = this.frameDelay;
        Pet self = this;
        int tick = self.frameTick + 1;
        self.frameTick = (byte) tick;
        boolean shouldAdvance;
        // Example: with frameDelay 3 and the dog walking ({5,6,7}), frames 5, 6 and 7 show in
        // turn, each for three calls.
        if (tick >= delay) {
            self.frameTick = 0;
            shouldAdvance = true;
        } else {
            shouldAdvance = false;
        }
        if (shouldAdvance) {
            this.animIndex++;
            this.animIndex = this.animIndex % this.animation[this.action].length;
        }
        return this.animation[this.action][this.animIndex];
    }

    // === Main Update ===

    public final void update() {
        // A frozen pet keeps animating even when inactive or ownerless, but it never moves.
        if (this.frozen) { this.frame = this.nextFrame(); return; }
        if (this.owner == null) return;
        if (!this.active) return;

        Pet2 owner = this.owner;
        Pet self = this;

        // Track owner's position
        self.ownerX = owner.getX();
        self.ownerY = owner.getY();

        // While the trail is empty the owner's position overwrites the first pair; after that a
        // pair is appended only when the owner has moved since the newest pair.
        if (self.mode == 0 || self.mode == 1) {
            // Recording mode: track owner walk path
            if (self.trail[0] == 0 && self.trail[1] == 0) {
                self.trail[self.trailEnd] = self.ownerX;
                self.trail[self.trailEnd + 1] = self.ownerY;
            } else if (self.trail[self.trailEnd] != self.ownerX || self.trail[self.trailEnd + 1] != self.ownerY) {
                // trailEnd stops at 58, the last pair that fits in 60 slots, so further owner
                // moves are dropped until pairs are consumed.
                if (self.trailEnd < 60 && self.trailEnd + 2 < self.trail.length) {
                    self.trailEnd += 2;
                    self.trail[self.trailEnd] = self.ownerX;
                    self.trail[self.trailEnd + 1] = self.ownerY;
                }
            }
        } else if (owner.action != 0) {
            // Owner is busy again - leave patrol and record a fresh path
            self.mode = 0;
            // Patrol points occupy the trail, so it is wiped to let recording restart from the
            // owner's current spot.
            self.clearTrail();
        }

        if (self.mode == 0 || self.mode == 1) {
            // Recording: if too many trail points, start returning
            if (self.trailEnd >= trailLimit) {
                // Following begins only after 11 pairs are recorded and lasts until trailEnd drops
                // back to 0, which keeps the pet lagging behind its owner.
                self.following = true;
                self.mode = 1;
            } else if (self.trailEnd == 0) {
                self.following = false;
            }

            if (self.following) {
                // Following in trail path
                if (self.trail[0] < self.bounds.x - 2) {
                    // Only one axis moves per tick, x first, with a 2-pixel dead zone; the y
                    // target includes offsetY.
                    self.moveLeft();
                } else if (self.trail[0] > self.bounds.x + 2) {
                    self.moveRight();
                } else if (self.trail[1] + self.offsetY < self.bounds.y - 2) {
                    self.moveUp();
                } else if (self.trail[1] + self.offsetY > self.bounds.y + 2) {
                    self.moveDown();
                }
                // Reached close to trail point - move to next
                if (Math.abs(self.bounds.x - self.trail[0]) <= 4 &&
                    Math.abs(self.bounds.y - (self.trail[1] + self.offsetY)) <= 4) {
                    // Shift trail array
                    self.index = 0;
                    // Consumes the reached pair by shifting slots 2..59 down two places, after
                    // which trailEnd steps back one pair.
                    while (self.index < 58) {
                        self.trail[self.index] = self.trail[self.index + 2];
                        self.index = self.index + 1;
                    }
                    self.trailEnd -= 2;
                }
            } else if (self.mode == 0) {
                // IDLE mode - patrolling
                long now = System.currentTimeMillis();
                // After 3 seconds with nothing to follow, the pet starts pacing between its spot
                // and a point 20 pixels to the right, or 35 for types 3 and 5.
                if (now - self.lastMoveTime > 3000L) {
                    // Switch to patrol mode
                    self.mode = 3;
                    int px = self.bounds.x;
                    int py = self.bounds.y;
                    int xOffset = (self.type == 3 || self.type == 5) ? 35 : 20;
                    self.trailEnd = 0;
                    self.trail[self.trailEnd] = px;
                    self.trail[self.trailEnd + 1] = py;
                    self.trailEnd += 2;
                    self.trail[self.trailEnd] = px + xOffset;
                    self.trail[self.trailEnd + 1] = py;
                    self.lastMoveTime = System.currentTimeMillis();
                    self.lastSpecialTime = System.currentTimeMillis();
                }
            } else {
                // Reached when mode 1 has used up the trail: the pet stops, returns to mode 0, and
                // the 3-second idle wait restarts from now.
                self.stopMoving();
                self.lastMoveTime = System.currentTimeMillis();
            }
        } else if (self.mode == 3) {
            // PATROL mode: walk between the two recorded points
            if (self.type == 2) {
                // Dog special: idle animation
                if (self.action == 0 && System.currentTimeMillis() - self.lastSpecialTime > 5000L) {
                    // Each time the dog has stood in patrol for 5 seconds it switches to its
                    // special row; this tick and the next three skip movement.
                    self.action = 2;
                    self.lastSpecialTime = System.currentTimeMillis();
                    self.frame = self.nextFrame();
                    return;
                }
                if (self.action == 2) {
                    byte limit = specialAnimTicks;
                    self.specialTick = (byte)(self.specialTick + 1);
                    boolean canAdvance = (self.specialTick >= limit);
                    if (canAdvance) self.specialTick = 0;
                    if (canAdvance) self.action = 0;
                    self.frame = self.nextFrame();
                    return;
                }
            }

            // Patrol targets use the raw y without offsetY, because the points were taken from the
            // pet's own position.
            if (self.trail[self.patrolIndex] < self.bounds.x - 2) {
                self.moveLeft();
            } else if (self.trail[self.patrolIndex] > self.bounds.x + 2) {
                self.moveRight();
            } else if (self.trail[self.patrolIndex + 1] < self.bounds.y - 2) {
                self.moveUp();
            } else if (self.trail[self.patrolIndex + 1] > self.bounds.y + 2) {
                self.moveDown();
            } else {
                self.action = 0;
                long now2 = System.currentTimeMillis();
                if (now2 - self.lastMoveTime > 3000L) {
                    // After 3 seconds at a point, patrolIndex toggles between 0 and 2, so the pet
                    // paces back and forth.
                    self.patrolIndex += 2;
                    if (self.patrolIndex >= 4) self.patrolIndex = 0;
                    self.lastMoveTime = System.currentTimeMillis();
                }
            }
        }

        self.frame = self.nextFrame();
    }

    // === Render ===

    public final void paint(Graphics g, int mapX, int mapY) {
        if (!this.active) return;
        try {
            if (this.shadow != null) {
                // The shadow is centred under the frame, 3 pixels above its bottom edge.
                g.drawImage(this.shadow,
                    this.bounds.x + (this.bounds.width >> 1) + mapX,
                    this.bounds.y + this.bounds.height + mapY - 3,
                    Graphics.HCENTER | Graphics.VCENTER);
            }
            // Source x is frame * width, which picks that cell from a horizontal strip of frames.
            g.drawRegion(this.sprite,
                this.frame * this.bounds.width, 0,
                this.bounds.width, this.bounds.height,
                this.flip,
                mapX + this.bounds.x,
                mapY + this.bounds.y,
                Graphics.TOP | Graphics.LEFT);
        } catch (NullPointerException e) {
            // Sprite not loaded, skip rendering
        }
    }
}
