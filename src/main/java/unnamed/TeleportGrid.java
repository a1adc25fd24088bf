/*
 * Lays out one coloured dot for each entry of counts in a row-major grid sized to the screen, and
 * lets keys move a cell cursor over it. The constructor copies the counts, classify rates each
 * cell against capacity and nearFullMargin into status, and the layout step derives columns, rows
 * and the panel size. handleKey updates row and column and then sets selected = columns * row +
 * column, which paint and getSelectedCell both read. release nulls the arrays, so no other method
 * may run after it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeleportGrid
{
    private int capacity;
    private int nearFullMargin;
    private int[] statusColors;
    private int[] frameColors;
    private int selected;
    /**
     * Per-cell rating from classify, also used as the index into statusColors.
     */
    private byte[] status;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Number of cells, equal to counts.length.
     */
    private int cellCount;
    private int columns;
    private int rows;
    /**
     * Cursor column and row in the grid; selected is derived from them after each key.
     */
    private int column;
    private int row;
    private int x;
    private int y;
    private int gridLeft;
    private int[] counts;

    public TeleportGrid(int[] counts, int capacity, int nearFullMargin, int bottomMargin)
    {
        this.capacity = 10;
        this.nearFullMargin = 2;
        this.statusColors = new int[] {1139656, 16366920, 11141130};
        (new int[1])[0] = 5373952;
        this.frameColors = new int[] {GameData.colorPalette[2], GameData.colorPalette[3], GameData.colorPalette[0]};
        this.selected = 0;
        this.panelX = 0;
        this.panelY = 0;
        this.panelWidth = 0;
        this.panelHeight = 0;
        this.cellCount = 0;
        this.columns = 0;
        this.rows = 0;
        this.column = 0;
        this.row = 0;
        this.x = 0;
        this.y = 0;
        this.counts = null;
        // Takes a private copy, so later changes to the caller's array do not reach the grid.
        this.counts = new int[counts.length];
        System.arraycopy(counts, 0, this.counts, 0, this.counts.length);
        this.capacity = capacity;
        this.nearFullMargin = nearFullMargin;
        this.status = new byte[this.counts.length];

        for (int index = 0; index < this.counts.length; ++index)
        {
            this.status[index] = 0;
        }

        this.classify();
        this.panelWidth = GameData.screenWidth - 40;
        this.panelHeight = GameData.screenHeight - bottomMargin - 20;
        this.panelX = GameData.screenWidth - this.panelWidth >> 1;
        this.panelY = 20;
        // Each cell takes 19 pixels and 18 are kept for the borders, e.g. a 240-wide screen gives
        // panelWidth 200 and (200 - 18) / 19 = 9 columns.
        this.columns = (this.panelWidth - 10 - 8) / 19;
        this.rows = (this.panelHeight - 10 - 8) / 19;
        this.cellCount = this.counts.length;
        // When every cell fits in one row the grid is a single row; otherwise rows is a ceiling
        // division, e.g. 20 cells in 9 columns give 1 + 11 / 9 + 1 = 3.
        if (this.columns >= this.cellCount)
        {
            this.columns = this.cellCount;
            this.rows = 1;
        }
        else
        {
            this.rows = 1 + (this.cellCount - this.columns) / this.columns + ((this.cellCount - this.columns) % this.columns == 0 ? 0 : 1);
        }

        int gridWidth = this.columns * 19;
        // Centres the grid horizontally, 4 pixels left of true centre.
        this.gridLeft = (GameData.screenWidth - gridWidth) / 2 - 4;
        this.column = 0;
        this.row = 0;
        // Shrink the panel when the grid needs less height
        int contentBottom;
        // E.g. panelY 20 and 3 rows give 82; when that is below panelHeight, panelHeight becomes
        // 112 and the panel moves down to end bottomMargin + 20 above the screen bottom.
        if ((contentBottom = this.panelY + 5 + this.rows * 19) < this.panelHeight)
        {
            this.panelHeight = contentBottom + 30;
            this.panelY = GameData.screenHeight - bottomMargin - this.panelHeight - 20;
        }
    }

    // 2 = full, 1 = nearly full, 0 = open
    private void classify()
    {
        for (int index = 0; index < this.counts.length; ++index)
        {
            // E.g. capacity 10 and margin 2: 10 is full (2), 8 and 9 are nearly full (1), and 7 is
            // open (0).
            if (this.counts[index] == this.capacity)
            {
                this.status[index] = 2;
            }
            else
            {
                int count = this.counts[index];
                if (count >= this.capacity - this.nearFullMargin && count < this.capacity)
                {
                    this.status[index] = 1;
                }
                else
                {
                    this.status[index] = 0;
                }
            }
        }

    }

    private void moveUp()
    {
        this.row = MathUtil.max(0, this.row - 1);
    }

    /**
     * The second check stops on a row where this column has no cell, e.g. 9 columns, 20 cells and
     * column 5: moving from row 1 to row 2 would reach cell 23, so row stays 1.
     */
    private void moveDown()
    {
        ++this.row;
        if (this.row > this.rows)
        {
            --this.row;
        }
        else if (this.columns * this.row + this.column >= this.cellCount)
        {
            --this.row;
        }
    }

    public final void handleKey(int key)
    {
        switch (key)
        {
            case 12:
                this.moveUp();
                break;
            case 13:
                this.moveDown();
                break;
            // Moving left from column 0 jumps to the last column one row up; on row 0 the row
            // stays 0.
            case 14:
                if ((--this.column) < 0)
                {
                    this.column = this.columns - 1;
                    this.moveUp();
                }
                break;
            case 15:
                // Moving right is undone when it would pass the last cell; past the last column it
                // wraps to column 0 of the next row, which exists because cell columns * row +
                // columns was just checked.
                if (this.columns * this.row + ++this.column >= this.cellCount)
                {
                    --this.column;
                }
                else
                {
                    if (this.column == this.columns)
                    {
                        this.column = 0;
                        this.moveDown();
                    }
                }
                break;
            default:
                break;
        }

        this.selected = this.columns * this.row + this.column;
    }

    /**
     * Returns the selected cell index, or -1 when that cell is full; every call logs the result.
     */
    public final int getSelectedCell()
    {
        int result = -1;
        if (this.status[this.selected] != 2)
        {
            result = this.selected;
        }

        Debug.log("DEBUG: TELEPORT : KQ=" + result);
        return result;
    }

    public final void paint(Graphics graphics)
    {
        graphics.setColor(this.frameColors[1]);
        graphics.fillRoundRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight, 5, 5);
        graphics.setColor(this.frameColors[2]);
        graphics.drawRoundRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight, 5, 5);
        graphics.setColor(this.frameColors[0]);
        graphics.fillRoundRect(this.panelX + 5, this.panelY + 5, this.panelWidth - 10, this.panelHeight - 10, 5, 5);
        graphics.setColor(this.frameColors[2]);
        graphics.drawRoundRect(this.panelX + 5, this.panelY + 5, this.panelWidth - 10, this.panelHeight - 10, 5, 5);
        int cell = 0;
        graphics.setColor(16747377);

        // Dots are drawn row-major until cellCount is reached, so the last row may be partial; the
        // cursor square is then drawn over the cell at column and row.
        for (int gridRow = 0; gridRow < this.rows; ++gridRow)
        {
            for (int gridColumn = 0; gridColumn < this.columns && cell < this.cellCount; ++gridColumn)
            {
                this.x = this.gridLeft + gridColumn * 19 + 5;
                this.y = this.panelY + 5 + gridRow * 19 + 3;
                graphics.setColor(this.statusColors[this.status[cell]]);
                graphics.fillArc(this.x, this.y, 15, 15, 1, 360);
                ++cell;
            }
        }

        graphics.setColor(3552822);
        graphics.drawRect(this.gridLeft + this.column * 19 + 5, this.panelY + 5 + this.row * 19 + 3, 15, 15);
        graphics.setColor(17359);
        graphics.fillRect(this.panelX + 5 + 1, this.panelY + this.panelHeight - 25, this.panelWidth - 10 - 1, 20);
        String statusText;
        // The status line shows the selected cell numbered from 1 and takes its text from
        // status[selected].
        if (this.status[this.selected] == 2)
        {
            statusText = "Không thể vào";
        }
        else if (this.status[this.selected] == 1)
        {
            statusText = "Sắp đầy rồi";
        }
        else
        {
            statusText = "Có thể vào";
        }

        Farm.fontA.drawString(graphics, " Khu vực " + (this.selected + 1) + " : " + statusText, this.panelX + 7, this.panelY + this.panelHeight - 5 - 20, 0);
    }

    public final void release()
    {
        if (this.status != null)
        {
            this.status = null;
        }

        if (this.counts != null)
        {
            this.counts = null;
        }

    }
}
