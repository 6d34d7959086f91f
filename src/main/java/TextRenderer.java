/*
 * Measures and draws text in sixteen font slots. Public calls map their slot through
 * GameCanvasScreen.fontIndexes and then pick a path by fontTypes. -1 uses the device default font,
 * 0 uses bitmap glyph sprites when bitmap fonts are enabled, and other cases use a system Font
 * from GameCanvasScreen.fonts. loadFont must fill a bitmap font before it can be measured or
 * drawn; it reads metrics and a character set from one resource and cuts glyph sprites out of an
 * image from another. The static initialiser fills metrics for type-1 slots from their system
 * fonts.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer implements Drawable {

    private static boolean loaded = false;
    /**
     * Per-font glyph sprites, parallel to charSets: glyphs[f][i] draws charSets[f][i]. A null
     * entry means the font is not loaded.
     */
    private static Sprite[][] glyphs = new Sprite[16][];

    private static char[][] charSets = new char[16][];
    /**
     * Pixels added after every bitmap glyph.
     */
    private static int[] extraSpacing = new int[16];

    /**
     * For system fonts this is the width of a 'W'. Bitmap fonts read it from their resource and
     * advance by half of it for a space or a missing glyph.
     */
    public static int[] spaceWidths = new int[16];
    public static int[] lineHeights = new int[16];
    /**
     * Distance from the top of a line to its baseline.
     */
    private static int[] baselines = new int[16];
    /** Colour of each font slot; text is drawn on dark backgrounds. */
    public static int[] fontColors = {
	0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
	0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF};

    /**
     * Does nothing for non-bitmap types or for fonts that are already loaded. The arrays here are
     * indexed directly by the argument, while drawing looks them up through fontIndexes.
     */
    public static void loadFont(int slot) {

	if (GameCanvasScreen.fontTypes[slot] != 0) return;

	if (glyphs[slot] != null) return;

	try {
	    String language = GameCanvas2.getAppProperty("Glu-Locale");

	    // fontMap holds two entries per slot. The first selects a pair in fontResources (image
	    // key, then metrics key); the second selects an optional palette resource, or is -1.
	    int fontEntry = slot << 1;
	    fontEntry = GameCanvasScreen.fontMap[fontEntry];
	    int fontResourceKey = GameCanvasScreen.fontResources[(fontEntry << 1) + 1];
	    if ("ru".equals(language)) { // Russian
		fontResourceKey = -1;
	    } else if ("gr".equals(language)) { // Greek
		fontResourceKey = -1;
	    } else if ("il".equals(language)) { // Hebrew
		fontResourceKey = -1;
	    } else if ("cz".equals(language) ||
			"pl".equals(language) ||
			"hr".equals(language) ||
			"hu".equals(language) ||
			"tr".equals(language)) { // Czech / Polish / Croatian / Hungarian / Turkish
		fontResourceKey = -1;
	    } else {
		// Outside the listed locales only two metrics resources are used: 65599 is kept, and any
		// other key becomes 65601.
		if (fontResourceKey == 65599) {
		    fontResourceKey = 65599;
		} else {
		    fontResourceKey = 65601;
		}
	    }

	    byte[] data = GameCanvas2.loadResource(fontResourceKey);
	    DataInputStream s = new DataInputStream(new ByteArrayInputStream(data));

	    // The header is four signed bytes, then the glyph count as an unsigned byte (0-255), then
	    // the character set as a UTF string.
	    extraSpacing[slot] = s.readByte();
	    spaceWidths[slot] = s.readByte();

	    lineHeights[slot] = s.readByte();
	    int fontBaseline = s.readByte();
	    // Stored as a distance from the top. A line height of 12 and a stored byte of 3 give a
	    // baseline of 9.
	    baselines[slot] = lineHeights[slot] - fontBaseline;

	    int glyphCount = s.readByte()&255;

	    charSets[slot] = (s.readUTF()).toCharArray();

	    byte[] glyphWidthTable = new byte[glyphCount];
	    // Two shorts per glyph, passed as the first two position arguments of that glyph's Sprite.
	    short[] glyphXCoords = new short[glyphCount << 1];
	    
	    int glyphLookup = 0;
	    while (glyphLookup < glyphCount) {
		glyphWidthTable[glyphLookup] = s.readByte();
		glyphLookup++;
	    }
	    glyphLookup = 0;
	    while (glyphLookup < (glyphCount << 1)) {
		glyphXCoords[glyphLookup] = s.readShort();
		glyphLookup++;
	    }

	    fontResourceKey = GameCanvasScreen.fontResources[fontEntry << 1];

	    if ("ru".equals(language)) {
		fontResourceKey = -1;
	    } else if ("gr".equals(language)) {
		fontResourceKey = -1;
	    } else if ("il".equals(language)) {
		fontResourceKey = -1;
	    } else if ("cz".equals(language) ||
			"pl".equals(language) ||
			"hr".equals(language) ||
			"hu".equals(language) ||
			"tr".equals(language)) {
	      fontResourceKey = -1;
	    }

	    Sprite sheet;

	    data = GameCanvas2.loadResource(fontResourceKey);

	    // optional second resource supplies a replacement palette
	    if ((fontEntry = GameCanvasScreen.fontMap[(slot << 1) + 1]) == -1) {
		sheet = new Sprite(data);
	    } else {
		byte[] replacementData = GameCanvas2.loadResource(fontEntry);
		sheet = new Sprite(GameCanvas2.replacePlteChunk(data, replacementData));
	    }

	    Sprite[] glyphSet = new Sprite[glyphCount];

	    for (int index = 0; index < glyphSet.length; ++index) {
		// Every glyph is one line height tall; only its width varies.
		glyphSet[index] = new Sprite(sheet, glyphXCoords[index << 1], glyphXCoords[(index << 1) + 1], glyphWidthTable[index], lineHeights[slot]);
	    }

	    // Published only after every glyph is built. A failure therefore leaves the slot null, and
	    // a later call tries again.
	    glyphs[slot] = glyphSet;
	    s.close();
	} catch (Exception e) {}
    }

    private static int indexOfChar(int slot, char ch) {
	int found = -1;

	// The euro sign (U+20AC) is looked up as '{'.
	if (ch == 8364) {
	    ch = '{';
	}

	// The slot passed in is a font index already resolved through fontIndexes. With bitmap fonts
	// disabled no glyph is ever found.
	int fontIndex = slot;
	if (GameCanvasScreen.bitmapFontsEnabled) {
	    // Linear search that returns the first match, or -1 when bitmap fonts are disabled.
	    for(int index = 0; index < charSets[fontIndex].length; ++index) {
		if (ch == charSets[fontIndex][index]) {
		    found = index;
		    break;
		}
	    }
	}

	return found;
    }

    public static int getCharWidth(int slot, char ch) {
	int fontIndex = GameCanvasScreen.fontIndexes[slot];
	if (GameCanvasScreen.fontTypes[fontIndex] == -1) {
	    // Every branch returns the width of 'W', except a bitmap font with no 'W' glyph, which
	    // falls back to half a space width.
	    return Font.getDefaultFont().charWidth('W');
	} else {

	    int glyph;
	    if (GameCanvasScreen.bitmapFontsEnabled && GameCanvasScreen.fontTypes[fontIndex] == 0) {
		if ((glyph = indexOfChar(fontIndex, 'W')) != -1) {
		    return glyphs[fontIndex][glyph].width + extraSpacing[fontIndex];
		}

		return spaceWidths[fontIndex] >> 1;
	    } else {
		Font font;
		glyph = GameCanvasScreen.fontMap[fontIndex << 1];
		font = GameCanvasScreen.fonts[glyph];
		return font.charWidth('W');
	    }
	}
    }

    public static int getStringWidth(int slot, String text) {
	int fontIndex = GameCanvasScreen.fontIndexes[slot];
	if (GameCanvasScreen.fontTypes[fontIndex] == -1) {
	    return Font.getDefaultFont().stringWidth(text);
	} else if (GameCanvasScreen.bitmapFontsEnabled && GameCanvasScreen.fontTypes[fontIndex] == 0) {
	    // Spaces and characters without a glyph count as half a space width. Each glyph adds its
	    // width plus extraSpacing, and the last spacing is removed at the end. Widths 5 and 6 with
	    // spacing 1 give 5+1+6+1-1 = 12.
	    char[] chars = text.toCharArray();
	    int width = 0;

	    for(int index = 0; index < chars.length; ++index) {
		char ch = chars[index];
		int glyph;
		if (ch != ' ' && (glyph = indexOfChar(fontIndex, ch)) != -1) {
		    width += glyphs[fontIndex][glyph].width + extraSpacing[fontIndex];
		} else {
		    width += spaceWidths[fontIndex] >> 1;
		}
	    }

	    return width - extraSpacing[fontIndex];
	} else {
	    Font font;
	    int systemFont = GameCanvasScreen.fontMap[fontIndex << 1];
	    font = GameCanvasScreen.fonts[systemFont];
	    return font.stringWidth(text);
	}
    }

    public static int getPrefixWidth(int slot, String text, int start, int end) {
	// Measures the first end characters: end 3 on "hello" measures "hel".
	return getStringWidth(slot, text.substring(0, end));
    }

    public static void drawString(int slot, Graphics g, String text, int x, int y, int anchor) {
	drawStyled(slot, g, text, x, y, anchor, -1);
    }

    public static void drawStyled(int slot, Graphics g, String text, int x, int y, int anchor, int color) {
	int fontIndex = GameCanvasScreen.fontIndexes[slot];

	if (GameCanvasScreen.bitmapFontsEnabled && GameCanvasScreen.fontTypes[fontIndex] == 0) {
	    // An unloaded bitmap font draws nothing.
	    if (glyphs[fontIndex] == null) {
		return;
	    }
	    int length = text.length();
	    char[] chars = text.toCharArray();
	    // Anchor bits follow Graphics. HCENTER (1) and RIGHT (8) shift x; BOTTOM (32), BASELINE
	    // (64) and VCENTER (2) shift y. The glyphs are then drawn from the top-left.
	    if ((anchor&1) > 0) {
		x -= getStringWidth(slot, text) >> 1;
	    } else if ((anchor&8) > 0) {
		x -= getStringWidth(slot, text);
	    }

	    if ((anchor&32) > 0) {
		y -= lineHeights[fontIndex];
	    }

	    if ((anchor&64) > 0) {
		y -= baselines[fontIndex];
	    } else if ((anchor&2) > 0) {
		y -= lineHeights[fontIndex]>>1;
	    }

	    // The caller's clip is saved so each glyph can be clipped to its own cell and the clip
	    // restored afterwards.
	    int clipX = g.getClipX();
	    int clipY = g.getClipY();
	    int clipWidth = g.getClipWidth();
	    int clipHeight = g.getClipHeight();

	    for(int index = 0; index < length; ++index) {
		char ch = chars[index];
		if (ch == ' ') {
		    x += spaceWidths[fontIndex] >> 1;
		} else {
		    int glyph = indexOfChar(fontIndex, ch);
		    if (glyph == -1) {
			char upper;
			// A missing glyph is retried in upper case.
			if ((upper = Character.toUpperCase(ch)) != '\u00bf') {
			    ch = upper;
			}

			glyph = indexOfChar(fontIndex, ch);
		    }

		    if (glyph == -1) {
			// If the glyph is still missing, a filled box half a space wide stands in for the
			// character.
			g.setColor(16777215);
			g.fillRect(x + 1, y + 1, (spaceWidths[fontIndex] >> 1) - 1, lineHeights[fontIndex] - 1);
			x += spaceWidths[fontIndex] >> 1;
		    } else {
			Sprite glyphSprite = glyphs[fontIndex][glyph];
			g.clipRect(x, y, glyphSprite.width, lineHeights[fontIndex]);
			glyphSprite.draw(g, x, y);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			x += glyphSprite.width + extraSpacing[fontIndex];
		    }
		}
	    }

	} else {
	    int systemFont = GameCanvasScreen.fontMap[fontIndex << 1];
	    // Flag -1 draws with the device default font, as getStringWidth measures it.
	    Font font = GameCanvasScreen.fontTypes[fontIndex] == -1 ? Font.getDefaultFont() : GameCanvasScreen.fonts[systemFont];
	    if ((anchor&1) > 0) {
		x -= font.stringWidth(text) >> 1;
	    } else if ((anchor&8) > 0) {
		x -= font.stringWidth(text);
	    }

	    if ((anchor&32) > 0) {
		y -= lineHeights[fontIndex];
	    }

	    if ((anchor&64) > 0) {
		y -= baselines[fontIndex];
	    } else if ((anchor&2) > 0) {
		y -= lineHeights[fontIndex] >> 1;
	    }

	    // The bitmap branch never reads color. Here it applies, and -1 takes the font's fontColors
	    // entry.
	    if (color == -1) {
		g.setColor(fontColors[fontIndex]);
	    } else {
		g.setColor(color);
	    }

	    g.setFont(font);
	    // The top padding from fontPaddings is added to y before drawing at TOP|LEFT.
	    g.drawString(text, x, y + GameCanvasScreen.fontPaddings[(systemFont << 1) + 1], 20);
	}

    }

    public static int getLineHeight(int slot) {
	int fontIndex = GameCanvasScreen.fontIndexes[slot];
	return lineHeights[fontIndex];
    }

    public static int getBaseline(int slot) {
	return baselines[GameCanvasScreen.fontIndexes[slot]];
    }

    /**
     * Draws slot 1 text with a one-pixel outline. Four copies in colour 0 are offset left, right,
     * up and down, then colour 16777215 is drawn on top. The colours only take effect when slot 1
     * draws with a system font.
     */
    public static void drawOutlined(Graphics g, String text, int x, int y, int anchor) {
	drawStyled(1, g, text, x - 1, y, anchor, 0);
	drawStyled(1, g, text, x + 1, y, anchor, 0);
	drawStyled(1, g, text, x, y - 1, anchor, 0);
	drawStyled(1, g, text, x, y + 1, anchor, 0);
	drawStyled(1, g, text, x, y, anchor, 16777215);
    }

    static {
	for(int slot = 0; slot < 16; ++slot) {
	    // Only type-1 slots get metrics here; bitmap slots get theirs from loadFont. Line height
	    // adds both padding entries, so height 16 with paddings 1 and 2 gives 19. The baseline
	    // adds the second entry, the same offset that drawStyled adds to y.
	    if (GameCanvasScreen.fontTypes[slot] == 1) {
		int systemFont = slot << 1;
		systemFont = GameCanvasScreen.fontMap[systemFont];
		int padTop = GameCanvasScreen.fontPaddings[systemFont << 1];
		int padBottom = GameCanvasScreen.fontPaddings[(systemFont << 1) + 1];
		lineHeights[slot] = GameCanvasScreen.fonts[systemFont].getHeight() + padBottom + padTop;
		baselines[slot] = GameCanvasScreen.fonts[systemFont].getBaselinePosition() + padBottom;
		spaceWidths[slot] = GameCanvasScreen.fonts[systemFont].charWidth('W');
	    }
	}

	char[] accentedChars = new char[]{'\u010d', '\u010c', '\u017e', '\u017d', '\u016f', '\u016e', '\u0159', '\u0158', '\u00e9', '\u00c9', '\u00e0', '\u00c0', '\u00f3', '\u00d3', '\u00e7', '\u00c7', '\u00e3', '\u00c3', '\u00e1', '\u00c1', '\u00fa', '\u00da', '\u00ed', '\u00cd', '\u00f1', '\u00d1', '\u00e2', '\u00c2', '\u00ea', '\u00ca', '\u00ee', '\u00cd', '\u00f4', '\u00d4', '\u00fb', '\u00db', '\u00f6', '\u00d6', '\u00e8', '\u00c8', '\u00f2', '\u00d2', '\u00fc', '\u00dc', '\u00e4', '\u00c4', '\u00f5', '\u00d5', '\u00f9', '\u00d9'};
    }
}
