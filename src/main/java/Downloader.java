/*
 * Runs a dialog screen that shows a title, a text body or a list of option rows, optional
 * result-list buttons and two soft keys, all driven by a small state machine once per frame. The
 * show methods build MenuView controls and set the state to enabling, and update() waits until
 * every item reports state 1 before it accepts pointer and key input in open mode. A selection or
 * a soft-key press moves to pressed; after a frame countdown every control is set to state 6 and
 * the dialog enters closing. When all items reach state 7, the callback's onResult gets the
 * selected index, that item's first text line and the action mode. paint() draws the background,
 * extras tied to the active screen, the visible rows, scroll arrows and soft keys, then clears the
 * repaint flags. An attached child dialog is updated along with this one and painted just below
 * the first item.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * General dialog/screen class: title, description, list of options.
 *   state machine: enabling -> menu -> pressed -> closing
 */
public final class Downloader
extends Screen
implements Drawable
{
	private static final int ST_ENABLING = 0;   // waiting for all items to be enabled
	private static final int ST_OPEN = 1;       // normal navigation mode
	private static final int ST_CLOSING = 3;    // waiting for all items to be disabled
	/**
	 * Pressed is 2 and closing is 3; paint draws the button labels only while the state is 1 or 2.
	 */
	private static final int ST_PRESSED = 2;    // item pressed
	private static final int ST_PRESSED_DROP = 5;    // waiting before the selected item is refocused
	
	/**
	 * Index 0 is the select soft key and index 1 the back soft key. attachScreen turns on index 1,
	 * and layoutOptions turns on index 0 only when its scrollOnly flag is set.
	 */
	private boolean[] softKeyEnabled = new boolean[2];
    
	/** Selected soft key. */
    private byte actionMode;
    /** Navigation mode. */
    private byte navigationMode;

	/** Dialog state. */
	public byte state;

	/**
	 * These are passed as the mode byte to the MenuView body in initDialog and are separate from
	 * navigationMode: showSimpleDialog passes MODE_LIST, but the dialog still navigates in text
	 * mode.
	 */
	private static final int MODE_LIST = 0;
	private static final int MODE_TEXT = 1;

	/**
	 * This class never allocates it; it must hold at least index+1 entries before setOptionText is
	 * called.
	 */
	public boolean[] itemChecked;
	/**
	 * All entries are set to true by layoutOptions. A false entry makes a list-mode select report
	 * onResult and go back to open instead of closing.
	 */
	public boolean[] itemSelectable;

	/**
	 * Countdown frames for a pointer press; key presses use 4 instead.
	 */
	private static final int STEP = 6;

	/** Background painter. */
	public static GameEngine background;

	/**
	 * Drawn for the first soft key and set to 1 on a press. Its height is also reserved below the
	 * rows by layoutOptions.
	 */
	public static Widget highlightSprite;
	/**
	 * Drawn for the second soft key; initDialog subtracts its height from the usable body height.
	 */
	public static Widget focusSprite;
	/**
	 * Replaces highlightSprite for the first soft key while GameEngine.hudEnabled is set.
	 */
	public static Widget pressedSprite;

	public int selectedIndex;
	/**
	 * In list mode, the index of the first visible row; in text mode, the first wrapped line,
	 * copied into items[0].firstLine.
	 */
	public int scrollOffset;

	public MenuView[] items;
	/**
	 * Only showResultList builds these two controls; they are updated, disabled and painted with
	 * the items.
	 */
	private MenuView[] buttons;
	// Texts
	public MenuView titleItem;
	/**
	 * Nothing here assigns it, but when set it goes through the same state changes, updates and
	 * paints as the other controls.
	 */
	public MenuView footerItem;
	/**
	 * Drawn centered above each button during open and pressed states; showResultList sets both to
	 * empty strings.
	 */
	private String[] labels;
	// List
	public int visibleCount;
	/**
	 * Rows moved per up/down press; wrapAround sets it to 2.
	 */
	public int step = 1;
	
	/**
	 * Vertical gap between rows: 8 normally, 0 for persistent options.
	 */
	private int itemGap;
	/**
	 * Count of option rows in list mode, or of wrapped text lines in text mode.
	 */
	private int itemCount;
	/**
	 * Top of the row area; the up arrow is drawn just above it and rows are placed from it on
	 * every paint.
	 */
	public int contentTop;
	/**
	 * Bottom of the row area, where the down arrow is drawn.
	 */
	private int contentBottom;
	// Callback interface
	private Screen callback;

	/** List of results for statistics (left) and select value (right) */
	private GameEngine resultList;

	/**
	 * Screen shown when the dialog closes through the second soft key; cleared once used.
	 */
	public Screen parentScreen;
	/**
	 * Decremented each pressed frame; closing starts when it reaches zero.
	 */
	private int frameTimer;
	/**
	 * Actually holds layoutOptions' scrollOnly argument. It gates pointer selection of rows and
	 * the state 3 mark put on a pressed row.
	 */
	private boolean cancelable;

	/**
	 * Set by showPersistentOptions and never cleared here, so later layouts on this object keep
	 * the 10-row, gapless layout.
	 */
	private boolean persistentOptions;

	public static boolean soundEnabled;

	/**
	 * Requests a full redraw; paint sets it on entry and clears it at the end.
	 */
	public boolean needsRepaint;
	/**
	 * Set when the scroll position changes so arrows and rows are redrawn.
	 */
	public boolean scrolled;
	/**
	 * Requests the soft keys to be redrawn after a sprite state change.
	 */
	private boolean redrawPending;

	// 'child' specific fields
	public Downloader child = null;
	/**
	 * A dialog with a parent ignores keys until the parent sets closeRequested.
	 */
	public Downloader parent = null;

	public boolean hideBackground = false;

	/**
	 * Set when down is pressed past the last row while a child exists; from then on update returns
	 * right after the child's update.
	 */
	public boolean closeRequested = false;
	/**
	 * paint counts animationTick while this is set and fires the callback or an engine tick.
	 */
	public boolean autoScroll = false;
	/**
	 * When set, the shared timer is updated in update and painted in paint.
	 */
	public static boolean overlayVisible = false;
	public int maxItemHeight = 0;
	public static int frameCounter;
	private int labelX, labelY;
	public int animationTick;
	public static boolean keyRepeat = false;
	public static boolean ignoreInput = false;
	public static boolean pendingAction = false;
	/**
	 * -1 means the layout height budget is viewHeight minus topLimit; any other value is used as
	 * the budget directly.
	 */
	public int preferredHeight = -1;
	
	/**
	 * True only when every option is one of the two toggle texts; update then picks the row from
	 * held keys.
	 */
	private boolean hasToggleOptions = false;
	/**
	 * Set when the first option is texts[139]; it swaps which held key selects index 0.
	 */
	private boolean defaultToggleOn = false;
	/**
	 * Shows the left/right hint arrows and the HUD sprite preview while open.
	 */
	public boolean showHint = false;

	private boolean inverted = false;

	public boolean compact = false;
	/**
	 * Forces two visible rows, a step of 2 and both scroll arrows.
	 */
	public boolean wrapAround = false;

	private boolean animate = false;
	public static boolean tutorialMode = false;
	public static int selection;

	// places the dialog at the bottom of the screen
	private boolean repaintRequested = false;
	private boolean extraFlag = false;
	// top of the option area before centering
	private int contentStart = 0;

	/**
	 * Only passes the canvas to Screen; all layout happens later in a show method.
	 */
	public Downloader(GameCanvas2 rmsf) {
		super(rmsf);
	}

	/** Reset all controls and restart the opening sequence. */
	public final void reset()
	{
		// Sets every control back to state 0; update's enabling branch then waits for all items to
		// reach state 1 again.
		if (titleItem != null) {
			titleItem.setState((byte) 0);
		}
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].setState((byte) 0);
			}
		}
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				items[i].setState((byte) 0);
			}
		}
		if (footerItem != null) {
			footerItem.setState((byte) 0);
		}
		state = ST_ENABLING;
		needsRepaint = true;
	}

	/** Empty transition. */
	public final void onFocusChanged(boolean gainedFocus) {
	}

	/**
	 * Set the text of a single option, followed by its on/off caption.
	 * @param index option index
	 * @param text new option text
	 */
	public final void setOptionText(int index, String text, boolean state) {
		// The flag is stored before the text is built. For example, setOptionText(2, "Sound",
		// true) sets items[2] to "Sound " plus texts[35]; false uses texts[36].
		itemChecked[index] = state;
		if (itemChecked[index]) {
			items[index].setText(null, text + " " + GameCanvas2.texts[35], 0);
		} else {
			items[index].setText(null, text + " " + GameCanvas2.texts[36], 0);
		}
	}

	/** Set enabled state for the specified soft key. */
	public final void setFlag(byte key, boolean flag) {
		// Key 0 is the select soft key and 1 the back soft key; any other value throws
		// ArrayIndexOutOfBoundsException.
		softKeyEnabled[key] = flag;
	}

	/** Set the screen to return to; this enables the second soft key. */
	public final void attachScreen(Screen screenDialog, Displayable parentScreen) {
		// Passing null clears parentScreen but leaves softKeyEnabled[1] as it was.
		this.parentScreen = screenDialog;
		if (screenDialog != null) {
			softKeyEnabled[1] = true;
		}
	}


	/** Show fullscreen message. */
	public final void showMessage(String title, String text, Screen callback) {
		// The body keeps the full available height and is not shrunk to fit its text.
		showDialog(title, text, callback, false);
	}

	/** Show a text dialog, optionally fitted to the height of its text. */
	public final void showDialog(String title, String text, Screen callback, boolean size) {
		initDialog(title, text, callback, size, (byte) MODE_TEXT);
	}

	/** Show menu dialog. */
	public final void showSimpleDialog(String title, String text, Screen callback, boolean cancelable) {
		// The body gets MODE_LIST, but initDialog still sets text navigation.
		initDialog(title, text, callback, false, (byte) MODE_LIST);
	}

	/**
	 * Lays out a single scrolling text body. A title sits at y 8 and pushes contentTop down by the
	 * image height plus 16. For example, with no title, an arrow height of 10, viewHeight 320 and
	 * a focusSprite height of 30, contentTop is 10 and contentBottom is 280, so the body starts at
	 * y 18 with a height limit of 254.
	 */
	private void initDialog(String title, String text, Screen callback, boolean fixHeight, byte mode) {
		this.callback = callback;
		contentTop = 0;
		// Initialize title
		if (title != null) {
			titleItem = new MenuView(null, title, 0, 8, 0, (byte) 0, 0, this);
			contentTop = MenuView.imageSet.getHeight() + 16;
			titleItem.setState((byte) 0);
			titleItem.visible = false;
		}
		contentTop += GameCanvas2.softKeySprites[3].height;
		contentBottom = viewHeight - focusSprite.getHeight() - GameCanvas2.softKeySprites[3].height;

		// Placeholder; it is replaced below by the number of lines the body can show.
		visibleCount = 1;

		items = new MenuView[1];
		items[0] = new MenuView(null, text, 0, contentTop + 8, 0, mode, contentBottom - contentTop - 16, this);
		items[0].visible = false;

		// In text mode the scroll units are wrapped lines, so visibleCount and itemCount count
		// lines, not items.
		visibleCount = items[0].visibleLines;
		itemCount = items[0].lines.length;

		// Resizes only when every line already fits. For example, with a baseline of 12, 3 lines
		// and maxItemHeight 0, the height is 16*3+16 = 64. The box is recentered on its old
		// middle, and setText re-wraps the text for the new height.
		if (fixHeight && visibleCount >= itemCount) {
			// resize the box to the text and keep it centered
			int ymid = items[0].y + items[0].height / 2;
			items[0].height = (TextRenderer.getBaseline(4) + 4) * itemCount + 16 + maxItemHeight;
			items[0].setText(null, text, 0);
			items[0].setPosition(items[0].x, ymid - items[0].height / 2);
		}
		// Set by requestRepaint. The box moves so its bottom sits two soft-key heights above the
		// bottom of the screen.
		if(repaintRequested)
		{
			int dy= GameCanvasScreen.screenHeight - (GameCanvas2.softKeySprites[0].height << 1) - items[0].height;
			items[0].setPosition(items[0].x, dy);
		}

		// initial state
		step = 1;
		state = ST_ENABLING;
		selectedIndex = 0;
		scrollOffset = 0;
		// Text mode: up and down move scrollOffset through lines instead of rows.
		navigationMode = 1; // view mode only
	}
    
	/** Show options. */
	public final void showOptions(String title, String[] summary, String[] options, boolean cancelable, int topLimit, Screen callback) {
		// The cancelable argument becomes layoutOptions' scrollOnly flag.
		layoutOptions(title, summary, options, cancelable, topLimit, callback);
	}

	/**
	 * Fits as many option rows as the height allows, centers them, builds one MenuView per option
	 * and restarts the enabling sequence. options must have at least one entry, and summary, when
	 * given, must be at least as long as options.
	 */
	public final void layoutOptions(String title, String[] summary, String[] options, boolean scrollOnly, int topLimit, Screen callback) {
		if (GameCanvas2.ignoreIdle) {
			GameCanvas2.loading = true;
		}
		this.callback = callback;
		cancelable = scrollOnly;
		contentTop = 0;
		// This local is a height budget that hides the field of the same name; the field is set
		// further down.
		int contentBottom = preferredHeight == -1 ? viewHeight - topLimit : preferredHeight; // current vertical layout limit
		// Initialize title
		if (title != null) {
			titleItem = new MenuView(null, title, 0, 8, 0, (byte) 0, 0, this);
			contentTop = MenuView.imageSet.getHeight() + 16;
			titleItem.setState((byte) 0);
			// The title's height comes out of the budget for the rows.
			contentBottom -= contentTop;
			titleItem.visible = false;
		}
		contentTop += topLimit;
		int availableHeight = contentBottom - GameCanvas2.softKeySprites[3].height;
		// Despite its name, this is the height left for rows once the arrow and the select
		// soft-key sprite are taken out.
		int bodyTop = availableHeight - highlightSprite.getHeight();
		if (titleItem != null) {
			if (titleItem.lines[0].equals(GameCanvas2.texts[15])) {
			}
		}
		contentTop += GameCanvas2.softKeySprites[3].height;
		// Top of the area before centering; paint centers the load-screen sprite in the gap
		// between this and the centered contentTop.
		contentStart = contentTop;

		if (persistentOptions) {
			visibleCount = 10;
			itemGap = 0;
		} else {
			// For example, with a body height of 200 and an image height of 24, (200-8)/(24+8)
			// gives 6 rows.
			visibleCount = (bodyTop - 8) / (MenuView.imageSet.getHeight() + 8);
			itemGap = 8;
		}
		if (visibleCount > options.length) {
			visibleCount = options.length;
		}
		// This is applied after the clamp, so it gives 2 visible rows even when there is only one
		// option.
		if (wrapAround) {
			visibleCount = 2;
			step = 2;
		}
		
		// Adds half the unused height to center the rows. Using the previous numbers, 6 rows of 32
		// leave 8 pixels, so contentTop moves down by 4.
		contentTop += (bodyTop - visibleCount * (MenuView.imageSet.getHeight() + itemGap)) / 2;
		this.contentBottom = contentTop + visibleCount * (MenuView.imageSet.getHeight() + itemGap) + itemGap;

		// Keeps the height of the row block but puts its top one soft-key height above the bottom
		// of the screen, or two for persistent options, and shifts contentBottom by the same
		// amount.
		if(repaintRequested)
		{
			// move to the bottom of the screen
			int oldTop = contentTop;
			contentTop = GameCanvasScreen.screenHeight - (this.contentBottom - contentTop) - GameCanvas2.softKeySprites[0].height;
			if (persistentOptions) {
				contentTop -= GameCanvas2.softKeySprites[0].height;
			}
			this.contentBottom += contentTop - oldTop;
		}

		// Rows are created at 0,0 because paint positions them; compact rows pass 2 as the
		// alignment argument.
		items = new MenuView[options.length];
		itemSelectable = new boolean[options.length];
		for (int i = 0; i < options.length; i++) {
			String text = null;
			if (summary != null) {
				text = summary[i];
			}
			if (compact) {
				items[i] = new MenuView(text, options[i], 0, 0, 2, (byte) 0, 0, this);
			} else {
				items[i] = new MenuView(text, options[i], 0, 0, 0, (byte) 0, 0, this);
			}
			items[i].setState((byte) 0);
			itemSelectable[i] = true;
		}

		itemCount = items.length;
		// Without scrollOnly, softKeyEnabled[0] keeps whatever value it had before.
		if (scrollOnly) {
			softKeyEnabled[0] = true;
		}

		// initial state
		state = ST_ENABLING;
		selectedIndex = 0;
		scrollOffset = 0;
		navigationMode = 0; // menu mode
		
		// When the first option is texts[138], the second row starts selected.
		if (options != null && GameCanvas2.texts!=null) {
			if (options[0].equals(GameCanvas2.texts[138])) {
				selectedIndex = 1; // preselect the second option
			}
		}
		// check for dialogs made only of the two toggle texts
		hasToggleOptions = true;
		// Stops at the first option that is neither toggle text.
		for (int i = 0; i < items.length; i++) {
			if (!GameCanvas2.texts[138].equals(options[i]) && !GameCanvas2.texts[139].equals(options[i])) {
				hasToggleOptions = false;
				break;
			}
		}
		// This method only ever sets the flag to true.
		if (GameCanvas2.texts[139].equals(options[0])){
			defaultToggleOn = true;
		}
	}

	/**
	 * Marks the options as persistent, then lays them out without summaries, with scrollOnly off
	 * and a topLimit of 0.
	 */
	public final void showPersistentOptions(String title, String[] summary, String[] options, boolean cancelable, int topLimit, Screen callback, boolean allowSkip) {
		persistentOptions = true;
		layoutOptions(title, null, options, false, 0, callback);
	}

	/** Show list of results with selection box on the right. */
	public final void showResultList(String[] options, GameEngine list, Screen callback) {
		// paint draws this list behind the buttons.
		resultList = list;

		// + binds tighter than <<, so the whole sum is doubled. For example, with a line height of
		// 14 and an image height of 24, h is (14+24+4)*2 = 84.
		int h = TextRenderer.getLineHeight(0) + MenuView.imageSet.getHeight() + 4 << 1;
		int contentHeight = GameEngine.headerText.getHeight() + 2 + h; // list height
        int listY = GameEngine.headerText.getHeight() + 2 + (TextRenderer.getLineHeight(0) + 2);
		// When the screen allows more height, the list block is pushed down by half the extra
		// space.
		if (maxContentHeight > contentHeight) {
			contentHeight = maxContentHeight;
			// centered
			listY += (maxContentHeight - GameEngine.headerText.getHeight() - 2 - h) / 2;
		}
		
		buttons = new MenuView[2];
		labels = new String[2];
		labels[0] = "";

		// list on the left
		if (GameEngine.currentIndex == 15) {
			buttons[0] = new MenuView(null, GameEngine.optionImages[0], 0, listY, 0, (byte) 0, 0, this);
		} else {
			buttons[0] = new MenuView(null, GameEngine.optionImages[GameEngine.currentIndex], 0, listY, 0, (byte) 0, 0, this);
		}

		// select value options on the right
		labels[1] = "";
		// The second button sits one image plus one text line (plus 4) under the first and shows
		// list.selectedValue under texts[43].
		int y = listY + (MenuView.imageSet.getHeight() + TextRenderer.getLineHeight(0) + 4);
		buttons[1] = new MenuView(GameCanvas2.texts[43], "" + list.selectedValue, 0, y, 2, (byte) 0, 0, this);

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setState((byte) 0);
		}

		// The option rows go below the list with scrollOnly set, so the select soft key is
		// enabled.
		layoutOptions(null, null, options, true, contentHeight - 48, callback);
	}

	/** Update all controls. */
	private void repaintItems() {
		// Runs once per frame during enabling and closing, so that each control, including the
		// child's items, can move toward the state update is waiting for.
		if (titleItem != null) {
			titleItem.update();
		}
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].update();
			}
		}
		// items
		for (int i = 0; i < items.length; i++) {
			items[i].update();
		}
		if (footerItem != null) {
			footerItem.update();
		}
		if (child != null) {
			for (int i = 0; i < child.items.length; i++) {
				child.items[i].update();
			}
		}
	}
	
	/** Update animation sequence, handle user input. */
	public final void update() {
		// Held key bit 64 picks index 1 when defaultToggleOn is set and 0 otherwise; bit 128 does
		// the reverse.
		if (hasToggleOptions) {
			if (GameCanvas2.isKeyHeld(64)){
				selectedIndex = (defaultToggleOn) ? 1 : 0;
			} else if (GameCanvas2.isKeyHeld(128)){
				selectedIndex = (defaultToggleOn) ? 0 : 1;
			}			
		}
		if (overlayVisible) {
			//update timer
			Timing.timer.update();
		}
		// Only the items are checked for state 1; the title, buttons and footer are updated but
		// not waited on.
		if (state == ST_ENABLING) {
			boolean itemsReady = true;
			 repaintItems();
			 for (int i = 0; i < items.length; i++) {
				if (items[i].state != 1) {
					itemsReady = false;
					break;
				}
			 }

			if (itemsReady) {
				// start menu mode
				if (GameCanvas2.activeScreen == GameEngine.screenConfirm && cancelable) {
					items[selectedIndex].setState((byte) 2);
				}
				for (int i = 0; i < items.length; i++) {
					if (items[i].dimmed) {
						items[i].setState((byte) 5);
					}
				}
				// Persistent options mark every even-index row as pressed and highlighted.
				if (persistentOptions) {
					for (int i = 0; i < items.length; i+=2) {
						items[i].setState((byte) 2);
						items[i].highlighted = true;
					}
				}
				state = ST_OPEN;
			}
			needsRepaint = true;
		} else if (state == ST_CLOSING) { // navigation is inhibited, waiting for items to be disabled
			boolean itemsReady = true;
			for (int i = 0; i < items.length; i++) {
				if (items[i].state != 7) {
					itemsReady = false;
					break;
				}
			}
			if (itemsReady) {
				// With the back key, the parent screen is shown before the callback runs.
				if (actionMode == 1 && parentScreen != null) {
					GameCanvas2.setScreen(parentScreen);
					parentScreen = null;
				}
				if (callback != null) {
					callback.onResult(this, selectedIndex, items[selectedIndex].lines[0], actionMode);
				}
			}
			repaintItems();
			needsRepaint = true;
		} else if (state == ST_PRESSED) {
			// Closing goes ahead for the back key, for text mode, or for a selectable row;
			// otherwise the choice is reported and the dialog stays open.
			boolean itemsReady = actionMode == 1 || navigationMode == 1 || (navigationMode == 0 && itemSelectable[selectedIndex]);
			if (itemsReady) {
				// timer delay
				if (--frameTimer > 0) {
					return; // we still have to wait
				}
				if (titleItem != null) {
					titleItem.setState((byte) 6);
				}
				if (buttons != null) {
					for (int i = 0; i < buttons.length; i++) {
						buttons[i].setState((byte) 6);
					}
				}
				// disable all items
				for (int i = 0; i < items.length; i++) {
					items[i].setState((byte) 6);
				}
				if (child != null) {
					for (int i = 0; i < child.items.length; i++) {
						child.items[i].setState((byte) 6);
					}
					child.state = ST_CLOSING;
				}
				if (footerItem != null) {
					footerItem.setState((byte) 6);
				}
				state = ST_CLOSING;
				// reset all soft key sprites
				highlightSprite.setState(0);
				if (pressedSprite != null) {
					pressedSprite.setState(0);
				}
				focusSprite.setState(0);
				if(GameEngine.globalSprite!=null)
					GameEngine.globalSprite.setState(0);
				redrawPending = true;
				needsRepaint = true;
			} else {
				// not selectable: report the choice and return to navigation
				if (callback != null) {
					callback.onResult(this, selectedIndex, items[selectedIndex].lines[0], actionMode);
				}
				highlightSprite.setState(0);
				pressedSprite.setState(0);
				focusSprite.setState(0);
				GameEngine.globalSprite.setState(0);
				redrawPending = true;
				state = ST_OPEN;
				return;
			}
			return;
		} else if (state == ST_PRESSED_DROP) {
			long time;
			if((time = System.currentTimeMillis()) > 300){
				// The selected row is refocused with state 1 and navigation resumes.
				items[selectedIndex].setState((byte) 1);
				state = ST_OPEN;
			}
			return;
		} else {
			// Once this dialog has set closeRequested, the rest of the frame is skipped after the
			// child's update.
			if (child != null) {
				child.update();
				if (closeRequested) {
					return;
				}
			}
			
			// pointer press
			if (GameCanvas2.consumeKey(16384)) {
				// On the confirm screen, only a tap inside the first item's bounds counts; it
				// always selects index 0 with actionMode 0.
				if (GameCanvas2.activeScreen == GameEngine.screenConfirm) {
					if (cancelable && GameEngine.touchEnabled && (Screen.pointerX > items[0].x) && (Screen.pointerX < items[0].x + items[0].width) && (Screen.pointerY > items[0].y) && (Screen.pointerY < items[0].y + items[0].height)) {
						if (softKeyEnabled[0]) {

							GameCanvas2.clearKeys();
                            highlightSprite.setState(1);
                            redrawPending = true;

							if (cancelable) {
								items[selectedIndex].setState((byte) 1);
								selectedIndex = 0;
								items[selectedIndex].setState((byte) 3);
							}

							state = ST_PRESSED;
							frameTimer = STEP;
							actionMode = 0;
                            keyRepeat = false;
                            ignoreInput = false;
                            pendingAction = true;
						}
					}
				} else if (!GameEngine.inputLocked && items != null) {
					//Scroll and item select
					int scrollSpace = 0;
					// Matches the 12-pixel offset paint uses for the down arrow under persistent
					// options.
					if (persistentOptions) {
						scrollSpace = 12;
					}
					// Up-arrow hit box: within two arrow widths either side of the center, and
					// from two arrow heights above contentTop to one below. The tap is replayed as
					// a KEY_NUM2 press.
					if (scrollOffset>0 || wrapAround || (navigationMode==0&&visibleCount<itemCount)) { //Up arrow 
						if (Screen.pointerX > viewWidth / 2 - 2 * GameCanvas2.softKeySprites[3].width 
								&& Screen.pointerX < viewWidth / 2 + 2 * GameCanvas2.softKeySprites[3].width 
								&& Screen.pointerY > contentTop - 2 * GameCanvas2.softKeySprites[3].height 
								&& Screen.pointerY < contentTop + GameCanvas2.softKeySprites[3].height) {
							GameCanvas2.instance.keyPressed(Canvas.KEY_NUM2);
							MenuView.counter +=30;
							return;
					    }
					}
					// Down-arrow hit box mirrors the up arrow around contentBottom and is replayed
					// as KEY_NUM8.
					if (scrollOffset+visibleCount<itemCount || wrapAround || (navigationMode==0&&visibleCount<itemCount)) { //Down arrow
						if (Screen.pointerX > viewWidth / 2 - 2 * GameCanvas2.softKeySprites[3].width 
								&& Screen.pointerX < viewWidth / 2 + 2 * GameCanvas2.softKeySprites[3].width  
								&& Screen.pointerY > contentBottom + scrollSpace - GameCanvas2.softKeySprites[3].height 
								&& Screen.pointerY < contentBottom + scrollSpace + 2*GameCanvas2.softKeySprites[3].height) {
							MenuView.counter -=30;
							GameCanvas2.instance.keyPressed(Canvas.KEY_NUM8);
							return;
						}
					}
					//clickable menu items
					int imax = Math.min(itemCount,visibleCount);
					for(int i=0;i<imax;i++){
						if (cancelable && Screen.pointerX > items[i+scrollOffset].x && Screen.pointerX < items[i+scrollOffset].x + items[i+scrollOffset].width  && Screen.pointerY > items[i+scrollOffset].y && Screen.pointerY < items[i+scrollOffset].y + items[i+scrollOffset].height  && softKeyEnabled[0]) { //Button press
							GameCanvas2.clearKeys();
							highlightSprite.setState(1);
							redrawPending = true;
							
							if (cancelable) {
								items[selectedIndex].setState(items[selectedIndex].prevState);
								selectedIndex = i+scrollOffset;
								items[selectedIndex].setState((byte) 2);
							}

							state = ST_PRESSED;
							frameTimer = STEP;
							// On these screens a tapped row reports actionMode 1, so closing also
							// returns to parentScreen.
							if(GameCanvas2.activeScreen == GameEngine.screenSettings
									|| GameCanvas2.activeScreen == GameEngine.screenOptions
									|| GameCanvas2.activeScreen == GameEngine.screenMenuA){
								actionMode = 1;
							} else {
								actionMode = 0;
							}
                            keyRepeat = false;
						}
					}
				}
				// labelX is compared with pointerY and labelY with pointerX, matching how paint
				// places the hint arrows. The left arrow reports 2 and the right reports 3, and
				// the pointer is moved to -99 so the same tap is not matched again.
				if ((tutorialMode || showHint || compact) && state == ST_OPEN) {
					if (Screen.pointerY > labelX - 20 && Screen.pointerY < labelX + GameCanvas2.menuSprites[0].height  + 40 && Screen.pointerX > labelY - 20 && Screen.pointerX < labelY + GameCanvas2.menuSprites[0].width + 40) {
						if (callback != null) {
							callback.onResult(this, selectedIndex, " ", (byte) 2);
							Screen.pointerX = -99;
							Screen.pointerY = -99;
							return;
						}
					} else if (Screen.pointerY > labelX - 20 && Screen.pointerY < labelX + GameCanvas2.menuSprites[0].height  + 20 && Screen.pointerX > GameCanvasScreen.screenWidth - (GameCanvas2.menuSprites[1].width + labelY) - 40 && Screen.pointerX < GameCanvasScreen.screenWidth - (GameCanvas2.menuSprites[1].width + labelY) + GameCanvas2.menuSprites[0].width + 40) {
						if (callback != null) {
							callback.onResult(this, selectedIndex, " ", (byte) 3);
							Screen.pointerX = -99;
							Screen.pointerY = -99;
							return;
						}
					}
				}
			}
			// Keys are left alone while TextInput has a pending action.
			if (TextInput.pendingAction != -1) return;
			// handle keys
			if (child != null) {
				child.update();
				if (closeRequested) {
					return;
				}
			}
			if (parent != null) {
				if (!parent.closeRequested) {
					return;
				}
			}
			// Up and down change only scrollOffset, never selectedIndex. At the top in list mode,
			// up jumps to the last page. For example, with 7 rows and 3 visible, up from 0 gives
			// 4.
			if (GameCanvas2.consumeKey(1)) { // up
				if (scrollOffset > 0) {
					if (wrapAround) {
						// Resets the text scroll of the row at the current offset before the page
						// moves.
						items[scrollOffset].textScrollOffset = 0;
					}
					scrollOffset -= step;
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
					scrolled = true;
				} else { // wrap around
					if (navigationMode == 0) {
						scrollOffset = itemCount - visibleCount;
					}
				}
			}
            else if (GameCanvas2.consumeKey(2)) { // down
				// Overshoot is clamped to the last full page. For example, with 7 rows, 3 visible
				// and a step of 2, moving from 3 gives 5, which is clamped to 4.
				if (scrollOffset + visibleCount < itemCount) {
					if (wrapAround) {
						items[scrollOffset].textScrollOffset = 0;
					}
					scrollOffset += step;
					if (scrollOffset + visibleCount > itemCount) { // partially visible
						scrollOffset = itemCount - visibleCount;
					}
					scrolled = true;
				} else { // wrap around
					if (navigationMode == 0) {
						scrollOffset = 0;
					}
					if (child != null) {
						closeRequested = true;
					}
				}
			} else if (!GameCanvas2.consumeKey(16) && !GameCanvas2.consumeKey(64)) {
				// Bit 128 is consumed only when the active screen is not one of the listed menu
				// screens, or when GameEngine.hasActiveMenu() is false.
				if ((GameCanvas2.activeScreen != GameEngine.screenMenuB
                            && GameCanvas2.activeScreen != GameEngine.screenList
                            && GameCanvas2.activeScreen != Timing.loadingScreen
                    		&& GameCanvas2.activeScreen != GameEngine.screenHelp
                    		&& GameCanvas2.activeScreen != GameEngine.screenInfo
                    		|| !GameEngine.hasActiveMenu()) && GameCanvas2.consumeKey(128)) { // second soft key
					// compact dialogs accept the back key even when its soft key is disabled.
					if (softKeyEnabled[1] || compact) {
						GameCanvas2.clearKeys();
	                    focusSprite.setState(1);
	                    if (GameEngine.globalSprite != null) {
	                    	GameEngine.globalSprite.setState(1);
	                    }
	                    redrawPending = true;

						state = ST_PRESSED;
						frameTimer = 4;
						actionMode = 1;
					}
				} else {
					// Key bits 4 and 8 report actions 2 and 3, the same as the hint arrows, but
					// only when GameEngine has no active dialog.
					if (GameCanvas2.consumeKey(4) && GameEngine.activeDialog == null) {
						if (callback != null) {
							callback.onResult(this, selectedIndex, " ", (byte) 2);
						}
						return;
					}
					if (GameCanvas2.consumeKey(8) && GameEngine.activeDialog == null) {
						if (callback != null) {
							callback.onResult(this, selectedIndex, " ", (byte) 3);
						}
						return;
					}
				}
			} else if (softKeyEnabled[0]) { // select the current option
				GameCanvas2.clearKeys();
				highlightSprite.setState(1);
				if (pressedSprite != null) {
					pressedSprite.setState(1);
				}
				redrawPending = true;
				// The row is marked with state 3 only for cancelable dialogs that do not
				// auto-scroll.
				if (cancelable && !autoScroll) {
					items[selectedIndex].setState((byte) 3);
				}
				state = ST_PRESSED;
				frameTimer = 4;
				actionMode = 0;
				keyRepeat = false;
			}
			// In text mode the body's first visible line follows scrollOffset; scrolled is set
			// only when the line changes.
			if (navigationMode == 1) {
				if (items[0].firstLine != scrollOffset) {
					scrolled = true;
					items[0].firstLine = scrollOffset;
				}
			}
		}
	}

	/**
	 * Each paint starts by setting needsRepaint, so the background, title, result list and buttons
	 * are drawn on every frame.
	 */
	public final void paint(Graphics g) {
		needsRepaint = true;
		if (child != null) {
			needsRepaint = true;
		}
		if (needsRepaint) {
			if (!hideBackground) {
				background.paintBackground(g);
			}
			
			//draw timer
			if (overlayVisible) {
				Timing.timer.paint(g);
			}
			
			if (titleItem != null && parent == null) {
				titleItem.paint(g);
			}
			if (resultList != null) {
				resultList.paint(g, 0);
			}
			//Footer
			if (footerItem != null) {
				footerItem.paint(g);
			}
			
			// Buttons
			if (buttons != null) {
				for (int i = 0; i < buttons.length; i++) {
					// Labels are shown only while the dialog is open (1) or pressed (2).
					if (state == 1 || state == 2) {
						TextRenderer.drawString(0, g, labels[i], centerX, buttons[i].y - TextRenderer.getBaseline(0) - 2, Graphics.TOP | Graphics.HCENTER);
					}
					buttons[i].paint(g);
				}
			}
		} else if (scrolled) {
			if (!hideBackground) {
				g.setClip(0, contentTop - GameCanvas2.softKeySprites[3].height, viewWidth, (contentBottom -  contentTop) + (GameCanvas2.softKeySprites[3].height << 1));
				background.paintBackground(g);
			}
			g.setClip(0, 0, viewWidth, viewHeight);
		}
		// On the load screen a framed profile sprite is centered in the gap between contentStart
		// and contentTop. For example, with a gap from 40 to 100 and a sprite height of 40, y is
		// 40+10 = 50.
		if (GameCanvas2.activeScreen == GameEngine.screenLoad) {
			Sprite targetSprite = Profile.getSprite(0);
            int x = (GameCanvasScreen.screenWidth - targetSprite.width) / 2;
            int y = contentStart + (contentTop - contentStart - targetSprite.height) / 2;
			Profile.drawFrame(g, x, y, targetSprite.width, targetSprite.height, true);
			targetSprite.draw(g, x, y);
		}

		// Profile-related screens show a slot sprite picked by screen and by the slot's lock
		// state, centered above the soft-key bar; the screenMenuA sprite is centered on the full
		// screen height instead.
		if (GameCanvas2.activeScreen == Profile.screenProfile || GameCanvas2.activeScreen == GameEngine.screenCheck || GameCanvas2.activeScreen == GameEngine.screenMenuB || GameCanvas2.activeScreen == GameEngine.screenList || GameCanvas2.activeScreen == GameEngine.screenMenuA) {
            Sprite targetSprite = Profile.getSprite(0);
            if (targetSprite != null) {
                // While the tick count is nonzero, the selected slot is reloaded before it is
                // drawn.
                if (Timing.tickCount != 0) {
                	Profile.selectedSlot = Profile.slots[Profile.slotIndex];
                    Profile.refresh();
                }
                int y = 0;
                if (GameCanvas2.activeScreen != Profile.screenProfile) {
                    if (GameCanvas2.activeScreen == GameEngine.screenMenuB) {
                        if (background.selectedValue == 0) {
                            if (!Profile.slotLocked[Profile.slotIndex]) targetSprite = Profile.getSprite(2);
                        } else {
                            if (!Profile.slotLocked[Profile.slotIndex]) targetSprite = Profile.getSprite(1);
                        }
                    } else if (GameCanvas2.activeScreen == GameEngine.screenList) {
                        if (!Profile.slotLocked[Profile.slotIndex]) targetSprite = Profile.getSprite(1);
                    } else if (GameCanvas2.activeScreen == GameEngine.screenCheck) {
                    	if (!Profile.slotLocked[Profile.slotIndex]) targetSprite = Profile.getSprite(2);
                    } else if (GameCanvas2.activeScreen == GameEngine.screenMenuA) {
                        if (!Profile.slotLocked[Profile.slotIndex]) targetSprite = Profile.getSprite(0);
                    }
                }
                int x = (GameCanvasScreen.screenWidth - targetSprite.width) / 2;
                y = (GameCanvasScreen.screenHeight - GameCanvas2.softKeySprites[0].height - targetSprite.height) / 2;
                if (persistentOptions) {
                    y = (GameCanvasScreen.screenHeight - GameCanvas2.softKeySprites[0].height - targetSprite.height) / 2;
                }
                if (GameCanvas2.activeScreen == GameEngine.screenMenuB) {
                    y = (GameCanvasScreen.screenHeight - GameCanvas2.softKeySprites[0].height - targetSprite.height) / 2;
                }
                if (GameCanvas2.activeScreen == GameEngine.screenMenuA) {
                    y = (GameCanvasScreen.screenHeight - targetSprite.height) / 2;
                }
                Profile.drawFrame(g, x, y, targetSprite.width, targetSprite.height, true);
                targetSprite.draw(g, x, y);
            }
        }

		if (GameCanvas2.activeScreen == GameEngine.screenMap) {
			((MenuView) null).paint(g);
			((Widget) null).draw(g, 0, 0);
			GameEngine.paintHud(g);
		}
		if (navigationMode == 0) {
			// items
			// Row positions are recomputed on every paint from contentTop, replacing those given
			// at construction.
			int y = contentTop + itemGap;
			for (int i = 0; i < visibleCount; i++) {
				int index = i + scrollOffset;
				if (index >= items.length) {
					break;
				}
				items[index].setPosition(0, y);
				items[index].paint(g);
				y += items[index].getHeight() + itemGap;
			}
		} else { // text
			if (showHint) {
				items[0].forceTop = true;
			}
			// With a child, the body is moved to just under the title and the arrow height.
			if (child != null) {
				items[0].y = titleItem.y + titleItem.getHeight() + GameCanvas2.softKeySprites[3].height + 2;
			}
			items[0].paint(g);
		}

		//Up/down arrows
		if (needsRepaint || scrolled) {
			int postY=0;
			// Arrows appear only while open, and only for a dialog with neither parent nor child.
			// In list mode with more rows than fit, both arrows always show because scrolling
			// wraps.
			if (state == ST_OPEN && parent == null && child == null) {
				int scrollSpace = 0;
				if (persistentOptions) {
					scrollSpace = 12;
				}
            	
				if (scrollOffset > 0 || wrapAround || (navigationMode == 0 && visibleCount < itemCount)) {
					GameCanvas2.softKeySprites[3].draw(g, (viewWidth - GameCanvas2.softKeySprites[3].width) / 2, (contentTop - GameCanvas2.softKeySprites[3].height));
				}
				if (scrollOffset + visibleCount < itemCount || wrapAround || (navigationMode == 0 && visibleCount < itemCount) ) {
					GameCanvas2.softKeySprites[2].draw(g, (viewWidth - GameCanvas2.softKeySprites[3].width) / 2, (contentBottom + scrollSpace));
				}
			}
		}
		// soft keys
		if ((needsRepaint || (redrawPending || scrolled)) && state != ST_ENABLING && state != ST_CLOSING) {
			if (softKeyEnabled[0]) {
				if (GameEngine.hudEnabled) {
					GameEngine.drawSprite(g, 64, pressedSprite);
				} else if (TextInput.pendingAction == -1) {
					GameEngine.drawSprite(g, 64, highlightSprite);
				}
			}
			if (softKeyEnabled[1]) {
				Widget soft2Sprite = focusSprite;
				if (Timing.suspended || GameCanvas2.activeScreen==GameEngine.screenIntro) {
					soft2Sprite = GameEngine.globalSprite;
				}
				GameEngine.drawSprite(g, 128, soft2Sprite);
			}
		}

		// draw childs
		if (child != null) {
			// The child is placed 3 pixels under this dialog's body on every paint.
			child.contentTop = items[0].y + items[0].height + 3;
			child.paint(g);
		}
		//Show label
		if ((showHint && state == ST_OPEN) || (tutorialMode && state == ST_OPEN) || (compact && state == ST_OPEN)) {
			// labelX ends up as the vertical position of the hint arrows and labelY as their
			// horizontal margin from each screen edge.
			labelX = GameCanvas2.percent150(8);
			if (GameCanvasScreen.screenWidth <= 130) {
				labelX -= 2;
			}
			if (showHint) {
				// Centers the arrows vertically against the HUD sprite preview, which is drawn at
				// y 61.
				labelX = 61 + (GameCanvas2.hudSprites[GameCanvas2.engine.hudIndex].height - GameCanvas2.menuSprites[0].height >> 1);
				labelY = GameCanvas2.percent150(38);
			} else if (autoScroll) {
				labelX -= 2;
				labelY = GameCanvas2.percent150(23);
			} else if (tutorialMode) {
				labelX = (GameCanvasScreen.screenHeight - GameCanvas2.softKeySprites[0].height) / 2 - GameCanvas2.menuSprites[0].height / 2 - GameCanvas2.menuSprites[0].height / 2;
				labelY = GameCanvas2.percent150(38);
			} else {
				labelX += 99 - (titleItem.getHeight() >> 1);
				labelY = GameCanvas2.percent150(5);
			}

			// blinking arrow offset
			int offset = 0;
			// Bit 8 of the frame count switches every 8 frames; while it is set, both arrows move
			// outward by the offset.
			if((GameCanvas2.frameCount & 8) > 0){
				offset = GameCanvas2.percent150(2);
			}
			GameCanvas2.menuSprites[0].draw(g, labelY - offset, labelX);
			GameCanvas2.menuSprites[1].draw(g, offset + GameCanvasScreen.screenWidth - (GameCanvas2.menuSprites[1].width + labelY), labelX);
			if (showHint && GameCanvas2.hudSprites != null) {
				Sprite targetSprite = GameCanvas2.hudSprites[GameCanvas2.engine.hudIndexes[GameCanvas2.engine.hudIndex]];
				Profile.drawFrame(g, (GameCanvasScreen.screenWidth >> 1) - (GameCanvas2.hudSprites[0].width >> 1), 61, targetSprite.width, targetSprite.height);
				targetSprite.draw(g, (GameCanvasScreen.screenWidth >> 1) - (GameCanvas2.hudSprites[0].width >> 1), 61);
			}
		}
		// On every 40th paint, engine mode 0 reports action 3 to the callback and mode 1 ticks the
		// engine; all other paints tick the engine. Exceptions from these calls are discarded.
		if(autoScroll) { 
            animationTick++;
            if (animationTick>=40) {
            	animationTick=0;
	            try{
	            	if(callback != null && GameCanvas2.engine.mode == 0){
						callback.onResult(this, selectedIndex, " ", (byte) 3);
					} else if(callback != null && GameCanvas2.engine.mode == 1){
						GameCanvas2.engine.tick();
					}
	            }catch(Exception e){
	            }
            } else {
            	GameCanvas2.engine.tick();
            }
        }
		// Cleared after drawing, so only changes made by the next update trigger the partial
		// redraws.
		needsRepaint = false;
		scrolled = false;
		redrawPending = false;
		
		String enabled;
		// When the demo app property is "true" and the demo screen is active, the timer overlay is
		// hidden and texts[129] is drawn centered at y 31, or at y 15 on screens shorter than 400.
		if((enabled = GameCanvas2.getAppProperty("Glu-Demo-Enabled")) != null && enabled.equals("true")){
    		if (GameCanvas2.activeScreen == GameEngine.screenDemo) {
    			overlayVisible = false;
    			int y = 31;
    			if(GameCanvasScreen.screenHeight < 400){
    				y = 15;
    			}
        		TextRenderer.drawString(0, g, GameCanvas2.texts[129], GameCanvasScreen.screenWidth>>1, y, Graphics.TOP | Graphics.HCENTER);
        	}
		}
	}

	/** Anchor the dialog to the bottom of the screen. */
	public final void requestRepaint() {
		// Only sets the flag read by initDialog and layoutOptions, so it must be called before a
		// show method; a dialog already laid out does not move.
		repaintRequested   = true;
	}

	/** Anchor the dialog to the bottom of the screen. */
	public final void requestRepaintNow(boolean init) {
		// Same effect as requestRepaint; the flag is read only by the next layout.
		repaintRequested   = true;
	}
}
