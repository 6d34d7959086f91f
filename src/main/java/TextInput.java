/*
 * Multi-tap text entry of up to eight characters, driven once per frame. reset clears the buffer
 * and reports an on-screen 3x3 keypad to the device layer. updateInput then turns digit keys into
 * letters from the texts table, commits a pending letter when its timeout runs out, handles
 * delete, and returns the finished text on confirm. paint and paintKeypad draw the buffer, a
 * blinking cursor and the keys. cursor, lastText and the key images are static, so every instance
 * shares them, and for locale "il" the buffer is mirrored before it is shown or returned.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextInput {

    /**
     * Two frames split from one image. Index 0 is drawn for an idle key and index 1 for the key
     * just pressed.
     */
    public static Sprite[] keyImages;
    /**
     * Fixed at eight slots. Unused slots hold 0, which trim() removes when the buffer becomes a
     * String.
     */
    private char[] inputChars;
    /**
     * Number of occupied slots, counting a letter that is still being cycled; it never exceeds
     * eight.
     */
    private int charCount;
    private static boolean shifted;
    private static String lastText;
    public static int pendingAction;
    public static String keyLetters;

    public TextInput(boolean option) {
        this.masked = false;

        this.reversed = "il".equals(GameCanvas2.getAppProperty("Glu-Locale"));
    }

    public final void reset() {
        pendingAction = -1;
        // A fresh buffer is needed because updateInput drops the old one once it returns a result.
        this.inputChars = new char[8];
        lastText = null;
        this.dirty = true;

        this.accepted = true;
        Downloader.pendingAction = false;

        this.charCount = 0;
        cursor = 0;
        this.lastKey = 0;
        this.keyTimeout = 0;
        this.repeatIndex = 0;
        try {
            GameCanvasScreen.handleDeviceCommand(200, "");
        } catch (Exception e) {
        }

        // Without key sprites, each key is as wide as texts[166] in slot 4 plus 9, and 2.5 line
        // heights tall (line height 12 gives 36 - 6 = 30). The grid is also shifted 30 pixels left
        // of centre.
        int keyWidth = TextRenderer.getStringWidth(4, GameCanvas2.texts[166]) + 9;
        int keyHeight = TextRenderer.lineHeights[4] * 3 - (TextRenderer.lineHeights[4] >> 1);
        int left = (GameCanvasScreen.screenWidth >> 1) - (keyWidth * 3 >> 1) - 30;
        int top = GameCanvasScreen.screenHeight >> 1;
        // With sprites loaded, the grid uses the same origin as paintKeypad, so the reported areas
        // match the drawn keys. For example, a 240-pixel-wide screen and 40-pixel keys give left =
        // 120 - 60 = 60.
        if (keyImages != null) {
            keyWidth = keyImages[0].width;
            keyHeight = keyImages[0].height;
            left = (GameCanvasScreen.screenWidth >> 1) - (keyWidth * 3 >> 1);
            top -= 3;
        }

        // reports the rectangle of each keypad key
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                if (row < 3 || row == 3 && column == 1) {
                    String keyLabel = "" + (row * 3 + column + 1);
                    // Each area is sent as "x y width height"; the key in row 1, column 2 is
                    // labelled 1*3 + 2 + 1 = 6.
                    String keyArea = "" + (left + column * keyWidth) + " " + (top + row * keyHeight) + " " + keyWidth + " " + keyHeight;

                    try {
                        GameCanvasScreen.handleDeviceCommand(204, keyArea);
                    } catch (Exception e) {
                    }
                }
            }
        }

        GameCanvas2.clearKeys();
    }

    public static void loadImages() {
        if (keyImages == null) {
            keyImages = new Sprite(GameCanvas2.loadResource(65650)).splitFrames(2);
        }
    }

    public static void unloadImages() {
        keyImages = null;
    }

    /**
     * Call once per frame. Returns the entered text when it is confirmed or when
     * Downloader.pendingAction is set. Otherwise returns null, including when delete on an empty
     * buffer leaves the screen.
     */
    public final String updateInput() {
        // lastText is rebuilt only after a change, so idle frames skip the string work.
        if (this.dirty) {
            if (!this.reversed) {
                lastText = (new String(this.inputChars)).trim();
            } else {
                lastText = (new String(reverse(this.inputChars))).trim();
            }
        }

        // accepted is true while the buffer is empty or equals texts[173]. showsDefault marks the
        // second case, and drawText uses it to pick the soft keys.
        if (this.dirty && (this.charCount == 0 || lastText.equals(GameCanvas2.texts[173]))) {
            this.accepted = true;
            if (lastText.equals(GameCanvas2.texts[173])) {
                this.showsDefault = true;
            } else {
                this.showsDefault = false;
            }
        } else {
            this.accepted = false;
        }

        // Confirm (key 64) only counts for non-empty text other than texts[173]. On return the
        // buffer and key images are dropped, so reset must run before this object is used again,
        // and loadImages must run before paintKeypad.
        if (GameCanvas2.consumeKey(64) && !this.accepted || Downloader.pendingAction) {
            this.inputChars = null;
            keyImages = null;
            return lastText;
        }
        
        // In masked mode the last typed letter is shown for 600 ms and then replaced by '*'.
        if (this.masked && System.currentTimeMillis() - this.lastKeyTime >= 600L && cursor > 0) {
            this.inputChars[cursor - 1] = '*';
        }

        // Subtracting 60 per call means a 600 timeout lasts ten calls. When it runs out, the
        // cursor moves past the pending letter, which commits it.
        this.keyTimeout -= 60;
        GameEngine.keyAnimation.setFrame(0);
        if (this.keyTimeout <= 0) {
            if (cursor < this.charCount && cursor < 8) {
                ++cursor;
            }

            this.keyTimeout = 0;
        }

        // Each key press is handled once, because lastKey is cleared below whether or not it
        // matched a digit.
        if (cursor < 8 && GameCanvas2.lastKey != 0) {
            boolean emptyKey = false;

            // Index i stands for digit i + 1 and takes its letters from texts[149 + i]. A key
            // whose letter set is empty is skipped.
            for (int keyIndex = digitKeyCodes.length - 1; keyIndex >= 0; --keyIndex) {
                if (GameCanvas2.texts[keyIndex + 149].length() <= 0) {
                    emptyKey = true;
                }

                if (GameCanvas2.lastKey != digitKeyCodes[keyIndex] || emptyKey) {
                    emptyKey = false;
                    continue;
                }

                char typed;
                // Pressing the same key within the timeout cycles through its letters in place.
                // With letters "abc", pressing 2 twice writes 'a' and then 'b' at the same cursor,
                // and a fourth press wraps back to 'a'.
                if (this.keyTimeout > 0 && keyIndex == this.lastKey) {
                    if (++this.repeatIndex >= GameCanvas2.texts[keyIndex + 149].length()) {
                        this.repeatIndex = 0;
                    }
                } else {
                    // A different key, or the same key after the timeout, first commits any
                    // pending letter by advancing the cursor, then claims a new slot.
                    this.repeatIndex = 0;
                    if (cursor < this.charCount && cursor < 8) {
                        ++cursor;
                        if (this.masked) {
                            this.inputChars[cursor - 1] = '*';
                        }
                    }

                    if (this.charCount < 8) {
                        ++this.charCount;
                    }

                    // When all eight slots are used, the key is swallowed and nothing is written.
                    if (cursor >= 8) {
                        this.keyTimeout = 600;
                        break;
                    }
                }

                typed = GameCanvas2.texts[keyIndex + 149].charAt(this.repeatIndex);
                this.inputChars[cursor] = typed;
                this.lastKey = keyIndex;
                // Restarting the timeout keeps the letter pending, so a repeat press can still
                // change it.
                this.keyTimeout = 600;
                this.lastKeyTime = System.currentTimeMillis();
                break;
            }

            this.dirty = true;
            GameCanvas2.lastKey = 0;
        }

        // Delete (key 128). On an empty buffer it resets and leaves the screen: to none when the
        // current profile's flag is set, otherwise to the menu in tutorial mode.
        if (GameCanvas2.consumeKey(128)) {
            GameEngine.keyAnimation.setFrame(1);
            if (cursor <= 0 && this.charCount <= 0) {
                this.reset();
                if (Profile.profileFlags[Profile.profileIndex]) {
                    GameCanvas2.setScreen(null);
                } else {
                    Downloader.tutorialMode = true;
                    GameCanvas2.setScreen(GameEngine.menuScreen);
                }

                return null;
            }

            if (cursor >= 0) {
                // Nothing is removed while a letter is still pending. In the last slot, a filled
                // character is cleared in place first, and the next delete steps back one slot.
                if (this.keyTimeout == 0) {
                    if (cursor == this.inputChars.length - 1) {
                        if (this.inputChars[cursor] != 0) {
                            this.inputChars[cursor] = 0;
                        } else {
                            --cursor;
                            --this.charCount;
                            this.inputChars[cursor] = 0;
                        }
                    } else {
                        // Elsewhere, the cursor steps back and that slot is cleared. charCount
                        // drops as well, and neither value goes below zero.
                        if (cursor > 0) {
                            --cursor;
                            this.inputChars[cursor] = 0;
                        }

                        if (this.charCount > 0) {
                            --this.charCount;
                        }
                    }
                }

                this.dirty = true;
            }
        }

        return null;
    }

    /**
     * Mirrors the array, so trailing zero slots become leading ones. For example, {'a','b',0}
     * becomes {0,'b','a'}, which trim() turns into "ba".
     */
    private static char[] reverse(char[] chars) {
        char[] result = new char[chars.length];

        for (int index = chars.length - 1; index >= 0; --index) {
            result[chars.length - 1 - index] = chars[index];
        }

        return result;
    }

    public final void paint(Graphics g, int y) {
        String text = null;
        if (!this.reversed) {
            text = (new String(this.inputChars)).trim();
        } else {
            text = (new String(reverse(this.inputChars))).trim();
        }

        // Centred horizontally using the text's width in font slot 0.
        this.drawText(g, text, (GameCanvasScreen.screenWidth >> 1) - (TextRenderer.getStringWidth(0, text) >> 1), y, true);
    }

    public final void paintPlain(Graphics g, int y) {
        String text = "";
        if (!this.reversed) {
            text = (new String(this.inputChars)).trim();
        } else {
            text = (new String(reverse(this.inputChars))).trim();
        }

        this.drawText(g, text, (GameCanvasScreen.screenWidth >> 1) - (((Sprite) null).width >> 1) + 10, y, false);
    }

    private void drawText(Graphics g, String text, int x, int y, boolean centered) {
        // The soft keys shown follow the accepted and showsDefault flags that updateInput sets.
        if (!this.accepted) {
            GameCanvas2.drawSoftKeys(g, 2);
            GameCanvas2.drawSoftKeys(g, 16);
        } else {
            if (this.showsDefault) {
                GameCanvas2.drawSoftKeys(g, 16);
            } else {
                GameCanvas2.drawSoftKeys(g, 1);
            }

            GameEngine.hideSoftKeys = false;
        }

        int cursorX = 0;
        // The cursor sits after the first cursor characters. Once all eight slots are used, it
        // sits after the whole text.
        cursorX = cursor >= 8 ? TextRenderer.getStringWidth(0, text) : TextRenderer.getPrefixWidth(0, text, 0, cursor);
        g.setColor(16777215);
        int fontIndex = GameEngine.downloadScreen.items[0].getDefaultFont();
        // Uncentred text that reaches the box edge is clipped and right-anchored (TOP|RIGHT),
        // which keeps its end, where the cursor is, visible.
        if (!centered && cursorX >= ((Sprite) null).width - 20) {
            g.setClip(x, 0, ((Sprite) null).width - 20, GameCanvasScreen.screenHeight);
            TextRenderer.drawString(fontIndex, g, text, x + ((Sprite) null).width - 20, y - 3, 24);
        } else {
            TextRenderer.drawString(fontIndex, g, text, x, y - 3, 20);
        }

        g.setClip(0, 0, GameCanvasScreen.screenWidth, GameCanvasScreen.screenHeight);
        // frameCount & 8 flips every eight frames, so the underline cursor blinks. It is drawn one
        // line height below y and is as wide as a space in slot 0.
        if ((GameCanvas2.frameCount & 8) > 0 && GameEngine.downloadScreen.items[0].type == 1) {
            g.setColor(16777215);
            g.fillRect(cursorX + x, y + TextRenderer.getLineHeight(0), TextRenderer.spaceWidths[0], 2);
        }

    }

    public final void paintKeypad(Graphics g) {
        TextRenderer.getStringWidth(4, GameCanvas2.texts[166]);
        int top = GameCanvasScreen.screenHeight >> 1;
        int keyWidth = keyImages[0].width;
        int keyHeight = keyImages[0].height;
        int left = (GameCanvasScreen.screenWidth >> 1) - (keyWidth * 3 >> 1);
        // Same origin that reset uses when sprites are loaded, so the drawn keys match the
        // reported areas.
        top -= 3;

        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                if (row < 3 || row == 3 && column == 1) {
                    int digit = row * 3 + column + 1;
                    boolean pressed = false;
                    // The pressed frame shows only right after a press. The timeout is set to 600,
                    // and the next updateInput lowers it to 540, which is below 563.
                    if (this.dirty && this.lastKey + 1 == digit && this.keyTimeout >= 563) {
                        keyImages[1].draw(g, left + column * keyWidth, top + row * keyHeight);
                        pressed = true;
                    } else {
                        keyImages[0].draw(g, left + column * keyWidth, top + row * keyHeight);
                    }

                    if (row == 3) {
                        digit = 0;
                    }

                    int pressOffset = pressed ? 1 : 0;
                    // Anchor 3 is HCENTER|VCENTER and anchor 33 below is HCENTER|BOTTOM. A pressed
                    // key moves its digit and letters down one pixel.
                    TextRenderer.drawString(4, g, "" + digit, left + column * keyWidth + (keyWidth >> 1), top + row * keyHeight + (keyHeight >> 1) - 9 + pressOffset, 3);
                    // Key labels come from texts[158 + n], which is separate from the texts[149 +
                    // n] letter sets used for input.
                    String letters = GameCanvas2.texts[158 + (row * 3 + column)];
                    if (row == 3) {
                        letters = GameCanvas2.texts[167];
                    }

                    if (letters.length() > 0) {
                        TextRenderer.drawString(4, g, letters, left + column * keyWidth + (keyWidth >> 1), top + row * keyHeight + keyHeight - 2 + pressOffset, 33);
                    }
                }
            }
        }

    }

    public static void handleShift() {
        if (shifted) {
            shifted = false;
        } else {
            shifted = true;
        }
    }

    public static String getLastText() {
        return lastText;
    }

    private boolean accepted;
    private boolean dirty;
    private boolean masked;
    private int keyTimeout;
    private long lastKeyTime;
    private int lastKey;
    private int repeatIndex;
    private boolean reversed = false;
    /**
     * Slot being written, from 0 to 8. Because it is static, every instance shares one position.
     */
    public static int cursor;
    /**
     * Order must match texts[149 + i] and the digit numbering in paintKeypad, where digit = index
     * + 1.
     */
    private static final int[] digitKeyCodes = new int[]{Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9};
    private boolean showsDefault = false;

    static {
        pendingAction = -1;
        keyLetters = "qwertyuiopasdfghjklzxcvbnm_";
    }
}
