package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import server.Account;
import server.GameServer;
import server.PacketOut;

public class GroupPlayTest {
    /**
     * O2: a second player has made a group; from map 1's hall door (2) the group-play screen (25)
     * enters the play area (440), lists the groups (442), joins it (445) and shows both members;
     * both get ready (448), the round is played and its notice shown, then the results (459).
     */
    @Test
    public void joinASecondPlayersGroupPlayARoundAndSeeTheResults() throws Exception {
        Game.start();
        Game.newPlayer("anh");
        Peer binh = Peer.player("binh");
        binh.send(40, 445, new PacketOut().writeString("vui"));
        binh.await(-445);
        enterPlayArea();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // Các nhóm
        Game.until("the group list", () -> phase() == 7, 5000);
        Game.press(Game.FIRE);                     // Nhóm 1
        Game.until("the group", () -> phase() == 3, 5000);
        Vector members = (Vector) Game.sget("AlertManager", "members");
        assertEquals("binh", ((Object[]) members.elementAt(0))[0]);
        assertEquals("anh", ((Object[]) members.elementAt(1))[0]);
        int anh = gold("anh"), both = anh + gold("binh");
        Game.press(Game.FIRE);                     // Sẵn sàng
        binh.await(-448);
        binh.send(40, 448, new PacketOut().writeString("binh").writeBoolean(true));
        Object alert = Game.get(Game.current(), "alert");
        Game.until("the round's notice", () -> (Boolean) Game.call(alert, "isShowing")
                && String.join(" ", (String[]) Game.get(alert, "lines")).contains("th\u1eafng 100 xu"), 5000);
        assertEquals(100, Math.abs(gold("anh") - anh));
        assertEquals(both, gold("anh") + gold("binh"));
        Game.press(Game.SOFT_RIGHT);               // closes the notice
        Game.press(Game.SOFT_RIGHT);               // Rời nhóm
        Game.until("out of the group", () -> phase() == 2, 5000);
        Game.press(Game.SOFT_RIGHT);               // Thoát
        MapNav.arrived(1);
        MapNav.stepOn(2);
        Game.waitScreen(25);
        for (int i = 0; i < 3; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);                     // Kết quả
        Game.until("the results", () -> Game.sget("AlertManager", "view") != null, 5000);
        String[] view = (String[]) Game.sget("AlertManager", "view");
        assertEquals(3, view.length);
        assertTrue(view[1] + view[2], (view[1] + view[2]).contains(": -100") && (view[1] + view[2]).contains(": 100"));
        binh.close();
    }

    /** From the zone map: map 1's hall door (2) opens the group-play screen (25), which enters the play area (440). */
    static void enterPlayArea() throws Exception {
        MapNav.enterZone(0);
        MapNav.go(1, 4);
        MapNav.stepOn(2);
        Game.waitScreen(25);
        Game.press(Game.FIRE);                     // Vào khu chơi
        Game.until("the play area", () -> phase() == 8, 5000);
    }

    static int phase() throws Exception {
        return ((Number) Game.sget("AlertManager", "phase")).intValue();
    }

    private static int gold(String name) {
        synchronized (GameServer.LOCK) {
            return ((Account) GameServer.accounts.get(name)).gold;
        }
    }
}
