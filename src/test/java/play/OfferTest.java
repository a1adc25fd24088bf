package play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import server.PacketOut;

/** P8: the yes / no offer on the map: binh, at a card table, invites an who walks the town (map 301). */
public class OfferTest {
    @Test
    public void acceptingATableInvitationSeatsThePlayer() throws Exception {
        Panels.loginOnMap0("an", a -> { });
        MapNav.go(301, 4);
        Peer binh = Peer.player("binh");
        String table = "TL000101";
        binh.send(33, 302, new PacketOut().writeInt(0).writeString(table).writeString(""));
        binh.await(315);
        binh.send(33, 121, new PacketOut().writeString(table).writeInt(server.GameServer.accounts.get("an").id));
        Panels.waitMode(45);
        assertEquals(33, ((Number) Game.sget("OfferInfo", "itemId")).intValue());
        Game.press(Game.SOFT_LEFT);
        Game.waitScreen(23);
        Game.until("an seated", () -> server.GamesService.tables.get(table).seats.contains(server.GameServer.accounts.get("an")), 5000);
    }
}
