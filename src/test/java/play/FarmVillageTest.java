package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FarmVillageTest {
    /** F1: the village shows the richest players on entry; its shop (spot 22) sells with a
     *  quantity (up to 1000), in xu, or with the currency chosen when an item has both prices,
     *  and refuses what the player cannot pay; its list of farms (spot 26) leads to a chosen farm;
     *  its lottery booth (spot 5) opens the numbers over the lottery menu. */
    @Test
    public void richListShopAndFarmList() throws Exception {
        Game.start();
        Peer neighbour = Peer.player("hangxom");
        Game.newPlayer("langque");
        FarmNav.enterVillage();
        server.Account me = server.GameServer.accounts.get("langque");
        server.FarmService.Farm farm = FarmNav.farm("langque");

        // the lottery booth (spot 5) opens the numbers over the lottery menu, as on map 0
        MapNav.stepOn(5);
        Game.until("the numbers", () -> FarmNav.mode() == 21, 5000);
        Game.press(Game.SOFT_RIGHT);
        Game.until("the lottery menu", () -> FarmNav.mode() == 20, 3000);
        Game.press(Game.SOFT_RIGHT);
        Game.until("the map", () -> FarmNav.mode() == 1, 3000);

        MapNav.stepOn(22);
        Game.until("the shop", () -> FarmNav.mode() == 26, 5000);
        Game.press(Game.FIRE);
        Game.until("the quantity box", () -> FarmNav.mode() == 27, 3000);
        Game.type("1000");
        Game.press(Game.FIRE);
        Game.until("seeds bought", () -> farm.count(101) == 1005, 5000);
        assertEquals(100000 - 1000 * 5, me.gold);

        // a hen (item 15 of the grid: row 3, column 5) has a price in xu and in ngọc: pay in ngọc
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        for (int i = 0; i < 4; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.type("1");
        Game.press(Game.FIRE);
        Game.until("the currency", () -> FarmNav.mode() == 6, 3000);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.until("a hen bought", () -> farm.animals.size() == 3, 5000);
        assertEquals(2000 - 1, me.coin);
        assertEquals(100000 - 1000 * 5, me.gold);

        // not enough xu: refused, the client says which money is short
        synchronized (server.GameServer.LOCK) {
            me.gold = 5;
        }
        Game.until("the grid", () -> FarmNav.mode() == 26, 3000);
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.type("2");
        Game.press(Game.FIRE);
        Game.until("refused", () -> FarmNav.message() != null && FarmNav.message().endsWith(" xu"), 5000);
        assertEquals(1005, farm.count(101));
        assertEquals(3, farm.count(201));
        assertEquals(5, me.gold);

        // the list of farms: fire on the neighbour's visits it
        Game.until("the grid", () -> FarmNav.mode() == 26, 3000);
        Game.press(Game.SOFT_RIGHT);
        Game.until("the map", () -> FarmNav.mode() == 1, 3000);
        MapNav.stepOn(26);
        Game.until("the list of farms", () -> FarmNav.mode() == 25
                && "hangxom".equals(Game.call(Game.scall("Config", "getInstance"), "getSelectedName")), 5000);
        Game.press(Game.FIRE);
        FarmNav.onFarm();
        assertFalse((Boolean) Game.sget("Config", "enabled"));
        assertEquals(server.GameServer.accounts.get("hangxom").id, ((Number) Game.sget("Config", "selectedId")).intValue());
        FarmNav.leaveFarm();
        assertTrue((Boolean) Game.sget("Config", "enabled"));
        neighbour.close();
    }
}
