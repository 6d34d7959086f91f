import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A text message reaches the SMS centre stand-in behind sms:// with its number and text. */
public class SmsTest {

    @Test
    public void sendsToTheSmsCentre() throws Exception {
        Phone.start("Glu-Locale: en");
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 5));
        assertTrue(SmsSender.sendSms("+441234567", "QUIZ 1000000"));
        // received is static, so this count holds only while nothing else in this JVM has sent.
        assertEquals(1, org.microemu.cldc.sms.Connection.received.size());
        assertArrayEquals(new String[] {"+441234567", "QUIZ 1000000"},
            (String[]) org.microemu.cldc.sms.Connection.received.elementAt(0));

        assertFalse(SmsSender.sendSms("", "nothing"));
        assertEquals(1, org.microemu.cldc.sms.Connection.received.size());
    }
}
