/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves: only the
 * members that SmsSender calls.
 */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {

    void setPayloadText(String data);
}
