/*
 * Drives the running game through the Phone helpers to check stage-one play: walking and
 * scrolling, the player's and enemies' shots, enemies being hurt, dying, roaming and firing, drops
 * and the three props. Each test calls newGame first. It then steers the game with held or pressed
 * keys, or reads and writes fields by dotted path through get, set and call, and waits on live
 * state with waitFor or sleep. The game is started once for the whole class in startTheGame, so
 * every test shares one running midlet. Tests that pause the game resume it in a finally block, so
 * a failing assertion does not leave the following tests frozen.
 */
package com.main;

import static com.main.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Playing stage 1 (JOBS 8-12): walking, shooting, enemies, drops and props. */
public class PlayTest {
    @BeforeClass
    public static void startTheGame() {
        start();
    }

    /**
     * Reads element index of the enemies array inside the enemies object by a dotted path, so
     * enemy(0) is the first enemy of the stage.
     */
    private static Object enemy(int index) {
        return get(midlet, "enemies.enemies." + index);
    }

    /**
     * Counts the player's bullets whose isActive returns true; the pool is an array whose idle
     * slots stay in place and are skipped, not removed.
     */
    private static int activeShots() {
        int active = 0;
        for (Object shot : (Object[]) get(midlet, "hero.shots.bullets")) {
            active += (Boolean) call(shot, "isActive") ? 1 : 0;
        }
        return active;
    }

    @Test
    public void walkingScrollsTheMapWithThePlayerAndWallsStopIt() {
        newGame();
        hold(RIGHT, 500);
        // Holding right for half a second must carry the player past column 8, and scrollX goes
        // negative because the map slides left under the player.
        assertTrue("the player walked right", integer(midlet, "hero.tileX") > 8);
        assertTrue("the map scrolled with the player", integer(midlet, "worldMap.scrollX") < 0);
        int posX = integer(midlet, "hero.posX");
        // posX is the player's position on screen, which must stay in the band from 120 up to 139
        // while the map does the scrolling.
        assertTrue("the player stays near the middle while the map scrolls", posX >= 120 && posX < 140);

        // The longer hold always reaches the edge: the player halts on column 1 because column 0
        // is wall, and scrollX returns to 0.
        hold(LEFT, 1500);
        assertEquals("the wall at column 0 stops the player", 1, integer(midlet, "hero.tileX"));
        assertEquals(0, integer(midlet, "worldMap.scrollX"));
        hold(UP, 1500);
        assertEquals("the wall at row 0 stops the player", 1, integer(midlet, "hero.tileY"));
    }

    @Test
    public void shotsFlyTheFacingWayAndWeaponsCycle() {
        newGame();
        // Key 5 arms the player and starts firing; armed stays true until FIRE is pressed further
        // down.
        press('5');
        assertTrue((Boolean) get(midlet, "hero.armed"));
        sleep(300);
        assertTrue("shots are out", activeShots() > 0);
        for (Object shot : (Object[]) get(midlet, "hero.shots.bullets")) {
            if ((Boolean) call(shot, "isActive")) {
                // In a fresh game the player faces up, and direction 1 is the value this test
                // expects for upward shots.
                assertEquals("they fly up, the way the player faces", 1, integer(shot, "direction"));
            }
        }
        // Key 3 cycles the weapon global through 0, 1, 2 and back to 0; after a short sleep the
        // HUD gun sprite's animation index equals the weapon.
        press('3');
        assertEquals(1, global("weapon"));
        sleep(200);
        assertEquals("the HUD's gun shows the second weapon", 1, ((Number) call(get(midlet, "hero.statusPanel.gunSprite"), "getAnimation")).intValue());
        press('3');
        assertEquals(2, global("weapon"));
        press('3');
        assertEquals(0, global("weapon"));
        // FIRE disarms the player; after a further second every shot has flown off screen and gone
        // inactive.
        press(FIRE);
        assertFalse((Boolean) get(midlet, "hero.armed"));
        sleep(1000);
        assertEquals("the shots left the screen", 0, activeShots());
    }

    @Test
    public void shotsKeepTheirPlaceInTheWorldWhileTheMapScrolls() {
        newGame();
        // While paused, the test moves the pools itself through updateBullets and move, so each
        // reading changes only through those calls.
        pause();
        try {
            Object map = get(midlet, "worldMap");
            Object pool = get(midlet, "hero.shots");
            setGlobal("weapon", 1);
            // Fires the second weapon with arguments 100, 100, and the resulting beam is read from
            // slot 0 of the player's pool.
            call(pool, "fire", 100, 100);
            Object beam = get(pool, "bullets.0");
            int x = ((Number) call(beam, "getX")).intValue();
            int y = ((Number) call(beam, "getY")).intValue();
            set(map, "scrollX", integer(map, "scrollX") - 12);
            set(map, "scrollY", integer(map, "scrollY") - 5);
            // The map scrolled 12 left and 5 up, so updateBullets must move the beam by -12 and -5
            // on screen to keep its place in the world.
            call(pool, "updateBullets");
            assertEquals(x - 12, ((Number) call(beam, "getX")).intValue());
            assertEquals(y - 5, ((Number) call(beam, "getY")).intValue());

            // an enemy's shot flying down
            Object enemy = enemy(0);
            // Puts the enemy on frame 2 of animation 0 before it fires; aimDirection 0 is the
            // downward aim this part checks.
            call(enemy, "setAnimation", (byte) 0);
            call(enemy, "nextFrame");
            call(enemy, "nextFrame");
            set(enemy, "aimDirection", 0);
            Object shotManager = get(midlet, "enemies.shots");
            call(shotManager, "fire", 0);
            Object shot = get(shotManager, "enemyBullets.0");
            x = ((Number) call(shot, "getX")).intValue();
            y = ((Number) call(shot, "getY")).intValue();
            set(map, "scrollX", integer(map, "scrollX") + 12);
            // One move shifts the shot 12 to the right with the scroll and 8 down by its own step,
            // so the expected position is x + 12, y + 8.
            call(shotManager, "move");
            assertEquals(x + 12, ((Number) call(shot, "getX")).intValue());
            assertEquals(y + 8, ((Number) call(shot, "getY")).intValue());
        } finally {
            // Restores weapon 0 so that later tests in the shared game do not start with the
            // second weapon.
            setGlobal("weapon", 0);
            resume();
        }
    }

    @Test
    public void shotsHitAnEnemyThatPlaysItsHurtAnimationAndDiesIntoItsDeathAnimation() {
        newGame();
        Object target = enemy(0);
        // The target sits in the line of the player's upward shots with only 3 hp, and its long
        // cooldown keeps it from attacking first.
        place(target, 5, 4);
        set(target, "cooldown", 1000);
        set(target, "hp", 3);
        press('5');
        waitFor(() -> integer(target, "hp") < 3, 3000);
        // First a hit must lower hp, then the test waits for state 5, the dying state these tests
        // use; a second press of 5 follows.
        waitFor(() -> integer(target, "state") == 5, 3000);
        press('5');
        assertFalse((Boolean) call(target, "isActive"));
        // Once the enemy sprite is inactive, death sprite slot 0 plays and must turn inactive
        // within three seconds.
        Object dead = get(midlet, "enemies.deadSprites.0");
        waitFor(() -> !(Boolean) call(dead, "isActive"), 3000);
    }

    @Test
    public void enemiesAimAndFireAndTheirHitsTakeThePlayersHp() {
        newGame();
        Object shooter = enemy(0);
        // The shooter is below the player in the same column with cooldown 0, so it can fire at
        // once; the player's hp starts at 325.
        place(shooter, 5, 12);
        set(shooter, "cooldown", 0);
        waitFor(() -> global("playerHp") < 325, 5000);
        assertEquals("aimed up, at the player above", 1, integer(shooter, "aimDirection"));
        // enemyStats[0][1] is the damage per hit for type 0, and the hp lost must be a whole
        // number of hits: with a damage of 15, a loss of 30 passes and a loss of 20 fails.
        int damage = ((int[][]) get(gameClass("unnamed.StageData"), "enemyStats"))[0][1];
        assertEquals(0, (325 - global("playerHp")) % damage);
        Object player = get(midlet, "hero.playerSprite");
        // The test waits until the player sprite shows one of animations 13 to 16.
        waitFor(() -> {
            int animation = ((Number) call(player, "getAnimation")).intValue();
            return animation >= 13 && animation <= 16;
        }, 3000);
        // The pixel at 109, 259 on the HUD bar must no longer be 0xE74C3C once the player has
        // taken damage.
        assertNotEquals("the HUD bar is shorter", 0xE74C3C, pixel(snapshot(), 10 + 99, 243 + 16));
    }

    @Test
    public void aRoamingEnemyNearThePlayerWalksTowardIt() {
        newGame();
        Object roamer = enemy(2);
        // Enemy 2 starts in state 0, the roaming state this test begins from.
        assertEquals(0, integer(roamer, "state"));
        set(roamer, "aggroRange", 5);
        set(roamer, "cooldown", 1000);
        // Placed at column 18 with aggroRange 5, it must walk left to column 10 or less, five
        // tiles from the player's column 5; facing 2 is left.
        place(roamer, 18, 8);
        waitFor(() -> integer(roamer, "tileX") <= 5 + 5, 3000);
        assertEquals("it faces left, toward the player", 2, integer(roamer, "facing"));
    }

    @Test
    public void walkingOverADropGivesBackItsProp() {
        newGame();
        setGlobal("hasHealProp", false);
        // The drop is positioned in world pixels: 5 << 4 gives x 80, and (8 << 4) - 4 gives y 124,
        // at the player's tile; propType 2 with variant 1 is the pair that sets hasHealProp.
        Object drop = get(midlet, "enemies.drops.0");
        set(drop, "x", 5 << 4);
        set(drop, "y", (8 << 4) - 4);
        set(drop, "propType", 2);
        set(drop, "variant", (byte) 1);
        set(drop, "triggered", true);
        waitFor(() -> (Boolean) globals("hasHealProp"), 2000);
        // Picking the drop up clears triggered.
        assertFalse((Boolean) get(drop, "triggered"));
    }

    @Test
    public void propsHealThrowTheInsuranceAndRaiseTheShield() {
        newGame();
        // Key 0 heals 50, taking hp from 200 to 250, and spends hasHealProp; RulesTest shows that
        // healing stops at 325.
        setGlobal("playerHp", 200);
        press('0');
        assertEquals(250, global("playerHp"));
        assertFalse((Boolean) globals("hasHealProp"));
        sleep(200);
        // The pixel at 180, 261 is where the heal icon sits on the HUD, and it is no longer red
        // once the prop is spent.
        assertNotEquals("the heal icon went from the HUD", 0xE74C3C, pixel(snapshot(), 174 + 6, 243 + 12 + 6));

        Object near = enemy(3);
        // Enemy 3 is put at 8, 5 with a long cooldown; key * throws the insurance, which must take
        // exactly 30 hp from it and spend hasInsuranceProp.
        place(near, 8, 5);
        set(near, "cooldown", 1000);
        int hp = integer(near, "hp");
        press('*');
        assertFalse((Boolean) globals("hasInsuranceProp"));
        waitFor(() -> integer(near, "hp") == hp - 30, 3000);
        waitFor(() -> !(Boolean) get(midlet, "hero.throwingInsurance"), 3000);

        // Key # raises the shield; once its sprite is active, a direct hitPlayer call leaves hp
        // unchanged and raises shieldHits to 1.
        press('#');
        assertFalse((Boolean) globals("hasShieldProp"));
        Object shield = get(midlet, "hero.shieldSprite");
        waitFor(() -> (Boolean) call(shield, "isActive"), 3000);
        int hpBefore = global("playerHp");
        call(get(midlet, "enemies.shots"), "hitPlayer", 0);
        assertEquals("the shield takes the hit", hpBefore, global("playerHp"));
        assertEquals(1, integer(midlet, "hero.shieldHits"));
    }
}
