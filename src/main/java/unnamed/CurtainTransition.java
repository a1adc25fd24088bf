/*
 * Screen transition that closes two black bars from the top and bottom edges, 10 pixels per
 * update, and switches to screen 4 once they pass the middle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CurtainTransition extends Core.BaseScreen
{
    private int curtainPos;
    private int screenWidth;
    private int halfHeight;
    
    /**
     * Reads the screen size here, so init must run before update or paint.
     */
    public final void init() {
        this.curtainPos = 0;
        this.screenWidth = GameData.screenWidth;
        this.halfHeight = GameData.screenHeight >> 1;
    }
    
    /**
     * Example: with halfHeight 160, the bars reach 160 after 16 updates, which is not past the
     * middle; the 17th update makes 170 and triggers the switch.
     */
    public final void update() {
        this.curtainPos += 10;
        if (this.curtainPos > this.halfHeight) {
            this.changeScreen((short)4);
        }
    }
    
    public final void paint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.curtainPos);
        graphics.fillRect(0, GameData.screenHeight - this.curtainPos, this.screenWidth, this.curtainPos);
    }
    
    public final void resetPosition() {
        this.curtainPos = 0;
    }
}
