/*
 * Continues stage 2 from a save and follows its events in name order on one shared run: towers and
 * planes, a restart, the mid boss, and the final boss's beam up to stage 3. Each test waits
 * through GameDriver for its enemy by pool and type, then forces the case by moving actors or the
 * plane on every poll. God mode is on except while the beam's damage is checked. The last test
 * ends in stage 3 after passing states 4 and 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Stage 2, continued from the save: towers, fire and attack planes, a restart, the mid boss, the final boss's beam,
// the result.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTwoTest {
    private static Player2 player;

    @BeforeClass
    public static void startStage() throws Exception {
        GameDriver.startSavedStage(2);
        player = Player2.getInstance();
        ConfigTable.godMode = true;
    }

    @Test
    public void a_towersRaiseTheirGunsAndPlanesFly() throws Exception {
        // The test scans towerPool for an active tower whose renderer shows animation 5 while it
        // is not firing.
        GameDriver.waitFor("a tower firing", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                Object[] towers = GameDriver.pool("towerPool").getItems();
                for (int i = 0; i < towers.length; i++) {
                    Enemy tower = (Enemy) towers[i];
                    if (tower.isActive() && tower.getRenderer().getAnimIndex() == 5 && !tower.isFiring()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The fire plane (type 38) must move down: its posY grows over 300 ms.
        Enemy plane = GameDriver.waitForEnemy("firePlanePool", 38);
        int y = plane.posY;
        GameDriver.sleep(300);
        assertTrue(plane.posY > y);
        GameDriver.waitForEnemy("attackPlanePool", 39);
    }

    @Test
    public void b_attackPlanesRamThePlaneAndARestartClearsThem() throws Exception {
        final Enemy plane = GameDriver.waitForEnemy("attackPlanePool", 39);
        GameDriver.display().keyPressed(GameDriver.KEY_5);
        // The attack plane is moved onto the plane on every poll while KEY_5 is held, until its
        // health is at most 0. God mode keeps the player's plane alive.
        GameDriver.waitFor("the plane rammed to death", new GameDriver.Condition() {
            public boolean holds() {
                plane.posX = player.posX;
                plane.posY = player.posY;
                return plane.health <= 0;
            }
        });
        GameDriver.display().keyReleased(GameDriver.KEY_5);
        final ObjectPool planes = GameDriver.pool("attackPlanePool");
        // The test waits until attackPlanePool's used count matches its active planes, so the
        // rammed plane has been returned before the next one is awaited.
        GameDriver.waitFor("the pool to count its planes in use", new GameDriver.Condition() {
            public boolean holds() {
                int active = 0;
                Object[] items = planes.getItems();
                for (int i = 0; i < items.length; i++) {
                    active += ((Enemy) items[i]).isActive() ? 1 : 0;
                }
                return planes.getUsedCount() == active;
            }
        });
        Enemy next = GameDriver.waitForEnemy("attackPlanePool", 39);
        // Pause item 1 restarts the stage. A plane that was active before the restart must be gone
        // after it.
        GameDriver.openPauseMenu();
        GameDriver.choose(1);
        GameDriver.waitForState(3);
        assertFalse(next.isActive());
    }

    @Test
    public void c_midBossFiresAndItsDeathResumesTheStage() throws Exception {
        final Enemy boss = GameDriver.bossAt(53, 1000, "midBossPool");
        assertEquals(41, boss.getType());
        // Enemy bullets in use show the boss of type 41 has fired, and only then is it set to one
        // point of health.
        GameDriver.waitFor("the boss's bullets", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.pool("enemyBulletPool").getUsedCount() > 0;
            }
        });
        boss.health = 1;
        GameDriver.waitFor("the boss's end", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return !GameDriver.flag("midBossActive");
            }
        });
        // After the mid boss, timeFrame is at least 68 and spawnTime at least 1082, so the stage
        // clock goes on from the boss.
        assertTrue(GameDriver.canvasInt("timeFrame") >= 68);
        assertTrue(GameDriver.canvasInt("spawnTime") >= 1082);
    }

    @Test
    public void d_finalBossBeamHurtsAndItsDeathLeadsToStageThree() throws Exception {
        final Enemy boss = GameDriver.bossAt(139, 2380, "finalBossPool");
        assertEquals(42, boss.getType());
        GameDriver.readDialogue();
        // The plane keeps the narrowest shot and stays at x 20 until the type-42 boss is charging
        // with a trail longer than 30.
        player.shotLevel = 0;
        player.posX = 20;
        GameDriver.waitFor("the beam", new GameDriver.Condition() {
            public boolean holds() {
                player.posX = 20;
                return boss.isCharging() && boss.getTrailLength() > 30;
            }
        });
        ConfigTable.godMode = false;
        player.health = 13;
        GameDriver.waitFor("the beam to hit", new GameDriver.Condition() {
            public boolean holds() {
                // With god mode off, the plane is held under the boss at y 250 until the beam
                // lowers its health from 13.
                player.posX = boss.posX;
                player.posY = 250;
                return player.health < 13;
            }
        });
        ConfigTable.godMode = true;
        boss.health = 1;
        // Killing the boss leads to state 4. The left soft key then passes state 10 and returns to
        // play (state 3), now in stage 3.
        GameDriver.waitForState(4);
        GameDriver.sleep(500);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitForState(10);
        GameDriver.waitForState(3);
        assertEquals(3, GameDriver.canvasInt("stage"));
    }
}
