/*
 * Stand-in game server (stubs/server): the group-play screen (client screen 25, AlertManager),
 * service 40, requests 440–461 answered with the negated id, in the layouts that the client reads and writes.
 * One play area (1) holds the groups. 445 creates a group under a new name or joins the group
 * whose id it names; the first member owns it and sets its stake (447 or 452); a member who is
 * ready (448) must hold the stake in xu (Account.gold). When every member of a group of two or
 * more is ready, a round is played: one member drawn at random wins the others' stakes; every
 * member gets the notice (-451) and the new balance (-461), and 459 shows the round's results.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class GroupService {
    static final int AREA = 1;
    static final int MAX_MEMBERS = 4;
    static final long DEFAULT_STAKE = 100;

    static final class Group {
        final int id;
        final String name;
        final List<Account> members = new ArrayList<>();
        final Set<Account> ready = new HashSet<>();
        long stake = DEFAULT_STAKE;

        Group(int id, String name) {
            this.id = id;
            this.name = name;
        }

        void push(int cmd, PacketOut body) {
            for (Account a : members) {
                if (a.session != null) {
                    a.session.send(40, cmd, body);
                }
            }
        }
    }

    static final Map<Integer, Group> groups = new LinkedHashMap<>();
    // by account id: what the player has won in all rounds, and the last round (id, amount pairs)
    static final Map<Integer, Long> won = new HashMap<>();
    static final Map<Integer, long[][]> lastRound = new HashMap<>();
    private static int nextId = 1;
    private static final Random random = new Random();

    static void install() {
        GameServer.on(40, 440, (s, in) -> s.reply(-440, new PacketOut().writeInt(AREA)));
        GameServer.on(40, 441, (s, in) -> s.reply(-441, groupIds()));
        GameServer.on(40, 444, (s, in) -> s.reply(-444, groupIds()));
        GameServer.on(40, 442, (s, in) -> s.reply(-442, groupIds(new PacketOut().writeInt(AREA).writeBoolean(true))));
        GameServer.on(40, 443, (s, in) -> {
            PacketOut out = new PacketOut().writeInt(groups.size());
            for (Group g : groups.values()) {
                out.writeString(g.name).writeInt(g.id).writeLong(g.stake).writeInt(g.members.size());
            }
            s.reply(-443, out);
        });
        GameServer.on(40, 445, GroupService::enter);
        GameServer.on(40, 446, (s, in) -> leave(s.account, s));
        GameServer.on(40, 447, (s, in) -> {
            in.readString();
            setStake(s, in.readInt());
        });
        GameServer.on(40, 452, (s, in) -> setStake(s, in.readLong()));
        GameServer.on(40, 448, GroupService::ready);
        GameServer.on(40, 453, GroupService::kick);
        GameServer.on(40, 458, (s, in) -> s.reply(-458, ranking()));
        GameServer.on(40, 459, (s, in) -> {
            long[][] round = s.account == null ? null : lastRound.get(s.account.id);
            PacketOut out = new PacketOut().writeBoolean(round != null);
            if (round != null) {
                out.writeInt(round.length);
                for (long[] r : round) {
                    out.writeInt((int) r[0]).writeLong(r[1]);
                }
            }
            s.reply(-459, out);
        });
        GameServer.on(40, 461, (s, in) -> {
            if (s.account != null) {
                s.reply(-461, new PacketOut().writeLong(s.account.gold));
            }
        });
        GameServer.onSessionEnd(s -> {
            if (s.account != null && s.account.session == s) {
                leave(s.account, null);
            }
        });
    }

    private static PacketOut groupIds() {
        return groupIds(new PacketOut());
    }

    private static PacketOut groupIds(PacketOut out) {
        out.writeInt(groups.size());
        for (Group g : groups.values()) {
            out.writeInt(g.id);
        }
        return out;
    }

    static Group groupOf(Account a) {
        for (Group g : groups.values()) {
            if (g.members.contains(a)) {
                return g;
            }
        }
        return null;
    }

    /** -445 z true, i 1, i group id, z owner, i n × (s name, i xu, z ready, z owns the group). */
    private static PacketOut state(Group g, Account to) {
        PacketOut out = new PacketOut().writeBoolean(true).writeInt(1).writeInt(g.id)
                .writeBoolean(g.members.get(0) == to).writeInt(g.members.size());
        for (Account a : g.members) {
            out.writeString(a.name).writeInt(a.gold).writeBoolean(g.ready.contains(a)).writeBoolean(g.members.get(0) == a);
        }
        return out;
    }

    // 445: a new name creates a group (2 name taken, 3 not the stake in xu, 6 bad name), a group's
    // id joins it (4 full); 5 when the player is in a group already
    static void enter(Session s, PacketIn in) throws IOException {
        Account a = s.account;
        String text = in.readString().trim();
        if (a == null) {
            return;
        }
        int result = 0;
        Group g = null;
        for (Group each : groups.values()) {
            if (text.equals("" + each.id)) {
                g = each;
            } else if (text.equalsIgnoreCase(each.name)) {
                result = 2;
            }
        }
        if (groupOf(a) != null) {
            result = 5;
        } else if (g != null) {
            result = g.members.size() >= MAX_MEMBERS ? 4 : 0;
        } else if (text.isEmpty() || text.length() > 16 || text.matches("[0-9]+")) {
            result = 6;
        } else if (result == 0 && a.gold < DEFAULT_STAKE) {
            result = 3;
        }
        if (result != 0) {
            s.reply(-445, new PacketOut().writeBoolean(true).writeInt(result));
            return;
        }
        if (g == null) {
            g = new Group(nextId++, text);
            groups.put(g.id, g);
        } else {
            PacketOut joined = new PacketOut().writeBoolean(false).writeString(a.name).writeInt(a.gold);
            g.push(-445, joined);
        }
        g.members.add(a);
        s.reply(-445, state(g, a));
        s.reply(-449, new PacketOut().writeInt((int) g.stake));
    }

    // 446, and a link that ends: the others see the player leave; the next member owns the group
    static void leave(Account a, Session s) {
        Group g = a == null ? null : groupOf(a);
        if (g == null) {
            if (s != null) {
                s.reply(-446, new PacketOut().writeBoolean(true).writeInt(2));
            }
            return;
        }
        boolean owner = g.members.get(0) == a;
        g.members.remove(a);
        g.ready.remove(a);
        if (s != null) {
            s.reply(-446, new PacketOut().writeBoolean(true).writeInt(1));
        }
        removed(g, a, owner);
    }

    private static void removed(Group g, Account a, boolean owner) {
        if (g.members.isEmpty()) {
            groups.remove(g.id);
            return;
        }
        g.push(-446, new PacketOut().writeBoolean(false).writeString(a.name));
        Account next = g.members.get(0);
        if (owner && next.session != null) {
            next.session.send(40, -445, state(g, next));
        }
    }

    // 447 / 452: the owner sets the stake (1 = not the owner: wait for the owner; 3 = bad amount)
    static void setStake(Session s, long amount) {
        Group g = s.account == null ? null : groupOf(s.account);
        if (g == null) {
            return;
        }
        if (g.members.get(0) != s.account) {
            s.reply(-447, new PacketOut().writeBoolean(true).writeInt(1));
        } else if (amount <= 0 || amount > s.account.gold) {
            s.reply(-447, new PacketOut().writeBoolean(true).writeInt(3));
        } else {
            g.stake = amount;
            g.push(-447, new PacketOut().writeBoolean(false).writeLong(amount));
        }
    }

    // 448: ready or not; 2 with a name = that member is not ready or does not hold the stake
    static void ready(Session s, PacketIn in) throws IOException {
        in.readString();
        boolean ready = in.readBoolean();
        Account a = s.account;
        Group g = a == null ? null : groupOf(a);
        if (g == null) {
            return;
        }
        if (ready && a.gold < g.stake) {
            s.reply(-448, new PacketOut().writeBoolean(true).writeInt(2).writeString(a.name));
            return;
        }
        if (ready) {
            g.ready.add(a);
        } else {
            g.ready.remove(a);
        }
        g.push(-448, new PacketOut().writeBoolean(false).writeString(a.name).writeBoolean(ready));
        Account waitingFor = null;
        for (Account m : g.members) {
            if (!g.ready.contains(m) && waitingFor == null) {
                waitingFor = m;
            }
        }
        if (ready && waitingFor != null && g.members.get(0) == a) {
            s.reply(-448, new PacketOut().writeBoolean(true).writeInt(2).writeString(waitingFor.name));
            return;
        }
        s.reply(-448, new PacketOut().writeBoolean(true).writeInt(1));
        if (waitingFor == null && g.members.size() >= 2) {
            play(g);
        }
    }

    static void play(Group g) {
        Account winner = g.members.get(random.nextInt(g.members.size()));
        long[][] round = new long[g.members.size()][];
        long pot = 0;
        for (int i = 0; i < round.length; i++) {
            Account m = g.members.get(i);
            long delta = m == winner ? g.stake * (round.length - 1) : -g.stake;
            m.gold += delta;
            pot += delta > 0 ? delta : 0;
            round[i] = new long[]{m.id, delta};
            won.merge(m.id, delta, Long::sum);
        }
        for (Account m : g.members) {
            lastRound.put(m.id, round);
        }
        g.push(-451, new PacketOut().writeString(winner.name + " th\u1eafng " + pot + " xu"));
        for (Account m : g.members) {
            if (m.session != null) {
                m.session.send(40, -461, new PacketOut().writeLong(m.gold));
            }
            g.push(-448, new PacketOut().writeBoolean(false).writeString(m.name).writeBoolean(false));
        }
        g.ready.clear();
    }

    // 453 (s member, s owner): the owner sends a member out of the group
    static void kick(Session s, PacketIn in) throws IOException {
        String name = in.readString();
        in.readString();
        Group g = s.account == null ? null : groupOf(s.account);
        Account out = null;
        if (g != null && g.members.get(0) == s.account) {
            for (Account m : g.members) {
                if (m.name.equals(name) && m != s.account) {
                    out = m;
                }
            }
        }
        s.reply(-453, new PacketOut().writeBoolean(true));
        if (out != null) {
            g.members.remove(out);
            g.ready.remove(out);
            if (out.session != null) {
                out.session.send(40, -453, new PacketOut().writeBoolean(false).writeString("|B\u1ea1n \u0111\u00e3 b\u1ecb m\u1eddi ra kh\u1ecfi nh\u00f3m"));
            }
            removed(g, out, false);
        }
    }

    /** -458: the ten players who have won most in the groups: i n × (i id, s name, l won). */
    private static PacketOut ranking() {
        List<Map.Entry<Integer, Long>> top = new ArrayList<>(won.entrySet());
        top.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        top = top.subList(0, Math.min(10, top.size()));
        PacketOut out = new PacketOut().writeInt(top.size());
        for (Map.Entry<Integer, Long> e : top) {
            Account a = GameServer.findAccount(e.getKey());
            out.writeInt(e.getKey()).writeString(a == null ? "" : a.name).writeLong(e.getValue());
        }
        return out;
    }
}
