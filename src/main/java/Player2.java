/*
 * A single plane shared by everyone, made on first use by getInstance. Each tick, updateInput
 * reads held and pressed keys, moves the plane inside a clamped box and spends a bomb from its
 * stock. It also drives the shared LaserWeapon's charge and fire, then carries the laser to the
 * plane's position. Bomb state here is only two flags and a timer, and drawBomb sizes its ring
 * from that timer. The blink and pick-up flash reuse hitTimer and frameCounter, which come from
 * Actor.
 */
import javax.microedition.lcdui.Graphics;

// The player's plane: moves, charges and fires the laser, drops bombs.
public final class Player2 extends Actor {
    private static Player2 instance;
    int shotLevel;
    int damage = 2;
    /**
     * Three bombs at the start; updateInput spends one for each new press.
     */
    private byte bombStock = 3;
    private boolean bombing;
    private boolean bombActive;
    private int bombTimer;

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
        // Keys are read only while the plane is active and not destroyed, but the laser still
        // follows and updates on every call.
        if (active && !destroyed) {
            // Each direction takes either of two key bits and moves 6 pixels a tick; opposite keys
            // held together cancel out.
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
            // The clamp comes after all moves: x stays in 12..228 and y in 40..290, so x 230
            // becomes 228.
            posX = Math.max(12, Math.min(228, posX));
            posY = Math.max(40, Math.min(290, posY));
            // A bomb needs a fresh press, some stock and no bomb in progress; bombing stays true
            // until setBombing(false), so holding the key spends only one.
            if (canvas.hasPressed(512) && bombStock > 0 && !bombing) {
                bombStock--;
                bombing = true;
                bombActive = true;
            }
            // hold 5 or fire to charge the laser; let go when full to fire it
            if (!laser.isFiring() && laser.getSprite().getAnimIndex() == 0) {
                if (canvas.hasHeld(2048) || canvas.hasHeld(4)) {
                    laser.setCharging(true);
                } else if (canvas.hasReleased(2048) || canvas.hasReleased(4)) {
                    // An unfilled charge is dropped on release, and the charge resets to 0 in both
                    // outcomes.
                    if (laser.isCharged()) {
                        laser.startFiring();
                    } else {
                        laser.setCharging(false);
                    }
                    laser.resetCharge(0);
                }
            }
        }
        // This runs even when the plane is inactive, so the laser stays on the plane and keeps
        // animating.
        laser.setX(posX);
        laser.setY(posY);
        laser.update();
    }

    public final void draw(Graphics g) {
        render(g);
    }

    public final void drawLaser(Graphics g) {
        LaserWeapon.getInstance().render(g);
    }

    // the bomb's blast, growing while it lasts
    public final void drawBomb(Graphics g) {
        // The radius grows 10 pixels per timer step: timer 3 gives a 30 pixel ring in a 60 by 60
        // box centred on the plane.
        int radius = bombTimer * 10;
        g.setColor(16777215);
        g.drawArc(posX - radius, posY - radius, radius << 1, radius << 1, 0, 360);
    }

    /**
     * posX is the plane's centre; Bullet.launch places a shot at posX minus half its width.
     */
    public final int getCenterX() { return posX; }

    /**
     * The blink timer is Actor's hitTimer, and setInvulnTime writes the same field.
     */
    public final int getBlinkTimer() { return hitTimer; }

    public final void setInvulnTime(int time) { hitTimer = time; }

    public final byte getBombStock() { return bombStock; }

    public final void setBombStock(byte stock) { bombStock = stock; }

    public final int getBombTimer() { return bombTimer; }

    public final void setBombTimer(int time) { bombTimer = time; }

    public final boolean isBombing() { return bombing; }

    public final boolean isBombActive() { return bombActive; }

    public final void setBombing(boolean bombing) { this.bombing = bombing; }

    public final void setBombActive(boolean bombActive) { this.bombActive = bombActive; }

    // the pick-up flash runs for the first 10 frames of frameCounter
    public final boolean isPowerUpFlash() { return frameCounter < 10; }

    /**
     * Writing 10 ends the flash at once, and writing 0 restarts it.
     */
    public final void setPowerUpFlash(boolean on) { frameCounter = on ? 0 : 10; }
}
