package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;
import server.GamesService;
import server.PacketIn;
import server.PacketOut;

public class CardTurnTimerTest {
    static final String CODE = "TL000101";

    /**
     * G3 turn timer: when the player's 20 s run out the client acts alone: it leads its lowest
     * card if the turn must lead, else it passes (304). Then the player leaves the round (asked
     * first, 310): the other player wins it (311) and the player is back at the table grid.
     */
    @Test
    public void theTurnTimerPlaysOrPassesAndLeavingLoses() throws Exception {
        Game.start();
        Peer binh = Hall.round(33, 14, CODE);
        GamesService.Table t = Hall.table(CODE);
        binh.await(313);
        int lowest = t.hands.get("anh").get(0);
        boolean leads = t.turn.equals("anh");
        if (!leads) {
            binh.send(33, 309, new PacketOut().writeInt(1).writeString(CODE).writeString("binh").writeInt(1)
                    .writeBytes(new byte[]{(byte) (int) t.hands.get("binh").get(0)}));
        }
        PacketIn in = awaitLong(binh, leads ? 309 : 304, "anh");
        if (leads) {
            assertEquals(1, in.readInt());
            assertEquals(lowest, in.readBytes()[0]);
            assertEquals(12, t.hands.get("anh").size());
        } else {
            assertEquals("binh", in.readString());
            assertEquals(13, t.hands.get("anh").size());
        }
        Hall.menu(Hall.text(195));
        Game.until("the leave question", () -> Hall.message().startsWith(Hall.text(195)), 5000);
        Game.press(Game.SOFT_LEFT);
        Hall.waitView(Hall.GRID);
        binh.await(311);
        assertEquals(99900, GameServer.accounts.get("anh").gold);
        assertEquals(100100, GameServer.accounts.get("binh").gold);
        assertTrue(Hall.running());
        binh.close();
    }

    /** The next frame of that command sent by that player, waiting out the 20-s turn. */
    static PacketIn awaitLong(Peer p, int cmd, String player) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            try {
                PacketIn in = p.await(cmd).body;
                in.readInt();
                in.readString();
                if (in.readString().equals(player)) {
                    return in;
                }
            } catch (AssertionError e) {
                // the turn runs on
            }
        }
        throw new AssertionError("no " + cmd + " from " + player);
    }
}
