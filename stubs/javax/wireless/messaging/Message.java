/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves: only the
 * members that SmsSender calls.
 */
package javax.wireless.messaging;

/** A message sent through a MessageConnection. */
public interface Message {
}
