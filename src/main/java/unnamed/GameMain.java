package unnamed;

import javax.microedition.lcdui.Graphics;

// Screen 23, the games hall: the table grid, the table lobby, the invite list and the
// three games, with the popup list, quick chat, chat box, messages and soft keys that they share
public final class GameMain extends Core.BaseScreen {
    static final int VIEW_GRID = 2;
    static final int VIEW_LOBBY = 3;
    static final int VIEW_INVITE = 4;
    static final int VIEW_GAME = 5;
    // what the yes key of a prompt does
    private static final int PROMPT_INVITE = 1;
    private static final int PROMPT_BET = 2;
    private static final int PROMPT_PASS = 3;
    private static final int PROMPT_SMS = 4;
    private static final int PROMPT_LEAVE = 5;

    public int view;
    // popup list, emoticon grid, text box and soft-key labels of the views
    public ScrollList menu = new ScrollList();
    public IconGrid quickChat = new IconGrid();
    public TextBox itemMenu;
    public boolean inputActive;
    public String[] softKeys = new String[]{"", "", ""};
    // the list of players to invite
    public CardList inviteList = new CardList();
    private MessageBox messageBox = new MessageBox(GameData.screenWidth, GameData.screenHeight);
    private boolean messageShown;
    private boolean messageWaiting;
    private int prompt;
    private boolean passwordEntry;
    private String[] boxKeys = new String[3];
    private ItemGridView grid;
    // the table grid was left: the map asks for the room list again
    static boolean roomsAgain;
    // when the last chat line came; a finished Thirteen round goes back to the lobby at lobbyTime
    private long chatTime;
    long lobbyTime;

    public GameMain() {
        GameConfig.screen = this;
    }

    public final void init() {
        GameConfig.loadImages();
        BadgeIcon.selectImages();
    }

    public final void destroy() {
        closeTable();
        ItemGridView.releaseItems();
        CardTable.releaseImages();
        GameController.getInstance().release();
        messageBox.dispose();
    }

    public final void update() {
        messageBox.update();
        if (inputActive && itemMenu != null) {
            itemMenu.update();
        }
        if (lobbyTime != 0L && System.currentTimeMillis() > lobbyTime) {
            openLobby();
        }
        switch (view) {
            case VIEW_GRID:
                grid.updateScroll();
                break;
            case VIEW_LOBBY:
                PageMenu.updateItems();
                // the ready key that the lobby's timer set shows once a second player sits down (315 lays out only the seats)
                updateLabels();
                break;
            case VIEW_GAME:
                if (GameConfig.mode == 37) {
                    CaroBoard.getInstance().update();
                } else if (GameConfig.mode == 333) {
                    GameController.getInstance().update();
                } else {
                    CardTable.getInstance().update();
                }
                // the games change their labels on pushes too
                updateLabels();
                break;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0x1E5A36);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        switch (view) {
            case VIEW_GRID:
                grid.paint(g);
                break;
            case VIEW_LOBBY:
                PageMenu.paint(g);
                break;
            case VIEW_INVITE:
                inviteList.paint(g);
                break;
            case VIEW_GAME:
                if (GameConfig.mode == 37) {
                    CaroBoard.getInstance().paint(g);
                } else if (GameConfig.mode == 333) {
                    GameController.getInstance().paint(g);
                } else {
                    CardTable.getInstance().paint(g);
                }
                break;
        }
        // the last chat lines, for five seconds
        if (System.currentTimeMillis() - chatTime < 5000L) {
            for (int i = 0; i < GameConfig.messages.size(); i++) {
                Farm.fontD.drawString(g, (String) GameConfig.messages.elementAt(i), 4, 2 + i * Farm.fontD.getHeight(), 0);
            }
        }
        menu.paint(g);
        quickChat.paint(g);
        if (inputActive && itemMenu != null) {
            itemMenu.paint(g);
        }
        messageBox.paint(g);
        String[] keys = messageShown ? boxKeys : softKeys;
        int y = GameData.screenHeight - Farm.fontA.getHeight() - 2;
        Farm.fontA.drawString(g, keys[0], 5, y, 0);
        Farm.fontA.drawString(g, keys[1], GameData.screenWidth >> 1, y, 1);
        Farm.fontA.drawString(g, keys[2], GameData.screenWidth - 5, y, 2);
    }

    public final void handleKey(int key) {
        if (messageShown) {
            if (prompt != 0 && (key == 19 || key == 20)) {
                answer(key == 19);
            } else if (prompt == 0 && key == 20) {
                hideMessage();
            }
            return;
        }
        if (passwordEntry) {
            itemMenu.handleKey(key, KeyMapper.lastChar);
            if (key == 18 || key == 19) {
                if (key == 18) {
                    showMessage(StringTable.getString(1), true);
                    PacketSender.sendMessagePair(GameConfig.userLevel, grid.currentItem().message, itemMenu.getText(), GameConfig.mode);
                }
                passwordEntry = false;
                inputActive = false;
                itemMenu = null;
                grid.updateSoftKeys();
            }
            return;
        }
        switch (view) {
            case VIEW_GRID:
                grid.handleKey(key);
                break;
            case VIEW_LOBBY:
                PageMenu.instance.handleKey(key);
                break;
            case VIEW_INVITE:
                inviteList.handleKey(key);
                // the list closes on its right soft key
                if (GameConfig.menuMode == 1) {
                    GameConfig.menuMode = 0;
                    inviteList.unload();
                    view = VIEW_LOBBY;
                }
                break;
            case VIEW_GAME:
                if (GameConfig.mode == 37) {
                    CaroBoard.getInstance().handleKey(key);
                } else if (GameConfig.mode == 333) {
                    GameController.getInstance().handleKey(key);
                } else {
                    CardTable.getInstance().handleKey(key);
                }
                break;
        }
        updateLabels();
    }

    // soft-key labels of the current view
    private void updateLabels() {
        switch (view) {
            case VIEW_GRID:
                grid.updateSoftKeys();
                break;
            case VIEW_LOBBY:
                PageMenu.instance.updateLabels();
                break;
            case VIEW_INVITE:
                softKeys[0] = StringTable.getString(inviteList.state == 1 ? 15 : 10);
                softKeys[1] = inviteList.state == 1 ? "" : StringTable.getString(198);
                softKeys[2] = StringTable.getString(14);
                break;
            case VIEW_GAME:
                if (GameConfig.mode == 37) {
                    CaroBoard.getInstance().setSoftKeyLabels();
                } else if (GameConfig.mode == 333) {
                    GameController.getInstance().updateSoftKeys();
                } else {
                    CardTable.getInstance().updateStatus();
                }
                break;
        }
    }

    private void setView(int view) {
        this.view = view;
        lobbyTime = 0L;
        menu.setVisible(false);
        quickChat.visible = false;
        inputActive = false;
        itemMenu = null;
        passwordEntry = false;
        if (messageWaiting) {
            hideMessage();
        }
        updateLabels();
    }

    // the player is no longer at a table
    private void closeTable() {
        // nothing of the table is drawn until the next view opens
        view = 0;
        GameConfig.tableOpen = false;
        GameConfig.inRoom = false;
        GameConfig.playing = false;
        lobbyTime = 0L;
        if (PageMenu.refreshTimer != null) {
            PageMenu.refreshTimer.cancel();
        }
        PageMenu.instance = null;
        PageMenu.release();
        CaroBoard.clearInstance();
        inviteList.unload();
    }

    // table grid of the room (301)
    public final void openTableGrid() {
        closeTable();
        grid = new ItemGridView();
        grid.reset();
        setView(VIEW_GRID);
    }

    // back from the table grid to the map, which asks for the room list again once it is open
    public final void close() {
        roomsAgain = true;
        backToMap();
    }

    // the map is open (GameScreen.init): after close(), ask for the room list as the town NPC does
    static void reopenRooms(GameScreen map) {
        if (roomsAgain) {
            roomsAgain = false;
            GameScreen.enableLeaveOnEnd(map, true);
            map.showMessage(StringTable.getString(1), true);
            PacketSender.sendRoomStatus(GameConfig.mode);
        }
    }

    // back to the map
    public final void backToMap() {
        GameScreen.enableSpawnPoint();
        changeScreen((short) 22);
    }

    // the table lobby: seats, ready, countdown (315, and after a round)
    public final void openLobby() {
        // sat down at a table whose round runs: watch it (caro's results come here from the game view)
        boolean watch = GameConfig.roundRunning && view != VIEW_GAME;
        BadgeIcon.selectImages();
        if (GameConfig.mode == 333 && PageMenu.pageList == null) {
            PageMenu.rebuildPages();
        }
        new PageMenu();
        PageMenu.instance.updateState();
        PageMenu.instance.startTimer();
        // alone at the table there is nobody to get ready for
        if (GameConfig.playerCount < 2) {
            PageMenu.countdownView.stop();
        }
        GameConfig.tableOpen = true;
        GameConfig.inRoom = true;
        GameConfig.ownsRoom = GameScreen.playerName.equals(PageMenu.pageNames[0]);
        setView(VIEW_LOBBY);
        if (watch) {
            openService(GameConfig.mode);
        }
    }

    // a round runs at the table: watch it
    public final void openService(int type) {
        if (GameConfig.roundRunning) {
            GameConfig.playing = false;
            openGame();
        }
    }

    private void openGame() {
        BadgeIcon.selectImages();
        if (GameConfig.mode == 37) {
            CaroBoard.getInstance().init();
        } else if (GameConfig.mode == 333) {
            GameController.getInstance().loadAssets();
        } else {
            CardTable.getInstance().setup();
        }
        setView(VIEW_GAME);
    }

    // my hand of a Thirteen round is dealt (313)
    public final void startThirteen() {
        GameConfig.playing = true;
        openGame();
    }

    // a caro round starts (307)
    public final void startCaro() {
        openGame();
    }

    // a three-card round is dealt (313)
    public final void startThreeCard() {
        // my hand of this round
        GameConfig.playing = true;
        if (!GameConfig.isThreeCardOpen()) {
            openGame();
        }
    }

    // after a three-card round
    public final void refresh() {
        openLobby();
    }

    // stake changed or a player left between rounds: lay the lobby out again
    public final void reset() {
        if (GameConfig.tableOpen) {
            openLobby();
        }
    }

    // kicked from the table: back to the table grid
    public final void closeRoom() {
        closeTable();
        PacketSender.enterGame(RoomListPanel.buildRoomCode(GameConfig.roomNumber, GameConfig.mode), GameConfig.mode);
    }

    // the invite list has arrived (-120)
    public final void showPlayerList() {
        inviteList.populate();
        setView(VIEW_INVITE);
    }

    // nobody to invite
    public final void showEmptyInviteList() {
        CardList.count = 0;
        showPlayerList();
    }

    // the table asks for its password (315 state 4)
    public final void askPassword() {
        hideMessage();
        passwordEntry = true;
        inputActive = true;
        KeyMapper.resetKeys();
        itemMenu = new TextBox("", 0);
        softKeys[0] = StringTable.getString(14);
        softKeys[1] = StringTable.getString(2);
        softKeys[2] = StringTable.getString(12);
    }

    // leave while playing: ask first
    public final void confirmExit() {
        showPrompt(StringTable.getString(195) + "?", false);
        prompt = PROMPT_LEAVE;
    }

    // a chat line of the table from GameConfig.chatSender
    public final void showMessage(String text) {
        GameConfig.messages.addElement(GameConfig.chatSender + ": " + text);
        if (GameConfig.messages.size() > 3) {
            GameConfig.messages.removeElementAt(0);
        }
        chatTime = System.currentTimeMillis();
    }

    public final void showMessage(String text, boolean waiting) {
        showMessage(text, waiting, false);
    }

    public final void showMessage(String text, boolean waiting, boolean highlight) {
        messageBox.show(text, waiting, highlight);
        messageShown = true;
        messageWaiting = waiting;
        prompt = 0;
        boxKeys[0] = "";
        boxKeys[1] = "";
        boxKeys[2] = StringTable.getString(14);
    }

    // yes/no: pass the turn (214), or top up by SMS (334)
    public final void showNotice(String text, boolean waiting) {
        showPrompt(text, waiting);
        prompt = text.equals(StringTable.getString(214)) ? PROMPT_PASS : PROMPT_SMS;
    }

    // yes/no: an invitation to a table
    public final void showPrompt(String text, boolean waiting) {
        showPrompt(text, waiting, false);
        prompt = PROMPT_INVITE;
    }

    // yes/no: an invitation to a table (-121), highlighted a side bet offered by another player (201)
    public final void showPrompt(String text, boolean waiting, boolean highlight) {
        showMessage(text, waiting, highlight);
        prompt = highlight ? PROMPT_BET : PROMPT_INVITE;
        boxKeys[0] = StringTable.getString(18);
        boxKeys[2] = StringTable.getString(13);
    }

    private void hideMessage() {
        messageBox.hide();
        messageShown = false;
        messageWaiting = false;
        prompt = 0;
    }

    private void answer(boolean yes) {
        int kind = prompt;
        hideMessage();
        if (kind == PROMPT_BET) {
            PacketSender.sendLogEntryFull(GameConfig.inviterName, GameConfig.inviteMessage, yes, GameConfig.inviteAmount, GameConfig.requestType);
        }
        if (!yes) {
            return;
        }
        switch (kind) {
            case PROMPT_INVITE:
                showMessage(StringTable.getString(1), true);
                PacketSender.sendMessagePair(GameConfig.userLevel, ClientHandler.targetName, null, ClientHandler.gameType);
                break;
            case PROMPT_PASS:
                PacketSender.sendRequest(GameConfig.currentRequest, GameConfig.sessionId, GameConfig.mode);
                break;
            case PROMPT_SMS:
                GameScreen.sendSms(SmsStore.loadSms(4) + " " + GameScreen.playerName + " " + GameScreen.userId, "sms://" + SmsStore.loadSms(3));
                break;
            case PROMPT_LEAVE:
                showMessage(StringTable.getString(1), true);
                PacketSender.sendNamedPair(GameConfig.currentRequest, GameScreen.playerName, GameConfig.mode);
                break;
        }
    }
}
