package play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegisterTest {
    /** S3: registering (2/13) a login name that is taken gets the code's message for -3; the account keeps its password. */
    @Test
    public void aTakenNameIsRefused() throws Exception {
        Game.start();
        LoginTest.player("dung");
        Game.register("dung", "pwkhac");
        Game.until("the server's answer", () -> LoginTest.box(Game.current()) != null
                && !Boolean.TRUE.equals(Game.get(Game.current(), "waiting")), 10000);
        assertEquals(Game.scall("StringTable", "getString", 254), LoginTest.box(Game.current()));
        assertEquals("pwdung", server.GameServer.accounts.get("dung").password);
    }
}
