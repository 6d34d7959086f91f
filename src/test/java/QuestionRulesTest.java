import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules of play: the cheat overlay toggles once a tap, and a clock that runs out is a wrong answer. */
public class QuestionRulesTest {

    @Test
    public void overlayTogglesAndTheClockRunsOut() throws Exception {
        Downloader menu = Phone.startToMainMenu("Glu-Locale: en", "Glu-Cheats-Enable: true", "Glu-Clock-Speed: 150");
        Phone.tapItem(menu, 0);
        Screen question = Phone.waitForQuestion();
        // Each tap toggles the overlay once; two taps leave it off.
        Phone.tap(5, 5);
        assertTrue(GameEngine.showAnswers);
        Phone.screenshot("cheats");
        Phone.tap(5, 5);
        assertFalse(GameEngine.showAnswers);
        // Below 30 shows the clock is counting down.
        assertTrue(Timing.timer.seconds < 30);

        // With no answer the clock runs out, and that counts as wrong: nothing taken home.
        Downloader end = Phone.waitForNewScreen(question);
        assertTrue(String.join(" ", end.items[0].lines).endsWith("YOU TAKE HOME 0."));
        assertEquals(0, Timing.timer.seconds);
        assertFalse(Downloader.overlayVisible);
    }
}
