package play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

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

    /** S2: the link stays on the primary host that answers: a different secondary host gets no connection, and the login goes through on the primary. */
    @Test
    public void theLinkStaysOnThePrimaryHost() throws Exception {
        Game.start();
        player("cuc");
        if (Game.screen() != 20) {
            dropLinks();
        }
        if (box(Game.current()) != null) {
            Game.press(Game.FIRE);
        }
        try (ServerSocket secondary = new ServerSocket(0)) {
            secondary.setSoTimeout(1000);
            Constructor<?> make = Game.cls("SocketConnector").getDeclaredConstructor(String.class, String.class, int.class, int.class);
            make.setAccessible(true);
            String host = ((String[]) Game.sget("ServerConfig", "hosts"))[0];
            Game.call(make.newInstance(host, "localhost", Game.gamePort, secondary.getLocalPort()), "run");
            try {
                secondary.accept().close();
                fail("the secondary host was connected");
            } catch (SocketTimeoutException expected) {
                // no link to the secondary host
            }
            Game.login("cuc", "pwcuc");
            Game.waitScreen(21);
        }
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
