/*
 * Contract for a screen: drawing with Graphics, key presses and releases, updates, and hiding.
 */
package com.main;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    void render(Graphics g);

    void onKeyPressed(int keyCode);

    void onKeyReleased(int keyCode);

    void update();

    void onHide();
}
