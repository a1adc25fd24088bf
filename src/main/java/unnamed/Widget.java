/*
 * Abstract base for drawable elements that hold a position, a size and a flags byte cleared to 0;
 * subclasses supply paint, which takes drawing offsets. getX and getY are not final, unlike the
 * size accessors, so subclasses may override them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected byte flags;

    public Widget(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.flags = 0;
    }

    public abstract void paint(Graphics graphics, int offsetX, int offsetY);

    public final int getWidth()
    {
        return this.width;
    }

    public final void setHeight(int height)
    {
        this.height = height;
    }

    public final int getHeight()
    {
        return this.height;
    }

    public int getX()
    {
        return this.x;
    }

    public int getY()
    {
        return this.y;
    }
}
