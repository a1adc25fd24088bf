/*
 * Shows a settings list in which each row cycles through a set of value labels. selected[i] is an
 * index into choices[i]. The constructor restores rows 0 and 1 from RecordStorage. onKey moves the
 * cursor with keys 12 and 13 and changes the current row's value with keys 14 and 15.
 * renderOverlay draws a highlight bar and each row as "label (value)". saveSettings stores only
 * rows 0 and 1, so the other rows start at 0 each time the menu is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionsMenu extends PagedTextBox {
    /**
     * One value index per row, five rows, each starting at the first label.
     */
    public int[] selected = null;

    private String[][] choices = null;

    private int cursor = 0;

    public final void reset() {
        super.reset();
        this.selected = null;
        this.choices = null;
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public OptionsMenu() {
        super(GameData.shopLeft, GameData.shopTop - 40, 160, 100);
        // The rows actually drawn take their labels from nameAndRouteLabels, not from these items.
        setItems(GameData.settingsLabels);

        // With page mode off, renderOverlay draws the highlight bar.
        this.inPageMode = false;
        this.choices = GameData.stateLabels;
        this.selected = new int[]{0, 0, 0, 0, 0};

        try {
            int showName = RecordStorage.readInt("showName");
            int showWay = RecordStorage.readInt("showway");

            // A stored value of -1 leaves the default 0 in place.
            if (showName != -1) {
                this.selected[0] = showName;
            }
            if (showWay != -1) {
                this.selected[1] = showWay;
            }
        } catch (Exception e) {
            Debug.log(e.toString());
        }
    }

    @Override
    protected final void renderOverlay(final Graphics g) {
        if (!this.inPageMode) {
            g.setColor(colors[4]);
            // The bar follows the cursor, one font line per row: with a line height of 16 and
            // cursor 2 it starts at textY+32, and it is always 18 px tall.
            g.fillRoundRect(
                textX,
                textY + cursor * Farm.fontD.getHeight(),
                width - 2 * margin - 2 * padding,
                18,
                5,
                5
            );
        }

        // The row count comes from nameAndRouteLabels, so choices and selected must have at least
        // that many rows.
        for (int i = 0; i < GameData.nameAndRouteLabels.length; i++) {
            // The cursor row uses fontA and the others fontD; the brackets and value sit at fixed
            // offsets of 52, 35 and 18 px from the right edge.
            if (i == cursor) {
                Farm.fontA.drawString(
                    g,
                    GameData.nameAndRouteLabels[i],
                    textX + padding + 5,
                    textY + i * Farm.fontD.getHeight(),
                    0
                );
                Farm.fontA.drawString(g, "(", this.x + width - 52, textY + i * Farm.fontD.getHeight(), 1);
                Farm.fontA.drawString(
                    g,
                    choices[i][selected[i]],
                    this.x + width - 35,
                    textY + i * Farm.fontD.getHeight(),
                    1
                );
                Farm.fontA.drawString(g, ")", this.x + width - 18, textY + i * Farm.fontD.getHeight(), 1);
            } else {
                Farm.fontD.drawString(
                    g,
                    GameData.nameAndRouteLabels[i],
                    textX + padding + 5,
                    textY + i * Farm.fontD.getHeight(),
                    0
                );
                Farm.fontD.drawString(g, "(", this.x + width - 52, textY + i * Farm.fontD.getHeight(), 1);
                Farm.fontD.drawString(
                    g,
                    choices[i][selected[i]],
                    this.x + width - 35,
                    textY + i * Farm.fontD.getHeight(),
                    1
                );
                Farm.fontD.drawString(g, ")", this.x + width - 18, textY + i * Farm.fontD.getHeight(), 1);
            }
        }
    }

    /**
     * All rows are visited, but only rows 0 and 1 have a storage key.
     */
    public final void saveSettings() {
        for (int i = 0; i < selected.length; i++) {
            final int value = selected[i];
            if (i == 0) {
                RecordStorage.writeInt("showName", value);
            }
            if (i == 1) {
                RecordStorage.writeInt("showway", value);
            }
        }
    }

    @Override
    protected final void onKey(int keyCode) {
        switch (keyCode) {
            case 14:
                // Left wraps from the first label to the last: with three labels, 0 becomes 2.
                if (this.selected[this.cursor] == 0) {
                    this.selected[this.cursor] = GameData.stateLabels[this.cursor].length - 1;
                } else {
                    this.selected[this.cursor]--;
                }
                break;

            case 15:
                // Right wraps at the label count: with three labels, 2 becomes 0.
                this.selected[this.cursor] = (this.selected[this.cursor] + 1) % GameData.stateLabels[
                    this.cursor].length;
                break;

            case 12:
                // Up from row 0 jumps to the last row of choices.
                if (this.cursor <= 0) {
                    this.cursor = this.choices.length - 1;
                } else {
                    this.cursor--;
                }
                break;

            case 13:
                this.cursor = (this.cursor + 1) % GameData.nameAndRouteLabels.length;
                break;
        }
    }
}
