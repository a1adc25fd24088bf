/*
 * Stand-in game server (stubs/server): reads the fields of one request body in the client's field
 * layout (ItemListModel): big-endian numbers, a boolean as one byte (1 = true), a string as an int
 * count of UTF-16 units followed by the units, a byte array as an int length followed by the bytes.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class PacketIn {
    private final DataInputStream in;

    public PacketIn(byte[] body) {
        in = new DataInputStream(new ByteArrayInputStream(body));
    }

    public byte readByte() throws IOException {
        return in.readByte();
    }

    public boolean readBoolean() throws IOException {
        return in.readByte() == 1;
    }

    public short readShort() throws IOException {
        return in.readShort();
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public long readLong() throws IOException {
        return in.readLong();
    }

    public String readString() throws IOException {
        char[] units = new char[in.readInt()];
        for (int i = 0; i < units.length; i++) {
            units[i] = in.readChar();
        }
        return new String(units);
    }

    public byte[] readBytes() throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

    /** An int array written as a count and the ints (the client's id lists). */
    public int[] readInts() throws IOException {
        int[] ids = new int[in.readInt()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = in.readInt();
        }
        return ids;
    }

    public boolean hasMore() throws IOException {
        return in.available() > 0;
    }
}
