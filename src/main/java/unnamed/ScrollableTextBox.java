/*
 * Draws an array of strings wrapped character by character inside a box and scrolls it a row at a
 * time. render counts rows as it draws, drawing only those from scrollOffset on, and records
 * whether the text overflows and the most rows seen; scrollByKey reads those values, so it changes
 * nothing until render has run at least once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableTextBox {
	private int visibleRows;
	private int scrollOffset;
	private boolean scrollable;
	private int lineCount;
	private String[] lines;
	private int margin;
	private int boxY;
	private int boxWidth;
	private int boxHeight;

	public ScrollableTextBox(String[] lines, int boxX, int boxY, int boxWidth, int boxHeight) {
		this.visibleRows = 0;
		this.scrollOffset = 0;
		this.scrollable = false;
		this.lineCount = 0;
		this.lines = null;
		this.margin = 10;
		this.boxY = boxY;
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
		this.lines = lines;
	}

	public final void render(Graphics graphics) {
		graphics.setFont(Globals.font);
		String[] text = this.lines;
		// Text starts 20 units from the left whatever box position is given, and wraps where the
		// next character would pass boxWidth taken as an absolute x.
		int startX = this.margin + 10;
		int startY = this.boxY + 10;
		int maxX = this.boxWidth;
		Font font = graphics.getFont();
		graphics.setFont(font);
		int lineHeight = font.getHeight();
		// Only whole rows count: a 100-high box with a 16-high font shows 6.
		this.visibleRows = this.boxHeight / lineHeight;
		int row = 0;

		// wraps each string at maxX, drawing only rows from scrollOffset on until the box is full
		for (int line = 0; line < text.length; ++line) {
			int x = startX;

			for (int index = 0; index < text[line].length(); ++index) {
				int charWidth = font.charWidth(text[line].charAt(index));
				// A wrap past the last visible row ends this string at once.
				if (x + charWidth > maxX) {
					++row;
					if (row - this.scrollOffset >= this.visibleRows) {
						this.scrollable = true;
						break;
					}

					x = startX;
				}

				// Rows above scrollOffset are counted but not drawn.
				if (row - this.scrollOffset >= 0) {
					graphics.drawChar(text[line].charAt(index), x, startY + (row - this.scrollOffset) * lineHeight, Graphics.TOP | Graphics.LEFT);
				}

				x += charWidth;
			}

			++row;
			if (row - this.scrollOffset >= this.visibleRows) {
				this.scrollable = true;
				// a line past the box counts a row more, so that down stops at the last row
				if (line + 1 < text.length) {
					++row;
				}
				break;
			}
		}

		// lineCount only grows and scrollable is never cleared, so both keep the largest text
		// seen.
		if (row > this.lineCount) {
			this.lineCount = row;
		}

		if (this.scrollable) {
			graphics.setColor(255, 0, 0);
			if (this.scrollOffset > 0) {
				graphics.drawLine(this.boxWidth / 2, this.boxY - 3, this.boxWidth / 2 - 2, this.boxY - 1);
				graphics.drawLine(this.boxWidth / 2, this.boxY - 3, this.boxWidth / 2 + 2, this.boxY - 1);
			}

			if (this.scrollOffset + this.visibleRows < this.lineCount) {
				graphics.drawLine(this.boxWidth / 2, this.boxY + this.boxHeight - 1, this.boxWidth / 2 - 2, this.boxY + this.boxHeight - 3);
				graphics.drawLine(this.boxWidth / 2, this.boxY + this.boxHeight - 1, this.boxWidth / 2 + 2, this.boxY + this.boxHeight - 3);
			}
		}

		// The colour is left white for the caller.
		graphics.setColor(220, 220, 220);
		graphics.setColor(16777215);
	}

	public final void scrollByKey(int keyCode) {
		switch (keyCode) {
			case -2:
			case Canvas.KEY_NUM8:
				// Down stops once the last counted row is visible; up stops at offset 0.
				if (this.scrollable && this.scrollOffset + this.visibleRows < this.lineCount) {
					++this.scrollOffset;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (this.scrollable && this.scrollOffset > 0) {
					--this.scrollOffset;
				}
				break;
			default:
		}
	}
}
