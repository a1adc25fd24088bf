/*
 * Holds an entry's id, price, label and header flag; the RoomListPanel argument is ignored.
 */
package unnamed;

public class Dialog
{
    int id;
    int price;
    String label;
    boolean header;

    public Dialog(RoomListPanel roomListPanel, int id, int price, String label, boolean header) {
        this.id = id;
        this.price = price;
        this.label = label;
        this.header = header;
    }
}
