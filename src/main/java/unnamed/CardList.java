/*
 * Card list whose static parallel arrays (names, ids, values, colors, descriptions, count) are
 * filled from outside before populate runs. populate builds one bar widget per entry, sizes it to
 * the screen and places the matching Pet2 slot beside it. paint draws each bar from three image
 * slices and adds its name, formatted value and shortened description. handleKey works in two
 * states: 0 moves the shared selectedIndex, sends a code or opens the choice menu; 1 forwards keys
 * to GameConfig.screen's menu and sends the chosen code when it closes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardList {

    /**
     * Parallel arrays: entry i of each describes the same card, and each must hold at least count
     * entries.
     */
    public static String[] names;
    public static int[] ids;
    public static int[] values;
    public static int[] colors;
    public static String[] descriptions;
    public static int count;
    public static int selectedIndex;
    public static int currentPage;
    public static int totalPages;
    /**
     * One bar per card, built by populate; null until populate runs with count > 0.
     */
    private MathUtil[] items;
    private Image barUnfocusedImage;
    private Image barFocusedImage;
    /**
     * Left margin of the bars, also used to place each slot to the left of its bar.
     */
    private byte itemX = 37;
    /**
     * 0 while browsing the list, 1 while the choice menu has the keys.
     */
    byte state;
    /**
     * Must be assigned with at least count entries before populate, which positions each one.
     */
    public Pet2[] slots;

    public final void populate() {
        // With no cards nothing is built; paint then shows only the empty-list message.
        if (CardList.count > 0) {
            this.items = new MathUtil[CardList.count];
            try {
                this.barUnfocusedImage = Image.createImage("/card/big_bar_unfocus.png");
                this.barFocusedImage = Image.createImage("/card/big_bar_focus.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // y of the first bar; each bar below is 10 plus two text lines lower, e.g. 34 pixels
            // lower with 12-pixel lines.
            int top = 23;
            for (int i = 0; i < CardList.count; ++i) {
                final String name = CardList.names[i];
                this.items[i] = new MathUtil(name);
                this.items[i].outlined = true;
                final MathUtil item = this.items[i];
                final byte itemX = this.itemX;
                // Initial bar width, e.g. 240 - 37 - 5 = 198 on a 240-pixel screen.
                final int rightX = GameData.screenWidth - this.itemX - 5;
                final int lineSpacing = (Farm.fontD.getHeight() << 1) + 3;
                final int n = rightX;
                final int n2 = top;
                final byte n3 = itemX;
                final MathUtil mathUtil = item;
                mathUtil.x = n3;
                mathUtil.y = n2;
                mathUtil.width = n;
                final MathUtil sel = this.items[i];
                sel.image = this.barUnfocusedImage;
                sel.selectedImage = this.barFocusedImage;
                // Three-slice bar: a 2-pixel left cap, a 16-pixel middle tile repeated, and the
                // rest of the image as the right end.
                sel.capWidth = 2;
                sel.middleWidth = 16;
                sel.rightWidth = sel.image.getWidth() - sel.capWidth - sel.middleWidth;
                sel.height = sel.image.getHeight();
                // Fits only whole middle tiles and centres the result. E.g. a 30-pixel image gives
                // a 12-pixel right end; with width 198, (198 - 2 - 12) / 16 = 11 tiles, content
                // width 2 + 12 + 176 = 190, x moves right by 4, and the width becomes 190.
                final int middleCount = (sel.width - sel.capWidth - sel.rightWidth) / sel.middleWidth;
                final int contentWidth = sel.capWidth + sel.rightWidth + sel.middleWidth * middleCount;
                final MathUtil mathUtil2 = sel;
                mathUtil2.x += (sel.width - contentWidth) / 2;
                sel.width = contentWidth;
                top += 10 + (Farm.fontD.getHeight() << 1);
                // Each slot is placed at its bar's final x minus the margin plus 5, on the bar's
                // row.
                this.slots[i].setPosition(this.items[i].x - this.itemX + 5, this.items[i].y);
            }
            // A new list always starts with the first card selected.
            CardList.selectedIndex = 0;
            this.items[CardList.selectedIndex].selected = true;
        }
    }

    public final void handleKey(final int key) {
        if (this.state == 1) {
            GameConfig.screen.menu.handleKey(key);
            // Keys 19 and 18 close the menu and send a timed code based on the menu choice: choice
            // 0 sends 1, choice 1 sends 2, choice 2 sends 0.
            if (key == 19 || key == 18) {
                GameConfig.screen.menu.setVisible(false);
                if (GameConfig.screen.menu.getSelectedIndex() == 0) {
                    PacketSender.getInstance();
                    PacketSender.sendTimedCode(1, 0, GameConfig.mode);
                }
                if (GameConfig.screen.menu.getSelectedIndex() == 1) {
                    PacketSender.getInstance();
                    PacketSender.sendTimedCode(2, 0, GameConfig.mode);
                }
                if (GameConfig.screen.menu.getSelectedIndex() == 2) {
                    PacketSender.getInstance();
                    PacketSender.sendTimedCode(0, 0, GameConfig.mode);
                }
                this.state = 0;
            }
            // Key 20 closes the menu without sending anything.
            if (key == 20) {
                GameConfig.screen.menu.setVisible(false);
                this.state = 0;
            }
        } else if (this.state == 0) {
            switch (key) {
                case 12: {
                    if (this.items != null) {
                        this.items[CardList.selectedIndex].selected = false;
                        // Wraps backward by first setting the index to the length, e.g. with 3
                        // cards 0 becomes 3, and (3 - 1) % 3 gives 2.
                        if (CardList.selectedIndex == 0) {
                            CardList.selectedIndex = this.items.length;
                        }
                        CardList.selectedIndex = (CardList.selectedIndex - 1) % this.items.length;
                        this.items[CardList.selectedIndex].selected = true;
                        break;
                    }
                    break;
                }
                case 13: {
                    if (this.items != null) {
                        this.items[CardList.selectedIndex].selected = false;
                        CardList.selectedIndex = (CardList.selectedIndex + 1) % this.items.length;
                        this.items[CardList.selectedIndex].selected = true;
                        break;
                    }
                    break;
                }
                case 18: {
                    // Only acts when the choice screen's second entry equals string 198; it then
                    // sends the selected card's id, or ids[0] if no bar is selected.
                    if (this.items != null && GameConfig.screen.softKeys[1].equals(StringTable.getString(198))) {
                        PacketSender.getInstance();
                        int id = CardList.ids[0];
                        for (int i = 0; i < this.items.length; ++i) {
                            if (this.items[i].selected) {
                                id = CardList.ids[i];
                                break;
                            }
                        }
                        PacketSender.sendNamedCode(id, GameConfig.currentRequest, GameConfig.mode);
                        break;
                    }
                    break;
                }
                case 19: {
                    // Opens the choice menu with strings 239 to 241; their positions 0 to 2 decide
                    // the code sent in state 1.
                    GameConfig.screen.menu.setItems(new String[]{StringTable.getString(239), StringTable.getString(240), StringTable.getString(241)});
                    GameConfig.screen.menu.setVisible(true);
                    this.state = 1;
                    break;
                }
                case 20: {
                    // Key 20 sets menuMode 1 and nextState 2: the screen closes the list.
                    GameConfig.menuMode = 1;
                    GameConfig.nextState = 2;
                    break;
                }
            }
        }
    }

    public final void paint(final Graphics graphics) {
        if (CardList.count == 0) {
            final String draw = StringTable.getString(232);
            final int textWidth = Farm.fontD.stringWidth(draw);
            Farm.fontD.drawString(graphics, draw, (GameData.screenWidth - textWidth) / 2, GameData.screenHeight / 2, 0);
            return;
        }
        for (int i = 0; i < this.items.length; ++i) {
            final MathUtil item = this.items[i];
            final Graphics g = graphics;
            final MathUtil tile = item;
            Image im = item.image;
            // Outlined bars get a square, one bar height on each side, just left of the bar: a
            // dark border with a lighter fill, redrawn in a brighter fill when selected.
            if (tile.outlined) {
                g.setColor(2699528);
                g.fillRect(tile.x - tile.height, tile.y, tile.height, tile.height);
                g.setColor(6304799);
                g.fillRect(tile.x - tile.height + 1, tile.y + 1, tile.height - 1, tile.height - 2);
            }
            if (tile.selected) {
                if (tile.outlined) {
                    g.setColor(2699528);
                    g.fillRect(tile.x - tile.height, tile.y, tile.height, tile.height);
                    g.setColor(14741111);
                    g.fillRect(tile.x - tile.height + 1, tile.y + 1, tile.height - 1, tile.height - 2);
                }
                // A selected bar also swaps to the focused image for all slices drawn below.
                im = tile.selectedImage;
            }
            g.drawRegion(im, 0, 0, tile.capWidth, tile.height, 0, tile.x, tile.y, 20);
            int x = tile.x + tile.capWidth;
            // Same tile count as populate, so the tiles fill exactly the width set there.
            final int cols = (tile.width - tile.capWidth - tile.rightWidth) / tile.middleWidth;
            for (int col = 0; col < cols; ++col) {
                g.drawRegion(im, tile.capWidth, 0, tile.middleWidth, tile.height, 0, x, tile.y, 20);
                x += tile.middleWidth;
            }
            final int ex = tile.x + tile.width - tile.rightWidth;
            // One more middle tile is drawn to end at the right end's left edge (anchor 24,
            // TOP|RIGHT), covering any gap left by the integer division.
            g.drawRegion(im, tile.capWidth, 0, tile.middleWidth, tile.height, 0, ex, tile.y, 24);
            g.drawRegion(im, tile.capWidth + tile.middleWidth, 0, tile.rightWidth, tile.height, 0, ex, tile.y, 20);
            this.slots[i].paint(graphics, 0, 0);
            int tx = this.items[i].x + 5;
            graphics.setColor(CardList.colors[i]);
            // The name and separator are drawn in the card's color with the device font, and that
            // same font measures where the value starts.
            graphics.drawString(this.items[i].name + " - ", tx, this.items[i].y + 2, 20);
            final String draw2 = ShopItem.formatThousands("" + CardList.values[i]);
            Farm.fontB.drawString(graphics, draw2, tx + graphics.getFont().stringWidth(this.items[i].name + " - "), this.items[i].y + 6, 0);
            String desc;
            // Drops the description's last character until it fits in four fifths of the bar
            // width, e.g. 190 * 4 / 5 = 152 pixels.
            for (desc = CardList.descriptions[i]; Farm.fontD.stringWidth(desc) > (this.items[i].width << 2) / 5; desc = desc.substring(0, desc.length() - 1)) {
            }
            // Adds "..." only when characters were dropped.
            if (desc.length() < CardList.descriptions[i].length()) {
                desc += "...";
            }
            Farm.fontD.drawString(graphics, desc, tx, this.items[i].y + 2 + Farm.fontD.getHeight(), 0);
        }
    }

    /**
     * Releases the slots, bars and images; populate must run again before paint or handleKey.
     */
    public final void unload() {
        this.slots = null;
        this.items = null;
        this.barUnfocusedImage = null;
        this.barFocusedImage = null;
    }
}
