/*
 * Plays through stage changes on the shared running game: a talk trigger's dialog, the exit and
 * its blinking tip, Continue from a saved stage, the three bosses' attacks and deaths, a sweep
 * over all 16 stages and every enemy type. Tests reach a stage through continueAt, which writes
 * stage and level into the midlet, saves, and picks Continue from the menu; they then wait on
 * screen names. readDialog pages through whichever dialog screen is up. After all tests,
 * noImageWasMissing fails if the run's output contains a line of dashes.
 */
package com.main;

import static com.main.Phone.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** From stage to stage (JOBS 13, 14, 15): talk triggers, exits and the bosses' ends. */
public class StageTest {
    @BeforeClass
    public static void startTheGame() {
        start();
    }

    @AfterClass
    public static void noImageWasMissing() {
        assertFalse(output(), output().contains("----------------"));
    }

    /** where the save in record store saveGame says the game is */
    private static int[] saved() {
        // Pauses, calls loadGame so the midlet's stage and level come from the save, and returns
        // them as {stage, level}.
        pause();
        try {
            call(midlet, "loadGame");
            return new int[]{integer(midlet, "stage"), integer(midlet, "level")};
        } finally {
            resume();
        }
    }

    /** reads every page of the dialog, one key a page; a page shows a character at least, whatever the font */
    private static void readDialog(String screen) {
        int characters = 0;
        // TalkScene holds its dialog directly and TitleScreen holds it under talk. Counting each
        // character plus one per line bounds the number of pages, since a page shows at least one
        // character.
        for (String line : (String[]) get(screen(), screen.equals("TalkScene") ? "dialog.lines" : "talk.dialog.lines")) {
            characters += line.length() + 1;
        }
        // Presses 5 once per page until the screen changes; going past the bound fails the test
        // instead of looping forever.
        for (int page = 0; screenName().equals(screen); page++) {
            assertTrue("the dialog ends", page < characters);
            press('5');
            sleep(100);
        }
    }

    @Test
    public void aTalkTileStartsADialogAndTheStageGoesOnAfterIt() {
        newGame();
        // Walking down from the start reaches the talk trigger at column 5, row 12. After the
        // dialog, level is 2 and that tile holds 100.
        hold(DOWN, 400);
        waitForScreen("TalkScene", 2000);
        assertEquals("索", ((String[]) get(screen(), "dialog.lines"))[0].substring(0, 1));
        readDialog("TalkScene");
        assertEquals("MainScene", screenName());
        assertEquals("a finished dialog counts", 2, integer(midlet, "level"));
        assertEquals("the trigger is spent", 100, ((int[]) get(midlet, "worldMap.map.tiles.1.5"))[12]);
    }

    @Test
    public void theExitLeadsThroughTheLoadingScreenToTheNextStageAndSaves() {
        newGame();
        // 34, 19 is next to the exit at 35, 19; a short step right enters it, and after the
        // loading screen stage 2 is both running and saved, with spawnX 10.
        teleport(34, 19);
        hold(RIGHT, 300);
        waitForScreen("MainScene", 5000);
        assertEquals(2, integer(midlet, "stage"));
        assertEquals(2, saved()[0]);
        assertEquals(10, integer(midlet, "mainScene.spawnX"));
    }

    @Test
    public void theExitTipBlinks() {
        newGame();
        teleport(33, 19);
        sleep(200);
        pause();
        try {
            Object map = get(midlet, "worldMap");
            // Tile 35, 19 is drawn at the scroll plus 35 << 4 = 560 and 19 << 4 = 304. With
            // frameCounter even the tip pixel is 0xE74C3C, and with it odd 0xF4D03F.
            int x = integer(map, "scrollX") + (35 << 4);
            int y = integer(map, "scrollY") + (19 << 4);
            set(midlet, "canvas.frameCounter", 0);
            int even = pixel(snapshot(), x, y);
            set(midlet, "canvas.frameCounter", 1);
            int odd = pixel(snapshot(), x, y);
            assertEquals(0xE74C3C, even);
            assertEquals(0xF4D03F, odd);
        } finally {
            resume();
        }
    }

    /** goes to a stage through Continue, from a save that names it */
    private static void continueAt(int stage, int level) {
        // toMenu leaves play for the menu; option 1 is Continue, which loads the save just
        // written, and MainScene gets up to 8 seconds to open.
        toMenu();
        set(midlet, "stage", (byte) stage);
        set(midlet, "level", (byte) level);
        call(midlet, "saveGame");
        choose(1);
        waitForScreen("MainScene", 8000);
        sleep(200);
    }

    /** the player, put on a tile in line with the boss (left with one hit point), turns to it and shoots until it dies */
    private static void shootTheBoss(int tileX, int tileY, int turn) {
        set(get(midlet, "enemies.enemies.0"), "hp", 1);
        teleport(tileX, tileY);
        hold(turn, 40);
        press('5');
    }

    @Test
    public void theFirstTwoBossesFireAndTheirEndsShowTheStageClearDialogThenTheNextStage() {
        // stage, boss type, a tile in line with the boss and the way to it, the dialog's first speaker
        Object[][] bosses = {{5, 9, 9, 8, RIGHT, "秦"}, {11, 8, 9, 9, UP, "外"}};
        for (Object[] boss : bosses) {
            int stage = (Integer) boss[0];
            continueAt(stage, stage == 5 ? 2 : 3);
            assertEquals(boss[1], integer(midlet, "enemies.enemies.0.typeId"));
            Object[] shots = (Object[]) get(midlet, "enemies.shots.bullets");
            // Waits until at least one of the boss's shots is active, so the boss has fired before
            // it is killed.
            waitFor(() -> {
                for (Object shot : shots) {
                    if ((Boolean) call(shot, "isActive")) {
                        return true;
                    }
                }
                return false;
            }, 5000);
            shootTheBoss((Integer) boss[2], (Integer) boss[3], (Integer) boss[4]);
            // The boss's death leads to TitleScreen, whose dialog starts with the given speaker;
            // the next stage then opens with level one above the saved one: 2 to 3 after stage 5,
            // 3 to 4 after stage 11.
            waitForScreen("TitleScreen", 10000);
            assertEquals(boss[5], ((String[]) get(screen(), "talk.dialog.lines"))[0].substring(0, 1));
            readDialog("TitleScreen");
            waitForScreen("MainScene", 8000);
            assertEquals(stage + 1, integer(midlet, "stage"));
            assertEquals(stage == 5 ? 3 : 4, integer(midlet, "level"));
        }
    }

    @Test
    public void aBossKilledDuringItsHurtAnimationDiesThoughItCouldAttackAgain() {
        for (int stage : new int[]{5, 11, 16}) {
            continueAt(stage, 1);
            pause();
            try {
                // Each boss is set to 0 hp in state 4 with cooldown 0, so it could attack again at
                // once. Stepping the paused game must bring it to state 5 within 60 steps without
                // ever passing through state 2.
                Object boss = get(midlet, "enemies.enemies.0");
                set(boss, "hp", 0);
                set(boss, "state", 4);
                set(boss, "cooldown", 0);
                for (int steps = 0; integer(boss, "state") != 5; steps++) {
                    assertTrue("stage " + stage + ": the boss dies", steps < 60);
                    step();
                    assertNotEquals("stage " + stage + ": a dead boss does not attack", 2, integer(boss, "state"));
                }
            } finally {
                resume();
            }
        }
    }

    @Test
    public void theSecondBossBurstingShotFliesAsFarEachTimeBeforeItBursts() {
        continueAt(11, 3);
        pause();
        try {
            // The stage 11 boss in attackPhase 4 fires a shot into slot 0 of bullets, which flies
            // with direction 100 until it bursts.
            Object boss = get(midlet, "enemies.enemies.0");
            Object shotManager = get(midlet, "enemies.shots");
            Object shot = get(shotManager, "bullets.0");
            // the frame that holds the boss's muzzles
            call(boss, "setAnimation", (byte) 5);
            call(boss, "nextFrame");
            set(boss, "attackPhase", 4);
            int[] moves = new int[2];
            // Each round clears every enemy shot so slot 0 is free again, then counts moves until
            // the shot leaves direction 100 or goes inactive, capped at 100; both rounds must
            // count the same.
            for (int round = 0; round < 2; round++) {
                enemyShots(true);
                call(shotManager, "fire", 0);
                while ((Boolean) call(shot, "isActive") && integer(shot, "direction") == 100) {
                    assertTrue("the shot bursts", moves[round] < 100);
                    call(shotManager, "move");
                    moves[round]++;
                }
            }
            assertEquals("the second shot in the same slot", moves[0], moves[1]);
        } finally {
            resume();
        }
    }

    @Test
    public void theLastBossEndsTheGameAtTheMainMenu() {
        continueAt(16, 4);
        // Killing the last boss from 9, 13 facing up shows the game-end dialog on TitleScreen and
        // then MenuScreen; menu item 2 opens help, and the right soft key must return to the menu.
        shootTheBoss(9, 13, UP);
        waitForScreen("TitleScreen", 10000);
        readDialog("TitleScreen");
        assertEquals("MenuScreen", screenName());
        choose(2);
        press(RIGHT_SOFT);
        assertEquals("help goes back to the menu after the game's end", "MenuScreen", screenName());
    }

    @Test
    public void everyStageLoadsWithThePlayerAndItsEnemiesOnOpenGroundAndAnExitOrABoss() {
        // stages[s - 1] has one row per enemy, with column and row in entries 1 and 2. Every enemy
        // must stand on -1, the player's tile must be neither of the wall tiles 0 and 1, and the
        // enemy count must equal the number of rows.
        int[][][] stages = (int[][][]) get(gameClass("unnamed.StageData"), "stages");
        for (int stage = 1; stage <= 16; stage++) {
            continueAt(stage, 1);
            assertEquals(stage, integer(midlet, "stage"));
            int[][] ground = (int[][]) get(midlet, "worldMap.map.tiles.1");
            int x = integer(midlet, "hero.tileX");
            int y = integer(midlet, "hero.tileY");
            assertTrue("stage " + stage + ": the player on open ground", ground[x][y] != 0 && ground[x][y] != 1);
            Object[] enemies = (Object[]) get(midlet, "enemies.enemies");
            assertEquals(stages[stage - 1].length, enemies.length);
            for (int[] enemy : stages[stage - 1]) {
                assertTrue("stage " + stage + ": an enemy on open ground", ground[enemy[1]][enemy[2]] == -1);
            }
            // Stages 5, 11 and 16 must be locked and have no exit tile (4 or -9); every other
            // stage must have one.
            boolean boss = stage == 5 || stage == 11 || stage == 16;
            assertTrue("stage " + stage + ": a boss holds the stage", !boss || (Boolean) get(midlet, "locked"));
            boolean exit = false;
            for (int[] column : ground) {
                for (int tile : column) {
                    exit |= tile == 4 || tile == -9;
                }
            }
            assertEquals("stage " + stage + ": an exit unless a boss ends it", !boss, exit);
        }
    }

    /** how many enemy shots fly, after taking them all away when asked */
    private static int enemyShots(boolean clear) {
        // Covers both pools, bullets and enemyBullets, and counts after clearing, so a call with
        // clear true returns 0.
        int active = 0;
        for (String pool : new String[]{"bullets", "enemyBullets"}) {
            for (Object shot : (Object[]) get(midlet, "enemies.shots." + pool)) {
                if (clear) {
                    call(shot, "setActive", false);
                }
                active += (Boolean) call(shot, "isActive") ? 1 : 0;
            }
        }
        return active;
    }

    @Test
    public void everyEnemyTypeAttacksThroughEachOfItsPatterns() {
        // These stages together bring up all ten types, 0 to 9, and each type is tested once, on
        // the first enemy of that type found.
        boolean[] seen = new boolean[10];
        for (int stage : new int[]{1, 2, 3, 7, 13, 5, 11, 16}) {
            continueAt(stage, 1);
            pause();
            try {
                for (Object enemy : (Object[]) get(midlet, "enemies.enemies")) {
                    int type = integer(enemy, "typeId");
                    if (seen[type]) {
                        continue;
                    }
                    seen[type] = true;
                    int x = integer(midlet, "hero.tileX");
                    int y = integer(midlet, "hero.tileY");
                    // The enemy is put three tiles above the player, or one tile for type 4, and
                    // sent from state 1 with cooldown 0; types 7 and up get six rounds.
                    place(enemy, x, y - (type == 4 ? 1 : 3));
                    for (int pattern = 0; pattern < (type >= 7 ? 6 : 1); pattern++) {
                        setGlobal("playerHp", 325);
                        enemyShots(true);
                        set(enemy, "state", 1);
                        set(enemy, "cooldown", 0);
                        int steps = 0;
                        // The loop steps the paused game until state 2 has begun and then ended,
                        // within 60 steps; afterwards an enemy shot must be flying or the player
                        // must have lost hp.
                        for (boolean attacking = false; ; steps++) {
                            assertTrue("type " + type + " ends its attack", steps < 60);
                            step();
                            boolean now = integer(enemy, "state") == 2;
                            if (attacking && !now) {
                                break;
                            }
                            attacking |= now;
                        }
                        assertTrue("type " + type + " pattern " + integer(enemy, "attackPhase") + " fires or strikes",
                                enemyShots(false) > 0 || global("playerHp") < 325);
                    }
                }
            } finally {
                resume();
            }
        }
        for (int type = 0; type < 10; type++) {
            assertTrue("type " + type, seen[type]);
        }
    }
}
