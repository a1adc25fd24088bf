package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// State of the games hall (screen 23) and of the table the player sits at, shared by the views
public final class GameConfig {
    // the games hall screen
    public static GameMain screen;

    // game type: 33, 37, 39 or 333
    public static int mode;
    // table code "XX" + 4-digit room + 2-digit table, and the table number
    public static String currentRequest;
    public static int sessionId;
    // room number
    public static int roomNumber;
    public static int userLevel;
    public static String roomTitle;

    // players at the table and the table's capacity
    public static int playerCount;
    public static int playerCountInRoom;
    // finish order, "@@0" names, players marked ready, three-card players done, room chat
    public static Vector waitingList = new Vector();
    public static Vector pendingNames = new Vector();
    public static Vector roomMembers = new Vector();
    public static Vector finishedPlayers = new Vector();
    public static Vector messages = new Vector();

    // a round is running
    public static boolean roundRunning;
    // the local player is ready
    public static boolean ready;
    // the local player holds cards this round
    public static boolean playing;
    // the table view is open
    public static boolean tableOpen;
    // round results not yet shown
    public static boolean resultsPending;
    // seated at a table
    public static boolean inRoom;
    // the table has a password
    public static boolean hasPassword;
    public static boolean ownsRoom;
    public static boolean canExit;
    public static boolean showOwnMarker;
    public static boolean roundActive;
    public static boolean dynamicFlag;
    public static boolean needsRefresh;
    // countdown length of the lobby, from 315
    public static long roundTimestamp;
    public static long lastValue;

    // side-bet invitation (201)
    public static byte requestType;
    public static String inviterName;
    public static long inviteAmount;
    public static String inviteMessage;
    // sender of the last chat line
    public static String chatSender;

    public static int selectedItemId;
    public static int menuMode;
    public static int nextState;
    public static int sessionState;
    public static int gameMode;
    public static int backgroundMode;

    // images of the tables and the card games
    public static Image progressBar;
    public static Image panelImageHigh;
    public static Image onImageHigh;
    public static Image frameImageHigh;
    public static Image iconOff;
    public static Image iconOn;
    public static Image frameImage;
    public static Image[] badgeFrames;
    public static Image[] altBadgeFrames;
    public static Image[] iconFrames;
    public static Image LARGE_CARD_IMAGE;
    public static Image bgSheet;
    public static Image dealSheet;
    public static Image cursorSheet;
    public static Image cursorSheetAlt;
    public static Image hintIcon;
    public static Image frameSheet;
    public static Image turnSheet;
    public static Image cardBackImage;
    public static Image arrowImage;
    public static Image backgroundImage;
    public static Image selectionMarker;
    public static Image markerImageA;
    public static Image markerImageB;
    public static Image friendIcon;
    public static Image statusIcon;
    public static Image ownerIcon;
    public static Image defaultImage;
    public static Image iconA;
    public static Image iconB;
    public static Image iconC;
    public static Image iconD;
    public static Image overlayImage;
    public static Image[] itemImages;

    // an invitation to a table is shown only in the hall, away from a table
    public static boolean isAwayFromTable() {
        return !inRoom;
    }

    // the invite list is open
    public static boolean isInviteListOpen() {
        return screen != null && screen.view == GameMain.VIEW_INVITE;
    }

    // the Thirteen view is open
    public static boolean isThirteenOpen() {
        return screen != null && screen.view == GameMain.VIEW_GAME && (mode == 33 || mode == 39);
    }

    // the three-card view is open
    public static boolean isThreeCardOpen() {
        return screen != null && screen.view == GameMain.VIEW_GAME && mode == 333;
    }

    public static boolean isCompactLayout() {
        return false;
    }

    // a three-card table list arrives: the three-card table is closed
    public static void closeThreeCard() {
        if (PageMenu.pageList != null) {
            GameController.clearTable();
        }
    }

    // end of a Thirteen round (311): the banner, the money, my result, the players who stay, then
    // the lobby after a while
    public static void showCardResults(int winner, int count, String[] names, long[] deltas, long[] totals,
            byte[][] cards, int[] ranks, byte[][] hands, int watcherCount, String[] watchers) {
        NameTag.activate(winner);
        for (int j = 0; j < count; j++) {
            for (int i = 0; i < playerCount; i++) {
                if (PageMenu.pageSlots[i] != null && PageMenu.pageSlots[i].label.equals(names[j])) {
                    PageMenu.pageSlots[i].setCode(totals[j]);
                    PageMenu.pageSlots[i].setSelected(false);
                }
                if (names[j].equals(PageMenu.pageNames[i])) {
                    PageMenu.pageSizes[i] = totals[j];
                }
            }
            if (names[j].equals(GameScreen.playerName)) {
                CardTable.sendMessage(names[j], null, StringTable.getString(deltas[j] >= 0 ? 209 : 210) + deltas[j]);
            }
        }
        for (int i = playerCount - 1; i >= 0; i--) {
            boolean stays = false;
            for (int j = 0; j < watcherCount; j++) {
                stays = stays || watchers[j].equals(PageMenu.pageNames[i]);
            }
            if (!stays) {
                PageMenu.removePage(PageMenu.pageNames[i]);
                playerCount--;
            }
        }
        playing = false;
        screen.lobbyTime = System.currentTimeMillis() + 6000L;
    }

    public static void loadImages() {
        if (progressBar != null) {
            return;
        }
        try {
            progressBar = Image.createImage("/card/bar.png");
            frameImageHigh = Image.createImage("/card/face.png");
            LARGE_CARD_IMAGE = frameImageHigh;
            onImageHigh = Image.createImage("/card/back.png");
            dealSheet = onImageHigh;
            panelImageHigh = Image.createImage("/card/back_dim.png");
            frameImage = Image.createImage("/card/face_s.png");
            iconOn = Image.createImage("/card/back_s.png");
            cardBackImage = iconOn;
            iconOff = Image.createImage("/card/back_s_dim.png");
            badgeFrames = cut(Image.createImage("/card/ranks.png"), 13);
            altBadgeFrames = cut(Image.createImage("/card/ranks_alt.png"), 13);
            iconFrames = new Image[12];
            System.arraycopy(cut(Image.createImage("/card/pips.png"), 4), 0, iconFrames, 0, 4);
            System.arraycopy(cut(Image.createImage("/card/suits.png"), 4), 0, iconFrames, 4, 4);
            System.arraycopy(cut(Image.createImage("/card/faces.png"), 4), 0, iconFrames, 8, 4);
            cursorSheet = Image.createImage("/card/cursor.png");
            cursorSheetAlt = Image.createImage("/card/cursor_alt.png");
            hintIcon = Image.createImage("/card/hint.png");
            frameSheet = Image.createImage("/card/result.png");
            turnSheet = Image.createImage("/card/turn.png");
            arrowImage = Image.createImage("/Bacay/arrow.png");
            Image[] icons = cut(Image.createImage("/card/icons.png"), 10);
            selectionMarker = icons[0];
            markerImageA = icons[1];
            markerImageB = icons[2];
            friendIcon = icons[3];
            statusIcon = icons[4];
            ownerIcon = icons[5];
            StatusIcons.markedIcon = icons[6];
            StatusIcons.currentIcon = icons[7];
            StatusIcons.outgoingIcon = icons[8];
            StatusIcons.incomingIcon = icons[9];
            Image[] tables = cut(Image.createImage("/card/tables.png"), 6);
            defaultImage = tables[0];
            iconA = tables[1];
            iconB = tables[2];
            iconC = tables[3];
            iconD = tables[4];
            overlayImage = tables[5];
            itemImages = cut(Image.createImage("/Bacay/tables.png"), 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // count equal cells of a sheet laid side by side
    private static Image[] cut(Image sheet, int count) {
        int w = sheet.getWidth() / count;
        Image[] cells = new Image[count];
        for (int i = 0; i < count; i++) {
            cells[i] = Image.createImage(sheet, i * w, 0, w, sheet.getHeight(), 0);
        }
        return cells;
    }
}
