/*
 * Base class for game objects. It holds position, velocity, health, timer and score fields for
 * subclasses, plus a FramePlayer that animates and draws the object. bindFrames must run before
 * spawn, playAnimation, render, countMarkers or getMarker, because each of them calls through the
 * player. render advances the animation one tick and then draws it.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Actor implements Movable {
    private boolean finished;
    protected boolean active;
    protected boolean destroyed;
    protected int posX;
    protected int posY;
    protected int volleyTimer;
    protected int height;
    protected int hitHeight;
    protected int lifeTime;
    protected int velX;
    protected int velY;
    protected int health;
    protected int frameCounter;
    protected int moveSpeed;
    protected int fireCounter;
    protected int bounceCount;
    protected int points;
    protected int score;
    protected int hitWidth;
    protected int hitTimer;
    protected int power;
    private FramePlayer frames = null;

    public Actor() {
        finished = false;
    }

    /**
     * Empty here; BouncingActor overrides it to place and activate the object.
     */
    public void setPosition(int x, int y) { }

    public final void bindFrames(FrameData data) {
        frames = new SpriteFramePlayer(data, this);
        frames.setAnimation(0);
    }

    public final void unbindFrames() { frames = null; }

    /**
     * loopFrame goes to the player. A negative value plays the animation once; otherwise playback
     * resumes at that frame after the last one.
     */
    public final void spawn(int posX, int posY, int animId, int loopFrame) {
        this.posX = posX;
        this.posY = posY;
        frames.setAnimation(animId);
        frames.setLoopFrame(loopFrame);
        finished = false;
    }

    /**
     * Loop frame 0 makes the animation repeat from its start.
     */
    public final void playAnimation(int animId) {
        frames.setAnimation(animId);
        frames.setLoopFrame(0);
    }

    public final void render(Graphics graphics) {
        frames.advance();
        frames.draw(graphics);
    }

    public final int getX() { return posX; }

    public final int getY() { return posY; }

    public void moveBy(int dx, int dy) { }

    public final void resetFinished(boolean value) {
        finished = false;
    }

    public final boolean isFinished() { return finished; }

    public void finish() { finished = true; }

    public final int countMarkers() {
        return this.frames.countMarkers();
    }

    public final int[] getMarker(int index) {
        // Returns the player's shared [x, y, width, height] buffer, which the next call
        // overwrites. Returns null when the current frame has too few markers.
        return this.frames.findMarker(index);
    }

    public final FramePlayer getRenderer() {
        return frames;
    }

    /**
     * Velocity, health, score, the finished flag and the bound frames are left as they are.
     */
    public final void reset() {
        posX = 0;
        posY = 0;
        lifeTime = 0;
        frameCounter = 0;
        bounceCount = 0;
        hitTimer = 0;
        active = false;
        destroyed = false;
    }

    public final boolean isActive() { return active; }

    public final void setActive(boolean state) {
        active = state;
    }

    public final void setHitTimer(int time) {
        hitTimer = time;
    }
}
