package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class FarmStoreTest {
    /** F4: the farm's images come from the server into the "Farm" cache; the farm store (spot 18)
     *  sells a pack of seeds for the ngọc that it shows and buys back what the player owns; plot
     *  info is a farm message; a crop is dug up, and the next one on that plot too. */
    @Test
    public void imagesStoreAndPlotInfo() throws Exception {
        Game.start();
        FarmNav.toVillage("cuahang");
        FarmNav.toOwnFarm();
        server.Account me = server.GameServer.accounts.get("cuahang");
        server.FarmService.Farm farm = FarmNav.farm("cuahang");
        Object cache = Game.scall("ImageCache", "getInstance", "Farm");
        Game.until("the farm's images", () -> Game.call(cache, "getImage", 501) != null, 5000);
        assertNotNull(Game.get(Game.call(FarmNav.fm(), "getSlot", 0), "image"));

        // the store: its own tab (16) after the player's seeds and goods; tomato seeds, a pack of 5
        MapNav.stepOn(18);
        Game.until("the store", () -> FarmNav.mode() == 29, 5000);
        Object dialog = Game.get(FarmNav.fm(), "dialog");
        while (((Number) Game.call(dialog, "getItemId")).intValue() != 103) {
            Game.press(Game.RIGHT);
        }
        Game.until("the soft keys", () -> MapNav.num(Game.current(), "menuState") == 23, 3000);
        Game.press(Game.FIRE);
        Game.until("bought", () -> farm.count(103) == 5, 5000);
        assertEquals(2000 - 5 * 12, me.coin);
        assertEquals(100000, me.gold);
        Game.until("the store closed", () -> !(Boolean) Game.call(FarmNav.fm(), "isDialogOpen"), 3000);
        Game.press(Game.SOFT_RIGHT);
        Game.until("the farm", () -> FarmNav.mode() == 1, 3000);

        // selling: the first entry is the player's carrot seeds (5, 1 xu each), all of them
        MapNav.stepOn(18);
        Game.until("the store", () -> FarmNav.mode() == 29, 5000);
        assertEquals(101, ((Number) Game.call(Game.get(FarmNav.fm(), "dialog"), "getItemId")).intValue());
        Game.press(Game.FIRE);
        Game.until("sold", () -> farm.count(101) == 0, 5000);
        assertEquals(100000 + 5, me.gold);
        Game.press(Game.SOFT_RIGHT);
        Game.until("the store closed", () -> FarmNav.mode() == 1, 3000);

        // plant cabbage and ask what grows there
        FarmNav.besidePlot(0);
        FarmNav.run(0);
        Game.until("plowed", () -> farm.plots.get(0).plowed, 5000);
        FarmNav.run(2);
        Game.until("the seeds", () -> FarmNav.mode() == 28, 3000);
        Game.press(Game.FIRE);
        Game.until("planted", () -> farm.plots.get(0).crop == 102, 5000);
        FarmNav.run(10);
        Game.until("the plot's info", () -> FarmNav.message() != null
                && FarmNav.message().startsWith("Thông tin: Bắp cải, còn "), 5000);

        // dug up again: the plot is free and plowed, on the server and on the screen
        FarmNav.run(1);
        Game.until("dug up", () -> farm.plots.get(0).crop == 0 && farm.plots.get(0).plowed, 5000);
        Game.until("the plot shown free", () -> !(Boolean) Game.call(FarmNav.plot(0), "isPlanted")
                && (Integer) Game.call(FarmNav.plot(0), "getStage") == 1, 3000);
        FarmNav.run(2);
        Game.until("the seeds", () -> FarmNav.mode() == 28, 3000);
        Game.press(Game.FIRE);
        Game.until("planted again", () -> farm.plots.get(0).crop != 0, 5000);
        Game.until("the plot shown planted", () -> (Boolean) Game.call(FarmNav.plot(0), "isPlanted"), 3000);
        FarmNav.run(1);
        Game.until("dug up again", () -> farm.plots.get(0).crop == 0, 5000);
    }
}
