package play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServerListTest {
    /** S4: "Chọn máy chủ" fetches the list over HTTP from the address of the JAD, keeps it in RMS "srv" and offers it; fire picks a server. */
    @Test
    public void theListComesOverHttpAndIsOffered() throws Exception {
        Game.start();
        LoginTest.choose("Chọn máy chủ");
        Object screen = Game.current();
        Game.until("the list", () -> Boolean.TRUE.equals(Game.get(screen, "listOpen")), 10000);
        assertArrayEquals(new String[]{"Máy chủ 1"}, (String[]) Game.get(screen, "serverNames"));
        assertTrue(((String) Game.scall("RecordStorage", "readString", "srv")).startsWith("Máy chủ 1|2"));
        Game.press(Game.FIRE);
        assertEquals(false, Game.get(screen, "listOpen"));
        assertEquals(0, Game.get(screen, "server"));
    }

    /** S4: when the list cannot be fetched the login screen says so. */
    @Test
    public void anUnreachableListIsReported() throws Exception {
        Game.start();
        String base = (String) Game.sget("ServerConfig", "httpBase");
        Game.sset("ServerConfig", "httpBase", "http://127.0.0.1:1");
        try {
            LoginTest.choose("Chọn máy chủ");
            Game.until("the message", () -> "Không tải được danh sách máy chủ".equals(LoginTest.box(Game.current())), 10000);
        } finally {
            Game.sset("ServerConfig", "httpBase", base);
        }
        Game.press(Game.FIRE);
    }
}
