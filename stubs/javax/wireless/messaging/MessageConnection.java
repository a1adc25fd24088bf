/*
 * Stand-in for the JSR-120 (wireless messaging) interface MessageConnection: just the members the
 * game (SmsSender) calls. The host's implementation is org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
