import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen shown by the game canvas: the view size and the last pointer position.
 */
public abstract class Screen {

    /** Last pointer position; -99 when nothing is pressed. */
    public static int pointerX = -99;
    public static int pointerY = -99;

    public int viewWidth;
    public int viewHeight;
    public int centerX;
    /** Height left for content between the soft keys. */
    public int maxContentHeight;

    /** Set while a text entry is drawn over the screen. */
    public boolean active;

    public Screen(GameCanvas2 canvas) {
        // Sizes are read once, so a screen made before a resize keeps the old ones.
        viewWidth = GameCanvasScreen.screenWidth;
        viewHeight = GameCanvasScreen.screenHeight;
        centerX = viewWidth >> 1;
        // One soft key height is taken from the top and one from the bottom. A 320 high screen
        // with 20 high soft keys leaves 280, and without soft key sprites the full height is left.
        maxContentHeight = viewHeight - (GameCanvas2.softKeySprites == null ? 0 : GameCanvas2.softKeySprites[0].height << 1);
    }

    /** Advance one frame and handle the keys. */
    public abstract void update();

    public abstract void paint(Graphics g);

    /** Called when the screen becomes the active one. */
    public abstract void reset();

    public abstract void onFocusChanged(boolean gainedFocus);

    /** Called when the canvas is shown again. */
    public void onShow() {
    }

    /**
     * A dialog reports a choice: action 0 is select or the first soft key, 1 the second soft key,
     * 2 and 3 left and right.
     */
    public void onResult(Downloader source, int index, String label, byte action) {
    }
}
