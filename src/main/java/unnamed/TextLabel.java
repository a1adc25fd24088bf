/*
 * Widget that draws one string with the number font at its position plus the offsets its container
 * passes to paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget
{
    private String text;

    public TextLabel(final String text, final int x, final int y, final int width, final int height)
    {
        super(x, y, width, height);
        this.text = text;
    }

    public final void setText(String text) {
        if (text != null) {
            this.text = text;
            return;
        }
        throw new NullPointerException();
    }

    public final void paint(final Graphics graphics, final int offsetX, final int offsetY)
    {
        // Anchor value 1 goes straight to Farm.fontB.drawString; x and y are the widget's own
        // position plus the paint offsets.
        Farm.fontB.drawString(graphics, this.text, this.x + offsetX, this.y + offsetY, 1);
    }
}
