/*
 * Holds an item's id, price, title and owned flag; the RoomListPanel argument is ignored.
 */
package unnamed;

public class ShopItem2
{
    int id;
    int price;
    String title;
    boolean owned;

    public ShopItem2(RoomListPanel roomListPanel, int id, int price, String name, boolean owned) {
        this.id = id;
        this.price = price;
        this.title = name;
        this.owned = owned;
    }
}
