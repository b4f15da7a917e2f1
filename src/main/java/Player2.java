import javax.microedition.lcdui.Graphics;

// The player's plane: moves, charges and fires the laser, drops bombs.
public final class Player2 extends Actor {
    private static Player2 instance;
    int type;
    int damage = 2;
    private byte weaponPower = 3;
    private boolean firing;
    private boolean shooting;
    private int weaponTimer;

    private Player2() {
        hitHeight = 10;
    }

    public static Player2 getInstance() {
        if (instance == null) {
            instance = new Player2();
        }
        return instance;
    }

    public final void setFrame(FramePlayer frames) {
        frames.setAnimation(0);
        frames.setLoopFrame(0);
    }

    public final void update() {
        getRenderer().advance();
    }

    public final void updateInput() {
        MainCanvas canvas = MainCanvas.getInstance();
        LaserWeapon laser = LaserWeapon.getInstance();
        if (active && !destroyed) {
            if (canvas.hasHeld(8) || canvas.hasHeld(256)) {
                posY -= 6;
            }
            if (canvas.hasHeld(16) || canvas.hasHeld(8192)) {
                posY += 6;
            }
            if (canvas.hasHeld(32) || canvas.hasHeld(1024)) {
                posX -= 6;
            }
            if (canvas.hasHeld(128) || canvas.hasHeld(4096)) {
                posX += 6;
            }
            posX = Math.max(12, Math.min(228, posX));
            posY = Math.max(40, Math.min(290, posY));
            if (canvas.hasPressed(512) && weaponPower > 0 && !firing) {
                weaponPower--;
                firing = true;
                shooting = true;
            }
            // hold 5 or fire to charge the laser; let go when full to fire it
            if (!laser.isBurning() && laser.getSprite().getAnimIndex() == 0) {
                if (canvas.hasHeld(2048) || canvas.hasHeld(4)) {
                    laser.setActive(true);
                } else if (canvas.hasReleased(2048) || canvas.hasReleased(4)) {
                    if (laser.isOverheated()) {
                        laser.startFiring();
                    } else {
                        laser.setActive(false);
                    }
                    laser.resetCharge(0);
                }
            }
        }
        laser.setAim(posX);
        laser.setHeight(posY);
        laser.update();
    }

    public final void draw(Graphics g) {
        render(g);
    }

    public final void drawBody(Graphics g) {
        LaserWeapon.getInstance().render(g);
    }

    // the bomb's blast, growing while it lasts
    public final void drawWeapon(Graphics g) {
        int radius = weaponTimer * 10;
        g.setColor(16777215);
        g.drawArc(posX - radius, posY - radius, radius << 1, radius << 1, 0, 360);
    }

    public final int getCenterX() { return posX; }

    public final int getBlinkTimer() { return hitTimer; }

    public final void setInvulnTime(int time) { hitTimer = time; }

    public final byte getWeaponPower() { return weaponPower; }

    public final void setWeaponPower(byte power) { weaponPower = power; }

    public final int getWeaponTimer() { return weaponTimer; }

    public final void setWeaponTimer(int time) { weaponTimer = time; }

    public final boolean isWeaponReady() { return firing; }

    public final boolean isBombActive() { return shooting; }

    public final void setFiring(boolean firing) { this.firing = firing; }

    public final void setShooting(boolean shooting) { this.shooting = shooting; }

    // the pick-up flash runs for the first 10 frames of frameCounter
    public final boolean isPowerUpFlash() { return frameCounter < 10; }

    public final void setVisible(boolean visible) { frameCounter = visible ? 0 : 10; }
}
