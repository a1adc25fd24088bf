package play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import server.PacketOut;

/** P8: the yes / no offer on the map: binh, at a card table, invites an who walks the town (map 301); seated and not ready, an leaves when the lobby's countdown ends. */
public class OfferTest {
    @Test
    public void acceptingATableInvitationSeatsThePlayer() throws Exception {
        server.GamesService.readySeconds = 6;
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
        // A frame slower than a second over the ready countdown's end (1 s left, then 2.5 s): the
        // countdown still ends, and the player who is not ready leaves the table (310).
        Object countdown = Game.sget("PageMenu", "countdownView");
        Object screens = Game.get(Game.sget("Core.GameCore", "instance"), "screenManager");
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            synchronized (screens) {
                if ((Boolean) Game.get(countdown, "running") && ((Number) Game.get(countdown, "remainingSeconds")).intValue() == 1) {
                    Thread.sleep(2500);
                    break;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the countdown never had 1 s left");
            }
            Thread.sleep(20);
        }
        Game.until("the countdown's end", () -> !(Boolean) Game.get(countdown, "running"), 5000);
        Game.until("an gone", () -> !server.GamesService.tables.get(table).seats.contains(server.GameServer.accounts.get("an")), 5000);
    }
}
