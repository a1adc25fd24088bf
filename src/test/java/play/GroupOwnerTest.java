package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import server.PacketOut;

public class GroupOwnerTest {
    /**
     * O2: a group made on the group-play screen (445 with the typed name) is owned by its maker; a
     * second player joins it (the push -445 adds the member); the owner who is ready before the
     * others is told who is not ready yet (-448, 2) and waits.
     */
    @Test
    public void theOwnerReadyFirstIsToldWhoIsNotReady() throws Exception {
        Game.start();
        Game.newPlayer("anh");
        GroupPlayTest.enterPlayArea();
        Game.press(Game.FIRE);                     // Tạo nhóm: the name
        Game.type("vui");
        Game.press(Game.FIRE);
        Game.until("the group", () -> GroupPlayTest.phase() == 3, 5000);
        assertTrue((Boolean) Game.get(Game.current(), "owner"));
        Peer binh = Peer.player("binh");
        binh.send(40, 445, new PacketOut().writeString("1"));
        binh.await(-445);
        Vector members = (Vector) Game.sget("AlertManager", "members");
        Game.until("binh in the group", () -> members.size() == 2 && "binh".equals(((Object[]) members.elementAt(1))[0]), 5000);
        Game.press(Game.FIRE);                     // Sẵn sàng
        Object alert = Game.get(Game.current(), "alert");
        Game.until("who is not ready", () -> (Boolean) Game.call(alert, "isShowing")
                && String.join(" ", (String[]) Game.get(alert, "lines")).contains("Ng\u01b0\u1eddi ch\u01a1i binh ch\u01b0a"), 5000);
        assertEquals(Boolean.TRUE, Game.sget("AlertManager", "waiting"));
        assertEquals(Boolean.TRUE, ((Object[]) members.elementAt(0))[2]);
        binh.close();
    }
}
