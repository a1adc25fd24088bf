/*
 * Loads a tile map and its tile sheet, then keeps an integer offset that places the map inside a
 * viewport. setViewport should come before any centring or scrolling, because clampX and clampY
 * depend on the view and screen sizes it stores. centerOn and centerDefault jump straight to an
 * offset. scrollTo only sets a target, which update() approaches by stepX and stepY on each call.
 * The scroll methods move one step while scrollable is set. paint draws only the tiles that
 * overlap the viewport, and the isBlocked queries test the blocked layer in a STEP-wide strip
 * beside a rectangle.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Tile map view. The data file holds short cols, rows, tileWidth, tileHeight, then one byte a cell
 * for the tile (index into the sheet, 255 = none) and one byte a cell for blocked (1) or free (0),
 * both row-major. Screen position = world position + offset.
 */
public final class GridSize {
    // one walking step of the player
    private static final int STEP = 4;
    /**
     * Map size in world pixels (cols * tileWidth, rows * tileHeight); both stay 0 if loading
     * failed before they were set.
     */
    public int width;
    public int height;
    public int tileWidth;
    public int tileHeight;
    /**
     * Set only after every read and the sheet image succeed; paint draws nothing while it is
     * false.
     */
    public boolean loaded = false;
    private int cols;
    private int rows;
    private byte[] tiles;
    private byte[] blocked;
    private Image tileImage;
    /**
     * Tiles per sheet row: tile i sits at sheet column i % sheetColumns, row i / sheetColumns. For
     * example, a 160 px sheet with 16 px tiles gives 10, so tile 23 is cut at (48, 32).
     */
    private int sheetColumns;
    /**
     * While false, the scroll methods do nothing and every is*Blocked direction check returns
     * true.
     */
    private boolean scrollable = false;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;
    private int offsetX;
    private int offsetY;
    private int stepX = STEP;
    private int stepY = STEP;
    /**
     * True from scrollTo until update reaches the target; centerOn and centerDefault cancel it.
     */
    private boolean scrolling = false;
    private int targetX;
    private int targetY;

    public GridSize(String dataFile, String tilesetFile, String objectFile) {
        try {
            // If the resource is missing, the first readShort fails, and the catch below leaves
            // loaded false.
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(dataFile));
            cols = in.readShort();
            rows = in.readShort();
            tileWidth = in.readShort();
            tileHeight = in.readShort();
            // readFully throws if the file holds fewer than cols * rows bytes for a layer, so a
            // short file also ends in the catch.
            tiles = new byte[cols * rows];
            in.readFully(tiles);
            blocked = new byte[cols * rows];
            in.readFully(blocked);
            in.close();
            width = cols * tileWidth;
            height = rows * tileHeight;
            tileImage = Image.createImage(tilesetFile);
            // Integer division: spare pixels at the sheet's right edge are ignored.
            sheetColumns = tileImage.getWidth() / tileWidth;
            loaded = true;
        } catch (Exception e) {
            // Any failure leaves the fields read so far set but loaded false.
            Debug.log("Map " + dataFile + " " + tilesetFile + ": " + e.toString());
        }
    }

    public final void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * The current offsets are clamped again because the allowed range depends on the new view and
     * screen sizes.
     */
    public final void setViewport(int x, int y, int w, int h, int screenW, int screenH) {
        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;
        screenWidth = screenW;
        screenHeight = screenH;
        offsetX = clampX(offsetX);
        offsetY = clampY(offsetY);
    }

    public final void setScrollStepX(int step) {
        stepX = step;
    }

    public final void setScrollStepY(int step) {
        stepY = step;
    }

    public final void setSpeed(int speed) {
        stepX = speed;
        stepY = speed;
    }

    // a map smaller than the view is centred on the screen, a larger one never shows beyond its edges
    private int clampX(int x) {
        if (width <= viewWidth) {
            return (screenWidth - width) >> 1;
        }
        // The offset is kept between viewX and viewX + viewWidth - width. For example, with viewX
        // 0, viewWidth 176 and width 320 the range is -144..0, so 10 becomes 0 and -200 becomes
        // -144.
        return Math.max(Math.min(x, viewX), viewX + viewWidth - width);
    }

    private int clampY(int y) {
        if (height <= viewHeight) {
            return (screenHeight - height) >> 1;
        }
        return Math.max(Math.min(y, viewY), viewY + viewHeight - height);
    }

    public final void centerOn(int x, int y) {
        scrolling = false;
        // Puts world point (x, y) at the view's centre. For example, viewX 0, viewWidth 176 and x
        // 100 give 0 + 88 - 100 = -12 before clamping.
        offsetX = clampX(viewX + (viewWidth >> 1) - x);
        offsetY = clampY(viewY + (viewHeight >> 1) - y);
    }

    // the bus view: centred across, the bottom of the map at the bottom of the view
    public final void centerDefault() {
        scrolling = false;
        offsetX = clampX(viewX + (viewWidth - width) / 2);
        offsetY = clampY(viewY + viewHeight - height);
    }

    public final void scrollTo(int x, int y) {
        // Same target as centerOn, but reached gradually through update.
        targetX = clampX(viewX + (viewWidth >> 1) - x);
        targetY = clampY(viewY + (viewHeight >> 1) - y);
        scrolling = true;
    }

    /**
     * Meant to run once per frame; each axis moves independently, and scrolling ends only when
     * both reach their targets.
     */
    public final void update() {
        if (scrolling) {
            offsetX = approach(offsetX, targetX, stepX);
            offsetY = approach(offsetY, targetY, stepY);
            scrolling = offsetX != targetX || offsetY != targetY;
        }
    }

    /**
     * Moves value towards target by at most step without overshooting; for example, 0 towards 10
     * with step 4 gives 4, 8, 10.
     */
    private static int approach(int value, int target, int step) {
        if (value < target) {
            return Math.min(value + step, target);
        }
        return Math.max(value - step, target);
    }

    public final void scrollLeft() {
        if (scrollable) {
            // A larger offset moves the map right on screen, revealing more of its left part.
            offsetX = clampX(offsetX + stepX);
        }
    }

    public final void scrollRight() {
        if (scrollable) {
            offsetX = clampX(offsetX - stepX);
        }
    }

    public final void scrollUp() {
        if (scrollable) {
            offsetY = clampY(offsetY + stepY);
        }
    }

    public final void scrollDown() {
        if (scrollable) {
            offsetY = clampY(offsetY - stepY);
        }
    }

    public final boolean isLeftBlocked() {
        // Blocked when one more step would be clamped straight back to the current offset, meaning
        // the map sits at that edge or fits inside the view.
        return !scrollable || clampX(offsetX + stepX) == offsetX;
    }

    public final boolean isRightBlocked() {
        return !scrollable || clampX(offsetX - stepX) == offsetX;
    }

    public final boolean isUpBlocked() {
        return !scrollable || clampY(offsetY + stepY) == offsetY;
    }

    public final boolean isDownBlocked() {
        return !scrollable || clampY(offsetY - stepY) == offsetY;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final void paint(Graphics g) {
        if (!loaded) {
            return;
        }
        // The caller's clip is saved so it can be restored after drawing, leaving later painting
        // unconfined to the viewport.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        // Visible tile range. For example, with viewX 0, offsetX -40, viewWidth 176 and 16 px
        // tiles, columns run from 40/16 = 2 to 215/16 = 13. The max and min keep indices inside
        // the map when it is shifted or smaller than the view.
        int firstCol = Math.max(0, (viewX - offsetX) / tileWidth);
        int lastCol = Math.min(cols - 1, (viewX + viewWidth - 1 - offsetX) / tileWidth);
        int firstRow = Math.max(0, (viewY - offsetY) / tileHeight);
        int lastRow = Math.min(rows - 1, (viewY + viewHeight - 1 - offsetY) / tileHeight);
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstCol; c <= lastCol; c++) {
                // The & 0xFF mask reads the signed byte as 0..255.
                int tile = tiles[r * cols + c] & 0xFF;
                if (tile != 255) {
                    g.drawRegion(tileImage, tile % sheetColumns * tileWidth, tile / sheetColumns * tileHeight,
                            tileWidth, tileHeight, 0, offsetX + c * tileWidth, offsetY + r * tileHeight,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final void release() {
        // Once released, paint returns early until a new instance is loaded.
        tileImage = null;
        tiles = null;
        blocked = null;
        loaded = false;
    }

    // true when the world rectangle (x1,y1)-(x2,y2) leaves the map or touches a blocked cell
    private boolean isBlocked(int x1, int y1, int x2, int y2) {
        // The coordinates are inclusive, and anything outside the map counts as blocked, so the
        // cell loop below never indexes past the layer.
        if (x1 < 0 || y1 < 0 || x2 >= width || y2 >= height) {
            return true;
        }
        // Covers every cell the rectangle touches; for example, y1 30 and y2 45 with 16 px tiles
        // test rows 1 and 2.
        for (int r = y1 / tileHeight; r <= y2 / tileHeight; r++) {
            for (int c = x1 / tileWidth; c <= x2 / tileWidth; c++) {
                if (blocked[r * cols + c] != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // the strip the rectangle (x, y, w, h) would enter with one step that way
    public final boolean isBlockedLeft(int x, int y, int h) {
        // Tests the strip x - STEP .. x - 1, the STEP pixels just left of the rectangle.
        return isBlocked(x - STEP, y, x - 1, y + h - 1);
    }

    public final boolean isBlockedRight(int x, int y, int w, int h) {
        // Tests the strip x + w .. x + w + STEP - 1, just past the right edge.
        return isBlocked(x + w, y, x + w + STEP - 1, y + h - 1);
    }

    public final boolean isBlockedUp(int x, int y, int w, int h) {
        return isBlocked(x, y - STEP, x + w - 1, y - 1);
    }

    public final boolean isBlockedDown(int x, int y, int w, int h) {
        return isBlocked(x, y + h, x + w - 1, y + h + STEP - 1);
    }

    /**
     * Sets every element of the array; it touches no map state.
     */
    public static void fill(boolean[] values, boolean value) {
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
    }
}
