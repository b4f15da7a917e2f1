// Screen layout: positions of panels and texts, regions of gameUi.png, boss gun offsets.
public final class Tables {
    public static final int[] showScreenPos = { 20, 150 };
    public static final int[] menuFlashPos = { 20, 150 };
    public static final int[] menuPanelPos = { 25, 0 };
    public static final int[] scorePanelPos = { 39, 0 };
    public static final int[] pauseMenuPanelPos = { 51, 10 };
    public static final int[] pauseMenuTextPos = { 31, 25 };
    public static final int[] pauseMenuArrowPos = { 51, 25 };
    public static final int[] helpTextPos = { 30, 10 };
    public static final int[] aboutTextPos = { 115, 20 };
    public static final int[] highScorePos = { 50, 40 };
    public static final int[] exitPromptPos = { 96, 60 };
    public static final int[] dialogueTextPos = { 20, 250 };
    public static final int[] dialogueNamePos = { 120, 228 };
    /**
     * Four-value rects are x, y, width, height; these two are full 240 wide strips, one at the top
     * 24 high and one at y 300 20 high, which together end at 320.
     */
    public static final int[] hudMaskRectA = { 0, 0, 240, 24 };
    public static final int[] hudMaskRectB = { 0, 300, 240, 20 };
    /**
     * The gameUi.png regions in row 0 sit side by side, each starting where the last ends: panel
     * 0..40, life label 40..48, life cell 48..54, extra cell 54..60.
     */
    public static final int[] uiPanelRect = { 0, 0, 40, 10 };
    public static final int[] uiLifeLabelRect = { 40, 0, 8, 8 };
    public static final int[] uiLifeCellRect = { 48, 0, 6, 6 };
    public static final int[] uiLifeCellExtraRect = { 54, 0, 6, 6 };
    public static final int[] uiDigitRect = { 0, 10, 7, 9 };
    /**
     * The bar starts at x 70, ten digit widths past the start of the 7 wide digit rect, and the
     * bar end follows at 80.
     */
    public static final int[] uiBarRect = { 70, 10, 10, 3 };
    public static final int[] uiBarEndRect = { 80, 10, 7, 3 };
    /**
     * Row 19 starts just under the 9 high digit row at y 10.
     */
    public static final int[] uiPowerLabelRect = { 0, 19, 14, 8 };
    public static final int[] uiPowerDigitRect = { 14, 19, 6, 8 };
    public static final int[] effectOffsets = { -20, 20 };
    public static final int[] midBossEffectOffsets = { -20, 20 };
    /**
     * Three rows, each a left and right x offset of equal size, paired with the y at the same
     * index in finalBossEffectYs; shotDx and shotDy hold the same numbers.
     */
    public static final int[][] finalBossEffectOffsets = { { -30, 30 }, { -40, 40 }, { -50, 50 } };
    public static final int[] finalBossEffectYs = { 10, 0, -10 };
    public static final int[][] shotDx = { { -30, 30 }, { -40, 40 }, { -50, 50 } };
    public static final int[] shotDy = { 10, 0, -10 };
}
