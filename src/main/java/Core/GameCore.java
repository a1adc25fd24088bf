package Core;

import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Debug;
import unnamed.KeyMapper;
import unnamed.NoticeBoard;

// Full-screen canvas: runs the frame loop and passes the keys to the current screen
public final class GameCore extends GameCanvas implements Runnable {
    public static GameCore instance;
    public static boolean showClock;
    public static boolean showFps;
    public static boolean showMemory;
    // Handset key layout read by KeyMapper (0 = standard MIDP codes)
    public static int keyMode;
    public ScreenManager screenManager;
    public int fps;
    public boolean paused;
    public boolean playTimeLimited;
    public long playHours;
    private Thread thread;
    private int frames;
    private long fpsTime;

    public GameCore() {
        super(false);
        setFullScreenMode(true);
        instance = this;
        screenManager = new ScreenManager();
    }

    final void start() {
        screenManager.switchScreen((short) 0, false);
        thread = new Thread(this);
        thread.start();
    }

    final void stop() {
        thread = null;
    }

    // Play time of the day from the server, in minutes
    public void setTimeLimit(int t) {
        playHours = t / 60;
    }

    // Puts the canvas back on the display (-1 is the only view)
    public void switchView(int view) {
        Display.getDisplay(GMain.midlet).setCurrent(this);
        paused = false;
    }

    protected void hideNotify() {
        paused = true;
    }

    protected void showNotify() {
        paused = false;
    }

    protected void keyPressed(int code) {
        int key = KeyMapper.mapKey(code, (short) -2);
        synchronized (screenManager) {
            // a key that fails is logged and lost, as on a phone: MicroEmulator's event thread
            // would die with it and take every later key along
            try {
                if (screenManager.currentScreen != null) {
                    screenManager.currentScreen.handleKey(key);
                }
            } catch (RuntimeException e) {
                Debug.log(e.toString());
            }
        }
    }

    protected void keyReleased(int code) {
        KeyMapper.mapKey(code, (short) -1);
        synchronized (screenManager) {
            if (screenManager.currentScreen != null) {
                screenManager.currentScreen.keyReleased();
            }
        }
    }

    public void run() {
        Graphics g = getGraphics();
        fpsTime = System.currentTimeMillis();
        while (thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            KeyMapper.tickKeys();
            synchronized (screenManager) {
                BaseScreen screen = screenManager.currentScreen;
                // a failed frame is logged and the next one drawn, as GameScreen.update and
                // BaseHandler.dispatch do
                try {
                    if (screen != null) {
                        screen.update();
                        screen = screenManager.currentScreen;
                        screen.paint(g);
                        if (screen.screenId != 24) {
                            NoticeBoard.getInstance().paint(g);
                        }
                        paintOverlays(screen, g);
                    }
                } catch (RuntimeException e) {
                    Debug.log(e.toString());
                }
            }
            flushGraphics();
            frames++;
            if (start - fpsTime >= 1000L) {
                fps = frames;
                frames = 0;
                fpsTime = start;
            }
            long wait = 50L - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1L ? wait : 1L);
            } catch (InterruptedException e) {
            }
        }
    }

    // Clock, fps and free memory at the top left (chat codes 000clk / 000fps / 000mem)
    private void paintOverlays(BaseScreen screen, Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        int y = 0;
        if (showClock) {
            Calendar c = Calendar.getInstance();
            screen.drawBorderedString(g, c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":"
                    + c.get(Calendar.SECOND), 2, y, 0, 16777215);
            y += g.getFont().getHeight();
        }
        if (showFps) {
            screen.drawBorderedString(g, "FPS: " + fps, 2, y, 0, 16777215);
            y += g.getFont().getHeight();
        }
        if (showMemory) {
            Runtime r = Runtime.getRuntime();
            screen.drawBorderedString(g, "MEM: " + r.freeMemory() / 1024 + "/" + r.totalMemory() / 1024 + " KB", 2,
                    y, 0, 16777215);
        }
    }
}
