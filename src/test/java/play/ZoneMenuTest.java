package play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ZoneMenuTest {
    /** S7: a promo code typed on the zone map goes to the server (404), whose answer (-404) is shown there; "Thoát" and yes end the MIDlet. */
    @Test
    public void promoCodeIsAnsweredAndExitEndsTheGame() throws Exception {
        Game.start();
        LoginTest.onZoneMap("khoa");
        Object screen = Game.current();
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.type("km100");
        Game.press(Game.FIRE);
        Game.until("the server's answer", () -> Game.scall("StringTable", "getString", 301).equals(LoginTest.box(screen)), 5000);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertEquals(6, ((Number) Game.sget("ZoneMapScreen", "state")).intValue());
        Game.press(Game.FIRE);
        Game.until("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
    }
}
