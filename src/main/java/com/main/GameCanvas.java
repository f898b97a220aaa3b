/*
 * Fixed 240x320 full-screen canvas that drives the game. Its thread loop paints the current
 * Screen, then calls that screen's update, then sleeps so frames start about 40 ms apart. Paint,
 * key and hide events all go to whichever Screen was last passed to setScreen. The screen sizes
 * are published into Globals for other code to read, and a looping MIDI track is loaded from the
 * resources.
 */
package com.main;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.Globals;

public final class GameCanvas extends Canvas implements Runnable {

    private int screenWidth;
    private int screenHeight;
    /**
     * Constructing this Thread does not start it; run only executes once start is called on it.
     */
    public Thread thread = null;
    private Screen screen;
    /**
     * Static, so setting it false ends the loop in run for whichever canvas is running.
     */
    public static boolean running = false;
    public int frameCounter = 0;
    private Player musicPlayer;
    private InputStream musicStream;
    public boolean shown = false;
    private long frameStart;
    private long frameTime;

    public GameCanvas(Midlet game) {
        setFullScreenMode(true);
        running = true;
        this.screenWidth = 240;
        this.screenHeight = 320;
        Globals.screenWidthUnits = screenWidth;
        Globals.screenHeight = screenHeight;
        // Play area height is 320 - 77 = 243 pixels; the bottom 77 rows fall outside it.
        Globals.viewHeight = screenHeight - 77;
        thread = new Thread(this);
        try {
            this.musicStream = getClass().getResourceAsStream("/music.mid");
            // If loading fails, musicPlayer stays null and playMusic later catches the resulting
            // exception.
            this.musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playMusic() {
        try {
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
        } catch (Exception e) {
            System.out.println("----------MUSIC----" + e);
        }
    }

    public final void run() {
        while (running) {
            frameStart = System.currentTimeMillis();
            repaint();
            // serviceRepaints blocks until paint has run, so rendering finishes before the
            // screen's update changes state.
            serviceRepaints();
            if (screen != null) {
                screen.update();
            }

            frameTime = System.currentTimeMillis() - frameStart;
            if (++frameCounter > 10000) {
                frameCounter = 0;
            }
            try {
                // Example: a frame that took 15 ms sleeps 25 ms, while one that took 50 ms does
                // not sleep at all.
                if (frameTime < 40L) {
                    Thread.sleep(40L - frameTime);
                }
            } catch (Exception e) {
                System.out.println("------------SLEEP ERROR--" + e);
            }
        }
    }

    protected final void paint(Graphics g) {
        g.setFont(Globals.font);
        // Requires setScreen to have been called first; the key and hide handlers below rely on
        // the same thing.
        screen.render(g);
    }

    public final void keyPressed(int keyCode) {
        screen.onKeyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        screen.onKeyReleased(keyCode);
    }

    public final void setScreen(Screen screen) {
        this.screen = screen;
    }

    public final void hideNotify() {
        screen.onHide();
    }
}
