/**
 * Something drawn on the game canvas that may advance its animation once a frame.
 */
public interface Drawable {

    /** Advance one frame; nothing by default. */
    default void update() {
    }
}
