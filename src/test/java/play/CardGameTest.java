package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import server.GameServer;
import server.GamesService;
import server.PacketIn;
import server.PacketOut;

public class CardGameTest {
    static final String CODE = "TL000101";

    /**
     * G3: both players ready, the countdown ends in a deal (313); the player plays what the hint
     * picks (309) and picks one more card before the play comes back: the play shows on the table;
     * he passes after confirming (304); the other player runs out of cards: the results
     * (311) show the loss, move the money, and the table goes back to the lobby.
     */
    @Test
    public void dealPlayPassAndResults() throws Exception {
        Game.start();
        Peer binh = Hall.round(33, 14, CODE);
        GamesService.Table t = Hall.table(CODE);
        Hall.waitView(Hall.GAME);
        assertEquals(13, slots());

        if (t.turn.equals("binh")) {
            play(binh, t.hands.get("binh").get(0));
        }
        myTurn();
        // the server is held while anh plays, then picks one more card: the play comes back after that
        synchronized (GameServer.LOCK) {
            Game.press(Game.SOFT_RIGHT);
            Game.press(Game.FIRE);
            for (int i = 0; i < 13 && (Boolean) Game.get(hand()[cursor()], "locked"); i++) {
                Game.press(Game.RIGHT);
            }
            Game.press(Game.UP);
        }
        PacketIn in = binh.await(309).body;
        in.readInt();
        in.readString();
        in.readString();
        in.readInt();
        byte[] played = in.readBytes();
        Game.until("anh's play on the table", () -> Arrays.equals(played, table()), 5000);
        Game.until("anh's play", () -> t.hands.get("anh").size() < 13 && "binh".equals(t.turn), 5000);
        Game.until("the played cards leave the hand", () -> slots() == t.hands.get("anh").size(), 5000);
        Game.press(Game.SOFT_RIGHT);

        List<Integer> left = t.hands.get("binh");
        play(binh, left.get(left.size() - 1));
        myTurn();
        Game.press(Game.FIRE);
        Game.until("the pass question", () -> Hall.message().equals(Hall.text(214)), 5000);
        Game.press(Game.SOFT_LEFT);
        binh.await(304);
        assertEquals("binh", t.turn);

        playOut(binh, left);
        Game.until("the result", () -> Hall.message().startsWith("anh|"), 5000);
        assertEquals("anh|-100", Hall.message());
        assertEquals(99900, GameServer.accounts.get("anh").gold);
        assertEquals(100100, GameServer.accounts.get("binh").gold);
        Game.press(Game.SOFT_RIGHT);
        Hall.waitView(Hall.LOBBY);
        assertTrue(Hall.running());
        binh.close();
    }

    static int slots() throws Exception {
        return ((Number) Game.sget("CardTable", "slotCount")).intValue();
    }

    static Object[] hand() throws Exception {
        return (Object[]) Game.sget("CardTable", "slots");
    }

    static int cursor() throws Exception {
        return ((Number) Game.get(Game.scall("CardTable", "getInstance"), "cursorIndex")).intValue();
    }

    /** The cards shown played on the table. */
    static byte[] table() throws Exception {
        Object[] cards = (Object[]) Game.get(Game.scall("CardTable", "getInstance"), "playedSlots");
        byte[] out = new byte[cards.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((Number) Game.get(cards[i], "iconIndex")).intValue();
        }
        return out;
    }

    static void play(Peer p, int card) throws Exception {
        p.send(33, 309, new PacketOut().writeInt(1).writeString(CODE).writeString("binh").writeInt(1).writeBytes(new byte[]{(byte) card}));
        p.await(309);
    }

    /** binh plays the cards left in his hand all at once. */
    static void playOut(Peer binh, List<Integer> left) throws Exception {
        byte[] rest = new byte[left.size()];
        for (int i = 0; i < rest.length; i++) {
            rest[i] = (byte) (int) left.get(i);
        }
        binh.send(33, 309, new PacketOut().writeInt(1).writeString(CODE).writeString("binh").writeInt(4).writeBytes(rest));
    }

    /** Waits until the dealt hand is down and the turn (with its label) is the player's. */
    static void myTurn() throws Exception {
        Game.until("anh's turn", () -> "anh".equals(Game.sget("CardTable", "currentPlayerName"))
                && !(Boolean) Game.sget("CardTable", "dealAnimating") && !"".equals(Hall.keys()[1]), 15000);
    }
}
