package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    /** S1: the host starts the MIDlet; the start screen leads to the login screen, with text from the string table. */
    @Test
    public void startsAtTheLoginScreenWithItsTexts() throws Exception {
        Game.start();
        assertEquals(20, Game.screen());
        assertEquals(240, ((Number) Game.sget("GameData", "screenWidth")).intValue());
        assertTrue(((String) Game.scall("StringTable", "getString", 10)).length() > 0);
        assertTrue(Game.sget("GameData", "backgroundImage") != null);
    }
}
