/*
 * Runs one pooled enemy. spawn places it from a byte record, sets its type and drop pattern, and
 * scales its health by the player's hitTimer. After that, update is called once per frame with the
 * enemy pool: it reads the current script step from the MainCanvas.moveData row picked at spawn,
 * fires that step's shot when stepTimer reaches the step's time, then advances the step or
 * releases the enemy. It then runs the weapon pattern chosen by the row's run type and applies the
 * step's movement. Many shot codes only arm fields such as fireCounter, facingLeft, diving, firing
 * and spraying, which the run-type block turns into bullets over the next frames through
 * fireMachineGun, fireSpread or direct pool bullets. After explode, updateExplosions plays death
 * bursts for 30 frames before reporting the kill, and the paint methods, updateFlash and dropItems
 * handle drawing, hit feedback and pickups.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Actor {

    /**
     * Enemy id from the spawn record; nearly every switch in this class branches on it, from
     * health tier and gun offsets to invulnerability.
     */
    private byte type;
    /**
     * Pickup pattern read by dropItems: below 6 gives one pickup, 6 to 11 give two and 12 or more
     * give three.
     */
    private int dropType;
    /**
     * Current script step, starting at 1; step s reads entries s*3+2 to s*3+4 of this enemy's
     * moveData row, so step 1 uses entries 5, 6 and 7.
     */
    private int scriptStep;

    /**
     * Frames spent in the current step; the step's shot fires when this equals the step's time, so
     * a step with time 20 lasts 21 updates.
     */
    private int stepTimer;
    private int sparkTimer;
    /**
     * When set, update first folds scriptStep back to an earlier step, per stage and boss phase,
     * so the script loops.
     */
    private boolean bossMode;
    /**
     * fireMachineGun picks the left or right gun point from this for types 34, 35 and 50, and the
     * sweep patterns count fireCounter up when it is true and down when it is false.
     */
    private boolean facingLeft;
    /**
     * The shared sweep after the run-type switch runs only while this is false, except for run
     * type 38; run types 41 and 42 fire their rotating gun only while it is true.
     */
    private boolean diving;
    private boolean flashing;
    /**
     * Frames since startFlash; updateFlash ends the flash once this passes 2.
     */
    private byte flashFrames = 0;
    private boolean laserHit;
    private boolean hit;
    /**
     * Selects the heavy centre shot in fireMachineGun for types 34 and 35, and a burst mode in
     * several run types; cleared when that burst ends.
     */
    private boolean firing = false;
    /**
     * Mirrored two-gun spray, or the four-way burst of run type 49; started by shot codes 51 and
     * 52 and cleared when the counter passes 10 or reaches 0.
     */
    private boolean spraying = false;
    /**
     * Set by shot code 38 and cleared by shot codes 17 and 46; read through isAttacking.
     */
    private boolean attacking = false;
    private boolean charging = false;
    /**
     * Aim offset set by shot code 38 for types 35 and 42; only aimY has a getter.
     */
    private int aimX = 0;
    private int aimY = 0;
    public  int hitCount2;
    public  int killCount;
    /**
     * Stays -1 until the first shot code 53, then cycles 0, 1, 2, 0 and indexes Tables.shotDx and
     * Tables.shotDy for the paired volley of run type 50.
     */
    private int angle = -1;
    private int explosionFrames = 0;
    /**
     * Countdown for the charge started by shot code 46; trailCount grows by 6 each frame while it
     * runs and stays below 40, so it stops at 42 after seven frames, and paintTrail draws it as
     * that many segments.
     */
    private int chargeTimer = 0;
    private int trailCount = 0;
    /**
     * Source of the random explosion offsets and pickup headings.
     */
    private Random rng = new Random();
    /**
     * Kept in 0..5 by move types 34 and 35. Shot code 28 sets it to 2 to start the run type 44
     * sweep, run type 46 zeroes it when idle, and type 40 is invulnerable while it is above 2.
     */
    private int gauge;
    /**
     * Contact damage copied in by spawn.
     */
    int damage;
    /**
     * Octant 0..7 written by aimAt.
     */
    int direction;
    int hitX;
    int hitY;
    int variant;
    int pathIndex;

    /**
     * Cleared by explode; while it is false updateExplosions plays the death bursts, and during
     * boss phases update returns before moving.
     */
    private boolean alive = true;
    private MainCanvas gameState;
    private Player2 player;

    /**
     * Caches the MainCanvas and Player2 singletons that spawn and update read every frame, and
     * starts with zero health until spawn assigns it.
     */
    public Enemy() {
        gameState = MainCanvas.getInstance();
        health = 0;
        player = Player2.getInstance();

        reset();
    }

    /**
     * Places the enemy from a spawn record in which byte 0 is x, byte 1 is y, byte 3 the type and
     * byte 4 the drop pattern. The current time frame picks the moveData row the script will
     * follow. Health is the base hitPoints for tier 2 and 3 types and is scaled by the player's
     * hitTimer for all others.
     */
    public final void spawn(byte[] spawnData, int width, int height, int speed, int hitPoints, int contactDamage, int scoreValue) {
        int scheduleIndex = gameState.getTimeFrame();

        // On stage 1 these six time frames place the enemy 200 pixels lower than the record says.
        if (gameState.getStage() == 1 && (scheduleIndex == 59 || scheduleIndex == 57 || scheduleIndex == 58 || scheduleIndex == 64 || scheduleIndex == 65 || scheduleIndex == 66)) {
            // Maps record units to screen pixels. x is scaled from 176 to 240 and centred at 120,
            // so x 0 lands at 120 and x 88 at 240; y is scaled from 208 to 320, so y 104 lands at
            // 160.
            setPosition(spawnData[0] * 240 / 176 + 120, spawnData[1] * 320 / 208 + 200);
        } else {
        setPosition(spawnData[0] * 240 / 176 + 120, spawnData[1] * 320 / 208);
    }

        // These assignments must come after setPosition, which zeroes dropType.
        type = spawnData[3];
        dropType = spawnData[4];
        // hitTimer holds the moveData row index that update reads every frame.
        hitTimer = scheduleIndex;

        hitWidth = width;
        hitHeight = height;
        moveSpeed = speed;

        damage = contactDamage;
        // scoreValue is stored in hundreds, so 2550 gives 25 points.
        points = scoreValue / 100;

        frameCounter = 0;
        // Restarts the angle cycle so that the first shot code 53 uses index 0.
        angle = -1;

        // Types listed as tier 2 or 3 keep the base hitPoints; every other type, including
        // unlisted ones, ends in tier 0 or 1 and is scaled below.
        int tier = 0;
        switch (type){
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 37:
            case 43:
            case 44:
            case 46:
            case 47:
            case 48:
            case 52:
            case 53:
            case 54:
            case 57:
            case 58:
            case 59:
                tier = 1;
                break;
            case 34:
            case 35:
            case 49:
            case 50:
            case 55:
                tier = 3;
                break;
            case 38:
            case 39:
                tier = 0;
                break;
            case 41:
            case 42:
                tier = 2;
                break;
        }

        if (tier > 1) {
            health = hitPoints;
            return;
        }

        // Scaling from the player's hitTimer: with hitPoints 10, a hitTimer of 0 to 2 gives 10, 3
        // to 5 gives 15 and 6 or more gives 20.
        if (player.hitTimer < 3) {
            health = hitPoints;
        } else if (player.hitTimer < 6) {
            health = hitPoints * 3 / 2;
        } else {
            health = hitPoints << 1;
        }

        // These types call the four-argument spawn overload at their own position with 0 and 0;
        // updateFlash makes the same call for the same list, except that type 37 gets 3 and -1
        // there.
        switch (type) {
            case 32:
            case 33:
            case 34:
            case 35:
            case 37:
            case 38:
            case 39:
            case 41:
            case 42:
            case 44:
            case 49:
            case 50:
            case 52:
            case 53:
            case 54:
            case 55:
                spawn(posX, posY, 0, 0);
            break;
        }

        System.out.println("enemyType===" + type + "enemyX===" + posX + "enemyY===" + posY);
    }

    /**
     * Moves the enemy and readies it for a fresh script. It marks it active, clears destroyed,
     * hit, laser, flash and facing state, zeroes dropType and the counters, and restarts at step 1
     * with stepTimer 0.
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        dropType = 0;
        active = true;
        flashFrames = 0;
        hitCount2 = 0;
        killCount = 0;
        flashing = false;
        laserHit = false;
        hit = false;
        destroyed = false;
        facingLeft = false;
        scriptStep = 1;
        stepTimer = 0;

        sparkTimer = 0;
    }

    /**
     * Restarts the script at step 1 and clears hit and flash state, without moving the enemy or
     * changing active, destroyed, facing or dropType.
     */
    public final void resetState() {
        flashFrames = 0;
        hitCount2 = 0;
        killCount = 0;
        flashing = false;
        laserHit = false;
        hit = false;

        scriptStep = 1;
        stepTimer = 0;

        sparkTimer = 0;
    }

    /**
     * Runs one frame in this order: boss-mode step looping, reading the step's move, time and shot
     * from moveData, firing and advancing when the step's time is reached, off-screen release, the
     * run-type weapon pattern, then movement. The enemy returns itself to the given pool when its
     * last step ends or when it leaves the screen, and update returns straight after each release.
     */
    public final void update(ObjectPool enemies) {
        // These stay 0 if the moveData lookup fails, which means move type 0, time 0 and no shot.
        byte moveType = 0;
        byte maxTime = 0;
        byte shootType = 0;
        byte runType = 0;
        byte runNext = 0;

        // Boss scripts loop: once the step index passes the limit for the stage's active boss
        // phase it jumps back. For example, the stage 1 mid boss repeats steps 2 to 7.
        if (bossMode) {
            switch (gameState.getStage()) {
                case 1:
                    if (gameState.isMidBossActive() && scriptStep > 7) {
                        scriptStep = 2;
                        stepTimer = 0;
                        break;
                    }
                    if (gameState.isFinalBossActive() && scriptStep > 28) {
                        scriptStep = 5;
                        stepTimer = 0;
                    }
                    break;
                case 2:
                    if (gameState.isMidBossActive()) {
                        if (scriptStep > 26) {
                            scriptStep = 2;
                            stepTimer = 0;
                        }
                        break;
                    } else {
                        if (gameState.isFinalBossActive() && scriptStep > 14) {
                            scriptStep = 2;
                            stepTimer = 0;
                        }
                        break;
                    }

                case 3:
                    if (gameState.isMidBossActive() && scriptStep > 7) {
                        scriptStep = 2;
                        stepTimer = 0;
                        break;
                    }
                    if ((gameState.isLastBossArriving() || gameState.isFinalBossActive()) && scriptStep > 5) {
                        scriptStep = 2;
                        stepTimer = 0;
                    }
                    break;
            }
        }

        try {
            // Row layout: entry 2 is the last step, entry 3 the run type, and each step s owns
            // entry s*3+2 (move type), s*3+3 (time) and s*3+4 (shot code).
            moveType = MainCanvas.moveData[hitTimer][scriptStep * 3 + 2];
            maxTime = MainCanvas.moveData[hitTimer][scriptStep * 3 + 3];
            shootType = MainCanvas.moveData[hitTimer][scriptStep * 3 + 4];
            runType = MainCanvas.moveData[hitTimer][3];
            runNext = MainCanvas.moveData[hitTimer][2];
        } catch (Exception e) {
            System.out.println("out of array exception!!!!");
        }

        // Move types 34 and 35 change gauge on every odd stepTimer value, so ten frames of a step
        // move it by 5 before the clamp to 0..5.
        if (moveType == 34 && stepTimer % 2 == 1) {
            gauge++;
            if(gauge > 5) gauge = 5;
        }

        if (moveType == 35 && stepTimer % 2 == 1) {
            gauge--;
            if(gauge < 0) gauge = 0;
        }

        // The step's shot fires once, on the frame its time is reached; then the step ends, or the
        // enemy is released if this was the row's last step.
        if (stepTimer == maxTime) {
            if (shootType != 0 && !destroyed) {
                ObjectPool bullets = gameState.getEnemyBulletPool();
            // The whole volley is skipped only when the used count exceeds the pool size; cases
            // that fire several bullets acquire all of them after this single check.
            if (bullets.getUsedCount() > bullets.getSize()) {
                System.out.println("makeEBullet..there is no used object!!!!!!!");
            } else {
                // Some shot codes create bullets at once. Others only arm fields (fireCounter,
                // facingLeft, diving, firing, spraying, gauge, charging, attacking) that the
                // run-type block below turns into bullets over the next frames.
                switch (shootType) {
                    case 1:
                        Bullet b1 = (Bullet) bullets.acquire();

                        if (type == 1) b1.setPosition(posX, posY + 15);
                        else b1.setPosition(posX, posY + 5);
                        b1.velX = 0;
                        b1.velY = 1;
                        if (type == 0) facingLeft = false;
                        b1.setOwner(type);
                        break;
                    case 2:
                        Bullet b2 = (Bullet) bullets.acquire();
                        b2.setPosition(posX, posY + 5);
                        b2.velX = -1;
                        b2.velY = 4;
                        b2.setOwner(type);
                        Bullet b3 = (Bullet) bullets.acquire();
                        b3.setPosition(posX, posY + 5);
                        b3.velX = 1;
                        b3.velY = 4;
                        b3.setOwner(type);
                        break;
                    case 3:
                        Bullet b4 = (Bullet) bullets.acquire();
                        b4.setPosition(posX, posY + 5);
                        b4.velX = -1;
                        b4.velY = 4;
                        b4.setOwner(type);
                        // Adds the straight and right-hand bullets, which with the left one above
                        // make a three-way spread.
                        for (int m = 1; m < 3; m++) {
                            Bullet b5 = (Bullet) bullets.acquire();
                            b5.setPosition(posX, posY + 5);
                            if (m == 1) {
                                b5.velX = 0;
                                b5.velY = 4;
                            } else {
                                b5.velX = 1;
                                b5.velY = 4;
                            }
                            b5.setOwner(type);
                        }
                        break;
                    default:
                        break;
                    case 5:
                        Bullet b6 = (Bullet) bullets.acquire();
                        if (type == 37) b6.setPosition(posX, posY - 31);
                        else b6.setPosition(posX, posY);
                        // Aims by the offset from the enemy to a point 5 pixels above the player.
                        b6.aimAt(player.posX - posX, player.posY - posY - 5);
                        b6.setOwner(type);
                        break;
                    case 12:
                        Bullet b7 = (Bullet) bullets.acquire();
                        // The origin and bullet mode depend on type: type 39 fires from 10 pixels
                        // below centre, type 50 from 19 pixels below in mode 3, and other types
                        // from the centre, each aimed at the player.
                        if (type == 39) {
                            b7.setPosition(posX, posY + 10);
                            b7.mode = 0;
                            b7.setTarget(player.posX - posX, player.posY - posY - 10);
                            b7.setOwner(type);
                            break;
                        } else if (type != 36) {
                            if (type == 50) {
                                b7.setPosition(posX, posY + 19);
                                b7.mode = 3;
                                b7.setTarget(player.posX - posX, player.posY - posY - 19);
                                b7.setOwner(type);
                            } else {
                                b7.setPosition(posX, posY);
                                b7.mode = 0;
                                b7.setTarget(player.posX - posX, player.posY - posY);
                                b7.setOwner(type);
                            }
                        }
                        break;
                    case 14:
                        Bullet b8 = (Bullet) bullets.acquire();
                        if (type == 50) {
                            b8.setPosition(posX, posY + 19);
                            b8.mode = 9;
                            b8.setTarget(player.posX - posX, player.posY - posY - 19);
                            b8.setOwner(type);
                            break;
                        } else {
                            b8.setPosition(posX, posY + 5);
                            b8.mode = 0;
                            b8.setTarget(player.posX - posX, player.posY - posY - 5);
                            b8.setOwner(type);
                            break;
                        }
                    // Arms the burst branch of the shared sweep; clearing attacking here ends an
                    // attack started by shot code 38.
                    case 17:
                        attacking = false;
                        firing = true;
                        fireCounter = 10;
                        diving = false;
                        break;
                    // Codes 20 to 23 fire from four gun points 4 pixels to either side and 17 or
                    // 10 pixels above centre. The target offset is corrected by the same amounts,
                    // so each shot still heads at the player.
                    case 20:
                        Bullet b9 = (Bullet) bullets.acquire();
                        b9.setPosition(posX - 4, posY - 17);
                        b9.mode = 0;
                        b9.setTarget(player.posX - posX + 4, player.posY - posY + 17);
                        b9.setOwner(type);
                        break;
                    case 21:
                        Bullet b10 = (Bullet) bullets.acquire();
                        b10.setPosition(posX + 4, posY - 17);
                        b10.mode = 0;
                        b10.setTarget(player.posX - posX - 4, player.posY - posY + 17);
                        b10.setOwner(type);
                        break;
                    case 22:
                        Bullet b11 = (Bullet) bullets.acquire();
                        b11.setPosition(posX - 4, posY - 10);
                        b11.mode = 0;
                        b11.setTarget(player.posX - posX + 4, player.posY - posY + 10);
                        b11.setOwner(type);
                        break;
                    case 23:
                        Bullet b19 = (Bullet) bullets.acquire();
                        b19.setPosition(posX + 4, posY - 10);
                        b19.mode = 0;
                        b19.setTarget(player.posX - posX - 4, player.posY - posY + 10);
                        b19.setOwner(type);
                        break;
                    // Codes 24 and 25 start the ten-shot sweep of the shared pattern from opposite
                    // ends: index 1 counting up, or index 10 counting down.
                    case 24:
                        facingLeft = true;
                        fireCounter = 1;
                        diving = false;
                        break;
                    case 25:
                        facingLeft = false;
                        fireCounter = 10;
                        diving = false;
                        break;
                    case 26:
                        fireCounter = 1;
                        diving = true;
                        break;
                    // Starts the run type 44 sweep only when none is running, since gauge is back
                    // at 0 when a sweep ends.
                    case 28:
                        if (gauge == 0) {
                            gauge = 2;
                            fireCounter = 0;
                        }
                        break;
                    case 29:
                        System.out.println("is..create..bullet!!!!!!!!!!!!!!");

                        Bullet b12 = (Bullet) bullets.acquire();
                        b12.setPosition(posX, posY);
                        b12.velX = 0;
                        b12.velY = 1;
                        b12.setOwner(type);
                        facingLeft = true;
                        fireCounter = 1;
                        break;
                    case 30:
                        facingLeft = true;
                        fireCounter = 1;
                        break;
                    case 31:
                        facingLeft = false;
                        fireCounter = 9;
                        break;
                    case 33:
                        facingLeft = true;
                        fireCounter = 1;
                        diving = false;
                        break;
                    // Places boss effects from Tables.effectOffsets, then arms firing with a
                    // counter of 32 for the shared pattern.
                    case 34:
                        gameState.placeBossEffects(this, Tables.effectOffsets, -21);
                        firing = true;
                        fireCounter = 32;
                        diving = false;
                        break;
                    case 35:
                        facingLeft = true;
                        fireCounter = 1;
                        diving = true;
                        break;
                    case 36:
                        facingLeft = false;
                        fireCounter = 1;
                        diving = true;
                        break;
                    case 37:
                        Bullet b13 = (Bullet) bullets.acquire();
                        // Codes 37 and 40 drop straight bullets from fixed screen points at x 64
                        // and x 176, not from the enemy.
                        b13.setPosition(64, 60);
                        b13.velX = 0;
                        b13.velY = 3;
                        b13.setOwner(type);
                        break;
                    case 40:
                        Bullet b14 = (Bullet) bullets.acquire();
                        b14.setPosition(176, 60);
                        b14.velX = 0;
                        b14.velY = 3;
                        b14.setOwner(type);
                        break;
                    // Starts the 30-frame charge that run types 41 and 42 count down and
                    // paintTrail draws.
                    case 46:
                        attacking = false;
                        charging = true;
                        chargeTimer = 30;
                        trailCount = 0;
                        break;
                    case 41:
                        diving = true;
                        fireCounter = 1;
                        break;
                    case 42:
                        diving = false;
                        fireCounter = 1;
                        facingLeft = true;
                        break;
                    case 43:
                        diving = false;
                        fireCounter = 10;
                        facingLeft = false;
                        break;
                    case 44:
                        facingLeft = true;
                        fireCounter = 1;
                        break;
                    case 45:
                        facingLeft = false;
                        fireCounter = 17;
                        break;
                    case 50:
                        firing = true;
                        fireCounter = 1;
                        diving = false;
                        break;
                    // Code 51 starts the mirrored spray at pair 1, giving ten pairs; code 52
                    // starts at pair 5, giving six.
                    case 51:
                        fireCounter = 1;
                        spraying = true;
                        break;
                    case 52:
                        fireCounter = 5;
                        spraying = true;
                        break;
                    // Ignored while a volley is still firing; otherwise moves angle on through 0,
                    // 1 and 2 and gives run type 50 a volleyTimer of 3.
                    case 53:
                        if (!firing) {
                            angle = angle + 1 > 2 ? 0 : angle + 1;
                            gameState.placeBossEffects(this, Tables.shotDx[angle], Tables.shotDy[angle]);
                            firing = true;
                            volleyTimer = 3;
                        }
                        break;
                    // Sets the aim offset for types 35 and 42; other types keep their previous
                    // aim.
                    case 38:
                        switch (type) {
                            case 35:
                                aimX = 0;
                                aimY = -55;
                                break;
                            case 42:
                                aimX = 0;
                                aimY = -25;
                                break;
                        }
                        attacking = true;
                        break;
                }
            }
        }

                // Releasing here ends the update, so an enemy on its last frame neither runs its
                // weapon pattern nor moves.
                if (scriptStep == runNext) {
                    enemies.release(this);
                    return;
                }

                scriptStep++;

                // Reaching step 2 while the final boss is active or the last boss is arriving
                // restarts the dialogue sprite at frame 0 with loop frame -1 and turns the
                // dialogue on.
                if (scriptStep == 2 && (gameState.isFinalBossActive() || gameState.isLastBossArriving())) {
                    gameState.getDialogueSprite().setFrame(0);
                    gameState.getDialogueSprite().setLoopFrame(-1);
                    gameState.setDialogueActive(true);
                    gameState.clearLastBossArriving(false);
                }

                // Set to -1 so that the increment below starts the new step at 0.
                stepTimer = -1;
            }

        // remove the enemy once it leaves the visible area
        if (scriptStep > 1) {
            // The check waits until step 2 so that an enemy spawned outside these bounds, such as
            // a low stage 1 record shifted 200 pixels down, gets its first step to move in. The
            // bounds are the 240 by 320 area plus a 40-pixel margin.
            boolean offScreen = posX < -40 || posX > 280 || posY < -40 || posY > 360;
            if (offScreen) {
                enemies.release(this);
                return;
            }
        }

        stepTimer++;

        // only the 34, 38, 41 and 42 run types continue to the shared fire pattern below
        fire:
        if (!destroyed) {
            // A plain break leaves the switch and falls into the shared sweep after it, while
            // break fire skips that sweep; in both cases the movement below still runs.
            switch (runType) {
                case 34:
                case 38:
                    break;
                case 35:
                    // Burst mode fires the whole fan in one frame, so a counter of 10 sends
                    // indices 10 down to 1 together; otherwise the counter sweeps one index per
                    // frame.
                    if (fireCounter > 0) {
                        if (firing) {
                            while (fireCounter > 0) {
                                fireMachineGun(gameState.getEnemyBulletPool(), fireCounter);
                                --fireCounter;
                            }
                            firing = false;
                        } else if (spraying) {
                            // Mirrored spray: each frame fires index n from the left gun and 11 -
                            // n from the right, so pair 1 gives indices 1 and 10 and pair 5 gives
                            // 5 and 6. It ends after pair 10 with facingLeft left false.
                            if (fireCounter > 10) {
                                fireCounter = 0;
                                spraying = false;
                            } else {
                                facingLeft = true;
                                this.fireMachineGun(gameState.getEnemyBulletPool(), fireCounter);
                                facingLeft = false;
                                this.fireMachineGun(gameState.getEnemyBulletPool(), 11 - fireCounter);
                                ++fireCounter;
                            }
                        } else if (fireCounter > 10) {
                            fireCounter = 0;
                        } else {
                            this.fireMachineGun(gameState.getEnemyBulletPool(), fireCounter);
                            if (facingLeft) {
                                ++fireCounter;
                            } else {
                                --fireCounter;
                            }
                        }
                    }
                    break fire;
                case 37:
                    // Each of these move types calls the four-argument spawn overload; 31 and 40
                    // do so once per firing flag, and 39 does so on every frame.
                    switch (moveType) {
                        case 31:
                            if (isFiring()) {
                                spawn(posX, posY, 5, -1);
                                setFiring(false);
                            }
                            break;
                        case 39:
                            spawn(posX, posY, 2, -1);
                            break;
                        case 40:
                            if (isFiring()) {
                                spawn(posX, posY, 3, -1);
                                setFiring(false);
                            }
                            break;
                    }
                    break fire;
                case 41:
                case 42:
                    // The trail grows while chargeTimer counts down, and charging clears on the
                    // frame the timer is already 0.
                    if (charging) {
                        if (chargeTimer > 0) {
                            --chargeTimer;
                            if (trailCount < 40) trailCount += 6;
                        } else {
                            charging = false;
                        }
                    }
                    // While diving, the counter climbs from its start to 12 and then resets. Each
                    // frame it fires gun index 2 + (spawnTime*5) % 8, which lies in 2..9; for
                    // example spawnTime 3 gives 15 % 8 = 7, so index 9.
                    if (fireCounter > 0 && diving) {
                        ++fireCounter;
                        if (fireCounter > 12) fireCounter = 0;
                        int gunIndex = 2 + (gameState.getSpawnTime() * 5) % 8;
                        this.fireMachineGun(gameState.getEnemyBulletPool(), gunIndex);
                    }
                    break;
                case 44:
                    // Sweep armed by shot code 28: counter 1 fires index 10, 8 fires 3, 9 fires 1
                    // and 16 fires 8. The frame that sees 16 clears gauge but still fires once
                    // more, at counter 17 and index 9.
                    if (gauge == 2) {
                        if (fireCounter >= 16) gauge = 0;
                        ++fireCounter;
                        int gunIndex = fireCounter < 9 ? 11 - fireCounter : fireCounter - 8;
                        this.fireMachineGun(gameState.getEnemyBulletPool(), gunIndex);
                    }
                    break fire;
                case 46:
                    // Single-ring sweep through fireSpread indices, one per frame until the
                    // counter passes 9; an idle counter also resets gauge.
                    if (fireCounter > 0) {
                        if (fireCounter > 9) {
                            fireCounter = 0;
                        } else {
                            this.fireSpread(gameState.getEnemyBulletPool(), fireCounter);
                            if (facingLeft) {
                                ++fireCounter;
                            } else {
                                --fireCounter;
                            }
                        }
                    } else {
                        this.gauge = 0;
                    }
                    break fire;
                case 47:
                case 48:
                    // Extra one-pixel fall on top of the move type's own motion.
                    posY++;
                    break fire;
                case 49:
                    int burst;
                    int side;
                    if (fireCounter > 0) {
                        // Twin straight shots from the two Tables.effectOffsets points on every
                        // fourth counter value, so a counter of 12 fires at 12, 8 and 4. If
                        // spraying is also set, the counter falls twice per frame.
                        if (firing) {
                            if (fireCounter % 4 == 0) {
                                side = 0;
                                while (side < 2) {
                                    Bullet b16 = (Bullet) gameState.getEnemyBulletPool().acquire();
                                    b16.setPosition(posX + Tables.effectOffsets[side], posY + 4);
                                    b16.setShape(4, 7, 9, 2);
                                    b16.kind = 12;
                                    b16.velX = 0;
                                    b16.velY = 6;
                                    ++side;
                                }
                            }
                            --fireCounter;
                        }
                        if (spraying) {
                            int[] velXs = gameState.getBurstVelXs();
                            int[] velYs = gameState.getBurstVelYs();
                            burst = 0;
                            while (burst < 4) {
                                Bullet b17 = (Bullet) gameState.getEnemyBulletPool().acquire();
                                // Positions here are scaled by 256; (posX - 1) << 8 is computed
                                // this way because shift binds looser than minus. Velocities come
                                // from the canvas burst tables, at row burst and column counter %
                                // 5.
                                b17.setPosition(posX - 1 << 8, posY - 20 << 8);
                                b17.setShape(4, 13, 13, 1);
                                b17.velX = velXs[burst * 5 + fireCounter % 5];
                                b17.velY = velYs[burst * 5 + fireCounter % 5];
                                b17.kind = 11;
                                ++burst;
                            }
                            --fireCounter;
                        }
                    } else {
                        fireCounter = 0;
                        firing = false;
                        spraying = false;
                    }
                    break fire;
                case 50:
                    // Same mirrored spray as in run type 35.
                    if (spraying) {
                        if (fireCounter > 10) {
                            fireCounter = 0;
                            spraying = false;
                        } else {
                            facingLeft = true;
                            this.fireMachineGun(gameState.getEnemyBulletPool(), fireCounter);
                            facingLeft = false;
                            this.fireMachineGun(gameState.getEnemyBulletPool(), 11 - fireCounter);
                            ++fireCounter;
                        }
                    }
                    if (firing) {
                        // volleyTimer starts at 3 from shot code 53, so the frames with 3, 2 and 1
                        // fire nothing, and the frame with 0 fires the pair before firing clears.
                        if (volleyTimer % 4 == 0) {
                            int side2 = 0;
                            while (side2 < 2) {
                                Bullet b18 = (Bullet) gameState.getEnemyBulletPool().acquire();
                                b18.setPosition(posX + Tables.shotDx[angle][side2], posY + Tables.shotDy[angle] + 4);
                                b18.setShape(4, 7, 9, 2);
                                b18.kind = 12;
                                b18.velX = 0;
                                b18.velY = 6;
                                ++side2;
                            }
                        }
                        --volleyTimer;
                        if (volleyTimer < 0) {
                            volleyTimer = 0;
                            firing = false;
                        }
                    }
                    break fire;
                case 59:
                    if (fireCounter > 0) {
                        if (fireCounter > 17) {
                            fireCounter = 0;
                        } else {
                            // (counter - 1) % 8 + 1 wraps the counter onto ring indices 1..8: 1
                            // gives 1, 8 gives 8, 9 gives 1 and 17 gives 1. A full run from 1 to
                            // 17 therefore goes round the ring twice, plus one shot.
                            this.fireSpread(gameState.getEnemyBulletPool(), (fireCounter - 1) % 8 + 1);
                            if (facingLeft) {
                                ++fireCounter;
                            } else {
                                --fireCounter;
                            }
                        }
                    }
                    break fire;
                default:
                    break fire;
            }
            // Shared sweep for run types 34, 38, 41 and 42, where run type 38 ignores diving. In
            // burst mode it fires straight down on even counters and stops once the counter passes
            // 6, so a start of 1 from shot code 50 fires at 2, 4 and 6.
            if (fireCounter > 0 && (runType == 38 || runType != 38 && !diving)) {
                if (firing) {
                    if (fireCounter % 2 == 0) {
                        this.fireMachineGun(gameState.getEnemyBulletPool(), 11);
                    }
                    if (++fireCounter > 6) {
                        firing = false;
                        fireCounter = 0;
                    }
                } else if (fireCounter > 10) {
                    fireCounter = 0;
                } else {
                    this.fireMachineGun(gameState.getEnemyBulletPool(), fireCounter);
                    if (facingLeft) {
                        ++fireCounter;
                    } else {
                        --fireCounter;
                    }
                }
            }
        }
        // During boss phases a dead enemy and types 37 and 59 do not move, and move types 0 to 8
        // and 27 lose the one-pixel fall they add below.
        if (gameState.isMidBossActive() || gameState.isFinalBossActive() || gameState.isBossDefeated()) {
            if (!alive || type == 37 || type == 59) return;
            if (moveType <= 8 || moveType == 27) posY--;
        }

        // Uses the move type read at the start of this update, so on a step change the old step
        // still moves the enemy for this frame. Cases 0 to 8, 27, 30 to 32, 34, 39 and 40 add a
        // one-pixel fall; cases 9 to 16 do not.
        switch (moveType) {
            case 0:
                posX += moveSpeed;
                posY++;
                break;
            case 1:
                posX -= moveSpeed;
                posY++;
                break;
            case 2:
            case 30:
            case 31:
            case 32:
                posY += moveSpeed;
                posY++;
                break;
            case 3:
                posY -= moveSpeed;
                posY++;
                break;
            case 4:
                // Diagonals use moveSpeed - 1 on both axes, so moveSpeed 4 moves 3 pixels each
                // way.
                posX += moveSpeed - 1;
                posY += moveSpeed - 1;
                posY++;
                break;
            case 5:
                posX -= moveSpeed - 1;
                posY += moveSpeed - 1;
                posY++;
                break;
            case 6:
                posX += moveSpeed - 1;
                posY -= moveSpeed - 1;
                posY++;
                break;
            case 7:
                posX -= moveSpeed - 1;
                posY -= moveSpeed - 1;
                posY++;
                break;
            case 8:
            case 34:
            case 39:
            case 40:
                if (type == 38 || type == 39) frameCounter = 0;
                posY++;
                break;
            case 9:
                posX += moveSpeed;
                break;
            case 10:
                posX -= moveSpeed;
                break;
            case 11:
                posY += moveSpeed;
                break;
            case 12:
                posY -= moveSpeed;
                break;
            case 13:
                posX += moveSpeed - 1;
                posY += moveSpeed - 1;
                break;
            case 14:
                posX -= moveSpeed - 1;
                posY += moveSpeed - 1;
                break;
            case 15:
                posX += moveSpeed - 1;
                posY -= moveSpeed - 1;
                break;
            case 16:
                posX -= moveSpeed - 1;
                posY -= moveSpeed - 1;
                break;
            case 17:
                // Move type 17 holds position and, for run type 4, steps frameCounter by 4 through
                // 0, 4, 8 and 12.
                if (runType == 4) {
                    frameCounter += 4;
                    if (frameCounter >= 16) frameCounter = 0;
                }
                break;
            case 18:
                // Cases 18 to 25 are shallow and steep diagonals that mix moveSpeed - 3 and
                // moveSpeed - 1; with moveSpeed 4, case 18 moves 1 right and 3 down.
                posX += moveSpeed - 3;
                posY += moveSpeed - 1;
                break;
            case 19:
                posX += moveSpeed - 1;
                posY += moveSpeed - 3;
                break;
            case 20:
                posX -= moveSpeed - 3;
                posY += moveSpeed - 1;
                break;
            case 21:
                posX -= moveSpeed - 1;
                posY += moveSpeed - 3;
                break;
            case 22:
                posX += moveSpeed - 3;
                posY -= moveSpeed - 1;
                break;
            case 23:
                posX += moveSpeed - 1;
                posY -= moveSpeed - 3;
                break;
            case 24:
                posX -= moveSpeed - 3;
                posY -= moveSpeed - 1;
                break;
            case 25:
                posX -= moveSpeed - 1;
                posY -= moveSpeed - 3;
                break;
            case 27:
                 if (runType == 1) {
                     frameCounter++;
                     if(frameCounter >= 16) frameCounter = 0;
                 }
                posY++;
                break;
            case 35:
                posY--;
                break;
            case 38:
                // Advances the frame in steps of 4, wrapping from 12 to 0.
                frameCounter = (frameCounter + 4) % 16;
                break;
            case 33:
            default:
                break;
        }
    }

    /**
     * Type 40 is protected only while gauge is above 2; types 55, 57 and 58 are protected at all
     * times.
     */
    public final boolean isInvulnerable() {
        if (type == 40 && gauge > 2) return true;
        if (type == 57 || type == 58 || type == 55) return true;
        return false;
    }

    public final boolean isShooter() {
        switch (type) {
            case 29:
            case 32:
            case 33:
            case 34:
            case 35:
            case 38:
            case 39:
            case 41:
            case 42:
            case 43:
            case 44:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
                return true;
        }
        return false;
    }

    /**
     * Fires one bullet from a type-specific gun point in one of eleven directions. Indices 1 to 10
     * fan from right (8, 1) through nearly straight down (±1, 8) to left (-8, 1), and 11 is
     * straight down at speed 6; indices outside 1..11 fire nothing.
     */
    private void fireMachineGun(ObjectPool pool, int angleIndex) {
        if (angleIndex <= 0 || angleIndex > 11) return;

        if (pool.getUsedCount() > pool.getSize()) {
            System.out.println("makeMachineGun..there is no used object!!!!!!!");
            return;
        }
        Bullet bullet = (Bullet) pool.acquire();
        switch (type) {
            // Types 34 and 35 fire a large centre shot while firing, and otherwise a small shot
            // from the gun on the facing side.
            case 34:
                if (firing) {
                    bullet.setPosition(posX, posY - 20);
                    bullet.setShape(4, 16, 16, 2);
                    bullet.kind = 0;
                    break;
                }
                int offset34 = facingLeft ? 20 : -20;
                bullet.setPosition(posX + offset34, posY - 35);
                bullet.setShape(4, 7, 7, 1);
                bullet.kind = 2;
                break;
            case 35:
                if (firing) {
                    bullet.setPosition(posX, posY - 55);
                    bullet.setShape(4, 16, 16, 1);
                    bullet.kind = 0;
                    break;
                }
                int offset35 = facingLeft ? 38 : - 38;
                bullet.setPosition(posX + offset35, posY - 12);
                bullet.setShape(4, 7, 7, 1);
                bullet.kind = 6;
                break;
            case 38:
                bullet.setPosition(posX, posY + 5);
                bullet.setShape(4, 3, 3, 1);
                bullet.kind = 2;
                break;
            case 41:
                bullet.setPosition(posX, posY - 6);
                bullet.setShape(4, 16, 16, 1);
                bullet.kind = 5;
                break;
            case 42:
                bullet.setPosition(posX, posY + 6);
                bullet.setShape(6, 16, 16, 1);
                bullet.kind = 5;
                break;
            case 44:
                bullet.setPosition(posX, posY);
                bullet.setShape(4, 3, 3, 1);
                bullet.kind = 2;
                break;
            case 50:
                // Type 50's guns sit 72 pixels right or 73 pixels left of centre.
                int offset50 = facingLeft ? 72 : -73;
                bullet.setPosition(posX + offset50, posY - 13);
                bullet.setShape(4, 7, 7, 1);
                bullet.kind = 6;
                break;
            case 57:
            case 58:
                // Type 57 fires from 17 pixels left of centre and type 58 from 17 pixels right.
                int gunX = posX + (-17 + (type == 57 ? 0 : 34));
                bullet.setPosition(gunX, posY - 22);
                bullet.setShape(7, 6, 6, 1);
                bullet.kind = 0;
                break;
        }

        switch (angleIndex) {
            case 1:
                bullet.velX = 8;
                bullet.velY = 1;
                break;
            case 2:
                bullet.velX = 7;
                bullet.velY = 3;
                break;
            case 3:
                bullet.velX = 5;
                bullet.velY = 5;
                break;
            case 4:
                bullet.velX = 3;
                bullet.velY = 7;
                break;
            case 5:
                bullet.velX = 1;
                bullet.velY = 8;
                break;
            case 6:
                bullet.velX = -1;
                bullet.velY = 8;
                break;
            case 7:
                bullet.velX = -3;
                bullet.velY = 7;
                break;
            case 8:
                bullet.velX = -5;
                bullet.velY = 5;
                break;
            case 9:
                bullet.velX = -7;
                bullet.velY = 3;
                break;
            case 10:
                bullet.velX = -8;
                bullet.velY = 1;
                break;
            case 11:
                bullet.velX = 0;
                bullet.velY = 6;
                break;
        }
    }

    /**
     * Eight-way ring shot from the centre, or from 15 pixels above it for type 59. Both n 1 and n
     * 9 fire down, then 2 to 8 turn through down-left, left, up-left, up, up-right, right and
     * down-right; values outside 1..9 fire nothing.
     */
    private void fireSpread(ObjectPool pool, int n) {
        if (n <= 0 || n > 9) return;
        if (pool.getUsedCount() > pool.getSize()) {
            System.out.println("makeMachineGun2..there is no used object!!!!!!!");
            return;
        }
        Bullet bullet = (Bullet) pool.acquire();
    if (type == 59) {
            bullet.setPosition(posX, posY - 15);
    } else {
        bullet.setPosition(posX, posY);
    }
        bullet.setShape(6, 5, 5, 1);
        bullet.kind = 0;
        switch (n) {
            case 1:
            case 9:
                bullet.velX = 0;
                bullet.velY = 6;
                break;
            case 2:
                bullet.velX = -4;
                bullet.velY = 4;
                break;
            case 3:
                bullet.velX = -6;
                bullet.velY = 0;
                break;
            case 4:
                bullet.velX = -4;
                bullet.velY = -4;
                break;
            case 5:
                bullet.velX = 0;
                bullet.velY = -6;
                break;
            case 6:
                bullet.velX = 4;
                bullet.velY = -4;
                break;
            case 7:
                bullet.velX = 6;
                bullet.velY = 0;
                break;
            case 8:
                bullet.velX = 4;
                bullet.velY = 4;
                break;
        }
    }

    /**
     * Sorts an offset into one of eight directions and stores it in direction. On the absolute
     * values, dy/dx of at least 2.5 gives 0, at least 0.4 gives 7, and anything less gives 6. A
     * negative dx mirrors d to 8 - d (0 stays 0), and a negative dy maps d to (12 - d) mod 8. So
     * (10, 10) gives 7, (-10, 10) gives 1, (10, -10) gives 5, (-10, -10) gives 3 and (0, 0) gives
     * 0.
     */
    public final void aimAt(int dx, int dy) {
        int signX = 1;
        int signY = 1;
        if (dx < 0) {
            dx = 0 - dx;
            signX = -1;
        }
        if (dy < 0) {
            dy = 0 - dy;
            signY = -1;
        }
        if (dy * 2 >= dx * 5) direction = 0;
        else if (dy * 5 >= dx * 2) direction = 7;
        else direction = 6;

        if (signX == -1) {
            direction = 8 - direction;
            if (direction == 8) direction = 0;
        }
        if (signY == -1) {
            direction = 8 - direction + 4;
            if (direction >= 8) direction -= 8;
        }
    }

    /**
     * Runs only after explode. For 30 frames it spawns an explosion on every even frame, 15 in
     * all, at a random spot up to spreadX to either side and up to spreadY above the centre; on
     * frame 31 it reports the kill to the canvas. spreadX and spreadY must be non-zero, since % by
     * zero throws ArithmeticException.
     */
    public final void updateExplosions(int spreadX, int spreadY) {
        if (alive) return;

        explosionFrames++;
        if (explosionFrames > 30) {
            gameState.onEnemyKilled(this);
            return;
        }
        if (explosionFrames % 2 != 0) return;
        // nextInt() % n keeps the sign of nextInt, so offsetX spans -(spreadX-1) to spreadX-1,
        // while abs keeps offsetY in 0..spreadY-1.
        int offsetX = rng.nextInt() % spreadX;
        int offsetY = Math.abs(rng.nextInt() % spreadY);
        gameState.spawnExplosion(posX - offsetX, posY - offsetY, -1);
    }


    /**
     * Draws the flash overlay only while flashing, with anchor 20, which is TOP | LEFT.
     */
    public final void paintFlash(Image img, Graphics g, int x, int y, int dir) {
        if(flashing) g.drawImage(img, x, y, 20);
    }
    /**
     * Mirrored flash: draws the image's top-left regionWidth by regionHeight area with transform 2
     * (TRANS_MIRROR) at destX, destY.
     */
    public final void paintFlashMirrored(Image img, Graphics g, int x, int y, int regionWidth, int regionHeight, int destX, int destY, int frame, int dir) {
        if(flashing) {
            g.drawRegion(img, 0, 0, regionWidth, regionHeight, 2, destX, destY, 20);
        }
    }

    /**
     * Meant to be called once per frame while flashing. On the third call after startFlash the
     * flash ends and the type's follow-up spawn call runs, with 3 and -1 for type 37 and 0 and 0
     * for the other listed types.
     */
    public final void updateFlash() {
        flashFrames++;
        if (flashFrames > 2) {
            switch (type) {
                case 32:
                case 33:
                case 34:
                case 35:
                case 38:
                case 39:
                case 41:
                case 42:
                case 44:
                case 49:
                case 50:
                case 52:
                case 53:
                case 54:
                case 55:
                    spawn(posX, posY, 0, 0);
                    break;
                case 37:
                    spawn(posX, posY, 3, -1);
                    break;
            }
            flashing = false;
        }
    }

    /**
     * Draws the charge beam. The head image, img[0] or img[1] by chargeTimer parity, is rotated
     * with transform 5 (TRANS_ROT90) and centred 25 pixels above the enemy; then trailCount
     * segments from img[2] or img[3] are stacked downward. Each segment steps by the image width
     * because the 90-degree turn makes width the drawn height, and the array needs at least four
     * images.
     */
    public final void paintTrail(Graphics g, Image[] img) {
        // Half the head's width sets where the first segment starts.
        int w = img[0].getWidth() >> 1;
        g.drawRegion(img[chargeTimer % 2], 0, 0, img[chargeTimer % 2].getWidth(), img[chargeTimer % 2].getHeight(), 5, posX, posY - 25, 3);
        for (int i = 0; i < trailCount; i++) {
            g.drawRegion(img[2 + chargeTimer % 2], 0, 0, img[2 + chargeTimer % 2].getWidth(), img[2 + chargeTimer % 2].getHeight(), 5, posX, posY - 25 + w + i * img[2 + chargeTimer % 2].getWidth(), 3);
        }
    }

    /**
     * Takes pickups from the pickup pool according to dropType, giving each hitWidth 12 for bonus
     * 0 to 2 and 14 above that. Below 6 a single pickup carries dropType itself as its bonus, 6 to
     * 11 give a right and left pair, and 12 and up give three.
     */
    public final void dropItems() {
        ObjectPool pool = gameState.getPickupPool();
        int i;
        if (dropType < 6) {
            BouncingActor pb = (BouncingActor) pool.acquire();
            pb.setPosition(posX, posY);
            pb.setBonus(dropType);
            // The heading is a random diagonal, but a pickup within 5 pixels of the top always
            // starts moving down.
            pb.velX = rng.nextInt(2) == 0 ? 3 : -3;
            pb.velY = rng.nextInt(2) != 0 ? 2 : -2;
            if (pb.posY < 5) pb.velY = 2;
            if (pb.getBonus() <= 2) {
                pb.hitWidth = 12;
                return;
            } else {
                pb.hitWidth = 14;
                return;
            }
        } else if (dropType < 12) {
            for (i = 0; i < 2; i++) {
                BouncingActor pb = (BouncingActor) pool.acquire();
                pb.setPosition(posX, posY);
                pb.velX = i == 0 ? 3 : -3;
                pb.velY = 2;
                // The first pickup (moving right) and the second (moving left) take their bonuses
                // in pairs; for example dropType 8 gives 1 and 4, and dropType 9 gives 1 and 5.
                if (i == 0) {
                    switch (dropType) {
                        case 6:
                            pb.setBonus(2);
                            break;
                        case 7:
                            pb.setBonus(1);
                            break;
                        case 8:
                            pb.setBonus(1);
                            break;
                        case 9:
                            pb.setBonus(1);
                            break;
                        case 10:
                            pb.setBonus(2);
                            break;
                        case 11:
                            pb.setBonus(1);
                            break;
                    }
                } else {
                    switch (dropType) {
                        case 6:
                            pb.setBonus(3);
                            break;
                        case 7:
                            pb.setBonus(3);
                            break;
                        case 8:
                            pb.setBonus(4);
                            break;
                        case 9:
                            pb.setBonus(5);
                            break;
                        case 10:
                            pb.setBonus(4);
                            break;
                        case 11:
                            pb.setBonus(3);
                            break;
                    }
                }
                if (pb.getBonus() <= 2) {
                    pb.hitWidth = 12;
                } else {
                    pb.hitWidth = 14;
                }
            }
        } else {
            for (i = 0; i < 3; i++) {
                BouncingActor pb = (BouncingActor) pool.acquire();
                pb.setPosition(posX, posY);
                // Three headings: the first left and down, the second right and up, the third
                // right and down; dropType 14 gives bonuses 4, 1 and 2 in that order.
                pb.velX = i == 0 ? -3 : 3;
                pb.velY = i == 1 ? -2 : 2;
                if (i == 0) {
                    switch (dropType) {
                        case 12:
                            pb.setBonus(1);
                            break;
                        case 13:
                            pb.setBonus(1);
                            break;
                        case 14:
                            pb.setBonus(4);
                            break;
                    }
                } else if (i == 1) {
                    switch (dropType) {
                        case 12:
                            pb.setBonus(5);
                            break;
                        case 13:
                            pb.setBonus(2);
                            break;
                        case 14:
                            pb.setBonus(1);
                            break;
                    }
                } else {
                    switch (dropType) {
                        case 12:
                            pb.setBonus(2);
                            break;
                        case 13:
                            pb.setBonus(3);
                            break;
                        case 14:
                            pb.setBonus(2);
                            break;
                    }
                }
                if (pb.getBonus() <= 2) {
                    pb.hitWidth = 12;
                } else {
                    pb.hitWidth = 14;
                }
            }
        }
    }

    public final void setType(byte type) {
        this.type = 50;
    }

    public final byte getType() {
        return this.type;
    }

    public final void setBossMode(boolean bossMode) {
        this.bossMode = bossMode;
    }

    public final boolean isFacingLeft() {
        return facingLeft;
    }

    public final void setFacingLeft(boolean facingLeft) {
        this.facingLeft = facingLeft;
    }

    public final void setDiving(boolean diving) {
        this.diving = false;
    }

    public final boolean isLaserHit() {
        return laserHit;
    }

    public final void setLaserHit(boolean laserHit) {
        this.laserHit = laserHit;
    }

    public final boolean isHit() {
        return hit;
    }

    public final void setHit(boolean hit) {
        this.hit = hit;
    }

    public final int getSparkTimer() {
        return sparkTimer;
    }

    public final void setSparkTimer(int sparkTimer) {
        this.sparkTimer = sparkTimer;
    }

    public final boolean isFlashing() {
        return flashing;
    }

    /**
     * Starts the flash and restarts the frame count that updateFlash checks.
     */
    public final void startFlash(boolean flashing) {
        this.flashing = true;
        this.flashFrames = 0;
    }

    /**
     * Starts the death sequence that updateExplosions plays out.
     */
    public final void explode(int period) {
        alive = false;
        explosionFrames = 0;
    }

    public final void revive(boolean resetIdle) {
        alive = true;
    }

    public final boolean isAttacking() {
        return attacking;
    }

    public final int getAimY() {
        return aimY;
    }

    public final int getAngle() {
        return angle;
    }

    public final void setAngle(int angle) {
        this.angle = angle;
    }

    public final void setFiring(boolean firing) {
        this.firing = firing;
    }

    public final boolean isCharging() {
        return charging;
    }

    public final boolean isFiring() {
        return firing;
    }

    public final int getTrailLength() {
        return trailCount;
    }

    public final int getDropType() {
        return dropType;
    }

    public final void setStep(int step) {
        scriptStep = 2;
    }

    public final void resetStepTimer(int frame) {
        stepTimer = 0;
    }

}
