/*
 * Reads frames (protocol version, service id, cmd, body length, body) from NetSender's input and
 * hands each packet to the handler registered for its service, or to the service-0 handler when
 * none is. An end of stream or a read error on the live link drops it and resumes the listener,
 * which takes the player back to the login screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ReceiveLoop implements Runnable {

    public final void run() {
        InputStream source = NetSender.input;
        DataInputStream in = new DataInputStream(source);
        try {
            while (NetSender.connected) {
                in.readByte();
                int serviceId = in.readInt();
                int cmd = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                NetStats.bytesReceived += 13 + body.length;
                BaseHandler handler = (BaseHandler) NetSender.getListeners().get(new Integer(serviceId));
                if (handler == null) {
                    handler = (BaseHandler) NetSender.getListeners().get(new Integer(0));
                }
                // under the screens' lock, as keys and frames run: no reply lands between what a
                // screen sends and what it does next, nor in the middle of a frame
                synchronized (Core.GameCore.instance.screenManager) {
                    handler.dispatch(new Packet(cmd, serviceId, new ByteStream(body)));
                }
            }
        } catch (IOException e) {
            if (NetSender.connected && NetSender.input == source) {
                NetSender.disconnect();
                NetSender.listener.resume();
            }
        }
    }
}
