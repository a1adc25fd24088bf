/*
 * A single-group pick list drawn inside a rounded panel. Every add call puts a CodeLabel holding
 * an integer code into group 0 of the inherited rowContents, and getCurrentId reads the code at
 * pageIndex + cursorRow. A parallel subtitles vector holds one string per option, either side text
 * or a color-tag index, so drawing can use one index for both. renderFrame draws the panel and
 * header, and renderOverlay draws the cursor bar, an optional footer row, the labels, the side
 * column, the gold icon and the color swatches. onKey moves the cursor and hands the option count
 * to the base class's clampScroll.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceMenu extends PagedTextBox {
    /**
     * When true, renderOverlay draws each option's subtitles entry near the right edge of its row;
     * showSecondaryColumn sets it.
     */
    public boolean showSecondary = false;
    private Image goldIcon = null;
    /**
     * Index i matches option i of rowContents[0], holding either side text or a color index
     * written as a decimal string.
     */
    private Vector subtitles;
    private boolean compact = false;
    /**
     * Set by addOptionWithValue; from then on renderOverlay reads each subtitles entry as a tag
     * "0", "1" or "2" that picks one of highlightColors.
     */
    private boolean hasColorTags = false;
    private int[] highlightColors = {16711680, 16421120, 6618904};
    /**
     * Only entries 0 and 1 are read, drawn on one line above the list.
     */
    private String[] footerTexts = null;

    public ChoiceMenu() {
        super(GameData.detailLeft, GameData.detailSubTop, 200, 171);
        // The highlight bar is drawn only when inPageMode is false, and the header font choice
        // also depends on it.
        this.inPageMode = false;
        this.subtitles = new Vector();
    }

    public ChoiceMenu(int x, int y, int w, int h) {
        super(x, y, w, h);
        this.inPageMode = false;
        this.subtitles = new Vector();
    }

    public final void reset() {
        super.reset();
    }

    public final void setFooter(String[] footerText) {
        this.footerTexts = footerText;
        if (this.footerTexts != null && this.footerTexts.length != 0) {
            // Each call with a non-empty array moves the list down by one more fontD line, making
            // room for the footer row drawn above textY.
            this.textY += Farm.fontD.getHeight();
        }
    }

    public final int getCurrentId() {
        // Returns -1 when the selected group has no options; otherwise the option index is the
        // first visible one plus the cursor, e.g. pageIndex 3 and cursorRow 2 give option 5.
        if (this.rowContents[this.selectedIndex] == null || this.rowContents[this.selectedIndex].isEmpty()) {
            return -1;
        }
        return ((CodeLabel) this.rowContents[this.selectedIndex].elementAt(this.pageIndex + this.cursorRow)).getCode();
    }

    public final String getCurrentText() {
        // Uses the same index as getCurrentId but has no empty check, so the selected group must
        // hold at least one option.
        return ((CodeLabel) this.rowContents[this.selectedIndex].elementAt(this.pageIndex + this.cursorRow)).getLabel();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void addOption(int groupId, String groupName, String label, int value) {
        // Only the first add creates the group, so its groupName becomes the header title; later
        // calls ignore groupId and groupName and append to group 0.
        if (0 >= this.items.size()) {
            this.items.addElement(groupName);
            super.addRow();
            this.rowContents[0] = new Vector();
        }

        this.rowContents[0].addElement(new CodeLabel(this, value, label));
        this.updateVisibleCount();
    }

    public final void addOptionWithSub(int groupId, String groupName, String label, String subText, int value) {
        if (0 >= this.items.size()) {
            this.items.addElement(groupName);
            super.addRow();
            this.rowContents[0] = new Vector();
        }

        this.rowContents[0].addElement(new CodeLabel(this, value, label));
        this.updateVisibleCount();
        // The subtitle is appended right after its option so both vectors share indices; addOption
        // adds no entry, so a list mixes the two only if indices still line up.
        this.subtitles.addElement(subText);
    }

    // drops the rows of that value (friends removed)
    public final void removeOption(int value) {
        if (this.rowContents[0] == null) {
            return;
        }
        // Walks backwards so removing an element does not skip the one after it; every option with
        // the code goes, along with its subtitle.
        for (int i = this.rowContents[0].size() - 1; i >= 0; --i) {
            if (((CodeLabel) this.rowContents[0].elementAt(i)).getCode() == value) {
                this.rowContents[0].removeElementAt(i);
                if (i < this.subtitles.size()) {
                    this.subtitles.removeElementAt(i);
                }
            }
        }
        // visibleRows can only shrink here, to the remaining option count.
        if (this.visibleRows > this.rowContents[0].size()) {
            this.visibleRows = this.rowContents[0].size();
        }
        // Cursor and scroll go back to the top so neither points past the shortened list.
        this.cursorRow = 0;
        this.pageIndex = 0;
    }

    public final void addOptionWithValue(int groupId, String groupName, String label, int value, int colorIndex) {
        if (0 >= this.items.size()) {
            this.items.addElement(groupName);
            super.addRow();
            this.rowContents[0] = new Vector();
        }

        this.rowContents[0].addElement(new CodeLabel(this, value, label));
        this.updateVisibleCount();
        // The color index is kept as text, e.g. 1 becomes "1", and renderOverlay compares it with
        // "0", "1" and "2".
        this.subtitles.addElement(colorIndex + "");
        this.hasColorTags = true;
    }

    /**
     * visibleRows becomes the size of the largest group, capped by how many fontD lines fit
     * between textY and the panel bottom; e.g. y 0, height 171, textY 40 and a line height of 18
     * give (171 - 40) / 18 = 7, so 10 options show 7 rows.
     */
    private void updateVisibleCount() {
        int widestGroup = -1;
        int widestSize = 0;

        int maxVisibleRows;
        // maxVisibleRows is first used as the loop counter and only afterwards holds the row
        // capacity.
        for(maxVisibleRows = 0; maxVisibleRows < this.items.size(); ++maxVisibleRows) {
            if (this.rowContents[maxVisibleRows].size() > widestSize) {
                widestSize = this.rowContents[maxVisibleRows].size();
                widestGroup = maxVisibleRows;
            }
        }

        this.visibleRows = this.rowContents[widestGroup].size();
        maxVisibleRows = (this.y + this.height - this.textY) / Farm.fontD.getHeight();
        if (this.visibleRows > maxVisibleRows) {
            this.visibleRows = maxVisibleRows;
        }

    }

    protected final void renderFrame(Graphics g) {
        g.setColor(this.colors[3]);
        g.fillRoundRect(this.x, this.y, this.width, this.height, 20, 20);
        g.setColor(this.colors[0]);
        g.drawRoundRect(this.x, this.y, this.width, this.height, 20, 20);
        // With no groups only an inner panel is drawn; otherwise a header strip of headerHeight
        // with a white body beneath it.
        if (this.items == null || this.items.isEmpty()) {
            g.setColor(this.colors[2]);
            g.fillRoundRect(this.x + this.margin, this.y + this.margin, this.width - 2 * this.margin, this.height - 2 * this.margin, 20, 20);
            g.setColor(this.colors[0]);
            g.drawRoundRect(this.x + this.margin, this.y + this.margin, this.width - 2 * this.margin, this.height - 2 * this.margin, 20, 20);
        } else {
            g.setColor(this.colors[5]);
            g.fillRoundRect(this.x + this.margin, this.y + this.margin, this.width - 2 * this.margin, this.headerHeight, 8, 8);
            g.setColor(this.colors[0]);
            g.drawRoundRect(this.x + this.margin, this.y + this.margin, this.width - 2 * this.margin, this.headerHeight, 8, 8);
            // The title uses fontD only in list mode with more than one group, and fontA
            // otherwise.
            if (!this.inPageMode && this.items.size() != 1) {
                Farm.fontD.drawString(g, (String)this.items.elementAt(this.selectedIndex), GameData.centerX, this.y + this.headerHeight / 2 - this.padding - this.margin - 2, Graphics.HCENTER);
            } else {
                Farm.fontA.drawString(g, (String)this.items.elementAt(this.selectedIndex), GameData.centerX, this.y + this.headerHeight / 2 - this.padding - this.margin - 2, Graphics.HCENTER);
            }

            g.setColor(16777215);
            g.fillRoundRect(this.x + this.margin, this.y + this.margin + this.headerHeight + 1, this.width - 2 * this.margin, this.height - 2 * this.padding - this.headerHeight, 8, 8);
            g.setColor(this.colors[0]);
            g.drawRoundRect(this.x + this.margin, this.y + this.margin + this.headerHeight + 1, this.width - 2 * this.margin, this.height - 2 * this.padding - this.headerHeight, 8, 8);
        }
    }

    protected final void renderOverlay(Graphics g) {
        if (!this.inPageMode) {
            g.setColor(this.colors[4]);
            // The bar is 18 pixels high and sits on the line of cursorRow.
            g.fillRoundRect(this.textX, this.textY + this.cursorRow * Farm.fontD.getHeight(), this.width - 2 * this.margin - 2 * this.padding, 18, 5, 5);
        }

        if (this.items != null && !this.items.isEmpty()) {
            if (this.rowContents[this.selectedIndex] != null && !this.rowContents[this.selectedIndex].isEmpty()) {
                if (this.footerTexts != null && this.footerTexts.length != 0) {
                    Farm.fontD.drawString(g, this.footerTexts[0], this.textX, this.textY - Farm.fontD.getHeight() - 3, 0);
                    // The second footer text is positioned from the panel's right edge, and the
                    // two lines below draw a two-pixel separator under the footer row.
                    Farm.fontD.drawString(g, this.footerTexts[1], this.x + this.width - this.margin - this.padding - 3, this.textY - Farm.fontD.getHeight() - 3, 2);
                    g.setColor(this.colors[3]);
                    g.drawLine(this.textX, this.textY - 3, this.x + this.width - this.margin - this.padding, this.textY - 3);
                    g.drawLine(this.textX, this.textY - 2, this.x + this.width - this.margin - this.padding, this.textY - 2);
                }

                int labelX = this.textX + this.padding + 7;

                int index;
                for(int row = 0; row < this.visibleRows; ++row) {
                    // The row under the cursor is drawn in fontA, the others in fontD.
                    if (row == this.cursorRow) {
                        index = this.pageIndex + row;
                        Farm.fontA.drawString(g, ((CodeLabel)this.rowContents[this.selectedIndex].elementAt(index)).getLabel(), labelX, this.textY + row * Farm.fontD.getHeight(), 0);
                        if (this.showSecondary) {
                            Farm.fontA.drawString(g, (String)this.subtitles.elementAt(index), this.x + this.width - this.margin - 17, this.textY + row * Farm.fontD.getHeight(), 2);
                        }
                    } else {
                        int plainIndex = this.pageIndex + row;
                        Farm.fontD.drawString(g, ((CodeLabel)this.rowContents[this.selectedIndex].elementAt(plainIndex)).getLabel(), labelX, this.textY + row * Farm.fontD.getHeight(), 0);
                        if (this.showSecondary) {
                            Farm.fontD.drawString(g, (String)this.subtitles.elementAt(plainIndex), this.x + this.width - this.margin - 17, this.textY + row * Farm.fontD.getHeight(), 2);
                        }
                    }

                    if (this.goldIcon != null) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT; the icon is drawn whenever it
                        // has loaded, whether or not showSecondary is set.
                        g.drawImage(this.goldIcon, this.x + this.width - this.margin - 15, this.textY + row * Farm.fontD.getHeight() + 3, 20);
                    }

                    if (this.hasColorTags) {
                        index = this.pageIndex + row;
                        String tag;
                        // A tag other than "0", "1" or "2" sets no color, so the swatch keeps
                        // whatever color was set last.
                        if ((tag = (String)this.subtitles.elementAt(index)).equals("0")) {
                            g.setColor(this.highlightColors[0]);
                        } else if (tag.equals("1")) {
                            g.setColor(this.highlightColors[1]);
                        } else if (tag.equals("2")) {
                            g.setColor(this.highlightColors[2]);
                        }

                        // A 16 by 12 swatch near the right edge of the row, 3 pixels below its
                        // top.
                        g.fillRect(this.x + this.width - this.margin - 20, this.textY + row * Farm.fontD.getHeight() + 3, 16, 12);
                    }
                }

            }
        }
    }

    protected final void onKey(int key) {
        // Key 12 moves the cursor up one row and key 13 down one; both then pass the group's
        // option count to clampScroll.
        switch(key) {
            case 12:
                --this.cursorRow;
                super.clampScroll(this.rowContents[this.selectedIndex].size());
                break;
            case 13:
                ++this.cursorRow;
                super.clampScroll(this.rowContents[this.selectedIndex].size());
        }

    }

    public final void showSecondaryColumn(boolean enabled) {
        this.showSecondary = enabled;
        // The icon loads once; if loading throws, goldIcon stays null, no icon is drawn, and the
        // next call tries again.
        if (this.goldIcon == null) {
            try {
                this.goldIcon = Image.createImage("/obj/gold.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
