/*
 * Stand-in game server (stubs/server): the player's own things. Per player: the bag
 * (items worn or in the chest), the pet and whether it is shown, friends, the mailbox, the online
 * gift box and a lottery ticket; money and level are the Account's (xu = gold, ngọc = coin).
 * Bag 12 (→ -12), wear / take off / use 429 (→ -429, also to the others on the map), delete 432,
 * another player's profile 427, pet shown or hidden 489 (→ -489 to the map). Friends: list 403
 * and 186, add by name 401 (a friend request goes to the other's mailbox), remove 402, whisper
 * (8/404 through ZoneService.whisper: a mail to the other). Mailbox 405 (→ -406), reply or accept
 * a request 416 (416 with mail id 0 is the map's yes to a table invitation: GamesService.acceptInvite),
 * delete 406; new mail is pushed as -417. Transfer 2000 moves xu between two
 * accounts. Rankings from the accounts: level 124, xu 128 (→ -127) and 110. Online gift box:
 * 481 tells the time left, 482 when it is up turns the box on (-487), 486 gives the reward;
 * gift code 488 (→ -80). Lottery: 434 free numbers, 435 buys one; a draw DRAW_MS after the first
 * ticket gives the pot to a number sold, pushes the winners (-127) to the players on a map and
 * the banner (-13) to all; 436 tells a player what he won. Map 1's gift for women 491 (→ -491):
 * an outfit, once a player; its event 813 (→ -813 s text): a ring, once. The notice of spot 29
 * (126 → -126) offers a gift, once a player and notice: accept 129 (→ -129), decline 125.
 */
package server;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class PlayerService {
    /** Online time before the gift box opens, the gift (xu), and the lottery's ticket, numbers and draw delay. */
    public static long GIFT_MS = 5 * 60000, DRAW_MS = 60000;
    public static int GIFT_XU = 1000, TICKET = 100, NUMBERS = 20;
    /** Gift codes: code → xu, each once a player. */
    public static final Map<String, Integer> GIFT_CODES = new HashMap<>();
    static {
        GIFT_CODES.put("QUA2024", 500);
    }
    /** Categories the client puts on the avatar (-429); anything else is used up when used. */
    static final Set<Integer> WEARABLE = new LinkedHashSet<>(java.util.Arrays.asList(2, 3, 4, 5, 6, 7, 11, 12, 13, 20, 21, 22));
    /** A mail kind: 0 a message, 1 a friend request. */
    static final int MESSAGE = 0, FRIEND_REQUEST = 1;

    public static final class Item {
        public final int id, category;
        public final String name;
        public boolean worn;
        public int count = 1;

        Item(int id, String name, int category) {
            this.id = id;
            this.name = name;
            this.category = category;
        }
    }

    public static final class Mail {
        public final int id, fromId, kind;
        public final String from, text;
        final LocalDateTime at = LocalDateTime.now();

        Mail(int id, Account from, int kind, String text) {
            this.id = id;
            this.fromId = from.id;
            this.from = from.name;
            this.kind = kind;
            this.text = text;
        }
    }

    public static final class Player {
        public final List<Item> items = new ArrayList<>();
        public final Set<Integer> friends = new LinkedHashSet<>();
        public final List<Mail> mail = new ArrayList<>();
        public final Set<String> codesUsed = new LinkedHashSet<>();
        /** Pet type (0 none) and whether it is shown. */
        public int petType;
        public boolean petShown = true;
        /** When the gift box opens (0: not counting yet); open = waiting for 486. */
        public long giftAt;
        public boolean giftOpen;
        /** Lottery: the number bought (-1 none), xu won at the last draw and not yet told. */
        public int ticket = -1, won;
        /** Gifts given once, by the request that gives them (491, 813) or the notice's idx (1, 2). */
        public final Set<Integer> giftsTaken = new LinkedHashSet<>();
        /** The notice of spot 29 offered and not yet answered (0 none). */
        public int notice;
    }

    public static final Map<Integer, Player> players = new HashMap<>();
    private static int nextMail = 1;
    private static Timer draw;
    private static final Random random = new Random();

    public static Player of(Account a) {
        return players.computeIfAbsent(a.id, id -> new Player());
    }

    /** Puts an item in a's bag (another of the same id stacks); worn: on the avatar, in place of the one of its category. */
    public static void give(Account a, int itemId, String name, int category, boolean worn) {
        Player p = of(a);
        Item item = find(p, itemId);
        if (item == null) {
            item = new Item(itemId, name, category);
            p.items.add(item);
        } else {
            item.count++;
        }
        if (worn) {
            wear(p, item);
        }
    }

    static void install() {
        GameServer.on(1, 12, (s, in) -> s.reply(-12, profile(new PacketOut(), s.account, true)));
        GameServer.on(8, 427, PlayerService::otherProfile);
        GameServer.on(8, 429, PlayerService::wearOrUse);
        GameServer.on(1, 432, PlayerService::delete);
        GameServer.on(40, 489, PlayerService::pet);
        GameServer.on(8, 403, (s, in) -> s.reply(-403, friends(s.account, true)));
        GameServer.on(13, 186, (s, in) -> s.reply(-186, friends(s.account, false)));
        GameServer.on(8, 401, PlayerService::addFriend);
        GameServer.on(8, 402, PlayerService::removeFriends);
        ZoneService.whisper = PlayerService::whisper;
        GameServer.on(8, 405, (s, in) -> s.reply(-406, mailbox(s.account)));
        GameServer.on(8, 406, PlayerService::deleteMail);
        GameServer.on(8, 416, PlayerService::answer);
        GameServer.on(13, 2000, PlayerService::transfer);
        GameServer.on(40, 124, (s, in) -> s.reply(-124, ranking(new PacketOut().writeBoolean(true), true, false)));
        GameServer.on(40, 128, (s, in) -> s.reply(-127, ranking(new PacketOut(), false, false).writeString("Top xu")));
        GameServer.on(13, 110, (s, in) -> s.reply(-110, ranking(new PacketOut(), false, true)));
        GameServer.on(40, 481, PlayerService::giftTime);
        GameServer.on(40, 482, PlayerService::giftDue);
        GameServer.on(40, 486, PlayerService::giftTake);
        GameServer.on(40, 488, PlayerService::giftCode);
        GameServer.on(40, 434, PlayerService::lotteryNumbers);
        GameServer.on(40, 435, PlayerService::lotteryBuy);
        GameServer.on(40, 491, PlayerService::womensGift);
        GameServer.on(41, 813, (s, in) -> {
            ShopService.Item ring = ShopService.SHOPS.get(0)[2];
            s.reply(-813, new PacketOut().writeString(giveOnce(s.account, 813, ring) ? "Bạn nhận được 1 " + ring.name
                    : "Bạn đã nhận quà sự kiện rồi"));
        });
        GameServer.on(40, 126, PlayerService::notice);
        GameServer.on(40, 129, (s, in) -> {
            Player p = of(s.account);
            s.reply(-129, new PacketOut().writeBoolean(p.notice > 0
                    && giveOnce(s.account, p.notice, ShopService.SHOPS.get(0)[p.notice - 1])));
            p.notice = 0;
        });
        GameServer.on(40, 125, (s, in) -> of(s.account).notice = 0);
        GameServer.on(40, 436, (s, in) -> {
            s.reply(-436, new PacketOut().writeInt(of(s.account).won));
            of(s.account).won = 0;
        });
    }

    private static Item find(Player p, int itemId) {
        for (Item item : p.items) {
            if (item.id == itemId) {
                return item;
            }
        }
        return null;
    }

    private static void wear(Player p, Item item) {
        for (Item other : p.items) {
            other.worn &= other.category != item.category;
        }
        item.worn = true;
    }

    /**
     * The look in the -6 order: hair, pants, eyes, shirt, head, helmet, gloves, shield — the character's
     * own parts, each replaced by the worn item of its category (4, 6, 5, 2, 3, 22, 7 or 20, 21).
     */
    public static int[] look(Account a) {
        int[] look = {a.hair, a.pants, a.eyes, a.shirt, a.head, 0, 0, 0};
        int[][] slotOf = {{4, 0}, {6, 1}, {5, 2}, {2, 3}, {3, 4}, {22, 5}, {7, 6}, {20, 6}, {21, 7}};
        for (Item item : of(a).items) {
            for (int[] slot : slotOf) {
                if (item.worn && item.category == slot[0]) {
                    look[slot[1]] = item.id;
                }
            }
        }
        return look;
    }

    /**
     * -12 (own) / -427 (another's, after i 1 and the name): level, exp, ngọc, xu, sex, race, look(a),
     * pet, stats, the bag (i -, i id, s name, i category, i level, D -, D expiry (0: none), i -, i worn, i count).
     */
    static PacketOut profile(PacketOut out, Account a, boolean own) {
        Player p = of(a);
        out.writeInt(a.level).writeInt(a.exp).writeInt(a.coin).writeInt(a.gold).writeByte(a.sex).writeByte(0);
        for (int v : look(a)) {
            out.writeInt(v);
        }
        out.writeByte(p.petType).writeByte(0).writeByte(0).writeByte(0).writeInt(a.health).writeInt(0).writeByte(0)
                .writeInt(0).writeInt(p.items.size());
        for (Item item : p.items) {
            out.writeInt(0).writeInt(item.id).writeString(item.name).writeInt(item.category).writeInt(1);
            out.writeInt(0).writeInt(0).writeInt(0).writeInt(0).writeInt(0).writeInt(0).writeInt(0);
            out.writeInt(0).writeInt(0).writeInt(0).writeInt(0).writeInt(0).writeInt(0).writeInt(0);
            out.writeInt(0).writeInt(item.worn ? 1 : 0).writeInt(item.count);
        }
        return own ? out.writeInt(0) : out;
    }

    static void otherProfile(Session s, PacketIn in) throws IOException {
        Account a = GameServer.findAccount(in.readInt());
        if (a == null) {
            s.reply(-427, new PacketOut().writeInt(0));
            return;
        }
        s.reply(-427, profile(new PacketOut().writeInt(1).writeString(a.name), a, false));
    }

    /** 429 i itemId, i 1 wear / use, 0 take off → -429 i userId, i result (1 done, 0 failed), i itemId, i category, i worn. */
    static void wearOrUse(Session s, PacketIn in) throws IOException {
        Player p = of(s.account);
        Item item = find(p, in.readInt());
        boolean on = in.readInt() == 1;
        if (item == null) {
            s.reply(-429, new PacketOut().writeInt(s.account.id).writeInt(0).writeInt(0).writeInt(0).writeInt(0));
            return;
        }
        int category = item.category;
        if (!WEARABLE.contains(category)) {
            // used up: the client drops it from the chest (category 0)
            category = 0;
            if (--item.count == 0) {
                p.items.remove(item);
            }
        } else if (on) {
            wear(p, item);
        } else {
            item.worn = false;
        }
        PacketOut out = new PacketOut().writeInt(s.account.id).writeInt(1).writeInt(item.id).writeInt(category)
                .writeInt(item.worn ? 1 : 0);
        s.reply(-429, out);
        MapService.toMap(s, false, 8, -429, out);
    }

    /** 432 i itemId → -432 b 1 deleted, 0 failed. */
    static void delete(Session s, PacketIn in) throws IOException {
        Player p = of(s.account);
        Item item = find(p, in.readInt());
        s.reply(-432, new PacketOut().writeByte(item != null && p.items.remove(item) ? 1 : 0));
    }

    /** 491 → -491 i 1 not a woman (sex 1), 2 taken already, 5 given: a coat in the bag (the clothes shop's). */
    static void womensGift(Session s, PacketIn in) throws IOException {
        int result = s.account.sex != 1 ? 1 : giveOnce(s.account, 491, ShopService.SHOPS.get(5)[1]) ? 5 : 2;
        s.reply(-491, new PacketOut().writeInt(result));
    }

    /** Puts a shop's item in a's bag the first time for that key (see Player.giftsTaken); false after. */
    static boolean giveOnce(Account a, int key, ShopService.Item item) {
        if (!of(a).giftsTaken.add(key)) {
            return false;
        }
        give(a, item.id, item.name, item.category, false);
        return true;
    }

    /** 126 i idx → -126 s sender, s title, s content, z false (the client shows the content and asks): the offer
     *  of one of the gift shop's items, idx 1 on map 0, 2 on map 300. */
    static void notice(Session s, PacketIn in) throws IOException {
        Player p = of(s.account);
        p.notice = in.readInt();
        s.reply(-126, new PacketOut().writeString("Thông báo").writeString("Bạn có một món quà")
                .writeString("Quà tặng: 1 " + ShopService.SHOPS.get(0)[p.notice - 1].name).writeBoolean(false));
    }

    /** 489 i 1 show / 0 hide → -489 b 1, i mapId, i userId, i shown (also to the map), or b 0 without a pet. */
    static void pet(Session s, PacketIn in) throws IOException {
        Player p = of(s.account);
        p.petShown = in.readInt() == 1;
        if (p.petType == 0) {
            s.reply(-489, new PacketOut().writeByte(0));
            return;
        }
        MapService.toMap(s, true, 40, -489, new PacketOut().writeByte(1).writeInt(s.account.mapId)
                .writeInt(s.account.id).writeInt(p.petShown ? 1 : 0));
    }

    /** -403: i n × (i id, s name, i level, z online); -186 the same with an int for online. */
    static PacketOut friends(Account a, boolean asBoolean) {
        Set<Integer> ids = of(a).friends;
        PacketOut out = new PacketOut().writeInt(ids.size());
        for (int id : ids) {
            Account f = GameServer.findAccount(id);
            out.writeInt(f.id).writeString(f.name).writeInt(f.level);
            if (asBoolean) {
                out.writeBoolean(f.isOnline());
            } else {
                out.writeInt(f.isOnline() ? 1 : 0);
            }
        }
        return out;
    }

    /** 401 s name → -401 i 0 + s name (request sent), 1 no such player, 2 already a friend; the other gets the request. */
    static void addFriend(Session s, PacketIn in) throws IOException {
        String name = in.readString();
        Account to = GameServer.accounts.get(name);
        if (to == null || to == s.account) {
            s.reply(-401, new PacketOut().writeInt(1));
        } else if (of(s.account).friends.contains(to.id)) {
            s.reply(-401, new PacketOut().writeInt(2));
        } else {
            send(s.account, to, FRIEND_REQUEST, "");
            s.reply(-401, new PacketOut().writeInt(0).writeString(to.name));
        }
    }

    /** 402 i n × i id → -402 i 1, i n × i id (the friends removed, on both sides). */
    static void removeFriends(Session s, PacketIn in) throws IOException {
        int[] ids = in.readInts();
        PacketOut out = new PacketOut().writeInt(1).writeInt(ids.length);
        for (int id : ids) {
            of(s.account).friends.remove(id);
            Account f = GameServer.findAccount(id);
            if (f != null) {
                of(f).friends.remove(s.account.id);
            }
            out.writeInt(id);
        }
        s.reply(-402, out);
    }

    /** A mail from one player to another, pushed as -417 when the other is online. */
    static void send(Account from, Account to, int kind, String text) {
        Mail m = new Mail(nextMail++, from, kind, text);
        of(to).mail.add(m);
        if (to.session != null) {
            to.session.send(8, -417, new PacketOut().writeInt(m.id).writeString(m.from).writeInt(m.fromId)
                    .writeString(m.text).writeInt(m.kind).writeDate(m.at));
        }
    }

    /** Whisper (8/404 i toId, s text) → a message in the other's mailbox; -404 z sent. */
    static void whisper(Session s, PacketIn in) throws IOException {
        Account to = GameServer.findAccount(in.readInt());
        String text = in.readString();
        if (to != null) {
            send(s.account, to, MESSAGE, text);
        }
        s.reply(-404, new PacketOut().writeBoolean(to != null));
    }

    /** -406: i n × (i mailId, s sender, i senderId, s text, i 0, i kind, D sent). */
    static PacketOut mailbox(Account a) {
        List<Mail> box = of(a).mail;
        PacketOut out = new PacketOut().writeInt(box.size());
        for (Mail m : box) {
            out.writeInt(m.id).writeString(m.from).writeInt(m.fromId).writeString(m.text).writeInt(0).writeInt(m.kind)
                    .writeDate(m.at);
        }
        return out;
    }

    /** 406 i n × i mailId: deleted, no reply. */
    static void deleteMail(Session s, PacketIn in) throws IOException {
        int[] ids = in.readInts();
        for (int id : ids) {
            of(s.account).mail.removeIf(m -> m.id == id);
        }
    }

    /** 416 i mailId, i kind, i senderId, s text: a reply to a message, or "1" accepts a friend request → -416 z done. */
    static void answer(Session s, PacketIn in) throws IOException {
        int mailId = in.readInt();
        int kind = in.readInt();
        if (mailId == 0) {
            // the map's yes to a table invitation (GameScreen mode 45): kind = the game
            GamesService.acceptInvite(s, kind);
            return;
        }
        Account to = GameServer.findAccount(in.readInt());
        String text = in.readString();
        boolean done = to != null;
        if (done && kind == FRIEND_REQUEST) {
            done = text.equals("1") && of(s.account).mail.removeIf(m -> m.id == mailId);
            if (done) {
                of(s.account).friends.add(to.id);
                of(to).friends.add(s.account.id);
            }
        } else if (done) {
            send(s.account, to, MESSAGE, text);
        }
        s.reply(-416, new PacketOut().writeBoolean(done));
    }

    /** 2000 i amount, i toId → -2000 b 1 sent / 0 not enough xu; the receiver gets -2000 b 2, i amount, s sender. */
    static void transfer(Session s, PacketIn in) throws IOException {
        int amount = in.readInt();
        Account to = GameServer.findAccount(in.readInt());
        Account from = s.account;
        if (to == null || amount <= 0 || from.gold < amount) {
            s.reply(-2000, new PacketOut().writeByte(0));
            return;
        }
        from.gold -= amount;
        to.gold += amount;
        s.reply(-2000, new PacketOut().writeByte(1));
        if (to.session != null) {
            to.session.send(13, -2000, new PacketOut().writeByte(2).writeInt(amount).writeString(from.name));
        }
    }

    /** The accounts with a character, by level or by xu: i n × (s name, i value), or for -110 × (i id, s name, l xu, i level, i rank). */
    static PacketOut ranking(PacketOut out, boolean byLevel, boolean full) {
        List<Account> list = new ArrayList<>();
        for (Account a : GameServer.accounts.values()) {
            if (a.hasCharacter) {
                list.add(a);
            }
        }
        list.sort((x, y) -> byLevel ? y.level - x.level : Integer.compare(y.gold, x.gold));
        out.writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            Account a = list.get(i);
            if (full) {
                out.writeInt(a.id).writeString(a.name).writeLong(a.gold).writeInt(a.level).writeInt(i + 1);
            } else {
                out.writeString(a.name).writeInt(byLevel ? a.level : a.gold);
            }
        }
        return out;
    }

    /** 481 → -481 l milliseconds until the gift box opens (counting starts at the first ask). */
    static void giftTime(Session s, PacketIn in) {
        Player p = of(s.account);
        if (p.giftAt == 0) {
            p.giftAt = System.currentTimeMillis() + GIFT_MS;
        }
        s.reply(-481, new PacketOut().writeLong(Math.max(0, p.giftAt - System.currentTimeMillis())));
    }

    /** 482 (the client's countdown is over) → -487 the box is open, if the time has come. */
    static void giftDue(Session s, PacketIn in) {
        Player p = of(s.account);
        if (p.giftAt != 0 && System.currentTimeMillis() >= p.giftAt) {
            p.giftOpen = true;
            s.reply(-487, new PacketOut());
        }
    }

    /** 486 → -486 i n × (s name, i amount): the gift, when the box is open (n = 0 otherwise); the count starts again. */
    static void giftTake(Session s, PacketIn in) {
        Player p = of(s.account);
        if (!p.giftOpen) {
            s.reply(-486, new PacketOut().writeInt(0));
            return;
        }
        p.giftOpen = false;
        p.giftAt = 0;
        s.account.gold += GIFT_XU;
        s.reply(-486, new PacketOut().writeInt(1).writeString("Xu").writeInt(GIFT_XU));
    }

    /** 488 s code → -80 s text. */
    static void giftCode(Session s, PacketIn in) throws IOException {
        String code = in.readString().trim().toUpperCase();
        Integer xu = GIFT_CODES.get(code);
        String text;
        if (xu == null) {
            text = "M\u00e3 qu\u00e0 t\u1eb7ng kh\u00f4ng \u0111\u00fang";
        } else if (!of(s.account).codesUsed.add(code)) {
            text = "B\u1ea1n \u0111\u00e3 d\u00f9ng m\u00e3 n\u00e0y r\u1ed3i";
        } else {
            s.account.gold += xu;
            text = "B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c " + xu + " xu";
        }
        s.reply(-80, new PacketOut().writeString(text));
    }

    /** 434 → -434 i ticket price, i n × i number not sold yet. */
    static void lotteryNumbers(Session s, PacketIn in) {
        List<Integer> free = new ArrayList<>();
        for (int n = 0; n < NUMBERS; n++) {
            free.add(n);
        }
        for (Player p : players.values()) {
            free.remove((Integer) p.ticket);
        }
        PacketOut out = new PacketOut().writeInt(TICKET).writeInt(free.size());
        for (int n : free) {
            out.writeInt(n);
        }
        s.reply(-434, out);
    }

    /** 435 i number → -435 i 1 bought, 2 sold already, 4 not enough xu, 3 one ticket a draw. */
    static void lotteryBuy(Session s, PacketIn in) throws IOException {
        int number = in.readInt();
        Player me = of(s.account);
        int result = me.ticket >= 0 ? 3 : s.account.gold < TICKET ? 4 : 1;
        for (Player p : players.values()) {
            result = p.ticket == number ? 2 : result;
        }
        if (result == 1) {
            me.ticket = number;
            s.account.gold -= TICKET;
            if (draw == null) {
                draw = new Timer(true);
                draw.schedule(new TimerTask() {
                    public void run() {
                        synchronized (GameServer.LOCK) {
                            draw();
                        }
                    }
                }, DRAW_MS);
            }
        }
        s.reply(-435, new PacketOut().writeInt(result));
    }

    /** The draw: a number sold wins the pot; winners to the players on a map (-127), the banner to all (-13). */
    static void draw() {
        draw.cancel();
        draw = null;
        Map<Account, Player> sold = new LinkedHashMap<>();
        for (Account a : GameServer.accounts.values()) {
            if (of(a).ticket >= 0) {
                sold.put(a, of(a));
            }
        }
        List<Account> buyers = new ArrayList<>(sold.keySet());
        Account winner = buyers.get(random.nextInt(buyers.size()));
        int number = sold.get(winner).ticket;
        int pot = TICKET * buyers.size();
        winner.gold += pot;
        sold.get(winner).won = pot;
        for (Player p : sold.values()) {
            p.ticket = -1;
        }
        String title = "S\u1ed1 tr\u00fang th\u01b0\u1edfng: " + number;
        for (Session s : GameServer.sessions) {
            if (s.account != null && s.account.mapId >= 0) {
                s.send(40, -127, new PacketOut().writeInt(1).writeString(winner.name).writeInt(pot).writeString(title));
            }
        }
        GameServer.broadcast(null, 40, -13, new PacketOut().writeString(title + " - " + winner.name + " nh\u1eadn " + pot + " xu")
                .writeInt(0));
    }
}
