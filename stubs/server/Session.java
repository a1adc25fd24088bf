/*
 * Stand-in game server (stubs/server): one client connection. It reads frames
 * (byte protocol version 4 | int service | int cmd | int body length | body, big-endian, as the
 * client's MessageQueue writes them) and hands each to GameServer.dispatch; send writes a frame
 * the same way. account is set once the client has logged in.
 */
package server;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public final class Session implements Runnable {
    public static final int PROTOCOL_VERSION = 4;

    private final Socket socket;
    private final DataOutputStream out;
    public Account account;
    /** Service of the request being handled: reply answers on it. */
    private int service;

    Session(Socket socket) throws IOException {
        this.socket = socket;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                in.readByte();
                int svc = in.readInt();
                int cmd = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                synchronized (GameServer.LOCK) {
                    service = svc;
                    GameServer.dispatch(this, svc, cmd, new PacketIn(body));
                }
            }
        } catch (EOFException e) {
            // the client closed the link
        } catch (IOException e) {
            GameServer.log(this, "link error: " + e);
        } finally {
            close();
            synchronized (GameServer.LOCK) {
                GameServer.sessionEnded(this);
            }
        }
    }

    /** Sends a frame on the given service. A session whose link is gone drops it. */
    public synchronized void send(int svc, int cmd, PacketOut body) {
        byte[] data = body == null ? new byte[0] : body.toByteArray();
        try {
            out.writeByte(PROTOCOL_VERSION);
            out.writeInt(svc);
            out.writeInt(cmd);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    /** Answers the request being handled, on its service. */
    public void reply(int cmd, PacketOut body) {
        send(service, cmd, body);
    }

    public int service() {
        return service;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public String toString() {
        return account != null ? account.name + "#" + account.id : socket.getRemoteSocketAddress().toString();
    }
}
