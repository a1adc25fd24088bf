package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text drawing in a font and colour of its own per style ('|' starts a new line)
public final class BitmapFont {
    // style 0 bold, 1 normal, 2 small numbers, 3 emphasis
    private static final int[] COLORS = { 16777215, 0, 13500167, 16769024, 0, 0 };
    private static final int[] HEIGHTS = { 18, 18, 8, 18, 18, 18 };
    private final Font font;
    private final int color;
    private final int height;

    public BitmapFont(int style) {
        font = Font.getFont(Font.FACE_SYSTEM, style == 0 || style == 3 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        color = COLORS[style];
        height = HEIGHTS[style];
    }

    // anchor 0 left, 1 (or 17) horizontal centre, 2 right; y is the top
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        int a = anchor == 2 ? Graphics.RIGHT | Graphics.TOP : (anchor & 1) != 0 ? Graphics.HCENTER | Graphics.TOP
                : Graphics.LEFT | Graphics.TOP;
        g.setFont(font);
        g.setColor(color);
        int start = 0;
        int end = s.indexOf('|');
        while (end >= 0) {
            g.drawString(s.substring(start, end), x, y, a);
            y += height;
            start = end + 1;
            end = s.indexOf('|', start);
        }
        g.drawString(s.substring(start), x, y, a);
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    // line pitch
    public int getHeight() {
        return height;
    }
}
