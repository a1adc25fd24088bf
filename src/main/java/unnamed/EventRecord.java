/*
 * Plain mutable record of a timestamp, priority, code, kind and message.
 */
package unnamed;

public final class EventRecord {
    public long timestamp = 0L;
    public int priority = 0;
    public int code = 0;
    public int kind = 0;
    public String message = null;
}
