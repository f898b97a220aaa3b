package com.main;

import static com.main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A new game (JOBS 2, 19): the loading screen, then stage 1 as StageData and the map give it, with the music. */
public class NewGameTest {
    @BeforeClass
    public static void startTheGame() {
        start();
    }

    @Test
    public void newGameSavesLoadsAndShowsStageOneWithTheHudAndMusic() {
        choose(0);
        assertEquals("LoadingScreen", screenName());
        int tip = integer(screen(), "tipIndex");
        // The tip is picked from 0 to 2.
        assertTrue(tip >= 0 && tip <= 2);
        waitForScreen("MainScene", 5000);
        // Lets a few frames pass before the state is read.
        sleep(200);

        assertEquals(1, integer(midlet, "stage"));
        assertEquals(1, integer(midlet, "level"));
        assertEquals(5, integer(midlet, "mainScene.spawnX"));
        assertEquals(8, integer(midlet, "mainScene.spawnY"));
        // the map scrolled to the spawn, as far as its edges let it
        assertEquals(0, integer(midlet, "worldMap.scrollX"));
        assertEquals(121 - (8 << 4), integer(midlet, "worldMap.scrollY"));
        assertEquals(5 << 4, integer(midlet, "hero.posX"));
        assertEquals(121, integer(midlet, "hero.posY"));
        assertEquals(5, integer(midlet, "hero.tileX"));
        assertEquals(8, integer(midlet, "hero.tileY"));

        int[][] spawns = (int[][]) get(gameClass("unnamed.StageData"), "stages.0");
        Object[] enemies = (Object[]) get(midlet, "enemies.enemies");
        assertEquals(spawns.length, enemies.length);
        int[][] stats = (int[][]) get(gameClass("unnamed.StageData"), "enemyStats");
        // Each enemy takes its type and that type's HP from StageData. A spawn with column 3 set
        // to 1 starts in state 0, otherwise 1. Only column 3 = 0 spawns get fixed positions, tile
        // × 16.
        for (int i = 0; i < enemies.length; i++) {
            assertEquals(spawns[i][0], integer(enemies[i], "typeId"));
            assertEquals("its type's hit points", stats[spawns[i][0]][0], integer(enemies[i], "hp"));
            assertEquals(spawns[i][3] == 1 ? 0 : 1, integer(enemies[i], "state"));
            if (spawns[i][3] == 0) {
                assertEquals(spawns[i][1] << 4, integer(enemies[i], "pixelX"));
                assertEquals(spawns[i][2] << 4, integer(enemies[i], "pixelY"));
            }
        }
        assertEquals(325, global("playerHp"));

        // the HUD under the map: a full HP bar, the three props and the first weapon
        int[] screen = snapshot();
        assertEquals(0xE74C3C, pixel(screen, 10 + 99, 243 + 16));
        assertEquals(0x3498DB, pixel(screen, 150 + 8, 243 + 12 + 8));
        assertEquals(0xE74C3C, pixel(screen, 174 + 6, 243 + 12 + 6));
        assertEquals(0x95A5A6, pixel(screen, 198 + 8, 243 + 12 + 8));
        assertEquals(0xF1C40F, pixel(screen, 10 + 12, 243 + 44 + 8));
        // the player, blue, at its place on the map
        assertEquals(0x1E88E5, pixel(screen, 5 << 4, 121 - 6));

        Object music = get(midlet, "canvas.musicPlayer");
        // 400 is the MMAPI Player STARTED state. Nothing mentioning MUSIC may have been printed.
        assertEquals("the music plays", 400, ((Number) call(music, "getState")).intValue());
        assertFalse(output().contains("MUSIC"));
    }
}
