// A frame player at its own position.
public final class Sprite extends FramePlayer {
    private int x;
    private int y;
    /**
     * Turns true on any frame change and false at an animation's end; tests poll isPlaying to see
     * a sprite come to rest.
     */
    private boolean playing;

    public Sprite(FrameData data, int x, int y) {
        super(data);
        this.x = x;
        this.y = y;
    }

    public final void setX(int x) { this.x = x; }

    public final int getX() { return x; }

    public final void setY(int y) { this.y = y; }

    public final int getY() { return y; }

    public final void update() { advance(); }

    public final boolean isPlaying() { return playing; }

    protected final int getOffsetX() { return x; }

    protected final int getOffsetY() { return y; }

    /**
     * Frame offsets move this sprite's own position, while SpriteFramePlayer moves its owner
     * instead.
     */
    protected final void applyOffset(int dx, int dy) {
        x += dx;
        y += dy;
    }

    protected final byte getFlip() { return 0; }

    protected final void onFrameChanged() { playing = true; }

    protected final void onAnimEnd() { playing = false; }
}
