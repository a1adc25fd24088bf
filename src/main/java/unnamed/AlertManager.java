/*
 * Runs the group-play screen as a single reused instance whose state lives mostly in statics, so
 * reply handlers can change it without a reference. Keys reach the open text box first, then the
 * alert, then a shown result, and only then the menu of the current phase. Each menu line sends
 * one request through send(), which passes index-matched action codes to PacketSender. Requests
 * that need input open a TextBox, and submitText sends them once it is confirmed. paint draws the
 * header, then one upper list chosen by state, then the phase menu and soft keys, with the alert
 * and text box on top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Group-play screen (screen 25, one instance): a menu sends the requests 440-461 on service 40,
// ClientHandler hands the replies -440..-461 to the statics and methods below
public final class AlertManager extends Core.BaseScreen {
    /**
     * Created lazily by getInstance; reset() reads it, so getInstance must have run before any
     * reply calls reset.
     */
    private static AlertManager instance = null;
    // set when a request is sent; a reply turns it into the round trip
    public static long requestTime;
    // bet amount confirmed by -447
    public static long lastAmount;
    /**
     * Appended to the title in phase 8 and sent by request 458 in every phase other than 0.
     */
    public static byte slot;
    /**
     * Shown as a three-column grid of "#id" while page is above 0.
     */
    public static int[] memberIds;
    /**
     * In phase 7 each id becomes a menu line "Nhóm id", and choosing it sends the id as text.
     */
    public static int[] roomIds;
    // Object[4]{String name, Integer id, Long amount, Integer count}
    public static Vector rankings;
    // Object[4]{String name, Integer value, Boolean ready, Boolean flag}
    public static Vector members = new Vector();

    // phases: 0 start, 2 left a group, 3 in a group, 7 group list, 8 in the play area
    private static int phase = 0;
    // 1 while the id list of -441 is shown
    private static int page = 0;
    /**
     * With no status text set, true makes paint show the line "Đang chờ..." above the menu.
     */
    private static boolean waiting = false;
    private static String statusText = null;
    /**
     * Picks fontC instead of fontA for the status line.
     */
    private static boolean statusHighlight = false;
    // lines of a ranking or of the results, shown until a key closes them
    private static String[] view = null;
    /**
     * Index into the current menuLabels(); startPhase puts it back to 0 so it never points past a
     * shorter menu.
     */
    private static int cursor = 0;
    /**
     * Index into members, moved by keys 14/15 and used by request 453.
     */
    private static int memberCursor = 0;

    /**
     * Each label array matches its action array by index: in phase 0, cursor 2 picks "Xếp hạng"
     * and so request 458.
     */
    private static final String[] START_MENU = {"Vào khu chơi", "Danh sách", "Xếp hạng", "Kết quả", "Số dư"};
    private static final int[] START_ACTIONS = {440, 441, 458, 459, 461};
    private static final String[] AREA_MENU = {"Tạo nhóm", "Các nhóm", "Bảng nhóm", "Làm mới", "Xếp hạng"};
    private static final int[] AREA_ACTIONS = {445, 442, 443, 444, 458};
    private static final String[] GROUP_MENU = {"Sẵn sàng", "Đặt cược", "Mức cược", "Mời ra", "Rời nhóm"};
    private static final int[] GROUP_ACTIONS = {448, 447, 452, 453, 446};

    /**
     * Full-screen box; while it shows it absorbs every key and is painted over everything else.
     */
    private MessageBox alert;
    /**
     * Non-null only while text entry is open; it then takes every key.
     */
    private TextBox textBox = null;
    // request that the open text box answers
    private int textAction;
    /**
     * -1 means not yet known: paint leaves out the "Số dư" part while the value is negative.
     */
    private long balance = -1L;
    private long amount = 0L;
    private boolean owner = false;

    private AlertManager() {
        alert = new MessageBox(GameData.screenWidth, GameData.screenHeight);
    }

    public static AlertManager getInstance() {
        if (instance == null) {
            instance = new AlertManager();
        }
        return instance;
    }

    /**
     * The one instance is reused on each visit, so everything a previous visit left is cleared
     * here.
     */
    public final void init() {
        startPhase(0);
        view = null;
        rankings = null;
        statusText = null;
        waiting = false;
        members.removeAllElements();
        alert.hide();
        textBox = null;
    }

    /**
     * Drops an open text box so it is not still there on the next visit.
     */
    public final void destroy() {
        if (textBox != null) {
            textBox.dispose();
            textBox = null;
        }
        alert.hide();
    }

    /**
     * Also clears page and both cursors, so an index from the previous menu cannot reach past the
     * end of the new one.
     */
    public static void startPhase(int newPhase) {
        phase = newPhase;
        page = 0;
        cursor = 0;
        memberCursor = 0;
    }

    // Clears what the previous reply showed
    public static void reset() {
        instance.alert.hide();
        view = null;
        waiting = false;
    }

    public static void logElapsed(long elapsed) {
        Debug.log("group reply after " + elapsed + " ms");
    }

    public static void setWaiting(boolean value) {
        waiting = value;
    }

    /**
     * Example: strId -1 with "x" stores "x" alone; any other id stores the table string followed
     * by "x".
     */
    public static void showStatusMessage(int strId, String text, boolean wait, boolean highlight) {
        statusText = text(strId, text);
        waiting = wait;
        statusHighlight = highlight;
    }

    /**
     * Only the first entry whose name equals the given one is changed; an unknown name is ignored.
     * Stores the Boolean constants that request 448 compares by identity.
     */
    public static void setMemberReady(String name, boolean ready) {
        Object[] entry = findMember(name);
        if (entry != null) {
            entry[2] = ready ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    public static void removeMember(String name) {
        Object[] entry = findMember(name);
        if (entry != null) {
            members.removeElement(entry);
        }
    }

    /**
     * Any n above 0 shows the memberIds grid and makes keys 18, 19 and 20 close it.
     */
    public static void showPage(int n) {
        page = n;
    }

    public final void showAlert(int strId, boolean wait) {
        alert.show(StringTable.getString(strId), wait);
    }

    // strId -1: the text alone
    public final void showAlert(int strId, String extra, boolean wait) {
        alert.show(text(strId, extra), wait);
    }

    public final void updateBalance(long value) {
        balance = value;
    }

    public final void showNotice(String notice) {
        alert.show(notice, false);
    }

    public final void setAmount(long value) {
        amount = value;
    }

    public final void setOwner(boolean value) {
        owner = value;
    }

    /**
     * Builds a heading plus one numbered line per name, e.g. the first entry becomes "1. " + name
     * + two spaces + the formatted score.
     */
    public final void showRanking(int[] ids, String[] names, long[] scores) {
        view = new String[names.length + 1];
        view[0] = "Xếp hạng";
        for (int i = 0; i < names.length; i++) {
            view[i + 1] = (i + 1) + ". " + names[i] + "  " + ShopItem.formatNumber(scores[i]);
        }
    }

    /**
     * Without data only a single line is shown; otherwise "#id: amount" lines follow the heading.
     */
    public final void showResults(boolean hasData, int[] ids, long[] amounts) {
        if (!hasData) {
            view = new String[]{"Chưa có kết quả"};
            return;
        }
        view = new String[ids.length + 1];
        view[0] = "Kết quả";
        for (int i = 0; i < ids.length; i++) {
            view[i + 1] = "#" + ids[i] + ": " + ShopItem.formatNumber(amounts[i]);
        }
    }

    private static String text(int strId, String extra) {
        return strId == -1 ? extra : StringTable.getString(strId) + extra;
    }

    /**
     * Linear search by equals on element 0; returns null when nobody matches.
     */
    private static Object[] findMember(String name) {
        for (int i = 0; i < members.size(); i++) {
            Object[] entry = (Object[]) members.elementAt(i);
            if (entry[0].equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Phase 7 builds its lines from roomIds (none when null); phases 3 and 0 have fixed menus, and
     * every other phase, such as 2 or 8, uses AREA_MENU. handleKey picks the actions with the same
     * phase test, so labels and actions stay aligned.
     */
    private static String[] menuLabels() {
        if (phase == 7) {
            String[] labels = new String[roomIds == null ? 0 : roomIds.length];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = "Nhóm " + roomIds[i];
            }
            return labels;
        }
        return phase == 3 ? GROUP_MENU : phase == 0 ? START_MENU : AREA_MENU;
    }

    // Sends the request of the chosen menu line
    private void send(int request) {
        // Requests 445, 447 and 452 send nothing here; they open a text box and submitText sends
        // the answer.
        switch (request) {
            case 440:
                PacketSender.sendTimeSync();
                break;
            case 441:
                PacketSender.sendTimedAction(1, 0);
                break;
            case 442:
                PacketSender.sendTimeStop();
                break;
            case 443:
                PacketSender.sendTimeEnd();
                break;
            case 444:
                PacketSender.sendTimeStart();
                break;
            case 445:
                openText(445, "Tên nhóm", 0);
                break;
            case 446:
                PacketSender.sendTimedName(GameScreen.playerName);
                break;
            case 447:
                openText(447, "Số tiền cược", 1);
                break;
            // Toggles readiness: sends true when the player has no entry yet or the entry is not
            // Boolean.TRUE, otherwise false.
            case 448: {
                Object[] me = findMember(GameScreen.playerName);
                PacketSender.sendStringFlag(GameScreen.playerName, me == null || me[2] != Boolean.TRUE);
                break;
            }
            case 452:
                openText(452, "Mức cược của nhóm", 1);
                break;
            case 453:
                // Sends the selected member's name together with the player's own; nothing is sent
                // while the list is empty.
                if (memberCursor < members.size()) {
                    PacketSender.sendNameValue((String) ((Object[]) members.elementAt(memberCursor))[0],
                            GameScreen.playerName);
                }
                break;
            case 458:
                if (phase == 0) {
                    PacketSender.sendTimeCheck();
                } else {
                    PacketSender.sendTimeCheckValue(slot);
                }
                break;
            case 459:
                PacketSender.sendTimeReset();
                break;
            case 461:
                PacketSender.sendPurchaseStart();
                break;
        }
    }

    /**
     * Clears the key state before the new box starts taking input. Mode 1 is used for amounts and
     * 0 for the group name.
     */
    private void openText(int request, String title, int mode) {
        KeyMapper.resetKeys();
        textAction = request;
        textBox = new TextBox("", mode);
        textBox.setTitle(title);
    }

    /**
     * Empty text sends nothing. For 447 and 452 a non-numeric entry throws NumberFormatException,
     * which GameCore.keyPressed catches and logs, so no request goes out; 447 narrows the value to
     * int.
     */
    private void submitText(String text) {
        if (text.length() == 0) {
            return;
        }
        switch (textAction) {
            case 445:
                PacketSender.sendTimedString(text);
                break;
            case 447:
                PacketSender.sendNameCount(GameScreen.playerName, (int) Long.parseLong(text));
                break;
            case 452:
                PacketSender.sendLongTimestamp(Long.parseLong(text));
                break;
        }
    }

    /**
     * The text box sees every key first, including the closing one; then 18 submits and 19 only
     * closes.
     */
    public final void handleKey(int key) {
        if (textBox != null) {
            textBox.handleKey(key, KeyMapper.lastChar);
            if (key == 18 || key == 19) {
                String text = textBox.getText();
                textBox.dispose();
                textBox = null;
                if (key == 18) {
                    submitText(text);
                }
            }
            return;
        }
        // Keys 18, 19 and 20 close the alert; any other key is swallowed.
        if (alert.isShowing()) {
            if (key == 18 || key == 19 || key == 20) {
                alert.hide();
            }
            return;
        }
        // One key among 18 to 20 clears the result lines, the rankings and the id page together,
        // bringing the menu back.
        if (view != null || rankings != null || page > 0) {
            if (key == 18 || key == 19 || key == 20) {
                view = null;
                rankings = null;
                page = 0;
            }
            return;
        }
        String[] labels = menuLabels();
        switch (key) {
            case 12:
                if (cursor > 0) {
                    cursor--;
                }
                break;
            case 13:
                if (cursor < labels.length - 1) {
                    cursor++;
                }
                break;
            case 14:
                if (memberCursor > 0) {
                    memberCursor--;
                }
                break;
            case 15:
                if (memberCursor < members.size() - 1) {
                    memberCursor++;
                }
                break;
            case 18:
            case 19:
                // Guards an empty menu, as in phase 7 with no rooms.
                if (cursor >= labels.length) {
                    break;
                }
                if (phase == 7) {
                    PacketSender.sendTimedString(String.valueOf(roomIds[cursor]));
                } else {
                    send((phase == 3 ? GROUP_ACTIONS : phase == 0 ? START_ACTIONS : AREA_ACTIONS)[cursor]);
                }
                break;
            // Key 20 steps back one level: from the group list to the play area, from a group by
            // leaving it (446), otherwise out of this screen to screen 22.
            case 20:
                if (phase == 7) {
                    startPhase(8);
                } else if (phase == 3) {
                    send(446);
                } else {
                    // back to map 1, below the spot that opened this screen
                    GameScreen.instance.prepareMapTransfer(1, 2);
                    GameScreen.enableSpawnPoint();
                    changeScreen((short) 22);
                }
                break;
        }
    }

    public final void update() {
        alert.update();
        if (textBox != null) {
            textBox.update();
        }
    }

    /**
     * Order matters: the background, header, upper list and menu go first, so the alert and text
     * box painted last stay on top.
     */
    public final void paint(Graphics g) {
        int w = GameData.screenWidth;
        int h = GameData.screenHeight;
        int line = Farm.fontA.getHeight();
        g.setColor(GameData.colorPalette[0]);
        g.fillRect(0, 0, w, h);
        // Indexed by phase; phases without a title (1, 4 to 6) show an empty line.
        String[] titles = {"Chơi nhóm", "", "Đã rời nhóm", "Trong nhóm", "", "", "", "Các nhóm", "Khu chơi"};
        Farm.fontA.drawString(g, titles[phase] + (phase == 8 ? " " + slot : ""), w >> 1, 2, 1);
        Farm.fontA.drawString(g, (balance >= 0L ? "Số dư " + ShopItem.formatNumber(balance) + "  " : "") + "Cược "
                + ShopItem.formatNumber(amount) + (owner && phase == 3 ? "  Chủ nhóm" : ""), w >> 1, 4 + line, 1);
        // The upper list starts below the two header lines, e.g. with a line height of 12 it
        // starts at y 32.
        int y = 8 + 2 * line;
        // upper part: what the last reply brought
        if (view != null) {
            for (int i = 0; i < view.length; i++) {
                Farm.fontA.drawString(g, view[i], 8, y + i * line, 0);
            }
        } else if (page > 0 && memberIds != null) {
            // Three ids a row: index 4 goes to column 1 (x = 8 + w/3) on row 1.
            for (int i = 0; i < memberIds.length; i++) {
                Farm.fontA.drawString(g, "#" + memberIds[i], 8 + (i % 3) * (w / 3), y + (i / 3) * line, 0);
            }
        } else if (rankings != null) {
            for (int i = 0; i < rankings.size(); i++) {
                Object[] entry = (Object[]) rankings.elementAt(i);
                Farm.fontA.drawString(g, (i + 1) + ". " + entry[0] + "  " + ShopItem.formatNumber(((Long) entry[2]).longValue())
                        + " (" + entry[3] + ")", 8, y + i * line, 0);
            }
        } else if (phase == 3) {
            for (int i = 0; i < members.size(); i++) {
                Object[] entry = (Object[]) members.elementAt(i);
                if (i == memberCursor) {
                    g.setColor(GameData.colorPalette[2]);
                    g.fillRect(4, y + i * line, w - 8, line);
                }
                Farm.fontA.drawString(g, entry[0] + "  " + entry[1] + (entry[2] == Boolean.TRUE ? "  [sẵn sàng]" : "")
                        + (entry[3] == Boolean.TRUE ? " *" : ""), 8, y + i * line, 0);
            }
        }
        // lower part: the menu of the phase
        String[] labels = menuLabels();
        int softTop = h - line - 6;
        int menuTop = softTop - 4 - labels.length * line;
        for (int i = 0; i < labels.length; i++) {
            if (i == cursor) {
                g.setColor(GameData.colorPalette[1]);
                g.fillRect(w / 4, menuTop + i * line, w / 2, line);
            }
            Farm.fontA.drawString(g, labels[i], w >> 1, menuTop + i * line, 1);
        }
        // The status line sits one line above the menu, so it moves with the menu's length.
        if (statusText != null || waiting) {
            (statusHighlight ? Farm.fontC : Farm.fontA).drawString(g, statusText != null ? statusText : "Đang chờ...",
                    w >> 1, menuTop - line - 4, 1);
        }
        Farm.fontA.drawString(g, "Chọn", 4, softTop + 3, 0);
        Farm.fontA.drawString(g, phase == 3 ? "Rời nhóm" : phase == 7 ? "Trở về" : "Thoát", w - 4, softTop + 3, 2);
        alert.paint(g);
        if (textBox != null) {
            textBox.paint(g);
        }
    }
}
