/*
 * Plays stage 1 by holding keys through the emulator display and by moving actors directly, then
 * reads pools and the plane's fields. The tests have no fixed order and share one running stage
 * and the plane. Each test therefore waits for its own setup, such as a shot, an enemy or a full
 * charge, and the laser and bomb tests wait for their effects to end before returning. God mode
 * stays on throughout so the plane is never lost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Stage 1 in play: the plane moves and shoots, charges and fires the laser, bombs, picks up drops.
public class PlayTest {
    private static Player2 player;

    @BeforeClass
    public static void startStage() throws Exception {
        GameDriver.startStage1();
        player = Player2.getInstance();
        // With god mode on, enemy fire in any test cannot end the run.
        ConfigTable.godMode = true;
    }

    // an enemy of the stage's plane pool, held above the plane
    private static Enemy enemyAbovePlayer() throws Exception {
        // The enemy is spawned from moveData[0] and then moved over the plane. The position set
        // after spawn overrides the one spawn gives.
        Enemy enemy = (Enemy) GameDriver.pool("planeEnemyPool").acquire();
        enemy.spawn(MainCanvas.moveData[0], 67, 40, 3, 100, 6, 4930);
        enemy.posX = player.posX;
        enemy.posY = 120;
        return enemy;
    }

    @Test
    public void planeMovesWithinTheScreenAndShoots() throws Exception {
        // The first wait needs no key: a shot appears in shotPool on its own once play runs.
        GameDriver.waitFor("a shot", new GameDriver.Condition() {
            public boolean holds() throws Exception {
                return GameDriver.pool("shotPool").getUsedCount() > 0;
            }
        });
        int x = player.posX;
        // LEFT is held with keyPressed rather than press. After 400 ms the plane is further left,
        // and after 3 more seconds it rests at x 12, the limit it cannot pass.
        GameDriver.display().keyPressed(GameDriver.LEFT);
        GameDriver.sleep(400);
        assertTrue(player.posX < x);
        GameDriver.sleep(3000);
        GameDriver.display().keyReleased(GameDriver.LEFT);
        assertEquals(12, player.posX);
    }

    @Test
    public void heldFireChargesTheLaserAndReleaseFiresIt() throws Exception {
        final LaserWeapon laser = LaserWeapon.getInstance();
        // Holding FIRE charges the laser. A full charge reads 17, and releasing the key starts the
        // beam.
        GameDriver.display().keyPressed(GameDriver.FIRE);
        GameDriver.waitFor("a full charge", new GameDriver.Condition() {
            public boolean holds() {
                return laser.isCharged();
            }
        });
        assertEquals(17, laser.getCharge());
        GameDriver.display().keyReleased(GameDriver.FIRE);
        GameDriver.waitFor("the beam", new GameDriver.Condition() {
            public boolean holds() {
                return laser.isFiring();
            }
        });
        final Enemy enemy = enemyAbovePlayer();
        GameDriver.waitFor("the beam to burn the enemy", new GameDriver.Condition() {
            public boolean holds() {
                // posY is reset to 120 on every poll so the enemy stays in the beam's path
                // whatever its own movement does.
                enemy.posY = 120;
                return enemy.isLaserHit();
            }
        });
        assertTrue(enemy.health < 100);
        // Waiting until the laser is neither firing nor charging leaves it idle for whichever test
        // runs next.
        GameDriver.waitFor("the beam to end", new GameDriver.Condition() {
            public boolean holds() {
                return !laser.isFiring() && !laser.isCharging();
            }
        });
    }

    @Test
    public void bombDamagesEnemiesAndClearsBullets() throws Exception {
        final Enemy enemy = enemyAbovePlayer();
        // An enemy bullet is placed at (120, 60) so the bomb's clearing of bullets can be checked
        // along with its damage.
        Bullet bullet = (Bullet) GameDriver.pool("enemyBulletPool").acquire();
        bullet.setPosition(120, 60);
        byte bombs = player.getBombStock();
        GameDriver.press(GameDriver.KEY_3);
        // KEY_3 uses one bomb from the stock.
        assertEquals(bombs - 1, player.getBombStock());
        GameDriver.waitFor("the bomb to hit", new GameDriver.Condition() {
            public boolean holds() {
                return enemy.health < 100;
            }
        });
        assertFalse(bullet.isActive());
        GameDriver.waitFor("the bomb to end", new GameDriver.Condition() {
            public boolean holds() {
                return !player.isBombActive();
            }
        });
        // Enemy health is restored so it cannot be mistaken for fresh damage. With zero bombs,
        // KEY_3 must start no bomb.
        enemy.health = 100;
        player.setBombStock((byte) 0);
        GameDriver.press(GameDriver.KEY_3);
        assertFalse(player.isBombActive());
    }

    @Test
    public void dropsAreCollected() throws Exception {
        // Drop types 1, 2 and 3 are tried in turn. Each is written into the private dropType field
        // by reflection, and dropItems then releases the pick-up at the plane.
        int[] bonus = { 1, 2, 3 };
        for (int i = 0; i < bonus.length; i++) {
            int type = player.shotLevel;
            // Health is set to 4, so the health drop should give 4 + 8 = 12.
            int health = player.health = 4;
            byte bombs = player.getBombStock();
            int score = player.score;
            Enemy dropper = new Enemy();
            java.lang.reflect.Field dropType = Enemy.class.getDeclaredField("dropType");
            dropType.setAccessible(true);
            dropType.setInt(dropper, bonus[i]);
            dropper.posX = player.posX;
            dropper.posY = player.posY;
            dropper.dropItems();
            ObjectPool pickups = GameDriver.pool("pickupPool");
            // The newest pick-up is taken as the one at pickupPool's last index. It turns inactive
            // once collected.
            final BouncingActor item = (BouncingActor) pickups.getItems()[pickups.getLastIndex()];
            GameDriver.waitFor("the pick-up", new GameDriver.Condition() {
                public boolean holds() {
                    return !item.isActive();
                }
            });
            if (bonus[i] == 1) {
                // Shot level caps at 3 and bomb stock at 5. For example, a stock of 5 stays 5
                // after a bomb drop, while the score always rises.
                assertEquals(Math.min(type + 1, 3), player.shotLevel);
            } else if (bonus[i] == 2) {
                assertEquals(health + 8, player.health);
            } else {
                assertEquals(Math.min(bombs + 1, 5), player.getBombStock());
            }
            assertTrue(player.score > score);
        }
    }
}
