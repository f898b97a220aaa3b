/*
 * Exercises the in-game menu, the soft-key pause and the pause the screens enter when the canvas
 * is hidden. The assertion messages carry the in-game menu's item labels, which the key presses
 * before each check select.
 */
package com.main;

import static com.main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu, pausing, and the phone hiding the game (JOBS 17, 18). */
public class PauseTest {
    @BeforeClass
    public static void startTheGame() {
        start();
    }

    @Test
    public void theInGameMenuGoesOnShowsHelpAndAsksBeforeTheMainMenu() {
        newGame();
        press(LEFT_SOFT);
        assertEquals("PauseMenu", screenName());
        press(FIRE);
        assertEquals("继续游戏", "MainScene", screenName());

        press(LEFT_SOFT);
        // Two steps down from the top reach the help item; the right soft key then returns to the
        // game.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals("游戏帮助", "HelpScreen", screenName());
        press(RIGHT_SOFT);
        assertEquals("MainScene", screenName());

        press(LEFT_SOFT);
        press(DOWN);
        press(FIRE);
        // One step down is the main-menu item; it opens a yes/no question, screen 2. No returns to
        // 1, FIRE asks again, and the left soft key answers yes and leaves with gameState 2.
        assertEquals(2, integer(screen(), "screen"));
        press(RIGHT_SOFT);
        assertEquals("否", 1, integer(screen(), "screen"));
        press(FIRE);
        press(LEFT_SOFT);
        assertEquals("是", "MenuScreen", screenName());
        assertEquals(2, global("gameState"));
    }

    @Test
    public void theRightSoftKeyPausesTheGameUntilItIsPressedAgain() {
        newGame();
        press(RIGHT_SOFT);
        assertEquals("PauseMenu", screenName());
        assertEquals(1, integer(midlet, "hero.menuState"));
        int posX = integer(midlet, "hero.posX");
        // Holding RIGHT for 300 ms while paused must leave the hero where it was.
        hold(RIGHT, 300);
        assertEquals("nothing moves", posX, integer(midlet, "hero.posX"));
        press(RIGHT_SOFT);
        assertEquals("MainScene", screenName());
        assertEquals(0, integer(midlet, "hero.menuState"));
    }

    @Test
    public void aHiddenGameShowsItsPauseUntilAKey() {
        newGame();
        Object canvas = get(midlet, "canvas");
        call(canvas, "hideNotify");
        assertEquals(1, global("currentScene"));
        int posX = integer(midlet, "hero.posX");
        press(RIGHT);
        assertEquals("the key only ends the pause", posX, integer(midlet, "hero.posX"));
        assertEquals(0, global("currentScene"));

        call(midlet, "showHelp");
        call(canvas, "hideNotify");
        assertEquals(1, global("currentScene"));
        Thread loop = (Thread) get(canvas, "thread");
        // The test expects the loop thread to end while the help screen is hidden, and a key to
        // end the pause and start the loop again.
        waitFor(() -> !loop.isAlive(), 2000);
        press('5');
        assertEquals(0, global("currentScene"));
        int frames = integer(canvas, "frameCounter");
        sleep(300);
        assertTrue("the help screen's loop runs again", integer(canvas, "frameCounter") > frames);
    }
}
