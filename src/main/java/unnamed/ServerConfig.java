package unnamed;

public final class ServerConfig {
    public static final int[] port = { 16800 };
    public static final String[] hosts = { "203.0.113.10" };
    // HTTP base address (server list, update link), set at start from the JAD
    public static String httpBase;
}
