/**
 * A touch area on the screen. A letter zone holds its key; a plain zone holds key 0 and its code.
 */
public final class TouchZone {

    public int x;
    public int y;
    public int width;
    public int height;
    public char key;
    public int code;

    public TouchZone(int x, int y, int width, int height, char key) {
        // A letter zone has code 0; a plain zone keeps key '\0'.
        this(x, y, width, height, 0);
        this.key = key;
    }

    public TouchZone(int x, int y, int width, int height, int code) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.code = code;
    }
}
