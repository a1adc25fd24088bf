package play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZoneMapTest {
    /** S6: the cursor moves over the zones; a locked zone offers activation by SMS, which the stand-in leaves unpaid; an open zone is entered through the curtain (22) to the map (4). */
    @Test
    public void lockedZoneOffersSmsAndAnOpenZoneIsEntered() throws Exception {
        Game.start();
        server.ZoneService.lockedZones.add(5);
        server.Account a = LoginTest.onZoneMap("em");
        Object screen = Game.current();
        // The zone grid is {{2, 3}, {5, 0}}; the cursor starts on zone 0.
        int[] keys = {Game.UP, Game.LEFT, Game.DOWN};
        int[] zones = {3, 2, 5};
        for (int i = 0; i < keys.length; i++) {
            Game.press(keys[i]);
            assertEquals(zones[i], Game.get(screen, "currentZone"));
        }
        // Zone 5 is locked for this account (the server's setting, sent in -6): fire offers activation by SMS; yes sends it.
        Game.press(Game.FIRE);
        Game.until("the activation offer", () -> ((Number) Game.sget("ZoneMapScreen", "state")).intValue() == 7, 5000);
        assertEquals("Bạn phải kích hoạt tài khoản|để vào khu vực này|Gửi tin nhắn kích hoạt?", LoginTest.box(screen));
        Game.press(Game.SOFT_LEFT);
        assertEquals(Game.scall("StringTable", "getString", 48) + "|Vui lòng thoát game và đăng nhập lại", LoginTest.box(screen));
        Thread.sleep(500);
        assertEquals(0, a.zones[5]);
        assertEquals(0, ((byte[]) Game.sget("ZoneMapScreen", "zoneActivated"))[5]);
        // Zone 0 is open: fire shows the curtain, then the map screen on map 0.
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.waitScreen(22);
        Game.waitScreen(4);
        assertEquals(0, Game.sget("GameState", "currentMapId"));
    }
}
