/*
 * Drives one running game through gift giving: the class setup logs player an in, brings a peer
 * binh onto the same map beside an, and keeps both server accounts and the map screen in static
 * fields shared by both tests. Each test sets an's money, opens the gift shop through
 * openGiftShop, picks a gift, checks the accounts and bags, and leaves with the right soft key.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import server.PacketOut;

/** H2: a gift bought in the gift shop (action wheel, "Giao dịch", "Tặng quà") for the player nearby (428). */
public class GiftTest {
    static server.Account me, other;
    static Peer binh;
    static Object gs;

    @BeforeClass
    public static void players() throws Exception {
        Game.start();
        Game.newPlayer("an");
        MapNav.enterZone(0);
        me = server.GameServer.accounts.get("an");
        binh = Peer.player("binh");
        other = server.GameServer.accounts.get("binh");
        // Binh reports a position 20 px right of an, on the event id the screen holds now.
        binh.send(40, 419, new PacketOut().writeInt(((Number) Game.sget("GameScreen", "exitEventId")).intValue())
                .writeInt(MapNav.x() + 20).writeInt(MapNav.y()));
        Object manager = Game.scall("PetManager", "getInstance");
        // Up to five seconds for the manager to count one other player.
        Game.until("binh on the map", () -> ((Number) Game.call(manager, "getCount")).intValue() == 1, 5000);
        gs = Game.current();
    }

    /** Beside binh, opens the gift shop from the action wheel. */
    static void openGiftShop() throws Exception {
        // Twenty px left of binh's server position, so the step right lands beside binh.
        MapNav.place(other.x - 20, other.y);
        Game.hold(Game.RIGHT, 100);                          // a step towards binh
        Game.until("binh nearby", () -> (Boolean) Game.get(gs, "hasNearbyPlayer"), 5000);
        Game.press(Game.FIRE);                               // the action wheel
        Game.press(Game.RIGHT);                              // "Giao dịch"
        Game.press(Game.FIRE);
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);                               // "Tặng quà"
        Game.press(Game.FIRE);
        Game.until("the gift shop", () -> MapNav.num(gs, "mode") == 4, 10000);
    }

    @Test
    public void theGiftGoesToTheNearbyPlayersBag() throws Exception {
        me.gold = 1000;
        openGiftShop();
        Game.press(Game.FIRE);                               // flowers: 100 xu
        // The push to binh: a 2, an int not checked, then the giver's name.
        Peer.Frame f = binh.await(-428);
        assertEquals(2, f.body.readInt());
        f.body.readInt();
        assertEquals("an", f.body.readString());
        // 1000 gold less the 100 for the flowers.
        assertEquals(900, me.gold);
        assertTrue(ShopTest.inBag(other, 20));
        assertTrue(!ShopTest.inBag(me, 20));
        Game.press(Game.SOFT_RIGHT);
    }

    @Test
    public void aGiftIsRefusedWhenTheMoneyIsShort() throws Exception {
        // With no ngọc the 500-ngọc ring cannot be paid.
        me.coin = 0;
        openGiftShop();
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);                              // the ring: 500 ngọc
        Game.press(Game.FIRE);
        Object box = Game.get(gs, "messageBox");
        // The refusal is string 285; it must be the box's first line.
        String refusal = (String) Game.scall("StringTable", "getString", 285);
        Game.until("the refusal", () -> (Boolean) Game.call(box, "isShowing") && refusal.equals(((String[]) Game.get(box, "lines"))[0]), 5000);
        assertTrue(!ShopTest.inBag(other, 22));
        Game.press(Game.SOFT_RIGHT);
    }
}
