public interface Movable {
    public abstract int getX();
    public abstract int getY();
    public abstract void moveBy(int i, int j);
    public abstract void finish();
}
