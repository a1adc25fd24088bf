package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
