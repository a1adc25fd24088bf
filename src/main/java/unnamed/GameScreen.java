package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Core.BaseScreen {
    private boolean disposed = false;
    int menuState = -1;
    private int menuStateBeforePopup = -1;
    private int mode = 1;
    private int previousMode = 1;
    public static GameScreen instance;
    public MessageBox messageBox = null;
    public static Pet2 player;
    public int nearestPlayerId = 0;
    public static String playerName;
    public static int playerId;
    public static byte playerClass;
    public static byte playerRace;
    public static int playerFace;
    public static int startMode = 0;
    public static int startCode = 0;
    public static int playerType;
    public static int hairStyle;
    public static int armorId;
    public static int shieldId;
    public static int weaponId;
    public static int helmetId;
    public static int shoesId;
    public static int petLevel = 0;
    public static int countLeft = 0;
    public static byte hairColor;
    public static int staminaPercent;
    public static byte shirtColor;
    public static byte clothesColor;
    public static int health;
    public static int maxHealth = 100;
    public static byte petType;
    public static int petHealth;
    public static int exitEventId;
    public static int userId;
    private static Image hopMaskImage = null;
    private static Image hopImage = null;
    public static boolean hopActive = false;
    private boolean giftCodeMode = false;
    public static long countdownMillis = 0L;
    public static long startTime = System.currentTimeMillis();
    public static boolean countdownFinished = false;
    public GridSize mapView;
    private ActorLayer actorLayer;
    public int stageType = 0;
    private int centerX;
    private int centerY;
    private boolean debugVisible = false;
    private Pet speechBubble = null;
    private boolean dialogOpen = false;
    private TextBox inputDialog = null;
    private static Image effectImage = null;
    public static WayController wayController = null;
    private TeleportMenu teleportMenu = null;
    public ItemGridMenu itemMenu = null;
    public ShopScreen salonMenu = null;
    private ActionPopup actionMenu = null;
    private int selectItemId = -1;
    private InventoryBox inventoryBox = null;
    private ChoiceMenu choiceMenu = null;
    private PagedTextBox textBox = null;
    private ItemGridMenu listMenu = null;
    private SelectionMenu categoryMenu = null;
    private SelectionMenu paymentMenu = null;
    private SelectionMenu confirmMenu = null;
    private PagedTextBox noticeBox = null;
    private String cardSerial = null;
    private ItemGridMenu otherItemMenu = null;
    private OptionsMenu profileMenu = null;
    private ExchangeMenu exchangeMenu = null;
    private static int chaseX;
    private static int chaseY;
    public static boolean chasing = false;
    private static boolean chaseTargetSet = false;
    public static boolean destroyed = false;
    public static String giftName = "";
    private boolean floatingTextVisible = false;
    private int floatingTextTimer = 0;
    private int floatingTextX;
    private int floatingTextY;
    private boolean leaveOnEnd = false;
    public static int scoreDisplay = 0;
    public static boolean hasBuyMenu = true;
    public static boolean hasSellMenu = true;
    public static boolean hasCraftMenu = true;
    private FloatingLabel floatingLabel = null;
    private boolean hitTextActive;
    private int hitTextY;
    private int hitTextX;
    private int hitTextStopY;
    private String hitText;
    private int lastActionResult = -1;
    private int teleportSlot = -1;
    private int lastPlayerX = 0;
    private int lastPlayerY = 0;
    private Image busImage = null;
    private int busX = 0;
    private byte busTimer = 0;
    private byte busPhase = 0;
    private boolean busArrived = false;
    private int exitSpotIndex = -1;
    private int chairIndex = -1;
    private StageHandler stageHandler;
    private int effectFrame = 0;
    private int effectTimer = 0;
    private static Image symbolImage = null;
    public boolean hasNearbyPlayer = false;
    public int nearbyPlayerX = -1;
    public int nearbyPlayerY = -1;
    public int nearbyPlayerUid = -1;
    private String[] softKeyLabels = {".", ".", "."};
    private int softKeyBarHeight;
    private boolean softKeysVisible;
    private Image msgImage;
    private int blinkCounter;
    private String debugText;
    private String noticeTitle;
    private String noticeBody;
    private boolean noticeClosable;
    private Image eventImage;
    private boolean eventStart;
    private EventOverlay eventOverlay;
    private boolean eventDone;

    public GameScreen(int screenId) {
        softKeyBarHeight = Core.Display.canvas.font.height + 10;
        softKeysVisible = true;
        msgImage = null;
        blinkCounter = 0;
        debugText = "";
        eventImage = null;
        eventStart = false;
        eventOverlay = null;
        eventDone = false;
        instance = this;
        setDebugText(startMode, startCode);
    }

    public final void init() {
        countdownFinished = false;
        disposed = false;
        textBox = new PagedTextBox();
        profileMenu = new OptionsMenu();
        messageBox = new MessageBox(Core.Display.width, Core.Display.height);
        inventoryBox = new InventoryBox();
        stageType = GameState.currentMapId;
        wayController = new WayController(stageType);
        wayController.showWay = Settings.getInt("showway");
        if (wayController.showWay < 0) {
            wayController.showWay = 1;
        }
        if (GameState.useSpawnPoint) {
            mapView = new GridSize(GameState.mapTileFile, GameState.mapDataFile, GameState.mapObjectFile);
        } else {
            int mapIndex = findMapIndex(stageType);
            String objectFile = GameState.resolvePath(MapData.mapTable[mapIndex][3]);
            mapView = new GridSize(MapData.mapTable[mapIndex][1], MapData.mapTable[mapIndex][2], objectFile);
        }
        if (stageType != 800 && stageType != 700 && stageType != 900 && stageType != 301 && !GameState.fixedView) {
            mapView.setScrollable(true);
        } else {
            mapView.setScrollable(false);
        }
        EntityRegistry.getInstance().init();
        if (GameState.useSpawnPoint) {
            menuState = -1;
        } else {
            menuState = 0;
        }
        actorLayer = GameState.actorLayer;
        GameState.prepare();
        setArea(Core.Display.width, Core.Display.height, 0);
        mapView.setViewport(0, 0, areaWidth, areaHeight, Core.Display.width, Core.Display.height);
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
        int type = playerType;
        int shield = shieldId;
        int armor = armorId;
        byte race = playerRace;
        int hair = hairStyle;
        int shoes = shoesId;
        int helmet = helmetId;
        int weapon = weaponId;
        int level = petLevel;
        int count = countLeft;
        if (face < 0) {
            face = 0;
        }
        if (cls < 0) {
            cls = 0;
        }
        if (name.length() <= 0) {
            name = GameState.defaultName;
        }
        player = new Pet2(name, id, cls, shield, armor, type, face, hair, race, weapon, helmet, shoes);
        if (level > 0) {
            player.setPetLevel(level);
        }
        if (count > 0) {
            player.setCountLeft(count);
        }
        player.setHealth(health);
        player.setMaxHealth(maxHealth);
        Debug.log("Health: " + health);
        Debug.log("Max health: " + maxHealth);
        player.setControl(1);
        int[] missingImages;
        if ((missingImages = ImageCache.getInstance("Item").filterMissing(player.getItemIds())) != null) {
            PacketSender.getInstance();
            PacketSender.requestItemImages(playerId, missingImages);
        }
        player.setListener(new PlayerListener(this));
        if (petType != 0) {
            player.setCompanion(PetFactory.create(player, petType));
            player.setPetHealth(petHealth);
        }
        player.showName = Settings.getInt("showName");
        if (player.showName < 0) {
            player.showName = 1;
        }
        if (player != null) {
            actionMenu = new ActionPopup(player);
        }
        if (GameState.useSpawnPoint) {
            player.setPosition(GameState.spawnX, GameState.spawnY);
            if (player.hasCompanion()) {
                player.getCompanion().setActive(true);
                player.getCompanion().setPosition(player.getX(), player.getY() + 20);
            }
        } else {
            player.setPosition((Core.Display.width >> 1) - mapView.getOffsetX(),
                    Core.Display.height - MapData.busRegion.height - mapView.getOffsetY());
        }
        if (player != null) {
            EntityRegistry.getInstance().add(player);
        }
        KeyMapper.resetKeys();
        if (!GameState.useSpawnPoint) {
            try {
                if (busImage == null) {
                    busImage = Image.createImage("/mapobj/objGame.png");
                    busX = Core.Display.width;
                    busTimer = 0;
                    busPhase = 0;
                    player.active = false;
                }
            } catch (Exception e) {
                Debug.log(e.toString());
            }
        }
        speechBubble = new Pet();
        Pet.load();
        try {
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
            msgImage = Image.createImage(ImageUtil.resize(Image.createImage("/msg.png"), Core.Display.width,
                    Core.Display.height / 2));
        } catch (Exception e) {
            Debug.log(e.toString());
        }
        centerX = Core.Display.width >> 1;
        centerY = Core.Display.height >> 1;
        updateSoftKeys(menuState);
        try {
            if (symbolImage == null) {
                symbolImage = Image.createImage("/symbol.png");
            }
        } catch (Exception e) {
            Debug.log(e.toString());
        }
        switch (stageType) {
            case 0:
                stageHandler = new Map0Handler(this);
                break;
            case 1:
                stageHandler = new Map1Handler(this);
                break;
            case 2:
                stageHandler = new Map2Handler(this);
                break;
            case 3:
                stageHandler = new Map3Handler(this);
                break;
            case 4:
                stageHandler = new Map4Handler(this);
                break;
            case 100:
                stageHandler = new Map100Handler(this);
                break;
            case 200:
                stageHandler = new Map200Handler(this);
                break;
            case 201:
                stageHandler = new Map201Handler(this);
                break;
            case 202:
                stageHandler = new Map202Handler(this);
                break;
            case 203:
                stageHandler = new Map203Handler(this);
                break;
            case 204:
                stageHandler = new Map204Handler(this);
                break;
            case 300:
                stageHandler = new Map300Handler(this);
                break;
            case 301:
                stageHandler = new Map301Handler(this);
                break;
            case 500:
                stageHandler = new Map500Handler(this);
                break;
            case 501:
                stageHandler = new Map501Handler(this);
                break;
            case 700:
                stageHandler = new Map700Handler(this);
                break;
            case 800:
                stageHandler = new Map800Handler(this);
                break;
            case 900:
                stageHandler = new Map900Handler(this);
                break;
            default:
                break;
        }
        if (stageType == 500) {
            PacketSender.getInstance();
            PacketSender.requestGardenInfo();
        }
        if (stageType < 500) {
            PacketSender.getInstance();
            PacketSender.enterMap(stageType * 100, player.getX(), player.getY());
        }
        if (stageType == 203 || stageType == 202 || stageType == 204) {
            SlotManager.getInstance().setSeatCount(6);
            PacketSender.getInstance();
            PacketSender.requestRoomInfo();
        }
        if (stageType == 501) {
            FarmManager.getInstance().load();
        }
        if (GameState.scorePosition != null) {
            floatingLabel = new FloatingLabel("" + scoreDisplay, GameState.scorePosition.x + 14,
                    GameState.scorePosition.y + 16, 1, 30);
            EntityRegistry.getInstance().add(floatingLabel);
        }
        eventStart = stageType == 1 && player.getGender() == 1;
        if (stageType == 1) {
            try {
                eventImage = Image.createImage("/events/0.png");
                eventOverlay = new EventOverlay(eventImage, "", 2, GameState.eventPosition.x,
                        GameState.eventPosition.y);
                EntityRegistry.getInstance().add(eventOverlay);
            } catch (IOException e) {
                System.out.println(" [ERROR ] Can't load EVENTS Image ");
            }
        }
    }

    public final void update() {
        if (disposed) {
            return;
        }
        try {
            if (hitTextActive) {
                hitTextY--;
                if (hitTextY < hitTextStopY) {
                    hitTextActive = false;
                }
            }
            if (mode != 44) {
                messageBox.update();
            }
            EntityManager.getInstance().update();
            mapView.update();
            player.update();
            if (chaseTargetSet && chasing) {
                Pet2 target;
                if ((target = EntityManager.getInstance().get(nearestPlayerId)) != null
                        && target.getX() > player.getX() - 22 && target.getX() < player.getX() + 22
                        && target.getY() > player.getY() - 3 && target.getY() < player.getY() + 3) {
                    player.playAction(14);
                    target.playAction(14);
                    if (player.getX() < target.getX()) {
                        target.setDirection(2);
                    } else {
                        target.setDirection(0);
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
                salonMenu.update();
            }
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
            EntityRegistry.getInstance().update();
            actorLayer.update(player);
            if (menuState == 0) {
                // bus drives in and drops the player
                KeyMapper.resetKeys();
                if (busX <= Core.Display.width >> 1 && !busArrived) {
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
                if (busX <= Core.Display.width >> 1 && !busArrived) {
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
            if (player.mode == 0 || player.mode == 1) {
                chairIndex = wayController.findChair(playerX, playerY, 22, 34);
                if (chairIndex >= 0) {
                    if (stageType == 204 && chairIndex <= 0) {
                        sitDown();
                    } else if (stageType == 202 && chairIndex < 2) {
                        sitDown();
                    } else if (stageType != 203 && stageType != 202 && stageType != 204) {
                        player.setY(player.getY() - 5);
                        player.changeMode((byte) 7);
                        player.setDepth(player.getDepth() + 5);
                        Debug.log("___________________Character Sitting Chair ..........");
                    } else if (!destroyed) {
                        destroyed = true;
                        sitDown();
                        PacketSender.getInstance();
                        PacketSender.sendPosition(player.getX(), player.getY());
                        SlotManager.getInstance().selectSeat(chairIndex);
                        PacketSender.getInstance();
                        PacketSender.sendRoomSelect(chairIndex);
                    }
                }
                exitSpotIndex = wayController.findExit(playerX, playerY, 22, 34);
                if (exitSpotIndex >= 0) {
                    if (exitSpotIndex == 0) {
                        menuState = 4;
                        if (mode == 1) {
                            Debug.log("TOUCH EXIT EVENTS");
                            startBus();
                            if (exitEventId >= 0 && exitEventId < 50000) {
                                PacketSender.getInstance();
                                PacketSender.leaveMap(exitEventId);
                            }
                            menuState = 4;
                            GameState.useSpawnPoint = false;
                        } else {
                            stageHandler.onExit(exitSpotIndex);
                        }
                    } else {
                        stageHandler.onExit(exitSpotIndex);
                    }
                }
            }
            if (disposed) {
                return;
            }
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
                if (FarmManager.getInstance().menuRequested && mode != 30) {
                    mode = 30;
                    menuState = 25;
                    updateSoftKeys(menuState);
                    return;
                }
                if (FarmManager.getInstance().isStorePanelOpen()) {
                    mode = 29;
                    if (FarmManager.getInstance().isBuyMode()) {
                        menuState = 23;
                    } else {
                        menuState = 37;
                    }
                    updateSoftKeys(menuState);
                    return;
                }
            } else if (stageType == 500) {
                GardenManager.getInstance().update();
                if (GardenManager.getInstance().isShopOpen()) {
                    if (GardenManager.getInstance().getMessage() != null) {
                        showTimedMessage(GardenManager.getInstance().getMessage(), 1500, false);
                        GardenManager.getInstance().setStatus("");
                        GardenManager.getInstance().setMessage((String) null);
                        return;
                    }
                    if (mode != 7 && GardenManager.getInstance().isConfirmOpen()) {
                        mode = 27;
                        menuState = 26;
                        updateSoftKeys(menuState);
                        return;
                    }
                    if (mode != 7) {
                        if (!dialogOpen) {
                            mode = 25;
                            menuState = 20;
                        }
                        if (!GardenManager.isOwner) {
                            menuState = 24;
                        } else if (GardenManager.getInstance().hasHarvest()) {
                            menuState = 25;
                        }
                        updateSoftKeys(menuState);
                        return;
                    }
                } else {
                    if (GardenManager.getInstance().getMessage() != null) {
                        if (messageBox.isShowing()) {
                            closeMessage();
                        }
                        showTimedMessage(GardenManager.getInstance().getMessage(), 1500, false);
                        GardenManager.getInstance().setStatus("");
                        GardenManager.getInstance().setMessage((String) null);
                        return;
                    }
                    if (GardenManager.getInstance().isPanelOpen() && mode != 6) {
                        if (GardenManager.getInstance().getMessage() != null) {
                            showTimedMessage(GardenManager.getInstance().getMessage(), 1500, false);
                            GardenManager.getInstance().setMessage((String) null);
                            GardenManager.getInstance().setStatus("");
                            return;
                        }
                        if (mode != 7 && GardenManager.getInstance().isConfirmOpen()) {
                            mode = 27;
                            menuState = 26;
                            updateSoftKeys(menuState);
                            return;
                        }
                        if (mode != 7) {
                            mode = 26;
                            menuState = 22;
                            if (GardenManager.getInstance().hasHarvest()) {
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
        }
    }

    public final void showHitText(int amount) {
        hitTextActive = true;
        hitText = StringTable.getString(251) + amount + "!!!";
        hitTextX = player.getX();
        hitTextY = player.getY();
        hitTextStopY = hitTextY - 20;
    }

    public final void paint(Graphics graphics) {
        if (disposed) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, Core.Display.width, Core.Display.height);
        mapView.paint(graphics);
        EntityRegistry.getInstance().paintBack(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        wayController.paintBack(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        actorLayer.paintBack(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        if (disposed) {
            return;
        }
        if (FarmManager.getInstance() != null && stageType == 501) {
            FarmManager.getInstance().paintField(graphics);
        } else if (stageType == 500) {
            GardenManager.getInstance();
        }
        EntityRegistry.getInstance().paintMiddle(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        for (int i = 0; i < EntityManager.getInstance().count(); i++) {
            Pet2 other;
            if ((other = EntityManager.getInstance().get(i)) != null && other.hitEffect) {
                int x = other.getX();
                int y = other.getY();
                if (everyFrames(5)) {
                    effectFrame = (effectFrame + 1) % 2;
                }
                graphics.drawRegion(effectImage, effectFrame * 56, 0, 56, 39, 0, x + mapView.getOffsetX(),
                        y + mapView.getOffsetY(), 0);
                effectTimer++;
                if (effectTimer > 20) {
                    other.hitEffect = false;
                    effectTimer = 0;
                    setPairHitEffect(other.hitEffect, i, other.targetIndex);
                }
            }
        }
        EntityManager.getInstance();
        if (player.hitEffect) {
            if (everyFrames(5)) {
                effectFrame = (effectFrame + 1) % 2;
            }
            graphics.drawRegion(effectImage, effectFrame * 56, 0, 56, 39, 0, lastPlayerX + mapView.getOffsetX(),
                    lastPlayerY + mapView.getOffsetY(), 0);
            effectTimer++;
            if (effectTimer > 20) {
                player.hitEffect = false;
                effectTimer = 0;
                setHitEffect(player.hitEffect, player.targetIndex);
            }
        }
        if (hasNearbyPlayer) {
            graphics.drawRegion(symbolImage, 80, 0, 16, 16, 0, nearbyPlayerX + mapView.getOffsetX() + 2,
                    nearbyPlayerY + mapView.getOffsetY() - 30, 0);
        }
        EntityRegistry.getInstance().paintFront(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        actorLayer.paintFront(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        wayController.paintFront(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        if (stageType == 501) {
            if (GardenManager.isOwner) {
                Fonts.labelFont.drawString(graphics, player.getName(),
                        GameState.farmNamePosition.x + mapView.getOffsetX(),
                        GameState.farmNamePosition.y + mapView.getOffsetY(), 0);
            } else {
                Fonts.labelFont.drawString(graphics, GardenManager.ownerName,
                        GameState.farmNamePosition.x + mapView.getOffsetX(),
                        GameState.farmNamePosition.y + mapView.getOffsetY(), 0);
            }
        }
        if (menuState == 0 || menuState == 4) {
            graphics.drawRegion(busImage, MapData.busRegion.x, MapData.busRegion.y, MapData.busRegion.width,
                    MapData.busRegion.height, 0, busX, mapView.getOffsetY() + mapView.height, 36);
        }
        if (debugVisible) {
            if (msgImage != null) {
                graphics.drawImage(msgImage, 0, Core.Display.height / 4, 20);
                Fonts.infoFont.drawString(graphics, "@User :INFO", Core.Display.width >> 1,
                        10 + Core.Display.height / 4, 1);
                Fonts.infoFont.drawString(graphics, "-MAP: X,Y=(" + mapView.getOffsetX() + "," + mapView.getOffsetY()
                        + ")   - W= " + mapView.width + " H= " + mapView.height, 10, 25 + Core.Display.height / 4, 0);
                Fonts.infoFont.drawString(graphics, "-CH: X: " + player.getX() + "   Y: " + player.getY() + "   W: "
                        + 22 + "  H: " + 34, 10, 40 + Core.Display.height / 4, 0);
                if (player.hasCompanion()) {
                    Fonts.infoFont.drawString(graphics, "-PET: X: " + player.getCompanion().getX() + "   Y: "
                            + player.getCompanion().getY() + "   W: " + player.getCompanion().getWidth() + "  H: "
                            + player.getCompanion().getHeight(), 10, 55 + Core.Display.height / 4, 0);
                }
                Fonts.infoFont.drawString(graphics, "-Screen:  WIDTH: " + Core.Display.width + "   HEIGHT: "
                        + Core.Display.height, 10, 70 + Core.Display.height / 4, 0);
                Fonts.infoFont.drawString(graphics, "-UserOnline:  Size: " + EntityManager.getInstance().players.size()
                        + "   FPS: " + Core.Display.canvas.fps, 10, 85 + Core.Display.height / 4, 0);
                Fonts.infoFont.drawString(graphics, "-NetWork Send: " + NetStats.bytesSent + " byte(s)   Recieved: "
                        + NetStats.bytesSent + " byte(s)", 10, 100 + Core.Display.height / 4, 0);
            }
        }
        if (menuState == 1) {
            speechBubble.paint(graphics, player.getX() + 11 + mapView.getOffsetX(),
                    player.getY() + 15 + mapView.getOffsetY());
        }
        if (SlotManager.getInstance().menuVisible && stageType == 200) {
            SlotManager.getInstance().paint(graphics);
        }
        if (stageType == 203 || stageType == 202 || stageType == 204) {
            SlotManager.getInstance().paintTable(graphics, mapView.getOffsetX(), mapView.getOffsetY());
        }
        if (mode == 3) {
            if (teleportMenu != null) {
                teleportMenu.paint(graphics);
            }
        } else if (mode == 4) {
            itemMenu.paint(graphics);
        } else if (mode == 31) {
            salonMenu.paint(graphics);
            graphics.setClip(0, 0, Core.Display.width, Core.Display.height);
        } else if (mode == 6) {
            if (previousMode == 4 && itemMenu != null) {
                itemMenu.paint(graphics);
            } else if (previousMode == 31 && salonMenu != null) {
                salonMenu.paint(graphics);
                graphics.setClip(0, 0, Core.Display.width, Core.Display.height);
            }
            confirmMenu.paint(graphics);
        } else if (mode == 11 || mode == 34) {
            actionMenu.paint(graphics);
        } else if (mode == 10 || mode == 17 || mode == 33) {
            inventoryBox.paint(graphics);
        } else if (mode == 13 || menuState == 14 || menuState == 17 || menuState == 19 || menuState == 16
                || menuState == 43) {
            choiceMenu.paint(graphics);
        } else if (mode == 9) {
            profileMenu.paint(graphics);
        } else if (mode == 12) {
            exchangeMenu.paint(graphics);
        } else if (mode == 20) {
            categoryMenu.paint(graphics);
        } else if (mode == 35 || mode == 36 || mode == 37 || mode == 38) {
            paymentMenu.paint(graphics);
            graphics.setClip(0, 0, Core.Display.width, Core.Display.height);
        } else if (mode == 21) {
            listMenu.paint(graphics);
        } else if (mode == 22) {
            otherItemMenu.paint(graphics);
        } else if (mode >= 40 && mode <= 43 && noticeBox != null) {
            noticeBox.paint(graphics);
        }
        if (softKeysVisible) {
            Fonts.menuFont.drawString(graphics, softKeyLabels[0], 5, Core.Display.height - softKeyBarHeight + 5, 0);
            Fonts.menuFont.drawString(graphics, softKeyLabels[1], Core.Display.width >> 1,
                    Core.Display.height - softKeyBarHeight + 5, 1);
            Fonts.menuFont.drawString(graphics, softKeyLabels[2], Core.Display.width - 5,
                    Core.Display.height - softKeyBarHeight + 5, 2);
        }
        if (disposed) {
            return;
        }
        if (stageType == 501) {
            if (FarmManager.getInstance().isMainPanelOpen()) {
                FarmManager.getInstance().paintMainPanel(graphics);
            } else if (FarmManager.getInstance().isStorePanelOpen() || FarmManager.getInstance().isSidePanelOpen()) {
                FarmManager.getInstance().paintSidePanel(graphics);
            }
            FarmManager.getInstance().paintOverlay(graphics);
        } else if (stageType == 500) {
            if (GardenManager.getInstance().isShopOpen()) {
                GardenManager.getInstance().paintShop(graphics);
                if (GardenManager.getInstance().isConfirmOpen()) {
                    GardenManager.getInstance().paintConfirm(graphics);
                }
            } else if (GardenManager.getInstance().isPanelOpen()) {
                GardenManager.getInstance().paintPanel(graphics);
                if (GardenManager.getInstance().isConfirmOpen()) {
                    GardenManager.getInstance().paintConfirm(graphics);
                } else if (mode == 6) {
                    confirmMenu.paint(graphics);
                }
            }
        }
        drawBorderedString(graphics, debugText, Core.Display.width - 5, 0, 2, 14256860);
        messageBox.paint(graphics);
        textBox.paint(graphics);
        if (dialogOpen) {
            inputDialog.paint(graphics);
        }
        if (hitTextActive) {
            int offsetX = mapView.getOffsetX();
            int offsetY = mapView.getOffsetY();
            Fonts.hitFont.drawString(graphics, hitText, hitTextX + offsetX + 10, hitTextY + offsetY, 1);
        }
        if (floatingTextVisible && everyFrames(1)) {
            if (floatingTextTimer++ > 27) {
                floatingTextVisible = false;
                floatingTextTimer = 0;
            }
            Fonts.labelFont.drawString(graphics, "+" + giftName + StringTable.getString(250), floatingTextX,
                    floatingTextY - floatingTextTimer, 1);
        }
        if (countdownMillis >= 0L) {
            if (hopActive) {
                graphics.drawImage(hopMaskImage, 5, 5, 20);
            } else {
                graphics.drawImage(hopImage, 5, 5, 20);
            }
        }
        long timeLeft;
        if (countdownMillis < 0L) {
            timeLeft = countdownMillis;
        } else if (System.currentTimeMillis() - startTime >= countdownMillis) {
            if (!countdownFinished) {
                countdownFinished = true;
                PacketSender.getInstance();
                PacketSender.sendReward();
            }
            timeLeft = 0L;
        } else {
            timeLeft = countdownMillis - (System.currentTimeMillis() - startTime);
        }
        long seconds;
        if ((seconds = timeLeft / 1000L) > 0L) {
            if (seconds >= 60L) {
                long secs;
                String secText = (secs = seconds % 60L) > 9L ? "" + secs : "0" + secs;
                Fonts.infoFont.drawString(graphics, seconds / 60L + ":" + secText, 43, 20, 0);
                return;
            }
            String secText = seconds > 9L ? "" + seconds : "0" + seconds;
            Fonts.infoFont.drawString(graphics, secText, 43, 20, 0);
        }
    }

    public final void destroy() {
        disposed = true;
        floatingLabel = null;
        if (messageBox != null) {
            messageBox.dispose();
        }
        if (textBox != null) {
            textBox.dispose();
        }
        if (actionMenu != null) {
            actionMenu.dispose();
        }
        if (inventoryBox != null) {
            inventoryBox.dispose();
        }
        if (choiceMenu != null) {
            choiceMenu.close();
        }
        if (exchangeMenu != null) {
            exchangeMenu.dispose();
        }
        if (profileMenu != null) {
            profileMenu.dispose();
        }
        if (msgImage != null) {
            msgImage = null;
        }
        EntityManager.getInstance().clear();
        Debug.logStep("MAIN GAME", "SEVER");
        mapView.dispose();
        mapView = null;
        GameState.release();
        Debug.logStep("MAIN GAME", "MAP");
        Pet.unload();
        speechBubble = null;
        effectImage = null;
        Debug.logStep("MAIN GAME", "ACTION");
        wayController.dispose();
        wayController = null;
        Debug.logStep("MAIN GAME", "EVENPOS");
        if (teleportMenu != null) {
            teleportMenu.dispose();
            teleportMenu = null;
        }
        Debug.logStep("MAIN GAME", "TELEPOS");
        if (itemMenu != null) {
            itemMenu.dispose();
            itemMenu = null;
        }
        if (salonMenu != null) {
            salonMenu.dispose();
            salonMenu = null;
        }
        if (listMenu != null) {
            listMenu.dispose();
            listMenu = null;
        }
        if (categoryMenu != null) {
            categoryMenu.dispose();
            categoryMenu = null;
        }
        if (paymentMenu != null) {
            paymentMenu.dispose();
            paymentMenu = null;
        }
        SlotManager.getInstance().reset();
        if (symbolImage != null) {
            symbolImage = null;
        }
        EntityRegistry.getInstance().clear();
        GardenManager.getInstance().release();
        if (actorLayer != null) {
            actorLayer.dispose();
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
                eventOverlay.dispose();
                eventOverlay = null;
            }
        }
        Debug.logStep("MAIN GAME", "DESTROY");
    }

    public final void keyReleased() {
        if (menuState != 4 && menuState != 0) {
            if (mode == 1 && player != null) {
                byte playerMode = player.mode;
                boolean stopped = player.bonusType == 0 && playerMode == 1 || playerMode == 7
                        || player.bonusType == Pet2.standBonus && playerMode == 0;
                if (stopped) {
                    player.listener.reset();
                    if (playerMode != 7) {
                        player.stopMoving();
                    }
                    PacketSender.getInstance();
                    PacketSender.sendPosition(player.getX(), player.getY());
                    if (eventStart && eventOverlay.contains(player) && !eventDone) {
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

    public final void keyPressed(int key) {
        if (player != null && chasing) {
            chasing = false;
            chaseTargetSet = false;
        }
        if (menuState != 0 && menuState != 4) {
            if (mode == 7) {
                if (key == 20) {
                    messageBox.hide();
                    if (leaveOnEnd) {
                        PacketSender.getInstance();
                        PacketSender.cancelExchange(ExchangeState.exchangeId);
                        leaveOnEnd = false;
                    }
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 44) {
                if (key == 19) {
                    showMessage(StringTable.getString(1), true);
                    PacketSender.getInstance();
                    PacketSender.sendConfirm();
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
            if (mode == 11) {
                actionMenu.handleKey(key);
                switch (key) {
                    case 18:
                        if (actionMenu.getOwnerName().equals(playerName)) {
                            int tab;
                            if ((tab = actionMenu.getTab()) == 4) {
                                selectItemId = actionMenu.getSelectedItemId();
                                if (selectItemId != -1) {
                                    int category;
                                    if ((category = actionMenu.getSelectedCategory()) == 13 || category == 12) {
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
                                        PacketSender.dropItem(selectItemId);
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
                            if (tab == 5) {
                                selectItemId = actionMenu.getSelectedItemId();
                                if (selectItemId != -1) {
                                    PacketSender.getInstance();
                                    PacketSender.useItem(selectItemId);
                                }
                                break;
                            }
                            if (tab == 2) {
                                if ((petHealth = actionMenu.getPetState()) <= 0) {
                                    PacketSender.getInstance();
                                    PacketSender.setPetState(1);
                                } else if (petHealth > 0) {
                                    PacketSender.getInstance();
                                    PacketSender.setPetState(0);
                                }
                                mode = 1;
                                menuState = -1;
                            }
                        }
                        break;
                    case 19:
                        if (actionMenu.getTab() == 5) {
                            if (actionMenu.getOwnerName().equals(playerName)) {
                                if (actionMenu.getSelectedItemId() > 0) {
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
            if (mode == 10) {
                inventoryBox.handleKey(key);
                switch (key) {
                    case 18:
                        if (inventoryBox.getMailType() == 0) {
                            dialogOpen = true;
                            Core.Display.canvas.resetKeys();
                            if (inputDialog == null) {
                                inputDialog = new TextBox();
                            }
                            menuState = 18;
                            mode = 17;
                            break;
                        }
                        PacketSender.getInstance();
                        PacketSender.answerRequest(inventoryBox.getSelectedId(), inventoryBox.getMailType(), "1",
                                inventoryBox.getSelectedSender());
                        inventoryBox.removeSelected();
                        break;
                    case 19:
                        textBox.setItems(new String[]{StringTable.getString(14), StringTable.getString(163)});
                        textBox.setVisible(true);
                        mode = 33;
                        menuState = 36;
                        break;
                    case 20:
                        if (inventoryBox.items.size() > 0) {
                            int selectedId;
                            if (inventoryBox.getMailType() != 2 && (selectedId = inventoryBox.getSelectedId()) >= 0) {
                                inventoryBox.remove(selectedId);
                                inventoryBox.refresh();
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
            if (mode == 33) {
                textBox.handleKey(key);
                switch (key) {
                    case 18:
                        if (textBox.getSelectedText().equals(StringTable.getString(14))) {
                            if (inventoryBox.getMailType() != 2) {
                                PacketSender.getInstance();
                                PacketSender.deleteMail(inventoryBox.getSelectedIds());
                                inventoryBox.removeSelected();
                                if (inventoryBox.items.size() > 0) {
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
                            PacketSender.deleteMail(inventoryBox.getAllIds());
                            inventoryBox.clear();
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
            if (mode == 13) {
                choiceMenu.handleKey(key);
                switch (key) {
                    case 18:
                        if (softKeyLabels[1].equals(StringTable.getString(303))) {
                            dialogOpen = true;
                            Core.Display.canvas.resetKeys();
                            if (inputDialog == null) {
                                inputDialog = new TextBox();
                            }
                            setMode(14);
                            setMenuState(14);
                        }
                        break;
                    case 19:
                        if (choiceMenu.getSelectedId() == -1) {
                            textBox.setItems(new String[]{StringTable.getString(307)});
                        } else {
                            textBox.setItems(new String[]{StringTable.getString(306), StringTable.getString(307),
                                    StringTable.getString(308)});
                        }
                        textBox.setVisible(true);
                        menuState = 16;
                        mode = 15;
                        break;
                    case 20:
                        mode = 1;
                        menuState = -1;
                        choiceMenu.close();
                        break;
                    default:
                        break;
                }
                updateSoftKeys(menuState);
                return;
            }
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
                        PacketSender.requestProfile(choiceMenu.getSelectedId());
                    }
                    if (textBox.getSelectedText().equals(StringTable.getString(307))) {
                        dialogOpen = true;
                        Core.Display.canvas.resetKeys();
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
                        Core.Display.canvas.resetKeys();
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
            if (mode == 39) {
                inputDialog.handleKey(key, KeyMapper.keyState);
                if (key == 18) {
                    String text;
                    if ((text = inputDialog.getText()).length() > 0 && !handleCheatCommand(text)) {
                        PacketSender.getInstance();
                        PacketSender.transferMoney(Integer.parseInt(text), choiceMenu.getSelectedId());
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
            if (mode == 18) {
                inputDialog.handleKey(key, KeyMapper.keyState);
                if (key == 18) {
                    String text;
                    if ((text = inputDialog.getText()).length() > 0 && !handleCheatCommand(text)) {
                        PacketSender.getInstance();
                        PacketSender.addFriend(text);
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
            if (mode == 16) {
                if (key == 19) {
                    messageBox.hide();
                    PacketSender.getInstance();
                    PacketSender.removeFriends(new int[]{choiceMenu.getSelectedId()});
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
            if (mode == 34) {
                switch (key) {
                    case 19:
                        messageBox.hide();
                        PacketSender.getInstance();
                        PacketSender.deleteItem(actionMenu.getSelectedItemId());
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
            if (mode == 12) {
                exchangeMenu.handleKey(key);
                if (key == 18 && !exchangeMenu.isWaiting()) {
                    messageBox.show(StringTable.getString(1), true);
                    mode = 7;
                    menuState = 5;
                    dialogOpen = false;
                    ExchangeState.offer = exchangeMenu.getOffer();
                    ExchangeState.price = exchangeMenu.getPrice();
                    PacketSender.getInstance();
                    PacketSender.confirmExchange(ExchangeMenu.build(exchangeMenu.getOffer(), ExchangeState.exchangeId),
                            ExchangeState.exchangeId);
                }
                if (key == 20) {
                    PacketSender.getInstance();
                    PacketSender.cancelExchange(ExchangeState.exchangeId);
                    exchangeMenu.dispose();
                    mode = 1;
                    menuState = -1;
                }
                updateSoftKeys(menuState);
                return;
            }
            if (mode == 5) {
                inputDialog.handleKey(key, KeyMapper.keyState);
                if (key == 18) {
                    String text;
                    if ((text = inputDialog.getText()).length() > 0 && !handleCheatCommand(text)) {
                        PacketSender.getInstance();
                        PacketSender.sendChat(text);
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
            if (mode == 17) {
                inputDialog.handleKey(key, KeyMapper.keyState);
                if (key == 18) {
                    String text;
                    if ((text = inputDialog.getText()).length() > 0 && !handleCheatCommand(text)) {
                        PacketSender.getInstance();
                        PacketSender.answerRequest(inventoryBox.getSelectedId(), inventoryBox.getMailType(), text,
                                inventoryBox.getSelectedSender());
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
            if (mode == 14) {
                inputDialog.handleKey(key, KeyMapper.keyState);
                if (key == 18) {
                    String text;
                    if ((text = inputDialog.getText()).length() > 0 && !handleCheatCommand(text)) {
                        if (previousMode == 13) {
                            PacketSender.getInstance();
                            PacketSender.sendPrivateMessage(text, choiceMenu.getSelectedId());
                        } else if (previousMode == 1) {
                            PacketSender.getInstance();
                            PacketSender.sendPrivateMessage(text, nearbyPlayerUid);
                        } else if (previousMode == 24) {
                            PacketSender.getInstance();
                            PacketSender.sendPrivateMessage(text, SlotManager.getInstance().getRoomId());
                        } else if (previousMode == 25) {
                            PacketSender.getInstance();
                            PacketSender.sendPrivateMessage(text, GardenManager.getInstance().getOwnerId());
                        } else if (previousMode == 8) {
                            PacketSender.getInstance();
                            PacketSender.sendGiftCode(text, 40);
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
            if (mode == 2) {
                lastActionResult = speechBubble.handleKey(key);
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
                    if (lastActionResult == 3) {
                        if (inventoryBox != null && !inventoryBox.items.isEmpty()) {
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
                        PacketSender.requestMailbox();
                        return;
                    }
                    if (lastActionResult == 4) {
                        messageBox.show(StringTable.getString(1), true);
                        mode = 7;
                        menuState = 5;
                        dialogOpen = false;
                        updateSoftKeys(menuState);
                        PacketSender.getInstance();
                        PacketSender.requestFriendList();
                        return;
                    }
                    if (lastActionResult == 55 && hasNearbyPlayer) {
                        Pet2 target;
                        if ((target = EntityManager.getInstance().get(nearestPlayerId)) != null) {
                            PacketSender.getInstance();
                            PacketSender.addFriend(target.userName);
                            menuState = -1;
                            mode = 1;
                            updateSoftKeys(menuState);
                        }
                        return;
                    }
                    if (lastActionResult == 50 && hasNearbyPlayer) {
                        dialogOpen = true;
                        Core.Display.canvas.resetKeys();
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
                    if (lastActionResult == 53 && hasNearbyPlayer) {
                        Pet2 target;
                        if ((target = EntityManager.getInstance().get(nearestPlayerId)) != null
                                && target.getGender() != player.getGender()) {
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
                    if (lastActionResult == 54 && hasNearbyPlayer) {
                        if (health >= 5 && staminaPercent <= 80) {
                            player.targetIndex = nearestPlayerId;
                            PacketSender.getInstance();
                            PacketSender.sendChallenge(nearbyPlayerUid);
                            setHitEffect(true, player.targetIndex);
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
                    if (lastActionResult != -1 && lastActionResult != 13) {
                        Debug.log("GAME ACTION MSG=" + lastActionResult);
                        player.playAction(lastActionResult);
                        PacketSender.getInstance();
                        PacketSender.sendEmote(lastActionResult);
                        menuState = -1;
                        mode = 1;
                        updateSoftKeys(menuState);
                        lastActionResult = -1;
                        return;
                    }
                }
                if (key == 20) {
                    speechBubble.reset();
                    menuState = -1;
                    mode = 1;
                }
                updateSoftKeys(menuState);
                return;
            }
            if (mode == 1) {
                if (key == 18) {
                    if (stageType == 501) {
                        if (FarmManager.getInstance().isNearPlot()) {
                            if (FarmManager.getInstance().isHarvestReady()) {
                                PacketSender.getInstance();
                                PacketSender.requestFarmHarvest();
                            } else if (FarmManager.getInstance().canOpenMenu() && !FarmManager.getInstance().isMenuOpen()) {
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
                if (isTextKey && !dialogOpen && menuState != 4 && menuState != 0) {
                    dialogOpen = true;
                    inputDialog = new TextBox();
                    inputDialog.handleKey(key, KeyMapper.keyState);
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
            if (mode == 4) {
                if (messageBox.isShowing()) {
                    messageBox.hide();
                }
                itemMenu.handleKey(key);
                if (key == 18) {
                    int coinPrice = itemMenu.getCoinPrice();
                    int goldPrice = itemMenu.getGoldPrice();
                    if (coinPrice > 0 && goldPrice > 0) {
                        openConfirmMenu(4);
                    } else {
                        int currency = coinPrice > 0 ? 1 : 0;
                        if (itemMenu.getTarget() == 0) {
                            Pet2 target;
                            if ((target = EntityManager.getInstance().get(nearestPlayerId)) != null) {
                                PacketSender.getInstance();
                                PacketSender.buyItemFor(itemMenu.getSelectedId(), target.uid, currency);
                            }
                        } else {
                            PacketSender.getInstance();
                            PacketSender.buyItem(itemMenu.getSelectedId(), currency);
                        }
                    }
                }
                if (key == 20) {
                    player.moveDown();
                    player.moveDown();
                    menuState = -1;
                    mode = 1;
                    itemMenu.dispose();
                    itemMenu = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            if (mode == 31) {
                Debug.log("On key down salon");
                if (messageBox.isShowing()) {
                    messageBox.hide();
                }
                salonMenu.handleKey(key);
                if (key == 18) {
                    int coinPrice = salonMenu.getCoinPrice();
                    int goldPrice = salonMenu.getGoldPrice();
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
                    salonMenu.dispose();
                    salonMenu = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            if (mode == 6) {
                confirmMenu.handleKey(key);
                switch (key) {
                    case 18:
                        if (GardenManager.getInstance().isPanelOpen()) {
                            GardenManager.getInstance().select(confirmMenu.getSelected());
                        } else {
                            int currency = confirmMenu.getSelected() == 0 ? 0 : 1;
                            int itemId = previousMode == 4 ? itemMenu.getSelectedId() : salonMenu.getSelectedId();
                            if (previousMode == 4 && itemMenu.getTarget() == 0) {
                                Pet2 target;
                                if ((target = EntityManager.getInstance().get(nearestPlayerId)) != null) {
                                    PacketSender.getInstance();
                                    PacketSender.buyItemFor(itemMenu.getSelectedId(), target.uid, currency);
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
                        return;
                    default:
                        break;
                }
                return;
            }
            if (mode == 20) {
                categoryMenu.handleKey(key);
                if (key == 18) {
                    if (categoryMenu.getSelected() == 0) {
                        PacketSender.getInstance();
                        PacketSender.requestLevelRanking();
                        return;
                    }
                    PacketSender.getInstance();
                    PacketSender.requestWealthRanking();
                    return;
                }
                if (key == 20) {
                    setMenuState(-1);
                    setMode(1);
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 21) {
                listMenu.handleKey(key);
                if (key == 18) {
                    PacketSender.getInstance();
                    PacketSender.selectNumber(listMenu.getSelectedValue());
                    setMode(20);
                    setMenuState(25);
                    updateSoftKeys(menuState);
                    listMenu.dispose();
                    listMenu = null;
                    return;
                }
                if (key == 20) {
                    setMode(20);
                    setMenuState(25);
                    updateSoftKeys(menuState);
                    listMenu.dispose();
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
                    otherItemMenu.dispose();
                    otherItemMenu = null;
                }
                updateSoftKeys(menuState);
                return;
            }
            if (mode == 3) {
                teleportMenu.handleKey(key);
                if (key == 18) {
                    teleportSlot = teleportMenu.getSelected();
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
                        teleportMenu.dispose();
                        teleportMenu = null;
                    }
                }
                updateSoftKeys(menuState);
                return;
            }
            if (mode == 24) {
                SlotManager.getInstance().handleKey(key);
                switch (key) {
                    case 18:
                        dialogOpen = true;
                        Core.Display.canvas.resetKeys();
                        if (inputDialog == null) {
                            inputDialog = new TextBox();
                        }
                        setMode(14);
                        setMenuState(31);
                        break;
                    case 19:
                        PacketSender.getInstance();
                        PacketSender.submitChoice(SlotManager.getInstance().getSelection());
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
            if ((stageType == 203 || stageType == 202 || stageType == 204) && mode == 23 || mode == 19) {
                if (!SlotManager.getInstance().handleSeatKey(key)) {
                    if (player.getLevel() < 10) {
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
                if (key == 20) {
                    if (!SlotManager.getInstance().hasState((byte) 0) && !SlotManager.getInstance().hasState((byte) 5)) {
                        SlotManager.getInstance();
                        SlotManager.getInstance().setState((byte) 4, player.getSeatIndex());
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
                    inputDialog.handleKey(key, KeyMapper.keyState);
                    setMenuState(3);
                    setMode(5);
                    return;
                }
            }
            if (mode == 8) {
                textBox.handleKey(key);
                if (key == 18) {
                    textBox.setVisible(false);
                    int selected = textBox.getSelectedIndex();
                    if (giftCodeMode) {
                        if (selected == 0) {
                            PacketSender.getInstance();
                            PacketSender.claimOnlineGift(40);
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
                            textBox.setPosition(MenuPosition.x - 70, MenuPosition.y - 30);
                            textBox.setVisible(true);
                        }
                        if (selected == 2) {
                            GameState.useSpawnPoint = false;
                            PacketSender.getInstance();
                            PacketSender.leaveMap(exitEventId);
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
            if (mode == 9) {
                profileMenu.handleKey(key);
                if (key == 19) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                if (key == 20) {
                    profileMenu.apply();
                    player.showName = profileMenu.values[0];
                    wayController.showWay = profileMenu.values[1];
                    Debug.log("SHOW WAY = " + profileMenu.values[1]);
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 30) {
                String farmMessage;
                if ((farmMessage = FarmManager.getInstance().handleMainPanelKey(key)) != null) {
                    showMessage(farmMessage, false);
                    return;
                }
                if (!FarmManager.getInstance().isMainPanelOpen()) {
                    if (FarmManager.getInstance().isSidePanelOpen()) {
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
                FarmManager.getInstance().handleSidePanelKey(key);
                if (!FarmManager.getInstance().isSidePanelOpen()) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 29) {
                FarmManager.getInstance().handleStorePanelKey(key);
                if (!FarmManager.getInstance().isStorePanelOpen()) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 25) {
                GardenManager.getInstance().handleShopKey(key);
                switch (key) {
                    case 18:
                        if (GardenManager.busy) {
                            return;
                        }
                        dialogOpen = true;
                        Core.Display.canvas.resetKeys();
                        if (inputDialog == null) {
                            inputDialog = new TextBox();
                        }
                        setMode(14);
                        setMenuState(21);
                        updateSoftKeys(21);
                        break;
                    case 19:
                        PacketSender.getInstance();
                        PacketSender.submitChoice(GardenManager.getInstance().getSelection());
                        menuState = -1;
                        mode = 1;
                        updateSoftKeys(menuState);
                        GardenManager.getInstance().setShopOpen(false);
                        break;
                    default:
                        break;
                }
                if (!GardenManager.getInstance().isShopOpen()) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 26) {
                GardenManager.getInstance().handlePanelKey(key);
                if (!GardenManager.getInstance().isPanelOpen()) {
                    mode = 1;
                    menuState = -1;
                    updateSoftKeys(menuState);
                }
                return;
            }
            if (mode == 27) {
                GardenManager.getInstance().handleConfirmKey(key);
                if (!GardenManager.getInstance().isConfirmOpen() && mode != 6) {
                    if (GardenManager.getInstance().isShopOpen()) {
                        mode = 25;
                        menuState = 22;
                        updateSoftKeys(menuState);
                        return;
                    }
                    if (GardenManager.getInstance().isPanelOpen()) {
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
            if (mode == 35) {
                paymentMenu.handleKey(key);
                switch (key) {
                    case 18:
                        switch (paymentMenu.getSelected()) {
                            case 0:
                            case 1:
                                dialogOpen = true;
                                Core.Display.canvas.resetKeys();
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
                                Core.Display.canvas.resetKeys();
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
                                    if (paymentMenu.getSelected() == 5) {
                                        number = SmsConfig.get(3);
                                        prefix = SmsConfig.get(4);
                                    } else {
                                        number = SmsConfig.get(11);
                                        prefix = SmsConfig.get(12);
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
                                Core.Display.canvas.resetKeys();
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
            if (mode == 36) {
                inputDialog.handleKey(key, KeyMapper.keyState);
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
            if (mode == 37) {
                inputDialog.handleKey(key, KeyMapper.keyState);
                switch (key) {
                    case 18:
                    case 19:
                        {
                            String pin;
                            if (key == 18 && (pin = inputDialog.getText()) != null && pin.length() > 0
                                    && !handleCheatCommand(pin)) {
                                String telco = "";
                                switch (paymentMenu.getSelected()) {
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
                                PacketSender.rechargeCard(telco, cardSerial, pin);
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
            if (mode == 38) {
                inputDialog.handleKey(key, KeyMapper.keyState);
                switch (key) {
                    case 18:
                    case 19:
                        {
                            String receiver;
                            if (key == 18 && (receiver = inputDialog.getText()) != null && receiver.length() > 0) {
                                String number = SmsConfig.get(3);
                                String prefix = SmsConfig.get(4);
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
                            PacketSender.declineNotice();
                            mode = 1;
                            menuState = -1;
                            updateSoftKeys(menuState);
                        }
                        break;
                    case 46:
                        if (key == 18) {
                            PacketSender.getInstance();
                            PacketSender.finishNotice();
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

    public final void openConfirmMenu(int returnMode) {
        if (confirmMenu == null) {
            confirmMenu = new SelectionMenu();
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

    private void handleMove(short direction) {
        if (menuState != 4 && menuState != 0) {
            if (player.mode == 6) {
                player.cancelAction();
                return;
            }
            if (player.mode == 7 && direction != 13 || player.mode == 2 || player.hitEffect) {
                return;
            }
            if (stageType != 203 && stageType != 202 && stageType != 204 || mode != 23 && mode != 19) {
                lastPlayerX = player.getX();
                lastPlayerY = player.getY();
                if (player.bonusType == Pet2.freeMoveBonus && mode == 1) {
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
                if (player.mode == 7) {
                    player.changeMode((byte) 0);
                    player.setY(player.getY() + 5);
                    player.setDepth(player.getDepth() - 5);
                }
                // bubbleTimer holds the directions still free: 1 left, 2 right, 4 up, 8 down
                if (direction == 14) {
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

    private void startBus() {
        try {
            if (busImage == null) {
                busImage = Image.createImage("/mapobj/objGame.png");
            }
            busX = Core.Display.width;
            busTimer = 0;
            busPhase = 0;
        } catch (Exception e) {
            Debug.log(e.toString());
        }
    }

    private boolean handleCheatCommand(String text) {
        if (text.toLowerCase().equals("000vd")) {
            PacketSender.getInstance();
            PacketSender.requestBag();
            Vector items = actionMenu.getItems();
            while (items.size() > 0) {
                int itemId = ((InventoryItem) items.elementAt(0)).getId();
                items.removeElementAt(0);
                PacketSender.getInstance();
                PacketSender.deleteItem(itemId);
            }
            return true;
        }
        if (text.toLowerCase().equals("000clk")) {
            Core.Display.showClock = !Core.Display.showClock;
            return true;
        }
        if (text.toLowerCase().equals("000db")) {
            Debug.log("SHOW DEBUG MSG");
            debugVisible = !debugVisible;
            findNearestPlayer();
            return true;
        }
        if (text.toLowerCase().equals("000fps")) {
            Core.Display.showFps = !Core.Display.showFps;
            return true;
        }
        if (text.toLowerCase().equals("000mem")) {
            Core.Display.showMemory = !Core.Display.showMemory;
            return true;
        }
        if (text.toLowerCase().equals("000clk2")) {
            player.say(new StringBuffer().append("B\u00e2y gi\u1edd l\u00e0 : ").append(GameState.currentHour()).append(" h").toString());
            return true;
        }
        if (text.toLowerCase().equals("000lgout")) {
            GameState.useSpawnPoint = false;
            PacketSender.getInstance();
            PacketSender.leaveMap(exitEventId);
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

    private static int findMapIndex(int mapId) {
        String searchKey = Fonts.padNumber(mapId, 4);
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

    public final void prepareMapTransfer(int mapId, int entryIndex) {
        GameState.currentMapId = mapId;
        GameState.useSpawnPoint = true;
        GameState.loadMap(mapId);
        int x = GameState.getEntryPoint(entryIndex).x;
        int y = GameState.getEntryPoint(entryIndex).y;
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

    public final void setMenuState(int state) {
        if (menuState != state) {
            menuStateBeforePopup = menuState;
            menuState = state;
            updateSoftKeys(menuState);
        }
    }

    public final void setMode(int newMode) {
        if (mode != newMode) {
            previousMode = mode;
            mode = newMode;
        }
    }

    public final void enterSeatMode() {
        if (mode != 23) {
            previousMode = mode;
            mode = 23;
        }
    }

    public final void enterSlotConfirmState() {
        if (menuState != 27) {
            menuStateBeforePopup = menuState;
            menuState = 27;
            updateSoftKeys(menuState);
        }
    }

    public final void enterFarm() {
        prepareMapTransfer(501, 4);
        GameState.useSpawnPoint = true;
        changeScreen((short) 22);
    }

    private static void sitDown() {
        player.changeMode((byte) 7);
        player.setDepth(player.getDepth() + 5);
    }

    public static void setHitEffect(boolean enabled, int index) {
        Pet2 target;
        if ((target = EntityManager.getInstance().get(index)) != null) {
            player.hitEffect = enabled;
            if (enabled) {
                target.active = false;
                return;
            }
            player.changeMode((byte) 0);
            player.setAnimation((byte) 5);
            player.resetAnimation();
            target.active = true;
            target.setAnimation((byte) 5);
            target.resetAnimation();
        }
    }

    public static void setPairHitEffect(boolean enabled, int firstIndex, int secondIndex) {
        Pet2 first = EntityManager.getInstance().get(firstIndex);
        Pet2 second = EntityManager.getInstance().get(secondIndex);
        if (first != null && second != null) {
            if (enabled) {
                first.active = false;
                second.active = false;
                return;
            }
            first.active = true;
            first.setAnimation((byte) 5);
            first.resetAnimation();
            second.active = true;
            second.setAnimation((byte) 5);
            second.resetAnimation();
        }
    }

    public final void showMessage(String text, boolean waiting) {
        messageBox.show(text, waiting, false);
        mode = 7;
        menuState = 5;
        dialogOpen = false;
        updateSoftKeys(menuState);
    }

    public final void showTimedMessage(String text, int duration, boolean waiting) {
        messageBox.show(text, (long) duration, false, false);
    }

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

    public final void closeMessage() {
        messageBox.hide();
        mode = 1;
        menuState = -1;
        updateSoftKeys(menuState);
    }

    public final void openExchangeMenu(int[] from, int[] to, int[] coinFrom, int[] coinTo) {
        if (messageBox.isShowing()) {
            messageBox.hide();
        }
        exchangeMenu = new ExchangeMenu(from, to, coinFrom, coinTo);
        mode = 12;
        menuState = 12;
        updateSoftKeys(menuState);
    }

    public final void openFriendList(int[] friendIds, String[] names, int[] levels, boolean[] online) {
        if (messageBox.isShowing()) {
            messageBox.hide();
        }
        choiceMenu = new ChoiceMenu();
        for (int i = 0; i < friendIds.length; i++) {
            FriendEntry entry = new FriendEntry(choiceMenu, friendIds[i], names[i], levels[i], online[i]);
            choiceMenu.entries.addElement(entry);
        }
        mode = 13;
        menuState = 13;
        updateSoftKeys(menuState);
    }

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
                softKeyLabels[0] = StringTable.getString(18);
                softKeyLabels[1] = "";
                softKeyLabels[2] = StringTable.getString(13);
                return;
            case 8:
                softKeyLabels[0] = StringTable.getString(10);
                if (inventoryBox.items.size() > 0) {
                    switch (inventoryBox.getMailType()) {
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
                if (actionMenu.getOwnerName().equals(playerName)) {
                    int tab;
                    if ((tab = actionMenu.getTab()) == 4) {
                        softKeyLabels[0] = "";
                        softKeyLabels[1] = StringTable.getString(293);
                    } else if (tab == 5) {
                        softKeyLabels[0] = StringTable.getString(294);
                        softKeyLabels[1] = StringTable.getString(292);
                    } else if (tab == 2) {
                        softKeyLabels[0] = "";
                        if (actionMenu.getPetState() <= 0) {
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
                if (!exchangeMenu.isWaiting()) {
                    softKeyLabels[1] = StringTable.getString(15);
                } else {
                    softKeyLabels[1] = "";
                }
                softKeyLabels[2] = StringTable.getString(14);
                return;
            case 13:
                softKeyLabels[0] = StringTable.getString(10);
                softKeyLabels[1] = StringTable.getString(303);
                if (choiceMenu.getSelectedId() == -1) {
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
                if (GardenManager.getInstance().hasHarvest()) {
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

    private boolean everyFrames(int frames) {
        blinkCounter++;
        if (blinkCounter == frames) {
            blinkCounter = 0;
            return true;
        }
        return false;
    }

    public final void openMailbox(int[] mailIds, String[] senders, int[] typeIds, String[] contents, int[] kinds,
            DateTime[] dates) {
        for (int i = 0; i < mailIds.length; i++) {
            if (kinds[i] == 0) {
                String stamp = "(" + dates[i].getDay() + "/" + dates[i].getMonth() + "/" + dates[i].getYear() + " - "
                        + dates[i].getHour() + ":" + dates[i].getMinute() + ":" + dates[i].getSecond() + ") ";
                inventoryBox.add(typeIds[i], senders[i], stamp + contents[i], mailIds[i], kinds[i]);
            } else {
                inventoryBox.add(typeIds[i], senders[i], senders[i] + StringTable.getString(273), mailIds[i], kinds[i]);
            }
        }
        mode = 10;
        menuState = 8;
        dialogOpen = false;
        updateSoftKeys(instance.menuState);
        messageBox.hide();
    }

    public final void addMail(int mailId, String sender, int typeId, String content, int kind, DateTime date) {
        if (kind == 0) {
            String stamp = "(" + date.getDay() + "/" + date.getMonth() + "/" + date.getYear() + " - " + date.getHour()
                    + ":" + date.getMinute() + ":" + date.getSecond() + ") ";
            inventoryBox.add(typeId, sender, stamp + content, mailId, kind);
        } else {
            inventoryBox.add(typeId, sender, sender + StringTable.getString(273), mailId, kind);
        }
        mode = 10;
        menuState = 8;
        dialogOpen = false;
        updateSoftKeys(instance.menuState);
    }

    public final void addSystemMail(String title, String body) {
        inventoryBox.add(-1, StringTable.getString(272), title + ": " + body, -1, 2);
    }

    public final void enterGameRoom(int roomId, int seat) {
        prepareMapTransfer(203, 4);
        GameState.useSpawnPoint = true;
        changeScreen((short) 22);
    }

    public final void openProfile(String ownerName, int level, int rank, int coins, int gold, byte ownerClass,
            byte ownerRace, int face, int type, int hair, int armor, int shield, int weapon, int helmet, int shoes,
            int companionType, int unusedStat, int strength, int intelligence, int agility, int charm, int luck,
            int unusedExtra, int unusedBonus, int[] itemIds, String[] itemNames, int[] itemCategories,
            int[] itemPrices, DateTime[] expiries, int[] itemLevels, int[] equipped, int[] itemValues) {
        openProfile(ownerName, level, rank, coins, gold, ownerClass, ownerRace, face, type, hair, armor, shield,
                weapon, helmet, shoes, companionType, strength, intelligence, agility, charm, luck, itemIds, itemNames,
                itemCategories, itemPrices, expiries, itemLevels, equipped, itemValues, new String[0][0], new int[0]);
    }

    public final void openProfile(String ownerName, int level, int rank, int coins, int gold, byte ownerClass,
            byte ownerRace, int face, int type, int hair, int armor, int shield, int weapon, int helmet, int shoes,
            int companionType, int strength, int intelligence, int agility, int charm, int luck, int[] itemIds,
            String[] itemNames, int[] itemCategories, int[] itemPrices, DateTime[] expiries, int[] itemLevels,
            int[] equipped, int[] itemValues, String[][] extras, int[] extraValues) {
        Pet2 owner;
        if (ownerName.equals(playerName)) {
            owner = player;
        } else {
            owner = new Pet2(ownerName, 0, ownerClass, shield, armor, type, face, hair, ownerRace, weapon, helmet, shoes);
            if (companionType != 0) {
                owner.setCompanion(PetFactory.create(owner, (byte) companionType));
            }
        }
        if (actionMenu == null) {
            actionMenu = new ActionPopup(owner);
        } else {
            actionMenu.dispose();
            actionMenu = new ActionPopup(owner);
        }
        if (coins < 0) {
            coins = 0;
        }
        if (gold < 0) {
            gold = 0;
        }
        actionMenu.setInfo(ownerName, Integer.toString(level), Integer.toString(rank),
                GridSize.formatLong((long) coins), GridSize.formatLong((long) gold));
        actionMenu.setStats(strength, intelligence, agility, charm, luck);
        actionMenu.setExtras(extras, extraValues);
        int[] missingImages;
        if ((missingImages = ImageCache.getInstance("Item").filterMissing(itemIds)) != null) {
            for (int i = 0; i < missingImages.length; i++) {
                Debug.log("" + missingImages[i]);
            }
            PacketSender.imageRequestMode = 1;
            PacketSender.getInstance();
            PacketSender.requestImages(missingImages);
        }
        for (int i = 0; i < itemIds.length; i++) {
            String expiry = null;
            if (expiries[i].getDay() != 0) {
                expiry = expiries[i].getDay() + "/" + expiries[i].getMonth() + "/" + expiries[i].getYear();
            }
            InventoryItem item = new InventoryItem(itemIds[i], 0, itemNames[i], itemCategories[i], expiry, null,
                    itemLevels[i], itemPrices[i], itemValues[i]);
            if (equipped[i] == 1) {
                actionMenu.addEquipped(item);
            } else {
                actionMenu.addBagItem(item);
            }
        }
        mode = 11;
        menuState = 9;
        updateSoftKeys(instance.menuState);
        messageBox.hide();
    }

    public final void openShop(int shopType, InventoryItem[] items) {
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
                    salonMenu.previewOnly = true;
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

    public final void openTeleportMenu(int[] slotIds, int columns, int rows) {
        if (messageBox.isShowing()) {
            messageBox.hide();
        }
        mode = 3;
        menuState = 2;
        updateSoftKeys(menuState);
        if (teleportMenu == null) {
            teleportMenu = new TeleportMenu(slotIds, columns, rows, softKeyBarHeight);
        }
    }

    public final void markFriends(int[] friendIds) {
        if (messageBox.isShowing()) {
            messageBox.hide();
        }
        if (choiceMenu == null) {
            choiceMenu = new ChoiceMenu();
        }
        for (int i = 0; i < friendIds.length; i++) {
            choiceMenu.addFriend(friendIds[i]);
        }
        messageBox.show(StringTable.getString(309), 10, false, false);
        mode = 13;
        menuState = 13;
        updateSoftKeys(menuState);
    }

    public final void findNearestPlayer() {
        int playerCount = EntityManager.getInstance().count();
        int minDistSq = 0;
        if (playerCount > 0) {
            for (int i = 0; i < playerCount; i++) {
                Pet2 other = EntityManager.getInstance().get(i);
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
            if (minDistSq < 1000 && !EntityManager.getInstance().isBusy()) {
                Pet2 target;
                if ((target = EntityManager.getInstance().get(nearestPlayerId)) != null) {
                    hasNearbyPlayer = true;
                    nearbyPlayerUid = target.uid;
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

    public final void openFarmMenu() {
        if (FarmManager.getInstance().isMenuOpen()) {
            return;
        }
        FarmManager.getInstance().openMenu();
        mode = 30;
        menuState = 25;
        updateSoftKeys(menuState);
        player.resetPose();
    }

    public final void openNumberList(int[] numbers, int price) {
        if (numbers == null) {
            return;
        }
        int length;
        InventoryItem[] items = new InventoryItem[length = numbers.length];
        for (int i = 0; i < length; i++) {
            String padding = "";
            if (numbers[i] < 10) {
                padding = "00";
            } else if (numbers[i] < 100) {
                padding = "0";
            }
            items[i] = new InventoryItem(numbers[i], padding + numbers[i], price, 23);
        }
        listMenu = new ItemGridMenu(0, items, true);
        listMenu.setNumberMode(true);
        setMode(21);
        setMenuState(34);
        updateSoftKeys(menuState);
    }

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

    public final void showRewardMessage(int amount) {
        if (amount > 0) {
            showTimedMessage(StringTable.getString(154) + amount, 1500, false);
            return;
        }
        showTimedMessage(StringTable.getString(156), 1500, false);
    }

    public static void leaveSeat() {
        PacketSender.getInstance();
        PacketSender.leaveSeat();
        SlotManager.getInstance().playing = false;
        SlotManager.started = false;
        SlotManager.getInstance().clearTable();
        SlotManager.getInstance().setState((byte) -1, 0);
        player.changeMode((byte) 0);
        player.setY(player.getY() + 5);
        player.resetPose();
        if (player.getDepth() > 34) {
            player.setDepth(player.getDepth() - 5);
        }
    }

    public final void showFloatingText(int x, int y) {
        floatingTextX = x;
        floatingTextY = y;
        floatingTextVisible = true;
    }

    public final void setDebugText(int first, int second) {
        debugText = new StringBuffer().append(first).append("+").append(second).append("%").toString();
        Fonts.infoFont.measure(debugText);
    }

    public static void sendSms(String text, String url) {
        new Thread(new SmsSender(url, text)).start();
    }

    public final int getSelectedItemId() {
        return selectItemId;
    }

    public final ActionPopup getActionMenu() {
        return actionMenu;
    }

    public final void openNotice(String title, String message, String body, boolean closable) {
        noticeTitle = title;
        noticeBody = body;
        noticeClosable = closable;
        noticeBox = new PagedTextBox();
        noticeBox.scrollable = false;
        noticeBox.centered = true;
        noticeBox.setSize(Core.Display.width - 50, Core.Display.height - 50);
        noticeBox.setLineSpacing(15);
        noticeBox.addLine(message);
        noticeBox.setPosition(Core.Display.width - noticeBox.width >> 1, Core.Display.height - noticeBox.height >> 1);
        setMode(40);
        setMenuState(44);
    }

    private void showNoticeDetails() {
        noticeBox.clear();
        noticeBox.setSize(Core.Display.width - 50, noticeBox.height);
        noticeBox.setLineSpacing(15);
        noticeBox.addLine(noticeTitle);
        noticeBox.addLine(noticeBody);
        noticeBox.addLine(StringTable.getString(361));
        noticeBox.setPosition(Core.Display.width - noticeBox.width >> 1, Core.Display.height - noticeBox.height >> 1);
        setMode(41);
        setMenuState(45);
    }

    public final void showRanking(Vector entries) {
        noticeBox.clear();
        noticeBox.addLine(StringTable.getString(363));
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            noticeBox.addLine((String) entry[0] + "  " + (Integer) entry[1]);
        }
        noticeBox.setSize(Core.Display.width - 50, noticeBox.height);
        noticeBox.setLineSpacing(15);
        noticeBox.setPosition(Core.Display.width - noticeBox.width >> 1, Core.Display.height - noticeBox.height >> 1);
        setMode(42);
        setMenuState(47);
    }

    public final void showRankingNotice(Vector entries, String footer) {
        noticeBox = new PagedTextBox();
        noticeBox.scrollable = false;
        noticeBox.setSize(Core.Display.width - 50, noticeBox.height);
        noticeBox.setLineSpacing(15);
        noticeBox.addLine(StringTable.getString(362) + " " + StringTable.getString(363));
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            noticeBox.addLine((String) entry[0] + "  " + (Integer) entry[1]);
        }
        noticeBox.addLine(footer);
        noticeBox.centered = true;
        noticeBox.setPosition(Core.Display.width - noticeBox.width >> 1, Core.Display.height - noticeBox.height >> 1);
        setMode(43);
        setMenuState(46);
    }

    public static void updateScoreLabel() {
        if (GameState.scorePosition != null) {
            ((FloatingLabel) EntityRegistry.getInstance().findAt(GameState.scorePosition.x + 14,
                    GameState.scorePosition.y + 16)).setText("" + scoreDisplay);
        }
    }

    public final void showOfferMessage(String text, boolean waiting) {
        messageBox.show(text, false);
        mode = 45;
        menuState = 49;
        updateSoftKeys(menuState);
    }

    static void getShopItem(GameScreen screen, int shopId) {
        Debug.log("getShopItem");
        if (screen.mode == 1) {
            screen.showMessage(StringTable.getString(1), true);
            PacketSender.getInstance();
            PacketSender.requestShop(shopId);
        }
    }

    static SelectionMenu getCategoryMenu(GameScreen screen) {
        return screen.categoryMenu;
    }

    static SelectionMenu setCategoryMenu(GameScreen screen, SelectionMenu menu) {
        screen.categoryMenu = menu;
        return menu;
    }

    static void openPaymentMenu(GameScreen screen) {
        if (screen.paymentMenu == null) {
            screen.paymentMenu = new SelectionMenu();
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

    static boolean enableLeaveOnEnd(GameScreen screen, boolean value) {
        screen.leaveOnEnd = true;
        return true;
    }
}
