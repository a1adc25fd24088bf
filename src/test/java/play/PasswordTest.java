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
        fill(screen, "pwhai", "moi1", "moi1");
        Game.until("the server's answer", () -> "Đã đổi mật khẩu".equals(LoginTest.box(screen)), 5000);
        assertEquals("moi1", a.password);
        // Back on the login screen the form holds the new password; the next login needs it.
        LoginTest.dropLinks();
        assertEquals("moi1", Game.call(((Object[]) Game.get(Game.current(), "fields"))[1], "getText"));
        try (Peer peer = new Peer()) {
            peer.send(13, 1, login("hai", "pwhai"));
            assertEquals(2, peer.await(-1).body.readInt());
            peer.send(13, 1, login("hai", "moi1"));
            peer.await(-5);
        }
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
