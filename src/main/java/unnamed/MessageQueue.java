/*
 * Outgoing packets in the order they were queued. Its run is the send loop: it writes each packet
 * as one frame (protocol version, service id, cmd, body length, body) to NetSender's output, and
 * ends when the link it started on is gone.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

final class MessageQueue implements Runnable {
    private final Vector items = new Vector();

    MessageQueue() {
    }

    final synchronized void add(Packet packet) {
        this.items.addElement(packet);
        this.notifyAll();
    }

    static Vector getItems(MessageQueue queue) {
        return queue.items;
    }

    private synchronized Packet next(DataOutputStream out) throws InterruptedException {
        while (this.items.isEmpty() && NetSender.getOutput() == out) {
            this.wait(500);
        }
        if (NetSender.getOutput() != out) {
            return null;
        }
        Packet packet = (Packet) this.items.elementAt(0);
        this.items.removeElementAt(0);
        return packet;
    }

    public final void run() {
        DataOutputStream out = NetSender.getOutput();
        try {
            Packet packet;
            while (out != null && (packet = this.next(out)) != null) {
                ByteStream body = packet.getStream();
                out.writeByte(NetSender.getProtocolVersion());
                out.writeInt(packet.getServiceId());
                out.writeInt(packet.getOpcode());
                out.writeInt(body.getLength());
                out.write(body.getBuffer(), 0, body.getLength());
                out.flush();
                NetStats.bytesSent += 13 + body.getLength();
            }
        } catch (InterruptedException e) {
        } catch (IOException e) {
            // A write error on the live link drops it and takes the player back to the login screen.
            if (NetSender.connected && NetSender.getOutput() == out) {
                NetSender.disconnect();
                NetSender.listener.resume();
            }
        }
    }
}
