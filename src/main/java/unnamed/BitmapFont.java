/*
 * Draws text from a sheet image whose glyphs are stacked vertically at x 0, one rowHeight-tall row
 * per glyph, using per-character offsets and widths read from a text font file.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private short[] offsets, widths;
	private int firstChar = 32, glyphCount;
	public int rowHeight;
	private Image sheet;
	private GameLoopCanvas context;

	public BitmapFont(GameLoopCanvas owner, Image sheet, String fontFile) {
		context = owner;
		this.sheet = sheet;

		ResourceReader rr = new ResourceReader(context, fontFile, 1);
		rr.skipWhitespace();
		glyphCount = rr.readInt();
		rr.skipToNewline();
		rr.skipWhitespace();
		rowHeight = rr.readInt();

		offsets = new short[256];
		widths = new short[256];

		rr.skipToNewline();
		rr.skipWhitespace();
		// The first width after the header belongs to the space character, whose offset stays at
		// row 0 unless the file lists it again.
		widths[firstChar] = (short) rr.readInt();

		for (int i = 0; i < glyphCount; i++) {
			rr.skipToNewline();
			rr.skipWhitespace();
			int ch = rr.readByte() & 0xFF;
			// Glyph i sits at y = i * rowHeight, so with rowHeight 12 the third listed glyph (i =
			// 2) starts at y 24.
			offsets[ch] = (short) (i * rowHeight);
			rr.skipToNewline();
			widths[ch] = (short) rr.readInt();
		}
	}

	public final void drawString(int x, int y, String s, Graphics g) {
		for (int i = 0; i < s.length(); i++) {
			// Characters are masked to 0-255, and any character without a width entry advances x
			// by zero.
			int ch = s.charAt(i) & 0xFF;
			g.drawRegion(sheet, 0, offsets[ch], widths[ch], rowHeight, 0, x, y, 0);
			x += widths[ch];
		}
	}

	public final int stringWidth(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			int ch = s.charAt(i) & 0xFF;
			width += widths[ch];
		}
		return width;
	}
}
