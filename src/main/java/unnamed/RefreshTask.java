/*
 * Timer task that sets PageMenu's shared status text to string 172 or 171, depending on
 * GameConfig.ready, then refreshes the screen's labels.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {

    private final PageMenu screen;

    RefreshTask(PageMenu screen) {
        this.screen = screen;
    }

    public final void run() {
        if (GameConfig.ready) {
            PageMenu.statusText = StringTable.getString(172);
            this.screen.updateLabels();
        } else {
            PageMenu.statusText = StringTable.getString(171);
            this.screen.updateLabels();
        }
    }
}
