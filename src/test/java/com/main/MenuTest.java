/*
 * Checks the start-up sequence and the main menu screens that lead back to it. Selection is read
 * from the menu's selectedItem field and, for drawing, from a pixel 12 below menuY whose colour is
 * the band of the chosen item.
 */
package com.main;

import static com.main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and the screens it opens that come back to it (JOBS 1, 4, 6, 7). */
public class MenuTest {
    @BeforeClass
    public static void startTheGame() {
        start();
    }

    @Test
    public void theSplashComesFirstThenTheMenuStepsThroughSixItems() {
        assertEquals("SplashScene", firstShown);
        assertNull(get(midlet, "splash"));
        // frameCounter rising over 300 ms shows the game loop thread is running.
        int frames = integer(midlet, "canvas.frameCounter");
        sleep(300);
        assertTrue("the game loop runs", integer(midlet, "canvas.frameCounter") > frames);

        toMenu();
        int[] bands = {0xC0392B, 0x27AE60, 0x2980B9, 0x8E44AD, 0xD35400, 0x7F8C8D};
        assertEquals(bands[0], pixel(snapshot(), 120, integer(screen(), "menuY") + 12));
        // LEFT from item 0 wraps to the last of six items; '6' then wraps forward to 0, and '4'
        // steps back to 5, so two RIGHT presses end on 1.
        press(LEFT);
        assertEquals(5, integer(screen(), "selectedItem"));
        assertEquals("the menu shows the chosen item", bands[5], pixel(snapshot(), 120, integer(screen(), "menuY") + 12));
        press('6');
        assertEquals(0, integer(screen(), "selectedItem"));
        press('4');
        press(RIGHT);
        press(RIGHT);
        assertEquals(1, integer(screen(), "selectedItem"));
    }

    @Test
    public void helpFromTheFirstMenuGoesBackWithItsRightSoftKey() {
        toMenu();
        choose(2);
        waitForScreen("HelpScreen", 2000);
        press(RIGHT_SOFT);
        assertEquals("MenuScreen", screenName());
    }

    @Test
    public void aboutShowsTheSuiteFromTheManifestAndGoesBack() {
        toMenu();
        choose(4);
        waitForScreen("InfoScreen", 2000);
        String lines = String.join("\n", (String[]) get(screen(), "panel.lines"));
        assertTrue(lines, lines.contains("Shooter") && lines.contains("1.0.0") && lines.contains("Shooter Team"));
        // FIRE keeps the about screen; only the right soft key returns.
        press(FIRE);
        assertEquals("InfoScreen", screenName());
        press(RIGHT_SOFT);
        assertEquals("MenuScreen", screenName());
    }

    @Test
    public void exitAsksFirstAndNoGoesBackToTheMenu() {
        toMenu();
        choose(5);
        // menuState 2 is the exit question; RIGHT_SOFT answers no, back to 1, with the canvas loop
        // still running.
        assertEquals(2, integer(screen(), "menuState"));
        press(RIGHT_SOFT);
        assertEquals(1, integer(screen(), "menuState"));
        assertTrue((Boolean) get(gameClass("com.main.GameCanvas"), "running"));
    }
}
