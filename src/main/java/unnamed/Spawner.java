/*
 * Holds one possible item drop. Each trySpawn before the first success records the position and
 * rolls 1 to 10, choosing a prop type and variant on 5 of the 10 rolls.
 */
package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Image;

public final class Spawner {

    Midlet game;
    public int x;
    public int y;
    Sprite sprite;
    public int propType = -1;
    public byte variant = 0;
    public boolean triggered = false;

    public Spawner(Midlet game, Image spriteImage) {
        this.game = game;
        this.sprite = new Sprite("/object.sprite", spriteImage);
    }

    public final void trySpawn(int offsetX, int offsetY) {
        // Once triggered, later calls keep the first position and result, and nothing in this
        // class resets the flag.
        if (!this.triggered) {
            this.x = offsetX;
            this.y = offsetY;
            int roll = Globals.randomInt(1, 10);
            // Rolls 1 to 3 give type 2 (30%), 4 gives type 4 and 5 gives type 5. Rolls 6 to 10
            // leave triggered false, so a later call rolls again.
            switch (roll) {
                case 1:
                case 2:
                case 3:
                    this.propType = 2;
                    this.variant = 1;
                    this.triggered = true;
                    break;
                case 4:
                    this.propType = 4;
                    this.variant = 0;
                    this.triggered = true;
                    break;
                case 5:
                    this.propType = 5;
                    this.variant = 2;
                    this.triggered = true;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    this.triggered = false;
                    break;
                default:
                    break;
            }
        }
    }
}
