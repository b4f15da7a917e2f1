// Stage sizes in /TIME_SHOW.dat and /Move4.dat../Move6.dat, the dialogue patterns, god mode.
public final class ConfigTable {
    public static boolean godMode = false;
    // entries in all, end of stage 1, end of stage 2
    public static final int[] thresholds = { 540, 180, 360 };
    // move script rows of each stage
    public static final short[] moveRows = { 180, 180, 180 };
    // per stage: the number of dialogue lines, then the dialogue sprite's animation for each
    public static final int[][] patterns = { { 2, 2, 1 }, { 2, 2, 1 }, { 3, 2, 1, 2 } };
}
