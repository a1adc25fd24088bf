/*
 * Runs the map-play screen: init builds the map view, the local avatar from the static profile
 * fields and a stage handler chosen by the map id, then update advances the world once per tick,
 * paint draws it in layers, and handleKey sends each key to whichever panel is active. Two
 * integers drive everything: mode picks which panel receives keys and is painted, and menuState
 * picks the soft-key labels through updateSoftKeys and marks the bus intro (0) and outro (4).
 * Server replies come back through the public open and show methods, which install a panel and set
 * both integers. destroy releases the panels, images and singletons, and sets disposed so later
 * ticks and paints return at once.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor publishes itself through the static instance field. Static helpers such as
 * leaveSeat, setHitEffect and updateScoreLabel work on the static player and registries, so they
 * can be called without a reference to the screen. init must run before update, paint or
 * handleKey, because those dereference mapView, player, messageBox and the panels that init
 * creates.
 */
public final class GameScreen extends Core.BaseScreen {
    /**
     * Set first thing in destroy. update and paint test it again after steps that call out to
     * other code, so that if destroy has run during the same tick or frame, the rest of the work
     * is skipped rather than touching released objects.
     */
    private boolean disposed = false;
    /**
     * -1 means free walking with the main soft keys, 0 means the bus is bringing the player in,
     * and 4 means the bus is taking the player away. Every other value chooses a label set in
     * updateSoftKeys, and a few also choose what paint draws (1 draws the action popup; 14, 16,
     * 17, 19 and 43 keep the friend list drawn).
     */
    int menuState = -1;
    /**
     * Saved by setMenuState and enterSlotConfirmState just before menuState changes. Text dialogs
     * in modes 5 and 14 and the notice states 46 and 47 restore it on close.
     */
    private int menuStateBeforePopup = -1;
    /**
     * 1 is free walking, where direction keys move the avatar and other keys open menus or start
     * chat. 7 is a message box waiting for the right soft key. Most other values name one panel
     * that handleKey feeds and paint draws.
     */
    int mode = 1;
    /**
     * Saved by setMode, enterSeatMode and openConfirmMenu. Besides being the return target, it is
     * read as data. Mode 6 uses it to decide which shop the confirmed purchase belongs to, and
     * mode 14 uses it to choose who receives the typed message.
     */
    private int previousMode = 1;
    public static GameScreen instance;
    public MessageBox messageBox = null;
    public static Pet2 player;
    /**
     * An index into PetManager's list set by findNearestPlayer. It is not a user id: the id sent
     * to the server is nearbyPlayerUid.
     */
    public int nearestPlayerId = 0;
    /**
     * The static profile fields below are filled before init and copied into a new avatar there.
     * init works on local copies, so the clamping of a negative face or class, or an empty name,
     * never writes back into these fields.
     */
    public static String playerName;
    public static int playerId;
    public static byte playerClass;
    public static byte playerRace;
    public static int playerFace;
    public static int playerLevel = 0;
    public static int playerExperience = 0;
    public static int playerType;
    public static int hairStyle;
    public static int armorId;
    public static int shieldId;
    public static int weaponId;
    public static int helmetId;
    public static int shoesId;
    public static int glovesId;
    public static int petLevel = 0;
    /**
     * Passed to player.startTraining in init when positive.
     */
    public static int countLeft = 0;
    public static byte hairColor;
    /**
     * Action 54 in the popup is refused when this is above 80.
     */
    public static int staminaPercent;
    public static byte shirtColor;
    public static byte clothesColor;
    /**
     * Copied into the avatar's hp in init. Action 54 is refused when it is below 5.
     */
    public static int health;
    public static int maxHealth = 100;
    public static byte petType;
    public static int petVisibility;
    /**
     * Sent to the server when the player leaves by an exit or by the logout command. The teleport
     * menu keeps only its hundreds and above as the map base. For example, 20345 becomes 20300
     * before the chosen slot is added.
     */
    public static int exitEventId;
    public static int userId;
    public static int zoneId;
    public static boolean claimable;
    /**
     * The two gift icons are loaded once into static fields and drawn at the top-left corner while
     * countdownMillis is not negative. hopActive selects the masked version.
     */
    private static Image hopMaskImage = null;
    private static Image hopImage = null;
    public static boolean hopActive = false;
    private boolean giftCodeMode = false;
    /**
     * A negative value hides the countdown and gift icon. Otherwise paint measures elapsed time
     * from startTime and sends the claim once, guarded by countdownFinished, when the time has run
     * out.
     */
    public static long countdownMillis = -1L;
    public static long startTime = System.currentTimeMillis();
    public static boolean countdownFinished = false;
    public GridSize mapView;
    /**
     * Taken from GameState.actorLayer in init. It is updated with the player each tick and drawn
     * in two passes, inactive under the objects and active above them.
     */
    private NpcManager actorLayer;
    /**
     * Copied from GameState.currentMapId in init. It chooses the stage handler and stage-specific
     * behaviour: 202, 203 and 204 are seat rooms managed by SlotManager, 500 uses the Config
     * panels, 501 uses FarmManager, and 800, 700, 900 and 301 get a fixed camera.
     */
    public int stageType = 0;
    /**
     * Half the screen size. moveStep scrolls the map when the avatar comes within 4 pixels of this
     * point, so the avatar stays near the middle of the screen.
     */
    private int centerX;
    private int centerY;
    private boolean debugVisible = false;
    private ActionPopup actionPopup = null;
    private boolean dialogOpen = false;
    private TextBox inputDialog = null;
    private static Image effectImage = null;
    public static MapMarkers wayController = null;
    private TeleportGrid teleportMenu = null;
    public ItemGridMenu itemMenu = null;
    public ShopScreen salonMenu = null;
    private InventoryScreen inventoryScreen = null;
    private int selectItemId = -1;
    private EventListPanel mailbox = null;
    private ChoiceMenu choiceMenu = null;
    private ScrollList textBox = null;
    private ItemGridMenu listMenu = null;
    private ChoiceMenu categoryMenu = null;
    private ChoiceMenu paymentMenu = null;
    private ChoiceMenu confirmMenu = null;
    private ScrollList noticeBox = null;
    private String cardSerial = null;
    private ItemGridMenu otherItemMenu = null;
    private OptionsMenu optionsMenu = null;
    private RoomListPanel roomList = null;
    /**
     * chaseX and chaseY are a snapshot of the target's position taken when the chase starts. They
     * are not updated if the target moves.
     */
    private static int chaseX;
    private static int chaseY;
    /**
     * While true, update walks the avatar toward chaseX and chaseY whenever no direction key is
     * held. Any key press in handleKey cancels it.
     */
    public static boolean chasing = false;
    /**
     * Set only by action 53. It marks a chase whose arrival next to the nearest player sends a
     * friend-add request. update clears it once chasing has stopped.
     */
    private static boolean chaseTargetSet = false;
    /**
     * Stops repeated seat requests while the avatar keeps standing on a chair in a seat room. This
     * class only sets it.
     */
    public static boolean seatRequested = false;
    public static String giftName = "";
    /**
     * The gift text rises one pixel per painted frame. It hides itself after 29 frames, when
     * floatingTextTimer passes 27.
     */
    private boolean floatingTextVisible = false;
    private int floatingTextTimer = 0;
    private int floatingTextX;
    private int floatingTextY;
    /**
     * Set through enableLeaveOnEnd. When mode 7's message is dismissed, a withdraw request is sent
     * once and the flag is cleared.
     */
    private boolean leaveOnEnd = false;
    public static int scoreDisplay = 0;
    public static boolean hasBuyMenu = true;
    public static boolean hasSellMenu = true;
    public static boolean hasCraftMenu = true;
    /**
     * The score label created in init at scorePosition shifted by 14 and 16. updateScoreLabel
     * finds it again by those same coordinates.
     */
    private TextLabel floatingLabel = null;
    /**
     * Damage text set by showHitText. It rises one pixel per update tick from the avatar's
     * position and turns off once it is more than 20 pixels above its start.
     */
    private boolean hitTextActive;
    private int hitTextY;
    private int hitTextX;
    private int hitTextStopY;
    private String hitText;
    private int lastActionResult = -1;
    private int teleportSlot = -1;
    /**
     * The avatar position taken just before each move attempt. Collision checks run from it, and
     * the hidden-player effect is drawn there.
     */
    private int lastPlayerX = 0;
    private int lastPlayerY = 0;
    /**
     * Bus animation state. busX is the bus's screen x, which starts at the right edge. busPhase 1
     * is the slow stop at mid-screen, busTimer counts those slow ticks, and busArrived keeps the
     * stop from starting twice.
     */
    private Image busImage = null;
    private int busX = 0;
    private byte busTimer = 0;
    private byte busPhase = 0;
    private boolean busArrived = false;
    /**
     * Index of the exit marker the avatar touched this tick, or negative when none was touched.
     */
    private int exitSpotIndex = -1;
    /**
     * Index of the chair hit box the avatar stands in this tick, or negative when none.
     */
    private int chairIndex = -1;
    /**
     * Chosen by stageType in init; stage types not listed in the switch assign none. update hands
     * it the index of any exit marker touched, except marker 0 in free walking mode, which starts
     * the bus outro.
     */
    private SelectionListener stageHandler;
    /**
     * Shared by every hidden character drawn in paint. All of them animate in step, and a single
     * timer counts toward unhiding whichever one is drawn when it passes 20.
     */
    private int effectFrame = 0;
    private int effectTimer = 0;
    private static Image symbolImage = null;
    /**
     * Written by findNearestPlayer. When hasNearbyPlayer is true, paint draws a marker above
     * nearbyPlayerX and nearbyPlayerY, and popup actions 50 to 55 use nearbyPlayerUid.
     */
    public boolean hasNearbyPlayer = false;
    public int nearbyPlayerX = -1;
    public int nearbyPlayerY = -1;
    public int nearbyPlayerUid = -1;
    /**
     * Left, centre and right soft-key captions. updateSoftKeys rewrites them, and paint draws them
     * along the bottom bar.
     */
    private String[] softKeyLabels = {".", ".", "."};
    /**
     * The font height plus 10 pixels. Captions are drawn 5 pixels below the top of this bar, and
     * the teleport grid is given this height.
     */
    private int softKeyBarHeight;
    private boolean softKeysVisible;
    private Image msgImage;
    /**
     * The counter behind everyFrames, shared by every caller in paint.
     */
    private int blinkCounter;
    /**
     * Set by setDebugText as "first+second%". For example, 5 and 40 give "5+40%". It is drawn
     * outlined at the top-right corner on every frame.
     */
    private String debugText;
    /**
     * Kept by openNotice so that state 44 can show the title and body after the first page is
     * confirmed.
     */
    private String noticeTitle;
    private String noticeBody;
    private boolean noticeClosable;
    /**
     * Used only on stage 1. eventOverlay is the sprite the avatar must stand on when a key is
     * released, and eventStart allows that check only when the player's kind is 1.
     */
    private Image eventImage;
    private boolean eventStart;
    private AnimatedSprite eventOverlay;
    private boolean eventDone;

    /**
     * Publishes this object as the shared instance and draws the level and experience text.
     * Resources are not loaded here: init does that.
     */
    public GameScreen(int screenId) {
        softKeyBarHeight = Farm.fontA.getHeight() + 10;
        softKeysVisible = true;
        msgImage = null;
        blinkCounter = 0;
        debugText = "";
        eventImage = null;
        eventStart = false;
        eventOverlay = null;
        eventDone = false;
        instance = this;
        // For example, playerLevel 12 and playerExperience 30 show "12+30%" at the top right.
        setDebugText(playerLevel, playerExperience);
    }

    /**
     * Builds everything one map visit needs. The order matters: the map view must exist before the
     * avatar is placed in its coordinates, the avatar before its inventory screen and registry
     * entry, and the stage handler before update can hand it exit markers.
     */
    public final void init() {
        countdownFinished = false;
        disposed = false;
        // Panels are created before anything that might show a message or paint, because update
        // and paint call messageBox and textBox without null checks.
        textBox = new ScrollList();
        optionsMenu = new OptionsMenu();
        messageBox = new MessageBox(GameData.screenWidth, GameData.screenHeight);
        mailbox = new EventListPanel();
        stageType = GameState.currentMapId;
        wayController = new MapMarkers(stageType);
        // The stored route-display choice. A negative stored value falls back to 1.
        wayController.displayMode = RecordStorage.readInt("showway");
        if (wayController.displayMode < 0) {
            wayController.displayMode = 1;
        }
        // With a spawn point, the map files come from GameState, where prepareMapTransfer stored
        // them. Otherwise the row for stageType is looked up in MapData.mapTable, with column 1 as
        // tile file, column 2 as data file and column 3 as object file, which
        // GameState.resolvePath resolves.
        if (GameState.useSpawnPoint) {
            mapView = new GridSize(GameState.mapTileFile, GameState.mapDataFile, GameState.mapObjectFile);
        } else {
            int mapIndex = findMapIndex(stageType);
            String objectFile = GameState.resolvePath(MapData.mapTable[mapIndex][3]);
            mapView = new GridSize(MapData.mapTable[mapIndex][1], MapData.mapTable[mapIndex][2], objectFile);
        }
        // The four special stage types and GameState.fixedView keep the camera still. Every other
        // map scrolls with the avatar through moveStep.
        if (stageType != 800 && stageType != 700 && stageType != 900 && stageType != 301 && !GameState.fixedView) {
            mapView.setScrollable(true);
        } else {
            mapView.setScrollable(false);
        }
        EntityRegistry.getInstance().load();
        // Without a spawn point, menuState 0 makes update play the bus intro before the player can
        // move. With a spawn point, the player starts free to walk.
        if (GameState.useSpawnPoint) {
            menuState = -1;
        } else {
            menuState = 0;
        }
        actorLayer = GameState.actorLayer;
        GameState.prepare();
        setArea(GameData.screenWidth, GameData.screenHeight, 0);
        mapView.setViewport(0, 0, areaWidth, areaHeight, GameData.screenWidth, GameData.screenHeight);
        // The map scrolls 4 pixels per step, which matches the 4-pixel band around the centre that
        // moveStep uses.
        mapView.setScrollStepX(4);
        mapView.setScrollStepY(4);
        if (GameState.useSpawnPoint) {
            mapView.centerOn(GameState.spawnX, GameState.spawnY);
        } else {
            mapView.centerDefault();
        }
        // work on copies so the static profile values stay untouched
        byte cls = playerClass;
        String name = playerName;
        int id = playerId;
        int face = playerFace;
        int gloves = glovesId;
        int shield = shieldId;
        int armor = armorId;
        byte race = playerRace;
        int hair = hairStyle;
        int shoes = shoesId;
        int helmet = helmetId;
        int weapon = weaponId;
        int level = petLevel;
        int count = countLeft;
        // Negative face and class indexes are raised to 0, and an empty name is replaced by
        // GameState.defaultName, before the avatar is built.
        if (face < 0) {
            face = 0;
        }
        if (cls < 0) {
            cls = 0;
        }
        if (name.length() <= 0) {
            name = GameState.defaultName;
        }
        // Argument positions are fixed by Pet2's constructor, so keep this order when editing.
        // openProfile builds a Pet2 for other players with its own order.
        player = new Pet2(name, id, cls, shoes, weapon, hair, face, armor, race, helmet, gloves, shield);
        // Feeding and training start only for positive counts. Zero or negative leaves the avatar
        // idle.
        if (level > 0) {
            player.startFeeding(level);
        }
        if (count > 0) {
            player.startTraining(count);
        }
        player.setHp(health);
        player.setMaxHp(maxHealth);
        Debug.log("Health: " + health);
        Debug.log("Max health: " + maxHealth);
        player.uppercaseName(1);
        int[] missingImages;
        // The code treats a null result as nothing to fetch. Any ids returned are item images not
        // yet in the cache, and they are requested from the server for this player.
        if ((missingImages = ImageCache.getInstance("Item").filterMissing(player.getSlotItems())) != null) {
            PacketSender.getInstance();
            PacketSender.sendListPayload(playerId, missingImages);
        }
        player.setListener(new FarmTargetFinder(this));
        // A zero petType means no companion. Otherwise the companion is created and shown or
        // hidden according to petVisibility.
        if (petType != 0) {
            player.setCompanion(Pet.create(player, petType));
            player.setEnabled(petVisibility);
        }
        // The stored name-display choice. A negative stored value falls back to 1.
        player.nameVisible = RecordStorage.readInt("showName");
        if (player.nameVisible < 0) {
            player.nameVisible = 1;
        }
        if (player != null) {
            inventoryScreen = new InventoryScreen(player);
        }
        // With a spawn point, the avatar appears at the stored position with the companion 20
        // pixels below. Otherwise it starts at the horizontal screen centre, just above the bus
        // area at the bottom, converted to map coordinates by subtracting the offsets. For
        // example, width 240 and offsetX -100 give x = 120 + 100 = 220.
        if (GameState.useSpawnPoint) {
            player.setPosition(GameState.spawnX, GameState.spawnY);
            if (player.hasCompanion()) {
                player.getCompanion().setActive(true);
                player.getCompanion().setPosition(player.getX(), player.getY() + 20);
            }
        } else {
            player.setPosition((GameData.screenWidth >> 1) - mapView.getOffsetX(),
                    GameData.screenHeight - MapData.busRegion.height - mapView.getOffsetY());
        }
        if (player != null) {
            // Added to the registry so it is depth-sorted and drawn with the other map objects.
            EntityRegistry.getInstance().insertObject(player);
        }
        // Clears key state so a key still held from the previous screen does not move the avatar
        // on the first tick.
        KeyMapper.resetKeys();
        // The bus intro needs the bus image, starts the bus at the right edge with the counters at
        // zero, and deactivates the avatar until update drops it off.
        if (!GameState.useSpawnPoint) {
            try {
                if (busImage == null) {
                    busImage = Image.createImage("/mapobj/objGame.png");
                    busX = GameData.screenWidth;
                    busTimer = 0;
                    busPhase = 0;
                    player.active = false;
                }
            } catch (Exception e) {
                Debug.log(e.toString());
            }
        }
        actionPopup = new ActionPopup();
        ActionPopup.loadImages();
        try {
            // These images live in static fields and load only when null. destroy clears
            // effectImage and symbolImage but not the two gift images, so those stay cached across
            // visits.
            if (hopImage == null) {
                hopImage = Image.createImage("/obj/hopqua.png");
            }
            if (hopMaskImage == null) {
                hopMaskImage = Image.createImage("/obj/hopquamo.png");
            }
            if (effectImage == null) {
                effectImage = Image.createImage("/obj/effect.png");
            }
        } catch (IOException e) {
            Debug.log("IMAGE DANHLON can't found ..." + e.toString());
        }
        try {
            // A full-width, half-height backdrop, used only by the debug panel in paint.
            msgImage = Image.createImage(Countdown.scaleImage(Image.createImage("/msg.png"), GameData.screenWidth,
                    GameData.screenHeight / 2));
        } catch (Exception e) {
            Debug.log(e.toString());
        }
        centerX = GameData.screenWidth >> 1;
        centerY = GameData.screenHeight >> 1;
        // Sets the labels for the menuState chosen above: blank during the bus intro, or the
        // walking labels.
        updateSoftKeys(menuState);
        try {
            if (symbolImage == null) {
                symbolImage = Image.createImage("/symbol.png");
            }
        } catch (Exception e) {
            Debug.log(e.toString());
        }
        // Each stage type gets its own handler built around this screen. update calls its onSelect
        // when an exit marker is touched.
        switch (stageType) {
            case 0:
                stageHandler = new PlantActionHandler(this);
                break;
            case 1:
                stageHandler = new GiftActionHandler(this);
                break;
            case 2:
                stageHandler = new RestartConfirmListener(this);
                break;
            case 3:
                stageHandler = new ExitConfirmListener(this);
                break;
            case 4:
                stageHandler = new ActionFactory(this);
                break;
            case 100:
                stageHandler = new MenuKeyListener(this);
                break;
            case 200:
                stageHandler = new ShopActionHandler(this);
                break;
            case 201:
                stageHandler = new HarvestActionHandler(this);
                break;
            case 202:
                stageHandler = new FarmActionHandler(this);
                break;
            case 203:
                stageHandler = new ConfirmHandler(this);
                break;
            case 204:
                stageHandler = new SimpleEventHandler(this);
                break;
            case 300:
                stageHandler = new MapEventHandler(this);
                break;
            case 301:
                stageHandler = new TownCommandHandler(this);
                break;
            case 500:
                stageHandler = new ResourceEventHandler(this);
                break;
            case 501:
                stageHandler = new ShopPurchaseHandler(this);
                break;
            case 700:
                stageHandler = new StageEndNextHandler(this);
                break;
            case 800:
                stageHandler = new StageEndHandler(this);
                break;
            case 900:
                stageHandler = new StageEndRetryHandler(this);
                break;
            default:
                break;
        }
        if (stageType == 500) {
            PacketSender.getInstance();
            NetSender.send(new Packet(815, 41)); // no waiting box: it would stop the bus arriving
        }
        // Stage types below 500 announce entry as stageType times 100 with the avatar's position;
        // for example, stage 202 sends 20200. Stages 500 and above skip this, and stage 500 sends
        // its own packet above.
        if (stageType < 500) {
            PacketSender.getInstance();
            PacketSender.enterMap(stageType * 100, player.getX(), player.getY());
        }
        GameMain.reopenRooms(this);
        // The seat rooms use six seats and ask the server to start the room.
        if (stageType == 203 || stageType == 202 || stageType == 204) {
            SlotManager.getInstance().setSeatCount(6);
            PacketSender.getInstance();
            PacketSender.sendRoomStart();
        }
        if (stageType == 501) {
            FarmManager.getInstance().initialize();
        }
        // The label is registered at scorePosition shifted by 14 and 16. updateScoreLabel looks it
        // up by the same shifted point, so both offsets must change together.
        if (GameState.scorePosition != null) {
            floatingLabel = new TextLabel("" + scoreDisplay, GameState.scorePosition.x + 14,
                    GameState.scorePosition.y + 16, 1, 30);
            EntityRegistry.getInstance().insertObject(floatingLabel);
        }
        // The event trigger in keyReleased is armed only on stage 1 for an avatar of kind 1,
        // although the overlay sprite is loaded for any avatar on stage 1.
        eventStart = stageType == 1 && player.getKind() == 1;
        if (stageType == 1) {
            try {
                eventImage = Image.createImage("/events/0.png");
                eventOverlay = new AnimatedSprite(eventImage, "", 2, GameState.eventPosition.x,
                        GameState.eventPosition.y);
                EntityRegistry.getInstance().insertObject(eventOverlay);
            } catch (IOException e) {
                System.out.println(" [ERROR ] Can't load EVENTS Image ");
            }
        }
    }

    /**
     * One game tick. The whole body is in a try block that logs any exception, so a failure skips
     * the rest of the tick instead of stopping the loop. During the bus states the tick returns
     * before movement and stage polling.
     */
    public final void update() {
        if (disposed) {
            return;
        }
        try {
            // The hit text rises one pixel per tick. It starts 20 pixels above its stop line and
            // turns off when it passes it, so it shows for 21 ticks.
            if (hitTextActive) {
                hitTextY--;
                if (hitTextY < hitTextStopY) {
                    hitTextActive = false;
                }
            }
            // Mode 44 holds the purchase prompt, so the message box is not updated in that mode.
            if (mode != 44) {
                messageBox.update();
            }
            PetManager.getInstance().updateAll();
            mapView.update();
            player.update();
            // When the chase target comes within 22 pixels horizontally and 3 pixels vertically of
            // the avatar, both get message 14. The target turns to face the avatar, using facing 2
            // when the avatar is to its left and 0 otherwise. A friend-add request goes to
            // nearbyPlayerUid, and the chase ends.
            if (chaseTargetSet && chasing) {
                Pet2 target;
                if ((target = PetManager.getInstance().getAt(nearestPlayerId)) != null
                        && target.getX() > player.getX() - 22 && target.getX() < player.getX() + 22
                        && target.getY() > player.getY() - 3 && target.getY() < player.getY() + 3) {
                    player.handleMessage(14);
                    target.handleMessage(14);
                    if (player.getX() < target.getX()) {
                        target.setFacing(2);
                    } else {
                        target.setFacing(0);
                    }
                    PacketSender.getInstance();
                    PacketSender.sendFriendAdd(nearbyPlayerUid);
                    chasing = false;
                    chaseTargetSet = false;
                }
            } else if (!chasing) {
                chaseTargetSet = false;
            }
            if (salonMenu != null) {
                salonMenu.updateScroll();
            }
            // In seat rooms the slot states are polled each tick, except while the player is
            // typing (3) or reading a notice (46). The checks run in order 5, 1, 4, so when
            // several are set the last one wins; for example, states 1 and 4 together leave
            // menuState 29. A visible slot menu overrides all of them with mode 24.
            if (stageType == 203 || stageType == 202 || stageType == 204) {
                SlotManager.getInstance().update();
                if (menuState != 3 && menuState != 46) {
                    if (SlotManager.getInstance().hasState((byte) 5)) {
                        menuState = 33;
                        updateSoftKeys(menuState);
                    }
                    if (SlotManager.getInstance().hasState((byte) 1)) {
                        menuState = 28;
                        updateSoftKeys(menuState);
                    }
                    if (SlotManager.getInstance().hasState((byte) 4)) {
                        menuState = 29;
                        updateSoftKeys(menuState);
                    }
                }
                if (SlotManager.getInstance().menuVisible) {
                    menuState = 30;
                    mode = 24;
                    updateSoftKeys(menuState);
                }
            }
            // Objects are re-sorted every tick so depth order follows movement before paint draws
            // them.
            EntityRegistry.getInstance().sortObjects();
            actorLayer.update(player);
            if (menuState == 0) {
                // bus drives in and drops the player
                KeyMapper.resetKeys();
                // Bus intro. The bus moves left 10 pixels per tick until its x reaches mid-screen,
                // then creeps 1 pixel per tick for 41 ticks. After that the avatar is placed 44
                // pixels (34 + 10) above entry point 0 and its position is sent. The bus then
                // speeds off, and free walking begins once its right edge leaves the screen. For
                // example, on a 240-pixel screen the stop starts after 12 fast ticks.
                if (busX <= GameData.screenWidth >> 1 && !busArrived) {
                    // busArrived ensures the slow phase starts only once, even though busX stays
                    // left of mid-screen afterwards.
                    busPhase = 1;
                    busArrived = true;
                }
                if (busPhase == 1) {
                    busX--;
                    busTimer++;
                    if (busTimer > 40) {
                        busPhase = 0;
                        player.active = true;
                        Debug.log("------- [JOIN MAP]---------");
                        player.setPosition(GameState.getEntryPoint(0).x, GameState.getEntryPoint(0).y - 34 - 10);
                        PacketSender.getInstance();
                        PacketSender.sendPosition(player.getX(), player.getY());
                        if (player.hasCompanion()) {
                            player.getCompanion().setPosition(player.getX(), player.getY() + 20);
                            player.getCompanion().setActive(true);
                        }
                    }
                } else {
                    busX -= 10;
                }
                // busImage is loaded in init whenever there is no spawn point. menuState is 0 only
                // in that case, so the image is present here.
                if (busX + busImage.getWidth() < 0) {
                    busArrived = false;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (menuState == 4) {
                // bus picks the player up and leaves
                Debug.log("BUS END-UPDATE");
                KeyMapper.resetKeys();
                // Bus outro, started by touching exit marker 0. The avatar and companion are
                // switched off when the bus reaches mid-screen. The bus creeps for 31 ticks, then
                // leaves, and once busX goes below 0 the screen switches to screen 21 without a
                // spawn point.
                if (busX <= GameData.screenWidth >> 1 && !busArrived) {
                    busArrived = true;
                    busPhase = 1;
                    player.active = false;
                    if (player.hasCompanion()) {
                        player.getCompanion().setActive(false);
                    }
                }
                if (busPhase == 1) {
                    busX--;
                    busTimer++;
                    if (busTimer > 30) {
                        busPhase = 0;
                    }
                } else {
                    busX -= 10;
                }
                if (busX < 0) {
                    busArrived = false;
                    GameState.useSpawnPoint = false;
                    changeScreen((short) 21);
                }
                return;
            }
            int playerX = player.getX();
            int playerY = player.getY();
            // Chair and exit detection use a 22 by 34 box at the avatar's position, and run only
            // for player modes 0 and 1.
            if (player.mode == 0 || player.mode == 1) {
                chairIndex = wayController.findHitBox(playerX, playerY, 22, 34);
                if (chairIndex >= 0) {
                    // Stage 204 seats locally only on chair 0, and stage 202 only on chairs 0 and
                    // 1. Other non-seat stages sit by raising the avatar 5 pixels and making it 5
                    // taller. Remaining seat-room chairs, including every chair on stage 203, sit
                    // down, send the position and request the seat from the server. seatRequested
                    // limits that request to once.
                    if (stageType == 204 && chairIndex <= 0) {
                        sitDown();
                    } else if (stageType == 202 && chairIndex < 2) {
                        sitDown();
                    } else if (stageType != 203 && stageType != 202 && stageType != 204) {
                        player.setPosY(player.getY() - 5);
                        player.setMode((byte) 7);
                        player.setHeight(player.getHeight() + 5);
                        Debug.log("___________________Character Sitting Chair ..........");
                    } else if (!seatRequested) {
                        seatRequested = true;
                        sitDown();
                        PacketSender.getInstance();
                        PacketSender.sendPosition(player.getX(), player.getY());
                        SlotManager.getInstance().selectSeat(chairIndex);
                        PacketSender.getInstance();
                        PacketSender.sendRoomSelect(chairIndex);
                    }
                }
                // Marker 0 in free walking mode is the bus exit. It starts the bus, sends the exit
                // event id when it lies from 0 up to 50000, and clears the spawn flag. Any other
                // marker, or marker 0 in another mode, goes to stageHandler, with menuState
                // already set to 4 in the latter case.
                exitSpotIndex = wayController.findMarkerAt(playerX, playerY, 22, 34);
                if (exitSpotIndex >= 0) {
                    if (exitSpotIndex == 0) {
                        menuState = 4;
                        if (mode == 1) {
                            Debug.log("TOUCH EXIT EVENTS");
                            startBus();
                            if (exitEventId >= 0 && exitEventId < 50000) {
                                PacketSender.getInstance();
                                PacketSender.sendMailDelete(exitEventId);
                            }
                            menuState = 4;
                            GameState.useSpawnPoint = false;
                        } else {
                            stageHandler.onSelect(exitSpotIndex);
                        }
                    } else {
                        stageHandler.onSelect(exitSpotIndex);
                    }
                }
            }
            if (disposed) {
                return;
            }
            // Held direction keys are checked in the order 15, 14, 13, 12, so only one moves the
            // avatar per tick. 15 is right, 14 left, 13 down and 12 up, as handleMove maps them to
            // moveStep.
            if (KeyMapper.isKeyPressed((short) 15)) {
                handleMove((short) 15);
            } else if (KeyMapper.isKeyPressed((short) 14)) {
                handleMove((short) 14);
            } else if (KeyMapper.isKeyPressed((short) 13)) {
                handleMove((short) 13);
            } else if (KeyMapper.isKeyPressed((short) 12)) {
                handleMove((short) 12);
            } else if (chasing) {
                boolean moving = false;
                if (player.getX() < chaseX - 2) {
                    handleMove((short) 15);
                    moving = true;
                }
                if (player.getX() > chaseX + 2) {
                    handleMove((short) 14);
                    moving = true;
                }
                if (player.getY() < chaseY - 2) {
                    handleMove((short) 13);
                    moving = true;
                }
                if (player.getY() > chaseY + 2) {
                    handleMove((short) 12);
                    moving = true;
                }
                if (!moving) {
                    chasing = false;
                }
            }
            if (dialogOpen && inputDialog != null) {
                inputDialog.update();
            }
            if (disposed) {
                return;
            }
            // Farm stage. A pending farm message is shown for 5 seconds when it starts with "#5#",
            // with that prefix replaced by string 123, and otherwise for 1.5 seconds. It is then
            // cleared and the tick ends. An open farm menu switches to mode 30, and an open dialog
            // switches to mode 29 with menuState 23 or 37 depending on whether it was accepted.
            if (stageType == 501) {
                FarmManager.getInstance().update();
                if (FarmManager.getInstance().getMessage() != null) {
                    if (messageBox.isShowing()) {
                        closeMessage();
                    }
                    if (FarmManager.getInstance().getMessage().startsWith("#5#")) {
                        showTimedMessage(StringTable.getString(123)
                                + FarmManager.getInstance().getMessage().substring(3,
                                        FarmManager.getInstance().getMessage().length()), 5000, false);
                    } else {
                        showTimedMessage(FarmManager.getInstance().getMessage(), 1500, false);
                    }
                    FarmManager.getInstance().setMessage((String) null);
                    return;
                }
                if (FarmManager.getInstance().isMenuOpen() && mode != 30) {
                    mode = 30;
                    menuState = 25;
                    updateSoftKeys(menuState);
                    return;
                }
                if (FarmManager.getInstance().isDialogOpen()) {
                    mode = 29;
                    if (FarmManager.getInstance().isDialogAccepted()) {
                        menuState = 23;
                    } else {
                        menuState = 37;
                    }
                    updateSoftKeys(menuState);
                    return;
                }
            } else if (stageType == 500) {
                Config.getInstance().updatePanel();
                if (Config.getInstance().isListVisible()) {
                    if (Config.getInstance().getMessage() != null) {
                        showTimedMessage(Config.getInstance().getMessage(), 1500, false);
                        Config.getInstance().setInputText("");
                        Config.getInstance().clearMessage((String) null);
                        return;
                    }
                    if (mode != 7 && Config.getInstance().hasError()) {
                        mode = 27;
                        menuState = 26;
                        updateSoftKeys(menuState);
                        return;
                    }
                    if (mode != 7) {
                        // While a text dialog is open, mode and menuState stay as they are. Only
                        // the label set is refreshed, to 24 or 25 when Config says so.
                        if (!dialogOpen) {
                            mode = 25;
                            menuState = 20;
                        }
                        if (!Config.enabled) {
                            menuState = 24;
                        } else if (Config.getInstance().isSelectionMode()) {
                            menuState = 25;
                        }
                        updateSoftKeys(menuState);
                        return;
                    }
                } else {
                    if (Config.getInstance().getMessage() != null) {
                        if (messageBox.isShowing()) {
                            closeMessage();
                        }
                        showTimedMessage(Config.getInstance().getMessage(), 1500, false);
                        Config.getInstance().setInputText("");
                        Config.getInstance().clearMessage((String) null);
                        return;
                    }
                    if (Config.getInstance().isReady() && mode != 6) {
                        if (Config.getInstance().getMessage() != null) {
                            showTimedMessage(Config.getInstance().getMessage(), 1500, false);
                            Config.getInstance().clearMessage((String) null);
                            Config.getInstance().setInputText("");
                            return;
                        }
                        if (mode != 7 && Config.getInstance().hasError()) {
                            mode = 27;
                            menuState = 26;
                            updateSoftKeys(menuState);
                            return;
                        }
                        if (mode != 7) {
                            mode = 26;
                            menuState = 22;
                            if (Config.getInstance().isSelectionMode()) {
                                menuState = 23;
                            } else {
                                menuState = 22;
                            }
                            updateSoftKeys(menuState);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Debug.log(e.toString());
        }
    }

    /**
     * The text is string 251 followed by the amount and "!!!". It starts at the avatar's position
     * and ends 20 pixels higher, as timed in update.
     */
    public final void showHitText(int amount) {
        hitTextActive = true;
        hitText = StringTable.getString(251) + amount + "!!!";
        hitTextX = player.getX();
        hitTextY = player.getY();
        hitTextStopY = hitTextY - 20;
    }

    /**
     * Draws one frame back to front: the map, back objects, inactive markers and actors, farm
     * overlay, sorted objects, hit effects, front objects, active actors and markers, bus, debug
     * panel, menus, soft keys, stage overlays, message and text boxes, and finally the timed texts
     * and countdown.
     */
    public final void paint(Graphics graphics) {
        if (disposed) {
            return;
        }
        // The screen is cleared to black so areas outside the map do not show the previous frame.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        mapView.paint(graphics);
        EntityRegistry.getInstance().drawBehind(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        wayController.drawInactive(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        actorLayer.drawInactive(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        if (disposed) {
            return;
        }
        if (FarmManager.getInstance() != null && stageType == 501) {
            FarmManager.getInstance().paint(graphics);
        } else if (stageType == 500) {
            Config.getInstance();
        }
        EntityRegistry.getInstance().drawObjects(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        // Other characters flagged hidden are drawn as a two-frame 56 by 39 effect. The frame
        // flips each time everyFrames(5) fires. Because effectTimer is shared, the character being
        // drawn when the count passes 20 is unhidden, and setPairHitEffect reactivates it and its
        // target.
        for (int i = 0; i < PetManager.getInstance().getCount(); i++) {
            Pet2 other;
            if ((other = PetManager.getInstance().getAt(i)) != null && other.hidden) {
                int x = other.getX();
                int y = other.getY();
                if (everyFrames(5)) {
                    effectFrame = (effectFrame + 1) % 2;
                }
                graphics.drawRegion(effectImage, effectFrame * 56, 0, 56, 39, 0, x + mapView.getOffsetX(),
                        y + mapView.getOffsetY(), 0);
                effectTimer++;
                if (effectTimer > 20) {
                    other.hidden = false;
                    effectTimer = 0;
                    setPairHitEffect(other.hidden, i, other.target);
                }
            }
        }
        PetManager.getInstance();
        // The local avatar's effect is drawn at lastPlayerX and lastPlayerY, the position before
        // its last move attempt. When the shared timer passes 20, setHitEffect with false restores
        // it and the target.
        if (player.hidden) {
            if (everyFrames(5)) {
                effectFrame = (effectFrame + 1) % 2;
            }
            graphics.drawRegion(effectImage, effectFrame * 56, 0, 56, 39, 0, lastPlayerX + mapView.getOffsetX(),
                    lastPlayerY + mapView.getOffsetY(), 0);
            effectTimer++;
            if (effectTimer > 20) {
                player.hidden = false;
                effectTimer = 0;
                setHitEffect(player.hidden, player.target);
            }
        }
        // The nearby-player marker is the 16 by 16 cell at x 80 of the symbol image, drawn 2
        // pixels right of and 30 pixels above that player.
        if (hasNearbyPlayer) {
            graphics.drawRegion(symbolImage, 80, 0, 16, 16, 0, nearbyPlayerX + mapView.getOffsetX() + 2,
                    nearbyPlayerY + mapView.getOffsetY() - 30, 0);
        }
        EntityRegistry.getInstance().drawFront(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        actorLayer.drawActive(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        wayController.drawActive(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        // On the farm, the owner caption is the avatar's name when Config.enabled is true, and
        // otherwise the name selected in Config.
        if (stageType == 501) {
            if (Config.enabled) {
                Farm.fontC.drawString(graphics, player.getName(),
                        GameState.farmNamePosition.x + mapView.getOffsetX(),
                        GameState.farmNamePosition.y + mapView.getOffsetY(), 0);
            } else {
                Farm.fontC.drawString(graphics, Config.selectedName,
                        GameState.farmNamePosition.x + mapView.getOffsetX(),
                        GameState.farmNamePosition.y + mapView.getOffsetY(), 0);
            }
        }
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the bus sits on the bottom edge of the
        // map view at busX.
        if (menuState == 0 || menuState == 4) {
            graphics.drawRegion(busImage, MapData.busRegion.x, MapData.busRegion.y, MapData.busRegion.width,
                    MapData.busRegion.height, 0, busX, mapView.getOffsetY() + mapView.height, 36);
        }
        // The debug panel is toggled by the "000db" text command and needs msgImage, which init
        // may have failed to load.
        if (debugVisible) {
            if (msgImage != null) {
                graphics.drawImage(msgImage, 0, GameData.screenHeight / 4, 20);
                Farm.fontB.drawString(graphics, "@User :INFO", GameData.screenWidth >> 1,
                        10 + GameData.screenHeight / 4, 1);
                Farm.fontB.drawString(graphics, "-MAP: X,Y=(" + mapView.getOffsetX() + "," + mapView.getOffsetY()
                        + ")   - W= " + mapView.width + " H= " + mapView.height, 10, 25 + GameData.screenHeight / 4, 0);
                Farm.fontB.drawString(graphics, "-CH: X: " + player.getX() + "   Y: " + player.getY() + "   W: "
                        + 22 + "  H: " + 34, 10, 40 + GameData.screenHeight / 4, 0);
                if (player.hasCompanion()) {
                    Farm.fontB.drawString(graphics, "-PET: X: " + player.getCompanion().getX() + "   Y: "
                            + player.getCompanion().getY() + "   W: " + player.getCompanion().getWidth() + "  H: "
                            + player.getCompanion().getHeight(), 10, 55 + GameData.screenHeight / 4, 0);
                }
                Farm.fontB.drawString(graphics, "-Screen:  WIDTH: " + GameData.screenWidth + "   HEIGHT: "
                        + GameData.screenHeight, 10, 70 + GameData.screenHeight / 4, 0);
                Farm.fontB.drawString(graphics, "-UserOnline:  Size: " + PetManager.getInstance().getCount()
                        + "   FPS: " + Core.GameCore.instance.fps, 10, 85 + GameData.screenHeight / 4, 0);
                Farm.fontB.drawString(graphics, "-NetWork Send: " + NetStats.bytesSent + " byte(s)   Received: "
                        + NetStats.bytesReceived + " byte(s)", 10, 100 + GameData.screenHeight / 4, 0);
            }
        }
        if (menuState == 1) {
            actionPopup.draw(graphics, player.getX() + 11 + mapView.getOffsetX(),
                    player.getY() + 15 + mapView.getOffsetY());
        }
        if (SlotManager.getInstance().menuVisible && stageType == 200) {
            SlotManager.getInstance().paint(graphics);
        }
        if (stageType == 203 || stageType == 202 || stageType == 204) {
            SlotManager.getInstance().paintTable(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        }
        // Exactly one mode panel is drawn, chosen by the first branch that matches. Mode 6 draws
        // the shop it came from (by previousMode) underneath the currency menu. The salon and
        // payment panels are followed by a full-screen clip reset.
        if (mode == 3) {
            if (teleportMenu != null) {
                teleportMenu.paint(graphics);
            }
        } else if (mode == 4) {
            itemMenu.paint(graphics);
        } else if (mode == 31) {
            salonMenu.paint(graphics);
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        } else if (mode == 6) {
            if (previousMode == 4 && itemMenu != null) {
                itemMenu.paint(graphics);
            } else if (previousMode == 31 && salonMenu != null) {
                salonMenu.paint(graphics);
                graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            }
            confirmMenu.paint(graphics);
        } else if (mode == 11 || mode == 34) {
            inventoryScreen.paint(graphics);
        } else if (mode == 10 || mode == 17 || mode == 33) {
            mailbox.paint(graphics);
        } else if (mode == 13 || menuState == 14 || menuState == 17 || menuState == 19 || menuState == 16
                || menuState == 43) {
            choiceMenu.paint(graphics);
        } else if (mode == 9) {
            optionsMenu.paint(graphics);
        } else if (mode == 12) {
            roomList.paint(graphics);
        } else if (mode == 20) {
            categoryMenu.paint(graphics);
        } else if (mode == 35 || mode == 36 || mode == 37 || mode == 38) {
            paymentMenu.paint(graphics);
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        } else if (mode == 21) {
            listMenu.paint(graphics);
        } else if (mode == 22) {
            otherItemMenu.paint(graphics);
        } else if (mode >= 40 && mode <= 43 && noticeBox != null) {
            noticeBox.paint(graphics);
        }
        // Captions are drawn 5 pixels into the bottom bar: at the left edge, the centre and the
        // right edge, using the font's own alignment codes 0, 1 and 2.
        if (softKeysVisible) {
            Farm.fontA.drawString(graphics, softKeyLabels[0], 5, GameData.screenHeight - softKeyBarHeight + 5, 0);
            Farm.fontA.drawString(graphics, softKeyLabels[1], GameData.screenWidth >> 1,
                    GameData.screenHeight - softKeyBarHeight + 5, 1);
            Farm.fontA.drawString(graphics, softKeyLabels[2], GameData.screenWidth - 5,
                    GameData.screenHeight - softKeyBarHeight + 5, 2);
        }
        if (disposed) {
            return;
        }
        // Farm and Config overlays are drawn after the soft keys so their menus cover the bar.
        if (stageType == 501) {
            if (FarmManager.getInstance().isMenuOpen()) {
                FarmManager.getInstance().paintMenu(graphics);
            } else if (FarmManager.getInstance().isDialogOpen() || FarmManager.getInstance().isAwaitingChoice()) {
                FarmManager.getInstance().paintPlot(graphics);
            }
            FarmManager.getInstance().paintSelectedPlot(graphics);
        } else if (stageType == 500) {
            if (Config.getInstance().isListVisible()) {
                Config.getInstance().paintMenu(graphics);
                if (Config.getInstance().hasError()) {
                    Config.getInstance().paintInput(graphics);
                }
            } else if (Config.getInstance().isReady()) {
                Config.getInstance().paintFarm(graphics);
                if (Config.getInstance().hasError()) {
                    Config.getInstance().paintInput(graphics);
                } else if (mode == 6) {
                    confirmMenu.paint(graphics);
                }
            }
        }
        // The level and experience text is drawn on every frame, right-aligned at the top edge.
        drawBorderedString(graphics, debugText, GameData.screenWidth - 5, 0, 2, 14256860);
        messageBox.paint(graphics);
        textBox.paint(graphics);
        if (dialogOpen) {
            inputDialog.paint(graphics);
        }
        if (hitTextActive) {
            int offsetX = mapView.getOffsetX();
            int offsetY = mapView.getOffsetY();
            Farm.fontC.drawString(graphics, hitText, hitTextX + offsetX + 10, hitTextY + offsetY, 1);
        }
        // everyFrames(1) is true on every call, and it also resets the counter shared with
        // everyFrames(5), which affects the hit-effect flicker while the text shows. The text
        // reads "+" plus giftName plus string 250 and rises one pixel per frame.
        if (floatingTextVisible && everyFrames(1)) {
            if (floatingTextTimer++ > 27) {
                floatingTextVisible = false;
                floatingTextTimer = 0;
            }
            Farm.fontC.drawString(graphics, "+" + giftName + StringTable.getString(250), floatingTextX,
                    floatingTextY - floatingTextTimer, 1);
        }
        if (countdownMillis >= 0L) {
            if (hopActive) {
                graphics.drawImage(hopMaskImage, 5, 5, 20);
            } else {
                graphics.drawImage(hopImage, 5, 5, 20);
            }
        }
        // The time left is negative when there is no countdown, 0 once time has run out, and
        // otherwise the remaining milliseconds. The first frame that finds the time used up sends
        // the claim request, and countdownFinished stops it from being sent again.
        long timeLeft;
        if (countdownMillis < 0L) {
            timeLeft = countdownMillis;
        } else if (System.currentTimeMillis() - startTime >= countdownMillis) {
            if (!countdownFinished) {
                countdownFinished = true;
                PacketSender.getInstance();
                PacketSender.sendClaimReward();
            }
            timeLeft = 0L;
        } else {
            timeLeft = countdownMillis - (System.currentTimeMillis() - startTime);
        }
        long seconds;
        // Under one whole second nothing is drawn. From 60 seconds up it shows minutes and padded
        // seconds; for example, 90 seconds gives "1:30" and 61 gives "1:01". Below a minute only
        // the seconds show, padded to two digits, so 7 becomes "07".
        if ((seconds = timeLeft / 1000L) > 0L) {
            if (seconds >= 60L) {
                long secs;
                String secText = (secs = seconds % 60L) > 9L ? "" + secs : "0" + secs;
                Farm.fontB.drawString(graphics, seconds / 60L + ":" + secText, 43, 20, 0);
                return;
            }
            String secText = seconds > 9L ? "" + seconds : "0" + seconds;
            Farm.fontB.drawString(graphics, secText, 43, 20, 0);
        }
    }

    /**
     * Tears down the screen. disposed is set first so a tick or frame that runs afterwards returns
     * at once. Panels are reset or released, the map, markers and singletons are cleared, and
     * statics that init checks for null are reset so the next init rebuilds them. Farm and event
     * resources are released only on their own stages.
     */
    public final void destroy() {
        disposed = true;
        floatingLabel = null;
        if (messageBox != null) {
            messageBox.dispose();
        }
        if (textBox != null) {
            textBox.release();
        }
        if (inventoryScreen != null) {
            inventoryScreen.reset();
        }
        if (mailbox != null) {
            mailbox.reset();
        }
        if (choiceMenu != null) {
            choiceMenu.reset();
        }
        if (roomList != null) {
            roomList.release();
        }
        if (optionsMenu != null) {
            optionsMenu.reset();
        }
        if (msgImage != null) {
            msgImage = null;
        }
        // Other players are cleared before the map is released.
        PetManager.getInstance().clear();
        Debug.logStep("MAIN GAME", "SEVER");
        mapView.release();
        mapView = null;
        GameState.release();
        Debug.logStep("MAIN GAME", "MAP");
        ActionPopup.releaseImages();
        actionPopup = null;
        effectImage = null;
        Debug.logStep("MAIN GAME", "ACTION");
        // wayController is static, and nulling it here means anything reading it must wait until
        // the next init.
        wayController.release();
        wayController = null;
        Debug.logStep("MAIN GAME", "EVENPOS");
        if (teleportMenu != null) {
            teleportMenu.release();
            teleportMenu = null;
        }
        Debug.logStep("MAIN GAME", "TELEPOS");
        if (itemMenu != null) {
            itemMenu.reset();
            itemMenu = null;
        }
        if (salonMenu != null) {
            salonMenu.reset();
            salonMenu = null;
        }
        if (listMenu != null) {
            listMenu.reset();
            listMenu = null;
        }
        if (categoryMenu != null) {
            categoryMenu.reset();
            categoryMenu = null;
        }
        if (paymentMenu != null) {
            paymentMenu.reset();
            paymentMenu = null;
        }
        SlotManager.getInstance().reset();
        if (symbolImage != null) {
            symbolImage = null;
        }
        EntityRegistry.getInstance().clear();
        Config.getInstance().release();
        if (actorLayer != null) {
            actorLayer.release();
        }
        if (stageType == 501) {
            Debug.logStep("MAIN GAME", "nong trai top ok");
            FarmManager.getInstance().release();
        }
        if (stageType == 1) {
            if (eventImage != null) {
                eventImage = null;
            }
            if (eventOverlay != null) {
                eventOverlay.release();
                eventOverlay = null;
            }
        }
        Debug.logStep("MAIN GAME", "DESTROY");
    }

    /**
     * Finishes a move when a key is released in free walking mode outside the bus states. The
     * avatar is treated as having moved if it was walking without a bonus, sitting, or standing
     * with a bonus. Its listener is refreshed, it stops unless seated, and its position is sent.
     */
    public final void keyReleased() {
        if (menuState != 4 && menuState != 0) {
            if (mode == 1 && player != null) {
                byte playerMode = player.mode;
                boolean stopped = player.bonusType == 0 && playerMode == 1 || playerMode == 7
                        || player.bonusType != Pet2.BONUS_NONE && playerMode == 0;
                if (stopped) {
                    player.listener.update();
                    if (playerMode != 7) {
                        player.stopMoving();
                    }
                    PacketSender.getInstance();
                    PacketSender.sendPosition(player.getX(), player.getY());
                    // On the event stage, a release while overlapping the overlay sends the
                    // trigger and sets eventDone. A release that does not trigger clears
                    // eventDone, so a following release on the overlay can trigger again.
                    if (eventStart && eventOverlay.collidesWith(player) && !eventDone) {
                        PacketSender.getInstance();
                        PacketSender.sendEventTrigger();
                        eventDone = true;
                        return;
                    }
                    eventDone = false;
                }
            }
        }
    }

    /**
     * Sends a key to the panel for the current mode; each branch returns after handling it. In the
     * menus, key 18 acts on the centre caption, 19 on the left and 20 on the right, as
     * updateSoftKeys lays them out. Keys 12 to 15 are directions, and any other key starts chat in
     * the walking modes.
     */
    public final void handleKey(int key) {
        // Any key cancels an automatic chase and its friend-add intent.
        if (player != null && chasing) {
            chasing = false;
            chaseTargetSet = false;
        }
        // Keys are ignored entirely while the bus is arriving or leaving.
        if (menuState != 0 && menuState != 4) {
            // A message in mode 7 closes only on key 20. If leaveOnEnd is set, a withdraw request
            // is sent once and the flag is cleared.
            if (mode == 7) {
                if (key == 20) {
                    messageBox.hide();
                    if (leaveOnEnd) {
                        PacketSender.getInstance();
                        PacketSender.sendWithdraw(GameConfig.mode);
                        leaveOnEnd = false;
                    }
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 44) {
                // Key 19 accepts the purchase, showing a waiting message before the request is
                // sent. Key 20 declines.
                if (key == 19) {
                    showMessage(StringTable.getString(1), true);
                    PacketSender.getInstance();
                    PacketSender.sendPurchaseStart();
                }
                if (key == 20) {
                    messageBox.hide();
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 32) {
                if (key == 20 || key == 19) {
                    messageBox.hide();
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            // The inventory screen handles navigation first, then the key is interpreted. Actions
            // apply only when the screen shows the player's own inventory, compared by name with
            // playerName.
            if (mode == 11) {
                inventoryScreen.handleKey(key);
                switch (key) {
                    case 18:
                        if (inventoryScreen.getName().equals(playerName)) {
                            int tab;
                            // Tab 4 takes items off. Categories 12 and 13 need the avatar to be
                            // unblocked in all four directions before they can be put down.
                            // Categories 2, 3 and 4 are refused with a message, category 4 with
                            // its own fixed text. Any other category is sent to the server.
                            if ((tab = inventoryScreen.getTab()) == 4) {
                                selectItemId = inventoryScreen.getSelectedId();
                                if (selectItemId != -1) {
                                    int category;
                                    if ((category = inventoryScreen.getSelectedType()) == 13 || category == 12) {
                                        boolean canDrop = !mapView.isBlockedLeft(player.getX(), player.getY(), 34)
                                                && !mapView.isBlockedRight(player.getX(), player.getY(), 22, 34)
                                                && !mapView.isBlockedUp(player.getX(), player.getY(), 22, 34)
                                                && !mapView.isBlockedDown(player.getX(), player.getY(), 22, 34);
                                        if (!canDrop) {
                                            showTimedMessage("Kh\u00f4ng th\u1ec3 c\u1ea5t \u0111\u1ed3 t\u1ea1i \u0111\u00e2y|Xin ch\u1ecdn v\u1ecb tr\u00ed kh\u00e1c!",
                                                    2000, false);
                                            break;
                                        }
                                    }
                                    if (category != 2 && category != 3 && category != 4) {
                                        PacketSender.getInstance();
                                        PacketSender.takeOffItem(selectItemId);
                                        break;
                                    }
                                    if (category != 4) {
                                        showTimedMessage(StringTable.getString(295), 3000, false);
                                        break;
                                    }
                                    showTimedMessage("B\u1ea1n kh\u00f4ng th\u1ec3 c\u1ea5t t\u00f3c", 3000, false);
                                }
                                break;
                            }
                            // Tab 5 asks the server to put on the selected item. Id -1 means
                            // nothing is selected.
                            if (tab == 5) {
                                selectItemId = inventoryScreen.getSelectedId();
                                if (selectItemId != -1) {
                                    PacketSender.getInstance();
                                    PacketSender.wearItem(selectItemId);
                                }
                                break;
                            }
                            // Tab 2 toggles the pet: a visibility of 0 or less asks to show it,
                            // and a positive value asks to hide it. The tab's value is also stored
                            // into the static petVisibility.
                            if (tab == 2) {
                                if ((petVisibility = inventoryScreen.getPetVisibility()) <= 0) {
                                    PacketSender.getInstance();
                                    PacketSender.setPetState(1);
                                } else if (petVisibility > 0) {
                                    PacketSender.getInstance();
                                    PacketSender.setPetState(0);
                                }
                                mode = 1;
                                menuState = -1;
                            }
                        }
                        break;
                    case 19:
                        // On tab 5 of the player's own inventory, key 19 with a positive selected
                        // id asks for confirmation before deleting; mode 34 finishes it.
                        if (inventoryScreen.getTab() == 5) {
                            if (inventoryScreen.getName().equals(playerName)) {
                                if (inventoryScreen.getSelectedId() > 0) {
                                    showMessage(StringTable.getString(296), false);
                                    mode = 34;
                                    menuState = 38;
                                }
                            }
                        }
                        break;
                    case 20:
                        mode = 1;
                        menuState = -1;
                        break;
                    default:
                        break;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Mailbox. Key 18 on a type 0 item opens a reply dialog (mode 17). Other types are
            // answered with "1" and removed at once.
            if (mode == 10) {
                mailbox.handleKey(key);
                switch (key) {
                    case 18:
                        if (mailbox.getCurrentType() == 0) {
                            dialogOpen = true;
                            KeyMapper.resetKeys();
                            if (inputDialog == null) {
                                inputDialog = new TextBox();
                            }
                            menuState = 18;
                            mode = 17;
                            break;
                        }
                        PacketSender.getInstance();
                        PacketSender.answerRequest(mailbox.getSelectedId(), mailbox.getCurrentType(), "1",
                                mailbox.getCurrentId());
                        mailbox.removeCurrent();
                        break;
                    case 19:
                        textBox.setItems(new String[]{StringTable.getString(14), StringTable.getString(163)});
                        textBox.setVisible(true);
                        mode = 33;
                        menuState = 36;
                        break;
                    // Key 20 deletes the selected item unless its type is 2, the type used by
                    // addSystemMail. With no mail left, the key closes the mailbox.
                    case 20:
                        if (mailbox.items.size() > 0) {
                            int selectedId;
                            if (mailbox.getCurrentType() != 2 && (selectedId = mailbox.getSelectedId()) >= 0) {
                                mailbox.removeById(selectedId);
                                mailbox.updateVisibleCount();
                                PacketSender.getInstance();
                                PacketSender.deleteMail(new int[]{selectedId});
                            }
                            break;
                        }
                        menuState = -1;
                        mode = 1;
                        break;
                    default:
                        break;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Delete menu. Choosing the entry that equals string 14 deletes the current item's
            // ids, unless its type is 2. The other entry deletes every collected group. The
            // mailbox reopens only while mail remains.
            if (mode == 33) {
                textBox.handleKey(key);
                switch (key) {
                    case 18:
                        if (textBox.getSelectedText().equals(StringTable.getString(14))) {
                            if (mailbox.getCurrentType() != 2) {
                                PacketSender.getInstance();
                                PacketSender.deleteMail(mailbox.getCurrentIds());
                                mailbox.removeCurrent();
                                if (mailbox.items.size() > 0) {
                                    mode = 10;
                                    menuState = 8;
                                } else {
                                    mode = 1;
                                    menuState = -1;
                                }
                            } else {
                                mode = 1;
                                menuState = -1;
                            }
                        } else {
                            PacketSender.getInstance();
                            PacketSender.deleteMail(mailbox.collectIds());
                            mailbox.removeCollectedGroups();
                            mode = 1;
                            menuState = -1;
                        }
                        textBox.setVisible(false);
                        break;
                    case 20:
                        textBox.setVisible(false);
                        mode = 10;
                        menuState = 8;
                        break;
                    default:
                        break;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Friend list. Key 18 opens a private-message dialog only while the centre caption is
            // string 303; updateSoftKeys blanks it when nothing is selected. Through setMode and
            // setMenuState, the dialog returns here when it closes.
            if (mode == 13) {
                choiceMenu.handleKey(key);
                switch (key) {
                    case 18:
                        if (softKeyLabels[1].equals(StringTable.getString(303))) {
                            dialogOpen = true;
                            KeyMapper.resetKeys();
                            if (inputDialog == null) {
                                inputDialog = new TextBox();
                            }
                            setMode(14);
                            setMenuState(14);
                        }
                        break;
                    case 19:
                        // With no friend selected (-1), only the search entry is offered.
                        // Otherwise profile, search, remove and value entries are listed.
                        if (choiceMenu.getCurrentId() == -1) {
                            textBox.setItems(new String[]{StringTable.getString(307)});
                        } else {
                            textBox.setItems(new String[]{StringTable.getString(306), StringTable.getString(307),
                                    StringTable.getString(308), StringTable.getString(333)});
                        }
                        textBox.setVisible(true);
                        menuState = 16;
                        mode = 15;
                        break;
                    case 20:
                        mode = 1;
                        menuState = -1;
                        choiceMenu.reset();
                        break;
                    default:
                        break;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Options are matched by their displayed text. String 306 requests the friend's
            // profile, 307 opens a search dialog (mode 18), 308 asks to confirm removal (mode 16),
            // and 333 opens a number dialog (mode 39).
            if (mode == 15) {
                textBox.handleKey(key);
                if (key == 19 || key == 18) {
                    textBox.setVisible(false);
                    if (textBox.getSelectedText().equals(StringTable.getString(306))) {
                        mode = 7;
                        menuState = 5;
                        dialogOpen = false;
                        messageBox.show(StringTable.getString(1), true);
                        PacketSender.getInstance();
                        PacketSender.requestProfile(choiceMenu.getCurrentId());
                    }
                    if (textBox.getSelectedText().equals(StringTable.getString(307))) {
                        dialogOpen = true;
                        KeyMapper.resetKeys();
                        if (inputDialog == null) {
                            inputDialog = new TextBox();
                        }
                        menuState = 19;
                        mode = 18;
                    }
                    if (textBox.getSelectedText().equals(StringTable.getString(308))) {
                        messageBox.show(StringTable.getString(302), false);
                        menuState = 17;
                        mode = 16;
                    }
                    if (textBox.getSelectedText().equals(StringTable.getString(333))) {
                        dialogOpen = true;
                        KeyMapper.resetKeys();
                        if (inputDialog == null) {
                            inputDialog = new TextBox("", 1);
                        }
                        menuState = 43;
                        mode = 39;
                    }
                }
                if (key == 20) {
                    textBox.setVisible(false);
                    mode = 13;
                    menuState = 13;
                }
                updateSoftKeys(menuState);
                return;
            }
            // The typed text first goes through handleCheatCommand. If it is not a command, it is
            // parsed as an integer and sent with the selected friend's id. Both keys 18 and 19
            // dispose the dialog and return to the friend list.
            if (mode == 39) {
                inputDialog.handleKey(key, KeyMapper.lastChar);
                if (key == 18) {
                    String text;
                    if ((text = inputDialog.getText()).length() > 0 && !handleCheatCommand(text)) {
                        PacketSender.getInstance();
                        PacketSender.sendPairValue(Integer.parseInt(text), choiceMenu.getCurrentId());
                    }
                    dialogOpen = false;
                    menuState = 13;
                    mode = 13;
                    inputDialog.dispose();
                    inputDialog = null;
                }
                if (key == 19) {
                    dialogOpen = false;
                    menuState = 13;
                    mode = 13;
                    inputDialog.dispose();
                    inputDialog = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Search dialog. Non-empty text that is not a command is sent as a search, and the
            // dialog closes back to the friend list on key 18 or 19.
            if (mode == 18) {
                inputDialog.handleKey(key, KeyMapper.lastChar);
                if (key == 18) {
                    String text;
                    if ((text = inputDialog.getText()).length() > 0 && !handleCheatCommand(text)) {
                        PacketSender.getInstance();
                        PacketSender.sendSearch(text);
                    }
                    dialogOpen = false;
                    menuState = 13;
                    mode = 13;
                    inputDialog.dispose();
                    inputDialog = null;
                }
                if (key == 19) {
                    dialogOpen = false;
                    menuState = 13;
                    mode = 13;
                    inputDialog.dispose();
                    inputDialog = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Confirming removal sends the friend's id and waits for the server behind a message.
            if (mode == 16) {
                if (key == 19) {
                    messageBox.hide();
                    PacketSender.getInstance();
                    PacketSender.sendPlayerIds(new int[]{choiceMenu.getCurrentId()});
                    messageBox.show(StringTable.getString(1), false);
                    menuState = 5;
                    mode = 7;
                    dialogOpen = false;
                }
                if (key == 20) {
                    messageBox.hide();
                    menuState = 13;
                    mode = 13;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Confirms deleting the selected inventory item. Cancelling returns to the inventory
            // with menuState 9.
            if (mode == 34) {
                switch (key) {
                    case 19:
                        messageBox.hide();
                        PacketSender.getInstance();
                        PacketSender.deleteItem(inventoryScreen.getSelectedId());
                        messageBox.show(StringTable.getString(1), false);
                        menuState = -1;
                        mode = 1;
                        break;
                    case 20:
                        messageBox.hide();
                        menuState = 9;
                        mode = 11;
                        break;
                    default:
                        break;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Header rows cannot be entered. Entering a room stores its number and level type in
            // GameConfig and sends a code built from the room id and GameConfig.mode. Leaving
            // withdraws from the game mode and frees the list.
            if (mode == 12) {
                roomList.handleKey(key);
                if (key == 18 && !roomList.isSelectedHeader()) {
                    messageBox.show(StringTable.getString(1), true);
                    mode = 7;
                    menuState = 5;
                    dialogOpen = false;
                    GameConfig.roomNumber = roomList.getSelectedId();
                    GameConfig.userLevel = roomList.getSelectedType();
                    PacketSender.getInstance();
                    PacketSender.enterGame(RoomListPanel.buildRoomCode(roomList.getSelectedId(), GameConfig.mode),
                            GameConfig.mode);
                }
                if (key == 20) {
                    PacketSender.getInstance();
                    PacketSender.sendWithdraw(GameConfig.mode);
                    roomList.release();
                    mode = 1;
                    menuState = -1;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Chat typing, opened by any text key in free walking or seat modes. Non-empty text
            // that is not a command is sent with sendRename. setMenuState and setMode then restore
            // the saved state and refresh the labels.
            if (mode == 5) {
                inputDialog.handleKey(key, KeyMapper.lastChar);
                if (key == 18) {
                    String text;
                    if ((text = inputDialog.getText()).length() > 0 && !handleCheatCommand(text)) {
                        PacketSender.getInstance();
                        PacketSender.sendRename(text);
                    }
                    dialogOpen = false;
                    setMenuState(menuStateBeforePopup);
                    setMode(previousMode);
                    inputDialog.dispose();
                    inputDialog = null;
                }
                if (key == 19) {
                    dialogOpen = false;
                    setMenuState(menuStateBeforePopup);
                    setMode(previousMode);
                    inputDialog.dispose();
                    inputDialog = null;
                }
                return;
            }
            // Mail reply dialog. The typed text answers the selected request, and key 18 or 19
            // returns to the mailbox.
            if (mode == 17) {
                inputDialog.handleKey(key, KeyMapper.lastChar);
                if (key == 18) {
                    String text;
                    if ((text = inputDialog.getText()).length() > 0 && !handleCheatCommand(text)) {
                        PacketSender.getInstance();
                        PacketSender.answerRequest(mailbox.getSelectedId(), mailbox.getCurrentType(), text,
                                mailbox.getCurrentId());
                    }
                    dialogOpen = false;
                    menuState = 8;
                    mode = 10;
                    inputDialog.dispose();
                    inputDialog = null;
                }
                if (key == 19) {
                    dialogOpen = false;
                    menuState = 8;
                    mode = 10;
                    inputDialog.dispose();
                    inputDialog = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Private message. previousMode chooses the recipient: 13 is the selected friend, 1
            // the nearby player, 24 the seat-room selection, and 25 Config's selected id. From 8,
            // the text is sent as a name with the value 40 instead, and closing returns to free
            // walking rather than to mode 8.
            if (mode == 14) {
                inputDialog.handleKey(key, KeyMapper.lastChar);
                if (key == 18) {
                    String text;
                    if ((text = inputDialog.getText()).length() > 0 && !handleCheatCommand(text)) {
                        if (previousMode == 13) {
                            PacketSender.getInstance();
                            PacketSender.sendPrivateMessage(text, choiceMenu.getCurrentId());
                        } else if (previousMode == 1) {
                            PacketSender.getInstance();
                            PacketSender.sendPrivateMessage(text, nearbyPlayerUid);
                        } else if (previousMode == 24) {
                            PacketSender.getInstance();
                            PacketSender.sendPrivateMessage(text, SlotManager.getInstance().getSelection());
                        } else if (previousMode == 25) {
                            PacketSender.getInstance();
                            PacketSender.sendPrivateMessage(text, Config.selectedId);
                        } else if (previousMode == 8) {
                            PacketSender.getInstance();
                            PacketSender.sendGuildName(text, 40);
                        }
                    }
                    dialogOpen = false;
                    if (previousMode == 8) {
                        menuState = -1;
                        mode = 1;
                    } else {
                        menuState = menuStateBeforePopup;
                        mode = previousMode;
                    }
                    inputDialog.dispose();
                    inputDialog = null;
                }
                if (key == 19) {
                    dialogOpen = false;
                    if (previousMode == 8) {
                        menuState = -1;
                        mode = 1;
                    } else {
                        menuState = menuStateBeforePopup;
                        mode = previousMode;
                    }
                    inputDialog.dispose();
                    inputDialog = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Action popup. The popup turns the key into a result code, and key 18 acts on it.
            // Results 50 to 55 need a nearby player; without one they drop to the general branch
            // below, which sends the code as a message and a quest update.
            if (mode == 2) {
                lastActionResult = actionPopup.handleKey(key);
                if (key == 18) {
                    if (lastActionResult == 2) {
                        messageBox.show(StringTable.getString(1), true);
                        mode = 7;
                        menuState = 5;
                        dialogOpen = false;
                        updateSoftKeys(menuState);
                        PacketSender.getInstance();
                        PacketSender.requestBag();
                        return;
                    }
                    // The mailbox opens locally when it already holds mail. Otherwise the server
                    // is asked, behind a waiting message.
                    if (lastActionResult == 3) {
                        if (mailbox != null && !mailbox.items.isEmpty()) {
                            mode = 10;
                            menuState = 8;
                            dialogOpen = false;
                            updateSoftKeys(menuState);
                            return;
                        }
                        mode = 7;
                        menuState = 5;
                        dialogOpen = false;
                        updateSoftKeys(menuState);
                        messageBox.show(StringTable.getString(1), true);
                        PacketSender.getInstance();
                        PacketSender.sendCloseWindow();
                        return;
                    }
                    if (lastActionResult == 4) {
                        messageBox.show(StringTable.getString(1), true);
                        mode = 7;
                        menuState = 5;
                        dialogOpen = false;
                        updateSoftKeys(menuState);
                        PacketSender.getInstance();
                        PacketSender.sendClearList();
                        return;
                    }
                    // Searches by the nearest player's name, taken from the PetManager list at
                    // nearestPlayerId.
                    if (lastActionResult == 55 && hasNearbyPlayer) {
                        Pet2 target;
                        if ((target = PetManager.getInstance().getAt(nearestPlayerId)) != null) {
                            PacketSender.getInstance();
                            PacketSender.sendSearch(target.name);
                            menuState = -1;
                            mode = 1;
                            updateSoftKeys(menuState);
                        }
                        return;
                    }
                    if (lastActionResult == 50 && hasNearbyPlayer) {
                        dialogOpen = true;
                        KeyMapper.resetKeys();
                        inputDialog = new TextBox();
                        menuState = 15;
                        mode = 14;
                        previousMode = 1;
                        menuStateBeforePopup = -1;
                        updateSoftKeys(menuState);
                        return;
                    }
                    if (lastActionResult == 51 && hasNearbyPlayer) {
                        mode = 7;
                        menuState = 5;
                        dialogOpen = false;
                        updateSoftKeys(menuState);
                        messageBox.show(StringTable.getString(1), true);
                        PacketSender.getInstance();
                        PacketSender.requestProfile(nearbyPlayerUid);
                        return;
                    }
                    if (lastActionResult == 52 && hasNearbyPlayer) {
                        showMessage(StringTable.getString(1), true);
                        PacketSender.getInstance();
                        PacketSender.requestShop(0);
                        return;
                    }
                    // A chase starts only toward a player whose kind differs from the avatar's. A
                    // same-kind target gets message string 268 instead.
                    if (lastActionResult == 53 && hasNearbyPlayer) {
                        Pet2 target;
                        if ((target = PetManager.getInstance().getAt(nearestPlayerId)) != null
                                && target.getKind() != player.getKind()) {
                            chasing = true;
                            chaseTargetSet = true;
                            chaseX = target.getX();
                            chaseY = target.getY();
                            menuState = -1;
                            mode = 1;
                        } else {
                            messageBox.show(StringTable.getString(268), false);
                            mode = 7;
                            menuState = 5;
                            dialogOpen = false;
                        }
                        updateSoftKeys(menuState);
                        return;
                    }
                    // Needs health of at least 5 and stamina of at most 80. It marks the nearest
                    // player as the avatar's target, sends the request, and hides both through
                    // setHitEffect until paint's timer restores them. A failed check shows the
                    // matching reason, with low health checked first.
                    if (lastActionResult == 54 && hasNearbyPlayer) {
                        if (health >= 5 && staminaPercent <= 80) {
                            player.target = nearestPlayerId;
                            PacketSender.getInstance();
                            PacketSender.sendFriendRemove(nearbyPlayerUid);
                            setHitEffect(true, player.target);
                            menuState = -1;
                            mode = 1;
                        } else {
                            if (health < 5) {
                                messageBox.show(StringTable.getString(269), false);
                            } else if (staminaPercent > 80) {
                                messageBox.show(StringTable.getString(270), false);
                            }
                            mode = 7;
                            menuState = 5;
                            dialogOpen = false;
                        }
                        updateSoftKeys(menuState);
                        return;
                    }
                    // Any other code except -1 and 13 is applied to the avatar as a message,
                    // reported to the server, and the popup closes.
                    if (lastActionResult != -1 && lastActionResult != 13) {
                        Debug.log("GAME ACTION MSG=" + lastActionResult);
                        player.handleMessage(lastActionResult);
                        PacketSender.getInstance();
                        PacketSender.sendQuestComplete(lastActionResult);
                        menuState = -1;
                        mode = 1;
                        updateSoftKeys(menuState);
                        lastActionResult = -1;
                        return;
                    }
                }
                if (key == 20) {
                    actionPopup.reset();
                    menuState = -1;
                    mode = 1;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Free walking. Key 18 opens the action popup, except on the farm with a plot
            // selected: standing on the diamond sends a request, and otherwise the farm menu opens
            // when there is a selection. Key 19 opens the character menu with three entries.
            if (mode == 1) {
                if (key == 18) {
                    if (stageType == 501) {
                        if (FarmManager.getInstance().hasSelectedPlot()) {
                            if (FarmManager.getInstance().isOnDiamond()) {
                                PacketSender.getInstance();
                                PacketSender.sendCloseShop();
                            } else if (FarmManager.getInstance().hasSelection() && !FarmManager.getInstance().isMenuOpen()) {
                                FarmManager.getInstance().openMenu();
                                mode = 30;
                                menuState = 25;
                                updateSoftKeys(menuState);
                            }
                        } else {
                            menuState = 1;
                            mode = 2;
                        }
                    } else {
                        menuState = 1;
                        mode = 2;
                    }
                }
                // any other key starts typing a chat message
                boolean isTextKey = key != 18 && key != 19 && key != 20 && key != 15 && key != 12 && key != 14
                        && key != 13;
                // Key 18 reaches this check too, but it is not a text key. The first character is
                // passed to the new dialog so it is not lost, and setMenuState and setMode save
                // the walking state for mode 5 to restore.
                if (isTextKey && !dialogOpen && menuState != 4 && menuState != 0) {
                    dialogOpen = true;
                    inputDialog = new TextBox();
                    inputDialog.handleKey(key, KeyMapper.lastChar);
                    setMenuState(3);
                    setMode(5);
                    return;
                }
                if (key == 19) {
                    Debug.log("MENU CHARACTER");
                    System.out.print("vao roi");
                    textBox.setItems(new String[]{StringTable.getString(263), StringTable.getString(355),
                            StringTable.getString(9)});
                    textBox.setVisible(true);
                    menuState = 6;
                    mode = 8;
                    updateSoftKeys(menuState);
                }
                return;
            }
            // Item shop. When an item has both prices, the currency menu decides. Otherwise
            // currency 1 is used when the first price is positive and 0 when not. Type 0 items are
            // bought for the nearest player, identified by its level field.
            if (mode == 4) {
                if (messageBox.isShowing()) {
                    messageBox.hide();
                }
                itemMenu.handleKey(key);
                if (key == 18) {
                    int coinPrice = itemMenu.getItemGemPrice();
                    int goldPrice = itemMenu.getItemGoldPrice();
                    if (coinPrice > 0 && goldPrice > 0) {
                        openConfirmMenu(4);
                    } else {
                        int currency = coinPrice > 0 ? 1 : 0;
                        if (itemMenu.getTypeId() == 0) {
                            Pet2 target;
                            if ((target = PetManager.getInstance().getAt(nearestPlayerId)) != null) {
                                PacketSender.getInstance();
                                PacketSender.buyItemFor(itemMenu.getItemValue(), target.level, currency);
                            }
                        } else {
                            PacketSender.getInstance();
                            PacketSender.buyItem(itemMenu.getItemValue(), currency);
                        }
                    }
                }
                // Leaving the shop moves the avatar down two steps before freeing the menu, so the
                // next open builds a new one.
                if (key == 20) {
                    player.moveDown();
                    player.moveDown();
                    menuState = -1;
                    mode = 1;
                    itemMenu.reset();
                    itemMenu = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Salon shop. It follows the same price rule as the item shop, but buys for the player
            // only.
            if (mode == 31) {
                Debug.log("On key down salon");
                if (messageBox.isShowing()) {
                    messageBox.hide();
                }
                salonMenu.handleKey(key);
                if (key == 18) {
                    int coinPrice = salonMenu.getSelectedGemPrice();
                    int goldPrice = salonMenu.getSelectedGoldPrice();
                    if (coinPrice > 0 && goldPrice > 0) {
                        openConfirmMenu(31);
                    } else {
                        PacketSender.getInstance();
                        PacketSender.buyItem(salonMenu.getSelectedId(), coinPrice > 0 ? 1 : 0);
                    }
                }
                if (key == 20) {
                    player.moveDown();
                    player.moveDown();
                    menuState = -1;
                    mode = 1;
                    salonMenu.reset();
                    salonMenu = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Currency choice. When Config is ready, the choice is sent to Config. Otherwise
            // option 0 pays with currency 0 and any other option with 1, for the item of the shop
            // named by previousMode. Both confirming and cancelling go back to that shop.
            if (mode == 6) {
                confirmMenu.handleKey(key);
                switch (key) {
                    case 18:
                        if (Config.getInstance().isReady()) {
                            Config.getInstance().sendRequest(confirmMenu.getCurrentId());
                        } else {
                            int currency = confirmMenu.getCurrentId() == 0 ? 0 : 1;
                            int itemId = previousMode == 4 ? itemMenu.getItemValue() : salonMenu.getSelectedId();
                            if (previousMode == 4 && itemMenu.getTypeId() == 0) {
                                Pet2 target;
                                if ((target = PetManager.getInstance().getAt(nearestPlayerId)) != null) {
                                    PacketSender.getInstance();
                                    PacketSender.buyItemFor(itemMenu.getItemValue(), target.level, currency);
                                }
                            } else {
                                PacketSender.getInstance();
                                PacketSender.buyItem(itemId, currency);
                            }
                        }
                        mode = previousMode;
                        menuState = 10;
                        break;
                    case 20:
                        mode = previousMode;
                        menuState = 10;
                        break;
                    default:
                        break;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Category menu. Option 0 and the other options send different requests; the key 18
            // paths return without changing mode, so the category menu stays active.
            if (mode == 20) {
                categoryMenu.handleKey(key);
                if (key == 18) {
                    if (categoryMenu.getCurrentId() == 0) {
                        PacketSender.getInstance();
                        PacketSender.sendOpenGate();
                        return;
                    }
                    PacketSender.getInstance();
                    PacketSender.sendMenuOpen();
                    return;
                }
                if (key == 20) {
                    setMenuState(-1);
                    setMode(1);
                    updateSoftKeys(menuState);
                }
                return;
            }
            // Number list. Picking a number sends its id, and both picking and going back return
            // to the category menu and free the list.
            if (mode == 21) {
                listMenu.handleKey(key);
                if (key == 18) {
                    PacketSender.getInstance();
                    PacketSender.sendCloseGate(listMenu.getItemId());
                    setMode(20);
                    setMenuState(25);
                    updateSoftKeys(menuState);
                    listMenu.reset();
                    listMenu = null;
                    return;
                }
                if (key == 20) {
                    setMode(20);
                    setMenuState(25);
                    updateSoftKeys(menuState);
                    listMenu.reset();
                    listMenu = null;
                }
                return;
            }
            if (mode == 22) {
                if (instance.messageBox.isShowing()) {
                    instance.messageBox.hide();
                }
                otherItemMenu.handleKey(key);
                if (key == 20) {
                    player.moveDown();
                    player.moveDown();
                    menuState = -1;
                    mode = 1;
                    otherItemMenu.reset();
                    otherItemMenu = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Teleport grid. With no cell chosen (-1), a message is shown. Otherwise the map is
            // entered as the hundreds of exitEventId plus the cell; for example, 20345 and cell 2
            // give 20302.
            if (mode == 3) {
                teleportMenu.handleKey(key);
                if (key == 18) {
                    teleportSlot = teleportMenu.getSelectedCell();
                    if (teleportSlot == -1) {
                        messageBox.show(StringTable.getString(319), false);
                        menuState = 5;
                        mode = 7;
                        dialogOpen = false;
                    } else {
                        PacketSender.getInstance();
                        PacketSender.enterMap(exitEventId / 100 * 100 + teleportSlot, player.getX(), player.getY());
                        menuState = -1;
                        mode = 1;
                    }
                }
                if (key == 20) {
                    menuState = -1;
                    mode = 1;
                    if (teleportMenu != null) {
                        teleportMenu.release();
                        teleportMenu = null;
                    }
                }
                updateSoftKeys(menuState);
                return;
            }
            // Seat-room slot menu. Key 18 opens a private message to the selection (mode 14
            // returns here), and key 19 sends the selection and hides the menu. Whenever
            // SlotManager has hidden the menu after the key, free walking resumes.
            if (mode == 24) {
                SlotManager.getInstance().handleKey(key);
                switch (key) {
                    case 18:
                        dialogOpen = true;
                        KeyMapper.resetKeys();
                        if (inputDialog == null) {
                            inputDialog = new TextBox();
                        }
                        setMode(14);
                        setMenuState(31);
                        break;
                    case 19:
                        PacketSender.getInstance();
                        PacketSender.sendRoomSize(SlotManager.getInstance().getSelection());
                        menuState = -1;
                        mode = 1;
                        updateSoftKeys(menuState);
                        SlotManager.getInstance().menuVisible = false;
                        break;
                    default:
                        break;
                }
                if (!SlotManager.getInstance().menuVisible) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            // && binds before ||, so mode 19 enters here on any stage, while mode 23 enters only
            // in seat rooms.
            if ((stageType == 203 || stageType == 202 || stageType == 204) && mode == 23 || mode == 19) {
                // When the seat rejects the key, the reason is chosen by level: below 10 it is
                // string 65, otherwise a per-stage message. The player then stands up and the seat
                // is released.
                if (!SlotManager.getInstance().handleSeatKey(key)) {
                    if (playerLevel < 10) {
                        showMessage(StringTable.getString(65), false);
                    } else {
                        switch (stageType) {
                            case 202:
                                showMessage(StringTable.getString(144), false);
                                break;
                            case 203:
                                showMessage(StringTable.getString(69), false);
                                break;
                            case 204:
                                showMessage(StringTable.getString(143), false);
                                break;
                            default:
                                break;
                        }
                    }
                    leaveSeat();
                }
                // Key 20 first moves the selected slot to state 4 unless some slot is in state 0
                // or 5. In that case it leaves the seat and returns to free walking.
                if (key == 20) {
                    if (!SlotManager.getInstance().hasState((byte) 0) && !SlotManager.getInstance().hasState((byte) 5)) {
                        SlotManager.getInstance();
                        SlotManager.getInstance().setSlotState(SlotManager.getInstance().getSelectedSlot(), (byte) 4);
                        return;
                    }
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                    leaveSeat();
                    return;
                }
                boolean isTextKey = key != 18 && key != 19 && key != 20 && key != 15 && key != 12 && key != 14
                        && key != 13;
                if (isTextKey && !dialogOpen) {
                    dialogOpen = true;
                    inputDialog = new TextBox();
                    inputDialog.handleKey(key, KeyMapper.lastChar);
                    setMenuState(3);
                    setMode(5);
                    return;
                }
            }
            // Character menu. It has two levels: the main list, and the gift list that replaces it
            // while giftCodeMode is set. There is no return after this block, so when option 0
            // switches to mode 9, the same key 18 is also passed to the options menu below.
            if (mode == 8) {
                textBox.handleKey(key);
                if (key == 18) {
                    textBox.setVisible(false);
                    int selected = textBox.getSelectedIndex();
                    if (giftCodeMode) {
                        // Gift list. Option 1 opens a dialog in mode 14 with mode 8 saved, so mode
                        // 14 sends the text as a name with 40 and then returns to free walking.
                        if (selected == 0) {
                            PacketSender.getInstance();
                            PacketSender.sendAbandon(40);
                        }
                        if (selected == 1) {
                            setMode(14);
                            setMenuState(15);
                            dialogOpen = true;
                            if (inputDialog == null) {
                                inputDialog = new TextBox();
                            }
                        }
                        giftCodeMode = false;
                        textBox.layoutMode = 2;
                    } else {
                        if (selected == 0) {
                            menuState = 7;
                            mode = 9;
                            updateSoftKeys(menuState);
                        }
                        if (selected == 1) {
                            textBox.setItems(new String[]{"Nh\u1eadn qu\u00e0 online", "Gift Code"});
                            giftCodeMode = true;
                            textBox.setPosition(GameData.centerX - 70, GameData.centerY - 30);
                            textBox.setVisible(true);
                        }
                        // Leaving the map clears the spawn flag, sends the exit event id and
                        // switches to screen 21, the same path as the "000lgout" command uses for
                        // screen 20.
                        if (selected == 2) {
                            GameState.useSpawnPoint = false;
                            PacketSender.getInstance();
                            PacketSender.sendMailDelete(exitEventId);
                            changeScreen((short) 21);
                        }
                    }
                }
                if (key == 20) {
                    textBox.setVisible(false);
                    textBox.layoutMode = 2;
                    giftCodeMode = false;
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
            }
            // Options menu. Key 19 closes it without saving. Key 20 saves the settings, then
            // applies name visibility and route display to the avatar and markers straight away.
            if (mode == 9) {
                optionsMenu.handleKey(key);
                if (key == 19) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                if (key == 20) {
                    optionsMenu.saveSettings();
                    player.nameVisible = optionsMenu.selected[0];
                    wayController.displayMode = optionsMenu.selected[1];
                    Debug.log("SHOW WAY = " + optionsMenu.selected[1]);
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            // Farm menu. A returned message is shown in mode 7. Once the menu closes, a pending
            // choice continues in mode 28, and otherwise free walking resumes.
            if (mode == 30) {
                String farmMessage;
                if ((farmMessage = FarmManager.getInstance().handleMenuKey(key)) != null) {
                    showMessage(farmMessage, false);
                    return;
                }
                if (!FarmManager.getInstance().isMenuOpen()) {
                    if (FarmManager.getInstance().isAwaitingChoice()) {
                        mode = 28;
                        menuState = 25;
                        updateSoftKeys(menuState);
                        return;
                    }
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 28) {
                FarmManager.getInstance().handleDialogKey(key);
                if (!FarmManager.getInstance().isAwaitingChoice()) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 29) {
                FarmManager.getInstance().handleDialogEvent(key);
                if (!FarmManager.getInstance().isDialogOpen()) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            // Config list. Key 18 is ignored while Config's own menu is open; otherwise it opens a
            // private message that mode 14 sends to Config.selectedId. Key 19 sends the selected
            // id and hides the list, and a hidden list returns to free walking.
            if (mode == 25) {
                Config.getInstance().handleKey(key);
                switch (key) {
                    case 18:
                        if (Config.menuOpen) {
                            return;
                        }
                        dialogOpen = true;
                        KeyMapper.resetKeys();
                        if (inputDialog == null) {
                            inputDialog = new TextBox();
                        }
                        setMode(14);
                        setMenuState(21);
                        updateSoftKeys(21);
                        break;
                    case 19:
                        PacketSender.getInstance();
                        PacketSender.sendSlotSelect(Config.getInstance().getSelectedId());
                        menuState = -1;
                        mode = 1;
                        updateSoftKeys(menuState);
                        Config.getInstance().hideList(false);
                        break;
                    default:
                        break;
                }
                if (!Config.getInstance().isListVisible()) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 26) {
                Config.getInstance().handleAction(key);
                if (!Config.getInstance().isReady()) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            // Config input. Once the error clears, the next mode follows the Config view: 25 for
            // the list, 26 for the ready panel, and free walking for neither. Mode 6 is left
            // alone.
            if (mode == 27) {
                Config.getInstance().handleInput(key);
                if (!Config.getInstance().hasError() && mode != 6) {
                    if (Config.getInstance().isListVisible()) {
                        mode = 25;
                        menuState = 22;
                        updateSoftKeys(menuState);
                        return;
                    }
                    if (Config.getInstance().isReady()) {
                        mode = 26;
                        menuState = 22;
                        updateSoftKeys(menuState);
                        return;
                    }
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            // Payment menu. The option ids are the fixed ones given in openPaymentMenu, whichever
            // groups were added. Options 0 and 1 go straight to code entry (mode 37), 2 to 4 ask
            // for a serial first (mode 36), 5 sends a text message, 6 asks for a receiver (mode
            // 38), and 7 shows a fixed notice.
            if (mode == 35) {
                paymentMenu.handleKey(key);
                switch (key) {
                    case 18:
                        switch (paymentMenu.getCurrentId()) {
                            case 0:
                            case 1:
                                dialogOpen = true;
                                KeyMapper.resetKeys();
                                if (inputDialog == null) {
                                    inputDialog = new TextBox("", 1);
                                    inputDialog.setTitle(StringTable.getString(60));
                                }
                                menuState = 41;
                                mode = 37;
                                break;
                            case 2:
                            case 3:
                            case 4:
                                dialogOpen = true;
                                KeyMapper.resetKeys();
                                if (inputDialog == null) {
                                    inputDialog = new TextBox("", 0);
                                    inputDialog.setTitle(StringTable.getString(61));
                                }
                                menuState = 40;
                                mode = 36;
                                break;
                            case 5:
                                {
                                    String number;
                                    String prefix;
                                    // The stored number and prefix are read from SmsStore slots 3
                                    // and 4. The message is the prefix, the player name and
                                    // userId, separated by spaces. sendSms only starts a thread,
                                    // so string 48 is shown once sending starts, and string 49
                                    // only if starting fails.
                                    if (paymentMenu.getCurrentId() == 5) {
                                        number = SmsStore.loadSms(3);
                                        prefix = SmsStore.loadSms(4);
                                    } else {
                                        number = SmsStore.loadSms(11);
                                        prefix = SmsStore.loadSms(12);
                                    }
                                    try {
                                        sendSms(prefix + " " + playerName + " " + userId, "sms://" + number);
                                        showTimedMessage(StringTable.getString(48), 3000, false);
                                    } catch (Exception e) {
                                        showTimedMessage(StringTable.getString(49), 3000, false);
                                    }
                                    mode = 35;
                                    menuState = 39;
                                    break;
                                }
                            case 6:
                                dialogOpen = true;
                                KeyMapper.resetKeys();
                                if (inputDialog == null) {
                                    inputDialog = new TextBox("", 0);
                                    inputDialog.setTitle(StringTable.getString(58));
                                }
                                menuState = 42;
                                mode = 38;
                                break;
                            case 7:
                                showTimedMessage("Ch\u1ee9c n\u0103ng ch\u01b0a \u0111\u01b0\u1ee3c h\u1ed7 tr\u1ee3", 3000, false);
                                mode = 1;
                                menuState = -1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 20:
                        mode = 1;
                        menuState = -1;
                        updateSoftKeys(menuState);
                        break;
                    default:
                        break;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Serial entry. A non-empty serial that is not a command is kept in cardSerial, and a
            // new numeric dialog opens for the code. Key 19 returns to the payment menu.
            if (mode == 36) {
                inputDialog.handleKey(key, KeyMapper.lastChar);
                if (key == 18) {
                    cardSerial = inputDialog.getText();
                    if (cardSerial != null && cardSerial.length() > 0 && !handleCheatCommand(cardSerial)) {
                        inputDialog = new TextBox("", 1);
                        inputDialog.setTitle(StringTable.getString(60));
                        menuState = 41;
                        mode = 37;
                    }
                }
                if (key == 19) {
                    dialogOpen = false;
                    menuState = 39;
                    mode = 35;
                    inputDialog.dispose();
                    inputDialog = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Code entry. The option chosen in the payment menu selects a fixed provider code.
            // Options 0 and 1 also set a fixed serial because they skip serial entry. Key 18 with
            // a non-empty code sends all three; key 18 or 19 then closes back to the payment menu.
            if (mode == 37) {
                inputDialog.handleKey(key, KeyMapper.lastChar);
                switch (key) {
                    case 18:
                    case 19:
                        {
                            String pin;
                            if (key == 18 && (pin = inputDialog.getText()) != null && pin.length() > 0
                                    && !handleCheatCommand(pin)) {
                                String telco = "";
                                switch (paymentMenu.getCurrentId()) {
                                    case 0:
                                        cardSerial = "0000";
                                        telco = "VMS";
                                        break;
                                    case 1:
                                        cardSerial = "0000";
                                        telco = "VNP";
                                        break;
                                    case 2:
                                        telco = "VTT";
                                        break;
                                    case 3:
                                        telco = "VTC";
                                        break;
                                    case 4:
                                        telco = "FPT";
                                        break;
                                    default:
                                        break;
                                }
                                PacketSender.getInstance();
                                PacketSender.sendMailTo(telco, cardSerial, pin);
                            }
                            dialogOpen = false;
                            menuState = 39;
                            mode = 35;
                            inputDialog.dispose();
                            inputDialog = null;
                            break;
                        }
                    default:
                        break;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Receiver entry. It uses the same stored number and prefix as option 5, but puts the
            // typed receiver in place of the player name.
            if (mode == 38) {
                inputDialog.handleKey(key, KeyMapper.lastChar);
                switch (key) {
                    case 18:
                    case 19:
                        {
                            String receiver;
                            if (key == 18 && (receiver = inputDialog.getText()) != null && receiver.length() > 0) {
                                String number = SmsStore.loadSms(3);
                                String prefix = SmsStore.loadSms(4);
                                try {
                                    sendSms(prefix + " " + receiver + " " + userId, "sms://" + number);
                                    showTimedMessage(StringTable.getString(48), 3000, false);
                                } catch (Exception e) {
                                    showTimedMessage(StringTable.getString(49), 3000, false);
                                }
                            }
                            dialogOpen = false;
                            menuState = 39;
                            mode = 35;
                            inputDialog.dispose();
                            inputDialog = null;
                            break;
                        }
                    default:
                        break;
                }
                updateSoftKeys(menuState);
                return;
            }
            // Notices, told apart by menuState. On 44, key 18 either accepts a closable notice or
            // shows its details (45). On 45, key 18 accepts and key 20 sends a close. On 46, key
            // 18 acknowledges a ranking notice, and on 47 key 18 closes a plain ranking; both
            // restore the saved state.
            if (mode >= 40 && mode <= 43) {
                noticeBox.handleKey(key);
                switch (menuState) {
                    case 44:
                        if (key == 18) {
                            noticeBox.clear();
                            noticeBox.setItems(new String[]{noticeTitle, "", noticeBody});
                            if (noticeClosable) {
                                mode = 1;
                                menuState = -1;
                                updateSoftKeys(menuState);
                                PacketSender.getInstance();
                                PacketSender.acceptNotice();
                                break;
                            }
                            showNoticeDetails();
                        }
                        break;
                    case 45:
                        if (key == 18) {
                            PacketSender.getInstance();
                            PacketSender.acceptNotice();
                            mode = 1;
                            menuState = -1;
                            updateSoftKeys(menuState);
                            break;
                        }
                        if (key == 20) {
                            PacketSender.getInstance();
                            PacketSender.sendMenuClose();
                            mode = 1;
                            menuState = -1;
                            updateSoftKeys(menuState);
                        }
                        break;
                    case 46:
                        if (key == 18) {
                            PacketSender.getInstance();
                            PacketSender.sendGateAck();
                            setMode(previousMode);
                            setMenuState(menuStateBeforePopup);
                        }
                        break;
                    case 47:
                        if (key == 18) {
                            setMode(previousMode);
                            setMenuState(menuStateBeforePopup);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Offer prompt. Key 19 answers with the item and price held in OfferInfo, and key 20
            // declines. Both close the message.
            if (mode == 45) {
                if (key == 19) {
                    messageBox.hide();
                    PacketSender.getInstance();
                    PacketSender.answerRequest(0, OfferInfo.itemId, null, OfferInfo.price);
                    mode = 1;
                    menuState = -1;
                }
                if (key == 20) {
                    messageBox.hide();
                    mode = 1;
                    menuState = -1;
                }
                updateSoftKeys(menuState);
                return;
            }
            return;
        }
    }

    /**
     * The currency menu is built once with two entries, ids 0 and 1. Mode 6 maps id 0 to currency
     * 0 and id 1 to currency 1. returnMode is stored directly, so the shop mode is restored even
     * if mode 6 was already active.
     */
    public final void openConfirmMenu(int returnMode) {
        if (confirmMenu == null) {
            confirmMenu = new ChoiceMenu();
            confirmMenu.addOption(0, StringTable.getString(371),
                    StringTable.getString(372) + " " + StringTable.getString(374), 0);
            confirmMenu.addOption(0, StringTable.getString(371),
                    StringTable.getString(372) + " " + StringTable.getString(373), 1);
        }
        previousMode = returnMode;
        mode = 6;
        menuState = 11;
        updateSoftKeys(menuState);
    }

    /**
     * Moves the avatar one step in a direction key's direction, with wall sliding. A jumping
     * avatar has its jump reset. A seated avatar accepts only down (13), which stands it up. Busy
     * avatars (mode 2) and hidden avatars do not move, nor does anyone seated at a seat-room table
     * in modes 23 or 19.
     */
    private void handleMove(short direction) {
        if (menuState != 4 && menuState != 0) {
            if (player.mode == 6) {
                player.resetJump();
                return;
            }
            if (player.mode == 7 && direction != 13 || player.mode == 2 || player.hidden) {
                return;
            }
            if (stageType != 203 && stageType != 202 && stageType != 204 || mode != 23 && mode != 19) {
                lastPlayerX = player.getX();
                lastPlayerY = player.getY();
                // With the feed bonus, moves ignore collisions and bubbleTimer. Each direction
                // maps straight to moveStep: 12 to up, 13 to down, 14 to left and 15 to right.
                if (player.bonusType == Pet2.BONUS_FEED && mode == 1) {
                    switch (direction) {
                        case 12:
                            moveStep(3);
                            return;
                        case 13:
                            moveStep(4);
                            break;
                        case 14:
                            moveStep(1);
                            return;
                        case 15:
                            moveStep(2);
                            return;
                        default:
                            break;
                    }
                    return;
                }
                // Moving from a seat reverses sitDown: the avatar comes down 5 pixels and is 5
                // shorter.
                if (player.mode == 7) {
                    player.setMode((byte) 0);
                    player.setPosY(player.getY() + 5);
                    player.setHeight(player.getHeight() - 5);
                }
                // bubbleTimer holds the directions still free: 1 left, 2 right, 4 up, 8 down
                if (direction == 14) {
                    // Every step also requires mode 1. When the sideways step is blocked, the
                    // avatar slides up if free, otherwise down, which lets it follow a wall. After
                    // the attempt the down bit (8) is cleared, and a down slide also clears the up
                    // bit (4).
                    if ((player.bubbleTimer & 1) != 0 && mode == 1 && !mapView.isBlockedLeft(lastPlayerX, lastPlayerY, 34)) {
                        moveStep(1);
                        return;
                    }
                    if ((player.bubbleTimer & 4) != 0 && mode == 1
                            && !mapView.isBlockedUp(lastPlayerX, lastPlayerY, 22, 34)) {
                        moveStep(3);
                    } else if ((player.bubbleTimer & 8) != 0 && mode == 1
                            && !mapView.isBlockedDown(lastPlayerX, lastPlayerY, 22, 34)) {
                        moveStep(4);
                        player.bubbleTimer &= ~4;
                    }
                    player.bubbleTimer &= ~8;
                    Debug.log(" <!> Collision LEFT");
                    return;
                }
                if (direction == 15) {
                    if ((player.bubbleTimer & 2) != 0 && mode == 1
                            && !mapView.isBlockedRight(lastPlayerX, lastPlayerY, 22, 34)) {
                        moveStep(2);
                        return;
                    }
                    if ((player.bubbleTimer & 4) != 0 && mode == 1
                            && !mapView.isBlockedUp(lastPlayerX, lastPlayerY, 22, 34)) {
                        moveStep(3);
                    } else if ((player.bubbleTimer & 8) != 0 && mode == 1
                            && !mapView.isBlockedDown(lastPlayerX, lastPlayerY, 22, 34)) {
                        moveStep(4);
                        player.bubbleTimer &= ~4;
                    }
                    player.bubbleTimer &= ~8;
                    Debug.log(" <!> Collision RIGHT");
                    return;
                }
                if (direction == 12) {
                    // Up first tries a step from the current position, then the same check from
                    // half a tile higher. For example, with 16-pixel tiles it checks 8 pixels
                    // above. When neither is free it slides right, then left, and clears the left
                    // bit (1).
                    if ((player.bubbleTimer & 4) != 0 && mode == 1
                            && !mapView.isBlockedUp(lastPlayerX, lastPlayerY, 22, 34)) {
                        moveStep(3);
                        return;
                    }
                    if ((player.bubbleTimer & 4) != 0 && mode == 1
                            && !mapView.isBlockedUp(lastPlayerX, lastPlayerY - mapView.tileHeight / 2, 22, 34)) {
                        moveStep(3);
                        return;
                    }
                    if ((player.bubbleTimer & 2) != 0 && mode == 1
                            && !mapView.isBlockedRight(lastPlayerX, lastPlayerY, 22, 34)) {
                        moveStep(2);
                    } else if ((player.bubbleTimer & 1) != 0 && mode == 1
                            && !mapView.isBlockedLeft(lastPlayerX, lastPlayerY, 34)) {
                        moveStep(1);
                        player.bubbleTimer &= ~2;
                    }
                    player.bubbleTimer &= ~1;
                    Debug.log(" <!> Collision UP");
                    return;
                }
                if (direction == 13) {
                    // Down mirrors up: a direct check, then a check half a tile lower, then a
                    // slide right or left.
                    if ((player.bubbleTimer & 8) != 0 && mode == 1
                            && !mapView.isBlockedDown(lastPlayerX, lastPlayerY, 22, 34)) {
                        moveStep(4);
                        return;
                    }
                    if ((player.bubbleTimer & 8) != 0 && mode == 1
                            && !mapView.isBlockedDown(lastPlayerX, lastPlayerY + mapView.tileHeight / 2, 22, 34)) {
                        moveStep(4);
                        return;
                    }
                    if ((player.bubbleTimer & 2) != 0 && mode == 1
                            && !mapView.isBlockedRight(lastPlayerX, lastPlayerY, 22, 34)) {
                        moveStep(2);
                    } else if ((player.bubbleTimer & 1) != 0 && mode == 1
                            && !mapView.isBlockedLeft(lastPlayerX, lastPlayerY, 34)) {
                        moveStep(1);
                        player.bubbleTimer &= ~2;
                    }
                    player.bubbleTimer &= ~1;
                    Debug.log(" <!> Collision DOWN");
                }
            }
        }
    }

    /**
     * Moves the avatar one step and scrolls the map once it gets within 4 pixels of the screen
     * centre on the side it is heading to. Codes are 1 left, 2 right, 3 up and 4 down. For
     * example, with centerX 120 and offsetX -200, an avatar at x 323 is at screen x 123, which is
     * at most 124, so a left step scrolls.
     */
    private void moveStep(int direction) {
        if (direction == 1) {
            player.moveLeft();
            if (player.getX() + mapView.getOffsetX() <= centerX + 4) {
                mapView.scrollLeft();
            }
        } else if (direction == 2) {
            player.moveRight();
            if (player.getX() + mapView.getOffsetX() >= centerX - 4) {
                mapView.scrollRight();
            }
        } else if (direction == 4) {
            player.moveDown();
            if (player.getY() + mapView.getOffsetY() >= centerY - 4) {
                mapView.scrollDown();
            }
        } else if (direction == 3) {
            player.moveUp();
            if (player.getY() + mapView.getOffsetY() <= centerY + 4) {
                mapView.scrollUp();
            }
        }
    }

    /**
     * Restarts the bus from the right edge with cleared counters for the outro. The image is
     * loaded only if init did not already load it.
     */
    private void startBus() {
        try {
            if (busImage == null) {
                busImage = Image.createImage("/mapobj/objGame.png");
            }
            busX = GameData.screenWidth;
            busTimer = 0;
            busPhase = 0;
        } catch (Exception e) {
            Debug.log(e.toString());
        }
    }

    /**
     * Handles typed text commands, matched case-insensitively. It returns true when the text was a
     * command, and every caller then sends nothing; for example, "000DB" toggles the debug panel.
     * Stages 200 and 201 also accept the map commands in handleMapCommand.
     */
    private boolean handleCheatCommand(String text) {
        if (text.toLowerCase().equals("000vd")) {
            PacketSender.getInstance();
            PacketSender.requestBag();
            // Asks for a fresh bag, then sends a delete for every item in the inventory's quest
            // list, emptying that list as it goes.
            Vector items = inventoryScreen.getQuestItems();
            while (items.size() > 0) {
                int itemId = ((ShopItem) items.elementAt(0)).itemId;
                items.removeElementAt(0);
                PacketSender.getInstance();
                PacketSender.deleteItem(itemId);
            }
            return true;
        }
        if (text.toLowerCase().equals("000clk")) {
            Core.GameCore.showClock = !Core.GameCore.showClock;
            return true;
        }
        if (text.toLowerCase().equals("000db")) {
            Debug.log("SHOW DEBUG MSG");
            debugVisible = !debugVisible;
            findNearestPlayer();
            return true;
        }
        if (text.toLowerCase().equals("000fps")) {
            Core.GameCore.showFps = !Core.GameCore.showFps;
            return true;
        }
        if (text.toLowerCase().equals("000mem")) {
            Core.GameCore.showMemory = !Core.GameCore.showMemory;
            return true;
        }
        if (text.toLowerCase().equals("000clk2")) {
            player.say(new StringBuffer().append("B\u00e2y gi\u1edd l\u00e0 : ").append(GameState.currentHour()).append(" h").toString());
            return true;
        }
        if (text.toLowerCase().equals("000lgout")) {
            GameState.useSpawnPoint = false;
            PacketSender.getInstance();
            PacketSender.sendMailDelete(exitEventId);
            changeScreen((short) 20);
            return true;
        }
        switch (stageType) {
            case 200:
                return handleMapCommand(text);
            case 201:
                return handleMapCommand(text);
            default:
                return false;
        }
    }

    /**
     * Opens shop 3 behind a waiting message when the text is "cauca", compared without case. Any
     * other text is not a command.
     */
    private boolean handleMapCommand(String text) {
        if (text.toLowerCase().equals("cauca")) {
            showMessage(StringTable.getString(1), true);
            PacketSender.getInstance();
            PacketSender.requestShop(3);
            return true;
        }
        return false;
    }

    public static Pet2 getPlayer() {
        return player;
    }

    /**
     * Finds the MapData.mapTable row whose column 0 equals mapId formatted by Farm.padNumber to
     * width 4, and returns -1 when no row matches. init and prepareMapTransfer use the index
     * directly as a row.
     */
    static int findMapIndex(int mapId) {
        String searchKey = Farm.padNumber(mapId, 4);
        for (int i = 0; i < MapData.mapTable.length; i++) {
            if (searchKey.equals(MapData.mapTable[i][0])) {
                return i;
            }
        }
        return -1;
    }

    public static void disableSpawnPoint() {
        GameState.useSpawnPoint = false;
    }

    public static void enableSpawnPoint() {
        GameState.useSpawnPoint = true;
    }

    /**
     * Loads map mapId and stores its files and a spawn point beside entry point entryIndex in
     * GameState, ready for init. Entry 1 puts the avatar 27 pixels right (22 + 5) and 34 up, 2
     * puts it 10 down, 3 puts it 27 left and 34 up, and 4 puts it 44 up.
     */
    public final void prepareMapTransfer(int mapId, int entryIndex) {
        GameState.currentMapId = mapId;
        GameState.useSpawnPoint = true;
        GameState.loadMap(mapId);
        int x = GameState.getEntryPoint(entryIndex).x;
        int y = GameState.getEntryPoint(entryIndex).y;
        // The coordinates were already read from entry 7, so on map 300 only the offset rule
        // switches to entry 2's rule (10 down), not the point itself.
        if (mapId == 300 && entryIndex == 7) {
            entryIndex = 2;
        }
        if (entryIndex == 1) {
            x = x + 22 + 5;
            y -= 34;
        }
        if (entryIndex == 2) {
            y += 10;
        }
        if (entryIndex == 3) {
            x = x - 22 - 5;
            y -= 34;
        }
        if (entryIndex == 4) {
            y = y - 34 - 10;
        }
        int mapIndex = findMapIndex(mapId);
        String objectFile = GameState.resolvePath(MapData.mapTable[mapIndex][3]);
        String tileFile = MapData.mapTable[mapIndex][1];
        String dataFile = MapData.mapTable[mapIndex][2];
        GameState.mapTileFile = tileFile;
        GameState.mapDataFile = dataFile;
        GameState.mapObjectFile = objectFile;
        GameState.spawnX = x;
        GameState.spawnY = y;
    }

    /**
     * Does nothing when the state is unchanged, so calling it twice does not overwrite the saved
     * state with the current one. A real change saves the old state and refreshes the labels.
     */
    public final void setMenuState(int state) {
        if (menuState != state) {
            menuStateBeforePopup = menuState;
            menuState = state;
            updateSoftKeys(menuState);
        }
    }

    /**
     * Like setMenuState, but it does not refresh labels. A repeat call keeps the earlier
     * previousMode.
     */
    public final void setMode(int newMode) {
        if (mode != newMode) {
            previousMode = mode;
            mode = newMode;
        }
    }

    /**
     * Enters the seat-room seat mode (23) and saves the current mode for a later return.
     */
    public final void enterSeatMode() {
        if (mode != 23) {
            previousMode = mode;
            mode = 23;
        }
    }

    /**
     * Shows the slot-confirmation labels (27) and saves the current state, unless already there.
     */
    public final void enterSlotConfirmState() {
        if (menuState != 27) {
            menuStateBeforePopup = menuState;
            menuState = 27;
            updateSoftKeys(menuState);
        }
    }

    /**
     * Prepares the farm map (501) at entry 4 and switches to screen 22, which runs init with this
     * spawn point.
     */
    public final void enterFarm() {
        prepareMapTransfer(501, 4);
        GameState.useSpawnPoint = true;
        changeScreen((short) 22);
    }

    /**
     * Seats the avatar: mode 7 with a 5-pixel-taller box. resetPlayerAfterSit and handleMove undo
     * it.
     */
    private static void sitDown() {
        player.setMode((byte) 7);
        player.setHeight(player.getHeight() + 5);
    }

    /**
     * Starts or ends the hit effect between the avatar and the player at index. Starting hides the
     * avatar and deactivates the target, and paint then draws the effect. Ending puts the avatar
     * back in mode 0 and gives both emote 5. Nothing changes when the index has no player.
     */
    public static void setHitEffect(boolean enabled, int index) {
        Pet2 target;
        if ((target = PetManager.getInstance().getAt(index)) != null) {
            player.hidden = enabled;
            if (enabled) {
                target.active = false;
                return;
            }
            player.setMode((byte) 0);
            player.setEmote((byte) 5);
            player.updatePaintPosition();
            target.active = true;
            target.setEmote((byte) 5);
            target.updatePaintPosition();
        }
    }

    /**
     * Does for two other players what setHitEffect does for the avatar and one player. Nothing
     * changes unless both indexes have a player.
     */
    public static void setPairHitEffect(boolean enabled, int firstIndex, int secondIndex) {
        Pet2 first = PetManager.getInstance().getAt(firstIndex);
        Pet2 second = PetManager.getInstance().getAt(secondIndex);
        if (first != null && second != null) {
            if (enabled) {
                first.active = false;
                second.active = false;
                return;
            }
            first.active = true;
            first.setEmote((byte) 5);
            first.updatePaintPosition();
            second.active = true;
            second.setEmote((byte) 5);
            second.updatePaintPosition();
        }
    }

    /**
     * Shows a message and takes the keys with mode 7 until key 20 closes it.
     */
    public final void showMessage(String text, boolean waiting) {
        messageBox.show(text, waiting, false);
        mode = 7;
        menuState = 5;
        dialogOpen = false;
        updateSoftKeys(menuState);
    }

    /**
     * Shows a message for duration milliseconds, passed to the box as a long. Mode is not changed,
     * so keys keep going to the current panel.
     */
    public final void showTimedMessage(String text, int duration, boolean waiting) {
        messageBox.show(text, (long) duration, false, false);
    }

    /**
     * Like the two-argument showMessage but passes highlight. The box receives false for its
     * waiting flag.
     */
    public final void showMessage(String text, boolean waiting, boolean highlight) {
        messageBox.show(text, false, highlight);
        mode = 7;
        menuState = 5;
        dialogOpen = false;
        updateSoftKeys(menuState);
    }

    public final void showTimedMessage(String text, int duration, boolean waiting, boolean highlight) {
        messageBox.show(text, (long) duration, false, highlight);
    }

    /**
     * Hides the message and returns to free walking with the walking labels.
     */
    public final void closeMessage() {
        messageBox.hide();
        mode = 1;
        menuState = -1;
        updateSoftKeys(menuState);
    }

    /**
     * Builds a new room list from the four parallel arrays, which are indexed together, and gives
     * it the keys.
     */
    public final void openRoomList(int[] values, int[] types, int[] occupants, int[] capacities) {
        if (messageBox.isShowing()) {
            messageBox.hide();
        }
        roomList = new RoomListPanel(values, types, occupants, capacities);
        mode = 12;
        menuState = 12;
        updateSoftKeys(menuState);
    }

    /**
     * Builds a new friend list. Each entry's last argument is 2 when that friend is online and 0
     * otherwise, and the four arrays are read by the same index.
     */
    public final void openFriendList(int[] friendIds, String[] names, int[] levels, boolean[] online) {
        if (messageBox.isShowing()) {
            messageBox.hide();
        }
        choiceMenu = new ChoiceMenu();
        for (int i = 0; i < friendIds.length; i++) {
            choiceMenu.addOptionWithValue(0, "B\u1ea1n b\u00e8", names[i], friendIds[i], online[i] ? 2 : 0);
        }
        mode = 13;
        menuState = 13;
        updateSoftKeys(menuState);
    }

    /**
     * Sets the three captions for a state. States without a case leave the previous captions
     * unchanged. Cases 8, 9, 12, 13 and 24 read their panel to choose the captions, so that panel
     * must already exist.
     */
    public final void updateSoftKeys(int state) {
        switch (state) {
            case -1:
                softKeyLabels[0] = StringTable.getString(10);
                softKeyLabels[1] = StringTable.getString(15);
                softKeyLabels[2] = "";
                return;
            case 0:
                softKeyLabels[0] = "";
                softKeyLabels[1] = "";
                softKeyLabels[2] = "";
                return;
            case 1:
                softKeyLabels[0] = StringTable.getString(10);
                softKeyLabels[1] = StringTable.getString(15);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 2:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(15);
                softKeyLabels[2] = StringTable.getString(9);
                return;
            case 3:
            case 14:
            case 15:
            case 18:
            case 19:
            case 21:
            case 31:
            case 40:
            case 41:
            case 42:
            case 43:
                softKeyLabels[0] = StringTable.getString(14);
                softKeyLabels[1] = StringTable.getString(2);
                softKeyLabels[2] = StringTable.getString(12);
                return;
            case 5:
                softKeyLabels[0] = "";
                softKeyLabels[1] = "";
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 6:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(15);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 7:
                softKeyLabels[0] = StringTable.getString(13);
                softKeyLabels[1] = "";
                softKeyLabels[2] = StringTable.getString(18);
                return;
            case 8:
                softKeyLabels[0] = StringTable.getString(10);
                // Mailbox captions follow the current item's type: 0 offers a reply, 1 offers
                // accept or refuse, and other types offer nothing. An empty mailbox shows only
                // close.
                if (mailbox.items.size() > 0) {
                    switch (mailbox.getCurrentType()) {
                        case 0:
                            softKeyLabels[1] = StringTable.getString(304);
                            softKeyLabels[2] = StringTable.getString(12);
                            return;
                        case 1:
                            softKeyLabels[1] = StringTable.getString(252);
                            softKeyLabels[2] = StringTable.getString(305);
                            return;
                        default:
                            softKeyLabels[1] = "";
                            softKeyLabels[2] = "";
                            return;
                    }
                }
                softKeyLabels[1] = "";
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 9:
                // For the player's own inventory the captions follow the tab: 4 take off, 5 delete
                // or wear, and 2 show or hide the pet. Other tabs keep the previous left and
                // centre captions.
                if (inventoryScreen.getName().equals(playerName)) {
                    int tab;
                    if ((tab = inventoryScreen.getTab()) == 4) {
                        softKeyLabels[0] = "";
                        softKeyLabels[1] = StringTable.getString(293);
                    } else if (tab == 5) {
                        softKeyLabels[0] = StringTable.getString(294);
                        softKeyLabels[1] = StringTable.getString(292);
                    } else if (tab == 2) {
                        softKeyLabels[0] = "";
                        if (inventoryScreen.getPetVisibility() <= 0) {
                            softKeyLabels[1] = StringTable.getString(376);
                        } else {
                            softKeyLabels[1] = StringTable.getString(375);
                        }
                    }
                } else {
                    softKeyLabels[0] = "";
                    softKeyLabels[1] = "";
                }
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 10:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(153);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 11:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(15);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 12:
                softKeyLabels[0] = "";
                if (!roomList.isSelectedHeader()) {
                    softKeyLabels[1] = StringTable.getString(15);
                } else {
                    softKeyLabels[1] = "";
                }
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 13:
                softKeyLabels[0] = StringTable.getString(10);
                softKeyLabels[1] = StringTable.getString(303);
                // A current id of -1 means no friend is selected, so the centre caption is
                // blanked; mode 13 checks this caption before opening a message.
                if (choiceMenu.getCurrentId() == -1) {
                    softKeyLabels[1] = "";
                }
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 16:
                softKeyLabels[0] = StringTable.getString(15);
                softKeyLabels[1] = "";
                softKeyLabels[2] = StringTable.getString(9);
                return;
            case 17:
            case 32:
            case 38:
            case 48:
            case 49:
                softKeyLabels[0] = StringTable.getString(221);
                softKeyLabels[1] = "";
                softKeyLabels[2] = StringTable.getString(222);
                return;
            case 20:
            case 30:
                softKeyLabels[0] = StringTable.getString(307);
                softKeyLabels[1] = StringTable.getString(303);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 22:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(153);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 23:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(247);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 24:
                if (Config.getInstance().isSelectionMode()) {
                    softKeyLabels[0] = "";
                    softKeyLabels[1] = StringTable.getString(249);
                    softKeyLabels[2] = StringTable.getString(14);
                    return;
                }
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(248);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 25:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(15);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 26:
                softKeyLabels[0] = StringTable.getString(14);
                softKeyLabels[1] = StringTable.getString(201);
                softKeyLabels[2] = StringTable.getString(12);
                return;
            case 27:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(312);
                softKeyLabels[2] = StringTable.getString(311);
                return;
            case 28:
                softKeyLabels[0] = "";
                softKeyLabels[1] = "";
                softKeyLabels[2] = StringTable.getString(313);
                return;
            case 29:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(314);
                softKeyLabels[2] = StringTable.getString(311);
                return;
            case 33:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(310);
                softKeyLabels[2] = StringTable.getString(311);
                return;
            case 34:
            case 35:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(153);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 36:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(15);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 37:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(294);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 39:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(15);
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 44:
            case 46:
            case 47:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(2);
                softKeyLabels[2] = "";
                break;
            case 45:
                softKeyLabels[0] = "";
                softKeyLabels[1] = StringTable.getString(221);
                softKeyLabels[2] = StringTable.getString(222);
                return;
            default:
                break;
        }
    }

    /**
     * Returns true on every frames-th call and resets the counter. The counter is shared, so every
     * caller in paint advances it.
     */
    private boolean everyFrames(int frames) {
        blinkCounter++;
        if (blinkCounter >= frames) {
            blinkCounter = 0;
            return true;
        }
        return false;
    }

    /**
     * Appends the server's mail, read from parallel arrays by the same index, and opens the
     * mailbox. Kind 0 items get an unpadded "(day/month/year - hour:minute:second) " prefix. Other
     * kinds show the sender followed by string 273.
     */
    public final void openMailbox(int[] mailIds, String[] senders, int[] typeIds, String[] contents, int[] kinds,
            DateTime[] dates) {
        for (int i = 0; i < mailIds.length; i++) {
            if (kinds[i] == 0) {
                String stamp = "(" + dates[i].getDay() + "/" + dates[i].getMonth() + "/" + dates[i].getYear() + " - "
                        + dates[i].getHour() + ":" + dates[i].getMinute() + ":" + dates[i].getSecond() + ") ";
                mailbox.addItem(typeIds[i], senders[i], stamp + contents[i], mailIds[i], kinds[i]);
            } else {
                mailbox.addItem(typeIds[i], senders[i], senders[i] + StringTable.getString(273), mailIds[i], kinds[i]);
            }
        }
        mode = 10;
        menuState = 8;
        dialogOpen = false;
        updateSoftKeys(instance.menuState);
        messageBox.hide();
    }

    /**
     * Appends one mail with the same formatting as openMailbox and switches to the mailbox. The
     * existing message box is left as it is.
     */
    public final void addMail(int mailId, String sender, int typeId, String content, int kind, DateTime date) {
        if (kind == 0) {
            String stamp = "(" + date.getDay() + "/" + date.getMonth() + "/" + date.getYear() + " - " + date.getHour()
                    + ":" + date.getMinute() + ":" + date.getSecond() + ") ";
            mailbox.addItem(typeId, sender, stamp + content, mailId, kind);
        } else {
            mailbox.addItem(typeId, sender, sender + StringTable.getString(273), mailId, kind);
        }
        mode = 10;
        menuState = 8;
        dialogOpen = false;
        updateSoftKeys(instance.menuState);
    }

    /**
     * System mail uses id -1 and type 2, a type the mailbox's delete keys skip.
     */
    public final void addSystemMail(String title, String body) {
        mailbox.addItem(-1, StringTable.getString(272), title + ": " + body, -1, 2);
    }

    /**
     * Moves to the seat-room map 203 at entry 4 and switches to screen 22; the room and seat
     * values are not read here.
     */
    public final void enterGameRoom(int roomId, int seat) {
        prepareMapTransfer(203, 4);
        GameState.useSpawnPoint = true;
        changeScreen((short) 22);
    }

    /**
     * Forwards to the full openProfile, leaving out the three extra stat arguments and passing
     * empty quest lists.
     */
    public final void openProfile(String ownerName, int level, int rank, int coins, int gold, byte ownerClass,
            byte ownerRace, int face, int type, int hair, int armor, int shield, int weapon, int helmet, int shoes,
            int companionType, int unusedStat, int strength, int intelligence, int agility, int charm, int luck,
            int unusedExtra, int unusedBonus, int[] itemIds, String[] itemNames, int[] itemCategories,
            int[] itemPrices, DateTime[] expiries, int[] itemLevels, int[] equipped, int[] itemValues) {
        openProfile(ownerName, level, rank, coins, gold, ownerClass, ownerRace, face, type, hair, armor, shield,
                weapon, helmet, shoes, companionType, strength, intelligence, agility, charm, luck, itemIds, itemNames,
                itemCategories, itemPrices, expiries, itemLevels, equipped, itemValues, new String[0][0], new int[0]);
    }

    /**
     * Opens the profile and inventory view. For the player's own name it reuses the avatar. For
     * anyone else it builds a new Pet2 with a companion when companionType is nonzero. Negative
     * currency amounts show as 0. Item images not in the cache are requested with item mode 1.
     * Items with equipped 1 go to the bag list and the rest to the quest list.
     */
    public final void openProfile(String ownerName, int level, int rank, int coins, int gold, byte ownerClass,
            byte ownerRace, int face, int type, int hair, int armor, int shield, int weapon, int helmet, int shoes,
            int companionType, int strength, int intelligence, int agility, int charm, int luck, int[] itemIds,
            String[] itemNames, int[] itemCategories, int[] itemPrices, DateTime[] expiries, int[] itemLevels,
            int[] equipped, int[] itemValues, String[][] extras, int[] extraValues) {
        Pet2 owner;
        if (ownerName.equals(playerName)) {
            owner = player;
        } else {
            owner = new Pet2(ownerName, 0, ownerClass, type, armor, shield, face, hair, ownerRace, weapon, helmet, shoes);
            if (companionType != 0) {
                owner.setCompanion(Pet.create(owner, (byte) companionType));
            }
        }
        if (inventoryScreen == null) {
            inventoryScreen = new InventoryScreen(owner);
        } else {
            inventoryScreen.reset();
            inventoryScreen = new InventoryScreen(owner);
        }
        if (coins < 0) {
            coins = 0;
        }
        if (gold < 0) {
            gold = 0;
        }
        inventoryScreen.setDetails(ownerName, Integer.toString(level), Integer.toString(rank),
                ShopItem.formatNumber((long) coins), ShopItem.formatNumber((long) gold));
        inventoryScreen.setStats(strength, intelligence, agility, charm, luck);
        inventoryScreen.setQuests(extras, extraValues);
        int[] missingImages;
        if ((missingImages = ImageCache.getInstance("Item").filterMissing(itemIds)) != null) {
            for (int i = 0; i < missingImages.length; i++) {
                Debug.log("" + missingImages[i]);
            }
            PacketSender.itemMode = 1;
            PacketSender.getInstance();
            PacketSender.sendSelectedIds(missingImages);
        }
        for (int i = 0; i < itemIds.length; i++) {
            String expiry = null;
            // A day of 0 means the item has no expiry. Otherwise it shows as day/month/year.
            if (expiries[i].getDay() != 0) {
                expiry = expiries[i].getDay() + "/" + expiries[i].getMonth() + "/" + expiries[i].getYear();
            }
            ShopItem item = new ShopItem(itemIds[i], 0, itemNames[i], itemCategories[i], expiry, null,
                    itemLevels[i], itemPrices[i], itemValues[i]);
            if (equipped[i] == 1) {
                inventoryScreen.addBagItem(item);
            } else {
                inventoryScreen.addQuestItem(item);
            }
        }
        mode = 11;
        menuState = 9;
        updateSoftKeys(instance.menuState);
        messageBox.hide();
    }

    /**
     * Opens a shop. Types 4, 5 and 6 use the salon screen, which is compact for 4 and 5. Type 3
     * uses the item grid with its flag set, and any other type uses the item grid with it cleared.
     * A menu that already exists is reused, and the new items are not loaded into it.
     */
    public final void openShop(int shopType, ShopItem[] items) {
        if (shopType != 6 && shopType != 4 && shopType != 5) {
            if (shopType == 3) {
                if (itemMenu == null) {
                    itemMenu = new ItemGridMenu(shopType, items, true);
                }
                mode = 4;
                menuState = 10;
            } else {
                if (itemMenu == null) {
                    itemMenu = new ItemGridMenu(shopType, items, false);
                }
                mode = 4;
                menuState = 10;
            }
        } else {
            if (salonMenu == null) {
                salonMenu = new ShopScreen(items, player);
                if (shopType == 4 || shopType == 5) {
                    salonMenu.compactView = true;
                }
            }
            mode = 31;
            menuState = 10;
        }
        if (messageBox.isShowing()) {
            messageBox.hide();
        }
        updateSoftKeys(menuState);
    }

    public final void enterSlotMenu() {
        mode = 24;
        menuState = 30;
        updateSoftKeys(menuState);
    }

    /**
     * Shows the teleport grid. An existing grid is kept, so the new counts are used only when
     * there was no grid.
     */
    public final void openTeleportMenu(int[] counts, int capacity, int nearFullMargin) {
        if (messageBox.isShowing()) {
            messageBox.hide();
        }
        mode = 3;
        menuState = 2;
        updateSoftKeys(menuState);
        if (teleportMenu == null) {
            teleportMenu = new TeleportGrid(counts, capacity, nearFullMargin, softKeyBarHeight);
        }
    }

    /**
     * Removes the given ids from the friend list, creating an empty list if needed, and shows
     * string 309 while the list takes the keys.
     */
    public final void markFriends(int[] friendIds) {
        if (messageBox.isShowing()) {
            messageBox.hide();
        }
        if (choiceMenu == null) {
            choiceMenu = new ChoiceMenu();
        }
        for (int i = 0; i < friendIds.length; i++) {
            choiceMenu.removeOption(friendIds[i]);
        }
        messageBox.show(StringTable.getString(309), 10, false, false);
        mode = 13;
        menuState = 13;
        updateSoftKeys(menuState);
    }

    /**
     * Finds the closest other player by squared distance and records it in the nearby fields. A
     * player counts as nearby only when the squared distance is under 1000. For example, dx 30 and
     * dy 10 give 1000, which is not nearby, while dx 30 and dy 5 give 925, which is.
     * nearbyPlayerUid is taken from that player's level field.
     */
    public final void findNearestPlayer() {
        int playerCount = PetManager.getInstance().getCount();
        int minDistSq = 0;
        if (playerCount > 0) {
            for (int i = 0; i < playerCount; i++) {
                Pet2 other = PetManager.getInstance().getAt(i);
                int dx = player.getX() - other.getX();
                int dy = player.getY() - other.getY();
                int distSq = dx * dx + dy * dy;
                if (i == 0) {
                    minDistSq = distSq;
                    nearestPlayerId = i;
                } else if (minDistSq > distSq) {
                    minDistSq = distSq;
                    nearestPlayerId = i;
                }
            }
            if (minDistSq < 1000 && !PetManager.getInstance().isEmpty()) {
                Pet2 target;
                if ((target = PetManager.getInstance().getAt(nearestPlayerId)) != null) {
                    hasNearbyPlayer = true;
                    nearbyPlayerUid = target.level;
                    nearbyPlayerX = target.getX();
                    nearbyPlayerY = target.getY();
                }
                return;
            }
            hasNearbyPlayer = false;
            return;
        }
        hasNearbyPlayer = false;
    }

    /**
     * Opens the farm menu only if it is not already open, and gives it the keys in mode 30.
     */
    public final void openFarmMenu() {
        if (FarmManager.getInstance().isMenuOpen()) {
            return;
        }
        FarmManager.getInstance().openMenu();
        mode = 30;
        menuState = 25;
        updateSoftKeys(menuState);
        player.updatePaintPosition();
    }

    /**
     * Offers numbers padded to three digits: 7 becomes "007", 42 "042", and 123 stays "123". Every
     * number has the same price. A null array leaves the screen unchanged.
     */
    public final void openNumberList(int[] numbers, int price) {
        if (numbers == null) {
            return;
        }
        int length;
        ShopItem[] items = new ShopItem[length = numbers.length];
        for (int i = 0; i < length; i++) {
            String padding = "";
            if (numbers[i] < 10) {
                padding = "00";
            } else if (numbers[i] < 100) {
                padding = "0";
            }
            items[i] = new ShopItem(numbers[i], padding + numbers[i], price, 23);
        }
        listMenu = new ItemGridMenu(0, items, true);
        listMenu.enableSingleMode(true);
        setMode(21);
        setMenuState(34);
        updateSoftKeys(menuState);
    }

    /**
     * Results 1, 2 and 4 have their own texts. Every other value, including 0 and 3, shows string
     * 148.
     */
    public final void showResultMessage(int result) {
        switch (result) {
            case 1:
                showTimedMessage(StringTable.getString(150), 1500, false);
                return;
            case 2:
                showTimedMessage(StringTable.getString(147), 1500, false);
                return;
            case 4:
                showTimedMessage(StringTable.getString(149), 1500, false);
                return;
            default:
                showTimedMessage(StringTable.getString(148), 1500, false);
                return;
        }
    }

    /**
     * A positive amount appends the amount to string 154. Zero or negative shows string 156.
     */
    public final void showRewardMessage(int amount) {
        if (amount > 0) {
            showTimedMessage(StringTable.getString(154) + amount, 1500, false);
            return;
        }
        showTimedMessage(StringTable.getString(156), 1500, false);
    }

    /**
     * Tells the server the player left the seat, clears the table and slot 0, and stands the
     * avatar up.
     */
    public static void leaveSeat() {
        PacketSender.getInstance();
        PacketSender.sendRoomLeave();
        SlotManager.getInstance().playing = false;
        SlotManager.started = false;
        SlotManager.getInstance().clearTable();
        SlotManager.getInstance().setSlotState(0, (byte) -1);
        resetPlayerAfterSit();
    }

    // the player stands up from a seat
    public static void resetPlayerAfterSit() {
        // Reverses sitDown. The height is reduced only while it is above 34, so standing up twice
        // does not shrink the avatar below that.
        player.setMode((byte) 0);
        player.setPosY(player.getY() + 5);
        player.updatePaintPosition();
        if (player.getHeight() > 34) {
            player.setHeight(player.getHeight() - 5);
        }
    }

    /**
     * Sets the start point of the gift text that paint raises.
     */
    public final void showFloatingText(int x, int y) {
        floatingTextX = x;
        floatingTextY = y;
        floatingTextVisible = true;
    }

    public final void setDebugText(int first, int second) {
        debugText = new StringBuffer().append(first).append("+").append(second).append("%").toString();
        Farm.fontB.stringWidth(debugText);
    }

    /**
     * Sends on a new thread each time and returns at once; callers learn only that sending
     * started.
     */
    public static void sendSms(String text, String url) {
        new Thread(new SmsSender(url, text)).start();
    }

    public final int getSelectedItemId() {
        return selectItemId;
    }

    public final InventoryScreen getInventoryScreen() {
        return inventoryScreen;
    }

    /**
     * The first page shows the message centred in a box 50 pixels smaller than the screen. Title
     * and body are kept for state 44, which shows them after key 18. The position centres the box
     * because subtraction binds before the shift; for example, (240 - 190) >> 1 = 25.
     */
    public final void openNotice(String title, String message, String body, boolean closable) {
        noticeTitle = title;
        noticeBody = body;
        noticeClosable = closable;
        noticeBox = new ScrollList();
        noticeBox.selectionEnabled = false;
        noticeBox.centered = true;
        noticeBox.setSize(GameData.screenWidth - 50, GameData.screenHeight - 50);
        noticeBox.setLineSpacing(15);
        noticeBox.addItem(message);
        noticeBox.setPosition(GameData.screenWidth - noticeBox.width >> 1, GameData.screenHeight - noticeBox.height >> 1);
        noticeBox.setVisible(true);
        setMode(40);
        setMenuState(44);
    }

    /**
     * Second page: title, body and the accept prompt (string 361). Accept and close are handled in
     * state 45.
     */
    private void showNoticeDetails() {
        noticeBox.clear();
        noticeBox.setSize(GameData.screenWidth - 50, noticeBox.height);
        noticeBox.setLineSpacing(15);
        noticeBox.addItem(noticeTitle);
        noticeBox.addItem(noticeBody);
        noticeBox.addItem(StringTable.getString(361));
        noticeBox.setPosition(GameData.screenWidth - noticeBox.width >> 1, GameData.screenHeight - noticeBox.height >> 1);
        setMode(41);
        setMenuState(45);
    }

    /**
     * Each entry is an Object array whose first element is a name String and whose second is a
     * value printed after two spaces. The list closes back to the saved state on key 18.
     */
    public final void showRanking(Vector entries) {
        noticeBox = new ScrollList();
        noticeBox.addItem(StringTable.getString(363));
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            noticeBox.addItem((String) entry[0] + "  " + entry[1]);
        }
        noticeBox.setSize(GameData.screenWidth - 50, noticeBox.height);
        noticeBox.setLineSpacing(15);
        noticeBox.setPosition(GameData.screenWidth - noticeBox.width >> 1, GameData.screenHeight - noticeBox.height >> 1);
        noticeBox.setVisible(true);
        setMode(42);
        setMenuState(47);
    }

    /**
     * Like showRanking, but with a heading, a footer, centred lines and no selection. Key 18 in
     * state 46 also sends an acknowledgement.
     */
    public final void showRankingNotice(Vector entries, String footer) {
        noticeBox = new ScrollList();
        noticeBox.selectionEnabled = false;
        noticeBox.setSize(GameData.screenWidth - 50, noticeBox.height);
        noticeBox.setLineSpacing(15);
        noticeBox.addItem(StringTable.getString(362) + " " + StringTable.getString(363));
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            noticeBox.addItem((String) entry[0] + "  " + entry[1]);
        }
        noticeBox.addItem(footer);
        noticeBox.centered = true;
        noticeBox.setPosition(GameData.screenWidth - noticeBox.width >> 1, GameData.screenHeight - noticeBox.height >> 1);
        noticeBox.setVisible(true);
        setMode(43);
        setMenuState(46);
    }

    public static void updateScoreLabel() {
        // Finds the score label by the same shifted point init registered it at, and sets its text
        // to scoreDisplay.
        if (GameState.scorePosition != null) {
            ((TextLabel) EntityRegistry.getInstance().getObject(GameState.scorePosition.x + 14,
                    GameState.scorePosition.y + 16)).setText("" + scoreDisplay);
        }
    }

    /**
     * Shows an offer that waits for key 19 to accept or 20 to refuse in mode 45, with labels from
     * state 49.
     */
    public final void showOfferMessage(String text, boolean waiting) {
        messageBox.show(text, false);
        mode = 45;
        menuState = 49;
        updateSoftKeys(menuState);
    }

    /**
     * Opens a shop only from free walking, showing a waiting message until openShop arrives.
     */
    static void getShopItem(GameScreen screen, int shopId) {
        Debug.log("getShopItem");
        if (screen.mode == 1) {
            screen.showMessage(StringTable.getString(1), true);
            PacketSender.getInstance();
            PacketSender.requestShop(shopId);
        }
    }

    static ChoiceMenu getCategoryMenu(GameScreen screen) {
        return screen.categoryMenu;
    }

    static ChoiceMenu setCategoryMenu(GameScreen screen, ChoiceMenu menu) {
        screen.categoryMenu = menu;
        return menu;
    }

    /**
     * Builds the payment menu once. Option ids are fixed per entry (0 to 3 for the first group, 4,
     * then 5 to 7), so a hidden group leaves a gap instead of renumbering, and mode 35 switches on
     * these ids.
     */
    static void openPaymentMenu(GameScreen screen) {
        if (screen.paymentMenu == null) {
            screen.paymentMenu = new ChoiceMenu();
            if (hasBuyMenu) {
                screen.paymentMenu.addOption(0, StringTable.getString(50), StringTable.getString(51), 0);
                screen.paymentMenu.addOption(0, StringTable.getString(50), StringTable.getString(52), 1);
                screen.paymentMenu.addOption(0, StringTable.getString(50), StringTable.getString(53), 2);
                screen.paymentMenu.addOption(0, StringTable.getString(50), StringTable.getString(54), 3);
            }
            if (hasSellMenu) {
                screen.paymentMenu.addOption(0, StringTable.getString(50), StringTable.getString(55), 4);
            }
            if (hasCraftMenu) {
                screen.paymentMenu.addOption(0, StringTable.getString(50), StringTable.getString(56), 5);
                screen.paymentMenu.addOption(0, StringTable.getString(50), StringTable.getString(57), 6);
                screen.paymentMenu.addOption(0, StringTable.getString(50), StringTable.getString(59), 7);
            }
        }
        screen.setMode(35);
        screen.setMenuState(39);
        screen.updateSoftKeys(screen.menuState);
    }

    /**
     * Sets leaveOnEnd and returns true. The next mode 7 dismissal then sends a withdraw.
     */
    static boolean enableLeaveOnEnd(GameScreen screen, boolean value) {
        screen.leaveOnEnd = true;
        return true;
    }
}
