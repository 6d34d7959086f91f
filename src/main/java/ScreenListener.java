/**
 * Marks the canvas that hosts the game's screens.
 */
public interface ScreenListener {
}
