/*
 * Runs the main menu, its follow-up pages and a pause page shown while Globals.currentScene is 1.
 * In scene 0, menuState picks the page: 1 is the six-item menu, 2 a quit prompt, 3 and 4 pages
 * about the game channel. render draws the current page and onKeyPressed moves between pages or
 * acts on the chosen item. onHide saves the scene and switches to pause, and any key press then
 * restores it. Starting or continuing a game sets level data on the Midlet, sets Globals.gameState
 * to 3 and shows the loading screen.
 */
package unnamed;

import com.main.GameCanvas;
import com.main.Midlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements com.main.Screen {
	private Midlet midlet;
	private Image menuImage;
	private Image menuBackground;
	private Image menuFrame;
	private Image moreGamesImage;

	 private int menuY;
	private int itemHeight;
	private int itemWidth;
	/**
	 * Index 0 to 5 of the highlighted item; key handling wraps it at both ends.
	 */
	private int selectedItem;

	private int menuState;
	private int upPressed = 0;
	private int downPressed = 0;

	public MenuScreen(Midlet main) {
		this.midlet = main;
		this.menuBackground = Globals.loadImage("Menu/MenuBJ");
		this.moreGamesImage = Globals.loadImage("back");
		this.menuImage = Globals.loadImage("Menu/menu");
		this.menuFrame = Globals.loadImage("Menu/menukuang");
		this.itemWidth = this.menuImage.getWidth();
		// The menu image stacks six items vertically
		this.itemHeight = this.menuImage.getHeight() / 6;
		// Top of the visible menu item, a quarter of the frame's height below the frame's top
		// edge. Screen height 320 and frame height 80 give 320 - 10 - 80 + 20 = 250.
		this.menuY = Globals.screenHeight - 10
				- this.menuFrame.getHeight()
				+ (this.menuFrame.getHeight() >> 2);
		this.menuState = 1;
	}

	public final void render(Graphics g) {
		switch (Globals.currentScene) {
		case 0:
			switch (this.menuState) {
			case 1:
				g.setClip(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
				g.drawImage(this.menuBackground, 0, 0, 0);
				g.drawImage(this.menuFrame, Globals.screenWidthUnits >> 1,
						Globals.screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
				// Clips to one item's box, then draws the whole strip shifted up by selectedItem
				// rows so only that item shows. With itemHeight 20 and item 3, the strip's top
				// lands 60 pixels above menuY.
				g.setClip(
						(Globals.screenWidthUnits >> 1) - (this.itemWidth >> 1),
						this.menuY, this.itemWidth, this.itemHeight);
				g.drawImage(this.menuImage, Globals.screenWidthUnits >> 1,
						this.menuY - this.selectedItem * this.itemHeight, Graphics.TOP | Graphics.HCENTER);
				g.setClip(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
				break;
			case 2:
				g.setColor(0);
				g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
				g.setColor(16777215);
				g.drawString("是否退出游戏", Globals.screenWidthUnits >> 1,
						(Globals.screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
				g.drawString("是", 1, Globals.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("否", Globals.screenWidthUnits - 1,
						Globals.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 3:
				g.setColor(0);
				g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
				g.drawImage(this.moreGamesImage, Globals.screenWidthUnits >> 1,
						Globals.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(16777215);
				g.drawString("更多精彩游戏", Globals.screenWidthUnits >> 1,
						(Globals.screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
				g.drawString("尽在游戏频道", Globals.screenWidthUnits >> 1,
						(Globals.screenHeight >> 1) + 10, Graphics.TOP | Graphics.HCENTER);
				g.drawString("wap.portal.example", Globals.screenWidthUnits >> 1,
						(Globals.screenHeight >> 1) + 30, Graphics.TOP | Graphics.HCENTER);
				g.drawString("确定", 1, Globals.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("退出", Globals.screenWidthUnits - 1,
						Globals.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 4:
				g.setColor(0);
				g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
				g.drawImage(this.moreGamesImage, Globals.screenWidthUnits >> 1,
						Globals.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(16777215);
				g.drawString("确定要访问游戏频", Globals.screenWidthUnits >> 1,
						(Globals.screenHeight >> 1) - 15, Graphics.TOP | Graphics.HCENTER);
				g.drawString("道并退出游戏吗", Globals.screenWidthUnits >> 1,
						(Globals.screenHeight >> 1) + 15, Graphics.TOP | Graphics.HCENTER);
				g.drawString("确定", 1, Globals.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("返回", Globals.screenWidthUnits - 1,
						Globals.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
			}
			break;
		// The pause page is centred on viewHeight rather than screenHeight.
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

	public final void onKeyPressed(int key) {
		switch (Globals.currentScene) {
		case 0:
			switch (this.menuState) {
			case 1:
				switch (key) {
				case -3:
				case Canvas.KEY_NUM4:
					// Moving back from the first item wraps to the last.
					if (this.selectedItem == 0)
						this.selectedItem = 5;
					else
						this.selectedItem -= 1;
					this.upPressed = 1;
					break;
				case -4:
				case Canvas.KEY_NUM6:
					// Moving forward from the last item wraps to the first.
					if (this.selectedItem == 5)
						this.selectedItem = 0;
					else
						this.selectedItem += 1;
					this.downPressed = 1;
					break;
				case -6:
				case -5:
				case Canvas.KEY_NUM5:
					switch (this.selectedItem) {
					// New game: resets stage and level and starts music only when the canvas is
					// marked shown. It then saves this starting state before loading begins.
					case 0:
						this.midlet.stage = 0;
						this.midlet.level = 1;
						if (Midlet.canvas.shown) {
							Midlet.canvas.playMusic();
						}
						this.midlet.saveGame();
						Globals.gameState = 3;
						this.midlet.showLoading();
						this.midlet.ready=true;
						break;
					case 1:
						// If loading the save fails, play starts at level 1 with the same loading
						// steps as a new game.
						if (this.midlet.loadGame()) {
							Globals.gameState = 3;
							this.midlet.showLoading();
							this.midlet.ready=true;
						} else {
							this.midlet.level = 1;
							Globals.gameState = 3;
							this.midlet.showLoading();
							this.midlet.ready=true;
						}
						break;
					case 2:
						this.midlet.showHelp();
						break;
					case 3:
						// Asks the platform to open the game channel, then ends the MIDlet even if
						// the request throws.
						try {
							this.midlet.platformRequest("http://games.portal.example/gamecms/go/jpgd");
							this.midlet.notifyDestroyed();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							this.midlet.notifyDestroyed();
						}

						break;
					case 4:
						Midlet.canvas.setScreen(new InfoScreen(this.midlet));
						break;
					case 5:
						// The last item opens the quit prompt instead of quitting at once.
						this.menuState = 2;
						break;
					}
				}

				break;
			case 2:
				switch (key) {
				// In the quit prompt, key -7 returns to the menu, and key -6 goes to the channel
				// page rather than quitting.
				case -7:
					this.menuState = 1;
					break;
				case -6:
					this.menuState = 3;
				}

				break;
			case 3:
				switch (key) {
				case -7:
					// Clears the canvas running flag before ending the MIDlet.
					GameCanvas.running = false;
					this.midlet.notifyDestroyed();
					break;
				case -6:
					try {
						this.midlet.platformRequest("http://games.portal.example/gamecms/go/jpgd");
						this.midlet.notifyDestroyed();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						this.midlet.notifyDestroyed();
					}

				}

				break;
			case 4:
				switch (key) {
				case -7:
					this.menuState = 1;
					break;
				case -6:
					// A failed connection is only logged, so the MIDlet ends either way.
					try {
						this.midlet.platformRequest("http://games.portal.example/gamecms/go/jpgd");
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}

					GameCanvas.running = false;
					this.midlet.notifyDestroyed();
				}
			}
			break;
		case 1:
			// Any key leaves the pause page and returns to the scene saved by onHide.
			Globals.currentScene = Globals.previousScene;
		}

	}

	public final void onKeyReleased(int key) {
		if (this.upPressed == 1)
			this.upPressed = 0;
		if (this.downPressed == 1)
			this.downPressed = 0;
	}

	public final void onHide() {
		// The guard stops a repeated hide from saving the pause scene as the previous one, which
		// would leave no way back.
		if (Globals.currentScene != 1) {
			Globals.previousScene = Globals.currentScene;
			Globals.currentScene = 1;
		}
	}
}
