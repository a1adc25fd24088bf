/*
 * Runs one round of a card table on the client: dealing animation, a betting countdown, the local
 * player's card-opening turn, the results display and the reset for the next round. Public entry
 * points such as dealCards, startTurn, startPlaying, setSpectator and showRoundResult set the
 * static round state (phase, counters, openedCount). update then advances that state on timers,
 * paint draws it, and handleKey changes it through keys. The usual path is dealCards (phase 0),
 * update's move to betting (5) and then opening (1), and showRoundResult (2), which leads to
 * resetRound. A separate menuState value decides which overlay (menu, quick chat, text box)
 * receives keys, and the soft-key labels follow both values through updateSoftKeys.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A lazily created singleton, but most round state is static, so it outlives a release() and the
 * next instance sees it until clearCards or clearTable empties it.
 */
public final class GameController {

    /**
     * Card back image, drawn both as the deck and as the card flying during the deal.
     */
    private Image frame;

    public static int phase; // 0 dealing, 1 opening cards, 2 results, 3 waiting, 4 not playing, 5 betting

    /**
     * Number of cards dealt to the local hand this round; with counters[0] it gives the index of
     * the card currently in flight.
     */
    private static int cardCount = 0;

    /**
     * Cards still to land per hand. dealCards always builds it with one entry (the local hand),
     * and clearCards sets it to null, so it must not be read outside a deal.
     */
    private static int counters[];

    /**
     * Recomputed by drawTimer on each paint as phaseDuration minus whole seconds elapsed; it can
     * go negative once the time runs out.
     */
    private int secondsLeft;

    public static long phaseStartMillis; // Phase start time.
    private static long resultTimeMillis; // Results start time.
    public static long phaseDuration = 60; // Phase duration (in sec)

    /**
     * Time of the last deal animation tick; ticks advance only once at least 10 ms have passed.
     */
    private static long lastTickMillis;
    /**
     * During the deal it cycles 0, 1, 2 and sets the in-flight card's progress (tickIndex + 1) /
     * 3; startPlaying and setSpectator set it to -1.
     */
    private static int tickIndex;
    private static int idleTicks = 0;

    private static String resultText;
    /**
     * Runs from 0 to 3. Values below 2 keep the partial two- or three-card view, and 3 means the
     * whole hand is laid out and arrow keys no longer move cards.
     */
    private static int openedCount = 0; // Number of opened cards.

    private static boolean paused = false;
    /**
     * Computed once when the class loads; loadAssets recomputes it so it matches the screen size
     * at that time.
     */
    public static int baseY = (GameData.screenHeight >> 1) - ((BadgeIcon.getImageHeight()) << 1) / 3;

    /**
     * Both event queues are only cleared and set to null here (resetRound, clearTable, release).
     */
    public static Vector outgoingEvents = null;
    public static Vector incomingEvents = null;

    public static Image winImage = null;
    public static Image loseImage = null;
    public static Image digitImage = null;

    /**
     * Held until release() sets it to null; after that the next getInstance builds a new
     * controller.
     */
    private static GameController instance;

    /**
     * 0 means keys drive the game itself. 1 is the options menu, 2 the chat text box, 3 the player
     * list, 4 quick chat, 5 the discard-chat confirm, 6 and 7 the player pick for the two table
     * actions, and 8 the amount entry.
     */
    private byte menuState;
    private String leftLabel = "";
    private String rightLabel = "";
    /**
     * Player picked in state 6 or 7; state 8 sends the amount against this name.
     */
    private String selectedName;

    /**
     * Not synchronized; the instance is created on the first call and reused until release().
     */
    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    /**
     * Prepares a fresh table view: it sets badge offsets, recomputes baseY, resets the timer to
     * 60, and enters the waiting phase with game-key menu state before publishing the soft keys.
     */
    public final void loadAssets() {
        ScrollPanel.flagged = false;
        // Borrows the shared card back image; release() only drops this reference.
        frame = GameConfig.cardBackImage;
        // Badge icon offset.
        BadgeIcon.iconOffsetX = 6;
        BadgeIcon.iconOffsetY = 8;
        // Badge name offset.
        BadgeIcon.badgeOffsetX = 6;
        BadgeIcon.badgeOffsetY = 21;
        // Base line y coordinate.
        baseY = (GameData.screenHeight >> 1) - ((BadgeIcon.getImageHeight()) << 1) / 3;
        // Timer reset.
        secondsLeft = 60;
        // Start pre-game.
        phase = 3;
        menuState = 0;
        updateSoftKeys();

        // Each image loads only while still null, so repeat calls reuse it. An IOException stops
        // the remaining loads in this block, and those images stay null until the next call.
        try {
            if (winImage == null) {
                winImage = Image.createImage("/Bacay/thang.png");
            }
            if (loseImage == null) {
                loseImage = Image.createImage("/Bacay/thua.png");
            }
            if (digitImage == null) {
                digitImage = Image.createImage("/Bacay/number.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Per-frame logic. It first lets the player list update itself and then runs the phase's timer
     * rules. With no players it does nothing, and the waiting phase has no timed work.
     */
    public final void update() {
        if (PageMenu.pageList == null || PageMenu.pageList.size() == 0) {
            return;
        }
        PageMenu.pageList.update();
        if (phase == 3) {
            return;
        }
        switch (phase) {
            /***
             * Dealing phase.
             ***/
            case 0:
                // The deal is over only when every hand counter reaches zero. Then it switches to
                // betting, but only if openedCount is not -1 and no other call has changed the
                // phase, and it stamps the start time the countdown needs.
                if (counters[0] == 0) {
                    idleTicks = 0;
                    boolean dealt = true;
                    for (int i = 0; i < counters.length; i++) {
                        if (counters[i] > 0) {
                            dealt = false;
                        }
                    }
                    if (dealt) {
                        if (openedCount != -1 && phase == 0) {
                            phase = 5;
                            phaseStartMillis = System.currentTimeMillis();
                        }
                        return;
                    }
                }

                // Three ticks of at least 10 ms each land one card. tickIndex returns to 0 after
                // 2, and that step decrements counters[0], so a three-card hand needs at least
                // about 90 ms.
                long now = System.currentTimeMillis();
                if (now - lastTickMillis >= 10) {
                    lastTickMillis = now;
                    tickIndex = (tickIndex + 1) % 3;
                    if (tickIndex == 0) {
                        counters[0]--;
                        idleTicks = 0;
                    }
                }
                return;

            /***
             * Player's turn.
             ***/
            case 1:
                return;

            /***
             * Show the points.
             ***/
            case 2:
                // The results phase gives way to waiting after 10 s, measured from the
                // resultTimeMillis that showResults records.
                if (System.currentTimeMillis() - resultTimeMillis > 10000) { // 10s
                    phase = 3;
                }
                return;

            /***
             * Not playing this round.
             ***/
            case 4:
                return;

            /***
             * Betting phase.
             ***/
            case 5:
                // With the default phaseDuration of 60 this moves to the opening turn once more
                // than 60 000 ms have passed since betting started. It also sets the opening
                // labels and shows the local fan in its normal rendering.
                if (System.currentTimeMillis() - phaseStartMillis > phaseDuration * 1000) {
                    phase = 1;
                    setLeftLabel(" Mở thêm");
                    setRightLabel(" Lật bài");
                    ((CardFan) PageMenu.pageList.get(0)).useAltRender = false;
                }
                break;
        }
    }

    /**
     * Enters the opening turn. Only a playing client gets the open/flip labels and a normally
     * rendered local fan.
     */
    public final void startTurn() {
        phase = 1;
        if (GameConfig.playing) {

            // In mode 10 the labels go through the setters, which push them to the soft keys at
            // once. Otherwise only the fields change, and the soft keys show them only at the next
            // updateSoftKeys call.
            if (GameConfig.gameMode == 10) {
                setLeftLabel(" Mở thêm");
                setRightLabel(" Lật bài");
            } else {
                leftLabel = " Mở thêm";
                rightLabel = " Lật bài";
            }
            ((CardFan) PageMenu.pageList.get(0)).useAltRender = false;
        }
    }

    /**
     * Draws the background, then every player, then the overlays for the current phase. Waiting
     * shows only players, and dealing shows the deal animation and nothing else.
     */
    public final void paint(Graphics g) {
        if (PageMenu.pageList == null || PageMenu.pageList.size() == 0) {
            return;
        }

        // Draw table background.
        if (GameConfig.backgroundMode == 3 && GameConfig.backgroundImage != null) {
            int x = GameData.screenWidth >> 1;
            int y = GameData.screenHeight >> 1;

            // Anchor 3 is HCENTER|VCENTER, which centres the background on the screen.
            g.drawImage(GameConfig.backgroundImage, x, y, 3);
        }

        if (PageMenu.pageList != null) {
            PageMenu.pageList.paint(g); // Draw players.
        }

        if (phase == 3) {
            return;
        }

        /***
         * Deal cards.
         ***/
        if (phase == 0) {
            // The deck sits 28 pixels left of centre and 30 from the top; anchor 20 (TOP|LEFT)
            // puts the deck image's corner there.
            int fx = (GameData.screenWidth / 2) - 28;
            int fy = 30;
            for (int u = 0; u < PageMenu.pageList.size(); u++) {
                if (PageMenu.pageList.get(u).slots != null) {
                    ((CardFan) PageMenu.pageList.get(u)).drawCardsUpTo(g,
                            PageMenu.pageList.get(u).slots.length - counters[u]);
                }
            }
            g.drawImage(frame, fx, fy, 20);
            // The card in flight is slot cardCount - counters[0]. Example: deck x 92, slot x 20,
            // tickIndex 0 gives 92 + (20 - 92) * 1 / 3 = 68, and the card reaches 20 at tickIndex
            // 2.
            if (counters[0] > 0) {
                // The card in flight moves from the deck towards its slot.
                int posX = fx + (PageMenu.pageList.get(0).slots[
                        cardCount - counters[0]].posX - fx) * (tickIndex + 1) / 3;
                int posY = fy + (PageMenu.pageList.get(0).slots[
                        cardCount - counters[0]].posY - fy) * (tickIndex + 1) / 3;
                g.drawImage(frame, posX, posY, 20);
            }
            return;
        }

        if (phase == 5) { // betting
            drawTimer(g);
        }

        for (int u = 0; u < PageMenu.pageList.size(); u++) {
            // Before the second opening step only openedCount + 2 local cards are drawn, so two
            // show at first and three after one "open more" press. In other phases, or for a
            // spectator, the loop stops after this draw.
            if (openedCount < 2) {
                ((CardFan) PageMenu.pageList.get(0)).drawCardsUpTo(g, openedCount + 2);
                if (phase != 1 || !GameConfig.playing) {
                    break;
                }
                int x = GameData.screenWidth < GameData.screenHeight ? (GameData.screenWidth - 8) >> 1 : (GameData.screenWidth << 1) / 3;
                int y = (GameData.screenHeight >> 1) - (GameData.screenWidth < GameData.screenHeight ? 5 : 20) + (GameData.screenWidth < 200 ? 20 : 0);
                // Bits 2 and 16 of the clock toggle the arrow distance between 45 and 43 pixels,
                // which makes the arrows pulse.
                int offset = ((System.currentTimeMillis() & 18L) == 0L) ? 45 : 43;

                // Transforms 0, 5, 3 and 6 are none, 90, 180 and 270 degree rotations, so one 8x16
                // arrow image points left, up, right and down around (x, y).
                g.drawRegion(GameConfig.arrowImage, 0, 0, 8, 16, 0, x - offset + (GameData.screenWidth < GameData.screenHeight ? 8 : 0), y, 3); // Draw left one.
                g.drawRegion(GameConfig.arrowImage, 0, 0, 8, 16, 5, x, y - offset, 3); // Draw up one.
                g.drawRegion(GameConfig.arrowImage, 0, 0, 8, 16, 3, x + offset, y, 3); // Draw right one.
                g.drawRegion(GameConfig.arrowImage, 0, 0, 8, 16, 6, x, y + offset, 3); // Draw down one.
            } else {
                PageMenu.pageList.get(u).paintSlots(g);
            }

        }

        // Once the opening time reaches zero the left soft key is cleared, so "open more" can no
        // longer be pressed.
        if (phase == 1) {
            drawTimer(g);
            if (secondsLeft <= 0) {
                setLeftLabel("");
            }
        }

        // The results phase marks each player's chosen card, as selectCard set it in showResults.
        if (phase == 2) {
            for (int u = 0; u < PageMenu.pageList.size(); u++) {
                ((CardFan) PageMenu.pageList.get(u)).drawSelection(g);
            }

        }
    }

    /**
     * Draws a countdown bar whose filled part shrinks from full width to zero over phaseDuration.
     * The bar is drawn only while secondsLeft is not negative.
     */
    private void drawTimer(Graphics g) {
        long now = System.currentTimeMillis();
        int elapsedSec = (int) ((now - phaseStartMillis) / 1000);

        // Example: phaseDuration 60, started 45 500 ms ago, gives elapsedSec 45 and secondsLeft
        // 15.
        secondsLeft = (int) (phaseDuration - elapsedSec);

        // Adjust timer bar margins according to the screen width.
        int barWidth;
        // barWidth is the bar's left margin, not its length: 70 on wide portrait screens, 30 on
        // wide landscape screens and 50 on screens up to 200 wide.
        if (GameData.screenWidth > 200) {
            if (GameData.screenWidth < GameData.screenHeight) {
                barWidth = 70;
            } else {
                barWidth = 30;
            }
        } else {
            barWidth = 50;
        }

        // Bar length is the screen width (half of it in landscape) minus twice the margin.
        // Example: 240 portrait gives 240 - 140 = 100, and 176 portrait gives 176 - 100 = 76.
        int rTX = (GameData.screenWidth < GameData.screenHeight ? GameData.screenWidth : GameData.screenWidth >> 1) - barWidth * 2;

        // Portrait and landscape screens use different vertical offsets.
        int barY;
        if (GameData.screenWidth < GameData.screenHeight) {
            barY = (GameData.screenHeight >> 1) - BadgeIcon.getImageHeight() - 10;
        } else {
            barY = (GameData.screenHeight >> 1) - 28;
        }
        barY += GameData.screenWidth < 200 ? 25 : 0;
        // The label text depends on the phase: betting gets its own label, and every other phase
        // uses the opening label.
        if (secondsLeft >= 0) {
            String label = (phase == 5) ? "Thời gian cược" : "Thời gian nặn bài";
            int labelX = (GameData.screenWidth < GameData.screenHeight ? GameData.screenWidth >> 1 : (GameData.screenWidth - barWidth) / 4);

            // Timer label.
            Farm.defaultFont.drawString(g, label,
                    labelX, barY - Farm.defaultFont.getHeight(), Graphics.HCENTER | Graphics.TOP);

            g.setColor(0x563d27);
            g.fillRect(barWidth, barY, rTX, 7); // Inactive area.

            g.setColor(0xf1a406);
            // Fill length is the fraction of time left times the inner length. Example: 30 of 60
            // seconds with a 100-pixel bar gives 0.5 * 96 = 48 pixels.
            g.fillRect(barWidth + 2, barY + 2,
                    (int) ((float) secondsLeft / phaseDuration
                    * (rTX - 4)), 3); // Active area.

            g.setColor(0xffffff);
        }
    }

    /**
     * Builds one result line per player, shows it as a system message, marks each player's card as
     * won or lost, enters the results phase, and then stays here about seven seconds before
     * resetRound clears the table.
     */
    private void showResults(String[] usernames, long[] ezFactors,
            long[] ezRakes, long[] ezWithdrawals, long[] ezDeposits,
            long[] ezJoining) {
        // Generate message for each player, starting from the local player.
        int index = 0;
        // Finds the local player's position so the summary can start from them; without a match
        // index stays 0.
        for (int i = 0; i < usernames.length; i++) {
            if (usernames[i] != null) {
                if (usernames != null) {
                    if (usernames[i].equals(GameScreen.playerName)) {
                        index = i;
                        break;
                    }
                }
            }
        }

        resultText = "";
        // Walks the names from the local player and wraps around. Example: names ["a", "me", "b"]
        // with index 1 visit 1, 2, 0, so the order is me, b, a. Null names are skipped.
        for (int i = 0; i < usernames.length; i++) {
            if (usernames[(index + i) % usernames.length] == null) {
                continue;
            }
            int shifted = (index + i) % usernames.length;

            // A zero result counts as a win, and the amount is printed without its sign. The extra
            // parts appear only when the rake is positive or the other amounts are non-zero.
            String typeText = (ezFactors[shifted] >= 0)
                    ? " thắng " : " thua ";
            resultText += usernames[shifted] + typeText
                    + Math.abs(ezFactors[shifted])
                    + ((ezRakes[shifted] > 0)
                    ? (" (-" + ezRakes[shifted] + " phí)") : "")
                    + ((ezWithdrawals[shifted] != 0)
                    ? (", cược biên " + ezWithdrawals[shifted]) : "")
                    + ((ezDeposits[shifted] != 0)
                    ? (", kéo cửa " + ezDeposits[shifted]) : "")
                    + ((ezJoining[shifted] != 0)
                    ? (", tiền hồ " + ezJoining[shifted]) : "")
                    + ". ";
            // Only the first fan with the same name is marked, and only a strictly positive result
            // selects it as a win.
            for (int u = 0; u < PageMenu.pageList.size(); u++) {
                if (usernames[shifted].equals(PageMenu.pageList.get(u).name)) {
                    ((CardFan) PageMenu.pageList.get(u)).selectCard(ezFactors[shifted] > 0);
                    break;
                }
            }
        }

        // Add system message.
        GameConfig.screen.showMessage(resultText, false, true);
        // Phase and timestamp are set before the wait, so update's 10 s results timeout counts
        // from here.
        phase = 2;
        resultTimeMillis = System.currentTimeMillis();

        long startMillis = System.currentTimeMillis();
        // The loop ends only when the whole elapsed seconds exceed 6, so the thread running this
        // method is held for at least 7 s.
        int delay = 6;
        while (((int) (((System.currentTimeMillis() - startMillis)) / 1000)) <= delay) {
        }

        resetRound();

    }

    /**
     * Loads the local hand, hides it behind the alternate rendering, resets every fan and starts
     * the deal animation with all cards still to land. Soft keys are blanked so nothing can be
     * pressed during the deal.
     */
    public final void dealCards(byte[] ezCardIds) {
        PageMenu.pageList.get(0).setSlots(ezCardIds); // My cards.
        ((CardFan) PageMenu.pageList.get(0)).useAltRender = true;
        for (int i = 0; i < PageMenu.pageList.size(); i++) {
            PageMenu.pageList.get(i).reset();
        }
        ScrollPanel.flagged = false;
        // One counter only: the animation deals to the local hand alone.
        counters = new int[1];
        cardCount = 0;
        setLeftLabel("");
        setRightLabel("");
        // counters[0] and cardCount both hold the hand size, so the first card in flight is slot
        // 0.
        counters[0] = ezCardIds.length;
        tickIndex = 0;
        cardCount = ezCardIds.length;
        phase = 0;


    }

    /**
     * Matches each reported name to a fan. A single-card entry keeps that fan in the alternate
     * rendering, and a longer entry replaces and lays out its cards face up. Names without a
     * matching fan, or with null cards, are skipped.
     */
    private void setPlayerCards(String[] usernames, byte cardIds[][]) {
        // Set cards to players.
        for (int i = 0; i < usernames.length; i++) {
            if (usernames[i] == null) {
                continue;
            }
            for (int u = 0; u < PageMenu.pageList.size(); u++) {

                if (usernames[i].equals(PageMenu.pageList.get(u).name)) {
                    if (cardIds[i] == null) {
                        break;
                    }
                    // A one-element entry only switches rendering; that fan's slots are not
                    // replaced.
                    if (cardIds[i].length == 1) {
                        ((CardFan) PageMenu.pageList.get(u)).useAltRender = true;
                    } else {
                        ((CardFan) PageMenu.pageList.get(u)).setSlots(cardIds[i]);
                        ((CardFan) PageMenu.pageList.get(u)).layoutCards();
                        ((CardFan) PageMenu.pageList.get(u)).useAltRender = false;
                    }
                }
            }
        }
        // Marks the local hand as fully opened so paint draws every fan's slots and arrow keys
        // stop moving cards.
        openedCount = 3;
        setLeftLabel("");
        setRightLabel("");
    }

    /**
     * Puts this client in watch-only mode: fans are reset, the phase becomes 4 (which also blanks
     * the first soft key), and the right key becomes the one that leaves the table.
     */
    public final void setSpectator() {
        for (int i = 0; i < PageMenu.pageList.size(); i++) {
            PageMenu.pageList.get(i).reset();
        }
        phase = 4;

        GameConfig.playing = false;


        // -1 marks that no deal animation is running.
        tickIndex = -1;
        paused = false;
        // handleKey checks this exact label for key 20 and sends the leave request when it
        // matches.
        setRightLabel("Đóng");
        setLeftLabel("");

    }

    // resumed at a running table (319): watch it, or play on in the opening phase
    public final void setSpectator(boolean spectator) {
        if (spectator) {
            setSpectator();
        } else {
            startPlaying(false);
        }
    }

    /**
     * Joins a running table as a player. In betting the local fan stays in alternate rendering and
     * the labels stay as they are until update's countdown switches to the opening turn.
     */
    public final void startPlaying(boolean betting) {
        phase = betting ? 5 : 1;
        ((CardFan) PageMenu.pageList.get(0)).useAltRender = betting;

        // Only the opening turn needs the open/flip labels at once.
        if (!betting) {
            setLeftLabel(" Mở thêm");
            setRightLabel(" Lật bài");
        }

        GameConfig.playing = true;

        tickIndex = -1;
        paused = false;
    }

    /**
     * Static so clearTable can call it without an instance. It drops every fan's slots and the
     * deal counters, so any later deal must go through dealCards again.
     */
    private static void clearCards() {
        if (PageMenu.pageList != null) {
            for (int u = 0; u < PageMenu.pageList.size(); u++) {
                PageMenu.pageList.get(u).slots = null;
            }
        }
        counters = null;
        cardCount = 0;
        openedCount = 0;
    }

    /**
     * Applies the step that openedCount now names: the first press moves card 0 to the bottom
     * centre, and any later step lays out the hand and shows the finish label.
     */
    private void openNextCard() {
        // Card 0 is centred horizontally and placed 23 pixels plus one image height above the
        // bottom edge.
        if (openedCount == 1) {
            PageMenu.pageList.get(0).slots[0].setPosition((GameData.screenWidth
                    - BadgeIcon.getImageWidth()) >> 1,
                    GameData.screenHeight - BadgeIcon.getImageHeight()
                    - 3 - 20);
        } else if (openedCount >= 2) {
            ((CardFan) PageMenu.pageList.get(0)).layoutCards();
            ((CardFan) PageMenu.pageList.get(0)).useAltRender = false;
            // The "Xong" label is what key 18 checks before sending the finish request.
            setLeftLabel("Xong");
            setRightLabel("");
        }

    }

    /**
     * Records that a player has finished. When it is the local player, both soft keys are blanked
     * so no more actions can be sent.
     */
    public final void markPlayerDone(String info) {
        GameConfig.finishedPlayers.addElement(info);
        if (GameScreen.playerName.equals(info)) {
            setLeftLabel("");
            setRightLabel("");
        }
    }

    /**
     * Both label setters store the text and push it to the soft keys at once; handleKey later
     * compares soft-key text, not these fields.
     */
    private void setLeftLabel(String leftLabel) {
        this.leftLabel = leftLabel;
        updateSoftKeys();
    }

    private void setRightLabel(String rightLabel) {
        this.rightLabel = rightLabel;
        updateSoftKeys();
    }

    /**
     * Fills the three soft-key labels from menuState. In game mode the phase also matters: watch
     * mode blanks the first key. Unlisted menu states leave the labels unchanged.
     */
    final void updateSoftKeys() {
        switch (menuState) {
            case 0:
                // Only the not-playing phase hides the first soft key.
                if (phase == 4) {
                    GameConfig.screen.softKeys[0] = "";
                } else {
                    GameConfig.screen.softKeys[0] = StringTable.getString(10);
                }
                GameConfig.screen.softKeys[1] = leftLabel;
                GameConfig.screen.softKeys[2] = rightLabel;
                break;
            // States 8 and 2 are the two text-entry boxes and share the same right-key text.
            case 8:
                GameConfig.screen.softKeys[0] = StringTable.getString(14);
                GameConfig.screen.softKeys[1] = StringTable.getString(197);
                GameConfig.screen.softKeys[2] = StringTable.getString(12);
                break;
            case 2:
                GameConfig.screen.softKeys[0] = StringTable.getString(10);
                GameConfig.screen.softKeys[1] = StringTable.getString(201);
                GameConfig.screen.softKeys[2] = StringTable.getString(12);
                break;
            case 1:
            case 6:
            case 7:
            case 3:
            case 4:
            case 5:
                GameConfig.screen.softKeys[0] = StringTable.getString(15);
                GameConfig.screen.softKeys[1] = "";
                GameConfig.screen.softKeys[2] = StringTable.getString(14);
                break;
        }
    }

    /**
     * Routes a key to the overlay that menuState names. In overlays, 18 and 19 act as confirm and
     * 20 as cancel. Each overlay branch returns, so a key never reaches the game logic while an
     * overlay is open.
     */
    public final void handleKey(int k) {
        // Options menu: the chosen text decides the next state. Each test compares against the
        // selection, so at most one branch matches.
        if (menuState == 1) {
            GameConfig.screen.menu.handleKey(k);
            if (k == 19 || k == 18) {
                GameConfig.screen.menu.setVisible(false);
                // Quick chat opens over the table; state 4 then feeds the chosen line into the
                // text box.
                if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(192))) {
                    GameConfig.screen.quickChat.visible = true;
                    menuState = 4;
                }
                if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(193))) {
                    GameConfig.screen.inputActive = true;
                    KeyMapper.resetKeys();
                    if (GameConfig.screen.itemMenu == null) {
                        GameConfig.screen.itemMenu = new TextBox("", 0, true);
                    }
                    menuState = 2;
                }
                // Side-bet choice: list the other players, then state 6 asks for an amount.
                if (GameConfig.screen.menu.getSelectedText().equals("Cược biên")) {
                    // Sized for everyone except the local player at index 0 and the host. key 19
                    // offers this item only when the local player is not the host and more than
                    // two players are seated.
                    String names[] = new String[PageMenu.pageList.size() - 2];
                    int index = 0;
                    for (int i = 1; i < PageMenu.pageList.size(); i++) {
                        if (!PageMenu.pageList.get(i).name.equals(PageMenu.pageList.getHostName())) {
                            names[index] = PageMenu.pageList.get(i).name;
                            index++;
                        }
                    }
                    GameConfig.screen.menu.setItems(names);
                    GameConfig.screen.menu.setVisible(true);
                    menuState = 6;
                }
                if (GameConfig.screen.menu.getSelectedText().equals("Kéo cửa")) {
                    String names[] = new String[PageMenu.pageList.size() - 2];
                    int index = 0;
                    for (int i = 1; i < PageMenu.pageList.size(); i++) {
                        if (!PageMenu.pageList.get(i).name.equals(PageMenu.pageList.getHostName())) {
                            names[index] = PageMenu.pageList.get(i).name;
                            index++;
                        }
                    }
                    GameConfig.screen.menu.setItems(names);
                    GameConfig.screen.menu.setVisible(true);
                    menuState = 7;
                }
                // Player list from pageNames without the local player, sized playerCount - 1; null
                // names are skipped, and the pick sends a search in state 3.
                if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(271))) {
                    String names[] = new String[GameConfig.playerCount - 1];
                    int index = 0;
                    for (int i = 0; i < GameConfig.playerCount; i++) {
                        if ((PageMenu.pageNames[i] != null) && (PageMenu.pageNames[i].equals(GameScreen.playerName) == false)) {
                            names[index] = PageMenu.pageNames[i];
                            index++;
                        }
                    }
                    GameConfig.screen.menu.setItems(names);
                    GameConfig.screen.menu.setVisible(true);
                    menuState = 3;
                }
                // While playing, leaving needs a confirmation; otherwise the leave request is sent
                // at once.
                if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(195))) {
                    if (GameConfig.playing) {
                        GameConfig.screen.confirmExit();
                    } else {
                        PacketSender.getInstance().sendNamedPair(GameConfig.currentRequest, GameScreen.playerName, GameConfig.mode);
                    }
                    menuState = 0;
                }
            }
            // Cancel closes the menu without acting.
            if (k == 20) {
                GameConfig.screen.menu.setVisible(false);
                menuState = 0;
            }

            return;
        }
        // After a player is picked, a numeric entry box (created with mode 1) opens and state 8
        // takes the amount.
        if (menuState == 6) {
            GameConfig.screen.menu.handleKey(k);
            if (k == 19 || k == 18) {
                GameConfig.screen.menu.setVisible(false);
                selectedName = GameConfig.screen.menu.getSelectedText();
                GameConfig.screen.inputActive = true;
                KeyMapper.resetKeys();
                if (GameConfig.screen.itemMenu == null) {
                    GameConfig.screen.itemMenu = new TextBox("", 1);
                }
                menuState = 8;
            }
            if (k == 20) {
                GameConfig.screen.menu.setVisible(false);
                menuState = 0;
            }

            return;

        }
        // Amount entry: 18 sends, 19 discards, and both close the box so the next entry starts
        // empty.
        if (menuState == 8) {
            GameConfig.screen.itemMenu.handleKey(k, KeyMapper.lastChar);
            if (k == 18) {
                long factor = 0;
                String strFactor = GameConfig.screen.itemMenu.getText();
                // Text that does not parse leaves factor at 0, and only a positive amount is sent.
                if (strFactor.length() > 0) {
                    try {
                        factor = Integer.parseInt(strFactor);
                    } catch (Exception e) {
                    }
                    if (factor > 0) {
                        PacketSender.getInstance().sendLogEntry(selectedName, factor, (byte) 1);
                    }
                }
                GameConfig.screen.inputActive = false;
                menuState = 0;
                GameConfig.screen.itemMenu = null;
            }
            if (k == 19) {
                GameConfig.screen.inputActive = false;
                menuState = 0;
                GameConfig.screen.itemMenu = null;
            }
            return;

        }
        // This action sends a fixed amount of 1 with type 0 for the picked player, with no amount
        // entry.
        if (menuState == 7) {
            GameConfig.screen.menu.handleKey(k);
            if (k == 19 || k == 18) {
                GameConfig.screen.menu.setVisible(false);
                selectedName = GameConfig.screen.menu.getSelectedText();
                PacketSender.getInstance().sendLogEntry(selectedName, 1L, (byte) 0);
                menuState = 0;
            }
            if (k == 20) {
                GameConfig.screen.menu.setVisible(false);
                menuState = 0;
            }
            return;

        }
        // A quick-chat line is copied into the text box, whether new or existing, and the text box
        // then takes the keys.
        if (menuState == 4) {
            GameConfig.screen.quickChat.handleKey(k);
            if (k == 19 || k == 18) {
                GameConfig.screen.quickChat.visible = false;
                GameConfig.screen.inputActive = true;
                KeyMapper.resetKeys();
                if (GameConfig.screen.itemMenu == null) {
                    GameConfig.screen.itemMenu = new TextBox(GameConfig.screen.quickChat.getSelectedItem(), 0, true);
                } else {
                    GameConfig.screen.itemMenu.setText(GameConfig.screen.quickChat.getSelectedItem());
                }
                menuState = 2;
            }
            // Cancel returns to a text box still in progress, or to game mode if none exists.
            if (k == 20) {
                GameConfig.screen.quickChat.visible = false;
                if (GameConfig.screen.itemMenu == null) {
                    menuState = 0;
                } else {
                    menuState = 2;
                }
            }
            return;

        }
        // The picked name is sent as a search request.
        if (menuState == 3) {
            GameConfig.screen.menu.handleKey(k);
            if (k == 19 || k == 18) {
                GameConfig.screen.menu.setVisible(false);
                PacketSender.getInstance().sendSearch(GameConfig.screen.menu.getSelectedText());
                menuState = 0;
            }
            if (k == 20) {
                GameConfig.screen.menu.setVisible(false);
                menuState = 0;
            }
            return;

        }
        // Chat entry: 18 sends a non-empty message and closes the box, while 19 keeps the text and
        // asks how to continue.
        if (menuState == 2) {
            GameConfig.screen.itemMenu.handleKey(k, KeyMapper.lastChar);
            if (k == 18) {
                String message = GameConfig.screen.itemMenu.getText();
                if (message.length() > 0) {
                    PacketSender.getInstance().sendTripleText(GameConfig.currentRequest, GameScreen.playerName, message, GameConfig.mode);
                }
                GameConfig.screen.inputActive = false;
                menuState = 0;
                GameConfig.screen.itemMenu = null;
            }
            // Confirm menu: item 0 returns to quick chat and item 1 discards the text; cancel (20)
            // in state 5 goes back to editing.
            if (k == 19) {
                GameConfig.screen.menu.setItems(new String[]{StringTable.getString(192), StringTable.getString(224)});
                GameConfig.screen.menu.setVisible(true);
                menuState = 5; //confirm
            }

            return;

        }
        // Chooses by index, not by text, because state 2 built this menu with exactly two items.
        if (menuState == 5) {
            GameConfig.screen.menu.handleKey(k);
            if (k == 19 || k == 18) {
                GameConfig.screen.menu.setVisible(false);
                // Both index checks run, but only one can match.
                if (GameConfig.screen.menu.getSelectedIndex() == 0) {
                    GameConfig.screen.quickChat.visible = true;
                    menuState = 4;
                }
                if (GameConfig.screen.menu.getSelectedIndex() == 1) {
                    GameConfig.screen.inputActive = false;
                    menuState = 0;
                    GameConfig.screen.itemMenu = null;
                }
            }
            if (k == 20) {
                GameConfig.screen.menu.setVisible(false);
                menuState = 2;
            }

            return;

        }
        // Game mode. Keys are ignored during the deal, and with no time limit a playing client
        // accepts keys only in the results and waiting phases.
        if (menuState == 0) {
            if (phase == 0) {
                return;
            }


            if (phaseDuration <= 0 && GameConfig.playing) {
                if (phase == 2 || phase == 3) {
                    // Results and waiting phases still accept keys.
                } else {
                    return;
                }
            }
            // Keys 12 to 15 nudge the card at index openedCount by one pixel (up, down, left,
            // right) during the opening turn, until the hand is fully opened.
            switch (k) {
                case 12:
                    if (openedCount < 3 && phase == 1) {
                        PageMenu.pageList.get(0).slots[
                                openedCount].posY--;
                        return;
                    }
                    break;
                case 13:
                    if (openedCount < 3 && phase == 1) {
                        PageMenu.pageList.get(0).slots[
                                openedCount].posY++;
                        return;
                    }
                    break;
                case 14:
                    if (openedCount < 3 && phase == 1) {
                        PageMenu.pageList.get(0).slots[
                                openedCount].posX--;
                        return;
                    }
                    break;
                case 15:
                    if (openedCount < 3 && phase == 1) {
                        PageMenu.pageList.get(0).slots[
                                openedCount].posX++;
                        return;
                    }
                    break;
                // In the opening turn, the current soft-key text decides the action. "open more"
                // advances one step, and "Xong" sends the finish request.
                case 18:
                    if (phase == 1) {
                        if (GameConfig.screen.softKeys[1].equals(" Mở thêm")) {
                            openedCount++;
                            openNextCard();
                            return;
                        }
                        if (GameConfig.screen.softKeys[1].equals("Xong")) {
                            PacketSender.getInstance().sendSessionSave();
                            return;
                        }
                    } else if (phase == 3) {

                        if (!GameConfig.screen.softKeys[1].equals("sansang")) {
                            if (GameConfig.screen.softKeys[1].equals("kosansang")) {
                                return;
                            }
                        }
                    }
                    break;
                /***
                 * Request options.
                 ***/
                case 19:
                    // Builds the options menu fresh each time: chat items first, then the two
                    // table actions for a non-host in betting with more than two players, the
                    // player list when more than one player is seated, and leave last.
                    GameConfig.screen.menu.setItems(new String[]{StringTable.getString(192),StringTable.getString(193)});
                    if (phase == 5 && !PageMenu.pageList.getHostName().equals(GameScreen.playerName)) {
                        if(PageMenu.pageList.size()>2) {
                            GameConfig.screen.menu.addItem("Cược biên");
                            GameConfig.screen.menu.addItem("Kéo cửa");
                        }
                    }
                    if(GameConfig.playerCount>1){
                        GameConfig.screen.menu.addItem(StringTable.getString(271));
                    }
                    GameConfig.screen.menu.addItem(StringTable.getString(195));

                    GameConfig.screen.menu.setVisible(true);
                    menuState = 1; //selection
                    return;
                // Right key: leave in watch mode, or flip the whole hand at once during the
                // opening turn by setting openedCount to 3.
                case 20: //exit
                    if (GameConfig.screen.softKeys[2].equals("Đóng")) {
                        PacketSender.getInstance().sendNamedPair(GameConfig.currentRequest, GameScreen.playerName, GameConfig.mode);
                        return;
                    }
                    if (GameConfig.screen.softKeys[2].equals(" Lật bài")) {
                        openedCount = 3;
                        openNextCard();
                        return;
                    }
                    break;
                // Any other key starts a chat message, so typing on the table opens the text box
                // directly.
                default: // Text input.
                    GameConfig.screen.inputActive = true;
                    KeyMapper.resetKeys();
                    if (GameConfig.screen.itemMenu == null) {
                        GameConfig.screen.itemMenu = new TextBox("", 0, true);
                    }
                    menuState = 2;
                    break;

            }
            return;
        }
    }

    /**
     * Applies a round result: it stores the new name list, records departed players when
     * oldPlayerCount is below totalPlayers, and clears the finished list. With at least one player
     * it reveals the cards and shows results, which also resets the round.
     */
    public final void showRoundResult(int totalPlayers, String[] usernames, long[] ezFactors, long[] ezRakes,
            byte[][] cardIds, long[] ezStakes, long[] ezBribes, long[] ezAnteAmounts,
            long[] ezJoining, int oldPlayerCount, String[] newList) {
        PageMenu.pageList.labels = newList;
        // A seated player whose name is missing from newList is added to leftPlayers. The loop
        // scans the seats from last to first.
        if (oldPlayerCount < totalPlayers) {
            PageMenu.pageList.leftPlayers = new Vector();
            for (int u = PageMenu.pageList.size() - 1; u >= 0; u--) {
                int i = 0;
                while (i < newList.length) {
                    if (PageMenu.pageList.get(u).name.equals(newList[i])) {
                        break;
                    }
                    i++;
                }
                if (i == newList.length) {
                    PageMenu.pageList.leftPlayers.addElement(PageMenu.pageList.get(u).name);
                }
            }
        }
        // Cleared before showing the new round, so finish marks from the last round do not carry
        // over.
        GameConfig.finishedPlayers.removeAllElements();
        PageMenu.updateValues(totalPlayers, usernames, ezRakes);
        if (totalPlayers > 0) {
            setPlayerCards(usernames, cardIds);
            showResults(usernames, ezFactors, ezStakes, ezBribes, ezAnteAmounts, ezJoining);
        }
    }

    /**
     * Drops the card back, event queues and shared images and forgets the singleton. loadAssets
     * then reloads the images, since they are null again.
     */
    final void release() {
        if (frame != null) {
            frame = null;
        }

        if (outgoingEvents != null) {
            outgoingEvents.removeAllElements();
            outgoingEvents = null;
        }
        if (incomingEvents != null) {
            incomingEvents.removeAllElements();
            incomingEvents = null;
        }
        if (winImage != null) {
            winImage = null;
        }
        if (loseImage != null) {
            loseImage = null;
        }
        if (digitImage != null) {
            digitImage = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Ready for the next round: cards and counters are cleared, the client counts as playing
     * again, every fan is reset, the screen refreshes, and keys go back to game mode.
     */
    private void resetRound() {
        clearCards();
        ScrollPanel.flagged = true;
        GameConfig.tableOpen = false;
        GameConfig.playing = true;
        outgoingEvents = null;
        incomingEvents = null;
        PageMenu.pageList.resetAll();
        for (int i = 0; i < PageMenu.pageList.size(); i++) {
            PageMenu.pageList.get(i).reset();
            ((CardFan) PageMenu.pageList.get(i)).resetRound();
        }
        GameConfig.screen.refresh();
        menuState = 0;
    }

    /**
     * Leaves the table completely. pageList becomes null, so update and paint return early until a
     * new player list exists, and the images must be reloaded by loadAssets.
     */
    public static void clearTable() {
        clearCards();
        paused = false;
        GameConfig.currentRequest = null;
        GameConfig.finishedPlayers.removeAllElements();
        // The list is cleared before its reference is dropped, so code still holding it sees no
        // players.
        PageMenu.pageList.clear();
        PageMenu.pageList = null;
        GameConfig.inRoom = false;

        GameConfig.tableOpen = false;

        outgoingEvents = null;
        incomingEvents = null;
        digitImage = null;
        loseImage = null;
        winImage = null;
    }
}
