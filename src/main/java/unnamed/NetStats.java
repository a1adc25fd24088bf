/*
 * Byte counters of the socket link (whole frames, headers included) for the debug overlay.
 */
package unnamed;

public final class NetStats {
    public static long bytesSent;
    public static long bytesReceived;
}
