package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.Test;

import server.PacketOut;

/** Other players on the map, chat and the chat codes, NPCs (M4, M5, M7; M2 as the others see it). */
public class MapPlayersTest {
    private static boolean started;

    /** One game for the class: the player on map 0, walking (mode 1). */
    private static void ready() throws Exception {
        if (!started) {
            Game.start();
            Game.newPlayer("lan");
            MapNav.enterZone(0);
            started = true;
        }
        if (MapNav.num(Game.current(), "mode") != 1 || MapNav.num(null, "exitEventId") != 0) {
            MapNav.go(0, 2);
        }
    }

    private static Object others() throws Exception {
        return Game.scall("PetManager", "getInstance");
    }

    private static int count() throws Exception {
        return ((Number) Game.call(others(), "getCount")).intValue();
    }

    private static String said(Object avatar) throws Exception {
        return (String) Game.get(Game.get(avatar, "speechBubble"), "text");
    }

    /** M4: a player who joins the map is drawn there, walks, talks, acts, and goes when it leaves. */
    @Test
    public void anotherPlayerJoinsWalksTalksActsAndLeaves() throws Exception {
        ready();
        try (Peer bob = Peer.player("bob")) {
            server.Account a = server.GameServer.accounts.get("bob");
            a.hair = 1;
            a.head = 0;
            a.eyes = 1;
            a.shirt = 0;
            a.pants = 1;
            bob.send(40, 419, new PacketOut().writeInt(0).writeInt(100).writeInt(250));
            bob.await(-419);
            Game.until("bob on the map", () -> count() == 1, 5000);
            Object b = Game.call(others(), "getAt", 0);
            assertEquals("bob", Game.get(b, "name"));
            // the avatar slots his own client fills from -6: 0 pants, 1 shirt, 2 head, 3 eyes, 5 hair
            int[] slots = (int[]) Game.get(b, "slotItems");
            assertEquals(a.pants + "" + a.shirt + a.head + a.eyes + a.hair, "" + slots[0] + slots[1] + slots[2] + slots[3] + slots[5]);
            bob.send(40, 424, new PacketOut().writeInt(130).writeInt(250));
            Game.until("bob walking there", () -> ((Number) Game.call(b, "getX")).intValue() == 130, 5000);
            bob.send(40, 422, new PacketOut().writeString("xin chao"));
            Game.until("bob's bubble", () -> "xin chao".equals(said(b)), 5000);
            bob.send(8, 418, new PacketOut().writeInt(71));
            Game.until("bob's emote", () -> MapNav.num(b, "emote") == 1, 5000);
            bob.send(40, 420, new PacketOut().writeInt(0));
            Game.until("bob gone", () -> count() == 0, 5000);
        }
    }

    /** M2, M4, M7: a player already there sees the player arrive, walk and chat. */
    @Test
    public void anotherPlayerSeesMyArrivalWalkAndChat() throws Exception {
        ready();
        try (Peer ann = Peer.player("ann")) {
            ann.send(40, 419, new PacketOut().writeInt(0).writeInt(60).writeInt(250));
            ann.await(-419);
            MapNav.go(1, 4);
            Peer.Frame left = ann.await(-420);
            left.body.readInt();
            assertEquals("lan", left.body.readString());
            MapNav.go(0, 2);
            Peer.Frame joined = ann.await(-419);
            assertEquals(2, joined.body.readInt());
            assertEquals(0, joined.body.readInt());
            assertEquals("lan", joined.body.readString());
            Game.hold(Game.DOWN, 300);
            Peer.Frame moved = ann.await(424);
            moved.body.readInt();
            moved.body.readInt();
            assertEquals(MapNav.x(), moved.body.readInt());
            assertEquals(MapNav.y(), moved.body.readInt());
            Game.type("hi ann");
            Game.press(Game.FIRE);
            Peer.Frame chat = ann.await(422);
            chat.body.readInt();
            chat.body.readInt();
            assertEquals("hi ann", chat.body.readString());
            Game.until("my own bubble", () -> "hi ann".equals(said(MapNav.player())), 5000);
        }
    }

    /** M7: the chat codes switch the clock, fps and memory overlays and are not sent as chat. */
    @Test
    public void chatCodesSwitchTheOverlaysAndAreNotSent() throws Exception {
        ready();
        try (Peer tom = Peer.player("tom")) {
            tom.send(40, 419, new PacketOut().writeInt(0).writeInt(60).writeInt(250));
            tom.await(-419);
            String[] codes = {"000clk", "000fps", "000mem"};
            String[] flags = {"showClock", "showFps", "showMemory"};
            for (int i = 0; i < codes.length; i++) {
                boolean before = (Boolean) Game.sget("Core.GameCore", flags[i]);
                Game.type(codes[i]);
                Game.press(Game.FIRE);
                assertEquals(!before, Game.sget("Core.GameCore", flags[i]));
            }
            Game.type("ok");
            Game.press(Game.FIRE);
            Peer.Frame chat = tom.await(422);
            chat.body.readInt();
            chat.body.readInt();
            assertEquals("ok", chat.body.readString());
        }
    }

    /** M5: an NPC greets the player who comes near, then says its line. */
    @Test
    public void npcGreetsThePlayerWhoComesNear() throws Exception {
        ready();
        Object npc = null;
        for (Object n : (Object[]) Game.get(Game.get(Game.current(), "actorLayer"), "npcs")) {
            if (n != null && MapNav.num(n, "type") == 2) {
                npc = n;
            }
        }
        Object seller = npc;
        Object bounds = Game.get(seller, "bounds");
        MapNav.place(MapNav.num(bounds, "x") - 8, MapNav.num(bounds, "y"));
        Object bubble = Game.get(seller, "bubble");
        Game.until("the greeting", () -> ((String) Game.get(bubble, "text")).startsWith("Ch\u00e0o "), 3000);
        String line = " " + ((Object[]) Game.get(seller, "lines"))[0];
        Game.until("its line", () -> ((String) Game.get(bubble, "text")).endsWith(line), 5000);
        assertTrue(Boolean.TRUE.equals(Game.get(seller, "showBubble")));
    }

    /** M5: an NPC is made without its image (the fallback when it fails to load) and of a type past the dialogue table (15, 99): no texts, and type 99 takes its line in turn. */
    @Test
    public void npcWithoutImageOrDialogueIsStillMade() throws Exception {
        ready();
        Constructor<?> make = Game.cls("Npc").getDeclaredConstructor(byte.class, Game.cls("javax.microedition.lcdui.Image"), int[][].class);
        Object seller = make.newInstance((byte) 2, null, new int[][]{{40, 40}});
        assertEquals(0, MapNav.num(Game.get(seller, "bounds"), "width"));
        make.newInstance((byte) 15, null, new int[][]{{40, 40}});
        Object crier = make.newInstance((byte) 99, null, new int[][]{{40, 40}});
        assertEquals("", Game.get(crier, "idleText"));
        Game.call(crier, "update", (Object) null);
        assertTrue(((Number) Game.get(crier, "lastLineTime")).longValue() > 0);
    }
}
