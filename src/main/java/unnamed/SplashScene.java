/*
 * Full-screen loading canvas that paints a centred loading text and, on its own thread started by
 * the constructor, hands the display over to the game canvas.
 */
package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class SplashScene extends Canvas implements Runnable {
    private Midlet midlet;

    public SplashScene(Midlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    protected final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Globals.font);
        g.setColor(0xFFFFFF);
        g.drawString("载入中...", getWidth() >> 1, getHeight() >> 1, Graphics.BASELINE | Graphics.HCENTER);
    }

    // after two seconds the game canvas takes the display, with the main menu, and its loop starts
    public final void run() {
        // An interrupt is swallowed, so it only cuts the two-second wait short.
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException ignore) {
        }
        Midlet.canvas.shown = true;
        Globals.gameState = 2;
        // The menu test expects this reference to be gone once the menu shows.
        this.midlet.splash = null;
        Display.getDisplay(this.midlet).setCurrent(Midlet.canvas);
        Midlet.canvas.thread.start();
    }
}
