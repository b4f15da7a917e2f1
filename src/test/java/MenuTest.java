/*
 * Drives the main menu through GameDriver and checks the canvas's fields after each key press. The
 * class-wide start puts the game in the menu once, and the name-ordered tests share that state in
 * turn: continuing with nothing saved, the three sliding panels, the sound toggle, and continuing
 * from a save last.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The main menu's items: continue, help, high scores, about, sound.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startToMenu() throws Exception {
        // The right soft key answers the start prompt here, whereas StartTest answers it with the
        // left soft key and finds sound on. The sound test below expects its first press to turn
        // sound on.
        GameDriver.startToMenu(GameDriver.RIGHT_SOFT);
    }

    @Test
    public void a_continueWithNothingSavedStaysInTheMenu() throws Exception {
        GameDriver.menuTo(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.sleep(500);
        // State 2 is the one every panel in the next test closes back to, so the menu is still
        // showing.
        assertEquals(2, GameDriver.canvasInt("state"));
    }

    @Test
    public void b_helpScoresAndAboutSlideInAndTheRightSoftKeyClosesThem() throws Exception {
        // Each pair is {menu index, state after FIRE}. For example, index 3 should lead to state
        // 6.
        int[][] items = { { 3, 6 }, { 4, 8 }, { 6, 7 } };
        for (int i = 0; i < items.length; i++) {
            GameDriver.menuTo(items[i][0]);
            GameDriver.press(GameDriver.FIRE);
            assertEquals(items[i][1], GameDriver.canvasInt("state"));
            // The close key is pressed only after menuOffsetX reaches 0, so each panel is closed
            // from its resting place.
            GameDriver.waitFor("the panel in place", new GameDriver.Condition() {
                public boolean holds() throws Exception {
                    return GameDriver.canvasInt("menuOffsetX") == 0;
                }
            });
            GameDriver.press(GameDriver.RIGHT_SOFT);
            GameDriver.waitForState(2);
        }
    }

    @Test
    public void c_soundItemTurnsTheMusicOnAndOff() throws Exception {
        byte[] sound = (byte[]) GameDriver.field(MainCanvas.getInstance(), "soundState");
        GameDriver.menuTo(5);
        GameDriver.press(GameDriver.FIRE);
        // soundState[1] goes to 1 on the first press and back to 0 on the second, so the test
        // leaves sound off.
        assertEquals(1, sound[1]);
        GameDriver.waitFor("the title music", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.canvasInt("currentBgm") == 0;
            }
        });
        // As in StartTest, the menu sprite is allowed to settle before the next key press.
        GameDriver.waitUntilStill("menuSprite");
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, sound[1]);
        // Turning sound off clears currentBgm to -1, where turning it on had set it to 0.
        assertEquals(-1, GameDriver.canvasInt("currentBgm"));
    }

    @Test
    public void d_continueLoadsTheSavedStage() throws Exception {
        // This runs last because it saves stage 3 and leaves the menu for play.
        GameDriver.saveStage(3);
        GameDriver.continueSaved();
        assertEquals(3, GameDriver.canvasInt("stage"));
    }
}
