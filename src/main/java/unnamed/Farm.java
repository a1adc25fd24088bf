/*
 * Holds shared bitmap fonts that are built when the class loads, plus small string helpers. split
 * cuts a string on a delimiter. wrapText breaks text into lines using fontD's width for each
 * character. padNumber left-pads a number with zeros. defaultFont is set in the static block,
 * after the four field fonts are created.
 */
package unnamed;

import java.util.Vector;

// Shared fonts and text helpers
public final class Farm {
    // Static fonts
    public static BitmapFont fontA = new BitmapFont((byte) 0);
    public static BitmapFont fontB = new BitmapFont((byte) 2);
    public static BitmapFont fontC = new BitmapFont((byte) 3);
    public static BitmapFont fontD = new BitmapFont((byte) 1);
    public static BitmapFont defaultFont;

    static {
        // The BitmapFont built with argument 5 is not stored anywhere.
        new BitmapFont(5);
        defaultFont = new BitmapFont(1);
    }

    // Split string by delimiter
    public static String[] split(String str, String delimiter) {
        // Delimiters next to each other give empty tokens, and a trailing delimiter gives a final
        // empty token. The tail is always added, so the result has at least one element; for
        // example, split("a,,b", ",") gives {"a", "", "b"}.
        Vector tokens = new Vector();
        int index = str.indexOf(delimiter);
        while (index >= 0) {
            tokens.addElement(str.substring(0, index));
            str = str.substring(index + delimiter.length());
            index = str.indexOf(delimiter);
        }
        tokens.addElement(str);
        String[] result = new String[tokens.size()];
        if (tokens.size() > 0) {
            for (int i = 0; i < tokens.size(); i++) {
                result[i] = (String) tokens.elementAt(i);
            }
        }
        return result;
    }

    // Wrap text to width
    public static String wrapText(String text, String newline, int width) {
        // Widths add up one character at a time. When the running total reaches width, the line
        // breaks at the last space in the current line and that space is dropped. If the line has
        // no space, it breaks hard after the current character. Example: start 0, limit hit at
        // index 9, last space at 5: it appends text[0,5) and the newline, then resumes at index 6.
        short currentWidth = 0;
        int start = 0;
        int currentIndex = 0;
        StringBuffer buffer = new StringBuffer("");
        while (currentIndex < text.length()) {
            currentWidth += fontD.stringWidth(text.substring(currentIndex, currentIndex + 1));
            if (currentWidth >= width) {
                currentWidth = 0;
                // lastIndexOf searches the whole prefix. A result below start, including -1, means
                // the current line holds no space.
                int lastSpace = text.substring(0, currentIndex + 1).lastIndexOf(' ');
                if (lastSpace < start) {
                    buffer.append(text.substring(start, currentIndex + 1)).append(newline);
                    start = currentIndex + 1;
                    currentIndex++;
                } else {
                    buffer.append(text.substring(start, lastSpace)).append(newline);
                    currentIndex = lastSpace + 1;
                    start = currentIndex;
                }
            } else {
                currentIndex++;
            }
        }
        // The remaining tail is added with no trailing newline.
        buffer.append(text.substring(start, currentIndex));
        return new String(buffer);
    }

    // Pad number to 4 digits
    public static String padNumber(int num, int length) {
        // The length argument is not read, and the target width is fixed at 4. For example, 7
        // gives "0007", while 12345 is returned unchanged.
        String numStr = String.valueOf(num);
        int pad = 4 - numStr.length();
        if (pad <= 0) return numStr;
        char[] zeros = new char[pad];
        for (int i = 0; i < zeros.length; i++) zeros[i] = '0';
        StringBuffer sb = new StringBuffer(4);
        sb.append(zeros);
        sb.append(numStr);
        return sb.toString();
    }
}
