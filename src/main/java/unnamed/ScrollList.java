/*
 * Shows lines of text in a rounded box near the bottom of the screen, with a movable highlight.
 * Added text is wrapped to the box width and split into one entry per line. The box shows
 * visibleCount entries starting at firstVisibleIdx, and selectedIndex is the highlighted row
 * inside that window. handleKey scrolls and wraps the window, paint draws it while visible, and
 * getSelectedIndex and getSelectedText turn the window position into an entry index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList {
   public boolean visible = false;
   public int posX;
   public int posY;
   public int width;
   public int height;
   public boolean selectionEnabled;
   public boolean centered;
   public int layoutMode;
   /**
    * Index of the entry shown in the top row.
    */
   private int firstVisibleIdx;
   private int maxVisible;
   private int itemCount;
   /**
    * Rows actually shown: the smaller of itemCount and maxVisible.
    */
   private int visibleCount;
   /**
    * Highlighted row relative to the window, not to the whole list.
    */
   private int selectedIndex;
   private int lineHeight;
   private int[] colors;
   private Vector items;

   public ScrollList() {
      selectedIndex = 0;
      visibleCount = 0;
      maxVisible = 5;
      firstVisibleIdx = 0;
      lineHeight = 18;
      selectionEnabled = true;
      items = new Vector();

      // The defaults use half the screen height, and half the width plus 20. An exception here is
      // logged and leaves the earlier defaults.
      try {
         colors = GameData.colorPalette;
         height = GameData.screenHeight >> 1;
         posX = 2;
         posY = GameData.screenHeight - height - 16;
         width = (GameData.screenWidth >> 1) + 20;
         selectedIndex = 0;
         visibleCount = 0;
      } catch (Exception e) {
         Debug.log(e.toString());
      }

   }

   /**
    * Fits the height to the rows and anchors the box 18 pixels above the screen bottom; 3 entries
    * with lineHeight 18 give height 3 * 18 + 30 = 84.
    */
   private void updateLayout() {
      visibleCount = itemCount > maxVisible ? maxVisible : itemCount;
      height = visibleCount * lineHeight + 30;
      posY = GameData.screenHeight - height - 18;
   }

   public final void addItem(String text) {
      // Wraps to width - 25 with "|" as the break marker, so one long text can add several
      // entries.
      String[] lines = Farm.split(Farm.wrapText(text, "|", width - 25), "|");

      for(int i = 0; i < lines.length; ++i) {
         items.addElement(lines[i]);
      }

      itemCount = items.size();
      updateLayout();
   }

   public final void setItems(String[] texts) {
      items.removeAllElements();

      for(int i = 0; i < texts.length; ++i) {
         addItem(texts[i].trim());
      }

      itemCount = items.size();
   }

   /**
    * Does not call updateLayout, so visibleCount keeps its old value; paint skips rows at or past
    * itemCount.
    */
   public final void clear() {
      items.removeAllElements();
      itemCount = 0;
   }

   public final void release() {
      items.removeAllElements();
      items = null;
   }

   public final void setMaxVisible(int count) {
      maxVisible = count;
      updateLayout();
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
      if (visible) {
         this.visible = visible;
         selectedIndex = 0;
         firstVisibleIdx = 0;
      }

   }

   public final void setLineSpacing(int value) {
      lineHeight = value;
      updateLayout();
   }

   public final void setPosition(int x, int y) {
      posX = x;
      posY = y;
   }

   public final void setSize(int w, int h) {
      width = w;
      height = h;
   }

   public final int getSelectedIndex() {
      // A selectedIndex equal to maxVisible, which key 13 can leave while scrolling, counts as the
      // last row: with maxVisible 5, firstVisibleIdx 3 and selectedIndex 5 the result is 7.
      return selectedIndex == maxVisible ? selectedIndex + firstVisibleIdx - 1 : selectedIndex + firstVisibleIdx;
   }

   public final String getSelectedText() {
      return selectedIndex == maxVisible ? items.elementAt(selectedIndex + firstVisibleIdx - 1).toString() : items.elementAt(selectedIndex + firstVisibleIdx).toString();
   }

   public final void paint(Graphics g) {
      if (visible) {
         g.setColor(colors[3]);
         g.fillRoundRect(posX, posY, width, height, 20, 20);
         g.setColor(colors[0]);
         g.drawRoundRect(posX, posY, width, height, 20, 20);
         g.setColor(colors[2]);
         g.fillRoundRect(posX + 3, posY + 3, width - 6, height - 6, 15, 15);
         g.setColor(colors[0]);
         g.drawRoundRect(posX + 3, posY + 3, width - 6, height - 6, 15, 15);
         int top = posY + 15;
         if (selectionEnabled) {
            // Clamped before drawing so the highlight stays inside the box.
            if (selectedIndex > maxVisible - 1) {
               selectedIndex = maxVisible - 1;
            }

            g.setColor(colors[4]);
            g.fillRoundRect(posX + 5, top + selectedIndex * lineHeight, width - 10, 20, 5, 5);
         }

         for(int row = 0; row < visibleCount; ++row) {
            if (row < itemCount) {
               // The highlighted row uses fontA and the others fontD; centered text is anchored at
               // the box middle.
               if (row == selectedIndex && selectionEnabled) {
                  Farm.fontA.drawString(g, (String)items.elementAt(row + firstVisibleIdx), centered ? posX + width / 2 : posX + 10, top + row * lineHeight, centered ? 1 : 0);
               } else {
                  Farm.fontD.drawString(g, (String)items.elementAt(row + firstVisibleIdx), centered ? posX + width / 2 : posX + 10, top + row * lineHeight, centered ? 1 : 0);
               }
            }
         }
      }

   }

   public final void handleKey(int key) {
      switch(key) {
      case 12:
         --selectedIndex;
         // Moving above the top row scrolls up, and moving above the first entry wraps to the end:
         // 8 entries with 5 shown give firstVisibleIdx 3 and selectedIndex 4.
         if (selectedIndex < 0) {
            --firstVisibleIdx;
            if (firstVisibleIdx < 0) {
               firstVisibleIdx = itemCount - visibleCount;
               selectedIndex = visibleCount - 1;
            } else {
               selectedIndex = 0;
            }
         }
         break;
      case 13:
         if (!items.isEmpty()) {
            ++selectedIndex;
            // Moving below the last row scrolls the window. When it would pass the end, both
            // indexes reset to the top: with 5 shown of 8, firstVisibleIdx reaching 4 gives 4 + 5
            // > 8.
            if (selectedIndex > visibleCount - 1) {
               ++firstVisibleIdx;
            }

            if (firstVisibleIdx + visibleCount > itemCount) {
               firstVisibleIdx = 0;
               selectedIndex = 0;
            }
         }
      }

   }
}
