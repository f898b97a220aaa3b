/*
 * Shows a loading picture with a growing progress bar and a tip, and spreads the setup of a stage
 * over successive render calls, doing one step per frame while gameState is 3. Steps 0 to 4 clear
 * or create the Midlet's main scene, map, hero and enemies in a fixed order, because the map and
 * the hero read spawn coordinates from the main scene. Steps 5 and 6 only advance the bar. Step 10
 * hands the canvas to the main scene and resets to step 0. Pause works as on the help screen:
 * onHide switches to scene 1, and any key returns to the saved scene.
 */
package unnamed;

import com.main.Midlet;
import com.main.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen implements Screen {
    private Image bgImage;
    private Image frameImage;
    private Image barImage;

    // 引用外部类
    private Midlet midlet;

    /**
     * Picked once in the constructor and kept for the life of this screen.
     */
    private int tipIndex;
    /**
     * Current load step: 0 to 6, then 10. It also scales the visible width of the bar.
     */
    private int step;
    /**
     * Pixels of bar revealed per step. For example, step 3 shows 3 * 14 = 42 px.
     */
    private int barStep;

    private String[] tips = { "3键更换武器.", "共有3种武器供你选择.", "0,*,#键对应使用物品道具." };

    /**
     * Set when stage 0 starts a fresh game. It makes step 1 build a new MainScene and is cleared
     * at step 10.
     */
    private boolean reloadPending = false;

    public LoadingScreen(Midlet midlet) {
        this.midlet = midlet;

        this.bgImage = Globals.loadImage("ui/loadbj");
        this.frameImage = Globals.loadImage("ui/loadkuang");
        this.barImage = Globals.loadImage("ui/loadtiao");
        barStep = 14;
        tipIndex = Globals.randomInt(0, 2);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void render(Graphics g) {
        switch (Globals.currentScene) {
            case 0: {
                g.setColor(0x0);
                g.setClip(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
                g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
                // 背景图
                g.drawImage(bgImage, (Globals.screenWidthUnits >> 1), (Globals.screenHeight >> 1), Graphics.HCENTER |
                        Graphics.VCENTER);
                // 载入条框
                g.drawImage(frameImage, (Globals.screenWidthUnits >> 1), (Globals.screenHeight >> 1) + (bgImage.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
                // The clip width step * barStep reveals only the left part of the bar image. It is
                // 0 at step 0 and 140 px at step 10. The x and y match the drawImage below, which
                // is centred on the same point.
                g.setClip((Globals.screenWidthUnits >> 1) - (barImage.getWidth() >> 1), (Globals.screenHeight >> 1) + (bgImage.getHeight() >> 1) + 12, step * barStep, barImage.getHeight());
                // 进度条
                g.drawImage(barImage, (Globals.screenWidthUnits >> 1), (Globals.screenHeight >> 1) + (bgImage.getHeight() >> 1) + 12, Graphics.HCENTER | Graphics.TOP);
                g.setClip(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
                // Loading advances only while gameState is 3. In any other state the screen just
                // redraws.
                switch (Globals.gameState) {
                    case 3:
                        switch (step) {
                            // 第一步
                            case 0: {
                                // Stage 0 means a fresh game: the references are cleared, the
                                // stage becomes 1, the items and weapon levels are reset, and
                                // playerHp is set to 0. mainScene is left null so that step 1
                                // creates it.
                                if (this.midlet.stage == 0) {
                                    this.midlet.mainScene = null;
                                    this.midlet.worldMap = null;
                                    this.midlet.hero = null;
                                    this.midlet.stage++;
                                    reloadPending = true;
                                    this.midlet.level = 1;
                                    Globals.hasInsuranceProp = true;
                                    Globals.hasHealProp = true;
                                    Globals.hasShieldProp = true;
                                    Globals.playerHp = 0;

                                    Globals.weaponLevels[0] = 3;
                                    Globals.weaponLevels[1] = 4;
                                    Globals.weaponLevels[2] = 2;

                                } else {
                                    this.midlet.enemies = null;
                                    this.midlet.worldMap = null;
                                    this.midlet.hero = null;
                                    // Otherwise an existing main scene is reused, and one is
                                    // created only if none exists; its loadStage runs before the
                                    // map is built.
                                    if (this.midlet.mainScene == null) {
                                        this.midlet.mainScene = new MainScene(this.midlet);
                                    }
                                    this.midlet.mainScene.loadStage();
                                }
                                step = 1;
                                break;
                            }
                            case 1: {
                                // On the fresh-game path mainScene is still null here. This
                                // creates it before step 2, because TileMap2's constructor reads
                                // mainScene.spawnX and spawnY.
                                if (reloadPending) {
                                    this.midlet.mainScene = new MainScene(this.midlet);
                                    Globals.hasInsuranceProp = true;
                                    Globals.hasHealProp = true;
                                    Globals.hasShieldProp = true;
                                }
                                step = 2;
                                break;
                            }
                            case 2: {
                                // 加载地图
                                if (this.midlet.stage <= 5) {
                                    this.midlet.worldMap = new TileMap2(this.midlet,
                                            "map/map1",
                                            "/map/map" + this.midlet.stage);
                                } else if (this.midlet.stage <= 11) {
                                    this.midlet.worldMap = new TileMap2(this.midlet,
                                            "map/map2",
                                            "/map/map" + this.midlet.stage);
                                } else if (this.midlet.stage <= 16) {
                                    this.midlet.worldMap = new TileMap2(this.midlet,
                                            "map/map3",
                                            "/map/map" + this.midlet.stage);
                                }
                                step = 3;
                                break;
                            }
                            case 3: {
                                // 加载主角形象
                                this.midlet.hero = new Player2(this.midlet,
                                        this.midlet.mainScene.spawnX,
                                        this.midlet.mainScene.spawnY);
                                step = 4;
                                break;
                            }
                            case 4: {
                                // 加载敌人
                                this.midlet.enemies = new EnemyManager(this.midlet, this.midlet.stage);
                                step = 5;
                                break;
                            }
                            // Steps 5 and 6 do no loading and only widen the bar.
                            case 5: {
                                step = 6;
                                break;
                            }
                            case 6: {
                                step = 10;
                                break;
                            }
                            case 10: {
                                System.out.println(this.midlet.stage);
                                Midlet.canvas.setScreen(this.midlet.mainScene);
                                if (reloadPending) {
                                    reloadPending = false;
                                }
                                // Resetting to 0 lets the same screen load the next stage.
                                step = 0;
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                g.setColor(0xFFFFFF);
                g.drawString(tips[tipIndex], (Globals.screenWidthUnits >> 1), Globals.screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            }
            case 1: {
                g.setColor(0x0);
                g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
                g.setColor(0xFFFFFF);
                g.drawString("游戏暂停", (Globals.screenWidthUnits >> 1), (Globals.viewHeight >> 1) - 15, Graphics.TOP | Graphics.HCENTER);
                g.drawString("按任意键继续", (Globals.screenWidthUnits >> 1), (Globals.viewHeight >> 1) + 15, Graphics.TOP | Graphics.HCENTER);
                break;
            }
        }
    }

    /**
     * 当某个键被按下时调用。
     */
    @Override
    public final void onKeyPressed(int keyCode) {
        // Keys are ignored while loading, so loading cannot be skipped.
        switch (Globals.currentScene) {
            case 0:
                break;
            case 1: {
                Globals.currentScene = Globals.previousScene;
                break;
            }
        }
    }

    /**
     * 当某个键被释放时调用。
     */
    @Override
    public final void onKeyReleased(int keyCode) {
    }

    /**
     * 当某界面被隐藏时调用。
     */
    @Override
    public final void onHide() {
        // Unlike the help screen, this leaves GameCanvas.running unchanged.
        if (Globals.currentScene != 1) {
            Globals.previousScene = Globals.currentScene;
            Globals.currentScene = 1;
        }
    }
}
