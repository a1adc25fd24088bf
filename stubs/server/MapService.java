/*
 * Stand-in game server (stubs/server): the map part. Who is on which map instance and where
 * (Account.mapId = the instance as the client names it, stage × 100 + slot, -1 on no map;
 * Account.x, y). 419 enter (→ -419 1 with the players present to the player, -419 2 to the others
 * there; entering while on another instance leaves that one), 420 leave (→ -420 to the others),
 * 430 the instances of the map (→ -430 capacity, margin, players per instance); relays to the
 * others of the same instance: 424 moves, 425 kiss, 426 fight, 418 emotes (as -418), and 422 chat
 * (to the sender too: its client shows its own bubble from the echo).
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MapService {
    /** Instances per map, players per instance (the teleport grid; a test may lower it), near-full margin. */
    static final int INSTANCES = 10, NEAR_FULL = 5;
    public static int capacity = 20;

    static void install() {
        GameServer.on(40, 419, MapService::enter);
        GameServer.on(40, 420, (s, in) -> leave(s));
        GameServer.on(40, 424, MapService::move);
        GameServer.on(40, 422, (s, in) -> toMap(s, true, 40, 422, new PacketOut()
                .writeInt(s.account.mapId).writeInt(s.account.id).writeString(in.readString())));
        GameServer.on(40, 425, (s, in) -> relay(s, 425, in.readInt()));
        GameServer.on(40, 426, (s, in) -> relay(s, 426, in.readInt()));
        GameServer.on(8, 418, (s, in) -> toMap(s, false, 8, -418, new PacketOut()
                .writeInt(s.account.mapId).writeInt(s.account.id).writeInt(in.readInt())));
        GameServer.on(40, 430, MapService::instances);
        GameServer.onLogin(s -> s.account.mapId = -1);
        GameServer.onSessionEnd(s -> {
            if (s.account != null && s.account.session == s) {
                leave(s);
            }
        });
    }

    /** The sessions on a map instance. */
    public static List<Session> players(int instance) {
        List<Session> list = new ArrayList<>();
        for (Session s : GameServer.sessions) {
            if (s.account != null && s.account.session == s && s.account.mapId == instance && instance >= 0) {
                list.add(s);
            }
        }
        return list;
    }

    /** Sends a frame to every session on from's map instance (from itself only if toSelf). */
    public static void toMap(Session from, boolean toSelf, int service, int cmd, PacketOut body) {
        if (from.account == null) {
            return;
        }
        for (Session s : players(from.account.mapId)) {
            if (s != from || toSelf) {
                s.send(service, cmd, body);
            }
        }
    }

    static void enter(Session s, PacketIn in) throws IOException {
        Account a = s.account;
        int instance = in.readInt();
        a.x = in.readInt();
        a.y = in.readInt();
        boolean again = a.mapId == instance;
        if (!again) {
            leave(s);
        }
        PacketOut present = new PacketOut().writeInt(1).writeInt(instance);
        List<Session> others = players(instance);
        others.remove(s);
        present.writeInt(others.size());
        for (Session o : others) {
            look(present, o.account);
        }
        a.mapId = instance;
        s.reply(-419, present);
        if (again) {
            toMap(s, false, 40, 424, new PacketOut().writeInt(instance).writeInt(a.id).writeInt(a.x).writeInt(a.y));
        } else {
            toMap(s, false, 40, -419, look(new PacketOut().writeInt(2).writeInt(instance), a));
        }
    }

    static void leave(Session s) {
        Account a = s.account;
        if (a == null || a.mapId < 0) {
            return;
        }
        toMap(s, false, 40, -420, new PacketOut().writeInt(a.mapId).writeString(a.name));
        a.mapId = -1;
    }

    static void move(Session s, PacketIn in) throws IOException {
        Account a = s.account;
        a.x = in.readInt();
        a.y = in.readInt();
        toMap(s, false, 40, 424, new PacketOut().writeInt(a.mapId).writeInt(a.id).writeInt(a.x).writeInt(a.y));
    }

    /** 425 / 426: the sender acts on the player with the given id; all others there see both act. */
    static void relay(Session s, int cmd, int target) {
        toMap(s, false, 40, cmd, new PacketOut().writeInt(s.account.mapId).writeInt(s.account.id).writeInt(target));
    }

    /** 430 (i the player's instance) → -430 i capacity, i near-full margin, i n, n × i players. */
    static void instances(Session s, PacketIn in) throws IOException {
        int first = in.readInt() / 100 * 100;
        PacketOut out = new PacketOut().writeInt(capacity).writeInt(NEAR_FULL).writeInt(INSTANCES);
        for (int i = 0; i < INSTANCES; i++) {
            out.writeInt(players(first + i).size());
        }
        s.reply(-430, out);
    }

    /**
     * A player as -419 lists it: name, id, position, sex, race, the look, the sliding item, health,
     * the pet (kind, shown). The look is that of the -6 reply with the worn items (hair, pants,
     * eyes, shirt, head, helmet, gloves, shield: PlayerService.look) put in the fields whose values the client's reader passes on to the
     * same avatar slots as its own -6 reader does: head, body, leg, weapon, mount, ring, belt, neck.
     */
    static PacketOut look(PacketOut out, Account a) {
        int[] v = PlayerService.look(a);
        PlayerService.Player p = PlayerService.of(a);
        return out.writeString(a.name).writeInt(a.id).writeInt(a.x).writeInt(a.y)
                .writeByte(a.sex).writeByte(0)
                .writeInt(v[0]).writeInt(v[4]).writeInt(v[2]).writeInt(v[3]).writeInt(v[1])
                .writeInt(v[5]).writeInt(v[6]).writeInt(v[7])
                .writeInt(0)
                .writeInt(a.health)
                .writeByte(p.petType).writeInt(p.petShown ? 1 : 0);
    }
}
