package com.main;

import static com.main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving the game from the main menu (JOBS 5, 7): each ends the MIDlet, and the phone starts it again. */
public class LeaveTest {
    private static final String PORTAL = "http://games.portal.example/gamecms/go/jpgd";

    @BeforeClass
    public static void startTheGame() {
        start();
    }

    /** presses the keys, sees the game end, starts it again, and tells how often it asked the phone for the portal */
    private static int portalRequests(Runnable keys) {
        Object game = midlet;
        // A split with limit -1 keeps trailing empty pieces, so the piece count is occurrences + 1
        // and the difference counts new requests.
        int before = output().split(PORTAL, -1).length;
        keys.run();
        // The game has ended once the current MIDlet is no longer this instance.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game, 5000);
        // a phone ends what is left of the MIDlet with it; here its loop has to be told
        set(gameClass("com.main.GameCanvas"), "running", false);
        start();
        return output().split(PORTAL, -1).length - before;
    }

    @Test
    public void moreGamesOpensThePortalAndExits() {
        assertEquals(1, portalRequests(() -> choose(3)));
    }

    @Test
    public void exitYesShowsTheMoreGamesPageWhoseExitQuits() {
        assertEquals(0, portalRequests(() -> {
            choose(5);
            press(LEFT_SOFT);
            // Yes on the exit question leads to menuState 3. Its right soft key stops the loop
            // without a portal request.
            assertEquals(3, integer(screen(), "menuState"));
            press(RIGHT_SOFT);
            assertFalse((Boolean) get(gameClass("com.main.GameCanvas"), "running"));
        }));
    }

    @Test
    public void exitYesThenConfirmOpensThePortalAndQuits() {
        assertEquals(1, portalRequests(() -> {
            choose(5);
            press(LEFT_SOFT);
            press(LEFT_SOFT);
        }));
    }
}
