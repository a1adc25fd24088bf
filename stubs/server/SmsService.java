/*
 * Stand-in game server (stubs/server): the premium SMS syntaxes, and a billing stand-in for the
 * phone menu's card top-up: 1/80 s telco, s serial, s PIN → -80 s a refusal that names the telco;
 * it credits nothing. Right after a login it sends -14 (byte 1, the 14 syntax strings, z card
 * menus, z FPT menu), which the client keeps in the RMS store "piSMSSyntax" (record n = string n)
 * and reads back in the menus that send an SMS: number 1 / text 2 zone activation, 3 / 4 top-up
 * (the payment menu's SMS and SMS-for-a-friend, the lucky wheel). The messages go to the SMS
 * stand-in, which answers unpaid: nothing here ever credits a purchase.
 */
package server;

public final class SmsService {
    // number, text pairs: activation, top-up, off, on, reply, VIP, help
    static final String[] SYNTAXES = {"8701", "GM KH", "8702", "GM NAP", "8701", "GM TAT", "8701", "GM BAT",
            "8703", "GM RP", "8702", "GM VIP", "8701", "GM HD"};

    static void install() {
        GameServer.onLogin(s -> {
            PacketOut out = new PacketOut().writeByte(1);
            for (String syntax : SYNTAXES) {
                out.writeString(syntax);
            }
            // the top-up menus by card (Mobifone … VTC) and by FPT card stay offered
            s.reply(-14, out.writeBoolean(true).writeBoolean(true));
        });
        GameServer.on(1, 80, (s, in) -> s.reply(-80, new PacketOut().writeString("Thẻ " + in.readString()
                + " không nạp được: thẻ không hợp lệ")));
    }
}
