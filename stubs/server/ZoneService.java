/*
 * Stand-in game server (stubs/server): the zone map. The zones a new account has locked (setting
 * LOCKED_ZONES; their activation by SMS is never paid). The menu: change password 8/407 (s old, s new,
 * s confirm → -407 i 1 when the old one is the account's and the new one is kept, else i 0; the
 * next login needs the new one) and the promo code 8/404 (s name, s code → -404 z ok: a known code,
 * once an account). The whisper shares 8/404 with another layout (i toId, s text): it goes to the
 * handler that its area sets in whisper.
 */
package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ZoneService {
    /** Promo codes the server knows (env PROMO_CODES, comma-separated; KM100 by default). */
    public static final Set<String> promoCodes = new HashSet<>();
    /** Codes used, by account id. */
    static final Map<Integer, Set<String>> usedCodes = new HashMap<>();
    /** Zones locked for a new account (env LOCKED_ZONES, e.g. "5"; none by default): the SMS activation is never paid. */
    public static final Set<Integer> lockedZones = new HashSet<>();
    /** The whisper's handler (8/404 with an account id first); set by the area that answers it. */
    public static GameServer.Handler whisper;

    static void install() {
        String codes = System.getenv("PROMO_CODES");
        for (String code : (codes == null ? "KM100" : codes).split(",")) {
            promoCodes.add(code.trim());
        }
        String locked = System.getenv("LOCKED_ZONES");
        for (String zone : (locked == null ? "" : locked).split(",")) {
            if (!zone.trim().isEmpty()) {
                lockedZones.add(Integer.parseInt(zone.trim()));
            }
        }
        GameServer.on(8, 407, ZoneService::changePassword);
        GameServer.on(8, 404, ZoneService::promoOrWhisper);
    }

    /** The zone flags of a new account (-6): six zones, open but those locked. */
    static byte[] newZones() {
        byte[] zones = {1, 1, 1, 1, 1, 1};
        for (int zone : lockedZones) {
            zones[zone] = 0;
        }
        return zones;
    }

    static void changePassword(Session s, PacketIn in) throws IOException {
        String old = in.readString();
        String password = in.readString();
        boolean ok = s.account != null && s.account.password.equals(old)
                && password.equals(in.readString()) && password.length() >= 3;
        if (ok) {
            s.account.password = password;
        }
        s.reply(-407, new PacketOut().writeInt(ok ? 1 : 0));
    }

    static void promoOrWhisper(Session s, PacketIn in) throws IOException {
        int first = in.readInt();
        if (first >= 1000) {
            // i toId, s text: rebuild the body for the whisper's handler
            PacketOut body = new PacketOut().writeInt(first);
            while (in.hasMore()) {
                body.writeByte(in.readByte());
            }
            if (whisper != null) {
                whisper.handle(s, new PacketIn(body.toByteArray()));
            }
            return;
        }
        for (int i = 0; i < first; i++) {
            in.readShort();                   // the player's name
        }
        String code = in.readString().trim().toUpperCase();
        boolean ok = s.account != null && promoCodes.contains(code)
                && usedCodes.computeIfAbsent(s.account.id, id -> new HashSet<>()).add(code);
        s.reply(-404, new PacketOut().writeBoolean(ok));
    }
}
