package unnamed;

import javax.microedition.lcdui.Image;

// Integer helpers; an instance is one three-slice bar of CardList
public final class MathUtil {
    public String name;
    public boolean outlined;
    public boolean selected;
    public int x;
    public int y;
    public int width;
    public int height;
    public Image image;
    public Image selectedImage;
    public int capWidth;
    public int middleWidth;
    public int rightWidth;

    public MathUtil(String name) {
        this.name = name;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    // a mod n in 0..n-1, also for negative a
    public static int floorMod(int a, int n) {
        return ((a % n) + n) % n;
    }
}
