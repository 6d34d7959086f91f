import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The brand images, the title screen with its loading bar and prompt, then the player chooser. */
public class IntroTest {

    @Test
    public void introReachesThePlayerChooser() throws Exception {
        Phone.start("Glu-Locale: en");
        // State 5 shows the brand images; the soft key skips them to the title, state 2.
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 5));
        Phone.key(-6);
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 2));
        // The pause gives the loading bar time to move before the screenshot.
        Thread.sleep(1000);
        Phone.screenshot("title");
        // Key 5 leaves the title for the player chooser.
        Phone.key(53);
        assertTrue(Phone.waitFor(() -> GameCanvas2.activeScreen == GameEngine.downloadScreen && GameEngine.downloadScreen.state == 1));
        Phone.screenshot("players");
    }
}
