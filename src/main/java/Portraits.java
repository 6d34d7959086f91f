import javax.microedition.lcdui.Graphics;

/**
 * The portrait shown beside the text of a type 3 view.
 */
public final class Portraits {

    /** The portrait in use; null when there is none. */
    public static Sprite current;

    public static Sprite get(int n) {
        // n is ignored; every caller gets the one portrait in use.
        return current;
    }

    /** Draws a one pixel frame around the given area. */
    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xF2BC0E);
        // drawRect spans width + 1 pixels, so the frame lies one pixel outside the area on every
        // side. An area 10 wide at x 20 is framed at columns 19 and 30.
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
    }
}
