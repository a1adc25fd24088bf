/*
 * Runs the farm scene: it builds plots, animal slots and tool images from static arrays that are
 * filled before initialize is called, then handles selection, the action menu, item grids and
 * painting. Each frame, update finds the plot or free cell beside the player. openMenu then fills
 * menuActions for that target, and handleMenuKey either acts at once or sends a request through
 * PacketSender. Confirming an action stores the plot index in lastPlot, and the public callbacks
 * (plantCrop, markPlowed, resetPlot and others) later change that plot. When Config.enabled is
 * false, harvests and cancels are queued and sent by flushPending.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Singleton: getInstance creates the object lazily, initialize must run before any other member
 * because it allocates the arrays, and release clears the static data and drops the instance so
 * the next getInstance starts fresh.
 */
public final class FarmManager {
    /**
     * Length given to the slots array in initialize, so slotIds.length must not exceed it.
     */
    public static int slotCount = 30;
    /**
     * Number shown in the speech bubble while the player stands at the free-cell cursor.
     */
    public static int maxValue = 200;
    /**
     * Parallel arrays indexed by slot position, read only by initialize; an itemFlags value of -2
     * makes initialize skip that slot, so it stays null.
     */
    public static int[] itemIds;
    public static int[] itemTypes;
    public static int[] slotIds;
    public static int[] itemStates;
    public static int[] itemFlags;
    public static int[] itemPrices;
    public static int[] itemTimes;
    public static int[] itemCounts;
    /**
     * Parallel arrays in plot order: the i-th entries describe the i-th plot placed by initialize,
     * a spawnIds value of 0 means an empty plot, and spawnFlags holds bit flags.
     */
    public static int[] spawnIds;
    public static int[] spawnFlags;
    public static int[] plotGrowTimes;
    public static int[] plotTimesLeft;
    /**
     * Items listed in the planting grid; plantCrop decrements ownedCounts for the planted id and
     * only entries with a positive count are shown.
     */
    public static int[] ownedIds;
    public static String[] ownedNames;
    public static int[] ownedCounts;
    /**
     * storedCounts holds a kind code (5, 6 or 7) that menu actions 4, 5 and 3 look for, and
     * storedAmounts is the quantity each use takes one from.
     */
    public static int[] storedIds;
    public static String[] storedNames;
    public static int[] storedCounts;
    public static int[] storedAmounts;
    /**
     * Crop entries shown in openDialog, using requestAmounts at the same index as their quantity.
     */
    public static int[] cropIds;
    public static String[] cropNames;
    /**
     * Lookup table for findRequestAmount: each requestIds code maps to the requestAmounts value at
     * the same index.
     */
    public static int[] requestIds;
    public static int[] requestAmounts;
    /**
     * Both flags are set from outside; while either is true, openMenu builds a menu with no plot
     * (slot actions or the cancel action).
     */
    public boolean placing;
    public boolean cancelling;
    /**
     * Tool code the cancel action (11) works on; only 1 and 3 change toolStates or the queue.
     */
    public int actionType;
    public int selectedSlot;
    /**
     * Indexed like slotIds; entries may be null, and slotTotal bounds the live part after case 9
     * removes one.
     */
    private FarmSlot[] slots;
    /**
     * toolImages[tool][state] with state 0 or 1 taken from toolStates; paint skips a null image,
     * so tool 2 shows nothing in state 0.
     */
    private Image[][] toolImages;
    private int[] toolStates;
    /**
     * Holds up to 60 plots, of which the first plotCount are filled in layout order and numbered
     * from 1.
     */
    private FarmPlot[] plots;
    private int plotCount;
    /**
     * -1 means nothing is selected, -2 means the player is at the free-cell cursor, and any value
     * of 0 or more is an index into plots.
     */
    private int selectedPlot;
    /**
     * Copied from selectedPlot when a menu action is confirmed, so the later callbacks hit the
     * plot that was chosen even if the player has since moved.
     */
    private int lastPlot;
    /**
     * Counter for the selection blink; update wraps it to 0 after 10005.
     */
    private int animTick;
    /**
     * Pixel position of the next free layout cell for addPlot, or -1 in both fields when there is
     * none or the cursor is off.
     */
    private int cursorX;
    private int cursorY;
    private int cellWidth;
    private int cellHeight;
    private int slotTotal;
    private Image topItemsImage;
    private Sprite cursorSprite;
    /**
     * Action codes shown in the menu: 0 plow, 1 dig, 2 open the seed grid, 3 to 5 use a stored
     * item, 6 harvest, 7 to 9 slot actions, 10 unequip, 11 cancel.
     */
    private int[] menuActions;
    private int menuCount;
    private int menuIndex;
    private boolean menuOpen;
    /**
     * One grid serves both the seed picker opened by action 2 and the wider list from openDialog;
     * dialogOpen is set only for the latter.
     */
    private ItemGridMenu dialog;
    private int pendingItem;
    private int pendingReward;
    private int pendingSeed;
    private int dialogState;
    private boolean dialogOpen;
    private boolean dialogAccepted;
    private boolean awaitingChoice;
    private String message;
    private SpeechBubble speechBubble;
    private boolean bubbleShown;
    private boolean busy;
    /**
     * Queues used while Config.enabled is false: plot numbers to harvest and tool codes to cancel,
     * with pendingHarvests and pendingTools counting the filled entries.
     */
    private int[] pendingIds;
    private int[] pendingAmounts;
    private int pendingHarvests;
    private int pendingTools;
    /**
     * A slot of type 4 sets hasSpecialItem, which may turn on timedEvent; eventSent makes update
     * fire the event only once.
     */
    private boolean hasSpecialItem;
    private boolean timedEvent;
    private boolean eventSent;
    private static ImageCache imageBank;
    private static Image diamondImage;
    /**
     * Parallel lists: idList gives each distinct image id a stable index, and imageList holds the
     * image at that same index once it has been loaded.
     */
    private Vector idList;
    private Vector imageList;
    // Plot blocks as {row, col, rows, cols}, filled row by row
    private int[][] plotLayout = new int[][]{{10, 17, 3, 4}, {10, 24, 3, 3}, {10, 10, 3, 3}};

    private static FarmManager instance = null;

    /**
     * Private so that getInstance is the only way to create the object; the arrays stay null until
     * initialize.
     */
    private FarmManager() {
        slotTotal = 0;
        topItemsImage = null;
        cursorSprite = null;
        message = null;
        bubbleShown = false;
        busy = false;
        pendingIds = null;
        pendingAmounts = null;
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized FarmManager getInstance() {
        if (instance == null) {
            instance = new FarmManager();
        }
        return instance;
    }

    static {
        // One image cache named "Farm", shared by all instances; diamondImage is loaded later by
        // initialize.
        imageBank = ImageCache.getInstance("Farm");
        diamondImage = null;
    }

    /**
     * Resets all per-scene state, loads the images, places the slots and plots from the static
     * arrays, sets the cursor, and finally asks for or loads the item images.
     */
    public final void initialize() {
        this.slots = new FarmSlot[slotCount];
        this.toolImages = new Image[4][2];
        this.toolStates = new int[4];
        this.plots = new FarmPlot[60];
        this.animTick = 0;
        this.plotCount = 0;
        this.lastPlot = -1;
        this.selectedPlot = -1;
        this.menuActions = new int[12];
        this.pendingItem = -1;
        this.menuIndex = -1;
        this.menuCount = 0;
        this.eventSent = false;
        this.timedEvent = false;
        this.hasSpecialItem = false;
        this.cancelling = false;
        this.busy = false;
        this.awaitingChoice = false;
        this.dialogOpen = false;
        this.menuOpen = false;
        // Cells take the map's tile size when a map view exists, otherwise 24 by 24, and this size
        // drives every plot position and hit test.
        if (GameScreen.instance.mapView != null) {
            this.cellWidth = GameScreen.instance.mapView.tileWidth;
            this.cellHeight = GameScreen.instance.mapView.tileHeight;
        } else {
            this.cellWidth = 24;
            this.cellHeight = 24;
        }
        // All the images are loaded in one try block, so an IOException leaves that image and
        // every later one null.
        try {
            this.topItemsImage = Image.createImage("/farming/farm_top_items.png");
            this.toolImages[0][0] = Image.createImage("/farming/mang_heo_0.png");
            this.toolImages[0][1] = Image.createImage("/farming/mang_heo_1.png");
            this.toolImages[1][0] = Image.createImage("/farming/o_ga_0.png");
            this.toolImages[1][1] = Image.createImage("/farming/o_ga_1.png");
            this.toolImages[2][0] = null;
            this.toolImages[2][1] = Image.createImage("/farming/dong_rom_1.png");
            this.toolImages[3][0] = Image.createImage("/farming/thung_sua_0.png");
            this.toolImages[3][1] = Image.createImage("/farming/thung_sua_1.png");
            diamondImage = Image.createImage("/obj/diamond.png");
        } catch (IOException error) {
            error.printStackTrace();
        }
        // The sprite cuts farm_top_items.png into cell-sized frames: frame 0 is the free-cell
        // marker, frames 1 and 2 the blinking selector, and frames 3 to 13 the menu icons used by
        // paintMenu.
        this.cursorSprite = new Sprite(this.topItemsImage, this.cellWidth, this.cellHeight);
        this.idList = new Vector();
        this.imageList = new Vector();
        this.speechBubble = new SpeechBubble();
        this.speechBubble.disableTimeout((short) -1);
        int i;
        int slot;
        int sumType1;
        int sumType3;
        int[] cell;
        sumType3 = 0;
        sumType1 = 0;
        // Tools 0 and 2 start on and tools 1 and 3 off; the slot loop below can switch them.
        if (slotIds != null) {
            this.slotTotal = slotIds.length;
            this.toolStates[3] = 0;
            this.toolStates[1] = 0;
            this.toolStates[2] = 1;
            this.toolStates[0] = 1;
            for (slot = 0; slot < this.slotTotal; slot++) {
                // Slots flagged -2 are skipped, but slotTotal still counts them, so later loops
                // must check for null.
                if (itemFlags[slot] != -2) {
                    i = itemIds[slot];
                    // Registers the slot's image id so that loadImages can later give the slot its
                    // image by index.
                    int imageIndex = this.getOrAddIndex(i);
                    // The slot type picks the starting map position: type 4 at (400, 190), type 3
                    // at (600, 168), and any other type at (103, 136).
                    if (itemTypes[slot] == 4) {
                        this.slots[slot] = new FarmSlot(null, slotIds[slot], 400, 190, 20, 30, (byte) itemTypes[slot], i, imageIndex);
                        this.hasSpecialItem = true;
                    } else if (itemTypes[slot] == 3) {
                        this.slots[slot] = new FarmSlot(null, slotIds[slot], 600, 168, 20, 30, (byte) itemTypes[slot], i, imageIndex);
                    } else {
                        this.slots[slot] = new FarmSlot(null, slotIds[slot], 103, 136, 20, 30, (byte) itemTypes[slot], i, imageIndex);
                    }
                    this.slots[slot].setStatusFlags((byte) itemStates[slot]);
                    this.slots[slot].setRemainingSeconds(itemFlags[slot]);
                    this.slots[slot].setSecondarySeconds(itemPrices[slot]);
                    this.slots[slot].setTertiarySeconds(itemTimes[slot]);
                    // The slot is registered with EntityRegistry here, and case 9 later removes it
                    // from the same registry.
                    EntityRegistry.getInstance().insertObject(this.slots[slot]);
                    // Tool 1 turns on once the running itemCounts total of type-1 slots is
                    // positive, and tool 3 likewise for type-3 slots.
                    if (itemTypes[slot] == 1) {
                        if ((sumType1 += itemCounts[slot]) > 0) {
                            this.toolStates[1] = 1;
                        }
                    } else {
                        if (itemTypes[slot] == 3) {
                            if ((sumType3 += itemCounts[slot]) > 0) {
                                this.toolStates[3] = 1;
                            }
                            // Bit 0 of a type-3 slot's state turns tool 2 off; the continue
                            // statements skip the type-2 check, which cannot match anyway.
                            if ((itemStates[slot] & 1) == 1) {
                                this.toolStates[2] = 0;
                                continue;
                            }
                            continue;
                        }
                        // Bit 0 of a type-2 slot's state turns tool 0 off.
                        if (itemTypes[slot] == 2 && (itemStates[slot] & 1) == 1) {
                            this.toolStates[0] = 0;
                        }
                    }
                }
            }
        }
        i = 0;
        // A column of -1 makes nextCell return the first cell of the layout.
        cell = new int[]{0, -1};
        if (spawnIds != null) {
            // Stops when the spawn data runs out or when the layout has no cells left (30 in all),
            // whichever comes first.
            while (i < spawnIds.length && (cell = this.nextCell(cell[0], cell[1])) != null) {
                slot = spawnIds[i];
                // An id of 0 is an empty plot: flag 8 gives stage 0 and any other flags give stage
                // 1.
                if (slot == 0) {
                    this.plots[this.plotCount] = new FarmPlot(0, this.cellWidth, this.cellHeight, this.plotCount + 1, -1);
                    if (((byte) spawnFlags[i] & 8) == 8) {
                        this.plots[this.plotCount].setStage(0);
                    } else {
                        this.plots[this.plotCount].setStage(1);
                    }
                } else {
                    int imageIndex = this.getOrAddIndex(slot);
                    // Planted plot: stage 2, with its growth times and flags 4 (pests), 1 or 2
                    // (weeds), 8 (withered) and 16 (fertilizable) read from spawnFlags.
                    this.plots[this.plotCount] = new FarmPlot(slot, this.cellWidth, this.cellHeight, this.plotCount + 1, imageIndex);
                    this.plots[this.plotCount].setStage(2);
                    this.plots[this.plotCount].setGrowth(plotGrowTimes[i], plotTimesLeft[i]);
                    byte flags = (byte) spawnFlags[i];
                    this.plots[this.plotCount].setHasPests((flags & 4) == 4);
                    this.plots[this.plotCount].setHasWeeds((flags & 1) == 1 || (flags & 2) == 2);
                    this.plots[this.plotCount].setWithered((flags & 8) == 8);
                    this.plots[this.plotCount].setFertilizable((flags & 16) == 16);
                }
                // x is col times cellWidth and y is row times cellHeight plus 5; with 24-pixel
                // cells, cell {10, 17} lands at (408, 245).
                this.plots[this.plotCount].setPosition(0 + cell[1] * this.cellWidth, 0 + cell[0] * this.cellHeight + 5);
                ++this.plotCount;
                ++i;
            }
        } else {
            // With no spawn data, four empty plots are placed in the first four cells.
            while (i < 4 && (cell = this.nextCell(cell[0], cell[1])) != null) {
                this.plots[this.plotCount] = new FarmPlot(0, this.cellWidth, this.cellHeight, this.plotCount + 1, -1);
                this.plots[this.plotCount].setPosition(0 + cell[1] * this.cellWidth, 0 + cell[0] * this.cellHeight + 5);
                ++this.plotCount;
                ++i;
            }
        }
        // When Config.enabled is set and the layout is not full, the cursor moves to the cell
        // after the last plot, ready for addPlot.
        if (Config.enabled && cell != null) {
            if ((cell = this.nextCell(cell[0], cell[1])) != null) {
                this.cursorX = 0 + cell[1] * this.cellWidth;
                this.cursorY = 0 + cell[0] * this.cellHeight + 5;
            } else {
                this.cursorX = this.cursorY = -1;
            }
        } else {
            // Otherwise, with Config.enabled false or the layout full, the cursor is hidden and
            // the pending queues are created; the harvest queue has one entry per plot.
            this.cursorX = this.cursorY = -1;
            this.pendingIds = new int[FarmManager.spawnIds == null ? 4 : spawnIds.length];
            this.pendingAmounts = new int[2];
            this.pendingTools = 0;
            this.pendingHarvests = 0;
            // With a type-4 slot present, timedEvent turns on when the clock in milliseconds
            // modulo 4 is 0, 1 or 2.
            if (this.hasSpecialItem && System.currentTimeMillis() % 4L < 3L) {
                this.timedEvent = true;
            }
        }
        // Must come after both loops, because they fill idList with every image id that slots and
        // plots need.
        this.syncImages();
    }

    /**
     * Linear search, so each id keeps the index it was first added with; for example, adding ids
     * 7, 9 and 7 returns 0, 1 and 0.
     */
    private int getOrAddIndex(int pos) {
        int i = 0;
        while (i < this.idList.size()) {
            if ((Integer) this.idList.elementAt(i) == pos) {
                return i;
            }
            i++;
        }
        this.idList.addElement(new Integer(pos));
        return this.idList.size() - 1;
    }

    /**
     * Copies idList into an array and asks the cache which ids it lacks.
     */
    private void syncImages() {
        int i = 0;
        int[] missing, id = new int[this.idList.size()];
        while (i < id.length) {
            id[i] = (Integer) this.idList.elementAt(i);
            i++;
        }
        // If any ids are missing, a bulk request is sent and the method returns without loading;
        // the images then come only from a separate loadImages call.
        if ((missing = imageBank.filterMissing(id)) != null) {
            PacketSender.itemMode = 4;
            PacketSender.getInstance();
            PacketSender.sendBulkIds(missing);
            return;
        }
        this.loadImages();
    }

    /**
     * Appends one image per idList entry, so imageList lines up with idList only when it starts
     * empty; it then gives every plot and slot the image at its stored index.
     */
    public final void loadImages() {
        int index = 0;
        while (index < this.idList.size()) {
            int value = (Integer) this.idList.elementAt(index);
            this.imageList.addElement(imageBank.getImage(value));
            ++index;
        }
        if (this.plots != null) {
            index = 0;
            while (index < this.plots.length) {
                // An index of -1 marks an empty plot, which has no image.
                if (this.plots[index] != null && this.plots[index].getImageIndex() != -1) {
                    this.plots[index].setImage((Image) this.imageList.elementAt(this.plots[index].getImageIndex()));
                }
                ++index;
            }
        }
        if (this.slots != null) {
            index = 0;
            while (index < this.slotTotal) {
                if (this.slots[index] != null) {
                    this.slots[index].setImage((Image) this.imageList.elementAt(this.slots[index].getImageIndex()));
                }
                ++index;
            }
        }
    }

    /**
     * Like the other small callbacks, this acts on lastPlot, which handleMenuKey set when the
     * action was confirmed.
     */
    public final void resetPlot() {
        this.plots[this.lastPlot].setWithered(false);
        this.plots[this.lastPlot].setStage(2);
    }

    // Zeroes the count of pendingSeed in the first item list that holds it
    public final void clearSeedFlag() {
        if (this.dialog != null) {
            // removeSelected decides whether the grid closes; the counts below are zeroed either
            // way.
            if (this.dialog.removeSelected()) {
                this.dialog = null;
                this.dialogOpen = false;
            }
            int i = 0;
            boolean found = false;
            int nullSafe;
            nullSafe = FarmManager.ownedIds == null ? 0 : FarmManager.ownedIds.length;
            while (i < nullSafe) {
                // The search order is owned, then stored, then crop lists, and only the first
                // match is zeroed.
                if (FarmManager.ownedIds[i] == this.pendingSeed) {
                    FarmManager.ownedCounts[i] = 0;
                    found = true;
                    break;
                }
                i++;
            }
            if (!found) {
                i = 0;
                nullSafe = FarmManager.storedIds == null ? 0 : FarmManager.storedIds.length;
                while (i < nullSafe) {
                    if (FarmManager.storedIds[i] == this.pendingSeed) {
                        FarmManager.storedAmounts[i] = 0;
                        found = true;
                        break;
                    }
                    i++;
                }
                if (!found) {
                    i = 0;
                    nullSafe = FarmManager.cropIds == null ? 0 : FarmManager.cropIds.length;
                    while (i < nullSafe) {
                        // For a crop match, the requestAmounts entry at the same index is zeroed.
                        if (FarmManager.cropIds[i] == this.pendingSeed) {
                            FarmManager.requestAmounts[i] = 0;
                            return;
                        }
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Completes planting on lastPlot: it sets the seed id, image and full growth time, takes one
     * from the owned count, and clears busy, which action 2 had set.
     */
    public final void plantCrop(int growTime) {
        this.plots[this.lastPlot].setState(this.pendingItem);
        int index;
        // A new id gets the index equal to imageList.size(), so its image is loaded and appended,
        // which keeps the two lists aligned.
        if ((index = this.getOrAddIndex(this.pendingItem)) == this.imageList.size()) {
            this.imageList.addElement(imageBank.getImage((Integer) this.idList.elementAt(index)));
        }
        this.plots[this.lastPlot].setImage((Image) this.imageList.elementAt(index));
        this.plots[this.lastPlot].setStage(2);
        this.plots[this.lastPlot].setGrowth(growTime, growTime);
        // Only the first owned entry with this id is decremented.
        for (int i = 0; i < FarmManager.ownedIds.length; i++) {
            if (FarmManager.ownedIds[i] == this.pendingItem) {
                --FarmManager.ownedCounts[i];
                break;
            }
        }
        this.busy = false;
    }

    /**
     * Closes the item grid if one is open and always sets message 122.
     */
    public final void closeDialog() {
        if (this.dialog != null) {
            this.dialog.removeSelected();
            this.dialog = null;
            this.dialogOpen = false;
        }
        this.message = StringTable.getString(122);
    }

    public final void showHelp() {
        this.message = StringTable.getString(128);
    }

    /**
     * Returns lastPlot to the empty, plowed stage 1, no longer waiting for a seed and fertilizable
     * again.
     */
    public final void markPlowed() {
        this.plots[this.lastPlot].setState(0);
        this.plots[this.lastPlot].setWaitingSeed(false);
        this.plots[this.lastPlot].setFertilizable(true);
        this.plots[this.lastPlot].setStage(1);
    }

    /**
     * A plot waiting for a seed handles fertilizer itself; otherwise growth is cut by a fifth.
     */
    public final void applyFertilizer() {
        if (this.plots[this.lastPlot].isWaitingSeed()) {
            this.plots[this.lastPlot].applyFertilizer();
        } else {
            // plotTimesLeft and plotGrowTimes are indexed in plot order; with a grow time of 100,
            // (int)(100 / 5.0f) = 20, so 70 seconds left becomes 50.
            FarmManager.plotTimesLeft[this.lastPlot] -= (int) (FarmManager.plotGrowTimes[this.lastPlot] / 5.0f);
            this.plots[this.lastPlot].setGrowth(FarmManager.plotGrowTimes[this.lastPlot], FarmManager.plotTimesLeft[this.lastPlot]);
        }
    }

    /**
     * These delegate to FarmPlot for lastPlot; the callers fire them after the matching action has
     * run.
     */
    public final void clearPests() {
        this.plots[this.lastPlot].clearPests();
    }

    public final void clearWeeds() {
        this.plots[this.lastPlot].setHasWeeds(false);
    }

    public final void showYield(int amount) {
        this.plots[this.lastPlot].showText(amount);
    }

    public final void setPlotState(int flag) {
        this.plots[this.lastPlot].setState(flag);
    }

    // Returns the grid cell {row, col} after the given one, or null when the layout is full
    private int[] nextCell(int row, int col) {
        if (col == -1) {
            return new int[]{this.plotLayout[0][0], this.plotLayout[0][1]};
        }
        int i = 0;
        while (i < this.plotLayout.length) {
            if (row >= this.plotLayout[i][0] && row < this.plotLayout[i][0] + this.plotLayout[i][2] && col >= this.plotLayout[i][1] && col < this.plotLayout[i][1] + this.plotLayout[i][3]) {
                // The layout is walked row by row inside each block; with block {10, 17, 3, 4},
                // cell {10, 20} goes to {11, 17} and {12, 20} goes to {10, 24}, the start of the
                // next block.
                if (col == this.plotLayout[i][1] + this.plotLayout[i][3] - 1) {
                    if (row == this.plotLayout[i][0] + this.plotLayout[i][2] - 1) {
                        if (i == this.plotLayout.length - 1) {
                            return null;
                        }
                        return new int[]{this.plotLayout[i + 1][0], this.plotLayout[i + 1][1]};
                    }
                    return new int[]{row + 1, this.plotLayout[i][1]};
                }
                return new int[]{row, col + 1};
            }
            ++i;
        }
        // A cell outside every block also gets null.
        return null;
    }

    /**
     * Refills menuActions from index 0 and resets the highlight to the first entry, so an earlier
     * menu never leaves entries behind.
     */
    private void buildMenu(FarmPlot source) {
        this.menuCount = 0;
        this.menuIndex = 0;
        if (Config.enabled) {
            // Cancel mode offers only action 11.
            if (cancelling) {
                this.menuActions[this.menuCount++] = 11;
                return;
            }
            // Placing offers actions 7 and 8, and also 9 unless the selected slot has type 4.
            if (placing) {
                this.menuActions[this.menuCount++] = 7;
                this.menuActions[this.menuCount++] = 8;
                if (this.slots[selectedSlot].getType() != 4) {
                    this.menuActions[this.menuCount++] = 9;
                    return;
                }
            } else {
                // The branches below are checked in order, so a ripe plot never offers fertilize;
                // every planted plot then gets dig (1) and unequip (10).
                if (source.isPlanted()) {
                    if (source.isRipe()) {
                        if (source.hasWeeds()) {
                            this.menuActions[this.menuCount++] = 5;
                        }
                        if (source.hasPests()) {
                            this.menuActions[this.menuCount++] = 4;
                        }
                        if (!source.isShowingText()) {
                            this.menuActions[this.menuCount++] = 6;
                        }
                    } else if (source.isFrameFive() || source.isFrameSix()) {
                        this.menuActions[this.menuCount++] = 0;
                    } else {
                        if (source.isReady()) {
                            this.menuActions[this.menuCount++] = 3;
                        }
                        if (source.hasWeeds()) {
                            this.menuActions[this.menuCount++] = 5;
                        }
                        if (source.hasPests()) {
                            this.menuActions[this.menuCount++] = 4;
                        }
                    }
                    this.menuActions[this.menuCount++] = 1;
                    this.menuActions[this.menuCount++] = 10;
                } else if (source.getStage() == 0) {
                    this.menuActions[this.menuCount++] = 0;
                } else if (source.getStage() == 1 && !source.isWaitingSeed()) {
                    this.menuActions[this.menuCount++] = 2;
                }
            }
        } else {
            // With Config.enabled false, the only choices are cancel, or harvest on a ripe plot.
            if (cancelling) {
                this.menuActions[this.menuCount++] = 11;
            } else if (source.isRipe()) {
                this.menuActions[this.menuCount++] = 6;
            }
        }
    }

    /**
     * Same as hasSelectedPlot, except that standing at the free-cell cursor (-2) does not count.
     */
    public final boolean hasSelection() {
        return this.selectedPlot != -1 && this.selectedPlot != -2 || this.placing || this.cancelling;
    }

    public final boolean isMenuOpen() {
        return this.menuOpen;
    }

    /**
     * While placing or cancelling, the menu ignores the plot, so null is passed.
     */
    public final void openMenu() {
        this.menuOpen = true;
        if (this.placing || this.cancelling) {
            this.buildMenu((FarmPlot) null);
        } else {
            this.buildMenu(this.plots[this.selectedPlot]);
        }
    }

    /**
     * Keys 14/4 and 15/6 move the highlight with wrap-around, 20 closes the menu, and 18 runs the
     * highlighted action; the result is a message to show, or null.
     */
    public final String handleMenuKey(int key) {
        if (this.menuActions == null) {
            return null;
        }
        String text;
        text = null;
        if (this.menuCount == 0) {
            this.menuOpen = false;
            return null;
        }
        if (key == 14 || key == 4) {
            --this.menuIndex;
            // With three entries, moving left from index 0 wraps to 2, and moving right from 2
            // wraps to 0.
            if (this.menuIndex < 0) {
                this.menuIndex = this.menuCount - 1;
            }
        } else if (key == 15 || key == 6) {
            ++this.menuIndex;
            if (this.menuIndex > this.menuCount - 1) {
                this.menuIndex = 0;
            }
        } else if (key == 20) {
            this.menuOpen = false;
            this.cancelling = false;
        } else if (key == 18) {
            switch (this.menuActions[this.menuIndex]) {
                // With Config.enabled set, the cancel is sent at once; otherwise the tool code is
                // queued for flushPending, and either way that tool's image switches to state 0.
                case 11:
                    if (Config.enabled) {
                        PacketSender.getInstance();
                        PacketSender.sendTradeCancel(this.actionType);
                    } else if (this.actionType == 1) {
                        this.pendingAmounts[this.pendingTools++] = 1;
                    } else if (this.actionType == 3) {
                        this.pendingAmounts[this.pendingTools++] = 3;
                    }
                    if (this.actionType == 1) {
                        this.toolStates[1] = 0;
                    } else if (this.actionType == 3) {
                        this.toolStates[3] = 0;
                    }
                    break;
                case 0:
                    this.plots[this.selectedPlot].plow();
                    break;
                case 1:
                    this.plots[this.selectedPlot].dig();
                    break;
                case 2: {
                    int[] missing;
                    // Images missing for the owned ids are requested before the grid is built.
                    if ((missing = imageBank.filterMissing(FarmManager.ownedIds)) != null) {
                        PacketSender.itemMode = 5;
                        PacketSender.getInstance();
                        PacketSender.sendBulkIds(missing);
                    }
                    if (FarmManager.ownedIds == null) {
                        this.message = StringTable.getString(108);
                        break;
                    } else {
                        // The array is sized to every owned entry but filled only with those that
                        // have a positive count, so it may end in nulls.
                        ShopItem[] items = new ShopItem[FarmManager.ownedIds.length];
                        int searchPos = 0;
                        for (int offset = 0; offset < FarmManager.ownedIds.length; offset++) {
                            if (FarmManager.ownedCounts[offset] > 0) {
                                items[searchPos++] = new ShopItem(FarmManager.ownedIds[offset],
                                        FarmManager.ownedNames[offset], 19, -1, -1, -1, -1, -1, null, null,
                                        -1, -1, -1, -1, FarmManager.ownedCounts[offset], "Farm", false);
                            }
                        }
                        if (searchPos == 0) {
                            this.message = StringTable.getString(108);
                            break;
                        } else {
                            // busy and awaitingChoice stay set until handleDialogKey confirms or
                            // cancels; plantCrop clears busy.
                            this.busy = true;
                            this.awaitingChoice = true;
                            this.pendingItem = 0;
                            this.dialog = new ItemGridMenu(0, items, true);
                            break;
                        }
                    }
                }
                case 3: {
                    int searchPos = 0;
                    // Actions 3, 4 and 5 each look for the first stored entry with kind code 7, 5
                    // or 6 that has stock left and take one from it; with none found, they return
                    // a message instead.
                    for (int offset = 0; offset < ((FarmManager.storedIds == null) ? 0 : FarmManager.storedIds.length); offset++) {
                        if (FarmManager.storedCounts[offset] == 7 && FarmManager.storedAmounts[offset] > 0) {
                            searchPos = 1;
                            FarmManager.storedAmounts[offset]--;
                            break;
                        }
                    }
                    if (searchPos != 0) {
                        this.plots[this.selectedPlot].fertilize();
                        this.plots[this.selectedPlot].setFertilizable(false);
                    } else {
                        text = StringTable.getString(114);
                    }
                    break;
                }
                case 4: {
                    int searchPos = 0;
                    for (int offset = 0; offset < ((FarmManager.storedIds == null) ? 0 : FarmManager.storedIds.length); offset++) {
                        if (FarmManager.storedCounts[offset] == 5 && FarmManager.storedAmounts[offset] > 0) {
                            searchPos = 1;
                            FarmManager.storedAmounts[offset]--;
                            break;
                        }
                    }
                    if (searchPos != 0) {
                        this.plots[this.selectedPlot].killPests();
                    } else {
                        text = StringTable.getString(113);
                    }
                    break;
                }
                case 5: {
                    int searchPos = 0;
                    for (int offset = 0; offset < ((FarmManager.storedIds == null) ? 0 : FarmManager.storedIds.length); offset++) {
                        if (FarmManager.storedCounts[offset] == 6 && FarmManager.storedAmounts[offset] > 0) {
                            searchPos = 1;
                            FarmManager.storedAmounts[offset]--;
                            break;
                        }
                    }
                    if (searchPos != 0) {
                        this.plots[this.selectedPlot].removeWeeds();
                    } else {
                        text = StringTable.getString(112);
                    }
                    break;
                }
                case 6: {
                    FarmPlot plot = this.plots[this.selectedPlot];

                    if (Config.enabled) {
                        plot.harvest();
                    } else {
                        // With Config.enabled false, the harvest is only queued by plot number and
                        // the plot is cleared locally; with it set, the plot harvests itself.
                        this.pendingIds[this.pendingHarvests++] = plot.getNumber();
                        plot.setState(-1);
                        plot.showText(-1);
                    }
                    break;
                }
                case 7: {
                    String prefix = StringTable.getString(88);
                    FarmSlot activeSlot = this.slots[selectedSlot];
                    // Needs bit 1 must be set; otherwise message 84 is shown.
                    if ((activeSlot.getNeeds() & 1) != 1) {
                        text = StringTable.getString(84);
                    } else
                        switch (activeSlot.getType()) {
                            case 1:
                                text = new StringBuffer().append(prefix).append(StringTable.getString(75)).toString();
                                // The slot is used only when the request amount for its type code
                                // is positive; findRequestAmount returns -1 for an unknown code,
                                // which also fails.
                                if (FarmManager.findRequestAmount(1) > 0) {
                                    FarmManager.markSlotUsed(activeSlot);
                                    text = null;
                                }
                                break;
                            case 2:
                                text = new StringBuffer().append(prefix).append(StringTable.getString(78)).toString();
                                if (FarmManager.findRequestAmount(2) > 0) {
                                    FarmManager.markSlotUsed(activeSlot);
                                    this.toolStates[0] = 1;
                                    text = null;
                                }
                                break;
                            case 3:
                                text = new StringBuffer().append(prefix).append(StringTable.getString(76)).toString();
                                if (FarmManager.findRequestAmount(3) > 0) {
                                    FarmManager.markSlotUsed(activeSlot);
                                    this.toolStates[2] = 1;
                                    text = null;
                                }
                                break;
                            case 4:
                                text = new StringBuffer().append(prefix).append(StringTable.getString(77)).toString();
                                if (FarmManager.findRequestAmount(4) > 0) {
                                    FarmManager.markSlotUsed(activeSlot);
                                    text = null;
                                }
                                break;
                            default:
                                text = StringTable.getString(92);
                                break;
                        }
                    break;
                }
                case 8: {
                    FarmSlot activeSlot = this.slots[selectedSlot];
                    boolean handled = false;
                    // Needs bits 4, 8 and 2 are handled in that order, with request codes 8, 9 and
                    // 10 and trade codes 2, 3 and 4; a later match replaces the text from an
                    // earlier one.
                    if ((activeSlot.getNeeds() & 4) == 4) {
                        handled = true;
                        activeSlot = this.slots[selectedSlot];
                        if ((activeSlot.getNeeds() & 4) != 4) {
                            text = StringTable.getString(85);
                        } else if (FarmManager.findRequestAmount(8) > 0) {
                            FarmSlot choice = activeSlot;
                            choice.clearStatus(FarmSlot.KIND_BOW);

                            PacketSender.getInstance();
                            PacketSender.sendTradeOffer(choice.getType(), choice.getId(), 2);
                            text = null;
                        } else {
                            text = StringTable.getString(89);
                        }
                    }
                    activeSlot = this.slots[selectedSlot];
                    if ((activeSlot.getNeeds() & 8) == 8) {
                        handled = true;
                        activeSlot = this.slots[selectedSlot];
                        if ((activeSlot.getNeeds() & 8) != 8) {
                            text = StringTable.getString(87);
                        } else if (FarmManager.findRequestAmount(9) > 0) {
                            FarmSlot swapSlot = activeSlot;
                            swapSlot.clearStatus(FarmSlot.KIND_SPEAR);

                            PacketSender.getInstance();
                            PacketSender.sendTradeOffer(swapSlot.getType(), swapSlot.getId(), 3);
                            text = null;
                        } else {
                            text = StringTable.getString(90);
                        }
                    }
                    activeSlot = this.slots[selectedSlot];
                    if ((activeSlot.getNeeds() & 2) == 2) {
                        handled = true;
                        activeSlot = this.slots[selectedSlot];
                        if ((activeSlot.getNeeds() & 2) != 2) {
                            text = StringTable.getString(86);
                        } else if (FarmManager.findRequestAmount(10) > 0) {
                            FarmSlot choice = activeSlot;
                            choice.clearStatus(FarmSlot.KIND_STAFF);

                            PacketSender.getInstance();
                            PacketSender.sendTradeOffer(choice.getType(), choice.getId(), 4);
                            text = null;
                        } else {
                            text = StringTable.getString(91);
                        }
                    }
                    // When none of the three bits is set, a fixed text is shown.
                    if (!handled) {
                        text = "Vật nuôi của bạn|không bị bệnh gì!";
                        break;
                    }
                    break;
                }
                case 9: {
                    FarmSlot targetSlot = this.slots[selectedSlot];
                    // Only a slot whose remaining seconds equal -1 can be accepted; any other
                    // value gives message 83.
                    if (targetSlot.getRemainingSeconds() == -1) {
                        PacketSender.getInstance();
                        PacketSender.sendTradeAccept(targetSlot.getType(), targetSlot.getId());
                        int targetId = targetSlot.getId();

                        for (int offset = 0; offset < this.slotTotal; offset++) {
                            if (this.slots[offset] == null || this.slots[offset].getId() != targetId) {
                                continue;
                            }
                            FarmSlot removed = this.slots[offset];
                            // Shifts the later slots left over the removed one so that the first
                            // slotTotal entries stay in order.
                            for (int searchPos = offset; searchPos < this.slotTotal - 1; searchPos++) {
                                this.slots[searchPos] = this.slots[searchPos + 1];
                            }
                            --this.slotTotal;
                            EntityRegistry.getInstance().removeObject(removed);
                            break;
                        }
                        this.placing = false;
                        text = null;
                    } else {
                        text = StringTable.getString(83);
                    }
                    break;
                }
                case 10:
                    PacketSender.getInstance();
                    PacketSender.sendUnequip(this.plots[this.selectedPlot].getNumber());
                    break;
                default:
                    break;
            }
            // Any confirmed action closes the menu, ends cancel mode and makes the current plot
            // the target of the callbacks.
            this.menuOpen = false;
            this.lastPlot = this.selectedPlot;
            this.cancelling = false;
        }
        return text;
    }

    /**
     * Draws a centered strip with one cell-sized icon per menu action above the bottom of the
     * screen, plus a box around the highlighted entry.
     */
    public final void paintMenu(Graphics g) {
        if (this.menuActions == null) {
            return;
        }
        if (this.menuCount == 0) {
            return;
        }
        // The subtraction binds before the shift: a screen 240 wide with three 24-pixel icons
        // gives (240 - 72) >> 1 = 84.
        int dx = GameData.screenWidth - this.menuCount * this.cellWidth >> 1;
        int dy = GameData.screenHeight - 150;
        // Four rounded rectangles, each inset from the one before, form the frame behind the
        // icons.
        g.setColor(10703104);
        g.fillRoundRect(dx - 10, dy - 10, this.menuCount * this.cellWidth + 20, this.cellHeight + 20, 15, 15);
        g.setColor(16750865);
        g.fillRoundRect(dx - 9, dy - 9, this.menuCount * this.cellWidth + 18, this.cellHeight + 18, 15, 15);
        g.setColor(16777215);
        g.fillRoundRect(dx - 6, dy - 6, this.menuCount * this.cellWidth + 12, this.cellHeight + 12, 15, 15);
        g.fillRoundRect(dx - 5, dy - 5, this.menuCount * this.cellWidth + 10, this.cellHeight + 10, 15, 15);
        int offset = 0;
        while (offset < this.menuCount) {
            switch (this.menuActions[offset]) {
                case 3:
                    this.cursorSprite.setFrame(8);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 4:
                    this.cursorSprite.setFrame(5);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 5:
                    this.cursorSprite.setFrame(7);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 6:
                    this.cursorSprite.setFrame(6);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 2:
                    this.cursorSprite.setFrame(9);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 0:
                    this.cursorSprite.setFrame(3);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 1:
                    this.cursorSprite.setFrame(4);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 7:
                    this.cursorSprite.setFrame(10);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 8:
                    this.cursorSprite.setFrame(11);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 9:
                    this.cursorSprite.setFrame(12);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 10:
                    this.cursorSprite.setFrame(13);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
                case 11:
                    this.cursorSprite.setFrame(6);
                    this.cursorSprite.setPosition(dx + offset * this.cellWidth, dy);
                    this.cursorSprite.paint(g);
                    break;
            }
            ++offset;
        }
        // The highlight box sits at the highlighted entry's slot in the strip.
        offset = dx + this.menuIndex * this.cellWidth;
        g.setColor(11162880);
        g.drawRoundRect(offset, dy, this.cellWidth, this.cellHeight, 5, 5);
    }

    public final boolean isDialogOpen() {
        return this.dialogOpen;
    }

    /**
     * Exceptions from the grid's paint are caught and printed, so a broken grid does not stop the
     * frame.
     */
    public final void paintPlot(Graphics g) {
        try {
            if (this.dialog != null) {
                this.dialog.paint(g);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Refreshes the grid entries for each given id, for example after requested images arrive.
     */
    public final void selectDialogItems(int[] ids) {
        if (this.dialog == null) {
            return;
        }
        int entry = 0;
        while (entry < ids.length) {
            this.dialog.refreshItemsOfType(ids[entry]);
            ++entry;
        }
    }

    /**
     * Input for the seed grid opened by action 2: movement keys go to the grid, 18 picks a seed
     * and 20 abandons the choice.
     */
    public final void handleDialogKey(int key) {
        if (this.dialog == null) {
            return;
        }

        switch (key) {
            case 14:
            case 4:
            case 15:
            case 6:
            case 12:
            case 2:
            case 13:
            case 8:
                this.dialog.handleKey(key);
                break;
            case 18:
                // the focused entry becomes the seed to plant
                this.pendingItem = this.dialog.getItemId();
                PacketSender.getInstance();
                // The server gets the 1-based plot number; the plot waits for the seed until
                // plantCrop completes it.
                PacketSender.sendItemSwap(this.selectedPlot + 1, this.pendingItem);
                plots[selectedPlot].setWaitingSeed(true);
                this.awaitingChoice = false;
                break;
            // Cancelling clears busy here, because plantCrop will not run.
            case 20:
                this.awaitingChoice = false;
                this.busy = false;
                this.dialog.reset();
                this.dialog = null;
                break;
        }

    }

    /**
     * Input for the grid from openDialog; if the grid is already gone, the dialog is marked closed
     * and the player is moved 20 pixels down.
     */
    public final void handleDialogEvent(int key) {
        if (this.dialog == null) {
            this.dialogOpen = false;

            GameScreen.player.setPosY(GameScreen.player.getY() + 20);
            return;
        }
        switch (key) {
            case 14:
            case 4:
            case 15:
            case 6:
            case 12:
            case 2:
            case 13:
            case 8:
                this.dialog.handleKey(key);
                break;
        }

        // openDialog puts 16 in the same ShopItem constructor position where owned entries use 19
        // and stored or crop entries use 18, and an icon of 16 marks an entry as accepted.
        this.dialogState = this.dialog.getItemIcon();
        this.dialogAccepted = (this.dialogState == 16);

        switch (key) {
            case 18:
                // Confirming sends an equip request for an ordinary entry and stores its id in
                // pendingSeed for clearSeedFlag; for an accepted entry it sends a remove request
                // and stores the id in pendingReward.
                if (!this.dialogAccepted) {
                    this.pendingSeed = this.dialog.getItemId();
                    PacketSender.getInstance();
                    PacketSender.sendEquip(this.pendingSeed);
                } else {
                    this.pendingReward = this.dialog.getItemId();
                    PacketSender.getInstance();
                    PacketSender.sendRemoveItem(this.pendingReward);
                }
                break;
            case 20:
                this.dialogOpen = false;
                this.dialog.reset();
                this.dialog = null;
                break;
        }

    }

    public final boolean isOnDiamond() {
        return this.selectedPlot == -2;
    }

    /**
     * Draws the plots, then the free-cell marker, the blinking selector with its bubble or
     * progress bar, and finally the four tool images, all shifted by the map's scroll offset.
     */
    public final void paint(Graphics g) {
        int offset = 0;
        if (this.plots != null) {
            offset = 0;
            while (offset < this.plotCount) {
                if (this.plots[offset] != null) {
                    this.plots[offset].paint(g);
                }
                ++offset;
            }
        }
        if (this.cursorSprite != null) {
            if (this.cursorX != -1 && this.cursorY != -1) {
                this.cursorSprite.setPosition(this.cursorX + GameScreen.instance.mapView.getOffsetX(),
                        this.cursorY + GameScreen.instance.mapView.getOffsetY());
                this.cursorSprite.setFrame(0);
                this.cursorSprite.paint(g);
            }
            // The selector is drawn over the free cell, the placing slot or the selected plot, in
            // that order of precedence.
            if (this.selectedPlot != -1 || this.placing) {
                if (this.selectedPlot == -2) {
                    this.cursorSprite.setPosition(this.cursorX + GameScreen.instance.mapView.getOffsetX(),
                            this.cursorY + GameScreen.instance.mapView.getOffsetY() - 10);
                    // When the bubble is up, diamondImage is drawn over its middle, two cells
                    // above the cursor.
                    if (this.bubbleShown) {
                        this.speechBubble.paint(g,
                                this.cursorX + GameScreen.instance.mapView.getOffsetX(),
                                this.cursorY + GameScreen.instance.mapView.getOffsetY() - this.cellHeight);
                        g.drawImage(FarmManager.diamondImage, this.cursorX
                                        + GameScreen.instance.mapView.getOffsetX() + this.speechBubble.bubbleW / 2 - 5,
                                this.cursorY + GameScreen.instance.mapView.getOffsetY() - (this.cellHeight << 1) - 4, 0);
                    }
                } else if (this.placing) {
                    if (this.slots != null && this.slots[selectedSlot] != null) {
                        this.cursorSprite.setPosition(this.slots[selectedSlot].getX()
                                + GameScreen.instance.mapView.getOffsetX() + (this.slots[selectedSlot].getWidth() >> 1) - 10,
                                this.slots[selectedSlot].getY() + GameScreen.instance.mapView.getOffsetY() - 30);
                    }
                } else {
                    this.cursorSprite.setPosition(this.plots[this.selectedPlot].getX()
                                    + GameScreen.instance.mapView.getOffsetX(),
                            this.plots[this.selectedPlot].getY() + GameScreen.instance.mapView.getOffsetY() - 10);
                }
                // Alternates frames 1 and 2 every 5 ticks: ticks 0 to 4 use frame 2 and ticks 5 to
                // 9 use frame 1.
                if (this.animTick % 10 >= 5) {
                    this.cursorSprite.setFrame(1);
                } else if (this.animTick % 10 < 5) {
                    this.cursorSprite.setFrame(2);
                }
                this.cursorSprite.paint(g);
                // The progress bar belongs to real plots only, not to the free-cell spot.
                if (this.selectedPlot >= 0) {
                    this.plots[this.selectedPlot].paintBar(g, GameScreen.instance.mapView.getOffsetX(),
                            GameScreen.instance.mapView.getOffsetY());
                }
            }
            if (!this.bubbleShown) {
                this.speechBubble.paint(g, this.cursorX + GameScreen.instance.mapView.getOffsetX(),
                        this.cursorY + GameScreen.instance.mapView.getOffsetY());
            }
        }
        // The toolStates value picks the column, so the same tool switches between its two images.
        if (this.toolImages[0][this.toolStates[0]] != null) {
            g.drawImage(this.toolImages[0][this.toolStates[0]],
                    471 + GameScreen.instance.mapView.getOffsetX(), 150 + GameScreen.instance.mapView.getOffsetY(), 0);
        }
        if (this.toolImages[1][this.toolStates[1]] != null) {
            g.drawImage(this.toolImages[1][this.toolStates[1]], GameState.coopPosition.x
                            + GameScreen.instance.mapView.getOffsetX(), GameState.coopPosition.y + GameScreen.instance.mapView.getOffsetY(),
                    0);
        }
        if (this.toolImages[2][this.toolStates[2]] != null) {
            g.drawImage(this.toolImages[2][this.toolStates[2]], 624
                    + GameScreen.instance.mapView.getOffsetX(), 96 + GameScreen.instance.mapView.getOffsetY(), 0);
        }
        if (this.toolImages[3][this.toolStates[3]] != null) {
            g.drawImage(this.toolImages[3][this.toolStates[3]], GameState.bucketPosition.x
                            + GameScreen.instance.mapView.getOffsetX(), GameState.bucketPosition.y + GameScreen.instance.mapView.getOffsetY(),
                    0);
        }
    }

    /**
     * Counts any selection, including the free-cell spot.
     */
    public final boolean hasSelectedPlot() {
        return this.selectedPlot != -1 || this.placing || this.cancelling;
    }

    /**
     * Only a real plot has a message to draw.
     */
    public final void paintSelectedPlot(Graphics g) {
        if (this.selectedPlot >= 0) {
            this.plots[this.selectedPlot].paintMessage(g, GameScreen.instance.mapView.getOffsetX(),
                    GameScreen.instance.mapView.getOffsetY());
        }
    }

    // Returns -2 when (x, y) is beside the new-plot cursor, the index of the plot beside it, or -1
    private static int indexUnderSprite(FarmPlot[] plots, int x, int y, int cursorX, int cursorY, int cellWidth,
            int cellHeight, int plotCount) {
        if (plots == null) {
            return -1;
        }
        // A target is hit only from the half-cell strips to its left and right, strictly inside
        // its rows; with 24-pixel cells and a target at x = 408, x must be 397 to 407 or 433 to
        // 443.
        if (x < cursorX && x > cursorX - (cellWidth >> 1) && y > cursorY && y < cursorY + cellHeight
                || x < cursorX + (3 * cellWidth >> 1) && x > cursorX + cellWidth && y > cursorY
                && y < cursorY + cellHeight) {
            return -2;
        }
        // The free cell is checked before the plots, and the first plot that matches wins.
        for (int index = 0; index < plotCount; index++) {
            if (x < plots[index].getX() && x > plots[index].getX() - (cellWidth >> 1) && y > plots[index].getY()
                    && y < plots[index].getY() + cellHeight || x < plots[index].getX() + (3 * cellWidth >> 1)
                    && x > plots[index].getX() + cellWidth && y > plots[index].getY()
                    && y < plots[index].getY() + cellHeight) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Per-frame logic: it updates plot draw positions, picks the target beside the player, manages
     * the menu and selection, updates the slots, shows or hides the bubble, and fires the timed
     * event.
     */
    public final void update() {
        int test = 0;
        if (this.plots != null) {
            test = 0;
            while (test < this.plotCount) {
                this.plots[test].setDrawPosition(GameScreen.instance.mapView.getOffsetX(), GameScreen.instance.mapView.getOffsetY());
                ++test;
            }
        }
        // The test point is offset (11, 34) from the player's position.
        test = FarmManager.indexUnderSprite(this.plots, GameScreen.getPlayer().getX() + 11,
                GameScreen.getPlayer().getY() + 34, this.cursorX, this.cursorY, this.cellWidth,
                this.cellHeight, this.plotCount);
        // Clears the highlight on the old plot when the target changes.
        if (this.selectedPlot >= 0 && test != this.selectedPlot) {
            this.plots[this.selectedPlot].setSelected(false);
        }
        // Unless placing or cancelling, the menu closes when the target changes or is the free
        // cell or nothing.
        if (!this.placing && !this.cancelling && (test != -1 && test != this.selectedPlot || test == -1 || test == -2)) {
            this.menuOpen = false;
        }
        this.selectedPlot = test;
        // With Config.enabled false, only a planted ripe plot can be selected, and none once the
        // event has been sent.
        if (!Config.enabled && this.selectedPlot >= 0) {
            if (this.plots[this.selectedPlot].isPlanted()) {
                if (!this.plots[this.selectedPlot].isRipe() || this.eventSent) {
                    this.selectedPlot = -1;
                }
            } else {
                this.selectedPlot = -1;
            }
        }
        if (this.selectedPlot != -1 || this.placing) {
            ++this.animTick;
            if (this.animTick > 10005) {
                this.animTick = 0;
            }
            if (this.selectedPlot >= 0) {
                this.plots[this.selectedPlot].setSelected(true);
            }
        }
        if (this.slots != null) {
            test = 0;
            while (test < this.slotTotal) {
                if (this.slots[test] != null) {
                    this.slots[test].update(GameScreen.instance.mapView);
                }
                ++test;
            }
        }
        // The bubble text is set only when the player first arrives at the free cell, not on every
        // frame.
        if (this.selectedPlot == -2) {
            if (!this.bubbleShown) {
                this.bubbleShown = true;
                this.speechBubble.setVisible(true);
                this.speechBubble.setText(new StringBuffer().append(FarmManager.maxValue).append("    ").toString());
            }
        } else {
            this.bubbleShown = false;
            this.speechBubble.setVisible(false);
        }
        // Fires once, after something has been queued, if timedEvent was set in initialize;
        // flushPending then stays silent.
        if (!this.eventSent && this.timedEvent && (this.pendingTools > 0 || this.pendingHarvests > 0)) {
            this.message = StringTable.getString(245);
            this.eventSent = true;
            PacketSender.getInstance();
            PacketSender.sortItems();
        }
    }

    /**
     * Adds an empty stage-0 plot at the cursor cell and moves the cursor on; nothing happens once
     * 60 plots exist.
     */
    public final void addPlot() {
        if (this.plotCount >= 60) {
            return;
        }
        this.plots[this.plotCount] = new FarmPlot(0, this.cellWidth, this.cellHeight, this.plotCount + 1, -1);
        this.plots[this.plotCount].setStage(0);
        this.plots[this.plotCount++].setPosition(this.cursorX, this.cursorY);
        int[] nextCoord;
        // The pixel position is turned back into a cell by integer division; y = 245 with 24-pixel
        // cells gives row 245 / 24 = 10, since the added 5 is smaller than a cell.
        if ((nextCoord = this.nextCell(this.cursorY / this.cellHeight, this.cursorX / this.cellWidth)) != null) {
            this.cursorX = 0 + nextCoord[1] * this.cellWidth;
            this.cursorY = 0 + nextCoord[0] * this.cellHeight + 5;
        } else {
            this.cursorX = -1;
            this.cursorY = -1;
        }
    }

    /**
     * Builds one grid from the owned, stored and crop lists followed by the given entries, after
     * asking for any missing images.
     */
    public final void openDialog(int[] ids, String[] names, int[] ownerTypes, int[] prices) {
        int length1 = 0;
        int length2 = 0;
        int length3 = 0;
        int length4 = 0;
        int total = 0;
        length1 = ids == null ? 0 : ids.length;
        length2 = FarmManager.ownedIds == null ? 0 : FarmManager.ownedIds.length;
        length3 = FarmManager.storedIds == null ? 0 : FarmManager.storedIds.length;
        length4 = FarmManager.cropIds == null ? 0 : FarmManager.cropIds.length;
        // An empty source in every list shows message 109 and opens nothing.
        if ((total = length2 + length3 + length4 + length1) == 0) {
            this.message = StringTable.getString(109);
            return;
        }
        // The ids are joined in the order owned, stored, crop, then the given ones, so the image
        // request covers them all.
        int[] allIds = new int[total];
        if (length2 > 0) {
            System.arraycopy(FarmManager.ownedIds, 0, allIds, 0, length2);
        }
        if (length3 > 0) {
            System.arraycopy(FarmManager.storedIds, 0, allIds, length2, length3);
        }
        if (length4 > 0) {
            System.arraycopy(FarmManager.cropIds, 0, allIds, length2 + length3, length4);
        }
        if (length1 > 0) {
            System.arraycopy(ids, 0, allIds, length2 + length3 + length4, length1);
        }
        int[] missing;
        if ((missing = FarmManager.imageBank.filterMissing(allIds)) != null) {
            PacketSender.itemMode = 6;
            PacketSender.getInstance();
            PacketSender.sendBulkIds(missing);
        }
        ShopItem[] items;
        int index2 = 0;
        // Sized for every entry; entries with a zero count are skipped, so the array may end in
        // nulls.
        items = new ShopItem[total];
        index2 = 0;
        int offset = 0;
        while (offset < length2) {
            if (FarmManager.ownedCounts[offset] > 0) {
                items[index2++] = new ShopItem(FarmManager.ownedIds[offset],
                        FarmManager.ownedNames[offset], 19, -1, -1, -1, -1, -1, null, null, -1, -1, -1, -1,
                        FarmManager.ownedCounts[offset], "Farm", false);
            }
            ++offset;
        }
        offset = 0;
        while (offset < length3) {
            if (FarmManager.storedAmounts[offset] > 0) {
                items[index2++] = new ShopItem(FarmManager.storedIds[offset],
                        FarmManager.storedNames[offset], 18, -1, -1, -1, -1, -1, null, null, -1, -1, -1, -1,
                        FarmManager.storedAmounts[offset], "Farm", false);
            }
            ++offset;
        }
        offset = 0;
        while (offset < length4) {
            if (FarmManager.requestAmounts[offset] > 0) {
                items[index2++] = new ShopItem(FarmManager.cropIds[offset],
                        FarmManager.cropNames[offset], 18, -1, -1, -1, -1, -1, null, null, -1, -1, -1, -1,
                        FarmManager.requestAmounts[offset], "Farm", false);
            }
            ++offset;
        }
        offset = 0;
        // The given entries are added whatever their amounts, with prices and owner types at the
        // same index.
        while (offset < length1) {
            items[index2++] = new ShopItem(ids[offset], names[offset], 16, -1, -1, -1, -1, -1,
                    null, null, -1, -1, prices[offset], -1, ownerTypes[offset], "Farm", false);
            ++offset;
        }
        // This catches the case where every list entry had a zero count and no entries were given.
        if (index2 == 0) {
            this.message = StringTable.getString(109);
            return;
        }
        // Sets dialogOpen, which the seed grid from action 2 does not.
        this.dialog = new ItemGridMenu(0, items, true);
        this.dialogOpen = true;
    }

    public final void showError() {
        this.message = StringTable.getString(111);
    }

    public final int getSlotCount() {
        return this.slotTotal;
    }

    /**
     * Throws if the index is outside the slots array; a null entry is a slot skipped in
     * initialize.
     */
    public final boolean hasSlot(int flag) {
        return this.slots[flag] != null;
    }

    public final FarmSlot getSlot(int index) {
        return this.slots[index];
    }

    /**
     * Clears the sword status locally and sends a trade offer with code 1; menu action 8 sends
     * codes 2 to 4.
     */
    private static void markSlotUsed(FarmSlot slot) {
        slot.clearStatus(FarmSlot.KIND_SWORD);

        PacketSender.getInstance();
        PacketSender.sendTradeOffer(slot.getType(), slot.getId(), 1);
    }

    public final boolean isToolOn(byte i) {
        return this.toolStates[i] == 1;
    }

    /**
     * Returns the amount for the first matching code, or -1 when the code is absent or the table
     * is null.
     */
    private static int findRequestAmount(int pos) {
        int i = FarmManager.requestIds == null ? 0 : FarmManager.requestIds.length;
        int index = 0;
        while (index < i) {
            if (pos == FarmManager.requestIds[index]) {
                return FarmManager.requestAmounts[index];
            }
            ++index;
        }
        return -1;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(String str) {
        this.message = str;
    }

    /**
     * Sends the queued cancels and harvests, unless timedEvent is set; update then fires the event
     * instead.
     */
    public final void flushPending() {
        if (this.timedEvent) {
            return;
        }
        if (this.pendingTools > 0) {
            PacketSender.getInstance();
            PacketSender.sendItemList(Config.selectedId, this.pendingAmounts, this.pendingTools);
        }
        if (this.pendingHarvests > 0) {
            PacketSender.getInstance();
            PacketSender.sendIdList(Config.selectedId, this.pendingIds, this.pendingHarvests);
        }
    }

    /**
     * Releases every slot and plot, clears the lists and the static input arrays, and drops the
     * instance so that the next getInstance builds a new one.
     */
    public final void release() {
        if (instance == null) {
            return;
        }
        int i = 0;
        if (this.slots != null) {
            while (i < this.slotTotal) {
                if (this.slots[i] != null) {
                    this.slots[i].release();
                }
                ++i;
            }
        }
        this.slots = null;
        this.toolImages = null;
        this.toolStates = null;
        if (this.plots != null) {
            i = 0;
            // Walks all 60 plot entries rather than plotCount, skipping nulls.
            while (i < 60) {
                if (this.plots[i] != null) {
                    this.plots[i].release();
                }
                ++i;
            }
        }
        this.plots = null;
        this.topItemsImage = null;
        this.cursorSprite = null;
        this.menuActions = null;
        if (this.dialog != null) {
            this.dialog.reset();
        }
        this.dialog = null;
        this.idList.removeAllElements();
        this.idList = null;
        this.imageList.removeAllElements();
        this.imageList = null;
        this.message = null;
        this.speechBubble = null;
        FarmManager.itemIds = null;
        FarmManager.itemTypes = null;
        FarmManager.slotIds = null;
        FarmManager.itemStates = null;
        FarmManager.itemFlags = null;
        FarmManager.itemCounts = null;
        FarmManager.spawnIds = null;
        FarmManager.spawnFlags = null;
        FarmManager.plotGrowTimes = null;
        FarmManager.plotTimesLeft = null;
        FarmManager.ownedIds = null;
        FarmManager.ownedNames = null;
        FarmManager.ownedCounts = null;
        FarmManager.storedIds = null;
        FarmManager.storedNames = null;
        FarmManager.storedCounts = null;
        FarmManager.storedAmounts = null;
        FarmManager.cropIds = null;
        FarmManager.cropNames = null;
        FarmManager.requestIds = null;
        FarmManager.requestAmounts = null;
        FarmManager.instance = null;
    }

    /**
     * State flags read by callers: awaitingChoice while the seed grid waits for a pick, eventSent
     * once the timed event has fired, busy until planting ends, and dialogAccepted for the last
     * highlighted entry in openDialog's grid.
     */
    public final boolean isAwaitingChoice() {
        return awaitingChoice;
    }

    public final boolean isEventSent() {
        return eventSent;
    }

    public final boolean isBusy() {
        return busy;
    }

    public final boolean isDialogAccepted() {
        return dialogAccepted;
    }
}
