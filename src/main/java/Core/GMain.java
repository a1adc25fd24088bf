package Core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameData;
import unnamed.PacketSender;
import unnamed.ServerConfig;
import unnamed.SmsStore;
import unnamed.StringTable;

// The MIDlet: builds the canvas, reads the JAD settings and starts the first screen
public final class GMain extends MIDlet {
    public static GMain midlet;
    private GameCore canvas;

    protected void startApp() {
        if (canvas != null) {
            canvas.paused = false;
            return;
        }
        midlet = this;
        canvas = new GameCore();
        Display.getDisplay(this).setCurrent(canvas);
        GameData.setScreenSize(canvas.getWidth(), canvas.getHeight());
        StringTable.init("/strings.dat", 382);
        // Server address from the JAD
        ServerConfig.hosts[0] = getAppProperty("Game-Host");
        ServerConfig.port[0] = Integer.parseInt(getAppProperty("Game-Port").trim());
        ServerConfig.httpBase = getAppProperty("Game-Http");
        SmsStore.jarUrl = ServerConfig.httpBase + "/pi8x79/pi.jar";
        // Registers the packet handlers; must precede any connect
        PacketSender.getInstance();
        canvas.start();
    }

    protected void pauseApp() {
        canvas.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
        notifyDestroyed();
    }
}
