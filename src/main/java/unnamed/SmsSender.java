/*
 * Sends one text message to a fixed address when run as a Runnable, through the wireless messaging
 * API.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender implements Runnable {
  private final String address;
  private final String payload;

  SmsSender(String address, String content) {
    this.address = address;
    this.payload = content;
  }

  public final void run() {
    try {
      Debug.log("Send SMS: " + this.address + ": " + this.payload);

      // The same address string both opens the message connection and is set as the message's
      // destination. Any exception ends the run without reporting it.
      MessageConnection connection = (MessageConnection) Connector.open(this.address);
      TextMessage textMessage = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
      textMessage.setAddress(this.address);
      textMessage.setPayloadText(this.payload);
      connection.send(textMessage);
    } catch (Exception e) {
    }
  }
}
