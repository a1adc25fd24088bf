package play;

import server.PacketOut;

/**
 * Test helpers of the games hall (screen 23, GameMain): walk to the town NPC and pick a game (the
 * map's room list, GameScreen mode 12), go down to a table, read the hall's view and soft keys, seat a second player (a Peer) at a table.
 */
public final class Hall {
    /** GameMain.view: 2 table grid, 3 lobby, 4 invite list, 5 a game. */
    public static final int GRID = 2, LOBBY = 3, INVITE = 4, GAME = 5;

    /** A new player walks from the zone map to the town NPC of map 301 and steps on the game's spot (14 Thirteen, 15 caro, 17 three-card, 30 counted Thirteen): the room list opens on the map. */
    public static void pickGame(String name, int spot) throws Exception {
        Game.newPlayer(name);
        MapNav.enterZone(3);
        MapNav.go(301, 4);
        MapNav.stepOn(spot);
        Panels.waitMode(12);
    }

    /** From the map's room list: opens the first group and enters its first room (300 → the table grid, screen 23). */
    public static void firstRoom() throws Exception {
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitScreen(23);
        waitView(GRID);
    }

    /** From the room list: sits at the first table of the first room. */
    public static void firstTable() throws Exception {
        firstRoom();
        Game.press(Game.FIRE);
        waitView(LOBBY);
    }

    /** Player anh picks the game at its NPC spot and sits at the first table, binh (a Peer) joins, both get ready: the round starts. */
    public static Peer round(int game, int spot, String code) throws Exception {
        pickGame("anh", spot);
        firstTable();
        Peer binh = seat("binh", game, code);
        ready(binh, game, code);
        pressReady();
        return binh;
    }

    public static Object screen() throws Exception {
        return Game.sget("GameConfig", "screen");
    }

    public static int view() throws Exception {
        return ((Number) Game.get(screen(), "view")).intValue();
    }

    public static void waitView(int view) throws Exception {
        Game.until("view " + view, () -> view() == view, 10000);
    }

    /** The soft-key labels: left, middle (fire), right. */
    public static String[] keys() throws Exception {
        return (String[]) Game.get(screen(), "softKeys");
    }

    public static void waitKey(int index, String label) throws Exception {
        Game.until("soft key " + label, () -> label.equals(keys()[index].trim()), 15000);
    }

    public static String text(int id) throws Exception {
        return (String) Game.scall("StringTable", "getString", id);
    }

    /** Opens the popup menu (left soft key) and picks the row with the given text. */
    public static void menu(String row) throws Exception {
        Game.press(Game.SOFT_LEFT);
        Object menu = Game.get(screen(), "menu");
        for (int i = 0; i < 10 && !row.equals(Game.call(menu, "getSelectedText")); i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    /** The lines of the message box shown on screen 23 joined by "|", or "" when none is shown. */
    public static String message() throws Exception {
        if (!Boolean.TRUE.equals(Game.get(screen(), "messageShown"))) {
            return "";
        }
        return String.join("|", (String[]) Game.get(Game.get(screen(), "messageBox"), "lines"));
    }

    /** The game's frame loop still runs (an exception in a frame ends it). */
    public static boolean running() throws Exception {
        Thread loop = (Thread) Game.get(Game.sget("Core.GameCore", "instance"), "thread");
        return loop != null && loop.isAlive();
    }

    public static server.GamesService.Table table(String code) {
        return server.GamesService.tables.get(code);
    }

    /** A second player sits at the table (302) and gets its 315. */
    public static Peer seat(String name, int game, String code) throws Exception {
        Peer p = Peer.player(name);
        p.send(game, 302, new PacketOut().writeInt(0).writeString(code).writeString(""));
        p.await(315);
        return p;
    }

    public static void ready(Peer p, int game, String code) throws Exception {
        p.send(game, 306, new PacketOut().writeInt(Integer.parseInt(code.substring(6))).writeString(code).writeBoolean(true));
    }

    /** The player presses ready once the lobby offers it (the label comes a few seconds after the lobby opens). */
    public static void pressReady() throws Exception {
        waitKey(1, text(171));
        Game.press(Game.FIRE);
    }
}
