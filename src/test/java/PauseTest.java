/*
 * Checks the in-play controls of stage 1 through GameDriver, in name order on one shared run. The
 * tests cover the pause menu, god mode, pausing the MIDlet through MicroEmulator's bridge, the
 * plane's death and the return to the main menu. Every test but the last ends back in state 3, so
 * the next one starts in play. The last test leaves for the main menu (state 2). Paused states are
 * shown by a spawnTime that stays still over half a second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// In play: the pause menu and its items, god mode, hiding the MIDlet, death, back to the main menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    /**
     * Filled once by the class setup and read by the death test.
     */
    private static Player2 player;

    @BeforeClass
    public static void startStage() throws Exception {
        GameDriver.startStage1();
        player = Player2.getInstance();
    }

    @Test
    public void a_pauseMenuContinues() throws Exception {
        GameDriver.openPauseMenu();
        int time = GameDriver.canvasInt("spawnTime");
        GameDriver.sleep(500);
        // A spawnTime unchanged after 500 ms shows the stage clock stops while the pause menu is
        // open.
        assertEquals(time, GameDriver.canvasInt("spawnTime"));
        GameDriver.choose(0);
        GameDriver.waitForState(3);
    }

    @Test
    public void b_helpAboutAndSoundFromThePauseMenu() throws Exception {
        GameDriver.openPauseMenu();
        // Each pair is {pause item, state it opens}. The right soft key must then bring back state
        // 13 with the panel at 111, the same values the other returns to the pause menu wait for.
        int[][] items = { { 2, 14 }, { 4, 15 } };
        for (int i = 0; i < items.length; i++) {
            GameDriver.choose(items[i][0]);
            GameDriver.waitForState(items[i][1]);
            GameDriver.waitForPanel(0);
            GameDriver.press(GameDriver.RIGHT_SOFT);
            GameDriver.waitForState(13);
            GameDriver.waitForPanel(111);
        }
        byte[] sound = (byte[]) GameDriver.field(MainCanvas.getInstance(), "soundState");
        // Pause item 3 toggles soundState[1]: 1 after the first choice, 0 after the second.
        GameDriver.choose(3);
        assertEquals(1, sound[1]);
        GameDriver.choose(3);
        assertEquals(0, sound[1]);
        GameDriver.choose(0);
        GameDriver.waitForState(3);
    }

    @Test
    public void c_keyOneTogglesGodMode() throws Exception {
        // The starting value is recorded and KEY_1 is pressed twice, so the test works whatever
        // god mode was and restores it.
        boolean god = ConfigTable.godMode;
        GameDriver.press(GameDriver.KEY_1);
        assertEquals(!god, ConfigTable.godMode);
        GameDriver.press(GameDriver.KEY_1);
        assertEquals(god, ConfigTable.godMode);
    }

    @Test
    public void d_hidingPausesAndComingBackOpensThePauseMenu() throws Exception {
        // pauseApp is called through MicroEmulator's bridge, as the platform does when the MIDlet
        // is hidden. The canvas's paused flag and frozen spawnTime are then checked.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(((Boolean) GameDriver.field(MainCanvas.getInstance(), "paused")).booleanValue());
        int time = GameDriver.canvasInt("spawnTime");
        GameDriver.sleep(500);
        assertEquals(time, GameDriver.canvasInt("spawnTime"));
        MIDletBridge.getMIDletAccess().startApp();
        assertFalse(((Boolean) GameDriver.field(MainCanvas.getInstance(), "paused")).booleanValue());
        // Coming back does not resume play directly: the pause menu (state 13) opens and must be
        // left with item 0.
        GameDriver.waitForState(13);
        GameDriver.waitForPanel(111);
        GameDriver.choose(0);
        GameDriver.waitForState(3);
    }

    @Test
    public void e_deathScoresAndOpensThePauseMenuOnRestart() throws Exception {
        // God mode is turned off and health set to 0. An enemy bullet is then put on the plane, so
        // the next hit ends it.
        ConfigTable.godMode = false;
        player.score = 4321;
        player.health = 0;
        Bullet bullet = (Bullet) GameDriver.pool("enemyBulletPool").acquire();
        bullet.setPosition(player.posX, player.posY);
        bullet.setShape(4, 16, 16, 2);
        GameDriver.waitFor("the pause menu", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.canvasInt("state") == 13;
            }
        });
        // The final score of 4321 lands in the first high-score slot. The pause menu opens with
        // item 1 selected, and FIRE on it restarts.
        assertEquals(4321, ((int[]) GameDriver.field(MainCanvas.getInstance(), "highScores"))[0]);
        assertEquals(1, GameDriver.canvasInt("menuIndex"));
        assertFalse(player.isActive());
        GameDriver.waitForPanel(111);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(3);
        assertTrue(player.isActive());
        // After the restart the plane is active again with health 13, and spawnTime is below 100,
        // so the stage clock has gone back near its start.
        assertEquals(13, player.health);
        assertTrue(GameDriver.canvasInt("spawnTime") < 100);
    }

    @Test
    public void f_backToTheMainMenuAsksFirst() throws Exception {
        // Item 5 first asks for confirmation in state 110. The right soft key cancels back to the
        // pause menu, while the left soft key confirms and reaches the main menu (state 2).
        GameDriver.openPauseMenu();
        GameDriver.choose(5);
        GameDriver.waitForState(110);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitForState(13);
        GameDriver.waitForPanel(111);
        GameDriver.choose(5);
        GameDriver.waitForState(110);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitForState(2);
    }
}
