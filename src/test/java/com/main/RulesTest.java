/*
 * Checks the game's building blocks one rule at a time: sprite frames and collision, map tiles and
 * walls, dialog paging, text box scrolling, the damage rules and the drop roll. Some tests build
 * game classes directly by reflection through create, apart from any scene. The rest use the
 * shared game that startTheGame starts once: each calls newGame first, and where it calls pools by
 * hand it pauses and resumes in a finally block.
 */
package com.main;

import static com.main.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs: sprites, maps, dialogs, text boxes, damage and props. */
public class RulesTest {
    @BeforeClass
    public static void startTheGame() {
        start();
    }

    /**
     * Builds a game class with the first public constructor whose parameter count matches args.
     * Only the count is compared, so with two constructors of the same count the one that
     * getConstructors lists first is used. A constructor that throws surfaces as an AssertionError
     * carrying the thrown cause.
     */
    private static Object create(String className, Object... args) {
        for (Constructor<?> constructor : gameClass(className).getConstructors()) {
            if (constructor.getParameterCount() == args.length) {
                try {
                    return constructor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e.getCause());
                }
            }
        }
        throw new AssertionError("no constructor");
    }

    /**
     * Calls a method and narrows its Number result to int, so byte, short and int returns compare
     * alike.
     */
    private static int number(Object target, String method, Object... args) {
        return ((Number) call(target, method, args)).intValue();
    }

    /**
     * Calls the static Sprite.collides, passing the two rect indexes as bytes.
     */
    private static boolean collides(Object a, int ia, Object b, int ib) {
        return (Boolean) call(gameClass("unnamed.Sprite"), "collides", a, (byte) ia, b, (byte) ib);
    }

    @Test
    public void aSpriteReadsItsFramesRectsAndAnimationsAndPlacesThemAtItsPosition() {
        Object enemy = create("unnamed.Sprite", "/NPC/enemy5.sprite", "/NPC/enemy5.png");
        // Placed at 100, 50 and moved by -10, 5, the sprite sits at 90, 55; a width of 16 gives
        // centre x 90 + 8 = 98, and centre y 63 implies a height of 16 as well.
        call(enemy, "setPosition", 100, 50);
        call(enemy, "moveBy", -10, 5);
        assertEquals(90, number(enemy, "getX"));
        assertEquals(16, number(enemy, "getWidth"));
        assertEquals(98, number(enemy, "getCenterX"));
        assertEquals(63, number(enemy, "getCenterY"));
        call(enemy, "setAnimation", (byte) 23);
        assertEquals(23, number(enemy, "getAnimation"));
        assertEquals(4, number(enemy, "getFrameCount"));
        assertEquals("a frame without shot points", 2, number(enemy, "getRectCount"));
        // Rect 1 of frame 0 in animation 23 lies at 88, 53, offset -2, -2 from the sprite's 90,
        // 55, so rects follow the sprite's position.
        assertEquals(88, number(enemy, "getRectX", 1));
        assertEquals(53, number(enemy, "getRectY", 1));
        assertEquals(20, number(enemy, "getRectHeight", 1));
        // Two steps reach frame 2, which holds two more rects, the shot points; the fourth rect is
        // at x 102, 12 right of the sprite.
        call(enemy, "nextFrame");
        call(enemy, "nextFrame");
        assertEquals(2, number(enemy, "getFrame"));
        assertEquals("the firing frame has both shot points", 4, number(enemy, "getRectCount"));
        assertEquals(102, number(enemy, "getRectX", 3));
        // Animation 23 has four frames, so two more steps from frame 2 wrap round to frame 0.
        call(enemy, "nextFrame");
        call(enemy, "nextFrame");
        assertEquals("the animation loops", 0, number(enemy, "getFrame"));
        call(enemy, "nextFrame");
        // With animating off, nextFrame leaves the frame at 1.
        call(enemy, "setAnimating", false);
        call(enemy, "nextFrame");
        assertEquals("held", 1, number(enemy, "getFrame"));
        call(enemy, "setAnimation", (byte) 2);
        assertEquals("a new animation starts at its first frame", 0, number(enemy, "getFrame"));
    }

    @Test
    public void spritesCollideWhereTheirRectsOverlapAndOnlyWhenActive() {
        Object a = create("unnamed.Sprite", "/object.sprite", "/object.png");
        Object b = create("unnamed.Sprite", "/object.sprite", "/object.png");
        // The numbers imply that rect 0 of object.sprite is 12 by 12 from the sprite's corner. An
        // offset of 11, 11 overlaps by one pixel, 12, 0 only shares an edge, and b at 0, -12
        // touches a's top edge, so only the first case collides.
        call(a, "setPosition", 0, 0);
        call(b, "setPosition", 11, 11);
        assertTrue(collides(a, 0, b, 0));
        call(b, "setPosition", 12, 0);
        assertFalse("rects that only touch", collides(a, 0, b, 0));
        call(b, "setPosition", 0, -12);
        assertFalse(collides(b, 0, a, 0));
        call(b, "setPosition", 5, 5);
        // b at 5, 5 lies well inside a, yet turning b inactive makes the check false.
        call(b, "setActive", false);
        assertFalse("an inactive sprite collides with nothing", collides(a, 0, b, 0));
    }

    @Test
    public void aMapLoadsItsLayersAndItsWallsStopMoves() {
        Object map = create("unnamed.TileMap", "/map/map1");
        // tiles is indexed [layer][column][row]: 2 layers, and layer 1 has 37 columns of 21 rows.
        // In layer 1, 0 is wall, -1 open ground, -9 the exit with the tip and 2 a talk trigger.
        int[][][] tiles = (int[][][]) get(map, "tiles");
        assertEquals(2, tiles.length);
        assertEquals(37, tiles[1].length);
        assertEquals(21, tiles[1][0].length);
        assertEquals("a wall round the edge", 0, tiles[1][0][8]);
        assertEquals("open ground", -1, tiles[1][5][8]);
        assertEquals("the exit with the tip", -9, tiles[1][35][19]);
        assertEquals("the talk trigger", 2, tiles[1][5][12]);
        assertEquals(16, integer(map, "tileWidth"));

        newGame();
        Object world = get(midlet, "worldMap");
        // canMove takes column, row and direction. From these cases, 2 steps left (1, 8 runs into
        // column 0, 2, 8 does not) and 3 steps right (34, 19 may enter the exit, 35, 19 runs into
        // column 36).
        assertFalse((Boolean) call(world, "canMove", 1, 8, 2));
        assertTrue((Boolean) call(world, "canMove", 2, 8, 2));
        assertFalse("tiles past the edge count as the edge", (Boolean) call(world, "canMove", -4, 8, 2));
        assertFalse((Boolean) call(world, "canMove", 35, 19, 3));
        assertTrue((Boolean) call(world, "canMove", 34, 19, 3));
        ((int[][][]) get(world, "map.tiles"))[1][6][8] = 1;
        assertFalse("tile 1 is a wall too", (Boolean) call(world, "canMove", 5, 8, 3));
    }

    @Test
    public void aDialogTakesItsPortraitFromTheSpeakerAndPagesLongLinesBeforeTheNext() {
        // a box one row high and half as wide as the first line, in the font the box measures with
        String first = ((String[]) call(gameClass("unnamed.LineReader"), "readLines", "/talk/talk1.txt"))[0];
        // The box is as wide as half the first line, measured in the box's own font, and one line
        // high, so the first line cannot fit on one page.
        Font font = (Font) globals("font");
        Object dialog = create("unnamed.DialogBox", "/talk/talk1.txt", 0, 0, font.stringWidth(first) / 2, font.getHeight());
        assertEquals("索 on the first line", 0, integer(dialog, "speaker"));
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        call(dialog, "draw", g);
        int pages = 1;
        while (integer(dialog, "textIndex") == 0) {
            call(dialog, "advance");
            call(dialog, "draw", g);
            pages++;
        }
        assertTrue("the first line takes more than one page of a narrow box", pages > 2);
        assertEquals("教 speaks the second line", 1, integer(dialog, "speaker"));
        for (int line = 1; line < 5; line++) {
            call(dialog, "advance");
            call(dialog, "draw", g);
            while (integer(dialog, "scrollOffset") > 0) {
                call(dialog, "advance");
                call(dialog, "draw", g);
            }
        }
        assertTrue((Boolean) get(dialog, "finished"));
    }

    @Test
    public void aTextBoxScrollsOnlyWhileItsTextRunsPastIt() {
        // Thirty copies of one short line go into a box 100 pixels high, far more than fit.
        String[] lines = new String[30];
        java.util.Arrays.fill(lines, "一行");
        Object box = create("unnamed.ScrollableTextBox", lines, 10, 20, 220, 100);
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        call(box, "render", g);
        // Key 2 scrolls up and DOWN scrolls down; at the top, key 2 leaves the offset at 0.
        call(box, "scrollByKey", (int) '2');
        assertEquals("not above the top", 0, integer(box, "scrollOffset"));
        for (int i = 0; i < 40; i++) {
            call(box, "scrollByKey", DOWN);
            call(box, "render", g);
        }
        int bottom = integer(box, "scrollOffset");
        // rows is how many whole lines fit in 100 pixels. With a 16-pixel font, rows is 100 / 16 =
        // 6 and the lowest offset is 30 - 6 = 24; the 40 DOWN presses are more than enough to
        // reach it.
        int rows = 100 / ((Font) globals("font")).getHeight();
        assertEquals("down stops once the last line has come into the box", lines.length - rows, bottom);
        call(box, "scrollByKey", (int) '2');
        assertEquals(bottom - 1, integer(box, "scrollOffset"));

        Object shortBox = create("unnamed.ScrollableTextBox", new String[]{"一行"}, 10, 20, 220, 100);
        call(shortBox, "render", g);
        // A single line fits in the box, so key 8 leaves the offset at 0.
        call(shortBox, "scrollByKey", (int) '8');
        assertEquals(0, integer(shortBox, "scrollOffset"));
    }

    @Test
    public void shotsTakeHitPointsByWeaponAndLevelAndHurtOnlyAnIdleEnemy() {
        newGame();
        pause();
        try {
            Object pool = get(midlet, "hero.shots");
            Object enemy = get(midlet, "enemies.enemies.0");
            set(enemy, "hp", 100);
            set(enemy, "state", 2);
            setGlobal("weapon", 2);
            // damageEnemy(0) hits enemy 0 with the current weapon at its entry in weaponLevels.
            // Weapon 2 takes 10 both at level 2 and at level 3, so hp goes 100, 90, 80, and state
            // 2, attacking, is left as it is.
            call(pool, "damageEnemy", 0);
            assertEquals("the third weapon at level 2", 90, integer(enemy, "hp"));
            ((int[]) globals("weaponLevels"))[2] = 3;
            call(pool, "damageEnemy", 0);
            assertEquals("the third weapon at level 3", 80, integer(enemy, "hp"));
            assertEquals("an attacking enemy goes on attacking", 2, integer(enemy, "state"));
            setGlobal("weapon", 0);
            ((int[]) globals("weaponLevels"))[0] = 0;
            set(enemy, "state", 1);
            // Weapon 0 at level 0 takes 1 hp, leaving 79, and turns the enemy in state 1 into
            // state 4.
            call(pool, "damageEnemy", 0);
            assertEquals(79, integer(enemy, "hp"));
            assertEquals(4, integer(enemy, "state"));
        } finally {
            resume();
        }
    }

    @Test
    public void enemyHitsTakeTheirTypesDamageExceptWhileThePlayerUsesAProp() {
        newGame();
        pause();
        try {
            Object shotManager = get(midlet, "enemies.shots");
            int[][] stats = (int[][]) get(gameClass("unnamed.StageData"), "enemyStats");
            // hitPlayer(0) takes enemyStats[0][1] from the starting 325 and sets hero.hurt; once
            // hero.healing is true, a second hit takes nothing.
            call(shotManager, "hitPlayer", 0);
            assertEquals(325 - stats[0][1], global("playerHp"));
            assertTrue((Boolean) get(midlet, "hero.hurt"));
            set(midlet, "hero.healing", true);
            call(shotManager, "hitPlayer", 0);
            assertEquals(325 - stats[0][1], global("playerHp"));
        } finally {
            resume();
        }
    }

    @Test
    public void healingStopsAtTheMaximum() {
        newGame();
        // From 300, one heal stops at 325 rather than 350; the second press finds no prop and
        // leaves hp at 325.
        setGlobal("playerHp", 300);
        press('0');
        assertEquals(325, global("playerHp"));
        press('0');
        assertEquals("the prop is spent", 325, global("playerHp"));
    }

    @Test
    public void aDeadEnemyRollsForADropOnce() {
        // trySpawn may or may not drop, so the test makes 50 fresh Spawners, each built with the
        // midlet and the loaded object image. Each roll ends either with no drop (propType -1, not
        // triggered) or with one of the pairs 2/1, 4/0 or 5/2.
        for (int roll = 0; roll < 50; roll++) {
            Object drop = create("unnamed.Spawner", midlet, call(gameClass("unnamed.Globals"), "loadImage", "object"));
            call(drop, "trySpawn", 30, 40);
            int type = integer(drop, "propType");
            boolean triggered = (Boolean) get(drop, "triggered");
            assertEquals(type != -1, triggered);
            assertTrue(type == -1 || type == 2 && integer(drop, "variant") == 1 || type == 4 && integer(drop, "variant") == 0
                    || type == 5 && integer(drop, "variant") == 2);
            if (triggered) {
                // A second trySpawn on a triggered drop must leave its x and propType unchanged.
                call(drop, "trySpawn", 50, 60);
                assertEquals("a drop stays where it fell", 30, integer(drop, "x"));
                assertEquals(type, integer(drop, "propType"));
            }
        }
    }

    @Test
    public void anEnemyInTheWayStopsThePlayer() {
        newGame();
        Object blocker = get(midlet, "enemies.enemies.0");
        // Enemy 0 stands at 7, 7 with a huge cooldown so it does not attack; walking right must
        // stop the player short of column 7.
        place(blocker, 7, 7);
        set(blocker, "cooldown", 100000);
        hold(RIGHT, 600);
        assertTrue("the player stopped before the enemy", integer(midlet, "hero.tileX") < 7);
    }
}
