/*
 * Stand-in game server (stubs/server): the shops and item images. A small list of items
 * per shop type, each with its prices. 102 answers a shop's list (-102); 104 buys an item for the
 * buyer (-104) and 428 buys it as a gift for another player (-428 to both): the price is taken
 * from the buyer's Account (currency 0 = xu = Account.gold, 1 = ngọc = Account.coin) and the item
 * goes to the right player's bag, or the refusal the client shows when the money is short is sent.
 * 105 and 433 answer item images: small PNGs made here, a 16×16 icon, and for items the avatar
 * wears a wider sheet (icon at x 0..15, the part from x 16, as the client's /obj part sheets).
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ShopService {
    /** The farm village's shop (102 on map 500): the farm's own handler, set by its install(). */
    public static GameServer.Handler villageShop;

    /** One item of a shop: code (what the client buys by), item id (its image), category, prices. */
    static final class Item {
        final int code, id, category, gold, gem;
        final String name;

        Item(int code, int id, String name, int category, int gold, int gem) {
            this.code = code;
            this.id = id;
            this.name = name;
            this.category = category;
            this.gold = gold;
            this.gem = gem;
        }
    }

    /** Items by shop type (0 gift shop, 3 fishing shop with groups, 4-6 salons); others get type 1's. */
    static final Map<Integer, Item[]> SHOPS = new HashMap<>();
    static {
        Item flowers = new Item(101, 20, "Bó hoa", 18, 100, 0);
        Item candy = new Item(102, 21, "Hộp kẹo", 18, 50, 2);
        Item ring = new Item(103, 22, "Nhẫn kim cương", 18, 0, 500);
        Item board = new Item(104, 23, "Ván trượt", 13, 300, 0);
        Item hair1 = new Item(401, 30, "Tóc xoăn", 4, 200, 0);
        Item hair2 = new Item(402, 31, "Tóc dài", 4, 0, 5);
        Item shirt1 = new Item(501, 32, "Áo sơ mi", 2, 150, 0);
        Item shirt2 = new Item(502, 33, "Áo khoác", 2, 300, 3);
        SHOPS.put(0, new Item[]{flowers, candy, ring});
        SHOPS.put(1, new Item[]{flowers, candy, ring, board});
        SHOPS.put(3, new Item[]{new Item(301, 24, "Cần câu tre", 7, 200, 0), new Item(302, 25, "Mồi giun", 8, 10, 0),
                new Item(303, 26, "Vé câu cá", 9, 0, 1)});
        SHOPS.put(4, new Item[]{hair1, hair2});
        SHOPS.put(5, new Item[]{shirt1, shirt2});
        SHOPS.put(6, new Item[]{hair1, hair2, shirt1, shirt2});
    }

    static void install() {
        GameServer.on(1, 102, ShopService::list);
        GameServer.on(1, 104, ShopService::buy);
        GameServer.on(40, 428, ShopService::buyFor);
        GameServer.on(1, 105, (s, in) -> s.reply(-105, images(new PacketOut(), in.readInts())));
        GameServer.on(1, 433, (s, in) -> s.reply(433, images(new PacketOut().writeInt(in.readInt()), in.readInts())));
    }

    static void list(Session s, PacketIn in) throws IOException {
        if (villageShop != null && s.account != null && s.account.mapId / 100 == 500) {
            villageShop.handle(s, in);
            return;
        }
        int type = in.readInt();
        Item[] items = SHOPS.getOrDefault(type, SHOPS.get(1));
        PacketOut out = new PacketOut().writeInt(type).writeInt(items.length);
        for (Item item : items) {
            out.writeInt(item.code).writeInt(item.id).writeString(item.name).writeInt(item.category)
                    .writeInt(item.gold).writeInt(item.gem).writeInt(0).writeInt(0).writeInt(0);
            for (int i = 0; i < 7; i++) {
                out.writeInt(0);                  // no expiry date
            }
            // extra text, uses, health, agility, damage, level, used flag, stack count
            out.writeString("").writeInt(0).writeInt(0).writeInt(0).writeInt(0).writeInt(1).writeByte(0).writeInt(0);
        }
        s.reply(-102, out);
    }

    /** 104 i code, i currency → -104 i result (1 bought, 0 money short), i currency, i buyer, i item id, i category, b pet. */
    static void buy(Session s, PacketIn in) throws IOException {
        Item item = find(in.readInt());
        int currency = in.readInt();
        if (item == null || s.account == null) {
            return;
        }
        boolean paid = pay(s.account, item, currency);
        if (paid) {
            give(s.account, item, true);
        }
        s.reply(-104, new PacketOut().writeInt(paid ? 1 : 0).writeInt(currency).writeInt(s.account.id)
                .writeInt(item.id).writeInt(item.category).writeByte(0));
    }

    /** 428 i code, i receiver's id, i currency → -428 i 1 (given), i 4 (money short), i 0 (failed); the receiver gets -428 i 2 with the giver's name. */
    static void buyFor(Session s, PacketIn in) throws IOException {
        Item item = find(in.readInt());
        Account to = GameServer.findAccount(in.readInt());
        int currency = in.readInt();
        if (item == null || to == null || s.account == null) {
            s.reply(-428, new PacketOut().writeInt(0).writeInt(0));
        } else if (!pay(s.account, item, currency)) {
            s.reply(-428, new PacketOut().writeInt(4).writeInt(currency));
        } else {
            give(to, item, false);
            s.reply(-428, new PacketOut().writeInt(1).writeInt(0));
            if (to.session != null) {
                to.session.send(40, -428, new PacketOut().writeInt(2).writeInt(0).writeString(s.account.name));
            }
        }
    }

    private static Item find(int code) {
        for (Item[] items : SHOPS.values()) {
            for (Item item : items) {
                if (item.code == code) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Takes the price in the chosen currency; false (nothing taken) when the money is short. */
    private static boolean pay(Account a, Item item, int currency) {
        int price = currency == 0 ? item.gold : item.gem;
        int have = currency == 0 ? a.gold : a.coin;
        if (have < price) {
            return false;
        }
        if (currency == 0) {
            a.gold -= price;
        } else {
            a.coin -= price;
        }
        return true;
    }

    /** Into a's bag (PlayerService); bought for oneself, what -104 puts on the avatar is worn. */
    private static void give(Account a, Item item, boolean worn) {
        PlayerService.give(a, item.id, item.name, item.category, worn && PlayerService.WEARABLE.contains(item.category));
    }

    /** -105 / 433 entries: i n, n×(i id, i 1, bytes of its PNG). */
    private static PacketOut images(PacketOut out, int[] ids) {
        out.writeInt(ids.length);
        for (int id : ids) {
            out.writeInt(id).writeInt(1).writeBytes(image(id));
        }
        return out;
    }

    /** The PNG of an item: a flat 16×16 icon with an outline; a worn item's part beside it, 10 px high. */
    public static byte[] image(int id) {
        int category = -1;
        for (Item[] items : SHOPS.values()) {
            for (Item item : items) {
                category = item.id == id ? item.category : category;
            }
        }
        int width = category == 2 ? 88 : category == 4 ? 50 : category == 7 || category == 12 || category == 13 || category >= 20 ? 32 : 16;
        BufferedImage img = new BufferedImage(width, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id * 37 % 100) / 100f, 0.6f, 0.9f));
        g.fillRect(0, 0, 16, 16);
        g.fillRect(16, 0, width - 16, 10);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 15, 15);
        g.dispose();
        return GameServer.png(img);
    }
}
