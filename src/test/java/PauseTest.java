import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** A hidden canvas or a held-up game loop pauses the game; a key goes on where it was. */
public class PauseTest {

    /**
     * Hiding the canvas pauses, showing it again does not resume, and key 5 resumes on the same
     * question with its clock.
     */
    @Test
    public void pauseKeepsTheQuestionAndItsClock() throws Exception {
        Downloader menu = Phone.startToMainMenu("Glu-Locale: en", "Glu-Clock-Speed: 300", "Glu-Idle-Threshold: 1000");
        Phone.tapItem(menu, 0);
        Screen question = Phone.waitForQuestion();

        // another displayable hides the canvas
        GameCanvas2.instance.switchDisplayable(new Form("call"));
        // Polled rather than asserted at once, because the pause is reached on the game's own
        // thread.
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 4));
        int seconds = Timing.timer.seconds;
        assertNull(Phone.player());
        Thread.sleep(2000);
        GameCanvas2.instance.switchDisplayable(GameCanvas2.instance);
        // Showing the canvas again does not resume by itself; only the key below does.
        Thread.sleep(300);
        assertEquals(4, GameCanvas2.state);
        Phone.screenshot("paused");
        // 53 is the MIDP code of key 5.
        Phone.key(53);
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 100));
        assertSame(question, GameCanvas2.activeScreen);
        // The clock counts down, so it may have lost only the seconds run before the pause and
        // after the key, not the 2 s hidden.
        assertTrue(Timing.timer.seconds >= seconds - 2);
        assertNotNull(Phone.player());

        // a loop that runs on without input for longer than Glu-Idle-Threshold does not pause
        Thread.sleep(2000);
        // No input for 2 s, twice the 1000 ms threshold, and the state is unchanged.
        assertEquals(100, GameCanvas2.state);
        // one frame held up for longer than that (the phone kept the event thread) pauses the same way
        Display.getDisplay(Main.instance).callSerially(() -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        });
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 4));
        Phone.key(53);
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 100));
        assertSame(question, GameCanvas2.activeScreen);

        // JUnitCore exits with 0 only when every test of the class passed.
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
