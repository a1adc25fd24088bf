/*
 * Paints a filled screen with string 1 centred while update counts frames; the second update loads
 * the shared background image and switches to screen 20, so a frame is on screen before the load
 * runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Screen 0: the first loads, then the login screen
public final class StartScreen extends Core.BaseScreen {
    private int frame;

    public final void update() {
        // one frame drawn before loading
        if (++frame == 2) {
            try {
                GameData.backgroundImage = Image.createImage("/emo.png");
            } catch (Exception e) {
                Debug.log(e.toString());
            }
            changeScreen((short) 20);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(GameData.colorPalette[0]);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        Farm.fontA.drawString(g, StringTable.getString(1), GameData.centerX, GameData.centerY, 1);
    }
}
