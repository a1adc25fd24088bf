package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** H3: the salon (map 900, from map 300) dresses a copy of the avatar with the item shown, then buys it. */
public class SalonTest {
    @Test
    public void showsTheHairOnTheAvatarThenBuysIt() throws Exception {
        Game.start();
        Game.newPlayer("an");
        server.Account me = server.GameServer.accounts.get("an");
        me.gold = 1000;
        MapNav.enterZone(3);
        MapNav.stepOn(12);
        MapNav.arrived(900);
        MapNav.stepOn(5);
        Object gs = Game.current();
        Game.until("the salon", () -> MapNav.num(gs, "mode") == 31, 10000);
        // The first item, "Tóc xoăn" (id 30, hair): its sheet (50 px wide) comes from the server (105)
        Object item = ((Object[][]) Game.get(Game.get(gs, "salonMenu"), "groups"))[0][0];
        assertEquals(30, MapNav.num(item, "itemId"));
        Game.until("the hair's sheet", () -> ((Number) Game.call(Game.get(item, "icon"), "getWidth")).intValue() == 50, 5000);
        Object sheet = Game.get(item, "icon");
        Object preview = Game.get(Game.get(gs, "salonMenu"), "slotPanel");
        Game.until("the hair on the preview", () -> ((Object[]) Game.get(preview, "images"))[5] == sheet, 5000);
        assertNotSame(sheet, ((Object[]) Game.get(MapNav.player(), "images"))[5]);
        Game.press(Game.FIRE);
        Game.until("the xu taken", () -> me.gold == 800, 5000);
        Game.until("the hair worn", () -> ((Object[]) Game.get(MapNav.player(), "images"))[5] == sheet, 5000);
        synchronized (server.GameServer.LOCK) {
            assertEquals(30, server.PlayerService.of(me).items.get(0).id);
            assertTrue(server.PlayerService.of(me).items.get(0).worn);
        }
        // A salon with no item opens, and its keys (up and down change the group) return
        Game.within("the empty salon", 5000, () -> {
            Object items = java.lang.reflect.Array.newInstance(Game.cls("ShopItem"), 0);
            Object empty = Game.cls("ShopScreen").getConstructor(items.getClass(), Game.cls("Pet2")).newInstance(items, MapNav.player());
            Game.call(empty, "handleKey", 12);
            return Game.call(empty, "handleKey", 13);
        });
    }
}
