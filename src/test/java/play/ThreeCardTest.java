package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import server.GameServer;
import server.GamesService;
import server.PacketIn;
import server.PacketOut;

public class ThreeCardTest {
    static final String CODE = "BC000101";

    /**
     * G5 at a three-card table dealt by binh: a side bet with chi while bets are open (200 → 201
     * → 202 → 203), the cards opened one by one after 213, done (309); when every hand is open the
     * results (311) show and the money moves as the totals say; then the lobby.
     */
    @Test
    public void sideBetOpenCardsAndResults() throws Exception {
        GamesService.betSeconds = 8;
        Game.start();
        Peer binh = Hall.seat("binh", 333, CODE);
        Hall.pickGame("anh", 17);
        Hall.firstTable();
        Peer chi = Hall.seat("chi", 333, CODE);
        GamesService.Table t = Hall.table(CODE);
        Hall.ready(binh, 333, CODE);
        Hall.ready(chi, 333, CODE);
        Hall.pressReady();
        Hall.waitView(Hall.GAME);
        Game.until("the betting phase", () -> ((Number) Game.sget("GameController", "phase")).intValue() == 5, 5000);

        Hall.menu("Cược biên");
        Game.press(Game.FIRE);
        Game.type("500");
        Game.press(Game.FIRE);
        PacketIn offer = chi.await(201).body;
        assertEquals(1, offer.readByte());
        assertEquals(2, offer.readByte());
        chi.send(333, 202, new PacketOut().writeByte(1).writeBoolean(true).writeInt(1).writeString(CODE).writeString("anh").writeLong(500).writeString("chi"));
        Game.until("the side bet", () -> {
            java.util.Vector<?> bets = (java.util.Vector<?>) Game.sget("GameController", "outgoingEvents");
            return bets != null && bets.contains("chi");
        }, 5000);
        Game.press(Game.SOFT_RIGHT);

        Hall.waitKey(1, "Mở thêm");
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Hall.waitKey(1, "Xong");
        Game.press(Game.FIRE);
        Game.until("anh done", () -> t.done.contains("anh"), 5000);
        for (Peer p : new Peer[]{binh, chi}) {
            p.send(333, 309, new PacketOut().writeInt(1).writeString(CODE).writeString(p == binh ? "binh" : "chi"));
        }
        Game.until("the results", () -> ((Number) Game.sget("GameController", "phase")).intValue() == 2, 10000);
        int anh = total(t.hands.get("anh"));
        long expected = 100000 + Integer.compare(anh, total(t.hands.get("binh"))) * 100L
                + Integer.compare(anh, total(t.hands.get("chi"))) * 500L;
        assertEquals(expected, GameServer.accounts.get("anh").gold);
        assertTrue(Hall.message().startsWith("anh"));
        // a side bet that ties moves no money, and the results name no side bet then
        assertEquals(anh != total(t.hands.get("chi")), Hall.message().contains("cược biên"));
        Hall.waitView(Hall.LOBBY);
        assertTrue(Hall.running());
        binh.close();
        chi.close();
    }

    static int total(List<Integer> hand) {
        int sum = 0;
        for (int c : hand) {
            sum += c / 4;
        }
        return sum % 10 == 0 ? 10 : sum % 10;
    }
}
