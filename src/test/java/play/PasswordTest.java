package play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import server.PacketOut;
import unnamed.StringCodec;

public class PasswordTest {
    /** S7: change password from the zone map's menu: a wrong old password or a new one under three characters is refused by the code; 407 changes it on the server, and the old one no longer logs in. */
    @Test
    public void passwordChangeChecksAndChanges() throws Exception {
        Game.start();
        server.Account a = LoginTest.onZoneMap("hai");
        Object screen = Game.current();
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(4, ((Number) Game.sget("ZoneMapScreen", "state")).intValue());
        fill(screen, "pwsai", "moi1", "moi1");
        assertEquals("Mật khẩu cũ không đúng", LoginTest.box(screen));
        fill(screen, "pwhai", "ab", "ab");
        assertEquals(Game.scall("StringTable", "getString", 38), LoginTest.box(screen));
        assertEquals("pwhai", a.password);
        // a hyphen, letters, a hyphen: each is a character of the password
        fill(screen, "pwhai", "m-oi-1", "m-oi-1");
        Game.until("the server's answer", () -> "Đã đổi mật khẩu".equals(LoginTest.box(screen)), 5000);
        assertEquals("m-oi-1", a.password);
        // Back on the login screen the form holds the new password; the next login needs it.
        LoginTest.dropLinks();
        assertEquals("m-oi-1", Game.call(((Object[]) Game.get(Game.current(), "fields"))[1], "getText"));
        try (Peer peer = new Peer()) {
            peer.send(13, 1, login("hai", "pwhai"));
            assertEquals(2, peer.await(-1).body.readInt());
            peer.send(13, 1, login("hai", "m-oi-1"));
            peer.await(-5);
        }
    }

    /**
     * Fields as the game makes them: a full number field (the amount's kind) takes no digit at its
     * start; a password field whose last typed character still shows takes a shorter text.
     */
    @Test
    public void aFieldTakesKeysAtItsEndsAndShorterText() throws Exception {
        Game.start();
        java.lang.reflect.Constructor<?> field = Game.cls("TextInput").getConstructor(String.class, int.class, int.class);
        Object amount = field.newInstance("", 3, 1);
        Game.call(amount, "focus");
        for (int key : new int[]{1, 2, 3, 14, 14, 14, 4}) {
            Game.call(amount, "handleKey", key, 0);
        }
        assertEquals("123", Game.call(amount, "getText"));
        Object password = field.newInstance("", 20, 2);
        Game.call(password, "focus");
        for (char c : "abc".toCharArray()) {
            Game.call(password, "handleKey", -1, (int) c);
        }
        Game.call(password, "setText", "x");
        assertEquals("x", Game.call(password, "getText"));
        assertEquals(1, ((String) Game.get(password, "maskedText")).length());
    }

    /** Types old, new and repeated password into the panel's three fields (down moves between them) and presses fire. */
    private static void fill(Object screen, String... values) throws Exception {
        Object panel = Game.get(screen, "passwordInput");
        String[] fields = {"oldPasswordField", "newPasswordField", "confirmPasswordField"};
        for (int i = 0; i < 3; i++) {
            Game.call(Game.get(panel, fields[i]), "setText", "");
            Game.type(values[i]);
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    private static PacketOut login(String name, String password) {
        return new PacketOut().writeString(StringCodec.encode(name)).writeString(StringCodec.encode(password))
                .writeInt(1).writeString("").writeInt(9554);
    }
}
