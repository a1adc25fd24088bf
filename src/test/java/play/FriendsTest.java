package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.PacketOut;
import server.PlayerService;

/** P4, P5, P6: friends (action wheel, Bạn bè), whisper, the mailbox (Sự kiện) and the money transfer, with binh online. */
public class FriendsTest {
    private static server.Account an, b;
    private static Peer binh;

    private static void ready(boolean friends) throws Exception {
        if (an == null) {
            Panels.loginOnMap0("an", a -> a.gold = 1000);
            binh = Peer.player("binh");
            an = server.GameServer.accounts.get("an");
            b = server.GameServer.accounts.get("binh");
        }
        Panels.idle();
        synchronized (server.GameServer.LOCK) {
            PlayerService.of(an).friends.clear();
            PlayerService.of(b).friends.clear();
            if (friends) {
                PlayerService.of(an).friends.add(b.id);
                PlayerService.of(b).friends.add(an.id);
            }
        }
    }

    /** The friend list (403 → -403), then its menu (left soft key) turned to row n. */
    private static Object friendMenu(int row) throws Exception {
        Panels.wheel(4, -1);
        Panels.waitMode(13);
        Game.press(Game.SOFT_LEFT);
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        return Game.get(Panels.screen(), "choiceMenu");
    }

    /** The next mail (-417) that binh gets with this text: {mailId, kind} after checking the sender. */
    private static int[] mailToBinh(String text) throws Exception {
        while (true) {
            Peer.Frame f = binh.await(-417);
            int id = f.body.readInt();
            String from = f.body.readString();
            int fromId = f.body.readInt();
            if (f.body.readString().equals(text)) {
                assertEquals("an " + an.id, from + " " + fromId);
                return new int[]{id, f.body.readInt()};
            }
        }
    }

    /** An empty name sends nothing (the code checks the length): the list stays open, no answer comes; Down on the empty list loses only that key. */
    @Test
    public void anEmptyFriendNameSendsNothing() throws Exception {
        ready(false);
        friendMenu(0);
        Game.press(Game.FIRE);
        assertEquals(18, Panels.mode());
        Game.press(Game.FIRE);
        Thread.sleep(500);
        assertEquals(13, Panels.mode());
        assertNull(Panels.message());
        // Down on the empty list fails in the list: that key is lost, the list stays open
        Game.press(Game.DOWN);
        assertEquals(13, Panels.mode());
    }

    /** Add binh by name (401): he gets the request in his mailbox and accepts (416); the list shows him, and a whisper (404) reaches him. */
    @Test
    public void addingAFriendAndWhisperingReachTheOther() throws Exception {
        ready(false);
        friendMenu(0);
        Game.press(Game.FIRE);
        Game.type("binh");
        Game.press(Game.FIRE);
        Game.until("the request sent", () -> (Game.scall("StringTable", "getString", 275) + "binh").equals(Panels.message()), 5000);
        int[] request = mailToBinh("");
        assertEquals(1, request[1]);
        binh.send(8, 416, new PacketOut().writeInt(request[0]).writeInt(1).writeInt(an.id).writeString("1"));
        assertTrue(binh.await(-416).body.readBoolean());
        Panels.idle();
        Panels.wheel(4, -1);
        Panels.waitMode(13);
        assertEquals(b.id, Game.call(Game.get(Panels.screen(), "choiceMenu"), "getCurrentId"));
        Game.press(Game.FIRE);
        Game.type("xin chao");
        Game.press(Game.FIRE);
        assertEquals(0, mailToBinh("xin chao")[1]);
    }

    /** binh's message opens the mailbox (-417); a reply reaches him (416), the right soft key deletes it (406); the bar follows the turn to another sender's mails, and "delete all" empties the box. */
    @Test
    public void mailIsReadRepliedAndDeleted() throws Exception {
        ready(true);
        binh.send(8, 404, new PacketOut().writeInt(an.id).writeString("chao an"));
        Panels.waitMode(10);
        Object box = Game.get(Panels.screen(), "mailbox");
        int mailId = ((Number) Game.call(box, "getSelectedId")).intValue();
        assertEquals(PlayerService.of(an).mail.get(0).id, mailId);
        Game.press(Game.FIRE);
        Game.type("ok");
        Game.press(Game.FIRE);
        mailToBinh("ok");
        Panels.waitMode(10);
        Game.press(Game.SOFT_RIGHT);
        Game.until("the mail deleted", () -> PlayerService.of(an).mail.isEmpty(), 5000);
        binh.send(8, 404, new PacketOut().writeInt(an.id).writeString("mot"));
        binh.send(8, 404, new PacketOut().writeInt(an.id).writeString("hai"));
        try (Peer cuong = Peer.player("cuong")) {
            cuong.send(8, 404, new PacketOut().writeInt(an.id).writeString("ba"));
            Game.until("three mails", () -> PlayerService.of(an).mail.size() == 3, 5000);
        }
        // Down to binh's second mail, then right to cuong's: the bar is on his first (and only) mail
        Game.until("cuong's mail listed", () -> ((java.util.Vector<?>) Game.get(box, "groups")).size() == 2, 5000);
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        assertEquals(0, Game.get(box, "cursorRow"));
        assertEquals(0, Game.get(box, "highlightRow"));
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.until("the box emptied", () -> PlayerService.of(an).mail.isEmpty(), 5000);
        Panels.waitMode(1);
    }

    /** Chuyển tiền (2000): 300 xu go from an to binh; binh is told, and an's profile shows what is left; more than an has is refused. */
    @Test
    public void aTransferMovesTheMoneyShownOnBoth() throws Exception {
        ready(true);
        int mine = an.gold, his = b.gold;
        friendMenu(3);
        Game.press(Game.FIRE);
        assertEquals(39, Panels.mode());
        Game.type("300");
        Game.press(Game.FIRE);
        Peer.Frame f = binh.await(-2000);
        assertEquals("2 300 an", f.body.readByte() + " " + f.body.readInt() + " " + f.body.readString());
        Game.until("the transfer done", () -> "Chuy\u1ec3n ti\u1ec1n th\u00e0nh c\u00f4ng".equals(Panels.message()), 5000);
        assertEquals(mine - 300, an.gold);
        assertEquals(his + 300, b.gold);
        Panels.idle();
        Panels.wheel(2, -1);
        Panels.waitMode(11);
        String[] details = (String[]) Game.get(Game.get(Panels.screen(), "inventoryScreen"), "itemDetails");
        assertEquals(Game.scall("ShopItem", "formatNumber", (long) (mine - 300)), details[4]);
        Panels.idle();
        friendMenu(3);
        Game.press(Game.FIRE);
        Game.type("999999");
        Game.press(Game.FIRE);
        Game.until("the refusal", () -> "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 th\u1ef1c hi\u1ec7n".equals(Panels.message()), 5000);
        assertEquals(mine - 300, an.gold);
    }

    /**
     * The panels of the friend list and the mailbox (PagedTextBox, ChoiceMenu): the list's header is
     * filled in the header colour; items set again get rows of their own (down on a later one, in
     * page mode, is taken), and clearing a row empties that row alone.
     */
    @Test
    public void thePanelsKeepTheirRowsAndHeader() throws Exception {
        ready(false);
        Object menu = Game.cls("ChoiceMenu").getConstructor(int.class, int.class, int.class, int.class).newInstance(10, 10, 200, 171);
        Game.call(menu, "addOption", 0, "B\u1ea1n b\u00e8", "binh", b.id);
        Object image = Game.call(Game.cls("javax.microedition.lcdui.Image"), "createImage", 240, 320);
        Game.call(menu, "paint", Game.call(image, "getGraphics"));
        int[] pixel = new int[1];
        Game.call(image, "getRGB", pixel, 0, 1, 23, 16, 1, 1);
        assertEquals(((int[]) Game.sget("GameData", "colorPalette"))[5], pixel[0] & 0xFFFFFF);

        Class<?> boxClass = Game.cls("PagedTextBox");
        Object box = boxClass.getConstructor(int.class, int.class, int.class, int.class).newInstance(10, 10, 200, 171);
        Game.call(box, "setItems", (Object) new String[]{"Th\u01b0"});
        Game.call(box, "setItems", (Object) new String[]{"B\u1ea1n b\u00e8", "Qu\u00e0"});
        java.lang.reflect.Field pageMode = boxClass.getDeclaredField("inPageMode");
        pageMode.setAccessible(true);
        pageMode.setBoolean(box, true);
        Game.call(box, "handleKey", 15);
        Game.call(box, "handleKey", 15);
        Game.call(box, "handleKey", 13);
        assertEquals(2, Game.get(box, "selectedIndex"));
        java.util.Vector[] rows = (java.util.Vector[]) Game.get(box, "rowContents");
        assertEquals(3, rows.length);
        for (int i = 0; i < 2; i++) {
            rows[i] = new java.util.Vector();
            rows[i].addElement("mail " + i);
        }
        Game.call(box, "clearRow", 1);
        assertEquals("[mail 0] []", rows[0] + " " + rows[1]);
    }

    /** Xóa bạn asks first; yes removes binh (402 → -402) from the list and from both accounts' friends. */
    @Test
    public void removingAFriend() throws Exception {
        ready(true);
        Object list = friendMenu(2);
        Game.press(Game.FIRE);
        assertEquals(16, Panels.mode());
        Game.press(Game.SOFT_LEFT);
        Game.until("binh removed", () -> ((Number) Game.call(list, "getCurrentId")).intValue() == -1, 5000);
        assertFalse(PlayerService.of(an).friends.contains(b.id));
        assertFalse(PlayerService.of(b).friends.contains(an.id));
    }
}
