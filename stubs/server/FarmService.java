/*
 * Stand-in game server (stubs/server): the farm, service 41, as the client's PacketHandlerB reads
 * it. Each player has a farm, made when first asked for: plots (crop, time
 * planted, growth time, weeds, pests, fertilizer, who stole from it), animals (age, hunger,
 * sickness, eggs or milk waiting), seeds, tools and goods (feed, medicine, produce). Every reply
 * is computed from that state and the time: all farm times are in minutes; a crop ripens after
 * its growth time (fertilizer takes a fifth off), gets weeds after a third of it and pests after
 * two thirds unless they were removed, and withers a day after it is ripe; an animal grows up,
 * gets hungry 8 hours after its meal, catches a cold after 8 more, and a grown hen or cow gives
 * an egg or milk every 4 hours (3 at most). A visitor may steal from each ripe crop once.
 * Money: xu = Account.gold (sales), ngọc = Account.coin (farm store, new plots); the village
 * shop takes either, as the buyer picks. Tests may move the farm clock with clockMinutes.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FarmService {
    static final int SEED = 0, TOOL = 1, GOOD = 2, ANIMAL = 3;
    public static final int HUNGER = 480, PRODUCE_EVERY = 240, WITHER = 1440, MAX_PLOTS = 30, MAX_ANIMALS = 30;
    public static final int PLOT_PRICE = 20;
    /** Added to the real clock (minutes): tests let time pass with it. */
    public static long clockMinutes;

    /** One thing of the farm catalogue. kind: tools 5 pesticide, 6 herbicide, 7 fertilizer;
     *  goods 1-4 feed of that animal type, 8/9/10 medicine (cold, fever, mange), 11 produce,
     *  12 eggs, 13 milk; animals: their type 1 hen, 2 pig, 3 cow, 4 dog. */
    public static final class Item {
        public final int id, group, kind, pack, xu, ngoc, sell, grow, yield;
        public final String name;

        Item(int id, String name, int group, int kind, int pack, int xu, int ngoc, int sell, int grow, int yield) {
            this.id = id;
            this.name = name;
            this.group = group;
            this.kind = kind;
            this.pack = pack;
            this.xu = xu;
            this.ngoc = ngoc;
            this.sell = sell;
            this.grow = grow;
            this.yield = yield;
        }
    }

    public static final Map<Integer, Item> ITEMS = new LinkedHashMap<>();

    static void item(int id, String name, int group, int kind, int pack, int xu, int ngoc, int sell, int grow, int yield) {
        ITEMS.put(id, new Item(id, name, group, kind, pack, xu, ngoc, sell, grow, yield));
    }

    static {
        item(101, "Cà rốt", SEED, 0, 5, 5, 0, 1, 60, 10);
        item(102, "Bắp cải", SEED, 0, 5, 8, 0, 2, 120, 12);
        item(103, "Cà chua", SEED, 0, 5, 12, 0, 3, 240, 16);
        item(104, "Dâu tây", SEED, 0, 5, 20, 0, 5, 480, 24);
        item(201, "Thuốc trừ sâu", TOOL, 5, 1, 10, 0, 2, 0, 0);
        item(202, "Thuốc diệt cỏ", TOOL, 6, 1, 10, 0, 2, 0, 0);
        item(203, "Phân bón", TOOL, 7, 1, 15, 0, 3, 0, 0);
        item(301, "Thức ăn cho gà", GOOD, 1, 5, 5, 0, 1, 0, 0);
        item(302, "Thức ăn cho heo", GOOD, 2, 5, 5, 0, 1, 0, 0);
        item(303, "Cỏ cho bò", GOOD, 3, 5, 5, 0, 1, 0, 0);
        item(304, "Thức ăn cho chó", GOOD, 4, 5, 5, 0, 1, 0, 0);
        item(311, "Thuốc trị cảm", GOOD, 8, 1, 15, 0, 3, 0, 0);
        item(312, "Thuốc hạ sốt", GOOD, 9, 1, 15, 0, 3, 0, 0);
        item(313, "Thuốc trị ghẻ", GOOD, 10, 1, 15, 0, 3, 0, 0);
        item(401, "Trứng gà", GOOD, 12, 1, 0, 0, 5, 0, 0);
        item(402, "Sữa bò", GOOD, 13, 1, 0, 0, 10, 0, 0);
        for (int seed = 101; seed <= 104; seed++) {
            Item s = ITEMS.get(seed);
            item(1000 + seed, s.name, GOOD, 11, 1, 0, 0, s.xu / 2 + 1, 0, 0);
        }
        item(501, "Gà con", ANIMAL, 1, 1, 50, 1, 120, 720, 0);
        item(502, "Heo con", ANIMAL, 2, 1, 100, 2, 250, 1440, 0);
        item(503, "Bê con", ANIMAL, 3, 1, 150, 3, 350, 1440, 0);
        item(504, "Chó con", ANIMAL, 4, 1, 200, 4, 0, 720, 0);
    }

    public static final class Plot {
        public int crop;
        public boolean plowed, harvested, fertilized, weedsGone, pestsGone;
        public long plantedAt;
        public int stolen;
        public final Set<Integer> thieves = new HashSet<>();

        int grow() {
            return ITEMS.get(crop).grow;
        }

        int elapsed(long now) {
            return (int) (now - plantedAt) + (fertilized ? grow() / 5 : 0);
        }

        /** Minutes left; 0 ripe, -2 withered, -3 harvested. */
        public int left(long now) {
            int left = grow() - elapsed(now);
            return harvested ? -3 : left > 0 ? left : -left >= WITHER ? -2 : 0;
        }

        boolean weeds(long now) {
            return !weedsGone && !harvested && elapsed(now) >= grow() / 3;
        }

        boolean pests(long now) {
            return !pestsGone && !harvested && elapsed(now) >= 2 * grow() / 3;
        }

        int flags(long now) {
            if (crop == 0) {
                return plowed ? 0 : 8;
            }
            return (weeds(now) ? 1 : 0) | (pests(now) ? 4 : 0) | (!fertilized && left(now) > 0 ? 16 : 0);
        }

        void clear() {
            crop = 0;
            plowed = true;
            harvested = fertilized = weedsGone = pestsGone = false;
            stolen = 0;
            thieves.clear();
        }
    }

    public static final class Animal {
        public final int id, item, type;
        public final long bornAt;
        public long fedAt, productAt;
        public int sick, products;
        public boolean coldCaught;

        Animal(int id, int item, long bornAt, long fedAt) {
            this.id = id;
            this.item = item;
            this.type = ITEMS.get(item).kind;
            this.bornAt = bornAt;
            this.fedAt = fedAt;
        }

        boolean grown(long now) {
            return now - bornAt >= ITEMS.get(item).grow;
        }

        boolean gives() {
            return type == 1 || type == 3;
        }

        /** Brings sickness and products up to now. */
        void update(long now) {
            if (!coldCaught && now - fedAt >= 2 * HUNGER) {
                sick |= 4;
                coldCaught = true;
            }
            if (gives() && grown(now)) {
                productAt = Math.max(productAt, bornAt + ITEMS.get(item).grow);
                long n = (now - productAt) / PRODUCE_EVERY;
                products = (int) Math.min(3, products + n);
                productAt += n * PRODUCE_EVERY;
            }
        }

        int states(long now) {
            return (now - fedAt >= HUNGER ? 1 : 0) | sick;
        }
    }

    public static final class Farm {
        public final int owner;
        public final List<Plot> plots = new ArrayList<>();
        public final List<Animal> animals = new ArrayList<>();
        /** Seeds, tools and goods: item id → count. */
        public final Map<Integer, Integer> stock = new LinkedHashMap<>();
        int nextAnimal = 1;

        Farm(int owner, long now) {
            this.owner = owner;
            for (int i = 0; i < 6; i++) {
                plots.add(new Plot());
            }
            stock.put(101, 5);
            stock.put(102, 3);
            stock.put(201, 3);
            stock.put(202, 3);
            stock.put(203, 3);
            stock.put(301, 3);
            stock.put(303, 3);
            stock.put(311, 1);
            stock.put(312, 1);
            stock.put(313, 1);
            // a grown hen, hungry, with an egg waiting; a young cow, just fed
            Animal hen = new Animal(nextAnimal++, 501, now - 720, now - HUNGER);
            hen.productAt = now;
            hen.products = 1;
            animals.add(hen);
            animals.add(new Animal(nextAnimal++, 503, now, now));
        }

        public int count(int id) {
            return stock.getOrDefault(id, 0);
        }

        void add(int id, int n) {
            stock.put(id, count(id) + n);
        }

        /** Takes one of the first good or tool of that kind; false when there is none. */
        boolean use(int group, int kind) {
            for (Map.Entry<Integer, Integer> e : stock.entrySet()) {
                Item it = ITEMS.get(e.getKey());
                if (it.group == group && it.kind == kind && e.getValue() > 0) {
                    e.setValue(e.getValue() - 1);
                    return true;
                }
            }
            return false;
        }

        Animal animal(int id) {
            for (Animal a : animals) {
                if (a.id == id) {
                    return a;
                }
            }
            return null;
        }

        int ripe(long now) {
            int n = 0;
            for (Plot p : plots) {
                n += p.crop != 0 && p.left(now) == 0 ? 1 : 0;
            }
            return n;
        }
    }

    /** Farms by owner id. */
    public static final Map<Integer, Farm> farms = new HashMap<>();

    static void install() {
        GameServer.on(41, 801, FarmService::farmList);
        GameServer.on(41, 802, FarmService::visit);
        GameServer.on(41, 807, FarmService::plant);
        GameServer.on(41, 808, FarmService::plotAction);
        GameServer.on(41, 809, FarmService::care);
        GameServer.on(41, 810, FarmService::collect);
        GameServer.on(41, 811, FarmService::sellAnimal);
        GameServer.on(41, 812, FarmService::store);
        GameServer.on(41, 814, FarmService::buyPlot);
        GameServer.on(41, 815, FarmService::village);
        GameServer.on(41, 816, FarmService::villageBuy);
        GameServer.on(41, 817, FarmService::images);
        GameServer.on(41, 818, FarmService::storeBuy);
        GameServer.on(41, 819, FarmService::steal);
        GameServer.on(41, 820, FarmService::stealGoods);
        GameServer.on(41, 821, (s, in) -> s.reply(-821, new PacketOut().writeString("")));
        GameServer.on(41, 822, FarmService::sell);
        GameServer.on(41, 823, FarmService::plotInfo);
        ShopService.villageShop = FarmService::villageShop;
    }

    public static long now() {
        return System.currentTimeMillis() / 60000 + clockMinutes;
    }

    public static Farm farm(Account a) {
        return farms.computeIfAbsent(a.id, id -> new Farm(id, now()));
    }

    static PacketOut text(String text) {
        return new PacketOut().writeString(text);
    }

    /** 801: up to ten other farms in random order, those with ripe crops apart with their count. */
    static void farmList(Session s, PacketIn in) {
        List<Account> others = new ArrayList<>();
        for (Account a : GameServer.accounts.values()) {
            if (a != s.account && a.hasCharacter) {
                others.add(a);
            }
        }
        java.util.Collections.shuffle(others);
        List<Account> plain = new ArrayList<>(), ripe = new ArrayList<>();
        for (Account a : others.subList(0, Math.min(10, others.size()))) {
            (farm(a).ripe(now()) > 0 ? ripe : plain).add(a);
        }
        PacketOut out = new PacketOut().writeInt(plain.size());
        for (Account a : plain) {
            out.writeInt(a.id).writeString(a.name);
        }
        out.writeInt(ripe.size());
        for (Account a : ripe) {
            out.writeInt(a.id).writeString(a.name).writeInt(farm(a).ripe(now()));
        }
        s.reply(-801, out);
    }

    /** 802 i ownerId (0 = own): the farm snapshot; a visitor gets the plots and animals only. */
    static void visit(Session s, PacketIn in) throws IOException {
        int id = in.readInt();
        Account owner = id == 0 ? s.account : GameServer.findAccount(id);
        if (owner == null || !owner.hasCharacter) {
            s.reply(-802, new PacketOut().writeBoolean(false).writeString("Không tìm thấy nông trại này"));
            return;
        }
        boolean own = owner == s.account;
        Farm f = farm(owner);
        long now = now();
        PacketOut out = new PacketOut().writeBoolean(true).writeInt(owner.id).writeString(owner.name)
                .writeBoolean(own).writeInt(PLOT_PRICE).writeInt(f.animals.size());
        for (Animal a : f.animals) {
            a.update(now);
            boolean grown = a.grown(now);
            out.writeInt(a.id).writeInt(a.item).writeInt(a.type).writeInt(a.states(now))
                    .writeInt(grown ? -1 : (int) (a.bornAt + ITEMS.get(a.item).grow - now))
                    .writeInt(grown && a.gives() && a.products < 3 ? (int) (a.productAt + PRODUCE_EVERY - now) : 0)
                    .writeInt((int) Math.max(0, a.fedAt + HUNGER - now)).writeInt(a.products);
        }
        out.writeInt(f.plots.size());
        for (Plot p : f.plots) {
            out.writeInt(p.crop).writeInt(p.flags(now)).writeInt(p.crop == 0 ? 0 : p.grow())
                    .writeInt(p.crop == 0 ? 0 : p.left(now));
        }
        for (int group = SEED; group <= GOOD; group++) {
            List<Integer> ids = new ArrayList<>();
            for (int item : f.stock.keySet()) {
                if (own && ITEMS.get(item).group == group) {
                    ids.add(item);
                }
            }
            out.writeInt(ids.size());
            for (int item : ids) {
                out.writeInt(item).writeString(ITEMS.get(item).name);
                if (group != SEED) {
                    out.writeInt(ITEMS.get(item).kind);
                }
                out.writeInt(f.count(item));
            }
        }
        s.reply(-802, out);
    }

    static Plot plot(Session s, int number) {
        List<Plot> plots = farm(s.account).plots;
        return number >= 1 && number <= plots.size() ? plots.get(number - 1) : null;
    }

    /** 807 i plot, i seed: plants on a plowed empty plot. */
    static void plant(Session s, PacketIn in) throws IOException {
        Plot p = plot(s, in.readInt());
        int seed = in.readInt();
        Farm f = farm(s.account);
        Item it = ITEMS.get(seed);
        if (p == null || p.crop != 0 || !p.plowed || it == null || it.group != SEED || f.count(seed) <= 0) {
            s.reply(-807, new PacketOut().writeBoolean(false));
            return;
        }
        f.add(seed, -1);
        p.clear();
        p.crop = seed;
        p.plantedAt = now();
        s.reply(-807, new PacketOut().writeBoolean(true).writeInt(it.grow));
    }

    /** 808 i plot, i code: 1 plow, 2 dig up, 3 fertilize, 4 kill pests, 5 weed, 6 harvest. */
    static void plotAction(Session s, PacketIn in) throws IOException {
        Plot p = plot(s, in.readInt());
        int code = in.readInt();
        Farm f = farm(s.account);
        long now = now();
        boolean planted = p != null && p.crop != 0;
        int left = planted ? p.left(now) : 0;
        boolean ok;
        int yield = 0;
        switch (code) {
            case 1:
                ok = p != null && (!planted && !p.plowed || planted && left < 0);
                break;
            case 2:
                ok = planted;
                break;
            case 3:
                ok = planted && left > 0 && !p.fertilized && f.use(TOOL, 7);
                if (ok) {
                    p.fertilized = true;
                }
                break;
            case 4:
                ok = planted && p.pests(now) && f.use(TOOL, 5);
                if (ok) {
                    p.pestsGone = true;
                }
                break;
            case 5:
                ok = planted && p.weeds(now) && f.use(TOOL, 6);
                if (ok) {
                    p.weedsGone = true;
                }
                break;
            case 6:
                ok = planted && left == 0;
                if (ok) {
                    int full = ITEMS.get(p.crop).yield;
                    yield = Math.max(1, full - (p.weeds(now) ? full / 4 : 0) - (p.pests(now) ? full / 4 : 0) - p.stolen);
                    f.add(1000 + p.crop, yield);
                    p.harvested = true;
                }
                break;
            default:
                ok = false;
        }
        if (ok && (code == 1 || code == 2)) {
            p.clear();
        }
        PacketOut out = new PacketOut().writeInt(code).writeBoolean(ok);
        if (ok && code == 6) {
            out.writeInt(yield);
        }
        s.reply(-808, out);
    }

    /** 809 i type, i animal, i what: 1 feed (feed of its type), 2/3/4 cure cold/fever/mange. */
    static void care(Session s, PacketIn in) throws IOException {
        in.readInt();
        Farm f = farm(s.account);
        Animal a = f.animal(in.readInt());
        int what = in.readInt();
        long now = now();
        String text = "";
        if (a == null) {
            text = "Không tìm thấy vật nuôi";
        } else if (what == 1) {
            if (now - a.fedAt < HUNGER) {
                text = "Vật nuôi chưa đói";
            } else if (!f.use(GOOD, a.type)) {
                text = "Bạn không có thức ăn cho vật nuôi này";
            } else {
                a.update(now);
                a.fedAt = now;
                a.coldCaught = false;
            }
        } else {
            int bit = what == 2 ? 4 : what == 3 ? 8 : 2;
            if ((a.sick & bit) == 0) {
                text = "Vật nuôi không bị bệnh này";
            } else if (!f.use(GOOD, 6 + what)) {
                text = "Bạn không có thuốc chữa bệnh này";
            } else {
                a.sick &= ~bit;
            }
        }
        s.reply(-809, text(text));
    }

    /** 810 i 1 (eggs) or 3 (milk): collects what the hens or cows give. */
    static void collect(Session s, PacketIn in) throws IOException {
        int type = in.readInt();
        Farm f = farm(s.account);
        int good = type == 1 ? 401 : 402, n = 0;
        for (Animal a : f.animals) {
            a.update(now());
            if (a.type == type) {
                n += a.products;
                a.products = 0;
            }
        }
        f.add(good, n);
        s.reply(-810, text(n == 0 ? "" : "Bạn thu được " + n + " " + ITEMS.get(good).name));
    }

    /** 811 i type, i animal: sells a grown animal (not the dog) for xu. */
    static void sellAnimal(Session s, PacketIn in) throws IOException {
        in.readInt();
        Farm f = farm(s.account);
        Animal a = f.animal(in.readInt());
        if (a == null || !a.grown(now()) || a.type == 4) {
            s.reply(-811, text("Không thể bán vật nuôi này"));
            return;
        }
        f.animals.remove(a);
        s.account.gold += ITEMS.get(a.item).sell;
        s.reply(-811, text("Bạn đã bán " + ITEMS.get(a.item).name + " được " + ITEMS.get(a.item).sell + " xu"));
    }

    /** 812: the farm store, what it sells (a pack: its count and its price, which the client shows in ngọc). */
    static void store(Session s, PacketIn in) {
        List<Item> sold = new ArrayList<>();
        for (Item it : ITEMS.values()) {
            if (it.group != ANIMAL && it.xu > 0) {
                sold.add(it);
            }
        }
        PacketOut out = new PacketOut().writeInt(sold.size());
        for (Item it : sold) {
            out.writeInt(it.id).writeString(it.name).writeInt(it.pack).writeInt(it.pack * it.xu);
        }
        s.reply(-812, out);
    }

    /** 818 i id: buys a pack in the farm store. */
    static void storeBuy(Session s, PacketIn in) throws IOException {
        Item it = ITEMS.get(in.readInt());
        boolean ok = it != null && it.group != ANIMAL && it.xu > 0 && s.account.coin >= it.pack * it.xu;
        if (ok) {
            s.account.coin -= it.pack * it.xu;
            farm(s.account).add(it.id, it.pack);
        }
        s.reply(-818, new PacketOut().writeBoolean(ok));
    }

    /** 822 i id: sells all of an own seed, tool or good for xu. */
    static void sell(Session s, PacketIn in) throws IOException {
        int id = in.readInt();
        Farm f = farm(s.account);
        boolean ok = ITEMS.containsKey(id) && f.count(id) > 0;
        if (ok) {
            s.account.gold += f.count(id) * ITEMS.get(id).sell;
            f.stock.put(id, 0);
        }
        s.reply(-822, new PacketOut().writeBoolean(ok));
    }

    /** 814: a new plot for ngọc. */
    static void buyPlot(Session s, PacketIn in) {
        Farm f = farm(s.account);
        boolean ok = f.plots.size() < MAX_PLOTS && s.account.coin >= PLOT_PRICE;
        if (ok) {
            s.account.coin -= PLOT_PRICE;
            f.plots.add(new Plot());
        }
        s.reply(-814, new PacketOut().writeBoolean(ok));
    }

    /** 815 village entry: the richest players (xu). The player is then on map 500 (ShopService). */
    static void village(Session s, PacketIn in) {
        s.account.mapId = 50000;
        List<Account> rich = new ArrayList<>();
        for (Account a : GameServer.accounts.values()) {
            if (a.hasCharacter && a.gold > 0) {
                rich.add(a);
            }
        }
        rich.sort((a, b) -> Integer.compare(b.gold, a.gold));
        rich = rich.subList(0, Math.min(10, rich.size()));
        PacketOut out = new PacketOut().writeInt(rich.size());
        for (Account a : rich) {
            out.writeInt(a.id).writeString(a.name).writeLong(a.gold);
        }
        s.reply(-815, out);
    }

    /** 102 i 1 on map 500: the village shop (-824 on service 41), everything the farm uses. */
    static void villageShop(Session s, PacketIn in) {
        List<Item> sold = new ArrayList<>();
        for (Item it : ITEMS.values()) {
            if (it.xu > 0) {
                sold.add(it);
            }
        }
        PacketOut out = new PacketOut().writeInt(sold.size());
        for (Item it : sold) {
            // level slot = the '$' price (xu), coin slot = the '@' price (ngọc), each for one
            out.writeInt(it.id).writeString(it.name).writeInt(it.xu).writeInt(it.ngoc).writeInt(0).writeInt(0);
        }
        s.send(41, -824, out.writeInt(0).writeInt(0));
    }

    /** 816 i id, i amount, i currency: buys amount of it (animals: amount animals). With both
     *  prices the currency is the player's choice (0 xu, 1 ngọc); with one, that price's. */
    static void villageBuy(Session s, PacketIn in) throws IOException {
        Item it = ITEMS.get(in.readInt());
        int amount = in.readInt();
        int currency = in.readInt();
        if (it == null || amount <= 0) {
            s.reply(-816, new PacketOut().writeBoolean(false).writeInt(currency));
            return;
        }
        currency = it.xu > 0 && it.ngoc > 0 ? currency : it.ngoc > 0 ? 1 : 0;
        int cost = amount * (currency == 0 ? it.xu : it.ngoc);
        Farm f = farm(s.account);
        boolean room = it.group != ANIMAL || f.animals.size() + amount <= MAX_ANIMALS;
        if (!room || (currency == 0 ? s.account.gold : s.account.coin) < cost) {
            s.reply(-816, new PacketOut().writeBoolean(false).writeInt(currency));
            return;
        }
        if (currency == 0) {
            s.account.gold -= cost;
        } else {
            s.account.coin -= cost;
        }
        for (int i = 0; i < amount && it.group == ANIMAL; i++) {
            f.animals.add(new Animal(f.nextAnimal++, it.id, now(), now()));
        }
        if (it.group != ANIMAL) {
            f.add(it.id, amount);
        }
        s.reply(-816, new PacketOut().writeBoolean(true));
    }

    /** 817 i n, n × i id: the farm images. */
    static void images(Session s, PacketIn in) throws IOException {
        int[] ids = in.readInts();
        PacketOut out = new PacketOut().writeInt(ids.length);
        for (int id : ids) {
            out.writeInt(id).writeInt(1).writeBytes(image(id));
        }
        s.reply(-817, out);
    }

    /** A crop: 7 cells of 24 (1-3 growing, 4 ripe, 5 withered, 6 harvested); an animal: a 24-px
     *  strip and two 20×24 frames; anything else a 24×24 icon. */
    static byte[] image(int id) {
        Item it = ITEMS.get(id);
        int group = it == null ? GOOD : it.group;
        Color c = Color.getHSBColor((id * 37 % 100) / 100f, 0.7f, 0.9f);
        BufferedImage img = new BufferedImage(group == SEED ? 168 : group == ANIMAL ? 64 : 24, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(2, 2, 20, 20);
        if (group == SEED) {
            for (int cell = 1; cell <= 6; cell++) {
                int h = cell <= 4 ? cell * 5 : 6;
                g.setColor(cell == 4 ? c : cell == 5 ? new Color(0x8a6b2a) : cell == 6 ? new Color(0x6b5a3a) : new Color(0x3a9a3a));
                g.fillRect(cell * 24 + 6, 22 - h, 12, h);
            }
        } else if (group == ANIMAL) {
            g.fillRect(24, 6, 20, 16);
            g.fillRect(44, 4, 20, 16);
        }
        g.setColor(Color.DARK_GRAY);
        g.drawRect(2, 2, 19, 19);
        g.dispose();
        return GameServer.png(img);
    }

    /** 819 i 6, i owner, i n, n × i plot: what a visitor picked on leaving; each ripe crop once. */
    static void steal(Session s, PacketIn in) throws IOException {
        in.readInt();
        Account owner = GameServer.findAccount(in.readInt());
        int n = in.readInt(), got = 0, refused = 0;
        String name = "";
        for (int i = 0; i < n; i++) {
            int number = in.readInt();
            Farm f = owner == null || owner == s.account ? null : farm(owner);
            Plot p = f == null || number < 1 || number > f.plots.size() ? null : f.plots.get(number - 1);
            if (p == null || p.crop == 0 || p.left(now()) != 0 || !p.thieves.add(s.account.id)) {
                refused++;
                continue;
            }
            int take = Math.max(1, ITEMS.get(p.crop).yield / 10);
            p.stolen += take;
            got += take;
            name = ITEMS.get(p.crop).name;
            farm(s.account).add(1000 + p.crop, take);
        }
        s.reply(-819, text(got > 0 ? "Bạn đã hái trộm được " + got + " " + name
                : refused > 0 ? "Bạn đã hái ở ô này rồi" : ""));
    }

    /** 820 i owner, i n, n × i 1 (eggs) or 3 (milk): a visitor takes one of what is waiting. */
    static void stealGoods(Session s, PacketIn in) throws IOException {
        Account owner = GameServer.findAccount(in.readInt());
        int n = in.readInt(), got = 0;
        for (int i = 0; i < n; i++) {
            int type = in.readInt();
            for (Animal a : owner == null || owner == s.account ? new ArrayList<Animal>() : farm(owner).animals) {
                a.update(now());
                if (a.type == type && a.products > 0) {
                    a.products--;
                    farm(s.account).add(type == 1 ? 401 : 402, 1);
                    got++;
                    break;
                }
            }
        }
        s.reply(-820, text(got > 0 ? "Bạn đã lấy được " + got + " sản phẩm" : ""));
    }

    /** 823 i plot: what grows there ("#5#" marks plot info). */
    static void plotInfo(Session s, PacketIn in) throws IOException {
        Plot p = plot(s, in.readInt());
        if (p == null || p.crop == 0) {
            s.reply(-823, text("#5#Ô đất trống"));
            return;
        }
        int left = p.left(now());
        String state = left > 0 ? "còn " + left / 60 + " giờ " + left % 60 + " phút" : left == 0 ? "đã chín"
                : left == -2 ? "đã héo" : "đã thu hoạch";
        s.reply(-823, text("#5#" + ITEMS.get(p.crop).name + ", " + state));
    }
}
