/*
 * Character-creation screen. init reads the saved sex, name and part indices from RecordStorage
 * and clamps negative values to 0. It then builds a Pet2 preview, loads the sky, symbol and
 * per-part images, and calls layout to place a panel with five option rows. handleKey moves the
 * highlighted row and steps the selected row's value, writing both the static fields and the
 * preview's slots. paint reads the shown values back from the preview through getOptionValue. Key
 * 18 copies the static choices into GameScreen, sends them with PacketSender and shows a menu; the
 * choices are static, so they outlive any one instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarScreen extends Core.BaseScreen {

    private Image skyImage = null;
    private Image symbolsImage = null;
    private Pet2 avatar = null;
    /**
     * Row captions in row order (sex, hair, eyes, shirt, pants); caption n is drawn on rows[n] and
     * its value comes from getOptionValue(n).
     */
    private String[] labels = {"Giới Tính:", "Tóc:", "Mắt:", "Áo:", "Quần:"};
    /**
     * Index of the highlighted row, kept in 0..rowCount-1 by handleKey.
     */
    private int selectedRow = 0;
    private Rect[] rows;
    /**
     * Must be at least labels.length, because paint indexes rows[n] for every label.
     */
    private int rowCount = 5;
    private int rowHeight = 35;
    /**
     * Static, so the last choices carry over to a new AvatarScreen and are what key 18 sends.
     */
    private static int sex = 0;
    private static int hair = 0;
    private static int head = 0;
    private static int pant = 0;
    private static int shirt = 0;
    private static int emotion = 0;
    private static int eyes = 0;
    private static int itemFace = 0;
    private static int itemHand = 0;
    private static int itemHead = 0;
    private String userName = "";
    private MessageBox menu;
    /**
     * Number of sky tiles drawn side by side; stays 0 if the images fail to load, so paint then
     * draws no sky.
     */
    private int skyRepeat = 0;
    /**
     * Palette used by paint: 0 outer panel border, 1 outer panel fill, 2 inner panel, 3 side-panel
     * border, 4 side-panel fill.
     */
    private int[] colors = {0x1D71B6, 0x00D2FF, 0x3993DE, 0xB2DCFF, 0x8FCCFF};
    private Rect panelRect;
    private Rect sideRect;
    /**
     * Folder i feeds partImages[i] and is shown on row i + 1, so the order must match labels after
     * the sex row.
     */
    private String[] partFolders = {"/obj/Hair/", "/obj/Eyes/", "/obj/Shirt/", "/obj/Pant/"};
    /**
     * Indexed [part][value]; each part has only values 0 and 1, which is why handleKey keeps every
     * part value in 0..1.
     */
    private Image[][] partImages = null;
    private Image[][] partImagesFlipped = null;

    public final void init() {
        this.menu = new MessageBox(GameData.screenWidth, GameData.screenHeight);
        
        // Only sex reaches the preview (in the Pet2 constructor); the other loaded values stay in
        // the static fields until the keys change them.
        sex = RecordStorage.readByte("Sex");
        this.userName = RecordStorage.readString("user");
        hair = RecordStorage.readByte("hair");
        head = RecordStorage.readByte("head");
        pant = RecordStorage.readByte("pant");
        shirt = RecordStorage.readByte("shirt");
        emotion = RecordStorage.readByte("emotion");
        eyes = RecordStorage.readByte("eyes");
        itemFace = RecordStorage.readByte("item_face");
        itemHand = RecordStorage.readByte("item_hand");
        itemHead = RecordStorage.readByte("item_head");
        if(sex < 0) {
            sex = 0;
        }
        // An empty stored name falls back to GameState.defaultName.
        if (!(this.userName.length() > 0)) {
            this.userName = GameState.defaultName;
        }
        if(hair < 0) {
            hair = 0;
        }
        if(head < 0) {
            head = 0;
        }
        if(pant < 0) {
            pant = 0;
        }
        if(shirt < 0) {
            shirt = 0;
        }
        if(emotion < 0) {
            emotion = 0;
        }
        if(eyes < 0) {
            eyes = 0;
        }
        if(itemFace < 0) {
            itemFace = 0;
        }
        if(itemHand < 0) {
            itemHand = 0;
        }
        if(itemHead < 0) {
            itemHead = 0;
        }
        this.avatar = new Pet2(this.userName, -1, (byte) sex);
        this.avatar.barVisible = 0;

        try {
            // ============ Tải các ảnh =========
            this.symbolsImage = Image.createImage("/symch.png");
            this.skyImage = Image.createImage("/sky.png");
            // Integer division plus one tile covers the remainder, e.g. width 240 and a 100-pixel
            // sky give 240 / 100 + 1 = 3 tiles.
            this.skyRepeat = GameData.screenWidth / this.skyImage.getWidth() + 1;
        } catch (IOException ex) {
            Debug.log("ERROR: cannot load image ...");
        }

        // ============ Tải các ảnh khác ===========
        this.partImages = new Image[4][2];
        this.partImagesFlipped = new Image[4][2];
        // One try wraps the whole loop, so the first missing file stops loading and every later
        // entry stays null.
        try {
            for (int i = 0; i < this.partFolders.length; i++) {
                for (int folder = 0; folder < 2; folder++) {
                    // Builds names like "/obj/Shirt/1.png"; the flipped variant below adds "f",
                    // e.g. "/obj/Shirt/1f.png".
                    String path = this.partFolders[i] + "" + folder + ".png";
                    this.partImages[i][folder] = Image.createImage(path);
                    // Part 1 (eyes) has no flipped file, so the flipped table reuses the plain
                    // image for it.
                    if (i != 1) {
                        path = this.partFolders[i] + "" + folder + "f.png";
                        this.partImagesFlipped[i][folder] = Image.createImage(path);
                    } else {
                        this.partImagesFlipped[i][folder] = this.partImages[i][folder];
                    }
                }
            }
        } catch (IOException ex) {
            Debug.log("ERROR: cannot load image ...");
        }
        // Must run after the avatar exists, because layout positions it.
        this.layout();
    }

    /**
     * Drops the images, rows, menu and preview; update and paint need init to have run first.
     */
    public final void destroy() {
        this.rows = null;
        this.symbolsImage = null;
        this.skyImage = null;
        this.menu = null;
        this.partFolders = null;
        this.partImages = null;
        this.partImagesFlipped = null;
        this.avatar = null;
    }

    public final void update() {
        this.avatar.update();
        this.menu.update();
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Tiles the sky image across the top, starting at x = 0.
        for (int j = 0; j < this.skyRepeat; j++) {
            graphics.drawImage(this.skyImage, j * this.skyImage.getWidth(), 0, 0);
        }
        Graphics g = graphics;
        g.setColor(this.colors[1]);
        // Outer panel: fill, then border, then an inner panel inset 3 pixels on each side.
        g.fillRoundRect(panelRect.x, panelRect.y, panelRect.width, panelRect.height, 15, 15);
        g.setColor(this.colors[0]);
        g.drawRoundRect(panelRect.x, panelRect.y, panelRect.width, panelRect.height, 15, 15);
        g.setColor(this.colors[2]);
        g.fillRoundRect(panelRect.x + 3, panelRect.y + 3, panelRect.width - 6, panelRect.height - 6, 15, 15);
        g.setColor(this.colors[2]);
        g.drawRoundRect(panelRect.x + 3, panelRect.y + 3, panelRect.width - 6, panelRect.height - 6, 15, 15);
        g.setColor(this.colors[4]);
        g.fillRoundRect(sideRect.x, sideRect.y, sideRect.width, sideRect.height, 15, 15);
        g.setColor(this.colors[3]);
        g.drawRoundRect(sideRect.x, sideRect.y, sideRect.width, sideRect.height, 15, 15);
        // The preview draws at the position layout gave it, so no extra offset is passed.
        this.avatar.paint(g, 0, 0);
        g.setColor(0x57AD00);
        // Green bar behind the selected row, 5 pixels right of and above the row's origin; its
        // width is panel width minus side width minus 15, e.g. 220 - 80 - 15 = 125.
        g.fillRoundRect(rows[selectedRow].x + 5, rows[selectedRow].y - 5, panelRect.width - sideRect.width - 15, rows[selectedRow].height - 5, 15, 15);
        for (int n = 0; n < labels.length; n++) {
            Farm.fontA.drawString(g, labels[n], rows[n].x + 60, rows[n].y + 2, 2);
            // Two 5x10 regions of the symbol sheet flank the value drawn at x + 95: the region at
            // 5 goes at x + 70 and the one at 0 at x + 120.
            g.drawRegion(this.symbolsImage, 5, 0, 5, 10, 0, rows[n].x + 70, rows[n].y + 5, 0);
            g.drawRegion(this.symbolsImage, 0, 0, 5, 10, 0, rows[n].x + 120, rows[n].y + 5, 0);
            // The sex row shows a glyph instead of a part: the 16x16 region at 10 for value 0,
            // otherwise the 11x16 region at 26, anchored HCENTER|TOP (17).
            if (n == 0) {
                if (this.getOptionValue(n) == 0) {
                    g.drawRegion(this.symbolsImage, 10, 0, 16, 16, 0, rows[n].x + 95, rows[n].y, 17);
                } else {
                    g.drawRegion(this.symbolsImage, 26, 0, 11, 16, 0, rows[n].x + 95, rows[n].y, 17);
                }
            }
            if (n > 0) {
                final int sexValue = this.getOptionValue(0),
                        value = this.getOptionValue(n),
                        x = rows[n].x + 95,
                        y = rows[n].y + 10,
                        anchor = Graphics.HCENTER | Graphics.VCENTER;
                // index = n - 1 maps a row to its partImages entry: row 1 hair is 0, 2 eyes is 1,
                // 3 shirt is 2, 4 pants is 3.
                int sex = sexValue,
                        data = value,
                        index = n - 1;;
                // Sex 0 draws from the plain images and sex 1 from the flipped ones; any other sex
                // value draws no part preview.
                if(sex == 0) {
                    if (index == 0) {
                        // Hair is drawn without its leftmost 16 columns of pixels.
                        g.drawRegion(this.partImages[index][data], 16, 0, this.partImages[index][data].getWidth() - 16, this.partImages[index][data].getHeight(), 0, x, y, anchor);
                    } else {
                        if (index != 2 && index != 3) {
                                g.drawImage(this.partImages[index][data], x, y, anchor);
                        } else {
                            // Shirt and pants show only their top-left 16x16 region; data must be
                            // 0 or 1 to stay inside the table.
                            g.drawRegion(this.partImages[index][data], 0, 0, 16, 16, 0, x, y, anchor);
                        }
                    }
                }
                if (sex == 1) {
                    if (index == 0) {
                        g.drawRegion(this.partImagesFlipped[index][data], 16, 0, this.partImagesFlipped[index][data].getWidth() - 16, this.partImagesFlipped[index][data].getHeight(), 0, x, y, anchor);
                    } else {
                        if (index != 2 && index != 3) {
                            g.drawImage(this.partImagesFlipped[index][data], x, y, anchor);
                        } else {
                            g.drawRegion(this.partImagesFlipped[index][data], 0, 0, 16, 16, 0, x, y, anchor);
                        }
                    }
                }
            }

        }
        // Footer strip 20 pixels high along the bottom edge; caption string 2 is drawn at its
        // horizontal middle.
        g.setColor(0x55E5);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        Farm.fontA.drawString(g, StringTable.getString(2), GameData.screenWidth >> 1, GameData.screenHeight - 18, 1);
        // The menu is painted last so it lies over the whole screen.
        this.menu.paint(graphics);
    }

    /**
     * Changing sex sets hair, pants, shirt and eyes back to 0 and pushes them into the preview
     * with the same slot mapping getOptionValue reads (slot3 eyes, slot5 hair, slot0 pants, slot1
     * shirt).
     */
    private void resetAvatar() {
        avatar.setKind((byte) sex);
        hair = 0;
        pant = 0;
        shirt = 0;
        eyes = 0;
        avatar.setSlot3(eyes);
        avatar.setSlot5(hair);
        avatar.setSlot0(pant);
        avatar.setSlot1(shirt);
    }

    public final void handleKey(int key) {
        switch (key) {
            case 12: {
                // From row 0 the argument is -1, which MathUtil.floorMod wraps to the last row.
                this.selectedRow = MathUtil.floorMod(this.selectedRow - 1, this.rowCount);
                return;
            }
            case 13: {
                // Wraps forward, e.g. row 4 goes to (4 + 1) % 5 = 0.
                this.selectedRow = (this.selectedRow + 1) % this.rowCount;
                return;
            }
            // Key 14: on the sex row it toggles sex; on other rows it lowers the static value and
            // stops at 0 rather than wrapping.
            case 14: {
                if (this.selectedRow == 0) {
                    sex = (sex + 1) % 2;
                    this.resetAvatar();
                    return;
                }
                if (this.selectedRow == 1) {
                    // E.g. hair 0 becomes -1, which is clamped back to 0, so the preview keeps
                    // slot 0.
                    if(--hair < 0) {
                        hair = 0;
                    }
                    avatar.setSlot5(hair);
                    return;
                }
                if (this.selectedRow == 2) {
                    if(--eyes < 0) {
                        eyes = 0;
                    }
                    avatar.setSlot3(eyes);
                    return;
                }
                if (this.selectedRow == 3) {
                    if(--shirt < 0) {
                        shirt = 0;
                    }
                    avatar.setSlot1(shirt);
                    return;
                }
                if (this.selectedRow == 4) {
                    if(--pant < 0) {
                        pant = 0;
                    }
                    avatar.setSlot0(pant);
                    return;
                }
                return;
            }
            // Key 15: toggles the value between 0 and 1, starting from the preview slot rather
            // than the static field. On the sex row no other branch matches, so control reaches
            // the final return.
            case 15: {
                if (this.selectedRow == 0) {
                    sex = (sex + 1) % 2;
                    this.resetAvatar();
                }
                if (this.selectedRow == 1) {
                    // E.g. slot 1 gives (1 + 1) % 2 = 0, and slot 0 gives 1.
                    hair = (avatar.getSlot5() + 1) % 2;
                    avatar.setSlot5(hair);
                    return;
                }
                if (this.selectedRow == 2) {
                    eyes = (avatar.getSlot3() + 1) % 2;
                    avatar.setSlot3(eyes);
                    return;
                }
                if (this.selectedRow == 3) {
                    shirt = (avatar.getSlot1() + 1) % 2;
                    avatar.setSlot1(shirt);
                    return;
                }
                if (this.selectedRow == 4) {
                    pant = (avatar.getSlot0() + 1) % 2;
                    avatar.setSlot0(pant);
                    return;
                }
                return;
            }
            // Key 18: a visible menu is only hidden; otherwise the choices are committed.
            case 18: {
                if (this.menu.isShowing()) {
                    this.menu.hide();
                    return;
                }
                // Each GameScreen field takes exactly the value assigned here, whatever its name;
                // the fields not chosen on this screen get the fixed values shown.
                GameScreen.playerLevel = 1;
                GameScreen.playerClass = (byte) sex;
                GameScreen.playerFace = (byte) hair;
                GameScreen.hairStyle = head;
                GameScreen.armorId = eyes;
                GameScreen.playerRace = 0;
                GameScreen.weaponId = shirt;
                GameScreen.shoesId = pant;
                GameScreen.helmetId = 0;
                GameScreen.glovesId = 0;
                GameScreen.shieldId = 0;
                GameScreen.hairColor = 50;
                GameScreen.staminaPercent = 0;
                GameScreen.clothesColor = 0;
                GameScreen.shirtColor = 50;
                GameScreen.health = 50;
                PacketSender.getInstance();
                // Sends the same six values that were just copied, in the order sex, hair, head,
                // eyes, shirt, pants.
                PacketSender.sendCharacterInfo(sex, hair, head, eyes, shirt, pant);
                // The menu shows string 1; a later key 18 hides it instead of sending again.
                this.menu.show(StringTable.getString(1), true);
            }
        }
    }

    /**
     * Maps row index to the preview's value (0 kind, 1 slot5, 2 slot3, 3 slot1, 4 slot0); any
     * other index gives -1.
     */
    private int getOptionValue(final int option) {
        if (option == 0) {
            return this.avatar.getKind();
        }
        if (option == 1) {
            return this.avatar.getSlot5();
        }
        if (option == 2) {
            return this.avatar.getSlot3();
        }
        if (option == 3) {
            return this.avatar.getSlot1();
        }
        if (option == 4) {
            return this.avatar.getSlot0();
        }
        return -1;
    }

    private void layout() {
        // Screens shorter than 320 pixels raise the panel 10 pixels.
        final int offsetY = (GameData.screenHeight < 320) ? 10 : 0;
        final int rw = GameData.screenWidth - 220, rh = GameData.screenHeight - 200;
        // Centres a fixed 220x200 panel, e.g. on 240x320: x = 20 >> 1 = 10, y = 120 >> 1 = 60.
        this.panelRect = new Rect(rw >> 1, (rh >> 1) - offsetY, 220, 200);
        // Side panel inset 6 pixels inside the main panel, 80 wide and 200 - 12 = 188 high.
        this.sideRect = new Rect(this.panelRect.x + 6, this.panelRect.y + 6, 80, this.panelRect.height - 12);
        this.avatar.setPosition(this.sideRect.x + 24, this.sideRect.y + 14 + 83);
        this.rows = new Rect[this.rowCount];
        for (int i = 0; i < this.rowCount; ++i) {
            // Rows start just right of the side panel, 35 pixels apart and 5 below its top; the
            // last row spans side.y + 145 to side.y + 180, inside the 188-pixel height.
            this.rows[i] = new Rect(this.sideRect.x + this.sideRect.width + 1, this.sideRect.y + i * this.rowHeight + 5, GameData.screenWidth - 20, this.rowHeight);
        }
    }
}
