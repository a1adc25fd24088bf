package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.FishingService;
import server.GameServer;

public class FishingTest {
    /** N1: to the fishing room, sit on a bench, pull at a bite, miss the next, leave the seat, sell the catch. */
    @Test
    public void fishesAtAFreeSeatAndSellsTheCatch() throws Exception {
        Game.start();
        FishingService.biteMinMillis = 500;
        FishingService.biteMaxMillis = 1000;
        Game.newPlayer("ca");
        MapNav.enterZone(2);
        MapNav.stepOn(2);                     // map 200's north exit
        MapNav.arrived(201);
        MapNav.stepOn(2);                     // the fishing room's door: 10/42 → -10
        MapNav.arrived(203);
        int seat = sitByWalkingUp();
        assertEquals(3, seat);                // straight up from the door is bench 3
        until("seated", () -> mode() == 23);
        assertEquals("ca", FishingService.seatHolder(20300, seat));
        until("a bite", () -> rod(seat) == 2);
        Game.press(Game.FIRE);                // pull
        until("the catch", () -> rod(seat) == 3 && sub(seat) == 1);
        int value = FishingService.unsold.get(GameServer.accounts.get("ca").id);
        int gold = GameServer.accounts.get("ca").gold;
        assertTrue(value > 0);
        until("ready to cast", () -> rod(seat) == 5);
        FishingService.biteWindowMillis = 1000;
        Game.press(Game.FIRE);                // cast again, let the fish go
        until("the fish got away", () -> message().equals(Game.scall("StringTable", "getString", 71)));
        until("ready to cast", () -> rod(seat) == 5 && sub(seat) == 0);
        Game.press(Game.SOFT_RIGHT);          // stand up
        until("the seat left", () -> mode() == 1 && FishingService.seatHolder(20300, seat) == null);
        MapNav.stepOn(4);                     // the room's door
        MapNav.arrived(201);
        MapNav.stepOn(31);                    // sell: 13/42 → -13
        until("the coins", () -> GameServer.accounts.get("ca").gold == gold + value);
        until("the message", () -> message().contains(value + " xu"));
    }

    /** Walks up from where the player stands until the client takes a seat; returns it. */
    static int sitByWalkingUp() throws Exception {
        Object slots = Game.scall("SlotManager", "getInstance");
        int before = ((Number) Game.call(slots, "getSelectedSlot")).intValue();
        for (int i = 0; i < 50; i++) {
            int seat = ((Number) Game.call(slots, "getSelectedSlot")).intValue();
            if (seat != before && seat >= 0) {
                return seat;
            }
            Game.hold(Game.UP, 100);
        }
        throw new AssertionError("no bench reached");
    }

    static int mode() throws Exception {
        return MapNav.num(Game.current(), "mode");
    }

    /** The state of a seat's rod (-1 none, 0 casting, 1 waiting, 2 bite, 3 pulled, 4 put away, 5 ready). */
    static int rod(int seat) throws Exception {
        return MapNav.num(((Object[]) Game.get(Game.scall("SlotManager", "getInstance"), "slots"))[seat], "state");
    }

    static int sub(int seat) throws Exception {
        return MapNav.num(((Object[]) Game.get(Game.scall("SlotManager", "getInstance"), "slots"))[seat], "subState");
    }

    /** The text of the map screen's message box ("" when none). */
    static String message() throws Exception {
        Object box = Game.get(Game.current(), "messageBox");
        String[] lines = (String[]) Game.get(box, "lines");
        return Boolean.TRUE.equals(Game.get(box, "showing")) && lines != null ? String.join(" ", lines) : "";
    }

    static void until(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
        Game.until(what, cond, 15000);
    }
}
