/*
 * Stand-in for the JSR-120 (wireless messaging) interface TextMessage: just the member the game
 * (SmsSender) calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
