/*
 * Continues stage 3 from a save and follows its events in name order on one shared run: the linked
 * emitters and a turret, the mid boss, then the final boss and the ending. Each test waits through
 * GameDriver for its enemy to appear by pool and type, then moves the plane or sets fields on
 * every poll to force the case. God mode is on except where damage to the plane is checked. Both
 * bosses are finished by woundWhenFiring, which sets a boss to one point of health only after its
 * guns have fired.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Stage 3, continued from the save: the linked beam emitters, bats and turrets, both bosses, the ending.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageThreeTest {
    private static Player2 player;

    @BeforeClass
    public static void startStage() throws Exception {
        // The stage is started from a saved stage 3, so these tests never play through stages 1
        // and 2.
        GameDriver.startSavedStage(3);
        player = Player2.getInstance();
        ConfigTable.godMode = true;
    }

    // the plane, with its narrowest shot, kept aside until the boss's guns fire, then under the boss, left with one point of health
    private static void woundWhenFiring(final Enemy boss) throws Exception {
        player.shotLevel = 0;
        GameDriver.waitFor("the boss's guns", new GameDriver.Condition() {
            public boolean holds() {
                player.posX = 20;
                // posX is set again on each poll because the plane can move between polls.
                return boss.isFiring();
            }
        });
        // With one point of health, the plane's next hit from below ends the boss.
        boss.health = 1;
        player.posX = boss.posX;
    }

    @Test
    public void a_linkedBeamHurtsAndKillingOneEmitterUnlinksTheOther() throws Exception {
        // A bat of type 44 and an enemy of type 46 come first. The type-47 emitter's angle field
        // is then used as the index of its type-48 partner in enemyPool.
        GameDriver.waitForEnemy("batPlanePool", 44);
        GameDriver.waitForEnemy("enemyPool", 46);
        final Enemy left = GameDriver.waitForEnemy("enemyPool", 47);
        Enemy right = (Enemy) GameDriver.pool("enemyPool").getItems()[left.getAngle()];
        assertEquals(48, right.getType());
        assertTrue(left.isFacingLeft());
        ConfigTable.godMode = false;
        // God mode is off and health 13. The plane waits at x 120 at the left emitter's height
        // until the linked beam hurts it.
        player.health = 13;
        GameDriver.waitFor("the beam to hit", new GameDriver.Condition() {
            public boolean holds() {
                player.posX = 120;
                player.posY = left.posY;
                return player.health < 13;
            }
        });
        ConfigTable.godMode = true;
        right.health = 1;
        final Enemy target = right;
        GameDriver.waitFor("the emitter's end", new GameDriver.Condition() {
            public boolean holds() {
                player.posX = target.posX;
                // The plane is kept 100 below the emitter, capped at y 290, while it shoots the
                // one-health emitter. For example, an emitter at y 250 puts the plane at 290.
                player.posY = Math.min(290, target.posY + 100);
                return !target.isActive();
            }
        });
        // Once its partner is gone, the left emitter is either gone too or no longer facing left.
        assertFalse(left.isActive() && left.isFacingLeft());
    }

    @Test
    public void b_turretTakesNoShotsWhileItFires() throws Exception {
        final Enemy turret = GameDriver.waitForEnemy("enemyPool", 46);
        turret.health = 5;
        // For 1.5 seconds fireCounter is forced to 5 each poll, keeping the turret firing under
        // the plane's shots. Its health of 5 must not change.
        final long end = System.currentTimeMillis() + 1500;
        GameDriver.waitFor("shots on the firing turret", new GameDriver.Condition() {
            public boolean holds() {
                turret.fireCounter = 5;
                turret.posY = 100;
                player.posX = turret.posX;
                return System.currentTimeMillis() > end;
            }
        });
        assertEquals(5, turret.health);
        // Without the forced counter, the same shots must end the turret.
        GameDriver.waitFor("the turret's end", new GameDriver.Condition() {
            public boolean holds() {
                turret.posY = 100;
                player.posX = turret.posX;
                return !turret.isActive();
            }
        });
    }

    @Test
    public void c_midBossShowsItsEffectsAndItsDeathResumesTheStage() throws Exception {
        final Enemy boss = GameDriver.bossAt(84, 1100, "midBossPool");
        // The mid boss from midBossPool must be of type 49.
        assertEquals(49, boss.getType());
        woundWhenFiring(boss);
        GameDriver.waitFor("the boss's end", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return !GameDriver.flag("midBossActive");
            }
        });
        // Once midBossActive clears, timeFrame has reached at least 102, so the stage timeline
        // runs on past the boss.
        assertTrue(GameDriver.canvasInt("timeFrame") >= 102);
    }

    @Test
    public void d_finalBossChangesFormDiesAndTheEndingLeadsToTheMenu() throws Exception {
        final Enemy boss = GameDriver.bossAt(171, 2180, "finalBossPool");
        // The final boss starts as type 55. After the dialogue it becomes type 50 with
        // finalBossActive set, and only then is it wounded.
        assertEquals(55, boss.getType());
        GameDriver.readDialogue();
        GameDriver.waitFor("the second form", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return boss.getType() == 50 && GameDriver.flag("finalBossActive");
            }
        });
        woundWhenFiring(boss);
        // After the boss dies the test passes state 18, then state 4 with FIRE. The left soft key
        // leads through state 10 to the main menu (state 2), whereas StageTwoTest's same path ends
        // in play.
        GameDriver.waitForState(18);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(4);
        GameDriver.sleep(500);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitForState(10);
        GameDriver.waitForState(2);
    }
}
