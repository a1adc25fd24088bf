package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.PacketOut;

/** P1: the action wheel on map 0, with a second player (binh) standing beside the player (an). */
public class ActionWheelTest {
    private static Peer binh;
    private static int me;

    private static void ready() throws Exception {
        if (binh == null) {
            Panels.loginOnMap0("an", a -> a.sex = 0);
            binh = Panels.peerBeside("binh");
            me = server.GameServer.accounts.get("an").id;
        }
        Panels.idle();
    }

    private static Object other() throws Exception {
        return Game.call(Game.scall("PetManager", "getInstance"), "getAt", 0);
    }

    /** An emote (Cảm xúc, Khóc = 70) shows on the player and goes to the other client (418 → -418); the other's emote shows here. */
    @Test
    public void emotesShowOnBothClients() throws Exception {
        ready();
        Panels.wheel(0, 0);
        assertEquals(5, ((Number) Game.get(MapNav.player(), "emote")).intValue());
        Peer.Frame f = binh.await(-418);
        assertEquals(Panels.num(null, "exitEventId"), f.body.readInt());
        assertEquals(me, f.body.readInt());
        assertEquals(70, f.body.readInt());
        binh.send(8, 418, new PacketOut().writeInt(71));
        Game.until("binh's emote", () -> ((Number) Game.get(other(), "emote")).intValue() == 1, 5000);
    }

    /** Fight (Giao dịch, Đánh = 54): the cloud covers the player and the challenge reaches binh (426); kiss (53) chases binh of the other sex and reaches him (425). */
    @Test
    public void fightAndKissReachTheNearbyPlayer() throws Exception {
        ready();
        int binhId = server.GameServer.accounts.get("binh").id;
        Panels.wheel(5, 4);
        assertTrue((Boolean) Game.get(MapNav.player(), "hidden"));
        Peer.Frame f = binh.await(426);
        f.body.readInt();
        assertEquals(me, f.body.readInt());
        assertEquals(binhId, f.body.readInt());
        Game.until("the cloud to go", () -> !(Boolean) Game.get(MapNav.player(), "hidden"), 5000);
        Panels.wheel(5, 3);
        f = binh.await(425);
        f.body.readInt();
        assertEquals(me, f.body.readInt());
        assertEquals(binhId, f.body.readInt());
        Game.until("the kiss to end", () -> ((Number) Game.get(MapNav.player(), "mode")).intValue() == 0, 10000);
    }

    /** A tired player (over 80) may not fight: the message says so and nothing goes to the server. */
    @Test
    public void aTiredPlayerMayNotFight() throws Exception {
        ready();
        Game.sset("GameScreen", "staminaPercent", 81);
        try {
            Panels.wheel(5, 4);
            assertEquals(Game.scall("StringTable", "getString", 270), Panels.message());
            assertEquals(7, Panels.mode());
            Game.press(Game.SOFT_RIGHT);
            assertEquals(1, Panels.mode());
        } finally {
            Game.sset("GameScreen", "staminaPercent", 0);
        }
    }
}
