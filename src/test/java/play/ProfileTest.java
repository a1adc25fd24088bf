package play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import server.PlayerService;

/** P2, P3: the profile and inventory panel (action wheel, Cá nhân) and another player's profile. */
public class ProfileTest {
    private static server.Account an;
    private static Peer binh;

    private static void ready() throws Exception {
        if (an == null) {
            Panels.loginOnMap0("an", a -> {
                a.gold = 12345;
                a.level = 3;
                PlayerService.give(a, 23, "Ván trượt", 13, false);
                PlayerService.give(a, 20, "Bó hoa", 18, false);
                PlayerService.of(a).petType = 1;
            });
            an = server.GameServer.accounts.get("an");
            binh = Panels.peerBeside("binh");
        }
        Panels.idle();
    }

    /** Opens the own panel (12 → -12) and goes to tab n (0 self … 5 chest), into its grid for 4 and 5. */
    private static Object panel(int tab) throws Exception {
        Panels.wheel(2, -1);
        Panels.waitMode(11);
        Object panel = Game.get(Panels.screen(), "inventoryScreen");
        for (int i = 0; i < tab; i++) {
            Game.press(Game.RIGHT);
        }
        if (tab >= 4) {
            Game.press(Game.DOWN);
        }
        return panel;
    }

    private static void close() throws Exception {
        Game.press(Game.SOFT_RIGHT);
        Panels.waitMode(1);
    }

    /** The first tab shows the player's own name, level and money from the server. */
    @Test
    public void theProfileShowsThePlayersOwnData() throws Exception {
        ready();
        Object panel = panel(0);
        String[] details = (String[]) Game.get(panel, "itemDetails");
        assertEquals("an", details[0]);
        assertEquals("3", details[1]);
        assertEquals(Game.scall("ShopItem", "formatNumber", 12345L), details[4]);
        close();
    }

    /** Wearing the board from the chest puts it on the avatar, here and for binh (429 → -429); taking it off removes it. */
    @Test
    public void wearingAndTakingOffChangesTheAvatar() throws Exception {
        ready();
        Object panel = panel(5);
        assertEquals(23, Game.call(panel, "getSelectedId"));
        Game.press(Game.FIRE);
        Game.until("the board on the avatar", () -> ((Number) Game.sget("GameScreen", "countLeft")).intValue() == 23, 5000);
        assertEquals(23, ((int[]) Game.get(MapNav.player(), "slotItems"))[9]);
        Peer.Frame f = binh.await(-429);
        assertArrayEquals(new int[]{an.id, 1, 23, 13, 1},
                new int[]{f.body.readInt(), f.body.readInt(), f.body.readInt(), f.body.readInt(), f.body.readInt()});
        Game.press(Game.UP);
        Game.press(Game.LEFT);
        Game.press(Game.DOWN);
        assertEquals(23, Game.call(panel, "getSelectedId"));
        Game.press(Game.FIRE);
        Game.until("the board off", () -> ((Number) Game.sget("GameScreen", "countLeft")).intValue() == 0, 5000);
        assertEquals(0, ((int[]) Game.get(MapNav.player(), "slotItems"))[9]);
        assertFalse(PlayerService.of(an).items.get(0).worn);
        close();
    }

    /** Delete asks first: no keeps the item; yes deletes it (432 → -432, message 299). */
    @Test
    public void deletingAnItemAsksFirst() throws Exception {
        ready();
        Object panel = panel(5);
        Game.press(Game.RIGHT);
        assertEquals(20, Game.call(panel, "getSelectedId"));
        Game.press(Game.SOFT_LEFT);
        assertEquals(34, Panels.mode());
        Game.press(Game.SOFT_RIGHT);
        assertEquals(11, Panels.mode());
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.SOFT_LEFT);
        Game.until("the deleted message", () -> Game.scall("StringTable", "getString", 299).equals(Panels.message()), 5000);
        assertEquals(1, PlayerService.of(an).items.size());
        Game.press(Game.SOFT_RIGHT);
    }

    /** The pet tab hides the shown pet (489 → -489): the player's pet is hidden, for binh too. */
    @Test
    public void hidingThePet() throws Exception {
        ready();
        assertTrue((Boolean) Game.call(MapNav.player(), "hasCompanion"));
        panel(2);
        Game.press(Game.FIRE);
        Game.until("the pet hidden", () -> ((Number) Game.get(MapNav.player(), "enabled")).intValue() == 0, 5000);
        assertFalse(PlayerService.of(an).petShown);
        Peer.Frame f = binh.await(-489);
        assertEquals(1, f.body.readByte());
        f.body.readInt();
        assertArrayEquals(new int[]{an.id, 0}, new int[]{f.body.readInt(), f.body.readInt()});
    }

    /** Another player's profile (Giao dịch, Thông tin: 427 → -427) shows binh, dressed as the server keeps him. */
    @Test
    public void anotherPlayersProfile() throws Exception {
        ready();
        synchronized (server.GameServer.LOCK) {
            server.Account b = server.GameServer.accounts.get("binh");
            b.pants = 1;
            PlayerService.give(b, 40, "Khiên", 21, true);
        }
        Panels.wheel(5, 1);
        Panels.waitMode(11);
        Object panel = Game.get(Panels.screen(), "inventoryScreen");
        assertEquals("binh", Game.call(panel, "getName"));
        int[] slots = (int[]) Game.get(Game.get(panel, "playerPanel"), "slotItems");
        assertEquals("pants, head, shield", "1 0 40", slots[0] + " " + slots[2] + " " + slots[6]);
        assertNull(Panels.message());
        close();
    }

    /** The ids and counts of a list of the panel, "id×count" each. */
    private static String list(Object panel, String field) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object item : (Vector<?>) Game.get(panel, field)) {
            b.append(b.length() > 0 ? " " : "").append(Game.get(item, "itemId")).append('×').append(Game.get(item, "type"));
        }
        return b.toString();
    }

    /** Hides the message box, sends 429 again for the item last picked (a second press of fire, its reply still on the way) and waits for the reply's message. */
    private static void pressedTwice(String flag) throws Exception {
        synchronized (MapNav.manager()) {
            Game.call(Game.get(Panels.screen(), "messageBox"), "hide");
        }
        Game.scall("PacketSender", flag, Game.call(Panels.screen(), "getSelectedItemId"));
        Game.until("the second reply's message", () -> Panels.message() != null, 5000);
    }

    /** A reply to wear, take off or use (-429) that comes for an item no longer in the list, or after the cursor left the grid upward, leaves bag and chest right. */
    @Test
    public void repliesForAnItemGoneOrAfterTheCursorLeftTheGrid() throws Exception {
        ready();
        synchronized (server.GameServer.LOCK) {
            PlayerService.give(an, 51, "Khiên gỗ", 21, true);
            PlayerService.give(an, 51, "Khiên gỗ", 21, true);
            PlayerService.give(an, 53, "Mũ", 22, true);
            PlayerService.give(an, 52, "Kẹo", 18, false);
            PlayerService.give(an, 52, "Kẹo", 18, false);
        }
        try {
            Object panel = panel(4);
            assertEquals("51×2 53×1", list(panel, "bagItems"));
            // a shield off, up off the grid, then the second shield's reply comes
            Game.press(Game.FIRE);
            Game.until("the shield off", () -> Panels.message() != null && "51×1 53×1".equals(list(panel, "bagItems")), 5000);
            Game.press(Game.UP);
            pressedTwice("takeOffItem");
            assertEquals("53×1", list(panel, "bagItems"));
            // the hat off, its second reply on the empty bag
            Game.press(Game.DOWN);
            Game.press(Game.FIRE);
            Game.until("the hat off", () -> Panels.message() != null && list(panel, "bagItems").isEmpty(), 5000);
            pressedTwice("takeOffItem");
            assertTrue(list(panel, "questItems").endsWith("51×2 53×1"));
            // in the chest: the hat back on, its second reply finds it gone
            Game.press(Game.UP);
            Game.press(Game.RIGHT);
            Game.press(Game.DOWN);
            for (int i = 0; i < 6 && ((Number) Game.call(panel, "getSelectedId")).intValue() != 53; i++) {
                Game.press(Game.RIGHT);
            }
            Game.press(Game.FIRE);
            Game.until("the hat on", () -> Panels.message() != null && "53×1".equals(list(panel, "bagItems")), 5000);
            pressedTwice("wearItem");
            assertEquals("53×1", list(panel, "bagItems"));
            // a candy eaten, up off the grid, then the second candy's reply comes
            for (int i = 0; i < 6 && ((Number) Game.call(panel, "getSelectedId")).intValue() != 52; i++) {
                Game.press(Game.LEFT);
            }
            Game.press(Game.FIRE);
            Game.until("a candy eaten", () -> Panels.message() != null && list(panel, "questItems").contains("52×1"), 5000);
            Game.press(Game.UP);
            pressedTwice("wearItem");
            assertFalse(list(panel, "questItems").contains("52×"));
            close();
        } finally {
            synchronized (server.GameServer.LOCK) {
                PlayerService.of(an).items.removeIf(item -> item.id > 50);
            }
        }
    }
}
