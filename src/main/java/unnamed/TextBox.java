/*
 * Wraps a single TextInput: the constructor places it 20 px in from each side and 70 px above the
 * bottom of the screen and focuses it, key, text and tick calls pass straight to it, and paint
 * draws a rounded frame 6 px around the field before the field itself. A set title grows the frame
 * upward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Modal text entry near the bottom of the screen: an optional title over a TextInput field
public final class TextBox {
    private TextInput input;
    private String title = "";
    // passed by the game rooms, not read
    private boolean flag;

    public TextBox() {
        this("", 0);
    }

    public TextBox(String text, int mode) {
        this(text, mode, false);
    }

    public TextBox(String text, int mode, boolean flag) {
        this.flag = flag;
        input = new TextInput(text, 255, mode);
        input.setBounds(20, GameData.screenHeight - 70, GameData.screenWidth - 40, 0, 0, GameData.screenWidth,
                GameData.screenHeight);
        input.focus();
    }

    public final void handleKey(int key, int typedChar) {
        input.handleKey(key, typedChar);
    }

    public final String getText() {
        return input.getText();
    }

    public final void setText(String text) {
        input.setText(text);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void update() {
        input.tick();
    }

    public final void paint(Graphics g) {
        // The title takes a line of font height plus 4 above the field; with a 12 px font the
        // frame starts 22 px above input.y and is 28 px taller than the field.
        int titleHeight = title.length() > 0 ? Farm.fontA.getHeight() + 4 : 0;
        int x = input.x - 6;
        int y = input.y - 6 - titleHeight;
        int width = input.width + 12;
        int height = input.height + 12 + titleHeight;
        g.setColor(GameData.colorPalette[3]);
        g.fillRoundRect(x, y, width, height, 12, 12);
        g.setColor(GameData.colorPalette[0]);
        g.drawRoundRect(x, y, width, height, 12, 12);
        if (titleHeight > 0) {
            // Centred on the screen, 4 px below the frame's top edge.
            Farm.fontA.drawString(g, title, GameData.screenWidth >> 1, y + 4, 1);
        }
        input.paint(g);
    }

    public final void dispose() {
        input.clear();
    }
}
