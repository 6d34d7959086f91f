import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A screen wider than tall shows the rotate lines; upright again the game goes on. */
public class LandscapeTest {

    @Test
    public void rotateLinesThenBackWhereItWas() throws Exception {
        Downloader chooser = Phone.startToChooser("Glu-Locale: en");
        // A screen wider than tall turns on landscape.
        Phone.resize(640, 360);
        assertTrue(GameCanvas2.inLandscape);
        Phone.screenshot("landscape");
        // keys do nothing while the phone lies on its side
        Phone.key(53);
        assertTrue(GameCanvas2.inLandscape);

        Phone.resize(360, 640);
        assertTrue(!GameCanvas2.inLandscape);
        Phone.key(53);
        // Upright again, the same chooser is still the active screen.
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 100));
        assertSame(chooser, GameCanvas2.activeScreen);
        Phone.tapItem(chooser, 0);
        // Tapping an empty slot opens the name entry.
        assertTrue(Phone.waitFor(() -> TextInput.pendingAction == 0));
        // Text 274 is the rotate line shown in landscape.
        assertEquals("PLEASE TURN", GameCanvas2.texts[274]);
    }
}
