/*
 * Stand-in game server (stubs/server): the lucky wheel (client screen 24), service 40. 438 (the
 * wheel's spot on map 0) → -438 i cost, 6 × i prize (special, first … fourth, consolation), which
 * opens the wheel; 437 (join) → -437 b 0 when the player's ngọc (Account.coin) is short of the
 * cost, else the cost is taken and a prize drawn at random: b -1 (no prize) or b 1, b prize
 * 0..5, i amount, the amount credited to Account.coin.
 */
package server;

import java.util.Random;

public final class WheelService {
    static final int COST = 500;
    static final int[] PRIZES = {50000, 20000, 10000, 5000, 2000, 500};
    // chances in 100 of each prize; the rest (50) wins nothing
    static final int[] CHANCES = {1, 2, 4, 8, 15, 20};
    private static final Random random = new Random();

    static void install() {
        GameServer.on(40, 438, (s, in) -> {
            PacketOut out = new PacketOut().writeInt(COST);
            for (int prize : PRIZES) {
                out.writeInt(prize);
            }
            s.reply(-438, out);
        });
        GameServer.on(40, 437, (s, in) -> {
            Account a = s.account;
            if (a == null) {
                return;
            }
            if (a.coin < COST) {
                s.reply(-437, new PacketOut().writeByte(0));
                return;
            }
            a.coin -= COST;
            int draw = random.nextInt(100);
            for (int prize = 0; prize < PRIZES.length; prize++) {
                draw -= CHANCES[prize];
                if (draw < 0) {
                    a.coin += PRIZES[prize];
                    s.reply(-437, new PacketOut().writeByte(1).writeByte(prize).writeInt(PRIZES[prize]));
                    return;
                }
            }
            s.reply(-437, new PacketOut().writeByte(-1));
        });
    }
}
