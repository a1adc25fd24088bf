/*
 * Shows shop items in a grid of five columns per row, split into groups that each appear as a
 * label row of the inherited paged box. The constructor puts every item into a group, either one
 * group per item type or a single group with type 0. It also copies each group's items into the
 * matching inherited rowContents slot. handleKey moves a cursor (colIndex, rowIndex and scrollRow,
 * or singleRowIndex in single mode) over the selected group. renderOverlay draws the visible five
 * rows and the cursor cell, and after 20 idle frames a tooltip placed by updateTooltipLayout; the
 * getters and removeSelected read the item under that cursor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemGridMenu extends PagedTextBox {
   /**
    * Visible row of the cursor, kept in 0..4 because renderOverlay clamps it.
    */
   private int rowIndex = 0;
   /**
    * Cursor column 0..4; the selected item index is colIndex + 5 * (rowIndex + scrollRow), so
    * column 2 on visible row 1 with 3 rows scrolled gives item 22.
    */
   private int colIndex = 0;
   /**
    * Number of grid rows scrolled past above the five-row view.
    */
   private int scrollRow = 0;
   /**
    * Frames counted by renderOverlay; reaching 20 sets blinkOn.
    */
   private int blinkTick = 0;
   /**
    * Number of groups reachable with key 15, capped at 5 while groups are added.
    */
   private int groupCount = 0;
   /**
    * Set after 20 overlay frames and cleared by every key press, so the tooltip appears only once
    * the cursor rests.
    */
   private boolean blinkOn = false;
   private int typeId;
   /**
    * When set, item lookups use group 0 and singleRowIndex instead of the selected group and
    * rowIndex + scrollRow.
    */
   private boolean singleMode = false;
   /**
    * ItemGroup entries in the same order as the inherited labels, so super.selectedIndex indexes
    * both.
    */
   private Vector groups;
   /**
    * Pixel width of the widest description line of the item whose tooltip was last laid out.
    */
   private int labelWidth = 0;
   /**
    * Tooltip origin, together with panelY; updateTooltipLayout shifts it up or left so the box
    * stays on screen.
    */
   private int panelX = 0;
   private int panelY = 0;
   /**
    * Set true in the constructor; selects the tooltip branch that draws every line with price
    * icons.
    */
   private boolean fullRows;
   private Pet2 infoPanel = null;
   /**
    * Count of five-cell rows, rounded up; key 13 recomputes it for the selected group.
    */
   private int pageCount;
   /**
    * Cursor row used in single mode in place of rowIndex + scrollRow.
    */
   private int singleRowIndex;

   public final int getTypeId() {
      return typeId;
   }

   /**
    * Needs at least one non-null item, because the first item of group 0 is read after filling to
    * size the tooltip, and elementAt throws on an empty Vector. With grouped false, every item
    * goes into one group of type 0.
    */
   public ItemGridMenu(int typeId, ShopItem[] shopItems, boolean grouped) {
      super(GameData.menuLeft, GameData.menuSubTop, 195, 210);
      singleRowIndex = 0;
      this.typeId = typeId;
      groups = new Vector();
      fullRows = true;

      for(int i = 0; i < shopItems.length; ++i) {
         ShopItem item = shopItems[i];
         if (grouped) {
            addItem(item);
         } else {
            addToShop(item);
         }
      }

      updateTooltipLayout((ShopItem)((ItemGroup)groups.elementAt(0)).items.elementAt(0));

      // Rounds up: 12 items give 12 / 5 = 2, plus one for the remainder, so 3 rows.
      pageCount = shopItems.length / 5;
      if (shopItems.length % 5 > 0) {
         ++pageCount;
      }

      // Paging across labels is turned on only when there is more than one group.
      if (items.size() > 1) {
         inPageMode = true;
         return;
      }

      inPageMode = false;
   }

   public final void enableSingleMode(boolean enabled) {
      singleMode = enabled;
   }

   /**
    * Adds the item to the existing group of its itemType. Otherwise it creates that group, appends
    * its type name as a new inherited label and puts the item into that label's rowContents slot.
    * Null items are skipped. The new ItemGroup is built before the search and is dropped when a
    * match exists.
    */
   private void addItem(ShopItem item) {
      if (item != null) {
         ItemGroup group = new ItemGroup(this, item.itemType, GameData.itemTypeNames[item.itemType]);
         boolean found = false;

         for(int i = 0; i < groups.size(); ++i) {
            ItemGroup existing = (ItemGroup)groups.elementAt(i);
            if (group.typeId == existing.typeId) {
               ((ItemGroup)groups.elementAt(i)).items.addElement(item);
               // rowContents is indexed like groups, so slot i holds the same items as group i.
               rowContents[i].addElement(item);
               found = true;
            }
         }

         if (!found) {
            group.items.addElement(item);
            // Calls the inherited String overload, which appends a label; the new label is last,
            // hence items.size() - 1 on the next line.
            addItem(GameData.itemTypeNames[item.itemType]);
            rowContents[items.size() - 1].addElement(item);
            groups.addElement(group);
            // groupCount stops at 5 even if more groups exist, so key 15 cycles through the first
            // five only.
            if (groups.size() > 5) {
               groupCount = 5;
            } else {
               groupCount = groups.size();
            }
         }
      }

   }

   /**
    * Works like addItem(ShopItem) but ignores the item type: everything goes into one group with
    * typeId 0 labelled "Shop", and null items are not filtered.
    */
   private void addToShop(ShopItem item) {
      ItemGroup group = new ItemGroup(this, 0, "Shop");
      boolean found = false;

      for(int i = 0; i < groups.size(); ++i) {
         ItemGroup existing;
         if ((existing = (ItemGroup)groups.elementAt(i)).typeId == 0) {
            ((ItemGroup)groups.elementAt(i)).items.addElement(item);
            rowContents[i].addElement(item);
            found = true;
         }
      }

      if (!found) {
         addItem("Shop");
         rowContents[items.size() - 1].addElement(item);
         group.items.addElement(item);
         groups.addElement(group);
         if (groups.size() > 5) {
            groupCount = 5;
         } else {
            groupCount = groups.size();
         }
      }

   }

   /**
    * After the superclass reset, groups is emptied and set to null. renderOverlay, drawTooltip and
    * handleKey check for null and then do nothing, while the item getters do not check.
    */
   public final void reset() {
      super.reset();
      if (groups != null) {
         groups.removeAllElements();
      }

      groups = null;
   }

   /**
    * In single mode this reads from group 0 at singleRowIndex; otherwise it reads from the
    * selected group at the scrolled row. getItemId follows the same two paths.
    */
   public final int getItemValue() {
      return singleMode ? ((ShopItem)((ItemGroup)groups.elementAt(0)).items.elementAt(colIndex + 5 * singleRowIndex)).code : ((ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(colIndex + 5 * (rowIndex + scrollRow))).code;
   }

   public final int getItemId() {
      return singleMode ? ((ShopItem)((ItemGroup)groups.elementAt(0)).items.elementAt(colIndex + 5 * singleRowIndex)).itemId : ((ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(colIndex + 5 * (rowIndex + scrollRow))).itemId;
   }

   /**
    * Gem and gold prices always use the selected group and scrolled row, even in single mode.
    */
   public final int getItemGemPrice() {
      return ((ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(colIndex + 5 * (rowIndex + scrollRow))).getGemPrice();
   }

   public final int getItemGoldPrice() {
      return ((ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(colIndex + 5 * (rowIndex + scrollRow))).getGoldPrice();
   }

   /**
    * Removes the item under the cursor. If the selected group becomes empty, the group and its
    * label are removed, groupCount drops while fewer than five groups remain, and the selection
    * steps back one group unless it is already on the first. Returns true once no labels are left.
    * The cursor always returns to the first cell.
    */
   public final boolean removeSelected() {
      boolean lastGroupRemoved = false;
      if (singleMode) {
         ((ItemGroup)groups.elementAt(0)).items.removeElementAt(colIndex + 5 * singleRowIndex);
      } else {
         ((ItemGroup)groups.elementAt(super.selectedIndex)).items.removeElementAt(colIndex + 5 * (rowIndex + scrollRow));
      }

      if (((ItemGroup)groups.elementAt(super.selectedIndex)).items.isEmpty()) {
         groups.removeElementAt(super.selectedIndex);
         items.removeElementAt(super.selectedIndex);
         if (items.isEmpty()) {
            lastGroupRemoved = true;
         }

         if (groups.size() < 5) {
            --groupCount;
         }
         if (super.selectedIndex != 0) {
            --super.selectedIndex;
         }
      }

      colIndex = 0;
      singleRowIndex = 0;
      rowIndex = 0;
      scrollRow = 0;
      return lastGroupRemoved;
   }

   /**
    * Returns itemType of the item under the cursor; unlike getItemValue, the single-mode path
    * still reads the selected group.
    */
   public final int getItemIcon() {
      return singleMode ? ((ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(colIndex + 5 * singleRowIndex)).itemType : ((ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(colIndex + 5 * (rowIndex + scrollRow))).itemType;
   }

   /**
    * Draws a rounded box with the item's description lines, 18 pixels apart, next to the cursor
    * cell. Cells are 35 pixels apart, so the box starts one column left of the cursor and moves a
    * cell right in column 0 and a cell left in column 4. On visible row 4 it moves above the row
    * by 16 pixels per line plus 6, and one cell left.
    */
   private void drawTooltip(Graphics g, ShopItem item) {
      if (groups != null) {
         if (blinkOn) {
            g.setColor(colors[0]);
         }

         int left = panelX + 35 * (colIndex - 1) - 5;
         int top = panelY;
         if (left < 0) {
            left = panelX;
         }

         if (rowIndex == 4) {
            top -= (item.descriptionLines.length << 4) + 6;
            left -= 35;
         } else if (colIndex == 0) {
            left += 35;
         } else if (colIndex == 4) {
            left -= 35;
         }

         // The outer fill uses the current color and the inner fill a fixed one that is one pixel
         // smaller on each side, which leaves a border.
         if (!fullRows) {
            g.fillRoundRect(left, top - 1 + (rowIndex + 1) * 35 - 3, labelWidth + 15, 18 * (item.descriptionLines.length - 2) + 3, 15, 15);
            g.setColor(16576847);
            g.fillRoundRect(left + 1, top - 1 + (rowIndex + 1) * 35 - 2, labelWidth + 13, 18 * (item.descriptionLines.length - 2) + 1, 15, 15);
         } else {
            g.fillRoundRect(left, top - 1 + (rowIndex + 1) * 35 - 3, labelWidth + 15, 18 * (item.descriptionLines.length - 1) + 3, 15, 15);
            g.setColor(16576847);
            g.fillRoundRect(left + 1, top - 1 + (rowIndex + 1) * 35 - 2, labelWidth + 13, 18 * (item.descriptionLines.length - 1) + 1, 15, 15);
         }

         for(int line = 0; line < item.descriptionLines.length; ++line) {
            String text = item.descriptionLines[line];
            StringBuffer buffer = new StringBuffer();
            // '$' marks a gold price, '@' a gem price (ShopItem)
            int goldIndex = text.indexOf('$');
            int gemIndex = text.indexOf('@');
            if (!fullRows) {
               if (line > 1) {
                  Farm.fontD.drawString(g, text, left + 4, top + 18 * (line - 1) + (rowIndex + 1) * 35, 0);
               }

               if (line == 0) {
                  Farm.fontD.drawString(g, text, left + 4, top + (rowIndex + 1) * 35, 0);
               }
            } else {
               // The gold icon goes right after the text before '$', measured in fontD.
               if (goldIndex != -1) {
                  if (gemIndex != -1) {
                     buffer.append(text.substring(0, goldIndex));
                  } else {
                     buffer.append(text.substring(0, goldIndex));
                  }

                  g.drawImage(ShopItem.goldIcon, left + 4 + Farm.fontD.stringWidth(buffer.toString()), top + line * 18 + (rowIndex + 1) * 35 + 2, 0);
               }

               // With both markers, the gem icon follows the gold text, five spaces and the text
               // between '$' and the last character; without '$', it follows all but the last
               // character.
               if (gemIndex != -1) {
                  if (goldIndex != -1) {
                     buffer.append("     ").append(text.substring(goldIndex + 1, text.length() - 1));
                  } else {
                     buffer.append(text.substring(0, text.length() - 1));
                  }

                  g.drawImage(ShopItem.diamondIcon, left + 4 + Farm.fontD.stringWidth(buffer.toString()), top + line * 18 + (rowIndex + 1) * 35 + 2, 0);
               }

               Farm.fontD.drawString(g, buffer.toString(), left + 4, top + line * 18 + (rowIndex + 1) * 35, 0);
               Farm.fontD.drawString(g, item.descriptionLines[0], left + 4, top + (rowIndex + 1) * 35, 0);
               if (buffer.toString().equals("")) {
                  Farm.fontD.drawString(g, text, left + 4, top + line * 18 + (rowIndex + 1) * 35, 0);
               }
            }
         }

      }
   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   /**
    * Draws the selected group's grid over the inherited box: the filled cursor cell and outlines
    * for the five visible rows from scrollRow. Each cell shows the item name in single mode;
    * otherwise it shows the 16 by 16 icon, plus item.type in the corner when that exceeds 1. A
    * group with no items shows a message instead.
    */
   protected final void renderOverlay(Graphics g) {
      if (groups == null) {
         return;
      }

      if (rowIndex >= 4) {
         rowIndex = 4;
      }

      g.setColor(colors[3]);
      if (!groups.isEmpty() && groups.elementAt(super.selectedIndex) != null && !((ItemGroup)groups.elementAt(super.selectedIndex)).items.isEmpty()
            && colIndex + 5 * rowIndex < ((ItemGroup)groups.elementAt(super.selectedIndex)).items.size()) {
         g.fillRect(GameData.menuItemLeft + 35 * colIndex, GameData.menuItemTop + rowIndex * 35, 29, 29);
      }

      g.setColor(colors[0]);
      if (!groups.isEmpty() && groups.elementAt(super.selectedIndex) != null && !((ItemGroup)groups.elementAt(super.selectedIndex)).items.isEmpty()) {
         // Row r of the group is drawn at visible slot r - scrollRow; cells past the group's last
         // item are skipped.
         for(int row = scrollRow; row < 5 + scrollRow; ++row) {
            for(int col = 0; col < 5; ++col) {
               if (col + row * 5 < ((ItemGroup)groups.elementAt(super.selectedIndex)).items.size()) {
                  g.drawRect(GameData.menuItemLeft + col * 35, GameData.menuItemTop + (row - scrollRow) * 35, 29, 29);
                  if (singleMode) {
                     Farm.fontD.drawString(g, ((ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(col + row * 5)).itemName, GameData.menuItemLeft + 15 + col * 35, GameData.menuItemTop + 5 + (row - scrollRow) * 35, 1);
                  } else {
                     ShopItem item;
                     if ((item = (ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(col + row * 5)).icon != null) {
                        // Exceptions from drawing an icon are swallowed so one image cannot stop
                        // the frame.
                        try {
                           g.drawRegion(item.icon, 0, 0, 16, 16, 0, GameData.menuItemLeft + 7 + col * 35, GameData.menuItemTop + 5 + (row - scrollRow) * 35, 0);
                        } catch (Exception e) {
                        }
                     }

                     if (item.type > 1) {
                        Farm.fontB.drawString(g, item.type + "", GameData.menuItemLeft + col * 35 + 35 - 7, GameData.menuItemTop + (row - scrollRow) * 35 + 35 - 14, 2);
                     }
                  }
               }
            }
         }
      } else {
         Farm.fontD.drawString(g, "           Không có vật phẩm !", GameData.menuItemLeft + 7, GameData.menuItemTop + 5 + 70, 0);
      }

      // Every 20th frame sets blinkOn; key presses clear it, so the tooltip waits 20 frames after
      // the last move.
      if (++blinkTick == 20) {
         blinkTick = 0;
         blinkOn = true;
      }

      if (blinkOn && !groups.isEmpty() && groups.elementAt(super.selectedIndex) != null && !((ItemGroup)groups.elementAt(super.selectedIndex)).items.isEmpty()) {
         // In single mode the tooltip follows singleRowIndex, and the method returns early.
         if (singleMode && colIndex + 5 * singleRowIndex < ((ItemGroup)groups.elementAt(super.selectedIndex)).items.size()) {
            drawTooltip(g, (ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(colIndex + 5 * singleRowIndex));
            return;
         }

         if (colIndex + 5 * rowIndex < ((ItemGroup)groups.elementAt(super.selectedIndex)).items.size()) {
            try {
               drawTooltip(g, (ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(colIndex + 5 * (rowIndex + scrollRow)));
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Keys 12 and 13 move the cursor up and down rows with scrolling. Keys 14 and 15 move left and
    * right across columns, stepping into the previous or next group at the grid edge. Every branch
    * clears blinkOn, and the method ends by laying out the tooltip for the new cell.
    */
   public final void handleKey(int key) {
      if (groups != null) {
         switch(key) {
         case 12:
            --rowIndex;
            if (singleMode) {
               --singleRowIndex;
            }

            // Moving above the top visible row scrolls up instead, stopping at scrollRow 0.
            if (rowIndex < 0) {
               --scrollRow;
               rowIndex = 0;
            }

            if (singleMode && singleRowIndex < 0) {
               singleRowIndex = 0;
            }

            if (scrollRow < 0) {
               scrollRow = 0;
            }

            blinkOn = false;
            break;
         case 13:
            if (singleMode) {
               ++singleRowIndex;
               if (singleRowIndex >= pageCount) {
                  singleRowIndex = pageCount - 1;
               }
            }

            // pageCount is recomputed from the selected group before use, replacing the
            // constructor's total.
            pageCount = ((ItemGroup)groups.elementAt(super.selectedIndex)).items.size() / 5;
            if (((ItemGroup)groups.elementAt(super.selectedIndex)).items.size() % 5 > 0) {
               ++pageCount;
            }

            if (pageCount != 0) {
               // With 32 items pageCount is 7; from rowIndex 4, (4 + 1) % 7 = 5 exceeds 4, so
               // rowIndex stays 4 and scrollRow grows by one. Scrolling backs off when the view
               // would pass the last row.
               rowIndex = (rowIndex + 1) % pageCount;
               if (rowIndex > 4) {
                  --rowIndex;
                  ++scrollRow;
               }

               if (scrollRow + 5 > pageCount && pageCount > 5) {
                  --scrollRow;
               }

               blinkOn = false;
            }

            // A cursor past the group's last item, as on a partly filled final row, resets to the
            // first cell.
            if (colIndex + 5 * (rowIndex + scrollRow) >= ((ItemGroup)groups.elementAt(super.selectedIndex)).items.size()) {
               colIndex = 0;
               rowIndex = 0;
               scrollRow = 0;
            }
            break;
         case 14:
            // At column 0 the cursor moves to the previous group, if there is one, and restarts at
            // its first cell.
            if (colIndex > 0) {
               --colIndex;
            } else {
               if (super.selectedIndex > 0) {
                  --super.selectedIndex;
               }

               colIndex = 0;
               rowIndex = 0;
               scrollRow = 0;
            }

            blinkOn = false;
            break;
         case 15:
            if (((ItemGroup)groups.elementAt(super.selectedIndex)).items.size() > 0) {
               // colIndex runs 0..5, and reaching 5 moves to the next group modulo groupCount,
               // starting at the first cell. With groupCount 3, group 2 wraps to 0 and group 1
               // goes to 2.
               colIndex = (colIndex + 1) % 6;
               if (colIndex == 5) {
                  super.selectedIndex = (super.selectedIndex + 1) % groupCount;
                  scrollRow = 0;
                  rowIndex = 0;
                  colIndex = 0;
                  if (super.selectedIndex >= groupCount - 1) {
                     super.selectedIndex = groupCount - 1;
                  }
               }
            }

            // If the new cell holds no item, the next group is tried in the same way.
            if (colIndex + 5 * (rowIndex + scrollRow) >= ((ItemGroup)groups.elementAt(super.selectedIndex)).items.size()) {
               colIndex = 0;
               rowIndex = 0;
               scrollRow = 0;
               super.selectedIndex = (super.selectedIndex + 1) % groupCount;
               blinkOn = false;
               if (super.selectedIndex >= groupCount - 1) {
                  super.selectedIndex = groupCount - 1;
               }
            }

            blinkOn = false;
         }

         // Reads the item at the new cursor, so the selected group must hold an item at that
         // index.
         updateTooltipLayout((ShopItem)((ItemGroup)groups.elementAt(super.selectedIndex)).items.elementAt(colIndex + 5 * (rowIndex + scrollRow)));
      }
   }

   /**
    * Measures the widest description line with fontD and estimates where the box would end. If its
    * right edge plus 15 passes screenWidth, panelX moves left by the overflow; 20 pixels too wide
    * gives menuItemLeft - 20. The bottom is checked the same way against screenHeight.
    */
   private void updateTooltipLayout(ShopItem item) {
      int widest = -1;
      int lineCount = item.descriptionLines.length;

      for(int i = 0; i < lineCount; ++i) {
         if (Farm.fontD.stringWidth(item.descriptionLines[i]) > widest) {
            widest = Farm.fontD.stringWidth(item.descriptionLines[i]);
         }
      }

      labelWidth = widest;
      int right = GameData.menuItemLeft + 35 * (colIndex - 1) + labelWidth + 22;
      int bottom = GameData.menuItemTop - 1 + (rowIndex + 1) * 35 + 18 * item.descriptionLines.length - 2;
      if (right + 15 > GameData.screenWidth) {
         panelX = GameData.menuItemLeft - (right - GameData.screenWidth);
      } else {
         panelX = GameData.menuItemLeft;
      }

      if (bottom > GameData.screenHeight) {
         panelY = GameData.menuItemTop - (bottom - GameData.screenHeight);
      } else {
         panelY = GameData.menuItemTop;
      }

   }

   /**
    * Reloads the icon of every item in all groups whose itemId matches; does nothing in single
    * mode.
    */
   public final void refreshItemsOfType(int itemId) {
      if (!singleMode) {
         for(int groupIdx = 0; groupIdx < groups.size(); ++groupIdx) {
            for(int itemIdx = 0; itemIdx < ((ItemGroup)groups.elementAt(groupIdx)).items.size(); ++itemIdx) {
               if (((ShopItem)((ItemGroup)groups.elementAt(groupIdx)).items.elementAt(itemIdx)).itemId == itemId) {
                  ((ShopItem)((ItemGroup)groups.elementAt(groupIdx)).items.elementAt(itemIdx)).reloadIcon();
               }
            }
         }

      }
   }
}
