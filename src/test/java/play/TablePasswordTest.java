/*
 * Drives the client through the hall to a table that another peer has password-protected, then
 * checks two attempts. A wrong password keeps the password box open, the client on the grid view
 * and the player unseated. The right password then seats the player and leads to the lobby view.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;
import server.PacketOut;

public class TablePasswordTest {
    /** G1/G2: a table with a password asks for it (315 state 4); a wrong one is refused and asked again, the right one seats the player. */
    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Game.start();
        Peer binh = Hall.seat("binh", 33, "TL000102");
        // The password travels encoded with the client's StringCodec. Waiting for -122 makes sure
        // the table has its password before anh looks for it.
        binh.send(33, 122, new PacketOut().writeString("TL000102").writeString(unnamed.StringCodec.encode("abc")));
        binh.await(-122);
        Hall.pickGame("anh", 14);
        Hall.firstRoom();
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.until("the password box", () -> Boolean.TRUE.equals(Game.get(Hall.screen(), "passwordEntry")), 10000);
        Game.type("xyz");
        Game.press(Game.FIRE);
        // Gives the server's answer to the wrong password time to arrive, so the checks below see
        // its effect and not the state before it.
        Thread.sleep(1500);
        assertTrue((Boolean) Game.get(Hall.screen(), "passwordEntry"));
        assertEquals(Hall.GRID, Hall.view());
        assertFalse(Hall.table("TL000102").seats.contains(GameServer.accounts.get("anh")));
        Game.type("abc");
        Game.press(Game.FIRE);
        Hall.waitView(Hall.LOBBY);
        assertTrue(Hall.table("TL000102").seats.contains(GameServer.accounts.get("anh")));
        binh.close();
    }
}
