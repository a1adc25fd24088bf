package unnamed;

import javax.microedition.lcdui.Graphics;

// Exchange list: one row an offer (item given -> item received, coins each way); up/down choose a row
public final class ExchangeMenu {
    private int[] from;
    private int[] to;
    private int[] coinFrom;
    private int[] coinTo;
    private int selected = 0;

    public ExchangeMenu(int[] from, int[] to, int[] coinFrom, int[] coinTo) {
        this.from = from;
        this.to = to;
        this.coinFrom = coinFrom;
        this.coinTo = coinTo;
    }

    public final void handleKey(int key) {
        if (key == 12 && selected > 0) {
            selected--;
        } else if (key == 13 && selected < from.length - 1) {
            selected++;
        }
    }

    // nothing to choose yet
    public final boolean isWaiting() {
        return from.length == 0;
    }

    public final int getOffer() {
        return from[selected];
    }

    public final int getPrice() {
        return coinFrom[selected];
    }

    // the body of the confirm request
    public static int[] build(int offer, int exchangeId) {
        return new int[]{exchangeId, offer};
    }

    public final void paint(Graphics g) {
        int lineHeight = Farm.fontD.getHeight() + 4;
        int width = GameData.screenWidth - 20;
        int height = Math.max(from.length, 1) * lineHeight + 10;
        int x = 10;
        int y = (GameData.screenHeight - height) >> 1;
        g.setColor(GameData.colorPalette[3]);
        g.fillRoundRect(x, y, width, height, 12, 12);
        g.setColor(GameData.colorPalette[0]);
        g.drawRoundRect(x, y, width, height, 12, 12);
        for (int i = 0; i < from.length; i++) {
            int rowY = y + 5 + i * lineHeight;
            if (i == selected) {
                g.setColor(GameData.colorPalette[5]);
                g.fillRect(x + 4, rowY, width - 8, lineHeight);
            }
            Farm.fontD.drawString(g, "#" + from[i] + " (" + ShopItem.formatNumber(coinFrom[i]) + ") -> #" + to[i]
                    + " (" + ShopItem.formatNumber(coinTo[i]) + ")", x + 8, rowY + 2, 0);
        }
    }

    public final void dispose() {
        from = new int[0];
        selected = 0;
    }
}
