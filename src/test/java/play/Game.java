package play;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;

/**
 * Runs the game as a player runs it: the stand-in server on free ports, MicroEmulator headless
 * (240×320, record stores in memory) with the project's JAD pointed at those ports, and keys
 * pressed on the game's canvas. The game's classes live in MicroEmulator's MIDlet class loader,
 * so a test reaches them by reflection. Each test class runs in its own JVM (pom: reuseForks).
 */
public final class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static int gamePort, httpPort;
    private static ClassLoader loader;

    /** Starts the stand-in server and the game; returns when the login screen (20) is up. */
    public static void start() throws Exception {
        if (loader != null) {
            return;
        }
        gamePort = freePort();
        httpPort = freePort();
        Thread serverThread = new Thread(() -> {
            try {
                server.GameServer.main(new String[]{"" + gamePort, "" + httpPort});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serverThread.setDaemon(true);
        serverThread.start();
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            for (String line : java.nio.file.Files.readAllLines(new File("game.jad").toPath())) {
                if (line.startsWith("Game-Port:")) {
                    line = "Game-Port: " + gamePort;
                } else if (line.startsWith("Game-Http:")) {
                    line = "Game-Http: http://127.0.0.1:" + httpPort;
                }
                w.write(line + "\n");
            }
        }
        System.setProperty("java.awt.headless", "true");
        Thread emulator = new Thread(() -> {
            try {
                org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--resizableDevice", "240", "320",
                        "Core.GMain", "--propertiesjad", jad.getPath()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        until("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null, 20000);
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        until("the game canvas", () -> sget("Core.GameCore", "instance") != null, 10000);
        waitScreen(20);
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // ---- keys (MIDP key codes; a character's code types it) ----

    public static void press(int code) throws Exception {
        key("keyPressed", code);
        Thread.sleep(60);
        key("keyReleased", code);
        Thread.sleep(60);
    }

    /** Holds a key for ms milliseconds (the walking keys are polled each frame). */
    public static void hold(int code, long ms) throws Exception {
        key("keyPressed", code);
        Thread.sleep(ms);
        key("keyReleased", code);
        Thread.sleep(60);
    }

    public static void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            press(text.charAt(i));
        }
    }

    private static void key(String method, int code) throws Exception {
        Object canvas = sget("Core.GameCore", "instance");
        Method m = find(canvas.getClass(), method, 1);
        m.setAccessible(true);
        m.invoke(canvas, code);
    }

    // ---- the login screen (20) ----

    /** Types name and password into the login form and presses fire. */
    public static void login(String name, String password) throws Exception {
        Object[] fields = (Object[]) get(current(), "fields");
        call(fields[0], "setText", "");
        call(fields[1], "setText", "");
        while (((Number) get(current(), "focus")).intValue() != 0) {
            press(UP);
        }
        type(name);
        press(DOWN);
        type(password);
        press(FIRE);
    }

    /** Registers through the login screen's menu (left soft key, "Đăng ký", fill the form, fire). */
    public static void register(String name, String password) throws Exception {
        press(SOFT_LEFT);
        press(DOWN);
        press(FIRE);
        type(name);
        press(DOWN);
        type(password);
        press(FIRE);
    }

    /** A new account with a character, on the zone map (21). */
    public static void newPlayer(String name) throws Exception {
        register(name, "pw" + name);
        until("registration", () -> !Boolean.TRUE.equals(get(current(), "registering")), 10000);
        press(FIRE);
        login(name, "pw" + name);
        waitScreen(18);
        press(FIRE);
        waitScreen(21);
    }

    // ---- what the game shows ----

    public static int screen() throws Exception {
        Object manager = get(sget("Core.GameCore", "instance"), "screenManager");
        // under the manager's lock: a switch sets the screen before its init() has run
        synchronized (manager) {
            return ((Number) call(manager, "getScreenId")).intValue();
        }
    }

    public static Object current() throws Exception {
        return get(get(sget("Core.GameCore", "instance"), "screenManager"), "currentScreen");
    }

    public static void waitScreen(int id) throws Exception {
        until("screen " + id, () -> screen() == id, 15000);
    }

    /** Waits until test holds: it is asked under the screens' lock, as the game's threads see their state between two packets, frames or keys. */
    public static void until(String what, Callable<Boolean> test, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                if (Boolean.TRUE.equals(ask(test))) {
                    return;
                }
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Runs job on a thread of its own: fails if it throws, or if it has not ended within ms (a loop that never ends). */
    public static void within(String what, long ms, Callable<?> job) throws Exception {
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                job.call();
            } catch (Throwable e) {
                failure[0] = e.getCause() != null ? e.getCause() : e;
            }
        });
        thread.setDaemon(true);
        thread.start();
        thread.join(ms);
        if (thread.isAlive()) {
            throw new AssertionError(what + ": not ended within " + ms + " ms");
        }
        if (failure[0] != null) {
            throw new AssertionError(what + " failed", failure[0]);
        }
    }

    private static Boolean ask(Callable<Boolean> test) throws Exception {
        Object core = loader == null ? null : sget("Core.GameCore", "instance");
        if (core == null) {
            return test.call();
        }
        synchronized (get(core, "screenManager")) {
            return test.call();
        }
    }

    // ---- reflection into the MIDlet class loader ----

    public static Class<?> cls(String name) throws Exception {
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    /** A static field of a game class ("GameScreen" is unnamed.GameScreen). */
    public static Object sget(String cls, String field) throws Exception {
        return field(cls(cls), field).get(null);
    }

    public static void sset(String cls, String field, Object value) throws Exception {
        field(cls(cls), field).set(null, value);
    }

    public static Object get(Object obj, String field) throws Exception {
        return field(obj.getClass(), field).get(obj);
    }

    /** Calls a method by name and argument count on an object, or a static one on a class. */
    public static Object call(Object target, String method, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        Method m = find(c, method, args.length);
        if (m == null) {
            throw new NoSuchMethodException(c.getName() + "." + method);
        }
        m.setAccessible(true);
        return m.invoke(target instanceof Class ? null : target, args);
    }

    public static Object scall(String cls, String method, Object... args) throws Exception {
        return call(cls(cls), method, args);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    private static Method find(Class<?> c, String name, int argc) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == argc) {
                    return m;
                }
            }
        }
        return null;
    }
}
