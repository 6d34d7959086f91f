/*
 * Stand-in for the phone's SMS centre behind sms:// in MicroEmulator, which opens a scheme through
 * the class org.microemu.cldc.<scheme>.Connection. A message sent here is kept, with its number
 * and text, in Connection.received.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    /** Every message received: a String[] of the number and the text. */
    public static final Vector received = new Vector();

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = new Connection();
        // name is sms://number
        connection.number = name.substring(name.indexOf("//") + 2);
        return connection;
    }

    /**
     * Type is ignored here; WMA makes binary messages too and refuses unknown types.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (number == null) {
            throw new IOException("connection closed");
        }
        received.addElement(new String[] {number, ((Text) message).text});
    }

    public void close() {
        number = null;
    }

    private static final class Text implements TextMessage {

        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
