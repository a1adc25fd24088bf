/*
 * Growable byte buffer with one position shared by reads and writes. Writes advance position and
 * raise length to the highest position written; reads advance position but leave length alone.
 * writeByte and writeBytes do not grow the array, so callers reserve room with ensureCapacity
 * before writing.
 */
package unnamed;

public final class ByteStream {
    private byte[] buffer;
    private int length;
    private int position;

    public ByteStream() {
        this.buffer = new byte[32];
        this.position = 0;
    }

    /**
     * Wraps data without copying it, so later writes change the caller's array; length starts at
     * data.length and position at 0.
     */
    public ByteStream(byte[] data) {
        this.buffer = data;
        this.position = 0;
        this.length = data.length;
    }

    public final void writeByte(byte value) {
        this.buffer[this.position++] = value;
        this.adjustLength();
    }

    private void adjustLength() {
        if (this.position > this.length)
            this.length = this.position;
    }

    /**
     * Grows the array to exactly position + extra bytes and copies only the first length bytes,
     * e.g. position 30 and extra 8 on a 32-byte buffer give 38 bytes.
     */
    public final void ensureCapacity(int extra) {
        int required;
        if ((required = this.position + extra) > this.buffer.length) {
            byte[] grown = new byte[required];
            System.arraycopy(this.buffer, 0, grown, 0, this.length);
            this.buffer = grown;
        }
    }

    public final void writeBytes(byte[] source, int offset, int count) {
        System.arraycopy(source, offset, this.buffer, this.position, count);
        this.position += count;
        this.adjustLength();
    }

    public final byte readByte() {
        return this.buffer[this.position++];
    }

    public final byte[] readBytes(int count) {
        byte[] result = new byte[count];
        System.arraycopy(this.buffer, this.position, result, 0, count);
        this.position += count;
        return result;
    }

    /**
     * Returns the backing array itself, which may be longer than getLength().
     */
    public final byte[] getBuffer() {
        return this.buffer;
    }

    public final int getLength() {
        return this.length;
    }

    public final int getPosition() {
        return this.position;
    }
}
