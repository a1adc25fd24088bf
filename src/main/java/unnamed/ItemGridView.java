/*
 * Lays out the static items array as a grid of 50-pixel cells sized from the screen, draws each
 * item's icon, overlay and price, and moves a highlight cursor kept as pixel centre coordinates
 * from which the item index is recomputed. reset must run after items is assigned, to count item
 * rows and set scroll limits; paint, updateScroll and handleKey then share the cursor and scroll
 * fields. Vertical moves update scrollTarget, updateScroll eases scrollOffset toward it, and paint
 * applies it as a translation only when item rows exceed visible rows. In mode 1 keys go to the
 * screen's popup menu, whose choice sends a session or enter-game request.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGridView
{
  private int[] itemIds;
  /**
   * Visible columns and rows, one per 60 pixels: a 240 by 320 screen gives 4 columns and 5 rows.
   */
  private static int columns = GameData.screenWidth / 60;
  private static int rows = GameData.screenHeight / 60;
  /**
   * Space left beside the 50-pixel cells, split over columns + 1 gaps: (240 - 200) / 5 = 8, so
   * firstX is 33 and columnStep 58.
   */
  private int spacing = (GameData.screenWidth - columns * 50) / (columns + 1);
  private int firstX = this.spacing + 25;
  private int columnStep = 50 + this.spacing;
  /**
   * Row gap after reserving 40 pixels: (320 - 40 - 250) / 5 = 6, giving rowStep 62.
   */
  private int rowGap = (GameData.screenHeight - 40 - rows * 50) / rows;
  private int topY = 51;
  private int rowStep = 56 + this.rowGap;
  private int cursorX = this.firstX;
  private int cursorY = this.topY;
  private int cursorIndex;
  public static EventRecord[] items;
  /**
   * Number of item rows, rounded up, e.g. 10 items in 4 columns gives 3.
   */
  private int pageCount;
  private int scrollIndex = 0;
  private String countText = "0";
  /**
   * Eased scroll state: scrollOffset is the applied shift, scrollTarget where it should settle,
   * scrollRemainder the leftover eighths of a pixel.
   */
  private int scrollVelocity;
  private int scrollRemainder;
  private int scrollOffset;
  private int scrollTarget;
  private static int limitTop;
  private static int limitBottom;
  /**
   * When false, the next moveCursorTo also adjusts scrollTarget; vertical moves clear it,
   * horizontal moves set it.
   */
  private boolean snapping = true;
  /**
   * 0 browses the grid, 1 routes keys to the popup menu.
   */
  private byte mode = 0;

  public final void reset()
  {
    this.mode = 0;
    // itemIds mirrors each item's kind in order.
    this.itemIds = new int[items.length];
    for (int i = 0; i < items.length; i++)
    {
      this.itemIds[i] = items[i].kind;
    }

    // Rounds up to whole rows: 8 items in 4 columns give 2 rows, 9 give 3.
    if (items.length % columns == 0)
    {
      this.pageCount = items.length / columns;
    }
    else
    {
      this.pageCount = items.length / columns + 1;
    }

    limitTop = this.topY;
    // The cursor's on-screen y is kept between these values; a 320-pixel screen gives 51 and 249.
    limitBottom = GameData.screenHeight - limitTop - 20;
  }

  public final void paint(Graphics g)
  {
    // Scrolling applies only when item rows exceed visible rows; the same test undoes the
    // translation at the end.
    if (this.pageCount > rows)
    {
      g.translate(0, -this.scrollOffset);
    }

    // Index from pixel position: column 2, row 1 with the sizes above gives 4 * 62 / 62 + 116 / 58
    // = 6.
    this.scrollIndex = this.cursorIndex = columns * (this.cursorY - this.topY) / this.rowStep
        + (this.cursorX - this.firstX) / this.columnStep;

    // The highlight is skipped when the cursor sits past the last item.
    if (this.scrollIndex < items.length)
    {
      g.setColor(16039977);
      g.fillRoundRect(
          this.cursorX - GameConfig.defaultImage.getWidth() / 2 + 1, this.cursorY - GameConfig.defaultImage.getHeight() / 2 + 1,
          GameConfig.defaultImage.getWidth() - 2, GameConfig.defaultImage.getHeight() - 2, 5, 5
      );
      g.setColor(16777215);
      g.drawRoundRect(
          this.cursorX - GameConfig.defaultImage.getWidth() / 2 + 1, this.cursorY - GameConfig.defaultImage.getHeight() / 2 + 1,
          GameConfig.defaultImage.getWidth() - 2, GameConfig.defaultImage.getHeight() - 2, 5, 5
      );
    }

    for (int i = 0; i < items.length; i++)
    {
      int row = i / columns;
      int column = i % columns;

      Image icon = null;
      // Icons depend on mode: 33, 37 and 39 map codes 1 to 4 to fixed icons, 333 indexes
      // itemImages by code, and any other mode draws no icon.
      if (GameConfig.mode == 33 || GameConfig.mode == 37 || GameConfig.mode == 39)
      {
        switch (items[i].code)
        {
          case 1:
            icon = GameConfig.iconA;
            break;
          case 2:
            icon = GameConfig.iconB;
            break;
          case 3:
            icon = GameConfig.iconC;
            break;
          case 4:
            icon = GameConfig.iconD;
            break;
          default:
            icon = GameConfig.defaultImage;
            break;
        }
      }
      else
      {
        if (GameConfig.mode == 333)
        {
          icon = GameConfig.itemImages[items[i].code];
        }
      }

      if (icon != null)
      {
        g.drawImage(icon, this.firstX + column * this.columnStep, this.topY + row * this.rowStep, 3);
      }

      // The overlay marks kind 6 in modes 33 and 39, or kind 10 in mode 333.
      if (items[i].kind == 6 && GameConfig.mode == 33 || items[i].kind == 10 && GameConfig.mode == 333
          || items[i].kind == 6 && GameConfig.mode == 39)
      {
        g.drawImage(
            GameConfig.overlayImage, this.firstX + column * this.columnStep, this.topY + row * this.rowStep, 3
        );
      }

      // A nonzero timestamp is shown as a thousands-grouped amount with $ appended, placed near
      // the lower right of the cell.
      if (items[i].timestamp != 0L)
      {
        this.countText = new StringBuffer()
            .append(
            ShopItem.formatThousands(
                new StringBuffer().append("").append(items[i].timestamp).toString()
            )
        ).append("$").toString();

        Farm.fontB.drawString(
            g, this.countText,
            this.firstX + column * this.columnStep + GameConfig.defaultImage.getWidth() / 2 - 2,
            this.topY + row * this.rowStep + GameConfig.defaultImage.getHeight() / 2 - 2 - Farm.fontB.getHeight(), 2
        );
      }
    }

    if (this.pageCount > rows)
    {
      g.translate(0, this.scrollOffset);
    }
  }

  public final void handleKey(int keyCode)
  {
    // Menu mode: keys 18 and 19 close the menu and act on its selected text, key 20 closes it
    // without acting.
    if (this.mode == 1)
    {
      GameConfig.screen.menu.handleKey(keyCode);
      if (keyCode == 19 || keyCode == 18)
      {
        GameConfig.screen.menu.setVisible(false);
        this.mode = 0;

        if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(162)))
        {
          PacketSender.getInstance();
          PacketSender.sendSessionId(GameConfig.mode);
        }
        if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(170)))
        {
          PacketSender.getInstance();
          PacketSender.enterGame(
              RoomListPanel.buildRoomCode(GameConfig.roomNumber, GameConfig.mode),
              GameConfig.mode
          );
        }
      }

      if (keyCode == 20)
      {
        GameConfig.screen.menu.setVisible(false);
        this.mode = 0;

      }
    }
    else
    {
      if (this.mode == 0)
      {
        int targetX = this.cursorX;
        int targetY = this.cursorY;

        switch (keyCode)
        {
          case 12:
            // Up wraps from the top row to the last item row.
            targetY -= this.rowStep;
            if (targetY < this.topY)
            {
              targetY = this.topY + (this.pageCount - 1) * this.rowStep;
            }
            this.snapping = false;
            this.moveCursorTo(targetX, targetY);
            break;
          case 13:
            targetY += this.rowStep;
            // Down wraps past the last item row back to the top.
            if (targetY > this.topY + (this.pageCount - 1) * this.rowStep)
            {
              targetY = this.topY;
            }
            this.snapping = false;
            this.moveCursorTo(targetX, targetY);
            break;
          case 14:
            targetX -= this.columnStep;
            if (targetX < this.firstX)
            {
              // Left wraps from the first column to the last.
              targetX = this.firstX + (columns - 1) * this.columnStep;
            }
            this.snapping = true;
            this.moveCursorTo(targetX, targetY);
            break;
          case 15:
            targetX += this.columnStep;
            // Right wraps once x passes the screen edge: from column 3 at 207, 207 + 58 = 265 >
            // 240.
            if (targetX > GameData.screenWidth)
            {
              targetX = this.firstX;
            }
            this.snapping = true;
            this.moveCursorTo(targetX, targetY);
            break;
          case 18:
            // Nothing is sent for an empty grid.
            if (items.length == 0)
            {
              break;
            }
            GameConfig.screen.showMessage(StringTable.getString(1), true);
            // The chosen item's priority is stored and then sent with its message for the current
            // mode.
            GameConfig.selectedItemId = this.currentItem().priority;
            PacketSender.getInstance();
            PacketSender.sendMessagePair(
                this.currentItem().priority, this.currentItem().message,
                null, GameConfig.mode
            );
            break;
          case 19:
            GameConfig.screen.menu.setItems(
                new String[]{
                    StringTable.getString(162),
                    StringTable.getString(170)
                }
            );
            GameConfig.screen.menu.setVisible(true);
            this.mode = 1;
            break;
          case 20:
            GameConfig.screen.close();
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Moves the cursor, clamping to the last item's cell when the target lies past it: with 10 items
   * in 4 columns, row 2 column 3 (index 11) lands on index 9, column 1 of row 2. On vertical moves
   * scrollTarget is then pulled so cursorY - scrollTarget stays between limitTop and limitBottom,
   * e.g. cursorY 299 with limitBottom 249 raises scrollTarget to 50.
   */
  private void moveCursorTo(int newX, int newY)
  {
    int index = columns * (newY - this.topY) / this.rowStep + (newX - this.firstX) / this.columnStep;
    if (index >= items.length)
    {
      int lastIndex = items.length - 1;
      this.cursorX = this.firstX + lastIndex % columns * this.columnStep;
      this.cursorY = this.topY + lastIndex / columns * this.rowStep;
    }
    else
    {
      this.cursorX = newX;
      this.cursorY = newY;
    }

    if (!this.snapping)
    {
      if (this.scrollTarget > this.cursorY - limitTop)
      {
        this.scrollTarget = this.cursorY - limitTop;
      }
      if (this.scrollTarget < this.cursorY - limitBottom)
      {
        this.scrollTarget = this.cursorY - limitBottom;
      }
    }
  }

  /**
   * Recomputes cursorIndex from the cursor position; callers must make sure items is not empty.
   */
  EventRecord currentItem()
  {
    this.cursorIndex = columns * (this.cursorY - this.topY) / this.rowStep
        + (this.cursorX - this.firstX) / this.columnStep;
    return items[this.cursorIndex];
  }

  /**
   * Each call closes half the gap, counted in eighths of a pixel: target 50 from offset 0 adds 200
   * >> 3 = 25, then 100 >> 3 = 12 with remainder 4 kept for the next step. Afterwards the target
   * is capped so that topY + pageCount * rowStep lands 10 pixels above the screen bottom, and the
   * offset is floored at 0.
   */
  public final void updateScroll()
  {
    // ease the scroll offset toward the target
    if (this.scrollOffset != this.scrollTarget)
    {
      this.scrollVelocity = this.scrollTarget - this.scrollOffset << 2;
      this.scrollRemainder += this.scrollVelocity;
      this.scrollOffset += this.scrollRemainder >> 3;
      this.scrollRemainder &= 7;

      if (this.scrollTarget > this.topY + this.pageCount * this.rowStep - GameData.screenHeight + 10)
      {
        this.scrollTarget = this.topY + this.pageCount * this.rowStep - GameData.screenHeight + 10;
      }

      if (this.scrollOffset < 0)
      {
        this.scrollOffset = 0;
      }
    }
  }

  /**
   * Drops the shared item array; reset and paint need it assigned again.
   */
  public static void releaseItems()
  {
    if (items != null)
    {
      items = null;
    }
  }

  /**
   * Soft key labels follow mode: three labels in grid mode, and two with an empty middle one in
   * menu mode.
   */
  final void updateSoftKeys()
  {
    switch (this.mode)
    {
      case 0:
        GameConfig.screen.softKeys[0] = StringTable.getString(10);
        GameConfig.screen.softKeys[1] = StringTable.getString(15);
        GameConfig.screen.softKeys[2] = StringTable.getString(9);
        break;
      case 1:
        GameConfig.screen.softKeys[0] = StringTable.getString(15);
        GameConfig.screen.softKeys[1] = "";
        GameConfig.screen.softKeys[2] = StringTable.getString(14);
        break;
      default:
        break;
    }
  }
}
