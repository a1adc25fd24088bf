package unnamed;

public final class ServerConfig {
    public static final int[] port = { 16800 };
    public static final String[] hosts = { "203.0.113.10" };
}
