package unnamed;

import javax.microedition.lcdui.Graphics;

// Server notice banner: one line scrolled once across the top of every screen but the lucky wheel
public final class NoticeBoard {
    private static NoticeBoard instance = null;
    private String text = null;
    private int offset;

    public static NoticeBoard getInstance() {
        if (instance == null) {
            instance = new NoticeBoard();
        }
        return instance;
    }

    public final void clear() {
        text = null;
    }

    public final void show(String message) {
        text = message;
        offset = GameData.screenWidth;
    }

    // Called by the canvas after the screen; moves the text 2 px a frame until it has left the screen
    public final void paint(Graphics g) {
        if (text == null) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, Farm.fontA.getHeight() + 2);
        Farm.fontA.drawString(g, text, offset, 1, 0);
        offset -= 2;
        if (offset + Farm.fontA.stringWidth(text) < 0) {
            text = null;
        }
    }
}
