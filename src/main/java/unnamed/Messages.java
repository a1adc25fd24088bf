/*
 * Keeps the login and password as shared static strings and sends a type-429 packet carrying two
 * ints.
 */
package unnamed;

public final class Messages {
    public static String login;
    public static String password;

    public static void send(int itemId, int wear) {
        Packet packet = new Packet(429, 8);
        ItemListModel.writeInt(itemId, packet);
        ItemListModel.writeInt(wear, packet);
        NetSender.send(packet);
    }
}
