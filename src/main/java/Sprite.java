import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, or a region of one.
 */
public final class Sprite {

    public Image image;
    private int left;
    private int top;
    public int width;
    public int height;

    /** An image decoded from PNG data. */
    public Sprite(byte[] png) {
        this(Image.createImage(png, 0, png.length));
    }

    /** An image from the jar root. */
    public Sprite(String resourceName) {
        this(loadImage(resourceName));
    }

    /** A region of a sprite sheet. */
    public Sprite(Sprite sheet, int x, int y, int width, int height) {
        this.image = sheet.image;
        // Offsets add to the sheet's own, so a region of a region still points into the shared
        // image. A sheet at left 10 with x 5 gives 15.
        this.left = sheet.left + x;
        this.top = sheet.top + y;
        this.width = width;
        this.height = height;
    }

    private Sprite(Image image) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    private static Image loadImage(String resourceName) {
        try {
            // The leading slash reads from the jar root. A missing image fails with its name.
            return Image.createImage("/" + resourceName);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(resourceName);
        }
    }

    /** Cuts the sprite into n frames of equal width, side by side. */
    public final Sprite[] splitFrames(int n) {
        Sprite[] frames = new Sprite[n];
        // Integer division drops the leftover columns: width 100 in 3 frames gives frames 33 wide.
        // n must not be 0.
        int frameWidth = width / n;
        for (int i = 0; i < n; i++) {
            frames[i] = new Sprite(this, i * frameWidth, 0, frameWidth, height);
        }
        return frames;
    }

    public final void draw(Graphics g, int x, int y) {
        draw(g, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
        // Transform 0 draws the region unturned, and the anchor applies to the region.
        g.drawRegion(image, left, top, width, height, 0, x, y, anchor);
    }
}
