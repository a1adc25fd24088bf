/*
 * Keeps an item Vector and integer counters in static fields. find returns 0 only when the pool
 * has items and both coordinates are 0, and -1 otherwise. recycle empties the vector and requests
 * garbage collection. clear sets the vector to null, so find and recycle must not run after it.
 */
package unnamed;

import java.util.Vector;

public final class Pool {

    public static int first = -1;
    public static int last = -1;
    public static int used = 0;
    public static int capacity;
    public static int peak;
    private static Vector items = new Vector();

    // drop pool storage
    public static void clear() {
        items = null;
    }

    // returns 0 only for (0, 0) while the pool has entries, else -1
    public static int find(int x, int y) {
        int i = 0;
        while (i < items.size()) {
            items.elementAt(i);

            // The range test reduces to x == 0 && y == 0, and the element fetched just before it
            // is not examined.
            if (x >= 0 && x <= 0 && y >= 0 && y <= 0) {
                return 0;
            }
            i++;
        }
        return -1;
    }

    // empty the pool
    public static void recycle() {
        for (int i = 0; i < items.size(); ++i) {
            items.elementAt(i);
        }
        items.removeAllElements();
        // System.gc only suggests a collection.
        System.gc();
    }
}
