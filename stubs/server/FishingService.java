/*
 * Stand-in game server (stubs/server): the seat rooms of service 42 (the fishing room, map 203;
 * the seats of 202 and 204 the same way). Each room (keyed by the map the player is on,
 * Account.mapId) has six seats. Enter 10 (→ -10), seat list 8 (→ -8), sit 1 (→ -1 sub 1 to the
 * sitter, then -8; -1 sub 0 and -2 to the others; a taken seat → -1 sub 2), cast 3 (→ -2),
 * pull 9 (→ -4), rod put away 4 (→ -9 to the others), leave 7 (→ -7 to the others). A cast rod
 * gets a bite (-3) after a random wait; pulled within biteWindowMillis it catches a fish of random
 * value (-4 status 1, value), else -4 status 0 (and -11 to the sitter when the fish got away).
 * The catch is kept unsold per account; 13 (the spot of maps 200/201) sells it (→ -13 coins,
 * added to Account.gold, the xu). A seat is held for sessionMillis, then -1 sub 5 ends the session.
 */
package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class FishingService {
    public static final int SEATS = 6;
    // -1 subs: 0 someone sat, 1 you sat, 2 seat taken, 5 session over
    static final int SAT = 0, YOU_SAT = 1, TAKEN = 2, TIME_OVER = 5;
    /** How long a seat is held, the wait for a bite, how long a fish bites (tests may shorten them). */
    public static long sessionMillis = 180000;
    public static long biteMinMillis = 2000, biteMaxMillis = 6000;
    public static long biteWindowMillis = 5000;

    /** One seated player: the rod's state and its pending bite or escape. */
    static final class Rod {
        final Session session;
        final int room, seat;
        boolean biting;
        // counts the casts: a pending bite or escape of an older cast does nothing
        int cast;
        ScheduledFuture<?> timer, end;

        Rod(Session session, int room, int seat) {
            this.session = session;
            this.room = room;
            this.seat = seat;
        }
    }

    /** The seats of each room (null = free). */
    static final Map<Integer, Rod[]> rooms = new HashMap<>();
    /** Coins of the catch not yet sold, by account id. */
    public static final Map<Integer, Integer> unsold = new HashMap<>();
    private static final Random random = new Random();
    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "fishing");
        t.setDaemon(true);
        return t;
    });

    static void install() {
        GameServer.on(42, 10, FishingService::enter);
        GameServer.on(42, 13, FishingService::sell);
        GameServer.on(42, 8, FishingService::seatList);
        GameServer.on(42, 1, FishingService::sit);
        GameServer.on(42, 3, (s, in) -> cast(rodOf(s)));
        GameServer.on(42, 9, (s, in) -> pull(rodOf(s)));
        GameServer.on(42, 4, FishingService::putAway);
        GameServer.on(42, 7, (s, in) -> leave(rodOf(s), -1));
        GameServer.onSessionEnd(s -> leave(rodOf(s), -1));
    }

    static Rod[] seats(int room) {
        return rooms.computeIfAbsent(room, k -> new Rod[SEATS]);
    }

    /** Name of the player on a seat of a room, null when free (for the tests). */
    public static String seatHolder(int room, int seat) {
        synchronized (GameServer.LOCK) {
            Rod r = seats(room)[seat];
            return r == null ? null : r.session.account.name;
        }
    }

    static Rod rodOf(Session s) {
        for (Rod[] seats : rooms.values()) {
            for (Rod r : seats) {
                if (r != null && r.session == s) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Sends to every player on the room's map but except. */
    static void toRoom(int room, Session except, int cmd, PacketOut body) {
        for (Session s : MapService.players(room)) {
            if (s != except) {
                s.send(42, cmd, body);
            }
        }
    }

    static PacketOut seatOut(int seat) {
        return new PacketOut().writeInt(seat);
    }

    // 10 i roomCode: -10 true, or false and the room when its six seats are taken
    static void enter(Session s, PacketIn in) throws IOException {
        int code = in.readInt();
        for (Rod r : seats(code)) {
            if (r == null) {
                s.reply(-10, new PacketOut().writeBoolean(true));
                return;
            }
        }
        s.reply(-10, new PacketOut().writeBoolean(false).writeShort(code / 100));
    }

    // 8: -8 i n, n × i userId (0 = free)
    static void seatList(Session s, PacketIn in) {
        if (s.account != null) {
            s.reply(-8, seatsOut(seats(s.account.mapId)));
        }
    }

    static PacketOut seatsOut(Rod[] seats) {
        PacketOut out = new PacketOut().writeInt(seats.length);
        for (Rod r : seats) {
            out.writeInt(r == null ? 0 : r.session.account.id);
        }
        return out;
    }

    // 1 i seat: sit and cast
    static void sit(Session s, PacketIn in) throws IOException {
        int seat = in.readInt();
        if (s.account == null || seat < 0 || seat >= SEATS) {
            return;
        }
        int room = s.account.mapId;
        Rod[] seats = seats(room);
        if (seats[seat] != null || rodOf(s) != null) {
            s.reply(-1, new PacketOut().writeInt(TAKEN));
            return;
        }
        Rod rod = new Rod(s, room, seat);
        seats[seat] = rod;
        s.reply(-1, new PacketOut().writeInt(YOU_SAT).writeInt(0));
        s.reply(-8, seatsOut(seats));
        toRoom(room, s, -1, new PacketOut().writeInt(SAT).writeInt(seat).writeInt(s.account.id));
        toRoom(room, s, -2, seatOut(seat));
        waitForBite(rod);
        rod.end = later(() -> leave(rod, TIME_OVER), sessionMillis);
    }

    // 3: cast again
    static void cast(Rod rod) {
        if (rod != null) {
            toRoom(rod.room, null, -2, seatOut(rod.seat));
            waitForBite(rod);
        }
    }

    static void waitForBite(Rod rod) {
        stop(rod);
        int cast = rod.cast;
        rod.timer = later(() -> {
            if (rod.cast != cast) {
                return;
            }
            rod.biting = true;
            toRoom(rod.room, null, -3, seatOut(rod.seat));
            rod.timer = later(() -> {
                if (rod.cast != cast) {
                    return;
                }
                stop(rod);
                toRoom(rod.room, null, -4, seatOut(rod.seat).writeByte(0));
                rod.session.send(42, -11, null);
            }, biteWindowMillis);
        }, biteMinMillis + (long) (random.nextDouble() * (biteMaxMillis - biteMinMillis)));
    }

    // 9: pull; a fish only while it bites
    static void pull(Rod rod) {
        if (rod == null || rod.timer == null) {
            return;
        }
        boolean caught = rod.biting;
        stop(rod);
        PacketOut out = seatOut(rod.seat).writeByte(caught ? 1 : 0);
        if (caught) {
            int value = 10 + random.nextInt(41);
            unsold.merge(rod.session.account.id, value, Integer::sum);
            out.writeInt(value);
        }
        toRoom(rod.room, null, -4, out);
    }

    // 4 b 0, i seat: the rod is put away
    static void putAway(Session s, PacketIn in) {
        Rod rod = rodOf(s);
        if (rod != null) {
            stop(rod);
            toRoom(rod.room, s, -9, seatOut(rod.seat));
        }
    }

    // 7 or a lost link (sub -1: the others are told), or the session's end (sub 5: the sitter too)
    static void leave(Rod rod, int sub) {
        if (rod == null || seats(rod.room)[rod.seat] != rod) {
            return;
        }
        stop(rod);
        rod.end.cancel(false);
        seats(rod.room)[rod.seat] = null;
        if (sub >= 0) {
            rod.session.send(42, -1, new PacketOut().writeInt(sub));
        }
        toRoom(rod.room, sub >= 0 ? null : rod.session, -7, seatOut(rod.seat));
    }

    // 13: sells the catch
    static void sell(Session s, PacketIn in) {
        if (s.account != null) {
            Integer coins = unsold.remove(s.account.id);
            s.account.gold += coins == null ? 0 : coins;
            s.reply(-13, new PacketOut().writeInt(coins == null ? 0 : coins));
        }
    }

    static void stop(Rod rod) {
        if (rod.timer != null) {
            rod.timer.cancel(false);
            rod.timer = null;
        }
        rod.biting = false;
        rod.cast++;
    }

    /** Runs task under LOCK after ms. */
    static ScheduledFuture<?> later(Runnable task, long ms) {
        return clock.schedule(() -> {
            synchronized (GameServer.LOCK) {
                task.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }
}
