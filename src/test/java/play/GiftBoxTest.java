package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.PlayerService;

/** P7: the online gift box, the gift code (menu, Quà tặng) and the lottery of map 0 (spot 19); P6: the server's banner (-13). */
public class GiftBoxTest {
    private static server.Account an;

    private static void ready() throws Exception {
        if (an == null) {
            PlayerService.GIFT_MS = 3000;
            PlayerService.DRAW_MS = 2000;
            Panels.loginOnMap0("an", a -> a.gold = 1000);
            an = server.GameServer.accounts.get("an");
        }
        Panels.idle();
    }

    /** Menu (left soft key) → Quà tặng → entry n of its list. */
    private static void giftMenu(int entry) throws Exception {
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        for (int i = 0; i < entry; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    private static long countdown() throws Exception {
        return ((Number) Game.sget("GameScreen", "countdownMillis")).longValue();
    }

    /** The box counts down from the server's time (481 → -481); at 0 the client asks (482), the box opens (-487); taking it (486 → -486) gives the xu and the count starts again. */
    @Test
    public void theGiftBoxCountsDownAndGivesItsReward() throws Exception {
        ready();
        Game.until("the box open", () -> (Boolean) Game.sget("GameScreen", "hopActive"), 10000);
        assertTrue(countdown() > 0);
        int gold = an.gold;
        giftMenu(0);
        Game.until("the reward", () -> "B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c|Xu  1000|".equals(Panels.message()), 5000);
        assertEquals(gold + 1000, an.gold);
        assertFalse((Boolean) Game.sget("GameScreen", "hopActive"));
        Game.until("a new count", () -> PlayerService.of(an).giftAt > System.currentTimeMillis(), 5000);
    }

    /** A gift code (488 → -80) gives its xu once; the second time it is refused. */
    @Test
    public void aGiftCodeGivesItsGiftOnce() throws Exception {
        ready();
        int gold = an.gold;
        for (String answer : new String[]{"B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c 500 xu", "B\u1ea1n \u0111\u00e3 d\u00f9ng m\u00e3 n\u00e0y r\u1ed3i"}) {
            giftMenu(1);
            assertEquals(14, Panels.mode());
            Game.type("QUA2024");
            Game.press(Game.FIRE);
            Game.until(answer, () -> answer.equals(Panels.message()), 5000);
            Panels.idle();
        }
        assertEquals(gold + 500, an.gold);
    }

    /** A lottery number (434 → list, 435 → bought); the draw shows the winners (-127) and the banner (-13); fire asks what was won (436 → -436). */
    @Test
    public void theLotteryDrawPaysTheWinnerAndShowsTheBanner() throws Exception {
        ready();
        int gold = an.gold;
        MapNav.stepOn(19);
        Panels.waitMode(20);
        Game.press(Game.FIRE);
        Panels.waitMode(21);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.until("the ticket", () -> PlayerService.of(an).ticket == 1, 5000);
        assertEquals(gold - PlayerService.TICKET, an.gold);
        Panels.waitMode(43);
        Game.until("the banner", () -> String.valueOf(Game.get(Game.scall("NoticeBoard", "getInstance"), "text"))
                .endsWith("an nh\u1eadn 100 xu"), 5000);
        Game.press(Game.FIRE);
        Game.until("the prize", () -> (Game.scall("StringTable", "getString", 154) + "100").equals(Panels.message()), 5000);
        assertEquals(gold, an.gold);
        Panels.idle();
    }
}
