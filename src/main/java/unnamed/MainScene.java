/*
 * Screen for the play stage. loadStage picks the hero's start tile for the current stage. render,
 * key handling and update branch on Globals.currentScene: 0 draws and plays the map, and 1 shows a
 * pause message. onHide switches to scene 1 and remembers the scene to return to, and the next key
 * press while paused restores it. The map, hero and enemies live on the Midlet and are read from
 * it each frame.
 */
package unnamed;

import com.main.Midlet;
import com.main.Screen;

import javax.microedition.lcdui.Graphics;

public final class MainScene implements Screen {
    private Midlet game;
    public int spawnX;
    public int spawnY;

    public MainScene(Midlet game) {
        this.game = game;
        this.loadStage();
    }

    public final void loadStage() {
        // Stages outside 1 to 16 leave the spawn values unchanged, which is 0 on a new instance.
        switch (this.game.stage) {
            case 1:
                this.spawnX = 5;
                this.spawnY = 8;
                break;
            case 2:
                this.spawnX = 10;
                this.spawnY = 36;
                break;
            case 3:
                this.spawnX = 10;
                this.spawnY = 36;
                break;
            case 4:
                this.spawnX = 3;
                this.spawnY = 10;
                break;
            case 5:
                this.spawnX = 3;
                this.spawnY = 10;
                break;
            case 6:
                this.spawnX = 2;
                this.spawnY = 3;
                break;
            case 7:
                this.spawnX = 4;
                this.spawnY = 11;
                break;
            case 8:
                this.spawnX = 9;
                this.spawnY = 38;
                break;
            case 9:
                this.spawnX = 14;
                this.spawnY = 37;
                break;
            case 10:
                this.spawnX = 10;
                this.spawnY = 36;
                break;
            case 11:
                this.spawnX = 10;
                this.spawnY = 17;
                break;
            case 12:
                this.spawnX = 2;
                this.spawnY = 6;
                break;
            case 13:
                this.spawnX = 10;
                this.spawnY = 36;
                break;
            case 14:
                this.spawnX = 1;
                this.spawnY = 37;
                break;
            case 15:
                this.spawnX = 16;
                this.spawnY = 38;
                break;
            case 16:
                this.spawnX = 16;
                this.spawnY = 18;
        }
    }

    public final void render(Graphics g) {
        int i;
        switch (Globals.currentScene) {
            case 0:

                g.setColor(0);
                g.fillRect(0, 0, Globals.screenWidthUnits, Globals.viewHeight);
                this.game.worldMap.render(g);
                i = 0;
                boolean enemyBehindPlayer;

                // Draw order: enemies first when the overlapping player stands lower on screen
                while (true) {
                    if (i >= this.game.enemies.enemies.length) {
                        // No overlapping active enemy was found, so enemies are drawn first and
                        // the hero ends up on top.
                        enemyBehindPlayer = true;
                        break;
                    }

                    // The rect-count checks skip the collision test for sprites that have no
                    // collision rectangles.
                    if (this.game.enemies.enemies[i].isActive() && this.game.hero.playerSprite.getRectCount() > 0 && this.game.enemies.enemies[i].getRectCount() > 0
                            && Sprite.collides(this.game.hero.playerSprite, (byte) 0, this.game.enemies.enemies[i], (byte) 0)) {
                        // Only the first overlapping enemy decides the draw order for every enemy.
                        enemyBehindPlayer = this.game.hero.playerSprite.getY() > this.game.enemies.enemies[i].getY();
                        break;
                    }

                    ++i;
                }

                if (enemyBehindPlayer) {
                    this.game.enemies.render(g);
                    this.game.hero.render(g);
                } else {
                    this.game.hero.render(g);
                    this.game.enemies.render(g);
                }

                // Shots and the status panel are drawn after both, so they appear over the hero
                // and enemies.
                this.game.hero.shots.paint(g);
                this.game.hero.statusPanel.render(g);
                break;
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
                g.setColor(16777215);
                // With the 240 by 243 view, both lines are centred at x 120 and start at y 106 and
                // 136.
                g.drawString("游戏暂停", Globals.screenWidthUnits >> 1, (Globals.viewHeight >> 1) - 15, Graphics.TOP | Graphics.HCENTER);
                g.drawString("按任意键继续", Globals.screenWidthUnits >> 1, (Globals.viewHeight >> 1) + 15, Graphics.TOP | Graphics.HCENTER);
                break;
            default:
                break;
        }

    }

    public final void onKeyPressed(int keyCode) {
        switch (Globals.currentScene) {
            case 0:
                this.game.hero.onKeyPressed(keyCode);
            default:
                break;
            case 1:
                // Any key while paused returns to the scene saved by onHide and is not passed to
                // the hero.
                Globals.currentScene = Globals.previousScene;
        }

    }

    public final void onKeyReleased(int keyCode) {
        switch (Globals.currentScene) {
            case 0:
                this.game.hero.onKeyReleased(keyCode);
            default:
        }
    }

    public final void update() {
        // The hero waits until the map reports it has been drawn, while enemies update from the
        // first frame.
        if (this.game.worldMap.drawn) {
            this.game.hero.update();
        }

        this.game.enemies.update();
    }

    public final void onHide() {
        // Saving only when not already paused keeps previousScene from becoming 1, which would
        // leave a key press unable to unpause.
        if (Globals.currentScene != 1) {
            Globals.previousScene = Globals.currentScene;
            Globals.currentScene = 1;
        }

        // Clearing the direction flags stops a key held when the canvas was hidden from moving the
        // hero after it returns.
        this.game.hero.moveUp = false;
        this.game.hero.moveDown = false;
        this.game.hero.moveLeft = false;
        this.game.hero.moveRight = false;
    }
}
