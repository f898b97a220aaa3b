/*
 * Draws the in-game heads-up display from a frame sprite whose numbered rectangles place a health
 * bar, one frame of a weapon strip, icons for held props and an animated weapon sprite. Values
 * come from Globals and the hero's maxHp. All work happens in render, which is run each frame.
 * Other code sets switchingWeapon to play the weapon animation once, and render clears it when the
 * animation ends.
 */
package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudScreen implements com.main.Screen {
    private Midlet midlet;
    /**
     * Prop icons ui/obj0 to ui/obj2: render draws index 2 for the heal prop, 0 for insurance and 1
     * for shield.
     */
    private Image[] uiImages = new Image[3];

    private Image hpImage;
    private Image gunImage;
    private int gunBarWidth;

    private Sprite hudSprite;
    private Sprite gunSprite;
    public boolean switchingWeapon = false;

    public HudScreen(Midlet main)
    {
        this.midlet = main;
        this.hudSprite = new Sprite("/ui/UI.sprite", "/ui/UI.png");

        for (int i = 0; i < this.uiImages.length; ++i)
            this.uiImages[i] = Globals.loadImage("ui/obj" + i);

        this.hudSprite.setPosition(0, Globals.screenHeight - this.hudSprite.getHeight());

        this.hpImage = Globals.loadImage("Menu/hp");
        this.gunImage = Globals.loadImage("Menu/gun");

        this.gunSprite = new Sprite("/ui/gun.sprite", "/ui/gun2.png");
        this.gunSprite.setAnimation((byte) 0);
        // The weapon sprite sits on rectangle 5, the same spot the weapon strip is clipped to.
        this.gunSprite.setPosition(this.hudSprite.getRectX(5), this.hudSprite.getRectY(5));
        this.gunSprite.setAnimating(false);
        // The gun image holds three frames side by side
        this.gunBarWidth = (this.gunImage.getWidth() / 3);
    }

    public final void onKeyPressed(int keyCode)
    {
    }

    public final void onKeyReleased(int keyCode)
    {
    }

    public final void render(Graphics g)
    {

        g.setFont(Globals.font);

        this.hudSprite.paint(g);


        // Clip the bar to the current share of the maximum
        g.setClip(this.hudSprite.getRectX(4), this.hudSprite.getRectY(4), 100 * Globals.playerHp / this.midlet.hero.maxHp * this.hpImage.getWidth() / 100, this.hudSprite.getRectHeight(4));


        // Multiplying by 100 before dividing keeps the integer share from dropping to zero: hp 50
        // of maxHp 200 with an 80-pixel image gives 5000/200 = 25, then 25*80/100 = 20 visible
        // pixels.
        g.drawImage(this.hpImage, this.hudSprite.getRectX(4), this.hudSprite.getRectY(4), Graphics.TOP | Graphics.LEFT);


        g.setClip(this.hudSprite.getRectX(5), this.hudSprite.getRectY(5), this.gunBarWidth, this.gunImage.getHeight());

        // Shifting the strip left by whole frames puts the chosen one in the clip: a 90-pixel
        // image gives frames 30 wide, so weapon 2 is drawn 60 pixels left and its third frame
        // shows.
        g.drawImage(this.gunImage, this.hudSprite.getRectX(5) - Globals.weapon * this.gunBarWidth, this.hudSprite.getRectY(5), Graphics.TOP | Graphics.LEFT);

        if (Globals.hasHealProp) {
            g.setClip(this.hudSprite.getRectX(2) - 2, this.hudSprite.getRectY(2) - 1, this.uiImages[2].getWidth(), this.uiImages[2].getHeight());
            g.drawImage(this.uiImages[2], this.hudSprite.getRectX(2) - 2, this.hudSprite.getRectY(2) - 1, Graphics.TOP | Graphics.LEFT);
        }

        if (Globals.hasInsuranceProp) {
            g.setClip(this.hudSprite.getRectX(1), this.hudSprite.getRectY(1), this.uiImages[0].getWidth(), this.uiImages[0].getHeight());
            g.drawImage(this.uiImages[0], this.hudSprite.getRectX(1), this.hudSprite.getRectY(1), Graphics.TOP | Graphics.LEFT);
        }

        if (Globals.hasShieldProp) {
            g.setClip(this.hudSprite.getRectX(3), this.hudSprite.getRectY(3), this.uiImages[1].getWidth(), this.uiImages[1].getHeight());
            g.drawImage(this.uiImages[1], this.hudSprite.getRectX(3), this.hudSprite.getRectY(3), Graphics.TOP | Graphics.LEFT);
        }

        // Resets the clip to the full screen so the weapon sprite is not cut to the last icon's
        // box.
        g.setClip(0, 0, Globals.screenWidthUnits, Globals.screenHeight);

        if (this.switchingWeapon)
        {
            this.gunSprite.setAnimating(true);
            if (this.gunSprite.getAnimation() != Globals.weapon) {
                this.gunSprite.setAnimation((byte) Globals.weapon);
            }
            // Stopping on the last frame makes each switch play the animation once.
            if (this.gunSprite.getFrame() == this.gunSprite.getFrameCount() - 1) {
                this.gunSprite.setAnimating(false);
                this.switchingWeapon = false;
            }
        }
        this.gunSprite.nextFrame();
        this.gunSprite.paint(g);
    }

    public final void update()
    {
    }

    public final void onHide()
    {
    }
}
