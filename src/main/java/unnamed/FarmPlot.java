/*
 * Models one farm plot: a base tile sprite cut from a shared sheet, an optional crop sprite, a
 * growth timer, pest and weed overlays, and floating action text. Each action method sends an item
 * packet keyed by plotId and raises a message flag. paintMessage draws the message for that flag,
 * and setDrawPosition places the sprites and later clears the flags and timer. A nonzero state
 * means the plot is planted. frame picks the crop frame: 1 to 3 while growing, 4 when ripe, then 5
 * or 6. sheetImage, frameWidth and frameHeight are static, so every plot shares them and the most
 * recent constructor call sets them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FarmPlot {
    private int state = 0; // 0 = inactive
    /**
     * setGrowth sets this from the remaining time, and setDrawPosition sets it to 6 after the
     * floating label has shown.
     */
    private int frame = -1; // crop sprite frame
    private int imageIndex;
    private Sprite sprite = null; // crop sprite
    private int cellWidth;
    private int cellHeight;
    private int timeLeft; // remaining time
    private int totalTime; // total growth time
    private boolean pests = false; // pests on the crop
    private boolean weeds = false; // weeds on the crop
    private boolean working = false; // progress animation
    private int labelX;
    private int labelY;
    private int barSteps; // progress bar segments
    private int plotId;
    private int spriteFrame; // garden sprite frame
    private int posX;
    private int posY;
    private Sprite baseSprite = null; // garden tile background
    /**
     * Loaded on the first construction and shared by all plots. If loading fails, it stays null
     * and the next constructor tries again.
     */
    private static Image sheetImage = null;
    /**
     * Only plow changes this value, counting down and resetting to -1 once it goes below -10000.
     */
    private int countdown;
    /**
     * Number of dig calls still needed to clear the plot. The constructor and setState both reset
     * it to 1.
     */
    private int stepsLeft;
    private static int frameWidth;
    private static int frameHeight;
    private String label = "+ ";
    /**
     * Vertical offset of the floating text. It is reset to 15, and showText sets it to 75 for the
     * rising label.
     */
    private int textTimer;
    /**
     * Each showing13x flag selects the StringTable message that paintMessage draws: 130 for plow,
     * 131 for dig, 132 for fertilize, 133 for killPests and 134 for removeWeeds.
     */
    private boolean showing130;
    private boolean showing131;
    private boolean showing132;
    private boolean showing133;
    private boolean showing134;
    private boolean showingText;
    /**
     * Set through setSelected. While it is true and textTimer is non-negative, setDrawPosition
     * keeps the message flags instead of clearing them.
     */
    private boolean keepText;
    private boolean ready;
    private boolean locked;

    // Constructor: cropId, frameWidth, frameHeight, plotId, imageIndex
    public FarmPlot(int cropId, int frameWidth, int frameHeight, int plotId, int imageIndex) {
        FarmPlot.frameWidth = frameWidth;
        FarmPlot.frameHeight = frameHeight;
        this.plotId = plotId;
        this.imageIndex = imageIndex;

        if (sheetImage == null) {
            try {
                sheetImage = Image.createImage("/farming/farm_lands.png");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        this.baseSprite = new Sprite(sheetImage, FarmPlot.frameWidth, FarmPlot.frameHeight);
        // spriteFrame still holds its default of 0 here, so the base tile starts on frame 0.
        this.baseSprite.setFrame(this.spriteFrame);
        this.spriteFrame = 0;
        this.countdown = 1;
        this.stepsLeft = 1;
        this.showingText = false;
        this.ready = false;
        this.keepText = false;
        this.showing134 = false;
        this.showing133 = false;
        this.showing132 = false;
        this.locked = false;
        this.showing131 = false;
        this.showing130 = false;
        this.textTimer = 15;
        // A nonzero cropId marks the plot planted and starts the crop on frame 1.
        this.state = cropId;
        if (this.state != 0) {
            this.frame = 1;
        }
        this.barSteps = 0;
        this.totalTime = 0;
        this.timeLeft = 0;
        // Crop cells are 24x24. setImage uses this size to slice the crop sheet, and setPosition
        // uses it for the label anchor.
        this.cellHeight = 24;
        this.cellWidth = 24;
        this.working = false;
        this.weeds = false;
        this.pests = false;
    }

    // Set growth times
    public final void setGrowth(int total, int left) {
        // A positive left maps elapsed time to frames 1 to 3 in thirds. Example: total 300 and
        // left 200 give 100 / 100 + 1 = 2, and left 1 gives 299 / 100 truncated to 2, plus 1,
        // which is 3. Codes 0 and -1 give ripe frame 4, -2 gives 5, -3 gives 6, and any other
        // negative gives frame 1.
        this.totalTime = total;
        this.timeLeft = left;
        if (left > 0) {
            this.frame = (int) ((total - left) / (total / 3.0f)) + 1;
        } else if (left == 0) {
            this.frame = 4;
        } else if (left == -1) {
            this.frame = 4;
        } else if (left == -2) {
            this.frame = 5;
        } else if (left == -3) {
            this.frame = 6;
        } else {
            this.frame = 1;
        }
    }

    /**
     * A null image keeps the previous crop sprite.
     */
    public final void setImage(Image img) {
        if (img != null) {
            this.sprite = new Sprite(img, this.cellWidth, this.cellHeight);
        }
    }

    public final boolean isPlanted() {
        return this.state != 0;
    }

    public final void setPosition(int px, int py) {
        this.posX = px;
        this.posY = py;
        // The label anchor sits half a cell to the left and two cells above the plot. For px 100
        // and py 200, it is at (88, 152).
        this.labelX = this.posX - (this.cellWidth >> 1);
        this.labelY = this.posY - (this.cellHeight << 1);
    }

    public final void removeWeeds() {
        // Shows message 134 and sends item code 5. The weeds flag stays set until setTotalTime,
        // showText or setHasWeeds clears it.
        this.showing134 = true;
        PacketSender.getInstance();
        PacketSender.sendItemAmount(this.plotId, 5);
    }

    public final void setTotalTime(int total) {
        // Setting a new total time also clears the weeds overlay.
        this.weeds = false;
        this.totalTime = total;
    }

    public final void killPests() {
        // Shows message 133 and sends item code 4. Only clearPests or showText clears the pests
        // flag.
        this.showing133 = true;
        PacketSender.getInstance();
        PacketSender.sendItemAmount(this.plotId, 4);
    }

    public final void clearPests() {
        this.pests = false;
    }

    public final void harvest() {
        // Ignored while the floating label is showing, so a harvest request cannot be re-sent
        // before setDrawPosition clears showingText.
        if (this.showingText) return;
        PacketSender.getInstance();
        PacketSender.sendItemUse(this.plotId);
    }

    // Show floating text above plot
    public final void showText(int n) {
        this.showingText = true;
        // n = -1 gives an empty label and timer 0. Any other value gives "+ n" and timer 75, which
        // paintMessage divides by 5, so the label starts 15 pixels below the plot and rises.
        // Showing the result clears the working, pests and weeds flags.
        if (n != -1) {
            this.label = "+ " + n;
            this.textTimer = 75;
        } else {
            this.label = "";
            this.textTimer = 0;
        }
        this.weeds = false;
        this.working = false;
        this.pests = false;
    }

    public final void plow() {
        // Resetting to -1 below -10000 keeps the counter from running toward int overflow. Plowing
        // sends item code 1 and shows message 130.
        this.countdown--;
        if (this.countdown < -10000) {
            this.countdown = -1;
        }
        this.showing130 = true;
        PacketSender.getInstance();
        PacketSender.sendItemAmount(this.plotId, 1);
    }

    public final void fertilize() {
        PacketSender.getInstance();
        // Sends item code 3 and shows message 132.
        PacketSender.sendItemAmount(this.plotId, 3);
        this.showing132 = true;
    }

    // Getter for ready state
    public final boolean isReady() {
        return this.ready;
    }

    public final void setFertilizable(boolean right) {
        this.ready = right;
    }

    public final void dig() {
        // Does nothing when no steps are left. With stepsLeft at 1, a single dig shows message
        // 131, sends item code 2, switches the base tile to frame 1 and marks the plot empty.
        if (this.stepsLeft == 0) return;
        if (this.stepsLeft > 0) {
            this.stepsLeft--;
            this.showing131 = true;
        }
        if (this.stepsLeft == 0) {
            PacketSender.getInstance();
            PacketSender.sendItemAmount(this.plotId, 2);
            this.spriteFrame = 1; // switch back to free plot
            this.state = 0; // mark as inactive
        }
    }

    public final void paint(Graphics g) {
        // The base tile is drawn first, then the crop. The pest and weed overlays reuse the base
        // sprite at frames 3 and 4, and they are drawn only when a crop sprite exists. The next
        // call resets the base frame first, so the overlay frame does not carry over.
        if (this.baseSprite != null) {
            this.baseSprite.setFrame(this.spriteFrame);
            this.baseSprite.paint(g);
        }
        if (this.state != 0 && this.sprite != null) {
            this.sprite.setFrame(this.frame);
            this.sprite.paint(g);
            if (this.pests) {
                this.baseSprite.setFrame(3);
                this.baseSprite.paint(g);
            }
            if (this.weeds) {
                this.baseSprite.setFrame(4);
                this.baseSprite.paint(g);
            }
        }
    }

    // Draw progress bar
    public final void paintBar(Graphics g, int ox, int oy) {
        // Empty plots and crops on frames 5 and 6 draw no bar. Each active flag among working,
        // pests and weeds removes a third of the 46-pixel green fill: none gives 46, one gives 30,
        // and all three give 0. barSteps is recounted on every call.
        if (this.state == 0 || this.frame >= 5) return;
        int px = this.labelX + ox;
        int py = this.labelY + oy;
        if (this.working) this.barSteps++;
        if (this.pests) this.barSteps++;
        if (this.weeds) this.barSteps++;
        g.setColor(0);
        g.fillRect(px, py + 6, 48, 4);
        g.setColor(65280);
        g.fillRect(px + 1, py + 1 + 6, (3 - this.barSteps) * 46 / 3, 2);
        this.barSteps = 0;
        g.setColor(13500167);
        BitmapFont fontB = Farm.fontB;
        int t = this.timeLeft;
        String text;
        if (t < 0) {
            text = "";
        } else {
            // timeLeft is split as t % 60 and t / 60. When t / 60 reaches 24, the count t / 24 is
            // shown with the day suffix. Example: 125 gives "2:05", while 3725 gives 62 / 24 = 2
            // and "2ngày". A negative time shows no text.
            int secs = t % 60;
            t /= 60;
            int hrs = t / 24;
            if (hrs > 0) {
                text = hrs + "ng\u00e0y";
            } else if (secs < 10) {
                text = t + ":0" + secs;
            } else {
                text = t + ":" + secs;
            }
        }
        fontB.drawString(g, text, px + 24, py - 4, 1);
    }

    // Draw action message
    public final void paintMessage(Graphics g, int ox, int oy) {
        // Only one message is drawn per call, in this priority: 131, 130, the floating label, 132,
        // 133, 134. Each draw post-decrements textTimer, so the text rises one pixel per call, and
        // the label, divided by 5, rises one pixel per five calls.
        if (this.showing131) {
            Farm.fontD.drawString(g, StringTable.getString(131), this.posX + ox, this.posY + oy + this.textTimer--, 0);
        } else if (this.showing130) {
            Farm.fontD.drawString(g, StringTable.getString(130), this.posX + ox, this.posY + oy + this.textTimer--, 0);
        } else if (this.showingText) {
            Farm.fontD.drawString(g, this.label, this.posX + ox, this.posY + oy + this.textTimer-- / 5, 0);
        } else if (this.showing132) {
            Farm.fontD.drawString(g, StringTable.getString(132), this.posX + ox, this.posY + oy + this.textTimer--, 0);
        } else if (this.showing133) {
            Farm.fontD.drawString(g, StringTable.getString(133), this.posX + ox, this.posY + oy + this.textTimer--, 0);
        } else if (this.showing134) {
            Farm.fontD.drawString(g, StringTable.getString(134), this.posX + ox, this.posY + oy + this.textTimer--, 0);
        }
    }

    public final void setDrawPosition(int offX, int offY) {
        // Needs baseSprite to be non-null. Unless keepText is set and textTimer is still
        // non-negative, all message flags clear and the timer returns to 15. A plot that was
        // showing the floating label also moves its crop to frame 6.
        this.baseSprite.setPosition(this.posX + offX, this.posY + offY);
        if (this.sprite != null) {
            this.sprite.setPosition(this.posX + offX, this.posY + offY);
        }
        if (this.textTimer < 0 || !this.keepText) {
            if (this.showingText) {
                this.frame = 6;
            }
            this.showing134 = false;
            this.showing133 = false;
            this.showing132 = false;
            this.showingText = false;
            this.showing130 = false;
            this.showing131 = false;
            this.textTimer = 15;
        }
    }

    // Getter for frame state
    public final boolean isRipe() {
        // Frame 4 comes from setGrowth with a remaining time of 0 or -1.
        return this.frame == 4;
    }

    public final boolean isFrameSix() {
        return this.frame == 6;
    }

    public final boolean isFrameFive() {
        return this.frame == 5;
    }

    public final boolean hasPests() {
        return this.pests;
    }

    public final void setHasPests(boolean pests) {
        this.pests = pests;
    }

    public final boolean hasWeeds() {
        return this.weeds;
    }

    public final void setHasWeeds(boolean weeds) {
        this.weeds = weeds;
    }

    public final boolean isWaitingSeed() {
        return this.locked;
    }

    public final void setState(int state) {
        // A nonzero state marks the plot ready and restores one dig step. Zero leaves ready and
        // stepsLeft as they were.
        this.state = state;
        if (this.state != 0) {
            this.ready = true;
            this.stepsLeft = 1;
        }
    }

    public final boolean isShowingText() {
        return this.showingText;
    }

    // Lock/unlock plot
    public final void setWaitingSeed(boolean lock) {
        this.locked = lock;
    }

    public final int getX() {
        return this.posX;
    }

    public final int getY() {
        return this.posY;
    }

    public final int getStage() {
        return this.spriteFrame;
    }

    public final void setStage(int frame) {
        this.spriteFrame = frame;
    }

    public final int getNumber() {
        return this.plotId;
    }

    public final void setSelected(boolean keep) {
        this.keepText = keep;
    }

    public final void setWithered(boolean work) {
        // Ignored on empty plots. Setting it to true also resets the base tile to frame 0, and it
        // takes a third off the progress bar.
        if (this.state != 0) {
            this.working = work;
            if (this.working) {
                this.spriteFrame = 0;
            }
        }
    }

    // Release resources
    public final void release() {
        // Drops the base sprite and the label. The crop sprite and the shared sheet image are
        // kept.
        if (this.state != 0) {
            this.baseSprite = null;
        }
        this.baseSprite = null;
        this.label = null;
    }

    // Decrease time left
    public final void applyFertilizer() {
        // Subtracts a fifth of the total. For example, total 300 and left 200 give 140. The result
        // can fall below zero, and paintBar then shows no time text.
        this.timeLeft = (int) (this.timeLeft - this.totalTime / 5.0f);
    }

    public final int getImageIndex() {
        return this.imageIndex;
    }
}
