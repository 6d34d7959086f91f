/*
 * Walks the main menu with the English texts. In settings, music is toggled off and on and checked
 * through the phone's player. Help is scrolled a line down and back up, and about is left and
 * shown again. Exit must stop the canvas loop and leave the settings record on disk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The main menu, the music setting, help and about, and exit. */
public class MenuTest {

    @Test
    public void menuLeadsToSettingsHelpAboutAndExit() throws Exception {
        Downloader menu = Phone.startToMainMenu("Glu-Locale: en");
        assertEquals("PLAY", menu.items[0].lines[0]);
        assertEquals("EXIT", menu.items[5].lines[0]);
        Phone.screenshot("main-menu");
        // Reaching the main menu has already started a player.
        assertNotNull(Phone.player());

        // settings: the music option turns the music off and on again
        Phone.tapItem(menu, 1);
        Downloader settings = Phone.waitForNewScreen(menu);
        assertEquals("MUSIC ON", settings.items[0].lines[0]);
        Phone.tapItem(settings, 0);
        // Each toggle is awaited until the label changes and the settings list is back in state 1.
        assertTrue(Phone.waitFor(() -> settings.items[0].lines[0].equals("MUSIC OFF") && settings.state == 1));
        assertFalse(GameCanvas2.soundEnabled);
        assertNull(Phone.player());
        Phone.tapItem(settings, 0);
        assertTrue(Phone.waitFor(() -> settings.items[0].lines[0].equals("MUSIC ON") && settings.state == 1));
        assertNotNull(Phone.player());
        Phone.key(-7);
        assertTrue(Phone.waitFor(() -> GameCanvas2.activeScreen == menu && menu.state == 1));

        // help scrolls with up and down and is left with a soft key
        Phone.tapItem(menu, 2);
        Downloader help = Phone.waitForNewScreen(menu);
        assertSame(GameEngine.screenHelp, help);
        // The help text has more lines than fit, so it can scroll.
        assertTrue(help.items[0].lines.length > help.items[0].visibleLines);
        // Keys 56 and 50 are the keypad 8 and 2 codes, moving the first visible line down and back
        // up.
        Phone.key(56);
        assertTrue(Phone.waitFor(() -> help.items[0].firstLine == 1));
        Phone.screenshot("help");
        Phone.key(50);
        assertTrue(Phone.waitFor(() -> help.items[0].firstLine == 0));
        Phone.key(-7);
        assertTrue(Phone.waitFor(() -> GameCanvas2.activeScreen == menu && menu.state == 1));

        Phone.tapItem(menu, 3);
        Downloader about = Phone.waitForNewScreen(menu);
        assertTrue(about.items[0].lines[0].startsWith("QUIZ 1.0"));
        Phone.key(-6);
        assertTrue(Phone.waitFor(() -> GameCanvas2.activeScreen == menu && menu.state == 1));
        // a dialog shown again with a message keeps its text where it was
        int textTop = about.items[0].y;
        about.showMessage(null, GameCanvas2.texts[187], GameCanvas2.engine);
        assertEquals(textTop, about.items[0].y);

        // exit ends the loop and saves the settings record
        Phone.tapItem(menu, 5);
        assertTrue(Phone.waitFor(() -> !GameCanvas2.running));
        // The emulator keeps its record stores under .microemulator in the home directory; the
        // test waits until a file whose name contains the given name appears there.
        assertTrue(Phone.waitFor(() -> new File(Phone.home, ".microemulator").exists()
            && find(new File(Phone.home, ".microemulator"), "WWTBAM7")));
    }

    private static boolean find(File dir, String name) {
        // Searches depth first: a match is any entry whose name contains the given name, or any
        // match inside a subdirectory.
        for (File file : dir.listFiles()) {
            if (file.getName().contains(name) || file.isDirectory() && find(file, name)) {
                return true;
            }
        }
        return false;
    }
}
