package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;
import server.GamesService;
import server.PacketOut;

public class CaroTest {
    static final String CODE = "CA000101";

    /** G4: caro from the town NPC: moves in turn (309), five in a row wins (311): result, money, back to the lobby. */
    @Test
    public void fiveInARowWins() throws Exception {
        Game.start();
        Peer binh = Hall.round(37, 15, CODE);
        GamesService.Table t = Hall.table(CODE);
        assertEquals(37, ((Number) Game.sget("GameConfig", "mode")).intValue());
        Hall.waitView(Hall.GAME);
        for (int i = 0; i < 5; i++) {
            if (i > 0 || t.turn.equals("binh")) {
                binh.send(37, 309, new PacketOut().writeInt(1).writeString(CODE).writeString("binh").writeInt(100 + 2 * i));
                binh.await(309);
            }
            Game.until("anh's turn", () -> "anh".equals(Game.sget("CardTable", "currentPlayerName"))
                    && Hall.text(183).equals(Hall.keys()[1]), 15000);
            if (i > 0) {
                Game.press(Game.RIGHT);
            }
            Game.press(Game.FIRE);
            binh.await(309);
        }
        assertEquals(0, t.cells[204]);
        Hall.waitView(Hall.LOBBY);
        assertEquals("anh " + Hall.text(243) + "|+100", Hall.message());
        assertEquals(100100, GameServer.accounts.get("anh").gold);
        assertEquals(99900, GameServer.accounts.get("binh").gold);
        assertTrue(Hall.running());
        binh.close();
    }
}
