package unnamed;

public final class Messages {
    public static String label;
    public static String title;

    public static void send(int tabIndex, int itemIndex) {
        Packet packet = new Packet(429, 8);
        ItemListModel.writeInt(tabIndex, packet);
        ItemListModel.writeInt(itemIndex, packet);
        NetSender.send(packet);
    }
}
