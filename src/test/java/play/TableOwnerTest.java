package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;
import server.PacketIn;

public class TableOwnerTest {
    /**
     * G2 as the table's owner: the invite list with nobody to invite (its fire key does nothing),
     * set the stake (305 → 312), a password (122 → -122), invite a
     * player who sits nowhere (120 → -120 list, 121 → -121 reaches that player), send a player
     * away (320 → -320), then leave the table (310 → 316, back to the table grid).
     */
    @Test
    public void stakePasswordInviteKickAndLeave() throws Exception {
        Game.start();
        Hall.pickGame("anh", 14);
        Hall.firstTable();
        Peer binh = Hall.seat("binh", 33, "TL000101");
        Game.until("binh seated", () -> ((Number) Game.sget("GameConfig", "playerCount")).intValue() == 2, 5000);

        Hall.menu(Hall.text(198));
        Hall.waitView(Hall.INVITE);
        assertEquals(0, ((Number) Game.sget("CardList", "count")).intValue());
        // the fire key as the canvas hands it to the hall's screen, which logs and drops what a key throws
        synchronized (MapNav.manager()) {
            Game.call(Hall.screen(), "handleKey", 18);
        }
        Game.press(Game.SOFT_RIGHT);
        Hall.waitView(Hall.LOBBY);
        Peer chi = Peer.player("chi");

        Hall.menu(Hall.text(197));
        Game.type("0");
        Game.press(Game.FIRE);
        binh.await(312);
        assertEquals(10000, Hall.table("TL000101").stake);

        Hall.menu(Hall.text(199));
        Game.type("abc");
        Game.press(Game.FIRE);
        Game.until("the password notice", () -> (Boolean) Game.sget("GameConfig", "hasPassword"), 5000);
        assertEquals("abc", Hall.table("TL000101").password);
        Game.press(Game.SOFT_RIGHT);

        Hall.menu(Hall.text(198));
        Hall.waitView(Hall.INVITE);
        assertEquals(1, ((Number) Game.sget("CardList", "count")).intValue());
        assertEquals("chi", ((String[]) Game.sget("CardList", "names"))[0]);
        Game.press(Game.FIRE);
        PacketIn invite = chi.await(-121).body;
        assertEquals(2, invite.readInt());
        assertEquals("TL000101", invite.readString());
        assertEquals("anh", invite.readString());
        Game.press(Game.SOFT_RIGHT);
        Hall.waitView(Hall.LOBBY);

        Hall.menu(Hall.text(196));
        Game.press(Game.FIRE);
        binh.await(-320);
        Game.until("binh sent away", () -> !Hall.table("TL000101").seats.contains(GameServer.accounts.get("binh")), 5000);

        Game.press(Game.SOFT_RIGHT);
        Hall.waitView(Hall.GRID);
        assertTrue(Hall.table("TL000101").seats.isEmpty());
        assertTrue(Hall.running());
        binh.close();
        chi.close();
    }
}
