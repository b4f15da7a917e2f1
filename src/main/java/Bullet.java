// A shot: the player's (launch), an enemy's (setShape, setOwner, aimAt, setTarget),
// or an explosion playing its frames.
public final class Bullet extends Actor {
    int kind;
    int mode;
    int variant;
    int damage;
    int speedScale;

    /**
     * Puts the bullet at (x, y) at rest and clears kind, mode, counters and the destroyed flag, so
     * a reused bullet carries nothing over from its last flight.
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        velX = 0;
        velY = 0;
        kind = 0;
        mode = 0;
        frameCounter = 0;
        bounceCount = 0;
        speedScale = 1;
        destroyed = false;
    }

    // a player's shot of the given size, damage and look, fired from the plane's nose
    public final void launch(int width, int height, int damage, int variant) {
        Player2 player = Player2.getInstance();
        // Centred on the plane's x with its bottom at the plane's y: a 6-wide shot from a plane at
        // (120, 200) starts at x 117.
        setPosition(player.posX - (width >> 1), player.posY - height);
        hitWidth = width;
        hitHeight = height;
        this.damage = damage;
        this.variant = variant;
        velY = -12;
        // Variants 3 and 4 drift 3 a frame to the left and right; every other variant flies
        // straight up.
        if (variant == 3) {
            velX = -3;
        } else if (variant == 4) {
            velX = 3;
        }
    }

    public final void setShape(int health, int width, int height, int damage) {
        this.health = health;
        hitWidth = width;
        hitHeight = height;
        this.damage = damage;
    }

    // an enemy's plain bullet: big enemies' bullets hit harder
    public final void setOwner(byte owner) {
        kind = 2;
        hitWidth = 7;
        hitHeight = 7;
        damage = owner < 34 ? 1 : 2;
        speedScale = 2;
    }

    public final void aimAt(int dx, int dy) {
        head(dx, dy, 2);
    }

    public final void setTarget(int dx, int dy) {
        // Integer division: modes 0 to 2 give speed 2, modes 3 to 5 give speed 3.
        head(dx, dy, 2 + mode / 3);
    }

    // velocity of the given speed toward (dx, dy)
    private void head(int dx, int dy, int speed) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        // Approximates the distance as the longer side plus half the shorter: (30, 40) gives 55,
        // not 50.
        int length = Math.max(ax, ay) + (Math.min(ax, ay) >> 1);
        // With no offset the bullet goes straight down at full speed.
        if (length == 0) {
            velX = 0;
            velY = speed;
            return;
        }
        // Truncates toward zero, so a short side can vanish: (3, 40) at speed 2 gives velX 0.
        velX = dx * speed / length;
        velY = dy * speed / length;
    }

    // kind 11 bullets move in 8-bit fixed point
    public final boolean isOutOfBounds() {
        // Only fixed-point bullets get a correct answer; the screen is taken as 240 by 320, edges
        // inclusive.
        int x = posX >> 8;
        int y = posY >> 8;
        return x < 0 || x > 240 || y < 0 || y > 320;
    }
}
