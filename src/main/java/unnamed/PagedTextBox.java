/*
 * Panel that shows a header with one selected title and a white body beneath it, plus arrows when
 * there are other titles. items holds the titles, and rowContents holds a Vector per item at the
 * same index, grown by addRow. In page mode handleKey moves selectedIndex with wraparound; key 13
 * leaves page mode when the selected row has content. Outside page mode keys go to onKey, which
 * subclasses override along with renderOverlay. clampScroll keeps cursorRow and pageIndex inside
 * visibleRows for subclasses that scroll.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PagedTextBox extends Panel {
   protected int headerHeight;
   /**
    * Parallel to items by index; slots can be null.
    */
   protected Vector[] rowContents;
   /**
    * textX and textY are computed once in initState from the position at that moment.
    */
   protected int textX;
   protected int textY;
   protected int selectedIndex;
   /**
    * Besides routing keys, it picks fontA over fontD for the header title.
    */
   protected boolean inPageMode;
   protected Vector items;
   protected int visibleRows;
   /**
    * cursorRow, pageIndex and charOffset are zeroed on leaving page mode and bounded by
    * clampScroll.
    */
   protected int cursorRow;
   protected int pageIndex;
   protected int charOffset;

   public PagedTextBox() {
      this.initState();
   }

   public PagedTextBox(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.initState();
   }

   /**
    * Must run after the Panel constructor so x, y, margin and padding are set. Example: y 10,
    * padding 2, headerHeight 16, margin 3 gives textY 10 + 4 + 16 + 3 = 33.
    */
   private void initState() {
      this.headerHeight = Farm.fontD.getHeight() + 6;
      this.selectedIndex = 0;
      this.inPageMode = false;
      this.textX = this.x + this.margin + this.padding;
      this.textY = this.y + this.padding * 2 + this.headerHeight + this.margin;
      this.items = new Vector();
      // Starts with one slot so the first addRow has an array to copy from.
      this.rowContents = new Vector[1];
   }

   /**
    * Null or empty input does nothing. Several labels call addRow only once, so only the last new
    * item gets a Vector and the other new slots stay null.
    */
   public final void setItems(String[] labels) {
      if(labels != null && labels.length > 0) {
         for(int i = 0; i < labels.length; ++i) {
            this.items.addElement(labels[i]);
         }

         this.addRow();
      }

   }

   public final void clearRow(int row) {
      // With no items nothing is cleared; row must still be below rowContents.length.
      if(0 >= this.items.size()) {
         return;
      }

      if(this.rowContents[row] != null) {
         this.rowContents[row].removeAllElements();
      }
   }

   public final void addItem(String label) {
      this.items.addElement(label);
      this.addRow();
   }

   public void reset() {
      this.rowContents = null;
      this.items = null;
      this.inPageMode = false;
   }

   // grows the row array to one slot per item and gives the newest item an empty row
   public final void addRow() {
      Vector[] grown = new Vector[this.items.size()];
      System.arraycopy(this.rowContents, 0, grown, 0, this.rowContents.length);
      this.rowContents = new Vector[grown.length];
      System.arraycopy(grown, 0, this.rowContents, 0, grown.length - 1);
      this.rowContents[grown.length - 1] = new Vector();
   }

   public void paint(Graphics g) {
      this.renderFrame(g);
      this.renderOverlay(g);
   }

   protected void renderFrame(Graphics g) {
      g.setColor(this.colors[3]);
      g.fillRoundRect(this.x, this.y, this.width, this.height, 20, 20);
      g.setColor(this.colors[0]);
      g.drawRoundRect(this.x, this.y, this.width, this.height, 20, 20);
      // With no items, only a plain inner box in colors[2] is drawn.
      if(this.items == null || this.items.isEmpty()) {
         g.setColor(this.colors[2]);
         g.fillRoundRect(this.x + this.margin, this.y + this.margin, this.width - 2 * this.margin, this.height - 2 * this.margin, 20, 20);
         g.setColor(this.colors[0]);
         g.drawRoundRect(this.x + this.margin, this.y + this.margin, this.width - 2 * this.margin, this.height - 2 * this.margin, 20, 20);
      } else {
         g.setColor(this.colors[5]);
         g.fillRoundRect(this.x + this.margin, this.y + this.margin, this.width - 2 * this.margin, this.headerHeight, 8, 8);
         g.setColor(this.colors[0]);
         g.drawRoundRect(this.x + this.margin, this.y + this.margin, this.width - 2 * this.margin, this.headerHeight, 8, 8);
         if(this.inPageMode || this.items.size() == 1) {
            Farm.fontA.drawString(g, (String)this.items.elementAt(this.selectedIndex), GameData.centerX, this.y + this.headerHeight / 2 - this.padding - this.margin - 2, 1);
         } else {
            Farm.fontD.drawString(g, (String)this.items.elementAt(this.selectedIndex), GameData.centerX, this.y + this.headerHeight / 2 - this.padding - this.margin - 2, 1);
         }

         g.setColor(16777215);
         // The body sits one pixel below the header.
         g.fillRoundRect(this.x + this.margin, this.y + this.margin + this.headerHeight + 1, this.width - 2 * this.margin, this.height - 2 * this.padding - this.headerHeight, 8, 8);
         g.setColor(this.colors[0]);
         g.drawRoundRect(this.x + this.margin, this.y + this.margin + this.headerHeight + 1, this.width - 2 * this.margin, this.height - 2 * this.padding - this.headerHeight, 8, 8);
         if(this.items.size() > 1) {
            // left and right arrows in the header when there are further items
            g.setColor(16777215);
            // The left arrow appears unless the first item is selected, and the right arrow unless
            // the last one is.
            if(this.selectedIndex > 0) {
               g.fillTriangle(this.x + this.margin + this.padding, this.y + this.margin + this.headerHeight / 2 - 1, this.x + this.margin + this.padding + 5, this.y + this.margin + this.padding, this.x + this.margin + this.padding + 5, this.y + this.margin + this.headerHeight - this.padding);
            }

            if(this.selectedIndex < this.items.size() - 1) {
               g.fillTriangle(this.x + this.width - this.margin - this.padding, this.y + this.margin + this.headerHeight / 2 - 1, this.x + this.width - this.margin - this.padding - 5, this.y + this.margin + this.padding, this.x + this.width - this.margin - this.padding - 5, this.y + this.margin + this.headerHeight - this.padding);
            }
         }
      }

   }

   protected void renderOverlay(Graphics g) {
   }

   public void handleKey(int key) {
      if(this.inPageMode) {
         switch(key) {
         // Keys 12 and 14 both step back with wrap; only 12 checks for an empty list first.
         case 12:
            if(!this.items.isEmpty()) {
               --this.selectedIndex;
               if(this.selectedIndex < 0) {
                  this.selectedIndex = this.items.size() - 1;
               }
            }
            break;
         case 13:
            // Only a row with content can be opened; opening it restarts paging at the top.
            if(this.rowContents[this.selectedIndex] != null && !this.rowContents[this.selectedIndex].isEmpty()) {
               this.inPageMode = false;
               this.charOffset = 0;
               this.pageIndex = 0;
               return;
            }
            break;
         case 14:
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
               this.selectedIndex = this.items.size() - 1;
            }
            break;
         case 15:
            ++this.selectedIndex;
            if(this.selectedIndex >= this.items.size()) {
               this.selectedIndex = 0;
            }
         }
      } else {
         // Outside page mode, subclasses handle every key through onKey.
         this.onKey(key);
      }

   }

   protected void onKey(int key) {
   }

   /**
    * The order matters. With visibleRows 4 and cursorRow 4, page 2 becomes 3 and the cursor
    * becomes 3. If rowCount is 6, then 3 + 4 > 6 wraps both to 0. A cursor of -1 on page 0 gives
    * page -1, clamped to 0.
    */
   protected final void clampScroll(int rowCount) {
      if(this.cursorRow > this.visibleRows - 1) {
         ++this.pageIndex;
         this.cursorRow = this.visibleRows - 1;
      }

      if(this.pageIndex + this.visibleRows > rowCount) {
         this.pageIndex = 0;
         this.cursorRow = 0;
      }

      if(this.cursorRow < 0) {
         this.cursorRow = 0;
         --this.pageIndex;
         if(this.pageIndex < 0) {
            this.pageIndex = 0;
         }
      }

   }
}
