/*
 * Stand-in game server (stubs/server): the games hall of screen 23. Every request and push travels
 * on service = game type (33 and 39 Thirteen, 37 caro, 333 three-card). It keeps rooms and tables
 * per game type (seats, ready flags, stake, password), starts a round when every seated player
 * (at least two) is ready, deals random cards, relays plays, passes and moves to the table, and
 * ends the round when a player has no cards left, a caro line of five is made, or every
 * three-card hand is open; then it sends the results and moves the money (Account.gold). The
 * rules the client checks (what beats what) are not checked again here.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class GamesService {
    static final int[] GAMES = {33, 37, 39, 333};
    static final int ROOMS = 3, TABLES = 6;
    /** Seconds the lobby gives a player to get ready (315), the three-card betting and opening phases. */
    public static int readySeconds = 30, betSeconds = 20, openSeconds = 30;

    /** One table: seat 0 is its owner (three-card: the dealer). */
    public static final class Table {
        public final int game, room, number;
        public final String code;
        public long stake;
        public String password;
        public final List<Account> seats = new ArrayList<>();
        public final Set<String> ready = new HashSet<>();
        // the round: its players in seat order, hands, whose turn, who played last, who passed
        public boolean running;
        public final List<Account> players = new ArrayList<>();
        public final Map<String, List<Integer>> hands = new LinkedHashMap<>();
        public String turn, lastPlayer;
        public final Set<String> passed = new HashSet<>();
        public int[] cells;
        public final Set<String> done = new HashSet<>();
        // players of the round whose link is gone: the server plays their turns until they come back
        public final Set<String> away = new HashSet<>();
        // three-card side bets: {from, to, amount} (amount 0 = pull the door)
        public final List<Object[]> sideBets = new ArrayList<>();
        public int round;

        Table(int game, int room, int number) {
            this.game = game;
            this.room = room;
            this.number = number;
            this.code = roomCode(game, room) + (number < 10 ? "0" : "") + number;
            this.stake = room == 1 ? 100 : room == 2 ? 1000 : 10000;
        }

        int capacity() {
            return game == 37 ? 2 : game == 333 ? 6 : 4;
        }

        Account owner() {
            return seats.isEmpty() ? null : seats.get(0);
        }
    }

    public static final Map<String, Table> tables = new LinkedHashMap<>();
    /** The table code of the last invitation sent to each player, by account id (see acceptInvite). */
    static final Map<Integer, String> invitedTo = new LinkedHashMap<>();
    static final Random random = new Random();
    static final Timer timer = new Timer("games", true);

    public static void install() {
        for (int game : GAMES) {
            for (int room = 1; room <= ROOMS; room++) {
                for (int t = 1; t <= TABLES; t++) {
                    Table table = new Table(game, room, t);
                    tables.put(table.code, table);
                }
            }
            GameServer.on(game, 318, GamesService::rooms);
            GameServer.on(game, 300, GamesService::tableList);
            GameServer.on(game, 302, (s, in) -> {
                in.readInt();
                String code = in.readString();
                join(s, tables.get(code), in.readString());
            });
            GameServer.on(game, 303, GamesService::quickJoin);
            GameServer.on(game, 306, GamesService::ready);
            GameServer.on(game, 305, GamesService::stake);
            GameServer.on(game, 320, GamesService::kick);
            GameServer.on(game, 120, GamesService::inviteList);
            GameServer.on(game, 121, GamesService::invite);
            GameServer.on(game, 122, GamesService::setPassword);
            GameServer.on(game, 308, GamesService::chat);
            GameServer.on(game, 310, (s, in) -> leave(s.account, tableOf(s.account), true));
            GameServer.on(game, 309, GamesService::play);
            GameServer.on(game, 304, GamesService::pass);
        }
        GameServer.on(333, 200, GamesService::offerBet);
        GameServer.on(333, 202, GamesService::answerBet);
        GameServer.onSessionEnd(GamesService::linkLost);
    }

    static String roomCode(int game, int room) {
        String prefix = game == 33 ? "TL00" : game == 37 ? "CA00" : game == 333 ? "BC00" : "DL00";
        return prefix + (room < 10 ? "0" : "") + room;
    }

    static Table tableOf(Account a) {
        for (Table t : tables.values()) {
            if (a != null && t.seats.contains(a)) {
                return t;
            }
        }
        return null;
    }

    /** A player away from the running round is sent nothing of the table until he sits again (302). */
    static void send(Table t, Account a, int cmd, PacketOut body) {
        if (a.session != null && !t.away.contains(a.name)) {
            a.session.send(t.game, cmd, body);
        }
    }

    static void sendAll(Table t, int cmd, PacketOut body) {
        for (Account a : t.seats) {
            send(t, a, cmd, body);
        }
    }

    // ---- the hall ----

    /** 318 → -318: the rooms of the game: code, type, players seated, seats. */
    static void rooms(Session s, PacketIn in) {
        int game = s.service();
        PacketOut out = new PacketOut().writeInt(ROOMS);
        for (int room = 1; room <= ROOMS; room++) {
            int players = 0, seats = 0;
            for (Table t : tables.values()) {
                if (t.game == game && t.room == room) {
                    players += t.seats.size();
                    seats += t.capacity();
                }
            }
            out.writeString(roomCode(game, room)).writeInt(room).writeInt(players).writeInt(seats);
        }
        s.reply(-318, out);
    }

    /** 300 s room code → 301: the tables: code, locked (6, three-card 10), stake, players. */
    static void tableList(Session s, PacketIn in) throws IOException {
        String room = in.readString();
        List<Table> list = new ArrayList<>();
        for (Table t : tables.values()) {
            if (t.code.startsWith(room)) {
                list.add(t);
            }
        }
        PacketOut out = new PacketOut().writeInt(list.size());
        for (Table t : list) {
            out.writeString(t.code).writeInt(t.password == null ? 0 : t.game == 333 ? 10 : 6).writeLong(t.stake).writeInt(t.seats.size());
        }
        s.reply(301, out);
    }

    /** 315 state 1 to everyone at the table: the seats, the running flag and the lobby countdown. */
    static PacketOut tableState(Table t) {
        PacketOut out = new PacketOut().writeByte(1).writeString(t.code).writeLong(readySeconds)
                .writeInt(t.seats.size()).writeBoolean(t.running);
        for (Account a : t.seats) {
            // name, money, 0, colour, shield, ready, head, sex, 0, pants, 0, eyes, shirt, 0, hair, helmet, gloves
            int[] look = PlayerService.look(a);
            out.writeString(a.name).writeLong(a.gold).writeInt(0).writeInt(0xFFFFFF).writeInt(look[7])
                    .writeBoolean(t.ready.contains(a.name)).writeInt(look[4]).writeByte(a.sex).writeByte(0)
                    .writeInt(look[1]).writeInt(0).writeInt(look[2]).writeInt(look[3]).writeInt(0)
                    .writeInt(look[0]).writeInt(look[5]).writeInt(look[6]);
        }
        out.writeInt(t.capacity());
        if (t.game == 333) {
            out.writeString(t.owner().name);
        }
        return out;
    }

    /** 302: sit at the table; refusals are 315 with state 2 (full), 4 (password) or 5 (money). */
    static void join(Session s, Table t, String password) {
        Account a = s.account;
        int refusal = 0;
        if (t == null || t.seats.size() >= t.capacity()) {
            refusal = 2;
        } else if (t.password != null && !t.password.equals(password)) {
            refusal = 4;
        } else if (a.gold < t.stake) {
            refusal = 5;
        }
        if (t != null && t.seats.contains(a)) {
            t.away.remove(a.name);
            s.reply(315, tableState(t));
            resume(t, a);
            return;
        }
        if (refusal != 0) {
            s.reply(315, new PacketOut().writeByte(refusal).writeString(t == null ? "" : t.code).writeLong(0).writeInt(0).writeBoolean(false));
            return;
        }
        Table old = tableOf(a);
        if (old != null) {
            leave(a, old, false);
        }
        t.seats.add(a);
        sendAll(t, 315, tableState(t));
    }

    /** 303: the fullest open table of the game that has a free seat. */
    static void quickJoin(Session s, PacketIn in) {
        Table best = null;
        for (Table t : tables.values()) {
            if (t.game == s.service() && t.password == null && !t.running && t.seats.size() < t.capacity()
                    && (best == null || t.seats.size() > best.seats.size())) {
                best = t;
            }
        }
        join(s, best, null);
    }

    /**
     * 310 (asked), a kick or the link lost: leave the table. A player of a running round that
     * cannot go on without them loses it (the other player wins); else the round goes on without them.
     */
    static void leave(Account a, Table t, boolean asked) {
        if (t == null) {
            return;
        }
        boolean heldTurn = t.running && a.name.equals(t.turn);
        boolean forfeit = t.running && t.players.contains(a) && t.players.size() <= 2;
        t.seats.remove(a);
        t.ready.remove(a.name);
        if (asked) {
            send(t, a, 316, new PacketOut().writeString(t.code).writeString(a.name).writeBoolean(true));
        }
        if (t.seats.isEmpty()) {
            t.password = null;
        }
        boolean turnMoves = heldTurn && !forfeit;
        String next = turnMoves ? nextTurn(t, a.name) : null;
        if (t.running && !forfeit && t.players.remove(a)) {
            t.hands.remove(a.name);
            if (a.name.equals(t.lastPlayer)) {
                t.lastPlayer = null;
            }
        }
        PacketOut out = new PacketOut().writeString(t.code).writeString(a.name).writeBoolean(turnMoves);
        if (t.game == 333) {
            out.writeString(t.owner() == null ? "" : t.owner().name);
        }
        if (turnMoves) {
            t.turn = next;
            if (t.lastPlayer == null || next.equals(t.lastPlayer)) {
                t.passed.clear();
            }
            out.writeString(next).writeBoolean(t.passed.isEmpty());
        }
        sendAll(t, 310, out);
        if (forfeit) {
            Account other = t.players.get(0) == a ? t.players.get(1) : t.players.get(0);
            endRound(t, t.game == 333 ? null : other.name);
        } else if (turnMoves) {
            autoTurns(t);
        }
        if (!t.running) {
            startIfReady(t);
        }
    }

    /** 320 s code, s name: the owner sends a player who is not ready away. */
    static void kick(Session s, PacketIn in) throws IOException {
        Table t = tables.get(in.readString());
        String name = in.readString();
        Account target = GameServer.accounts.get(name);
        if (t == null || t.owner() != s.account || target == null || !t.seats.contains(target) || t.ready.contains(name)) {
            return;
        }
        send(t, target, -320, new PacketOut().writeString(t.code));
        leave(target, t, false);
    }

    // ---- the lobby ----

    /** 306 i table, s code, z ready: 307 with the ready names; everyone ready starts the round. */
    static void ready(Session s, PacketIn in) throws IOException {
        in.readInt();
        Table t = tables.get(in.readString());
        boolean ready = in.readBoolean();
        if (t == null || t.running || !t.seats.contains(s.account)) {
            return;
        }
        if (ready) {
            t.ready.add(s.account.name);
        } else {
            t.ready.remove(s.account.name);
        }
        if (!startIfReady(t)) {
            PacketOut out = roundFlag(t, false).writeInt(t.ready.size());
            for (Account a : t.seats) {
                if (t.ready.contains(a.name)) {
                    out.writeString(a.name);
                }
            }
            sendAll(t, 307, out);
        }
    }

    static PacketOut roundFlag(Table t, boolean started) {
        PacketOut out = new PacketOut();
        if (t.game == 333) {
            out.writeBoolean(true);
        }
        return out.writeInt(t.number).writeString(t.code).writeBoolean(started);
    }

    /** 305 i table, s code, l stake: the owner sets the stake; 312 to the table (ready flags cleared). */
    static void stake(Session s, PacketIn in) throws IOException {
        in.readInt();
        Table t = tables.get(in.readString());
        long stake = in.readLong();
        if (t == null || t.running) {
            return;
        }
        String refusal = t.owner() != s.account ? "Chỉ chủ bàn mới được đặt cược" : null;
        for (Account a : t.seats) {
            if (refusal == null && a.gold < stake) {
                refusal = a.name + " không đủ tiền cho mức cược này";
            }
        }
        if (refusal != null) {
            s.reply(312, new PacketOut().writeInt(t.number).writeString(t.code).writeBoolean(false).writeLong(readySeconds)
                    .writeInt(0).writeString(refusal));
            return;
        }
        t.stake = stake;
        t.ready.clear();
        sendAll(t, 312, new PacketOut().writeInt(t.number).writeString(t.code).writeBoolean(true).writeLong(readySeconds));
    }

    /** 122 s code, s password (encoded; "" removes it): the owner locks or opens the table; -122. */
    static void setPassword(Session s, PacketIn in) throws IOException {
        Table t = tables.get(in.readString());
        String password = in.readString();
        if (t == null || t.owner() != s.account) {
            s.reply(-122, new PacketOut().writeByte(0).writeString("Chỉ chủ bàn mới được đặt mật khẩu"));
            return;
        }
        t.password = password.isEmpty() ? null : unnamed.StringCodec.decode(password);
        s.reply(-122, new PacketOut().writeByte(1).writeString(t.password == null ? "Đã bỏ mật khẩu" : "Đã đặt mật khẩu"));
    }

    /** 308 s code, s name, s text: the line goes to everyone at the table. */
    static void chat(Session s, PacketIn in) throws IOException {
        Table t = tables.get(in.readString());
        String name = in.readString();
        String text = in.readString();
        if (t != null && t.seats.contains(s.account)) {
            sendAll(t, 308, new PacketOut().writeString(t.code).writeString(name).writeString(text));
        }
    }

    /** 120 i filter (0 all, 1 friends, 2 same room), i 0 → -120: players who sit at no table. */
    static void inviteList(Session s, PacketIn in) {
        List<Account> free = new ArrayList<>();
        for (Session other : GameServer.sessions) {
            if (other.account != null && other.account != s.account && other.account.hasCharacter && tableOf(other.account) == null) {
                free.add(other.account);
            }
        }
        PacketOut out = new PacketOut().writeInt(free.size());
        for (Account a : free) {
            // id, name, level, 0, colour, text, 0, sex, 0, hair, head, eyes, shirt, pants, helmet, gloves, shield
            int[] look = PlayerService.look(a);
            out.writeInt(a.id).writeString(a.name).writeInt(a.level).writeInt(0).writeInt(0xFFFFFF)
                    .writeString(a.gold + "$").writeInt(0).writeByte(a.sex).writeByte(0).writeInt(look[0])
                    .writeInt(look[4]).writeInt(look[2]).writeInt(look[3]).writeInt(look[1]).writeInt(look[5])
                    .writeInt(look[6]).writeInt(look[7]);
        }
        s.reply(-120, out.writeInt(1));
    }

    /** 121 s code, i player id → -121 to the player (2, table, inviter), or 1 (busy) / 0 to the inviter. */
    static void invite(Session s, PacketIn in) throws IOException {
        Table t = tables.get(in.readString());
        Account target = GameServer.findAccount(in.readInt());
        if (t == null || target == null || !target.isOnline()) {
            s.reply(-121, new PacketOut().writeInt(0));
        } else if (tableOf(target) != null) {
            s.reply(-121, new PacketOut().writeInt(1));
        } else {
            invitedTo.put(target.id, t.code);
            send(t, target, -121, new PacketOut().writeInt(2).writeString(t.code).writeString(s.account.name));
        }
    }

    /**
     * The yes of a player invited while he walks the town map (GameScreen's offer, 8/416 i 0, i game:
     * PlayerService calls this): seated at the inviting table as 302 does, when it still has room.
     */
    public static void acceptInvite(Session s, int game) {
        Table t = tables.get(invitedTo.remove(s.account.id));
        if (t != null && t.game == game && tableOf(s.account) == null && t.seats.size() < t.capacity()
                && s.account.gold >= t.stake) {
            join(s, t, t.password);
        }
    }

    // ---- the round ----

    static boolean startIfReady(Table t) {
        if (t.running || t.seats.size() < 2 || t.ready.size() < t.seats.size()) {
            return false;
        }
        t.running = true;
        t.round++;
        t.players.clear();
        t.players.addAll(t.seats);
        t.hands.clear();
        t.passed.clear();
        t.done.clear();
        t.sideBets.clear();
        t.lastPlayer = null;
        if (t.game == 37) {
            t.cells = new int[400];
            Arrays.fill(t.cells, -1);
            t.turn = t.players.get(random.nextInt(2)).name;
            sendAll(t, 307, roundFlag(t, true).writeString(t.turn).writeInt(20));
            return true;
        }
        List<Integer> deck = new ArrayList<>();
        for (int card = t.game == 333 ? 4 : 12; card < (t.game == 333 ? 40 : 64); card++) {
            deck.add(card);
        }
        Collections.shuffle(deck, random);
        int size = t.game == 333 ? 3 : 13;
        int lowest = 99;
        for (int i = 0; i < t.players.size(); i++) {
            List<Integer> hand = new ArrayList<>(deck.subList(i * size, (i + 1) * size));
            Collections.sort(hand);
            t.hands.put(t.players.get(i).name, hand);
            if (hand.get(0) < lowest) {
                lowest = hand.get(0);
                t.turn = t.players.get(i).name;
            }
        }
        if (t.game == 333) {
            sendAll(t, 307, roundFlag(t, true));
            for (Account a : t.players) {
                send(t, a, 313, new PacketOut().writeInt(t.number).writeString(t.code).writeString(a.name)
                        .writeBytes(bytes(t.hands.get(a.name))).writeInt(betSeconds));
            }
            final int round = t.round;
            later(t, round, betSeconds, () -> {
                sendAll(t, 213, new PacketOut().writeInt(openSeconds));
                later(t, round, openSeconds, () -> endRound(t, null));
            });
            return true;
        }
        sendAll(t, 307, roundFlag(t, true).writeString(t.turn).writeInt(20));
        for (Account a : t.players) {
            send(t, a, 313, new PacketOut().writeInt(t.number).writeString(t.code).writeString(a.name)
                    .writeBytes(bytes(t.hands.get(a.name))).writeString(t.turn).writeBoolean(true));
        }
        return true;
    }

    /** Runs the step after the given seconds under LOCK, if the table still plays that round. */
    static void later(Table t, int round, int seconds, Runnable step) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (GameServer.LOCK) {
                    if (t.running && t.round == round) {
                        step.run();
                    }
                }
            }
        }, seconds * 1000L);
    }

    static byte[] bytes(List<Integer> cards) {
        byte[] out = new byte[cards.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (int) cards.get(i);
        }
        return out;
    }

    /** The player after name (seat order) who is still in the trick. */
    static String nextTurn(Table t, String name) {
        int at = 0;
        for (int i = 0; i < t.players.size(); i++) {
            if (t.players.get(i).name.equals(name)) {
                at = i;
            }
        }
        for (int i = 1; i <= t.players.size(); i++) {
            String next = t.players.get((at + i) % t.players.size()).name;
            if (!t.passed.contains(next) || next.equals(t.lastPlayer)) {
                return next;
            }
        }
        return name;
    }

    /** 309: a Thirteen play, a caro move or a three-card hand opened; relayed to the table. */
    static void play(Session s, PacketIn in) throws IOException {
        in.readInt();
        Table t = tables.get(in.readString());
        String name = in.readString();
        if (t == null || !t.running || !t.players.contains(s.account)) {
            return;
        }
        if (t.game == 333) {
            t.done.add(name);
            sendAll(t, 309, new PacketOut().writeInt(t.number).writeString(t.code).writeString(name));
            if (t.done.size() == t.players.size()) {
                endRound(t, null);
            }
            return;
        }
        if (t.game == 37) {
            int cell = in.readInt();
            if (name.equals(t.turn) && cell >= 0 && cell < 400 && t.cells[cell] == -1) {
                move(t, name, cell);
            }
        } else {
            int combo = in.readInt();
            playCards(t, name, combo, in.readBytes());
        }
        autoTurns(t);
    }

    static void move(Table t, String name, int cell) {
        t.cells[cell] = t.players.indexOf(GameServer.accounts.get(name));
        t.turn = nextTurn(t, name);
        sendAll(t, 309, new PacketOut().writeInt(t.number).writeString(t.code).writeString(name).writeInt(cell).writeString(t.turn));
        if (fiveInRow(t.cells, cell)) {
            endRound(t, name);
        }
    }

    static void playCards(Table t, String name, int combo, byte[] cards) {
        Arrays.sort(cards);
        List<Integer> hand = t.hands.get(name);
        for (byte c : cards) {
            hand.remove(Integer.valueOf(c));
        }
        t.lastPlayer = name;
        t.turn = nextTurn(t, name);
        boolean newTrick = t.turn.equals(name);
        if (newTrick) {
            t.passed.clear();
        }
        sendAll(t, 309, new PacketOut().writeInt(t.number).writeString(t.code).writeString(name).writeInt(combo)
                .writeBytes(cards).writeString(t.turn).writeBoolean(newTrick));
        if (hand.isEmpty()) {
            endRound(t, name);
        }
    }

    /** 304 i table, s code, s name: a Thirteen pass; when all others passed the last player leads freely. */
    static void pass(Session s, PacketIn in) throws IOException {
        in.readInt();
        Table t = tables.get(in.readString());
        String name = in.readString();
        if (t != null && t.running && name.equals(t.turn)) {
            passTurn(t, name);
            autoTurns(t);
        }
    }

    static void passTurn(Table t, String name) {
        t.passed.add(name);
        t.turn = nextTurn(t, name);
        boolean newTrick = t.turn.equals(t.lastPlayer) || t.lastPlayer == null;
        if (newTrick) {
            t.passed.clear();
        }
        sendAll(t, 304, new PacketOut().writeInt(t.number).writeString(t.code).writeString(name).writeString(t.turn)
                .writeBoolean(newTrick));
    }

    /** The turns of players whose link is gone: lead the lowest card or pass (caro: a free cell), as the client's timer does. */
    static void autoTurns(Table t) {
        while (t.running && t.game != 333 && t.away.contains(t.turn)) {
            if (t.away.size() >= t.players.size()) {
                endRound(t, null);
            } else if (t.game == 37) {
                int cell = random.nextInt(400);
                while (t.cells[cell] != -1) {
                    cell = (cell + 1) % 400;
                }
                move(t, t.turn, cell);
            } else if (t.turn.equals(t.lastPlayer) || t.lastPlayer == null) {
                playCards(t, t.turn, 1, new byte[]{(byte) (int) t.hands.get(t.turn).get(0)});
            } else {
                passTurn(t, t.turn);
            }
        }
    }

    /** The link is gone: a player of a running round stays away from it (319 on return), anyone else leaves. */
    static void linkLost(Session s) {
        Table t = tableOf(s.account);
        if (t != null && t.running && t.players.contains(s.account)) {
            t.away.add(s.account.name);
            autoTurns(t);
        } else {
            leave(s.account, t, false);
        }
    }

    static boolean fiveInRow(int[] cells, int cell) {
        int[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] d : dirs) {
            int count = 1;
            for (int sign = -1; sign <= 1; sign += 2) {
                int x = cell % 20 + sign * d[0], y = cell / 20 + sign * d[1];
                while (x >= 0 && x < 20 && y >= 0 && y < 20 && cells[y * 20 + x] == cells[cell]) {
                    count++;
                    x += sign * d[0];
                    y += sign * d[1];
                }
            }
            if (count >= 5) {
                return true;
            }
        }
        return false;
    }

    /** Three-card total: the ranks (card / 4) summed, mod 10, 0 counts 10. */
    static int total(List<Integer> hand) {
        int sum = 0;
        for (int c : hand) {
            sum += c / 4;
        }
        return sum % 10 == 0 ? 10 : sum % 10;
    }

    /** 311: the results and the money; winner = who won (Thirteen, caro), null for three-card. */
    static void endRound(Table t, String winner) {
        t.running = false;
        t.ready.clear();
        Map<String, Long> delta = new LinkedHashMap<>();
        for (Account a : t.players) {
            delta.put(a.name, 0L);
        }
        PacketOut out = new PacketOut().writeInt(t.number).writeString(t.code);
        if (t.game == 333) {
            Account host = t.owner();
            List<Integer> hostHand = host == null ? null : t.hands.get(host.name);
            for (Account a : t.players) {
                if (a != host && hostHand != null) {
                    int cmp = Integer.compare(total(t.hands.get(a.name)), total(hostHand));
                    delta.merge(a.name, cmp * t.stake, Long::sum);
                    delta.merge(host.name, -cmp * t.stake, Long::sum);
                }
            }
            Map<String, Long> side = new LinkedHashMap<>();
            for (Object[] bet : t.sideBets) {
                String from = (String) bet[0], to = (String) bet[1];
                long amount = (Long) bet[2] == 0 ? t.stake : (Long) bet[2];
                List<Integer> a = t.hands.get(from), b = t.hands.get(to);
                if (a != null && b != null) {
                    long won = Integer.compare(total(a), total(b)) * amount;
                    side.merge(from, won, Long::sum);
                    side.merge(to, -won, Long::sum);
                    delta.merge(from, won, Long::sum);
                    delta.merge(to, -won, Long::sum);
                }
            }
            out.writeInt(t.players.size());
            for (Account a : t.players) {
                long d = pay(a, delta.get(a.name));
                out.writeString(a.name).writeLong(d).writeLong(a.gold).writeBytes(bytes(t.hands.get(a.name)))
                        .writeLong(0).writeLong(side.getOrDefault(a.name, 0L)).writeLong(0).writeLong(0);
            }
        } else {
            List<Account> order = new ArrayList<>(t.players);
            Account first = winner == null ? null : GameServer.accounts.get(winner);
            if (first != null && order.remove(first)) {
                order.add(0, first);
                for (Account a : t.players) {
                    if (a != first) {
                        delta.merge(a.name, -t.stake, Long::sum);
                        delta.merge(first.name, t.stake, Long::sum);
                    }
                }
            }
            if (t.game != 37) {
                out.writeInt(0);
            }
            out.writeInt(order.size());
            for (int i = 0; i < order.size(); i++) {
                Account a = order.get(i);
                long d = pay(a, delta.get(a.name));
                out.writeString(a.name).writeLong(d).writeLong(a.gold);
                if (t.game != 37) {
                    out.writeBytes(new byte[0]).writeInt(i + 1).writeBytes(bytes(t.hands.getOrDefault(a.name, new ArrayList<>())));
                }
            }
        }
        for (String name : t.away) {
            t.seats.remove(GameServer.accounts.get(name));
        }
        t.away.clear();
        out.writeInt(t.seats.size());
        for (Account a : t.seats) {
            out.writeString(a.name);
        }
        if (t.game == 333) {
            out.writeString(t.seats.isEmpty() ? "" : t.owner().name);
        }
        sendAll(t, 311, out);
        t.players.clear();
        t.turn = null;
    }

    /** Moves money: a loss takes no more than the player has. */
    static long pay(Account a, long delta) {
        if (a.gold + delta < 0) {
            delta = -a.gold;
        }
        a.gold += delta;
        return delta;
    }

    // ---- three-card side bets ----

    /** 200 b kind (1 side bet, 0 pull the door), i table, s code, s target, l amount → 201 to both. */
    static void offerBet(Session s, PacketIn in) throws IOException {
        byte kind = in.readByte();
        in.readInt();
        Table t = tables.get(in.readString());
        String target = in.readString();
        long amount = in.readLong();
        Account to = GameServer.accounts.get(target);
        if (t == null || !t.running || to == null || !t.players.contains(to)) {
            s.reply(201, new PacketOut().writeByte(kind).writeByte(0).writeString("Thao tác không thành công"));
            return;
        }
        s.reply(201, new PacketOut().writeByte(kind).writeByte(1));
        send(t, to, 201, new PacketOut().writeByte(kind).writeByte(2).writeInt(t.number).writeString(t.code)
                .writeString(s.account.name).writeLong(kind == 1 ? amount : 0).writeString(target));
    }

    /** 202 b kind, z yes, i table, s code, s inviter, l amount, s text: a yes books the bet; 203 to both. */
    static void answerBet(Session s, PacketIn in) throws IOException {
        byte kind = in.readByte();
        boolean yes = in.readBoolean();
        in.readInt();
        Table t = tables.get(in.readString());
        Account from = GameServer.accounts.get(in.readString());
        long amount = in.readLong();
        if (t == null || from == null || !t.running) {
            return;
        }
        if (!yes) {
            send(t, from, 201, new PacketOut().writeByte(kind).writeByte(0).writeString(s.account.name + " không đồng ý"));
            return;
        }
        t.sideBets.add(new Object[]{from.name, s.account.name, kind == 1 ? amount : 0L});
        PacketOut toFrom = new PacketOut().writeByte(kind).writeByte(1).writeInt(t.number).writeString(t.code)
                .writeString(s.account.name).writeLong(amount).writeString(s.account.name);
        send(t, from, 203, toFrom);
        if (kind == 1) {
            send(t, s.account, 203, new PacketOut().writeByte(kind).writeByte(1).writeInt(t.number).writeString(t.code)
                    .writeString(from.name).writeLong(amount).writeString(s.account.name));
        } else {
            send(t, t.owner(), 203, new PacketOut().writeByte(kind).writeByte(1).writeInt(t.number).writeString(t.code)
                    .writeString(from.name).writeLong(amount).writeString(s.account.name));
        }
    }

    // ---- resume ----

    /** 319 to a player of the running round who comes back to the table: hand, turn, board. */
    static void resume(Table t, Account a) {
        if (!t.running || !t.players.contains(a)) {
            return;
        }
        PacketOut out = new PacketOut();
        if (t.game == 37) {
            int me = t.players.indexOf(a);
            for (int c : t.cells) {
                out.writeByte(c == -1 ? -1 : c == me ? 0 : 1);
            }
            send(t, a, 319, out.writeInt(20).writeString(t.turn));
            return;
        }
        List<Integer> hand = t.hands.get(a.name);
        if (t.game == 333) {
            out.writeInt(t.number).writeString(t.code);
            for (int c : hand) {
                out.writeByte(c);
            }
            send(t, a, 319, out.writeInt(openSeconds).writeInt(openSeconds).writeString(t.owner().name).writeBoolean(false).writeByte(0));
            return;
        }
        out.writeString(t.code).writeString(a.name).writeBoolean(t.passed.isEmpty()).writeByte(hand.size());
        for (int c : hand) {
            out.writeByte(c);
        }
        out.writeBoolean(false).writeInt(20).writeString(t.turn);
        for (Account p : t.seats) {
            out.writeBoolean(t.passed.contains(p.name));
        }
        send(t, a, 319, out);
    }
}
