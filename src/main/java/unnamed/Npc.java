package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * NPC character
 * Each NPC: type, sprite, position, dialogue (speech bubble).
 * Walks between waypoints or stands on a single point.
 * When the player comes near, the NPC greets and talks; when the player leaves, it shows its idle text again.
 *
 * NPC type 99 cycles through its dialogue lines every 5 seconds.
 *
 * Dialogue pairs indexed by NPC type (types 0-14; other types get empty texts):
 *   pair [type*2 + 0] = idle text, [type*2 + 1] = text spoken to the player
 */
public final class Npc {

    // Form of address for the player, chosen by the player's kind
    private static String honorific = "";

    // Dialogue text per NPC - pairs of (idle, spoken)
    private static String[] dialogues = new String[]{
        "",
        "",
        "Zé số đây!|Zé số chiều sổ đây !!",
        "ơi! Mua giùm em zé số..!",
        "Đói bụng quá @_@ !!!",
        "ơi! Cho xin zài đồng....",
        "Thú nuôi đây|Sở hữu thú cưng|dễ thương",
        " nè!",
        "Mua dụng cụ câu cá đi|Cần câu ,mồi, vé vv.. ",
        "ơi!|mua cần câu không?",
        "Chuyển tiền, rút tiền|tại đây",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "Vòng xoay may mắn",
        "",
        "Đặt cược đê !!!",
        "",
        "Xem vòng đua",
        "",
        "Thu mua cá đây|Ai có cá lại đây bán",
        "ơi|có cá bán không?",
        "Các chị lại đây !|Em đổi hoa lấy quà",
        ""
    };

    // Animation frames while standing
    private static final byte[] idleFrames = new byte[]{0, 1};
    // Animation frames while moving
    private static final byte[] walkFrames = new byte[]{0, 1};

    // Instance fields
    private Rect bounds;
    private Image sprite;
    private byte type;
    private byte state;
    private boolean moving;
    private short timer;
    private boolean greetPending = true;
    private boolean visible;
    private boolean showBubble = true;
    private byte frame;
    private int frameIndex;
    private String idleText;
    private String[] lines;
    private byte lineIndex;
    private int[][] waypoints;
    private int waypointIndex;
    private SpeechBubble bubble;
    private byte flip = 0;
    private boolean arrived;
    private long lastLineTime;
    private byte frameTick = 0;
    private byte waitTick = 0;

    // === Constructors ===

    public Npc(byte type, Image sprite, int[][] waypoints) {
        this(type, sprite, waypoints, 2);
    }

    private Npc(byte type, Image sprite, int[][] waypoints, int cols) {
        this.type = type;
        this.sprite = sprite;
        this.visible = false;
        this.state = 0;
        int pair = this.type << 1;
        this.idleText = pair + 1 < dialogues.length ? dialogues[pair] : "";
        this.lines = new String[]{ pair + 1 < dialogues.length ? dialogues[pair + 1] : "" };
        this.bubble = new SpeechBubble();
        this.bubble.setText(this.idleText);
        if (this.idleText.equals("")) this.showBubble = false;
        this.bounds = new Rect(waypoints[0][0], waypoints[0][1],
            sprite != null ? sprite.getWidth() / 2 : 0, sprite != null ? sprite.getHeight() : 0);
        int[][] wps = waypoints;
        Npc self = this;
        self.bounds.x = wps[0][0];
        self.bounds.y = wps[0][1];
        self.waypoints = wps;
        self.moving = wps.length > 1;
    }

    // === Update ===

    public final void update(Pet2 avatar) {
        Npc self = this;

        // Animation frame cycling
        self.frameTick = (byte)(self.frameTick + 1);
        boolean animTick = self.frameTick >= 10;
        if (animTick) self.frameTick = 0;

        if (animTick) {
            if (self.moving) {
                self.frameIndex = (self.frameIndex + 1) % walkFrames.length;
                self.frame = walkFrames[self.frameIndex];
            } else {
                self.frameIndex = (self.frameIndex + 1) % idleFrames.length;
                self.frame = idleFrames[self.frameIndex];
            }
        }

        self.bubble.update();

        // Movement along waypoints; single-waypoint NPCs stay in place
        if (self.waypoints.length >= 2) {
            self.arrived = true;

            if (Math.abs(self.bounds.x - self.waypoints[self.waypointIndex][0]) > 2) {
                int dx = self.waypoints[self.waypointIndex][0] - self.bounds.x;
                if (dx > 0) {
                    self.bounds.x += 2;
                    self.flip = 0; // FLIP_NONE
                } else {
                    self.bounds.x -= 2;
                    self.flip = 2; // FLIP_HORIZONTAL
                }
                self.moving = true;
                self.arrived = false;
            }

            if (Math.abs(self.bounds.y - self.waypoints[self.waypointIndex][1]) > 2) {
                int dy = self.waypoints[self.waypointIndex][1] - self.bounds.y;
                self.bounds.y += (dy > 0) ? 2 : -2;
                self.moving = true;
                self.arrived = false;
            }

            if (self.arrived) {
                // Wait 100 ticks at the waypoint, then head for the next one
                self.waitTick = (byte)(self.waitTick + 1);
                boolean moveTick = self.waitTick == 100;
                if (moveTick) self.waitTick = 0;
                if (moveTick) {
                    self.waypointIndex = (self.waypointIndex + 1) % self.waypoints.length;
                    self.moving = false;
                }
            }
        }

        // Two behavior modes:
        // type 99 = cycle through dialogue lines, show bubble every 5s
        // Other types = state machine based on player proximity

        int oldW = 22;
        int oldH = 34;

        if (self.type == 99) {
            if (System.currentTimeMillis() - self.lastLineTime > 5000L) {
                self.bubble.setVisible(true);
                self.lineIndex = (byte)((self.lineIndex + 1) % self.lines.length);
                self.bubble.setText(self.lines[self.lineIndex]);
                self.lastLineTime = System.currentTimeMillis();
            }
            return;
        }

        // State machine for regular NPCs
        if (self.state == 0) {
            // Wait for player to approach
            boolean playerNear = self.bounds.intersects(avatar.getX(), avatar.getY(), oldW, oldH);
            if (playerNear) {
                String gender;
                if (avatar.getKind() == 0) {
                    gender = "Anh";
                } else {
                    gender = "Chị";
                }
                honorific = gender;

                if (self.greetPending) {
                    // First contact: greeting
                    self.bubble.setVisible(true);
                    self.bubble.setText(new StringBuffer().append("Chào ").append(gender).toString());
                    self.state = 1;
                    self.timer = 0;
                } else {
                    // Subsequent contacts: spoken line
                    self.bubble.setVisible(true);
                    self.bubble.setText(new StringBuffer().append(gender).append(" ").append(self.lines[0]).toString());
                    self.state = 2;
                    self.timer = 0;
                }
            } else {
                // Idle: refresh the bubble every 100 ticks
                self.timer = (short)(self.timer + 1);
                boolean idleTick = self.timer > 100;
                if (idleTick) {
                    self.bubble.setVisible(true);
                    self.timer = 0;
                }
            }

        } else if (self.state == 1) {
            // Greeting timer
            self.timer = (short)(self.timer + 1);
            boolean timerDone = self.timer > 20;
            if (timerDone) {
                self.bubble.setVisible(true);
                self.bubble.setText(new StringBuffer().append(honorific).append(" ").append(self.lines[0]).toString());
                self.state = 2;
                self.timer = 0;
                self.greetPending = false;
            }

        } else if (self.state == 2) {
            // Talking state: wait for player to leave
            boolean playerStillNear = self.bounds.intersects(avatar.getX(), avatar.getY(), oldW, oldH);
            if (!playerStillNear) {
                self.bubble.setText(self.idleText);
                self.state = 0;
                self.timer = 0;
            } else {
                self.timer = (short)(self.timer + 1);
                boolean done = self.timer > 150;
                if (done) {
                    self.bubble.setVisible(true);
                    self.timer = 0;
                }
            }
        }
    }

    // === Render ===

    public final void paint(Graphics g, int mapX, int mapY) {
        if (this.sprite == null) return;
        g.drawRegion(this.sprite,
            this.frame * this.bounds.width, 0,
            this.bounds.width, this.bounds.height,
            this.flip,
            this.bounds.x + mapX,
            this.bounds.y + mapY,
            Graphics.TOP | Graphics.LEFT);
        if (this.showBubble) {
            this.bubble.paint(g,
                this.bounds.x + mapX,
                this.bounds.y + mapY);
        }
    }

    // === Accessors ===

    public final int getY() { return this.bounds.y; }
    public final boolean isVisible() { return this.visible; }
    public final void setVisible(boolean vis) { this.visible = vis; }
}
