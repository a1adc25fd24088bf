/*
 * Builds and draws a scrolling list of rooms grouped by type, from parallel per-room arrays. The
 * constructor adds each room as a link of type 1, 2 or 3 to an ItemListModel, adds a header for
 * each type that has rooms, and then has the model build its selected array, which paint draws and
 * handleKey moves through. first is the array index of the top visible row and cursor the row
 * within a five-row window; selectedIndex and the getters combine the two. handleKey toggles a
 * header row through the model only when it has links.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoomListPanel
{
    private int[] palette;
    private int panelX;
    private int panelY;
    private int width;
    private int panelHeight;
    private String title;
    private int titleX;
    private int listY;
    private int visibleRows;
    /**
     * Array index in listModel.selected of the top visible row.
     */
    private int first;
    private Image symbolImage;
    /**
     * Highlighted row within the window; key 13 can leave it equal to visibleRows until paint
     * clamps it.
     */
    private int cursor;
    /**
     * Rows actually drawn by the last paint; missing or null slots are not counted, so later rows
     * move up.
     */
    private int drawnRows;
    private int rowHeight;
    /**
     * Rooms routed to each type; the header for a type is added only when its count is above 0.
     */
    private int type1Count;
    private int type2Count;
    private int type3Count;
    private Image greenRoomImage;
    private Image redRoomImage;
    private Image yellowRoomImage;
    private ItemListModel listModel;

    /**
     * Each of values, types, occupants and capacities is read at every index of values, so the
     * other three must be at least as long.
     */
    public RoomListPanel(int[] values, int[] types, int[] occupants, int[] capacities)
    {
        this.visibleRows = 5;
        this.first = 0;
        this.symbolImage = null;
        this.cursor = 0;
        this.rowHeight = 30;
        // Mode values 33, 37, 333 and 39 each select a fixed title; any other mode takes string
        // 157 from StringTable.
        if (GameConfig.mode == 33)
        {
            this.title = "Tiến Lên";
        }
        else if (GameConfig.mode == 37)
        {
            this.title = "Caro";
        }
        else if (GameConfig.mode == 333)
        {
            this.title = "Ba Cây";
        }
        else if (GameConfig.mode == 39)
        {
            this.title = "Tiến Lên Đếm Lá";
        }
        else
        {
            this.title = StringTable.getString(157);
        }

        // A failed load is logged and leaves every image not yet loaded as null.
        try
        {
            this.redRoomImage = Image.createImage("/card/room-red.png");
            this.greenRoomImage = Image.createImage("/card/room-green.png");
            this.yellowRoomImage = Image.createImage("/card/room-yellow.png");
            this.symbolImage = Image.createImage("/symbol.png");
        }
        catch (Exception e)
        {
            Debug.log(e.toString());
        }

        this.listModel = new ItemListModel(this);
        this.palette = GameData.colorPalette;
        // panelHeight = 30 * 5 + 20 = 170; the 180-wide panel is centred, then moved 20 left and
        // 20 down. Since + binds tighter than >>, titleX adds (180 + 33) >> 2 = 53.
        this.panelHeight = this.rowHeight * this.visibleRows + 20;
        this.width = 180;
        this.panelX = (GameData.screenWidth >> 1) - (this.width >> 1) - 20;
        this.panelY = (GameData.screenHeight >> 1) - (this.panelHeight >> 1) + 20;
        this.titleX = this.panelX + (this.width + 33 >> 2);
        this.listY = this.panelY - 7;
        this.type3Count = 0;
        this.type2Count = 0;
        this.type1Count = 0;

        int fill;
        for (int index = 0; index < values.length; ++index)
        {
            // 0 = under 40% occupied, 2 = over 70%, otherwise 1
            fill = 1;
            // Integer comparison with no division, e.g. 3 of 10 gives 300 < 400 so 0, 8 of 10
            // gives 800 > 700 so 2, and 5 of 10 gives 1.
            if (occupants[index] * 100 < 40 * capacities[index])
            {
                fill = 0;
            }
            else if (occupants[index] * 100 > 70 * capacities[index])
            {
                fill = 2;
            }

            // Types 1 and 2 get their own links and any other type goes under 3; link ids are the
            // room index plus 100, 200 or 300, so room index 4 of type 2 gets id 204 and the label
            // number 5.
            if (types[index] == 1)
            {
                ++this.type1Count;
                this.listModel.addLink(1, index + 100, StringTable.getString(158) + " " + Integer.toString(index + 1), values[index], types[index], occupants[index], capacities[index], fill);
            }
            else if (types[index] == 2)
            {
                ++this.type2Count;
                this.listModel.addLink(2, index + 200, StringTable.getString(158) + " " + Integer.toString(index + 1), values[index], types[index], occupants[index], capacities[index], fill);
            }
            else
            {
                ++this.type3Count;
                this.listModel.addLink(3, index + 300, StringTable.getString(158) + " " + Integer.toString(index + 1), values[index], types[index], occupants[index], capacities[index], fill);
            }
        }

        if (this.type1Count > 0)
        {
            this.listModel.addItem(1, StringTable.getString(160));
        }

        if (this.type2Count > 0)
        {
            this.listModel.addItem(2, StringTable.getString(161));
        }

        if (this.type3Count > 0)
        {
            this.listModel.addItem(3, StringTable.getString(159));
        }

        // Runs after every link and header has been added, so the rebuilt selection covers all of
        // them.
        this.listModel.rebuildSelection();
    }

    /**
     * Drops the palette and images; paint must not run after this.
     */
    public final void release()
    {
        this.palette = null;
        this.symbolImage = null;
        this.greenRoomImage = null;
        this.redRoomImage = null;
        this.yellowRoomImage = null;
    }

    public final void paint(Graphics graphics)
    {
        // Boxes are drawn back to front; since + binds before >>, (180 + 34) >> 1 = 107 pixels is
        // the width of the half-width box at the top.
        graphics.setColor(this.palette[3]);
        graphics.fillRoundRect(this.panelX, this.panelY - 40, this.width + 40, this.panelHeight + 20, 20, 20);
        graphics.setColor(this.palette[0]);
        graphics.drawRoundRect(this.panelX, this.panelY - 40, this.width + 40, this.panelHeight + 20, 20, 20);
        graphics.setColor(this.palette[2]);
        graphics.fillRoundRect(this.panelX + 3, this.panelY - 37, this.width + 34 >> 1, this.panelHeight - 6, 15, 15);
        graphics.setColor(this.palette[0]);
        graphics.drawRoundRect(this.panelX + 3, this.panelY - 37, this.width + 34 >> 1, this.panelHeight - 6, 15, 15);
        graphics.setColor(this.palette[2]);
        graphics.fillRoundRect(this.panelX + 3, this.panelY - 17, this.width + 34, this.panelHeight - 6, 15, 15);
        graphics.setColor(10703104);
        graphics.drawRoundRect(this.panelX + 3, this.panelY - 17, this.width + 34, this.panelHeight - 6, 15, 15);
        graphics.setColor(this.palette[2]);
        graphics.fillRoundRect(this.panelX + 4, this.panelY - 24, this.width + 33 >> 1, 19, 15, 15);
        Farm.fontA.drawString(graphics, this.title, this.titleX, this.panelY - 35, 1);
        // Clamps cursor to the last window row, settling the visibleRows value that key 13 can
        // leave behind.
        if (this.cursor >= this.visibleRows - 1)
        {
            this.cursor = this.visibleRows - 1;
        }

        graphics.setColor(this.palette[3]);
        graphics.fillRoundRect(this.panelX + 4, this.panelY - 15 + this.cursor * this.rowHeight, this.width + 33, this.rowHeight, 0, 0);
        this.drawnRows = 0;

        // Visits visibleRows slots from first; missing or null slots are skipped, and drawnRows
        // places each drawn row right under the previous one.
        for (int index = this.first; index < this.first + this.visibleRows; ++index)
        {
            if (index < this.listModel.selected.length && this.listModel.selected[index] != null)
            {
                // Header rows use symbol region x 32 and sit 10 pixels left of room rows, which
                // use region x 16 plus a room image chosen by costValue: 1 yellow, 2 red, anything
                // else green.
                if (this.listModel.selected[index].header)
                {
                    graphics.drawRegion(this.symbolImage, 32, 0, 16, 16, 0, this.panelX + 15, this.listY + this.drawnRows * this.rowHeight, 0);
                    Farm.fontD.drawString(graphics, this.listModel.selected[index].label, this.panelX + 35, this.listY + this.drawnRows * this.rowHeight, 0);
                }
                else
                {
                    Image roomImage = this.greenRoomImage;
                    if (((PageEntry) this.listModel.selected[index]).costValue == 1)
                    {
                        roomImage = this.yellowRoomImage;
                    }
                    else if (((PageEntry) this.listModel.selected[index]).costValue == 2)
                    {
                        roomImage = this.redRoomImage;
                    }

                    graphics.drawImage(roomImage, this.panelX + 170, this.listY + 1 + this.drawnRows * this.rowHeight, 0);
                    graphics.drawRegion(this.symbolImage, 16, 0, 16, 16, 0, this.panelX + 25, this.listY + this.drawnRows * this.rowHeight, 0);
                    Farm.fontD.drawString(graphics, this.listModel.selected[index].label, this.panelX + 45, this.listY + this.drawnRows * this.rowHeight, 0);
                }

                ++this.drawnRows;
            }
        }

    }

    /**
     * Maps the window position to an array index; a cursor equal to visibleRows, possible between
     * key 13 and the next paint, counts as the last window row, e.g. first 1, cursor 5,
     * visibleRows 5 gives 5, the same as after paint clamps cursor to 4.
     */
    private int selectedIndex()
    {
        return this.cursor == this.visibleRows ? this.cursor + this.first - 1 : this.cursor + this.first;
    }

    /**
     * These getters read the slot that selectedIndex names and cast it to PageEntry;
     * isSelectedHeader reports whether that slot is a header.
     */
    public final int getSelectedId()
    {
        return this.cursor == this.visibleRows ? ((PageEntry) this.listModel.selected[this.cursor + this.first - 1]).levelValue : ((PageEntry) this.listModel.selected[this.cursor + this.first]).levelValue;
    }

    public final int getSelectedType()
    {
        return this.cursor == this.visibleRows ? ((PageEntry) this.listModel.selected[this.cursor + this.first - 1]).rankValue : ((PageEntry) this.listModel.selected[this.cursor + this.first]).rankValue;
    }

    public final boolean isSelectedHeader()
    {
        return this.cursor == this.visibleRows ? this.listModel.selected[this.cursor + this.first - 1].header : this.listModel.selected[this.cursor + this.first].header;
    }

    public final void handleKey(int key)
    {
        switch (key)
        {
            // Key 12: moving above the top window row scrolls first up by one; both values are
            // then floored at 0.
            case 12:
                --this.cursor;
                if (this.cursor < 0)
                {
                    --this.first;
                }

                if (this.cursor < 0)
                {
                    this.cursor = 0;
                }

                if (this.first < 0)
                {
                    this.first = 0;
                    return;
                }
                break;
            // Key 13: cursor wraps to 0 after the last array slot; otherwise passing the last
            // window row scrolls, e.g. cursor 4 and first 0 become 5 and 1. first is stepped back
            // when the window would pass the end of a list longer than the window.
            case 13:
                this.cursor = (this.cursor + 1) % this.listModel.selected.length;
                if (this.cursor > this.visibleRows - 1)
                {
                    ++this.first;
                }

                if (this.first + this.visibleRows > this.listModel.selected.length && this.listModel.selected.length > this.visibleRows)
                {
                    --this.first;
                    return;
                }
                break;
            // Key 14 toggles the selected header through the model, and only when that header has
            // at least one link.
            case 14:
                if (this.listModel.selected[this.selectedIndex()].header && this.listModel.countLinksFor(this.selectedIndex()) > 0)
                {
                    this.listModel.toggleItem(this.selectedIndex());
                }
                break;
            // Keys 15 and 18 toggle like key 14, then on the last window row move first down and
            // cursor up together, so first + cursor, the selected index, stays the same while the
            // window scrolls.
            case 15:
            case 18:
                if (this.listModel.selected[this.selectedIndex()].header && this.listModel.countLinksFor(this.selectedIndex()) > 0)
                {
                    this.listModel.toggleItem(this.selectedIndex());
                }

                if (this.cursor == this.visibleRows - 1)
                {
                    ++this.first;
                    --this.cursor;
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Prefix from gameId (33, 37, 333 or 39, none otherwise), then number padded to at least two
     * digits: 7 with gameId 33 gives TL0007, and 12 with 37 gives CA0012.
     */
    public static String buildRoomCode(int number, int gameId)
    {
        String code = "";
        if (gameId == 33)
        {
            code = "TL00";
        }
        else if (gameId == 37)
        {
            code = "CA00";
        }
        else if (gameId == 333)
        {
            code = "BC00";
        }
        else if (gameId == 39)
        {
            code = "DL00";
        }

        if (number < 10)
        {
            code = code + "0";
        }

        code = code + Integer.toString(number);
        return code;
    }
}
