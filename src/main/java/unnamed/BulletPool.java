/*
 * Keeps a fixed pool of 30 shot sprites for the player and drives them through their whole life:
 * fire claims idle slots according to Globals.weapon and its level, updateBullets moves the active
 * ones once per tick, checkHits tests them against midlet.enemies.enemies and applies damage
 * through damageEnemy, and paint advances each active sprite's frame and draws it. A slot is free
 * exactly when its sprite is inactive, so firing, hits and expiry all work by flipping that flag.
 * Each slot also stores the map scroll it last saw in lastScrollX and lastScrollY, so each move
 * also carries the scroll change since the previous tick. The frame tests in updateBullets and
 * checkHits only make progress because paint calls nextFrame, so all four per-tick calls are
 * expected to run.
 */
package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nothing is ever created or removed after construction; every shot reuses one of the pooled
 * sprites, and each search for a free slot scans from index 0, so the lowest idle slot is always
 * taken first.
 */
public final class BulletPool {
    /**
     * Read on every call for the map scroll, the hero's tile position, hero.pendingAction and the
     * enemy sprites; the pool itself only writes hero.pendingAction and enemy hp and state.
     */
    private Midlet midlet;
    private Sprite[] bullets;
    /**
     * Loaded once and handed to all 30 sprites, so every shot draws from the same image and only
     * the animation index tells them apart.
     */
    private Image bulletImage;
    /**
     * Survives between calls: fire recomputes it only for directions 0 to 3 of weapon 1, so any
     * other direction reuses the last value, starting at 1.
     */
    private int beamLength;
    /**
     * Row is the weapon number, column the weapon level; for example weapon 2 at level 2 reads
     * damage[2][2], which is 10.
     */
    private int[][] damage;

    /**
     * Builds every slot up front and leaves them all inactive, so the pool starts empty and fire
     * is what brings sprites to life.
     */
    public BulletPool(Midlet midlet) {
        this.damage = new int[][]{{1, 1, 1, 1}, {1, 1, 1, 1, 1}, {1, 4, 10, 10}};
        this.beamLength = 1;
        this.midlet = midlet;
        // The 30 slots cap how many shots, beam segments and split shots can be alive together;
        // once all are active, further requests find no free slot and are dropped without error.
        this.bullets = new Sprite[30];
        this.bulletImage = Globals.loadImage("bullet/bullet");

        for(int index = 0; index < this.bullets.length; ++index) {
            // Each slot gets its own Sprite over the shared image, so position, animation and the
            // per-shot fields stay independent per slot.
            this.bullets[index] = new Sprite("/bullet/bullet.sprite", this.bulletImage);
            this.bullets[index].setActive(false);
        }

    }

    /**
     * x and y are the screen position the shot starts from; which pattern is spawned depends
     * entirely on Globals.weapon, Globals.weaponLevels and the player's current direction, and a
     * weapon number other than 0, 1 or 2 spawns nothing.
     */
    public final void fire(int x, int y) {
        int slot;
        int shot;
        switch(Globals.weapon) {
            case 0:
                // Starts at 1 so any level outside 0 to 3 still fires a single shot; level 1 gives
                // 3 shots and levels 2 and 3 give 5.
                int shotCount = 1;
                switch(Globals.weaponLevels[0]) {
                    case 0:
                        shotCount = 1;
                        break;
                    case 1:
                        shotCount = 3;
                        break;
                    case 2:
                    case 3:
                        shotCount = 5;
                }

                // Each pass claims one free slot and tags it with the pass number as its phase;
                // updateBullets turns phase into sideways drift, 0 straight, 1 and 2 at minus and
                // plus 4, 3 and 4 at minus and plus 8, so 5 shots fan out symmetrically.
                for(byte phase = 0; phase < shotCount; ++phase) {
                    // The break after activation limits each phase to one slot; if the pool is
                    // full the inner loop ends without a match and that phase's shot is skipped
                    // while later phases still try.
                    for(slot = 0; slot < this.bullets.length; ++slot) {
                        if (!this.bullets[slot].isActive()) {
                            this.bullets[slot].setPosition(x, y);
                            // The direction is sampled once at fire time and kept by the sprite,
                            // so turning afterwards does not steer shots already in flight.
                            this.bullets[slot].direction = Player2.getCurrentDirection();
                            // For this weapon the direction number and the animation index
                            // coincide, so direction 2 plays animation 2.
                            switch(this.bullets[slot].direction) {
                                case 0:
                                    this.bullets[slot].setAnimation((byte)0);
                                    break;
                                case 1:
                                    this.bullets[slot].setAnimation((byte)1);
                                    break;
                                case 2:
                                    this.bullets[slot].setAnimation((byte)2);
                                    break;
                                case 3:
                                    this.bullets[slot].setAnimation((byte)3);
                            }

                            // Storing the current scroll here means the first updateBullets call
                            // adds only the scroll that happens after the shot appears.
                            this.bullets[slot].lastScrollX = this.midlet.worldMap.scrollX;
                            this.bullets[slot].lastScrollY = this.midlet.worldMap.scrollY;
                            this.bullets[slot].phase = phase;
                            // The hero's tile is copied and then clamped into 0 to
                            // Globals.screenWidthUnits and 0 to Globals.viewHeight; for example a
                            // tileX of -3 becomes 0.
                            this.bullets[slot].targetX = this.midlet.hero.tileX;
                            this.bullets[slot].targetY = this.midlet.hero.tileY;
                            if (this.bullets[slot].targetX <= 0) {
                                this.bullets[slot].targetX = 0;
                            } else if (this.bullets[slot].targetX >= Globals.screenWidthUnits) {
                                this.bullets[slot].targetX = Globals.screenWidthUnits;
                            }

                            if (this.bullets[slot].targetY <= 0) {
                                this.bullets[slot].targetY = 0;
                            } else if (this.bullets[slot].targetY >= Globals.viewHeight) {
                                this.bullets[slot].targetY = Globals.viewHeight;
                            }

                            // kind records the weapon that made the shot; checkHits uses it to
                            // choose between single-hit shots and multi-hit shots.
                            this.bullets[slot].kind = Globals.weapon;
                            this.bullets[slot].setActive(true);
                            break;
                        }
                    }
                }

                // Returning here keeps the weapon cases from running into each other, since this
                // outer switch has no breaks.
                return;
            case 1:
                // the beam reaches from the start point to the screen edge
                switch(Player2.getCurrentDirection()) {
                    case 0:
                        // The segment count rounds down and adds one so a start right at the edge
                        // still gets one segment; for direction 1 with y of 100, 100 / 25 + 1
                        // gives 5 segments.
                        this.beamLength = (Globals.viewHeight - y) / 16 + 1;
                        break;
                    case 1:
                        this.beamLength = y / 25 + 1;
                        break;
                    case 2:
                        this.beamLength = x / 25 + 1;
                        break;
                    case 3:
                        this.beamLength = (Globals.screenWidthUnits - x) / 25 + 1;
                }

                // One slot per segment; as with spread shots, segments beyond the free slots left
                // are silently not created.
                for(shot = 0; shot < this.beamLength; ++shot) {
                    for(slot = 0; slot < this.bullets.length; ++slot) {
                        if (!this.bullets[slot].isActive()) {
                            // Direction is asked again for every segment, so all segments of one
                            // beam share the direction current at the time fire runs.
                            this.bullets[slot].direction = Player2.getCurrentDirection();
                            switch(this.bullets[slot].direction) {
                                case 0:
                                    this.bullets[slot].setAnimation((byte)12);
                                    // Segment number times the sprite size steps each segment
                                    // along the beam so they sit end to end; with a 16-pixel tall
                                    // sprite, segment 2 lands at y plus 32.
                                    this.bullets[slot].setPosition(x, y + shot * this.bullets[slot].getHeight());
                                    break;
                                case 1:
                                    this.bullets[slot].setAnimation((byte)13);
                                    this.bullets[slot].setPosition(x, y - shot * this.bullets[slot].getHeight());
                                    break;
                                case 2:
                                    this.bullets[slot].setAnimation((byte)14);
                                    this.bullets[slot].setPosition(x - shot * this.bullets[slot].getWidth(), y);
                                    break;
                                case 3:
                                    this.bullets[slot].setAnimation((byte)15);
                                    this.bullets[slot].setPosition(x + shot * this.bullets[slot].getWidth(), y);
                            }

                            this.bullets[slot].lastScrollX = this.midlet.worldMap.scrollX;
                            this.bullets[slot].lastScrollY = this.midlet.worldMap.scrollY;
                            // Phase -10 matches none of the drift cases in updateBullets, so beam
                            // segments do not travel and only follow the map scroll.
                            this.bullets[slot].phase = -10;
                            this.bullets[slot].targetX = this.midlet.hero.tileX;
                            this.bullets[slot].targetY = this.midlet.hero.tileY;
                            if (this.bullets[slot].targetX <= 0) {
                                this.bullets[slot].targetX = 0;
                            } else if (this.bullets[slot].targetX >= Globals.screenWidthUnits) {
                                this.bullets[slot].targetX = Globals.screenWidthUnits;
                            }

                            if (this.bullets[slot].targetY <= 0) {
                                this.bullets[slot].targetY = 0;
                            } else if (this.bullets[slot].targetY >= Globals.viewHeight) {
                                this.bullets[slot].targetY = Globals.viewHeight;
                            }

                            // A kind of 1 makes checkHits damage on every overlapping check
                            // instead of once, and lets the segment split when the kind-1 weapon
                            // level is above 0.
                            this.bullets[slot].kind = Globals.weapon;
                            this.bullets[slot].setActive(true);
                            break;
                        }
                    }
                }

                // Ends the beam case so the weapon 2 branch is not entered.
                return;
            case 2:
                // Level 0 and levels 1 to 3 differ only in animation set, 24 to 27 versus 28 to
                // 31; a level outside 0 to 3 fires nothing.
                switch(Globals.weaponLevels[2]) {
                    case 0:
                        // Only one shot is created, in the lowest free slot, and the break stops
                        // the search right after it.
                        for(int index = 0; index < this.bullets.length; ++index) {
                            if (!this.bullets[index].isActive()) {
                                this.bullets[index].setPosition(x, y);
                                this.bullets[index].direction = Player2.getCurrentDirection();
                                // Direction order differs from the animation order here: direction
                                // 0 uses 26, 1 uses 24, 2 uses 27 and 3 uses 25.
                                switch(this.bullets[index].direction) {
                                    case 0:
                                        this.bullets[index].setAnimation((byte)26);
                                        break;
                                    case 1:
                                        this.bullets[index].setAnimation((byte)24);
                                        break;
                                    case 2:
                                        this.bullets[index].setAnimation((byte)27);
                                        break;
                                    case 3:
                                        this.bullets[index].setAnimation((byte)25);
                                }

                                this.bullets[index].lastScrollX = this.midlet.worldMap.scrollX;
                                this.bullets[index].lastScrollY = this.midlet.worldMap.scrollY;
                                // Phase 0 gives a straight flight of 16 pixels per update with no
                                // sideways drift.
                                this.bullets[index].phase = 0;
                                this.bullets[index].targetX = this.midlet.hero.tileX;
                                this.bullets[index].targetY = this.midlet.hero.tileY;
                                if (this.bullets[index].targetX <= 0) {
                                    this.bullets[index].targetX = 0;
                                } else if (this.bullets[index].targetX >= Globals.screenWidthUnits) {
                                    this.bullets[index].targetX = Globals.screenWidthUnits;
                                }

                                if (this.bullets[index].targetY <= 0) {
                                    this.bullets[index].targetY = 0;
                                } else if (this.bullets[index].targetY >= Globals.viewHeight) {
                                    this.bullets[index].targetY = Globals.viewHeight;
                                }

                                this.bullets[index].kind = Globals.weapon;
                                this.bullets[index].setActive(true);
                                break;
                            }
                        }

                        // Returning here skips the level 1 to 3 branch below.
                        return;
                    case 1:
                    case 2:
                    case 3:
                        // Same single-slot search as level 0; only the animation indices differ,
                        // so the shot's movement and damage rules are unchanged.
                        for(slot = 0; slot < this.bullets.length; ++slot) {
                            if (!this.bullets[slot].isActive()) {
                                this.bullets[slot].setPosition(x, y);
                                this.bullets[slot].direction = Player2.getCurrentDirection();
                                // Direction 0 uses 30, 1 uses 28, 2 uses 31 and 3 uses 29, shifted
                                // by 4 from the level 0 set.
                                switch(this.bullets[slot].direction) {
                                    case 0:
                                        this.bullets[slot].setAnimation((byte)30);
                                        break;
                                    case 1:
                                        this.bullets[slot].setAnimation((byte)28);
                                        break;
                                    case 2:
                                        this.bullets[slot].setAnimation((byte)31);
                                        break;
                                    case 3:
                                        this.bullets[slot].setAnimation((byte)29);
                                }

                                this.bullets[slot].lastScrollX = this.midlet.worldMap.scrollX;
                                this.bullets[slot].lastScrollY = this.midlet.worldMap.scrollY;
                                this.bullets[slot].phase = 0;
                                this.bullets[slot].targetX = this.midlet.hero.tileX;
                                this.bullets[slot].targetY = this.midlet.hero.tileY;
                                if (this.bullets[slot].targetX <= 0) {
                                    this.bullets[slot].targetX = 0;
                                } else if (this.bullets[slot].targetX >= Globals.screenWidthUnits) {
                                    this.bullets[slot].targetX = Globals.screenWidthUnits;
                                }

                                if (this.bullets[slot].targetY <= 0) {
                                    this.bullets[slot].targetY = 0;
                                } else if (this.bullets[slot].targetY >= Globals.viewHeight) {
                                    this.bullets[slot].targetY = Globals.viewHeight;
                                }

                                this.bullets[slot].kind = Globals.weapon;
                                this.bullets[slot].setActive(true);
                                break;
                            }
                        }
                }
        }

    }

    /**
     * Runs once per tick over all slots; active shots move by their own speed plus the scroll
     * change since the last call, and every slot's stored scroll is refreshed at the end.
     */
    public final void updateBullets() {
        for(int index = 0; index < this.bullets.length; ++index) {
            if (this.bullets[index].isActive()) {
                // Animation 32 is the impact animation checkHits sets on a hit; such a sprite
                // stops travelling, only follows the scroll, and is switched off once it reaches
                // its last frame.
                if (this.bullets[index].getAnimation() == 32) {
                    if (this.bullets[index].isActive()) {
                        // The check happens before the move, so on its last frame the sprite is
                        // deactivated but still shifted by the scroll this tick.
                        if (this.bullets[index].getFrame() == this.bullets[index].getFrameCount() - 1) {
                            this.bullets[index].setActive(false);
                        }

                        // Subtracting the stored scroll from the current one keeps the sprite
                        // fixed relative to the map; for example a scroll that went from 40 to 36
                        // moves the sprite by -4.
                        this.bullets[index].moveBy(this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                    }
                } else {
                    // Direction 0 moves down by 16, 1 up by 16, 2 left by 16 and 3 right by 16 per
                    // call, each plus the scroll change; a phase outside 0 to 4 moves nothing in
                    // this switch.
                    switch(this.bullets[index].direction) {
                        case 0:
                            switch(this.bullets[index].phase) {
                                case 0:
                                    // For example a shot at y 50 with no scroll change is at y 66
                                    // after this call, and at y 68 if scrollY rose by 2.
                                    this.bullets[index].moveBy(this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, 16 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 1:
                                    // Phases 1 and 3 drift left and phases 2 and 4 drift right, by
                                    // 4 and 8 pixels per tick, while the shot still moves 16 down.
                                    this.bullets[index].moveBy(-4 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, 16 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 2:
                                    this.bullets[index].moveBy(4 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, 16 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 3:
                                    this.bullets[index].moveBy(-8 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, 16 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 4:
                                    this.bullets[index].moveBy(8 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, 16 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                            }
                            break;
                        case 1:
                            // Mirrors direction 0 with the vertical step negated, keeping the same
                            // sideways offsets per phase.
                            switch(this.bullets[index].phase) {
                                case 0:
                                    this.bullets[index].moveBy(this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, -16 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 1:
                                    this.bullets[index].moveBy(-4 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, -16 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 2:
                                    this.bullets[index].moveBy(4 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, -16 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 3:
                                    this.bullets[index].moveBy(-8 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, -16 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 4:
                                    this.bullets[index].moveBy(8 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, -16 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                            }
                            break;
                        case 2:
                            // For horizontal travel the phase drift is applied on y instead of x,
                            // so a 5-shot fan spreads vertically.
                            switch(this.bullets[index].phase) {
                                case 0:
                                    this.bullets[index].moveBy(-16 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 1:
                                    this.bullets[index].moveBy(-16 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, -4 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 2:
                                    this.bullets[index].moveBy(-16 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, 4 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 3:
                                    this.bullets[index].moveBy(-16 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, -8 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 4:
                                    this.bullets[index].moveBy(-16 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, 8 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                            }
                            break;
                        case 3:
                            // Mirrors direction 2 with a positive 16 on x.
                            switch(this.bullets[index].phase) {
                                case 0:
                                    this.bullets[index].moveBy(16 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 1:
                                    this.bullets[index].moveBy(16 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, -4 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 2:
                                    this.bullets[index].moveBy(16 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, 4 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 3:
                                    this.bullets[index].moveBy(16 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, -8 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                                    break;
                                case 4:
                                    this.bullets[index].moveBy(16 + this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, 8 + this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                            }
                    }

                    // Beam segments and split shots carry phase -10, skipped by the switch above,
                    // so this adds only the scroll change and they hold their place on the map.
                    if (this.bullets[index].phase == -10) {
                        this.bullets[index].moveBy(this.midlet.worldMap.scrollX - this.bullets[index].lastScrollX, this.midlet.worldMap.scrollY - this.bullets[index].lastScrollY);
                    }
                }
            }

            // Refreshing the stored scroll for every slot, active or not, makes the next delta
            // cover just one tick; without it the full scroll since firing would be added again
            // every tick.
            this.bullets[index].lastScrollX = this.midlet.worldMap.scrollX;
            this.bullets[index].lastScrollY = this.midlet.worldMap.scrollY;
        }

    }

    /**
     * For each bullet and each enemy it removes bullets outside the view, applies damage on
     * overlap, splits upgraded beam segments, and retires multi-hit shots on their last frame; all
     * these checks sit inside the enemy loop, so with an empty enemy array none of them run.
     */
    public final void checkHits() {
        for(int index = 0; index < this.bullets.length; ++index) {
            for(int enemy = 0; enemy < this.midlet.enemies.enemies.length; ++enemy) {
                if (this.bullets[index].isActive()) {
                    // A coordinate at or past 0, Globals.screenWidthUnits or Globals.viewHeight
                    // switches the bullet off; the collision test below still runs, but the
                    // isActive checks before damage stop it from hurting anything that tick.
                    if (this.bullets[index].getY() <= 0 || this.bullets[index].getX() <= 0 || this.bullets[index].getX() >= Globals.screenWidthUnits || this.bullets[index].getY() >= Globals.viewHeight) {
                        this.bullets[index].setActive(false);
                    }

                    // An enemy is only tested while active and when both sprites report at least
                    // one rectangle; Sprite.collides is called with 0 for each sprite's byte
                    // argument.
                    if (this.midlet.enemies.enemies[enemy].isActive() && this.bullets[index].getRectCount() > 0 && this.midlet.enemies.enemies[enemy].getRectCount() > 0 && Sprite.collides(this.bullets[index], (byte)0, this.midlet.enemies.enemies[enemy], (byte)0)) {
                        // Kinds 0 and 2, and a shot already turned into kind 32, take this branch;
                        // kind 1 beam segments and kind 3 split shots go to the multi-hit path
                        // below.
                        if (this.bullets[index].kind != 3 && this.bullets[index].kind != 1) {
                            // ordinary shots switch to the impact animation
                            if (this.bullets[index].isActive() && this.bullets[index].getAnimation() != 32) {
                                this.damageEnemy(enemy);
                                this.bullets[index].kind = 32;
                                this.bullets[index].setAnimation((byte)32);
                            }
                            // The break stops this bullet from being tested against the remaining
                            // enemies in the same pass, so one shot hits at most one enemy per
                            // call.
                            break;
                        }

                        // Multi-hit shots damage every active enemy they overlap, once per call
                        // for as long as they overlap, since there is no break or animation guard
                        // here.
                        if (this.bullets[index].isActive()) {
                            this.damageEnemy(enemy);
                        }

                        // an upgraded kind-1 shot splits into several on its first frame
                        if (this.bullets[index].kind == 1 && Globals.weaponLevels[1] > 0 && this.bullets[index].getFrame() == 1) {
                            // The split shots start where the hitting segment is at this moment,
                            // not at the enemy or the player.
                            int hitX = this.bullets[index].getX();
                            int hitY = this.bullets[index].getY();
                            int splitCount = 1;
                            // Level 1 gives 2 split shots, level 2 gives 3, levels 3 and 4 give 5,
                            // and any other level keeps 1.
                            switch(Globals.weaponLevels[1]) {
                                case 1:
                                    splitCount = 2;
                                    break;
                                case 2:
                                    splitCount = 3;
                                    break;
                                case 3:
                                case 4:
                                    splitCount = 5;
                            }

                            // Each split shot claims the lowest free slot and copies the parent's
                            // direction; shots that find no free slot are dropped.
                            for(int shot = 0; shot < splitCount; ++shot) {
                                for(int slot = 0; slot < this.bullets.length; ++slot) {
                                    if (!this.bullets[slot].isActive()) {
                                        this.bullets[slot].setPosition(hitX, hitY);
                                        this.bullets[slot].direction = this.bullets[index].direction;
                                        // Animation is picked by split count, then direction, then
                                        // shot number; for 3 and 5 splits shot 0 reuses the
                                        // straight beam animations 12 to 15 for directions 0 to 3,
                                        // and the rest use animations 16 to 23.
                                        switch(splitCount) {
                                            case 2:
                                                // Two-way splits use only angled animations, for
                                                // example direction 1 gives shot 0 animation 17 and
                                                // shot 1 animation 16.
                                                switch(this.bullets[slot].direction) {
                                                    case 0:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)20);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)21);
                                                        }
                                                        break;
                                                    case 1:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)17);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)16);
                                                        }
                                                        break;
                                                    case 2:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)17);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)20);
                                                        }
                                                        break;
                                                    case 3:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)16);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)21);
                                                        }
                                                }
                                                break;
                                            case 3:
                                                switch(this.bullets[slot].direction) {
                                                    case 0:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)12);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)20);
                                                                break;
                                                            case 2:
                                                                this.bullets[slot].setAnimation((byte)21);
                                                        }
                                                        break;
                                                    case 1:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)13);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)17);
                                                                break;
                                                            case 2:
                                                                this.bullets[slot].setAnimation((byte)16);
                                                        }
                                                        break;
                                                    case 2:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)14);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)17);
                                                                break;
                                                            case 2:
                                                                this.bullets[slot].setAnimation((byte)20);
                                                        }
                                                        break;
                                                    case 3:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)15);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)16);
                                                                break;
                                                            case 2:
                                                                this.bullets[slot].setAnimation((byte)21);
                                                        }
                                                }
                                                break;
                                            case 5:
                                                // Five-way splits extend the three-way choices with
                                                // two more angled animations per direction, such as
                                                // 22 and 23 for direction 0.
                                                switch(this.bullets[slot].direction) {
                                                    case 0:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)12);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)20);
                                                                break;
                                                            case 2:
                                                                this.bullets[slot].setAnimation((byte)21);
                                                                break;
                                                            case 3:
                                                                this.bullets[slot].setAnimation((byte)22);
                                                                break;
                                                            case 4:
                                                                this.bullets[slot].setAnimation((byte)23);
                                                        }
                                                        break;
                                                    case 1:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)13);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)17);
                                                                break;
                                                            case 2:
                                                                this.bullets[slot].setAnimation((byte)16);
                                                                break;
                                                            case 3:
                                                                this.bullets[slot].setAnimation((byte)19);
                                                                break;
                                                            case 4:
                                                                this.bullets[slot].setAnimation((byte)18);
                                                        }
                                                        break;
                                                    case 2:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)14);
                                                                this.bullets[slot].phase = 0;
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)17);
                                                                break;
                                                            case 2:
                                                                this.bullets[slot].setAnimation((byte)20);
                                                                break;
                                                            case 3:
                                                                this.bullets[slot].setAnimation((byte)19);
                                                                break;
                                                            case 4:
                                                                this.bullets[slot].setAnimation((byte)22);
                                                        }
                                                        break;
                                                    case 3:
                                                        switch(shot) {
                                                            case 0:
                                                                this.bullets[slot].setAnimation((byte)15);
                                                                break;
                                                            case 1:
                                                                this.bullets[slot].setAnimation((byte)16);
                                                                break;
                                                            case 2:
                                                                this.bullets[slot].setAnimation((byte)21);
                                                                break;
                                                            case 3:
                                                                this.bullets[slot].setAnimation((byte)18);
                                                                break;
                                                            case 4:
                                                                this.bullets[slot].setAnimation((byte)23);
                                                        }
                                                }
                                        }

                                        // Phase -10 keeps split shots in place apart from scroll
                                        // following, like beam segments.
                                        this.bullets[slot].phase = -10;
                                        this.bullets[slot].lastScrollX = this.midlet.worldMap.scrollX;
                                        this.bullets[slot].lastScrollY = this.midlet.worldMap.scrollY;
                                        this.bullets[slot].targetX = this.midlet.hero.tileX;
                                        this.bullets[slot].targetY = this.midlet.hero.tileY;
                                        if (this.bullets[slot].targetX <= 0) {
                                            this.bullets[slot].targetX = 0;
                                        } else if (this.bullets[slot].targetX >= Globals.screenWidthUnits) {
                                            this.bullets[slot].targetX = Globals.screenWidthUnits;
                                        }

                                        if (this.bullets[slot].targetY <= 0) {
                                            this.bullets[slot].targetY = 0;
                                        } else if (this.bullets[slot].targetY >= Globals.viewHeight) {
                                            this.bullets[slot].targetY = Globals.viewHeight;
                                        }

                                        // Kind 3 makes split shots multi-hit and retires them on
                                        // their last frame, but excludes them from splitting
                                        // again.
                                        this.bullets[slot].kind = 3;
                                        this.bullets[slot].setActive(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Kind 1 and kind 3 shots end when their animation reaches its last frame, and
                    // each such end also sets hero.pendingAction to false; because this sits in
                    // the enemy loop, it is only reached when at least one enemy exists.
                    if ((this.bullets[index].kind == 1 || this.bullets[index].kind == 3) && this.bullets[index].getFrame() == this.bullets[index].getFrameCount() - 1) {
                        this.bullets[index].setActive(false);
                        this.midlet.hero.pendingAction = false;
                    }
                }
            }
        }

    }

    /**
     * The damage row comes from the currently selected Globals.weapon at hit time, not from the
     * bullet's kind, and the column is that weapon's level, with column 1 for any other weapon
     * number.
     */
    private void damageEnemy(int enemyIndex) {
        Sprite enemy = this.midlet.enemies.enemies[enemyIndex];
        // For example with weapon 2 at level 1 the loss is damage[2][1], which is 4, so an enemy
        // with hp 10 drops to 6.
        enemy.hp -= this.damage[Globals.weapon][Globals.weapon == 0 ? Globals.weaponLevels[0] : (Globals.weapon == 1 ? Globals.weaponLevels[1] : (Globals.weapon == 2 ? Globals.weaponLevels[2] : 1))];
        // Only enemies in state 0 or 1 are moved to state 4; enemies in any other state lose hp
        // but keep their state.
        if (enemy.state == 1 || enemy.state == 0) {
            enemy.state = 4;
        }

    }

    /**
     * Frames advance only here, so frame-based expiry in updateBullets and checkHits moves forward
     * one step per paint of each active sprite.
     */
    public final void paint(Graphics graphics) {
        for(int index = 0; index < this.bullets.length; ++index) {
            if (this.bullets[index].isActive()) {
                // Stepping the frame before drawing means a newly fired sprite is drawn already
                // one frame past where setAnimation left it.
                this.bullets[index].nextFrame();
                this.bullets[index].paint(graphics);
            }
        }
    }
}
