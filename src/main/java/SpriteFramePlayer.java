// Plays an actor's frames at the actor's position; a non-looping animation's end finishes it.
public final class SpriteFramePlayer extends FramePlayer {
    private Movable owner;

    public SpriteFramePlayer(FrameData data, Actor owner) {
        super(data);
        this.owner = owner;
    }

    protected final int getOffsetX() { return owner.getX(); }

    protected final int getOffsetY() { return owner.getY(); }

    /**
     * Frame offsets move the actor itself, not just its drawing.
     */
    protected final void applyOffset(int dx, int dy) { owner.moveBy(dx, dy); }

    protected final byte getFlip() { return 0; }

    protected final void onFrameChanged() { }

    /**
     * The actor is finished when a non-looping animation ends.
     */
    protected final void onAnimEnd() { owner.finish(); }
}
