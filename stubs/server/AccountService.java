/*
 * Stand-in game server (stubs/server): the account requests of the core, service 13 and the
 * character of service 1 — login 1 (→ -5, then -6 when the account has a character, or -1 with
 * the code of its message), register 2 (→ -2 or -3), device info 4 (→ -4: the newest version and
 * its update link when newestVersion is set and newer), create character 7 (→ -6, -7) — and the
 * server list served over HTTP. Names and passwords travel encoded with the client's own
 * StringCodec.
 */
package server;

import java.io.IOException;

import unnamed.StringCodec;

public final class AccountService {
    // -1 codes (the client shows its string for each)
    public static final int WRONG_PASSWORD = 2;
    public static final int NO_ACCOUNT = 3;
    // -3 code: the login name is taken
    public static final int NAME_TAKEN = 0;

    static void install() {
        GameServer.on(13, 1, AccountService::login);
        GameServer.on(13, 2, AccountService::register);
        GameServer.on(13, 4, AccountService::deviceInfo);
        GameServer.on(1, 7, AccountService::createCharacter);
        // One server a line, "name|status" (status 0..2); line i is the client's ServerConfig host i,
        // which the JAD names: this server.
        GameServer.serve("/server.txt", () -> GameServer.utf8("M\u00e1y ch\u1ee7 1|2\n"));
    }

    static void login(Session s, PacketIn in) throws IOException {
        String name = StringCodec.decode(in.readString());
        String password = StringCodec.decode(in.readString());
        Account account = GameServer.accounts.get(name);
        if (account == null || !account.password.equals(password)) {
            s.reply(-1, new PacketOut().writeInt(account == null ? NO_ACCOUNT : WRONG_PASSWORD));
            return;
        }
        if (account.session != null && account.session != s) {
            // A new login takes the account over from a link that is still open.
            account.session.close();
        }
        s.account = account;
        account.session = s;
        int minutesToday = account.startPlay();
        s.reply(-5, new PacketOut()
                .writeInt(account.id)
                .writeInt(0)
                .writeInt(0)
                .writeBoolean(false)
                .writeString(account.name)
                .writeInt(0)
                .writeInt(minutesToday)       // minutes played today
                .writeBoolean(true)           // play time counted (the 3 h notice)
                .writeBoolean(account.hasCharacter));
        if (account.hasCharacter) {
            s.reply(-6, characterInfo(account));
        }
        GameServer.loggedIn(s);
    }

    /** -6: the character as the client reads it after login. */
    public static PacketOut characterInfo(Account a) {
        return new PacketOut()
                .writeInt(a.level)
                .writeInt(a.exp)
                .writeByte(a.sex)
                .writeByte(0)                 // race
                .writeInt(a.hair)
                .writeInt(a.pants)
                .writeInt(a.eyes)
                .writeInt(a.shirt)
                .writeInt(a.head)
                .writeInt(0)                  // helmet
                .writeInt(0)                  // gloves
                .writeInt(0)                  // shield
                .writeInt(0)                  // sliding item
                .writeByte(a.mount)
                .writeByte(a.face)
                .writeInt(a.health)
                .writeInt(a.maxHealth)
                .writeInt(0)                  // tiredness in % (client staminaPercent: over 80 no fight, no farm visit)
                .writeByte(a.bodyColor)
                .writeByte(PlayerService.of(a).petType)
                .writeInt(0)
                .writeInt(PlayerService.of(a).petShown ? 1 : 0)   // pet shown
                .writeBytes(a.zones)
                .writeInt(a.id);
    }

    static void register(Session s, PacketIn in) throws IOException {
        String name = StringCodec.decode(in.readString());
        String password = StringCodec.decode(in.readString());
        in.readString();                      // display name
        in.readByte();
        in.readString();                      // imei
        in.readString();                      // version
        in.readString();
        String email = in.readString();
        if (GameServer.accounts.containsKey(name)) {
            s.reply(-3, new PacketOut().writeInt(NAME_TAKEN));
            return;
        }
        GameServer.createAccount(name, password).email = email;
        s.reply(-2, new PacketOut().writeString(StringCodec.encode(name)).writeString(StringCodec.encode(password)));
    }

    /** Newest client version (env CLIENT_VERSION) and its update link (env CLIENT_UPDATE, else this server's). */
    public static String newestVersion = System.getenv("CLIENT_VERSION");
    public static String updateLink = System.getenv("CLIENT_UPDATE");

    static void deviceInfo(Session s, PacketIn in) throws IOException {
        String version = in.readString();
        if (newestVersion == null || newestVersion.compareTo(version) <= 0) {
            // Nothing newer to offer: the client's own version, no update link.
            s.reply(-4, new PacketOut().writeString(version).writeString(""));
            return;
        }
        String link = updateLink != null ? updateLink : GameServer.httpBase + "/pi8x79/pi.jar";
        s.reply(-4, new PacketOut().writeString(newestVersion).writeString(link));
    }

    static void createCharacter(Session s, PacketIn in) throws IOException {
        if (s.account == null) {
            return;
        }
        Account a = s.account;
        a.sex = in.readInt();
        a.hair = in.readInt();
        a.head = in.readInt();
        a.eyes = in.readInt();
        a.shirt = in.readInt();
        a.pants = in.readInt();
        a.hasCharacter = true;
        // the character as after a login (user id, zones), then the go-ahead to the zone map
        s.reply(-6, characterInfo(a));
        s.reply(-7, new PacketOut().writeInt(1));
    }
}
