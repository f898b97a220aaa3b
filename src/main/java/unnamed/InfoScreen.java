/*
 * Shows the suite's name, version and vendor, read from the application properties, in a scrolling
 * text panel, and shares the pause overlay used by the game-over screen. Globals.currentScene
 * picks between the panel (0) and the pause notice (1). onHide enters the pause and remembers the
 * previous scene, and any key in the pause restores it.
 */
package unnamed;

import com.main.Midlet;
import com.main.Screen;

import javax.microedition.lcdui.Graphics;

public final class InfoScreen implements Screen {
    private Midlet midlet;
    private ScrollableTextBox panel;

    public InfoScreen(Midlet midlet) {
        this.midlet = midlet;
        String[] infoLines = {
                "游戏名称:" + midlet.getAppProperty("MIDlet-Name"),
                "版本:" + midlet.getAppProperty("MIDlet-Version"),
                "开发商:" + midlet.getAppProperty("MIDlet-Vendor")
        };
        // The panel starts below the title line (fontHeight + 10 from the top) with a 10-pixel
        // margin at each side, and its height leaves room at the bottom for the back label.
        panel = new ScrollableTextBox(
            infoLines,
            10, Globals.fontHeight + 10,
            Globals.screenWidthUnits - 20, Globals.screenHeight - 20 - Globals.fontHeight - 5);
    }

    public final void update() {
    }

    public final void render(Graphics g) {
        switch (Globals.currentScene) {
            case 0:
                g.setColor(0x000000);
                g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
                g.setColor(0xFFFFFF);
                panel.render(g);
                g.setColor(0xFFFFFF);
                g.drawString("关于", (Globals.screenWidthUnits >> 1), 10, Graphics.TOP | Graphics.HCENTER);
                g.drawString("返回", Globals.screenWidthUnits - 1, Globals.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 1:
                g.setColor(0x0);
                g.fillRect(0, 0, Globals.screenWidthUnits, Globals.screenHeight);
                g.setColor(0xFFFFFF);
                g.drawString("游戏暂停", (Globals.screenWidthUnits >> 1), (Globals.viewHeight >> 1) - 15, Graphics.TOP | Graphics.HCENTER);
                g.drawString("按任意键继续", (Globals.screenWidthUnits >> 1), (Globals.viewHeight >> 1) + 15, Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }

    public final void onKeyPressed(int keyCode) {
        switch (Globals.currentScene) {
            case 0:
                // Only -7, the right soft key in the tests' key table, leaves for the menu; other
                // keys, FIRE included, keep this screen.
                if (keyCode == -7) {
                    midlet.showMenu();
                }
                break;
            case 1:
                Globals.currentScene = Globals.previousScene;
                break;
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onHide() {
        if (Globals.currentScene != 1) {
            Globals.previousScene = Globals.currentScene;
            Globals.currentScene = 1;
        }
    }
}
