/*
 * Stand-in for the JSR-120 (wireless messaging) interface Message: no artifact serves JSR-120, so
 * stubs/ holds just the members the game (SmsSender) calls.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
