/*
 * Drives the game through the headless phone to check the Continue item and the game-over path.
 * The first test runs Continue once with no save and once after saveGame, changing the state in
 * between so only a restore can bring the saved values back. The second lets an enemy end the game
 * and walks out through the pause and game-over screens.
 */
package com.main;

import static com.main.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Game over, and Continue from the menu (JOBS 16, 3). */
public class EndTest {
    @BeforeClass
    public static void startTheGame() {
        start();
    }

    @Test
    public void continueWithoutASaveStartsStageOneAndWithOneComesBackToTheSavedGame() throws RecordStoreException {
        try {
            // a new game saves: this half starts with none, after a game that reached level 3
            RecordStore.deleteRecordStore("saveGame");
        } catch (RecordStoreNotFoundException none) {
        }
        set(midlet, "level", (byte) 3);
        // Item 1 is Continue; with no save it is expected to start stage 1 at level 1 in place of
        // the level set above.
        choose(1);
        waitForScreen("MainScene", 8000);
        assertEquals(1, integer(midlet, "stage"));
        assertEquals(1, integer(midlet, "level"));

        set(midlet, "stage", (byte) 3);
        set(midlet, "level", (byte) 2);
        setGlobal("hasHealProp", false);
        setGlobal("hasShieldProp", false);
        ((int[]) globals("weaponLevels"))[1] = 2;
        call(midlet, "saveGame");
        toMenu();
        set(midlet, "stage", (byte) 1);
        setGlobal("hasHealProp", true);
        setGlobal("hasShieldProp", true);
        ((int[]) globals("weaponLevels"))[1] = 0;

        choose(1);
        waitForScreen("MainScene", 8000);
        assertEquals(3, integer(midlet, "stage"));
        assertEquals(2, integer(midlet, "level"));
        assertFalse((Boolean) globals("hasHealProp"));
        assertTrue((Boolean) globals("hasInsuranceProp"));
        assertFalse((Boolean) globals("hasShieldProp"));
        assertEquals(2, ((int[]) globals("weaponLevels"))[1]);
        assertEquals(10, integer(midlet, "mainScene.spawnX"));
    }

    @Test
    public void atNoHpTheGameIsOverAndAKeyGoesBackToTheMenu() {
        newGame();
        Object shooter = get(midlet, "enemies.enemies.0");
        // The first enemy is put at tile (5, 12) with no cooldown, and one hit point is left, so a
        // single hit ends the game.
        place(shooter, 5, 12);
        set(shooter, "cooldown", 0);
        setGlobal("playerHp", 1);
        waitForScreen("GameOverScreen", 5000);
        // Hiding the canvas moves the game-over screen into its pause scene, so the first key only
        // resumes.
        call(get(midlet, "canvas"), "hideNotify");
        press('1');
        assertEquals("the first key ends the pause", "GameOverScreen", screenName());
        press('1');
        assertEquals("MenuScreen", screenName());
        assertEquals(2, global("gameState"));
    }
}
