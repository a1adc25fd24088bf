package Core;

import unnamed.ActionFactory;

// Holds the current screen and switches screens by id
public final class ScreenManager {
    public BaseScreen currentScreen;

    // Synchronous: the new screen is current when this returns
    public synchronized void switchScreen(short id, boolean flag) {
        if (currentScreen != null) {
            currentScreen.destroy();
        }
        BaseScreen screen = ActionFactory.create(id);
        if (screen == null) {
            return;
        }
        screen.screenId = id;
        currentScreen = screen;
        screen.init();
    }

    public short getScreenId() {
        return currentScreen == null ? -1 : currentScreen.screenId;
    }
}
