package Core;

import javax.microedition.lcdui.Graphics;

// Base of every screen
public abstract class BaseScreen {
    public short screenId;
    protected int areaWidth;
    protected int areaHeight;

    public void init() {
    }

    public void destroy() {
    }

    public abstract void update();

    public abstract void paint(Graphics g);

    // key index 0..20, or -1 for a typed character
    public void handleKey(int key) {
    }

    public void keyReleased() {
    }

    public final void changeScreen(short id) {
        GameCore.instance.screenManager.switchScreen(id, false);
    }

    // Visible area of the screen; mode 0 = the whole given size
    protected void setArea(int width, int height, int mode) {
        areaWidth = width;
        areaHeight = height;
    }

    // Text in a colour with a one-pixel dark border; anchor 0 left, 1 centre, 2 right
    protected void drawBorderedString(Graphics g, String s, int x, int y, int anchor, int color) {
        int a = anchor == 2 ? Graphics.RIGHT | Graphics.TOP : anchor == 1 ? Graphics.HCENTER | Graphics.TOP
                : Graphics.LEFT | Graphics.TOP;
        g.setColor(0);
        g.drawString(s, x - 1, y, a);
        g.drawString(s, x + 1, y, a);
        g.drawString(s, x, y - 1, a);
        g.drawString(s, x, y + 1, a);
        g.setColor(color);
        g.drawString(s, x, y, a);
    }
}
