package play;

import server.PacketOut;

/**
 * Test helpers of the map screen's panels: a player whose account the server already
 * holds logs in (so the -6 character reply fills the client's health, money and pet), a second
 * player standing beside him, the action wheel, and the map screen's mode.
 */
public final class Panels {
    /** Registers name with a character (as the peer does), then logs the game in as name: ends on map 0. */
    public static void loginOnMap0(String name, java.util.function.Consumer<server.Account> setUp) throws Exception {
        Game.start();
        Peer.player(name).close();
        synchronized (server.GameServer.LOCK) {
            setUp.accept(server.GameServer.accounts.get(name));
        }
        Game.login(name, "pw" + name);
        MapNav.enterZone(0);
    }

    /** A second player on the game's map instance, right beside the game's player; the game sees him near. */
    public static Peer peerBeside(String name) throws Exception {
        Peer p = Peer.player(name);
        p.send(40, 419, new PacketOut().writeInt(num(null, "exitEventId")).writeInt(MapNav.x() + 10).writeInt(MapNav.y()));
        Game.until(name + " on the map", () -> ((Number) Game.call(Game.scall("PetManager", "getInstance"), "getCount")).intValue() == 1, 5000);
        Game.hold(Game.RIGHT, 60);
        Game.until(name + " near", () -> (Boolean) Game.get(screen(), "hasNearbyPlayer"), 5000);
        return p;
    }

    /** Opens the action wheel, turns it to entry main (0 emotes … 5 dealings) and picks it; sub ≥ 0 then picks that entry of its ring. */
    public static void wheel(int main, int sub) throws Exception {
        Game.press(Game.FIRE);
        waitMode(2);
        Object ring = Game.get(screen(), "actionPopup");
        for (int i = 0; i < 6 && num(ring, "selectedIndex") != main; i++) {
            Game.press(Game.LEFT);
        }
        Game.press(Game.FIRE);
        for (int i = 0; i < sub; i++) {
            Game.press(Game.LEFT);
        }
        if (sub >= 0) {
            Game.press(Game.FIRE);
        }
    }

    /** Closes what is open on the map screen (the right soft key) until the player walks again (mode 1). */
    public static void idle() throws Exception {
        for (int i = 0; i < 4 && mode() != 1; i++) {
            Game.press(Game.SOFT_RIGHT);
        }
        waitMode(1);
    }

    public static Object screen() throws Exception {
        return Game.sget("GameScreen", "instance");
    }

    public static int mode() throws Exception {
        return num(screen(), "mode");
    }

    public static void waitMode(int mode) throws Exception {
        Game.until("map screen mode " + mode, () -> mode() == mode, 5000);
    }

    /** The text of the map screen's message box, or null when it is hidden. */
    public static String message() throws Exception {
        Object box = Game.get(screen(), "messageBox");
        return (Boolean) Game.call(box, "isShowing") ? String.join("|", (String[]) Game.get(box, "lines")) : null;
    }

    static int num(Object obj, String field) throws Exception {
        return ((Number) (obj == null ? Game.sget("GameScreen", field) : Game.get(obj, field))).intValue();
    }
}
