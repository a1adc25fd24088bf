package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import server.GameServer;
import server.GamesService;
import server.PacketOut;

public class CardResumeTest {
    static final String CODE = "TL000101";

    /**
     * G3 resume: the link drops in a round of three; after the new login the server plays the player's
     * turns and binh plays, which he, away from the table, is not sent; back at the table (302) the
     * client gets 315 and 319, shows no empty played slot and plays on with its hand.
     * chi passes: the player, who has not seen binh's cards, cannot play a card over them unchecked;
     * he may pass. binh plays out his hand: the player, who as after a new start has not seen the
     * deal, is shown the results (311).
     */
    @Test
    public void backAtTheTableTheRoundResumes() throws Exception {
        Game.start();
        Hall.pickGame("anh", 14);
        Hall.firstTable();
        Peer binh = Hall.seat("binh", 33, CODE);
        Peer chi = Hall.seat("chi", 33, CODE);
        Hall.ready(binh, 33, CODE);
        Hall.ready(chi, 33, CODE);
        Hall.pressReady();
        GamesService.Table t = Hall.table(CODE);
        Hall.waitView(Hall.GAME);

        synchronized (MapNav.manager()) {
            Game.scall("NetSender", "disconnect");
            Game.scall("PacketSender", "returnToLobby");
            Game.sset("GameConfig", "resultsPending", false);
        }
        Game.until("anh away", () -> t.away.contains("anh"), 5000);
        Game.press(Game.SOFT_RIGHT);
        Game.login("anh", "pwanh");
        // after the new login, binh plays (after anh's lowest card if anh leads, or after chi passes), and chi is next
        for (int i = 0; i < 4 && !binhPlayedChiNext(t); i++) {
            if (turn(t, "binh")) {
                binh.send(33, 309, new PacketOut().writeInt(1).writeString(CODE).writeString("binh").writeInt(1)
                        .writeBytes(new byte[]{(byte) (int) t.hands.get("binh").get(0)}));
                Game.until("binh's play", () -> !turn(t, "binh"), 5000);
            } else {
                pass(t, chi, "chi");
            }
        }
        MapNav.enterZone(3);
        MapNav.go(301, 4);
        MapNav.stepOn(14);
        Panels.waitMode(12);
        Hall.firstRoom();
        Game.press(Game.FIRE);
        Hall.waitView(Hall.GAME);
        Game.until("the hand back", () -> ((Number) Game.sget("CardTable", "slotCount")).intValue() == t.hands.get("anh").size(), 5000);
        Game.until("the round resumed (319)", () -> (Boolean) Game.sget("GameConfig", "playing"), 5000);
        assertTrue(t.away.isEmpty());
        Object[] played = (Object[]) Game.get(Game.scall("CardTable", "getInstance"), "playedSlots");
        assertTrue(played == null || !Arrays.asList(played).contains(null));
        assertEquals(Hall.text(225), Hall.message());
        Game.press(Game.SOFT_RIGHT);

        int cards = t.hands.get("anh").size();
        pass(t, chi, "chi");
        Game.until("anh's turn", () -> "anh".equals(Game.sget("CardTable", "currentPlayerName")) && !"".equals(Hall.keys()[1]), 5000);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.until("the pass question", () -> Hall.message().equals(Hall.text(214)), 5000);
        Game.press(Game.SOFT_LEFT);
        Game.until("anh's pass", () -> turn(t, "binh"), 5000);
        assertEquals(cards, t.hands.get("anh").size());
        assertTrue(Hall.running());

        CardGameTest.playOut(binh, t.hands.get("binh"));
        Game.until("the results", () -> Hall.message().startsWith("anh|"), 5000);
        binh.close();
        chi.close();
    }

    /** Whose turn it is at the server's table, read under the server's lock. */
    static boolean turn(GamesService.Table t, String name) {
        synchronized (GameServer.LOCK) {
            return name.equals(t.turn);
        }
    }

    static boolean binhPlayedChiNext(GamesService.Table t) {
        synchronized (GameServer.LOCK) {
            return "chi".equals(t.turn) && "binh".equals(t.lastPlayer);
        }
    }

    static void pass(GamesService.Table t, Peer p, String name) throws Exception {
        p.send(33, 304, new PacketOut().writeInt(1).writeString(CODE).writeString(name));
        Game.until(name + "'s pass", () -> !turn(t, name), 5000);
    }
}
