package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * String loader and cache
 * Loads strings from a binary resource file.
 * Binary format:
 *   index table: one int per string, at byte id*4, holding the absolute offset of the string
 *   string data: each string stored as a modified UTF-8 string (readUTF format)
 * Lookups use the index table for random access.
 */
public final class StringTable {

    private static String resourcePath;
    private static String[] cache;

    /**
     * Initialize with resource path; the cache always holds 382 entries
     */
    public static void init(String resourcePath, int count) {
        StringTable.resourcePath = resourcePath;
        cache = new String[382];
    }

    /**
     * Load all strings given an array of IDs
     */
    public static void loadAll(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadString(ids[i]);
        }
    }

    /**
     * Load a single string by ID into cache
     */
    private static void loadString(int id) {
        InputStream is = null;
        try {
            Object dummyClassLoad = "";
            is = dummyClassLoad.getClass().getResourceAsStream(resourcePath);
            DataInputStream dis = new DataInputStream(is);
            // Skip id*4 bytes to reach the string offset entry
            dis.skipBytes(id << 2);
            // Read the byte offset of the string
            int offset = dis.readInt();
            dis.skipBytes(offset - (id << 2) - 4);
            // Read the UTF string
            String s = dis.readUTF();
            cache[id] = s;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Get cached string by ID, loading if needed; returns "" on error
     */
    public static String getString(int id) {
        try {
            if (cache[id] == null) {
                loadString(id);
                Debug.log(new StringBuffer()
                        .append("String at index ").append(id)
                        .append(" : ").append(cache[id]).toString());
            }
            return cache[id] != null ? cache[id] : "";
        } catch (Exception e) {
            return "";
        }
    }
}
