/*
 * Spawns, moves, culls and draws enemy projectiles, and applies their damage to the player. It
 * keeps two fixed pools of 50 sprites: one for stages 5, 11 and 16, and one for every other stage,
 * and move, checkHits and draw all choose the pool from game.stage in the same way. fire claims
 * free slots by linear scan and writes into each sprite a kind (movement family), a direction
 * (variant or angle) and a snapshot of the map scroll. move reads those fields every frame and
 * adds the scroll change since the snapshot. checkHits culls finished or off-screen bullets and
 * routes the first overlap to hitPlayer, while draw advances each live bullet's animation frame,
 * which checkHits' last-frame tests rely on.
 */
package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns both bullet pools and the two images their sprites share. The constructor reads game.stage
 * to choose the boss art, so the stage must already be set when an instance is built; a later
 * change of game.stage does not reload the images.
 */
public final class BulletManager {
    /**
     * Shared game state read on almost every call: the stage number, the map scroll, the enemies
     * array, and the hero's sprite and status flags.
     */
    private Midlet game;

    /**
     * Sheet shared by every sprite in the boss pool, chosen by stage in the constructor.
     */
    private Image bossImage;
    /**
     * Sheet shared by all 50 sprites of the ordinary enemy pool.
     */
    private Image enemyImage;
    /**
     * Boss pool, used by move, checkHits and draw only when game.stage is 5, 11 or 16. A slot
     * counts as free whenever its sprite is inactive; the null initializer is replaced in the
     * constructor.
     */
    private Sprite[] bullets = null;
    /**
     * Pool for all other stages, with the same free-when-inactive rule. When no slot is free, fire
     * skips the extra shots without any error, so a busy screen can show partial patterns.
     */
    private Sprite[] enemyBullets;

    /**
     * Builds both pools regardless of stage, so code that switches pools by stage never meets a
     * null slot. Every sprite starts inactive so the first fire can claim any slot.
     */
    public BulletManager(Midlet game) {
        this.game = game;
        this.enemyBullets = new Sprite[50];
        this.bullets = new Sprite[50];
        // The field has not been assigned before this point, so on a new object this test always
        // passes and the boss sheet is loaded exactly once.
        if (this.bossImage == null) {
            // Stage 5 loads the first boss sheet, stage 11 the second, and stage 16 falls through
            // to the third.
            if (game.stage == 5) {
                this.bossImage = Globals.loadImage("bullet/boss1bullet");
            } else if (game.stage == 11) {
                this.bossImage = Globals.loadImage("bullet/boss2bullet");
            } else {
                this.bossImage = Globals.loadImage("bullet/boss3bullet");
            }
        }
        // Each slot gets its own Sprite built from a .sprite definition plus the shared image.
        // Stage 5 uses boss1bullet, stage 16 boss3bullet and stage 11 boss2bullet, matching the
        // sheet loaded above for each of those three stages.
        for (int i = 0; i < this.bullets.length; ++i) {
            if (game.stage == 5) {
                this.bullets[i] = new Sprite("/bullet/boss1bullet.sprite", this.bossImage);
            } else if (game.stage == 16) {
                this.bullets[i] = new Sprite("/bullet/boss3bullet.sprite", this.bossImage);
            } else {
                this.bullets[i] = new Sprite("/bullet/boss2bullet.sprite", this.bossImage);
            }
            // Inactive marks the slot as free for fire and keeps move and draw from touching it.
            this.bullets[i].setActive(false);
        }
        // Always true on a new object; the enemy sheet is loaded once and shared by the 50 sprites
        // below.
        if (this.enemyImage == null) {
            this.enemyImage = Globals.loadImage("bullet/enemybullet");
        }
        for (int j = 0; j < this.enemyBullets.length; ++j) {
            this.enemyBullets[j] = new Sprite("/bullet/enemybullet.sprite", this.enemyImage);
            this.enemyBullets[j].setActive(false);
        }
    }

    /**
     * Reads the current typeId of the enemy at this index; an index outside the enemies array
     * throws ArrayIndexOutOfBoundsException. hitPlayer calls it with a stored shooterIndex, so it
     * returns the type of whichever enemy holds that slot at hit time.
     */
    private int getEnemyType(final int enemyIndex) {
        return game.enemies.enemies[enemyIndex].typeId;
    }

    /**
     * Spawns the shot pattern for one enemy, chosen by its type and, for types 7, 8 and 9, by its
     * attackPhase. Each bullet takes the first inactive slot found by scanning from index 0, and a
     * bullet with no free slot is simply not created. Types 0, 1, 2, 3, 5 and 6 fill enemyBullets,
     * types 7, 8 and 9 fill bullets, and any other type spawns nothing.
     */
    public final void fire(final int enemyIndex) {
        switch (this.getEnemyType(enemyIndex)) {
            // Single aimed shot. aimDirection is folded in pairs into four kinds, 0 and 6 to kind
            // 0, 1 and 5 to 1, 2 and 4 to 2, 3 and 7 to 3. In the enemy pool move reads these as
            // straight down, up, left and right at 8 per frame, and all four use animation 16.
            case 3: {
                // Scan for the first free slot; the break at the end stops the scan once one
                // bullet is placed.
                for (int i = 0; i < this.enemyBullets.length; ++i) {
                    if (!this.enemyBullets[i].isActive()) {
                        // An aimDirection outside 0 to 7 matches no case, so the slot keeps the
                        // kind and animation from its previous use.
                        switch (game.enemies.enemies[enemyIndex].aimDirection) {
                            case 0:
                            case 6: {
                                this.enemyBullets[i].setAnimation((byte) 16);
                                this.enemyBullets[i].kind = 0;
                                break;
                            }
                            case 1:
                            case 5: {
                                this.enemyBullets[i].setAnimation((byte) 16);
                                this.enemyBullets[i].kind = 1;
                                break;
                            }
                            case 2:
                            case 4: {
                                this.enemyBullets[i].setAnimation((byte) 16);
                                this.enemyBullets[i].kind = 2;
                                break;
                            }
                            case 3:
                            case 7: {
                                this.enemyBullets[i].setAnimation((byte) 16);
                                this.enemyBullets[i].kind = 3;
                                break;
                            }
                        }
                        // Snapshot the scroll now, so move only adds scroll change that happens
                        // after the shot is fired, not the scroll accumulated while the slot sat
                        // unused.
                        this.enemyBullets[i].lastScrollX = game.worldMap.scrollX;
                        this.enemyBullets[i].lastScrollY = game.worldMap.scrollY;
                        // The shot starts at the enemy's collision rectangle 2, read through
                        // getRectX and getRectY.
                        this.enemyBullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(2), game.enemies.enemies[enemyIndex].getRectY(2));
                        // worldY records the snapshot scroll Y plus the starting screen Y.
                        this.enemyBullets[i].worldY = this.enemyBullets[i].lastScrollY + this.enemyBullets[i].getY();
                        // Direction 0 selects the straight variant of the kind in move, with no
                        // cross-axis drift.
                        this.enemyBullets[i].direction = 0;
                        // Kept so hitPlayer can later look up damage by this enemy's type.
                        this.enemyBullets[i].shooterIndex = enemyIndex;
                        this.enemyBullets[i].setActive(true);
                        // Stop after one bullet; without this break the loop would activate every
                        // free slot in the pool.
                        break;
                    }
                }
                break;
            }
            // Two shots, one from each of the enemy's rectangles 2 and 3. Here kind is
            // aimDirection itself, so all eight enemy-pool kinds are reachable: for example,
            // aimDirection 5 gives animation 4 and kind 5, which move steps by (-8, -8) each
            // frame, up and to the left.
            case 5: {
                // The outer loop walks the emission points; the inner scan places one bullet per
                // point.
                for (int point = 2; point < 4; ++point) {
                    for (int i = 0; i < this.enemyBullets.length; ++i) {
                        if (!this.enemyBullets[i].isActive()) {
                            // The animation table is not in aim order: aims 0 to 3 keep their own
                            // number, while 4 shows 6, 5 shows 4, 6 shows 7 and 7 shows 5.
                            switch (game.enemies.enemies[enemyIndex].aimDirection) {
                                case 0: {
                                    this.enemyBullets[i].setAnimation((byte) 0);
                                    break;
                                }
                                case 1: {
                                    this.enemyBullets[i].setAnimation((byte) 1);
                                    break;
                                }
                                case 2: {
                                    this.enemyBullets[i].setAnimation((byte) 2);
                                    break;
                                }
                                case 3: {
                                    this.enemyBullets[i].setAnimation((byte) 3);
                                    break;
                                }
                                case 4: {
                                    this.enemyBullets[i].setAnimation((byte) 6);
                                    break;
                                }
                                case 5: {
                                    this.enemyBullets[i].setAnimation((byte) 4);
                                    break;
                                }
                                case 6: {
                                    this.enemyBullets[i].setAnimation((byte) 7);
                                    break;
                                }
                                case 7: {
                                    this.enemyBullets[i].setAnimation((byte) 5);
                                    break;
                                }
                            }
                            // The unfolded aimDirection becomes the kind, unlike the paired
                            // mapping of types 0, 1 and 3.
                            this.enemyBullets[i].kind = game.enemies.enemies[enemyIndex].aimDirection;
                            this.enemyBullets[i].lastScrollX = game.worldMap.scrollX;
                            this.enemyBullets[i].lastScrollY = game.worldMap.scrollY;
                            this.enemyBullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(point), game.enemies.enemies[enemyIndex].getRectY(point));
                            this.enemyBullets[i].worldY = this.enemyBullets[i].lastScrollY + this.enemyBullets[i].getY();
                            this.enemyBullets[i].direction = 0;
                            this.enemyBullets[i].shooterIndex = enemyIndex;
                            this.enemyBullets[i].setActive(true);
                            break;
                        }
                    }
                }
                break;
            }
            // Three-way spread. Each bullet gets the same kind as a type 3 shot, but direction 0,
            // 1 or 2. In the enemy pool directions 1 and 2 add -1 and +1 on the cross axis, so a
            // kind 0 spread steps by (0, 8), (-1, 8) and (1, 8) per frame.
            case 0: {
                // three bullets, one per spread direction
                for (int spread = 0; spread < 3; ++spread) {
                    for (int i = 0; i < this.enemyBullets.length; ++i) {
                        if (!this.enemyBullets[i].isActive()) {
                            switch (game.enemies.enemies[enemyIndex].aimDirection) {
                                case 0:
                                case 6: {
                                    this.enemyBullets[i].setAnimation((byte) 16);
                                    this.enemyBullets[i].kind = 0;
                                    break;
                                }
                                case 1:
                                case 5: {
                                    this.enemyBullets[i].setAnimation((byte) 16);
                                    this.enemyBullets[i].kind = 1;
                                    break;
                                }
                                case 2:
                                case 4: {
                                    this.enemyBullets[i].setAnimation((byte) 16);
                                    this.enemyBullets[i].kind = 2;
                                    break;
                                }
                                case 3:
                                case 7: {
                                    this.enemyBullets[i].setAnimation((byte) 16);
                                    this.enemyBullets[i].kind = 3;
                                    break;
                                }
                            }
                            this.enemyBullets[i].lastScrollX = game.worldMap.scrollX;
                            this.enemyBullets[i].lastScrollY = game.worldMap.scrollY;
                            this.enemyBullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(2), game.enemies.enemies[enemyIndex].getRectY(2));
                            this.enemyBullets[i].worldY = this.enemyBullets[i].lastScrollY + this.enemyBullets[i].getY();
                            // The spread index becomes the variant that move reads to bend each
                            // path.
                            this.enemyBullets[i].direction = spread;
                            this.enemyBullets[i].shooterIndex = enemyIndex;
                            this.enemyBullets[i].setActive(true);
                            break;
                        }
                    }
                }
                break;
            }
            // Single shot whose kind is aimDirection. Only aims 0, 4 and 6 set an animation (0, 6
            // and 7); in move these are kinds 0, 4 and 6, which step by (0, 8), (-8, 8) and (8,
            // 8). Any other aim keeps the slot's previous animation.
            case 2: {
                for (int i = 0; i < this.enemyBullets.length; ++i) {
                    if (!this.enemyBullets[i].isActive()) {
                        switch (game.enemies.enemies[enemyIndex].aimDirection) {
                            case 0: {
                                this.enemyBullets[i].setAnimation((byte) 0);
                                break;
                            }
                            case 4: {
                                this.enemyBullets[i].setAnimation((byte) 6);
                                break;
                            }
                            case 6: {
                                this.enemyBullets[i].setAnimation((byte) 7);
                                break;
                            }
                        }
                        // Kind comes straight from aimDirection, so an aim other than 0, 4 or 6
                        // still chooses the movement kind even though the animation was left
                        // unchanged.
                        this.enemyBullets[i].kind = game.enemies.enemies[enemyIndex].aimDirection;
                        this.enemyBullets[i].lastScrollX = game.worldMap.scrollX;
                        this.enemyBullets[i].lastScrollY = game.worldMap.scrollY;
                        this.enemyBullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(2), game.enemies.enemies[enemyIndex].getRectY(2));
                        this.enemyBullets[i].worldY = this.enemyBullets[i].lastScrollY + this.enemyBullets[i].getY();
                        this.enemyBullets[i].direction = 0;
                        this.enemyBullets[i].shooterIndex = enemyIndex;
                        this.enemyBullets[i].setActive(true);
                        break;
                    }
                }
                break;
            }
            // Boss pattern set selected by attackPhase. Every shot goes into the boss pool with
            // kind 2, and all but one start at the enemy's rectangle 1.
            case 9: {
                switch (game.enemies.enemies[enemyIndex].attackPhase) {
                    case 0:
                    case 1:
                    case 2:
                    // Phases 0 to 3: a three-way spread heading left. In the boss pool kind 2
                    // moves -8 in x, and directions 1 and 2 add -3 and +3 in y, so the three shots
                    // step by (-8, 0), (-8, -3) and (-8, 3).
                    case 3: {
                        for (int spread = 0; spread < 3; ++spread) {
                            for (int i = 0; i < this.bullets.length; ++i) {
                                if (!this.bullets[i].isActive()) {
                                    this.bullets[i].kind = 2;
                                    this.bullets[i].setAnimation((byte) 3);
                                    this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                    this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                    this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(1), game.enemies.enemies[enemyIndex].getRectY(1));
                                    // The shooter index lets hitPlayer charge damage for this
                                    // boss's type.
                                    this.bullets[i].shooterIndex = enemyIndex;
                                    this.bullets[i].direction = spread;
                                    this.bullets[i].setActive(true);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // Phase 4: one shot with direction -1. Kind 2 has no -1 variant in move, so
                    // its only motion is the scroll change applied by move's direction -1 branch.
                    case 4: {
                        for (int i = 0; i < this.bullets.length; ++i) {
                            if (!this.bullets[i].isActive()) {
                                this.bullets[i].kind = 2;
                                this.bullets[i].setAnimation((byte) 0);
                                this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(1), game.enemies.enemies[enemyIndex].getRectY(1));
                                this.bullets[i].shooterIndex = enemyIndex;
                                // Direction -1 makes move apply only the scroll change to this
                                // bullet.
                                this.bullets[i].direction = -1;
                                this.bullets[i].setActive(true);
                                break;
                            }
                        }
                        break;
                    }
                    // Phase 5: the same scroll-only shot, but placed on the player's current
                    // sprite position instead of the enemy, with animation 2.
                    case 5: {
                        for (int i = 0; i < this.bullets.length; ++i) {
                            if (!this.bullets[i].isActive()) {
                                this.bullets[i].kind = 2;
                                this.bullets[i].setAnimation((byte) 2);
                                this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                this.bullets[i].setPosition(game.hero.playerSprite.getX(), game.hero.playerSprite.getY());
                                this.bullets[i].shooterIndex = enemyIndex;
                                this.bullets[i].direction = -1;
                                this.bullets[i].setActive(true);
                                break;
                            }
                        }
                        break;
                    }
                    // Phase 6: one kind 2 shot at rectangle 2 with animation 2 and direction 100.
                    case 6: {
                        for (int i = 0; i < this.bullets.length; ++i) {
                            if (!this.bullets[i].isActive()) {
                                this.bullets[i].kind = 2;
                                this.bullets[i].setAnimation((byte) 2);
                                this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(2), game.enemies.enemies[enemyIndex].getRectY(2));
                                this.bullets[i].shooterIndex = enemyIndex;
                                this.bullets[i].direction = 100;
                                this.bullets[i].setActive(true);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Second boss pattern set, selected by attackPhase; all shots go into the boss pool.
            case 7: {
                switch (game.enemies.enemies[enemyIndex].attackPhase) {
                    // Phase 0: one shot along the enemy's current angle in degrees. The eight
                    // listed angles, 45 apart with 360 standing in for 0, pick animations 1 to 8;
                    // any other angle leaves the slot's previous animation in place.
                    case 0: {
                        for (int i = 0; i < this.bullets.length; ++i) {
                            if (!this.bullets[i].isActive()) {
                                // The angle is copied at firing time, so the shot's path does not
                                // change if the enemy turns later.
                                this.bullets[i].angle = game.enemies.enemies[enemyIndex].angle;
                                switch (this.bullets[i].angle) {
                                    case 360: {
                                        this.bullets[i].setAnimation((byte) 1);
                                        break;
                                    }
                                    case 45: {
                                        this.bullets[i].setAnimation((byte) 2);
                                        break;
                                    }
                                    case 90: {
                                        this.bullets[i].setAnimation((byte) 3);
                                        break;
                                    }
                                    case 135: {
                                        this.bullets[i].setAnimation((byte) 4);
                                        break;
                                    }
                                    case 180: {
                                        this.bullets[i].setAnimation((byte) 5);
                                        break;
                                    }
                                    case 225: {
                                        this.bullets[i].setAnimation((byte) 6);
                                        break;
                                    }
                                    case 270: {
                                        this.bullets[i].setAnimation((byte) 7);
                                        break;
                                    }
                                    case 315: {
                                        this.bullets[i].setAnimation((byte) 8);
                                        break;
                                    }
                                }
                                this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(2), game.enemies.enemies[enemyIndex].getRectY(2));
                                // Kind 9 makes move treat direction as an angle in degrees for
                                // Globals.cos and Globals.sin, scaled by age.
                                this.bullets[i].kind = 9;
                                // direction carries the angle that move uses; the animation chosen
                                // above only sets the look.
                                this.bullets[i].direction = this.bullets[i].angle;
                                this.bullets[i].shooterIndex = enemyIndex;
                                // Age restarts at 0 because the slot may be reused. On the first
                                // move the angle term is multiplied by 0, so only the scroll
                                // change applies; each later frame steps further than the one
                                // before, because the step grows in proportion to age.
                                this.bullets[i].age = 0;
                                this.bullets[i].setActive(true);
                                break;
                            }
                        }
                        break;
                    }
                    // Phase 1: an animation 0 effect on the player's current position. Kind 50
                    // matches no case in move, and direction -1 applies only the scroll change. In
                    // stages 16, 5 and 11, checkHits keeps an animation 0 bullet until its last
                    // frame instead of freeing it on contact.
                    case 1: {
                        for (int i = 0; i < this.bullets.length; ++i) {
                            if (!this.bullets[i].isActive()) {
                                this.bullets[i].setAnimation((byte) 0);
                                this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                this.bullets[i].setPosition(game.hero.playerSprite.getX(), game.hero.playerSprite.getY());
                                this.bullets[i].kind = 50;
                                this.bullets[i].direction = -1;
                                this.bullets[i].shooterIndex = enemyIndex;
                                this.bullets[i].setActive(true);
                                break;
                            }
                        }
                        break;
                    }
                    // Phase 2: a ring of eight shots from rectangles 2 to 9. For point p the
                    // animation is p - 1 and the direction is p - 2, which kind 8 multiplies by 45
                    // degrees; point 5, for example, gives animation 4 and angle 135.
                    case 2: {
                        for (int point = 2; point < 10; ++point) {
                            for (int i = 0; i < this.bullets.length; ++i) {
                                if (!this.bullets[i].isActive()) {
                                    this.bullets[i].setAnimation((byte) (point - 1));
                                    this.bullets[i].kind = 8;
                                    this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                    this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                    this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(point), game.enemies.enemies[enemyIndex].getRectY(point));
                                    // Directions 0 to 7, so the eight shots cover 0 to 315 degrees
                                    // in 45-degree steps.
                                    this.bullets[i].direction = point - 2;
                                    this.bullets[i].shooterIndex = enemyIndex;
                                    this.bullets[i].age = 0;
                                    this.bullets[i].setActive(true);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // Phase 3: a ring starting at the enemy's angle and stepping by 60 degrees
                    // while below 370. A start of 10 gives six shots at 10 to 310; a start of 0
                    // gives seven, because 0 and 360 both pass the test; a start of 360 gives only
                    // one.
                    case 3: {
                        for (int angle = game.enemies.enemies[enemyIndex].angle; angle < 370; angle += 60) {
                            for (int i = 0; i < this.bullets.length; ++i) {
                                if (!this.bullets[i].isActive()) {
                                    this.bullets[i].setAnimation((byte) 9);
                                    // Kind 10 moves like kind 9, with the angle in direction and
                                    // the step growing with age.
                                    this.bullets[i].kind = 10;
                                    this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                    this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                    this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(2), game.enemies.enemies[enemyIndex].getRectY(2));
                                    // Each ring member stores its own angle as its direction.
                                    this.bullets[i].direction = angle;
                                    this.bullets[i].shooterIndex = enemyIndex;
                                    this.bullets[i].age = 0;
                                    this.bullets[i].setActive(true);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // Phase 4: six shots, three from each of rectangles 2 and 3. Spreads 0, 1 and
                    // 2 pick kinds 0, 4 and 6, which move in the boss pool as (0, 8), (-8, 8) and
                    // (8, 8) per frame, a downward fan from each point.
                    case 4: {
                        for (int point = 2; point < 4; ++point) {
                            for (int spread = 0; spread < 3; ++spread) {
                                for (int i = 0; i < this.bullets.length; ++i) {
                                    if (!this.bullets[i].isActive()) {
                                        this.bullets[i].setAnimation((byte) 9);
                                        this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                        this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                        switch (spread) {
                                            case 0: {
                                                this.bullets[i].kind = 0;
                                                break;
                                            }
                                            case 1: {
                                                this.bullets[i].kind = 4;
                                                break;
                                            }
                                            case 2: {
                                                this.bullets[i].kind = 6;
                                                break;
                                            }
                                        }
                                        this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(point), game.enemies.enemies[enemyIndex].getRectY(point));
                                        this.bullets[i].direction = 0;
                                        this.bullets[i].shooterIndex = enemyIndex;
                                        this.bullets[i].setActive(true);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Third boss pattern set. Every phase uses kind 0, which in the boss pool falls 8 per
            // frame when direction is 0.
            case 8: {
                switch (game.enemies.enemies[enemyIndex].attackPhase) {
                    case 0: {
                        // Phase 0: a row of five falling shots, one from each of rectangles 1 to
                        // 5.
                        for (int point = 1; point < 6; ++point) {
                            for (int i = 0; i < this.bullets.length; ++i) {
                                if (!this.bullets[i].isActive()) {
                                    this.bullets[i].kind = 0;
                                    this.bullets[i].setAnimation((byte) 2);
                                    this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                    this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                    this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(point), game.enemies.enemies[enemyIndex].getRectY(point));
                                    this.bullets[i].shooterIndex = enemyIndex;
                                    this.bullets[i].direction = 0;
                                    this.bullets[i].setActive(true);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        // Phases 1 and 2: two falling shots from rectangles 1 and 2.
                        for (int point = 1; point < 3; ++point) {
                            for (int i = 0; i < this.bullets.length; ++i) {
                                if (!this.bullets[i].isActive()) {
                                    this.bullets[i].kind = 0;
                                    this.bullets[i].setAnimation((byte) 2);
                                    this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                    this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                    this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(point), game.enemies.enemies[enemyIndex].getRectY(point));
                                    this.bullets[i].shooterIndex = enemyIndex;
                                    this.bullets[i].direction = 0;
                                    this.bullets[i].setActive(true);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // Phase 3: one animation 0 shot at rectangle 1 with direction -1, so it moves
                    // only by the scroll change. checkHits keeps it until its animation reaches
                    // the last frame.
                    case 3: {
                        for (int i = 0; i < this.bullets.length; ++i) {
                            if (!this.bullets[i].isActive()) {
                                this.bullets[i].kind = 0;
                                this.bullets[i].setAnimation((byte) 0);
                                this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(1), game.enemies.enemies[enemyIndex].getRectY(1));
                                this.bullets[i].shooterIndex = enemyIndex;
                                this.bullets[i].direction = -1;
                                this.bullets[i].setActive(true);
                                break;
                            }
                        }
                        break;
                    }
                    // Phase 4: two bursting shots from rectangles 1 and 2. Under kind 0, direction
                    // 100 makes move drop them 8 per frame and add 8 to worldY, and each one
                    // splits when worldY passes 80.
                    case 4: {
                        for (int point = 1; point < 3; ++point) {
                            for (int i = 0; i < this.bullets.length; ++i) {
                                if (!this.bullets[i].isActive()) {
                                    this.bullets[i].kind = 0;
                                    this.bullets[i].setAnimation((byte) 1);
                                    this.bullets[i].lastScrollX = game.worldMap.scrollX;
                                    this.bullets[i].lastScrollY = game.worldMap.scrollY;
                                    this.bullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(point), game.enemies.enemies[enemyIndex].getRectY(point));
                                    // worldY starts at 0 because move uses it as distance
                                    // travelled. At 8 per frame it reaches 88 on the eleventh
                                    // move, the first value above 80, so each shot bursts on its
                                    // eleventh frame.
                                    this.bullets[i].worldY = 0;
                                    this.bullets[i].shooterIndex = enemyIndex;
                                    // Direction 100 is the value move checks under kind 0 to run
                                    // the burst logic.
                                    this.bullets[i].direction = 100;
                                    this.bullets[i].setActive(true);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Same single aimed shot as type 3: kinds 0 to 3 from the aimDirection pairs,
            // animation 16, starting at rectangle 2.
            case 1:
                for (int i = 0; i < this.enemyBullets.length; ++i) {
                    if (!this.enemyBullets[i].isActive()) {
                        switch (game.enemies.enemies[enemyIndex].aimDirection) {
                            case 0:
                            case 6: {
                                this.enemyBullets[i].setAnimation((byte) 16);
                                this.enemyBullets[i].kind = 0;
                                break;
                            }
                            case 1:
                            case 5: {
                                this.enemyBullets[i].setAnimation((byte) 16);
                                this.enemyBullets[i].kind = 1;
                                break;
                            }
                            case 2:
                            case 4: {
                                this.enemyBullets[i].setAnimation((byte) 16);
                                this.enemyBullets[i].kind = 2;
                                break;
                            }
                            case 3:
                            case 7: {
                                this.enemyBullets[i].setAnimation((byte) 16);
                                this.enemyBullets[i].kind = 3;
                                break;
                            }
                        }
                        this.enemyBullets[i].lastScrollX = game.worldMap.scrollX;
                        this.enemyBullets[i].lastScrollY = game.worldMap.scrollY;
                        this.enemyBullets[i].setPosition(game.enemies.enemies[enemyIndex].getRectX(2), game.enemies.enemies[enemyIndex].getRectY(2));
                        this.enemyBullets[i].worldY = this.enemyBullets[i].lastScrollY + this.enemyBullets[i].getY();
                        this.enemyBullets[i].direction = 0;
                        this.enemyBullets[i].shooterIndex = enemyIndex;
                        this.enemyBullets[i].setActive(true);
                        break;
                    }
                }
                break;
            // An animation 25 effect placed on the player's current position, moving only by the
            // scroll change through direction -1. checkHits frees it on its animation's last frame
            // rather than on contact, so while it overlaps the player it can reach hitPlayer on
            // every check.
            case 6: {
                for (int i = 0; i < this.enemyBullets.length; ++i) {
                    if (!this.enemyBullets[i].isActive()) {
                        this.enemyBullets[i].setAnimation((byte) 25);
                        this.enemyBullets[i].lastScrollX = game.worldMap.scrollX;
                        this.enemyBullets[i].lastScrollY = game.worldMap.scrollY;
                        this.enemyBullets[i].setPosition(game.hero.playerSprite.getX(), game.hero.playerSprite.getY());
                        this.enemyBullets[i].worldY = this.enemyBullets[i].lastScrollY + this.enemyBullets[i].getY();
                        this.enemyBullets[i].direction = -1;
                        this.enemyBullets[i].shooterIndex = enemyIndex;
                        this.enemyBullets[i].setActive(true);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Advances every active bullet in the current stage's pool by one frame. Each step is a
     * velocity chosen by kind and direction plus the scroll change since that slot's snapshot, and
     * afterwards the snapshot is refreshed for every slot. Kinds 8, 9 and 10 take their step from
     * Globals.cos and Globals.sin multiplied by age and shifted right by 20, and increment age on
     * each call; the fixed-step kinds ignore age.
     */
    public final void move() {
        // Same stage test as draw: the boss pool moves in stages 16, 5 and 11 and the enemy pool
        // in every other stage, so whichever pool is not chosen is never advanced.
        if (game.stage == 16 || game.stage == 5 || game.stage == 11) {
            for (int i = 0; i < this.bullets.length; ++i) {
                if (this.bullets[i].isActive()) {
                    // In the boss pool the kind picks the main heading: 0 down, 1 up, 2 left and 3
                    // right at 8 per frame, with 4 to 7 as diagonals. For kinds 0 to 3, directions
                    // 1 to 4 add -3, +3, -5 or +5 on the other axis.
                    switch (this.bullets[i].kind) {
                        case 0: {
                            switch (this.bullets[i].direction) {
                                case 0: {
                                    // Every moveBy also adds scrollX - lastScrollX and scrollY -
                                    // lastScrollY, so a bullet shifts by however far the map
                                    // scrolled since the previous frame.
                                    this.bullets[i].moveBy(game.worldMap.scrollX - this.bullets[i].lastScrollX, 8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 1: {
                                    this.bullets[i].moveBy(-3 + game.worldMap.scrollX - this.bullets[i].lastScrollX, 8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 2: {
                                    this.bullets[i].moveBy(3 + game.worldMap.scrollX - this.bullets[i].lastScrollX, 8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 3: {
                                    this.bullets[i].moveBy(-5 + game.worldMap.scrollX - this.bullets[i].lastScrollX, 8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 4: {
                                    this.bullets[i].moveBy(5 + game.worldMap.scrollX - this.bullets[i].lastScrollX, 8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                // Direction 100 is the bursting shot from type 8 phase 4: it falls
                                // like direction 0 and counts its travel in worldY.
                                case 100: {
                                    this.bullets[i].moveBy(game.worldMap.scrollX - this.bullets[i].lastScrollX, 8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    this.bullets[i].worldY += 8;
                                    // after travelling far enough the bullet bursts into eight bullets
                                    if (this.bullets[i].worldY > 80) {
                                        // Capture the parent's shooter and screen position first,
                                        // because the eight children copy these values.
                                        final int shooterIndex = this.bullets[i].shooterIndex;
                                        final int x = this.bullets[i].getX();
                                        final int y = this.bullets[i].getY();
                                        // Eight children take kinds 0 to 7: down, up, left, right,
                                        // down-left, up-left, down-right and up-right, each at 8
                                        // per step with direction 0. A child placed after index i
                                        // is moved later in this same pass, while one placed
                                        // before i first moves on the next call.
                                        for (int j = 0; j < 8; ++j) {
                                            for (int k = 0; k < this.bullets.length; ++k) {
                                                if (!this.bullets[k].isActive()) {
                                                    this.bullets[k].setAnimation((byte) 2);
                                                    this.bullets[k].lastScrollX = game.worldMap.scrollX;
                                                    this.bullets[k].lastScrollY = game.worldMap.scrollY;
                                                    this.bullets[k].kind = j;
                                                    this.bullets[k].setPosition(x, y);
                                                    this.bullets[k].worldY = this.bullets[k].getY();
                                                    this.bullets[k].direction = 0;
                                                    this.bullets[k].shooterIndex = shooterIndex;
                                                    this.bullets[k].setActive(true);
                                                    break;
                                                }
                                            }
                                        }
                                        // The parent is freed only after its children are placed;
                                        // while it is still active its own slot cannot be claimed
                                        // by one of them.
                                        this.bullets[i].setActive(false);
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 1: {
                            switch (this.bullets[i].direction) {
                                case 0: {
                                    this.bullets[i].moveBy(game.worldMap.scrollX - this.bullets[i].lastScrollX, -8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 1: {
                                    this.bullets[i].moveBy(-3 + game.worldMap.scrollX - this.bullets[i].lastScrollX, -8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 2: {
                                    this.bullets[i].moveBy(3 + game.worldMap.scrollX - this.bullets[i].lastScrollX, -8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 3: {
                                    this.bullets[i].moveBy(-5 + game.worldMap.scrollX - this.bullets[i].lastScrollX, -8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 4: {
                                    this.bullets[i].moveBy(5 + game.worldMap.scrollX - this.bullets[i].lastScrollX, -8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            switch (this.bullets[i].direction) {
                                case 0: {
                                    this.bullets[i].moveBy(-8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 1: {
                                    this.bullets[i].moveBy(-8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, -3 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 2: {
                                    this.bullets[i].moveBy(-8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, 3 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 3: {
                                    this.bullets[i].moveBy(-8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, -5 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 4: {
                                    this.bullets[i].moveBy(-8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, 5 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        // Kinds 5, 4, 6 and 7 define only direction 0, a diagonal step of 8 on
                        // both axes; with any other direction they get no kind step.
                        case 5: {
                            switch (this.bullets[i].direction) {
                                case 0: {
                                    this.bullets[i].moveBy(-8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, -8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 3: {
                            switch (this.bullets[i].direction) {
                                case 0: {
                                    this.bullets[i].moveBy(8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 1: {
                                    this.bullets[i].moveBy(8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, -3 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 2: {
                                    this.bullets[i].moveBy(8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, 3 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 3: {
                                    this.bullets[i].moveBy(8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, -5 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                                case 4: {
                                    this.bullets[i].moveBy(8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, 5 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 4: {
                            switch (this.bullets[i].direction) {
                                case 0: {
                                    this.bullets[i].moveBy(-8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, 8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 6: {
                            switch (this.bullets[i].direction) {
                                case 0: {
                                    this.bullets[i].moveBy(8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, 8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 7: {
                            switch (this.bullets[i].direction) {
                                case 0: {
                                    this.bullets[i].moveBy(8 + game.worldMap.scrollX - this.bullets[i].lastScrollX, -8 + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        // Kind 8 treats direction as a count of 45-degree steps, so direction 3
                        // aims at 135. The step is the cosine and sine of that angle times age,
                        // shifted right by 20, and it grows each frame as age counts up from 0.
                        case 8: {
                            this.bullets[i].moveBy((Globals.cos(this.bullets[i].direction * 45) * this.bullets[i].age >> 20) + game.worldMap.scrollX - this.bullets[i].lastScrollX, (Globals.sin(this.bullets[i].direction * 45) * this.bullets[i].age >> 20) + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                            ++this.bullets[i].age;
                            break;
                        }
                        // Kind 9 uses direction as the angle in degrees directly, for example 225
                        // from type 7 phase 0.
                        case 9: {
                            this.bullets[i].moveBy((Globals.cos(this.bullets[i].direction) * this.bullets[i].age >> 20) + game.worldMap.scrollX - this.bullets[i].lastScrollX, (Globals.sin(this.bullets[i].direction) * this.bullets[i].age >> 20) + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                            ++this.bullets[i].age;
                            break;
                        }
                        // Kind 10 follows the same formula as kind 9; only the ring from type 7
                        // phase 3 sets it.
                        case 10: {
                            this.bullets[i].moveBy((Globals.cos(this.bullets[i].direction) * this.bullets[i].age >> 20) + game.worldMap.scrollX - this.bullets[i].lastScrollX, (Globals.sin(this.bullets[i].direction) * this.bullets[i].age >> 20) + game.worldMap.scrollY - this.bullets[i].lastScrollY);
                            ++this.bullets[i].age;
                            break;
                        }
                    }
                    // Direction -1 applies only the scroll change. fire uses it for bullets whose
                    // kind has no case of its own, such as kind 2 or 50, so the scroll shift is
                    // their whole motion.
                    switch (this.bullets[i].direction) {
                        case -1: {
                            this.bullets[i].moveBy(game.worldMap.scrollX - this.bullets[i].lastScrollX, game.worldMap.scrollY - this.bullets[i].lastScrollY);
                            break;
                        }
                    }
                }
                // Refreshed for every slot, including inactive ones and those that matched no
                // case, so the next frame adds only the scroll change that happens after this one.
                this.bullets[i].lastScrollX = game.worldMap.scrollX;
                this.bullets[i].lastScrollY = game.worldMap.scrollY;
            }
        } else {
            // Enemy pool: the same kind layout as the boss pool, but with smaller cross-axis
            // drift, -1 or +1 for directions 1 and 2 and -3 or +3 for directions 3 and 4.
            for (int l = 0; l < this.enemyBullets.length; ++l) {
                if (this.enemyBullets[l].isActive()) {
                    switch (this.enemyBullets[l].kind) {
                        case 0: {
                            switch (this.enemyBullets[l].direction) {
                                case 0: {
                                    this.enemyBullets[l].moveBy(game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 1: {
                                    this.enemyBullets[l].moveBy(-1 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 2: {
                                    this.enemyBullets[l].moveBy(1 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 3: {
                                    this.enemyBullets[l].moveBy(-3 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 4: {
                                    this.enemyBullets[l].moveBy(3 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 1: {
                            switch (this.enemyBullets[l].direction) {
                                case 0: {
                                    this.enemyBullets[l].moveBy(game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 1: {
                                    this.enemyBullets[l].moveBy(-1 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 2: {
                                    this.enemyBullets[l].moveBy(1 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 3: {
                                    this.enemyBullets[l].moveBy(-3 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 4: {
                                    this.enemyBullets[l].moveBy(3 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            switch (this.enemyBullets[l].direction) {
                                case 0: {
                                    this.enemyBullets[l].moveBy(-8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 1: {
                                    this.enemyBullets[l].moveBy(-8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -1 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 2: {
                                    this.enemyBullets[l].moveBy(-8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 1 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 3: {
                                    this.enemyBullets[l].moveBy(-8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -3 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 4: {
                                    this.enemyBullets[l].moveBy(-8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 3 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 3: {
                            switch (this.enemyBullets[l].direction) {
                                case 0: {
                                    this.enemyBullets[l].moveBy(8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 1: {
                                    this.enemyBullets[l].moveBy(8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -1 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 2: {
                                    this.enemyBullets[l].moveBy(8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 1 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 3: {
                                    this.enemyBullets[l].moveBy(8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -3 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                                case 4: {
                                    this.enemyBullets[l].moveBy(8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 3 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 4: {
                            switch (this.enemyBullets[l].direction) {
                                case 0: {
                                    this.enemyBullets[l].moveBy(-8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 5: {
                            switch (this.enemyBullets[l].direction) {
                                case 0: {
                                    this.enemyBullets[l].moveBy(-8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 6: {
                            switch (this.enemyBullets[l].direction) {
                                case 0: {
                                    this.enemyBullets[l].moveBy(8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, 8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        case 7: {
                            switch (this.enemyBullets[l].direction) {
                                case 0: {
                                    this.enemyBullets[l].moveBy(8 + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, -8 + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                                    break;
                                }
                            }
                            break;
                        }
                        // Kind 8 in this pool uses direction as the angle in degrees, without the
                        // 45-degree multiply used in the boss pool.
                        case 8: {
                            this.enemyBullets[l].moveBy((Globals.cos(this.enemyBullets[l].direction) * this.enemyBullets[l].age >> 20) + game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, (Globals.sin(this.enemyBullets[l].direction) * this.enemyBullets[l].age >> 20) + game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                            ++this.enemyBullets[l].age;
                            break;
                        }
                    }
                    // Same scroll-only path for direction -1, which the type 6 effect relies on.
                    switch (this.enemyBullets[l].direction) {
                        case -1: {
                            this.enemyBullets[l].moveBy(game.worldMap.scrollX - this.enemyBullets[l].lastScrollX, game.worldMap.scrollY - this.enemyBullets[l].lastScrollY);
                            break;
                        }
                    }
                }
                // Keep every enemy slot's scroll snapshot current for the next frame's delta.
                this.enemyBullets[l].lastScrollX = game.worldMap.scrollX;
                this.enemyBullets[l].lastScrollY = game.worldMap.scrollY;
            }
        }
    }

    /**
     * Culls bullets and applies at most one hit to the player per call, using the current stage's
     * pool. For each slot it first frees a bullet that has reached a screen edge, then applies the
     * animation-based lifetime, then tests collision rectangle 0 of the bullet against rectangle 0
     * of the player sprite. It returns at the first overlapping slot, so later slots are neither
     * culled nor tested until the next call.
     */
    public final void checkHits() {
        if (game.stage == 16) {
            for (int i = 0; i < this.bullets.length; ++i) {
                // Frees a bullet whose x or y is 0 or less, whose x is at least screenWidthUnits
                // or whose y is at least viewHeight. This runs before the hit test, so through the
                // isActive guard below an off-screen bullet cannot deal damage.
                if (this.bullets[i].getY() <= 0 || this.bullets[i].getX() <= 0 || this.bullets[i].getX() >= Globals.screenWidthUnits || this.bullets[i].getY() >= Globals.viewHeight) {
                    this.bullets[i].setActive(false);
                }
                // Stage 16: an animation 0 bullet lives until its animation shows the last frame,
                // which draw advances on each call.
                if (this.bullets[i].getAnimation() == 0) {
                    if (this.bullets[i].getFrame() == this.bullets[i].getFrameCount() - 1) {
                        this.bullets[i].setActive(false);
                    }
                    // Both sprites must have at least one collision rectangle before
                    // Sprite.collides is asked about rectangle 0 of each.
                    if (this.bullets[i].getRectCount() > 0 && game.hero.playerSprite.getRectCount() > 0 && Sprite.collides(this.bullets[i], (byte) 0, game.hero.playerSprite, (byte) 0)) {
                        // Damage counts only while the slot is active, so a slot freed just above,
                        // or earlier, does not hurt the player.
                        if (this.bullets[i].isActive()) {
                            this.hitPlayer(this.bullets[i].shooterIndex);
                        }
                        // An animation 0 bullet stays active on contact, so it can hit again on
                        // later calls until its last frame.
                        return;
                    }
                } else if (this.bullets[i].getRectCount() > 0 && game.hero.playerSprite.getRectCount() > 0 && Sprite.collides(this.bullets[i], (byte) 0, game.hero.playerSprite, (byte) 0)) {
                    // Any other animation is a plain projectile: it hits once and is then freed.
                    if (this.bullets[i].isActive()) {
                        this.hitPlayer(this.bullets[i].shooterIndex);
                    }
                    // Freeing it after the hit stops the same bullet from damaging the player
                    // again on the next call.
                    this.bullets[i].setActive(false);
                    return;
                }
            }
        } else if (game.stage == 5) {
            // Stage 5 treats both animation 0 and animation 2 as timed effects that expire on
            // their last frame and stay active on contact; bullets with any other animation are
            // freed when they hit.
            for (int j = 0; j < this.bullets.length; ++j) {
                if (this.bullets[j].getY() <= 0 || this.bullets[j].getX() <= 0 || this.bullets[j].getX() >= Globals.screenWidthUnits || this.bullets[j].getY() >= Globals.viewHeight) {
                    this.bullets[j].setActive(false);
                }
                if (this.bullets[j].getAnimation() == 2 || this.bullets[j].getAnimation() == 0) {
                    if (this.bullets[j].getFrame() == this.bullets[j].getFrameCount() - 1) {
                        this.bullets[j].setActive(false);
                    }
                    if (this.bullets[j].getRectCount() > 0 && game.hero.playerSprite.getRectCount() > 0 && Sprite.collides(this.bullets[j], (byte) 0, game.hero.playerSprite, (byte) 0)) {
                        if (this.bullets[j].isActive()) {
                            this.hitPlayer(this.bullets[j].shooterIndex);
                        }
                        return;
                    }
                } else if (this.bullets[j].getRectCount() > 0 && game.hero.playerSprite.getRectCount() > 0 && Sprite.collides(this.bullets[j], (byte) 0, game.hero.playerSprite, (byte) 0)) {
                    if (this.bullets[j].isActive()) {
                        this.hitPlayer(this.bullets[j].shooterIndex);
                    }
                    this.bullets[j].setActive(false);
                    return;
                }
            }
        } else if (game.stage == 11) {
            // Stage 11 follows the stage 16 rules, except that the timed branch also requires the
            // bullet to be active. An inactive animation 0 slot takes the other branch, where the
            // hit is guarded by isActive and freeing it again changes nothing.
            for (int k = 0; k < this.bullets.length; ++k) {
                if (this.bullets[k].getY() <= 0 || this.bullets[k].getX() <= 0 || this.bullets[k].getX() >= Globals.screenWidthUnits || this.bullets[k].getY() >= Globals.viewHeight) {
                    this.bullets[k].setActive(false);
                }
                if (this.bullets[k].getAnimation() == 0 && this.bullets[k].isActive()) {
                    if (this.bullets[k].getFrame() == this.bullets[k].getFrameCount() - 1) {
                        this.bullets[k].setActive(false);
                    }
                    if (this.bullets[k].getRectCount() > 0 && game.hero.playerSprite.getRectCount() > 0 && Sprite.collides(this.bullets[k], (byte) 0, game.hero.playerSprite, (byte) 0)) {
                        if (this.bullets[k].isActive()) {
                            this.hitPlayer(this.bullets[k].shooterIndex);
                        }
                        return;
                    }
                } else if (this.bullets[k].getRectCount() > 0 && game.hero.playerSprite.getRectCount() > 0 && Sprite.collides(this.bullets[k], (byte) 0, game.hero.playerSprite, (byte) 0)) {
                    if (this.bullets[k].isActive()) {
                        this.hitPlayer(this.bullets[k].shooterIndex);
                    }
                    this.bullets[k].setActive(false);
                    return;
                }
            }
        } else {
            // Every other stage checks the enemy pool. Only animation 25, the type 6 effect, is
            // timed: it is freed on its last frame and not on contact, while any other enemy
            // bullet is freed when it hits.
            for (int l = 0; l < this.enemyBullets.length; ++l) {
                if (this.enemyBullets[l].getY() <= 0 || this.enemyBullets[l].getX() <= 0 || this.enemyBullets[l].getX() >= Globals.screenWidthUnits || this.enemyBullets[l].getY() >= Globals.viewHeight) {
                    this.enemyBullets[l].setActive(false);
                }
                // The frame compared here is the one draw advanced, so the effect's lifetime
                // depends on draw being called each frame.
                if (this.enemyBullets[l].getAnimation() == 25 && this.enemyBullets[l].getFrame() == this.enemyBullets[l].getFrameCount() - 1) {
                    this.enemyBullets[l].setActive(false);
                }
                if (this.enemyBullets[l].getRectCount() > 0 && game.hero.playerSprite.getRectCount() > 0 && Sprite.collides(this.enemyBullets[l], (byte) 0, game.hero.playerSprite, (byte) 0)) {
                    if (this.enemyBullets[l].isActive()) {
                        this.hitPlayer(this.enemyBullets[l].shooterIndex);
                    }
                    // The timed effect stays active through contact, so an overlap on later calls
                    // can hit again until it expires.
                    if (this.enemyBullets[l].getAnimation() != 25) {
                        this.enemyBullets[l].setActive(false);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Applies one hit from the enemy at enemyIndex. Nothing happens while the hero is healing,
     * throwing insurance or throwing a shield. With the shield sprite active the hit only adds one
     * to shieldHits; otherwise playerHp drops by column 1 of StageData.enemyStats for the
     * shooter's current type and hurt is set. On both paths a playerHp of 0 or less then switches
     * the canvas to a new GameOverScreen.
     */
    public final void hitPlayer(final int enemyIndex) {
        if (!game.hero.healing && !game.hero.throwingInsurance && !game.hero.throwingShield) {
            if (game.hero.shieldSprite.isActive()) {
                ++game.hero.shieldHits;
            }
            else {
                // The damage row is chosen by the type of whatever enemy holds shooterIndex at hit
                // time, not when the bullet was fired. For example, if row 3 holds 2 in column 1,
                // each hit from a type 3 shooter costs 2 HP.
                Globals.playerHp -= StageData.enemyStats[this.getEnemyType(enemyIndex)][1];
                game.hero.hurt = true;
            }
            // The test is <= 0, so damage that takes HP below zero also ends the game, and it is
            // also reached after a shielded hit.
            if (Globals.playerHp <= 0) {
                // The game-over screen receives the same game object this manager uses.
                Midlet.canvas.setScreen(new GameOverScreen(game));
            }
        }
    }

    /**
     * Paints every active bullet in the current stage's pool, advancing its animation by one frame
     * before painting. checkHits compares these frames against each animation's last one, so timed
     * effects expire only while draw keeps being called.
     */
    public final void draw(final Graphics graphics) {
        // Same pool choice as move and checkHits: the boss pool for stages 16, 5 and 11.
        if (game.stage == 16 || game.stage == 5 || game.stage == 11) {
            for (int i = 0; i < this.bullets.length; ++i) {
                if (this.bullets[i].isActive()) {
                    this.bullets[i].nextFrame();
                    this.bullets[i].paint(graphics);
                }
            }
        } else {
            // Every other stage draws the enemy pool.
            for (int j = 0; j < this.enemyBullets.length; ++j) {
                if (this.enemyBullets[j].isActive()) {
                    this.enemyBullets[j].nextFrame();
                    this.enemyBullets[j].paint(graphics);
                }
            }
        }
    }
}
