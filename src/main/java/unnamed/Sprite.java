/*
 * Loads a sprite definition into arrays of frames, per-frame rects and animations, then tracks a
 * position, the current animation and its frame. Size, centre and rect queries go through
 * animations[animation][frame] to reach a frame number, so each one follows setAnimation and
 * nextFrame. paint clips to the frame's box and draws the image offset so only that region shows,
 * and collides compares rects of two active sprites. The public int fields are plain storage for
 * the enemy and bullet managers; no method here reads them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A figure cut from one image, read from a .sprite definition:
 * "frame x y w h dx dy" takes the region (x, y, w, h) of the image, drawn at (dx, dy) from the position;
 * each "rect x y w h" after it is a rect of that frame, from the position (rect 0 is the body);
 * "anim f f ..." is the next animation, a sequence of frame numbers.
 */
public final class Sprite {
    // kept by EnemyManager on its enemies
    public int typeId;
    public int hp;
    public int state;
    public int cooldown;
    public int cooldownMax;
    public int aggroRange;
    public int pixelX;
    public int pixelY;
    public int tileX;
    public int tileY;
    public int aimDirection;
    public int attackPhase;
    public int facing;
    public int angle;
    // kept by BulletPool and BulletManager on their shots
    public int direction;
    public int kind;
    public int phase;
    public int targetX;
    public int targetY;
    public int lastScrollX;
    public int lastScrollY;
    public int worldY;
    public int shooterIndex;
    public int age;

    private Image image;
    private int[][] frames;
    private int[][][] rects;
    private int[][] animations;
    private int x;
    private int y;
    private int animation;
    private int frame;
    private boolean animating = true;
    private boolean active = true;

    public Sprite(String path, String imagePath) {
        // Drops the first character and the last four of the image path before loading:
        // "/hero.png" becomes "hero".
        this(path, Globals.loadImage(imagePath.substring(1, imagePath.length() - 4)));
    }

    public Sprite(String path, Image image) {
        this.image = image;
        // A rect line before any frame line makes lastElement throw, since rectList is still
        // empty; otherwise each rect attaches to the latest frame.
        String[] lines = LineReader.readLines(path);
        Vector frameList = new Vector();
        Vector rectList = new Vector();
        Vector animationList = new Vector();
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].startsWith("frame")) {
                frameList.addElement(readNumbers(lines[i]));
                rectList.addElement(new Vector());
            } else if (lines[i].startsWith("rect")) {
                ((Vector) rectList.lastElement()).addElement(readNumbers(lines[i]));
            } else if (lines[i].startsWith("anim")) {
                animationList.addElement(readNumbers(lines[i]));
            }
        }
        // Each frame keeps its own rect array, possibly empty, at the same index as in frames.
        this.frames = new int[frameList.size()][];
        frameList.copyInto(this.frames);
        this.rects = new int[rectList.size()][][];
        for (int i = 0; i < this.rects.length; ++i) {
            Vector frameRects = (Vector) rectList.elementAt(i);
            this.rects[i] = new int[frameRects.size()][];
            frameRects.copyInto(this.rects[i]);
        }
        this.animations = new int[animationList.size()][];
        animationList.copyInto(this.animations);
    }

    // the numbers after the first word of a line, one space apart
    private static int[] readNumbers(String line) {
        // Numbers must be separated by single spaces: the count is spaces plus one, so a double
        // space yields an empty piece that parseInt rejects. Example: "frame 0 16 16 16 -8 -8"
        // leaves "0 16 16 16 -8 -8", five spaces, six numbers.
        String text = line.substring(line.indexOf(' ') + 1).trim();
        int count = 1;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == ' ') {
                ++count;
            }
        }
        int[] numbers = new int[count];
        int start = 0;
        for (int n = 0; n < count; ++n) {
            int end = n == count - 1 ? text.length() : text.indexOf(' ', start);
            numbers[n] = Integer.parseInt(text.substring(start, end));
            start = end + 1;
        }
        return numbers;
    }

    private int[] currentFrame() {
        // The row is {x, y, w, h, dx, dy}, as read from the frame line.
        return this.frames[this.animations[this.animation][this.frame]];
    }

    private int[] rect(int index) {
        // Rect offsets are later added to the position alone, without the frame's dx and dy.
        return this.rects[this.animations[this.animation][this.frame]][index];
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void moveBy(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getWidth() {
        return currentFrame()[2];
    }

    public final int getHeight() {
        return currentFrame()[3];
    }

    public final int getCenterX() {
        // Example: position x 100, dx -8, width 16 gives 100 - 8 + 8 = 100.
        return this.x + currentFrame()[4] + (currentFrame()[2] >> 1);
    }

    public final int getCenterY() {
        return this.y + currentFrame()[5] + (currentFrame()[3] >> 1);
    }

    public final int getRectCount() {
        return this.rects[this.animations[this.animation][this.frame]].length;
    }

    public final int getRectX(int index) {
        return this.x + rect(index)[0];
    }

    public final int getRectY(int index) {
        return this.y + rect(index)[1];
    }

    public final int getRectWidth(int index) {
        return rect(index)[2];
    }

    public final int getRectHeight(int index) {
        return rect(index)[3];
    }

    // rect ia of a overlaps rect ib of b; an inactive sprite collides with nothing
    public static boolean collides(Sprite a, byte ia, Sprite b, byte ib) {
        // Edges that only touch don't count: a rect ending at 10 and one starting at 10 fail the
        // strict comparison.
        return a.active && b.active
                && a.getRectX(ia) < b.getRectX(ib) + b.getRectWidth(ib)
                && b.getRectX(ib) < a.getRectX(ia) + a.getRectWidth(ia)
                && a.getRectY(ia) < b.getRectY(ib) + b.getRectHeight(ib)
                && b.getRectY(ib) < a.getRectY(ia) + a.getRectHeight(ia);
    }

    public final void setAnimation(byte animation) {
        // Resetting the frame keeps the index inside the new animation's sequence.
        this.animation = animation;
        this.frame = 0;
    }

    public final int getAnimation() {
        return this.animation;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final int getFrameCount() {
        return this.animations[this.animation].length;
    }

    public final void nextFrame() {
        if (this.animating) {
            // Wraps to 0 after the last frame; with animating false the frame stays put.
            this.frame = (this.frame + 1) % this.animations[this.animation].length;
        }
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void paint(Graphics g) {
        if (this.active) {
            int[] f = currentFrame();
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // clipRect narrows the existing clip, so the saved clip is restored afterwards for
            // later drawing.
            g.clipRect(this.x + f[4], this.y + f[5], f[2], f[3]);
            // The image is shifted back by the region's corner so that corner lands at the drawing
            // position: frame x 32, dx -8, position 100 draws the image at 60, and image column 32
            // appears at 92, the clip's left edge.
            g.drawImage(this.image, this.x + f[4] - f[0], this.y + f[5] - f[1], Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
