import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts, reads its JAD and the settings record, makes the engine and loads the language. */
public class StartTest {

    @Test
    public void startsWithTheLanguageOfTheJad() throws Exception {
        Phone.start("Glu-Locale: fr", "Glu-Softkey-Reverse: true", "Glu-Clock-Speed: 500");
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 5));
        assertTrue(GameCanvas2.engine != null);
        // JOUER at entry 180 shows the French texts were loaded.
        assertEquals("JOUER", GameCanvas2.texts[180]);
        assertTrue(GameCanvas2.frenchLocale);
        assertTrue(GameCanvas2.softkeysReversed);
        // Glu-Clock-Speed is taken from the JAD as is: 500.
        assertEquals(500, GameEngine.clockSpeed);
        // a given locale loads directly: no language list
        assertNull(GameCanvas2.languageFiles);
        Phone.screenshot("brand");
    }
}
