import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 10: a hidden canvas or idle input pauses the game; a key goes on where it was. */
public class PauseTest {

    @Test
    public void pauseKeepsTheQuestionAndItsClock() throws Exception {
        Downloader menu = Phone.startToMainMenu("Glu-Locale: en", "Glu-Clock-Speed: 200", "Glu-Idle-Threshold: 4000");
        Phone.tapItem(menu, 0);
        Screen question = Phone.waitForQuestion();

        // another displayable hides the canvas
        Display.getDisplay(Main.instance).setCurrent(new Form("call"));
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 4));
        int seconds = Timing.timer.seconds;
        assertNull(Phone.player());
        Thread.sleep(2000);
        Display.getDisplay(Main.instance).setCurrent(GameCanvas2.instance);
        Thread.sleep(300);
        assertEquals(4, GameCanvas2.state);
        Phone.screenshot("paused");
        Phone.key(53);
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 100));
        assertSame(question, GameCanvas2.activeScreen);
        assertTrue(Timing.timer.seconds >= seconds - 2);
        assertNotNull(Phone.player());

        // no input for longer than Glu-Idle-Threshold pauses the same way
        Thread.sleep(3000);
        assertEquals(100, GameCanvas2.state);
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 4));
        Phone.key(53);
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 100));
        assertSame(question, GameCanvas2.activeScreen);

        assertEquals(0, Phone.restart(IgnoreNotify.class));
    }

    /** Run by the test above in a new JVM: with Glu-Ignore-Notify a hidden canvas does not pause. */
    public static class IgnoreNotify {

        @Test
        public void hidingIsIgnored() throws Exception {
            Downloader chooser = Phone.startToChooser("Glu-Locale: en", "Glu-Ignore-Notify: true");
            Display.getDisplay(Main.instance).setCurrent(new Form("call"));
            Thread.sleep(1000);
            Display.getDisplay(Main.instance).setCurrent(GameCanvas2.instance);
            Thread.sleep(500);
            assertEquals(100, GameCanvas2.state);
            assertSame(chooser, GameCanvas2.activeScreen);
        }
    }
}
