/*
 * Shows a scrolling list of control instructions, plus a pause page, and picks between them by
 * Globals.currentScene: 0 is the help page and 1 is the pause page. onHide saves the current scene
 * into Globals.previousScene, switches to scene 1 and clears GameCanvas.running. Any key pressed
 * in scene 1 restores the saved scene, sets running again and starts a fresh thread on
 * Midlet.canvas if the old one has ended. In scene 0, the up and down keys scroll the panel, and
 * the right soft key leaves to the menu or the main scene, depending on Globals.gameState.
 */
package unnamed;

import com.main.GameCanvas;
import com.main.Midlet;
import com.main.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen implements Screen {
    // 引用外部类
    private Midlet midlet;

    private String[] helpLines = {
            "操作指南:",
            "数字2或上键：向上移动",
            "数字8或下键：向下移动",
            "数字4或左键：向左移动",
            "数字6或右键：向右移动",
            "数字3键：换武器",
            "数字5或中键：射击",
            "*键：使用道具放保险",
            "数字0键：使用道具加血",
            "#键：使用道具防御罩",
            "左软键：确定/游戏中菜单",
            "右软键：返回/游戏中暂停"
    };

    private ScrollableTextBox panel;

    public HelpScreen(Midlet midlet) {
        this.midlet = midlet;
        // The panel starts 10 px from the left and below the title row (fontHeight + 10), leaves a
        // 10 px margin on the right, and stops short of the bottom so the "返回" label is not
        // covered.
        panel = new ScrollableTextBox(
            this.helpLines,
            10, Globals.fontHeight + 10,
            Globals.screenWidthUnits - 20, Globals.screenHeight - 20 - Globals.fontHeight-5);
    }
    
    @Override
    public final void update() {
    }
   
    @Override
    public final void render(Graphics g) {
        switch (Globals.currentScene) {
            case 0: {
                // 背景色
                g.setColor(0x000000);
                g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
                g.setFont(Globals.font);
                //滚动内容
                g.setColor(0xFFFFFF);
                // The panel is drawn before the title and the return label, so those two strings
                // are painted over it.
                panel.render(g);
    
                g.setColor(0xFFFFFF);
                g.drawString("帮助", (Globals.screenWidthUnits >> 1), 10, Graphics.TOP | Graphics.HCENTER);
                g.drawString("返回", Globals.screenWidthUnits - 1, Globals.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 1: {
                g.setColor(0x0);
                g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
                g.setColor(0xFFFFFF);
                g.drawString("游戏暂停",(Globals.screenWidthUnits >> 1), (Globals.viewHeight>>1) - 15, Graphics.TOP | Graphics.HCENTER);
                g.drawString("按任意键继续", (Globals.screenWidthUnits >> 1), (Globals.viewHeight>>1) + 15, Graphics.TOP | Graphics.HCENTER);
                break;
            }
        }
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        switch (Globals.currentScene) {
            case 0: {
                // 滚动（-1、-2 为上、下方向键）
                if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM8 || keyCode == -1 || keyCode == -2) {
                    panel.scrollByKey(keyCode);
                } else if (keyCode == -7) { // 右软键
                    // Only gameState 2 and 3 react to the right soft key; in any other state the
                    // key does nothing.
                    switch (Globals.gameState) {
                        case 2:
                            midlet.showMenu();
                            System.out.println("===");
                            break;
                        case 3:
                            midlet.showMainScene();
                            System.out.println("===1");
                            break;
                    }
                }
                break;
            }
            case 1: {
                // In scene 1 any key resumes, whatever its code.
                Globals.currentScene = Globals.previousScene;
                GameCanvas.running = true;
                // the loop ended while the canvas was hidden: start it again
                if (!Midlet.canvas.thread.isAlive()) {
                    Midlet.canvas.thread = new Thread(Midlet.canvas);
                    Midlet.canvas.thread.start();
                }
                break;
            }
        }
    }

    @Override
    public final void onKeyReleased(int keyCode) {
    }

    @Override
    public final void onHide() {
        // Without this guard a second hide would store 1 in previousScene, and a key press could
        // then never leave the pause page.
        if (Globals.currentScene != 1) {
            Globals.previousScene = Globals.currentScene;
            Globals.currentScene = 1;
            GameCanvas.running = false;
        }
    }
}
