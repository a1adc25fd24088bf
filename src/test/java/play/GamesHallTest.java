package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;

public class GamesHallTest {
    /** G1: the town NPC's card-game spot opens the room list on the map; a room opens its table grid; back from it the map asks for the room list again; quick join seats the player at the open table where someone waits. */
    @Test
    public void pickTheCardGameEnterARoomAndQuickJoin() throws Exception {
        Game.start();
        Peer binh = Hall.seat("binh", 33, "TL000103");
        Hall.pickGame("anh", 14);
        assertEquals(33, ((Number) Game.sget("GameConfig", "mode")).intValue());
        Hall.firstRoom();
        Game.press(Game.SOFT_RIGHT);
        Game.waitScreen(4);
        Panels.waitMode(12);
        Hall.firstRoom();
        assertEquals(1, ((Number) Game.sget("GameConfig", "roomNumber")).intValue());
        assertEquals(6, ((Object[]) Game.sget("ItemGridView", "items")).length);
        Hall.menu(Hall.text(162));
        Hall.waitView(Hall.LOBBY);
        assertTrue(Hall.table("TL000103").seats.contains(GameServer.accounts.get("anh")));
        assertEquals("TL000103", Game.sget("GameConfig", "currentRequest"));
        assertEquals(2, ((Number) Game.sget("GameConfig", "playerCount")).intValue());
        binh.close();
    }

    /** Select on the games hall's table grid with no table in its list does nothing. */
    @Test
    public void anEmptyTableGridIgnoresSelect() throws Exception {
        Game.start();
        Object before = Game.sget("GameConfig", "screen");
        Object hall = Game.cls("GameMain").getConstructor().newInstance();
        try {
            Game.sset("ItemGridView", "items", java.lang.reflect.Array.newInstance(Game.cls("EventRecord"), 0));
            Object view = Game.cls("ItemGridView").getConstructor().newInstance();
            Game.call(view, "reset");
            Game.call(view, "handleKey", 18);
            assertTrue(!(Boolean) Game.get(hall, "messageShown"));
        } finally {
            Game.sset("GameConfig", "screen", before);
            Game.sset("ItemGridView", "items", null);
        }
    }
}
