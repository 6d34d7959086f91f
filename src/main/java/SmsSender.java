import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Utilities for sending outbound SMS messages via the
 * MessageConnection API.
 */
public final class SmsSender {

    // ---------------------------------------------------------------
    // Shared mutable state
    // ---------------------------------------------------------------

    /** Result flag — true when the message was sent. */
    private static boolean sent = false;

    /**
     * Single connection slot reused across calls; a connection left
     * open by a failed call is closed by the next one.
     */
    private static MessageConnection connection = null;

    // ---------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------

    /**
     * Send a text message to the given number.
     *
     * @param destination  the destination number
     * @param payloadText  the SMS body
     * @return true if the message was sent; false for an empty destination
     * @throws IOException if opening, sending or closing fails
     */
    public static boolean sendSms(String destination, String payloadText) throws IOException {

        // Cleared first, so an empty destination or a thrown failure never reports an earlier
        // success.
        sent = false;

        // An empty destination returns false without opening a connection; a null one throws
        // NullPointerException.
        if (destination.length() > 0) {

            try {
                // Close any lingering connection from a prior call
                if (connection != null) {
                    // A connection left open when an earlier send threw is closed here before the
                    // new one opens.
                    connection.close();
                    connection = null;
                }

                // Open a new outbound SMS connection
                connection = (MessageConnection) Connector.open(
                        "sms://" + destination);

                // Allocate a text message and set the payload
                TextMessage message = (TextMessage)
                        connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(payloadText);

                connection.send(message);

                // If send throws, this close is skipped and the connection stays in the static
                // slot for the next call.
                connection.close();
                connection = null;

                // Set only after both send and close succeed.
                sent = true;

            } catch (IllegalArgumentException iae) {
                throw iae;
            } catch (Exception ioe) {
                throw ioe;
            }
        }

        return sent;
    }
}
