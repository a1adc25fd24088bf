package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import server.PlayerService;

/** H1: the grid shop opened from its map spot: browse, buy with xu or ngọc, the currency choice, the refusal. */
public class ShopTest {
    static server.Account me;

    @BeforeClass
    public static void player() throws Exception {
        Game.start();
        Game.newPlayer("an");
        MapNav.enterZone(0);
        me = server.GameServer.accounts.get("an");
    }

    /** Walks onto the shop's spot and waits for the shop grid (mode 4). */
    static Object openShop(int map, int spot) throws Exception {
        MapNav.go(map, spot);
        MapNav.stepOn(spot);
        Object gs = Game.current();
        Game.until("the shop", () -> MapNav.num(gs, "mode") == 4, 10000);
        return gs;
    }

    static void close(Object gs) throws Exception {
        Game.press(Game.SOFT_RIGHT);
        Game.until("the map", () -> MapNav.num(gs, "mode") == 1, 5000);
    }

    static boolean inBag(server.Account a, int itemId) {
        synchronized (server.GameServer.LOCK) {
            for (PlayerService.Item item : PlayerService.of(a).items) {
                if (item.id == itemId) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void buysWithXuAndAsksTheCurrencyWhenBothPricesAreSet() throws Exception {
        me.gold = 1000;
        me.coin = 10;
        Object gs = openShop(0, 5);
        Game.press(Game.FIRE);                               // flowers: 100 xu only
        Game.until("the xu taken", () -> me.gold == 900, 5000);
        assertTrue(inBag(me, 20));
        Game.press(Game.RIGHT);                              // candy: 50 xu or 2 ngọc
        Game.press(Game.FIRE);
        Game.until("the currency menu", () -> MapNav.num(gs, "mode") == 6, 5000);
        Game.press(Game.DOWN);                               // "Trả bằng ngọc"
        Game.press(Game.FIRE);
        Game.until("the ngọc taken", () -> me.coin == 8, 5000);
        assertEquals(900, me.gold);
        assertTrue(inBag(me, 21));
        close(gs);
    }

    @Test
    public void refusesWhenTheMoneyIsShort() throws Exception {
        me.coin = 100;
        Object gs = openShop(0, 5);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);                              // the ring: 500 ngọc
        Game.press(Game.FIRE);
        Object box = Game.get(gs, "messageBox");
        String refusal = (String) Game.scall("StringTable", "getString", 285);
        Game.until("the refusal", () -> (Boolean) Game.call(box, "isShowing") && refusal.equals(((String[]) Game.get(box, "lines"))[0]), 5000);
        assertEquals(100, me.coin);
        assertTrue(!inBag(me, 22));
        close(gs);
    }

    /** The fishing shop (map 201) lists its items by group: right past a group's last item goes to the next. */
    @Test
    public void browsesTheGroupsOfTheFishingShop() throws Exception {
        me.gold = 1000;
        Object gs = openShop(201, 23);
        Object menu = Game.get(gs, "itemMenu");
        assertEquals(3, ((java.util.Vector) Game.get(menu, "groups")).size());
        Game.press(Game.RIGHT);                              // from the rods to the bait
        assertEquals(1, MapNav.num(menu, "selectedIndex"));
        Game.press(Game.FIRE);
        Game.until("the bait bought", () -> inBag(me, 25), 5000);
        assertEquals(990, me.gold);
        close(gs);
    }

    /** Items for a grid, as a list from the server makes them: ids from 60, of category kinds[i], count of each. */
    static Object items(int[] kinds, int count) throws Exception {
        Constructor<?> item = Game.cls("ShopItem").getConstructor(int.class, int.class, String.class, int.class,
                String.class, String.class, int.class, int.class, int.class);
        Object items = Array.newInstance(Game.cls("ShopItem"), kinds.length);
        for (int i = 0; i < kinds.length; i++) {
            Array.set(items, i, item.newInstance(60 + i, 0, "x", kinds[i], null, null, 0, 1, count));
        }
        return items;
    }

    /** The lowest pixel row where the grid's drawing with counts differs from the same grid drawn with no counts. */
    static int lowestCount(Object menu, Object items) throws Exception {
        int[][] pixels = new int[2][240 * 320];
        Field type = Game.cls("ShopItem").getDeclaredField("type");
        type.setAccessible(true);
        for (int n = 0; n < 2; n++) {
            for (int i = 0; i < Array.getLength(items); i++) {
                type.setInt(Array.get(items, i), n == 0 ? 2 : 1);
            }
            Object image = Game.call(Game.cls("javax.microedition.lcdui.Image"), "createImage", 240, 320);
            Game.call(menu, "renderOverlay", Game.call(image, "getGraphics"));
            Game.call(image, "getRGB", pixels[n], 0, 240, 0, 0, 240, 320);
        }
        int lowest = -1;
        for (int p = 0; p < pixels[0].length; p++) {
            lowest = pixels[0][p] != pixels[1][p] ? p / 240 : lowest;
        }
        return lowest;
    }

    /** An item grid (as the farm's bag and store) scrolled down a long group draws each stack count in its cell; removing a group's last item leaves five tabs while more groups remain. */
    @Test
    public void aScrolledGridKeepsItsCountsInTheCellsAndFiveTabsStay() throws Exception {
        int[] kinds = new int[30];
        Arrays.fill(kinds, 18);
        Object stacks = items(kinds, 2);
        Constructor<?> grid = Game.cls("ItemGridMenu").getConstructor(int.class, stacks.getClass(), boolean.class);
        Object menu = grid.newInstance(0, stacks, true);
        for (int i = 0; i < 5; i++) {
            Game.call(menu, "handleKey", 13);                // down to the sixth row: the grid scrolls one row
        }
        assertEquals(1, MapNav.num(menu, "scrollRow"));
        int top = ((Number) Game.sget("GameData", "menuItemTop")).intValue();
        int lowest = lowestCount(menu, stacks);
        assertTrue("the last count at y " + lowest, lowest >= top + 4 * 35 && lowest < top + 5 * 35);
        Object kindsMenu = grid.newInstance(0, items(new int[]{7, 8, 9, 16, 17, 18, 19}, 1), true);
        Game.call(kindsMenu, "removeSelected");               // the first group's only item: six groups remain
        for (int i = 0; i < 4; i++) {
            Game.call(kindsMenu, "handleKey", 15);
        }
        assertEquals(4, MapNav.num(kindsMenu, "selectedIndex"));
    }
}
