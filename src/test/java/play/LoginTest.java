package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest {
    /** S3 and S2: register a new account, log in with it, create the character, reach the zone map. */
    @Test
    public void newPlayerRegistersLogsInAndCreatesACharacter() throws Exception {
        Game.start();
        Game.newPlayer("anh");
        assertEquals(21, Game.screen());
        assertTrue(((server.Account) server.GameServer.accounts.get("anh")).hasCharacter);
    }
}
