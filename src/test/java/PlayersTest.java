import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Players are named with multi-tap, refused when the name exists, and kept across a restart. */
public class PlayersTest {

    @Test
    public void namesAPlayerAndKeepsIt() throws Exception {
        Downloader chooser = Phone.startToChooser("Glu-Locale: en");
        assertEquals("EMPTY SLOT", chooser.items[0].lines[0]);
        Phone.tapItem(chooser, 0);
        Phone.waitFor(() -> TextInput.pendingAction == 0);
        // A, B and S: one, two and four presses.
        Phone.type("2", "22", "7777");
        Phone.screenshot("name-entry");
        Phone.key(-6);
        assertSame(GameEngine.mainMenu, waitForScreen(GameEngine.mainMenu));
        assertEquals("ABS", Profile.names[0]);
        assertEquals(-1, TextInput.pendingAction);

        // the same name again, from the menu's players item, is refused and the entry stays open
        Phone.tapItem(GameEngine.mainMenu, 4);
        // The menu makes a new chooser, so this waits for one other than the first.
        Downloader again = waitForChooser(chooser);
        // Slot 1 is empty; the name typed there clashes with ABS in slot 0.
        Phone.tapItem(again, 1);
        Phone.waitFor(() -> TextInput.pendingAction == 0);
        Phone.type("2", "22", "7777");
        Phone.key(-6);
        Phone.waitFor(() -> GameCanvas2.activeScreen != again);
        // The message replaces the entry while pendingAction stays 0, so the entry is still open.
        assertTrue(((Downloader) GameCanvas2.activeScreen).items[0].lines[0].startsWith("THAT NAME EXISTS"));
        assertEquals(0, TextInput.pendingAction);
        Phone.screenshot("name-exists");

        // delete on the empty field leaves the entry, back to the chooser
        Phone.key(-7);
        assertSame(again, waitForScreen(again));
        assertEquals(-1, TextInput.pendingAction);
        assertEquals("EMPTY SLOT", Profile.names[1]);

        // a slot past the end of a store is written at its own record, after empty ones
        GameCanvas2.writeRecordAt("slots", 2, new byte[] {7});
        assertArrayEquals(new byte[] {7}, GameCanvas2.readRecordAt("slots", 2));

        // after a restart the name is read back from the record store
        Phone.tapItem(again, 0);
        assertSame(GameEngine.mainMenu, waitForScreen(GameEngine.mainMenu));
        Phone.tapItem(GameEngine.mainMenu, 5);
        // The game must have stopped before the new JVM reads the same stores.
        Phone.waitFor(() -> !GameCanvas2.running);
        assertEquals(0, Phone.restart(AfterRestart.class));
    }

    /** Run by the test above in a new JVM. */
    public static class AfterRestart {

        @Test
        public void theNameIsReadBack() throws Exception {
            Downloader chooser = Phone.startToChooser("Glu-Locale: en");
            assertEquals("ABS", chooser.items[0].lines[0]);
            assertEquals("EMPTY SLOT", chooser.items[1].lines[0]);
        }
    }

    private static Screen waitForScreen(Screen screen) throws Exception {
        Phone.waitFor(() -> GameCanvas2.activeScreen == screen);
        return GameCanvas2.activeScreen;
    }

    private static Downloader waitForChooser(Downloader old) throws Exception {
        // The chooser must be a new object, not the one the first test used.
        Phone.waitFor(() -> GameEngine.downloadScreen != old && GameCanvas2.activeScreen == GameEngine.downloadScreen);
        assertNotSame(old, GameEngine.downloadScreen);
        return GameEngine.downloadScreen;
    }
}
