package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FarmAnimalTest {
    /** F3: the hen, hungry and (after 8 more hours) sick, is fed and cured; her eggs are collected
     *  at the coop; the young cow cannot be sold (the client refuses), the grown hen is sold. */
    @Test
    public void feedCureCollectEggsAndSell() throws Exception {
        Game.start();
        Game.newPlayer("chanuoi");
        server.FarmService.Farm farm = FarmNav.farm("chanuoi");
        FarmNav.minutesPass(server.FarmService.HUNGER);
        FarmNav.enterVillage();
        FarmNav.toOwnFarm();
        server.FarmService.Animal hen = farm.animals.get(0), cow = farm.animals.get(1);
        assertEquals(1 | 4, MapNav.num(Game.call(FarmNav.fm(), "getSlot", 0), "statusFlags"));

        FarmNav.besideAnimal(0);
        assertEquals(0, MapNav.num(FarmNav.fm(), "selectedSlot"));
        FarmNav.run(7);
        Game.until("fed", () -> hen.fedAt == server.FarmService.now(), 5000);
        assertEquals(2, farm.count(301));
        FarmNav.besideAnimal(0);
        FarmNav.run(8);
        Game.until("cured", () -> hen.sick == 0, 5000);
        assertEquals(0, farm.count(311));
        assertEquals(0, MapNav.num(Game.call(FarmNav.fm(), "getSlot", 0), "statusFlags"));

        // three eggs by now (one, and one every 4 hours): the coop (spot 24) collects them
        assertTrue((Boolean) Game.call(FarmNav.fm(), "isToolOn", (byte) 1));
        MapNav.stepOn(24);
        Game.until("the coop's menu", () -> FarmNav.mode() == 30 && "11".equals(FarmNav.menu()), 3000);
        Game.press(Game.FIRE);
        Game.until("eggs collected", () -> farm.count(401) == 3, 5000);
        Game.until("the message", () -> FarmNav.message() != null && FarmNav.message().contains("3"), 3000);

        // the cow is young: the client says so and sends nothing
        FarmNav.besideAnimal(1);
        FarmNav.run(9);
        Game.until("refused", () -> FarmNav.message() != null && FarmNav.message().startsWith("Vật nuôi chưa lớn"), 3000);
        assertTrue(farm.animals.contains(cow));
        Game.press(Game.SOFT_RIGHT);

        int gold = server.GameServer.accounts.get("chanuoi").gold;
        FarmNav.besideAnimal(0);
        FarmNav.run(9);
        Game.until("sold", () -> !farm.animals.contains(hen), 5000);
        Game.until("the xu", () -> server.GameServer.accounts.get("chanuoi").gold == gold + 120, 5000);
        assertEquals(1, MapNav.num(FarmNav.fm(), "slotTotal"));
    }
}
