package play;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.PacketIn;
import server.PacketOut;
import unnamed.StringCodec;

/**
 * A second player for the tests: a plain socket client of the stand-in server that speaks the
 * game's frame (byte 4 | int service | int cmd | int length | body) and field codec, and keeps
 * every frame it receives.
 */
public final class Peer implements AutoCloseable {
    /** One frame received. */
    public static final class Frame {
        public final int service, cmd;
        public final PacketIn body;

        Frame(int service, int cmd, byte[] body) {
            this.service = service;
            this.cmd = cmd;
            this.body = new PacketIn(body);
        }
    }

    private final Socket socket;
    private final DataOutputStream out;
    private final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<>();

    public Peer() throws IOException {
        socket = new Socket("127.0.0.1", Game.gamePort);
        out = new DataOutputStream(socket.getOutputStream());
        Thread reader = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    in.readByte();
                    int service = in.readInt();
                    int cmd = in.readInt();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    frames.add(new Frame(service, cmd, body));
                }
            } catch (IOException e) {
                // link closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Registers (if new), logs in and creates a character: the peer is then a player in the world. */
    public static Peer player(String name) throws Exception {
        Peer p = new Peer();
        p.send(13, 2, new PacketOut().writeString(StringCodec.encode(name)).writeString(StringCodec.encode("pw" + name))
                .writeString(name).writeByte(0).writeString("").writeString("1.0.0").writeString("").writeString("")
                .writeString("").writeString("").writeString(""));
        p.await(-2, -3);
        p.send(13, 1, new PacketOut().writeString(StringCodec.encode(name)).writeString(StringCodec.encode("pw" + name))
                .writeInt(1).writeString("").writeInt(9554));
        p.await(-5);
        p.send(1, 7, new PacketOut().writeInt(1).writeInt(0).writeInt(0).writeInt(0).writeInt(0).writeInt(0));
        p.await(-7);
        return p;
    }

    public synchronized void send(int service, int cmd, PacketOut body) throws IOException {
        byte[] data = body == null ? new byte[0] : body.toByteArray();
        out.writeByte(4);
        out.writeInt(service);
        out.writeInt(cmd);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    /** The next frame with one of the given commands (others before it are dropped). */
    public Frame await(int... cmds) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Frame f = frames.poll(100, TimeUnit.MILLISECONDS);
            if (f != null) {
                for (int c : cmds) {
                    if (f.cmd == c) {
                        return f;
                    }
                }
            }
        }
        throw new AssertionError("peer got none of " + java.util.Arrays.toString(cmds));
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
