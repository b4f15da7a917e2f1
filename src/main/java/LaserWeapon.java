/*
 * Runs a single charge-and-fire beam weapon built around one Sprite. While the sprite plays
 * animation 0 and the charging flag is set, update counts toward a full charge. startFiring
 * switches to animation 1, and when that animation reaches frame 6, update marks the beam as
 * firing, holds the sprite on frame 6 and ends the shot on the 51st update counted from the one
 * that started it. render draws the sprite while charging and, while firing, a beam of stacked
 * image segments that lengthens every frame. loadLaserImage must run before any frame in which the
 * beam fires.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LaserWeapon
{
	private Sprite sprite;
    private static FrameData laserData;
    /**
     * Created lazily by getInstance; it stays null if loading failed, so the next getInstance call
     * tries again.
     */
    private static LaserWeapon instance;
    private boolean charging;
    private int chargeCount;
    private boolean charged;
    private int timer;
    private boolean firing;
    private Image laserImage;
    /**
     * Beam segments drawn this frame; each shot starts it at 3, and render grows it toward
     * maxSegments.
     */
    private int segments;
    /**
     * Stays 0 until loadLaserImage runs, which keeps the beam at its starting length.
     */
    private int maxSegments;
    
    public static LaserWeapon getInstance()
    {
        if (LaserWeapon.instance == null)
        {
        	LaserWeapon.instance = loadInstance();
        }
        return LaserWeapon.instance;
    }
    
    public final Sprite getSprite()
    {
        return this.sprite;
    }
    private static LaserWeapon loadInstance()
    {
    		try
            {
				LaserWeapon.laserData = FrameData.load("/laser.anu", false, ImageLoader.getInstance());
				LaserWeapon.instance = new LaserWeapon(LaserWeapon.laserData, 0, 0);
				// The frame data is only needed to build the sprite, so the static reference is
				// dropped after construction.
				LaserWeapon.laserData = null;
			}
            catch (Exception e)
            {
				// On failure the error is only printed and instance stays null, which callers of
				// getInstance receive.
				System.out.println("load..laserData..error!!!!!!!!");
			}
        return LaserWeapon.instance;
    }
    
    private LaserWeapon(final FrameData fd, final int x, final int y)
    {
        this.charging = false;
        this.charged = false;
        this.chargeCount = 0;
        this.timer = 0;
        this.firing = false;
        this.laserImage = null;
        this.segments = 3;
        this.maxSegments = 0;
        this.sprite = new Sprite(fd, 0, 0);
    }
    
    public final void loadLaserImage()
    {
        try
        {
            this.laserImage = Image.createImage("/laser_1.png");
            // One segment more than needed to span the 320-pixel screen height; e.g. a 14-pixel
            // image gives 320 / 14 + 1 = 23.
            this.maxSegments = 320 / this.laserImage.getHeight() + 1;
        }
        catch (IOException ex)
        {
            System.out.println("loadLaserImage..error!!!!!!!!!");
        }
    }
    
    public final boolean isFiring()
    {
        return this.firing;
    }
    
    public final void setX(final int x) {
        this.sprite.setX(x);
    }
    
    public final int getLength() {
        return this.sprite.getX() - 6;
    }
    
    public final void setY(final int y) {
        this.sprite.setY(y);
    }
    
    public final void setCharging(final boolean charging) {
        this.charging = charging;
    }
    
    public final boolean isCharging() {
        return this.charging;
    }
    
    public final void resetCharge(final int value) {
        this.chargeCount = 0;
    }
    
    public final int getCharge() {
        return this.chargeCount;
    }
    
    public final boolean isCharged() {
        return this.charged;
    }
    
    public final void resetCharged(final boolean flag) {
        this.charged = false;
    }
    
    public final int getSegments() {
        return this.segments;
    }
    
    public final void resetSprite() {
        this.sprite.setAnimation(0);
        this.sprite.setLoopFrame(0);
    }
    
    public final void startFiring() {
        this.sprite.setAnimation(1);
        this.sprite.setLoopFrame(-1);
        this.sprite.setFrame(0);
    }
    
    public final void update() {
        switch (this.sprite.getAnimIndex()) {
            case 0:
                if (this.charging) {
                    // chargeCount rises by one per update while charging until it hits 17, and the
                    // update after that sets charged, so a full charge from zero takes 18 updates.
                    if (this.chargeCount < 17) {
                        ++this.chargeCount;
                        break;
                    }
                    this.charged = true;
                    break;
                }
                break;
            case 1:
                // The !firing test keeps later updates, which stay on frame 6, from resetting
                // segments during the shot.
                if (this.sprite.getFrame() == 6 && !this.firing) {
                    this.firing = true;
                    this.segments = 3;
                    this.sprite.setLoopFrame(6);
                    break;
                }
                break;
        }
        // timer only advances while firing; once it passes 50, the weapon returns to its idle,
        // uncharged animation and timer restarts at 0.
        if (this.firing && ++this.timer > 50) {
            this.firing = false;
            this.charging = false;
            this.charged = false;
            this.resetSprite();
            this.timer = 0;
        }
        this.sprite.update();
    }
    
    public final void reset() {
        this.charging = false;
        this.charged = false;
        this.firing = false;
        this.chargeCount = 0;
        this.timer = 0;
        this.sprite.setAnimation(0);
        this.sprite.setLoopFrame(0);
    }
    
    public final void render(final Graphics g) {
        if (this.charging) {
            this.sprite.draw(g);
        }
        if (this.firing) {
            for (int i = 0; i < this.segments; ++i) {
                // timer % 4 >> 1 yields 0, 0, 1, 1, so the beam switches between two 15-pixel-wide
                // frames of the image every two updates.
                final int frame = this.timer % 4 >> 1;
                // Segments stack upward 14 pixels apart, starting 23 pixels above the sprite;
                // anchor 3 is HCENTER | VCENTER, so each segment is centred on that point.
                g.drawRegion(this.laserImage, 0 + frame * 15, 0, 15, 14, 0, this.sprite.getX() - 1, this.sprite.getY() - 23 - i * 14, 3);
            }
            // The beam grows by three segments per render and stops once segments reaches or
            // passes maxSegments.
            if (this.segments < this.maxSegments) {
                this.segments += 3;
            }
        }
    }
}
