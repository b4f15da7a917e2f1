/**
 * Actor that turns its velocity back at the edges of a 240 by 320 area and counts bounces;
 * setPosition places it, activates it and zeroes the count.
 */
public final class BouncingActor extends Actor {
    private int bonus;

    public BouncingActor() {
        reset();
    }

    /**
     * Changes only velX and velY, never the position. At the left, right or top edge with
     * bounceCount below 2, the speed is forced inward to 3 or 2 without counting. After that it is
     * negated and counted: at posX 0 with velX -3 and bounceCount 2, velX becomes 3 and the count
     * 3. The bottom edge always negates and counts.
     */
    public final void updatePosition() {
        if (posX <= 0) {
            if (bounceCount < 2) {
                velX = 3;
            } else {
                velX = 0 - velX;
                bounceCount++;
            }
        } else if (posX >= 240) {
            if (bounceCount < 2) {
                velX = -3;
            } else {
                velX = 0 - velX;
                bounceCount++;
            }
        }

        if (posY <= 0) {
            if (bounceCount < 2) {
                velY = 2;
            } else {
                velY = 0 - velY;
                bounceCount++;
            }

        } else if (posY >= 320) {
            velY = 0 - velY;
            bounceCount++;
        }
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        destroyed = false;
        active = true;
        bounceCount = 0;
    }

    public final int getBonus() {return bonus;}

    public final void setBonus(int b) {bonus = b;}
}
