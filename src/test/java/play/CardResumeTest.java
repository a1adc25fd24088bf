package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GamesService;

public class CardResumeTest {
    static final String CODE = "TL000101";

    /** G3 resume: the link drops in a round; the server plays the player's turns meanwhile; back at the table (302) the client gets 315 and 319 and plays on with its hand. */
    @Test
    public void backAtTheTableTheRoundResumes() throws Exception {
        Game.start();
        Peer binh = Hall.round(33, 14, CODE);
        GamesService.Table t = Hall.table(CODE);
        Hall.waitView(Hall.GAME);

        synchronized (MapNav.manager()) {
            Game.scall("NetSender", "disconnect");
            Game.scall("PacketSender", "returnToLobby");
        }
        Game.until("anh away", () -> t.away.contains("anh"), 5000);
        Game.press(Game.SOFT_RIGHT);
        Game.login("anh", "pwanh");
        MapNav.enterZone(3);
        MapNav.go(301, 4);
        MapNav.stepOn(14);
        Panels.waitMode(12);
        Hall.firstRoom();
        Game.press(Game.FIRE);
        Hall.waitView(Hall.GAME);
        Game.until("the hand back", () -> ((Number) Game.sget("CardTable", "slotCount")).intValue() == t.hands.get("anh").size(), 5000);
        Game.until("the round resumed (319)", () -> (Boolean) Game.sget("GameConfig", "connected"), 5000);
        assertTrue(t.away.isEmpty());
        assertEquals(Hall.text(225), Hall.message());
        assertTrue(Hall.running());
        binh.close();
    }
}
