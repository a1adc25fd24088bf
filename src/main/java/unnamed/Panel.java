package unnamed;

// The box of a framed panel: position, size, the outer inset of the inner box (margin),
// the inner padding and the palette it is drawn in
public class Panel {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int margin = 3;
    protected int padding = 3;
    protected int[] colors = GameData.colorPalette;
    public boolean visible;

    public Panel() {
    }

    public Panel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
