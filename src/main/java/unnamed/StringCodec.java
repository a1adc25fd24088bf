/*
 * The reversible encoding of login names and passwords on the wire: the characters in reverse
 * order, each XORed with a fixed key. Applying it twice gives the text back, so decode is encode.
 * The stand-in server (stubs/server) uses the same code.
 */
package unnamed;

public final class StringCodec {
    private static final int KEY = 0x5A;

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = text.length() - 1; i >= 0; i--) {
            sb.append((char) (text.charAt(i) ^ KEY));
        }
        return sb.toString();
    }

    public static String decode(String text) {
        return encode(text);
    }
}
