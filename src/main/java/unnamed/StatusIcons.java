package unnamed;

import javax.microedition.lcdui.Image;

// Icons beside a three-card seat: done, host, side bet sent, side bet received (loaded by GameConfig.loadImages)
public final class StatusIcons {
    public static Image markedIcon;
    public static Image currentIcon;
    public static Image outgoingIcon;
    public static Image incomingIcon;
}
