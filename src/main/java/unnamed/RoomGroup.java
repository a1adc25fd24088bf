package unnamed;

import java.util.Vector;

// One tab of an EventListPanel: its id, type and the entries (MenuOption) listed under it
public final class RoomGroup {
    private EventListPanel owner;
    public int id;
    public int type;
    public Vector entries = new Vector();

    public RoomGroup(EventListPanel owner, int id, String title, int type) {
        this.owner = owner;
        this.id = id;
        this.type = type;
    }

    // null past the last entry
    public final MenuOption getEntry(int i) {
        return i < entries.size() ? (MenuOption) entries.elementAt(i) : null;
    }

    public final void addEntry(int code, String text) {
        entries.addElement(new MenuOption(owner, code, text));
    }
}
