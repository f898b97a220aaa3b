/*
 * Shows lines from a text file one at a time inside a fixed rectangle, wrapping each line
 * character by character and paging through it when it is taller than the rectangle. draw measures
 * the wrap and records the page size and row count. advance uses those last measured values to
 * scroll a page or move to the next line, so draw must run before advance. finished becomes true
 * when draw throws, such as when the index has passed the last line.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DialogBox {
    private int linesPerPage = 0;
    private int scrollOffset = 0;
    private int lineCount = 0;
    private String[] lines = null;
    private int left;
    private int top;
    private int right;
    private int areaHeight;
    public boolean finished;
    public int speaker;
    private int textIndex = 0;

    public DialogBox(String pathTxt, int left, int top, int right, int areaHeight) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.areaHeight = areaHeight;
        this.lines = LineReader.readLines(pathTxt);
        if (this.lines[this.textIndex].charAt(0) == '索') {
            this.speaker = 0;
        } else if (this.lines[this.textIndex].charAt(0) == '秦') {
            this.speaker = 1;
        } else if (this.lines[this.textIndex].charAt(0) == '外') {
            this.speaker = 2;
        }
    }

    public final void draw(Graphics g) {
        g.setFont(Globals.font);
        g.setColor(0xFFFFFF);
        try {
            String msg = this.lines[this.textIndex];
            int x = this.left;
            int y = this.top;
            int maxX = this.right;

            int charWidth = 0;
            int row = 0;
            int cursorX = x;
            Font f = Globals.font;
            g.setFont(f);
            int fontHeight = f.getHeight();
            this.linesPerPage = this.areaHeight / fontHeight;

            for (int i = 0; i < msg.length(); ++i) {
                charWidth = f.charWidth(msg.charAt(i));
                if (cursorX + charWidth > maxX) {
                    ++row;
                    // Stops once the row falls past the visible page; rows before scrollOffset are
                    // measured but not drawn.
                    if (row - this.scrollOffset >= this.linesPerPage) {
                        break;
                    }

                    cursorX = x;
                }

                if (row - this.scrollOffset >= 0) {
                    g.drawChar(msg.charAt(i), cursorX, y + (row - this.scrollOffset) * fontHeight, Graphics.TOP | Graphics.LEFT);
                }

                cursorX += charWidth;
            }

            // Example: a 60-pixel area with a 15-pixel font gives 4 rows per page. If the text
            // wraps to 6 rows, the first draw stops at row 4 and records 5, so advance sets
            // scrollOffset to 4. The next draw ends at row 5 and records 6, and since 4 + 4 is not
            // below 6, advance moves to the next line and resets the offset.
            ++row;
            this.lineCount = row;
            // Lines whose first character matches none of these three keep the previous speaker.
            if (this.lines[this.textIndex].charAt(0) == '保') {
                this.speaker = 0;
            } else if (this.lines[this.textIndex].charAt(0) == '教') {
                this.speaker = 1;
            } else if (this.lines[this.textIndex].charAt(0) == '恐') {
                this.speaker = 2;
            }
        } catch (Exception e) {
            this.finished = true;
        }

    }

    public final void advance() {
        if (this.scrollOffset + this.linesPerPage < this.lineCount) {
            this.scrollOffset += this.linesPerPage;
        } else {
            ++this.textIndex;
            this.scrollOffset = 0;
        }

    }
}
