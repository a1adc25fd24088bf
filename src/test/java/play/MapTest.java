package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.PacketOut;

/** The map screen (4): arriving, walking, exits, spots, teleport, the rooms of stage 300, chairs (M1–M3, M6, M8). */
public class MapTest {
    private static server.Account me;

    /** One game for the class: a player on a map, walking (mode 1). */
    private static void ready() throws Exception {
        if (me == null) {
            Game.start();
            Game.newPlayer("mia");
            me = server.GameServer.accounts.get("mia");
            MapNav.enterZone(0);
        }
        if (Game.screen() == 21) {
            MapNav.enterZone(0);
        }
        if (MapNav.num(Game.current(), "mode") != 1) {
            MapNav.go(0, 2);
        }
    }

    private static void on(int map, int entry) throws Exception {
        if (MapNav.num(Game.current(), "stageType") != map) {
            MapNav.go(map, entry);
        }
    }

    private static int serverX() {
        synchronized (server.GameServer.LOCK) {
            return me.x;
        }
    }

    /** M1, M3: the bus drops the player at entry 0 of map 0 (the server knows where); the bus spot takes it back to the zone map. */
    @Test
    public void busDropsThePlayerAtEntryZeroAndTakesItBackToTheZoneMap() throws Exception {
        ready();
        on(0, 2);
        MapNav.stepOn(0);
        Game.waitScreen(21);
        Game.until("the map left at the server", () -> me.mapId == -1, 5000);
        MapNav.enterZone(0);
        int[] bus = MapNav.spot(0);
        assertEquals(bus[0], MapNav.x());
        assertEquals(bus[1] - 44, MapNav.y());
        assertEquals(0, me.mapId);
        Game.until("the position at the server", () -> serverX() == bus[0] && me.y == bus[1] - 44, 5000);
    }

    /** M2: arrow keys walk; a hedge stops the player, the view scrolls with it, the server gets the last position. */
    @Test
    public void arrowKeysWalkStopAtTheHedgeAndScrollTheView() throws Exception {
        ready();
        MapNav.go(0, 2);
        MapNav.place(100, 200);
        Game.hold(Game.RIGHT, 400);
        assertTrue(MapNav.x() > 100);
        assertEquals(200, MapNav.y());
        int offset = MapNav.num(Game.get(Game.current(), "mapView"), "offsetX");
        Game.hold(Game.LEFT, 2500);
        assertTrue("the hedge (column 0, x < 24) stops the player: " + MapNav.x(), MapNav.x() >= 24 && MapNav.x() < 28);
        assertTrue(MapNav.num(Game.get(Game.current(), "mapView"), "offsetX") > offset);
        int x = MapNav.x();
        Game.until("the last position at the server", () -> serverX() == x, 5000);
    }

    /** M3: an exit loads the next map at its entry point, and the server moves the player there. */
    @Test
    public void exitsLeadToTheNextMapAtItsEntryPoint() throws Exception {
        ready();
        on(0, 2);
        MapNav.exit(2, 1);
        int[] road = MapNav.spot(4);
        assertEquals(road[0], MapNav.x());
        assertEquals(road[1] - 44, MapNav.y());
        MapNav.exit(3, 3);
        int[] west = MapNav.spot(1);
        assertEquals(west[0] + 27, MapNav.x());
        assertEquals(west[1] - 34, MapNav.y());
        assertEquals(300, me.mapId);
    }

    /** M6: a booth runs its map's handler (map 0, spot 19: the lottery menu). */
    @Test
    public void boothSpotRunsTheMapsHandler() throws Exception {
        ready();
        on(0, 2);
        MapNav.stepOn(19);
        Game.until("the lottery menu", () -> MapNav.num(Game.current(), "mode") == 20, 3000);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(1, MapNav.num(Game.current(), "mode"));
    }

    /** M6: the area spot asks the server for the instances (430) and the grid moves the player to another (419). */
    @Test
    public void teleportGridMovesThePlayerToAnotherInstance() throws Exception {
        ready();
        on(0, 2);
        int from = me.mapId;
        MapNav.stepOn(10);
        Game.until("the teleport grid", () -> MapNav.num(Game.current(), "mode") == 3, 5000);
        Game.press(from % 100 == 0 ? Game.RIGHT : Game.LEFT);
        Game.press(Game.FIRE);
        int to = from % 100 == 0 ? 1 : from - 1;
        Game.until("the other instance", () -> MapNav.num(null, "exitEventId") == to, 5000);
        assertEquals(to, me.mapId);
        assertEquals(to + 1, MapNav.num(null, "zoneId"));
        // the spot's handler pushed the player up, still clear of the building: he walks on
        int x = MapNav.x();
        Game.hold(Game.LEFT, 400);
        assertTrue(MapNav.x() < x);
    }

    /**
     * M6: map 1's gift for women (spot 8, 491) puts an outfit in her bag once, and its event image (41/813, on the
     * stop) a ring; the second time she is told she has it.
     */
    @Test
    public void womensGiftAndEventAreGivenOnce() throws Exception {
        ready();
        me.sex = 1;
        Game.sset("GameScreen", "playerClass", (byte) 1);    // as -6 tells a woman's client
        try {
            MapNav.go(1, 4);
            MapNav.stepOn(8);
            Game.until("the gift", () -> String.valueOf(Panels.message()).startsWith("Bạn nhận được 1 bộ đồ"), 5000);
            assertTrue(ShopTest.inBag(me, 33));
            Panels.idle();
            MapNav.stepOn(8);
            Game.until("the refusal", () -> "Bạn đã nhận quà rồi".equals(Panels.message()), 5000);
            Panels.idle();
            MapNav.place(210, 250);
            Game.hold(Game.DOWN, 60);
            Game.until("the event's gift", () -> "Bạn nhận được 1 Nhẫn kim cương".equals(Panels.message()), 5000);
            assertTrue(ShopTest.inBag(me, 22));
            MapNav.place(100, 250);
            Game.hold(Game.DOWN, 60);
            MapNav.place(210, 250);
            Game.hold(Game.DOWN, 60);
            Game.until("the event's refusal", () -> "Bạn đã nhận quà sự kiện rồi".equals(Panels.message()), 5000);
        } finally {
            me.sex = 0;
            Game.sset("GameScreen", "playerClass", (byte) 0);
        }
    }

    /** M6: the notice of spot 29 (126) offers a gift: declined (125) it gives nothing, accepted (129) it is in the bag. */
    @Test
    public void noticeOfSpot29OffersAGiftToDeclineOrAccept() throws Exception {
        ready();
        on(0, 2);
        for (int answer : new int[]{Game.SOFT_RIGHT, Game.FIRE}) {
            MapNav.stepOn(29);
            Panels.waitMode(40);
            assertFalse(ShopTest.inBag(me, 20));
            Game.press(Game.FIRE);                 // the content and the question
            Panels.waitMode(41);
            Game.press(answer);
            Panels.waitMode(1);
        }
        Game.until("the gift", () -> "Nhận quà thành công".equals(Panels.message()), 5000);
        assertTrue(ShopTest.inBag(me, 20));
    }

    /** M6: a full instance is refused by the grid (message, no move). */
    @Test
    public void teleportGridRefusesAFullInstance() throws Exception {
        ready();
        MapNav.go(0, 2);
        server.MapService.capacity = 1;
        try (Peer full = Peer.player("max")) {
            full.send(40, 419, new PacketOut().writeInt(1).writeInt(100).writeInt(200));
            full.await(-419);
            MapNav.stepOn(10);
            Game.until("the teleport grid", () -> MapNav.num(Game.current(), "mode") == 3, 5000);
            Game.press(Game.RIGHT);
            Game.press(Game.FIRE);
            assertEquals(7, MapNav.num(Game.current(), "mode"));
            Thread.sleep(300);
            assertEquals(0, me.mapId);
            Game.press(Game.SOFT_RIGHT);
        } finally {
            server.MapService.capacity = 20;
        }
    }

    /** M6: the rooms behind doors 7 and 12 of map 300 lead back to the door they were entered by. */
    @Test
    public void roomsOfStage300LeadBackToTheirDoor() throws Exception {
        ready();
        on(300, 0);
        MapNav.exit(7, 700);
        MapNav.exit(4, 300);
        int[] door = MapNav.spot(7);
        assertEquals(door[0], MapNav.x());
        assertEquals(door[1] + 10, MapNav.y());
        MapNav.exit(12, 900);
        MapNav.exit(4, 300);
        door = MapNav.spot(12);
        assertEquals(door[0], MapNav.x());
        assertEquals(door[1], MapNav.y());
    }

    /** M8: feet on a chair sit the player down; the down key stands it up. */
    @Test
    public void chairSeatsThePlayerAndDownStandsItUp() throws Exception {
        ready();
        on(0, 2);
        Object chair = ((Object[]) Game.get(Game.sget("GameScreen", "wayController"), "hitBoxes"))[0];
        MapNav.place(MapNav.num(chair, "x") + 4 - 11, MapNav.num(chair, "y") + 4 - 29);
        Game.until("sitting", () -> MapNav.num(MapNav.player(), "mode") == 7, 3000);
        Game.hold(Game.DOWN, 300);
        assertTrue(MapNav.num(MapNav.player(), "mode") != 7);
    }

    /** M8: a seat of room 202 sits the player and sends the seat to the server (service 42). */
    @Test
    public void seatRoomSendsTheSeat() throws Exception {
        ready();
        MapNav.go(202, 3);
        Object seat = ((Object[]) Game.get(Game.sget("GameScreen", "wayController"), "hitBoxes"))[2];
        MapNav.place(MapNav.num(seat, "x") + 4 - 11, MapNav.num(seat, "y") + 4 - 29);
        Game.until("the seat at the server", () -> "mia".equals(server.FishingService.seatHolder(20200, 2)), 5000);
        assertEquals(7, MapNav.num(MapNav.player(), "mode"));
    }
}
