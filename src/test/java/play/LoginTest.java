package play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoginTest {
    /** S2: a wrong password gets the server's message (-1) and stays on the login screen; the right one reaches the zone map (-5, -6). */
    @Test
    public void wrongPasswordIsRefusedAndTheRightOneReachesTheZoneMap() throws Exception {
        Game.start();
        server.Account a = player("binh");
        loginAs("binh", "pwsai");
        Game.until("the server's answer", () -> box(Game.current()) != null, 10000);
        assertEquals(Game.scall("StringTable", "getString", 257), box(Game.current()));
        assertEquals(20, Game.screen());
        Game.press(Game.FIRE);
        loginAs("binh", "pwbinh");
        Game.waitScreen(21);
        assertEquals("binh", Game.sget("GameScreen", "playerName"));
        assertArrayEquals(a.zones, (byte[]) Game.sget("ZoneMapScreen", "zoneActivated"));
    }

    // ---- helpers for the account and zone map tests ----

    /** An account with a character, made on the server; its password is "pw" + name. */
    static server.Account player(String name) {
        synchronized (server.GameServer.LOCK) {
            server.Account a = server.GameServer.createAccount(name, "pw" + name);
            a.hasCharacter = true;
            return a;
        }
    }

    /** Back on the login screen (the server drops a link left open), types name and password into the form and presses fire. */
    static void loginAs(String name, String password) throws Exception {
        if (Game.screen() != 20) {
            dropLinks();
        }
        if (box(Game.current()) != null) {
            Game.press(Game.FIRE);
        }
        Game.login(name, password);
    }

    /** Logs a new player with a character in and waits on the zone map until the arrival is over. */
    static server.Account onZoneMap(String name) throws Exception {
        server.Account a = player(name);
        loginAs(name, "pw" + name);
        Game.waitScreen(21);
        Game.until("the arrival", () -> ((Number) Game.sget("ZoneMapScreen", "state")).intValue() == 0, 10000);
        return a;
    }

    /** The server closes every link (as when it stops); the game goes back to the login screen. */
    static void dropLinks() throws Exception {
        synchronized (server.GameServer.LOCK) {
            for (server.Session s : server.GameServer.sessions) {
                s.close();
            }
        }
        Game.waitScreen(20);
        Game.until("the lost link's message", () -> box(Game.current()) != null, 5000);
    }

    /** Opens the login screen's menu (left soft key) and picks the item with that text. */
    static void choose(String item) throws Exception {
        Game.press(Game.SOFT_LEFT);
        Object menu = Game.get(Game.current(), "menu");
        while (!item.equals(Game.call(menu, "getSelectedText"))) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    /** The lines of the screen's message box, joined by "|", or null when it is hidden. */
    static String box(Object screen) throws Exception {
        Object messageBox = Game.get(screen, "messageBox");
        if (!Boolean.TRUE.equals(Game.get(messageBox, "showing"))) {
            return null;
        }
        return String.join("|", (String[]) Game.get(messageBox, "lines"));
    }
}
