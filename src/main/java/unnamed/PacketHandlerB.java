/*
 * Singleton that dispatches each farm reply by opcode to a parser. Each parser reads the body in a
 * fixed order through ItemListModel, then fills FarmManager's static arrays or passes the arrays
 * to Config. One misread field shifts every read after it, so the read order must match the reply
 * layout exactly. Many replies begin with a success flag and show FarmManager's error instead when
 * it is false. Text-only replies go through showText, which shows them at once or holds one in
 * pendingText until the -815 reply, which displays it.
 */
package unnamed;

/**
 * Handler of service 41, the farm: fills FarmManager and the farm panel (Config) from the
 * server's replies. A reply's id is the negated id of its request.
 */
public final class PacketHandlerB extends BaseHandler {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PacketHandlerB instance = null;
    private static PacketSender gameListener;
    // a text that came between two maps (a visitor's harvest reported on leaving a farm)
    private static String pendingText;

    public static PacketHandlerB getInstance() {
        if (instance == null) {
            instance = new PacketHandlerB();
        }
        return instance;
    }

    public static void setListener(PacketSender l) {
        gameListener = l;
    }

    /**
     * Delegates to PacketSender: pause logs out, resume returns to the lobby.
     */
    public final void pause() {
        PacketSender.handleLogout();
    }

    public final void resume() {
        PacketSender.returnToLobby();
    }

    /**
     * Opcodes not listed reach the default case and are ignored; every case returns, so a reply is
     * handled once.
     */
    protected final void handle(Packet msg) {
        // only these requests show the waiting box (801, 802, 812 and the village shop's 102); the
        // others must not close a message shown meanwhile (the guard dog's)
        if (msg.getOpcode() == -801 || msg.getOpcode() == -802 || msg.getOpcode() == -812 || msg.getOpcode() == -824) {
            // Closing runs before dispatch, so a message the handler shows next stays open.
            GameScreen.instance.closeMessage();
        }
        switch (msg.getOpcode()) {
            case -801:
                handleFarmList(msg);
                return;
            case -802:
                handleFarm(msg);
                return;
            case -807:
                // On success the planted crop's int follows the flag; on failure nothing more is
                // read, the plot stays plowed and the error is shown.
                if (ItemListModel.readBoolean(msg)) {
                    FarmManager.getInstance().plantCrop(ItemListModel.readInt(msg));
                } else {
                    FarmManager.getInstance().markPlowed();
                    FarmManager.getInstance().showError();
                }
                return;
            case -808:
                handlePlotAction(msg);
                return;
            case -812:
                handleStore(msg);
                return;
            case -814:
                if (ItemListModel.readBoolean(msg)) {
                    FarmManager.getInstance().addPlot();
                } else {
                    FarmManager.getInstance().showHelp();
                }
                return;
            case -815:
                handleRichList(msg);
                // Runs after the list reaches Config; the held text is shown for 1500 ms and then
                // cleared, so it appears only once.
                if (pendingText != null) {
                    GameScreen.instance.showTimedMessage(pendingText, 1500, false);
                    pendingText = null;
                }
                return;
            case -816:
                if (ItemListModel.readBoolean(msg)) {
                    Config.getInstance().clearInput();
                } else {
                    // On failure an int follows the flag and is passed to the prompt.
                    Config.getInstance().showPrompt(ItemListModel.readInt(msg));
                }
                return;
            case -817:
                // farm images are kept in the "Farm" cache, where FarmManager and Config look for them
                ClientHandler.saveImages(msg, "Farm");
                return;
            case -818:
                if (ItemListModel.readBoolean(msg)) {
                    FarmManager.getInstance().closeDialog();
                } else {
                    FarmManager.getInstance().showError();
                }
                return;
            case -822:
                if (ItemListModel.readBoolean(msg)) {
                    FarmManager.getInstance().clearSeedFlag();
                } else {
                    FarmManager.getInstance().showError();
                }
                return;
            case -824:
                handleShop(msg);
                return;
            case -809:
            case -810:
            case -811:
            case -813:
            case -819:
            case -820:
            case -821:
            case -823:
                // These replies carry only a string, shown through showText.
                showText(ItemListModel.readString(msg));
                return;
            default:
                return;
        }
    }

    // On the farm the text goes through FarmManager (a "#5#" prefix marks plot info); between two
    // maps it waits for the village's entry reply (leaving a farm always leads to the village)
    private static void showText(String text) {
        // An empty text is dropped, neither shown nor held.
        if (text.length() == 0) {
            return;
        }
        if (Core.GameCore.instance.screenManager.getScreenId() != 4) {
            pendingText = text;
        } else if (GameScreen.instance.stageType == 501) {
            FarmManager.getInstance().setMessage(text);
        } else {
            GameScreen.instance.showTimedMessage(text, 1500, false);
        }
    }

    /**
     * Reads two counted lists: two fields per entry in the first, three in the second. A count of
     * 0 or less leaves that list's arrays null, so Config gets nulls rather than empty arrays. For
     * example, counts 2 and 0 give ids of length 2 and null ripe arrays.
     */
    private static void handleFarmList(Packet msg) {
        int[] ids = null;
        String[] names = null;
        int[] ripeIds = null;
        String[] ripeNames = null;
        int[] ripeCounts = null;
        int n = ItemListModel.readInt(msg);
        if (n > 0) {
            ids = new int[n];
            names = new String[n];
            for (int i = 0; i < n; i++) {
                ids[i] = ItemListModel.readInt(msg);
                names[i] = ItemListModel.readString(msg);
            }
        }
        // n is reused for the second list's count.
        n = ItemListModel.readInt(msg);
        if (n > 0) {
            ripeIds = new int[n];
            ripeNames = new String[n];
            ripeCounts = new int[n];
            for (int i = 0; i < n; i++) {
                ripeIds[i] = ItemListModel.readInt(msg);
                ripeNames[i] = ItemListModel.readString(msg);
                ripeCounts[i] = ItemListModel.readInt(msg);
            }
        }
        Config.getInstance().setMenuItems(ids, names, ripeIds, ripeNames, ripeCounts);
    }

    // The farm snapshot: owner, animals, plots, seeds, tools and feeds, then the farm map
    private static void handleFarm(Packet msg) {
        // On failure only the text is read, and FarmManager keeps its previous arrays.
        if (!ItemListModel.readBoolean(msg)) {
            showText(ItemListModel.readString(msg));
            return;
        }
        Config.selectedId = ItemListModel.readInt(msg);
        Config.selectedName = ItemListModel.readString(msg);
        Config.enabled = ItemListModel.readBoolean(msg);
        FarmManager.maxValue = ItemListModel.readInt(msg);
        // Each section is a count followed by that many records. Every array is replaced, so
        // nothing from the previous farm remains, and a count of 0 gives empty arrays here.
        int n = ItemListModel.readInt(msg);
        FarmManager.slotIds = new int[n];
        FarmManager.itemIds = new int[n];
        FarmManager.itemTypes = new int[n];
        FarmManager.itemStates = new int[n];
        FarmManager.itemFlags = new int[n];
        FarmManager.itemPrices = new int[n];
        FarmManager.itemTimes = new int[n];
        FarmManager.itemCounts = new int[n];
        // Eight ints per record, read in the order of the arrays above.
        for (int i = 0; i < n; i++) {
            FarmManager.slotIds[i] = ItemListModel.readInt(msg);
            FarmManager.itemIds[i] = ItemListModel.readInt(msg);
            FarmManager.itemTypes[i] = ItemListModel.readInt(msg);
            FarmManager.itemStates[i] = ItemListModel.readInt(msg);
            FarmManager.itemFlags[i] = ItemListModel.readInt(msg);
            FarmManager.itemPrices[i] = ItemListModel.readInt(msg);
            FarmManager.itemTimes[i] = ItemListModel.readInt(msg);
            FarmManager.itemCounts[i] = ItemListModel.readInt(msg);
        }
        n = ItemListModel.readInt(msg);
        FarmManager.spawnIds = new int[n];
        FarmManager.spawnFlags = new int[n];
        FarmManager.plotGrowTimes = new int[n];
        FarmManager.plotTimesLeft = new int[n];
        for (int i = 0; i < n; i++) {
            FarmManager.spawnIds[i] = ItemListModel.readInt(msg);
            FarmManager.spawnFlags[i] = ItemListModel.readInt(msg);
            FarmManager.plotGrowTimes[i] = ItemListModel.readInt(msg);
            FarmManager.plotTimesLeft[i] = ItemListModel.readInt(msg);
        }
        n = ItemListModel.readInt(msg);
        FarmManager.ownedIds = new int[n];
        FarmManager.ownedNames = new String[n];
        FarmManager.ownedCounts = new int[n];
        for (int i = 0; i < n; i++) {
            FarmManager.ownedIds[i] = ItemListModel.readInt(msg);
            FarmManager.ownedNames[i] = ItemListModel.readString(msg);
            FarmManager.ownedCounts[i] = ItemListModel.readInt(msg);
        }
        n = ItemListModel.readInt(msg);
        FarmManager.storedIds = new int[n];
        FarmManager.storedNames = new String[n];
        FarmManager.storedCounts = new int[n];
        FarmManager.storedAmounts = new int[n];
        for (int i = 0; i < n; i++) {
            FarmManager.storedIds[i] = ItemListModel.readInt(msg);
            FarmManager.storedNames[i] = ItemListModel.readString(msg);
            FarmManager.storedCounts[i] = ItemListModel.readInt(msg);
            FarmManager.storedAmounts[i] = ItemListModel.readInt(msg);
        }
        n = ItemListModel.readInt(msg);
        FarmManager.cropIds = new int[n];
        FarmManager.cropNames = new String[n];
        FarmManager.requestIds = new int[n];
        FarmManager.requestAmounts = new int[n];
        for (int i = 0; i < n; i++) {
            FarmManager.cropIds[i] = ItemListModel.readInt(msg);
            FarmManager.cropNames[i] = ItemListModel.readString(msg);
            FarmManager.requestIds[i] = ItemListModel.readInt(msg);
            FarmManager.requestAmounts[i] = ItemListModel.readInt(msg);
        }
        // Called only after every section is filled, so the farm screen opens on complete data.
        GameScreen.instance.enterFarm();
    }

    // code: 1 plow, 2 dig, 3 fertilize, 4 pests, 5 weeds, 6 harvest (with the yield)
    private static void handlePlotAction(Packet msg) {
        // The code comes before the success flag; on failure nothing after the flag is read.
        int code = ItemListModel.readInt(msg);
        if (!ItemListModel.readBoolean(msg)) {
            FarmManager.getInstance().showError();
            return;
        }
        switch (code) {
            case 1:
            // Codes 1 and 2 have the same effect.
            case 2:
                FarmManager.getInstance().markPlowed();
                return;
            case 3:
                FarmManager.getInstance().applyFertilizer();
                return;
            case 4:
                FarmManager.getInstance().clearPests();
                return;
            case 5:
                FarmManager.getInstance().clearWeeds();
                return;
            case 6:
                // Only code 6 carries the extra yield int.
                FarmManager.getInstance().showYield(ItemListModel.readInt(msg));
                return;
            // Unknown codes are ignored after the flag has been read.
            default:
                return;
        }
    }

    private static void handleStore(Packet msg) {
        // Four fields per entry; a count of 0 passes empty arrays to openDialog.
        int n = ItemListModel.readInt(msg);
        int[] ids = new int[n];
        String[] names = new String[n];
        int[] amounts = new int[n];
        int[] prices = new int[n];
        for (int i = 0; i < n; i++) {
            ids[i] = ItemListModel.readInt(msg);
            names[i] = ItemListModel.readString(msg);
            amounts[i] = ItemListModel.readInt(msg);
            prices[i] = ItemListModel.readInt(msg);
        }
        FarmManager.getInstance().openDialog(ids, names, amounts, prices);
    }

    private static void handleRichList(Packet msg) {
        int n = ItemListModel.readInt(msg);
        int[] ids = new int[n];
        String[] names = new String[n];
        long[] values = new long[n];
        for (int i = 0; i < n; i++) {
            ids[i] = ItemListModel.readInt(msg);
            names[i] = ItemListModel.readString(msg);
            // Each entry's value is read as a long rather than an int.
            values[i] = ItemListModel.readLong(msg);
        }
        Config.getInstance().setItemList(ids, names, values);
    }

    // The village shop: shop entries, then owned entries (the first ownedShown of them marked 19)
    private static void handleShop(Packet msg) {
        int n = ItemListModel.readInt(msg);
        int[] ids = new int[n];
        String[] names = new String[n];
        int[] levels = new int[n];
        int[] coins = new int[n];
        int[] golds = new int[n];
        int[] amounts = new int[n];
        for (int i = 0; i < n; i++) {
            ids[i] = ItemListModel.readInt(msg);
            names[i] = ItemListModel.readString(msg);
            levels[i] = ItemListModel.readInt(msg);
            coins[i] = ItemListModel.readInt(msg);
            golds[i] = ItemListModel.readInt(msg);
            amounts[i] = ItemListModel.readInt(msg);
        }
        // Read between the two lists and passed to Config unchanged.
        int shown = ItemListModel.readInt(msg);
        int m = ItemListModel.readInt(msg);
        int[] myIds = new int[m];
        String[] myNames = new String[m];
        int[] icons = new int[m];
        int[] points = new int[m];
        int[] durs = new int[m];
        int[] myCoins = new int[m];
        int[] myGolds = new int[m];
        int[] myAmounts = new int[m];
        int[] sels = new int[m];
        int[] lifes = new int[m];
        String[] descs = new String[m];
        // Eleven fields per owned entry, strings and ints, in this order.
        for (int i = 0; i < m; i++) {
            myIds[i] = ItemListModel.readInt(msg);
            myNames[i] = ItemListModel.readString(msg);
            icons[i] = ItemListModel.readInt(msg);
            points[i] = ItemListModel.readInt(msg);
            durs[i] = ItemListModel.readInt(msg);
            myCoins[i] = ItemListModel.readInt(msg);
            myGolds[i] = ItemListModel.readInt(msg);
            myAmounts[i] = ItemListModel.readInt(msg);
            sels[i] = ItemListModel.readInt(msg);
            lifes[i] = ItemListModel.readInt(msg);
            descs[i] = ItemListModel.readString(msg);
        }
        // An empty list is signalled only by a null id array; the list's other arrays are passed
        // as zero-length arrays.
        Config.getInstance().setFarmItems(n == 0 ? null : ids, names, levels, coins, golds, amounts, shown,
                m == 0 ? null : myIds, myNames, icons, points, durs, myCoins, myGolds, myAmounts, sels, lifes, descs);
    }
}
