/*
 * Bridges the MIDlet lifecycle to one GameCanvas2: the constructor publishes itself statically and
 * builds the canvas, start and pause forward show and hide notifications, and destroy saves record
 * 0 and clears the running flag.
 */
import javax.microedition.midlet.MIDlet;

/**
 * Application entry point.
 */
public class Main extends MIDlet {

    public static Main instance;
    public GameCanvas2 game;

    public Main() {
        // Assigned before the canvas is built, so instance is already set while GameCanvas2's
        // constructor runs.
        instance = this;
        game = new GameCanvas2(this);
    }

    protected void startApp() {
        if (game != null) {
            game.showNotify();
        }
    }

    protected void pauseApp() {
        if (game != null) {
            // The shared paused flag is raised before hideNotify runs.
            GameCanvas2.paused = true;
            game.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas2.saveRecord(0);
        GameCanvas2.running = false;
    }
}
