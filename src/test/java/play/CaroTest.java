package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;
import server.GamesService;
import server.PacketOut;

public class CaroTest {
    static final String CODE = "CA000101";

    /**
     * G4: caro from the town NPC: moves in turn (309), five in a row wins (311): result, money, back to
     * the lobby. Results where the player is not among the names (a watcher) show nothing; results
     * where the player is named third show his points, as the second is shown.
     */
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

        Game.press(Game.SOFT_RIGHT);
        results(new String[]{"binh", "chi"}, new long[]{100, -100});
        assertEquals("", Hall.message());
        results(new String[]{"binh", "chi", "anh"}, new long[]{200, -100, -100});
        assertEquals("anh " + Hall.text(244) + "|-100", Hall.message());
        assertTrue(Hall.running());
        binh.close();
    }

    /** The caro results (311) as the client's handler gives them to the board, under the screens' lock; fails if they throw or never end. */
    static void results(String[] names, long[] changes) throws Exception {
        Object board = Game.scall("CaroBoard", "getInstance");
        Game.within("the results", 20000, () -> {
            synchronized (MapNav.manager()) {
                return Game.call(board, "applyResults", names.length, names, changes, new long[names.length], 2, new String[]{"anh", "binh"});
            }
        });
    }
}
