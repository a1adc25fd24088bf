package play;

/**
 * Test helpers of the map screen (GameScreen, 4): get a player from the zone map onto a map and
 * onto a spot of it. The spots and entry points of each map are those of /mapobj/mNNN.dat.
 */
public final class MapNav {
    /**
     * From the zone map (21): moves the cursor to a zone (0 = map 0, 2 = map 200, 3 = map 300,
     * 5 = map 500; the cursor starts on the zone entered last, else 0) and presses fire; returns
     * when the bus has dropped the player on the map and, below 500, the server has placed it.
     */
    public static void enterZone(int zone) throws Exception {
        Game.waitScreen(21);
        Game.until("the zone map", () -> num(Game.current(), "state") == 0 && num(Game.current(), "waitTicks") == 0, 10000);
        int[][] grid = {{2, 3}, {5, 0}};
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                if (grid[row][col] == zone) {
                    Game.press(Game.DOWN);
                    Game.press(Game.RIGHT);
                    if (row == 0) {
                        Game.press(Game.UP);
                    }
                    if (col == 0) {
                        Game.press(Game.LEFT);
                    }
                }
            }
        }
        Game.sset("GameScreen", "exitEventId", -1);
        Game.press(Game.FIRE);
        arrived(zone * 100);
    }

    /**
     * As a map's exit does it (GameScreen.prepareMapTransfer, then the curtain, 22): the map comes
     * up with the player at the given entry point (beside the spot of that id).
     */
    public static void go(int map, int entry) throws Exception {
        Object screen = Game.current();
        synchronized (manager()) {
            Game.sset("GameScreen", "exitEventId", -1);
            Game.call(screen, "prepareMapTransfer", map, entry);
            Game.scall("GameScreen", "enableSpawnPoint");
            Game.call(screen, "changeScreen", (short) 22);
        }
        arrived(map);
    }

    /**
     * Waits until the map is up, the bus (if any) gone, and below 500 the server's -419 come (set
     * GameScreen.exitEventId to -1 before the move, as enterZone and go do, when taking an exit
     * with stepOn: -419 also ends the spawn-point arrival, so an exit taken before it comes would
     * bring the next map up by bus).
     */
    public static void arrived(int map) throws Exception {
        Game.until("map " + map, () -> {
            synchronized (manager()) {
                return Game.screen() == 4 && num(Game.current(), "stageType") == map
                        && num(Game.current(), "menuState") == -1;
            }
        }, 20000);
        if (map < 500) {
            Game.until("the server's -419", () -> num(null, "exitEventId") >= 0 && num(null, "exitEventId") / 100 == map, 10000);
        }
    }

    /** Takes the exit at spot k of the map shown; returns when the map it leads to is up. */
    public static void exit(int k, int map) throws Exception {
        Game.sset("GameScreen", "exitEventId", -1);
        stepOn(k);
        arrived(map);
    }

    /** Position {x, y} of spot k of the map shown (the centre of its marker). */
    public static int[] spot(int k) throws Exception {
        Object point = ((Object[]) Game.get(Game.sget("GameScreen", "wayController"), "positions"))[k];
        return new int[]{num(point, "x"), num(point, "y")};
    }

    /** Puts the player's feet on spot k: the next frame runs the map's handler as when walked onto. */
    public static void stepOn(int k) throws Exception {
        int[] p = spot(k);
        place(p[0] - 11, p[1] - 34);
    }

    public static void place(int x, int y) throws Exception {
        synchronized (manager()) {
            Game.call(player(), "setPosition", x, y);
        }
    }

    public static Object player() throws Exception {
        return Game.sget("GameScreen", "player");
    }

    public static int x() throws Exception {
        return ((Number) Game.call(player(), "getX")).intValue();
    }

    public static int y() throws Exception {
        return ((Number) Game.call(player(), "getY")).intValue();
    }

    static Object manager() throws Exception {
        return Game.get(Game.sget("Core.GameCore", "instance"), "screenManager");
    }

    static int num(Object obj, String field) throws Exception {
        return ((Number) (obj == null ? Game.sget("GameScreen", field) : Game.get(obj, field))).intValue();
    }
}
