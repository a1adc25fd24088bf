/*
 * Gives an (level 2, 900 xu) and binh (level 5, 100 xu) opposite orders on the two keys, then
 * reads the ranking box twice: on map 0 by level, where binh leads, and in the farm village by xu,
 * where an leads. The reversed order shows that each list sorts by its own value.
 */
package play;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** P6: the rankings made from the accounts, on map 0 (spot 19, by level: 124) and in the farm village (spot 28, by xu: 110). */
public class RankingTest {
    /**
     * The asserts read rows 1 and 2 of this list.
     */
    private static Vector lines() throws Exception {
        return (Vector) Game.get(Game.get(Panels.screen(), "noticeBox"), "items");
    }

    @Test
    public void theRankingsListBothPlayersInOrder() throws Exception {
        Panels.loginOnMap0("an", a -> {
            a.level = 2;
            a.gold = 900;
        });
        // binh's connection closes, but his account stays in GameServer.accounts, which the
        // rankings read.
        Peer.player("binh").close();
        server.Account binh = server.GameServer.accounts.get("binh");
        binh.level = 5;
        binh.gold = 100;
        MapNav.stepOn(19);
        Panels.waitMode(20);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Panels.waitMode(42);
        assertEquals("binh  5", lines().elementAt(1));
        assertEquals("an  2", lines().elementAt(2));
        assertEquals(15, Game.get(Game.get(Panels.screen(), "noticeBox"), "lineHeight"));
        // Fire returns to the spot's menu (mode 20), and the right soft key returns to the map
        // (mode 1), before the next step onto spot 0.
        Game.press(Game.FIRE);
        Panels.waitMode(20);
        Game.press(Game.SOFT_RIGHT);
        Panels.waitMode(1);
        MapNav.stepOn(0);
        Game.waitScreen(21);
        MapNav.enterZone(5);
        Panels.waitMode(25);                                  // the village's own list of the richest farms
        Panels.idle();
        MapNav.stepOn(28);
        Panels.waitMode(42);
        assertEquals("an  900", lines().elementAt(1));
        assertEquals("binh  100", lines().elementAt(2));
    }
}
