/*
 * Builds a Dialog from the parent panel, position and name with its last flag false, and keeps the
 * seat's level, rank and cost in package fields.
 */
package unnamed;

/**
 * A seat entry in a player slot dialog.
 */
public final class PageEntry extends Dialog {
    int levelValue;
    int rankValue;
    int costValue;

    public PageEntry(RoomListPanel parent, int x, int y, String name,
                          boolean isMe, int level, int rank,
                          int opt1, int opt2, int cost) {
        super(parent, x, y, name, false);
        this.levelValue = level;
        this.rankValue = rank;
        this.costValue = cost;
    }
}
