/*
 * Drives the quiz and every menu around it: the one engine object is the result callback that each
 * dialog it builds reports to, and onResult dispatches on which dialog is the source. Play resets
 * the level to 1, and askQuestion loads a random question of that level from the question pack,
 * shows it as a dialog with a child answer list and starts the 30 second clock. An answer or the
 * clock running out reaches answer, which either asks the next level or shows a win or loss
 * message leading back to the main menu. The static fields are shared with the canvas and the
 * other screens, and the static helpers place the soft key images and labels in the screen
 * corners.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: the callback of every menu, the screens, the splash animation, the soft keys and the
 * quiz itself.
 */
public final class GameEngine extends Screen {

    // Screens that Downloader compares with the active one; those the game shows are made here.
    public static Downloader mainMenu;
    public static Downloader downloadScreen;
    public static Downloader screenHelp;
    public static Downloader screenInfo;
    public static Screen mainScreen;
    public static Screen menuScreen;
    public static Screen screenLoad;
    public static Screen screenCheck;
    public static Screen screenMenuA;
    public static Screen screenMenuB;
    public static Screen screenList;
    public static Screen screenMap;
    public static Screen screenConfirm;
    public static Screen screenDemo;
    public static Screen screenIntro;
    public static Screen screenOptions;
    public static Screen screenSettings;
    public static Screen activeDialog;
    public static Screen inputBox;

    public static int gameMode;
    public static int engineMode;
    public static int clockSpeed;
    public static int currentIndex;
    public static int lozengeVariant;
    public static int unlockLevel;
    public static int levelCount;
    public static int[] levelValues;
    public static String[] levelNames;
    /** The levels whose value is kept after a wrong answer. */
    public static int[] milestones = new int[3];
    public static String[] optionImages;
    public static MenuView headerText;

    public static boolean debugAnswers;
    public static boolean showAnswers;
    public static boolean downloadFlag;
    public static boolean hideSoftKeys;
    public static boolean hudEnabled;
    public static boolean hudVisible;
    public static boolean inputActive;
    public static boolean inputLocked;
    public static boolean overlayShown;
    public static boolean touchEnabled = true;

    public static Widget softKeyBar;
    public static Widget globalSprite;
    public static Widget keyAnimation;
    public static Image softkeyImage;
    public static String leftLabel;
    public static String rightLabel;

    public Image backgroundImage;
    public Sprite background;
    public Widget loadingBar;
    public Widget loadingIcon;
    public Downloader languageMenu;
    public Downloader subMenu;
    public Downloader profile;
    public Screen screenType;
    /**
     * Null after a question fails to load.
     */
    public Question currentQuestion;
    public int downloadMode;
    public int hudIndex;
    public int[] hudIndexes = {0};
    public int mode;
    public int selectedValue;
    public boolean menuOpen;
    public boolean resumed;

    private final GameCanvas2 canvas;
    private Downloader settingsMenu;
    /** The answer list of the open question. */
    private Downloader answers;
    /**
     * The level being asked, from 1 up to levelCount; it indexes both levelValues and the entries
     * of the question pack.
     */
    private int level;

    public GameEngine(GameCanvas2 canvas) {
        super(canvas);
        this.canvas = canvas;
        // The engine becomes Downloader's background screen and the static inputBox, so both are
        // set as soon as it exists.
        Downloader.background = this;
        inputBox = this;
    }

    /** The soft keys and the icons beside the labels; starts the music data. */
    public final void init() {
        Downloader.highlightSprite = new Widget("softkey");
        // The focus sprite, soft key bar and key animation each keep their own frame and position
        // over the frames read once under "softkey", so that image set is loaded a single time.
        Downloader.focusSprite = new Widget(Downloader.highlightSprite);
        softKeyBar = new Widget(Downloader.highlightSprite);
        keyAnimation = new Widget(Downloader.highlightSprite);
        // This needs the "softkey" resource to have at least one frame, or the index fails.
        softkeyImage = Downloader.highlightSprite.sprites[0].image;
        MenuView.fontSet = new Widget("icon");
        GameCanvas2.handleCommand(0);
    }

    public final void loadBackground() {
        background = new Sprite("background.png");
        backgroundImage = background.image;
    }

    public final void paintBackground(Graphics g) {
        if (background != null) {
            background.draw(g, 0, 0);
        } else {
            GameCanvas2.fillScreen(g, 20333);
        }
    }

    /** The images and soft key labels of the language just loaded; rebuilt menus use them. */
    public final void reloadTexts() {
        MenuView.loadImages();
        // Texts 195 and 196 become the left and right soft key labels that drawSprite picks by key
        // code.
        leftLabel = GameCanvas2.texts[195];
        rightLabel = GameCanvas2.texts[196];
        // The main menu is rebuilt only once it exists, so a later language change refreshes its
        // item texts, while before the first showing it stays null and showMainMenu plays the
        // intro.
        if (mainMenu != null) {
            loadMenus();
        }
    }

    public final void loadMenus() {
        mainMenu = new Downloader(canvas);
        // The onResult branches for the main menu go by position in this array: 0 play, 1
        // settings, 2 help, 3 about, 4 download, anything else exit; reordering it means changing
        // those branches too.
        mainMenu.showOptions(null, null, new String[] {GameCanvas2.texts[180], GameCanvas2.texts[181],
            GameCanvas2.texts[261], GameCanvas2.texts[182], GameCanvas2.texts[183], GameCanvas2.texts[184]}, true, 0, this);
    }

    public final void loadSplashAnimation() {
        loadingBar = new Widget("loading");
        loadingIcon = new Widget(loadingBar);
    }

    public final void releaseSplashAnimation() {
        loadingBar = null;
        loadingIcon = null;
    }

    /** The language list comes first; the first showing after it plays the intro. */
    public final void showMainMenu() {
        // A language file list wins over both other cases; the language menu reports its pick to
        // onResult, which hands the index to the canvas.
        if (GameCanvas2.languageFiles != null) {
            languageMenu = new Downloader(canvas);
            languageMenu.showOptions(GameCanvas2.texts[197], null, GameCanvas2.languageNames, true, 0, this);
            GameCanvas2.setScreen(languageMenu);
        } else if (mainMenu == null) {
            canvas.startIntro();
        } else {
            showScreen(mainMenu);
        }
    }

    /** Refuses a name in use: the message stays behind the name entry, which opens again. */
    public final void showNameExists() {
        showText(GameCanvas2.texts[189], null);
        openNameEntry();
    }

    public final void showUnlockRejected() {
        showText(GameCanvas2.texts[190], null);
    }

    public final void showUnlockError() {
        showText(GameCanvas2.texts[191], null);
    }

    /**
     * Builds a message dialog that reports to onResult, attaches the given back screen (null for
     * the unlock and name messages) and makes it active; returning it lets the menu keep help and
     * about in screenHelp and screenInfo.
     */
    private Downloader showText(String text, Screen back) {
        Downloader message = new Downloader(canvas);
        message.showMessage(null, text, this);
        message.setFlag((byte) 0, true);
        message.attachScreen(back, canvas);
        GameCanvas2.setScreen(message);
        return message;
    }

    private void showScreen(Downloader screen) {
        GameCanvas2.setScreen(screen);
        // Reaching the main menu also makes the same call the settings branch makes when sound is
        // turned on.
        if (screen == mainMenu) {
            GameCanvas2.handleAction(3, 1);
        }
    }

    private void openNameEntry() {
        TextInput.loadImages();
        GameCanvas2.textInput.reset();
        TextInput.pendingAction = 0;
    }

    public final void onResult(Downloader source, int index, String label, byte action) {
        // The clock's call with a null source and index -1 and a pick from the live answer list
        // both end in answer.
        if (source == null || source == answers) {
            // null: the clock ran out
            answer(index);
        } else if (source == languageMenu) {
            canvas.selectLanguage(index);
        } else if (source == downloadScreen) {
            if (action == 0) {
                // The chosen row becomes the current profile first, for both the new name path and
                // the existing player path.
                Profile.current = index;
                source.reset();
                // Text 188 is the label Profile.loadNames gives an empty slot, so picking it asks
                // for a name, with the chooser kept in menuScreen.
                if (label.equals(GameCanvas2.texts[188])) {
                    menuScreen = source;
                    openNameEntry();
                } else {
                    Profile.active = Profile.slots[index];
                    // save builds the record and commit writes it, so the order matters: commit
                    // first would write whatever record an earlier save left.
                    Profile.save();
                    Profile.commit();
                    showScreen(mainMenu);
                }
            }
        } else if (source == mainMenu) {
            // Soft keys and left or right on the main menu only reset it; only select acts.
            if (action != 0) {
                source.reset();
            } else if (index == 0) {
                // A game always starts at level 1 in gameMode 2; gameMode returns to 0 when the
                // game ends or a question fails to load.
                level = 1;
                gameMode = 2;
                askQuestion();
            } else if (index == 1) {
                settingsMenu = new Downloader(canvas);
                // The settings list is created with one placeholder item and a single checked
                // flag, then setOptionText writes the real music label and state into item 0.
                settingsMenu.showOptions(GameCanvas2.texts[181], null, new String[] {""}, true, 0, this);
                settingsMenu.itemChecked = new boolean[1];
                settingsMenu.setOptionText(0, GameCanvas2.texts[185], GameCanvas2.soundEnabled);
                settingsMenu.attachScreen(mainMenu, canvas);
                GameCanvas2.setScreen(settingsMenu);
            } else if (index == 2) {
                screenHelp = showText(GameCanvas2.texts[186], mainMenu);
            } else if (index == 3) {
                screenInfo = showText(GameCanvas2.texts[187], mainMenu);
            } else if (index == 4) {
                downloadFlag = true;
                GameCanvas2.startDownload(0, mainMenu, GameCanvas2.texts[174]);
            } else {
                GameCanvas2.stopRunning();
            }
        } else if (source == settingsMenu) {
            if (action == 0) {
                // Toggles sound and rewrites the label; turning it on makes the same call
                // showScreen makes for the main menu, turning it off sends command 1.
                GameCanvas2.soundEnabled = !GameCanvas2.soundEnabled;
                settingsMenu.setOptionText(0, GameCanvas2.texts[185], GameCanvas2.soundEnabled);
                settingsMenu.reset();
                if (GameCanvas2.soundEnabled) {
                    GameCanvas2.handleAction(3, 1);
                } else {
                    GameCanvas2.handleCommand(1);
                }
            }
        } else if (action == 0 && source.parentScreen == null) {
            // the unlock messages: the game can only be left
            GameCanvas2.stopRunning();
        } else if (action == 0) {
            // Any other dialog's select returns to the main menu.
            showScreen(mainMenu);
        }
    }

    /** Shows a question of the current level: its value, the question and four answers. */
    private void askQuestion() {
        try {
            // Entry 0 of the pack holds its id string and entry n the questions of level n, so
            // level doubles as the entry index; a level entry is a short count, then for each
            // question five UTF strings and two bytes.
            byte[] pack = GameCanvas2.readResource(GameCanvas2.texts[104] + ".qst");
            String packId = new DataInputStream(new ByteArrayInputStream(GameCanvas2.extractPakEntry(0, pack))).readUTF();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas2.extractPakEntry(level, pack)));
            // The records are read in sequence up to pick, overwriting q, right and fifty each
            // time, so the last one read is kept: with a count of 4 and pick 2, records 0, 1 and 2
            // are read and record 2 is used.
            int pick = GameCanvas2.randomBelow(in.readShort());
            String[] q = new String[5];
            int right = 0;
            int fifty = 0;
            for (int i = 0; i <= pick; i++) {
                for (int j = 0; j < q.length; j++) {
                    q[j] = in.readUTF();
                }
                right = in.readByte();
                fifty = in.readByte();
            }
            currentQuestion = new Question(q[0], q[1], q[2], q[3], q[4], right, fifty, level, packId);
        } catch (Exception e) {
            currentQuestion = null;
            gameMode = 0;
            showScreen(mainMenu);
            return;
        }
        Downloader dialog = new Downloader(canvas);
        // The title is text 194 filled with levelValues[level], so levelValues needs an entry for
        // every level up to levelCount.
        dialog.showDialog(GameCanvas2.formatText(194, new String[] {"" + levelValues[level]}), currentQuestion.questionText, this, true);
        answers = new Downloader(canvas);
        String[] options = new String[4];
        for (int i = 0; i < 4; i++) {
            // Letters A to D go before the four answers in pack order; the loss message names the
            // right one by the same order.
            options[i] = (char) ('A' + i) + ": " + currentQuestion.answerTexts[i];
        }
        answers.showOptions(null, null, options, true, 0, this);
        answers.hideBackground = true;
        // The answer list is linked as the question dialog's child and drawn without a background,
        // and only the dialog is made active.
        answers.parent = dialog;
        dialog.child = answers;
        GameCanvas2.setScreen(dialog);
        Downloader.overlayVisible = true;
        // When the 30 seconds run out, Timing.Clock reports a null source with index -1, which
        // answer handles like any other pick.
        Timing.timer.start(30);
    }

    /** A right answer goes up one level, the last one wins; a wrong one keeps the last milestone. */
    private void answer(int index) {
        // The answer list is dropped and the overlay hidden before any branch, including the one
        // that asks the next question and sets both again.
        answers = null;
        Downloader.overlayVisible = false;
        String text;
        // A right answer below levelCount asks the next level at once with no message; at
        // levelCount it wins levelValues[levelCount] through text 192.
        if (index == currentQuestion.answerIndex && level < levelCount) {
            level++;
            askQuestion();
            return;
        } else if (index == currentQuestion.answerIndex) {
            text = GameCanvas2.formatText(192, new String[] {"" + levelValues[level]});
        } else {
            // The kept level is the highest milestone strictly below the current level, 0 if none:
            // with milestones {2, 4, 0}, a miss at level 3 keeps 2, so text 193 shows the right
            // letter and levelValues[2], while a miss at level 2 keeps 0.
            int kept = 0;
            for (int i = 0; i < milestones.length; i++) {
                if (milestones[i] < level) {
                    kept = Math.max(kept, milestones[i]);
                }
            }
            text = GameCanvas2.formatText(193, new String[] {"" + (char) ('A' + currentQuestion.answerIndex), "" + levelValues[kept]});
        }
        gameMode = 0;
        showText(text, mainMenu);
    }

    public final void keyPressed(int code) {
        // Raw key codes go straight to the canvas, where the screens read them.
        canvas.keyPressed(code);
    }

    /** The screens read the keys from GameCanvas2 themselves. */
    public final void keyPressed(int key, int action) {
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        paintBackground(g);
    }

    public final void paint(Graphics g, int y) {
        paintHud(g);
    }

    public final void reset() {
    }

    public final void onFocusChanged(boolean gainedFocus) {
    }

    public final void refresh() {
    }

    public final void tick() {
    }

    public static boolean hasActiveMenu() {
        return activeDialog != null;
    }

    public static void paintHud(Graphics g) {
        if (GameCanvas2.hudSprites != null) {
            // Draws the HUD frame chosen by the engine's hudIndex, and nothing when the canvas has
            // no HUD sprites.
            GameCanvas2.hudSprites[GameCanvas2.engine.hudIndex].draw(g, 0, 0);
        }
    }

    /** Draws a soft key's image in its corner, with its label. */
    public static void drawSprite(Graphics g, int key, Widget sprite) {
        sprite.draw(g, cornerX(key, sprite.getWidth()), GameCanvasScreen.screenHeight - sprite.getHeight());
        // Key 64 takes the left label and any other key the right one, whichever corner cornerX
        // puts it in.
        drawSoftKeyLabel(g, key, key == 64 ? leftLabel : rightLabel);
    }

    public static void drawSoftKeyLabel(Graphics g, int key, String label) {
        // The label is centred on the soft key bar's current frame: horizontally at the left edge
        // from cornerX plus half the bar's width, vertically half its height above the bottom.
        TextRenderer.drawString(0, g, label, cornerX(key, softKeyBar.getWidth()) + (softKeyBar.getWidth() >> 1),
            GameCanvasScreen.screenHeight - (softKeyBar.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Left edge of a soft key area of the given width: key 64 on the left, unless the soft keys are reversed. */
    private static int cornerX(int key, int width) {
        // The test holds for key 64 with normal keys or any other key with reversed keys, which
        // then sit at okOffset; otherwise the area is right-aligned, so on a 240 wide screen a 40
        // wide sprite with backOffset 2 starts at 198.
        if ((key == 64) != GameCanvas2.softkeysReversed) {
            return GameCanvas2.okOffset;
        }
        return GameCanvasScreen.screenWidth - width - GameCanvas2.backOffset;
    }
}
