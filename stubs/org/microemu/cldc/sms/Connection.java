/*
 * Billing stand-in for premium SMS: MicroEmulator opens "sms://..." through this class
 * (Connector.open loads org.microemu.cldc.<scheme>.Connection). Nothing is sent and nothing is
 * paid: send() logs the message and throws IOException, so no purchase is ever credited.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String name;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection c = new Connection();
        c.name = name;
        return c;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        Text t = (Text) message;
        System.out.println("SMS stand-in (" + name + "): to " + t.address + ": " + t.payload + " -> unpaid");
        throw new IOException("SMS stand-in: not sent, unpaid");
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
