/**
 * Position queries, relative movement and an end signal, implemented by Actor.
 */
public interface Movable {
    public abstract int getX();
    public abstract int getY();
    public abstract void moveBy(int dx, int dy);
    public abstract void finish();
}
