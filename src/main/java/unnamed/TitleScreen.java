/*
 * Shows a still image, an animated sprite and a dialogue scene for the Midlet's current level, and
 * passes key presses to that dialogue. Pausing works as in the menu screen, and also clears
 * Midlet.canvas.shown on hide and sets it again on resume.
 */
package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen implements com.main.Screen {
	private TalkScene talk;
	private Sprite baoSprite;
	private Image image;

	public TitleScreen(Midlet main) {
		this.image = Globals.loadImage("lvfinsh");
		this.baoSprite = new Sprite("/ui/bao.sprite", "/ui/bao.png");
		// The dialogue is built once here, so it uses the level set when this screen is
		// constructed.
		this.talk = new TalkScene(main, main.level );
	}

	public final void onKeyPressed(int key) {
		switch (Globals.currentScene) {
		case 0:
			this.talk.onKeyPressed(key);
			break;
		case 1:
			Globals.currentScene = Globals.previousScene;
			Midlet.canvas.shown = true;
		}

	}

	public final void onKeyReleased(int key) {
	}

	public final void render(Graphics g) {
		switch (Globals.currentScene) {
		case 0:
			g.setColor(0);
			g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
			g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The sprite is placed at the origin and advanced by one frame on every render.
			this.baoSprite.setPosition(0, 0);
			this.baoSprite.nextFrame();
			this.baoSprite.paint(g);
			this.talk.render(g);
			break;
		case 1:
			g.setColor(0);
			g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
			g.setColor(16777215);
			g.drawString("游戏暂停", Globals.screenWidthUnits >> 1,
					(Globals.viewHeight >> 1) - 15, Graphics.TOP | Graphics.HCENTER);
			g.drawString("按任意键继续", Globals.screenWidthUnits >> 1,
					(Globals.viewHeight >> 1) + 15, Graphics.TOP | Graphics.HCENTER);
		}

	}

	public final void update() {
	}

	public final void onHide() {
		if (Globals.currentScene != 1) {
			Globals.previousScene = Globals.currentScene;
			Globals.currentScene = 1;
			Midlet.canvas.shown = false;
		}

	}
}
