/*
 * Starts with no locale property, so the two-entry language list shows first; picking the second
 * loads the French texts, and the list is cleared once the game reaches state 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Without Glu-Locale the language list comes first, and the language chosen is loaded. */
public class LanguageTest {

    @Test
    public void choosesTheSecondLanguage() throws Exception {
        Phone.start();
        assertTrue(Phone.waitFor(() -> GameCanvas2.engine.languageMenu != null && GameCanvas2.activeScreen == GameCanvas2.engine.languageMenu));
        Downloader list = GameCanvas2.engine.languageMenu;
        assertEquals(2, list.items.length);
        assertEquals("FRAN\u00c7AIS", list.items[1].lines[0]);
        assertEquals("PLAY", GameCanvas2.texts[180]);
        Phone.screenshot("language");
        Phone.tapItem(list, 1);
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 5));
        assertEquals("JOUER", GameCanvas2.texts[180]);
        assertNull(GameCanvas2.engine.languageMenu);
    }
}
