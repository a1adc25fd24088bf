package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;
import server.PacketOut;

public class TableInviteTest {
    /** G2 invite seen from the invited side: in the hall (the table grid), away from a table, the invitation (-121) asks; yes sits the player at that table (302). */
    @Test
    public void anInvitationAcceptedSeatsThePlayer() throws Exception {
        Game.start();
        Peer binh = Hall.seat("binh", 33, "TL000104");
        Hall.pickGame("anh", 14);
        Hall.firstRoom();
        binh.send(33, 121, new PacketOut().writeString("TL000104").writeInt(GameServer.accounts.get("anh").id));
        Game.until("the invitation", () -> Hall.message().startsWith("binh" + Hall.text(234)), 5000);
        Game.press(Game.SOFT_LEFT);
        Hall.waitView(Hall.LOBBY);
        assertEquals("TL000104", Game.sget("GameConfig", "currentRequest"));
        assertTrue(Hall.table("TL000104").seats.contains(GameServer.accounts.get("anh")));
        binh.close();
    }
}
