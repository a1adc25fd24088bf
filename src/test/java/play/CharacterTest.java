package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CharacterTest {
    /** S3, S2, S5: register, log in, pick each part of the character with the keys and send it (7/1); -7 opens the zone map. */
    @Test
    public void newPlayerPicksEveryPartOfTheCharacter() throws Exception {
        Game.start();
        Game.register("chi", "pwchi");
        Game.until("registration", () -> !Boolean.TRUE.equals(Game.get(Game.current(), "registering")), 10000);
        Game.press(Game.FIRE);
        Game.login("chi", "pwchi");
        Game.waitScreen(18);
        Object screen = Game.current();
        // Sex first (changing it resets the parts); up from the first row wraps to the last (pants);
        // right gives each part its other value.
        Game.press(Game.RIGHT);
        for (int row = 4; row > 0; row--) {
            Game.press(Game.UP);
            assertEquals(row, Game.get(screen, "selectedRow"));
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.waitScreen(21);
        server.Account a = server.GameServer.accounts.get("chi");
        assertTrue(a.hasCharacter);
        assertEquals("sex hair eyes shirt pants", "1 1 1 1 1",
                a.sex + " " + a.hair + " " + a.eyes + " " + a.shirt + " " + a.pants);
    }
}
