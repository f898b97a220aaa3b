/*
 * Draws and handles two overlays chosen by Globals.currentScene: scene 0 is the game-over notice,
 * scene 1 a pause notice. onHide moves to scene 1 and remembers the scene it came from. A key in
 * scene 1 returns to that scene, while a key in scene 0 sets gameState to 2 and asks the MIDlet
 * for the main menu.
 */
package unnamed;

import com.main.Midlet;
import com.main.Screen;

import javax.microedition.lcdui.Graphics;

public final class GameOverScreen implements Screen {
    private Midlet game;

    public GameOverScreen(Midlet game) {
        this.game = game;
    }

    public final void render(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
        g.setColor(0xFFFFFF);
        // Any other scene value leaves the screen black with no text.
        switch (Globals.currentScene) {
            case 0:
                g.drawString("游戏结束", (Globals.screenWidthUnits >> 1), (Globals.viewHeight >> 1) - 15, Graphics.TOP | Graphics.HCENTER);
                g.drawString("按任意键返回主菜单", (Globals.screenWidthUnits >> 1), (Globals.viewHeight >> 1) + 15, Graphics.TOP | Graphics.HCENTER);
                break;
            case 1:
                g.drawString("游戏暂停", (Globals.screenWidthUnits >> 1), (Globals.viewHeight >> 1) - 15, Graphics.TOP | Graphics.HCENTER);
                g.drawString("按任意键继续", (Globals.screenWidthUnits >> 1), (Globals.viewHeight >> 1) + 15, Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }

    public final void onKeyPressed(int keyCode) {
        switch (Globals.currentScene) {
            case 0:
                Globals.gameState = 2;
                this.game.showMenu();
                break;
            case 1:
                Globals.currentScene = Globals.previousScene;
                break;
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void update() {
    }

    public final void onHide() {
        // The guard keeps a second hide from overwriting previousScene with 1, which would leave
        // the pause with nowhere to return.
        if (Globals.currentScene != 1) {
            Globals.previousScene = Globals.currentScene;
            Globals.currentScene = 1;
        }
    }
}
