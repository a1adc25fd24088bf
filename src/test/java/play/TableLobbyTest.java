package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.GameServer;
import server.PacketIn;
import server.PacketOut;

public class TableLobbyTest {
    /**
     * G2 as the second player at a table: the ready countdown runs; ready and not ready (306/307)
     * stop and restart it; chat and an emoticon (308) reach the owner and the owner's line shows;
     * the owner sends the player away (320): back to the table grid with the notice.
     */
    @Test
    public void readyChatAndKicked() throws Exception {
        Game.start();
        Peer binh = Hall.seat("binh", 33, "TL000101");
        Hall.pickGame("anh", 14);
        Hall.firstTable();
        Object countdown = Game.sget("PageMenu", "countdownView");
        assertTrue((Boolean) Game.get(countdown, "running"));

        Hall.pressReady();
        Game.until("anh ready", () -> Hall.table("TL000101").ready.contains("anh"), 5000);
        Game.until("the countdown stops", () -> !(Boolean) Game.get(countdown, "running"), 5000);
        Hall.waitKey(1, Hall.text(172));
        Game.press(Game.FIRE);
        Game.until("anh not ready", () -> !Hall.table("TL000101").ready.contains("anh"), 5000);
        Game.until("the countdown runs again", () -> (Boolean) Game.get(countdown, "running"), 5000);

        Hall.menu(Hall.text(193));
        Game.type("xin chao");
        Game.press(Game.FIRE);
        assertEquals("xin chao", chatLine(binh));
        Hall.menu(Hall.text(192));
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(((String[]) Game.sget("GameData", "codeTags"))[0], chatLine(binh));
        binh.send(33, 308, new PacketOut().writeString("TL000101").writeString("binh").writeString("chao ban"));
        Game.until("binh's line", () -> ((java.util.Vector<?>) Game.sget("GameConfig", "messages")).contains("binh: chao ban"), 5000);

        binh.send(33, 320, new PacketOut().writeString("TL000101").writeString("anh"));
        Hall.waitView(Hall.GRID);
        assertTrue(Hall.message().contains(Hall.text(217)));
        assertFalse(Hall.table("TL000101").seats.contains(GameServer.accounts.get("anh")));
        assertTrue(Hall.running());
        binh.close();
    }

    static String chatLine(Peer p) throws Exception {
        PacketIn in = p.await(308).body;
        in.readString();
        in.readString();
        return in.readString();
    }
}
