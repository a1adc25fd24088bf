package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS record storage helper
 * Static wrapper for Java ME Record Management System (javax.microedition.rms).
 * Provides typed read/write for bytes, strings, ints, and single bytes.
 * Default store prefix: "PI".
 */
public final class RecordStorage {

    private static String storePrefix = "PI";

    public static void setPrefix(String prefix) {
        storePrefix = prefix;
    }

    /** Read raw bytes from the store */
    public static byte[] readBytes(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(
                    new StringBuffer().append(storePrefix).append(name).toString(), false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** Write raw bytes to the store (open/create, closes) */
    public static void writeBytes(String name, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(
                    new StringBuffer().append(storePrefix).append(name).toString(), true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /** Delete a record store (no store prefix applied) */
    public static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            String msg = new StringBuffer().append("ERROR: Record Name : ")
                    .append(name).append(" does not exist").toString();
            System.out.println(msg);
        }
    }

    /** Write string (trims/lowercases name, applies prefix) */
    public static void writeString(String key, String value) {
        writeBytes(key.trim().toLowerCase(), value.getBytes());
    }

    /** Read string (trims/lowercases name as writeString does); returns "" if not found */
    public static String readString(String name) {
        byte[] data = readBytes(name.trim().toLowerCase());
        if (data == null) return "";
        return new String(data);
    }

    /** Read 4-byte int LE; returns -1 if fail */
    public static int readInt(String name) {
        byte[] data = readBytes(name);
        if (data == null || data.length < 4) return -1;
        return 0 | (data[0] & 255) | ((data[1] & 255) << 8) | ((data[2] & 255) << 16) | ((data[3] & 255) << 24);
    }

    /** Write 4-byte int LE */
    public static void writeInt(String name, int value) {
        byte[] data = new byte[4];
        data[0] = (byte) value;
        data[1] = (byte) (value >> 8);
        data[2] = (byte) (value >> 16);
        data[3] = (byte) (value >>> 24);
        writeBytes(name, data);
    }

    /** Read single byte; returns -1 if fail */
    public static byte readByte(String name) {
        byte[] data = readBytes(name);
        if (data == null || data.length <= 0) return (byte) -1;
        return data[0];
    }
}
