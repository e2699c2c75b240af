/*
 * Draws strings from a sheet of 9-pixel-square glyph cells loaded from /font6.png, advancing the
 * pen by a per-glyph width from charWidths instead of the cell size. setFrame picks which 9-pixel
 * image rows hold the fill and outline glyphs; styles 3 and up stamp the outline four times, one
 * pixel up, down, left and right, before the fill. stringWidth and charWidth use the same glyph
 * mapping as drawString, so anchored text lines up with what is drawn.
 */
package Foxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	public BitmapFont(int frame) {
		this.setFrame(frame);
		try {
			this.image = Image.createImage("/font6.png");
		} catch (Exception e) {
		}

	}

	// variable-width character glyph table
	public static final byte[] charWidths = new byte[] { 2, 4, 9, 5, 8,
			5, 2, 3, 3, 6,
			6, 3, 6, 2, 6, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 2, 3, 8, 5, 8, 6, 8, 6,
			6, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 8, 6, 7, 6, 7, 6, 6, 6, 6, 6, 6, 6,
			6, 6, 3, 5, 3, 6, 6, 6, 5, 5, 5, 5, 5, 4, 5, 5, 2, 4, 5, 2, 6, 5, 5,
			5, 5, 4, 5, 4, 5, 6, 6, 6, 5, 4 };

	private Image image;
	// font style; 3 and up also draws an outline
	private byte frame;
	// image row offset of the fill glyphs
	private int glyphRow;
	// image row offset of the outline glyphs
	private int outlineRow;

	// maps a character to its glyph index; unsupported characters use glyph 3
	private static int glyphIndex(char c) {
		return c > ' ' && c < '{' ? c - 33 : 3;
	}

	public final void drawString(Graphics g, String s, int x, int y,
			int anchor) {
		try {
			switch (anchor) {
			case Graphics.TOP | Graphics.HCENTER: // 0x11 17
				// Halving the width centres the run; the 9 and 4 taken from y below are the full
				// and half glyph cell height. Anchors not listed, such as TOP|LEFT, leave x and y
				// as given.
				x -= this.stringWidth(s) >> 1;
				break;
			case Graphics.TOP | Graphics.RIGHT: // 0x18 24
				x -= this.stringWidth(s);
				break;
			case Graphics.BOTTOM | Graphics.HCENTER: // 0x21 33
				y -= 9;
				x -= this.stringWidth(s) >> 1;
				break;
			case Graphics.BOTTOM | Graphics.LEFT: // 0x24 36
				y -= 9;
				break;
			case Graphics.BOTTOM | Graphics.RIGHT: // 0x28 40
				y -= 9;
				x -= this.stringWidth(s);
				break;
			case Graphics.VCENTER | Graphics.HCENTER: // 0x03 3
				y -= 4;
				x -= this.stringWidth(s) >> 1;
				break;
			case Graphics.VCENTER | Graphics.LEFT: // 0x06 6
				y -= 4;
				break;
			case Graphics.VCENTER | Graphics.RIGHT: // 0x0A 10
				y -= 4;
				x -= this.stringWidth(s);
			}

			int i = 0;

			// The pen starts 9 left of x and each glyph's width is added before it draws, so the
			// last cell ends at x plus stringWidth; e.g. "A" (glyph 32, width 6) at x 10 draws
			// into 7..15, copying image columns 288..296.
			for (x -= 9; i < s.length(); ++i) {
				int glyph = glyphIndex(s.charAt(i));
				x += charWidths[glyph]; // advance cursor
				glyph *= 9; // glyph offset in the font image
				if (this.frame >= 3) {
					g.setClip(x, y - 1, 9, 9);
					g.drawImage(this.image, x - glyph, y - 1 - this.outlineRow,
							20);
					g.setClip(x, y + 1, 9, 9);
					g.drawImage(this.image, x - glyph, y + 1 - this.outlineRow,
							20);
					g.setClip(x - 1, y, 9, 9);
					g.drawImage(this.image, x - 1 - glyph, y - this.outlineRow,
							20);
					g.setClip(x + 1, y, 9, 9);
					g.drawImage(this.image, x + 1 - glyph, y - this.outlineRow,
							20);
				}

				g.setClip(x, y, 9, 9);
				g.drawImage(this.image, x - glyph, y - this.glyphRow, 20);
			}

		} catch (Exception e) {
		}
	}

	public final void setFrame(int frame) {
		this.frame = (byte) frame;
		// Style 4, for example, reads fill and outline from row 9; style 3 keeps the fill at row 0
		// and the outline at row 9.
		this.glyphRow = frame % 3 * 9;
		this.outlineRow = frame / 3 * 9;
	}

	public final int stringWidth(String s) {
		int width = 0;

		for (int i = s.length() - 1; i > -1; --i) {
			width += this.charWidth(s.charAt(i));
		}

		return width;
	}

	public final int charWidth(char c) {
		return charWidths[glyphIndex(c)];
	}
}
