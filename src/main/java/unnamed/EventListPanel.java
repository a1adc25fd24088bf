/*
 * Shows events grouped into RoomGroup objects: groups holds one RoomGroup per id and type pair,
 * kept index-aligned with the inherited items list of titles, and selectedIndex picks the group
 * whose entries are listed. Entries are wrapped with Farm.wrapText and may span several 18-pixel
 * lines, so pageIndex and cursorRow count entries while highlightRow and highlightLines count
 * lines for the highlight bar. handleKey moves within or between groups and rebuilds the highlight
 * and visibleRows, which renderOverlay then draws from. The add and remove methods keep groups and
 * items in step.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EventListPanel extends PagedTextBox
{
    /**
     * Index-aligned with items: addItem appends to both and removeGroup removes the same index
     * from both.
     */
    public Vector groups = null;
    /**
     * Height of the highlight in lines; 0 means not yet computed, and renderOverlay recomputes it
     * on the next draw.
     */
    private int highlightLines = 0;
    /**
     * Line offset of the highlight below textY, counted from the entry at pageIndex.
     */
    private int highlightRow = 0;
    /**
     * Result array of collectIds, rebuilt on each call.
     */
    private int[] collectedIds;

    public EventListPanel()
    {
        super(GameData.gridPanelLeft, GameData.gridPanelSubTop, 220, 184);
        try
        {
            this.groups = new Vector();
        }
        catch (Exception e)
        {
            Debug.log(e.toString());
        }
    }

    protected final void renderOverlay(Graphics graphics)
    {
        if (!this.groups.isEmpty())
        {
            graphics.setColor(colors[4]);
            if (this.highlightLines == 0)
            {
                this.highlightLines = this.lineCount(this.absoluteRow());
            }

            // The bar runs from textX to the box's right edge less margin and padding, one
            // 18-pixel line for each wrapped line of the highlighted entry.
            graphics.fillRoundRect(super.textX, super.textY + this.highlightRow * 18, super.width + super.x - super.textX - super.margin - super.padding, 18 * this.highlightLines, 7, 7);
        }

        if (!this.groups.isEmpty())
        {
            // Extra lines taken by wrapped entries drawn so far
            int extraLines = 0;

            for (int row = 0; row < super.visibleRows; ++row)
            {
                MenuOption option;
                // A null entry draws nothing and adds no lines.
                if ((option = ((RoomGroup) this.groups.elementAt(this.selectedIndex)).getEntry(row + super.pageIndex)) != null)
                {
                    String text = Farm.wrapText(option.label, "|", 195);
                    Farm.fontD.drawString(graphics, text, super.textX + super.padding, super.textY + (row + extraLines) * 18, 0);

                    for (int pos = 0; pos < text.length(); ++pos)
                    {
                        if (text.charAt(pos) == '|')
                        {
                            ++extraLines;
                        }
                    }
                }
            }
        }
        else
        {
            // With no groups a fixed message is drawn instead; its y moves with pageIndex.
            Farm.fontD.drawString(graphics, "           Không có sự kiện !", GameData.gridPanelLeft + 15, GameData.gridPanelTop - super.pageIndex - 15 + 72, 0);
        }

        // Restores a full-screen clip before returning.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    public final void handleKey(int key)
    {
        switch (key)
        {
            // Key 12 steps the cursor back one entry and is ignored when there are no groups or
            // the selected group is empty. clampScroll gets the entry count first, then the
            // highlight and the visible-row count are rebuilt from the adjusted position.
            case 12:
                if (this.groups.isEmpty())
                {
                    return;
                }

                if (((RoomGroup) this.groups.elementAt(this.selectedIndex)).entries.size() == 0)
                {
                    return;
                }

                super.cursorRow--;
                super.clampScroll(((RoomGroup) this.groups.elementAt(this.selectedIndex)).entries.size());
                this.highlightRow = this.linesBeforeCursor();
                this.highlightLines = this.lineCount(this.absoluteRow());
                this.updateVisibleCount();
                break;
            // Key 13 mirrors key 12 forward; linesBeforeCursor and lineCount must run after
            // clampScroll because they read the adjusted pageIndex and cursorRow.
            case 13:
                if (!this.groups.isEmpty() && !((RoomGroup) this.groups.elementAt(this.selectedIndex)).entries.isEmpty())
                {
                    super.cursorRow++;
                    super.clampScroll(((RoomGroup) this.groups.elementAt(this.selectedIndex)).entries.size());
                    this.highlightRow = this.linesBeforeCursor();
                    this.highlightLines = this.lineCount(this.absoluteRow());
                    // A multi-line entry scrolls the page by one entry
                    if (this.highlightLines >= 2 && super.pageIndex != 0)
                    {
                        // Measured before pageIndex moves: the extra lines of the top entry come
                        // off highlightRow, e.g. a three-line top entry lowers it by 2.
                        if (this.lineCount(super.pageIndex) >= 2)
                        {
                            this.highlightRow -= this.lineCount(super.pageIndex) - 1;
                        }

                        super.pageIndex++;
                    }

                    this.updateVisibleCount();
                    return;
                }
                break;
            // Keys 14 and 15 switch to the previous or next group, clamped to the first and last,
            // and restart at its top; highlightLines 0 makes the next draw recompute the bar. Key
            // 15 does nothing when items is empty.
            case 14:
                if ((--this.selectedIndex) < 0)
                {
                    this.selectedIndex = 0;
                }

                super.cursorRow = 0;
                super.pageIndex = 0;
                this.updateVisibleCount();
                this.highlightLines = 0;
                this.highlightRow = 0;
                return;
            case 15:
                if (!this.items.isEmpty())
                {
                    ++this.selectedIndex;
                    if (this.selectedIndex == this.items.size())
                    {
                        this.selectedIndex = this.items.size() - 1;
                    }

                    super.cursorRow = 0;
                    super.pageIndex = 0;
                    this.updateVisibleCount();
                    this.highlightLines = 0;
                    this.highlightRow = 0;
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Index of the highlighted entry within the selected group.
     */
    private int absoluteRow()
    {
        return super.pageIndex + super.cursorRow;
    }

    /**
     * Returns to the first group and its first entry; selectedIndex is set first, so lineCount
     * measures entry 0 of group 0.
     */
    private void resetScroll()
    {
        this.selectedIndex = 0;
        super.pageIndex = 0;
        super.cursorRow = 0;
        this.highlightLines = this.lineCount(super.pageIndex);
        this.highlightRow = 0;
    }

    /**
     * Expects selectedIndex to name an existing group. Unless that group's type is 2, removes
     * every entry whose code equals id, stepping index back after each removal so the entry that
     * shifted into the slot is checked, e.g. codes 5, 5, 7 with id 5 leave only 7. Ends on the
     * first group either way.
     */
    public final void removeById(int id)
    {
        RoomGroup group;
        if ((group = (RoomGroup) this.groups.elementAt(this.selectedIndex)).type != 2)
        {
            for (int index = 0; index < group.entries.size(); ++index)
            {
                int code = group.getEntry(index).code;
                if (code == id && index < group.entries.size() && index >= 0)
                {
                    group.entries.removeElementAt(index);
                    --index;
                }
            }
        }

        this.resetScroll();
    }

    /**
     * Drops every group whose type is not 2, stepping index back after each removal so no group is
     * skipped; only type 2 groups remain.
     */
    public final void removeCollectedGroups()
    {
        for (int index = 0; index < this.groups.size(); ++index)
        {
            if (((RoomGroup) this.groups.elementAt(index)).type != 2)
            {
                this.removeGroup(index);
                --index;
            }
        }

    }

    /**
     * Removes position index from items and groups together so they stay aligned, then resetScroll
     * returns to the first group.
     */
    private void removeGroup(int index)
    {
        this.items.removeElementAt(index);
        this.groups.removeElementAt(index);
        if (this.items.isEmpty())
        {
            this.selectedIndex = -1;
        }
        else
        {
            this.selectedIndex = index - 1;
        }

        this.resetScroll();
    }

    public final void removeCurrent()
    {
        // Does nothing when no titles remain.
        if (!this.items.isEmpty())
        {
            this.removeGroup(this.selectedIndex);
        }

    }

    // Number of wrapped lines of an entry in the selected group; '|' separates lines
    private int lineCount(int index)
    {
        int lines = 1;

        // No groups, or an empty selected group, counts as 0 lines.
        if (this.groups.isEmpty())
        {
            return 0;
        }
        else
        {
            RoomGroup group = (RoomGroup) this.groups.elementAt(this.selectedIndex);
            if (group.entries.size() == 0)
            {
                return 0;
            }
            else
            {
                // Each '|' that wrapping at width 195 leaves in the label adds one line, e.g. two
                // separators give 3.
                String text = Farm.wrapText(group.getEntry(index).label, "|", 195);

                for (int pos = 0; pos < text.length(); ++pos)
                {
                    if (text.charAt(pos) == '|')
                    {
                        ++lines;
                    }
                }

                return lines;
            }
        }
    }

    /**
     * Sets visibleRows to how many entries from pageIndex fit whole in the box. The line total is
     * cut down one at a time until total * 18 fits between textY and y + height; entries are then
     * counted while their running line sum stays within it, e.g. with room for 9 lines and entries
     * of 2, 3, 3 and 2 lines the sums 2, 5 and 8 fit and 10 does not, giving 3.
     */
    public final void updateVisibleCount()
    {
        // visibleRows keeps its old value when there are no groups or the selected group is empty.
        if (this.groups.isEmpty())
        {
            return;
        }

        RoomGroup group = (RoomGroup) this.groups.elementAt(this.selectedIndex);
        int size;
        if ((size = group.entries.size()) <= 0)
        {
            return;
        }

        int lines = 0;

        int index;
        for (index = super.pageIndex; index < size; ++index)
        {
            lines += this.lineCount(index);
        }

        while (super.textY + lines * 18 > super.y + super.height)
        {
            --lines;
        }

        super.visibleRows = 0;

        index = super.pageIndex;

        for (int usedLines = 0; index < size && (usedLines += this.lineCount(index)) <= lines; ++index)
        {
            ++super.visibleRows;
        }

    }

    /**
     * Lines taken by the entries from pageIndex up to but not including the cursor entry, each
     * counted as 1 plus its '|' separators; this is the line where the highlight starts. Reads the
     * selected group without checks, so groups must not be empty.
     */
    private int linesBeforeCursor()
    {
        RoomGroup group = (RoomGroup) this.groups.elementAt(this.selectedIndex);
        int lines = 0;

        for (int index = super.pageIndex; index < super.pageIndex + super.cursorRow; ++index)
        {
            String text = Farm.wrapText(group.getEntry(index).label, "|", 195);

            for (int pos = 0; pos < text.length(); ++pos)
            {
                if (text.charAt(pos) == '|')
                {
                    ++lines;
                }
            }

            ++lines;
        }

        return lines;
    }

    /**
     * Id, and below it type, of the selected group, or 0 when there are no groups.
     */
    public final int getCurrentId()
    {
        return !this.groups.isEmpty() ? ((RoomGroup) this.groups.elementAt(this.selectedIndex)).id : 0;
    }

    public final int getCurrentType()
    {
        return !this.groups.isEmpty() ? ((RoomGroup) this.groups.elementAt(this.selectedIndex)).type : 0;
    }

    /**
     * Adds the entry under every existing group whose id and type both match; with no match a new
     * group is created and its title appended to items at the same index. candidate is built only
     * for the comparison. visibleRows is then refreshed for the selected group.
     */
    public final void addItem(int id, String title, String text, int code, int type)
    {
        RoomGroup candidate = new RoomGroup(this, id, title, type);
        boolean found = false;

        for (int index = 0; index < this.groups.size(); ++index)
        {
            RoomGroup group = (RoomGroup) this.groups.elementAt(index);

            if (candidate.id == group.id && candidate.type == group.type)
            {
                group.addEntry(code, text);
                found = true;
            }
        }

        if (!found)
        {
            this.items.addElement(title);
            RoomGroup group = new RoomGroup(this, id, title, type);
            group.addEntry(code, text);
            this.groups.addElement(group);
        }

        this.updateVisibleCount();
    }

    /**
     * Codes of the entries of every group whose type is not 2, in group then entry order. The
     * array is copied and regrown by one for each code, and the result is also kept in
     * collectedIds.
     */
    public final int[] collectIds()
    {
        this.collectedIds = new int[0];

        for (int index = 0; index < this.groups.size(); ++index)
        {
            RoomGroup group;
            if ((group = (RoomGroup) this.groups.elementAt(index)).type != 2)
            {
                for (int entry = 0; entry < group.entries.size(); ++entry)
                {
                    int code = group.getEntry(entry).code;
                    int[] previous = new int[this.collectedIds.length];
                    System.arraycopy(this.collectedIds, 0, previous, 0, previous.length);
                    this.collectedIds = new int[this.collectedIds.length + 1];
                    System.arraycopy(previous, 0, this.collectedIds, 0, previous.length);
                    this.collectedIds[this.collectedIds.length - 1] = code;
                }
            }
        }

        return this.collectedIds;
    }

    /**
     * Codes of all entries of the selected group, in order; an empty array when there are no
     * groups, the slot is null or the group has no entries.
     */
    public final int[] getCurrentIds()
    {
        if (this.groups.isEmpty())
        {
            return new int[0];
        }
        else if (this.groups.elementAt(this.selectedIndex) == null)
        {
            return new int[0];
        }
        else if (((RoomGroup) this.groups.elementAt(this.selectedIndex)).entries.isEmpty())
        {
            return new int[0];
        }
        else
        {
            RoomGroup group = (RoomGroup) this.groups.elementAt(this.selectedIndex);
            int size = group.entries.size();
            int[] ids = new int[size];

            for (int index = 0; index < size; ++index)
            {
                ids[index] = group.getEntry(index).code;
            }

            return ids;
        }
    }

    /**
     * Code of the entry under the cursor at pageIndex + cursorRow, or -1 when there are no groups,
     * the selected group is null or empty, or that entry slot holds null.
     */
    public final int getSelectedId()
    {
        if (this.groups.isEmpty())
        {
            return -1;
        }
        else
        {
            RoomGroup group;
            return (group = (RoomGroup) this.groups.elementAt(this.selectedIndex)) == null ? -1 : (group.entries.isEmpty() ? -1 : (group.entries.elementAt(this.absoluteRow()) == null ? -1 : group.getEntry(this.absoluteRow()).code));
        }
    }
}
