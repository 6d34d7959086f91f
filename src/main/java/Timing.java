import javax.microedition.lcdui.Graphics;

/**
 * The trial switch, the game's timing state and the question clock.
 */
public final class Timing {

    /** When the current pause began; 0 when none is pending. */
    public static long pauseTime;
    public static final Clock timer = new Clock();
    public static int tickCount;
    public static boolean suspended;
    public static Screen loadingScreen;
    private static int state;

    /** The trial is on when the JAD says Glu-Demo-Enabled: true. */
    public static boolean isTrial() {
        // A missing property leaves the trial off. The match is exact, so "TRUE" does not count.
        return "true".equals(GameCanvas2.getAppProperty("Glu-Demo-Enabled"));
    }

    /** State 5 starts the trial on the main menu. */
    public static void setState(int n) {
        state = n;
        // Other states are only stored.
        if (state == 5) {
            GameCanvas2.setScreen(GameEngine.mainMenu);
        }
    }

    public static void paint(Graphics g) {
        GameCanvas2.fillScreen(g, 0);
    }

    /** Counts down the seconds left for the open question, one each Glu-Clock-Speed ms. */
    public static final class Clock {

        public int seconds;
        private long last;

        public final void start(int seconds) {
            this.seconds = seconds;
            last = System.currentTimeMillis();
            // This clears a pause noted before the start, so it cannot shift the new count.
            pauseTime = 0;
        }

        public final void update() {
            long now = System.currentTimeMillis();
            // A pause does not count: the clock moves on by the time it lasted.
            if (pauseTime != 0) {
                last += now - pauseTime;
                pauseTime = 0;
            }
            // Zero or a negative speed falls back to one second.
            int speed = GameEngine.clockSpeed > 0 ? GameEngine.clockSpeed : 1000;
            // A late frame catches up several seconds at once. At speed 1000, 2500 ms late takes
            // off two seconds and carries 500. The loop stops at 0, so running out is reported
            // once.
            while (seconds > 0 && now - last >= speed) {
                last += speed;
                if (--seconds == 0) {
                    // Running out counts as a wrong answer.
                    GameCanvas2.engine.onResult(null, -1, null, (byte) 0);
                }
            }
        }

        public final void paint(Graphics g) {
            // This is right aligned, 8 pixels in from the right edge.
            TextRenderer.drawString(0, g, "" + seconds, GameCanvasScreen.screenWidth - 8, 20, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
