package unnamed;

// A box on the screen or the map; edges are half-open: [x, x + width) by [y, y + height)
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final boolean contains(int px, int py) {
        return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
    }

    public final boolean intersects(int x, int y, int width, int height) {
        return x < this.x + this.width && this.x < x + width && y < this.y + this.height && this.y < y + height;
    }

    public final boolean intersects(Rect r) {
        return this.intersects(r.x, r.y, r.width, r.height);
    }
}
