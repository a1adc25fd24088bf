/*
 * Holds one list entry: its name, a formatted time, a colour and an Actor built from the entry's
 * stats, plus a row of badge slots. setMode picks the list's left edge, top and row height from
 * the mode and the screen size, and refresh re-runs it with the stored mode. paintSlots draws the
 * badges, clipped to a strip in the modes above 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollPanel {

  public String name;
  protected String timeText;
  protected int listLeft;
  protected int listTop;
  protected int rowHeight;
  protected int mode;
  public int color = 0xffffff;
  /**
   * Static, so it is shared by every entry rather than held per entry.
   */
  public static boolean flagged = false;
  public BadgeIcon[] slots = null;
  public Pet2 player;

  public final void setTime(long time) {
    this.timeText = ShopItem.formatNumber(time);
  }

  public ScrollPanel() {
  }

  public final Pet2 getPlayer() {
    return player;
  }

  /**
   * A null name is stored as an empty string, but the Actor still receives the raw argument.
   */
  public ScrollPanel(String name, long time, int index, int color,
    boolean busy, int user, int type, int level,
    int slot5, int slot2, int slot0, int slot1, int slot3, int slot7, int slot8,
    int slot6, byte kind, byte emote) {
    if (name == null) {
      this.name = "";
    } else {
      this.name = name;
    }

    setTime(time);

    this.color = color;
    this.mode = type;

    player = new Pet2(name, level, kind, slot0, slot1, slot2, slot5, slot3,
        emote, slot7, slot8, slot6);

    // Item ids the Item cache lacks for the actor's slot items are requested through PacketSender,
    // together with the actor's level.
    int[] missingLayerIds = ImageCache.getInstance("Item").filterMissing(player.getSlotItems());

    if (missingLayerIds != null) {
      PacketSender.getInstance().sendListPayload(player.level,
          missingLayerIds);
    }

    if (player != null) {
      player.nameVisible = 0;
      player.barVisible = 0;
    }

    setMode(type);
  }

  public final int getMode() {
    return this.mode;
  }

  public void setMode(int choice) {
    this.mode = choice;

    // The bottom list position is the screen height minus 20, minus 32 in portrait or 3 otherwise,
    // minus 75; a 240 by 320 portrait screen gives 193.
    int bottomTop = GameData.screenHeight - 20 - ((GameData.screenWidth < GameData.screenHeight)
      ? 12 + 20 : 3) - 75;

    switch (this.mode) {
    case 0:
      // Modes 0 and 3 start at the left edge with 20-pixel rows, and modes 1 and 2 start at the
      // screen width with 24-pixel rows. Modes 2 and 3 sit at the top, at 6, or -9 on screens
      // narrower than 200.
      this.listLeft = 0;
      this.listTop = bottomTop;
      this.rowHeight = 20;

      break;

    case 1:
      this.listLeft = GameData.screenWidth;
      this.listTop = bottomTop;
      this.rowHeight = 24;

      break;

    case 2:
      this.listLeft = GameData.screenWidth;
      this.listTop = 6 - ((GameData.screenWidth < 200) ? 15 : 0);
      this.rowHeight = 24;

      break;

    case 3:
      this.listLeft = 0;
      this.listTop = 6 - ((GameData.screenWidth < 200) ? 15 : 0);
      this.rowHeight = 20;

      break;
    }
  }

  public final void refresh() {
    setMode(this.mode);
  }

  /**
   * Each byte id splits into kind id / 4 and level id % 4, so 9 gives kind 2 and level 1; only the
   * last slot is marked.
   */
  public void setSlots(byte[] ids) {
    slots = new BadgeIcon[ids.length];

    for (int i = 0; i < ids.length; i++) {
      slots[i] = new BadgeIcon();
      slots[i].iconIndex = ids[i];
      slots[i].kind = ids[i] / 4;
      slots[i].level = ids[i] % 4;

      if (i == (ids.length - 1)) {
        slots[i].marked = true;
      }
    }
  }

  public void paintSlots(Graphics g) {
    if (this.slots == null) {
      return;
    }

    // Modes above 1 clip the badges to a full-width strip starting at the first slot's posY. The
    // strip is 90 pixels high on portrait screens wider than 200 and 70 otherwise, and the
    // full-screen clip is restored after drawing.
    if (this.mode > 1) {
      int stripHeight = ((GameData.screenHeight > GameData.screenWidth) &&
          (GameData.screenWidth > 200)) ? 90 : 70;
      g.setClip(0, slots[0].posY, GameData.screenWidth, stripHeight);
    }

    for (int idx = 0; idx < slots.length; idx++) {
      slots[idx].paint(g);
    }

    if (this.mode > 1) {
      g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }
  }
}
