/*
 * Drives a six-tab player panel. Tab 0 shows the player figure and item details, tab 1 the current
 * quest and its rewards, tab 2 the companion pet, tab 3 stat bars, and tabs 4 and 5 paged
 * five-column icon grids for the bag and quest item lists. handleKey moves between tabs while
 * inPageMode is set, and otherwise moves the grid cursor charOffset. Each cursor move calls
 * updateScroll to derive the visible row and scroll offset, then computeTooltip to size and place
 * a tooltip box, which paintItemGrid shows after 20 grid paints. Callers feed data through
 * setDetails, setStats, setQuests, setPetVisibility and the add/remove methods, and read the choice back
 * through getSelectedId and getSelectedType.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The inherited selectedIndex, charOffset, pageIndex, visibleRows and inPageMode fields hold the
 * tab and cursor state that every method here reads and writes.
 */
public final class InventoryScreen extends PagedTextBox {

  /**
   * Label rows per tab, indexed by selectedIndex; on the grid tabs the first three labels also
   * prefix the tooltip lines.
   */
  private String[][] tabLabels = null;
  /**
   * Screen row of the highlighted grid cell, kept between 0 and 3 by updateScroll.
   */
  private int rowIndex = 0;
  /**
   * Grid rows scrolled past the top, so screen row r, column c shows list element (pageOffset + r)
   * * 5 + c.
   */
  private int pageOffset = 0;
  /**
   * Five values drawn beside the tab 0 labels; element 0 is also what getName returns.
   */
  private String[] itemDetails = null;
  /**
   * Companion name, hp and a two-way status string for tab 2; without a companion only element 0
   * is set, to the no-pet message.
   */
  private String[] detailLines = null;
  /**
   * Tab 3 bar lengths in pixels against a 100-pixel track; setStats fills elements 0 to 4.
   */
  private int[] statValues = null;
  /**
   * Element [0][0] and [1][0] are drawn under the quest heading, and row [2] holds reward names
   * paired by index with rewards.
   */
  private String[][] questLines = new String[0][0];
  private int[] rewards = new int[0];
  /**
   * Bag entries merge by itemId, and the type field of each entry acts as its stack count.
   */
  private Vector bagItems;
  private Vector questItems;
  /**
   * Actor built from the caller's player and drawn on tab 0; its enabled field is the value
   * setPetVisibility and getPetVisibility work on.
   */
  private Pet2 playerPanel = null;
  /**
   * Pet drawn on tab 2; it stays null when the player has no companion.
   */
  private Pet avatar = null;
  private boolean hasCompanion = false;
  /**
   * Set when tooltipTimer reaches its limit and cleared by cursor moves, so the tooltip hides
   * while the cursor is moving.
   */
  private boolean showTooltip = false;
  private ImageCache itemDatabase;
  /**
   * Tooltip box geometry, written only by computeTooltip and read by tooltipRenderer.
   */
  private int tooltipX = 0;
  private int tooltipY = 0;
  private int tooltipWidth = 0;
  private int tooltipHeight = 0;
  /**
   * Set only by setItemCount, which runs on tab changes, so adding or removing items leaves the
   * grid shape as it was until the tab is re-entered.
   */
  private int itemCount = 0;
  /**
   * Number of five-item grid rows, rounded up.
   */
  private int pageCount = 0;
  // Frames the selection has stayed still; the tooltip appears once it reaches the limit.
  private int tooltipTimer = 0;
  private Image diamondIcon = null;
  private Image goldIcon = null;

  /**
   * Creates a new InventoryScreen object.
   */
  public InventoryScreen(Pet2 player) {
    super(GameData.menuLeft, GameData.panelSubTop, 195, 184);
    // Any exception here, including a failed image load, is logged, and every field not yet
    // assigned keeps its default.
    try {

      itemDatabase = ImageCache.getInstance("Item");

      detailLines = new String[3];
      itemDetails = new String[5];
      statValues = new int[6];

      bagItems = new Vector();
      questItems = new Vector();

      // The copy hides its name and bar flags and sits at the same spot the pet uses on tab 2.
      playerPanel = new Pet2(player);
      playerPanel.nameVisible = 0;
      playerPanel.enabled = player.enabled;
      playerPanel.setPosition(GameData.menuLeft + 85, GameData.panelTop);
      playerPanel.barVisible = 0;
      // Companion presence decides whether tab 2 draws the pet with its details or only the no-pet
      // message.
      hasCompanion = player.hasCompanion();

      if (hasCompanion) {
        avatar = Pet.create(player, player.getCompanion().getType());
        avatar.setActive(true);
        avatar.setPosition(GameData.menuLeft + 85, GameData.panelTop);
        detailLines[0] = player.getCompanion().getName();
        detailLines[1] = "" + player.getCompanion().getHealth();
        // A positive enabled value picks the second status string; zero or negative picks the
        // first.
        detailLines[2] = (player.enabled <= 0) ? "Ẩn" : "Hiện";
      } else {
        detailLines[0] = GameData.noPetMessage[0];
      }

      // The category names become the tab list, so their count bounds selectedIndex on right
      // presses. Starting in page mode puts focus on the tab row.
      setItems(GameData.categoryNames);
      inPageMode = true;
      tabLabels = GameData.detailLabels;

      goldIcon = Image.createImage("/obj/gold.png");
      diamondIcon = Image.createImage("/obj/diamond.png");
    } catch (Exception e) {
      Debug.log(e.toString());
    }
  }

  /**
   * Writes the panel actor's enabled field and refreshes the tab 2 status string with the same
   * rule the constructor uses.
   */
  public final void setPetVisibility(int visibility) {
    this.playerPanel.enabled = visibility;
    this.detailLines[2] = (visibility <= 0) ? "Ẩn" : "Hiện";
  }

  public final int getPetVisibility() {
    return this.playerPanel.enabled;
  }

  /**
   * Returns the itemId at charOffset in the current grid tab's list. It returns -1 on other tabs,
   * on an empty list, or while the cursor is negative after leaving the grid upward or leftward.
   */
  public final int getSelectedId() {
    int i = -1;

    if ((selectedIndex == 4) && (bagItems.size() > 0) && (charOffset >= 0)) {
      i = ((ShopItem) bagItems.elementAt(charOffset)).itemId;
    }

    if ((selectedIndex == 5) && (questItems.size() > 0) && (charOffset >= 0)) {
      i = ((ShopItem) questItems.elementAt(charOffset)).itemId;
    }

    return i;
  }

  public final Vector getQuestItems() {
    return this.questItems;
  }

  /**
   * Same lookup as getSelectedId, but yields the entry's itemType, with the same -1 cases.
   */
  public final int getSelectedType() {
    int i = -1;

    if ((selectedIndex == 4) && (bagItems.size() > 0) && (charOffset >= 0)) {
      i = ((ShopItem) bagItems.elementAt(charOffset)).itemType;
    }

    if ((selectedIndex == 5) && (questItems.size() > 0) && (charOffset >= 0)) {
      i = ((ShopItem) questItems.elementAt(charOffset)).itemType;
    }

    return i;
  }

  /**
   * Derives the row count and caps the drawn rows at 4. For example, 12 items give 2 full rows
   * plus a remainder of 2, so pageCount 3 and visibleRows 3; 23 items give pageCount 5 and
   * visibleRows 4. Zero or negative input zeroes both counts but leaves visibleRows unchanged.
   */
  private void setItemCount(int num) {
    if (num <= 0) {
      this.itemCount = 0;
      this.pageCount = 0;
      return;
    }

    this.itemCount = num;

    this.pageCount = (num / 5);

    num -= (this.pageCount * 5);

    if (num > 0) {
      this.pageCount++;
    }

    if (this.pageCount >= 4) {
      this.visibleRows = 4;
    } else {
      this.visibleRows = this.pageCount;
    }
  }

  /**
   * Calls the base reset, then drops every list, image, actor and label reference held here.
   */
  public final void reset() {
    super.reset();
    this.itemDatabase = null;
    this.itemDetails = null;
    this.statValues = null;
    this.playerPanel = null;
    this.bagItems = null;
    this.questItems = null;
    this.goldIcon = null;
    this.diamondIcon = null;
    this.tabLabels = null;
    this.detailLines = null;
    this.avatar = null;
  }

  public final String getName() {
    return this.itemDetails[0];
  }

  /**
   * The argument order matches the five rows of tab 0; rows 3 and 4 also get the diamond and gold
   * icons at their right edge.
   */
  public final void setDetails(String Name, String Health, String Attack,
    String Defense, String Slots) {
    this.itemDetails[0] = Name;
    this.itemDetails[1] = Health;
    this.itemDetails[2] = Attack;
    this.itemDetails[3] = Defense;
    this.itemDetails[4] = Slots;
  }

  public final void setStats(int Health, int Attack, int Defense, int Strength,
    int Speed) {
    this.statValues[0] = Health;
    this.statValues[1] = Attack;
    this.statValues[2] = Defense;
    this.statValues[3] = Strength;
    this.statValues[4] = Speed;
  }

  /**
   * Keeps the given arrays themselves rather than copies, so replacing [1][0] with Farm.wrapText's
   * result for width 174 also changes the caller's array.
   */
  public final void setQuests(String[][] data, int[] reward) {
    this.questLines = data;
    this.rewards = reward;

    if (this.questLines.length > 0) {
      this.questLines[1][0] = Farm.wrapText(data[1][0], "|", 174);
    }
  }

  /**
   * Returns false only for null. A matching itemId increments the stored entry's count and drops
   * the argument; otherwise the argument object itself is appended.
   */
  public final boolean addBagItem(ShopItem shopitem) {
    if (shopitem == null) {
      return false;
    }

    for (int i = 0; i < this.bagItems.size(); i++) {
      if (((ShopItem) this.bagItems.elementAt(i)).itemId == shopitem.itemId) {
        ((ShopItem) this.bagItems.elementAt(i)).type++;
        return true;
      }
    }

    this.bagItems.addElement(shopitem);

    return true;
  }

  /**
   * Copies the matching entry before changing the list, then decrements its count or removes it
   * when the count is 1. It clamps the cursor and recomputes scroll and tooltip while the cursor is
   * in the grid. The returned copy's count is forced to 1, so a stack of 3 leaves 2 in the bag and
   * hands back a single unit; an itemId not in the bag returns null.
   */
  public final ShopItem removeBagItem(int i) {
    int j = 0;
    ShopItem shopitem = null;

    while (j < this.bagItems.size()) {
      shopitem = new ShopItem((ShopItem) this.bagItems.elementAt(j));

      if (shopitem.itemId == i) {
        if (shopitem.type > 1) {
          ((ShopItem) this.bagItems.elementAt(j)).type--;
        } else {
          this.bagItems.removeElementAt(j);
        }

        // Removing the last element pulls the cursor back onto the new last one; for example, 4
        // items with the cursor at 3 leave the cursor at 2.
        if ((charOffset >= this.bagItems.size()) && (this.bagItems.size() > 0)) {
          charOffset = (this.bagItems.size() - 1);
        }

        if (!this.bagItems.isEmpty() && (charOffset >= 0)) {
          updateScroll();
          computeTooltip((ShopItem) this.bagItems.elementAt(((rowIndex +
                pageOffset) * 5) + (charOffset % 5)));
        }

        break;
      }

      shopitem = null;
      j++;
    }

    if (shopitem != null) {
      shopitem.type = 1;
    }

    return shopitem;
  }

  /**
   * Mirrors removeBagItem for the quest list.
   */
  public final ShopItem removeQuestItem(int i) {
    int j = 0;
    ShopItem shopitem = null;

    while (j < this.questItems.size()) {
      shopitem = new ShopItem((ShopItem) this.questItems.elementAt(j));

      if (shopitem.itemId == i) {
        if (shopitem.type > 1) {
          ((ShopItem) this.questItems.elementAt(j)).type--;
        } else {
          this.questItems.removeElementAt(j);
        }

        if (
          (charOffset >= this.questItems.size()) &&
            (this.questItems.size() > 0)) {
          charOffset = (this.questItems.size() - 1);
        }

        if (!this.questItems.isEmpty() && (charOffset >= 0)) {
          updateScroll();
          computeTooltip((ShopItem) this.questItems.elementAt(((rowIndex +
                pageOffset) * 5) + (charOffset % 5)));
        }

        break;
      }

      shopitem = null;
      j++;
    }

    if (shopitem != null) {
      shopitem.type = 1;
    }

    return shopitem;
  }

  /**
   * Mirrors addBagItem for the quest list: a matching itemId increments the count, otherwise the
   * object is appended.
   */
  public final boolean addQuestItem(ShopItem shopitem) {
    if (shopitem == null) {
      return false;
    }

    for (int i = 0; i < this.questItems.size(); i++) {
      if (((ShopItem) this.questItems.elementAt(i)).itemId == shopitem.itemId) {
        ((ShopItem) this.questItems.elementAt(i)).type++;
        return true;
      }
    }

    this.questItems.addElement(shopitem);

    return true;
  }

  public final int getTab() {
    return this.selectedIndex;
  }

  public final void paint(Graphics g) {
    super.paint(g);
  }

  /**
   * Draws the content of the current tab over the box, then the grid-entry marker when focus is on
   * the tab row.
   */
  protected final void renderOverlay(Graphics g) {
    switch (this.selectedIndex) {
    case 0:
      playerPanel.paint(g, 0, 0);

      for (int i = 0; i < this.tabLabels[this.selectedIndex].length; i++) {
        Farm.fontD.drawString(g, this.tabLabels[this.selectedIndex][i],
          GameData.labelLeft, GameData.footerTop + (i * 18), 0);
        Farm.fontD.drawString(g, this.itemDetails[i], GameData.valueLeft,
          GameData.footerTop + (i * 18), 0);

        // The diamond and gold icons are right-aligned to the inner right edge of the box, 3
        // pixels below the top of their row.
        if (i == 3) {
          g.drawImage(this.diamondIcon,
            this.x + this.width - this.margin - this.padding,
            GameData.footerTop + (i * 18) + 3, Graphics.RIGHT |
            Graphics.TOP);
        }

        if (i == 4) {
          g.drawImage(this.goldIcon,
            this.x + this.width - this.margin - this.padding,
            GameData.footerTop + (i * 18) + 3, Graphics.RIGHT |
            Graphics.TOP);
        }
      }

      break;

    case 1: {
        // An empty quest array shows a single message and skips the heading and reward rows.
        if (this.questLines.length == 0) {
          Farm.fontD.drawString(g, "Bạn chưa nhận nhiệm vụ nào!", GameData.iconLeft,
            GameData.headerTop, 0);

          break;
        }

        Farm.fontD.drawString(g, "Nhiệm vụ:", this.textX + this.padding,
          GameData.headerTop, 0);
        Farm.fontD.drawString(g, this.questLines[0][0],
          this.textX + this.padding, GameData.headerTop + 18, 0);
        Farm.fontD.drawString(g, this.questLines[1][0],
          this.textX + this.padding, GameData.headerTop + 36, 0);
        Farm.fontD.drawString(g, "Phần thưởng:", this.textX + this.padding,
          GameData.headerTop + 90, 0);

        // Reward rows start at row 6, 108 pixels below headerTop, with name and amount separated
        // by two spaces; rewards needs at least as many elements as questLines[2].
        for (int i = 0; i < this.questLines[2].length; i++) {
          Farm.fontD.drawString(g,
            this.questLines[2][i] + "  " + this.rewards[i],
            this.textX + this.padding, GameData.headerTop + ((i + 6) * 18), 0);
        }

        break;
      }

    case 2:
      paintPlayer(g);

      break;

    case 3:
      paintStats(g);

      break;

    case 4:
      paintItemGrid(g, this.bagItems);

      break;

    case 5:
      paintItemGrid(g, this.questItems);

      break;
    }

    if (inPageMode) {
      g.setColor(0xFFFFFF);

      // A downward triangle, 14 pixels wide and 4 high with its tip on the header's bottom edge,
      // marks the grid tabs while focus is on the tab row, where down enters the grid.
      if ((this.selectedIndex == 4) || (this.selectedIndex == 5)) {
        g.fillTriangle(GameData.centerX, this.y + this.headerHeight,
          GameData.centerX - 7,
          (this.y + this.headerHeight) - 4,
          GameData.centerX + 7,
          (this.y + this.headerHeight) - 4);
      }
    }
  }

  /**
   * With a companion, draws the pet plus all label rows except the last through the loop. Row 2 is
   * then redrawn on a palette-4 highlight strip with FontRenderer, so the status row stands out.
   */
  private void paintPlayer(Graphics g) {
    if (hasCompanion) {
      avatar.paint(g, 0, 0);

      for (int i = 0; i < (this.tabLabels[this.selectedIndex].length - 1);
          i++) {
        Farm.fontD.drawString(g, this.tabLabels[this.selectedIndex][i],
          GameData.labelLeft, GameData.footerTop + (i * 18), 0);
        Farm.fontD.drawString(g, this.detailLines[i], GameData.valueLeft,
          GameData.footerTop + (i * 18), 0);
      }

      g.setColor(this.colors[4]);
      g.fillRoundRect(this.textX, GameData.footerTop + 36,
        this.width - (2 * this.margin) - (2 * this.padding), 18, 5, 5);
      Farm.fontA.drawString(g, this.tabLabels[this.selectedIndex][2],
        GameData.labelLeft, GameData.footerTop + 36, 0);
      Farm.fontA.drawString(g, this.detailLines[2], GameData.valueLeft,
        GameData.footerTop + 36, 0);
    } else {
      Farm.fontD.drawString(g, this.detailLines[0], GameData.iconLeft, GameData.headerTop,
        0);
    }
  }

  /**
   * Each stat draws a 100-pixel background track, a fill as long as the value, and the value with
   * a percent sign; a value of 60 gives a 60-pixel fill and the text 60%.
   */
  private void paintStats(Graphics g) {
    for (int i = 0; i < this.tabLabels[this.selectedIndex].length; i++) {
      Farm.fontD.drawString(g, this.tabLabels[this.selectedIndex][i],
        GameData.labelLeft, GameData.headerInnerTop + (i * 18), 0);
      g.setColor(this.colors[0]);
      g.fillRoundRect(GameData.midLeft, GameData.midTop + (i * 18),
        100, 10, 0, 0);
      g.setColor(this.colors[3]);
      g.fillRoundRect(GameData.midLeft, GameData.midTop + (i * 18),
        this.statValues[i], 10, 0, 0);
      Farm.fontD.drawString(g, "" + this.statValues[i] + "%", GameData.rightLeft,
        GameData.rightTop + (i * 18), 0);
    }
  }

  /**
   * The highlight sits under the cursor cell only in grid mode; cells are 29 pixels wide on a
   * 35-pixel pitch, placed by charOffset % 5 and rowIndex.
   */
  private void paintItemGrid(Graphics g, Vector items) {
    g.setColor(this.colors[3]);

    if (!inPageMode) {
      g.fillRoundRect(GameData.menuItemLeft +
        (35 * (charOffset % 5)), GameData.panelInnerTop + (rowIndex * 35), 29, 29, 7,
        7);
    }

    g.setColor(this.colors[0]);

    // Drawing starts at list element pageIndex and advances one element per cell, so the visible
    // rows follow the scroll offset.
    int startIdx = pageIndex;
    int cols = 5;

    for (int row = 0; row < visibleRows; row++) {
      // Only the last drawn row can be short. With 12 items and 3 visible rows at offset 0, row 2
      // is the final list row, so it draws 12 % 5 = 2 cells; a multiple of 5 keeps 5 cells.
      if (row == (visibleRows - 1)) {
        if ((itemCount % 5) == 0) {
          if (itemCount > 0) {
            cols = 5;
          } else {
            cols = 0;
          }
        } else if ((pageOffset + row + 1) == pageCount) {
          cols = itemCount % 5;
        }
      }

      for (int col = 0; col < cols; col++) {
        g.drawRoundRect(GameData.menuItemLeft +
          (col * 35), GameData.panelInnerTop + (row * 35), 29, 29, 7,
          7);

        // Cells past the end of the list still get an outline but no icon.
        if ((startIdx < items.size()) &&
            (items.elementAt(startIdx) != null)) {
          g.drawRegion(((ShopItem) items.elementAt(startIdx)).icon, 0,
            0, 16, 16, 0,
            (GameData.menuItemLeft + 7) + (col * 35),
            (GameData.panelInnerTop + 6) + (row * 35),
            0);

          // Stack counts above 1 are drawn near the bottom-right corner of the cell.
          if (((ShopItem) items.elementAt(startIdx)).type > 1) {
            Farm.fontB.drawString(g,
              ((ShopItem) items.elementAt(startIdx)).type + "",
              (GameData.menuItemLeft + (col * 35) + 35) - 7,
              (GameData.panelInnerTop + (row * 35) + 35) - 14,
              2);
          }
        }

        startIdx++;
      }
    }

    // The timer only advances while the cursor is on a real element in grid mode; after 20 such
    // paints it sets showTooltip and starts counting again.
    if ((charOffset >= 0) && (charOffset < items.size())) {
      if (!inPageMode) {
        int limit = 20;
        tooltipTimer++;

        if (tooltipTimer == limit) {
          tooltipTimer = 0;
          showTooltip = true;
        }

        if (showTooltip) {
          tooltipRenderer(g, items);
        }
      }
    }
  }

  /**
   * Reads the element through the scroll-derived index and draws the same lines computeTooltip
   * measured: a name line always, an expire line when expireTime is set, and a level line above 1,
   * so the text fits the precomputed box.
   */
  private void tooltipRenderer(Graphics g, Vector items) {
    ShopItem si = ((ShopItem) items.elementAt(((rowIndex + pageOffset) * 5) +
          (charOffset % 5)));
    int ty = tooltipY + 5;

    if (si != null) {
      g.setColor(0xFCF14F);
      g.fillRoundRect(tooltipX, tooltipY, tooltipWidth, tooltipHeight, 8, 8);
      g.setColor(0);
      g.drawRoundRect(tooltipX, tooltipY, tooltipWidth, tooltipHeight, 8, 8);
      Farm.fontD.drawString(g, this.tabLabels[this.selectedIndex][0] + " " +
        si.itemName, tooltipX + 5, ty, 0);

      if (si.expireTime != null) {
        ty += Farm.fontD.getHeight();
        Farm.fontD.drawString(g, this.tabLabels[this.selectedIndex][1] + " " +
          si.expireTime, tooltipX + 5, ty, 0);
      }

      if (si.level > 1) {
        ty += Farm.fontD.getHeight();
        Farm.fontD.drawString(g, this.tabLabels[this.selectedIndex][2] + " " +
          si.level, tooltipX + 5, ty, 0);
      }
    }
  }

  /**
   * Key codes 12 to 15 are up, down, left and right; in page mode left and right change tabs, and
   * in grid mode all four move the cursor.
   */
  public final void handleKey(int keyCode) {
    switch (keyCode) {
    case 12: // up

      switch (this.selectedIndex) {
      case 4:
        moveUpRow();

        return;

      case 5:
        moveUpRow();

        break;
      }

      break;

    case 13: // down

      // Down on a grid tab from the tab row enters the grid only when its list is non-empty, but
      // it resets the cursor and scroll either way and precomputes the tooltip for element 0.
      if (
        inPageMode &&
          ((this.selectedIndex == 4) || (this.selectedIndex == 5))) {
        if (
          (this.selectedIndex == 4) && (this.bagItems.size() > 0) ||
            (this.selectedIndex == 5) && (this.questItems.size() > 0)) {
          inPageMode = !inPageMode;
        }

        charOffset = 0;
        pageIndex = 0;
        rowIndex = pageOffset = 0;

        if ((this.selectedIndex == 4) && (!this.bagItems.isEmpty())) {
          computeTooltip((ShopItem) this.bagItems.elementAt(((rowIndex +
                pageOffset) * 5) + (charOffset % 5)));
        }

        if ((this.selectedIndex == 5) && (!this.questItems.isEmpty())) {
          computeTooltip((ShopItem) this.questItems.elementAt(((rowIndex +
                pageOffset) * 5) + (charOffset % 5)));
        }

        return;
      }

      switch (this.selectedIndex) {
      case 4:

        if (this.bagItems.isEmpty()) {
          return;
        }

        // Moves one row down, clamped to the last element; with 8 items and the cursor at 4, the
        // cursor goes to 9 and is clamped to 7.
        charOffset += 5;

        if (charOffset >= this.bagItems.size()) {
          charOffset = (this.bagItems.size() - 1);
        }

        showTooltip = false;
        updateScroll();
        computeTooltip((ShopItem) this.bagItems.elementAt(((rowIndex +
              pageOffset) * 5) + (charOffset % 5)));

        break;

      case 5:

        if (this.questItems.isEmpty()) {
          return;
        }

        charOffset += 5;

        if (charOffset >= this.questItems.size()) {
          charOffset = (this.questItems.size() - 1);
        }

        updateScroll();
        computeTooltip((ShopItem) this.questItems.elementAt(((rowIndex +
              pageOffset) * 5) + (charOffset % 5)));
        showTooltip = false;

        break;
      }

      break;

    case 14: // left

      // Moves to the previous tab, stopping at 0, and re-derives the grid shape when landing on a
      // grid tab.
      if (inPageMode) {
        selectedIndex--;
        pageIndex = 0;
        pageOffset = 0;
        rowIndex = 0;

        if (selectedIndex < 0) {
          selectedIndex = 0;
        }

        if (selectedIndex == 4) {
          setItemCount(bagItems.size());
        }

        if (selectedIndex == 5) {
          setItemCount(questItems.size());
        }

        return;
      }

      switch (this.selectedIndex) {
      case 4:
        // Stepping left past element 0 returns focus to the tab row and leaves charOffset at -1.
        charOffset--;

        if (charOffset < 0) {
          inPageMode = true;

          return;
        }

        updateScroll();
        computeTooltip((ShopItem) this.bagItems.elementAt(((rowIndex +
              pageOffset) * 5) + (charOffset % 5)));
        showTooltip = false;

        break;

      case 5:
        charOffset--;

        if (charOffset < 0) {
          inPageMode = true;

          return;
        }

        updateScroll();
        computeTooltip((ShopItem) this.questItems.elementAt(((rowIndex +
              pageOffset) * 5) + (charOffset % 5)));
        showTooltip = false;

        break;
      }

      break;

    case 15: // right

      if (inPageMode) {
        // Moves to the next tab, stopping at the last category, and resets the cursor and scroll.
        selectedIndex++;
        charOffset = 0;
        pageIndex = 0;
        pageOffset = 0;
        rowIndex = 0;

        if (selectedIndex == items.size()) {
          selectedIndex = items.size() - 1;
        }

        if (selectedIndex == 4) {
          setItemCount(bagItems.size());
        }

        if (selectedIndex == 5) {
          setItemCount(questItems.size());
        }

        return;
      }

      switch (this.selectedIndex) {
      case 4:

        if (this.bagItems.isEmpty()) {
          return;
        }

        // Right past the last element wraps the cursor to element 0.
        charOffset++;

        if (charOffset >= this.bagItems.size()) {
          charOffset = 0;
        }

        updateScroll();
        computeTooltip((ShopItem) this.bagItems.elementAt(((rowIndex +
              pageOffset) * 5) + (charOffset % 5)));
        showTooltip = false;

        break;

      case 5:

        if (this.questItems.isEmpty()) {
          return;
        }

        charOffset++;

        if (charOffset >= this.questItems.size()) {
          charOffset = 0;
        }

        updateScroll();
        computeTooltip((ShopItem) this.questItems.elementAt(((rowIndex +
              pageOffset) * 5) + (charOffset % 5)));
        showTooltip = false;

        break;
      }

      break;

    default:
      break;
    }
  }

  /**
   * Moves one row up; from 7 the cursor goes to 2. From the first row it becomes negative and
   * returns focus to the tab row, so getSelectedId reports -1 until down resets the cursor.
   */
  private void moveUpRow() {
    charOffset -= 5;
    showTooltip = false;

    if (charOffset < 0) {
      inPageMode = true;

      return;
    }

    updateScroll();

    if ((selectedIndex == 4) && (!this.bagItems.isEmpty())) {
      computeTooltip((ShopItem) this.bagItems.elementAt(((rowIndex +
            pageOffset) * 5) + (charOffset % 5)));
    }

    if ((selectedIndex == 5) && (!this.questItems.isEmpty())) {
      computeTooltip((ShopItem) this.questItems.elementAt(((rowIndex +
            pageOffset) * 5) + (charOffset % 5)));
    }
  }

  /**
   * With 4 visible rows and the cursor at 22, rowIndex 4 is capped to 3 and pageOffset becomes 4 -
   * 4 + 1 = 1. pageIndex is then 5, so the highlighted row draws element (3 + 1) * 5 + 2 = 22.
   */
  private void updateScroll() {
    rowIndex = charOffset / 5;

    if (rowIndex >= 4) {
      rowIndex = 3;
    }

    if ((charOffset / 5) > (visibleRows - 1)) {
      pageOffset = (charOffset / 5) - visibleRows + 1;
    } else {
      pageOffset = 0;
    }

    pageIndex = pageOffset * 5;
  }

  /**
   * Width is the widest measured line plus 10 and height is one lineHeight per line plus 10. The
   * box sits at the cursor's column, 4 pixels above the bottom of the row below it.
   */
  private void computeTooltip(ShopItem item) {
    if (charOffset < 0) {
      return;
    }

    int ti = Farm.fontD.stringWidth(this.tabLabels[this.selectedIndex][0] + item.itemName);
    tooltipHeight = Farm.fontD.getHeight();

    if (item.expireTime != null) {
      int k = Farm.fontD.stringWidth(this.tabLabels[this.selectedIndex][1] + item.expireTime);
      tooltipHeight += Farm.fontD.getHeight();

      if (k > ti) {
        ti = k;
      }
    }

    if (item.level > 1) {
      tooltipHeight += Farm.fontD.getHeight();

      int l = Farm.fontD.stringWidth(this.tabLabels[this.selectedIndex][2] + item.level);

      if (l > ti) {
        ti = l;
      }
    }

    tooltipX = GameData.menuItemLeft + (35 * (charOffset % 5));
    tooltipY = GameData.panelInnerTop + ((rowIndex + 1) * 35) - 4;
    tooltipWidth = ti + 10;
    tooltipHeight += 10;

    // If the right edge passes 195, the box shifts left by whole cells; an overlap of 40 pixels
    // gives ceil(40 / 35.0) = 2 cells. Edges of 193 or 194 give a negative overlap that rounds to
    // 0, so the box does not move.
    if ((tooltipX + tooltipWidth) >= 193) {
      int overlap = ((tooltipX + tooltipWidth) - 195);

      int overlapItemCount = (int) Math.ceil(overlap / 35.0);
      tooltipX = GameData.menuItemLeft +
        (35 * ((charOffset % 5) - overlapItemCount));
    }
  }

  /**
   * Reloads the icon from the Item image cache on every bag or quest entry with that itemId.
   */
  public final void refreshIcons(int itemId) {
    for (int i = 0; i < bagItems.size(); i++) {
      if (((ShopItem) bagItems.elementAt(i)).itemId == itemId) {
        ((ShopItem) bagItems.elementAt(i)).icon = itemDatabase.getImage(itemId);
      }
    }

    for (int i = 0; i < questItems.size(); i++) {
      if (((ShopItem) questItems.elementAt(i)).itemId == itemId) {
        ((ShopItem) questItems.elementAt(i)).icon = itemDatabase.getImage(itemId);
      }
    }
  }
}
