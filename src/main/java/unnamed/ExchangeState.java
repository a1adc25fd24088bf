package unnamed;

// The exchange under way: its id, and the offer and price the player confirmed
public final class ExchangeState {
    public static int exchangeId;
    public static int offer;
    public static int price;
}
