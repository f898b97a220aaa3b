/*
 * Drives the player character as a Screen: key presses set movement flags, the facing direction,
 * the armed toggle and the use of the heal, shield and insurance props, and update turns those
 * flags into an animation choice, a 12-unit step of either the player or the map scroll, tile
 * triggers and timed shots. render draws the shadow, the sprite, the active shield and the
 * insurance effect, whose last frame damages enemies on screen. HP, props and weapon live in
 * Globals and are shared with the rest of the game, and the facing is static so other code can
 * read it through getCurrentDirection.
 */
package unnamed;

import com.main.Midlet;
import com.main.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 implements Screen {
	public Sprite shieldSprite;
	private Sprite insuranceBulletSprite;
	public HudScreen statusPanel;
	public BulletPool shots;
	public Sprite playerSprite;
	private byte initialDirection = 1;
	public int posX;
	public int posY;
	public boolean moveUp;
	public boolean moveDown;
	public boolean moveLeft;
	public boolean moveRight;
	/**
	 * Facing code set by the arrow keys: 0 down, 1 up, 2 left, 3 right; every direction-based
	 * animation switch follows this order.
	 */
	private static byte currentDirection;
	public int tileX;
	public int tileY;
	private boolean armed;
	public boolean healing;
	public boolean throwingInsurance;
	public boolean throwingShield;
	public boolean hurt;
	public int maxHp;
	/**
	 * Hits taken by the shield; render switches it to animation 2 at 9 and turns it off from 10,
	 * and each new throw resets this to 0.
	 */
	public int shieldHits;
	private boolean paused;
	public boolean pendingAction;
	private boolean moving;
	/**
	 * Set to 1 by key -7 before opening the pause menu, which then shows its message page instead
	 * of the list until it sets this back to 0.
	 */
	public int menuState;
	/**
	 * Counts ticks up to frameLimit, the firing interval that update picks from the weapon.
	 */
	private int frameCounter;
	private int frameLimit;
	private Midlet game;
	private Image playerImage;
	private Image shadowImage;
	private Image shieldImage;
	private Image insuranceBulletImage;

	public Player2(Midlet game, int tileColumn, int tileRow) {
		this.posX = Globals.screenWidthUnits >> 1;
		this.posY = Globals.viewHeight >> 1;
		this.moveUp = this.moveDown = this.moveLeft = this.moveRight = false;
		this.armed = false;
		this.healing = this.throwingInsurance = this.throwingShield = this.hurt = false;
		this.maxHp = 50;
		this.shieldHits = 0;
		this.paused = false;
		this.pendingAction = false;
		this.moving = false;
		this.menuState = 0;
		this.frameCounter = 0;
		this.frameLimit = 1;
		this.game = game;
		this.playerImage = Globals.loadImage("NPC/player");
		this.shadowImage = Globals.loadImage("NPC/yingzi");
		// The centred start is replaced by the given tile's screen position: with scrollX -32 and
		// tileColumn 3, posX is -32 + 48 = 16.
		this.posX = this.game.worldMap.scrollX + (tileColumn << 4);
		this.posY = this.game.worldMap.scrollY + (tileRow << 4);
		this.shieldImage = Globals.loadImage("bullet/safe");
		this.insuranceBulletImage = Globals.loadImage("bullet/baoxian");
		this.shieldSprite = new Sprite("/bullet/safe.sprite", this.shieldImage);
		this.insuranceBulletSprite = new Sprite("/bullet/baoxian.sprite", this.insuranceBulletImage);
		this.insuranceBulletSprite.setAnimation((byte) 0);
		this.insuranceBulletSprite.setActive(false);
		this.shieldSprite.setAnimation((byte) 0);
		this.shieldSprite.setActive(false);
		this.playerSprite = new Sprite("/NPC/player.sprite", this.playerImage);
		this.playerSprite.setPosition(this.posX, this.posY);
		// Each new player resets the shared facing to 1, up.
		currentDirection = this.initialDirection;
		this.shots = new BulletPool(this.game);
		this.statusPanel = new HudScreen(this.game);
		// The 325 set here replaces the 50 above, and HP starts full.
		this.maxHp = 325;
		Globals.playerHp = this.maxHp;
	}

	public static byte getCurrentDirection() {
		return currentDirection;
	}

	public final void render(Graphics graphics) {
		this.playerSprite.setPosition(this.posX, this.posY);
		// The shadow is drawn at the sprite centre before the sprite, so it lies underneath.
		graphics.drawImage(this.shadowImage, this.playerSprite.getX(), this.playerSprite.getY(), Graphics.HCENTER | Graphics.VCENTER);
		this.playerSprite.nextFrame();
		this.playerSprite.paint(graphics);
		if (this.shieldSprite.isActive()) {
			this.shieldSprite.setPosition(this.playerSprite.getX(), this.playerSprite.getY());
			if (this.shieldHits == 9) {
				if (this.shieldSprite.getAnimation() != 2) {
					this.shieldSprite.setAnimation((byte) 2);
				}
			} else if (this.shieldHits >= 10) {
				this.shieldSprite.setActive(false);
			}

			this.shieldSprite.nextFrame();
			this.shieldSprite.paint(graphics);
		}

		if (this.insuranceBulletSprite.isActive()) {
			this.insuranceBulletSprite.setPosition(0, 0);
			// The effect ends on its last frame; turning the sprite off in the same step makes the
			// damage below happen once per throw, and clearing throwingInsurance lets the movement
			// and prop keys act again.
			if (this.insuranceBulletSprite.getFrame() == this.insuranceBulletSprite.getFrameCount() - 1) {
				this.insuranceBulletSprite.setActive(false);
				this.insuranceBulletSprite.setAnimation((byte) 0);
				this.throwingInsurance = false;
				EnemyManager enemyManager = this.game.enemies;

				// every enemy on screen that is not in state 5 loses 30 and switches to state 4
				for (int index = 0; index < enemyManager.enemies.length; ++index) {
					if (enemyManager.enemies[index].getX() > 0 && enemyManager.enemies[index].getX() < Globals.screenWidthUnits && enemyManager.enemies[index].getY() > 0 && enemyManager.enemies[index].getY() < Globals.viewHeight && enemyManager.enemies[index].state != 5) {
						enemyManager.enemies[index].hp -= 30;
						enemyManager.enemies[index].state = 4;
					}
				}
			}

			this.insuranceBulletSprite.nextFrame();
			this.insuranceBulletSprite.paint(graphics);
		}

	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
			// Key -7 stops movement and sets menuState 1 so the pause menu shows its message page;
			// key -6 opens the same menu with menuState unchanged.
			case -7:
				this.moveUp = this.moveDown = this.moveLeft = this.moveRight = false;
				this.menuState = 1;
				this.game.showPauseMenu();
				break;
			case -6:
				this.game.showPauseMenu();
				break;
			case -5:
			case Canvas.KEY_NUM5:
				this.armed = !this.armed;
				break;
			case -4:
			case Canvas.KEY_NUM6:
				// Direction keys are ignored while healing or throwing; each sets exactly one
				// movement flag, so the player never moves diagonally, and sets the facing even if
				// the step is later blocked.
				if (!this.healing && !this.throwingInsurance && !this.throwingShield) {
					this.moveUp = false;
					this.moveDown = false;
					this.moveLeft = false;
					this.moveRight = true;
					currentDirection = 3;
					this.moving = true;
				}
				break;
			case -3:
			case Canvas.KEY_NUM4:
				if (!this.healing && !this.throwingInsurance && !this.throwingShield) {
					this.moveUp = false;
					this.moveDown = false;
					this.moveLeft = true;
					this.moveRight = false;
					currentDirection = 2;
					this.moving = true;
				}
				break;
			case -2:
			case Canvas.KEY_NUM8:
				if (!this.healing && !this.throwingInsurance && !this.throwingShield) {
					this.moveUp = false;
					this.moveDown = true;
					this.moveLeft = false;
					this.moveRight = false;
					currentDirection = 0;
					this.moving = true;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (!this.healing && !this.throwingInsurance && !this.throwingShield) {
					this.moveUp = true;
					this.moveDown = false;
					this.moveLeft = false;
					this.moveRight = false;
					currentDirection = 1;
					this.moving = true;
				}
				break;
			case Canvas.KEY_POUND:
				// Each prop is used once: its Globals flag is cleared as the action starts, and
				// only one action may run at a time.
				if (!this.healing && !this.throwingInsurance && !this.throwingShield && Globals.hasShieldProp) {
					this.throwingShield = true;
					Globals.hasShieldProp = false;
				}
				break;
			case Canvas.KEY_STAR:
				if (!this.healing && !this.throwingInsurance && !this.throwingShield && Globals.hasInsuranceProp) {
					this.throwingInsurance = true;
					Globals.hasInsuranceProp = false;
				}
				break;
			case Canvas.KEY_NUM0:
				if (!this.healing && !this.throwingInsurance && !this.throwingShield && Globals.hasHealProp) {
					this.healing = true;
					Globals.hasHealProp = false;
					// Heals 50, capped at maxHp: 200 becomes 250, while 300 becomes 325 because
					// 350 is not below 325.
					int healAmount = 50;
					if (Globals.playerHp + healAmount < this.maxHp) {
						Globals.playerHp += healAmount;
					} else {
						Globals.playerHp = this.maxHp;
					}
				}
			default:
				break;
			case Canvas.KEY_NUM3:
				// cycles 0 -> 1 -> 2 -> 0
				if (Globals.weapon == 0) {
					Globals.weapon = 1;
				} else if (Globals.weapon == 1) {
					Globals.weapon = 2;
				} else {
					Globals.weapon = 0;
				}

				this.statusPanel.switchingWeapon = true;
		}

		// Healing or throwing insurance stops movement and disarms; a shield throw leaves both as
		// they are.
		if (this.healing || this.throwingInsurance) {
			this.moveUp = false;
			this.moveDown = false;
			this.moveLeft = false;
			this.moveRight = false;
			this.moving = false;
			this.armed = false;
		}

	}

	/**
	 * Releasing a key clears only its own flag; the facing stays, so the standing animation keeps
	 * the last direction.
	 */
	public final void onKeyReleased(int keyCode) {
		switch (keyCode) {
			case -4:
			case Canvas.KEY_NUM6:
				this.moveRight = false;
				return;
			case -3:
			case Canvas.KEY_NUM4:
				this.moveLeft = false;
				return;
			case -2:
			case Canvas.KEY_NUM8:
				this.moveDown = false;
				return;
			case -1:
			case Canvas.KEY_NUM2:
				this.moveUp = false;
				return;
			default:
		}
	}

	public final void update() {
		// moving is recomputed from the flags each tick, so the walk animation stops on the update
		// after the key is released.
		if (!this.moveDown && !this.moveUp && !this.moveLeft && !this.moveRight) {
			this.moving = false;
		} else {
			this.moving = true;
		}

		// While the insurance effect plays, nothing below runs: no animation change, movement,
		// tile trigger, shot or bullet update.
		if (!this.insuranceBulletSprite.isActive()) {
			// Animation is chosen by priority: death, healing, shield throw, insurance throw,
			// hurt, walking armed or not, armed standing, standing; each branch sets an animation
			// only when it differs, so a running one isn't set again every tick.
			if (Globals.playerHp <= 0) {
				switch (currentDirection) {
					case 0:
						if (this.playerSprite.getAnimation() != 18) {
							this.playerSprite.setAnimation((byte) 18);
						}
						break;
					case 1:
						if (this.playerSprite.getAnimation() != 17) {
							this.playerSprite.setAnimation((byte) 17);
						}
						break;
					case 2:
						if (this.playerSprite.getAnimation() != 19) {
							this.playerSprite.setAnimation((byte) 19);
						}
						break;
					case 3:
						if (this.playerSprite.getAnimation() != 20) {
							this.playerSprite.setAnimation((byte) 20);
						}
				}
			} else if (this.healing) {
				// Healing sets no animation of its own and ends when the current one reaches its
				// last frame.
				if (this.playerSprite.getFrame() == this.playerSprite.getFrameCount() - 1) {
					this.healing = false;
				}
			} else if (this.throwingShield) {
				if (this.playerSprite.getAnimation() != 12) {
					this.playerSprite.setAnimation((byte) 12);
				}

				if (this.playerSprite.getFrame() == this.playerSprite.getFrameCount() - 1) {
					this.shieldHits = 0;
					this.throwingShield = false;
					this.shieldSprite.setAnimation((byte) 0);
					this.shieldSprite.setActive(true);
				}
			} else if (this.throwingInsurance) {
				// At the end of the current animation the insurance sprite is switched on, which
				// halts this update until render finishes the effect.
				if (this.playerSprite.getFrame() == this.playerSprite.getFrameCount() - 1) {
					this.insuranceBulletSprite.setPosition(this.playerSprite.getX(), this.playerSprite.getY());
					this.insuranceBulletSprite.setActive(true);
				}
			} else if (this.hurt) {
				switch (currentDirection) {
					case 0:
						if (this.playerSprite.getAnimation() != 13) {
							this.playerSprite.setAnimation((byte) 13);
						}
						break;
					case 1:
						if (this.playerSprite.getAnimation() != 14) {
							this.playerSprite.setAnimation((byte) 14);
						}
						break;
					case 2:
						if (this.playerSprite.getAnimation() != 15) {
							this.playerSprite.setAnimation((byte) 15);
						}
						break;
					case 3:
						if (this.playerSprite.getAnimation() != 16) {
							this.playerSprite.setAnimation((byte) 16);
						}
				}

				if (this.playerSprite.getFrame() == this.playerSprite.getFrameCount() - 1) {
					this.hurt = false;
				}
			} else if (this.moving && !this.healing && !this.throwingInsurance && !this.hurt && !this.throwingShield) {
				if (this.armed) {
					switch (currentDirection) {
						case 0:
							if (this.playerSprite.getAnimation() != 23) {
								this.playerSprite.setAnimation((byte) 23);
							}
							break;
						case 1:
							if (this.playerSprite.getAnimation() != 24) {
								this.playerSprite.setAnimation((byte) 24);
							}
							break;
						case 2:
							if (this.playerSprite.getAnimation() != 21) {
								this.playerSprite.setAnimation((byte) 21);
							}
							break;
						case 3:
							if (this.playerSprite.getAnimation() != 22) {
								this.playerSprite.setAnimation((byte) 22);
							}
					}
				} else {
					switch (currentDirection) {
						case 0:
							if (this.playerSprite.getAnimation() != 4) {
								this.playerSprite.setAnimation((byte) 4);
							}
							break;
						case 1:
							if (this.playerSprite.getAnimation() != 5) {
								this.playerSprite.setAnimation((byte) 5);
							}
							break;
						case 2:
							if (this.playerSprite.getAnimation() != 6) {
								this.playerSprite.setAnimation((byte) 6);
							}
							break;
						case 3:
							if (this.playerSprite.getAnimation() != 7) {
								this.playerSprite.setAnimation((byte) 7);
							}
					}
				}
			} else if (this.armed) {
				switch (currentDirection) {
					case 0:
						if (this.playerSprite.getAnimation() != 8) {
							this.playerSprite.setAnimation((byte) 8);
						}
						break;
					case 1:
						if (this.playerSprite.getAnimation() != 9) {
							this.playerSprite.setAnimation((byte) 9);
						}
						break;
					case 2:
						if (this.playerSprite.getAnimation() != 10) {
							this.playerSprite.setAnimation((byte) 10);
						}
						break;
					case 3:
						if (this.playerSprite.getAnimation() != 11) {
							this.playerSprite.setAnimation((byte) 11);
						}
				}
			} else {
				switch (currentDirection) {
					case 0:
						if (this.playerSprite.getAnimation() != 0) {
							this.playerSprite.setAnimation((byte) 0);
						}
						break;
					case 1:
						if (this.playerSprite.getAnimation() != 1) {
							this.playerSprite.setAnimation((byte) 1);
						}
						break;
					case 2:
						if (this.playerSprite.getAnimation() != 2) {
							this.playerSprite.setAnimation((byte) 2);
						}
						break;
					case 3:
						if (this.playerSprite.getAnimation() != 3) {
							this.playerSprite.setAnimation((byte) 3);
						}
				}
			}

			// Movement and tile triggers are skipped while hurt, so a hit holds the player in
			// place until the hurt animation ends.
			if (!this.hurt) {
				// Subtraction binds before the shift, so posX 100 with scrollX -60 gives 160 >> 4,
				// tile 10.
				this.tileX = this.posX - this.game.worldMap.scrollX >> 4;
				this.tileY = this.posY - this.game.worldMap.scrollY >> 4;
				// The edge checks use collision rect 0, so nothing moves on a frame without rects;
				// a step also needs no enemy block and a passable tile in the facing direction.
				if (this.playerSprite.getRectCount() > 0) {
					if (this.moveUp && !this.moveDown && !this.moveLeft && !this.moveRight) {
						if (!this.game.enemies.isPlayerBlocked() && this.game.worldMap.canMove(this.tileX, this.tileY, currentDirection)) {
							// scrollY 0 is the top of the map, where the player walks; elsewhere
							// the map scrolls while posY is at most half the view height plus 7
							// (107 for a 200-high view), holding the player still on screen.
							if (this.game.worldMap.scrollY >= 0) {
								this.game.worldMap.scrollY = 0;
								if (this.posY - this.playerSprite.getRectHeight(0) > 0) {
									this.posY -= 12;
								}
							} else if (this.posY <= (Globals.viewHeight >> 1) + 7) {
								this.game.worldMap.scrollY += 12;
							} else if (this.posY - this.playerSprite.getRectHeight(0) > 0) {
								this.posY -= 12;
							}
						}
					} else if (!this.moveUp && this.moveDown && !this.moveLeft && !this.moveRight) {
						if (!this.game.enemies.isPlayerBlocked() && this.game.worldMap.canMove(this.tileX, this.tileY, currentDirection)) {
							// The lower limit is minus the map height less one row less the view
							// height: 20 rows of 16 in a 200-high view give -(19 * 16 - 200) =
							// -104; at or past it the player walks instead of the map.
							if (this.game.worldMap.scrollY <= -((this.game.worldMap.map.tiles[0][0].length - 1) * this.game.worldMap.tileHeight - Globals.viewHeight)) {
								if (this.posY < Globals.viewHeight) {
									this.posY += 12;
								}
							} else if (this.posY >= (Globals.viewHeight >> 1) + 7) {
								this.game.worldMap.scrollY -= 12;
							} else if (this.posY < Globals.viewHeight) {
								this.posY += 12;
							}
						}
					} else if (!this.moveUp && !this.moveDown && this.moveLeft && !this.moveRight) {
						if (!this.game.enemies.isPlayerBlocked() && this.game.worldMap.canMove(this.tileX, this.tileY, currentDirection)) {
							// Horizontal steps follow the same rule with half the screen width as
							// the threshold, rect 0's width for the screen edge, and the column
							// count tiles[0].length for the right limit.
							if (this.game.worldMap.scrollX >= 0) {
								this.game.worldMap.scrollX = 0;
								if (this.posX - this.playerSprite.getRectWidth(0) > 0) {
									this.posX -= 12;
								}
							} else if (this.posX <= Globals.screenWidthUnits >> 1) {
								this.game.worldMap.scrollX += 12;
							} else if (this.posX - this.playerSprite.getRectWidth(0) > 0) {
								this.posX -= 12;
							}
						}
					} else if (!this.moveUp && !this.moveDown && !this.moveLeft && this.moveRight && !this.game.enemies.isPlayerBlocked() && this.game.worldMap.canMove(this.tileX, this.tileY, currentDirection)) {
						if (this.game.worldMap.scrollX <= -((this.game.worldMap.map.tiles[0].length - 1) * this.game.worldMap.tileWidth - Globals.screenWidthUnits)) {
							if (this.posX + this.playerSprite.getRectWidth(0) < Globals.screenWidthUnits) {
								this.posX += 12;
							}
						} else if (this.posX >= Globals.screenWidthUnits >> 1) {
							this.game.worldMap.scrollX -= 12;
						} else if (this.posX + this.playerSprite.getRectWidth(0) < Globals.screenWidthUnits) {
							this.posX += 12;
						}
					}
				}

				// tile under the player on layer 1, with the indices clamped away from the map border
				TileMap2 tileMap = this.game.worldMap;
				// Layer 1 is indexed by column then row; with 30 columns, tileX 29 reads column 28
				// and tileX -1 reads column 1.
				int column = this.tileX >= tileMap.map.tiles[1].length - 2 ? tileMap.map.tiles[1].length - 2 : this.tileX;
				if (column <= 1) {
					column = 1;
				}
				int row = this.tileY >= tileMap.map.tiles[1][column].length - 2 ? tileMap.map.tiles[1][column].length - 2 : this.tileY;
				if (row <= 1) {
					row = 1;
				}

				switch (tileMap.map.tiles[1][column][row]) {
					case -9:
					case 4:
						// The stage advances first, and then the game is saved.
						this.game.nextStage();
						this.game.saveGame();
						break;
					case 2: {
						// Every value-2 tile on layer 1 becomes 100 so this trigger fires only
						// once, before gameState 8 and a TalkScene take over the screen.
						for (int x = 0; x < tileMap.map.tiles[1].length; ++x) {
							for (int y = 0; y < tileMap.map.tiles[1][x].length; ++y) {
								if (tileMap.map.tiles[1][x][y] == 2) {
									tileMap.map.tiles[1][x][y] = 100;
								}
							}
						}

						Globals.nextAction = 3;
						Globals.gameState = 8;
						Midlet.canvas.setScreen(new TalkScene(this.game, this.game.level));
						break;
					}
					default:
						break;
				}
			}

			// The reset compares with last tick's limit, so after switching away from weapon 2 a
			// counter above 1 is zeroed one tick later.
			if (Globals.weapon == 2) {
				if (this.frameCounter > this.frameLimit) {
					this.frameCounter = 0;
				}

				this.frameLimit = 5;
			} else {
				if (this.frameCounter > this.frameLimit) {
					this.frameCounter = 0;
				}

				this.frameLimit = 1;
			}

			// Limit 1 fires every tick, because the counter is back at 1 after each shot; limit 5
			// fires every fifth tick. Shots leave from collision rect 1, and a frame without it
			// only resets the counter.
			if (this.armed && this.frameCounter == this.frameLimit) {
				if (this.playerSprite.getRectCount() > 1) {
					this.shots.fire(this.playerSprite.getRectX(1), this.playerSprite.getRectY(1));
				}

				this.frameCounter = 0;
			}

			if (this.frameCounter < this.frameLimit) {
				++this.frameCounter;
			}

			// Hits are checked before the bullets move each tick.
			this.shots.checkHits();
			this.shots.updateBullets();
		}
	}

	public final void onHide() {
	}
}
