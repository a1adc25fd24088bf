package play;

/**
 * Test helpers of the farm: into the farm village (map 500) from the zone map, onto
 * the own farm (501) and back, walking beside a plot or an animal with the arrow keys, and what
 * the farm shows (FarmManager, the message box).
 */
public final class FarmNav {
    /** A new player from the zone map into the farm village by bus; the village's list of the
     *  richest players (its entry reply) is closed with the right soft key. */
    public static void toVillage(String name) throws Exception {
        Game.newPlayer(name);
        enterVillage();
    }

    /** From the zone map (21) into the farm village (zone 5), its list closed. */
    public static void enterVillage() throws Exception {
        Game.until("the zone map", () -> MapNav.num(Game.current(), "state") == 0
                && MapNav.num(Game.current(), "waitTicks") == 0, 10000);
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        closeRichList();
    }

    /** Waits for the village (its list of the richest players up) and closes the list. */
    public static void closeRichList() throws Exception {
        Game.until("the village's list", () -> Game.screen() == 4 && stage() == 500 && mode() == 25, 20000);
        Game.press(Game.SOFT_RIGHT);
        Game.until("the village", () -> mode() == 1, 5000);
    }

    /** From the village, the gate (spot 2) to the own farm. */
    public static void toOwnFarm() throws Exception {
        MapNav.stepOn(2);
        onFarm();
    }

    public static void onFarm() throws Exception {
        Game.until("the farm", () -> Game.screen() == 4 && stage() == 501 && mode() == 1, 20000);
    }

    /** The farm's exit (spot 4): back in the village, its list closed. */
    public static void leaveFarm() throws Exception {
        MapNav.stepOn(4);
        closeRichList();
    }

    public static int stage() throws Exception {
        return MapNav.num(Game.current(), "stageType");
    }

    public static int mode() throws Exception {
        return MapNav.num(Game.current(), "mode");
    }

    public static Object fm() throws Exception {
        return Game.scall("FarmManager", "getInstance");
    }

    /** Plot i (0-based) of the farm shown. */
    public static Object plot(int i) throws Exception {
        return ((Object[]) Game.get(fm(), "plots"))[i];
    }

    /** Walks (arrow keys) to stand beside plot i, on its left, where the farm selects it. */
    public static void besidePlot(int i) throws Exception {
        walkTo(MapNav.num(plot(i), "posX") - 17, MapNav.num(plot(i), "posY") - 22);
    }

    /** Walks beside animal i until the farm has chosen it (own farm). Each try starts 20 px below
     *  the animal and walks up to it: a walk from the farm's bottom row could cross a spot there
     *  (the store at spot 18 opened on the way to a cow above it). */
    public static void besideAnimal(int i) throws Exception {
        Object animal = Game.call(fm(), "getSlot", i);
        for (int n = 0; n < 10 && !((Boolean) Game.get(fm(), "placing") && MapNav.num(fm(), "selectedSlot") == i); n++) {
            int x = ((Number) Game.call(animal, "getX")).intValue(), y = ((Number) Game.call(animal, "getY")).intValue();
            MapNav.place(x, y + 20);
            walkTo(x, y);
            Thread.sleep(100);
        }
    }

    /** Walks with the arrow keys until the player stands at (x, y), give or take 2 pixels. */
    public static void walkTo(int x, int y) throws Exception {
        for (int n = 0; n < 100; n++) {
            int dx = x - MapNav.x(), dy = y - MapNav.y();
            if (Math.abs(dx) > 2) {
                Game.hold(dx > 0 ? Game.RIGHT : Game.LEFT, Math.min(500, Math.abs(dx) * 12));
            } else if (Math.abs(dy) > 2) {
                Game.hold(dy > 0 ? Game.DOWN : Game.UP, Math.min(500, Math.abs(dy) * 12));
            } else {
                Thread.sleep(150);
                return;
            }
        }
        throw new AssertionError("could not walk to " + x + "," + y);
    }

    /** The actions of the plot or animal menu shown (FarmManager: 0 plow, 1 dig, 2 plant, 3
     *  fertilize, 4 pests, 5 weeds, 6 harvest, 7 feed, 8 cure, 9 sell, 10 info, 11 collect). */
    public static String menu() throws Exception {
        int[] actions = (int[]) Game.get(fm(), "menuActions");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < MapNav.num(fm(), "menuCount"); i++) {
            sb.append(sb.length() == 0 ? "" : ",").append(actions[i]);
        }
        return sb.toString();
    }

    /** Opens the menu (fire), moves right to the action and runs it (fire). */
    public static void run(int action) throws Exception {
        Game.press(Game.FIRE);
        Game.until("the farm menu", () -> mode() == 30, 3000);
        String[] actions = menu().split(",");
        int index = java.util.Arrays.asList(actions).indexOf("" + action);
        if (index < 0) {
            throw new AssertionError("no action " + action + " in the menu " + menu());
        }
        for (int i = 0; i < index; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
    }

    /** The text of the map's message box while it shows, else null. */
    public static String message() throws Exception {
        Object box = Game.get(Game.current(), "messageBox");
        return (Boolean) Game.call(box, "isShowing") ? String.join("|", (String[]) Game.get(box, "lines")) : null;
    }

    public static server.FarmService.Farm farm(String name) {
        synchronized (server.GameServer.LOCK) {
            return server.FarmService.farm(server.GameServer.accounts.get(name));
        }
    }

    /** Lets farm time pass on the stand-in server. */
    public static void minutesPass(int minutes) {
        synchronized (server.GameServer.LOCK) {
            server.FarmService.clockMinutes += minutes;
        }
    }
}
