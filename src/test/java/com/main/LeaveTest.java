package com.main;

import static com.main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving the game from the main menu (JOBS 5, 7): each ends the MIDlet, and the phone's launcher starts it again. */
public class LeaveTest {
    private static final String PORTAL = "http://games.portal.example/gamecms/go/jpgd";

    @BeforeClass
    public static void startTheGame() {
        start();
    }

    private static void assertEnded(Object game) {
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game, 5000);
        // a phone ends what is left of the MIDlet with it; here its loop has to be told
        set(gameClass("com.main.GameCanvas"), "running", false);
        start();
    }

    @Test
    public void moreGamesOpensThePortalAndExits() {
        Object game = midlet;
        int requests = output().split(PORTAL, -1).length;
        choose(3);
        assertEnded(game);
        assertTrue(output().split(PORTAL, -1).length > requests);
    }

    @Test
    public void exitYesShowsTheMoreGamesPageWhoseExitQuits() {
        Object game = midlet;
        int requests = output().split(PORTAL, -1).length;
        choose(5);
        press(LEFT_SOFT);
        assertEquals(3, integer(screen(), "menuState"));
        press(RIGHT_SOFT);
        assertFalse((Boolean) get(gameClass("com.main.GameCanvas"), "running"));
        assertEnded(game);
        assertEquals("no portal was asked for", requests, output().split(PORTAL, -1).length);
    }

    @Test
    public void exitYesThenConfirmOpensThePortalAndQuits() {
        Object game = midlet;
        int requests = output().split(PORTAL, -1).length;
        choose(5);
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        assertEnded(game);
        assertTrue(output().split(PORTAL, -1).length > requests);
    }
}
