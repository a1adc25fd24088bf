/*
 * Shows the login form, the registration form and a server chooser on one screen. Keys go first to
 * the message box, then to the server list, then to the option menu, and only then to the text
 * fields. Key 18 sends the form at once, and key 19 opens a menu whose choice is matched by its
 * label text. Login and registration save or read the account through RecordStorage, clear
 * NetSender's queue, connect to the chosen server and then send the account packet. The server
 * list is fetched by run() on its own thread, while the waiting box stays open.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

import Core.GMain;

// Screen 20: log in, register a new account, choose a server
public final class AlertScreen extends Core.BaseScreen implements Runnable {
    /**
     * Set by the constructor, not by init.
     */
    static AlertScreen instance;
    /**
     * Sent as part of the registration packet.
     */
    static String versionName = "1.0.0";
    // the waiting box of this screen (closed when the server list or the version reply arrives)
    static MessageBox activeDialog;
    /**
     * Set before the fetch thread starts; run() shows the failure message only if it is still set
     * when fetchServerList returns.
     */
    boolean serverListPending;
    String[] serverNames;
    // status of each server (colour index 0..2 of the list)
    int[] serverStatus;
    /**
     * A new ChoiceMenu is made for each fetch; on confirm, its current id becomes the server
     * index.
     */
    ChoiceMenu serverList;
    private MessageBox messageBox;
    private ScrollList menu;
    private TextInput[] fields;
    private String[] labels;
    /**
     * Index of the focused field; moving it wraps around at both ends.
     */
    private int focus;
    private boolean registering;
    private boolean listOpen;
    // new-version notice: yes opens the update link
    private boolean noticeOpen;
    // index into ServerConfig.hosts / port
    private int server;
    // the box shown stays until the server answers
    private boolean waiting;

    public AlertScreen() {
        instance = this;
    }

    public static AlertScreen getInstance() {
        return instance;
    }

    /**
     * activeDialog points at this screen's box so the server-list or version reply can close it;
     * the server names come from the saved "srv" record.
     */
    public final void init() {
        messageBox = new MessageBox(GameData.screenWidth, GameData.screenHeight);
        activeDialog = messageBox;
        menu = new ScrollList();
        setServerList(RecordStorage.readString("srv"));
        reset();
    }

    public final void destroy() {
        messageBox.dispose();
        menu.release();
    }

    // Back to the login form, filled with the saved (or just registered) account
    public final void reset() {
        registering = false;
        labels = new String[]{"Tài khoản", "Mật khẩu"};
        fields = new TextInput[]{new TextInput("", 32, 0), new TextInput("", 32, 2)};
        if (Messages.login != null) {
            fields[0].setText(Messages.login);
            fields[1].setText(Messages.password);
        } else {
            fields[0].setText(RecordStorage.readString("user"));
            fields[1].setText(StringCodec.decode(RecordStorage.readString("password")));
        }
        layoutFields();
    }

    /**
     * Seven fields, each empty; field 1 uses mode 2, as the login password does.
     */
    private void openRegistration() {
        registering = true;
        labels = new String[]{"Tài khoản", "Mật khẩu", "Họ tên", "Email", "Ngày sinh", "Số CMND", "Ngày cấp"};
        fields = new TextInput[7];
        for (int i = 0; i < 7; i++) {
            fields[i] = new TextInput("", 32, i == 1 ? 2 : 0);
        }
        layoutFields();
    }

    /**
     * Fields sit 32 px apart from y 40 at x 90: field 2 starts at y 104. Focus always goes back to
     * the first field.
     */
    private void layoutFields() {
        for (int i = 0; i < fields.length; i++) {
            fields[i].setBounds(90, 40 + i * 32, GameData.screenWidth - 95, 0, 0, GameData.screenWidth,
                    GameData.screenHeight);
        }
        focus = 0;
        fields[0].focus();
    }

    /**
     * A waiting box cannot be closed by a key; only a later call to hide or show replaces it.
     */
    public final void showMessage(String text, boolean waiting) {
        noticeOpen = false;
        this.waiting = waiting;
        messageBox.show(text, waiting);
    }

    public final void showTimedMessage(String text, long duration, boolean waiting, boolean highlight) {
        noticeOpen = false;
        this.waiting = waiting;
        messageBox.show(text, duration, waiting, highlight);
    }

    // New version: yes opens the update link
    public final void showNotice(String text, boolean waiting) {
        this.waiting = waiting;
        messageBox.show(text, waiting);
        noticeOpen = true;
    }

    // Server list text: one server a line, "name|status" (status 0..2)
    public final void setServerList(String raw) {
        String[] lines = Farm.split(raw.trim(), "\n");
        if (lines[0].length() == 0) {
            return;
        }
        serverNames = new String[lines.length];
        serverStatus = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String[] parts = Farm.split(lines[i].trim(), "|");
            serverNames[i] = parts[0];
            serverStatus[i] = Integer.parseInt(parts[1]);
        }
    }

    // The fetched list is in serverList: offer it
    public final void refresh() {
        // From now on keys go to serverList until a choice or key 20 closes it.
        listOpen = true;
    }

    // Fetches the server list (blocking HTTP, on its own thread)
    public final void run() {
        PacketSender.fetchServerList();
        if (serverListPending) {
            serverListPending = false;
            showMessage("Không tải được danh sách máy chủ", false);
        }
    }

    /**
     * Both fields are trimmed and saved before connecting, so the next visit fills them in again.
     */
    private void login() {
        String name = fields[0].getText().trim();
        String password = fields[1].getText().trim();
        RecordStorage.writeString("user", name);
        RecordStorage.writeString("password", StringCodec.encode(password));
        showMessage(StringTable.getString(1), true);
        // what a lost link left queued is not sent on the new one
        NetSender.clearQueue();
        NetSender.connect(ServerConfig.hosts[server], null, ServerConfig.port[server], 0);
        PacketSender.sendAccountLogin(name, password);
    }

    /**
     * Fields go out untrimmed; the byte and the three other strings are fixed values.
     */
    private void register() {
        showMessage(StringTable.getString(1), true);
        // what a lost link left queued is not sent on the new one
        NetSender.clearQueue();
        NetSender.connect(ServerConfig.hosts[server], null, ServerConfig.port[server], 0);
        PacketSender.sendAccountDetails(fields[0].getText(), fields[1].getText(), fields[2].getText(),
                fields[3].getText(), (byte) 0, fields[4].getText(), fields[5].getText(), fields[6].getText(),
                "", versionName, "");
    }

    /**
     * Only the focused field is ticked.
     */
    public final void update() {
        messageBox.update();
        fields[focus].tick();
    }

    public final void handleKey(int key) {
        if (messageBox.isShowing()) {
            // On a version notice, 18 or 19 asks the platform to open SmsStore.jarUrl; a
            // ConnectionNotFoundException is ignored and the box then closes as usual.
            if (noticeOpen && (key == 18 || key == 19)) {
                try {
                    GMain.midlet.platformRequest(SmsStore.jarUrl);
                } catch (ConnectionNotFoundException ignored) {
                }
            }
            if (!waiting && (key == 18 || key == 19 || key == 20)) {
                messageBox.hide();
                noticeOpen = false;
            }
            return;
        }
        // 18 or 19 adopts the list's current id as the server; 20 closes the list with the server
        // unchanged.
        if (listOpen) {
            serverList.handleKey(key);
            if (key == 18 || key == 19) {
                server = serverList.getCurrentId();
                listOpen = false;
            } else if (key == 20) {
                listOpen = false;
            }
            return;
        }
        if (menu.visible) {
            menu.handleKey(key);
            // Choices are matched by label text, so a label changed in the arrays of case 19 must
            // change here too. "Đăng ký" opens the form first and sends it once the form is open.
            if (key == 18 || key == 19) {
                menu.setVisible(false);
                String item = menu.getSelectedText();
                if (item.equals("Đăng nhập")) {
                    login();
                } else if (item.equals("Đăng ký")) {
                    if (registering) {
                        register();
                    } else {
                        openRegistration();
                    }
                } else if (item.equals("Chọn máy chủ")) {
                    serverListPending = true;
                    serverList = new ChoiceMenu();
                    showMessage(StringTable.getString(1), true);
                    new Thread(this).start();
                } else if (item.equals("Quay lại")) {
                    reset();
                } else if (item.equals("Thoát")) {
                    GMain.midlet.destroyApp(true);
                }
            } else if (key == 20) {
                menu.setVisible(false);
            }
            return;
        }
        // Keys 12/13 move the focus with wrap-around: with 2 fields, 12 from field 0 gives (0 + 2
        // - 1) % 2 = 1.
        switch (key) {
            case 12:
                fields[focus].focused = false;
                focus = (focus + fields.length - 1) % fields.length;
                fields[focus].focus();
                return;
            case 13:
                fields[focus].focused = false;
                focus = (focus + 1) % fields.length;
                fields[focus].focus();
                return;
            case 18:
                if (registering) {
                    register();
                } else {
                    login();
                }
                return;
            case 19:
                if (registering) {
                    menu.setItems(new String[]{"Đăng ký", "Quay lại", "Thoát"});
                } else {
                    menu.setItems(new String[]{"Đăng nhập", "Đăng ký", "Chọn máy chủ", "Thoát"});
                }
                menu.setVisible(true);
                return;
            // Every other key, including a typed character (-1), goes to the focused field along
            // with the last typed character.
            default:
                fields[focus].handleKey(key, KeyMapper.lastChar);
        }
    }

    /**
     * A 24 px header holds the title; the chosen server's name is drawn just below the last field,
     * at 40 + fields.length * 32.
     */
    public final void paint(Graphics g) {
        int w = GameData.screenWidth;
        int h = GameData.screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(GameData.colorPalette[3]);
        g.fillRect(0, 0, w, h);
        g.setColor(GameData.colorPalette[0]);
        g.fillRect(0, 0, w, 24);
        Farm.fontA.drawString(g, registering ? "Đăng ký" : "Đăng nhập", w >> 1, 3, 1);
        for (int i = 0; i < fields.length; i++) {
            Farm.fontD.drawString(g, labels[i], 5, fields[i].y + 4, 0);
            fields[i].paint(g);
        }
        // Skips the line when no list was loaded or the index lies past its end.
        if (serverNames != null && server < serverNames.length) {
            Farm.fontD.drawString(g, StringTable.getString(335) + ": " + serverNames[server], 5,
                    40 + fields.length * 32, 0);
        }
        g.setClip(0, 0, w, h);
        if (menu.visible) {
            menu.paint(g);
        }
        if (listOpen) {
            serverList.paint(g);
        }
        // soft keys
        g.setColor(GameData.colorPalette[0]);
        g.fillRect(0, h - 20, w, 20);
        // The soft-key labels follow the state: a version notice shows two choices, any other box
        // shows none, and the menus, like the form, show their own.
        String[] keys;
        if (messageBox.isShowing()) {
            keys = noticeOpen ? new String[]{StringTable.getString(221), "", StringTable.getString(222)}
                    : new String[]{"", "", ""};
        } else if (menu.visible || listOpen) {
            keys = new String[]{"", StringTable.getString(15), StringTable.getString(14)};
        } else {
            keys = new String[]{StringTable.getString(10), StringTable.getString(2), StringTable.getString(12)};
        }
        Farm.fontA.drawString(g, keys[0], 5, h - 18, 0);
        Farm.fontA.drawString(g, keys[1], w >> 1, h - 18, 1);
        Farm.fontA.drawString(g, keys[2], w - 5, h - 18, 2);
        // Painted last, so the box covers the form, menus and soft keys.
        messageBox.paint(g);
    }
}
