/*
 * Holds the current message as pre-wrapped lines and paints it as a rounded box centred on the
 * screen. The show overloads differ only in whether the box hides itself after a duration. update
 * should be called once per frame: it advances the counter that animates the waiting dots and
 * hides a timed box once its deadline passes. paint measures the lines on every call to size the
 * box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Modal text box over the screen; '|' in the text starts a new line
public final class MessageBox {
    private int screenWidth;
    private int screenHeight;
    private String[] lines = null;
    private boolean showing = false;
    private boolean waiting = false;
    private boolean highlight = false;
    // time at which a timed box hides itself, 0 while it stays until hide()
    private long hideTime = 0L;
    /**
     * Counts update calls; each waiting dot stays lit for 4 of them.
     */
    private int frame = 0;

    public MessageBox(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public final void show(String text, boolean waiting) {
        show(text, waiting, false);
    }

    public final void show(String text, boolean waiting, boolean highlight) {
        Vector rows = new Vector();
        String[] parts = Farm.split(text, "|");
        for (int i = 0; i < parts.length; i++) {
            // Each '|' segment is wrapped to screenWidth - 40 px. The wrapper's output is split on
            // '|' again, so explicit and wrapped breaks both become separate rows.
            String[] wrapped = Farm.split(Farm.wrapText(parts[i], "|", screenWidth - 40), "|");
            for (int j = 0; j < wrapped.length; j++) {
                rows.addElement(wrapped[j]);
            }
        }
        lines = new String[rows.size()];
        rows.copyInto(lines);
        this.waiting = waiting;
        this.highlight = highlight;
        // Zeroing the deadline lets a new untimed message cancel an earlier timer.
        hideTime = 0L;
        showing = true;
    }

    // a duration given as an int counts frames of the loop (about 50 ms each)
    public final void show(String text, int frames, boolean waiting, boolean highlight) {
        show(text, frames * 50L, waiting, highlight);
    }

    public final void show(String text, long duration, boolean waiting, boolean highlight) {
        show(text, waiting, highlight);
        // Set after the show call, which zeroes hideTime. A duration of 0 hides the box at the
        // next update.
        hideTime = System.currentTimeMillis() + duration;
    }

    public final void hide() {
        showing = false;
    }

    public final boolean isShowing() {
        return showing;
    }

    public final void update() {
        frame++;
        if (showing && hideTime > 0L && System.currentTimeMillis() >= hideTime) {
            showing = false;
        }
    }

    public final void paint(Graphics g) {
        if (!showing) {
            return;
        }
        int lineHeight = Farm.fontD.getHeight();
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, Farm.fontD.stringWidth(lines[i]));
        }
        // Adds 10 px padding on each side; the 16 in the height is 8 px above and below the text,
        // and waiting adds 12 px for the dot row.
        width += 20;
        int height = lines.length * lineHeight + 16;
        if (waiting) {
            height += 12;
        }
        // Centred on the whole screen, not on any viewport.
        int x = (screenWidth - width) >> 1;
        int y = (screenHeight - height) >> 1;
        g.setColor(highlight ? GameData.colorPalette[5] : 16777215);
        g.fillRoundRect(x, y, width, height, 12, 12);
        g.setColor(GameData.colorPalette[0]);
        g.drawRoundRect(x, y, width, height, 12, 12);
        for (int i = 0; i < lines.length; i++) {
            Farm.fontD.drawString(g, lines[i], screenWidth >> 1, y + 8 + i * lineHeight, 1);
        }
        if (waiting) {
            // three dots, one lit at a time
            int dotY = y + height - 14;
            for (int i = 0; i < 3; i++) {
                // frame 0..3 lights dot 0, 4..7 dot 1, 8..11 dot 2, and 12 starts again at dot 0.
                g.setColor(i == frame / 4 % 3 ? GameData.colorPalette[0] : GameData.colorPalette[3]);
                // Dots are 5 px wide and 8 px apart, starting 11 px left of centre, so the middle
                // one is centred.
                g.fillRect((screenWidth >> 1) - 11 + i * 8, dotY, 5, 5);
            }
        }
    }

    public final void dispose() {
        // With showing false, paint returns before it reads the cleared lines.
        showing = false;
        lines = null;
    }
}
