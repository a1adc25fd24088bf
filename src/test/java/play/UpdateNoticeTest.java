package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class UpdateNoticeTest {
    /** S8: when the server names a newer version (-4) the zone map offers the update; yes hands the update link of the JAD's address to the phone (platformRequest). */
    @Test
    public void newVersionNoticeOpensTheUpdateLink() throws Exception {
        Game.start();
        LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
        Message.addListener((type, title, text, e) -> requests.add(text));
        LoginTest.player("lan");
        server.AccountService.newestVersion = "1.0.1";
        try {
            LoginTest.loginAs("lan", "pwlan");
            Game.waitScreen(21);
            Game.until("the notice", () -> ((Number) Game.sget("ZoneMapScreen", "state")).intValue() == 9, 5000);
        } finally {
            server.AccountService.newestVersion = null;
        }
        assertEquals(Game.scall("StringTable", "getString", 256) + "1.0.1" + Game.scall("StringTable", "getString", 322),
                LoginTest.box(Game.current()));
        Game.press(Game.FIRE);
        String request = requests.poll(5, TimeUnit.SECONDS);
        assertTrue(request, request.endsWith(" " + Game.sget("ServerConfig", "httpBase") + "/pi8x79/pi.jar"));
        assertTrue(request.contains("127.0.0.1:" + Game.httpPort));
    }

    /** S8: a player who has played three hours today (-5 minutes) gets the notice on the zone map. */
    @Test
    public void threeHoursPlayedTodayAreNoticed() throws Exception {
        Game.start();
        server.Account a = LoginTest.player("mai");
        java.lang.reflect.Field played = server.Account.class.getDeclaredField("playedMillis");
        played.setAccessible(true);
        played.setLong(a, 3 * 3600 * 1000L + 60000);
        LoginTest.loginAs("mai", "pwmai");
        Game.waitScreen(21);
        assertEquals("Bạn đã chơi quá 3h|Hãy giữ gìn sức khỏe", LoginTest.box(Game.current()));
    }
}
