package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceMenu extends PagedTextBox {
    public boolean showSecondary = false;
    private Image goldIcon = null;
    private Vector subtitles;
    private boolean compact = false;
    private boolean hasColorTags = false;
    private int[] highlightColors = {16711680, 16421120, 6618904};
    private String[] footerTexts = null;

    public ChoiceMenu() {
        super(GameData.detailLeft, GameData.detailSubTop, 200, 171);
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
            this.textY += Farm.TextRenderer.getLineHeight();
        }
    }

    public final int getCurrentId() {
        return ((CodeLabel) this.rowContents[this.selectedIndex].elementAt(this.pageIndex + this.cursorRow)).getCode();
    }

    public final String getCurrentText() {
        return ((CodeLabel) this.rowContents[this.selectedIndex].elementAt(this.pageIndex + this.cursorRow)).getLabel();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void addOption(int groupId, String groupName, String label, int value) {
        if (0 >= this.items.size()) {
            this.items.addElement(groupName);
            super.addRow();
            this.rowContents[0] = new Vector();
        }

        this.rowContents[0].addElement(new CodeLabel(this, value, label));
        this.initState();
    }

    public final void addOptionWithSub(int groupId, String groupName, String label, String subText, int value) {
        if (0 >= this.items.size()) {
            this.items.addElement(groupName);
            super.addRow();
            this.rowContents[0] = new Vector();
        }

        this.rowContents[0].addElement(new CodeLabel(this, value, label));
        this.initState();
        this.subtitles.addElement(subText);
    }

    public final void addOptionWithValue(int groupId, String groupName, String label, int value, int colorIndex) {
        if (0 >= this.items.size()) {
            this.items.addElement(groupName);
            super.addRow();
            this.rowContents[0] = new Vector();
        }

        this.rowContents[0].addElement(new CodeLabel(this, value, label));
        this.initState();
        this.subtitles.addElement(colorIndex + "");
        this.hasColorTags = true;
    }

    private void initState() {
        int widestGroup = -1;
        int widestSize = 0;

        int maxVisibleRows;
        for(maxVisibleRows = 0; maxVisibleRows < this.items.size(); ++maxVisibleRows) {
            if (this.rowContents[maxVisibleRows].size() > widestSize) {
                widestSize = this.rowContents[maxVisibleRows].size();
                widestGroup = maxVisibleRows;
            }
        }

        this.visibleRows = this.rowContents[widestGroup].size();
        maxVisibleRows = (this.y + this.height - this.textY) / Farm.TextRenderer.getLineHeight();
        if (this.visibleRows > maxVisibleRows) {
            this.visibleRows = maxVisibleRows;
        }

    }

    protected final void renderFrame(Graphics g) {
        g.setColor(this.palette[3]);
        g.fillRoundRect(this.x, this.y, this.width, this.height, 20, 20);
        g.setColor(this.palette[0]);
        g.drawRoundRect(this.x, this.y, this.width, this.height, 20, 20);
        if (this.items == null || this.items.isEmpty()) {
            g.setColor(this.palette[2]);
            g.fillRoundRect(this.x + this.padding, this.y + this.padding, this.width - 2 * this.padding, this.height - 2 * this.padding, 20, 20);
            g.setColor(this.palette[0]);
            g.drawRoundRect(this.x + this.padding, this.y + this.padding, this.width - 2 * this.padding, this.height - 2 * this.padding, 20, 20);
        } else {
            g.setColor(this.palette[5]);
            g.fillRoundRect(this.x + this.padding, this.y + this.padding, this.width - 2 * this.padding, this.headerHeight, 8, 8);
            g.setColor(this.palette[0]);
            g.fillRoundRect(this.x + this.padding, this.y + this.padding, this.width - 2 * this.padding, this.headerHeight, 8, 8);
            if (!this.inPageMode && this.items.size() != 1) {
                Farm.TextRenderer.draw(g, (String)this.items.elementAt(this.selectedIndex), GameData.centerX, this.y + this.headerHeight / 2 - this.inset - this.padding - 2, Graphics.HCENTER);
            } else {
                Farm.FontRenderer.draw(g, (String)this.items.elementAt(this.selectedIndex), GameData.centerX, this.y + this.headerHeight / 2 - this.inset - this.padding - 2, Graphics.HCENTER);
            }

            g.setColor(16777215);
            g.fillRoundRect(this.x + this.padding, this.y + this.padding + this.headerHeight + 1, this.width - 2 * this.padding, this.height - 2 * this.inset - this.headerHeight, 8, 8);
            g.setColor(this.palette[0]);
            g.drawRoundRect(this.x + this.padding, this.y + this.padding + this.headerHeight + 1, this.width - 2 * this.padding, this.height - 2 * this.inset - this.headerHeight, 8, 8);
        }
    }

    protected final void renderOverlay(Graphics g) {
        if (!this.inPageMode) {
            g.setColor(this.palette[4]);
            g.fillRoundRect(this.textX, this.textY + this.cursorRow * Farm.TextRenderer.getLineHeight(), this.width - 2 * this.padding - 2 * this.inset, 18, 5, 5);
        }

        if (this.items != null && !this.items.isEmpty()) {
            if (this.rowContents[this.selectedIndex] != null && !this.rowContents[this.selectedIndex].isEmpty()) {
                if (this.footerTexts != null && this.footerTexts.length != 0) {
                    Farm.TextRenderer.draw(g, this.footerTexts[0], this.textX, this.textY - Farm.TextRenderer.getLineHeight() - 3, 0);
                    Farm.TextRenderer.draw(g, this.footerTexts[1], this.x + this.width - this.padding - this.inset - 3, this.textY - Farm.TextRenderer.getLineHeight() - 3, 2);
                    g.setColor(this.palette[3]);
                    g.drawLine(this.textX, this.textY - 3, this.x + this.width - this.padding - this.inset, this.textY - 3);
                    g.drawLine(this.textX, this.textY - 2, this.x + this.width - this.padding - this.inset, this.textY - 2);
                }

                int labelX = this.textX + this.inset + 7;

                int index;
                for(int row = 0; row < this.visibleRows; ++row) {
                    if (row == this.cursorRow) {
                        index = this.pageIndex + row;
                        Farm.FontRenderer.draw(g, ((CodeLabel)this.rowContents[this.selectedIndex].elementAt(index)).getLabel(), labelX, this.textY + row * Farm.TextRenderer.getLineHeight(), 0);
                        if (this.showSecondary) {
                            Farm.FontRenderer.draw(g, (String)this.subtitles.elementAt(index), this.x + this.width - this.padding - 17, this.textY + row * Farm.TextRenderer.getLineHeight(), 2);
                        }
                    } else {
                        int plainIndex = this.pageIndex + row;
                        Farm.TextRenderer.draw(g, ((CodeLabel)this.rowContents[this.selectedIndex].elementAt(plainIndex)).getLabel(), labelX, this.textY + row * Farm.TextRenderer.getLineHeight(), 0);
                        if (this.showSecondary) {
                            Farm.TextRenderer.draw(g, (String)this.subtitles.elementAt(plainIndex), this.x + this.width - this.padding - 17, this.textY + row * Farm.TextRenderer.getLineHeight(), 2);
                        }
                    }

                    if (this.goldIcon != null) {
                        g.drawImage(this.goldIcon, this.x + this.width - this.padding - 15, this.textY + row * Farm.TextRenderer.getLineHeight() + 3, 20);
                    }

                    if (this.hasColorTags) {
                        index = this.pageIndex + row;
                        String tag;
                        if ((tag = (String)this.subtitles.elementAt(index)).equals("0")) {
                            g.setColor(this.highlightColors[0]);
                        } else if (tag.equals("1")) {
                            g.setColor(this.highlightColors[1]);
                        } else if (tag.equals("2")) {
                            g.setColor(this.highlightColors[2]);
                        }

                        g.fillRect(this.x + this.width - this.padding - 20, this.textY + row * Farm.TextRenderer.getLineHeight() + 3, 16, 12);
                    }
                }

            }
        }
    }

    protected final void onKey(int key) {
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
        this.showSecondary = true;
        if (this.goldIcon == null) {
            try {
                this.goldIcon = Image.createImage("/obj/gold.png");
            } catch (IOException e) {
                IOException cause = e;
                e.printStackTrace();
            }
        }

    }
}
