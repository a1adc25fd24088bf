/*
 * Builds and sends the client's outgoing game packets and applies some server data to the screens.
 * Each sender creates a Packet from an opcode and a second channel number, writes its fields in a
 * fixed order through the ItemListModel write helpers, and hands it to NetSender.send. The
 * receiver reads fields by position, so the write order inside each method is the wire format.
 * Constructing the singleton registers ClientHandler, PacketHandlerB and ServerMessageHandler for
 * the incoming channels and gives each a reference back to it. The static itemMode and
 * shuttingDown fields carry state between calls: applyItemTable sets itemMode and dispatchIds
 * reads it, and shuttingDown turns the logout and lobby-return paths into no-ops.
 */
package unnamed;

import java.io.IOException;

import Core.GameCore;

/**
 * The second Packet argument in the senders uses the same numbers the constructor registers, such
 * as 1, 13, 40, 41, 42 and 333, plus 8 and caller-supplied service ids.
 */
public final class PacketSender implements Runnable {
    /**
     * Lazily created by getInstance, so handler registration happens on the first getInstance
     * call.
     */
    private static PacketSender instance = null;
    /**
     * Selects which view dispatchIds refreshes: 0 item menu, 1 inventory icons, 2 salon menu, 3 to
     * 6 farm actions; applyItemTable sets it to 0 or 2 just before requesting missing ids.
     */
    public static int itemMode;
    /**
     * When true, handleLogout and returnToLobby return at once without clearing messages or
     * switching screens.
     */
    public static boolean shuttingDown = false;

    /**
     * The first call builds the instance, and the constructor's handler registration runs as a
     * side effect; later calls return the same object.
     */
    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    /**
     * Layout: type int, name, current GameScreen.playerName, value int, then the bytes of data; a
     * null data array throws NullPointerException at data.length before anything is sent.
     */
    public static void sendDataPacket(String name, int type,
                                      int value, byte[] data, int serviceId) {
        // Opcode 309 is shared with sendDataRequest, which writes the same header without the byte
        // array, and with sendSessionSave, which uses a different layout on channel 333.
        Packet packet = new Packet(309, serviceId);
        ItemListModel.writeInt(type, packet);
        ItemListModel.writeString(name, packet);
        ItemListModel.writeString(GameScreen.playerName, packet);
        ItemListModel.writeInt(value, packet);
        ItemListModel.writeByteArray(data, 0, data.length, packet);
        NetSender.send(packet);
    }

    /**
     * Same header as sendDataPacket (type, name, player name) but with opcode 304 and no value or
     * payload.
     */
    public static void sendRequest(String name, int type, int serviceId) {
        Packet packet = new Packet(304, serviceId);
        ItemListModel.writeInt(type, packet);
        ItemListModel.writeString(name, packet);
        ItemListModel.writeString(GameScreen.playerName, packet);
        NetSender.send(packet);
    }

    /**
     * An empty value sends nothing; a null value throws NullPointerException at length().
     */
    public static void sendText(String key, String value) {
        if (value.length() != 0) {
            // Opcode 404 on channel 8 is also used by sendPrivateMessage, which writes an int
            // before a string instead of two strings.
            Packet packet = new Packet(404, 8);
            ItemListModel.writeString(key, packet);
            ItemListModel.writeString(value, packet);
            NetSender.send(packet);
        }
    }

    /**
     * Every construction registers the handlers again, including any made by calling new directly
     * rather than through getInstance.
     */
    public PacketSender() {
        // Register the handler for each incoming packet channel
        NetSender.register(0, ClientHandler.getInstance());
        NetSender.register(1, ClientHandler.getInstance());
        NetSender.register(13, ClientHandler.getInstance());
        NetSender.register(33, ClientHandler.getInstance());
        NetSender.register(37, ClientHandler.getInstance());
        NetSender.register(333, ClientHandler.getInstance());
        NetSender.register(39, ClientHandler.getInstance());
        NetSender.register(40, ClientHandler.getInstance());
        NetSender.register(41, PacketHandlerB.getInstance());
        NetSender.register(42, ServerMessageHandler.getInstance());
        // Each handler gets this instance as its callback target, which is how the handlers reach
        // the instance methods such as applyItemTable, applyRecords and openWheel.
        ClientHandler.setHandler(this);
        PacketHandlerB.setListener(this);
        ServerMessageHandler.setListener(this);
    }

    /**
     * The age parameter is not written; the wire order is login, password, name, a constant byte
     * 1, imei, version, extra2, email, extra3, extra4, extra7, which differs from the parameter
     * order.
     */
    public static void sendAccountDetails(String login, String password,
                                          String name, String email,
                                          byte age, String extra2,
                                          String extra3, String extra4,
                                          String imei, String version,
                                          String extra7) {
        // Trims login and password, stores the trimmed values in Messages, and uses those same
        // trimmed values for the encoded fields below.
        Messages.login = login = login.trim();
        Messages.password = password = password.trim();
        Packet packet = new Packet(2, 13);
        // Only login and password pass through StringCodec.encode; all other strings go out as
        // given.
        ItemListModel.writeString(StringCodec.encode(login), packet);
        ItemListModel.writeString(StringCodec.encode(password), packet);
        ItemListModel.writeString(name, packet);
        ItemListModel.writeByte((byte) 1, packet);
        ItemListModel.writeString(imei, packet);
        ItemListModel.writeString(version, packet);
        ItemListModel.writeString(extra2, packet);
        ItemListModel.writeString(email, packet);
        ItemListModel.writeString(extra3, packet);
        ItemListModel.writeString(extra4, packet);
        ItemListModel.writeString(extra7, packet);
        NetSender.send(packet);
    }

    /**
     * Writes key, name and email as three strings on opcode 407, channel 8.
     */
    public static void sendNameQuery(String key, String name, String email) {
        Packet packet = new Packet(407, 8);
        ItemListModel.writeString(key, packet);
        ItemListModel.writeString(name, packet);
        ItemListModel.writeString(email, packet);
        NetSender.send(packet);
    }

    /**
     * Messages keeps the untrimmed login and password here, unlike sendAccountDetails.
     */
    public static void sendAccountLogin(String name, String password) {
        // The flag is -1 when no name is given and 1 otherwise, for example sendAccountLogin(null,
        // p) writes -1.
        int flag = name == null ? -1 : 1;
        Messages.login = name;
        Messages.password = password;
        Packet packet = new Packet(1, 13);
        ItemListModel.writeString(StringCodec.encode(name), packet);
        ItemListModel.writeString(StringCodec.encode(password), packet);
        ItemListModel.writeInt(flag, packet);
        // After the flag come an empty string and the fixed int 9554, written on every login.
        ItemListModel.writeString("", packet);
        ItemListModel.writeInt(9554, packet);
        NetSender.send(packet);
    }

    /**
     * Sends opcode 813 with no payload on channel 41.
     */
    public static void sendEventTrigger() {
        NetSender.send(new Packet(813, 41));
    }

    /**
     * Shows StringTable entry 1 on the game screen before sending, so GameScreen.instance must
     * exist or a NullPointerException is thrown before the packet goes out.
     */
    public static void sendSlotSelect(int slot) {
        GameScreen.instance.showMessage(StringTable.getString(1), true);
        Packet packet = new Packet(802, 41);
        ItemListModel.writeInt(slot, packet);
        NetSender.send(packet);
    }

    /**
     * Like sendSlotSelect, shows StringTable entry 1 first and then sends opcode 801 with no
     * payload.
     */
    public static void sendRequestRefresh() {
        GameScreen.instance.showMessage(StringTable.getString(1), true);
        NetSender.send(new Packet(801, 41));
    }

    /**
     * Shows StringTable entry 1 and sends opcode 812 with no payload.
     */
    public static void sendCancelAction() {
        GameScreen.instance.showMessage(StringTable.getString(1), true);
        NetSender.send(new Packet(812, 41));
    }

    /**
     * Shares opcode 808 with sendItemAmount; here the second int is always the constant 6 rather
     * than a caller value.
     */
    public static void sendItemUse(int count) {
        Packet packet = new Packet(808, 41);
        ItemListModel.writeInt(count, packet);
        ItemListModel.writeInt(6, packet);
        NetSender.send(packet);
    }

    /**
     * Writes the constant 6, type and count, then the first count ids, so ids must hold at least
     * count entries; for ids {5,7,9} and count 2 the ints sent are 6, type, 2, 5, 7.
     */
    public static void sendIdList(int type, int[] ids, int count) {
        Packet packet = new Packet(819, 41);
        ItemListModel.writeInt(6, packet);
        ItemListModel.writeInt(type, packet);
        ItemListModel.writeInt(count, packet);
        for (int i = 0; i < count; i++) {
            ItemListModel.writeInt(ids[i], packet);
        }
        NetSender.send(packet);
    }

    /**
     * Same opcode 808 as sendItemUse, with both ints supplied by the caller.
     */
    public static void sendItemAmount(int slot, int count) {
        Packet packet = new Packet(808, 41);
        ItemListModel.writeInt(slot, packet);
        ItemListModel.writeInt(count, packet);
        NetSender.send(packet);
    }

    /**
     * Writes the two slots in argument order; swapping the arguments changes the request.
     */
    public static void sendItemSwap(int slot1, int slot2) {
        Packet packet = new Packet(807, 41);
        ItemListModel.writeInt(slot1, packet);
        ItemListModel.writeInt(slot2, packet);
        NetSender.send(packet);
    }

    /**
     * No payload; sendOpenShop is the counterpart that also shows a message first.
     */
    public static void sendCloseShop() {
        NetSender.send(new Packet(814, 41));
    }

    /**
     * Shows StringTable entry 1 before sending opcode 815.
     */
    public static void sendOpenShop() {
        GameScreen.instance.showMessage(StringTable.getString(1), true);
        NetSender.send(new Packet(815, 41));
    }

    /**
     * Writes from, to and slot as three ints in that order on opcode 816.
     */
    public static void sendSlotMove(int from, int to, int slot) {
        Packet packet = new Packet(816, 41);
        ItemListModel.writeInt(from, packet);
        ItemListModel.writeInt(to, packet);
        ItemListModel.writeInt(slot, packet);
        NetSender.send(packet);
    }

    /**
     * Single int payload on opcode 818.
     */
    public static void sendRemoveItem(int slot) {
        Packet packet = new Packet(818, 41);
        ItemListModel.writeInt(slot, packet);
        NetSender.send(packet);
    }

    /**
     * sendEquip and sendUnequip differ only in opcode, 822 and 823.
     */
    public static void sendEquip(int slot) {
        Packet packet = new Packet(822, 41);
        ItemListModel.writeInt(slot, packet);
        NetSender.send(packet);
    }

    public static void sendUnequip(int slot) {
        Packet packet = new Packet(823, 41);
        ItemListModel.writeInt(slot, packet);
        NetSender.send(packet);
    }

    /**
     * Writes slot, quantity and price in that order on opcode 809.
     */
    public static void sendTradeOffer(int slot, int qty, int price) {
        Packet packet = new Packet(809, 41);
        ItemListModel.writeInt(slot, packet);
        ItemListModel.writeInt(qty, packet);
        ItemListModel.writeInt(price, packet);
        NetSender.send(packet);
    }

    /**
     * Writes slot then price on opcode 811, without the quantity that sendTradeOffer includes.
     */
    public static void sendTradeAccept(int slot, int price) {
        Packet packet = new Packet(811, 41);
        ItemListModel.writeInt(slot, packet);
        ItemListModel.writeInt(price, packet);
        NetSender.send(packet);
    }

    /**
     * Single int payload on opcode 810.
     */
    public static void sendTradeCancel(int id) {
        Packet packet = new Packet(810, 41);
        ItemListModel.writeInt(id, packet);
        NetSender.send(packet);
    }

    /**
     * Same count-limited loop as sendIdList but without the leading constant 6; ids must hold at
     * least count entries.
     */
    public static void sendItemList(int type, int[] ids, int count) {
        Packet packet = new Packet(820, 41);
        ItemListModel.writeInt(type, packet);
        ItemListModel.writeInt(count, packet);
        for (int i = 0; i < count; i++) {
            ItemListModel.writeInt(ids[i], packet);
        }
        NetSender.send(packet);
    }

    /**
     * Sends opcode 821 with no payload.
     */
    public static void sortItems() {
        NetSender.send(new Packet(821, 41));
    }

    /**
     * Maps a server result code to a message on the current screen; code 1 shows nothing, codes 8,
     * 9 and 10 use inline text instead of StringTable, and any unlisted code such as 4 falls to
     * default and shows entry 255.
     */
    public static void showServerMessage(int code) {
        switch (code) {
            case 1:
                break;
            case 2:
                ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(StringTable.getString(257), false);
                break;
            case 3:
                ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(StringTable.getString(259), false);
                break;
            case 5:
                ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(StringTable.getString(258), false);
                break;
            case 6:
                ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(StringTable.getString(261), false);
                break;
            case 7:
                ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(StringTable.getString(262), false);
                break;
            case 8:
                ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(
                        "Bạn đã chơi quá 5h trong ngày|Vui lòng nghỉ ngơi giữ gìn sức khỏe",
                        false);
                break;
            case 9:
                ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(
                        "Server đang bảo trì|trong vòng vài ngày|Bạn vui lòng quay lại sau nhé",
                        false);
                break;
            case 10:
                ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(
                        "Server đã đầy|Bạn vui lòng chọn server khác",
                        false);
                break;
            default:
                ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(StringTable.getString(255), false);
        }
    }

    /**
     * The order matters: the message queue is cleared and the connection dropped before entry 255
     * is shown on the current screen.
     */
    public static void handleLogout() {
        if (shuttingDown) {
            return;
        }
        GameConfig.messages.removeAllElements();
        NetSender.disconnect();
        ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(StringTable.getString(255), false);
    }

    /**
     * Unlike handleLogout this does not disconnect; it only leaves the game view for screen 20.
     */
    public static void returnToLobby() {
        if (shuttingDown) {
            return;
        }
        GameConfig.messages.removeAllElements();
        // A paused core is first switched with view -1 before any screen change.
        if (GameCore.instance.paused) {
            GameCore.instance.switchView(-1);
        }
        // When screen 20 is already showing, nothing more happens and no message is shown.
        if (GameCore.instance.screenManager.currentScreen.screenId != 20) {
            if (GameScreen.instance != null) {
                // The spawn point is only disabled when a game screen exists, so reaching here
                // before a GameScreen was created is allowed.
                GameScreen.disableSpawnPoint();
            }
            GameCore.instance.screenManager.switchScreen((short) 20, false);
            ((AlertScreen) GameCore.instance.screenManager.currentScreen).showMessage(StringTable.getString(255), false);
        }
    }

    /**
     * The Runnable body is empty, so running this object on a thread returns at once.
     */
    public final void run() {
    }

    /**
     * Opcode 12 with no payload on channel 1.
     */
    public static void requestBag() {
        NetSender.send(new Packet(12, 1));
    }

    /**
     * Sends the player id as a single int on opcode 427, channel 8.
     */
    public static void requestProfile(int playerId) {
        Packet packet = new Packet(427, 8);
        ItemListModel.writeInt(playerId, packet);
        NetSender.send(packet);
    }

    /**
     * Single int payload on opcode 418, channel 8.
     */
    public static void sendQuestComplete(int questId) {
        Packet packet = new Packet(418, 8);
        ItemListModel.writeInt(questId, packet);
        NetSender.send(packet);
    }

    /**
     * sendFriendAdd and sendFriendRemove differ only in opcode, 425 and 426, on channel 40.
     */
    public static void sendFriendAdd(int playerId) {
        Packet packet = new Packet(425, 40);
        ItemListModel.writeInt(playerId, packet);
        NetSender.send(packet);
    }

    public static void sendFriendRemove(int playerId) {
        Packet packet = new Packet(426, 40);
        ItemListModel.writeInt(playerId, packet);
        NetSender.send(packet);
    }

    /**
     * Writes item id, player id and currency in that order on opcode 428.
     */
    public static void buyItemFor(int itemId, int playerId, int currency) {
        Packet packet = new Packet(428, 40);
        ItemListModel.writeInt(itemId, packet);
        ItemListModel.writeInt(playerId, packet);
        ItemListModel.writeInt(currency, packet);
        NetSender.send(packet);
    }

    /**
     * Uses opcode 404 like sendText but writes an int value before the name, so the two share an
     * opcode with different layouts.
     */
    public static void sendPrivateMessage(String name, int value) {
        Packet packet = new Packet(404, 8);
        ItemListModel.writeInt(value, packet);
        ItemListModel.writeString(name, packet);
        NetSender.send(packet);
    }

    /**
     * The wire order is playerId, value, extra, then name, which differs from the parameter order.
     */
    public static void answerRequest(int playerId, int value, String name, int extra) {
        Packet packet = new Packet(416, 8);
        ItemListModel.writeInt(playerId, packet);
        ItemListModel.writeInt(value, packet);
        ItemListModel.writeInt(extra, packet);
        ItemListModel.writeString(name, packet);
        NetSender.send(packet);
    }

    /**
     * Opcode 405 with no payload.
     */
    public static void sendCloseWindow() {
        NetSender.send(new Packet(405, 8));
    }

    /**
     * Length-prefixed list: the count then each id, so an empty array sends only 0 and a null
     * array throws NullPointerException.
     */
    public static void deleteMail(int ids[]) {
        Packet packet = new Packet(406, 8);
        ItemListModel.writeInt(ids.length, packet);
        for (int i = 0; i < ids.length; i++) {
            ItemListModel.writeInt(ids[i], packet);
        }
        NetSender.send(packet);
    }

    /**
     * Writes x then y on opcode 424.
     */
    public static void sendPosition(int x, int y) {
        Packet packet = new Packet(424, 40);
        ItemListModel.writeInt(x, packet);
        ItemListModel.writeInt(y, packet);
        NetSender.send(packet);
    }

    /**
     * Writes map id, x and y in that order on opcode 419.
     */
    public static void enterMap(int mapId, int x, int y) {
        Packet packet = new Packet(419, 40);
        ItemListModel.writeInt(mapId, packet);
        ItemListModel.writeInt(x, packet);
        ItemListModel.writeInt(y, packet);
        NetSender.send(packet);
    }

    /**
     * Also called by applyRecords and openWheel with GameScreen.exitEventId before they switch
     * screens.
     */
    public static void sendMailDelete(int mailId) {
        Packet packet = new Packet(420, 40);
        ItemListModel.writeInt(mailId, packet);
        NetSender.send(packet);
    }

    /**
     * Opcode 403 with no payload.
     */
    public static void sendClearList() {
        NetSender.send(new Packet(403, 8));
    }

    /**
     * Sends nothing; it passes the four arrays unchanged to GameScreen.openFriendList.
     */
    public static void sendBatchUpdate(int[] slots, String[] labels,
                                       int[] costs, boolean[] flags) {
        GameScreen.instance.openFriendList(slots, labels, costs, flags);
    }

    /**
     * Single string payload on opcode 401.
     */
    public static void sendSearch(String query) {
        Packet packet = new Packet(401, 8);
        ItemListModel.writeString(query, packet);
        NetSender.send(packet);
    }

    /**
     * Same length-prefixed id list as deleteMail, on opcode 402.
     */
    public static void sendPlayerIds(int[] ids) {
        Packet packet = new Packet(402, 8);
        ItemListModel.writeInt(ids.length, packet);
        for (int i = 0; i < ids.length; i++) {
            ItemListModel.writeInt(ids[i], packet);
        }
        NetSender.send(packet);
    }

    /**
     * Sends nothing; it hands the ids to GameScreen.markFriends.
     */
    public static void applyIdList(int[] ids) {
        GameScreen.instance.markFriends(ids);
    }

    /**
     * Writes six ints in parameter order on opcode 7, channel 1.
     */
    public static void sendCharacterInfo(int hp, int mp, int level, int cls,
                                         int gender, int flags) {
        Packet packet = new Packet(7, 1);
        ItemListModel.writeInt(hp, packet);
        ItemListModel.writeInt(mp, packet);
        ItemListModel.writeInt(level, packet);
        ItemListModel.writeInt(cls, packet);
        ItemListModel.writeInt(gender, packet);
        ItemListModel.writeInt(flags, packet);
        NetSender.send(packet);
    }

    /**
     * Single string payload on opcode 422.
     */
    public static void sendRename(String newName) {
        Packet packet = new Packet(422, 40);
        ItemListModel.writeString(newName, packet);
        NetSender.send(packet);
    }

    /**
     * Writes item id then currency on opcode 104.
     */
    public static void buyItem(int itemId, int currency) {
        Packet packet = new Packet(104, 1);
        ItemListModel.writeInt(itemId, packet);
        ItemListModel.writeInt(currency, packet);
        NetSender.send(packet);
    }

    /**
     * Single int payload on opcode 432, channel 1.
     */
    public static void deleteItem(int itemId) {
        Packet packet = new Packet(432, 1);
        ItemListModel.writeInt(itemId, packet);
        NetSender.send(packet);
    }

    /**
     * wearItem and takeOffItem both delegate to Messages.send, passing 1 and 0 respectively as the
     * second argument.
     */
    public static void wearItem(int id) {
        Messages.send(id, 1);
    }

    public static void takeOffItem(int id) {
        Messages.send(id, 0);
    }

    /**
     * Single int payload on opcode 102, channel 1.
     */
    public static void requestShop(int shopId) {
        Packet packet = new Packet(102, 1);
        ItemListModel.writeInt(shopId, packet);
        NetSender.send(packet);
    }

    /**
     * Called with parallel arrays, one entry per item; slots decides the count, so every other
     * array must be at least as long as slots or an ArrayIndexOutOfBoundsException is thrown.
     */
    public final void applyItemTable(int type, int[] ids, int[] slots, String[] names,
                                     int[] prices, int[] costs, int[] qtys,
                                     int[] durations, int[] levels, int[] classes,
                                     String[] descriptions, String[] gifts,
                                     int[] ints1, int[] ints2, int[] ints3,
                                     int[] ints4, int[] ints5, int[] slots2) {
        ShopItem[] items = new ShopItem[slots.length];
        for (int i = 0; i < items.length; i++) {
            // ShopItem takes its arguments by position in an order unlike this method's: durations
            // comes before qtys, and ints5 sits between ints1 and ints2, so reorder with care.
            items[i] = new ShopItem(ids[i], slots[i], names[i], prices[i],
                    costs[i], durations[i], qtys[i],
                    levels[i], classes[i], descriptions[i],
                    gifts[i], ints1[i], ints5[i],
                    ints2[i], ints3[i], slots2[i], ints4[i]);
        }
        // filterMissing returns the slot ids whose item images are not cached; a null result skips
        // the request.
        int[] missing = ImageCache.getInstance("Item").filterMissing(slots);
        if (missing != null) {
            // Types 4, 5 and 6 set itemMode to 2 and every other type to 0, for example type 5
            // gives 2 and type 3 gives 0, so the next dispatchIds call refreshes the salon menu or
            // the item menu.
            itemMode = type == 6 || type == 4 || type == 5 ? 2 : 0;
            sendSelectedIds(missing);
        }
        // The shop opens at once, without waiting for any missing ids to come back.
        GameScreen.instance.openShop(type, items);
    }

    /**
     * Length-prefixed id list on opcode 105, used by applyItemTable for missing item images.
     */
    public static void sendSelectedIds(int ids[]) {
        Packet packet = new Packet(105, 1);
        ItemListModel.writeInt(ids.length, packet);
        for (int i = 0; i < ids.length; i++) {
            ItemListModel.writeInt(ids[i], packet);
        }
        NetSender.send(packet);
    }

    /**
     * Writes a type int before the length-prefixed ids; applyPlayerRecords passes a slot's level
     * as the type.
     */
    public static void sendListPayload(int type, int[] ids) {
        Packet packet = new Packet(433, 1);
        ItemListModel.writeInt(type, packet);
        ItemListModel.writeInt(ids.length, packet);
        for (int i = 0; i < ids.length; i++) {
            ItemListModel.writeInt(ids[i], packet);
        }
        NetSender.send(packet);
    }

    /**
     * Length-prefixed id list on opcode 817, channel 41.
     */
    public static void sendBulkIds(int[] ids) {
        Packet packet = new Packet(817, 41);
        ItemListModel.writeInt(ids.length, packet);
        for (int i = 0; i < ids.length; i++) {
            ItemListModel.writeInt(ids[i], packet);
        }
        NetSender.send(packet);
    }

    /**
     * Routes ids by the current itemMode; modes 0 to 2 refresh one view per id, 3 removes farms, 4
     * ignores the ids and reloads farm images, and 5 and 6 both select dialog items; any other
     * mode does nothing.
     */
    public static void dispatchIds(int[] ids) {
        switch (itemMode) {
            case 0:
                for (int i = 0; i < ids.length; i++) {
                    GameScreen.instance.itemMenu.refreshItemsOfType(ids[i]);
                }
                break;
            case 1:
                for (int i = 0; i < ids.length; i++) {
                    GameScreen.instance.getInventoryScreen().refreshIcons(ids[i]);
                }
                break;
            case 2:
                for (int i = 0; i < ids.length; i++) {
                    GameScreen.instance.salonMenu.refreshItemById(ids[i]);
                }
                break;
            case 3:
                Config.getInstance().removeFarms(ids);
                break;
            case 4:
                FarmManager.getInstance().loadImages();
                break;
            case 5:
                FarmManager.getInstance().selectDialogItems(ids);
                break;
            case 6:
                FarmManager.getInstance().selectDialogItems(ids);
        }
    }

    /**
     * Opcode 318 on a caller-chosen channel with no payload.
     */
    public static void sendRoomStatus(int serviceId) {
        NetSender.send(new Packet(318, serviceId));
    }

    /**
     * Sends nothing; it passes the four arrays straight to GameScreen.openRoomList.
     */
    static void openRoomList(int[] values, int[] types, int[] occupants, int[] capacities) {
        GameScreen.instance.openRoomList(values, types, occupants, capacities);
    }

    /**
     * Single name string on opcode 300 for the given channel.
     */
    public static void enterGame(String name, int serviceId) {
        Packet packet = new Packet(300, serviceId);
        ItemListModel.writeString(name, packet);
        NetSender.send(packet);
    }

    /**
     * Parallel arrays indexed by names; levels, points and xps must be at least names.length long.
     */
    public final void applyRecords(String[] names, int[] levels, long[] points,
                                   int[] xps) {
        // In mode 333 the three-card view is closed before the records are shown.
        if (GameConfig.mode == 333) {
            GameConfig.closeThreeCard();
        }
        EventRecord[] records = new EventRecord[names.length];
        for (int i = 0; i < names.length; i++) {
            records[i] = new EventRecord();
            // Every record gets the same priority, the current GameConfig.userLevel, and the kind,
            // timestamp and code fields take the level, points and xps values.
            records[i].priority = GameConfig.userLevel;
            records[i].message = names[i];
            records[i].kind = levels[i];
            records[i].timestamp = points[i];
            records[i].code = xps[i];
        }
        // Only when screen 23 is not already showing does it notify the server for exitEventId,
        // disable the spawn point and switch; an existing screen 23 is reused as is.
        if (GameCore.instance.screenManager.getScreenId() != 23) {
            sendMailDelete(GameScreen.exitEventId);
            GameScreen.disableSpawnPoint();
            GameCore.instance.screenManager.switchScreen((short) 23, false);
        }
        // The grid reads the static items field, so it is set before openTableGrid.
        ItemGridView.items = records;
        GameConfig.screen.openTableGrid();
    }

    /**
     * A null or empty first line sends nothing; the second line is sent even when empty.
     */
    public static void sendMessagePair(int id, String line1, String line2, int flag) {
        if (line1 == null || line1.length() == 0) {
            return;
        }
        // The flag argument is used as the packet's channel number.
        Packet packet = new Packet(302, flag);
        ItemListModel.writeInt(id, packet);
        ItemListModel.writeString(line1, packet);
        ItemListModel.writeString(line2, packet);
        NetSender.send(packet);
    }

    /**
     * State 1 opens the lobby when no table is open, otherwise rebuilds pages and may open a
     * service; states 2 to 5 show prompts, and other values do nothing.
     */
    public static void handleConnectionState(byte state, int extra) {
        if (state == 1) {
            if (!GameConfig.tableOpen) {
                GameConfig.screen.openLobby();
                return;
            }
            PageMenu.rebuildPages();
            // Services 33 and 39 open only if the thirteen view is not already open, and 333 only
            // if the three-card view is not; other extra values open nothing.
            if ((extra == 33 || extra == 39) && !GameConfig.isThirteenOpen()) {
                GameConfig.screen.openService(extra);
            }
            if (extra == 333 && !GameConfig.isThreeCardOpen()) {
                GameConfig.screen.openService(extra);
            }
            return;
        }
        switch (state) {
            case 2:
                GameConfig.screen.showMessage(StringTable.getString(226), false);
                break;
            case 3:
                // Record 4 of SmsStore decides the prompt: null shows message 228, any stored
                // value shows notice 334.
                String imei = SmsStore.loadSms(4);
                if (imei == null) {
                    GameConfig.screen.showMessage(StringTable.getString(228), false);
                } else {
                    GameConfig.screen.showNotice(StringTable.getString(334), false);
                }
                break;
            case 4:
                GameConfig.screen.askPassword();
                break;
            case 5:
                GameConfig.screen.showMessage(StringTable.getString(227), false);
                break;
        }
    }

    /**
     * Two strings on opcode 310 with the flag as channel.
     */
    public static void sendNamedPair(String name1, String name2, int flag) {
        Packet packet = new Packet(310, flag);
        ItemListModel.writeString(name1, packet);
        ItemListModel.writeString(name2, packet);
        NetSender.send(packet);
    }

    /**
     * Single int payload on opcode 430.
     */
    public static void sendSetting(int value) {
        Packet packet = new Packet(430, 40);
        ItemListModel.writeInt(value, packet);
        NetSender.send(packet);
    }

    /**
     * Three strings in order on opcode 308 with the flag as channel.
     */
    public static void sendTripleText(String first, String second, String third, int flag) {
        Packet packet = new Packet(308, flag);
        ItemListModel.writeString(first, packet);
        ItemListModel.writeString(second, packet);
        ItemListModel.writeString(third, packet);
        NetSender.send(packet);
    }

    /**
     * Always goes out on channel 40 with no payload.
     */
    public static void sendAbandon(int flag) {
        NetSender.send(new Packet(486, 40));
    }

    /**
     * An empty name sends nothing; a null name throws NullPointerException at length().
     */
    public static void sendGuildName(String name, int flag) {
        if (name.length() == 0) {
            return;
        }
        Packet packet = new Packet(488, 40);
        ItemListModel.writeString(name, packet);
        NetSender.send(packet);
    }

    /**
     * Writes id, key and the boolean in that order on opcode 306 with the flag as channel.
     */
    public static void sendBoolFlag(int id, String key, boolean value, int flag) {
        Packet packet = new Packet(306, flag);
        ItemListModel.writeInt(id, packet);
        ItemListModel.writeString(key, packet);
        ItemListModel.writeBoolean(value, packet);
        NetSender.send(packet);
    }

    /**
     * The room senders below all use channel 42 and differ only by opcode and payload.
     */
    public static void sendQuickJoin() {
        NetSender.send(new Packet(13, 42));
    }

    /**
     * Length-prefixed id list on opcode 12, channel 42.
     */
    public static void sendJoinList(int[] ids) {
        Packet packet = new Packet(12, 42);
        ItemListModel.writeInt(ids.length, packet);
        for (int i = 0; i < ids.length; i++) {
            ItemListModel.writeInt(ids[i], packet);
        }
        NetSender.send(packet);
    }

    public static void sendRoomCode(int code) {
        Packet packet = new Packet(10, 42);
        // The payload is always the int 20300, whatever code is passed.
        ItemListModel.writeInt(20300, packet);
        NetSender.send(packet);
    }

    /**
     * Single int payload on opcode 1, channel 42.
     */
    public static void sendRoomSelect(int id) {
        Packet packet = new Packet(1, 42);
        ItemListModel.writeInt(id, packet);
        NetSender.send(packet);
    }

    public static void sendRoomLeave() {
        NetSender.send(new Packet(7, 42));
    }

    public static void sendRoomStart() {
        NetSender.send(new Packet(8, 42));
    }

    /**
     * Single int payload on opcode 2, channel 42.
     */
    public static void sendRoomSize(int value) {
        Packet packet = new Packet(2, 42);
        ItemListModel.writeInt(value, packet);
        NetSender.send(packet);
    }

    /**
     * Writes a single byte followed by an int, so the byte type parameter keeps its one-byte width
     * on the wire.
     */
    public static void sendRoomType(byte type, int value) {
        Packet packet = new Packet(4, 42);
        ItemListModel.writeByte(type, packet);
        ItemListModel.writeInt(value, packet);
        NetSender.send(packet);
    }

    /**
     * sendRoomReady and sendRoomUnready differ only in opcode, 3 and 9.
     */
    public static void sendRoomReady() {
        NetSender.send(new Packet(3, 42));
    }

    public static void sendRoomUnready() {
        NetSender.send(new Packet(9, 42));
    }

    /**
     * Opcode 303 with no payload on the given channel.
     */
    public static void sendSessionId(int serviceId) {
        NetSender.send(new Packet(303, serviceId));
    }

    /**
     * Writes id, extra and an 8-byte long in that order on opcode 305.
     */
    public static void sendLongValue(int id, String extra, long value, int flag) {
        Packet packet = new Packet(305, flag);
        ItemListModel.writeInt(id, packet);
        ItemListModel.writeString(extra, packet);
        ItemListModel.writeLong(value, packet);
        NetSender.send(packet);
    }

    /**
     * Two strings on opcode 320 with the flag as channel.
     */
    public static void sendKeyValue(String key, String value, int flag) {
        Packet packet = new Packet(320, flag);
        ItemListModel.writeString(key, packet);
        ItemListModel.writeString(value, packet);
        NetSender.send(packet);
    }

    /**
     * Only the second string is passed through StringCodec.encode; the first is sent as given.
     */
    public static void sendEncodedPair(String first, String second, int flag) {
        Packet packet = new Packet(122, flag);
        ItemListModel.writeString(first, packet);
        ItemListModel.writeString(StringCodec.encode(second), packet);
        NetSender.send(packet);
    }

    /**
     * Writes code followed by a zero int on opcode 120.
     */
    public static void sendTimedCode(int code, int extra, int flag) {
        Packet packet = new Packet(120, flag);
        ItemListModel.writeInt(code, packet);
        ItemListModel.writeInt(0, packet);
        NetSender.send(packet);
    }

    /**
     * Fills CardList's static fields and builds one Pet2 slot per id from the parallel arrays,
     * which must each be at least ids.length long; slots is sized by ids.length, not count.
     */
    public static void applyPlayerRecords(int count, int[] ids, String[] labels,
                                          int[] levels, int[] exps, int[] hps,
                                          String[] names, int[] gold, int[] map,
                                          int[] mapX, int[] mapY, int[] clanId,
                                          int[] status, int[] age, int[] ints,
                                          byte[] flags, byte[] bytes) {
        CardList dialog = GameConfig.screen.inviteList;
        CardList.count = count;
        CardList.ids = ids;
        CardList.names = labels;
        CardList.values = levels;
        CardList.descriptions = names;
        CardList.colors = hps;
        dialog.slots = new Pet2[CardList.ids.length];
        for (int i = 0; i < dialog.slots.length; i++) {
            dialog.slots[i] = new Pet2(CardList.names[i], CardList.ids[i],
                    flags[i], mapX[i], mapY[i], map[i], gold[i],
                    clanId[i], bytes[i], status[i], age[i], ints[i]);
            // For each slot whose item images are not cached, a request goes out with that slot's
            // level as the type.
            int[] missing = ImageCache.getInstance("Item").filterMissing(dialog.slots[i].getSlotItems());
            if (missing != null) {
                // Makes sure the singleton, and with it the handler registration, exists before
                // sending; the returned instance is not kept.
                getInstance();
                sendListPayload(dialog.slots[i].level, missing);
            }
            if (dialog.slots[i] != null) {
                // Both visibility fields start at 0 for every new slot before the player list is
                // shown.
                dialog.slots[i].nameVisible = 0;
                dialog.slots[i].barVisible = 0;
            }
        }
        GameConfig.screen.showPlayerList();
    }

    /**
     * The string extra is written before the int code, the reverse of the parameter order.
     */
    public static void sendNamedCode(int code, String extra, int flag) {
        Packet packet = new Packet(121, flag);
        ItemListModel.writeString(extra, packet);
        ItemListModel.writeInt(code, packet);
        NetSender.send(packet);
    }

    /**
     * sendOpenGate, sendCloseGate and sendGateAck use opcodes 434, 435 and 436 on channel 40.
     */
    public static void sendOpenGate() {
        NetSender.send(new Packet(434, 40));
    }

    public static void sendCloseGate(int slotId) {
        Packet packet = new Packet(435, 40);
        ItemListModel.writeInt(slotId, packet);
        NetSender.send(packet);
    }

    public static void sendGateAck() {
        NetSender.send(new Packet(436, 40));
    }

    /**
     * Same layout as sendDataPacket without the byte array, fixed to channel 37.
     */
    public static void sendDataRequest(String name, int type, int data) {
        Packet packet = new Packet(309, 37);
        ItemListModel.writeInt(type, packet);
        ItemListModel.writeString(name, packet);
        ItemListModel.writeString(GameScreen.playerName, packet);
        ItemListModel.writeInt(data, packet);
        NetSender.send(packet);
    }

    /**
     * Writes target, sender and text in order on opcode 80, channel 1.
     */
    public static void sendMailTo(String target, String sender, String text) {
        Packet packet = new Packet(80, 1);
        ItemListModel.writeString(target, packet);
        ItemListModel.writeString(sender, packet);
        ItemListModel.writeString(text, packet);
        NetSender.send(packet);
    }

    /**
     * Sends a single zero byte on opcode 438; sendResetB has the same layout on 437.
     */
    public static void sendClearBuffer() {
        Packet packet = new Packet(438, 40);
        ItemListModel.writeByte((byte) 0, packet);
        NetSender.send(packet);
    }

    /**
     * Notifies the server for exitEventId and disables the spawn point before switching to screen
     * 24, then sets the cost and prize amounts on the wheel screen.
     */
    public final void openWheel(int cost, int[] prizes) {
        sendMailDelete(GameScreen.exitEventId);
        GameScreen.disableSpawnPoint();
        GameCore.instance.screenManager.switchScreen((short) 24, false);
        LuckyCycleScreen.instance.setCost(cost);
        LuckyCycleScreen.setPrizeAmounts(prizes);
    }

    /**
     * Same single zero byte as sendClearBuffer, on opcode 437.
     */
    public static void sendResetB() {
        Packet packet = new Packet(437, 40);
        ItemListModel.writeByte((byte) 0, packet);
        NetSender.send(packet);
    }

    /**
     * Each timed sender stores the current time in AlertManager.requestTime right before sending;
     * sendLongTimestamp, sendTimeCheck, sendTimeCheckValue and sendTimeReset do not.
     */
    public static void sendTimeSync() {
        AlertManager.requestTime = System.currentTimeMillis();
        NetSender.send(new Packet(440, 40));
    }

    /**
     * Writes both ints in order on opcode 441 after stamping requestTime.
     */
    public static void sendTimedAction(int first, int second) {
        AlertManager.requestTime = System.currentTimeMillis();
        Packet packet = new Packet(441, 40);
        ItemListModel.writeInt(first, packet);
        ItemListModel.writeInt(second, packet);
        NetSender.send(packet);
    }

    public static void sendTimeStart() {
        AlertManager.requestTime = System.currentTimeMillis();
        NetSender.send(new Packet(444, 40));
    }

    public static void sendTimeStop() {
        AlertManager.requestTime = System.currentTimeMillis();
        NetSender.send(new Packet(442, 40));
    }

    /**
     * Sends opcode 461 without touching requestTime.
     */
    public static void sendPurchaseStart() {
        NetSender.send(new Packet(461, 40));
    }

    public static void sendTimeEnd() {
        AlertManager.requestTime = System.currentTimeMillis();
        NetSender.send(new Packet(443, 40));
    }

    /**
     * Single string payload on opcode 445 after stamping requestTime.
     */
    public static void sendTimedString(String text) {
        AlertManager.requestTime = System.currentTimeMillis();
        Packet packet = new Packet(445, 40);
        ItemListModel.writeString(text, packet);
        NetSender.send(packet);
    }

    /**
     * Writes the string then the boolean on opcode 448.
     */
    public static void sendStringFlag(String text, boolean value) {
        AlertManager.requestTime = System.currentTimeMillis();
        Packet packet = new Packet(448, 40);
        ItemListModel.writeString(text, packet);
        ItemListModel.writeBoolean(value, packet);
        NetSender.send(packet);
    }

    public static void sendTimedName(String name) {
        AlertManager.requestTime = System.currentTimeMillis();
        Packet packet = new Packet(446, 40);
        ItemListModel.writeString(name, packet);
        NetSender.send(packet);
    }

    /**
     * Writes name then value on opcode 453 after stamping requestTime.
     */
    public static void sendNameValue(String name, String value) {
        AlertManager.requestTime = System.currentTimeMillis();
        Packet packet = new Packet(453, 40);
        ItemListModel.writeString(name, packet);
        ItemListModel.writeString(value, packet);
        NetSender.send(packet);
    }

    /**
     * Writes the name string then the count int on opcode 447.
     */
    public static void sendNameCount(String name, int count) {
        AlertManager.requestTime = System.currentTimeMillis();
        Packet packet = new Packet(447, 40);
        ItemListModel.writeString(name, packet);
        ItemListModel.writeInt(count, packet);
        NetSender.send(packet);
    }

    /**
     * Writes the 8-byte timestamp without updating requestTime.
     */
    public static void sendLongTimestamp(long timestamp) {
        Packet packet = new Packet(452, 40);
        ItemListModel.writeLong(timestamp, packet);
        NetSender.send(packet);
    }

    /**
     * Shares opcode 458 with sendTimeCheckValue, which adds an int payload.
     */
    public static void sendTimeCheck() {
        NetSender.send(new Packet(458, 40));
    }

    public static void sendTimeCheckValue(int value) {
        Packet packet = new Packet(458, 40);
        ItemListModel.writeInt(value, packet);
        NetSender.send(packet);
    }

    public static void sendTimeReset() {
        NetSender.send(new Packet(459, 40));
    }

    /**
     * Writes version, platform name, screen width and height as decimal strings, the fixed string
     * "8579", and extra; System.getProperty returns null when the platform property is not
     * defined.
     */
    public static void sendDeviceInfo(String extra) {
        String version = AlertScreen.versionName;
        Packet packet = new Packet(4, 13);
        ItemListModel.writeString(version, packet);
        ItemListModel.writeString(System.getProperty("microedition.platform"), packet);
        ItemListModel.writeString("" + GameData.screenWidth, packet);
        ItemListModel.writeString("" + GameData.screenHeight, packet);
        ItemListModel.writeString("8579", packet);
        ItemListModel.writeString(extra, packet);
        NetSender.send(packet);
    }

    /**
     * Always hides an open dialog first; a null or empty url then does nothing more.
     */
    static void checkVersion(String url, String message) {
        if (AlertScreen.activeDialog != null) {
            AlertScreen.activeDialog.hide();
        }
        if (url != null && !url.equals("")) {
            // String.compareTo compares character by character, so "2.1" counts as newer than
            // "2.0" because '1' is greater than '0'.
            if (url.compareTo(AlertScreen.versionName) > 0) {
                // A newer version shows a notice built from entry 256, the url and entry 322 on
                // screen 20, and otherwise delegates to ZoneMapScreen.
                if (GameCore.instance.screenManager.getScreenId() == 20) {
                    AlertScreen.getInstance().showNotice(StringTable.getString(256) + url + StringTable.getString(322), false);
                } else {
                    ZoneMapScreen.showUpdateNotice(url, message);
                }
            } else if (GameCore.instance.screenManager.getScreenId() == 20) {
                AlertScreen.getInstance().showMessage(StringTable.getString(323), false);
                if (NetSender.isConnected()) {
                    NetSender.reset();
                }
            }
        }
    }

    /**
     * Writes two ints on opcode 2000, channel 13.
     */
    public static void sendPairValue(int first, int second) {
        Packet packet = new Packet(2000, 13);
        ItemListModel.writeInt(first, packet);
        ItemListModel.writeInt(second, packet);
        NetSender.send(packet);
    }

    /**
     * sendOpenInventory and sendCloseInventory use opcodes 110 and 186 on channel 13.
     */
    public static void sendOpenInventory() {
        NetSender.send(new Packet(110, 13));
    }

    public static void sendCloseInventory() {
        NetSender.send(new Packet(186, 13));
    }

    /**
     * Session id and key are read from GameConfig at call time, so they must be set before this
     * runs.
     */
    public static void sendSessionSave() {
        String sessionKey = GameConfig.currentRequest;
        int sessionId = GameConfig.sessionId;
        String selectedName = GameScreen.playerName;
        Packet packet = new Packet(309, 333);
        ItemListModel.writeInt(sessionId, packet);
        ItemListModel.writeString(sessionKey, packet);
        ItemListModel.writeString(selectedName, packet);
        NetSender.send(packet);
    }

    /**
     * Order on the wire is level byte, session id, session key, message, then the long timestamp.
     */
    public static void sendLogEntry(String message, long timestamp, byte level) {
        String sessionKey = GameConfig.currentRequest;
        int sessionId = GameConfig.sessionId;
        Packet packet = new Packet(200, 333);
        ItemListModel.writeByte(level, packet);
        ItemListModel.writeInt(sessionId, packet);
        ItemListModel.writeString(sessionKey, packet);
        ItemListModel.writeString(message, packet);
        ItemListModel.writeLong(timestamp, packet);
        NetSender.send(packet);
    }

    /**
     * Here the boolean follows the level byte, and the second message comes after the timestamp,
     * unlike sendLogEntry.
     */
    public static void sendLogEntryFull(String message_1, String message_2, boolean isRead,
                                        long timestamp, byte level) {
        String sessionKey = GameConfig.currentRequest;
        int sessionId = GameConfig.sessionId;
        Packet packet = new Packet(202, 333);
        ItemListModel.writeByte(level, packet);
        ItemListModel.writeBoolean(isRead, packet);
        ItemListModel.writeInt(sessionId, packet);
        ItemListModel.writeString(sessionKey, packet);
        ItemListModel.writeString(message_1, packet);
        ItemListModel.writeLong(timestamp, packet);
        ItemListModel.writeString(message_2, packet);
        NetSender.send(packet);
    }

    /**
     * Sends only the session id and key on opcode 206.
     */
    public static void sendLogFlush() {
        String sessionKey = GameConfig.currentRequest;
        int sessionId = GameConfig.sessionId;
        Packet packet = new Packet(206, 333);
        ItemListModel.writeInt(sessionId, packet);
        ItemListModel.writeString(sessionKey, packet);
        NetSender.send(packet);
    }

    /**
     * The menu senders use opcodes 124, 125, 128 and 126 on channel 40; only sendMenuSelect
     * carries an index.
     */
    public static void sendMenuOpen() {
        NetSender.send(new Packet(124, 40));
    }

    public static void sendMenuClose() {
        NetSender.send(new Packet(125, 40));
    }

    public static void sendMenuRefresh() {
        NetSender.send(new Packet(128, 40));
    }

    public static void sendMenuSelect(int idx) {
        Packet packet = new Packet(126, 40);
        ItemListModel.writeInt(idx, packet);
        NetSender.send(packet);
    }

    /**
     * Blocking HTTP fetch of server.txt; the response goes to AlertScreen before it is logged or
     * cached.
     */
    public static void fetchServerList() {
        try {
            String srvResponse = HttpFetcher.fetch(ServerConfig.httpBase + "/server.txt");
            AlertScreen.getInstance().setServerList(srvResponse);
            Debug.log(" $ CHUOI NHAN DUOC TU SERVER :" + srvResponse);
            // Only a non-empty response replaces the "srv" record, so an empty reply keeps the
            // previously stored list.
            if (srvResponse.length() > 0) {
                RecordStorage.writeString("srv", srvResponse);
            }
            // The pending flag is cleared before rebuilding row 0, which gets one option per
            // server name with its index and status color.
            if (AlertScreen.getInstance().serverListPending) {
                AlertScreen.getInstance().serverListPending = false;
                if (AlertScreen.getInstance().serverList != null) {
                    String[] names = AlertScreen.getInstance().serverNames;
                    int[] colors = AlertScreen.getInstance().serverStatus;
                    AlertScreen.getInstance().serverList.clearRow(0);
                    for (int i = 0; i < names.length; i++) {
                        AlertScreen.getInstance().serverList.addOptionWithValue(0, StringTable.getString(335), names[i], i, colors[i]);
                    }
                }
            }
            // An IOException from the fetch skips this refresh and the dialog hide, leaving the
            // dialog shown.
            AlertScreen.getInstance().refresh();
            AlertScreen.activeDialog.hide();
        } catch (IOException e) {
        }
    }

    /**
     * Single int payload on opcode 489.
     */
    public static void setPetState(int gold) {
        Packet packet = new Packet(489, 40);
        ItemListModel.writeInt(gold, packet);
        NetSender.send(packet);
    }

    /**
     * sendCollectReward and sendClaimReward use opcodes 481 and 482 with no payload.
     */
    public static void sendCollectReward() {
        NetSender.send(new Packet(481, 40));
    }

    public static void sendClaimReward() {
        NetSender.send(new Packet(482, 40));
    }

    /**
     * Opcode 490 on the given channel with no payload.
     */
    public static void sendWithdraw(int serviceId) {
        NetSender.send(new Packet(490, serviceId));
    }

    /**
     * Opcode 491 with no payload on channel 40.
     */
    public static void sendSellAll() {
        NetSender.send(new Packet(491, 40));
    }

    /**
     * Opcode 129 with no payload on channel 40.
     */
    public static void acceptNotice() {
        NetSender.send(new Packet(129, 40));
    }
}
