/*
 * Lays out and draws one player panel: a row of card badges spaced 20 pixels apart, the panel's
 * name, a number text, status icons, a digit for the card total and a result banner. The mode, 0
 * to 5, picks one of six anchor points on the screen. setSlots decodes a byte array into BadgeIcon
 * slots and derives a card total in 1..10 plus a bonus kind. selectCard turns that total into a
 * row index, which drawSelection uses to pick a strip from the win or lose image. setMode must run
 * before layoutCards and the draw methods, because it sets listLeft, listTop and the anchor and
 * recomputes the static baselines that all instances share. Most branches split on portrait versus
 * landscape and on screens narrower than 200 pixels.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CardFan extends ScrollPanel {
    /**
     * Chooses between BadgeIcon.paintOn (true, the default) and BadgeIcon.paint, in both
     * paintSlots and drawCardsUpTo.
     */
    public boolean useAltRender;

    /**
     * Offsets the name upward and spaces the mode baselines. It is static, so every full
     * constructor call overwrites it for all instances.
     */
    private static int arrowSize = 16;
    /**
     * Bottom baseline shared by all instances and written only by setMode; modes 0 and 1 anchor
     * listTop here.
     */
    private static int baseY;
    /**
     * Second, higher baseline from setMode, used by modes 4 and 5 in portrait and by modes 2, 3
     * and 4 in landscape.
     */
    private static int altBaseY;
    /**
     * Upper row y for portrait modes 2 and 3: 68 on screens wider than 200, otherwise 50. Only the
     * portrait branch of setMode sets it.
     */
    private static int bottomY;
    /**
     * Sum of the decoded kinds, folded into 1..10 by setSlots; it is 0 only before the first
     * setSlots or after reset. Drives the digit sprite row and the lookup index in selectCard.
     */
    private int cardCount;
    /**
     * Holds 0, 1 or 2. Set from icon values 7 or 39 in setSlots, kept only when cardCount is 10,
     * then added to the DELTAS index.
     */
    private int bonusKind;
    /**
     * Row of the win or lose strip to draw, or -1 for no banner.
     */
    private int selectedIndex;
    /**
     * True picks winImage and the DELTAS table; false picks loseImage and LEVELS.
     */
    private boolean highlighted;

    public CardFan() {
        this.useAltRender = true;
        this.cardCount = 0;
        this.bonusKind = 0;
        this.selectedIndex = -1;
        this.highlighted = false;
    }

    /**
     * Passes all layout arguments to ScrollPanel unchanged. Because arrowSize is static, building
     * any instance changes the value every instance uses.
     */
    public CardFan(final String name, final long value, final int mode, final int listLeft, final boolean listTop, final int visible, final int slots, final int rowHeight, final int padding, final int slots2, final int directionX, final int directionY, final int icon, final int slots3, final int spacing, final int animationSpeedA, final byte style, final byte layout) {
        super(name, value, mode, listLeft, listTop, visible, slots, rowHeight, padding, slots2, directionX, directionY, icon, slots3, spacing, animationSpeedA, style, layout);
        this.useAltRender = true;
        this.cardCount = 0;
        this.bonusKind = 0;
        this.selectedIndex = -1;
        this.highlighted = false;
        // For example, 320x240 gives 12 because it is landscape, 176x208 gives 12 because it is
        // narrow, and 240x320 gives 15.
        CardFan.arrowSize = ((GameData.screenWidth > GameData.screenHeight || GameData.screenWidth < 200) ? 12 : 15);
        this.refresh();
    }

    /**
     * Clears the total, bonus and banner but keeps the slots and layout. selectCard must not run
     * again until setSlots has set cardCount to at least 1, because it indexes with cardCount - 1.
     */
    final void reset() {
        this.cardCount = 0;
        this.bonusKind = 0;
        this.selectedIndex = -1;
        this.highlighted = false;
    }

    /**
     * Back to the look before a deal: cards face down and the panel laid out again.
     */
    final void resetRound() {
        this.useAltRender = true;
        this.refresh();
    }

    /**
     * Draws two overlays: a result banner for the mode-0 panel only, and a digit sprite for the
     * card total of any panel. Both pick an 18-pixel-tall row from a vertical strip, so row n
     * starts at y = n * 18.
     */
    final void drawSelection(final Graphics graphics) {
        if (this.selectedIndex != -1 && this.mode == 0) {
            if (this.highlighted) {
                // Win strips are 102 wide and lose strips 51. Anchor 17 is HCENTER|TOP, so the
                // banner is centred on the screen at y 42 in portrait, or 15 above mid-height in
                // landscape (105 on a 240-high screen).
                graphics.drawRegion(GameController.winImage, 0, this.selectedIndex * 18, 102, 18, 0, GameData.screenWidth >> 1, (GameData.screenWidth < GameData.screenHeight) ? 42 : (GameData.screenHeight >> 1) + -15, 17);
            }
            else {
                graphics.drawRegion(GameController.loseImage, 0, this.selectedIndex * 18, 51, 18, 0, GameData.screenWidth >> 1, (GameData.screenWidth < GameData.screenHeight) ? 42 : (GameData.screenHeight >> 1) + -15, 17);
            }
        }
        // The digit row is cardCount - 1, so a total of 10 uses row 9 (y 162). From a left-edge
        // panel (listLeft 0) the x moves inward by badge width + 43; from a right-edge panel it
        // moves the other way, and centred panels get no shift. The anchor is the rowHeight value,
        // which setMode sets to 36, 40 or 33: the MIDP LEFT|BOTTOM, RIGHT|BOTTOM and
        // HCENTER|BOTTOM anchors.
        if (this.cardCount > 0) {
            graphics.drawRegion(GameController.digitImage, 0, (this.cardCount - 1) * 18, 16, 18, 0, this.listLeft + (BadgeIcon.getImageWidth() + 40 + 3) * ((this.listLeft == 0) ? 1 : ((this.listLeft == GameData.screenWidth) ? -1 : 0)), this.listTop + (BadgeIcon.getImageHeight() >> 1) + ((GameData.screenWidth < 200) ? -10 : ((GameData.screenWidth > GameData.screenHeight) ? 10 : 0)), this.rowHeight);
        }
    }

    /**
     * The DELTAS path adds bonusKind, so cardCount 10 with bonusKind 2 reads DELTAS[11]; the
     * LEVELS path reads only cardCount - 1. setSlots guarantees cardCount is at least 1, but reset
     * and the constructors leave it at 0.
     */
    final void selectCard(final boolean highlighted) {
        if (highlighted) {
            this.selectedIndex = LookupTables.DELTAS[this.cardCount - 1 + this.bonusKind];
            this.highlighted = true;
        }
        else {
            this.selectedIndex = LookupTables.LEVELS[this.cardCount - 1];
            this.highlighted = false;
        }
        // Records when the result was chosen in the shared GameController.phaseStartMillis.
        GameController.phaseStartMillis = System.currentTimeMillis();
    }

    public final void update() {
        // player may be null here, unlike in drawLabel and setMode, which use it without a check.
        if (this.player != null) {
            this.player.update();
        }
    }

    /**
     * Draws the name, timeText and a row of status icons, all placed by mode. tx and ty mark the
     * start of the icon row. Each icon drawn moves tx by its width plus 3, leftward for right-edge
     * panels and rightward otherwise, so the icons line up in the order marked, current, outgoing,
     * incoming.
     */
    public final void drawLabel(final Graphics graphics) {
        if (this.name != null) {
            int ty = 0;
            int tx = 0;
            // White and the small system font are set before the player draws; the panel colour
            // then replaces white for the text.
            graphics.setColor(16777215);
            graphics.setFont(Font.getFont(0, 0, 8));
            // Only screens wider than 200 show the player graphic.
            if (GameData.screenWidth > 200) {
                this.player.paint(graphics, 0, 0);
            }
            graphics.setColor(this.color);
            // The name sits arrowSize pixels above listTop with the panel anchor, so on 240x320
            // (arrowSize 15) a mode-0 name is drawn at x 35, y listTop - 15. The number text goes
            // one pixel lower.
            final int ticker = -CardFan.arrowSize;
            final int ticker2 = ticker;
            switch (this.mode) {
                case 0: {
                    tx = this.listLeft + 3;
                    // Icon row for the bottom modes: 32 above listTop on wide screens, otherwise
                    // arrowSize + 5, then 5 more. With arrowSize 12 on a 176-wide screen this
                    // gives listTop - 22.
                    ty = this.listTop - ((GameData.screenWidth > 200) ? 32 : (CardFan.arrowSize + 3 + 2)) - 5;
                    graphics.setFont(Font.getFont(64, 1, 8));
                    // The 32 + 3 offset clears the player graphic that setMode places at listLeft.
                    // The last NumberText argument is 0 for left-edge panels and 2 for right-edge
                    // ones.
                    graphics.drawString(this.name, this.listLeft + 32 + 3, this.listTop + ticker2, this.rowHeight);
                    Farm.fontB.drawString(graphics, this.timeText, this.listLeft + 32 + 3, this.listTop + ticker2 + 1, 0);
                    break;
                }
                case 1: {
                    tx = this.listLeft - 3;
                    ty = this.listTop - ((GameData.screenWidth > 200) ? 32 : (CardFan.arrowSize + 3 + 2)) - 5;
                    graphics.setFont(Font.getFont(64, 1, 8));
                    graphics.drawString(this.name, this.listLeft - 32 - 3, this.listTop + ticker2, this.rowHeight);
                    Farm.fontB.drawString(graphics, this.timeText, this.listLeft - 32 - 3, this.listTop + ticker2 + 1, 2);
                    break;
                }
                case 2: {
                    tx = this.listLeft - 3;
                    // On narrow screens the upper modes step up twice arrowSize and then 2 more,
                    // so arrowSize 12 puts the row at listTop - 26.
                    ty = this.listTop - ((GameData.screenWidth > 200) ? 32 : (CardFan.arrowSize << 1)) - 2;
                    graphics.setFont(Font.getFont(64, 1, 8));
                    graphics.drawString(this.name, this.listLeft - 32 - 3, this.listTop + ticker2, this.rowHeight);
                    Farm.fontB.drawString(graphics, this.timeText, this.listLeft - 32 - 3, this.listTop + ticker2 + 1, 2);
                    break;
                }
                case 3: {
                    tx = this.listLeft + 3;
                    ty = this.listTop - ((GameData.screenWidth > 200) ? 32 : (CardFan.arrowSize << 1)) - 2;
                    graphics.setFont(Font.getFont(64, 1, 8));
                    graphics.drawString(this.name, this.listLeft + 32 + 3, this.listTop + ticker2, this.rowHeight);
                    Farm.fontB.drawString(graphics, this.timeText, this.listLeft + 32 + 3, this.listTop + ticker2 + 1, 0);
                    break;
                }
                case 4: {
                    // Mode 4 is a right-edge panel in portrait but a centred one in landscape, so
                    // both the icon row and the text split on orientation. In landscape the icons
                    // go below the text, TextRenderer plus NumberText height plus 3 under listTop,
                    // starting 25 left of centre.
                    if (GameData.screenWidth < GameData.screenHeight) {
                        ty = this.listTop - 3 - ((GameData.screenWidth > 200) ? 32 : (CardFan.arrowSize + 3)) - 2;
                        tx = this.listLeft - 3;
                    }
                    else {
                        ty = this.listTop + Farm.fontD.getHeight() + Farm.fontB.getHeight() + 3;
                        tx = this.listLeft - 25;
                    }
                    graphics.setFont(Font.getFont(64, 1, 8));
                    if (GameData.screenWidth < GameData.screenHeight) {
                        graphics.drawString(this.name, this.listLeft - 32 - 3, this.listTop + ticker2, this.rowHeight);
                    }
                    else {
                        // The landscape centred name is drawn 32 above listTop, using the
                        // HCENTER|BOTTOM anchor that setMode stores.
                        graphics.drawString(this.name, this.listLeft, this.listTop - 32, this.rowHeight);
                    }
                    if (GameData.screenWidth < GameData.screenHeight) {
                        Farm.fontB.drawString(graphics, this.timeText, this.listLeft - 32 - 3, this.listTop + ticker2 + 1, 2);
                        break;
                    }
                    // The centred number text sits NumberText height minus 3 below listTop.
                    Farm.fontB.drawString(graphics, this.timeText, this.listLeft, this.listTop + Farm.fontB.getHeight() - 3, 1);
                    break;
                }
                case 5: {
                    // In portrait mode 5 mirrors mode 4 on the left edge; in landscape the two are
                    // identical.
                    if (GameData.screenWidth < GameData.screenHeight) {
                        ty = this.listTop - 3 - ((GameData.screenWidth > 200) ? 32 : (CardFan.arrowSize + 3)) - 2;
                        tx = this.listLeft + 3;
                    }
                    else {
                        ty = this.listTop + Farm.fontD.getHeight() + Farm.fontB.getHeight() + 3;
                        tx = this.listLeft - 25;
                    }
                    graphics.setFont(Font.getFont(64, 1, 8));
                    if (GameData.screenWidth < GameData.screenHeight) {
                        graphics.drawString(this.name, this.listLeft + 32 + 3, this.listTop + ticker2, this.rowHeight);
                    }
                    else {
                        graphics.drawString(this.name, this.listLeft, this.listTop - 32, this.rowHeight);
                    }
                    if (GameData.screenWidth < GameData.screenHeight) {
                        Farm.fontB.drawString(graphics, this.timeText, this.listLeft + 32 + 3, this.listTop + ticker2 + 1, 0);
                        break;
                    }
                    Farm.fontB.drawString(graphics, this.timeText, this.listLeft, this.listTop + Farm.fontB.getHeight() - 3, 1);
                    break;
                }
            }
            // Names in the marked set get the first icon, drawn at the row start computed above.
            if (GameConfig.finishedPlayers.contains(this.name)) {
                switch (this.mode) {
                    case 0: {
                        graphics.drawImage(StatusIcons.markedIcon, tx, ty, this.rowHeight);
                        tx += StatusIcons.markedIcon.getWidth() + 3;
                        break;
                    }
                    case 1: {
                        graphics.drawImage(StatusIcons.markedIcon, tx, ty, this.rowHeight);
                        tx -= StatusIcons.markedIcon.getWidth() + 3;
                        break;
                    }
                    case 2: {
                        graphics.drawImage(StatusIcons.markedIcon, tx, ty, this.rowHeight);
                        tx -= StatusIcons.markedIcon.getWidth() + 3;
                        break;
                    }
                    case 3: {
                        graphics.drawImage(StatusIcons.markedIcon, tx, ty, this.rowHeight);
                        tx += StatusIcons.markedIcon.getWidth() + 3;
                        break;
                    }
                    case 4: {
                        if (GameData.screenWidth < GameData.screenHeight) {
                            graphics.drawImage(StatusIcons.markedIcon, tx, ty, this.rowHeight);
                            tx -= StatusIcons.markedIcon.getWidth() + 3;
                            break;
                        }
                        // Anchor 36 is LEFT|BOTTOM, so in landscape centred modes the icons run
                        // rightward from tx instead of using the panel's centred anchor.
                        graphics.drawImage(StatusIcons.markedIcon, tx, ty, 36);
                        tx += StatusIcons.markedIcon.getWidth() + 3;
                        break;
                    }
                    case 5: {
                        if (GameData.screenWidth < GameData.screenHeight) {
                            graphics.drawImage(StatusIcons.markedIcon, tx, ty, this.rowHeight);
                            tx += StatusIcons.markedIcon.getWidth() + 3;
                            break;
                        }
                        graphics.drawImage(StatusIcons.markedIcon, tx, ty, 36);
                        tx += StatusIcons.markedIcon.getWidth() + 3;
                        break;
                    }
                }
            }
            // Marks the panel whose name equals the selected entry of PageMenu.pageList. This is
            // string equality, so two panels with the same name would both show the icon.
            if (this.name.equals(PageMenu.pageList.getHostName())) {
                switch (this.mode) {
                    case 0: {
                        graphics.drawImage(StatusIcons.currentIcon, tx, ty, this.rowHeight);
                        tx += StatusIcons.currentIcon.getWidth() + 3;
                        break;
                    }
                    case 1: {
                        graphics.drawImage(StatusIcons.currentIcon, tx, ty, this.rowHeight);
                        tx -= StatusIcons.currentIcon.getWidth() + 3;
                        break;
                    }
                    case 2: {
                        graphics.drawImage(StatusIcons.currentIcon, tx, ty, this.rowHeight);
                        tx -= StatusIcons.currentIcon.getWidth() + 3;
                        break;
                    }
                    case 3: {
                        graphics.drawImage(StatusIcons.currentIcon, tx, ty, this.rowHeight);
                        tx += StatusIcons.currentIcon.getWidth() + 3;
                        break;
                    }
                    case 4: {
                        if (GameData.screenWidth < GameData.screenHeight) {
                            graphics.drawImage(StatusIcons.currentIcon, tx, ty, this.rowHeight);
                            tx -= StatusIcons.currentIcon.getWidth() + 3;
                            break;
                        }
                        graphics.drawImage(StatusIcons.currentIcon, tx, ty, 36);
                        tx += StatusIcons.currentIcon.getWidth() + 3;
                        break;
                    }
                    case 5: {
                        if (GameData.screenWidth < GameData.screenHeight) {
                            graphics.drawImage(StatusIcons.currentIcon, tx, ty, this.rowHeight);
                            tx += StatusIcons.currentIcon.getWidth() + 3;
                            break;
                        }
                        graphics.drawImage(StatusIcons.currentIcon, tx, ty, 36);
                        tx += StatusIcons.currentIcon.getWidth() + 3;
                        break;
                    }
                }
            }
            // outgoingEvents and incomingEvents are checked for null here; markedNames is used
            // without a check.
            if (GameController.outgoingEvents != null && GameController.outgoingEvents.contains(this.name)) {
                switch (this.mode) {
                    case 0: {
                        graphics.drawImage(StatusIcons.outgoingIcon, tx, ty, this.rowHeight);
                        tx += StatusIcons.outgoingIcon.getWidth() + 3;
                        break;
                    }
                    case 1: {
                        graphics.drawImage(StatusIcons.outgoingIcon, tx, ty, this.rowHeight);
                        tx -= StatusIcons.outgoingIcon.getWidth() + 3;
                        break;
                    }
                    case 2: {
                        graphics.drawImage(StatusIcons.outgoingIcon, tx, ty, this.rowHeight);
                        tx -= StatusIcons.outgoingIcon.getWidth() + 3;
                        break;
                    }
                    case 3: {
                        graphics.drawImage(StatusIcons.outgoingIcon, tx, ty, this.rowHeight);
                        tx += StatusIcons.outgoingIcon.getWidth() + 3;
                        break;
                    }
                    case 4: {
                        if (GameData.screenWidth < GameData.screenHeight) {
                            graphics.drawImage(StatusIcons.outgoingIcon, tx, ty, this.rowHeight);
                            tx -= StatusIcons.outgoingIcon.getWidth() + 3;
                            break;
                        }
                        graphics.drawImage(StatusIcons.outgoingIcon, tx, ty, 36);
                        tx += StatusIcons.outgoingIcon.getWidth() + 3;
                        break;
                    }
                    case 5: {
                        if (GameData.screenWidth < GameData.screenHeight) {
                            graphics.drawImage(StatusIcons.outgoingIcon, tx, ty, this.rowHeight);
                            tx += StatusIcons.outgoingIcon.getWidth() + 3;
                            break;
                        }
                        graphics.drawImage(StatusIcons.outgoingIcon, tx, ty, 36);
                        tx += StatusIcons.outgoingIcon.getWidth() + 3;
                        break;
                    }
                }
            }
            // Incoming is the last icon in the row, so tx is not advanced after it.
            if (GameController.incomingEvents != null && GameController.incomingEvents.contains(this.name)) {
                switch (this.mode) {
                    case 0: {
                        graphics.drawImage(StatusIcons.incomingIcon, tx, ty, this.rowHeight);
                        StatusIcons.incomingIcon.getWidth();
                        break;
                    }
                    case 1: {
                        graphics.drawImage(StatusIcons.incomingIcon, tx, ty, this.rowHeight);
                        StatusIcons.incomingIcon.getWidth();
                        break;
                    }
                    case 2: {
                        graphics.drawImage(StatusIcons.incomingIcon, tx, ty, this.rowHeight);
                        StatusIcons.incomingIcon.getWidth();
                        break;
                    }
                    case 3: {
                        graphics.drawImage(StatusIcons.incomingIcon, tx, ty, this.rowHeight);
                        StatusIcons.incomingIcon.getWidth();
                        break;
                    }
                    case 4: {
                        if (GameData.screenWidth < GameData.screenHeight) {
                            graphics.drawImage(StatusIcons.incomingIcon, tx, ty, this.rowHeight);
                            StatusIcons.incomingIcon.getWidth();
                            break;
                        }
                        graphics.drawImage(StatusIcons.incomingIcon, tx, ty, 36);
                        StatusIcons.incomingIcon.getWidth();
                        break;
                    }
                    case 5: {
                        if (GameData.screenWidth < GameData.screenHeight) {
                            graphics.drawImage(StatusIcons.incomingIcon, tx, ty, this.rowHeight);
                            StatusIcons.incomingIcon.getWidth();
                            break;
                        }
                        graphics.drawImage(StatusIcons.incomingIcon, tx, ty, 36);
                        StatusIcons.incomingIcon.getWidth();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the slots from one byte per badge and resets the total, bonus and banner. Every
     * badge gets the same start point here; layoutCards later spreads them into a row.
     */
    public final void setSlots(final byte[] array) {
        this.slots = new BadgeIcon[array.length];
        this.cardCount = 0;
        this.selectedIndex = -1;
        this.bonusKind = 0;
        for (int i = 0; i < array.length; ++i) {
            (this.slots[i] = new BadgeIcon()).iconIndex = array[i];
            // Zero and negative bytes (Java bytes are signed) leave the badge undecoded and add
            // nothing to the total.
            if (this.slots[i].iconIndex > 0) {
                // each byte packs the kind (value / 4) and the level (value % 4)
                this.slots[i].kind = array[i] / 4;
                this.slots[i].level = array[i] % 4;
                // For example, byte 29 gives kind 7 and level 1 and adds 7 to the total.
                this.cardCount += this.slots[i].kind;
                // Icon 7 always sets bonus 1, while 39 sets 2 only if no bonus is set yet, so 7
                // wins whichever order the two appear in.
                if (this.slots[i].iconIndex == 7) {
                    this.bonusKind = 1;
                }
                else if (this.bonusKind == 0 && this.slots[i].iconIndex == 39) {
                    this.bonusKind = 2;
                }
                // Levels 0 and 1 keep their value while 2 and 3 swap, so byte 39 (kind 9, level 3)
                // ends with level 2.
                switch (this.slots[i].level) {
                    case 0: {
                        this.slots[i].level = 0;
                        break;
                    }
                    case 1: {
                        this.slots[i].level = 1;
                        break;
                    }
                    case 2: {
                        this.slots[i].level = 3;
                        break;
                    }
                    case 3: {
                        this.slots[i].level = 2;
                        break;
                    }
                }
            }
            final BadgeIcon badgeIcon = this.slots[i];
            int x;
            if (GameData.screenWidth < GameData.screenHeight) {
                // Shift binds looser than minus, so this is (width - imageWidth) / 2, which
                // centres the badge: x 100 on a 240-wide screen with 40-pixel badges. In landscape
                // the badge is centred on the two-thirds line instead.
                x = GameData.screenWidth - BadgeIcon.getImageWidth() >> 1;
            }
            else {
                x = (GameData.screenWidth << 1) / 3 - (BadgeIcon.getImageWidth() >> 1);
            }
            // Landscape lifts the start point 15 pixels and narrow screens lower it 20.
            badgeIcon.setPosition(x, GameController.baseY + ((GameData.screenWidth < GameData.screenHeight) ? 0 : -15) + ((GameData.screenWidth < 200) ? 20 : 0));
            this.slots[i].marked = true;
        }
        // The total is folded into 1..10, with every multiple of 10 (including 0, as from an empty
        // or all-zero array) mapped to 10. Sums of 23 and 20 give 3 and 10.
        this.cardCount = ((this.cardCount % 10 == 0) ? 10 : (this.cardCount % 10));
        // A bonus survives only on a total of 10, so the DELTAS index in selectCard is at most 11.
        if (this.cardCount != 10) {
            this.bonusKind = 0;
        }
    }

    /**
     * Spreads the badges into a row 20 pixels apart, starting from an x chosen by mode. Right-edge
     * panels end 3 pixels inside the edge and centred panels straddle listLeft. The span is the
     * last badge's full width plus 20 for each earlier badge. Nothing happens until setSlots has
     * created slots.
     */
    final void layoutCards() {
        if (this.slots == null) {
            return;
        }
        if (GameData.screenWidth < GameData.screenHeight) {
            // Example: 5 badges 40 wide give a span of 120. Mode 1 on a 240-wide screen starts at
            // 240 - 3 - 120 = 117, so badges sit at 117..197 and the last ends at 237.
            final int spanWidth = (this.slots.length - 1) * 20 + BadgeIcon.getImageWidth();
            // In portrait, modes 0, 3 and 5 are left-edge panels and 1, 2 and 4 are right-edge
            // panels.
            final int listLeft = this.listLeft + ((this.mode == 0 || this.mode == 3 || this.mode == 5) ? 3 : -3) - ((this.mode == 1 || this.mode == 2 || this.mode == 4) ? spanWidth : 0);
            // Wide screens put the row 3 below listTop; narrow ones put it 3 above.
            final int listTop = this.listTop + ((GameData.screenWidth > 200) ? 3 : -3);
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i].posX = listLeft + i * 20;
                this.slots[i].posY = listTop;
                this.slots[i].marked = true;
            }
        }
        else {
            final int spanWidth2 = (this.slots.length - 1) * 20 + BadgeIcon.getImageWidth();
            // In landscape, modes 4 and 5 are centred and start half a span left of listLeft with
            // no 3-pixel inset. With span 120 and listLeft 160 the row starts at 100.
            final int listLeft2 = this.listLeft + ((this.mode == 0 || this.mode == 3) ? 3 : ((this.mode == 1 || this.mode == 2) ? -3 : 0)) - ((this.mode == 1 || this.mode == 2) ? spanWidth2 : ((this.mode == 4 || this.mode == 5) ? (spanWidth2 >> 1) : 0));
            final int listTop2 = this.listTop + ((GameData.screenWidth > 200) ? 3 : -3);
            for (int j = 0; j < this.slots.length; ++j) {
                this.slots[j].posX = listLeft2 + j * 20;
                this.slots[j].posY = listTop2;
                this.slots[j].marked = true;
            }
        }
    }

    @Override
    public final void paintSlots(final Graphics graphics) {
        if (this.slots == null) {
            return;
        }
        if (GameData.screenWidth < 200) {
            graphics.setClip(0, 0, GameData.screenWidth, this.listTop + (BadgeIcon.getImageHeight() >> 1));
        }
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.useAltRender) {
                this.slots[i].paintOn(graphics);
            }
            else {
                this.slots[i].paint(graphics);
            }
        }
        if (GameData.screenWidth < 200) {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        }
    }

    /**
     * Paints only the first count badges, from index count - 1 down to 0, so badge 0 ends on top,
     * the reverse of paintSlots. A count above the slot count draws nothing. Zero or a negative
     * count also draws nothing, but on narrow screens it still sets and resets the clip.
     */
    public final void drawCardsUpTo(final Graphics graphics, final int count) {
        if (this.slots != null && count <= this.slots.length) {
            if (GameData.screenWidth < 200) {
                graphics.setClip(0, 0, GameData.screenWidth, this.listTop + (BadgeIcon.getImageHeight() >> 1));
            }
            for (int i = count - 1; i >= 0; --i) {
                if (this.useAltRender) {
                    this.slots[i].paintOn(graphics);
                }
                else {
                    this.slots[i].paint(graphics);
                }
            }
            if (GameData.screenWidth < 200) {
                graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            }
        }
    }

    @Override
    public final void setMode(final int mode) {
        this.mode = mode;
        if (GameData.screenWidth < GameData.screenHeight) {
            // Narrow screens add 13 back, moving each baseline 13 pixels lower, and use half the
            // badge height.
            final int lift = (GameData.screenWidth > 200) ? 0 : (-13);
            if (GameData.screenWidth > 200) {
                // Example: on 240x320 with 40-pixel badges, baseY = 320 - 24 - 40 = 256, altBaseY
                // = 256 - 30 - 40 = 186 and bottomY = 68.
                CardFan.baseY = GameData.screenHeight - 18 - 6 - BadgeIcon.getImageHeight() - lift;
            }
            else {
                // On 176x208 with 40-pixel badges and arrowSize 12, baseY = 208 - 24 - 20 + 13 =
                // 177 and altBaseY = 177 - 12 - 20 = 145.
                CardFan.baseY = GameData.screenHeight - 18 - 6 - (BadgeIcon.getImageHeight() >> 1) - lift;
            }
            CardFan.altBaseY = ((GameData.screenWidth > 200) ? (CardFan.baseY + lift - 2 * CardFan.arrowSize - BadgeIcon.getImageHeight()) : (CardFan.baseY - CardFan.arrowSize - (BadgeIcon.getImageHeight() >> 1)));
            CardFan.bottomY = ((GameData.screenWidth > 200) ? 50 : 32) + 18;
            // In portrait, modes 0 and 1 are bottom-left and bottom-right, 2 and 3 are top-right
            // and top-left at bottomY, and 4 and 5 are right and left at the middle baseline.
            switch (this.mode) {
                case 0: {
                    this.listLeft = 0;
                    this.listTop = CardFan.baseY;
                    this.rowHeight = 36;
                    // The player graphic is placed 32 above listTop. Right-edge panels shift it 32
                    // left and use direction 2; left-edge panels use direction 0.
                    this.player.setPosition(this.listLeft, this.listTop - 32);
                    this.player.setFacing(0);
                    break;
                }
                case 1: {
                    this.listLeft = GameData.screenWidth;
                    this.listTop = CardFan.baseY;
                    this.rowHeight = 40;
                    this.player.setPosition(this.listLeft - 32, this.listTop - 32);
                    this.player.setFacing(2);
                    break;
                }
                case 2: {
                    this.listLeft = GameData.screenWidth;
                    this.listTop = CardFan.bottomY;
                    this.rowHeight = 40;
                    this.player.setPosition(this.listLeft - 32, this.listTop - 32);
                    this.player.setFacing(2);
                    break;
                }
                case 3: {
                    this.listLeft = 0;
                    this.listTop = CardFan.bottomY;
                    this.rowHeight = 36;
                    this.player.setPosition(this.listLeft, this.listTop - 32);
                    this.player.setFacing(0);
                    break;
                }
                case 4: {
                    this.listLeft = GameData.screenWidth;
                    this.listTop = CardFan.altBaseY;
                    this.rowHeight = 40;
                    this.player.setPosition(this.listLeft - 32, this.listTop - 32);
                    this.player.setFacing(2);
                    break;
                }
                case 5: {
                    this.listLeft = 0;
                    this.listTop = CardFan.altBaseY;
                    this.rowHeight = 36;
                    this.player.setPosition(this.listLeft, this.listTop - 32);
                    this.player.setFacing(0);
                    break;
                }
            }
        }
        else {
            final int lift = (GameData.screenWidth > 200) ? 0 : (-13);
            if (GameData.screenWidth > 200) {
                CardFan.baseY = GameData.screenHeight - 18 - 6 - BadgeIcon.getImageHeight() - lift;
            }
            else {
                CardFan.baseY = GameData.screenHeight - 18 - 6 - (BadgeIcon.getImageHeight() >> 1) - lift;
            }
            // Landscape has no bottomY. The upper baseline is two steps of arrowSize + 3 plus one
            // badge height above baseY: 320x240 with 40-pixel badges gives baseY 176 and altBaseY
            // 176 - 30 - 40 = 106.
            CardFan.altBaseY = CardFan.baseY - 2 * (3 + CardFan.arrowSize) - BadgeIcon.getImageHeight();
            // In landscape, modes 0 and 1 stay in the bottom corners, 2 and 3 move to the right
            // and left edges at altBaseY, and 4 and 5 are centred, one at altBaseY and one just
            // below baseY.
            switch (this.mode) {
                case 0: {
                    this.listLeft = 0;
                    this.listTop = CardFan.baseY;
                    this.rowHeight = 36;
                    this.player.setPosition(this.listLeft, this.listTop - 32);
                    this.player.setFacing(0);
                    break;
                }
                case 1: {
                    this.listLeft = GameData.screenWidth;
                    this.listTop = CardFan.baseY;
                    this.rowHeight = 40;
                    this.player.setPosition(this.listLeft - 32, this.listTop - 32);
                    this.player.setFacing(2);
                    break;
                }
                case 2: {
                    this.listLeft = GameData.screenWidth;
                    this.listTop = CardFan.altBaseY;
                    this.rowHeight = 40;
                    this.player.setPosition(this.listLeft - 32, this.listTop - 32);
                    this.player.setFacing(2);
                    break;
                }
                case 3: {
                    this.listLeft = 0;
                    this.listTop = CardFan.altBaseY;
                    this.rowHeight = 36;
                    this.player.setPosition(this.listLeft, this.listTop - 32);
                    this.player.setFacing(0);
                    break;
                }
                case 4: {
                    // Centred panels anchor at mid-width with HCENTER|BOTTOM (33), and the player
                    // sits at listLeft without the 32-pixel shift.
                    this.listLeft = GameData.screenWidth >> 1;
                    this.listTop = CardFan.altBaseY;
                    this.rowHeight = 33;
                    this.player.setPosition(this.listLeft, this.listTop - 32);
                    this.player.setFacing(0);
                    break;
                }
                case 5: {
                    this.listLeft = GameData.screenWidth >> 1;
                    // Mode 5 drops one text line below baseY and faces direction 2, while mode 4
                    // faces 0.
                    this.listTop = CardFan.baseY + Farm.fontD.getHeight();
                    this.rowHeight = 33;
                    this.player.setPosition(this.listLeft, this.listTop - 32);
                    this.player.setFacing(2);
                    break;
                }
            }
        }
    }

}
