package play;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import server.Account;
import server.GameServer;

public class PremiumSmsTest {
    /**
     * O3: the SMS syntaxes the server sends after login (-14) are kept in RMS; the payment menu
     * (map 300, spot 6) sends the SMS top-up and the SMS top-up for a friend with them through the
     * SMS stand-in, which answers unpaid: nothing is credited and the menu goes on. A card (1/80)
     * is refused by the stand-in server, which names the telco.
     */
    @Test
    public void smsAndCardTopUpsGoToTheStandInsAndCreditNothing() throws Exception {
        SmsLog.capture();
        Game.start();
        Game.newPlayer("hoa");
        assertEquals("8702", Game.scall("SmsStore", "loadSms", 3));
        MapNav.enterZone(3);
        int coin = money().coin, gold = money().gold;
        MapNav.stepOn(6);
        Game.until("the payment menu", () -> mode() == 35, 5000);
        for (int i = 0; i < 5; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);                     // Nạp qua SMS
        SmsLog.await("to sms://8702: GM NAP hoa ");
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);                     // Nạp SMS cho bạn: the friend's name
        Game.until("the name box", () -> mode() == 38, 5000);
        Game.type("lan");
        Game.press(Game.FIRE);
        SmsLog.await("to sms://8702: GM NAP lan ");
        Thread.sleep(500);
        assertEquals(35, mode());
        for (int i = 0; i < 6; i++) {
            Game.press(Game.UP);
        }
        Game.press(Game.FIRE);                     // Mobifone: the PIN alone
        Game.until("the PIN box", () -> mode() == 37, 5000);
        Game.type("123456789012");
        Game.press(Game.FIRE);
        Game.until("the refusal", () -> String.valueOf(Panels.message()).startsWith("Thẻ VMS không nạp được"), 5000);
        assertEquals(35, mode());
        assertEquals(coin, money().coin);
        assertEquals(gold, money().gold);
    }

    private static int mode() throws Exception {
        return ((Number) Game.get(Game.current(), "mode")).intValue();
    }

    private static Account money() {
        synchronized (GameServer.LOCK) {
            return (Account) GameServer.accounts.get("hoa");
        }
    }
}
