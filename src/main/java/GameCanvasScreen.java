import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The Class GameCanvasScreen.
 */
public class GameCanvasScreen extends GameCanvas implements ScreenListener {
  /** The display width. */
  public static int displayWidth = 360;
  /** The display height. */
  public static int displayHeight = 640;

  /** When false, every text is drawn with a system font and no bitmap font is used. */
  public static boolean bitmapFontsEnabled = true;

  /** The fonts. */
  public static final Font[] fonts = {
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), };

  /** The two paddings of each system font, added to its line height. */
  public static final int[] fontPaddings =
    new int[] { -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0,
      -1, 0, -1, 0, -1, 0, -1, 0, };

  /** The kind of each font: 0 a bitmap font, 1 a system font, -1 the device's default font. */
  public static int[] fontTypes =
    new int[] { 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, };

  /** The font of each text slot. */
  public static int[] fontIndexes =
    new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, };

  /** The pak ids of each bitmap font: its glyph sheet, then its metrics. */
  public static final int[] fontResources =
    new int[] { -1, -1, -1, -1, -1, -1, -1, -1, 65598, 65599, -1, -1,
      -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, };

  /** For each font: the system or bitmap font it uses, then the pak id of a replacement palette (-1 for none). */
  public static final int[] fontMap =
    new int[] { 0, -1, 1, -1, 2, -1, 3, -1, 4, -1, 5, -1, 6, -1, 7, -1, 8, -1, 9, -1, 10, -1, 11,
      -1, 12, -1, 13, -1, 14, -1, 15, -1, };

  /** The left soft key. */
  public static final int leftSoftKey = GameCanvas2.percent150(0);
  /** The right soft key. */
  public static final int rightSoftKey = GameCanvas2.percent150(13);

  /** The height of a menu item's box for each frame of its animation. */
  public static final byte[] frameHeights = new byte[] { 6, 14, 20, 20, 20, 20 };

  /** The canvas width. */
  public static int canvasWidth;
  /** The canvas height. */
  public static int canvasHeight;
  /** The canvas size saved at start. */
  public static int savedWidth;
  public static int savedHeight;

  /** The screen width. */
  public static int screenWidth;
  /** The screen height. */
  public static int screenHeight;

  /** The enabled flags; the first one enables sound effects. */
  public static boolean[] enabledFlags = { true, true, true, true };

  /** The strings. */
  public static String[] strings;

  /** The footer y position. */
  public static final int footerY = GameCanvasScreen.displayHeight - 100;

  /** The application. */
  public static Main app;

  /** The vertical center position. */
  public static final int centerY = GameCanvasScreen.displayHeight / 2 + GameCanvas2.percent150(9);

  /** The paused flag. */
  public static boolean paused = false;

  static {
    new MusicPlayer();
  }

  /** When set, show and hide notifications are ignored. */
  public static boolean suppressEvents = false;

  /** The primary soft key code. */
  public static int primarySoftKeyCode = -11;

  /** The clear key code. */
  public static int clearKeyCode = -8;

  /** When set, the primary soft key and clear key codes only clear the pressed keys. */
  public static boolean keyFilterEnabled = true;

  /** The touch zones. */
  private static TouchZone[] touchZones = null;

  /** The current touch zone. */
  private static int curTouchZone = 0;

  /** The soft key height. */
  private static int softkeyHeight = 0;

  /** The soft key width. */
  private static int softkeyWidth = 0;


  /**
   * Instantiates a new game screen.
   *
   * @param midlet the MIDlet
   */
  public GameCanvasScreen(final Main midlet) {
    // Passing false keeps the normal keyPressed/keyReleased events, which mapKeyToAction and the
    // pointer handlers rely on.
    super(false);
    setFullScreenMode(true);

	  app = midlet;

    // Screen and canvas sizes are copied from the fixed 360x640 display values, not measured from
    // the device.
    screenWidth = displayWidth;
    screenHeight = displayHeight;
    canvasWidth = screenWidth;
    canvasHeight = screenHeight;
  }


  /**
   * Switch displayable.
   *
   * @param d the d
   */
  public final void switchDisplayable(final Displayable d) {
    if (d == null) {
      return;
    }
    final Display disp = Display.getDisplay(app);
    final Displayable cnv = disp.getCurrent();

    if (cnv != d) {
      disp.setCurrent(d);
    }

  }

  /**
   * Called when the canvas is shown.
   */
  public void showNotify() {
    // While suppressEvents is set, a show does not resume the active screen or clear the pause
    // flag.
    if (suppressEvents) {
      return;
    }
    if (GameCanvas2.activeScreen != null) {
      GameCanvas2.activeScreen.onShow();
    }
    // The pause is cleared only after the active screen has had its onShow call.
    GameCanvas2.hidden = false;

  }

  /**
   * Called when the canvas is hidden.
   */
  protected void hideNotify() {

    // While suppressEvents is set, a hide leaves the music playing and the pause flags unchanged.
    if (suppressEvents) {
      return;
    }

    // stop the music
    handleAction(1, 0);

    // Both flags are set after the music stops, so a hidden canvas counts as idle and paused.
    GameCanvas2.idleTimeout = true;
    GameCanvas2.hidden = true;
  }


  /* (non-Javadoc)
   * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
   */
  public void paint(final Graphics gg) {
  }

  /**
   * Handles a command without parameter.
   *
   * @param cmd the cmd
   *
   * @return the result of handleAction
   */
  public static int handleCommand(final int cmd) {
    return handleAction(cmd, 0);
  }

  /**
   * Handles a sound command.
   *
   * @param cmd the cmd
   * @param parm the parm
   *
   * @return 1 if command 2 finds the music playing, else 0
   */
  public static int handleAction(final int cmd, final int parm) {

    // Commands 0 and 1 start and stop the music, 2 queries it and 3 plays effect number parm; any
    // other value does nothing and returns 0.
    switch (cmd) {

      case 0:
        MusicPlayer.loadData();
        break;
      case 1:
        MusicPlayer.stop();
        break;

      // query whether the music is playing
      case 2:
        return MusicPlayer.ensurePlaying() ? 1 : 0;

      // play a sound effect
      case 3:
        // Sound effects play only while the first enabled flag is on; starting and stopping the
        // music ignores it.
        if (GameCanvasScreen.enabledFlags[0]) {
          MusicPlayer.play(parm);
        }
        break;

      default:
        break;
    }

    return 0;
  }

  /**
   * Handles a device command.
   *
   * @param cmd the cmd
   * @param parm An optional parameter
   *
   * @return 0
   * @throws ConnectionNotFoundException if the platform request cannot be handled
   */
  public static int handleDeviceCommand(final int cmd, final String parm)
    throws ConnectionNotFoundException {
    switch (cmd) {
      case 0:
        // open up the browser to the URL specified
        GameCanvas2.midlet.platformRequest(parm);
        break;
      case 1:
        // Only the exact string "1" turns the bitmap fonts on; any other string turns them off.
        GameCanvasScreen.bitmapFontsEnabled = parm.equals("1");
        break;

      // clear the touch zones
      case 200:
        System.out.println("DEVICE_CLEAR_TOUCH_ZONES");
        touchZones = null;
        break;

      // add a touch letter, shift key, key code or zone
      case 201:
      case 203:
      case 204:
      case 205:
        System.out.println("DEVICE_ADD_TOUCH_LETTER " + parm);
        // The zone table is created on the first add after a clear, with one slot per character of
        // TextInput.keyLetters, and filling restarts at slot 0.
        if (touchZones == null) {
          touchZones = new TouchZone[TextInput.keyLetters.length()];
          curTouchZone = 0;
        }

        // parm1 is the x, parm2 is the y, parm3 is the width, parm4 is the height
        int[] parm1 = new int[4];
        // parm must hold exactly four integers split by single spaces: x, y, width, height. For
        // example "10 20 30 40" gives x 10, y 20, width 30, height 40.
        String rest = parm;
        int p1 = parm.indexOf(" ");
        int idx = 0;
        while (p1 != -1) {
          parm1[idx] = Integer.parseInt(rest.substring(0, p1));
          rest = rest.substring(p1 + 1);
          p1 = rest.indexOf(" ");
          idx++;
        }
        // The text after the last space is the fourth value; with no spaces at all it becomes x.
        parm1[idx] = Integer.parseInt(rest);

        if (cmd == 203) {
          // add a special shift-key definition.
          System.out.println("DEVICE_ADD_TOUCH_SHIFT_KEY " + parm);
          // The '*' key marks this zone as the shift key, which pointerPressed handles itself.
          touchZones[curTouchZone] =
            new TouchZone(parm1[0], parm1[1], parm1[2], parm1[3], "*".charAt(0));
        } else if (cmd == 204) {
          System.out.println("DEVICE_ADD_TOUCH_KEYCODE " + parm);
          // Key codes count up from 49, the character code of '1', so slot 0 sends '1' and slot 2
          // sends '3'.
          touchZones[curTouchZone] =
            new TouchZone(parm1[0], parm1[1], parm1[2], parm1[3], Canvas.KEY_NUM1 + curTouchZone);
        } else if (cmd == 205) {
          System.out.println("DEVICE_ADD_TOUCH_ZONE " + parm);
          // Plain zones store their slot number as a code; pointerPressed sends it straight to the
          // engine.
          touchZones[curTouchZone] =
            new TouchZone(parm1[0], parm1[1], parm1[2], parm1[3], curTouchZone);
        } else {
          // Letter zones take the character at the same slot of TextInput.keyLetters, so zones must be
          // added in the order of that string.
          touchZones[curTouchZone] =
            new TouchZone(parm1[0], parm1[1], parm1[2], parm1[3], TextInput.keyLetters
              .charAt(curTouchZone));
        }
        // Every add type uses the next slot, so one sequence of mixed adds shares a single index.
        curTouchZone++;

        break;

      default:
        break;
    }
    return 0;
  }


  /**
   * Maps a key code to an action.
   *
   * @param key the key
   *
   * @return the int
   */
  public final int mapKeyToAction(int key) {

    // -11 means the user has pressed the primary softkey
    // -6 and -7 are the left and right soft keys
    if (key == -11){
    	// The primary soft key maps to no action.
    	return 0;
    }
    if (key == -6){
      // The soft key bits 64 and 128 swap when the soft keys are reversed.
      return GameCanvas2.softkeysReversed ? 128 : 64;
    }
    if (key == -7){
      return GameCanvas2.softkeysReversed ? 64 : 128;
    }

    // The soft keys are checked first so they still work on the text input screen while other keys
    // are ignored.
    if (GameCanvas2.state == 100 && TextInput.pendingAction != -1) {
      // when on the input text screen the keys do nothing
      return 0;
    }

    // Code 201 is the FIRE key that pointerPressed sends when it finds no soft key or zone.
    if (key == 201) { // SELECT KEY

		return 16384;
	}
	if (key == Canvas.KEY_NUM2) {

		return 1;
	}
	if (key == Canvas.KEY_NUM8) {

		return 2;
	}
	if (key == Canvas.KEY_NUM4){

		return 4;
	}
	if (key == Canvas.KEY_NUM6) {

		return 8;
	}

    // map the 'c' and 'x' keys to 7, the 'm' and 'n' keys to 9
    if (key == 'c' || key == 'x') {
      // Letter keys are mapped to number keys before getGameAction, so they take the game action
      // of that number key.
      key = Canvas.KEY_NUM7;
    }
    if (key == 'm' || key == 'n') {
      key = Canvas.KEY_NUM9;
    }

    if (key == -3) {
      key = Canvas.KEY_STAR;
    }
    if (key == -4) {
      key = 8192;
    }
    // the space key acts as 0
    if (key == ' ') {
      key = Canvas.KEY_NUM0;
    }

    switch (getGameAction(key)) {
      case Canvas.UP:
        return 1;
      case Canvas.LEFT:
        return 4;
      case Canvas.RIGHT:
        return 8;
      case Canvas.DOWN:
        return 2;
      case Canvas.FIRE:
        return 16;
      default:
        // Keys with no game action return 8192, the same value that key -4 maps to.
        return 8192;
    }
  }

  /**
   * Pointer pressed.
   *
   * @param x the x
   * @param y the y
   */
  protected void pointerPressed(final int x, final int y) {

    Screen.pointerX = x;
    Screen.pointerY = y;

    // The soft key size is read once, on the first touch after the image exists, and kept.
    if (GameEngine.softkeyImage != null && softkeyHeight == 0) {
      softkeyHeight = GameEngine.softkeyImage.getHeight();
      softkeyWidth = GameEngine.softkeyImage.getWidth();
    }

    // The soft key areas reach 10 pixels beyond the image on each side so touches near the edge
    // still count.
    if (x > -10 && x <= softkeyWidth + 10
      && y > displayHeight - softkeyHeight - 10
      && y < displayHeight + 10) {
      keyPressed(-6);
      Screen.pointerX = -99; // ensures we only go through once
      Screen.pointerY = -99;
      return; // handles the case where the left softkey is pressed.
    }

    if (x >= displayWidth - softkeyWidth - 10
      && x <= displayWidth + 10
      && y > displayHeight - softkeyHeight - 10
      && y < displayHeight + 10) {
      keyPressed(-7);
      Screen.pointerX = -99; // ensures we only go through once
      Screen.pointerY = -99;
      return; // handles the case where the right softkey is pressed.
    }

    // Zones are only checked while a text field is active; any other touch acts as the FIRE key.
    if (TextInput.pendingAction != -1 && touchZones != null) {
      for (int i = 0; i < touchZones.length; i++) {
        if (touchZones[i] != null) {
          final TouchZone zone = touchZones[i];
          if (x > zone.x && x < zone.x + zone.width && y > zone.y && y < zone.y + zone.height) {
            System.out.println("keyPressed(" + touchZones[i].key + ")");
            // A key of character 0 marks a plain zone, whose code goes to the engine.
            if (touchZones[i].key == (char) 0) {
              GameCanvas2.engine.keyPressed(touchZones[i].code);
              return;
            }
            if (touchZones[i].key == '*') {
              TextInput.handleShift();
              return;
            }
            // Letter zones do not return, so overlapping zones each send their own key.
            keyPressed(touchZones[i].key);
          }
        }
      }
    } else {
      // simulate a FIRE key
      keyPressed(201);
    }

  }

  /**
   * Pointer released.
   *
   * @param x the x
   * @param y the y
   */
  protected void pointerReleased(final int x, final int y) {
    // A release resets the pointer to the same -99 value used after a soft key press and clears
    // all held keys.
    Screen.pointerX = -99;
    Screen.pointerY = -99;
    GameCanvas2.clearHeldKeys();
  }

}
