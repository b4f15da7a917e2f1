/*
 * JUnit runs these in name order, so test b picks up the stage that test a left behind. Stage 1 is
 * started once with ConfigTable.godMode set. Each test jumps the spawn schedule to a boss through
 * GameDriver.bossAt, cuts its health to 1 and waits on MainCanvas flags read by reflection. Test b
 * also steps through the dialogue line by line, checks each score part and the values stored in
 * record stores, and moves on to stage 2 with the left soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Stage 1's bosses: the mid boss's death resumes the stage, the final boss talks, dies, and the
// result screen scores the stage and saves it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {
    @BeforeClass
    public static void startStage() throws Exception {
        GameDriver.startStage1();
        // Set after the stage starts; nothing here clears it, so it holds for both tests.
        ConfigTable.godMode = true;
    }

    @Test
    public void a_killedMidBossExplodesAndTheStageGoesOn() throws Exception {
        final Enemy boss = GameDriver.bossAt(51, 600, "midBossPool");
        assertTrue(GameDriver.flag("midBossActive"));
        assertEquals(34, boss.getType());
        // With health at 1 the boss falls quickly, well within the wait's 30 second limit.
        boss.health = 1;
        GameDriver.waitFor("the boss's end", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return !GameDriver.flag("midBossActive");
            }
        });
        assertFalse(boss.isActive());
        // The schedule clock has moved on from where bossAt set it, so the stage has resumed.
        assertTrue(GameDriver.canvasInt("timeFrame") >= 73);
        assertTrue(GameDriver.canvasInt("spawnTime") >= 1000);
    }

    @Test
    public void b_finalBossTalksThenDiesAndTheResultIsSaved() throws Exception {
        final Enemy boss = GameDriver.bossAt(117, 1560, "finalBossPool");
        GameDriver.waitFor("the dialogue", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.flag("dialogueTyping");
            }
        });
        // patterns[0][0] is stage 1's line count, 2; the first FIRE finishes typing a line, which
        // the char index reaching its length proves, and the second goes on.
        for (int line = 0; line < ConfigTable.patterns[0][0]; line++) {
            assertTrue(GameDriver.flag("dialogueActive"));
            assertEquals(line, GameDriver.canvasInt("dialogueIndex"));
            GameDriver.press(GameDriver.FIRE);
            assertEquals(TextTable.dialogueLines[0][line].length(), GameDriver.canvasInt("dialogueCharIndex"));
            GameDriver.press(GameDriver.FIRE);
        }
        assertFalse(GameDriver.flag("dialogueActive"));
        boss.health = 1;
        GameDriver.waitFor("the boss's end", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.flag("bossDefeated");
            }
        });
        // After state 4 is reached, half a second passes before the score fields are read.
        GameDriver.waitForState(4);
        GameDriver.sleep(500);
        Player2 player = Player2.getInstance();
        // Accuracy is an integer percent: 45 killed of 60 spawned gives 75, worth 7500 points, and
        // health h adds (h+1)*200, so health 2 adds 600.
        int accuracy = GameDriver.canvasInt("enemiesKilled") * 100 / GameDriver.canvasInt("enemiesSpawned");
        assertEquals(accuracy, GameDriver.canvasInt("accuracyPercent"));
        assertEquals(accuracy * 100, GameDriver.canvasInt("killScore"));
        assertEquals((player.health + 1) * 200, GameDriver.canvasInt("healthScore"));
        assertEquals(GameDriver.canvasInt("totalScoreBase") + accuracy * 100 + (player.health + 1) * 200, player.score);
        // The saved total is one big-endian int in record 1 of WDZJ.
        assertEquals(player.score, readInt("WDZJ"));

        // The left soft key stores 2 in RMSLEVEL, then the game reaches state 3 with stage 2.
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(2, readInt("RMSLEVEL"));
        GameDriver.waitForState(3);
        assertEquals(2, GameDriver.canvasInt("stage"));
    }

    /**
     * The store is opened without creating it, so a missing store throws; once opened, it is
     * closed even if the read fails.
     */
    private static int readInt(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(records.getRecord(1))).readInt();
        } finally {
            records.closeRecordStore();
        }
    }
}
