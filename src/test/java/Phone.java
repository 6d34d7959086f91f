import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet in MicroEmulator in this JVM, as a phone with a 360x640 screen, and presses its
 * keys and screen as a user does.
 */
final class Phone {

    /** Starts Main with a JAD of the given extra properties ("Name: value" lines). */
    static void start(String... properties) throws Exception {
        File jad = File.createTempFile("quiz", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Quiz,,Main\nMIDlet-Name: Quiz\nMIDlet-Vendor: Quiz\nMIDlet-Version: 1.0.0\n"
            + "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
        for (String property : properties) {
            out.write(property + "\n");
        }
        out.close();
        // the record stores are files under user.home, a fresh folder for each test JVM
        if (home == null) {
            String given = System.getProperty("quiz.home");
            home = given != null ? new File(given) : Files.createTempDirectory("quiz-home").toFile();
            System.setProperty("user.home", home.getAbsolutePath());
        }
        // 360 and 640 must match the fixed picture size in screenshot.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "360", "640", "Main",
            "--propertiesjad", jad.getAbsolutePath()});
    }

    /**
     * Null until the first start; restart passes it on so the new JVM shares the record stores.
     */
    static File home;

    /** Runs a test class in a new JVM on the same record stores, as the phone restarted; its output goes to target/. */
    static int restart(Class<?> test) throws Exception {
        // Same Java, class path, stores and unlock URL as this JVM; waitFor gives JUnitCore's exit
        // code, 0 when all its tests pass.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
            "-Dquiz.home=" + home, "-Dquiz.url=" + System.getProperty("quiz.url"), "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore",
            test.getName()).redirectErrorStream(true).redirectOutput(new File("target/" + test.getName() + ".log"))
            .start().waitFor();
    }

    /** Starts in English and plays the intro through to the player chooser. */
    static Downloader startToChooser(String... properties) throws Exception {
        start(properties);
        // A wait that times out is not checked here; the caller's next wait or assertion fails
        // instead.
        waitFor(() -> GameCanvas2.state == 5);
        key(-6);
        waitFor(() -> GameCanvas2.state == 2);
        key(53);
        waitFor(() -> GameCanvas2.activeScreen == GameEngine.downloadScreen && GameEngine.downloadScreen.state == 1);
        return GameEngine.downloadScreen;
    }

    /** Starts, names player A in the first slot and opens the main menu. */
    static Downloader startToMainMenu(String... properties) throws Exception {
        Downloader chooser = startToChooser(properties);
        tapItem(chooser, 0);
        // pendingAction 0 marks the name entry open; it is -1 once the entry closes.
        waitFor(() -> TextInput.pendingAction == 0);
        // One press of key 2, read by multi-tap as A.
        type("2");
        key(-6);
        waitFor(() -> GameCanvas2.activeScreen == GameEngine.mainMenu && GameEngine.mainMenu.state == 1);
        return GameEngine.mainMenu;
    }

    /**
     * Waits for an open Downloader other than old to be the active screen, and gives it.
     */
    static Downloader waitForNewScreen(Screen old) throws Exception {
        waitFor(() -> GameCanvas2.activeScreen != old && GameCanvas2.activeScreen instanceof Downloader
            && ((Downloader) GameCanvas2.activeScreen).state == 1);
        return (Downloader) GameCanvas2.activeScreen;
    }

    /** Waits until a question's answers are open, and gives the question. */
    static Downloader waitForQuestion() throws Exception {
        // Until the question and its child exist this throws NullPointerException, which waitFor
        // takes as not yet.
        waitFor(() -> ((Downloader) GameCanvas2.activeScreen).child.state == 1);
        return (Downloader) GameCanvas2.activeScreen;
    }

    /** Waits for the open question and taps the right answer, or a wrong one. */
    static Downloader answer(boolean right) throws Exception {
        Downloader question = waitForQuestion();
        int index = GameCanvas2.engine.currentQuestion.answerIndex;
        // (index + 1) % 4 is always another of the four answers: index 3 gives 0.
        tapItem(question.child, right ? index : (index + 1) % 4);
        return question;
    }

    /** Types with multi-tap: each string is the presses of one key, e.g. "22" for B. */
    static void type(String... presses) throws Exception {
        // A char widens to its code, and '2' is 50, the MIDP code of key 2.
        for (String press : presses) {
            for (char c : press.toCharArray()) {
                key(c);
            }
            // The 800 ms gap lets the letter close before the next group, which may press the same
            // key.
            Thread.sleep(800);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to ten seconds for the condition. */
    static boolean waitFor(Condition condition) throws Exception {
        // Gives false after 10 s rather than throwing; callers assert the result where it matters.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return true;
                }
            } catch (NullPointerException e) {
                // not there yet
            }
            Thread.sleep(50);
        }
        return false;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void key(int code) throws Exception {
        display().keyPressed(code);
        Thread.sleep(150);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        Thread.sleep(200);
        display().pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** Taps the middle of a menu item once the menu is open. */
    static void tapItem(Downloader menu, int index) throws Exception {
        // Waits for y > 0, the item laid out; before that its position would not be where it is
        // drawn.
        waitFor(() -> menu.state == 1 && menu.items[index].y > 0);
        // The middle of the item: one at y 100 and 40 high is tapped at y 120.
        tap(menu.items[index].x + menu.items[index].width / 2, menu.items[index].y + menu.items[index].height / 2);
    }

    /** The music player, set while the music is on (its start fails without a sound device). */
    static Object player() throws Exception {
        // player is a private static field of MusicPlayer, so it is read by reflection with no
        // instance.
        java.lang.reflect.Field field = MusicPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return field.get(null);
    }

    /** Gives the screen a new size, as the phone turned. */
    static void resize(int width, int height) throws Exception {
        org.microemu.device.j2se.J2SEDeviceDisplay screen =
            (org.microemu.device.j2se.J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
        org.microemu.device.impl.Rectangle size = new org.microemu.device.impl.Rectangle(0, 0, width, height);
        screen.setDisplayRectangle(size);
        screen.setDisplayPaintable(size);
        display().sizeChanged();
        Thread.sleep(300);
    }

    /** Paints the canvas and writes it to target/screens/name.png. */
    static void screenshot(String name) throws Exception {
        // Always 360x640, whatever size resize has set; the ARGB array is read as rows of 360.
        Image image = Image.createImage(360, 640);
        display().paint(image.getGraphics());
        int[] argb = ((J2SEMutableImage) image).getData();
        BufferedImage picture = new BufferedImage(360, 640, BufferedImage.TYPE_INT_ARGB);
        picture.setRGB(0, 0, 360, 640, argb, 0, 360);
        new File("target/screens").mkdirs();
        ImageIO.write(picture, "png", new File("target/screens/" + name + ".png"));
    }
}
