import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An animated set of sprites: a frame sequence played over shared images, drawn at a position.
 */
public final class Widget {

    /** The frames; shared by every widget made from the same one. */
    public Sprite[] sprites;
    public boolean drawEnabled = true;
    /** Position in the frame sequence. */
    public int currentFrame;
    /** The sprite shown. */
    public int frame;
    private byte[] sequence;
    private int x;
    private int y;

    /** The frames of a named image: name0.png, name1.png and on, up to the first one missing. */
    public Widget(String name) {
        Vector frames = new Vector();
        byte[] png;
        // Numbering starts at 0 with no gaps, and a gap ends the list. Without name0.png the
        // widget has no frames, and getWidth fails.
        while ((png = GameCanvas2.readResource(name + frames.size() + ".png")) != null) {
            frames.addElement(new Sprite(png));
        }
        sprites = new Sprite[frames.size()];
        frames.copyInto(sprites);
    }

    /** Own position and frame over the images of another widget. */
    public Widget(Widget shared) {
        // Only the images are shared. Position, frame and sequence start fresh at 0, 0, frame 0
        // and none.
        sprites = shared.sprites;
    }

    public final int getWidth() {
        return sprites[frame].width;
    }

    public final int getHeight() {
        return sprites[frame].height;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setFrames(byte[] sequence) {
        this.sequence = sequence;
        // A new sequence always starts from its first entry.
        setFrame(0);
    }

    public final void setFrame(int index) {
        currentFrame = index;
        // The sequence maps a position to a sprite index; without one, the position is the index.
        frame = sequence == null ? index : sequence[index];
    }

    private int length() {
        return sequence == null ? sprites.length : sequence.length;
    }

    /** Plays the sequence once and holds its last frame. */
    public final void tick() {
        // The sequence plays once and holds its last frame, where nextFrame wraps: with four
        // frames, 3 goes to 0.
        if (currentFrame < length() - 1) {
            setFrame(currentFrame + 1);
        }
    }

    /** Steps to the next frame, back to the first after the last. */
    public final void nextFrame() {
        setFrame((currentFrame + 1) % length());
    }

    /** Shows frame n: 0 normal, 1 pressed. */
    public final void setState(int n) {
        setFrame(n);
    }

    /** Draws the current frame at the widget's position plus x, y. */
    public final void draw(Graphics g, int x, int y) {
        if (drawEnabled) {
            // This draws the sprite index, not the position in the sequence.
            drawFrame(g, frame, x, y);
        }
    }

    public final void drawFrame(Graphics g, int frame, int x, int y) {
        // x and y add to the widget's own position.
        sprites[frame].draw(g, this.x + x, this.y + y);
    }
}
