package play;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import server.PacketOut;

/** H4: item images come from the server (105), go to the RMS cache and refresh the open bag or shop. */
public class ItemImageTest {
    static int width(Object shopItem) throws Exception {
        return ((Number) Game.call(Game.get(shopItem, "icon"), "getWidth")).intValue();
    }

    @BeforeClass
    public static void player() throws Exception {
        Game.start();
        Game.newPlayer("an");
        MapNav.enterZone(0);
    }

    @Test
    public void imagesArriveRefreshTheOpenPanelsAndThenComeFromTheCache() throws Exception {
        synchronized (server.GameServer.LOCK) {
            server.PlayerService.give(server.GameServer.accounts.get("an"), 24, "Cần câu tre", 7, false);
        }
        Object gs = Game.current();
        // The bag (action wheel, "Cá nhân"): the rod's 32-px sheet replaces the built-in placeholder
        Game.press(Game.FIRE);
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        Game.until("the bag", () -> MapNav.num(gs, "mode") == 11, 10000);
        Object rod = ((Vector) Game.get(Game.get(gs, "inventoryScreen"), "questItems")).elementAt(0);
        Game.until("the rod's image in the bag", () -> width(rod) == 32, 5000);
        Game.press(Game.SOFT_RIGHT);
        // The shop: the board's (id 23) sheet arrives while the shop is open
        MapNav.stepOn(5);
        Game.until("the shop", () -> MapNav.num(gs, "mode") == 4, 10000);
        Object board = ((Vector) Game.get(((Vector) Game.get(Game.get(gs, "itemMenu"), "groups")).elementAt(0), "items")).elementAt(3);
        Game.until("the board's image in the shop", () -> width(board) == 32, 5000);
        Game.press(Game.SOFT_RIGHT);
        Game.until("the map", () -> MapNav.num(gs, "mode") == 1, 5000);
        // As after a restart: no image in memory, only the record store; the shop asks for none
        synchronized (MapNav.manager()) {
            Game.sset("ImageCache", "instances", null);
            Game.sset("PacketSender", "itemMode", 7);
        }
        MapNav.stepOn(5);
        Game.until("the shop again", () -> MapNav.num(gs, "mode") == 4, 10000);
        Object again = ((Vector) Game.get(((Vector) Game.get(Game.get(gs, "itemMenu"), "groups")).elementAt(0), "items")).elementAt(3);
        assertEquals(32, width(again));
        assertEquals(7, ((Number) Game.sget("PacketSender", "itemMode")).intValue());
    }

    /** Another player's worn item images come by 433 and go on that player's avatar. */
    @Test
    public void anotherPlayersWornItemComesBy433() throws Exception {
        Peer binh = Peer.player("binh");
        synchronized (server.GameServer.LOCK) {
            server.GameServer.accounts.get("binh").hair = 31;        // "Tóc dài", a 50-px sheet
        }
        binh.send(40, 419, new PacketOut().writeInt(((Number) Game.sget("GameScreen", "exitEventId")).intValue())
                .writeInt(MapNav.x() + 40).writeInt(MapNav.y()));
        Object manager = Game.scall("PetManager", "getInstance");
        Game.until("binh on the map", () -> Game.call(manager, "findById", server.GameServer.accounts.get("binh").id) != null, 5000);
        Object other = Game.call(manager, "findById", server.GameServer.accounts.get("binh").id);
        Game.until("binh's hair", () -> ((Number) Game.call(((Object[]) Game.get(other, "images"))[5], "getWidth")).intValue() == 50, 5000);
        binh.close();
    }

    /** A slice of a byte array goes into a packet from its offset (ItemListModel.writeByteArray: length, then the bytes). */
    @Test
    public void aByteSliceIsWrittenFromItsOffset() throws Exception {
        Object packet = Game.cls("Packet").getConstructor(int.class, int.class).newInstance(309, 1);
        Game.scall("ItemListModel", "writeByteArray", new byte[]{1, 2, 3, 4}, 2, 2, packet);
        Object stream = Game.call(packet, "getStream");
        byte[] written = java.util.Arrays.copyOf((byte[]) Game.call(stream, "getBuffer"), ((Number) Game.call(stream, "getLength")).intValue());
        assertEquals("[0, 0, 0, 2, 3, 4]", java.util.Arrays.toString(written));
    }
}
