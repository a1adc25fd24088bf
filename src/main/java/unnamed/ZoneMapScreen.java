/*
 * Runs a zone-selection map screen. The player's avatar stands on an overview map, the direction
 * keys move between zones laid out in a small grid, and the confirm key enters the chosen zone by
 * switching to another screen. A static byte state decides what update, paint and handleKey do. It
 * covers the arrival animation, map browsing, a pop-up menu leading to an options panel, password
 * change, promo-code entry and exit confirmation, plus activation-SMS and update prompts.
 * setSoftKeys rewrites the three bottom labels on each state change. The static callbacks
 * showUpdateNotice, showResult and onPasswordChanged act on the screen through the static state
 * and messageBox, which exist only between init and destroy.
 */
package unnamed;

import Core.BaseScreen;
import Core.GMain;
import Core.GameCore;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ZoneMapScreen extends BaseScreen {
    /**
     * Set to 1 once the rising character image passes 60 px above the selected zone during the
     * arrival animation; until then paint does not draw the avatar.
     */
    private int arrived;
    private int softKeyBarHeight;

    /**
     * Source rectangles {x, y, width, height} in objectSheet, one row per animation frame; paint
     * picks the row by frameIndex (0 or 1) and draws it at zone 3, while decorRectsB and
     * decorRectsC use the same layout for zones 2 and 5.
     */
    private int[][] decorRectsA = {{0, 0, 100, 74}, {0, 74, 100, 73}};
    private int[][] decorRectsB = {{101, 0, 26, 24}, {128, 0, 26, 24}};
    private int[][] decorRectsC = {{101, 25, 28, 29}, {132, 25, 24, 29}};
    /**
     * One flag per zone index; entering a zone needs the value 1, and any other value leads to the
     * activation prompt (state 7). Being public and static, the values outlive each screen
     * instance.
     */
    public static byte[] zoneActivated = {1, 1, 1, 1, 1, 1};
    private int[] requiredZones = {4, 1}; // Zone indices that cannot be entered
    private String[][] placeNames = {{"", "", "", "", "", ""}};
    private String[] zoneNames = {"Công viên", "Khu vực VIP", "Nghỉ dưỡng sinh thái", "Khu giải trí", "Đô thị dân cư", "Nông trại"};
    /**
     * Map coordinates of each zone, indexed by zone number, used to centre the map and to place
     * markers, the avatar and the zone name; zones 1 and 4, which isZoneRestricted blocks, hold
     * -1.
     */
    private int[][] zonePositions = {{320, 271}, {-1, -1}, {75, 104}, {158, 144}, {-1, -1}, {74, 268}};
    /**
     * Grid the direction keys move through: row 0 holds zones 2 and 3, row 1 holds zones 5 and 0,
     * so zones 1 and 4 cannot be reached by navigation.
     */
    private final int[][] zoneGrid = {{2, 3}, {5, 0}};
    /**
     * Static so the static callbacks can switch modes. Values used are 0 browsing, 1 menu, 3
     * options panel, 4 password change, 5 promo code, 6 exit dialog, 7 activation prompt, 8 delay
     * before entering, 9 update prompt, 10 arrival animation and 11 waiting for the password
     * reply.
     */
    private static byte state = 0;
    /**
     * Number of zone-name characters drawn so far; paint adds one per frame, and any key in state
     * 0 resets it so the name types out again.
     */
    private int visibleChars = 0;
    private String currentName;
    private String[] exitPrompt = {"Bạn có muốn thoát không?"};
    private String[] yesNoOptions = {"Có", "Không"};
    /**
     * Exit-dialog geometry, filled in init and read only by paint in state 6.
     */
    private int dialogX = 0;
    private int dialogY = 0;
    private int dialogW = 0;
    private int dialogH = 0;
    private int innerX = 0;
    private int innerY = 0;
    private int cancelW = 0;
    private int innerW = 0;
    private int innerH = 0;
    private int titleX = 0;
    private int titleY = 0;
    private int rightParenX = 0;
    private int cancelX = 0;
    private int cancelY = 0;
    private int cancelH = 0;
    private int leftParenX = 0;
    private int optionY = 0;
    private int optionX = 0;
    /**
     * Index into zonePositions, zoneNames and zoneActivated; the zone ids used for entering and
     * restriction checks are this index times 100.
     */
    private int currentZone = 0;
    private int selectedOption = 0;
    /**
     * Position of currentZone in zoneGrid, recomputed on each state-0 key before the move is
     * applied.
     */
    private int cursorCol = 0;
    private int cursorRow = 0;
    private int gridCols = zoneGrid[0].length;
    private int gridRows = zoneGrid.length;
    private GridSize mapView = null;
    private OptionsMenu transferPanel = null;
    private EventListPanel resourcePool = null;
    private ChangePasswordPanel passwordInput = null;
    private ScrollList mainMenu = null;
    public static boolean playedTooLong = false;
    private int[] palette;
    private Image objectSheet = null;
    private Image bgImage = null;
    private MapMarkers zoneMarkers;
    private TextBox inputBox = null;
    /**
     * Gates painting of inputBox in state 5; it is set when promo entry opens and cleared on a
     * non-empty submit or on cancel.
     */
    private static boolean inputActive = false;
    /**
     * Holds the requested new password between sending the change request and onPasswordChanged,
     * which stores it only on success.
     */
    private static String newPassword;
    private static MessageBox messageBox;
    /**
     * Left, centre and right bottom labels, rewritten by setSoftKeys.
     */
    private static String[] softKeyLabels = {".", ".", "."};
    private Image lockImage = null;
    /**
     * Counts update ticks spent in state 8; handleKey also uses it to tell a real confirm press
     * (value 0) from the replayed one.
     */
    private int waitTicks = 0;
    private Image characterImage = null;
    private Image characterShadow = null;
    private int charX = 0;
    /**
     * Starts at the bottom edge of the screen; the arrival animation moves the image up 10 px per
     * tick.
     */
    private int charY = GameData.screenHeight;
    public static String accountPhone = "";
    private int softKeyY;
    private Pet2 avatar = null;
    /**
     * frameCounter counts paint calls; frameIndex flips between 0 and 1 on every tenth call to
     * animate the map decorations.
     */
    private int frameCounter;
    private int frameIndex;

    public ZoneMapScreen() {
        arrived = 0;
        // The bar is the font height plus 10 px, and softKeyY puts the label tops 5 px below the
        // bar's top. For example, a font height of 14 on a 320 px screen gives a 24 px bar and
        // softKeyY of 301.
        softKeyBarHeight = Farm.fontA.getHeight() + 10;
        softKeyY = GameData.screenHeight - softKeyBarHeight + 5;
        frameCounter = 0;
        frameIndex = 0;
    }

    /**
     * Blanks all three labels first, so any state not listed below, such as 6 or 8, shows an empty
     * bar.
     */
    private static void setSoftKeys(byte state) {
        softKeyLabels[0] = "";
        softKeyLabels[1] = "";
        softKeyLabels[2] = "";

        if (state == 10) {
            softKeyLabels[1] = accountPhone;
        }

        if (state == 0) {
            softKeyLabels[0] = StringTable.getString(10);
            softKeyLabels[1] = StringTable.getString(15);
        }
        if (state == 1) {
            softKeyLabels[1] = StringTable.getString(15);
            softKeyLabels[2] = StringTable.getString(14);
        }
        if (state == 2) {
            softKeyLabels[0] = "Đóng";
        }
        if (state == 3) {
            softKeyLabels[0] = StringTable.getString(13);
            softKeyLabels[2] = "Xong";
        }
        if (state == 4) {
            softKeyLabels[0] = StringTable.getString(14);
            softKeyLabels[1] = "Xong";
            softKeyLabels[2] = StringTable.getString(12);
        }
        if (state == 5) {
            softKeyLabels[0] = StringTable.getString(14);
            softKeyLabels[1] = StringTable.getString(201);
            softKeyLabels[2] = StringTable.getString(12);
        }
        if (state == 7 || state == 9) {
            softKeyLabels[0] = StringTable.getString(221);
            softKeyLabels[2] = StringTable.getString(222);
        }
        if (state == 11) {
            softKeyLabels[2] = StringTable.getString(14);
        }
    }

    public final void init() {
        // Copies the player's appearance from GameScreen to build the avatar, forcing a negative
        // face or class to 0 and an empty name to the default name.
        byte playerClass = GameScreen.playerClass;
        String name = GameScreen.playerName;
        int playerId = GameScreen.playerId;
        int playerFace = GameScreen.playerFace;
        int hair = GameScreen.hairStyle;
        int shoeType = GameScreen.shoesId;
        int hand = GameScreen.weaponId;
        byte race = GameScreen.playerRace;
        int body = GameScreen.armorId;
        int pant = GameScreen.shieldId;
        int necklace = GameScreen.glovesId;
        int helmet = GameScreen.helmetId;
        if (playerFace < 0) playerFace = 0;
        if (playerClass < 0) playerClass = 0;
        if (name.length() <= 0) name = GameState.defaultName;

        this.avatar = new Pet2(name, playerId, playerClass, shoeType, hand, hair, playerFace, body, race, helmet, necklace, pant);
        this.avatar.setPosition(100, 100);
        this.avatar.barVisible = 0;
        this.avatar.uppercaseName(1);

        // Starts in the arrival animation, with the character image at the bottom edge of the
        // screen.
        state = 10;
        charX = 0;
        charY = GameData.screenHeight;
        messageBox = new MessageBox(GameData.screenWidth, GameData.screenHeight);
        resourcePool = new EventListPanel();

        inputBox = new TextBox();
        setSoftKeys(state);
        palette = GameData.colorPalette;

        currentZone = GameState.currentMapId;
        if (currentZone < 0) {
            currentZone = 0;
        }

        mainMenu = new ScrollList();
        mainMenu.setItems(new String[]{"Cài đặt", "Đổi mật khẩu", "Mã khuyến mãi", "Thoát"});
        mainMenu.setVisible(false);

        transferPanel = new OptionsMenu();

        passwordInput = new ChangePasswordPanel("");

        // The last zone entered, recorded by handleKey on confirm, takes priority; with none
        // recorded (-1) the map opens on zone 0.
        if (GameState.lastZone != -1) {
            currentZone = GameState.lastZone;
        } else {
            currentZone = 0;
        }

        String mapImage;
        // Large screens load a different map image; the map data file is the same for both.
        if (GameState.isLargeScreen()) {
            mapImage = "/map/bando2.png";
        } else {
            mapImage = "/map/bando.png";
        }

        mapView = new GridSize("/map/bando.dat", mapImage, "");
        mapView.loaded = true;
        mapView.setScrollable(false);
        mapView.setSpeed(5);

        // The map viewport covers the full screen, with areaWidth and areaHeight set by setArea.
        setArea(GameData.screenWidth, GameData.screenHeight, 0);
        mapView.setViewport(0, 0, areaWidth, areaHeight, GameData.screenWidth, GameData.screenHeight);

        zoneMarkers = new MapMarkers();
        for (int i = 0; i < zonePositions.length; i++) {
            // Zone 3's marker sits 50 px lower than its stored position.
            if (i == 3) {
                zoneMarkers.addMarker(i, zonePositions[i][0], zonePositions[i][1] + 50, placeNames[0][i]);
            } else {
                zoneMarkers.addMarker(i, zonePositions[i][0], zonePositions[i][1], placeNames[0][i]);
            }
        }

        // The exit dialog is 200 x 60, centred horizontally, ends 5 px above the bottom and has a
        // 3 px inset inner box. On a 240 x 320 screen dialogX is 20 and dialogY is 255. The option
        // text sits at the centre, with parentheses 20 px on either side.
        dialogX = (GameData.screenWidth >> 1) - 100;
        dialogY = GameData.screenHeight - 65;
        dialogW = 200;
        dialogH = 60;
        innerX = dialogX + 3;
        innerY = dialogY + 3;
        innerW = dialogW - 6;
        innerH = dialogH - 6;
        titleX = GameData.screenWidth >> 1;
        titleY = GameData.screenHeight - 55;
        cancelX = (GameData.screenWidth >> 1) - 96;
        cancelY = GameData.screenHeight - 35;
        cancelW = 193;
        cancelH = 20;
        optionY = GameData.screenHeight - 35;
        leftParenX = (GameData.screenWidth >> 1) - 20;
        rightParenX = (GameData.screenWidth >> 1) + 20;
        optionX = GameData.screenWidth >> 1;

        // Centres the map on the starting zone and puts the avatar 30 px right of and 30 px above
        // it; the arrival animation in update later lowers the avatar onto the zone.
        mapView.centerOn(zonePositions[currentZone][0], zonePositions[currentZone][1]);
        avatar.setPosition(zonePositions[currentZone][0] + 30, zonePositions[currentZone][1] - 30);
        charX = zonePositions[currentZone][0];

        // All four images load in one block, so a failure skips the rest of the block and is only
        // logged.
        try {
            characterImage = Image.createImage("/r.png");
            characterShadow = Image.createImage("/r_shd.png");
            objectSheet = Image.createImage("/mapobj/objbando.png");
            lockImage = Image.createImage("/lock.png");
        } catch (Exception e) {
            Debug.log(e.toString());
        }
        Debug.log(new StringBuffer().append("is over 3h: ").append(playedTooLong).toString());
        // Shows the long-play notice once and clears the flag so a later init does not repeat it.
        if (playedTooLong) {
            playedTooLong = false;
            messageBox.show("Bạn đã chơi quá 3h|Hãy giữ gìn sức khỏe", 3000L, false, false);
        }
    }

    /**
     * Releases what init built. These objects are dereferenced without null checks, so destroy
     * expects init to have run. messageBox is static and set to null here, and the static
     * callbacks below all go through it.
     */
    public final void destroy() {
        avatar = null;
        characterImage = null;
        characterShadow = null;
        messageBox.dispose();
        messageBox = null;
        zonePositions = null;
        zoneMarkers.release();
        placeNames = null;
        mapView.release();
        mapView = null;
        mainMenu.release();
        mainMenu = null;
        passwordInput.reset();
        passwordInput = null;
        transferPanel.reset();
        transferPanel = null;
        resourcePool.reset();
        resourcePool = null;
        if (objectSheet != null) {
            objectSheet = null;
        }
        if (lockImage != null) {
            lockImage = null;
        }
        inputBox = null;
        decorRectsB = null;
        decorRectsC = null;
        decorRectsA = null;
        Debug.logStep("CHOISE MAP", "FREE");
    }

    public final void update() {
        avatar.update();
        // After a short delay, replay the confirm key to enter the selected zone
        if (state == 8) {
            // Ticks accumulate only while state 8 lets the avatar's mode-6 animation play.
            waitTicks++;
            if (waitTicks > 10) {
                state = 0;
                handleKey(18);
                // waitTicks is still above 10 while handleKey runs, so the replayed key skips the
                // state-8 branch and goes straight to entering the zone; resetting it afterwards
                // prepares for the next real press.
                waitTicks = 0;
                return;
            }
        }
        if (mapView != null) {
            mapView.update();
        }
        // Arrival animation. While the map reports a blocked edge in any direction, the image
        // rises 10 px per tick, centred horizontally on the zone. Once it is 60 px above the zone,
        // the avatar shows and drops 2 px per tick. For zone 0 at y 271 with offset 0, the
        // threshold is 211; starting from 320, that is reached on the 12th blocked tick. When the
        // image leaves the top or the avatar passes the zone's y, the avatar snaps onto the zone
        // and browsing begins.
        if (state == 10) {
            charX = (zonePositions[currentZone][0] + mapView.getOffsetX()) - (characterImage.getWidth() >> 1);
            if (mapView.isLeftBlocked() || mapView.isRightBlocked() || mapView.isUpBlocked() || mapView.isDownBlocked()) {
                if (charY <= (zonePositions[currentZone][1] + mapView.getOffsetY()) - 60) {
                    arrived = 1;
                    avatar.setPosY(avatar.getY() + 2);
                }
                charY -= 10;
                if (charY + characterImage.getHeight() < 0 || avatar.getY() > zonePositions[currentZone][1]) {
                    avatar.setPosition(zonePositions[currentZone][0] + 30, zonePositions[currentZone][1]);
                    state = 0;
                    setSoftKeys((byte) 0);
                }
                // Returning here means passwordInput and messageBox are not ticked during the
                // arrival animation.
                return;
            }
            return;
        }
        if (passwordInput != null) {
            passwordInput.tick();
        }
        messageBox.update();
    }

    public final void paint(Graphics g) {
        // Clears the screen to white (0xFFFFFF) before drawing the map.
        g.setColor(16777215);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (mapView != null) {
            mapView.paint(g);
        }
        zoneMarkers.drawAll(g, mapView.getOffsetX(), mapView.getOffsetY());
        byte animationSpeed = 10;
        boolean shouldUpdateFrame = false;
        frameCounter++;
        // Frames advance on a counter of paint calls rather than update ticks, so the animation
        // speed follows the paint rate.
        if (frameCounter == animationSpeed) {
            frameCounter = 0;
            shouldUpdateFrame = true;
        }
        if (shouldUpdateFrame) {
            frameIndex = (frameIndex + 1) % 2;
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so each decoration's top-left corner sits on
        // its zone's map position, shifted by the map offset.
        g.drawRegion(objectSheet, decorRectsA[frameIndex][0], decorRectsA[frameIndex][1], decorRectsA[frameIndex][2], decorRectsA[frameIndex][3], 0, zonePositions[3][0] + mapView.getOffsetX(), zonePositions[3][1] + mapView.getOffsetY(), 20);
        g.drawRegion(objectSheet, decorRectsB[frameIndex][0], decorRectsB[frameIndex][1], decorRectsB[frameIndex][2], decorRectsB[frameIndex][3], 0, zonePositions[2][0] + mapView.getOffsetX(), zonePositions[2][1] + mapView.getOffsetY(), 20);
        g.drawRegion(objectSheet, decorRectsC[frameIndex][0], decorRectsC[frameIndex][1], decorRectsC[frameIndex][2], decorRectsC[frameIndex][3], 0, zonePositions[5][0] + mapView.getOffsetX(), zonePositions[5][1] + mapView.getOffsetY(), 20);

        if (arrived == 1) {
            avatar.paint(g, mapView.getOffsetX(), mapView.getOffsetY());
        }
        // Zone 3's name is drawn at the zone's own y, because +70 and -70 cancel; every other
        // zone's name is drawn 50 px above the zone.
        currentName = zoneNames[currentZone];
        if (visibleChars < currentName.length()) {
            visibleChars++;
        }
        if (currentZone == 3) {
            Farm.fontA.drawString(g, currentName.substring(0, visibleChars), zonePositions[currentZone][0] + mapView.getOffsetX(), (zonePositions[currentZone][1] + 70 + mapView.getOffsetY()) - 70, 1);
        } else {
            Farm.fontA.drawString(g, currentName.substring(0, visibleChars), zonePositions[currentZone][0] + mapView.getOffsetX(), (zonePositions[currentZone][1] + 20 + mapView.getOffsetY()) - 70, 1);
        }
        // During the arrival animation, the rising image is drawn with its shadow 20 px to the
        // right and 50 px lower.
        if (state == 10) {
            g.drawImage(characterImage, charX, charY, 0);
            g.drawImage(characterShadow, charX + 20, charY + 50, 0);
        }
        // Labels are drawn 5 px from the left edge, at the centre, and 5 px from the right edge.
        Farm.fontA.drawString(g, softKeyLabels[0], 5, softKeyY, 0);
        Farm.fontA.drawString(g, softKeyLabels[1], GameData.screenWidth >> 1, softKeyY, 1);
        Farm.fontA.drawString(g, softKeyLabels[2], GameData.screenWidth - 5, softKeyY, 2);
        if (mainMenu != null) {
            mainMenu.paint(g);
        }
        if (state == 3) {
            transferPanel.paint(g);
        }
        if (state == 4) {
            passwordInput.paint(g);
        }
        if (state == 5 && inputBox != null && inputActive) {
            inputBox.paint(g);
        }
        // Exit dialog: an outer rounded box, an inner box, the prompt, a band behind the choice,
        // and the current yes/no option between parentheses.
        if (state == 6) {
            g.setColor(palette[3]);
            g.fillRoundRect(dialogX, dialogY, dialogW, dialogH, 20, 20);
            g.setColor(palette[0]);
            g.drawRoundRect(dialogX, dialogY, dialogW, dialogH, 20, 20);
            g.setColor(palette[2]);
            g.fillRoundRect(innerX, innerY, innerW, innerH, 15, 15);
            g.setColor(palette[0]);
            g.drawRoundRect(innerX, innerY, innerW, innerH, 15, 15);
            Farm.fontD.drawString(g, exitPrompt[0], titleX, titleY, 1);
            g.setColor(palette[3]);
            g.fillRoundRect(cancelX, cancelY, cancelW, cancelH, 0, 0);
            Farm.fontD.drawString(g, "(", leftParenX, optionY, 1);
            Farm.fontD.drawString(g, yesNoOptions[selectedOption], optionX, optionY, 1);
            Farm.fontD.drawString(g, ")", rightParenX, optionY, 1);
        }
        if (messageBox != null) {
            messageBox.paint(g);
        }
    }

    public final void handleKey(int key) {
        // The first confirm press in browsing mode on an unrestricted zone only starts the
        // avatar's mode-6 animation and switches to state 8. Because state is then no longer 0,
        // the rest of this call does nothing, and update replays key 18 later. A restricted zone
        // skips this branch and gets its refusal message at once.
        if (key == 18 && state == 0 && waitTicks == 0 && !isZoneRestricted(currentZone * 100)) {
            avatar.setMode((byte) 6);
            state = 8;
        }
        if (state == 0) {
            visibleChars = 0;
            if (key == 19) {
                mainMenu.setVisible(true);
                state = 1;
                setSoftKeys((byte) 1);
                return;
            }
            if (key == 18) {
                // Sends the collect-reward packet and records lastZone before any check, so even a
                // refused zone becomes the one the map opens on next time. Activation is checked
                // before restriction. Each enterable id (index times 100) sets currentMapId and
                // switches to screen 22.
                PacketSender.getInstance();
                PacketSender.sendCollectReward();
                int selectedZoneId = currentZone * 100;
                GameState.lastZone = currentZone;
                if (zoneActivated[currentZone] != 1) {
                    messageBox.show("Bạn phải kích hoạt tài khoản|để vào khu vực này|Gửi tin nhắn kích hoạt?", false);
                    state = 7;
                    setSoftKeys((byte) 7);
                    return;
                } else if (isZoneRestricted(selectedZoneId)) {
                    messageBox.show("Bạn chưa đủ điều kiện|để vào khu vực này", 1500L, true, false);
                    return;
                } else {
                    switch (selectedZoneId) {
                        case 0:
                            GameState.currentMapId = selectedZoneId;
                            changeScreen((short) 22);
                            return;
                        case 100:
                            GameState.currentMapId = selectedZoneId;
                            changeScreen((short) 22);
                            return;
                        case 200:
                            GameState.currentMapId = selectedZoneId;
                            changeScreen((short) 22);
                            return;
                        case 300:
                            GameState.currentMapId = selectedZoneId;
                            changeScreen((short) 22);
                            return;
                        case 400:
                            return;
                        case 500:
                            GameState.currentMapId = selectedZoneId;
                            changeScreen((short) 22);
                            return;
                        default:
                            messageBox.show("Bạn chưa đủ điều kiện|để vào khu vực này", 1500L, true, false);
                            return;
                    }
                }
            }
            // Locates currentZone in the grid; if it is not there, as with zones 1 and 4, the
            // cursor keeps its previous coordinates.
            for (int j = 0; j < gridRows; j++) {
                for (int k = 0; k < gridCols; k++) {
                    if (zoneGrid[j][k] == currentZone) {
                        cursorCol = k;
                        cursorRow = j;
                    }
                }
            }

            // Keys 12 and 13 move up and down a row and keys 14 and 15 move left and right a
            // column, clamped at the edges; any other key leaves the cursor where it is. From zone
            // 0 at row 1, column 1, key 12 gives zone 3 and key 14 gives zone 5.
            switch (key) {
                case 12:
                    cursorRow--;
                    if (cursorRow < 0) {
                        cursorRow = 0;
                        break;
                    }
                    break;
                case 13:
                    cursorRow++;
                    if (cursorRow > gridRows - 1) {
                        cursorRow = gridRows - 1;
                        break;
                    }
                    break;
                case 14:
                    cursorCol--;
                    if (cursorCol < 0) {
                        cursorCol = 0;
                        break;
                    }
                    break;
                case 15:
                    cursorCol++;
                    if (cursorCol > gridCols - 1) {
                        cursorCol = gridCols - 1;
                        break;
                    }
                    break;
            }
            currentZone = zoneGrid[cursorRow][cursorCol];
            mapView.scrollTo(zonePositions[currentZone][0], zonePositions[currentZone][1]);
            // Places the avatar 30 px to the right of the new zone, level with it.
            avatar.setPosition(zonePositions[currentZone][0] + 30, zonePositions[currentZone][1]);
        }
        if (state == 1) {
            // Closes the menu and opens the chosen item: index 0 the options panel, 1 password
            // change, 2 promo-code entry, 3 the exit dialog.
            if (key == 18) {
                mainMenu.setVisible(false);
                int menuIndex = mainMenu.getSelectedIndex();
                if (menuIndex == 0) {
                    state = 3;
                    setSoftKeys((byte) 3);
                }
                if (menuIndex == 1) {
                    state = 4;
                    setSoftKeys((byte) 4);
                }
                if (menuIndex == 2) {
                    state = 5;
                    inputActive = true;
                    setSoftKeys(state);
                }
                if (menuIndex == 3) {
                    state = 6;
                    setSoftKeys((byte) 6);
                }
                return;
            }
            if (key == 20) {
                mainMenu.setVisible(false);
                state = 0;
                setSoftKeys((byte) 0);
            } else {
                mainMenu.handleKey(key);
            }
        }
        if (state == 3) {
            // The options panel sees every key first; key 19 leaves without saving, while key 20
            // saves and then leaves.
            transferPanel.handleKey(key);
            if (key == 19) {
                state = 0;
                setSoftKeys((byte) 0);
            }
            if (key == 20) {
                transferPanel.saveSettings();
                state = 0;
                setSoftKeys((byte) 0);
            }
        }
        if (state == 4) {
            passwordInput.handleKey(key, KeyMapper.lastChar);
            if (key == 19) {
                state = 0;
                setSoftKeys((byte) 0);
            }
            // Checks run in order: old password present, old password equal to Messages.password,
            // new password present, confirmation present, the two equal, and at least 3
            // characters. The first failure shows its message and keeps the panel open. For
            // example, "ab" typed twice passes the match but fails the length check. On success
            // the request is sent and state 11 waits for onPasswordChanged.
            if (key == 18) {
                String[] passwordFields = passwordInput.getValues();
                if (passwordFields[0] != null && passwordFields[0].length() != 0) {
                    if (!passwordFields[0].equals(Messages.password)) {
                        messageBox.show("Mật khẩu cũ không đúng", 3000L, false, true);
                        return;
                    } else if (passwordFields[1] != null && passwordFields[1].length() != 0) {
                        if (passwordFields[2] != null && passwordFields[2].length() != 0) {
                            if (!passwordFields[1].equals(passwordFields[2])) {
                                messageBox.show("Mật khẩu mới không khớp", 3000L, false, true);
                                return;
                            } else if (passwordFields[1].length() < 3) {
                                messageBox.show(StringTable.getString(38), 3000L, false, true);
                                return;
                            } else {
                                newPassword = passwordFields[1];
                                PacketSender.getInstance();
                                PacketSender.sendNameQuery(passwordFields[0], passwordFields[1], passwordFields[2]);
                                messageBox.show(StringTable.getString(1), true);
                                state = 11;
                                setSoftKeys((byte) 11);
                                return;
                            }
                        } else {
                            messageBox.show("Vui lòng nhập lại mật khẩu mới", 3000L, false, true);
                            return;
                        }
                    } else {
                        messageBox.show("Chưa nhập mật khẩu mới", 3000L, false, true);
                        return;
                    }
                } else {
                    messageBox.show("Chưa nhập mật khẩu cũ", 3000L, false, true);
                    return;
                }
            }
        }
        if (state == 5) {
            if (inputBox != null) {
                inputBox.handleKey(key, KeyMapper.lastChar);
            }
            // A non-empty promo code is sent with the avatar's name and the box is cleared; an
            // empty entry sends nothing. Either way, browsing resumes.
            if (key == 18) {
                String inputText = inputBox.getText();
                if (inputText.length() > 0) {
                    PacketSender.sendText(avatar.getName(), inputText);
                    inputActive = false;
                    inputBox.setText("");
                }
                state = 0;
                setSoftKeys((byte) 0);
            }
            if (key == 19) {
                inputActive = false;
                inputBox.setText("");
                state = 0;
                setSoftKeys((byte) 0);
            }
        }
        if (state == 6) {
            // Keys 14 and 15 cycle selectedOption through yesNoOptions with wrap-around; it is not
            // reset, so reopening shows the last choice. Confirming option 0 marks shutdown,
            // disconnects and destroys the MIDlet; any other option returns to browsing.
            switch (key) {
                case 14:
                    if (selectedOption == 0) {
                        selectedOption = yesNoOptions.length - 1;
                        break;
                    } else {
                        selectedOption--;
                        break;
                    }
                case 15:
                    selectedOption = (selectedOption + 1) % yesNoOptions.length;
                    break;
                case 18:
                    if (selectedOption == 0) {
                        PacketSender.shuttingDown = true;
                        NetSender.disconnect();
                        GMain.midlet.destroyApp(true);
                        break;
                    } else {
                        state = 0;
                        setSoftKeys((byte) 0);
                        break;
                    }
            }
        }
        if (state == 7) {
            switch (key) {
                case 19:
                    messageBox.hide();
                    try {
                        String syntax = SmsStore.loadSms(1);
                        String sms = SmsStore.loadSms(2);
                        GameScreen.sendSms(new StringBuffer().append(sms).append(" ").append(GameScreen.playerName).toString(), new StringBuffer().append("sms://").append(syntax).toString());
                        messageBox.show(new StringBuffer().append(StringTable.getString(48)).append("|Vui lòng thoát game và đăng nhập lại").toString(), 3000L, false, false);
                    } catch (Exception e) {
                        messageBox.show(StringTable.getString(49), 3000L, false, false);
                    }
                    state = 0;
                    setSoftKeys((byte) 0);
                    break;
                case 20:
                    messageBox.hide();
                    state = 0;
                    setSoftKeys((byte) 0);
                    break;
            }
        }
        if (state == 9) {
            switch (key) {
                // Keys 18 and 19 ask the platform to open SmsStore.jarUrl, ignore any failure,
                // wait one second and then fall into case 20 with no break. Every handled key
                // therefore ends by hiding the message and returning to state 10.
                case 18:
                case 19:
                    try {
                        GMain.midlet.platformRequest(SmsStore.jarUrl);
                    } catch (ConnectionNotFoundException ignored) {
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ignored) {
                    }
                case 20:
                    messageBox.hide();
                    state = 10;
                    setSoftKeys((byte) 10);
                    break;
            }
        }
        // While the screen waits for the password reply, only key 20 dismisses it, and that
        // returns to state 10 rather than to browsing.
        if (state == 11 && key == 20) {
            messageBox.hide();
            state = 10;
            setSoftKeys((byte) 10);
        }
    }

    /**
     * Divides zoneId by 100 back to a zone index and matches it against requiredZones; a null list
     * restricts nothing. For example, 400 gives 4, which is listed, so the result is true; 300
     * gives 3, so the result is false.
     */
    private boolean isZoneRestricted(int zoneId) {
        if (requiredZones == null) {
            return false;
        }
        for (int i = 0; i < requiredZones.length; i++) {
            if (requiredZones[i] == zoneId / 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the static state directly, so the prompt's key handling applies from the next key
     * press; the version string is inserted between two table strings.
     */
    public static void showUpdateNotice(String version, String message) {
        state = 9;
        messageBox.show(new StringBuffer().append(StringTable.getString(256)).append(version).append(StringTable.getString(322)).toString(), false);
        setSoftKeys(state);
    }

    // Reply to the promo code (-404) while this screen is open
    public static void showResult(String text) {
        messageBox.show(text, 3000L, false, true);
    }

    /**
     * A success value of 0 shows a failure string. Any other value writes the encoded new password
     * under "password" and updates Messages.password. In both cases browsing resumes.
     */
    public static void onPasswordChanged(int success) {
        if (success == 0) {
            messageBox.show(StringTable.getString(231), 3000L, false, true);
        } else {
            messageBox.show("Đã đổi mật khẩu", 3000L, false, true);
            RecordStorage.writeString("password", StringCodec.encode(newPassword));
            Messages.password = newPassword;
        }
        state = 0;
        setSoftKeys((byte) 0);
    }
}
