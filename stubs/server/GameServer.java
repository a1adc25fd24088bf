/*
 * The stand-in game server: not the game's real server (which is not rebuilt) but a plain Java SE 8
 * program that lets the client run and be tested on this machine. Start it with
 * `mvn -q compile exec:exec@server`. It listens on 127.0.0.1:16800 for the game's frames and
 * serves HTTP on 127.0.0.1:16880 (the server list, /server.txt).
 *
 * The core (this file, Session, PacketIn, PacketOut, Account, AccountService) frames and
 * dispatches: each request goes to the handler registered for its service and command with on();
 * a request with no handler is logged and dropped. Every reply is built from the request and the
 * server's state. State is kept in memory and touched only under LOCK (every handler runs under
 * it; a timer that changes state must take it too). An area adds its own file beside these with a
 * static install() that registers its handlers (and, if it needs them, session-end listeners and
 * HTTP paths), and one install() line in main.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class GameServer {
    public static final String HOST = "127.0.0.1";
    public static final int GAME_PORT = 16800;
    public static final int HTTP_PORT = 16880;

    /** One request handler: reads the body and answers through the session. */
    public interface Handler {
        void handle(Session s, PacketIn in) throws IOException;
    }

    public static final Object LOCK = new Object();
    /** Accounts by login name. */
    public static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Sessions with a live link. */
    public static final List<Session> sessions = new ArrayList<>();

    private static final Map<Long, Handler> handlers = new HashMap<>();
    private static final List<Consumer<Session>> endListeners = new ArrayList<>();
    private static final List<Consumer<Session>> loginListeners = new ArrayList<>();
    private static final Map<String, Supplier<byte[]>> httpPaths = new LinkedHashMap<>();
    private static int nextAccountId = 1000;
    /** This server's HTTP address, e.g. http://127.0.0.1:16880 (set when it starts). */
    public static String httpBase;

    /** Optional arguments: game port, HTTP port (the tests start it on free ports). */
    public static void main(String[] args) throws IOException {
        AccountService.install();
        ZoneService.install();
        ShopService.install();
        WheelService.install();
        GroupService.install();
        SmsService.install();
        MapService.install();
        FishingService.install();
        FarmService.install();
        GamesService.install();
        PlayerService.install();
        serve(args.length > 0 ? Integer.parseInt(args[0]) : GAME_PORT, args.length > 1 ? Integer.parseInt(args[1]) : HTTP_PORT);
    }

    private static void serve(int gamePort, int httpPort) throws IOException {
        httpBase = "http://" + HOST + ":" + httpPort;
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        http.createContext("/", exchange -> {
            Supplier<byte[]> content = httpPaths.get(exchange.getRequestURI().getPath());
            byte[] body;
            synchronized (LOCK) {
                body = content == null ? null : content.get();
            }
            System.out.println("[http] GET " + exchange.getRequestURI().getPath() + (body == null ? " 404" : ""));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
        http.start();

        try (ServerSocket server = new ServerSocket(gamePort, 50, InetAddress.getByName(HOST))) {
            System.out.println("Stand-in game server: game " + HOST + ":" + gamePort + ", http " + HOST + ":" + httpPort);
            while (true) {
                Socket socket = server.accept();
                Session session = new Session(socket);
                synchronized (LOCK) {
                    sessions.add(session);
                }
                log(session, "connected");
                new Thread(session, "session " + socket.getPort()).start();
            }
        }
    }

    /** Registers the handler of one command of one service; two areas may not claim the same. */
    public static void on(int service, int cmd, Handler handler) {
        if (handlers.put(key(service, cmd), handler) != null) {
            throw new IllegalStateException("two handlers for " + service + "/" + cmd);
        }
    }

    /** Called under LOCK with the session that has ended (before it leaves sessions). */
    public static void onSessionEnd(Consumer<Session> listener) {
        endListeners.add(listener);
    }

    /** Called under LOCK with the session that has just logged in (after -5 and -6): pushes that follow a login. */
    public static void onLogin(Consumer<Session> listener) {
        loginListeners.add(listener);
    }

    static void loggedIn(Session s) {
        for (Consumer<Session> listener : loginListeners) {
            listener.accept(s);
        }
    }

    /** Serves a path over HTTP; the content is made under LOCK for each request. */
    public static void serve(String path, Supplier<byte[]> content) {
        httpPaths.put(path, content);
    }

    static void dispatch(Session s, int service, int cmd, PacketIn in) {
        Handler handler = handlers.get(key(service, cmd));
        if (handler == null) {
            log(s, "no handler for " + service + "/" + cmd);
            return;
        }
        log(s, service + "/" + cmd);
        try {
            handler.handle(s, in);
        } catch (IOException | RuntimeException e) {
            log(s, service + "/" + cmd + " failed: " + e);
        }
    }

    static void sessionEnded(Session s) {
        for (Consumer<Session> listener : endListeners) {
            listener.accept(s);
        }
        sessions.remove(s);
        if (s.account != null && s.account.session == s) {
            s.account.session = null;
            s.account.stopPlay();
        }
        log(s, "disconnected");
    }

    public static Account createAccount(String name, String password) {
        Account account = new Account(nextAccountId++, name, password);
        accounts.put(name, account);
        return account;
    }

    public static Account findAccount(int id) {
        for (Account a : accounts.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** Sends a frame to every logged-in session but except (which may be null). */
    public static void broadcast(Session except, int service, int cmd, PacketOut body) {
        for (Session s : sessions) {
            if (s != except && s.account != null) {
                s.send(service, cmd, body);
            }
        }
    }

    public static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** An image as PNG bytes (the item images the client caches). */
    public static byte[] png(java.awt.image.BufferedImage img) {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    public static void log(Session s, String text) {
        System.out.println("[" + s + "] " + text);
    }

    private static long key(int service, int cmd) {
        return ((long) service << 32) | (cmd & 0xFFFFFFFFL);
    }
}
