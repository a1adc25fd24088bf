package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.Account;
import server.GameServer;

public class LuckyWheelTest {
    private static boolean started;

    /**
     * O1: the wheel's spot on map 0 (27) asks for the wheel (438 → -438: cost and prizes) and opens
     * screen 24; joining (437) costs ngọc, the wheel spins and, once stopped, rests on the slot of the
     * prize the server drew and shows it; the prize is what the server credited.
     */
    @Test
    public void spinTheWheelAndSeeThePrizeCredited() throws Exception {
        Object wheel = openWheel(2000);
        assertEquals(500, ((Number) Game.get(wheel, "cost")).intValue());
        Game.press(Game.FIRE);                     // Tham gia: the cost is shown first
        Game.press(Game.SOFT_LEFT);                // Đồng ý: 437
        Game.until("the wheel to spin", () -> num("spinSpeed") != -1, 5000);
        Game.press(Game.FIRE);                     // Dừng
        Game.until("the prize shown", () -> num("state") == 1, 40000);
        int prize = coin() - 2000 + 500;
        String[] labels = (String[]) Game.sget("LuckyCycleScreen", "slotLabels");
        int slot = ((int[]) Game.sget("LuckyCycleScreen", "slotLabelIndex"))[num("selectedIndex")];
        String shown = String.join("|", (String[]) Game.get(Game.get(wheel, "dialog"), "lines"));
        if (prize == 0) {
            assertEquals(0, slot);
            assertTrue(shown, shown.contains("may m\u1eafn l\u1ea7n sau"));
        } else {
            assertTrue(shown, shown.contains(labels[slot]) && shown.contains((String) Game.scall("ShopItem", "formatNumber", (long) prize)));
        }
        leave();
    }

    /**
     * O1/O3: short of the cost, the wheel offers an SMS top-up; the SMS goes to the stand-in with the
     * server's syntax (-14, from RMS), which answers unpaid: no ngọc, and the wheel goes on.
     */
    @Test
    public void shortOfNgocTheSmsTopUpIsSentButNothingCredited() throws Exception {
        openWheel(100);
        Game.press(Game.FIRE);
        Game.press(Game.SOFT_LEFT);
        Game.until("the SMS offer", () -> num("state") == 4, 5000);
        Game.press(Game.SOFT_LEFT);
        SmsLog.await("to sms://8702: GM NAP lan ");
        Thread.sleep(500);
        assertEquals(100, coin());
        assertEquals(2, num("state"));
        assertEquals(24, Game.screen());
        leave();
    }

    private static Object openWheel(int coin) throws Exception {
        if (!started) {
            SmsLog.capture();
            Game.start();
            Game.newPlayer("lan");
            MapNav.enterZone(0);
            started = true;
        }
        synchronized (GameServer.LOCK) {
            ((Account) GameServer.accounts.get("lan")).coin = coin;
        }
        MapNav.stepOn(27);
        Game.waitScreen(24);
        Game.until("the prizes", () -> Game.sget("LuckyCycleScreen", "prizeAmounts") != null, 5000);
        return Game.current();
    }

    /** Closes the result, if shown, and goes back to map 0 by the wheel's exit. */
    private static void leave() throws Exception {
        if (num("state") == 1) {
            Game.press(Game.FIRE);
        }
        Game.press(Game.SOFT_RIGHT);
        MapNav.arrived(0);
    }

    private static int coin() {
        synchronized (GameServer.LOCK) {
            return ((Account) GameServer.accounts.get("lan")).coin;
        }
    }

    private static int num(String field) throws Exception {
        return ((Number) Game.sget("LuckyCycleScreen", field)).intValue();
    }
}
