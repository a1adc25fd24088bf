/*
 * Drives two players at the fishing room's benches: the emulated client plays "an", while a raw
 * Peer connection plays "bo", who takes bench 3 first. an walks up to bench 3, is refused and
 * stood up, then walks left and sits on bench 2. bo's frames report that seat taken and, once the
 * shortened session ends, freed.
 */
package play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import server.FishingService;
import server.GameServer;
import server.PacketOut;

public class FishingSeatTest {
    /**
     * M8/N1 seats: a second player sees the seat of the first taken and is refused there; the first
     * is told of the seat the second takes; a session that runs out stands the player up.
     */
    @Test
    public void aTakenSeatIsRefusedAndTheOthersSeeTheSeats() throws Exception {
        Game.start();
        Game.newPlayer("an");
        Peer bo = Peer.player("bo");
        bo.send(40, 419, new PacketOut().writeInt(20300).writeInt(129).writeInt(88));
        bo.await(-419);
        // bo asks for bench 3; the reply 1 is taken as granted, since bo later holds it.
        bo.send(42, 1, new PacketOut().writeInt(3));
        assertEquals(1, bo.await(-1).body.readInt());
        MapNav.enterZone(2);
        MapNav.go(201, 2);
        MapNav.stepOn(2);
        MapNav.arrived(203);
        // Rod state 1 means waiting, so the client sees bench 3 occupied.
        FishingTest.until("bo's line in the water", () -> FishingTest.rod(3) == 1);

        assertEquals(3, FishingTest.sitByWalkingUp());
        FishingTest.until("the refusal", () -> FishingTest.message().equals(Game.scall("StringTable", "getString", 70)));
        FishingTest.until("standing again", () -> FishingTest.mode() == 1 && !(Boolean) Game.sget("GameScreen", "seatRequested"));
        assertEquals("bo", FishingService.seatHolder(20300, 3));

        // Shortened only after the refusal, so the session ends within the 15-second wait.
        FishingService.sessionMillis = 2000;
        // At most 20 steps of 100 ms, stopping once x is 100 or less.
        for (int i = 0; i < 20 && MapNav.x() > 100; i++) {
            Game.hold(Game.LEFT, 100);
        }
        assertEquals(2, FishingTest.sitByWalkingUp());
        // bo's -1 frame reads as 0, seat 2, then an's account id.
        Peer.Frame sat = bo.await(-1);
        assertEquals(0, sat.body.readInt());
        assertEquals(2, sat.body.readInt());
        assertEquals(GameServer.accounts.get("an").id, sat.body.readInt());
        assertEquals(2, bo.await(-2).body.readInt());
        FishingTest.until("seated, casting", () -> FishingTest.mode() == 23 && FishingTest.rod(2) >= 0);
        FishingTest.until("bo's seat still taken", () -> FishingTest.rod(3) == 1);

        FishingTest.until("the session's end", () -> FishingTest.message().equals(Game.scall("StringTable", "getString", 68)));
        FishingTest.until("stood up", () -> FishingTest.mode() == 1 && FishingTest.rod(2) == -1);
        // The -7 frame names bench 2 once its session has ended.
        assertEquals(2, bo.await(-7).body.readInt());
        bo.close();
    }
}
