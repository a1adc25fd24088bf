package unnamed;

// The offer the player answers with yes or no (GameScreen mode 45)
public final class OfferInfo {
    public static int itemId;
    public static int price;
}
