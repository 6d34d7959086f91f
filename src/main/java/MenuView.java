import javax.microedition.lcdui.Graphics;

/** Menu list entry — label, value, selection state & animation. */
public final class MenuView implements Drawable {

    // ---------------------------------------------------------------
    // State fields
    // ---------------------------------------------------------------

    /** When true, non-panel views draw their scroll-in and divider effects. */
    public boolean visible = true;

    /** Set to true once the scroll-in offset has been calculated. */
    private boolean laidOut = false;

    /** Horizontal position of the sliding image during scroll-in. */
    private int scrollStep = 0;

    /** Vertical position of the sliding image during scroll-in. */
    private int scrollPos = 0;

    /** Base number of pixels the sliding image moves each frame. */
    private int scrollSpeed = 8;

    /** +1 or -1 — alternates each time a view scrolls in. */
    private int scrollDir = 1;

    /** Direction handed to the next view that scrolls in. */
    private static int globalScrollDir = 1;

    /** Animation frame counter for the scroll-in and scroll-out states. */
    private int frame;

    /** View type: 1 and 3 are multi-line panels, the others a single line. */
    byte type;

    // Animator frame sequences per state
    private static byte[][] frameSequences = {
        {2},
        {2},
        {5},
        {4},
        {3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2},
        {3},
        {2},
        {0},
        {4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2},
        {4}
    };

// ---------------------------------------------------------------
// Per-frame display config (indexed by animator frame)
// ---------------------------------------------------------------

    /** Value text colour (packed 24-bit) per frame. */
    private static int[] textColors = {
        0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x000000, 0x000000, 0xFFFFFF
    };

    /** Label colour (the name part) per frame. */
    private static int[] highlightColors = {
        0xF2BC0E, 0xF2BC0E, 0xF2BC0E, 0xFFFFFF, 0xFFFFFF, 0xF2BC0E
    };

    /** Frame of the label icon per frame. */
    private static byte[] fontIndex = {0, 0, 0, 0, 0, 0};

// ---------------------------------------------------------------
// Public fields
// ---------------------------------------------------------------

    /** Current active state constant. */
    public byte state = 7;

    /** State before the last transition, not counting transient states. */
    public byte prevState = 1;

    public int x;
    public int y;

    /** Label text — displayed in highlight color. */
    public String label;

    /** Label with ":" appended. */
    private String displayLabel;

    /** Value text split into display lines; null when there is none. */
    public String[] lines;

    /* Shared lozenge images used by every view. */
    public static Widget imageSet;

    /* Icon set drawn beside the label. */
    public static Widget fontSet;

    /* Divider line image. */
    public static Sprite lineImage;


    public int width;
    public int height;

    /* Animated background of the view. */
    public Widget animator;

    /** Vertical spacing between lines in multi-line mode (px). */
    private int lineSpacing;

    /** Number visible lines in multi-line mode (may be less than lines.length). */
    public int visibleLines;

    /** Alignment: 0=center, 1=left, 2=right. */
    public int alignment;

    /** Horizontal offset from x to where text starts: 16 + icon width + 4. */
    private int textOffset;

    /** Index of the first visible line in the lines array (for scrolling). */
    public int firstLine;

    /** vertical offset for multi-line mode (pixels from top edge of widget). */
    private int textStartY;

    /** When true, the background uses its highlighted frame and the value uses the highlighted font. */
    public boolean highlighted;

    /** When true, the scroll effects and the type 0 background are not drawn. */
    public boolean hidden;

    /** When true, skip drawing the label icon. */
    public boolean noIcon;

    public boolean dimmed;

    /**
     * Scroll offset incremented each frame for horizontal scrolling.
     * Used when the text is too wide to fit the widget width.
     */
    public int textScrollOffset;

    /** Flag: text is too wide, needs scrolling. */
    private boolean scrolling;

    /** Vertical offset added to every drawn text line. */
    public int textOffsetY = 0;

    public static int counter;

    /** Font of the view on narrow screens. */
    public int fontId;

    public static boolean debugFlag = false;

    /** When true, the box and the text are drawn at fixed top positions. */
    public boolean forceTop = false;

    /** When true, only the divider lines are drawn instead of the filled box. */
    public boolean useImageOnly = false;

    // ---------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------

    public MenuView(String label, String text, int extra, int x,
                       int type, byte align, int height, Screen display) {
        // The parameter named type sets the alignment, and the parameter named align sets the view
        // type.
        this.alignment = type;
        this.type = align;

        this.animator = new Widget(imageSet);

        // Types 1 and 3 are panels that take the saved width and the caller's height; every other
        // type takes its size from the animator and shows one line.
        if (align == 1 || align == 3) {
            // Panels use the saved width and the given height
            this.width = GameCanvasScreen.savedWidth;
            this.height = height;
        } else {
            this.visibleLines = 1;
            this.width = this.animator.getWidth();
            this.height = this.animator.getHeight();
        }
        // setText runs after width and height are set because panel wrapping and the single-line
        // overflow test both read them.
        setText(label, text, 0);
        // The x argument becomes the vertical position; the horizontal position always starts at
        // 0.
        setPosition(0, x);
        // For example, an icon 10 px wide gives a text offset of 16 + 10 + 4 = 30 px, which places
        // the text after the icon drawn at x + 16.
        this.textOffset = 16 + fontSet.getWidth() + 4;
    }

    // ---------------------------------------------------------------
    // Static asset loader
    // ---------------------------------------------------------------

    /**
     * Load the shared images once.
     */
    public static void loadImages() {
        // Loaded only once; later changes to GameCanvas2.texts do not reload the lozenge set or
        // the divider image.
        if (imageSet != null) return;

        if (GameCanvas2.texts == null) {
            imageSet = new Widget("lozenge");
            GameEngine.lozengeVariant = 0;
        } else if (GameCanvas2.texts[0].equals("0")) {
            // "0" selects "lozenge" with some frames replaced, otherwise "lozenge_classic"
            imageSet = new Widget("lozenge");
            GameEngine.lozengeVariant = 0;

            imageSet.sprites[2] = null;
            // Slots 2, 3, 5 and 6 are replaced, and slot 4 gets the same resource as slot 2;
            // setImage uses the same resource ids for its indexes 0, 1, 3 and 4.
            imageSet.sprites[2] = new Sprite(GameCanvas2.loadResource(65572));

            imageSet.sprites[3] = null;
            imageSet.sprites[3] = new Sprite(GameCanvas2.loadResource(65583));

            imageSet.sprites[4] = new Sprite(GameCanvas2.loadResource(65572));

            imageSet.sprites[5] = null;
            imageSet.sprites[5] = new Sprite(GameCanvas2.loadResource(65555));

            imageSet.sprites[6] = null;
            imageSet.sprites[6] = new Sprite(GameCanvas2.loadResource(65554));

            GameEngine.lozengeVariant = 0;
        } else {
            imageSet = new Widget("lozenge_classic");
            GameEngine.lozengeVariant = 1;
        }

        lineImage = new Sprite("line.png");
    }

    /**
     * Load a single sprite into a specific imageSet slot.
     */
    public static void setImage(int slot, int index) {
        // Indexes outside 0 to 4 leave the slot unchanged; loadImages must have run first, and
        // slot must lie within imageSet.sprites.
        switch (index) {
            case 0:
                imageSet.sprites[slot] = new Sprite(GameCanvas2.loadResource(65572));
                break;
            case 1:
                imageSet.sprites[slot] = new Sprite(GameCanvas2.loadResource(65583));
                break;
            case 2:
                imageSet.sprites[slot] = new Sprite(GameCanvas2.loadResource(65582));
                break;
            case 3:
                imageSet.sprites[slot] = new Sprite(GameCanvas2.loadResource(65555));
                break;
            case 4:
                imageSet.sprites[slot] = new Sprite(GameCanvas2.loadResource(65554));
                break;
        }
    }

    // ---------------------------------------------------------------
    // Position & text
    // ---------------------------------------------------------------

    /**
     * Set the widget's top-left coordinates.
     * Also moves the icon animator to the same position.
     *
     * @param x horizontal position
     * @param y vertical position
     * */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        this.animator.setPosition(x, y);
    }

    /**
     * Set the label and value text.
     * The label gets ":" appended; in panel mode the value is word-wrapped.
     *
     * @param label the label text
     * @param value the value text
     * @param pad   unused
     */
    public final void setText(String label, String value, int pad) {
        this.label = label;
        this.displayLabel = label;
        // A null label keeps displayLabel null, so paint skips both the label and its icon.
        if (this.displayLabel != null) {
            this.displayLabel = new StringBuffer().append(this.displayLabel).append(":").toString();
        }
        // Returning early keeps the previous visibleLines, textStartY and scrolling values; paint
        // draws no value text while lines is null.
        if (value == null) {
            this.lines = null;
            return;
        }

        if (this.type == 1 || this.type == 3) {
            int wrapH = this.height;
            // While the HUD is shown, the HUD sprite height plus a 2 px gap is taken off the wrap
            // height.
            if (GameCanvas2.hudSprites != null && GameEngine.hudVisible) {
                wrapH -= GameCanvas2.hudSprites[0].height + 2;
            }
            // Start from 4px spacing, then spread the remaining height evenly
            this.lineSpacing = 4;
            // For example, with a line height of 12 and a wrapH of 100, (100 - 4) / 16 gives 6
            // lines. Spacing then becomes (100 - 72) / 7 = 4, shared by the gaps above, between
            // and below the lines.
            this.visibleLines = (wrapH - this.lineSpacing) / (TextRenderer.getBaseline(4) + this.lineSpacing);
            this.lineSpacing = (wrapH - this.visibleLines * TextRenderer.getBaseline(4)) / (this.visibleLines + 1);
            // Word-wrap to pixel width, leaving extra margin where an image is drawn beside the text
            if (GameCanvas2.activeScreen != GameCanvas2.engine.screenType
                    && (GameEngine.engineMode == 6 && !GameCanvas2.engine.menuOpen
                    || GameEngine.engineMode == 6 && GameEngine.inputActive)) {
                this.lines = GameCanvas2.wrapText(value, (this.width - 8) - 52 - 20 - 20, 4);
            } else if (GameCanvas2.engine.profile != null && GameCanvas2.engine.profile.compact == true) {
                // Compact profiles reserve two menu sprite widths plus 20 px.
                this.lines = GameCanvas2.wrapText(value, (this.width - 8) - (GameCanvas2.menuSprites[0].width << 1) - 20, 4);
            } else {
                if (this.type == 3) {
                    // 100 px are cleared in all: the 8 px margin, plus the 52 px portrait drawn at
                    // x 20 and 20 px on each side of it.
                    this.lines = GameCanvas2.wrapText(value, (this.width - 8) - 52 - 20 - 20, 4);
                } else {
                    this.lines = GameCanvas2.wrapText(value, this.width - 8, 4);
                }
            }
            // Never show more lines than there are
            if (lines.length < this.visibleLines) {
                this.visibleLines = lines.length;
            }
            // This centres the text block. With 6 lines of 12 px and spacing 4 in a wrapH of 100,
            // the block is 6 * 12 + 5 * 4 = 92 px and starts (100 - 92) / 2 = 4 px from the top.
            this.textStartY = (wrapH - this.visibleLines * (TextRenderer.getBaseline(4) + this.lineSpacing) + this.lineSpacing) / 2;
        } else {
            // Single-line mode; check if text exceeds available width
            this.lines = new String[1];
            this.lines[0] = value;
            this.scrolling = false;
            this.textScrollOffset = 0;
            // The 32 px margin matches the 16 px inset on each side of the marquee clip in paint;
            // the width is measured with font 0.
            if (TextRenderer.getStringWidth(0, this.lines[0]) > this.width - 32) {
                // Text is too wide, start horizontal scroll animation
                this.scrolling = true;
            }
        }
    }

    // ---------------------------------------------------------------
    // Animation control
    // ---------------------------------------------------------------

    /**
     * Switch to state 9 and restart its animation.
     */
    public final void startAnimation(byte unused) {
        // The argument is ignored; unlike setState, this method neither records prevState nor
        // resets laidOut.
        this.state = 9;
        this.animator.setFrames(frameSequences[this.state]);
        this.animator.setFrame(0);
    }

    /**
     * Transition to a new state and reconfigure the animator.
     * Switching from state 7 to state 6 is ignored.
     */
    public final void setState(byte newState) {
        // This flag is cleared even when the transition is ignored, so the next paint recomputes
        // the slide start and flips the shared direction again.
        this.laidOut = false;

        // A hidden view never scrolls out, so it stays in state 7.
        if (this.state == 7 && newState == 6) return;

        // Save previous state unless transient
        if (this.state != 2 && this.state != 3 && this.state !=0
                && this.state != 6 && this.state != 7) {
            this.prevState = this.state;
        }

        this.state = newState;
        this.animator.setFrames(frameSequences[this.state]);
        this.animator.setFrame(0);

        if (this.state == 0 || this.state == 7) {
            // Scroll-in and hidden states start with the animator hidden
            this.frame = 0;
            // Scroll-in counts frame up from 0; update shows the animator when the count reaches
            // 10.
            this.animator.drawEnabled = false;
        } else if (this.state == 6) {
            // Scroll-out runs the counter backwards from the end of the sequence
            this.frame = 10 + frameSequences[6].length;
            this.animator.setFrame(frameSequences[6].length - 1);
        }
    }

    /** Return current preferred width of the widget. */
    public final int getWidth() {
        return this.width;
    }

    /** Return current preferred height of the widget. */
    public final int getHeight() {
        return this.height;
    }

    // ---------------------------------------------------------------
    // Update & paint
    // ---------------------------------------------------------------

    /**
     * Advance one frame and drive the scroll-in and scroll-out logic.
     */
    @Override
    public final void update() {
        this.animator.tick();
        int f;

        switch (this.state) {
            case 0: // SCROLL_IN — animator appears once frame 10 is reached.
                this.frame++;
                // f is the index within the sequence; a negative f means the view is still in its
                // 10-update lead-in.
                if ((f = this.frame - 10) == 0) {
                    this.animator.drawEnabled = true;
                }
                // Sequence 0 has one entry, so the view enters state 1 on the 10th update, the
                // same one that enables the animator; state 1 keeps it enabled.
                if (f >= frameSequences[0].length - 1) {
                    // Scroll-in complete — return to the normal state.
                    setState((byte) 1);
                    return;
                }
                if (f >= 0) {
                    this.animator.setFrame(f);
                    return;
                }
                break;

            case 6: // SCROLL_OUT — counts down, hides the animator, then goes to state 7.
                this.frame--;
                if ((f = this.frame - 10) == -1) {
                    this.animator.drawEnabled = false;
                } else if (f >= 0) {
                    this.animator.setFrame(f);
                }
                if (this.frame < 0) {
                    setState((byte) 7);
                }
                break;

            default:
                break;
        }
    }

    public final void paint(Graphics graphics) {
        int centerY = (this.height >> 1) + this.y;
        // The box height follows the animator's current frame id; the scaling further down makes
        // frame id 2 fill the view height.
        int boxHeight = GameCanvasScreen.frameHeights[frameSequences[this.state][this.animator.currentFrame]];

        if (this.visible && this.type != 1) {
            if (!this.laidOut) {
                // Every branch starts the slide 10 steps of scrollSpeed above y, which is 80 px at
                // the default speed of 8.
                if (!GameEngine.overlayShown && GameEngine.engineMode != 0) {
                    if (GameEngine.engineMode != 2 && GameEngine.engineMode != 14) {
                        this.scrollPos = this.y - 10 * this.scrollSpeed;
                    } else {
                        this.scrollPos = this.y - 10 * this.scrollSpeed;
                    }
                } else {
                    this.scrollPos = this.y - 10 * this.scrollSpeed;
                }
                // The shared direction flips on each layout, so consecutive views slide in from
                // opposite sides; scrollStep starts 80 px to the side it moves away from.
                globalScrollDir = -globalScrollDir;
                this.scrollDir = globalScrollDir;
                this.scrollStep = 10 * this.scrollSpeed * -this.scrollDir;
                this.laidOut = true;
            }
            // The divider shrinks around the centre: for a 200 px view at frame 5 the clip is 100
            // px wide and starts 50 px in.
            if (this.state == 6 && this.frame > 0 && this.frame <= 10 && !this.hidden) {
                // Divider shrinks towards the centre during scroll-out
                int lineWidth = this.width * this.frame / 10;
                graphics.setClip(this.x + (this.width - lineWidth) / 2, centerY, lineWidth, 1);
                lineImage.draw(graphics, this.x, centerY);
                graphics.setClip(0, 0, GameCanvasScreen.screenWidth, GameCanvasScreen.screenHeight);
            }
            if (this.state == 0 && this.scrollPos < centerY && !this.hidden) {
                int barY = this.scrollPos + 10;
                graphics.setColor(10197657);
                graphics.fillRect(0, barY, GameCanvasScreen.screenWidth, 3);
                imageSet.sprites[2].draw(graphics, this.scrollStep, this.scrollPos - (this.height - boxHeight >> 1));
                // The slide eases off. At speed 8 the image moves 16 px per paint for frames 0 and
                // 1, 8 px for frames 2 to 6, and 4 px after that.
                if (this.frame <= 1) {
                    this.scrollPos += this.scrollSpeed << 1;
                    this.scrollStep += (this.scrollSpeed << 1) * this.scrollDir;
                } else if (this.frame > 6) {
                    this.scrollPos += this.scrollSpeed / 2;
                    this.scrollStep += this.scrollSpeed / 2 * this.scrollDir;
                } else {
                    this.scrollPos += this.scrollSpeed;
                    this.scrollStep += this.scrollSpeed * this.scrollDir;
                }
            }
        } else if ((this.state == 0 || this.state == 6) && this.frame > 0 && this.frame <= 10) {
            int lineWidth = this.width * this.frame / 10;
            graphics.setClip(this.x + (this.width - lineWidth) / 2, centerY, lineWidth, 1);
            lineImage.draw(graphics, this.x, centerY);
            graphics.setClip(0, 0, GameCanvasScreen.screenWidth, GameCanvasScreen.screenHeight);
        }
        GameCanvas2.setColor(graphics, 16777215);
        if (this.animator.drawEnabled) {
            // Type 0 draws its lozenge under a full-canvas clip; frame 6 is drawn for a
            // highlighted view, but only with the "lozenge" set.
            if (this.type == 0) {
                if (!this.hidden) {
                    graphics.setClip(0, 0, GameCanvasScreen.canvasWidth, GameCanvasScreen.canvasHeight);
                    if (this.highlighted && GameEngine.lozengeVariant == 0) {
                        this.animator.drawFrame(graphics, 6, 0, 0);
                    } else {
                        this.animator.draw(graphics, 0, 0);
                    }
                }
            } else {
                // Scale the box to this view's height
                boxHeight = boxHeight * this.height / GameCanvasScreen.frameHeights[2];
                int boxY = this.y + (this.height - boxHeight) / 2;
                if (GameCanvas2.engine.profile != null && GameCanvas2.engine.profile.compact) {
                }
                if (this.forceTop) {
                    boxY = 43;
                }
                // States 2 and 3 get their own fill colours, except for type 2, which is always
                // filled black.
                if (this.type == 2) {
                    GameCanvas2.setColor(graphics, 0);
                } else if (this.state == 2) {
                    GameCanvas2.setColor(graphics, 2654392);
                } else if (this.state == 3) {
                    GameCanvas2.setColor(graphics, 15705088);
                } else {
                    GameCanvas2.setColor(graphics, 0);
                }
                if (!this.useImageOnly) {
                    graphics.fillRect(this.x, boxY, this.width, boxHeight);
                    lineImage.draw(graphics, this.x, boxY);
                    lineImage.draw(graphics, this.x, boxY + boxHeight);
                    // Later drawing is clipped to the box, so the text stays inside it while the
                    // box grows or shrinks.
                    graphics.setClip(this.x, this.y + (this.height - boxHeight) / 2, this.width, boxHeight);
                } else {
                    lineImage.draw(graphics, this.x, 47);
                    lineImage.draw(graphics, this.x, 48 + ((Sprite) null).height);
                }
            }
            int left = this.x;
            int textY;
            if (this.type != 1 && this.type != 3) {
                textY = centerY - TextRenderer.getBaseline(4) / 2;
            } else if (GameCanvas2.engine.profile != null && GameCanvas2.engine.profile.compact) {
                textY = this.y + this.textStartY;
            } else {
                textY = this.y + this.textStartY;
            }
            int textX;
            int anchor;
            // The anchors are MIDP Graphics flags: 17 is HCENTER | TOP, 24 is RIGHT | TOP and 20
            // is LEFT | TOP.
            if (this.alignment == 0) {
                textX = left + this.width / 2;
                anchor = 17;
            } else if (this.alignment == 2) {
                textX = left + (this.width - this.textOffset);
                anchor = 24;
            } else {
                textX = left + this.textOffset;
                anchor = 20;
            }
            // In this mode, type 1 text starts 20 px to the right of the HUD sprite, or at x 40
            // when there are no HUD sprites, and is left-anchored whatever the alignment.
            if (GameCanvas2.activeScreen != GameEngine.mainScreen
                    && (this.type == 1 && GameEngine.engineMode == 6 && !GameCanvas2.engine.menuOpen
                    || this.type == 1 && GameEngine.engineMode == 6 && GameEngine.inputActive)) {
                if (GameCanvas2.hudSprites == null) {
                    textX = 40;
                } else {
                    textX = 20 + GameCanvas2.hudSprites[GameCanvas2.engine.hudIndex].width + 20;
                }
                anchor = 20;
            }
            if (this.type == 3) {
                // 92 is the portrait x of 20, plus the portrait width of 52, plus a 20 px gap.
                textX = 92;
                anchor = 20;
            }
            if (this.type == 2) {
                ((Sprite) null).draw(graphics, textX, centerY, 3);
            }
            // No label or value text is drawn while the view scrolls in or out.
            if (this.state != 0 && this.state != 6) {
                if (this.displayLabel != null) {
                    // Sequence values stay within 0 to 5, the range of the colour and icon tables.
                    byte frameId = frameSequences[this.state][this.animator.currentFrame];
                    if (!this.noIcon) {
                        fontSet.drawFrame(graphics, fontIndex[frameId], this.x + 16,
                                this.y + (this.height - fontSet.getHeight()) / 2 + 1);
                    }
                    GameCanvas2.setColor(graphics, highlightColors[frameId]);
                    int font = fontFor(frameId, true);
                    TextRenderer.drawString(font, graphics, this.displayLabel, this.x + this.textOffset,
                            textY + this.textOffsetY, 20);
                    // Left-aligned values start 4 px after the label, measured in font 4.
                    if (this.alignment == 1) {
                        textX += TextRenderer.getStringWidth(4, this.displayLabel) + 4;
                    }
                }
                if (this.lines != null) {
                    byte frameId = frameSequences[this.state][this.animator.currentFrame];
                    GameCanvas2.setColor(graphics, textColors[frameSequences[this.state][this.animator.currentFrame]]);
                    if (this.forceTop && GameCanvas2.hudSprites != null) {
                        textY = 61 + GameCanvas2.hudSprites[0].height + 40;
                    }
                    int font = fontFor(frameId, false);
                    // Highlighted values use the font for frame id 6, which no animator sequence
                    // produces.
                    if (this.highlighted) {
                        font = fontFor(6, false);
                    }
                    int line = this.firstLine;
                    int end = this.firstLine + this.visibleLines;
                    // The loop also stops at the end of lines, so firstLine + visibleLines may
                    // exceed its length.
                    for (; line < end && line < this.lines.length; line++) {
                        // The marquee runs only while Portraits.current is set; otherwise text
                        // that is too wide is drawn in place.
                        if (Portraits.current != null) {
                            if (this.scrolling) {
                                // Marquee: move left 3px per frame and wrap around
                                this.textScrollOffset += 3;
                                if (this.textScrollOffset >= (TextRenderer.getStringWidth(0, this.lines[0]) << 1) - 8 + 3) {
                                    this.textScrollOffset = 0;
                                }
                                graphics.setClip(16, textY - 1, this.width - 32, boxHeight);
                                TextRenderer.drawString(font, graphics, this.lines[line],
                                        GameCanvasScreen.canvasWidth - 16 - this.textScrollOffset,
                                        textY + this.textOffsetY, 20);
                            } else {
                                TextRenderer.drawString(font, graphics, this.lines[line], textX,
                                        textY + this.textOffsetY, anchor);
                            }
                        } else {
                            TextRenderer.drawString(font, graphics, this.lines[line], textX,
                                    textY + this.textOffsetY, anchor);
                        }
                        if (this.type == 3) {
                            // Portrait frame and image, vertically centred in the box
                            int boxTop = this.y + (this.height - boxHeight) / 2;
                            // The 70 px portrait is centred in the box; it is drawn inside the
                            // line loop, so once per visible line.
                            int portraitY = boxTop + (boxHeight - 70) / 2;
                            Portraits.drawFrame(graphics, 20, portraitY, 52, 70);
                            Portraits.get(0).draw(graphics, 20, portraitY);
                        }
                        textY += TextRenderer.getBaseline(4) + this.lineSpacing;
                    }
                }
            }
            // Restores the full-screen clip that the box and marquee narrowed.
            graphics.setClip(0, 0, GameCanvasScreen.screenWidth, GameCanvasScreen.screenHeight);
        }
    }

    /** Font used for the value text in state 5. */
    public final int getDefaultFont() {
        return fontFor(5, false);
    }

    /** Font for the given animator frame; label selects the label variant. */
    private int fontFor(int frameId, boolean label) {
        int font = 0;
        // Without texts, frame ids 0 to 2 and 5 use font 4, 3 uses 6, and 4 uses 5; any other id,
        // including 6, gives 0.
        if (GameCanvas2.texts == null) {
            switch (frameId) {
                case 0:
                case 1:
                case 2:
                    font = 4;
                    break;
                case 3:
                    font = 6;
                    break;
                case 4:
                    font = 5;
                    break;
                case 5:
                    font = 4;
                    break;
                default:
                    break;
            }
            return font;
        }
        // The classic set uses font 4 for every frame.
        if (GameEngine.lozengeVariant == 1) {
            return 4;
        }
        switch (frameId) {
            case 0:
            case 1:
            case 2:
                // Text entries 1 to 5 hold the style numbers for frame ids 0 to 2, 3, 4, 5 and 6;
                // panels use style 0 for ids 0 to 2. A non-numeric entry makes parseInt throw
                // NumberFormatException.
                font = fontForStyle(this.type != 1 && this.type != 3
                        ? Integer.parseInt(GameCanvas2.getText(1)) : 0, label);
                break;
            case 3:
                font = fontForStyle(Integer.parseInt(GameCanvas2.getText(2)), label);
                break;
            case 4:
                font = fontForStyle(Integer.parseInt(GameCanvas2.getText(3)), label);
                break;
            case 5:
                font = fontForStyle(Integer.parseInt(GameCanvas2.getText(4)), label);
                break;
            case 6:
                font = fontForStyle(Integer.parseInt(GameCanvas2.getText(5)), label);
                break;
            default:
                break;
        }
        return font;
    }

    /** Maps a configured style number to a font id. */
    private static int fontForStyle(int style, boolean label) {
        // Unknown styles fall back to font 4 for both label and value; styles 3 and 4 share font
        // 7, and style 5 uses 15 either way.
        int font = 4;
        if (!label) {
            switch (style) {
                case 0:
                    font = 4;
                    break;
                case 1:
                    font = 6;
                    break;
                case 2:
                    font = 5;
                    break;
                case 3:
                case 4:
                    font = 7;
                    break;
                case 5:
                    font = 15;
                    break;
                default:
                    break;
            }
        } else {
            switch (style) {
                case 0:
                    font = 8;
                    break;
                case 1:
                    font = 10;
                    break;
                case 2:
                    font = 9;
                    break;
                case 3:
                case 4:
                    font = 7;
                    break;
                case 5:
                    font = 15;
                    break;
                default:
                    break;
            }
        }
        return font;
    }
}
