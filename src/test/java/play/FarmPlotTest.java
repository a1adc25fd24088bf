package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FarmPlotTest {
    /** F2: on the own farm, plow a plot, plant a seed (the plot's menu, opened before the reply,
     *  is empty and closes on fire), see it grow over time (weeds come and are pulled), harvest it
     *  when ripe (a later yield shown replaces the first) and find it in the store; buy a plot at
     *  the cursor. */
    @Test
    public void plowPlantGrowHarvestAndBuyAPlot() throws Exception {
        Game.start();
        FarmNav.toVillage("nongdan");
        FarmNav.toOwnFarm();
        server.FarmService.Farm farm = FarmNav.farm("nongdan");

        FarmNav.besidePlot(0);
        Game.until("plot 1 selected", () -> MapNav.num(FarmNav.fm(), "selectedPlot") == 0, 3000);
        FarmNav.run(0);
        Game.until("plowed", () -> farm.plots.get(0).plowed, 5000);
        Game.until("the plot shown plowed", () -> (Integer) Game.call(FarmNav.plot(0), "getStage") == 1, 3000);
        FarmNav.run(2);
        Game.until("the seeds", () -> FarmNav.mode() == 28, 3000);
        // a slow reply (the server held): fire opens the plot's menu, empty while the plot waits for
        // its seed; fire closes it and runs no action of an earlier menu
        synchronized (server.GameServer.LOCK) {
            Game.press(Game.FIRE);
            Game.until("the farm", () -> FarmNav.mode() == 1, 3000);
            Game.press(Game.FIRE);
            Game.until("the empty menu", () -> FarmNav.mode() == 30 && "".equals(FarmNav.menu()), 3000);
            Game.press(Game.FIRE);
            Game.until("the menu closed", () -> FarmNav.mode() == 1, 3000);
        }
        Game.until("planted", () -> farm.plots.get(0).crop == 101, 5000);
        assertEquals(4, farm.count(101));
        Game.until("the plot shown planted", () -> MapNav.num(FarmNav.plot(0), "frame") == 1, 3000);

        // half its growth time later: bigger, with weeds (after a third), pulled with the herbicide
        FarmNav.minutesPass(30);
        FarmNav.leaveFarm();
        FarmNav.toOwnFarm();
        assertEquals(2, MapNav.num(FarmNav.plot(0), "frame"));
        assertTrue((Boolean) Game.call(FarmNav.plot(0), "hasWeeds"));
        FarmNav.besidePlot(0);
        FarmNav.run(5);
        Game.until("weeds gone", () -> farm.plots.get(0).weedsGone, 5000);
        Game.until("the weeds shown gone", () -> !(Boolean) Game.call(FarmNav.plot(0), "hasWeeds"), 3000);
        assertEquals(2, farm.count(202));

        // ripe after its hour (with pests, not killed: they take a quarter of the yield)
        FarmNav.minutesPass(31);
        FarmNav.leaveFarm();
        FarmNav.toOwnFarm();
        assertTrue((Boolean) Game.call(FarmNav.plot(0), "isRipe"));
        FarmNav.besidePlot(0);
        FarmNav.run(6);
        Game.until("harvested", () -> farm.plots.get(0).harvested, 5000);
        assertEquals(8, farm.count(1101));
        Game.until("the yield shown", () -> "+ 8".equals(Game.get(FarmNav.plot(0), "label")), 3000);
        Game.until("the plot shown harvested", () -> (Boolean) Game.call(FarmNav.plot(0), "isFrameSix"), 5000);
        // a visit harvests a plot once, so a second yield on it is shown as the harvest's reply shows
        // one (FarmManager.showYield): it replaces the first
        synchronized (MapNav.manager()) {
            Game.call(FarmNav.fm(), "showYield", 5);
        }
        assertEquals("+ 5", Game.get(FarmNav.plot(0), "label"));

        // a new plot: stand beside the cursor, fire, pay in ngọc
        int coin = server.GameServer.accounts.get("nongdan").coin;
        int plots = MapNav.num(FarmNav.fm(), "plotCount");
        FarmNav.walkTo(MapNav.num(FarmNav.fm(), "cursorX") - 17, MapNav.num(FarmNav.fm(), "cursorY") - 22);
        Game.until("the cursor's price", () -> (Boolean) Game.call(FarmNav.fm(), "isOnDiamond"), 3000);
        Game.press(Game.FIRE);
        Game.until("a new plot", () -> MapNav.num(FarmNav.fm(), "plotCount") == plots + 1, 5000);
        assertEquals(plots + 1, farm.plots.size());
        assertEquals(coin - server.FarmService.PLOT_PRICE, server.GameServer.accounts.get("nongdan").coin);
        assertFalse(farm.plots.get(plots).plowed);

        // the produce is in the farm store's list (spot 18) when the farm is opened again
        FarmNav.leaveFarm();
        FarmNav.toOwnFarm();
        MapNav.stepOn(18);
        Game.until("the store", () -> FarmNav.mode() == 29, 5000);
        int shown = -1;
        for (Object group : (java.util.Vector<?>) Game.get(Game.get(FarmNav.fm(), "dialog"), "groups")) {
            for (Object item : (java.util.Vector<?>) Game.get(group, "items")) {
                shown = MapNav.num(item, "itemId") == 1101 ? MapNav.num(item, "quantity") : shown;
            }
        }
        assertEquals(8, shown);
    }
}
