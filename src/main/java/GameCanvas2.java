/*
 * Runs a phone game's main canvas: the constructor applies size and buffering properties from the
 * application descriptor, shows the canvas and starts a thread whose run loop advances a state
 * machine kept in the static field state, then repaints synchronously at most once per 60 ms.
 * paint draws whatever the current state shows, while keyPressed and keyReleased, called on the
 * system's event thread, fold key codes into the bit masks pressedKeys and heldKeys that the loop
 * and screens consume. State 0 runs initialize, which reads descriptor settings, the saved record,
 * the language texts and the engine, then hands control to the splash states or the main menu.
 * Nearly all data is static and shared across these paths: texts holds the loaded strings,
 * activeScreen the current menu screen, and loadResource keeps one .pak file's entries in memory
 * at a time. Helper groups cover record-store access, text formatting and wrapping, and resource
 * loading.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends GameCanvasScreen implements Runnable, CommandListener
{
    /**
     * When true, each frame retries handleCommand(2) until it returns 0, then stops.
     */
    private boolean needsRefresh;
    /**
     * Set by the run loop when the gap between two frames exceeds idleThreshold; handled at the
     * start of the next frame by moving to the pause state.
     */
    public static boolean idleTimeout;
    /**
     * While true, one idle timeout is swallowed: the run loop clears both flags instead of
     * pausing, so a long load does not count as an idle gap.
     */
    public static boolean loading;
    private static boolean transitioning;
    public static boolean running;
    public static boolean hidden;
    private long lastInputTime;
    /**
     * Target for handleAction(3, ...) when leaving the pause state; -1 means there is none.
     */
    public static int pendingTarget = -1;
    private static boolean savedFlag = false;
    public static boolean soundEnabled = true;
    private static Display display;
    public static Main midlet;
    public static GameCanvas2 instance;
    private static Random random = new Random();
    public static int frameCount;
    private int lastSplashTime;
    public static Sprite[] softKeySprites;
    public static Sprite[] menuSprites;
    public static Sprite[] hudSprites;
    /**
     * Current state of the run loop's state machine; the values used here include 0 (startup), 2
     * (splash with loading bar), 3/40/200 (loading text), 4 (pause), 5 (brand screens), 11
     * (waiting for unlock status), 30 (timing screen) and 100 (menu screens).
     */
    public static int state = -1;
    /**
     * State to return to when a key leaves the pause state.
     */
    public static int previousState;
    public static Sprite overlaySprite;
    public static boolean frenchLocale = false;
    private static String locale = null;
    private static boolean doubleBuffered = false;
    /**
     * Original height minus the hardcoded height, or 0 when no hardcoded height is set.
     */
    public static int heightDelta = 0;
    private static int originalHeight = 0;
    private Image bufferImage = null;
    public static TextInput textInput;
    public static Screen activeScreen;
    private static int pendingCount = 0;
    /**
     * Maximum allowed gap in milliseconds between frames before the game pauses itself; 0 turns
     * the idle check off.
     */
    private static int idleThreshold = 0;
    public static boolean ignoreIdle = false;
    private static boolean ignoreSizeChanged = false;
    public static int jadVolume = 100;
    public static boolean cheatsEnabled;
    private static int rightKeyCode = -1;
    private static int leftKeyCode = -1;
    private static boolean keyMapEnabled = false;
    private static boolean releaseAllKeys = false;
    public static boolean resetKeys = false;
    public static boolean soundOn;
    public static int okOffset = 0;
    public static int backOffset = 0;
    /**
     * Number of the next brand image to load; loadSplash increments it after each load, so while
     * brand0 is on screen it already reads 1.
     */
    private static int splashIndex;
    private static Sprite brandSprite;
    private static Sprite tflSprite;
    private static Sprite presentsSprite;
    private boolean brandDirty = true;
    private Sprite logoSprite;
    private Sprite splashSprite;
    private Sprite lozengeSprite;
    private MenuView progressView;
    private static boolean ignoreNextIdle = false;
    public static String[] languageFiles;
    public static boolean firstLaunch = false;
    private static boolean languageShown = false;
    public static String defaultLanguage = "uk";
    public static String[] languageNames = null;
    static GameEngine engine;
    public static boolean softkeysReversed;
    private static String playerName = "";
    public static int savedScore;
    /**
     * Separate from random so that seedRandom can make randomBelow repeatable without affecting
     * randomInt.
     */
    private static Random seededRandom;
    /**
     * All localised strings of the loaded language file, addressed by fixed index; null until a
     * language is loaded.
     */
    public static String[] texts;
    /**
     * Bits of keys currently held down; set on press and cleared bit by bit on release.
     */
    private static int heldKeys;
    /**
     * Bits of keys pressed since the last consume; consumeKey and consumeAnyKey clear the whole
     * mask at once.
     */
    public static int pressedKeys;
    public static int lastKey;
    /**
     * Flat list of pairs from the Glu-Key-Trans property: even index is the device code, the
     * following odd index is the code it is treated as.
     */
    private static int[] keyMap;
    private static boolean debugFlag;
    static Vector queue;
    public static Vector loadedPacks;
    public static String currentPack;
    public static byte[] packData;
    public static boolean inLandscape;
    private static boolean startsLandscape;
    private static DataInputStream pakStream;
    /**
     * String hash of each entry name in the loaded pak, parallel to pakEntries, used by
     * findResourceByHash.
     */
    private static int[] pakHashes;
    /**
     * Every entry of the loaded pak file, read fully into memory by loadPakFile.
     */
    private static byte[][] pakEntries;
    /**
     * Number of the .pak file currently held in pakEntries, or -1 when none is loaded.
     */
    private static int loadedPak;

    /**
     * The descriptor's hardcoded sizes replace the measured screen size before the canvas and
     * saved sizes are copied from it, so every later layout uses them; for example a measured
     * height of 320 with Glu-Hardcoded-Height 300 gives heightDelta 20. The game thread is started
     * last, after display, text input and sizes are ready, because its first frame runs
     * initialize.
     */
    public GameCanvas2(final Main mainMidlet) {
        super(mainMidlet);
        GameCanvas2.midlet = mainMidlet;
        GameCanvas2.instance = this;
        GameCanvas2.transitioning = false;
        String s = null;
        if ((s = getAppProperty("Glu-Hardcoded-Height")) != null && Integer.parseInt(s) > 0) {
            GameCanvas2.originalHeight = GameCanvas2.screenHeight;
            GameCanvas2.screenHeight = Integer.parseInt(s);
            GameCanvas2.heightDelta = GameCanvas2.originalHeight - GameCanvas2.screenHeight;
        }
        if ((s = getAppProperty("Glu-Hardcoded-Width")) != null && Integer.parseInt(s) > 0) {
            GameCanvas2.screenWidth = Integer.parseInt(s);
        }
        GameCanvas2.canvasWidth = GameCanvas2.screenWidth;
        GameCanvas2.canvasHeight = GameCanvas2.screenHeight;
        GameCanvas2.savedWidth = GameCanvas2.canvasWidth;
        GameCanvas2.savedHeight = GameCanvas2.canvasHeight;
        if ((s = getAppProperty("Glu-Use-Double-Buffer")) != null) {
            GameCanvas2.doubleBuffered = s.equals("true");
        }
        else {
            GameCanvas2.doubleBuffered = false;
        }
        (GameCanvas2.display = Display.getDisplay(mainMidlet)).setCurrent(this);
        GameCanvas2.textInput = new TextInput(false);
        new Thread(this).start();
    }
    
    @Override
    public final void run() {
        // Starting in state 0 makes the first frame call initialize on this thread rather than in
        // the constructor.
        GameCanvas2.running = true;
        GameCanvas2.state = 0;
        while (GameCanvas2.running) {
            final long frameStart = System.currentTimeMillis();
            try {
                // An idle gap seen in the previous frame is turned into a pause here, except while
                // waiting for the unlock status (state 11); the pause itself is only entered once
                // texts exist, because the pause screen draws texts[44].
                if (GameCanvas2.idleTimeout) {
                    GameCanvas2.idleTimeout = false;
                    if (GameCanvas2.state != 11) {
                        GameCanvas2.clearKeys();
                        GameCanvas2.transitioning = false;
                        if (GameCanvas2.engine != null) {
                            GameCanvas2.engine.refresh();
                        }
                        if (GameCanvas2.state != 4) {
                            handleCommand(1);
                            if (GameCanvas2.texts != null) {
                                GameCanvas2.previousState = GameCanvas2.state;
                                // The first pause records the current time; if a pause time is
                                // already set it is moved forward by the time elapsed since it,
                                // computed as now plus (now minus the old value).
                                if (Timing.pauseTime == 0L) {
                                    Timing.pauseTime = System.currentTimeMillis();
                                }
                                else {
                                    Timing.pauseTime = System.currentTimeMillis() + (System.currentTimeMillis() - Timing.pauseTime);
                                }
                                GameCanvas2.state = 4;
                            }
                        }
                    }
                }
                if (!GameCanvas2.hidden) {
                    // A cheats-only hidden control: a tap inside the 10 by 10 pixel square at the
                    // top-left corner flips the answer overlay drawn by paint.
                    if (Screen.pointerX >= 0 && Screen.pointerX <= 10 && Screen.pointerY >= 0 && Screen.pointerY <= 10 && GameCanvas2.cheatsEnabled) {
                        GameEngine.showAnswers = !GameEngine.showAnswers;
                        Screen.pointerX = -99; // a tap toggles once, however long it is held
                    }
                    // Breaking out of this labelled block skips the rest of the frame update,
                    // including the optional key reset, but the frame is still repainted.
                    frameUpdate: {
                        try {
                            // lastInputTime is overwritten with the current time every frame, so
                            // the check measures the time since the previous frame rather than
                            // since the last key; for example with a threshold of 3000 a loop
                            // stalled for 5 seconds raises idleTimeout. States 0, 3 and 4 are
                            // never checked, and ignoreNextIdle exempts one frame.
                            if (GameCanvas2.idleThreshold > 0) {
                                final long now = System.currentTimeMillis();
                                if (!GameCanvas2.idleTimeout && GameCanvas2.state != 3 && GameCanvas2.state != 4 && GameCanvas2.state != 0 && !GameCanvas2.ignoreNextIdle) {
                                    GameCanvas2.idleTimeout = (now - this.lastInputTime > GameCanvas2.idleThreshold);
                                    if (GameCanvas2.loading && GameCanvas2.idleTimeout) {
                                        GameCanvas2.idleTimeout = false;
                                        GameCanvas2.loading = false;
                                    }
                                }
                                if (GameCanvas2.ignoreNextIdle) {
                                    GameCanvas2.ignoreNextIdle = false;
                                }
                                this.lastInputTime = now;
                            }
                            if (this.needsRefresh) {
                                this.needsRefresh = (GameCanvas2.handleCommand(2) == 0);
                            }
                            switch (GameCanvas2.state) {
                                case 0: {
                                    this.initialize();
                                    break;
                                }
                                case 2: {
                                    this.updateSplash();
                                    break;
                                }
                                case 4: {
                                    // Any key leaves the pause: the saved state comes back, the
                                    // pending target is acted on, keys are cleared so the same
                                    // press does not reach the resumed screen, and the engine is
                                    // told it was resumed.
                                    if (GameCanvas2.consumeAnyKey()) {
                                        GameCanvas2.state = GameCanvas2.previousState;
                                        if (GameCanvas2.pendingTarget != -1) {
                                            GameCanvas2.handleAction(3, GameCanvas2.pendingTarget);
                                        }
                                        GameCanvas2.clearKeys();
                                        if (GameCanvas2.engine != null) {
                                            GameCanvas2.engine.refresh();
                                            GameCanvas2.engine.resumed = true;
                                        }
                                    }
                                    break;
                                }
                                case 5: {
                                    this.loadSplash(false);
                                    break;
                                }
                                case 11: {
                                    // The unlock check runs elsewhere and reports through
                                    // UnlockStatus.status; while it stays idle this state waits,
                                    // an expired or unknown result shows an engine message in
                                    // state 100, and a valid one goes straight to the main menu.
                                    if (UnlockStatus.status != UnlockStatus.STATE_IDLE) {
                                        if (UnlockStatus.status == UnlockStatus.STATE_EXPIRED) {
                                            GameCanvas2.state = 100;
                                            GameCanvas2.engine.showUnlockRejected();
                                            break;
                                        }
                                        if (UnlockStatus.status == UnlockStatus.STATE_VALID) {
                                            showMenu();
                                            break;
                                        }
                                        GameCanvas2.state = 100;
                                        GameCanvas2.engine.showUnlockError();
                                    }
                                    break;
                                }
                                case 40: {
                                    // Trial builds hand over to the timing screen; other builds
                                    // move on to state 10.
                                    if (Timing.isTrial()) {
                                        Timing.setState(3);
                                        break;
                                    }
                                    GameCanvas2.state = 10;
                                    break;
                                }
                                case 100: {
                                    if (GameCanvas2.activeScreen != null) {
                                        GameCanvas2.activeScreen.update();
                                        // updateInput returns the entered name only once input is
                                        // complete; a name that already belongs to a profile shows
                                        // a message and leaves the input open instead of resetting
                                        // it.
                                        if (TextInput.pendingAction != -1 && (GameCanvas2.playerName = GameCanvas2.textInput.updateInput()) != null) {
                                            if (Profile.exists(GameCanvas2.playerName)) {
                                                GameCanvas2.engine.showNameExists();
                                                break frameUpdate;
                                            }
                                            switch (TextInput.pendingAction) {
                                                // Action 0 stores the new name in the current
                                                // profile slot, makes that slot active, saves and
                                                // commits the profiles and returns to the main menu.
                                                case 0: {
                                                    Profile.names[Profile.current] = GameCanvas2.playerName;
                                                    Profile.active = Profile.slots[Profile.current];
                                                    Profile.save();
                                                    Profile.commit();
                                                    Profile.refreshList();
                                                    setScreen(GameEngine.mainMenu);
                                                    break;
                                                }
                                                default: {
                                                    break;
                                                }
                                            }
                                            GameCanvas2.textInput.reset();
                                        }
                                    }
                                    break;
                                }
                                case 300: {
                                    if (Screen.pointerX >= (GameCanvas2.screenWidth - ((Sprite)null).width) / 2 && Screen.pointerX <= (GameCanvas2.screenWidth + ((Sprite)null).width) / 2 && Screen.pointerY >= 45 && Screen.pointerY <= 45 + ((Sprite)null).height) {
                                        ((int[])null)[0] = 1;
                                        ((int[])null)[1] = 0;
                                        Downloader.selection = 0;
                                    }
                                    else if (Screen.pointerX >= (GameCanvas2.screenWidth - ((Sprite)null).width) / 2 && Screen.pointerX <= (GameCanvas2.screenWidth + ((Sprite)null).width) / 2 && Screen.pointerY >= 45 + ((Sprite)null).height + 45 && Screen.pointerY <= 45 + (((Sprite)null).height << 1) + 45) {
                                        ((int[])null)[0] = 0;
                                        ((int[])null)[1] = 1;
                                        Downloader.selection = 1;
                                    }
                                    if (TextInput.cursor == 0 && GameCanvas2.consumeKey(128)) {
                                        TextInput.unloadImages();
                                        TextInput.unloadImages();
                                        TextInput.pendingAction = -1;
                                        GameCanvas2.state = 100;
                                    }
                                    GameCanvas2.playerName = ((TextInput)null).updateInput();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            // Only counted when the update finished without an exception; the
                            // splash screens use its low bits for blinking and animation timing.
                            GameCanvas2.frameCount++;
                        }
                        catch (Exception ex) {}
                        // With Glu-Reset-Keys set, every key bit is dropped after each update, so
                        // a press is seen by at most one frame.
                        if (GameCanvas2.resetKeys) {
                            GameCanvas2.clearAllKeys();
                        }
                    }
                    repaintNow();
                    // Glu-Release-All-Keys drops all key bits after each repaint, as keyReleased
                    // then only clears the pressed bits.
                    if (GameCanvas2.releaseAllKeys) {
                        GameCanvas2.clearAllKeys();
                    }
                }
                final long elapsed;
                // Pads each frame to at least 60 ms; for example a frame that took 25 ms sleeps 35
                // ms, while one that took longer does not sleep at all.
                if ((elapsed = System.currentTimeMillis() - frameStart) < 60L) {
                    Thread.sleep(60L - elapsed);
                }
            }
            catch (Exception ex2) {}
        }
        // Reached only after stopRunning clears running; the MIDlet is then destroyed from this
        // thread.
        handleCommand(1);
        GameCanvas2.midlet.destroyApp(true);
        GameCanvas2.midlet.notifyDestroyed();
    }
    
    @Override
    public final void paint(final Graphics g) {
        // With double buffering everything is drawn into an off-screen image created once at
        // screen size and copied to the real Graphics at the end.
        Graphics g2;
        if (GameCanvas2.doubleBuffered) {
            if (this.bufferImage == null) {
                this.bufferImage = Image.createImage(GameCanvas2.screenWidth, GameCanvas2.screenHeight);
            }
            g2 = this.bufferImage.getGraphics();
        }
        else {
            g2 = g;
        }
        try {
            // In landscape only a black screen with three lines of text is drawn, filling the real
            // canvas size; x uses half the screen height and the y values come from the screen
            // width because the device has turned, and the three y centres (W-3h)/2, (W-h)/2 and
            // (W+h)/2 put the lines one line height apart. Returning here also skips the
            // superclass paint.
            if (GameCanvas2.inLandscape) {
                g2.setColor(0);
                g2.setClip(0, 0, getCanvasWidth(), getCanvasHeight());
                g2.fillRect(0, 0, getCanvasWidth(), getCanvasHeight());
                TextRenderer.drawString(4, g2, GameCanvas2.texts[274], GameCanvas2.screenHeight >> 1, GameCanvas2.screenWidth - TextRenderer.lineHeights[0] * 3 >> 1, 17);
                TextRenderer.drawString(4, g2, GameCanvas2.texts[275], GameCanvas2.screenHeight >> 1, GameCanvas2.screenWidth - TextRenderer.lineHeights[0] >> 1, 17);
                TextRenderer.drawString(4, g2, GameCanvas2.texts[276], GameCanvas2.screenHeight >> 1, GameCanvas2.screenWidth + TextRenderer.lineHeights[0] >> 1, 17);
                return;
            }
            switch (GameCanvas2.state) {
                case 2: {
                    // The splash layout is the same with or without a background image: strip at
                    // the bottom, logo centred 4 pixels from the top, lozenge at footerY; anchor
                    // 20 is TOP|LEFT and anchor 17 is TOP|HCENTER in MIDP.
                    if (GameCanvas2.engine.backgroundImage != null) {
                        GameCanvas2.engine.background.draw(g2, 0, 0);
                        if (this.splashSprite != null) {
                            this.splashSprite.draw(g2, 0, GameCanvas2.screenHeight - this.splashSprite.height);
                        }
                        this.logoSprite.draw(g2, GameCanvas2.screenWidth - this.logoSprite.width >> 1, 4);
                        this.lozengeSprite.draw(g2, GameCanvas2.screenWidth - this.lozengeSprite.width >> 1, GameCanvas2.footerY, 20);
                    }
                    else {
                        fillScreen(g2, 20333);
                        if (this.splashSprite != null) {
                            this.splashSprite.draw(g2, 0, GameCanvas2.screenHeight - this.splashSprite.height);
                        }
                        this.logoSprite.draw(g2, GameCanvas2.screenWidth - this.logoSprite.width >> 1, 4);
                        this.lozengeSprite.draw(g2, GameCanvas2.screenWidth - this.lozengeSprite.width >> 1, GameCanvas2.footerY, 20);
                    }
                    // The loading bar shows while the progress view is in state 2; updateSplash
                    // switches it to state 1 once the bar reaches its third frame, and from then
                    // on the prompt text blinks instead.
                    if (GameCanvas2.engine.loadingBar != null && this.progressView.state == 2) {
                        GameCanvas2.engine.loadingBar.draw(g2, 0, 0);
                        GameCanvas2.engine.loadingIcon.draw(g2, 0, 0);
                    }
                    final int fontHeight = TextRenderer.getLineHeight(0);
                    // frameCount & 4 shows the prompt for four frames and hides it for four,
                    // roughly half a second per cycle at the 60 ms frame floor.
                    if (this.progressView.state == 1 && (GameCanvas2.frameCount & 0x4) != 0x0) {
                        TextRenderer.drawString(0, g2, GameCanvas2.texts[44], GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight - (fontHeight << 1) - 15, 17);
                    }
                    if (Timing.isTrial()) {
                        TextRenderer.drawOutlined(g2, GameCanvas2.texts[129], GameCanvas2.screenWidth >> 1, 250, 17);
                    }
                    break;
                }
                case 3:
                case 40:
                case 200: {
                    fillScreen(g2, 0);
                    TextRenderer.loadFont(4);
                    // "..." stands in when no language is loaded yet, since initialize draws this
                    // loading frame before reading any texts; the text is centred by placing its
                    // top at (height - line height)/2.
                    TextRenderer.drawString(4, g2, (GameCanvas2.texts == null) ? "..." : GameCanvas2.texts[42], GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight - TextRenderer.lineHeights[0] >> 1, 17);
                    break;
                }
                case 4: {
                    fillScreen(g2, 0);
                    // Without bitmap fonts the text colour is set first and font 1 is used;
                    // otherwise font 4 carries its own colours.
                    if (!GameCanvas2.bitmapFontsEnabled) {
                        g2.setColor(16777215);
                        TextRenderer.drawString(1, g2, GameCanvas2.texts[44], GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight - TextRenderer.lineHeights[0] >> 1, 17);
                        break;
                    }
                    TextRenderer.drawString(4, g2, GameCanvas2.texts[44], GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight - TextRenderer.lineHeights[0] >> 1, 17);
                    break;
                }
                case 5: {
                    fillScreen(g2, 16777215);
                    // Only the first French brand screen (splashIndex already advanced to 1)
                    // stacks three images, centred as a group: the top is (H - brandH - tflH -
                    // presentsH/2)/2 and a gap of half the presents height sits before the last
                    // image. For example H 320, brand 100, tfl 40, presents 20 puts them at y 85,
                    // 125 and 235.
                    if (GameCanvas2.frenchLocale && GameCanvas2.splashIndex == 1) {
                        if (GameCanvas2.brandSprite != null && GameCanvas2.tflSprite != null && GameCanvas2.presentsSprite != null) {
                            final int n = GameCanvas2.screenHeight - GameCanvas2.brandSprite.height - GameCanvas2.tflSprite.height - (GameCanvas2.presentsSprite.height >> 1) >> 1;
                            GameCanvas2.tflSprite.draw(g2, GameCanvas2.screenWidth - GameCanvas2.tflSprite.width >> 1, n);
                            final int n2 = n + GameCanvas2.tflSprite.height;
                            GameCanvas2.brandSprite.draw(g2, GameCanvas2.screenWidth - GameCanvas2.brandSprite.width >> 1, n2);
                            final int n3 = n2 + (GameCanvas2.brandSprite.height + (GameCanvas2.presentsSprite.height >> 1));
                            GameCanvas2.presentsSprite.draw(g2, GameCanvas2.screenWidth - GameCanvas2.presentsSprite.width >> 1, n3);
                        }
                    }
                    else if (GameCanvas2.brandSprite != null) {
                        GameCanvas2.brandSprite.draw(g2, GameCanvas2.screenWidth - GameCanvas2.brandSprite.width >> 1, GameCanvas2.screenHeight - GameCanvas2.brandSprite.height >> 1);
                    }
                    // Flag 8 draws the OK-side soft key bar and its icon.
                    drawSoftKeys(g2, 8);
                    break;
                }
                case 11: {
                    fillScreen(g2, 0);
                    TextRenderer.drawString(4, g2, GameCanvas2.texts[130], GameCanvas2.screenWidth >> 1, GameCanvas2.screenHeight - TextRenderer.lineHeights[0] >> 1, 17);
                    break;
                }
                case 30: {
                    Timing.paint(g2);
                    break;
                }
                case 100: {
                    if (GameCanvas2.activeScreen != null) {
                        GameCanvas2.activeScreen.paint(g2);
                        // While a name is being typed the input box and its on-screen keypad are
                        // drawn above the footer on top of the screen.
                        if (TextInput.pendingAction != -1) {
                            GameEngine.inputBox.active = true;
                            GameCanvas2.textInput.paint(g2, GameCanvas2.footerY - 68);
                            GameCanvas2.textInput.paintKeypad(g2);
                        }
                    }
                    break;
                }
                case 300: {
                    fillScreen(g2, 0);
                    int n4 = 45;
                    for (int i = 0; i < 2; ++i) {
                        final int n6 = ((int[])null)[i];
                        ((Sprite)null).draw(g2, (GameCanvas2.screenWidth - ((Sprite)null).width) / 2, n4);
                        n4 += ((Sprite)null).height + 45;
                    }
                    ((TextInput)null).paintPlain(g2, 45 + (((Sprite)null).height >> 1) - (TextRenderer.getLineHeight(0) >> 1));
                    ((TextInput)null).paintPlain(g2, 45 + ((Sprite)null).height + 45 + (((Sprite)null).height >> 1) - (TextRenderer.getLineHeight(0) >> 1));
                    if (((int[])null)[0] == 1) {
                        if (TextInput.getLastText() != null) {
                            ((TextInput)null).paintKeypad(g2);
                        }
                        break;
                    }
                    if (TextInput.getLastText() != null) {
                        ((TextInput)null).paintKeypad(g2);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // The debug overlay lists the current question's answers 15 pixels apart and shows the
            // correct one as a letter, computed as 65 plus answerIndex so index 0 gives A.
            if (GameCanvas2.cheatsEnabled && GameEngine.showAnswers && GameEngine.gameMode == 2 && GameCanvas2.engine != null && GameCanvas2.engine.currentQuestion != null) {
                g2.setColor(16711680);
                g2.setClip(5, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
                for (int j = 0; j < GameCanvas2.engine.currentQuestion.answerTexts.length; ++j) {
                    g2.drawString(GameCanvas2.engine.currentQuestion.answerTexts[j], 5, (j + 1) * 15, 0);
                }
                g2.setColor(0);
                g2.fillRect(5, this.getHeight() - 20, 120, 20);
                g2.setColor(16711680);
                g2.drawString("Ans: " + (char)(GameCanvas2.engine.currentQuestion.answerIndex + 65) + " - " + "Pack: " + GameCanvas2.engine.currentQuestion.questionPackId, 5, this.getHeight() - 20, 0);
            }
            // A small mark near the top-right corner shows that cheats are on.
            if (GameCanvas2.cheatsEnabled) {
                g2.setColor(16711680);
                g2.fillRect(this.getWidth() - 5, 3, 2, 2);
            }
        }
        catch (Exception ex) {}
        // The superclass draws its own layer over the state's drawing, into the buffer when double
        // buffering.
        super.paint(g2);
        if (GameCanvas2.doubleBuffered) {
            g.drawImage(this.bufferImage, 0, 0, 20);
        }
    }
    
    private void initialize() {
        // loading is set so that the long startup does not count as an idle gap, and
        // showLoadingFrame puts the loading screen up before the slow work begins.
        GameCanvas2.loading = true;
        showLoadingFrame();
        GameCanvas2.softKeySprites = new Sprite(loadResource(65646)).splitFrames(9);
        // All sixteen fonts are loaded up front so later text drawing never loads one mid-frame.
        for (int i = 0; i < 16; ++i) {
            TextRenderer.loadFont(i);
        }
        if (getIntProperty("Glu-Right-Key-Code") != -1) {
            GameCanvas2.rightKeyCode = getIntProperty("Glu-Right-Key-Code");
        }
        if (getIntProperty("Glu-Left-Key-Code") != -1) {
            GameCanvas2.leftKeyCode = getIntProperty("Glu-Left-Key-Code");
        }
        if (getIntProperty("Glu-Back-Key-Code") != -1) {
            getIntProperty("Glu-Back-Key-Code");
        }
        String property;
        if ((property = getAppProperty("Glu-Softkey-Reverse")) != null) {
            GameCanvas2.softkeysReversed = property.equals("true");
        }
        if ((property = getAppProperty("Glu-OK-Offset")) != null) {
            GameCanvas2.okOffset = Integer.valueOf(property);
        }
        if ((property = getAppProperty("Glu-BACK-Offset")) != null) {
            GameCanvas2.backOffset = Integer.valueOf(property);
        }
        if ((property = getAppProperty("Glu-Cheats-Enable")) != null) {
            GameCanvas2.cheatsEnabled = property.equals("true");
        }
        // The threshold only takes effect when positive; otherwise idleThreshold stays 0 and the
        // run loop skips the idle check.
        if ((property = getAppProperty("Glu-Idle-Threshold")) != null && getIntProperty("Glu-Idle-Threshold") > 0) {
            GameCanvas2.idleThreshold = getIntProperty("Glu-Idle-Threshold");
        }
        GameCanvas2.ignoreIdle = "true".equals(getAppProperty("Glu-Ignore-Idle-On-Load"));
        GameCanvas2.ignoreSizeChanged = "true".equals(getAppProperty("Glu-Ignore-Sizechanged"));
        if ((property = getAppProperty("Glu-Ignore-Notify")) != null) {
            GameCanvas2.suppressEvents = property.equals("true");
        }
        // Sound is on unless Glu-No-Sound is exactly "true"; soundEnabled starts from the same
        // value.
        if ((property = getAppProperty("Glu-No-Sound")) != null && property.equals("true")) {
            GameCanvas2.soundOn = false;
        }
        else {
            if (property != null) {
                property.equals("false");
            }
            GameCanvas2.soundOn = true;
        }
        GameCanvas2.soundEnabled = GameCanvas2.soundOn;
        // getIntProperty returns -1 for a missing property, so the default volume of 100 stays
        // unless the descriptor gives 0 or more.
        if (getIntProperty("Glu-Jad-Volume") >= 0) {
            GameCanvas2.jadVolume = getIntProperty("Glu-Jad-Volume");
        }
        if ((property = getAppProperty("Glu-Release-All-Keys")) != null) {
            GameCanvas2.releaseAllKeys = property.equals("true");
        }
        if ((property = getAppProperty("Glu-Reset-Keys")) != null) {
            GameCanvas2.resetKeys = property.equals("true");
        }
        // Space-separated pairs: device key code followed by the code it stands for
        if ((property = getAppProperty("Glu-Key-Trans")) != null && !property.equals("")) {
            // The string is split at every single space, so "-5 53 -6 -7" gives two pairs; a
            // doubled space yields an empty item, parseInt then throws and the whole mapping is
            // ignored, as it is when the item count is odd.
            try {
                final char separator = ' ';
                int n = 0;
                final Vector vector = new Vector();
                int n2;
                do {
                    n2 = property.indexOf(separator, n);
                    if (n2 != -1) {
                        vector.addElement(property.substring(n, n2));
                        n = n2 + 1;
                    }
                } while (n2 != -1);
                vector.addElement(property.substring(n));
                final String[] array = new String[vector.size()];
                vector.copyInto(array);
                if (array.length % 2 == 0) {
                    final int[] keyMap = new int[array.length];
                    for (int k = 0; k < keyMap.length; ++k) {
                        keyMap[k] = Integer.parseInt(array[k]);
                    }
                    GameCanvas2.keyMap = keyMap;
                    GameCanvas2.keyMapEnabled = true;
                }
            }
            catch (Exception ex2) {}
        }
        // Record 1 holds an int score, a boolean flag and a UTF name, in the same order saveRecord
        // writes them.
        final String storeName = "WWTBAM7";
        RecordStore openRecordStore = null;
        try {
            if ((openRecordStore = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
                final byte[] record = openRecordStore.getRecord(1);
                final ByteArrayInputStream byteArrayInputStream;
                final DataInputStream dataInputStream;
                GameCanvas2.savedScore = (dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(record))).readInt();
                GameCanvas2.savedFlag = dataInputStream.readBoolean();
                GameCanvas2.playerName = dataInputStream.readUTF();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            // The store is closed on both paths; a failure while reading keeps the default values.
            openRecordStore.closeRecordStore();
        }
        catch (Exception ex3) {
            try {
                openRecordStore.closeRecordStore();
            }
            catch (Exception ex) {}
        }
        System.out.println("init settings");
        try {
            (GameCanvas2.engine = new GameEngine(GameCanvas2.instance)).loadBackground();
            GameCanvas2.engine.init();
            GameCanvas2.state = 100;
            GameCanvas2.loading = false;
        }
        catch (Exception ex4) {}
        System.out.println("DeviceConstants.LANGUAGE_SELECT" + false);
        // A missing, "multi" or unsupported locale falls back to the language list from multi.dat;
        // the null test comes first so isSupportedLocale never sees a null locale.
        if ((GameCanvas2.locale = getAppProperty("Glu-Locale")) == null || GameCanvas2.locale.equals("multi") || !isSupportedLocale()) {
            GameCanvas2.locale = "multi";
            System.out.println("first if: " + isSupportedLocale());
            System.out.println("langshown: " + GameCanvas2.languageShown);
            if (!GameCanvas2.languageShown) {
                GameCanvas2.firstLaunch = true;
            }
            System.out.println("language select");
            showLoadingFrame();
            loadLanguageList(GameCanvas2.locale);
        }
        else if (isSupportedLocale()) {
            System.out.println("second if: " + isSupportedLocale());
            // French turns on the extra French splash images, and "en" is loaded from the uk file.
            if (GameCanvas2.locale.equals("fr")) {
                GameCanvas2.frenchLocale = true;
            }
            else if (GameCanvas2.locale.equals("en")) {
                GameCanvas2.locale = "uk";
            }
            final String string = GameCanvas2.locale + ".dat";
            showLoadingFrame();
            loadLanguage(string);
            applyConfig();
        }
        // Starting the idle clock here keeps the time spent in initialize out of the first idle
        // check.
        this.lastInputTime = System.currentTimeMillis();
        final String s2;
        // With an unlock URL the game waits in state 11, where the run loop polls UnlockStatus,
        // until the server answers; without one it goes straight to the menu.
        if ((s2 = getAppProperty("GLU-unlock-status-URL")) != null) {
            UnlockStatus.load(s2);
            if (!UnlockStatus.unlocked) {
                GameCanvas2.state = 11;
                this.repaint();
                UnlockStatus.checkServer();
            }
            else {
                showMenu();
            }
        }
        else {
            showMenu();
        }
        // Stays -1 when the descriptor has no Glu-Clock-Speed.
        GameEngine.clockSpeed = getIntProperty("Glu-Clock-Speed");
    }
    
    /**
     * Accepts exactly seven codes; "en" is among them because initialize maps it to the uk file.
     */
    private static boolean isSupportedLocale() {
        if (!GameCanvas2.locale.equals("es") && !GameCanvas2.locale.equals("de") && !GameCanvas2.locale.equals("pt") && !GameCanvas2.locale.equals("en") && !GameCanvas2.locale.equals("uk") && !GameCanvas2.locale.equals("fr") && !GameCanvas2.locale.equals("it")) {
            return false;
        }
        return true;
    }
    
    public static void restartState() {
        // The loading frame is drawn before the collection so something is on screen during the
        // pause.
        showLoadingFrame();
        System.gc();
        GameCanvas2.state = 100;
    }
    
    /**
     * Forcing the first load shows brand0 at once instead of waiting for the three-second timer.
     */
    public final void startIntro() {
        GameCanvas2.splashIndex = 0;
        GameCanvas2.clearKeys();
        GameCanvas2.state = 5;
        this.loadSplash(true);
    }
    
    /**
     * Called every frame in state 5 with force false: key bit 64 skips the remaining brand
     * screens, otherwise a new brand image replaces the old one every 3000 ms until brandN.png is
     * missing or a load fails.
     */
    private void loadSplash(final boolean force) {
        boolean finished = false;
        if (!force && consumeKey(64)) {
            finished = true;
        }
        else if ((int)System.currentTimeMillis() - this.lastSplashTime > 3000 || force) {
            try {
                if (GameCanvas2.brandSprite != null) {
                    this.brandDirty = false;
                }
                GameCanvas2.brandSprite = null;
                final byte[] png;
                if ((png = readResource("brand" + GameCanvas2.splashIndex + ".png", false)) != null) {
                    GameCanvas2.brandSprite = new Sprite(png);
                }
                if (GameCanvas2.frenchLocale && GameCanvas2.splashIndex == 0) {
                    final byte[] tflPng;
                    if ((tflPng = readResource("tfl.png", false)) != null) {
                        GameCanvas2.tflSprite = new Sprite(tflPng);
                    }
                    final byte[] presentsPng;
                    if ((presentsPng = readResource("presents.png", false)) != null) {
                        GameCanvas2.presentsSprite = new Sprite(presentsPng);
                    }
                }
                if (GameCanvas2.brandSprite == null) {
                    finished = true;
                }
                ++GameCanvas2.splashIndex;
                // Reaching the second brand image triggers handleAction(3, 12) once.
                if (GameCanvas2.splashIndex == 2) {
                    handleAction(3, 12);
                }
                this.lastSplashTime = (int)System.currentTimeMillis();
            }
            catch (Exception ex) {
                finished = true;
            }
        }
        // Finishing frees the brand images, shows the loading frame and builds everything the
        // splash state 2 draws, then switches to it.
        if (finished) {
            handleCommand(1);
            GameCanvas2.brandSprite = null;
            if (GameCanvas2.frenchLocale && GameCanvas2.splashIndex > 0) {
                GameCanvas2.tflSprite = null;
                GameCanvas2.presentsSprite = null;
            }
            System.gc();
            GameCanvas2.loading = false;
            GameCanvas2.state = 3;
            showLoadingFrame();
            handleAction(3, 0);
            GameCanvas2.clearKeys();
            byte[] array;
            if (GameCanvas2.frenchLocale) {
                array = readResource("splash_glu_strip_fr.png", false);
            }
            else {
                array = readResource("splash_glu_strip.png", false);
            }
            if (array != null) {
                this.splashSprite = new Sprite(array);
            }
            byte[] logoPng;
            // A logo named after the language code in texts[104] is preferred, with logo.png as
            // the fallback.
            if ((logoPng = readResource("logo_" + GameCanvas2.texts[104] + ".png", false)) == null) {
                logoPng = readResource("logo.png", false);
            }
            this.logoSprite = new Sprite(logoPng);
            this.progressView = new MenuView(null, GameCanvas2.texts[170], 0, GameCanvas2.footerY, 0, (byte)0, 0, GameCanvas2.engine);
            // On screens 160 pixels wide or less, languages other than "en" use the smaller font 2
            // for the progress text.
            if (GameCanvas2.locale != null && GameCanvas2.screenWidth <= 160 && !GameCanvas2.texts[104].equals("en")) {
                this.progressView.fontId = 2;
            }
            final int style;
            if ((style = Integer.parseInt(getText(5))) == 3) {
                this.lozengeSprite = new Sprite(readResource("lozenge_2012.png", false));
            }
            else if (style == 4) {
                this.lozengeSprite = new Sprite(readResource("lozenge_2012.png", false));
            }
            else {
                this.lozengeSprite = new Sprite(readResource("lozenge_2012.png", false));
            }
            this.progressView.setState((byte)2);
            GameCanvas2.engine.loadSplashAnimation();
            // Both the bar and the icon are vertically centred on the progress view's row at
            // footerY, offset by half the height difference; the icon sits just right of the bar.
            GameCanvas2.engine.loadingBar.setPosition(0, GameCanvas2.footerY - (GameCanvas2.engine.loadingBar.getHeight() - this.progressView.getHeight() >> 1));
            GameCanvas2.engine.loadingIcon.setPosition(GameCanvas2.engine.loadingBar.getWidth(), GameCanvas2.footerY - (GameCanvas2.engine.loadingBar.getHeight() - this.progressView.getHeight() >> 1));
            GameCanvas2.state = 2;
            GameCanvas2.clearKeys();
        }
    }
    
    public static void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
    }
    
    private static void showMenu() {
        GameCanvas2.state = 100;
        GameCanvas2.engine.showMainMenu();
    }
    
    /**
     * Any key ends the splash and frees its images before the menu assets load, to keep memory
     * low; otherwise the loading bar is animated.
     */
    private void updateSplash() {
        if (consumeAnyKey()) {
            // The frame that loads menus can be slow, so the next idle check is skipped.
            GameCanvas2.ignoreNextIdle = true;
            this.logoSprite = null;
            this.progressView = null;
            GameCanvas2.engine.releaseSplashAnimation();
            this.splashSprite = null;
            this.lozengeSprite = null;
            System.gc();
            GameCanvas2.menuSprites = new Sprite(loadResource(65584)).splitFrames(2);
            GameCanvas2.engine.loadMenus();
            if (GameCanvas2.engine.backgroundImage == null) {
                try {
                    GameCanvas2.engine.loadBackground();
                }
                catch (Exception ex) {}
            }
            GameCanvas2.clearKeys();
            // A trial build wipes the save store, writes a fresh default record and names the
            // current profile TRIAL before entering the timing screen.
            if (Timing.isTrial()) {
                final String storeName = "WWTBAM7";
                try {
                    RecordStore.deleteRecordStore(storeName);
                }
                catch (Exception ex2) {}
                saveRecord(0);
                Profile.load();
                Profile.names[Profile.current] = "TRIAL";
                Profile.save();
                Timing.setState(5);
            }
            else {
                // A full build opens the download screen, returning to the main menu, titled with
                // texts[174].
                startDownload(-1, GameEngine.mainMenu, GameCanvas2.texts[174]);
                GameCanvas2.state = 100;
            }
            restartState();
            if (Timing.isTrial()) {
                return;
            }
        }
        else if (GameCanvas2.engine.loadingBar != null && this.progressView.state == 2 && (GameCanvas2.frameCount & 0xA) != 0x0) {
            GameCanvas2.engine.loadingBar.nextFrame();
            GameCanvas2.engine.loadingIcon.nextFrame();
            if (GameCanvas2.engine.loadingBar.frame >= 2) {
                this.progressView.setState((byte)1);
            }
        }
    }
    
    /**
     * multi.dat holds an int count, then that many UTF display names, then that many UTF file
     * names in the same order.
     */
    private void loadLanguageList(final String s) {
        if (GameCanvas2.ignoreIdle) {
            GameCanvas2.loading = true;
        }
        if (s != null && s.equals("multi")) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(readResource("multi.dat", false)));
                final int count;
                GameCanvas2.languageNames = new String[count = dataInputStream.readInt()];
                GameCanvas2.languageFiles = new String[count];
                for (int i = 0; i < count; ++i) {
                    GameCanvas2.languageNames[i] = dataInputStream.readUTF();
                    if (GameCanvas2.languageNames[i].equals("FRENCH")) {
                        GameCanvas2.languageNames[i] = "FRAN\u00c7AIS";
                    }
                }
                for (int j = 0; j < count; ++j) {
                    GameCanvas2.languageFiles[j] = dataInputStream.readUTF();
                }
                // On first launch the uk file is loaded and marked shown; otherwise
                // defaultLanguage is loaded.
                if (GameCanvas2.firstLaunch) {
                    GameCanvas2.languageShown = true;
                    loadLanguage("uk.dat");
                    applyConfig();
                    return;
                }
                loadLanguage(GameCanvas2.defaultLanguage);
                applyConfig();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Loads texts and then rebuilds everything derived from them; texts[44], the prompt shown on
     * the pause and splash screens, is replaced by texts[233].
     */
    private static void loadLanguage(final String s) {
        System.out.println("init language");
        if (GameCanvas2.ignoreIdle) {
            GameCanvas2.loading = true;
        }
        showLoadingFrame();
        loadTexts("/" + s);
        GameCanvas2.texts[44] = GameCanvas2.texts[233];
        GameCanvas2.textInput.reset();
        Profile.load();
        try {
            // texts[91] holds the level count, and levelValues gets one more slot than that, read
            // from texts[71] onward; for example a count of 15 reads texts[71] to texts[86]. The
            // three milestones come from texts[92] to texts[94]. A parse failure leaves the
            // remaining values unset.
            GameEngine.levelValues = new int[(GameEngine.levelCount = Integer.parseInt(GameCanvas2.texts[91])) + 1];
            GameEngine.levelNames = new String[GameEngine.levelCount + 1];
            GameEngine.milestones[0] = Integer.parseInt(GameCanvas2.texts[92]);
            GameEngine.milestones[1] = Integer.parseInt(GameCanvas2.texts[93]);
            GameEngine.milestones[2] = Integer.parseInt(GameCanvas2.texts[94]);
            MenuView.imageSet = null;
            GameCanvas2.engine.reloadTexts();
            setScreen(GameCanvas2.engine);
            for (int i = 0; i < GameEngine.levelValues.length; ++i) {
                GameEngine.levelValues[i] = Integer.parseInt(GameCanvas2.texts[i + 71]);
            }
        }
        catch (Exception ex) {}
        try {
            handleDeviceCommand(1, GameCanvas2.texts[168]);
        }
        catch (Exception ex2) {}
        Timing.setState(1);
    }
    
    /**
     * The flag bits choose what is drawn: bits 1 or 16 draw the back-side bar, otherwise bits 8 or
     * 2 the OK-side bar; bit 1 or else 4 picks the back icon, bit 2 or else 8 the OK label or
     * icon, and bit 16 the right label. softkeysReversed swaps which side each appears on, and
     * okOffset and backOffset shift them inward.
     */
    public static void drawSoftKeys(final Graphics graphics, final int n) {
        // n2 places a sprite flush with the right edge minus one pixel; n3 places it on the bottom
        // edge plus one pixel.
        final int n2 = GameCanvas2.screenWidth - GameCanvas2.softKeySprites[0].width - 1;
        final int n3 = GameCanvas2.screenHeight - GameCanvas2.softKeySprites[0].height + 1;
        if ((n & 0x1) != 0x0 || (n & 0x10) != 0x0) {
            if (GameCanvas2.engine != null) {
                if (GameCanvas2.softkeysReversed) {
                    GameEngine.softKeyBar.drawFrame(graphics, 0, 0 + GameCanvas2.backOffset, GameCanvas2.screenHeight - GameEngine.softKeyBar.getHeight());
                }
                else {
                    GameEngine.softKeyBar.drawFrame(graphics, 1, GameCanvas2.screenWidth - GameEngine.softKeyBar.getWidth() - GameCanvas2.backOffset, GameCanvas2.screenHeight - GameEngine.softKeyBar.getHeight());
                }
            }
        }
        else if ((n & 0x8) != 0x0 || (n & 0x2) != 0x0) {
            if (GameCanvas2.softkeysReversed) {
                GameEngine.softKeyBar.drawFrame(graphics, 1, GameCanvas2.screenWidth - GameEngine.softKeyBar.getWidth() - GameCanvas2.okOffset, GameCanvas2.screenHeight - GameEngine.softKeyBar.getHeight());
            }
            else {
                GameEngine.softKeyBar.drawFrame(graphics, 0, 0 + GameCanvas2.okOffset, GameCanvas2.screenHeight - GameEngine.softKeyBar.getHeight());
            }
        }
        if ((n & 0x1) != 0x0) {
            GameCanvas2.softKeySprites[1].draw(graphics, GameCanvas2.softkeysReversed ? (1 + GameCanvas2.okOffset) : (n2 - GameCanvas2.backOffset), n3);
        }
        else if ((n & 0x4) != 0x0) {
            GameCanvas2.softKeySprites[2].draw(graphics, GameCanvas2.softkeysReversed ? (1 + GameCanvas2.okOffset) : (n2 - GameCanvas2.backOffset), n3);
        }
        if ((n & 0x2) != 0x0) {
            GameEngine.drawSoftKeyLabel(graphics, 64, GameEngine.leftLabel);
        }
        else if ((n & 0x8) != 0x0) {
            GameCanvas2.softKeySprites[6].draw(graphics, GameCanvas2.softkeysReversed ? (n2 - GameCanvas2.backOffset) : (1 + GameCanvas2.okOffset), n3);
        }
        if ((n & 0x10) != 0x0) {
            GameEngine.drawSoftKeyLabel(graphics, 128, GameEngine.rightLabel);
        }
    }
    
    /**
     * Draws one frame as state 3 and restores the old state; this works because repaintNow does
     * not return until paint has run.
     */
    public static void showLoadingFrame() {
        final int previous = GameCanvas2.state;
        GameCanvas2.state = 3;
        repaintNow();
        GameCanvas2.state = previous;
    }
    
    /**
     * serviceRepaints blocks until the pending paint has finished, so callers can rely on the
     * frame being drawn.
     */
    private static void repaintNow() {
        GameCanvas2.instance.repaint();
        GameCanvas2.instance.serviceRepaints();
    }
    
    public static void loadHudSprites() {
        if (GameCanvas2.ignoreIdle) {
            GameCanvas2.loading = true;
        }
        final byte[] png;
        if ((png = loadResource(65551)) != null) {
            GameCanvas2.hudSprites = new Sprite(png).splitFrames(7);
        }
    }
    
    public static void unloadHudSprites() {
        GameCanvas2.hudSprites = null;
    }
    
    /**
     * The language file list is only needed for this choice and is dropped together with the
     * engine's language menu before returning to the main menu.
     */
    public final void selectLanguage(final int n) {
        loadLanguage(GameCanvas2.languageFiles[n]);
        GameCanvas2.languageFiles = null;
        GameCanvas2.engine.languageMenu = null;
        showMenu();
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
    }
    
    /**
     * Writes the same layout initialize reads: int score, boolean flag, UTF name; the record is
     * added when the store is empty and replaces record 1 otherwise. Returns false on any store
     * error, closing the store if it was opened.
     */
    public static boolean saveRecord(final int n) {
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore("WWTBAM7", true);
            final ByteArrayOutputStream byteArrayOutputStream;
            final DataOutputStream dataOutputStream;
            (dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream())).writeInt(GameCanvas2.savedScore);
            dataOutputStream.writeBoolean(GameCanvas2.savedFlag);
            dataOutputStream.writeUTF(GameCanvas2.playerName = "Van");
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            if (openRecordStore.getNumRecords() <= 0) {
                openRecordStore.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                openRecordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            openRecordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            try {
                openRecordStore.closeRecordStore();
            }
            catch (Exception ex2) {}
            return false;
        }
    }
    
    public static void seedRandom(final long seed) {
        GameCanvas2.seededRandom.setSeed(seed);
    }
    
    /**
     * Returns 0 for n of 0 instead of dividing by zero; otherwise the absolute remainder lies
     * between 0 and |n| - 1.
     */
    public static int randomBelow(final int n) {
        if (n == 0) {
            return 0;
        }
        return Math.abs(GameCanvas2.seededRandom.nextInt() % n);
    }
    
    public static void setColor(final Graphics graphics, final int color) {
        graphics.setColor(color);
    }
    
    public static void deleteStore(final String s) {
        try {
            RecordStore.deleteRecordStore(s);
        }
        catch (Exception ex) {}
    }
    
    /**
     * The old store is deleted first, so the new store normally has no records and the data
     * becomes record 1.
     */
    public static void replaceRecordStore(final String s, final byte[] array) throws Exception {
        try {
            RecordStore.deleteRecordStore(s);
        }
        catch (Exception ex) {}
        final RecordStore openRecordStore;
        if ((openRecordStore = RecordStore.openRecordStore(s, true)).getNumRecords() == 0) {
            openRecordStore.addRecord(array, 0, array.length);
        }
        else {
            openRecordStore.setRecord(1, array, 0, array.length);
        }
        openRecordStore.closeRecordStore();
    }
    
    public static byte[] readRecord(final String s) throws Exception {
        final RecordStore openRecordStore;
        final byte[] record = (openRecordStore = RecordStore.openRecordStore(s, false)).getRecord(1);
        openRecordStore.closeRecordStore();
        return record;
    }
    
    /**
     * Index n is stored as record id n + 1, because record ids start at 1.
     */
    public static byte[] readRecordAt(final String s, final int n) throws Exception {
        final RecordStore openRecordStore;
        final byte[] record = (openRecordStore = RecordStore.openRecordStore(s, false)).getRecord(n + 1);
        openRecordStore.closeRecordStore();
        return record;
    }
    
    /**
     * Pads the store with empty records until index n exists; for example a store with one record
     * and n 3 gets empty records 2 and 3, then the data as record 4.
     */
    public static void writeRecordAt(final String s, final int n, final byte[] array) throws Exception {
        final RecordStore openRecordStore;
        int i;
        if ((i = (openRecordStore = RecordStore.openRecordStore(s, true)).getNumRecords()) <= n) {
            while (i < n) {
                openRecordStore.addRecord(null, 0, 0);
                ++i;
            }
            openRecordStore.addRecord(array, 0, array.length);
        }
        else {
            openRecordStore.setRecord(n + 1, array, 0, array.length);
        }
        openRecordStore.closeRecordStore();
    }
    
    /**
     * The file is an int count followed by that many UTF strings; on failure texts keeps whatever
     * was assigned before the exception.
     */
    private static void loadTexts(final String s) {
        if (GameCanvas2.ignoreIdle) {
            GameCanvas2.loading = true;
        }
        try {
            final InputStream resourceAsStream = GameCanvas2.instance.getClass().getResourceAsStream(s);
            final DataInputStream dataInputStream;
            GameCanvas2.texts = new String[(dataInputStream = new DataInputStream(resourceAsStream)).readInt()];
            for (int i = 0; i < GameCanvas2.texts.length; ++i) {
                GameCanvas2.texts[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * An index past the end gives a "No text" marker string instead of throwing.
     */
    public static String getText(final int n) {
        if (n < GameCanvas2.texts.length) {
            return GameCanvas2.texts[n];
        }
        return "No text: " + n;
    }
    
    /**
     * Each argument replaces the next remaining %U in order; for example "%U of %U" with "3" and
     * "15" gives "3 of 15". Extra arguments are ignored once no %U is left.
     */
    public static String formatText(final int n, final String[] array) {
        String string = new String(getText(n));
        if (array.length == 1) {
            string = replaceFirst(string, "%U", array[0]);
        }
        else {
            for (int i = 0; i < array.length; ++i) {
                string = replaceFirst(string, "%U", array[i]);
            }
        }
        return string;
    }
    
    private static String replaceFirst(final String str, final String str2, final String str3) {
        String substring = str;
        final int index;
        if ((index = str.indexOf(str2)) != -1) {
            substring = str.substring(0, index) + str3 + str.substring(index + str2.length());
        }
        return substring;
    }
    
    /**
     * Breaks s into lines no wider than n pixels in font n2: the inner loop extends the current
     * line one break unit at a time through findWrapBreak, keeps the last width that fit, ends a
     * line at a newline, and splits a single unit that is too wide by dropping trailing characters
     * until it fits. A unit whose first character alone is too wide is kept whole.
     */
    public static String[] wrapText(final String s, final int n, final int n2) {
        final Vector vector = new Vector();
        int start = 0;
        final int length = s.length();
        String substring = null;
        while (true) {
            int end = start;
            final int index = s.indexOf('\n', end);
            while (true) {
                final int previousEnd = end;
                final String previousLine = substring;
                end = findWrapBreak(s, end);
                if (index > -1 && index < end) {
                    end = index;
                }
                substring = s.substring(start, end).trim();
                if (TextRenderer.getStringWidth(n2, substring) > n) {
                    // The first unit on the line is already too wide, so it is shortened character
                    // by character instead of falling back to an empty line.
                    if (previousEnd == start) {
                        int j = substring.length() - 1;
                        while (j > 0) {
                            final String substring2 = substring.substring(0, j);
                            if (TextRenderer.getStringWidth(n2, substring2) <= n) {
                                end = previousEnd + j;
                                substring = substring2;
                                break;
                            }
                            --j;
                        }
                    }
                    else {
                        // The line grew past the width, so it ends at the previous break and the
                        // unit starts the next line.
                        end = previousEnd;
                        substring = previousLine;
                    }
                }
                else if (end == index) {
                    // The newline itself is skipped so it does not begin the next line.
                    ++end;
                }
                else if (end < length) {
                    // The line still fits and text remains, so another unit is tried.
                    continue;
                }
                vector.addElement(substring);
                start = end;
                if (end < length) {
                    break;
                }
                final String[] array = new String[vector.size()];
                vector.copyInto(array);
                return array;
            }
        }
    }
    
    /**
     * Returns the index after the next break unit starting at n: a wide character is a unit on its
     * own, otherwise the unit runs to just after the next space, or to the end of s, but stops
     * before any wide character inside it. For example "ab cd" from 0 returns 3.
     */
    private static int findWrapBreak(final String s, int n) {
        if (isWideChar(s.charAt(n))) {
            return n + 1;
        }
        int index;
        // Only a space at index 0 can make indexOf return 0, so this skips a leading space at the
        // start of the string.
        for (; (index = s.indexOf(' ', n)) == 0; ++n) {}
        int next = index;
        if (next == -1) {
            next = s.length();
        }
        else {
            ++next;
        }
        for (int j = n + 1; j < next; ++j) {
            if (isWideChar(s.charAt(j))) {
                return j;
            }
        }
        return next;
    }
    
    /**
     * Characters in the three code point ranges 11904 to 44031, 63744 to 64255 and 65280 to 65503
     * may be broken after one by one, without needing spaces.
     */
    private static boolean isWideChar(final int n) {
        if (n >= 11904 && n < 44032) {
            return true;
        }
        if (n >= 63744 && n < 64256) {
            return true;
        }
        if (n >= 65280 && n < 65504) {
            return true;
        }
        return false;
    }
    
    public static String getAppProperty(final String key) {
        final String appProperty;
        if ((appProperty = GameCanvas2.midlet.getAppProperty(key)) != null) {
            return appProperty.trim();
        }
        return null;
    }
    
    /**
     * Returns -1 when the property is missing; a non-numeric value throws NumberFormatException to
     * the caller.
     */
    private static int getIntProperty(final String key) {
        final String appProperty;
        if ((appProperty = GameCanvas2.midlet.getAppProperty(key)) != null) {
            return Integer.parseInt(appProperty.trim());
        }
        return -1;
    }
    
    /**
     * Unlike randomBelow, n of 0 throws ArithmeticException from the remainder.
     */
    public static int randomInt(final int n) {
        return Math.abs(GameCanvas2.random.nextInt() % n);
    }
    
    public static boolean isKeyHeld(final int n) {
        if ((GameCanvas2.heldKeys & n) != 0x0) {
            return true;
        }
        return false;
    }
    
    /**
     * A match clears every pressed bit, not only n, so a single press can be consumed only once by
     * any check in the same frame.
     */
    public static boolean consumeKey(final int n) {
        if ((GameCanvas2.pressedKeys & n) != 0x0) {
            GameCanvas2.pressedKeys = 0;
            return true;
        }
        return false;
    }
    
    public static boolean consumeAnyKey() {
        if (GameCanvas2.pressedKeys != 0) {
            GameCanvas2.pressedKeys = 0;
            return true;
        }
        return false;
    }
    
    public static void clearKeys() {
        GameCanvas2.pressedKeys = (GameCanvas2.lastKey = 0);
    }
    
    public static void clearHeldKeys() {
        GameCanvas2.heldKeys = 0;
    }
    
    public static void clearAllKeys() {
        GameCanvas2.pressedKeys = (GameCanvas2.heldKeys = (GameCanvas2.lastKey = 0));
    }
    
    public static void pressKey(final int n) {
        GameCanvas2.pressedKeys |= n;
        GameCanvas2.heldKeys |= n;
    }
    
    /**
     * Ignored in landscape, where only the rotate message is shown; otherwise the code is
     * translated through the key map, then turned into an action bit and added to both masks.
     */
    @Override
    public final synchronized void keyPressed(final int n) {
        if (GameCanvas2.inLandscape) {
            return;
        }
        int n2 = -9999;
        if (GameCanvas2.keyMapEnabled && GameCanvas2.keyMap != null) {
            // The loop does not stop at the first match, so a later pair for the same device code
            // wins.
            for (int n3 = 0; n3 < GameCanvas2.keyMap.length; n3 += 2) {
                if (GameCanvas2.keyMap[n3] == n) {
                    n2 = GameCanvas2.keyMap[n3 + 1];
                }
            }
        }
        if (n2 == -9999) {
            n2 = n;
        }
        // Positive 6 and 7 are treated as -6 and -7, the default left and right soft key codes
        // used below.
        if (n2 == 6) {
            n2 = -6;
        }
        if (n2 == 7) {
            n2 = -7;
        }
        // -10 always maps to bit 64, and -11 and -8 to bit 128, regardless of softkeysReversed.
        if (n2 == -10) {
            GameCanvas2.heldKeys |= 64;
            GameCanvas2.pressedKeys |= 64;
            GameCanvas2.lastKey = n2;
            return;
        }
        if (n2 == -11 || n2 == -8) {
            GameCanvas2.heldKeys |= 128;
            GameCanvas2.pressedKeys |= 128;
            GameCanvas2.lastKey = n2;
            return;
        }
        try {
            if (GameCanvas2.keyFilterEnabled && (n2 == GameCanvas2.primarySoftKeyCode || n2 == GameCanvas2.clearKeyCode)) {
                GameCanvas2.clearKeys();
                return;
            }
            int handleKeyEvent;
            // Left and right soft keys come from the descriptor codes when set, or -6 and -7 when
            // not, and give bits 64 and 128; reversing swaps the bits.
            if (GameCanvas2.leftKeyCode != -1 && n2 == GameCanvas2.leftKeyCode) {
                handleKeyEvent = (GameCanvas2.softkeysReversed ? 128 : 64);
            }
            else if (GameCanvas2.leftKeyCode == -1 && n2 == -6) {
                handleKeyEvent = (GameCanvas2.softkeysReversed ? 128 : 64);
            }
            else {
                handleKeyEvent = -1;
            }
            if (GameCanvas2.rightKeyCode != -1 && n2 == GameCanvas2.rightKeyCode) {
                handleKeyEvent = (GameCanvas2.softkeysReversed ? 64 : 128);
            }
            else if (GameCanvas2.rightKeyCode == -1 && n2 == -7) {
                handleKeyEvent = (GameCanvas2.softkeysReversed ? 64 : 128);
            }
            if (handleKeyEvent == -1) {
                handleKeyEvent = super.mapKeyToAction(n2);
            }
            GameCanvas2.heldKeys |= handleKeyEvent;
            GameCanvas2.pressedKeys |= handleKeyEvent;
            GameCanvas2.lastKey = n2;
            // Menu screens also get the raw code and the bit directly from the engine.
            if (GameCanvas2.state == 100 && GameCanvas2.engine != null) {
                GameCanvas2.engine.keyPressed(n2, handleKeyEvent);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Uses the same translation as keyPressed except the 6/7 normalisation and the fixed
     * -10/-11/-8 codes, and only clears bits from heldKeys; pressed bits stay until consumed.
     */
    @Override
    public final synchronized void keyReleased(final int n) {
        int n2 = -9999;
        if (GameCanvas2.keyMapEnabled && GameCanvas2.keyMap != null) {
            for (int i = 0; i < GameCanvas2.keyMap.length; i += 2) {
                if (GameCanvas2.keyMap[i] == n) {
                    n2 = GameCanvas2.keyMap[i + 1];
                }
            }
        }
        if (n2 == -9999) {
            n2 = n;
        }
        try {
            if (GameCanvas2.keyFilterEnabled && (n2 == GameCanvas2.primarySoftKeyCode || n2 == GameCanvas2.clearKeyCode)) {
                GameCanvas2.clearKeys();
                return;
            }
            if (GameCanvas2.releaseAllKeys) {
                GameCanvas2.clearKeys();
                return;
            }
            int n3 = -1;
            if (GameCanvas2.leftKeyCode != -1 && n2 == GameCanvas2.leftKeyCode) {
                n3 = (GameCanvas2.softkeysReversed ? 128 : 64);
            }
            else if (GameCanvas2.leftKeyCode == -1 && n2 == -6) {
                n3 = (GameCanvas2.softkeysReversed ? 128 : 64);
            }
            if (GameCanvas2.rightKeyCode != -1 && n2 == GameCanvas2.rightKeyCode) {
                n3 = (GameCanvas2.softkeysReversed ? 64 : 128);
            }
            else if (GameCanvas2.rightKeyCode == -1 && n2 == -7) {
                n3 = (GameCanvas2.softkeysReversed ? 64 : 128);
            }
            if (n3 == -1) {
                n3 = super.mapKeyToAction(n2);
            }
            System.out.println("mappingRelease: " + n3);
            GameCanvas2.heldKeys &= ~n3;
        }
        catch (Exception ex) {}
    }
    
    // Replaces the PLTE chunk of a PNG image with the given palette chunk
    public static byte[] replacePlteChunk(final byte[] png, final byte[] palette) {
        // 37 is where a PLTE type field sits when that chunk directly follows the 8-byte PNG
        // signature and the 25-byte IHDR chunk; it is used when no PLTE bytes are found.
        int n = 37;
        for (int i = 0; i < png.length - 4; ++i) {
            if (png[i] == 'P' && png[i + 1] == 'L' && png[i + 2] == 'T' && png[i + 3] == 'E') {
                n = i;
                break;
            }
        }
        // The chunk length is the big-endian int in the four bytes before the type field.
        final int n2 = (png[n - 4] & 0xFF) << 24 | (png[n - 4 + 1] & 0xFF) << 16 | (png[n - 4 + 2] & 0xFF) << 8 | (png[n - 4 + 3] & 0xFF);
        // The old chunk spans n2 + 12 bytes from n - 4 (length, type, data, CRC), and n3 is the
        // first byte after its CRC; for example a 48-byte palette with its type at 37 covers bytes
        // 33 to 92. palette must therefore be a complete chunk with its own length, type and CRC.
        final int n3 = n + (n2 + 4) + 4;
        final byte[] a = new byte[png.length - (n2 + 12) + palette.length];
        System.arraycopy(png, 0, a, 0, n - 4);
        System.arraycopy(palette, 0, a, n - 4, palette.length);
        System.arraycopy(png, n3, a, n - 4 + palette.length, png.length - n3);
        return a;
    }
    
    /**
     * Integer result, truncated; 25 on a 320-pixel screen gives 80.
     */
    public static int percentOfHeight(final int n) {
        return n * GameCanvas2.screenHeight / 100;
    }
    
    public static void stopRunning() {
        GameCanvas2.running = false;
    }
    
    /**
     * Setting the current screen again changes nothing; a real switch notifies the old screen,
     * resets the new one and clears keys so the press that caused the switch does not act on the
     * new screen.
     */
    public static void setScreen(final Screen screen) {
        Downloader.overlayVisible = false;
        if (GameCanvas2.activeScreen != screen) {
            if (GameCanvas2.activeScreen != null) {
                GameCanvas2.activeScreen.onFocusChanged(false);
            }
            if (screen == GameEngine.mainMenu) {
                resetMenuSelection();
                System.gc();
            }
            else if (screen == GameCanvas2.engine.subMenu) {
                GameCanvas2.engine.subMenu.selectedIndex = 0;
            }
            screen.reset();
            GameCanvas2.activeScreen = screen;
            GameCanvas2.clearKeys();
        }
    }
    
    /**
     * Trial builds select the main menu item whose first line equals texts[261], the last such
     * item if several match; other builds select the first item.
     */
    public static void resetMenuSelection() {
        if (Timing.isTrial()) {
            for (int i = 0; i < GameEngine.mainMenu.items.length; ++i) {
                if (GameEngine.mainMenu.items[i].lines[0].equals(GameCanvas2.texts[261])) {
                    GameEngine.mainMenu.selectedIndex = i;
                }
            }
        }
        else {
            GameEngine.mainMenu.selectedIndex = 0;
        }
        GameEngine.gameMode = 0;
        GameEngine.mainMenu.scrollOffset = 0;
        GameEngine.mainMenu.setFlag((byte)0, true);
        GameEngine.mainMenu.setFlag((byte)1, true);
    }
    
    public static void startDrawWhite(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        graphics.setColor(16777215);
        TextRenderer.drawString(13, graphics, s, n, n2, 33);
    }
    
    /**
     * The data is up to 16 entries, each an int length followed by that many bytes; entry n is
     * returned, and an index outside 0 to 15 or a read error gives null.
     */
    public static byte[] extractPakEntry(final int n, final byte[] array) {
        byte[] entry = null;
        try {
            final ByteArrayInputStream byteArrayInputStream;
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(array));
            for (int i = 0; i < 16; ++i) {
                final int length = dataInputStream.readInt();
                if (n == i) {
                    dataInputStream.read(entry = new byte[length], 0, entry.length);
                    break;
                }
                dataInputStream.skip(length);
                entry = null;
            }
            byteArrayInputStream.close();
        }
        catch (Exception ex) {}
        return entry;
    }
    
    /**
     * Pack data lives in a record store named by the language code in texts[104] followed by the
     * pack name.
     */
    public static byte[] loadFileBytes(final String s) {
        try {
            return readRecord(GameCanvas2.texts[104] + s);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static void deletePack(final String s) {
        try {
            GameCanvas2.loadedPacks.removeElement(s);
            deleteStore(GameCanvas2.texts[104] + s);
            saveRecord(0);
        }
        catch (Exception ex) {}
    }
    
    /**
     * downloadFlag is passed to the new screen once and then cleared.
     */
    public static void startDownload(final int mode, final Downloader downloader, final String s) {
        GameCanvas2.engine.downloadMode = mode;
        GameEngine.downloadScreen = new Downloader(GameCanvas2.instance);
        Profile.loadNames();
        GameEngine.downloadScreen.showOptions(s, null, Profile.names, true, 0, GameCanvas2.engine);
        GameEngine.downloadScreen.attachScreen(downloader, GameCanvas2.instance);
        GameEngine.downloadScreen.setFlag((byte)1, GameEngine.downloadFlag);
        GameEngine.downloadFlag = false;
        setScreen(GameEngine.downloadScreen);
    }
    
    /**
     * Integer result; 40 gives 60 and 3 gives 4.
     */
    public static int percent150(final int n) {
        return n * 150 / 100;
    }
    
    /**
     * When texts[0] is "0", texts[1] to texts[5] give the image numbers for menu image slots 2 to
     * 6.
     */
    private static void applyConfig() {
        if (GameCanvas2.texts[0].equals("0")) {
            for (int i = 0; i < 5; ++i) {
                MenuView.setImage(i + 2, Integer.parseInt(getText(i + 1)));
            }
        }
        System.gc();
    }
    
    /**
     * Builds day/month/year with the year cut to its last two characters; the month is shifted by
     * one because Calendar months count from 0.
     */
    public static String getDateString() {
        final Calendar calendar = Calendar.getInstance();
        return "" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + ("" + calendar.get(Calendar.YEAR)).substring(("" + calendar.get(Calendar.YEAR)).length() - 2, ("" + calendar.get(Calendar.YEAR)).length());
    }
    
    public static void switchToState200() {
        handleCommand(1);
        GameCanvas2.pendingTarget = -1;
        GameCanvas2.state = 200;
        showLoadingFrame();
    }
    
    /**
     * Returns the real canvas height, which can differ from screenHeight when a hardcoded height
     * is set.
     */
    private static int getCanvasHeight() {
        if (GameCanvas2.instance != null) {
            return GameCanvas2.instance.getHeight();
        }
        return GameCanvas2.screenHeight;
    }
    
    private static int getCanvasWidth() {
        if (GameCanvas2.instance != null) {
            return GameCanvas2.instance.getWidth();
        }
        return GameCanvas2.screenWidth;
    }
    
    /**
     * Wider than tall means landscape: the flag is set and a hide/show cycle is run; it is cleared
     * again only when the screen turns back. For devices that started wider than tall, the second
     * check runs after startup and takes precedence, so for example 320 by 240 ends with
     * inLandscape false and a taller screen counts as turned.
     */
    @Override
    public final void sizeChanged(final int n, final int n2) {
        if (GameCanvas2.ignoreSizeChanged) {
            return;
        }
        if (n > n2) {
            GameCanvas2.inLandscape = true;
            this.hideNotify();
            this.showNotify();
        }
        else if (n < n2 && GameCanvas2.inLandscape) {
            GameCanvas2.inLandscape = false;
            this.hideNotify();
            this.showNotify();
        }
        if (GameCanvas2.startsLandscape && GameCanvas2.state > 0) {
            if (n2 > n) {
                GameCanvas2.inLandscape = true;
                this.hideNotify();
                this.showNotify();
            }
            else if (n2 < n && GameCanvas2.inLandscape) {
                GameCanvas2.inLandscape = false;
                this.hideNotify();
                this.showNotify();
            }
        }
    }
    
    // The high 16 bits pick the .pak file (0 means a plain .res file), the low 16 bits the entry
    public static byte[] loadResource(final int n) {
        // -1 means no resource. For example (2 << 16) | 5 reads entry 5 of 2.pak, loading that pak
        // first if another is held, while 7 reads 7.res with its 4-byte header skipped.
        if (n == -1) {
            return null;
        }
        final int n2 = n & 0xFFFF;
        final int n3 = n >> 16 & 0xFFFF;
        byte[] array = null;
        try {
            if (n3 == 0) {
                array = readResource(n2 + ".res", true);
            }
            else {
                if (GameCanvas2.loadedPak != n3) {
                    loadPakFile(n3);
                }
                array = GameCanvas2.pakEntries[n2];
            }
        }
        catch (Exception ex) {}
        return array;
    }
    
    /**
     * Only the pak currently loaded is searched, by String.hashCode of the name; the match is
     * turned back into a packed id for loadResource.
     */
    public static byte[] findResourceByHash(final String s) {
        final int hashCode = s.hashCode();
        int n = -1;
        if (GameCanvas2.loadedPak != -1) {
            for (int i = 0; i < GameCanvas2.pakHashes.length; ++i) {
                if (GameCanvas2.pakHashes[i] == hashCode) {
                    n = (GameCanvas2.loadedPak << 16 | i);
                    break;
                }
            }
        }
        if (n != -1) {
            return loadResource(n);
        }
        return null;
    }
    
    /**
     * A loose resource file is read after skipping its 4-byte header; if that fails, the name is
     * looked up in the loaded pak, and any failure there returns null.
     */
    public static InputStream openResourceStream(final String str) {
        try {
            final InputStream resourceAsStream;
            (resourceAsStream = GameCanvas2.midlet.getClass().getResourceAsStream("/" + str)).skip(4L);
            return resourceAsStream;
        }
        catch (Exception ex) {
            try {
                return new ByteArrayInputStream(findResourceByHash(str));
            }
            catch (Exception ex2) {
                return null;
            }
        }
    }
    
    public static byte[] readResource(final String s) {
        return readResource(s, false);
    }
    
    /**
     * b skips the 4-byte header of .res files; a missing resource makes getResourceAsStream return
     * null, and the resulting exception gives null.
     */
    private static byte[] readResource(final String s, final boolean b) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final InputStream inputStream = GameCanvas2.midlet.getClass().getResourceAsStream("/" + s);
            if (b) {
                inputStream.skip(4L);
            }
            int read;
            while ((read = inputStream.read()) != -1) {
                byteArrayOutputStream.write(read);
            }
            inputStream.close();
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Only one pak is held at a time, so the previous one is dropped and collected before the new
     * one is read.
     */
    private static void loadPakFile(final int pakId) {
        if (GameCanvas2.loadedPak != -1) {
            GameCanvas2.loadedPak = -1;
            GameCanvas2.pakHashes = null;
            GameCanvas2.pakEntries = null;
            try {
                if (GameCanvas2.pakStream != null) {
                    GameCanvas2.pakStream.close();
                    GameCanvas2.pakStream = null;
                }
            }
            catch (Exception ex) {}
            System.gc();
        }
        GameCanvas2.loadedPak = pakId;
        GameCanvas2.pakStream = new DataInputStream(GameCanvas2.midlet.getClass().getResourceAsStream("/" + pakId + ".pak"));
        try {
            final int count;
            // The file starts with a short entry count, then for each entry an int hash, an int
            // offset and an int size; the entry data follows back to back in table order and is
            // split by the sizes.
            final int[] offsets = new int[count = GameCanvas2.pakStream.readShort()];
            final int[] sizes = new int[count];
            GameCanvas2.pakHashes = new int[count];
            for (int i = 0; i < count; ++i) {
                GameCanvas2.pakHashes[i] = GameCanvas2.pakStream.readInt();
                offsets[i] = GameCanvas2.pakStream.readInt();
                sizes[i] = GameCanvas2.pakStream.readInt();
            }
            GameCanvas2.pakEntries = new byte[count][];
            for (int j = 0; j < count; ++j) {
                GameCanvas2.pakEntries[j] = new byte[sizes[j]];
                GameCanvas2.pakStream.readFully(GameCanvas2.pakEntries[j]);
            }
            GameCanvas2.pakStream.close();
        }
        catch (Exception ex2) {}
    }
    
    static {
        seededRandom = new Random(System.currentTimeMillis());
        keyMap = new int[50];
        debugFlag = false;
        queue = new Vector();
        loadedPacks = new Vector();
        currentPack = "";
        GameCanvas2.inLandscape = false;
        // Uses the screen size held when the class is initialised, before the constructor applies
        // the hardcoded-size properties.
        GameCanvas2.startsLandscape = (GameCanvas2.screenWidth > GameCanvas2.screenHeight);
        loadedPak = -1;
    }
}
