/*
 * Answers the start prompt with the left soft key, expects the canvas shown with sound on, then
 * walks the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundPromptLeadsThroughLoadingAndTitleToTheMenu() throws Exception {
        GameDriver.startToMenu(GameDriver.LEFT_SOFT);
        assertSame(MainCanvas.getInstance(), GameDriver.display().getCurrent());
        assertEquals(1, ((byte[]) GameDriver.field(MainCanvas.getInstance(), "soundState"))[1]);
        // Eight DOWN presses wrap the index from 7 to 0 (8 % 8), and UP from 0 goes to 7.
        for (int i = 1; i <= 8; i++) {
            GameDriver.waitUntilStill("menuSprite");
            GameDriver.press(GameDriver.DOWN);
            assertEquals(i % 8, GameDriver.canvasInt("menuIndex"));
        }
        GameDriver.waitUntilStill("menuSprite");
        GameDriver.press(GameDriver.UP);
        assertEquals(7, GameDriver.canvasInt("menuIndex"));
    }
}
