/*
 * Dialogue screen drawn over the map: it shows the map, the status panel, a talk panel at the
 * bottom with the current speaker's portrait, and a DialogBox whose text comes from a per-stage
 * file. Each key press advances the dialogue. Once the box reports finished, render itself decides
 * where to go next, so update is empty.
 */
package unnamed;

import com.main.Midlet;
import com.main.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TalkScene implements Screen {
    /**
     * Indexed by DialogBox.speaker, so the speaker value must stay 0 to 2.
     */
    private Image[] npcImages = new Image[3];
    private Image shenImage;
    private Sprite talkSprite;
    private Midlet game;
    private DialogBox dialog;

    public TalkScene(Midlet game, byte stage) {
        this.game = game;
        this.talkSprite = new Sprite("/talk/talk.sprite", "/talk/talk.png");
        this.talkSprite.setPosition(0, Globals.screenHeight - this.talkSprite.getHeight());
        this.npcImages[0] = Globals.loadImage("talk/talknpc0");
        this.npcImages[1] = Globals.loadImage("talk/talknpc1");
        this.npcImages[2] = Globals.loadImage("talk/talknpc2");
        this.shenImage = Globals.loadImage("talk/talkshen0");
        // Example: stage 3 reads "/talk/talk3.txt".
        String dialogPath = "/talk/talk" + stage + ".txt";
        // The text area is the panel sprite's rectangle 1, passed as left, top, right edge and
        // height; the portrait sits at rectangle 0.
        this.dialog = new DialogBox(dialogPath, this.talkSprite.getRectX(1), this.talkSprite.getRectY(1), this.talkSprite.getRectX(1) + this.talkSprite.getRectWidth(1), this.talkSprite.getRectHeight(1));
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Globals.screenWidthUnits, Globals.viewHeight);
        this.game.worldMap.render(g);
        this.game.hero.statusPanel.render(g);
        g.setColor(0);
        g.fillRect(0, Globals.screenHeight - this.talkSprite.getHeight(), this.talkSprite.getWidth(), this.talkSprite.getHeight());
        g.setFont(Globals.font);
        this.talkSprite.paint(g);
        g.drawImage(this.npcImages[this.dialog.speaker], this.talkSprite.getRectX(0), this.talkSprite.getRectY(0), Graphics.TOP | Graphics.LEFT);
        // Anchored bottom-right at the panel's top edge, so this image sits just above the panel
        // at the screen's right side.
        g.drawImage(this.shenImage, Globals.screenWidthUnits, Globals.screenHeight - this.talkSprite.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        // Restores a full-screen clip before the text is drawn.
        g.setClip(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
        this.dialog.draw(g);
        if (this.dialog.finished) {
            // On the first finish the loading screen is opened and ready is set. Later finishes
            // raise level and act on Globals.nextAction: 3 returns to the main scene, 100 advances
            // the stage, and 2 opens the menu.
            if (this.game.ready) {
                Globals.gameState = 3;
                this.game.hero.moveUp = false;
                this.game.hero.moveDown = false;
                this.game.hero.moveLeft = false;
                this.game.hero.moveRight = false;
                this.game.level++;
                if (Globals.nextAction == 3) {
                    this.game.showMainScene();
                } else if (Globals.nextAction == 100) {
                    Globals.gameState = 3;
                    this.game.nextStage();
                } else if (Globals.nextAction == 2) {
                    Globals.gameState = 2;
                    this.game.showMenu();
                }
            } else {
                Globals.gameState = 3;
                this.game.showLoading();
                this.game.ready = true;
            }
        }
    }

    public final void onKeyPressed(int keyCode) {
        this.dialog.advance();
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void update() {
    }

    public final void onHide() {
    }
}
