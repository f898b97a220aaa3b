/*
 * Runs all enemies of one stage. It builds their sprites from the stage table, walks state-0
 * enemies toward the hero, and drives a per-type state machine through attacking, a reaction
 * animation and dying, then draws enemies with their death effects and item drops. On each update,
 * enemies move, attacks start when cooldowns reach zero, and updateStates picks animations and
 * fires through the BulletManager. After that, drops are collected and the end condition for
 * stages 5, 11 and 16 is tested. render advances every animation frame and paints, and the frame
 * checks made in update depend on those frames. The arrays enemies, deadSprites and drops share
 * one index, so slot i is always the same stage-table row, its death effect and its drop.
 */
package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All per-enemy data lives in parallel arrays filled once by the constructor for a single stage;
 * nothing here rebuilds them for another stage. Enemy states seen in this class are 0 (walking
 * toward the hero), 1 (idle), 2 (attacking), 3 (dying), 4 (a reaction animation that ends in 1 or
 * 3 by hp) and 5, which no branch handles.
 */
public final class EnemyManager {
    /**
     * Supplies the hero sprite and tile, the map scroll offsets and canMove checks, the stage
     * number, the locked flag and the title and save actions used at stage end.
     */
    private Midlet game;

    /**
     * Image cache indexed by type id, so all enemies of one type share one loaded image while each
     * keeps its own Sprite and animation position.
     */
    private Image[] enemyImages;
    /**
     * One sprite per stage-table row, in table order; public so outside code can read and change
     * hp, state and position through the same index used by every array here.
     */
    public Sprite[] enemies;
    /**
     * One image shared by every death-effect sprite.
     */
    private Image deadImage;
    /**
     * Death effect for each enemy at the same index; switched on when the enemy enters state 3 and
     * switched off by render after its last frame.
     */
    private Sprite[] deadSprites;
    /**
     * Enemy shots; assigned last in the constructor, so it is still null if loading fails earlier,
     * and update and render test it for null before use.
     */
    private BulletManager shots;
    /**
     * Zero-based index into StageData.stages, one less than the stage number the constructor
     * receives.
     */
    private int stage;
    /**
     * Drop slot for each enemy at the same index; asked to spawn when the enemy dies and collected
     * by the hero in update.
     */
    private Spawner[] drops;
    /**
     * One image shared by every drop sprite.
     */
    private Image objectImage;
    /**
     * Hold the hero's tile coordinates for the movement pass in update; they are written and read
     * only there.
     */
    private int viewTileX;
    private int viewTileY;

    /**
     * Takes a one-based stage number; row i of StageData.stages[stage - 1] describes enemy i as
     * type id, tile x, tile y, and a flag whose value 1 starts the enemy in state 0. Any
     * exception, such as a missing resource or a type id of 16 or more overrunning the image
     * cache, is printed and swallowed. Fields not yet assigned then stay null; a failure inside
     * the loop, for example, skips initEnemies, placeEnemies and the creation of shots.
     */
    public EnemyManager(Midlet midlet, int stage) {
        try {
            this.game = midlet;
            // Example: stage 5 reads StageData.stages[4].
            this.stage = stage - 1;
            enemies = new Sprite[StageData.stages[this.stage].length];
            // These three stage numbers get the end-of-stage handling at the bottom of update;
            // setting locked here makes the first clear there show the title rather than save.
            if (stage == 5 || stage == 11 || stage == 16) {
                game.locked = true;
            }
            objectImage = Globals.loadImage("object");
            // Sized like enemies so drop i always belongs to enemy i.
            drops = new Spawner[enemies.length];
            deadImage = Globals.loadImage("bullet/dead");
            // Sized from the same table row count as enemies, one effect per enemy.
            deadSprites = new Sprite[StageData.stages[this.stage].length];
            // one image slot per enemy type, loaded on first use
            enemyImages = new Image[16];

            for (int i = 0; i < enemies.length; ++i) {
                // Type ids index a 16-slot cache, so a row must hold a type from 0 to 15; only the
                // first enemy of each type triggers a load.
                if (enemyImages[StageData.stages[this.stage][i][0]] == null) {
                    enemyImages[StageData.stages[this.stage][i][0]] = Globals.loadImage("NPC/enemy" + StageData.stages[this.stage][i][0]);
                }

                // Animation data comes from a per-type .sprite resource while the image is the
                // shared cached one, so two enemies of one type animate independently.
                enemies[i] = new Sprite("/NPC/enemy" + StageData.stages[this.stage][i][0] + ".sprite", enemyImages[StageData.stages[this.stage][i][0]]);
                deadSprites[i] = new Sprite("/bullet/dead.sprite", deadImage);
                // typeId selects every per-type switch in this class and the row of
                // StageData.enemyStats used for hp.
                enemies[i].typeId = StageData.stages[this.stage][i][0];
                // Each enemy gets its own drop slot, all drawing from the shared objectImage.
                drops[i] = new Spawner(midlet, objectImage);
            }

            // placeEnemies only positions sprites that are inactive, which initEnemies guarantees
            // by deactivating every enemy first, so this order must be kept.
            initEnemies();
            placeEnemies();
            // Built after the enemy arrays; its fire and hitPlayer calls take an enemy index into
            // them.
            shots = new BulletManager(midlet);
        } catch (Exception ex) {
            // Only a message is printed; construction simply ends at the failing step.
            System.out.println("====" + ex);
        }
    }

    /**
     * Resets every enemy to its starting values: inactive, full hp from column 0 of
     * StageData.enemyStats for its type, a cooldown of 25 updates and a start state. Row flag 1
     * gives state 0 and an aggroRange from Globals.randomInt(5, 9), the tile distance at which
     * update stops walking the enemy toward the hero; any other flag starts it idle in state 1.
     */
    private void initEnemies() {
        for (int i = 0; i < enemies.length; ++i) {
            enemies[i].setActive(false);
            enemies[i].hp = StageData.enemyStats[enemies[i].typeId][0];
            if (StageData.stages[stage][i][3] == 1) {
                enemies[i].state = 0;
                enemies[i].aggroRange = Globals.randomInt(5, 9);
            } else {
                enemies[i].state = 1;
            }

            // Any death effect left from earlier is cleared as well.
            deadSprites[i].setActive(false);
            // Every type gets 25. update checks for cooldown 0 before it decrements, so counting
            // from 25 the first attack starts on the 26th call to update.
            enemies[i].cooldownMax = 25;
            enemies[i].cooldown = enemies[i].cooldownMax;
        }

    }

    /**
     * Puts every inactive enemy on its table tile and revives it with full hp, a full cooldown and
     * animation 0. Tiles are 16 pixels, so a row with tile (3, 7) gives world pixel (48, 112); the
     * on-screen position adds the map scroll offsets to that.
     */
    private void placeEnemies() {
        for (int i = 0; i < enemies.length; ++i) {
            if (!enemies[i].isActive()) {
                // pixelX and pixelY are world pixels, and tileX and tileY mirror them divided by
                // 16, the same relation update keeps after each step.
                enemies[i].pixelX = StageData.stages[stage][i][1] << 4;
                enemies[i].pixelY = StageData.stages[stage][i][2] << 4;
                enemies[i].tileX = StageData.stages[stage][i][1];
                enemies[i].tileY = StageData.stages[stage][i][2];
                // Screen position is the scroll offset plus the world pixel; render repeats this
                // on every frame so the sprite stays fixed to the scrolling map.
                enemies[i].setPosition(game.worldMap.scrollX + enemies[i].pixelX, game.worldMap.scrollY + enemies[i].pixelY);
                enemies[i].hp = StageData.enemyStats[enemies[i].typeId][0];
                enemies[i].cooldown = enemies[i].cooldownMax;
                enemies[i].setAnimation((byte) 0);
                // Activating last means this loop never revisits an enemy it has just placed.
                enemies[i].setActive(true);
            }
        }

    }

    /**
     * Sets aimDirection on every enemy, not just one, from the hero's center relative to that
     * enemy's center. The codes match the facing values used by the walk in update: 0 is hero at
     * larger Y, 1 at smaller Y, 2 at smaller X, 3 at larger X. 4 and 6 are the smaller-X and
     * larger-X diagonals on the larger-Y side, and 5 and 7 are the smaller-X and larger-X
     * diagonals on the smaller-Y side. Integer division truncates toward zero, so the ratios are
     * coarse.
     */
    private void aimEnemies() {
        for (int i = 0; i < enemies.length; ++i) {
            // Hero at larger Y, so dy is positive and each ratio takes the sign of dx. With dy =
            // 10: dx = -30 gives -3, code 2; dx = -10 gives -20 / 10 = -2, code 4; dx = 0 gives
            // code 0; dx = 7 gives 14 / 10 = 1, code 6; dx = 30 gives 60 / 10 = 6, code 3.
            if (game.hero.playerSprite.getCenterY() > enemies[i].getCenterY()) {
                if ((game.hero.playerSprite.getCenterX() - enemies[i].getCenterX())
                        / (game.hero.playerSprite.getCenterY() - enemies[i].getCenterY())
                        < -2) {
                    enemies[i].aimDirection = 2;
                } else if ((game.hero.playerSprite.getCenterX() - enemies[i].getCenterX() << 1)
                        / (game.hero.playerSprite.getCenterY() - enemies[i].getCenterY())
                        < -1) {
                    enemies[i].aimDirection = 4;
                } else if ((game.hero.playerSprite.getCenterX() - enemies[i].getCenterX() << 1)
                        / (game.hero.playerSprite.getCenterY() - enemies[i].getCenterY())
                        < 1) {
                    enemies[i].aimDirection = 0;
                } else if ((game.hero.playerSprite.getCenterX() - enemies[i].getCenterX() << 1)
                        / (game.hero.playerSprite.getCenterY() - enemies[i].getCenterY())
                        < 2) {
                    enemies[i].aimDirection = 6;
                } else {
                    enemies[i].aimDirection = 3;
                }
            } else if (game.hero.playerSprite.getCenterY() == enemies[i].getCenterY()) {
                if (game.hero.playerSprite.getCenterX() > enemies[i].getCenterX()) {
                    enemies[i].aimDirection = 3;
                } else {
                    enemies[i].aimDirection = 2;
                }
            } else if (game.hero.playerSprite.getCenterY() < enemies[i].getCenterY()) {
                if ((game.hero.playerSprite.getCenterX() - enemies[i].getCenterX())
                        / (game.hero.playerSprite.getCenterY() - enemies[i].getCenterY())
                        < -2) {
                    enemies[i].aimDirection = 3;
                } else if ((game.hero.playerSprite.getCenterX() - enemies[i].getCenterX() << 1)
                        / (game.hero.playerSprite.getCenterY() - enemies[i].getCenterY())
                        < -1) {
                    enemies[i].aimDirection = 7;
                } else if ((game.hero.playerSprite.getCenterX() - enemies[i].getCenterX() << 1)
                        / (game.hero.playerSprite.getCenterY() - enemies[i].getCenterY())
                        < 1) {
                    enemies[i].aimDirection = 1;
                } else if ((game.hero.playerSprite.getCenterX() - enemies[i].getCenterX() << 1)
                        / (game.hero.playerSprite.getCenterY() - enemies[i].getCenterY())
                        < 2) {
                    enemies[i].aimDirection = 5;
                } else {
                    enemies[i].aimDirection = 2;
                }
            }
        }

    }

    /**
     * Per-update animation and action step for each enemy by type and state. update calls it after
     * its own state changes, and this method in turn changes state at the last frame of some
     * animations. A typical type handles state 2 with a direction-dependent attack animation and a
     * shots.fire(i) call on each update whose frame has more than two collision rectangles; at the
     * animation's last frame it returns to idle with a full cooldown. State 3 swaps the enemy for
     * its death effect and asks the drop slot to spawn, and state 4 shows the reaction animation.
     * Every setAnimation is guarded so it runs only when the animation actually changes.
     */
    private void updateStates() {
        for (int i = 0; i < enemies.length; ++i) {
            switch (enemies[i].typeId) {
                case 0:
                    switch (enemies[i].state) {
                        case 1:
                        default:
                            break;
                        case 2:
                            // aimEnemies recomputes aimDirection for all enemies, so it runs once
                            // per attacking enemy per update; only enemy i's value is read here.
                            aimEnemies();
                            // Type 0 has four attack animations: codes 0 and 6 share one, 1 and 5
                            // another, 2 and 4 a third and 3 and 7 the last, so every diagonal
                            // reuses a straight direction's animation.
                            switch (enemies[i].aimDirection) {
                                case 0:
                                case 6:
                                    if (enemies[i].getAnimation() != 1) {
                                        enemies[i].setAnimation((byte) 1);
                                    }
                                    break;
                                case 1:
                                case 5:
                                    if (enemies[i].getAnimation() != 4) {
                                        enemies[i].setAnimation((byte) 4);
                                    }
                                    break;
                                case 2:
                                case 4:
                                    if (enemies[i].getAnimation() != 2) {
                                        enemies[i].setAnimation((byte) 2);
                                    }
                                    break;
                                case 3:
                                case 7:
                                    if (enemies[i].getAnimation() != 3) {
                                        enemies[i].setAnimation((byte) 3);
                                    }
                            }

                            // Frames with more than two collision rectangles are the firing
                            // frames; a shot goes out on every update spent on such a frame.
                            if (enemies[i].getRectCount() > 2) {
                                shots.fire(i);
                            }

                            // Last frame of the attack: back to idle with a full cooldown, so
                            // update starts the next attack once it has counted cooldown down to 0
                            // again.
                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                enemies[i].state = 1;
                                enemies[i].cooldown = enemies[i].cooldownMax;
                            }
                            break;
                        // The first pass swaps the enemy for its death effect and moves it to
                        // state 5, which has no case anywhere in this class, so the death sequence
                        // runs once.
                        case 3:
                            if (!deadSprites[i].isActive()) {
                                deadSprites[i].setAnimation((byte) 0);
                                deadSprites[i].setActive(true);
                                enemies[i].setActive(false);
                                enemies[i].state = 5;
                            }

                            // trySpawn gets the enemy's world center, screen center minus scroll;
                            // with a screen center of (100, 60) and scroll (-32, 0) it gets (132,
                            // 60). render later draws the drop at scroll plus spawner.x and
                            // spawner.y.
                            drops[i].trySpawn(-game.worldMap.scrollX + enemies[i].getCenterX(), -game.worldMap.scrollY + enemies[i].getCenterY());
                            break;
                        // Reaction animation 7; update's type 0 branch waits for its last frame
                        // before leaving state 4.
                        case 4:
                            if (enemies[i].getAnimation() != 7) {
                                enemies[i].setAnimation((byte) 7);
                            }
                    }
                    break;
                // Same flow as type 0 with its own animation numbers: 5, 8, 10 and 11 for the
                // attack directions and 15 for the reaction, which update's type 1 branch checks
                // when leaving state 4.
                case 1:
                    switch (enemies[i].state) {
                        case 1:
                        default:
                            break;
                        case 2:
                            aimEnemies();
                            switch (enemies[i].aimDirection) {
                                case 0:
                                case 6:
                                    if (enemies[i].getAnimation() != 5) {
                                        enemies[i].setAnimation((byte) 5);
                                    }
                                    break;
                                case 1:
                                case 5:
                                    if (enemies[i].getAnimation() != 8) {
                                        enemies[i].setAnimation((byte) 8);
                                    }
                                    break;
                                case 2:
                                case 4:
                                    if (enemies[i].getAnimation() != 10) {
                                        enemies[i].setAnimation((byte) 10);
                                    }
                                    break;
                                case 3:
                                case 7:
                                    if (enemies[i].getAnimation() != 11) {
                                        enemies[i].setAnimation((byte) 11);
                                    }
                            }

                            if (enemies[i].getRectCount() > 2) {
                                shots.fire(i);
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                enemies[i].state = 1;
                                enemies[i].cooldown = enemies[i].cooldownMax;
                            }
                            break;
                        case 3:
                            if (!deadSprites[i].isActive()) {
                                deadSprites[i].setAnimation((byte) 0);
                                deadSprites[i].setActive(true);
                                enemies[i].setActive(false);
                                enemies[i].state = 5;
                            }

                            drops[i].trySpawn(-game.worldMap.scrollX + enemies[i].getCenterX(), -game.worldMap.scrollY + enemies[i].getCenterY());
                            break;
                        case 4:
                            if (enemies[i].getAnimation() != 15) {
                                enemies[i].setAnimation((byte) 15);
                            }
                    }
                    break;
                // Type 2 also turns toward the hero while idle in state 1, but it only has
                // animations for codes 0, 4 and 6, the directions with the hero at larger Y; any
                // other code keeps the animation already showing.
                case 2:
                    switch (enemies[i].state) {
                        case 1:
                            aimEnemies();
                            switch (enemies[i].aimDirection) {
                                case 0:
                                    if (enemies[i].getAnimation() != 3) {
                                        enemies[i].setAnimation((byte) 3);
                                    }
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 5:
                                case 7:
                                default:
                                    break;
                                case 4:
                                    if (enemies[i].getAnimation() != 1) {
                                        enemies[i].setAnimation((byte) 1);
                                    }
                                    break;
                                case 6:
                                    if (enemies[i].getAnimation() != 5) {
                                        enemies[i].setAnimation((byte) 5);
                                    }
                            }
                            break;
                        // Attack uses animations 8, 6 and 10 for codes 0, 4 and 6; for other codes
                        // the current animation stays while the rectangle check still fires.
                        case 2:
                            aimEnemies();
                            switch (enemies[i].aimDirection) {
                                case 0:
                                    if (enemies[i].getAnimation() != 8) {
                                        enemies[i].setAnimation((byte) 8);
                                    }
                                    break;
                                case 4:
                                    if (enemies[i].getAnimation() != 6) {
                                        enemies[i].setAnimation((byte) 6);
                                    }
                                    break;
                                case 6:
                                    if (enemies[i].getAnimation() != 10) {
                                        enemies[i].setAnimation((byte) 10);
                                    }
                            }

                            if (enemies[i].getRectCount() > 2) {
                                shots.fire(i);
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                enemies[i].state = 1;
                                enemies[i].cooldown = enemies[i].cooldownMax;
                            }
                            break;
                        // Statement order differs from type 0, but the result is the same: enemy
                        // off, death effect on, state 5.
                        case 3:
                            if (!deadSprites[i].isActive()) {
                                enemies[i].setActive(false);
                                enemies[i].state = 5;
                                deadSprites[i].setAnimation((byte) 0);
                                deadSprites[i].setActive(true);
                                enemies[i].state = 5;
                            }

                            drops[i].trySpawn(-game.worldMap.scrollX + enemies[i].getCenterX(), -game.worldMap.scrollY + enemies[i].getCenterY());
                            break;
                        // The reaction uses animation 0, the same one update shows for idle;
                        // update treats the last frame of animation 0 in state 4 as the reaction's
                        // end.
                        case 4:
                            if (enemies[i].getAnimation() != 0) {
                                enemies[i].setAnimation((byte) 0);
                            }
                    }
                    break;
                // Type 3 differs in two ways. A finished attack returns it to state 0, so it walks
                // toward the hero again. Its reaction animation (7, 6, 4 or 5) follows
                // aimDirection.
                case 3:
                    switch (enemies[i].state) {
                        case 1:
                        default:
                            break;
                        case 2:
                            aimEnemies();
                            switch (enemies[i].aimDirection) {
                                case 0:
                                case 6:
                                    if (enemies[i].getAnimation() != 11) {
                                        enemies[i].setAnimation((byte) 11);
                                    }
                                    break;
                                case 1:
                                case 5:
                                    if (enemies[i].getAnimation() != 10) {
                                        enemies[i].setAnimation((byte) 10);
                                    }
                                    break;
                                case 2:
                                case 4:
                                    if (enemies[i].getAnimation() != 8) {
                                        enemies[i].setAnimation((byte) 8);
                                    }
                                    break;
                                case 3:
                                case 7:
                                    if (enemies[i].getAnimation() != 9) {
                                        enemies[i].setAnimation((byte) 9);
                                    }
                            }

                            if (enemies[i].getRectCount() > 2) {
                                shots.fire(i);
                            }

                            // State 0 rather than 1, so the movement pass in update walks this
                            // enemy again while its cooldown runs down.
                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                enemies[i].state = 0;
                                enemies[i].cooldown = enemies[i].cooldownMax;
                            }
                            break;
                        case 3:
                            if (!deadSprites[i].isActive()) {
                                deadSprites[i].setAnimation((byte) 0);
                                deadSprites[i].setActive(true);
                                enemies[i].setActive(false);
                                enemies[i].state = 5;
                            }

                            drops[i].trySpawn(-game.worldMap.scrollX + enemies[i].getCenterX(), -game.worldMap.scrollY + enemies[i].getCenterY());
                            break;
                        case 4:
                            // aimDirection here is whatever the last aimEnemies call left, and
                            // that may have come from another enemy's attack in this same update,
                            // since that call updates every enemy.
                            switch (enemies[i].aimDirection) {
                                case 0:
                                case 6:
                                    if (enemies[i].getAnimation() != 7) {
                                        enemies[i].setAnimation((byte) 7);
                                    }
                                    break;
                                case 1:
                                case 5:
                                    if (enemies[i].getAnimation() != 6) {
                                        enemies[i].setAnimation((byte) 6);
                                    }
                                    break;
                                case 2:
                                case 4:
                                    if (enemies[i].getAnimation() != 4) {
                                        enemies[i].setAnimation((byte) 4);
                                    }
                                    break;
                                case 3:
                                case 7:
                                    if (enemies[i].getAnimation() != 5) {
                                        enemies[i].setAnimation((byte) 5);
                                    }
                            }
                    }
                    break;
                // Type 4 never calls fire. During attack animation 2 it damages the hero through
                // shots.hitPlayer when its rectangle 2 overlaps the hero's rectangle 0.
                case 4:
                    switch (enemies[i].state) {
                        case 1:
                            if (enemies[i].getAnimation() != 0) {
                                enemies[i].setAnimation((byte) 0);
                            }
                            break;
                        case 2:
                            if (enemies[i].getAnimation() != 2) {
                                enemies[i].setAnimation((byte) 2);
                            }

                            // The hero must have at least one rectangle before rectangle 0 is
                            // tested. The test repeats on every qualifying frame, so one long
                            // overlap can call hitPlayer on several updates.
                            if (enemies[i].getRectCount() > 2
                                    && game.hero.playerSprite.getRectCount() > 0
                                    && Sprite.collides(enemies[i], (byte) 2, game.hero.playerSprite, (byte) 0)) {
                                shots.hitPlayer(i);
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                enemies[i].state = 1;
                                enemies[i].cooldown = enemies[i].cooldownMax;
                            }
                            break;
                        case 3:
                            if (!deadSprites[i].isActive()) {
                                deadSprites[i].setAnimation((byte) 0);
                                deadSprites[i].setActive(true);
                                enemies[i].state = 5;
                                enemies[i].setActive(false);
                            }

                            drops[i].trySpawn(-game.worldMap.scrollX + enemies[i].getCenterX(), -game.worldMap.scrollY + enemies[i].getCenterY());
                            break;
                        case 4:
                            if (enemies[i].getAnimation() != 1) {
                                enemies[i].setAnimation((byte) 1);
                            }
                    }
                    break;
                // Type 5 has a separate animation for each of the eight aim codes in every mode:
                // idle 0 to 7, attack 8 to 15 and reaction 16 to 23. Within each group the numbers
                // do not follow code order; code 6, for instance, shows idle 7, attack 15 and
                // reaction 22.
                case 5:
                    switch (enemies[i].state) {
                        case 1:
                            aimEnemies();
                            switch (enemies[i].aimDirection) {
                                case 0:
                                    if (enemies[i].getAnimation() != 0) {
                                        enemies[i].setAnimation((byte) 0);
                                    }
                                    break;
                                case 1:
                                    if (enemies[i].getAnimation() != 1) {
                                        enemies[i].setAnimation((byte) 1);
                                    }
                                    break;
                                case 2:
                                    if (enemies[i].getAnimation() != 2) {
                                        enemies[i].setAnimation((byte) 2);
                                    }
                                    break;
                                case 3:
                                    if (enemies[i].getAnimation() != 3) {
                                        enemies[i].setAnimation((byte) 3);
                                    }
                                    break;
                                case 4:
                                    if (enemies[i].getAnimation() != 4) {
                                        enemies[i].setAnimation((byte) 4);
                                    }
                                    break;
                                case 5:
                                    if (enemies[i].getAnimation() != 5) {
                                        enemies[i].setAnimation((byte) 5);
                                    }
                                    break;
                                case 6:
                                    if (enemies[i].getAnimation() != 7) {
                                        enemies[i].setAnimation((byte) 7);
                                    }
                                    break;
                                case 7:
                                    if (enemies[i].getAnimation() != 6) {
                                        enemies[i].setAnimation((byte) 6);
                                    }
                            }
                            break;
                        case 2:
                            aimEnemies();
                            switch (enemies[i].aimDirection) {
                                case 0:
                                    if (enemies[i].getAnimation() != 8) {
                                        enemies[i].setAnimation((byte) 8);
                                    }
                                    break;
                                case 1:
                                    if (enemies[i].getAnimation() != 9) {
                                        enemies[i].setAnimation((byte) 9);
                                    }
                                    break;
                                case 2:
                                    if (enemies[i].getAnimation() != 10) {
                                        enemies[i].setAnimation((byte) 10);
                                    }
                                    break;
                                case 3:
                                    if (enemies[i].getAnimation() != 11) {
                                        enemies[i].setAnimation((byte) 11);
                                    }
                                    break;
                                case 4:
                                    if (enemies[i].getAnimation() != 12) {
                                        enemies[i].setAnimation((byte) 12);
                                    }
                                    break;
                                case 5:
                                    if (enemies[i].getAnimation() != 13) {
                                        enemies[i].setAnimation((byte) 13);
                                    }
                                    break;
                                case 6:
                                    if (enemies[i].getAnimation() != 15) {
                                        enemies[i].setAnimation((byte) 15);
                                    }
                                    break;
                                case 7:
                                    if (enemies[i].getAnimation() != 14) {
                                        enemies[i].setAnimation((byte) 14);
                                    }
                            }

                            if (enemies[i].getRectCount() > 2) {
                                shots.fire(i);
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                enemies[i].state = 1;
                                enemies[i].cooldown = enemies[i].cooldownMax;
                            }
                            break;
                        case 3:
                            if (!deadSprites[i].isActive()) {
                                enemies[i].setActive(false);
                                enemies[i].state = 5;
                                deadSprites[i].setAnimation((byte) 0);
                                deadSprites[i].setActive(true);
                                enemies[i].state = 5;
                            }

                            drops[i].trySpawn(-game.worldMap.scrollX + enemies[i].getCenterX(), -game.worldMap.scrollY + enemies[i].getCenterY());
                            break;
                        case 4:
                            switch (enemies[i].aimDirection) {
                                case 0:
                                    if (enemies[i].getAnimation() != 17) {
                                        enemies[i].setAnimation((byte) 17);
                                    }
                                    break;
                                case 1:
                                    if (enemies[i].getAnimation() != 16) {
                                        enemies[i].setAnimation((byte) 16);
                                    }
                                    break;
                                case 2:
                                    if (enemies[i].getAnimation() != 18) {
                                        enemies[i].setAnimation((byte) 18);
                                    }
                                    break;
                                case 3:
                                    if (enemies[i].getAnimation() != 19) {
                                        enemies[i].setAnimation((byte) 19);
                                    }
                                    break;
                                case 4:
                                    if (enemies[i].getAnimation() != 21) {
                                        enemies[i].setAnimation((byte) 21);
                                    }
                                    break;
                                case 5:
                                    if (enemies[i].getAnimation() != 20) {
                                        enemies[i].setAnimation((byte) 20);
                                    }
                                    break;
                                case 6:
                                    if (enemies[i].getAnimation() != 22) {
                                        enemies[i].setAnimation((byte) 22);
                                    }
                                    break;
                                case 7:
                                    if (enemies[i].getAnimation() != 23) {
                                        enemies[i].setAnimation((byte) 23);
                                    }
                            }
                    }
                    break;
                // Type 6 ignores aim, using attack animation 0 and reaction animation 1. It fires
                // on updates spent on the second-to-last frame and ends on the last; with eight
                // frames it fires on frame 6 and returns to idle at frame 7.
                case 6:
                    switch (enemies[i].state) {
                        case 1:
                        default:
                            break;
                        case 2:
                            if (enemies[i].getAnimation() != 0) {
                                enemies[i].setAnimation((byte) 0);
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 2) {
                                shots.fire(i);
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                enemies[i].state = 1;
                                enemies[i].cooldown = enemies[i].cooldownMax;
                            }
                            break;
                        case 3:
                            if (!deadSprites[i].isActive()) {
                                deadSprites[i].setAnimation((byte) 0);
                                deadSprites[i].setActive(true);
                                enemies[i].setActive(false);
                                enemies[i].state = 5;
                            }

                            drops[i].trySpawn(-game.worldMap.scrollX + enemies[i].getCenterX(), -game.worldMap.scrollY + enemies[i].getCenterY());
                            break;
                        case 4:
                            if (enemies[i].getAnimation() != 1) {
                                enemies[i].setAnimation((byte) 1);
                            }
                    }
                    break;
                // Types 7 to 9 choose their attack from attackPhase, which update steps before
                // each attack. They also end their own reaction here: at the last frame of
                // animation 1 they go idle if hp is above 0 and to dying otherwise.
                case 7:
                    switch (enemies[i].state) {
                        case 1:
                            if (enemies[i].getAnimation() != 0) {
                                enemies[i].setAnimation((byte) 0);
                            }
                            break;
                        case 2:
                            // Phase 0 sweeps: angle is set to 405 when animation 3 begins and
                            // drops by 45 before each fire call, wrapping from 45 to 360.
                            // Successive shots therefore see 360, 315, 270 and so on down to 45,
                            // then 360 again.
                            switch (enemies[i].attackPhase) {
                                case 0:
                                    if (enemies[i].getAnimation() != 3) {
                                        enemies[i].setAnimation((byte) 3);
                                        enemies[i].angle = 405;
                                    }

                                    if (enemies[i].getRectCount() > 2) {
                                        if (enemies[i].angle == 45) {
                                            enemies[i].angle = 360;
                                        } else {
                                            enemies[i].angle -= 45;
                                        }

                                        shots.fire(i);
                                    }
                                    break;
                                case 1:
                                    if (enemies[i].getAnimation() != 2) {
                                        enemies[i].setAnimation((byte) 2);
                                    }

                                    if (enemies[i].getRectCount() > 2) {
                                        shots.fire(i);
                                    }
                                    break;
                                case 2:
                                    if (enemies[i].getAnimation() != 5) {
                                        enemies[i].setAnimation((byte) 5);
                                    }

                                    // This phase alone needs more than three rectangles before
                                    // firing.
                                    if (enemies[i].getRectCount() > 3) {
                                        shots.fire(i);
                                    }
                                    break;
                                // Phase 3 fans: angle resets to 0 when animation 6 begins and
                                // rises by 10 after each fire call, wrapping at 60, so shots see
                                // 0, 10, 20, 30, 40, 50, then 0 again.
                                case 3:
                                    if (enemies[i].getAnimation() != 6) {
                                        enemies[i].setAnimation((byte) 6);
                                        enemies[i].angle = 0;
                                    }

                                    if (enemies[i].getRectCount() > 2) {
                                        shots.fire(i);
                                        enemies[i].angle += 10;
                                        if (enemies[i].angle == 60) {
                                            enemies[i].angle = 0;
                                        }
                                    }
                                    break;
                                case 4:
                                    if (enemies[i].getAnimation() != 4) {
                                        enemies[i].setAnimation((byte) 4);
                                    }

                                    if (enemies[i].getRectCount() > 2) {
                                        shots.fire(i);
                                    }
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                enemies[i].state = 1;
                                enemies[i].cooldown = enemies[i].cooldownMax;
                            }
                            break;
                        // Types 7 to 9 leave state 3 on the first pass whatever the effect is
                        // doing, so trySpawn runs once; their death effect uses animation 1
                        // instead of 0.
                        case 3:
                            enemies[i].setActive(false);
                            enemies[i].state = 5;
                            if (!deadSprites[i].isActive()) {
                                deadSprites[i].setAnimation((byte) 1);
                                deadSprites[i].setActive(true);
                                enemies[i].state = 5;
                            }

                            drops[i].trySpawn(-game.worldMap.scrollX + enemies[i].getCenterX(), -game.worldMap.scrollY + enemies[i].getCenterY());
                            break;
                        case 4:
                            if (enemies[i].getAnimation() != 1) {
                                enemies[i].setAnimation((byte) 1);
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }
                    }
                    break;
                // Type 8 has five attack phases with animations 1, 2, 3, 7 and 5, each firing on
                // frames with more than one rectangle, a lower threshold than types 0 to 3 and 5.
                case 8:
                    switch (enemies[i].state) {
                        case 1:
                            if (enemies[i].getAnimation() != 0) {
                                enemies[i].setAnimation((byte) 0);
                            }
                            break;
                        case 2:
                            switch (enemies[i].attackPhase) {
                                case 0:
                                    if (enemies[i].getAnimation() != 1) {
                                        enemies[i].setAnimation((byte) 1);
                                    }

                                    if (enemies[i].getRectCount() > 1) {
                                        shots.fire(i);
                                    }
                                    break;
                                case 1:
                                    if (enemies[i].getAnimation() != 2) {
                                        enemies[i].setAnimation((byte) 2);
                                    }

                                    if (enemies[i].getRectCount() > 1) {
                                        shots.fire(i);
                                    }
                                    break;
                                case 2:
                                    if (enemies[i].getAnimation() != 3) {
                                        enemies[i].setAnimation((byte) 3);
                                    }

                                    if (enemies[i].getRectCount() > 1) {
                                        shots.fire(i);
                                    }
                                    break;
                                case 3:
                                    if (enemies[i].getAnimation() != 7) {
                                        enemies[i].setAnimation((byte) 7);
                                    }

                                    if (enemies[i].getRectCount() > 1) {
                                        shots.fire(i);
                                    }
                                    break;
                                case 4:
                                    if (enemies[i].getAnimation() != 5) {
                                        enemies[i].setAnimation((byte) 5);
                                    }

                                    if (enemies[i].getRectCount() > 1) {
                                        shots.fire(i);
                                    }
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                enemies[i].state = 1;
                                enemies[i].cooldown = enemies[i].cooldownMax;
                            }
                            break;
                        case 3:
                            enemies[i].setActive(false);
                            enemies[i].state = 5;
                            if (!deadSprites[i].isActive()) {
                                deadSprites[i].setAnimation((byte) 1);
                                deadSprites[i].setActive(true);
                                enemies[i].state = 5;
                            }

                            drops[i].trySpawn(-game.worldMap.scrollX + enemies[i].getCenterX(), -game.worldMap.scrollY + enemies[i].getCenterY());
                            break;
                        case 4:
                            if (enemies[i].getAnimation() != 1) {
                                enemies[i].setAnimation((byte) 1);
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }
                    }
                    break;
                // Type 9 has six phases. Phases 0 and 2 share animation 1 and phases 1 and 3 share
                // animation 2. Phase 4 fires only on frame 14 of animation 5, and phase 5 fires on
                // the second-to-last frame of animation 6.
                case 9:
                    switch (enemies[i].state) {
                        case 1:
                            if (enemies[i].getAnimation() != 0) {
                                enemies[i].setAnimation((byte) 0);
                            }
                            break;
                        case 2:
                            switch (enemies[i].attackPhase) {
                                case 0:
                                    if (enemies[i].getAnimation() != 1) {
                                        enemies[i].setAnimation((byte) 1);
                                    }

                                    if (enemies[i].getRectCount() > 1) {
                                        shots.fire(i);
                                    }
                                    break;
                                case 1:
                                    if (enemies[i].getAnimation() != 2) {
                                        enemies[i].setAnimation((byte) 2);
                                    }

                                    if (enemies[i].getRectCount() > 1) {
                                        shots.fire(i);
                                    }
                                    break;
                                case 2:
                                    if (enemies[i].getAnimation() != 1) {
                                        enemies[i].setAnimation((byte) 1);
                                    }

                                    if (enemies[i].getRectCount() > 1) {
                                        shots.fire(i);
                                    }
                                    break;
                                case 3:
                                    if (enemies[i].getAnimation() != 2) {
                                        enemies[i].setAnimation((byte) 2);
                                    }

                                    if (enemies[i].getRectCount() > 1) {
                                        shots.fire(i);
                                    }
                                    break;
                                case 4:
                                    if (enemies[i].getAnimation() != 5) {
                                        enemies[i].setAnimation((byte) 5);
                                    }

                                    if (enemies[i].getFrame() == 14) {
                                        shots.fire(i);
                                    }
                                    break;
                                case 5:
                                    if (enemies[i].getAnimation() != 6) {
                                        enemies[i].setAnimation((byte) 6);
                                    }

                                    if (enemies[i].getFrame() == enemies[i].getFrameCount() - 2) {
                                        shots.fire(i);
                                    }
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                enemies[i].state = 1;
                                enemies[i].cooldown = enemies[i].cooldownMax;
                            }
                            break;
                        case 3:
                            enemies[i].setActive(false);
                            enemies[i].state = 5;
                            if (!deadSprites[i].isActive()) {
                                deadSprites[i].setAnimation((byte) 1);
                                deadSprites[i].setActive(true);
                                enemies[i].state = 5;
                            }

                            drops[i].trySpawn(-game.worldMap.scrollX + enemies[i].getCenterX(), -game.worldMap.scrollY + enemies[i].getCenterY());
                            break;
                        case 4:
                            if (enemies[i].getAnimation() != 1) {
                                enemies[i].setAnimation((byte) 1);
                            }

                            if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }
                    }
            }
        }

    }

    /**
     * Reports whether an active enemy blocks the direction Player2 reports, using the same 0 to 3
     * codes as facing. The enemy's rectangle 1 must overlap the hero's rectangle 2, and the
     * enemy's center must lie on the side the hero is heading. Heading 2, for example, is blocked
     * by an overlapping enemy with a smaller center X, but not by one on the other side, so the
     * hero can still step away. Any other direction returns false.
     */
    public final boolean isPlayerBlocked() {
        switch (Player2.getCurrentDirection()) {
            case 0:
                for (int i = 0; i < enemies.length; ++i) {
                    // Rectangle counts are checked first so the collision only uses indices the
                    // current frames have: index 1 needs more than 1 enemy rectangle, and index 2
                    // needs more than 2 hero rectangles.
                    if (enemies[i].isActive()
                            && enemies[i].getRectCount() > 1
                            && game.hero.playerSprite.getRectCount() > 2
                            && Sprite.collides(enemies[i], (byte) 1, game.hero.playerSprite, (byte) 2)) {
                        if (enemies[i].getCenterY() > game.hero.playerSprite.getCenterY()) {
                            return true;
                        }
                    }
                }
                break;
            case 1:
                for (int i = 0; i < enemies.length; ++i) {
                    if (enemies[i].isActive()
                            && enemies[i].getRectCount() > 1
                            && game.hero.playerSprite.getRectCount() > 2
                            && Sprite.collides(enemies[i], (byte) 1, game.hero.playerSprite, (byte) 2)) {
                        if (enemies[i].getCenterY() < game.hero.playerSprite.getCenterY()) {
                            return true;
                        }
                    }
                }
                break;
            case 2:
                for (int i = 0; i < enemies.length; ++i) {
                    if (enemies[i].isActive()
                            && enemies[i].getRectCount() > 1
                            && game.hero.playerSprite.getRectCount() > 2
                            && Sprite.collides(enemies[i], (byte) 1, game.hero.playerSprite, (byte) 2)) {
                        if (enemies[i].getCenterX() < game.hero.playerSprite.getCenterX()) {
                            return true;
                        }
                    }
                }
                break;
            case 3:
                for (int i = 0; i < enemies.length; ++i) {
                    if (enemies[i].isActive()
                            && enemies[i].getRectCount() > 1
                            && game.hero.playerSprite.getRectCount() > 2
                            && Sprite.collides(enemies[i], (byte) 1, game.hero.playerSprite, (byte) 2)) {
                        if (enemies[i].getCenterX() > game.hero.playerSprite.getCenterX()) {
                            return true;
                        }
                    }
                }
        }

        return false;
    }

    /**
     * One tick for all enemies, in this order: walk state-0 enemies, make per-type state changes,
     * count cooldowns down, run updateStates, move and check bullets, collect drops, then test the
     * stage end. Positions change only in world pixels here; render turns them into screen
     * positions.
     */
    public final void update() {
        int i;
        // idle enemies near the screen walk toward the hero until within their aggro range
        for (i = 0; i < enemies.length; ++i) {
            viewTileX = game.hero.tileX;
            viewTileY = game.hero.tileY;
            if (i < enemies.length) {
                // Only state-0 enemies inside a window around the hero's tile move. The window
                // reaches (screenWidthUnits >> 4) tiles each way and is shifted one tile toward
                // larger values by the + 1 on both bounds. A width of 176 gives 11, so with the
                // hero on tile 20 the enemy must have tileX from 11 to 31; the vertical bound uses
                // viewHeight the same way.
                if (enemies[i].state == 0
                        && enemies[i].tileX < viewTileX + (Globals.screenWidthUnits >> 4) + 1
                        && enemies[i].tileX > viewTileX - (Globals.screenWidthUnits >> 4) + 1
                        && enemies[i].tileY < viewTileY + (Globals.viewHeight >> 4) + 1
                        && enemies[i].tileY > viewTileY - (Globals.viewHeight >> 4) + 1) {
                    // The horizontal gap is closed first: 5 pixels toward smaller X while more
                    // than aggroRange tiles to the hero's larger-X side, or the reverse. Only when
                    // neither holds is a vertical step tried. A step refused by canMove leaves the
                    // enemy still for this update without trying the other axis.
                    if (enemies[i].tileX > viewTileX + enemies[i].aggroRange) {
                        // canMove takes the current tile and a direction code equal to the facing
                        // set when the step succeeds.
                        if (game.worldMap.canMove(enemies[i].tileX, enemies[i].tileY, 2)) {
                            enemies[i].pixelX -= 5;
                            enemies[i].facing = 2;
                        }
                    } else if (enemies[i].tileX < viewTileX - enemies[i].aggroRange) {
                        if (game.worldMap.canMove(enemies[i].tileX, enemies[i].tileY, 3)) {
                            enemies[i].pixelX += 5;
                            enemies[i].facing = 3;
                        }
                    } else if (enemies[i].tileY > viewTileY + enemies[i].aggroRange) {
                        if (game.worldMap.canMove(enemies[i].tileX, enemies[i].tileY, 1)) {
                            enemies[i].pixelY -= 5;
                            enemies[i].facing = 1;
                        }
                    } else if (enemies[i].tileY < viewTileY - enemies[i].aggroRange
                            && game.worldMap.canMove(enemies[i].tileX, enemies[i].tileY, 0)) {
                        enemies[i].pixelY += 5;
                        enemies[i].facing = 0;
                    }
                }
            } else if (enemies[i].isActive() && enemies[i].state == 0
                    && enemies[i].tileX < viewTileX + (Globals.screenWidthUnits >> 4) + 1
                    && enemies[i].tileX > viewTileX - (Globals.screenWidthUnits >> 4) + 1
                    && enemies[i].tileY < viewTileY + (Globals.viewHeight >> 4) + 1
                    && enemies[i].tileY > viewTileY - (Globals.viewHeight >> 4) + 1) {
                if (enemies[i].tileX > viewTileX + enemies[i].aggroRange) {
                    if (game.worldMap.canMove(enemies[i].tileX, enemies[i].tileY, 2)) {
                        enemies[i].pixelX -= 5;
                        enemies[i].facing = 2;
                    }
                } else if (enemies[i].tileX < viewTileX - enemies[i].aggroRange) {
                    if (game.worldMap.canMove(enemies[i].tileX, enemies[i].tileY, 3)) {
                        enemies[i].pixelX += 5;
                        enemies[i].facing = 3;
                    }
                } else if (enemies[i].tileY > viewTileY + enemies[i].aggroRange) {
                    if (game.worldMap.canMove(enemies[i].tileX, enemies[i].tileY, 1)) {
                        enemies[i].pixelY -= 5;
                        enemies[i].facing = 1;
                    }
                } else if (enemies[i].tileY < viewTileY - enemies[i].aggroRange
                        && game.worldMap.canMove(enemies[i].tileX, enemies[i].tileY, 0)) {
                    enemies[i].pixelY += 5;
                    enemies[i].facing = 0;
                }
            }

            // Tiles are refreshed from world pixels for every enemy, moved or not; pixelX 48
            // stepping to 43 gives 43 >> 4 = 2, so the enemy leaves tile 3.
            enemies[i].tileX = enemies[i].pixelX >> 4;
            enemies[i].tileY = enemies[i].pixelY >> 4;
        }

        // Second pass: state changes driven by cooldown and by the end of reaction animations.
        // updateStates runs after this loop, so the animations checked here were set on earlier
        // updates.
        for (i = 0; i < enemies.length; ++i) {
            switch (enemies[i].typeId) {
                case 0:
                    // Types 0 to 6 switch to attacking whenever they are alive with cooldown 0,
                    // whatever their state, so a walk in state 0 or a reaction in state 4 is cut
                    // short. Cooldown stays at 0 during the attack until updateStates refills it
                    // at the last frame.
                    if (enemies[i].hp > 0 && enemies[i].cooldown == 0) {
                        enemies[i].state = 2;
                    }

                    // Cases 0 and 1 fall through into the empty case 2, which only ends the
                    // switch.
                    switch (enemies[i].state) {
                        case 0:
                        case 1:
                            if (enemies[i].getAnimation() != 0) {
                                enemies[i].setAnimation((byte) 0);
                            }
                        case 2:
                        case 3:
                        default:
                            break;
                        case 4:
                            // The reaction ends only when animation 7, set by updateStates for
                            // state 4, is on its last frame. On the first update of a reaction the
                            // previous animation is still showing, so the check waits a tick. A
                            // living enemy then goes idle, and any other enemy goes to dying.
                            if (enemies[i].getAnimation() == 7 && enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }
                    }
                    break;
                case 1:
                    if (enemies[i].hp > 0 && enemies[i].cooldown == 0) {
                        enemies[i].state = 2;
                    }

                    switch (enemies[i].state) {
                        case 0:
                            // The walk animation follows facing, the direction of the last
                            // successful step, not the aim direction: facing 0 shows 1, 1 shows 4,
                            // 2 shows 2 and 3 shows 3.
                            switch (enemies[i].facing) {
                                case 0:
                                    if (enemies[i].getAnimation() != 1) {
                                        enemies[i].setAnimation((byte) 1);
                                    }
                                    break;
                                case 1:
                                    if (enemies[i].getAnimation() != 4) {
                                        enemies[i].setAnimation((byte) 4);
                                    }
                                    break;
                                case 2:
                                    if (enemies[i].getAnimation() != 2) {
                                        enemies[i].setAnimation((byte) 2);
                                    }
                                    break;
                                case 3:
                                    if (enemies[i].getAnimation() != 3) {
                                        enemies[i].setAnimation((byte) 3);
                                    }
                            }
                        // Case 0 falls through into these empty cases.
                        case 1:
                        case 2:
                        case 3:
                        default:
                            break;
                        case 4:
                            // Type 1 goes back to walking in state 0 after a reaction, not to
                            // idle.
                            if (enemies[i].getAnimation() == 15 && enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 0;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }
                    }
                    break;
                case 2:
                    if (enemies[i].hp > 0 && enemies[i].cooldown == 0) {
                        enemies[i].state = 2;
                    }

                    // State 3 lands in default here; only updateStates acts on it.
                    switch (enemies[i].state) {
                        case 0:
                        case 1:
                            if (enemies[i].getAnimation() != 0) {
                                enemies[i].setAnimation((byte) 0);
                            }
                        case 2:
                        default:
                            break;
                        case 4:
                            // Animation 0 serves as both idle and reaction for this type.
                            if (enemies[i].getAnimation() == 0 && enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }
                    }
                    break;
                case 3:
                    if (enemies[i].hp > 0 && enemies[i].cooldown == 0) {
                        enemies[i].state = 2;
                    }

                    switch (enemies[i].state) {
                        case 0:
                            // Type 3 walk animations: facing 0 shows 3, 1 shows 2, 2 shows 0, 3
                            // shows 1.
                            switch (enemies[i].facing) {
                                case 0:
                                    if (enemies[i].getAnimation() != 3) {
                                        enemies[i].setAnimation((byte) 3);
                                    }
                                    break;
                                case 1:
                                    if (enemies[i].getAnimation() != 2) {
                                        enemies[i].setAnimation((byte) 2);
                                    }
                                    break;
                                case 2:
                                    if (enemies[i].getAnimation() != 0) {
                                        enemies[i].setAnimation((byte) 0);
                                    }
                                    break;
                                case 3:
                                    if (enemies[i].getAnimation() != 1) {
                                        enemies[i].setAnimation((byte) 1);
                                    }
                            }
                        case 1:
                        case 2:
                        case 3:
                        default:
                            break;
                        case 4:
                            // Any of the four reaction animations counts, because updateStates
                            // picks one by aim direction.
                            if ((enemies[i].getAnimation() == 7
                                    || enemies[i].getAnimation() == 6
                                    || enemies[i].getAnimation() == 4
                                    || enemies[i].getAnimation() == 5)
                                    && enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 0;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }
                    }
                    break;
                case 4:
                    if (enemies[i].hp > 0 && enemies[i].cooldown == 0) {
                        enemies[i].state = 2;
                    }

                    // Type 4 sets no animations here; updateStates shows animation 0 while it
                    // idles in state 1.
                    switch (enemies[i].state) {
                        case 4:
                            if (enemies[i].getAnimation() == 1 && enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }
                    }
                    break;
                case 5:
                    if (enemies[i].hp > 0 && enemies[i].cooldown == 0) {
                        enemies[i].state = 2;
                    }

                    switch (enemies[i].state) {
                        case 4:
                            // Each of the eight direction-specific reaction animations can end the
                            // reaction.
                            if ((enemies[i].getAnimation() == 17
                                    || enemies[i].getAnimation() == 16
                                    || enemies[i].getAnimation() == 18
                                    || enemies[i].getAnimation() == 19
                                    || enemies[i].getAnimation() == 20
                                    || enemies[i].getAnimation() == 21
                                    || enemies[i].getAnimation() == 22
                                    || enemies[i].getAnimation() == 23)
                                    && enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }
                    }
                    break;
                case 6:
                    if (enemies[i].hp > 0 && enemies[i].cooldown == 0) {
                        enemies[i].state = 2;
                    }

                    // Idle shows animation 1, the same number used for the reaction, then falls
                    // through to the empty case 2.
                    switch (enemies[i].state) {
                        case 1:
                            if (enemies[i].getAnimation() != 1) {
                                enemies[i].setAnimation((byte) 1);
                            }
                        case 2:
                        default:
                            break;
                        case 4:
                            if (enemies[i].getAnimation() == 1 && enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }
                    }
                    break;
                case 7:
                    // Types 7 to 9 skip the general cooldown check the other types use; cooldown 0
                    // starts an attack only from idle or during state 4. Each start first steps
                    // attackPhase: phase 4 wraps to 0, and a count starting at 0 gives phase 1 for
                    // the first attack.
                    switch (enemies[i].state) {
                        case 1:
                            if (enemies[i].cooldown == 0) {
                                enemies[i].state = 2;
                                if (enemies[i].attackPhase < 4) {
                                    ++enemies[i].attackPhase;
                                } else {
                                    enemies[i].attackPhase = 0;
                                }
                            }
                            break;
                        case 2:
                        case 3:
                        default:
                            break;
                        case 4:
                            if (enemies[i].getAnimation() == 1 && enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }

                            // Alive with cooldown 0 attacks at once. This also applies after the
                            // branch above has just set state 1, and it cuts a reaction short
                            // before its last frame; the phase steps as in state 1.
                            if (enemies[i].hp > 0 && enemies[i].cooldown == 0) {
                                enemies[i].state = 2;
                                if (enemies[i].attackPhase < 4) {
                                    ++enemies[i].attackPhase;
                                } else {
                                    enemies[i].attackPhase = 0;
                                }
                            }
                    }
                    break;
                case 8:
                    switch (enemies[i].state) {
                        case 1:
                            if (enemies[i].cooldown == 0) {
                                enemies[i].state = 2;
                                if (enemies[i].attackPhase < 4) {
                                    ++enemies[i].attackPhase;
                                } else {
                                    enemies[i].attackPhase = 0;
                                }
                            }
                            break;
                        case 2:
                        case 3:
                        default:
                            break;
                        case 4:
                            if (enemies[i].getAnimation() == 0 && enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }

                            // Same immediate-attack rule as type 7, with attackPhase cycling 0 to
                            // 4.
                            if (enemies[i].hp > 0 && enemies[i].cooldown == 0) {
                                enemies[i].state = 2;
                                if (enemies[i].attackPhase < 4) {
                                    ++enemies[i].attackPhase;
                                } else {
                                    enemies[i].attackPhase = 0;
                                }
                            }
                    }
                    break;
                case 9:
                    switch (enemies[i].state) {
                        case 1:
                            if (enemies[i].cooldown == 0) {
                                enemies[i].state = 2;
                                // Type 9 cycles through six phases, 0 to 5, matching the six cases
                                // in updateStates.
                                if (enemies[i].attackPhase < 5) {
                                    ++enemies[i].attackPhase;
                                } else {
                                    enemies[i].attackPhase = 0;
                                }
                            }
                            break;
                        case 2:
                        case 3:
                        default:
                            break;
                        case 4:
                            if (enemies[i].getAnimation() == 0 && enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                                if (enemies[i].hp > 0) {
                                    enemies[i].state = 1;
                                } else {
                                    enemies[i].state = 3;
                                }
                            }

                            if (enemies[i].hp > 0 && enemies[i].cooldown == 0) {
                                enemies[i].state = 2;
                                if (enemies[i].attackPhase < 5) {
                                    ++enemies[i].attackPhase;
                                } else {
                                    enemies[i].attackPhase = 0;
                                }
                            }
                    }
                    break;
            }

            // The count goes down after the state decisions, so a cooldown reaching 0 here starts
            // the attack on the next update. It never drops below 0, and it keeps running for dead
            // enemies too.
            if (enemies[i].cooldown > 0) {
                --enemies[i].cooldown;
            }
        }

        // Runs after the state changes above, so a newly started attack gets its animation, and
        // possibly a shot, on this same update.
        updateStates();
        if (shots != null) {
            shots.checkHits();
            // Hits are checked before bullets move.
            shots.move();
        }

        for (i = 0; i < drops.length; ++i) {
            // A triggered drop is picked up when the hero's rectangle 2 overlaps the drop sprite's
            // rectangle 0. Prop types 1 to 3 set the heal flag, 4 the shield flag and 5 the
            // insurance flag; any other type is removed without setting a flag.
            if (drops[i].triggered
                    && game.hero.playerSprite.getRectCount() > 2
                    && Sprite.collides(game.hero.playerSprite, (byte) 2, drops[i].sprite, (byte) 0)) {
                switch (drops[i].propType) {
                    case 1:
                    case 2:
                    case 3:
                        Globals.hasHealProp = true;
                        break;
                    case 4:
                        Globals.hasShieldProp = true;
                        break;
                    case 5:
                        Globals.hasInsuranceProp = true;
                }

                // Clearing triggered stops render from drawing the drop and prevents a second
                // pickup.
                drops[i].triggered = false;
            }
        }

        // on stages 5, 11 and 16, react once one enemy is dead and the first death animation is over
        boolean save = false;
        int remaining;
        if (game.stage == 5) {
            // remaining loses one for each enemy that is inactive with hp 0 or less, so it is
            // exactly 0 only when one such enemy exists. With two dead enemies it ends at -1 and
            // nothing happens.
            remaining = 1;

            for (i = 0; i < enemies.length; ++i) {
                if (!enemies[i].isActive() && enemies[i].hp <= 0) {
                    --remaining;
                    System.out.println("===");
                }
            }

            if (remaining == 0 && !deadSprites[0].isActive()) {
                // The first time the condition holds after the constructor set locked, the else
                // branch shows the title with nextAction 100 and clears locked. On each later
                // update where the condition still holds, locked is false, so save is set and
                // saveGame runs.
                if (!game.locked) {
                    save = true;
                } else {
                    Globals.nextAction = 100;
                    game.showTitle();
                    game.locked = false;
                }
            }
        } else if (game.stage == 11) {
            // Same test as stage 5.
            remaining = 1;

            for (i = 0; i < enemies.length; ++i) {
                if (!enemies[i].isActive() && enemies[i].hp <= 0) {
                    --remaining;
                }
            }

            if (remaining == 0 && !deadSprites[0].isActive()) {
                if (!game.locked) {
                    save = true;
                } else {
                    Globals.nextAction = 100;
                    game.showTitle();
                    game.locked = false;
                }
            }
        } else if (game.stage == 16) {
            // Same test, but the title is shown with nextAction 2 instead of 100.
            remaining = 1;

            for (i = 0; i < enemies.length; ++i) {
                if (!enemies[i].isActive() && enemies[i].hp <= 0) {
                    --remaining;
                }
            }

            if (remaining == 0 && !deadSprites[0].isActive()) {
                if (!game.locked) {
                    save = true;
                } else {
                    Globals.nextAction = 2;
                    game.showTitle();
                    game.locked = false;
                }
            }
        }

        // Saving happens only after every stage branch has been tested, and only those branches
        // set save.
        if (save) {
            game.saveGame();
        }

    }

    /**
     * Draws enemies with their drops, then death effects, then bullets, so bullets end up on top.
     * It also advances every sprite by one frame, so animation speed follows the render rate, and
     * the frame tests in update and updateStates see the frames reached here.
     */
    public final void render(Graphics graphics) {
        for (int i = 0; i < enemies.length; ++i) {
            // Advanced for inactive enemies too, before the visibility test.
            enemies[i].nextFrame();
            // World to screen, recomputed each frame from the current scroll so enemies stay fixed
            // on the map while it scrolls.
            enemies[i].setPosition(game.worldMap.scrollX + enemies[i].pixelX, game.worldMap.scrollY + enemies[i].pixelY);
            // Painted only when the center is strictly inside the view; a center at x 0 or exactly
            // at screenWidthUnits is skipped even if part of the sprite would show.
            if (enemies[i].getCenterX() > 0
                    && enemies[i].getCenterX() < Globals.screenWidthUnits
                    && enemies[i].getCenterY() > 0
                    && enemies[i].getCenterY() < Globals.viewHeight
                    && enemies[i].isActive()) {
                enemies[i].paint(graphics);
            }

            Spawner spawner = drops[i];
            // Prop types 9 and -1 never draw, and a drop stops drawing once update has cleared
            // triggered on pickup.
            if (spawner.triggered && spawner.propType != 9 && spawner.propType != -1) {
                if (spawner.sprite.getAnimation() != spawner.variant) {
                    spawner.sprite.setAnimation(spawner.variant);
                }

                // spawner.x and spawner.y are offset by the scroll like enemy world pixels,
                // matching the world position passed to trySpawn.
                spawner.sprite.setPosition(spawner.game.worldMap.scrollX + spawner.x, spawner.game.worldMap.scrollY + spawner.y);
                spawner.sprite.nextFrame();
                spawner.sprite.paint(graphics);
            }

            // Restores a full-screen clip after each enemy and drop, so a clip left by one paint
            // call cannot cut off the next sprite.
            graphics.setClip(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
        }

        // Runs after the enemy loop, so each effect is placed at its enemy's freshly updated
        // screen center; the enemy itself is inactive by now and not painted.
        for (int i = 0; i < deadSprites.length; ++i) {
            if (deadSprites[i].isActive()) {
                deadSprites[i].setPosition(enemies[i].getCenterX(), enemies[i].getCenterY());
                deadSprites[i].nextFrame();
                deadSprites[i].paint(graphics);
                // The last frame is painted once before the effect switches off; once slot 0's
                // effect is off, the stage-end test in update can pass.
                if (deadSprites[i].getFrame() == deadSprites[i].getFrameCount() - 1) {
                    deadSprites[i].setActive(false);
                }
            }
        }

        // Drawn last, over enemies and death effects.
        if (shots != null) {
            shots.draw(graphics);
        }

    }
}
