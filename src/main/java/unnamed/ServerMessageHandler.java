/*
 * Dispatches incoming packets by opcode for a slot session, reading fields with ItemListModel and
 * updating SlotManager, PetManager and GameScreen. Each read consumes the packet in order, so
 * every branch must read fields in the layout the sender used. Opcode -1 carries a sub-code
 * handled by handleStateMessage, and opcode -8 a list with one user per slot. When SlotManager's
 * mode is 203, several branches also place entities or the player at SlotManager.positions or show
 * extra messages. The static slotIndex and userId fields hold the values read by the packet being
 * handled.
 */
package unnamed;

public final class ServerMessageHandler extends BaseHandler {
    private static ServerMessageHandler instance = null;
    /**
     * Overwritten by each packet and only read within the branch that set them.
     */
    private static int userId;
    private static int slotIndex;
    private static PacketSender gameListener;

    public static ServerMessageHandler getInstance() {
        if (instance == null) {
            instance = new ServerMessageHandler();
        }

        return instance;
    }

    /**
     * pause and resume hand off to static PacketSender methods.
     */
    public final void pause() {
        PacketSender.handleLogout();
    }

    public final void resume() {
        PacketSender.returnToLobby();
    }

    public static void setListener(PacketSender l) {
        gameListener = l;
    }

    protected final void handle(Packet msg) {
        int cmd;
        switch (cmd = msg.getOpcode()) {
            case -13:
                int score;
                // A positive amount is shown formatted between strings 73 and 74 for 3000 ms; zero
                // or less shows string 72 for 2000 ms. Either way the screen then goes to mode 1
                // with menu state -1.
                if ((score = ItemListModel.readInt(msg)) > 0) {
                    GameScreen.instance.showTimedMessage(StringTable.getString(73) + ShopItem.formatNumber(score) + " xu" + StringTable.getString(74),
                            3000, false);
                } else {
                    GameScreen.instance.showTimedMessage(StringTable.getString(72),
                            2000, false);
                }
                GameScreen.instance.setMode(1);
                GameScreen.instance.setMenuState(-1);
                return;
            case -12:
                handleItemUpdate(msg);
                return;
            case -11:
                GameScreen.instance.messageBox.show(StringTable.getString(71), 40, false, false);
                break;
            case -10:
                // A true flag ends the packet: only mode 203 enters the game room, and the code
                // short that would follow is not read.
                if (ItemListModel.readBoolean(msg)) {
                    switch (SlotManager.getInstance().getMode()) {
                        case 203:
                            GameScreen.instance.enterGameRoom(203, 4);
                            return;
                        default:
                            return;
                    }
                }

                // Codes 202 to 204 show string 66; other codes are ignored.
                switch (cmd = ItemListModel.readShort(msg)) {
                    case 202:
                    case 203:
                    case 204:
                        GameScreen.instance.showMessage(StringTable.getString(66), false);
                        break;
                }
                return;
            case -9:
                slotIndex = ItemListModel.readInt(msg);
                SlotManager.getInstance().setSlotState(slotIndex, (byte) -1);
                return;
            case -8:
                handleBatchSlots(msg);
                return;
            case -7:
                slotIndex = ItemListModel.readInt(msg);
                SlotManager.getInstance().removeSlot(slotIndex);
                return;
            case -4:
                slotIndex = ItemListModel.readInt(msg);
                // The index is checked before indexing slots, so an out-of-range slot returns
                // before the status byte is read.
                if (!inRange(slotIndex, SlotManager.getInstance().slots)) {
                    return;
                }
                byte status;
                // Status 1 with data left reads an int and stores it in GameScreen.giftName as a
                // decimal string.
                if ((status = ItemListModel.readByte(msg)) == 1 && msg.hasMore()) {
                    GameScreen.giftName = String.valueOf(ItemListModel.readInt(msg));
                }

                // needsSplash ends true for every status except 0; status 2 also opens the message
                // box, and the slot then goes to state 3 with the status attached.
                SlotManager.getInstance().slots[slotIndex].needsSplash = true;
                if (status == 2) {
                    GameScreen.instance.messageBox.show(StringTable.getString(71), 40, false, false);
                }

                if (status == 0) {
                    SlotManager.getInstance().slots[slotIndex].needsSplash = false;
                }

                SlotManager.getInstance().setSlotStateWithValue(slotIndex, (byte) 3, status);
                return;
            case -3:
                slotIndex = ItemListModel.readInt(msg);
                if (!inRange(slotIndex, SlotManager.getInstance().slots)) {
                    return;
                }
                SlotManager.getInstance().slots[slotIndex].showHint = true;
                SlotManager.getInstance().setSlotState(slotIndex, (byte) 2);
                return;
            case -2:
                slotIndex = ItemListModel.readInt(msg);
                SlotManager.getInstance().setSlotState(slotIndex, (byte) 0);
                return;
            case -1:
                handleStateMessage(msg);
                return;
            default:
                return;
        }
    }

    private static boolean inRange(int index, Object[] array) {
        // Returns false for a null array as well as for an index out of bounds.
        return array != null && index >= 0 && index < array.length;
    }

    private static void handleItemUpdate(Packet msg) {
        // Reads count pairs of item id and flag; a nonzero flag is followed by a byte block stored
        // in the "Item" image cache. The slots are refreshed once, after all entries.
        int count = ItemListModel.readInt(msg);
        for (int i = 0; i < count; ++i) {
            int itemId = ItemListModel.readInt(msg);
            int hasData;
            if ((hasData = ItemListModel.readInt(msg)) != 0) {
                byte[] bits = ItemListModel.readBytes(msg);
                ImageCache.getInstance("Item").saveData(itemId, bits);
            }
        }

        SlotManager.getInstance().refreshSlots();
    }

    private static void handleStateMessage(Packet msg) {
        int sub;
        Pet2 entity;
        switch (sub = ItemListModel.readInt(msg)) {
            case 0:
                // Sub-code 0 reads slot then user. In mode 203 with a valid slot the pet walks to
                // positions[slot][0..1], is fed and faces positions[slot][2]; the case then falls
                // through, so markOccupied runs in every mode.
                slotIndex = ItemListModel.readInt(msg);
                userId = ItemListModel.readInt(msg);
                entity = PetManager.getInstance().findById(userId);
                switch (SlotManager.getInstance().getMode()) {
                    case 203:
                        if (inRange(slotIndex, SlotManager.positions)) {
                            PetManager.getInstance().setTarget(entity, SlotManager.positions[slotIndex][0], SlotManager.positions[slotIndex][1]);
                            PetManager.getInstance().feedById(userId);
                            PetManager.getInstance().setMirrorById(userId, SlotManager.positions[slotIndex][2]);
                        }
                    default:
                        SlotManager.getInstance().markOccupied(slotIndex);
                }
                return;

            case 1:
                SlotManager.listReceived = true;
                SlotManager.listCount = ItemListModel.readInt(msg);
                // A negative count becomes 0. Each record is read as id, name, two ints, and
                // stored as listValues[i] = {id, first int, second int}; e.g. a count of 2 reads
                // eight fields.
                if (SlotManager.listCount < 0) {
                    SlotManager.listCount = 0;
                }
                if (SlotManager.listCount != 0) {
                    SlotManager.listIds = new int[SlotManager.listCount];
                    SlotManager.listValues = new int[SlotManager.listCount][3];
                    SlotManager.listNames = new String[SlotManager.listCount];

                    for (int i = 0; i < SlotManager.listCount; ++i) {
                        int id;
                        SlotManager.listIds[i] = id = ItemListModel.readInt(msg);
                        SlotManager.listValues[i][0] = id;
                        SlotManager.listNames[i] = ItemListModel.readString(msg);
                        SlotManager.listValues[i][1] = ItemListModel.readInt(msg);
                        SlotManager.listValues[i][2] = ItemListModel.readInt(msg);
                    }

                    SlotManager.getInstance().rebuildList();
                } else {
                    SlotManager.listIds = new int[0];
                    SlotManager.listValues = new int[0][];
                    SlotManager.listNames = new String[0];
                }

                // In mode 203 with a selected slot the player is first moved to that slot's
                // position and facing; it then falls through into the seat entry every mode
                // shares.
                switch (SlotManager.getInstance().getMode()) {
                    case 203:
                        if (SlotManager.getInstance().getSelectedSlot() >= 0) {
                            GameScreen.player.setPosition(SlotManager.positions[SlotManager.getInstance().getSelectedSlot()][0], SlotManager.positions[SlotManager.getInstance().getSelectedSlot()][1]);
                            GameScreen.player.setFacing(SlotManager.positions[SlotManager.getInstance().getSelectedSlot()][2]);
                        }
                    default:
                        GameScreen.player.updatePaintPosition();
                        GameScreen.instance.enterSeatMode();
                        GameScreen.instance.enterSlotConfirmState();
                        SlotManager.getInstance().clearSlots();
                        SlotManager.getInstance().setSlotTarget((byte) 0, GameScreen.player.getFacing());
                        GameScreen.seatRequested = false;
                }
                return;

            case 2:
                // Mode 203 shows string 70 and then falls through, so every mode ends in
                // resetSession.
                switch (SlotManager.getInstance().getMode()) {
                    case 203:
                        GameScreen.instance.messageBox.show(StringTable.getString(70), 40, false, false);
                    default:
                        resetSession();
                }
                return;

            case 3:
                // Sub-codes 3 and 4 each show their message box before resetting.
                GameScreen.instance.messageBox.show(StringTable.getString(67), 40, false, false);
                resetSession();
                break;
            case 4:
                GameScreen.instance.messageBox.show(StringTable.getString(65), 40, false, false);
                resetSession();
                break;
            case 5:
                // Only mode 203 shows the 1200 ms message; both paths reset the session.
                switch (SlotManager.getInstance().getMode()) {
                    case 203:
                        GameScreen.instance.showTimedMessage(StringTable.getString(68), 1200, false);
                        resetSession();
                        return;
                    default:
                        resetSession();
                        return;
                }

            default:
        }
    }

    /**
     * Moves the player down, clears seatRequested, resets the player after sitting, then returns
     * the screen to mode 1 with menu state -1.
     */
    private static void resetSession() {
        GameScreen.player.moveDown();
        GameScreen.seatRequested = false;
        GameScreen.resetPlayerAfterSit();
        GameScreen.instance.setMode(1);
        GameScreen.instance.setMenuState(-1);
    }

    private static void handleBatchSlots(Packet msg) {
        int count = ItemListModel.readInt(msg);

        // The loop index is the slot number: a nonzero user marks the slot occupied and turns that
        // user to the slot's facing, and zero removes the slot.
        for (int i = 0; i < count; ++i) {
            userId = ItemListModel.readInt(msg);
            if (userId != 0) {
                SlotManager.getInstance().markOccupied(i);
                if (inRange(i, SlotManager.positions)) {
                    PetManager.getInstance().setMirrorById(userId, SlotManager.positions[i][2]);
                }
            } else {
                SlotManager.getInstance().removeSlot(i);
            }
        }

    }
}
