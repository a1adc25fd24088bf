/*
 * Stand-in game server (stubs/server): builds one reply body in the client's field layout
 * (ItemListModel; see PacketIn). The writers return this so that a reply reads as one chain.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class PacketOut {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public PacketOut writeByte(int v) {
        try {
            out.writeByte(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PacketOut writeBoolean(boolean v) {
        return writeByte(v ? 1 : 0);
    }

    public PacketOut writeShort(int v) {
        try {
            out.writeShort(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PacketOut writeInt(int v) {
        try {
            out.writeInt(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PacketOut writeLong(long v) {
        try {
            out.writeLong(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** null is written as "", as the client does. */
    public PacketOut writeString(String s) {
        String text = s == null ? "" : s;
        try {
            out.writeInt(text.length());
            out.writeChars(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PacketOut writeBytes(byte[] data) {
        try {
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** A date as ItemListModel.readStats reads it: month, day, year, hour, minute, second, extra. */
    public PacketOut writeDate(java.time.LocalDateTime t) {
        return writeInt(t.getMonthValue()).writeInt(t.getDayOfMonth()).writeInt(t.getYear())
                .writeInt(t.getHour()).writeInt(t.getMinute()).writeInt(t.getSecond()).writeInt(0);
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
