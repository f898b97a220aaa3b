/*
 * Pause screen with two pages held in screen: page 1 draws the game world and then either a
 * three-item menu or a message, chosen by the hero's menuState, and page 2 asks for confirmation
 * before going back to the menu. Key presses move a wrapping selection, resume play, open help or
 * return to the menu through calls on the Midlet. It reads and writes Globals.gameState and
 * hero.menuState, which the player screen also sets before opening this one.
 */
package unnamed;

import com.main.Midlet;
import com.main.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PauseMenu implements Screen {
	private Midlet game;
	private String[] menuItems;
	/**
	 * 1 shows the menu page and 2 the confirmation page; the constructor starts on page 1, and any
	 * other value ignores keys and draws nothing.
	 */
	private int screen;
	private int selectedIndex;

	public PauseMenu(Midlet game) {
		this.menuItems = new String[]{"继续游戏", "返回主菜单", "游戏帮助"};
		this.game = game;
		this.screen = 1;
	}

	public final void onKeyPressed(int keyCode) {
		switch (this.screen) {
			case 1:
				switch (keyCode) {
					// Key -7 leaves page 1 from either look; showMainScene is called only when
					// Globals.gameState is 3, the value item 2 stores before opening help, and
					// menuState goes back to 0 so the next pause shows the list.
					case -7:
						switch (Globals.gameState) {
							case 3:
								this.game.showMainScene();
								break;
							default:
								break;
						}

						this.game.hero.menuState = 0;
						return;
					case -6:
					case -5:
					case Canvas.KEY_NUM5:
						switch (this.selectedIndex) {
							case 0:
								// With menuState 1 the list isn't drawn, so the confirm keys on
								// item 0 do nothing and only key -7 clears it.
								if (this.game.hero.menuState == 0) {
									switch (Globals.gameState) {
										case 3:
											this.game.showMainScene();
											break;
										default:
											break;
									}

									this.game.hero.menuState = 0;
								}
								return;
							case 1:
								this.screen = 2;
								return;
							case 2:
								Globals.gameState = 3;
								this.game.showHelp();
								return;
							default:
								return;
						}
					case -2:
					case Canvas.KEY_NUM8:
						// The selection wraps: with three items, down from 2 goes to 0 and up from
						// 0 goes to 2.
						if (this.selectedIndex == this.menuItems.length - 1) {
							this.selectedIndex = 0;
						} else {
							++this.selectedIndex;
						}
						return;
					case -1:
					case Canvas.KEY_NUM2:
						if (this.selectedIndex == 0) {
							this.selectedIndex = this.menuItems.length - 1;
						} else {
							--this.selectedIndex;
						}
						return;
					default:
						return;
				}
			case 2:
				switch (keyCode) {
					case -7:
						this.screen = 1;
						return;
					case -6:
						// Key -6 confirms, with gameState set to 2 before showMenu; keys other
						// than -7 and -6 are ignored.
						Globals.gameState = 2;
						this.game.showMenu();
					default:
						return;
				}
			default:
		}
	}

	public final void onKeyReleased(int keyCode) {
	}

	public final void update() {
	}

	public final void render(Graphics graphics) {
		switch (this.screen) {
			case 1:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Globals.screenWidthUnits, Globals.viewHeight);
				this.game.worldMap.render(graphics);
				this.game.hero.shots.paint(graphics);
				this.game.hero.statusPanel.render(graphics);
				// menuState 0 draws the list, the selected row in the highlight colour and each
				// row 25 units below the last from y 60; otherwise a two-line message sits around
				// the screen middle.
				if (this.game.hero.menuState == 0) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);

					for (int index = 0; index < this.menuItems.length; ++index) {
						if (this.selectedIndex == index) {
							graphics.setColor(16711680);
						} else {
							graphics.setColor(16777215);
						}

						graphics.drawString(this.menuItems[index], Globals.screenWidthUnits >> 1, 60 + index * 25, Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					graphics.setColor(0);
					graphics.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
					graphics.setColor(16777215);
					graphics.drawString("暂停", Globals.screenWidthUnits >> 1, (Globals.screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("右软键返回!", Globals.screenWidthUnits >> 1, (Globals.screenHeight >> 1) + 10, Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 2:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
				graphics.setColor(16777215);
				graphics.drawString("是否返回主菜单", Globals.screenWidthUnits >> 1, (Globals.screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("是", 1, Globals.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("否", Globals.screenWidthUnits - 1, Globals.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
		}

	}

	public final void onHide() {
	}
}
