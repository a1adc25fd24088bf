package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The seats of the seat rooms (stages 202-204): one fishing rod a seat, drawn in the fishing room
 * (203), the seat the player holds, and the player list the server may send when a seat is taken.
 * Rod states: -1 none, 0 casting, 1 waiting, 2 bite, 3 pulled (sub 0 missed, 1-2 caught),
 * 4 put away by the player, 5 ready to cast.
 */
public final class SlotManager {
    private static SlotManager instance = null;
    // seats of the fishing room: x, y (the player's place) and facing (0 right, 2 left)
    public static int[][] positions = new int[][]{{33, 88, 0}, {65, 88, 0}, {97, 88, 0},
            {129, 88, 2}, {161, 88, 2}, {193, 88, 2}};
    public static boolean started;
    public static boolean listReceived;
    public static int listCount;
    public static int[] listIds;
    public static int[][] listValues;
    public static String[] listNames;
    private static short mode;
    public FishingRodSprite[] slots;
    public boolean playing;
    public boolean menuVisible;
    private int selected = -1;
    private int facing;
    private ChoiceMenu menu;

    private SlotManager() {
    }

    public static synchronized SlotManager getInstance() {
        if (instance == null) {
            instance = new SlotManager();
        }
        return instance;
    }

    public final void setSeatCount(int n) {
        this.slots = new FishingRodSprite[n];
        for (int i = 0; i < n; i++) {
            this.slots[i] = new FishingRodSprite();
        }
        this.selected = -1;
    }

    // Drops the rods, the list and the seat; the room mode stays for the room being entered
    public static void reset() {
        if (instance != null) {
            instance.slots = null;
            instance.selected = -1;
            instance.menu = null;
            instance.menuVisible = false;
            instance.playing = false;
        }
        started = false;
        listReceived = false;
        listCount = 0;
        listIds = null;
        listValues = null;
        listNames = null;
        FishingRodSprite.release();
    }

    public static void setMode(short roomMode) {
        mode = roomMode;
    }

    public final int getMode() {
        return mode;
    }

    private boolean hasSeat(int seat) {
        return this.slots != null && seat >= 0 && seat < this.slots.length;
    }

    public final void update() {
        if (this.slots == null) {
            return;
        }
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i].update();
            if (this.slots[i].isFinished()) {
                if (this.slots[i].isState((byte) 0)) {
                    this.slots[i].setState((byte) 1);
                } else if (this.slots[i].isState((byte) 3)) {
                    this.slots[i].setState((byte) 5);
                }
            }
        }
    }

    public final boolean hasState(byte s) {
        return this.hasSeat(this.selected) && this.slots[this.selected].isState(s);
    }

    public final void selectSeat(int seat) {
        this.selected = seat;
    }

    public final int getSelectedSlot() {
        return this.selected;
    }

    public final void setSlotState(int seat, byte state) {
        if (this.hasSeat(seat)) {
            this.slots[seat].setState(state);
        }
    }

    public final void setSlotStateWithValue(int seat, byte state, byte sub) {
        if (this.hasSeat(seat)) {
            this.slots[seat].setState(state);
            this.slots[seat].setSubState(sub);
        }
    }

    public final void removeSlot(int seat) {
        this.setSlotState(seat, (byte) -1);
    }

    // A seat taken by someone already fishing shows its line in the water
    public final void markOccupied(int seat) {
        if (this.hasSeat(seat) && this.slots[seat].isState((byte) -1)) {
            this.slots[seat].setState((byte) 1);
        }
    }

    public final void clearSlots() {
        if (this.slots != null) {
            for (int i = 0; i < this.slots.length; i++) {
                this.slots[i].setState((byte) -1);
            }
        }
    }

    public final void clearTable() {
        this.clearSlots();
        this.selected = -1;
    }

    // The own seat's rod, pointing the way the player faces
    public final void setSlotTarget(byte state, int facing) {
        this.facing = facing;
        this.setSlotState(this.selected, state);
    }

    public final void refreshSlots() {
        if (this.menuVisible) {
            this.rebuildList();
        }
    }

    public final void rebuildList() {
        this.menu = new ChoiceMenu();
        for (int i = 0; i < listCount; i++) {
            this.menu.addOptionWithSub(0, "", listNames[i], listValues[i][1] + "/" + listValues[i][2], listIds[i]);
        }
        this.menu.showSecondaryColumn(true);
        this.menuVisible = true;
    }

    public final void paint(Graphics g) {
        if (this.menu != null) {
            this.menu.paint(g);
        }
    }

    public final void paintTable(Graphics g, int ox, int oy) {
        if (this.slots == null) {
            return;
        }
        for (int i = 0; i < this.slots.length && i < positions.length; i++) {
            this.slots[i].draw(g, positions[i][0] + 11 + ox, positions[i][1] + 14 + oy,
                    i == this.selected ? this.facing : positions[i][2]);
        }
    }

    public final void handleKey(int key) {
        if (key == 20) {
            this.menuVisible = false;
        } else if (this.menu != null) {
            this.menu.onKey(key);
        }
    }

    public final int getSelection() {
        return this.menu != null ? this.menu.getCurrentId() : -1;
    }

    // Keys while seated: 18/19 cast (ready or put away) or pull (waiting or bite), 20 puts the rod
    // away, or from put away makes it ready so that GameScreen leaves the seat. False: no seat held.
    public final boolean handleSeatKey(int key) {
        if (!this.hasSeat(this.selected)) {
            return false;
        }
        FishingRodSprite rod = this.slots[this.selected];
        if (key == 18 || key == 19) {
            if (rod.isState((byte) 4) || rod.isState((byte) 5)) {
                PacketSender.getInstance();
                PacketSender.sendRoomReady();
            } else if (rod.isState((byte) 1) || rod.isState((byte) 2)) {
                PacketSender.getInstance();
                PacketSender.sendRoomUnready();
            }
        } else if (key == 20) {
            if (rod.isState((byte) 4)) {
                rod.setState((byte) 5);
            } else if (rod.isState((byte) 1) || rod.isState((byte) 2) || rod.isState((byte) 3)) {
                PacketSender.getInstance();
                PacketSender.sendRoomType((byte) 0, this.selected);
            }
        }
        return true;
    }
}
