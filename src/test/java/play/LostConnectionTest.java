package play;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LostConnectionTest {
    /** S9: when the server drops the link while the player is on a map, the game goes back to the login screen with the code's message. */
    @Test
    public void droppedLinkLeadsBackToLogin() throws Exception {
        Game.start();
        LoginTest.onZoneMap("nam");
        Game.press(Game.FIRE);
        Game.waitScreen(4);
        LoginTest.dropLinks();
        Game.until("the message", () -> LoginTest.box(Game.current()) != null, 5000);
        assertEquals(Game.scall("StringTable", "getString", 255), LoginTest.box(Game.current()));
    }

    /** S9: a login with no server to connect to ends on the login screen with the same message; with the server back it logs in once. */
    @Test
    public void noServerAtLogin() throws Exception {
        Game.start();
        LoginTest.player("oanh");
        int[] ports = (int[]) Game.sget("ServerConfig", "port");
        ports[0] = 1;
        try {
            LoginTest.loginAs("oanh", "pwoanh");
            Game.until("the message", () -> Game.scall("StringTable", "getString", 255).equals(LoginTest.box(Game.current())), 10000);
        } finally {
            ports[0] = Game.gamePort;
        }
        // The login queued for the failed link is not sent again on the new one.
        AtomicInteger logins = new AtomicInteger();
        synchronized (server.GameServer.LOCK) {
            server.GameServer.onLogin(s -> logins.incrementAndGet());
        }
        LoginTest.loginAs("oanh", "pwoanh");
        Game.waitScreen(21);
        Thread.sleep(500);
        assertEquals(1, logins.get());
    }
}
