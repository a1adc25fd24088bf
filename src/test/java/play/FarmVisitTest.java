package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.PacketOut;

public class FarmVisitTest {
    /** F5: a visitor picks the neighbour's farm from the village's list, gets nothing from a crop
     *  that is not ripe, steals a ripe one (sent on leaving, back to map 500); a second try at
     *  the same crop is refused, an egg is taken at the coop; once the owner has a dog it may
     *  chase the visitor: nothing stolen then. */
    @Test
    public void stealOnceAndTheGuardDog() throws Exception {
        Game.start();
        Peer owner = Peer.player("chuvuon");
        owner.send(41, 802, new PacketOut().writeInt(0));
        owner.await(-802);
        for (int plot = 1; plot <= 2; plot++) {
            owner.send(41, 808, new PacketOut().writeInt(plot).writeInt(1));
            owner.await(-808);
        }
        owner.send(41, 807, new PacketOut().writeInt(1).writeInt(101));
        owner.await(-807);
        FarmNav.minutesPass(61);
        owner.send(41, 807, new PacketOut().writeInt(2).writeInt(101));
        owner.await(-807);
        server.FarmService.Farm farm = FarmNav.farm("chuvuon");

        FarmNav.toVillage("kedao");
        server.FarmService.Farm mine = FarmNav.farm("kedao");
        visit();
        FarmNav.besidePlot(1);
        Game.press(Game.FIRE);
        Thread.sleep(300);
        assertNotEquals(30, FarmNav.mode());
        assertEquals(0, MapNav.num(FarmNav.fm(), "pendingHarvests"));
        Game.press(Game.SOFT_RIGHT);
        FarmNav.besidePlot(0);
        FarmNav.run(6);
        Game.until("the crop taken", () -> MapNav.num(FarmNav.fm(), "pendingHarvests") == 1, 3000);
        leave("Bạn đã hái trộm được 1 Cà rốt");
        assertEquals(1, mine.count(1101));
        assertEquals(1, farm.plots.get(0).stolen);

        // again: the same crop is refused; the hen's egg at the coop (spot 24) is taken
        visit();
        FarmNav.besidePlot(0);
        FarmNav.run(6);
        MapNav.stepOn(24);
        Game.until("the coop's menu", () -> FarmNav.mode() == 30 && "11".equals(FarmNav.menu()), 3000);
        // the visitor's coop menu has no plot; built again as the coop builds it (the map's frame
        // drops a failure unseen), it is the collect action alone
        Game.until("the coop's menu built again", () -> Game.call(FarmNav.fm(), "openMenu") == null
                && "11".equals(FarmNav.menu()), 3000);
        Game.press(Game.FIRE);
        leave("Bạn đã hái ở ô này rồi");
        assertEquals(1, mine.count(1101));
        assertEquals(1, farm.plots.get(0).stolen);
        assertEquals(1, mine.count(401));
        assertEquals(0, farm.animals.get(0).products);

        // the owner buys a dog; it comes out at 3 visits in 4 (the client draws it)
        owner.send(41, 816, new PacketOut().writeInt(504).writeInt(1).writeInt(0));
        owner.await(-816);
        FarmNav.minutesPass(61);
        visit();
        for (int n = 0; n < 10 && !(Boolean) Game.get(FarmNav.fm(), "timedEvent"); n++) {
            FarmNav.leaveFarm();
            visit();
        }
        FarmNav.besidePlot(1);
        FarmNav.run(6);
        Game.until("the dog", () -> FarmNav.message() != null && FarmNav.message().startsWith("Coi chừng"), 3000);
        assertTrue((Boolean) Game.call(FarmNav.fm(), "isEventSent"));
        FarmNav.leaveFarm();
        assertEquals(1, mine.count(1101));
        assertEquals(0, farm.plots.get(1).stolen);
        assertFalse(farm.plots.get(1).thieves.contains(server.GameServer.accounts.get("kedao").id));
        owner.close();
    }

    /** The village's list of farms (spot 26): fire on its first entry, the neighbour's farm. */
    static void visit() throws Exception {
        MapNav.stepOn(26);
        Game.until("the list of farms", () -> FarmNav.mode() == 25
                && ((String) Game.call(Game.scall("Config", "getInstance"), "getSelectedName")).startsWith("chuvuon ("), 5000);
        Game.press(Game.FIRE);
        FarmNav.onFarm();
        assertFalse((Boolean) Game.sget("Config", "enabled"));
    }

    /** Leaves the farm; back in the village, the result of the visit shows over its list. */
    static void leave(String result) throws Exception {
        MapNav.stepOn(4);
        Game.until("the result", () -> Game.screen() == 4 && FarmNav.stage() == 500 && FarmNav.mode() == 25
                && result.equals(FarmNav.message()), 20000);
        Game.press(Game.SOFT_RIGHT);
        Game.until("the village", () -> FarmNav.mode() == 1, 5000);
    }
}
