/*
 * Starts with Glu-Demo-Enabled and puts two records in WWTBAM7 while the brand screen (state 5)
 * shows. It then goes through the title (state 2) with key 5 (code 53) to the main menu. Last it
 * checks the cursor, the TRIAL profile and that one record is left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The trial's caption, wiped store, TRIAL profile and menu cursor. */
public class TrialTest {

    @Test
    public void trialStartsOnTheMenuAsTrial() throws Exception {
        Phone.start("Glu-Locale: en", "Glu-Demo-Enabled: true");
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 5));
        assertTrue(Timing.isTrial());
        // These records go in before the soft key, so the trial's way to the menu finds two of
        // them and leaves one.
        RecordStore store = RecordStore.openRecordStore("WWTBAM7", true);
        store.addRecord(new byte[] {1}, 0, 1);
        store.addRecord(new byte[] {2}, 0, 1);
        store.closeRecordStore();
        Phone.key(-6);
        assertTrue(Phone.waitFor(() -> GameCanvas2.state == 2));
        Thread.sleep(300);
        Phone.screenshot("trial-title");
        Phone.key(53);
        assertTrue(Phone.waitFor(() -> GameCanvas2.activeScreen == GameEngine.mainMenu && GameCanvas2.state == 100));
        assertSame(GameEngine.mainMenu, GameCanvas2.activeScreen);
        assertEquals("HELP", GameEngine.mainMenu.items[GameEngine.mainMenu.selectedIndex].lines[0]);
        assertEquals("TRIAL", Profile.names[Profile.current]);
        store = RecordStore.openRecordStore("WWTBAM7", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
