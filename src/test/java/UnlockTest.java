import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The unlock check against the stand-in server, which refuses; failures stop the game too. */
public class UnlockTest {

    @Test
    public void refusalAndErrorStopTheGame() throws Exception {
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = UnlockServer.start(0);
        String url = "GLU-unlock-status-URL: http://127.0.0.1:" + server.getAddress().getPort() + "/status";
        // Kept as a system property so restart hands the same URL to the new JVM.
        System.setProperty("quiz.url", url);
        Phone.start("Glu-Locale: en", url);
        assertTrue(Phone.waitFor(() -> GameCanvas2.activeScreen instanceof Downloader
            && ((Downloader) GameCanvas2.activeScreen).state == 1));
        // The server answers 0, a refusal, until a test sets another answer.
        assertEquals(UnlockStatus.STATE_EXPIRED, UnlockStatus.status);
        assertEquals("THIS COPY IS NOT UNLOCKED.", ((Downloader) GameCanvas2.activeScreen).items[0].lines[0]);
        Phone.screenshot("unlock-rejected");
        Phone.key(-6);
        assertTrue(Phone.waitFor(() -> !GameCanvas2.running));
        // mainMenu stays null: the game never went past the check.
        assertEquals(null, GameEngine.mainMenu);

        // the rules of the check: 1 to 3 is a level, 0 a refusal, an empty body an error
        UnlockServer.answer = "3";
        UnlockStatus.load("http://127.0.0.1:" + server.getAddress().getPort() + "/status");
        UnlockStatus.checkServer();
        assertEquals(UnlockStatus.STATE_VALID, UnlockStatus.status);
        // The answer 3 is kept as unlockLevel 4.
        assertEquals(4, GameEngine.unlockLevel);
        // A level alone does not set unlocked.
        assertFalse(UnlockStatus.unlocked);
        UnlockServer.answer = "";
        UnlockStatus.checkServer();
        assertEquals(3, UnlockStatus.status);

        // a level goes on to the game, in a new JVM
        UnlockServer.answer = "1";
        // The server in this JVM answers the new JVM, so its answer is set first.
        assertEquals(0, Phone.restart(Accepted.class));
        server.stop(0);

        // nothing listening: the error message, and no game
        ServerSocket free = new ServerSocket(0);
        System.setProperty("quiz.url", "GLU-unlock-status-URL: http://127.0.0.1:" + free.getLocalPort() + "/status");
        free.close();
        assertEquals(0, Phone.restart(Unreachable.class));
    }

    /** Run with the stand-in answering 1: the game goes on to the intro. */
    public static class Accepted {

        @Test
        public void levelGoesOn() throws Exception {
            Phone.start("Glu-Locale: en", System.getProperty("quiz.url"));
            assertTrue(Phone.waitFor(() -> GameCanvas2.state == 5));
            assertEquals(UnlockStatus.STATE_VALID, UnlockStatus.status);
        }
    }

    /** Run with nothing listening at the URL. */
    public static class Unreachable {

        @Test
        public void errorStops() throws Exception {
            Phone.start("Glu-Locale: en", System.getProperty("quiz.url"));
            assertTrue(Phone.waitFor(() -> GameCanvas2.activeScreen instanceof Downloader
                && ((Downloader) GameCanvas2.activeScreen).state == 1));
            assertEquals(3, UnlockStatus.status);
            assertTrue(((Downloader) GameCanvas2.activeScreen).items[0].lines[0].startsWith("THE LICENCE CHECK FAILED"));
            assertFalse(GameCanvas2.state == 5);
        }
    }
}
