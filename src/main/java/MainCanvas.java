/*
 * Runs the whole game on one MIDP Canvas. A singleton owns a frame thread that, aiming for 70 ms
 * per frame, turns key events gathered by keyPressed and keyReleased into per-frame bit masks,
 * advances a state machine held in state, and then paints synchronously through paint, which draws
 * whatever that state shows. Heavy assets are loaded and freed in state 10 one chunk per frame:
 * loadPhase steps through fixed values, and nextLoadMode picks interface loading, stage loading or
 * a return to the menu before returnState takes over. During play, enemies spawn from a
 * time-sorted schedule paired with per-stage move data, and pooled objects are moved, collided and
 * drawn, while bosses rewind or advance the schedule. High scores and the reached stage persist in
 * record stores.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * One instance, built during class initialization, is both the displayed Canvas and the Runnable
 * driven by the thread that initGame starts; getInstance hands it out.
 */
public final class MainCanvas extends Canvas implements Runnable {
	/**
	 * Shared music player. stopMusic stops, closes and nulls it, and playMusic builds a new one
	 * only when the requested track differs from currentBgm.
	 */
	private static Player bgmPlayer = null;
	/**
	 * One player per effect index 0 to 2, matching menuSfxNames. Each is created on first use and
	 * then reused, so replaying an effect only stops and restarts it.
	 */
	private Player[] sfxPlayers = new Player[3];
	/**
	 * Index into bgmNames of the track now loaded in bgmPlayer, or -1 when none; stopMusic copies
	 * it to lastSoundId before clearing it.
	 */
	private int currentBgm = -1;
	private static String[] menuSfxNames = { "menuEffect", "safeEffect", "laserEffect" };
	private static String[] bgmNames = { "title", "stage", "bossfight", "stage_win", "stage_lose" };
	/**
	 * Three rows, one per stage, of spawn times in frames read from TIME_SHOW.dat. Entry i of the
	 * current stage's row is due when spawnTime equals it, and moveData row i describes what
	 * spawns.
	 */
	private short[][] enemySchedule = new short[3][];
	/**
	 * With a mid boss alive, once spawnTime exceeds checkpointTimes[stage - 1], the clock drops
	 * back to checkpointTicks[stage - 1] and the schedule cursor to checkpointIndexes[stage - 1].
	 * For stage 1 these are 700, 695 and 52, so schedule entries from index 52 in that time window
	 * replay until onEnemyKilled moves the clock past them.
	 */
	private int[] checkpointTimes = { 700, 1052, 1255 };
	private int[] checkpointTicks = { 695, 1040, 1155 };
	private int[] checkpointIndexes = { 52, 55, 86 };
	/**
	 * Final-boss counterpart of the checkpoint arrays: past bossTimeLimits the clock is set to
	 * bossTimeResets and the cursor to bossIndexResets. For example, stage 2 jumps from beyond
	 * 2500 back to 2410 and index 141.
	 */
	private int[] bossTimeLimits = { 1610, 2500, 2380 };
	private int[] bossTimeResets = { 1600, 2410, 2218 };
	private int[] bossIndexResets = { 118, 141, 175 };
	/**
	 * Screen that run() and paint() switch on: for example 2 is the main menu, 3 play, 4 results,
	 * 10 loading, 11 title and 13 the pause menu. The starting 2000 matches no case, so no state
	 * logic runs until run() calls setLoadMode.
	 */
	private int state = 2000;
	/**
	 * State entered when the loading screen finishes, or when the result screen's OK button has
	 * finished its hide animation.
	 */
	private int returnState = 0;
	private String[] storyText = null;
	private String[] endingText = null;
	private int damageCounter = 0;
	private int[] weaponLevels;
	/**
	 * Counts result-screen frames. Whenever it exceeds 2 it resets and resultStep grows, so one
	 * more result line is revealed every third frame.
	 */
	private int resultPhase = 0;
	/**
	 * Frames since the last volley. run() fires only when it is above 4, so volleys come at most
	 * every fifth frame.
	 */
	private int fireCooldown = 0;
	private boolean scrollFlag = false;
	/**
	 * True while the stage's opening dialogue holds up play. dialogueIndex selects the line,
	 * dialogueCharIndex counts revealed characters, and dialogueTyping is set once the box
	 * animation for the line has started.
	 */
	private boolean dialogueActive = false;
	private byte dialogueIndex = 0;
	private int dialogueCharIndex = 0;
	private boolean dialogueTyping = false;
	private boolean flagA = false;
	/**
	 * Set once victoryTimer passes 150. The player then climbs 10 pixels a frame instead of
	 * reading input, until frame 175 ends the stage.
	 */
	private boolean flyingOut = false;
	/**
	 * Current stage, 1 to 3. Many per-stage arrays are indexed with stage - 1, and it picks which
	 * enemy pools exist.
	 */
	private int stage;
	/**
	 * Stage just finished. The result screen picks banner row (previousStage - 1) of levelImage;
	 * this matters because unloadStage has already advanced stage.
	 */
	private int previousStage = 0;
	private int tickCounter = 0;
	/**
	 * Frames since bossDefeated was set: 150 starts the fly-out and 175 leaves the stage.
	 */
	private int victoryTimer;
	/**
	 * Selected item in both the main menu (0 to 7) and the pause menu (0 to 5).
	 */
	private int menuIndex = 0;
	/**
	 * true slides the open panel toward its resting place and false slides it away; reaching the
	 * far end on the way out is what changes state.
	 */
	private boolean menuSlide = false;
	/**
	 * Cursor into the current stage's schedule row and into moveData: the next entry waiting to
	 * spawn.
	 */
	private int timeFrame = 0;
	/**
	 * Stage clock in frames, compared with schedule entries. The result screen reuses it as a
	 * frame counter, and setting it to -1 before that screen makes the score calculation run
	 * exactly on the frame it reaches 0.
	 */
	private int spawnTime = 0;
	/**
	 * Set when a shot upgrade is picked up, so drawPlay shows the two-image upgrade glow over the
	 * player.
	 */
	private boolean powerUpFlash = false;
	/**
	 * Set 35 frames after the player's death. It stops play updates and brings up the result
	 * sprite, then the pause menu.
	 */
	private boolean gameOver = false;
	/**
	 * Set when a final boss is killed. It stops spawning and scrolling and starts victoryTimer.
	 */
	private boolean bossDefeated = false;
	/**
	 * While true, enemy bullets that hit are still consumed but take no health. drawPlay makes the
	 * player blink and clears this flag after the invulnerability count.
	 */
	private boolean invulnerable = false;
	private Player2 player = null;
	private LaserWeapon laser = null;
	private Enemy[] enemyArray = null;
	/**
	 * Pool of 15 general enemies used on every stage for the schedule types that are not
	 * stage-specific, including turrets and beam emitters.
	 */
	private ObjectPool enemyPool = null;
	private Bullet[] shotArray = null;
	private ObjectPool shotPool = null;
	private Bullet[] enemyBulletArray = null;
	private ObjectPool enemyBulletPool = null;
	private Bullet[] explosionArray = null;
	private ObjectPool emyExplosionPool = null;
	private BouncingActor[] pickupArray = null;
	private ObjectPool pickupPool = null;
	/**
	 * One-slot arrays, so each boss pool holds a single boss; the Enemy in slot 0 is replaced on
	 * each stage load.
	 */
	private Enemy[] midBossArray = new Enemy[1];
	private ObjectPool midBossPool = null;
	private Enemy[] finalBossArray = new Enemy[1];
	private ObjectPool finalBossPool = null;
	private Enemy[] planeEnemies = null;
	private ObjectPool planeEnemyPool = null;
	private Enemy[] attackPlanes = null;
	private ObjectPool attackPlanePool = null;
	private Enemy[] towers = null;
	private ObjectPool towerPool = null;
	private Enemy[] batPlanes = null;
	private ObjectPool batPlanePool = null;
	private Enemy[] firePlanes = null;
	private ObjectPool firePlanePool = null;
	/**
	 * Frames of invulnerability elapsed. It is counted in drawPlay, not in run().
	 */
	private int invulnTimer = 0;
	/**
	 * Counts schedule entries spawned this stage, bosses included; it is the denominator of the
	 * kill percentage on the result screen.
	 */
	private int enemiesSpawned;
	/**
	 * Enemies brought to zero health while the player was alive, counted in damageEnemy.
	 */
	private int enemiesKilled;
	/**
	 * Result-screen values computed once in state 4: kill percentage, its score, the health score,
	 * and the score before these bonuses.
	 */
	private int accuracyPercent;
	private int killScore;
	private int healthScore;
	private int totalScoreBase;
	/**
	 * Global frame counter, wrapped to 0 after 65536. Its low bits time blinking prompts and
	 * bullet or pickup animation frames.
	 */
	private int frameTick = 0;
	/**
	 * midBossActive and finalBossActive stop the map scroll and select which checkpoint rewind and
	 * which health-bar formula apply.
	 */
	private boolean midBossActive = false;
	/**
	 * Set when type 55 spawns. It is read through isLastBossArriving and cleared by
	 * clearLastBossArriving or, on the player's death, in drawPlay.
	 */
	private boolean lastBossArriving = false;
	private boolean finalBossActive = false;
	/**
	 * Set when stage 3 is won, so the result screen unloads to the menu instead of loading another
	 * stage; initPlayer clears it.
	 */
	private boolean isFinalStage = false;
	/**
	 * True only on frames where the map scrolled, so updateEnemyBullets can drag fading bullets
	 * down with the ground.
	 */
	private boolean mapScrolled;
	private int lastSoundId = 0;
	/**
	 * Index 1 is the sound switch, 1 for on and 0 for off; music and effect calls check it first.
	 */
	private byte[] soundState = new byte[2];
	/**
	 * Eight best scores in descending order, loaded from and saved to record 1 of the WDZJ store
	 * as eight ints.
	 */
	private int[] highScores = new int[8];
	/**
	 * How many result lines are visible. paint caps it at 11, and a press of bit 1 on the result
	 * screen jumps straight to 11.
	 */
	private int resultStep;
	/**
	 * enemyPool index of the last type 47 emitter, so the next type 48 can be linked to it.
	 */
	private int emitterIndex = 0;
	private boolean running = false;
	/**
	 * Written by showNotify and hideNotify on the UI thread and read by the game thread's loop,
	 * hence volatile. While true, no frames are processed.
	 */
	private volatile boolean paused = false;
	private boolean loadMode = false;
	private FrameData frameData;
	private Sprite loadingSprite = null;
	private Image loadingImage = null;
	/**
	 * Which loader state 10 drives: 1 interface, 2 stage, 3 stage teardown and menu rebuild, 0
	 * none. It also picks the music started when loading ends.
	 */
	private int nextLoadMode = 0;
	/**
	 * Filled cells of the loading bar. One is added on each multiple of 7 of loadPhase below 97,
	 * so there are up to 13 cells.
	 */
	private int loadProgress = 0;
	/**
	 * Frames spent in the loading state. Each loader acts only when this equals one of its case
	 * values (10, 20, 40, ...), so each chunk of work runs on its own frame.
	 */
	private int loadPhase;
	/**
	 * Set by the last loader phase. The loading screen then waits 11 more frames before switching
	 * to returnState.
	 */
	private boolean loadFinished = false;
	private int loadFinishTimer = 0;
	private Sprite uiSprite = null;
	private Sprite dialogueSprite = null;
	private InputStream resourceInputStream = null;
	private Font smallTextFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Images addressed by fixed slot numbers. Loaders fill slots and the unload code nulls the
	 * same slots, so a new slot must be set and cleared in matching places.
	 */
	private Image[] imageCache;
	private Sprite explosionSprite;
	private Image letterImage;
	private Image[] hudImages;
	private Image gameUiImage;
	private Image[] bossEffectImages;
	private Image[] rayImages;
	private Image[] fireImages;
	private Image sideImage;
	private Image sideEffectImage;
	private Image bossBulletImage;
	private Image midBossBulletImage;
	private Image gunBulletImage;
	private Sprite[] bossEffectSprites;
	private Sprite waveSprite;
	private Image laserHitImage;
	private Image planeFlashImage;
	private Image helpInfoImage;
	private boolean helpShown;
	private Image[] titleImages;
	/**
	 * Title intro: introOffset slides the effect stripes, introPhase is 0 for the slide, 1 for a
	 * white flash and 2 for the title animation, and introTimer times the flash.
	 */
	private int introOffset;
	private int introPhase;
	private byte introTimer;
	private Sprite titleSprite;
	private Image levelImage;
	private Image[] endingImages;
	private byte endingImageIndex;
	private Sprite menuSprite;
	private Image menuBackground;
	private Sprite okButtonSprite;
	private Sprite cancelButtonSprite;
	private Image buttonImage;
	private boolean okShown;
	private boolean cancelShown;
	private Image[] fontImages;
	private Image[] frameImages;
	/**
	 * X of the sliding panel. For menu panels, -200 is off-screen left and 0 is in place; the
	 * pause panel rests at 111 and parks at 440, off the right.
	 */
	private int menuOffsetX;
	/**
	 * First pause item listed. It is 1 after a game over, which drops item 0 from both the list
	 * and navigation.
	 */
	private int menuStartIndex;
	/**
	 * Main menu sweep: menuBlinkTimer counts idle frames to 5, then flashActive moves the flash
	 * image 3 pixels a frame via flashOffset across the frame image.
	 */
	private int menuBlinkTimer;
	private boolean flashActive;
	private int flashOffset;
	private Sprite resultSprite;
	/**
	 * Set when a boss dies. While it lasts, drawPlay shakes the view and paint adds a red overlay
	 * on every fourth shake step.
	 */
	private boolean screenFlash;
	/**
	 * Created during class initialization, after the static fields declared above it and before
	 * the static block below.
	 */
	private static MainCanvas instance = new MainCanvas();
	/**
	 * Pixels the story or ending text has scrolled up, two per frame.
	 */
	private int textScrollOffset;
	private Thread gameThread;
	private int unusedCount;
	/**
	 * Vertical map position passed to TileMap; run() lowers it by one on each scrolling frame.
	 */
	private int viewOffset;
	private Image logoImage;
	/**
	 * Precomputed coordinate tables from TrigTable, handed out through the getters.
	 */
	private int[] burstVelXs;
	private int[] burstVelYs;
	/**
	 * Key bits collected by the key callbacks since the last frame. run() copies them into
	 * pressedKeys and releasedKeys and folds them into heldKeys once per frame.
	 */
	private int pendingPressed;
	private int pendingReleased;
	private int pressedKeys;
	private int releasedKeys;
	private int heldKeys;
	/**
	 * Enemy move rows for the current stage, one per schedule entry; column 3 holds the enemy type
	 * that run() dispatches on.
	 */
	public static byte[][] moveData = null;
	/**
	 * Marks which stage's move data is already in moveData, letting a reload of that stage skip
	 * the file read.
	 */
	private byte loadedMoveSet;
	/**
	 * Static flag so the first-run sound choice and the first interface load happen once.
	 */
	private static boolean soundLoaded = false;
	/**
	 * Set when a final boss dies and cleared when the next stage load finishes; while it is set,
	 * onPlayerHit does nothing.
	 */
	private boolean loadPending;
	/**
	 * DirectGraphics wrapper for the Graphics of the paint in progress. It is refreshed at the
	 * start of every paint and used for horizontally flipped drawing.
	 */
	private DirectGraphics directGraphics;
	/**
	 * Screen shake cycle in pixels: up 4, rest, right 4, rest, down 4, rest, left 4, rest.
	 */
	private byte[][] shakeOffsets;
	private byte shakeIndex;
	private static Font smallFont;
	private static Font defaultFont;
	private boolean unusedFlag;
	private int hudPulse;
	/**
	 * Boss health bar width before the final 123/120 scaling in drawPlay.
	 */
	private int hudBarWidth;
	/**
	 * Size of the enemy bullet pool built at stage load: 40 on stages 1 and 2, 80 on stage 3.
	 */
	private int enemyBulletCount;

	static {
		String[] menuItems = { "\u7ee7\u7eed", "\u91cd\u65b0\u5f00\u59cb", "\u8bfb\u53d6", "\u8bf4\u660e",
				"\u9ad8\u5206\u699c", "\u9009\u9879", "\u5173\u4e8e", "\u9000\u51fa" };
		String[] modeNames = { "EASY MODE", "HARD MODE" };
		String[] stageNames = { "\u83dc\u5355", "\u7b2c\u4e00\u5173", "\u7b2c\u4e8c\u5173", "\u7b2c\u4e09\u5173" };
		String[] optionsSoundOn = { "\u9009\u9879", "\u58f0\u97f3 \u5f00" };
		String[] optionsSoundOff = { "\u9009\u9879", "\u58f0\u97f3 \u5173" };
		String[] soundLabels = { "\u58f0\u97f3 \u5173", "\u58f0\u97f3 \u5f00" };
		// defaultFont is the font the return-to-menu prompt in state 110 draws with.
		defaultFont = Font.getDefaultFont();
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	}

	public static MainCanvas getInstance() {
		return instance;
	}

	public final void setDialogueActive(boolean active) {
		dialogueActive = true;
	}

	public final Sprite getDialogueSprite() {
		return dialogueSprite;
	}

	public final boolean isLastBossArriving() {
		return lastBossArriving;
	}

	public final void clearLastBossArriving(boolean value) {
		lastBossArriving = false;
	}

	public final int[] getBurstVelXs() {
		return burstVelXs;
	}

	public final int[] getBurstVelYs() {
		return burstVelYs;
	}

	public final void setViewOffset(int offset) {
		viewOffset = offset;
	}

	public final ObjectPool getPickupPool() {
		return pickupPool;
	}

	/**
	 * Builds the animated menu backdrop sprite centred at (120, 160). The frameData field is
	 * nulled afterwards so it does not keep the loaded data alive. A failure is only logged and
	 * leaves uiSprite as it was.
	 */
	private void initMenuResources() {
		try {
			frameData = FrameData.load("/ui.anu", true, ImageLoader.getInstance());
			uiSprite = new Sprite(frameData, 120, 160);
			frameData = null;
			uiSprite.setAnimation(0);
			uiSprite.setLoopFrame(0);
		} catch (Exception e) {
			System.out.println("load ui wrong!!!!!!!!");
		}
	}

	/**
	 * Needs uiSprite and menuBackground loaded. Each call also advances the backdrop animation one
	 * step, so it is meant to run once per painted frame.
	 */
	private void drawMenuBackground(Graphics g) {
		g.drawImage(menuBackground, 0, 0, 20);
		uiSprite.update();
		uiSprite.draw(g);
	}

	public final int getStage() {
		return stage;
	}

	public final boolean isBossDefeated() {
		return bossDefeated;
	}

	public final int getSpawnTime() {
		return spawnTime;
	}

	public final ObjectPool getEnemyBulletPool() {
		return enemyBulletPool;
	}

	public final boolean isFinalBossActive() {
		return finalBossActive;
	}

	public final boolean isMidBossActive() {
		return midBossActive;
	}

	public final int getTimeFrame() {
		return timeFrame;
	}

	/**
	 * Forgets all key state. It is called when the canvas is shown or hidden, so a key held across
	 * the switch does not stay held.
	 */
	private void resetInputBits() {
		pendingPressed = 0;
		pendingReleased = 0;
		pressedKeys = 0;
		releasedKeys = 0;
		heldKeys = 0;
	}

	/**
	 * Runs on the event thread. Presses and releases accumulate separately, so a tap that starts
	 * and ends within one frame still shows as pressed in the next snapshot.
	 */
	private void setInputBit(int bit, boolean pressed) {
		if (pressed) {
			pendingPressed |= bit;
		} else {
			pendingReleased |= bit;
		}
	}

	/**
	 * True only if every bit of the mask was pressed this frame; hasReleased and hasHeld test the
	 * same way against their own masks.
	 */
	final boolean hasPressed(int bit) {
		return (pressedKeys & bit) == bit;
	}

	final boolean hasReleased(int bit) {
		return (releasedKeys & bit) == bit;
	}

	final boolean hasHeld(int bit) {
		return (heldKeys & bit) == bit;
	}

	/**
	 * Used by the result screen for stages 1 and 2: frees the map, the stage's images and pools,
	 * then advances stage by one and records previousStage. The loop counts equal the array sizes
	 * built in loadStageResources. For stage 3, only the map and slot 87 are freed.
	 */
	private void unloadStage() {
		TileMap.release();
		imageCache[87] = null;
		switch (stage) {
		case 1:
			imageCache[88] = null;
			imageCache[89] = null;
			imageCache[101] = null;
			imageCache[102] = null;
			imageCache[171] = null;
			imageCache[172] = null;
			imageCache[173] = null;
			imageCache[174] = null;
			imageCache[175] = null;
			imageCache[176] = null;
			planeFlashImage = null;
			planeEnemyPool.clear();
			planeEnemyPool = null;
			for (int i = 0; i < 6; ++i) {
				planeEnemies[i].reset();
				planeEnemies[i] = null;
			}
			attackPlanePool.clear();
			attackPlanePool = null;
			for (int i = 0; i < 6; ++i) {
				attackPlanes[i].reset();
				attackPlanes[i] = null;
			}
			midBossPool.clear();
			midBossPool = null;
			midBossArray[0].reset();
			finalBossPool.clear();
			finalBossPool = null;
			finalBossArray[0].reset();
			previousStage = stage;
			stage = 2;
			break;
		case 2:
			for (int i = 0; i < 4; ++i) {
				fireImages[i] = null;
			}
			attackPlanePool.clear();
			attackPlanePool = null;
			for (int i = 0; i < 6; ++i) {
				attackPlanes[i].reset();
				attackPlanes[i] = null;
			}
			towerPool.clear();
			towerPool = null;
			for (int i = 0; i < 12; ++i) {
				towers[i].reset();
				towers[i] = null;
			}
			firePlanePool.clear();
			firePlanePool = null;
			for (int i = 0; i < 4; ++i) {
				firePlanes[i].reset();
				firePlanes[i] = null;
			}
			midBossPool.clear();
			midBossPool = null;
			midBossArray[0].reset();
			finalBossPool.clear();
			finalBossPool = null;
			finalBossArray[0].reset();
			previousStage = stage;
			stage = 3;
			break;
		default:
			break;
		}
		System.gc();
	}

	// Frees the stage resources step by step while returning to the main menu.
	private void unloadToMenu() {
		// Each case runs on the single frame loadPhase reaches its value, so the teardown and menu
		// rebuild are spread over the loading screen.
		switch (loadPhase) {
		case 20:
			TileMap.release();
			imageCache[87] = null;
			return;
		// Images are freed in this frame and the pools in a later one, following the same split as
		// loadStageResources.
		case 40:
			switch (stage) {
			case 1:
				imageCache[88] = null;
				imageCache[89] = null;
				imageCache[101] = null;
				imageCache[102] = null;
				imageCache[171] = null;
				imageCache[172] = null;
				imageCache[173] = null;
				imageCache[174] = null;
				imageCache[175] = null;
				imageCache[176] = null;
				planeFlashImage = null;
				return;
			case 2:
				for (int i = 0; i < 4; ++i) {
					fireImages[i] = null;
				}
				return;
			case 3:
				sideImage = null;
				imageCache[129] = null;
				imageCache[130] = null;
				imageCache[143] = null;
				imageCache[144] = null;
				imageCache[145] = null;
				imageCache[146] = null;
				sideEffectImage = null;
				break;
			default:
				break;
			}
			return;
		// After the stage pools go, the shared pools have all their objects returned and the laser
		// is reset, so nothing from the stage carries into the next one.
		case 60:
			switch (stage) {
			case 1:
				planeEnemyPool.clear();
				planeEnemyPool = null;
				for (int i = 0; i < 6; ++i) {
					planeEnemies[i].reset();
					planeEnemies[i] = null;
				}
				attackPlanePool.clear();
				attackPlanePool = null;
				for (int i = 0; i < 6; ++i) {
					attackPlanes[i].reset();
					attackPlanes[i] = null;
				}
				break;
			case 2:
				towerPool.clear();
				towerPool = null;
				for (int i = 0; i < 12; ++i) {
					towers[i].reset();
					towers[i] = null;
				}
				attackPlanePool.clear();
				attackPlanePool = null;
				for (int i = 0; i < 6; ++i) {
					attackPlanes[i].reset();
					attackPlanes[i] = null;
				}
				firePlanePool.clear();
				firePlanePool = null;
				for (int i = 0; i < 4; ++i) {
					firePlanes[i].reset();
					firePlanes[i] = null;
				}
				break;
			case 3:
				batPlanePool.clear();
				batPlanePool = null;
				for (int i = 0; i < 8; ++i) {
					batPlanes[i].reset();
					batPlanes[i] = null;
				}
				bossEffectSprites[0] = null;
				bossEffectSprites[1] = null;
				waveSprite = null;
				break;
			default:
				break;
			}
			enemyPool.releaseAll();
			pickupPool.releaseAll();
			emyExplosionPool.releaseAll();
			shotPool.releaseAll();
			laser.reset();
			return;
		case 80:
			// Frees both bosses and rewraps the story text, measured again with smallTextFont.
			midBossPool.clear();
			midBossPool = null;
			midBossArray[0].reset();
			finalBossPool.clear();
			finalBossPool = null;
			finalBossArray[0].reset();
			storyText = wrapText(smallTextFont,
					"\u5854\u897f\u4e9a906\u5e74\uff0c\u9b54\u65cf\u8fbe\u5230\u4e86\u9f0e\u76db\u65f6\u671f\uff0c\u5b83\u4eec\u4e0d\u6ee1\u8db3\u8eab\u5904\u4e16\u754c\u7684\u8fb9\u7f18\uff0c\u751f\u6d3b\u5728\u9634\u6697\u7684\u73af\u5883\u91cc\u3002\u7ec8\u4e8e\u9b54\u65cf\u53d1\u8d77\u4e86\u4e00\u573a\u4fb5\u7565\u6218\u4e89\uff0c\u8bd5\u56fe\u5360\u9886\u4eba\u7c7b\u7684\u9886\u571f\u3002\u4e9a\u65af\u7279\u738b\u56fd\u6d3e\u51fa\u6700\u4f18\u79c0\u7684\u7a7a\u519b\u4e0a\u5c09\u6770\u68ee\u72ec\u81ea\u524d\u5f80\u6218\u573a\uff0c\u5c06\u4fb5\u7565\u8005\u51fb\u9000\u5e76\u8d76\u51fa\u4e9a\u65af\u7279\u738b\u56fd\uff0c\u8fd8\u4eba\u4eec\u5e73\u9759\u7684\u751f\u6d3b\uff0c\u6062\u590d\u4e16\u754c\u548c\u5e73\uff01\u672c\u6e38\u620f\u8bb2\u8ff0\u4e86\u7a7a\u519b\u4e0a\u5c09\u6770\u68ee\u51fb\u9000\u4fb5\u7565\u8005\u7684\u6545\u4e8b\u3002",
					180);
			return;
		// Rebuilds the main menu assets, clears the stage counters and the player, and parks the
		// menu off-screen left so it slides in. It sets returnState 2 so the loading screen hands
		// over to the main menu.
		case 100:
			System.gc();
			initMenuResources();
			loadMenuSprite();
			menuBackground = ImageLoader.loadImage("/menuBackGround.png");
			fontImages[0] = ImageLoader.loadImage("/menuFont.png");
			frameImages[0] = ImageLoader.loadImage("/mahFrm.png");
			frameImages[3] = ImageLoader.loadImage("/showScreen.png");
			frameImages[4] = ImageLoader.loadImage("/menuflash.png");
			resetStageState();
			player.reset();
			menuOffsetX = -200;
			isFinalStage = false;
			loadFinished = true;
			returnState = 2;
			flashActive = false;
			menuBlinkTimer = 0;
			flashOffset = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the main menu sprite centred at (120, 160) and starts it at frame 4; like the other
	 * sprite loaders, it only logs a failure.
	 */
	private void loadMenuSprite() {
		try {
			frameData = FrameData.load("/menu.anu", true, ImageLoader.getInstance());
			menuSprite = new Sprite(frameData, 120, 160);
			frameData = null;
			menuSprite.setAnimation(0);
			menuSprite.setLoopFrame(-1);
			menuSprite.setFrame(4);
		} catch (Exception e) {
			System.out.println("loadMainMenuSprite error!");
		}
	}

	/**
	 * Loads a stage over several frames for loading state 10, keyed by loadPhase. An exception
	 * ends the current phase with a log line, and loading continues with the next phase.
	 */
	private void loadStageResources() {
		try {
			switch (loadPhase) {
			// Menu images are dropped first, before the map buffer and the stage images are
			// allocated.
			case 20:
				uiSprite = null;
				menuBackground = null;
				TileMap.createBuffer();
				TileMap.loadMap(stage);
				// Positions the first view at the current viewOffset.
				TileMap.updateView(0, viewOffset);
				frameData = FrameData.load("/result.anu", true, ImageLoader.getInstance());
				resultSprite = new Sprite(frameData, 120, 160);
				frameData = null;
				return;
			case 40:
				// Slot 87 is loaded for every stage; drawImageEnemies draws type 29 enemies with
				// it.
				imageCache[87] = Image.createImage("/040101.png");
				switch (stage) {
				case 1:
					imageCache[88] = Image.createImage("/040201_a.png");
					imageCache[89] = Image.createImage("/040201_b.png");
					imageCache[101] = Image.createImage("/040901.png");
					imageCache[102] = Image.createImage("/040902.png");
					imageCache[171] = Image.createImage("/r11.png");
					imageCache[172] = Image.createImage("/r12.png");
					imageCache[173] = Image.createImage("/r13.png");
					imageCache[174] = Image.createImage("/r14.png");
					imageCache[175] = Image.createImage("/r15.png");
					imageCache[176] = Image.createImage("/r16.png");
					return;
				case 2:
					for (int i = 0; i < 4; ++i) {
						fireImages[i] = Image.createImage("/fire0" + (i + 1) + ".png");
					}
					return;
				case 3:
					sideImage = ImageLoader.loadImage("/060401.png");
					imageCache[129] = Image.createImage("/060501.png");
					imageCache[130] = Image.createImage("/060503.png");
					imageCache[143] = Image.createImage("/061001.png");
					imageCache[144] = Image.createImage("/061002.png");
					imageCache[145] = Image.createImage("/061101.png");
					imageCache[146] = Image.createImage("/061102.png");
					return;
				default:
					return;
				}
			case 60:
				switch (stage) {
				case 1:
					// planeFlashImage is made from the plane image in slot 88 with colour 0xFFFFFF
					// and drawn over hit planes by paintFlash. helpShown makes stage 1 start with
					// the help overlay.
					planeFlashImage = TrigTable.tintImage(imageCache[88], 16777215);
					helpInfoImage = ImageLoader.loadImage("/helpInfo.png");
					titleImages[2] = ImageLoader.loadImage("/titleOk.png");
					helpShown = true;
					return;
				case 2:
					return;
				case 3:
					sideEffectImage = ImageLoader.loadImage("/antEff.png");
					break;
				default:
					break;
				}
				return;
			case 80:
				switch (stage) {
				case 1:
					// All enemies of one kind share one FrameData. Each array becomes the backing
					// store of its pool, and the sizes here must match the loops in the unload
					// code.
					planeEnemies = new Enemy[6];
					frameData = FrameData.load("/battlePlane.anu", false, ImageLoader.getInstance());
					for (int i = 0; i < 6; ++i) {
						planeEnemies[i] = new Enemy();
						planeEnemies[i].bindFrames(frameData);
					}
					planeEnemyPool = new ObjectPool(planeEnemies);
					frameData = null;
					attackPlanes = new Enemy[6];
					frameData = FrameData.load("/attackPlane.anu", false, ImageLoader.getInstance());
					for (int i = 0; i < 6; ++i) {
						attackPlanes[i] = new Enemy();
						attackPlanes[i].bindFrames(frameData);
					}
					attackPlanePool = new ObjectPool(attackPlanes);
					frameData = null;
					frameData = FrameData.load("/firstMiddleBoss.anu", true, ImageLoader.getInstance());
					midBossArray[0] = new Enemy();
					midBossArray[0].bindFrames(frameData);
					midBossPool = new ObjectPool(midBossArray);
					frameData = null;
					frameData = FrameData.load("/firstFinalBoss.anu", false, ImageLoader.getInstance());
					finalBossArray[0] = new Enemy();
					finalBossArray[0].bindFrames(frameData);
					finalBossPool = new ObjectPool(finalBossArray);
					frameData = null;
					return;
				case 2:
					towers = new Enemy[12];
					frameData = FrameData.load("/tower.anu", false, ImageLoader.getInstance());
					for (int i = 0; i < 12; ++i) {
						towers[i] = new Enemy();
						towers[i].bindFrames(frameData);
					}
					towerPool = new ObjectPool(towers);
					frameData = null;
					attackPlanes = new Enemy[6];
					frameData = FrameData.load("/attackPlane.anu", false, ImageLoader.getInstance());
					for (int i = 0; i < 6; ++i) {
						attackPlanes[i] = new Enemy();
						attackPlanes[i].bindFrames(frameData);
					}
					attackPlanePool = new ObjectPool(attackPlanes);
					frameData = null;
					firePlanes = new Enemy[4];
					frameData = FrameData.load("/firePlane.anu", false, ImageLoader.getInstance());
					for (int i = 0; i < 4; ++i) {
						firePlanes[i] = new Enemy();
						firePlanes[i].bindFrames(frameData);
					}
					firePlanePool = new ObjectPool(firePlanes);
					frameData = null;
					frameData = FrameData.load("/secMidBoss.anu", false, ImageLoader.getInstance());
					midBossArray[0] = new Enemy();
					midBossArray[0].bindFrames(frameData);
					midBossPool = new ObjectPool(midBossArray);
					frameData = null;
					frameData = FrameData.load("/secFinalBoss.anu", false, ImageLoader.getInstance());
					finalBossArray[0] = new Enemy();
					finalBossArray[0].bindFrames(frameData);
					finalBossPool = new ObjectPool(finalBossArray);
					frameData = null;
					return;
				case 3:
					batPlanes = new Enemy[8];
					frameData = FrameData.load("/batPlane.anu", true, ImageLoader.getInstance());
					for (int i = 0; i < 8; ++i) {
						batPlanes[i] = new Enemy();
						batPlanes[i].bindFrames(frameData);
					}
					batPlanePool = new ObjectPool(batPlanes);
					frameData = null;
					frameData = FrameData.load("/trdMidBoss.anu", true, ImageLoader.getInstance());
					midBossArray[0] = new Enemy();
					midBossArray[0].bindFrames(frameData);
					midBossPool = new ObjectPool(midBossArray);
					frameData = null;
					frameData = FrameData.load("/bossEffect2.anu", true, ImageLoader.getInstance());
					bossEffectSprites[0] = new Sprite(frameData, 0, 0);
					bossEffectSprites[1] = new Sprite(frameData, 0, 0);
					frameData = null;
					frameData = FrameData.load("/trdFinalBoss.anu", false, ImageLoader.getInstance());
					finalBossArray[0] = new Enemy();
					finalBossArray[0].bindFrames(frameData);
					finalBossPool = new ObjectPool(finalBossArray);
					frameData = null;
					frameData = FrameData.load("/wave.anu", false, ImageLoader.getInstance());
					waveSprite = new Sprite(frameData, 0, 0);
					waveSprite.setAnimation(0);
					waveSprite.setLoopFrame(0);
					frameData = null;
					break;
				default:
					break;
				}
				return;
			case 100:
				// loadedMoveSet remembers which stage's move data is already in memory
				if ((loadedMoveSet != 1 || stage != 1) && (loadedMoveSet != 16 || stage != 2)
						&& (loadedMoveSet != 256 || stage != 3)) {
					moveData = null;
					// The previous move data is dropped before the new rows are allocated. The
					// file number is stage + 3, so stage 2 reads /Move5.dat with
					// ConfigTable.moveRows[1] rows.
					moveData = new byte[ConfigTable.moveRows[stage - 1]][];
					try {
						loadEnemyMoveData("/Move" + (stage + 3) + ".dat", moveData, ConfigTable.moveRows[stage - 1]);
					} catch (Exception e) {
						System.out.println("Error setEnemyMove:");
					}
					if (stage == 1) {
						loadedMoveSet = 1;
					} else if (stage == 2) {
						loadedMoveSet = 16;
					} else if (stage == 3) {
						loadedMoveSet = 0;
					}
					System.gc();
				}
				// Stage counters, the player and the pickups are reset, and a fresh enemy bullet
				// pool sized for the stage is built.
				resetStageState();
				initPlayer();
				pickupPool.releaseAll();
				switch (stage) {
				case 1:
				case 2:
					enemyBulletCount = 40;
					break;
				case 3:
					enemyBulletCount = 80;
					break;
				default:
					break;
				}
				enemyBulletArray = new Bullet[enemyBulletCount];
				for (int i = 0; i < enemyBulletCount; ++i) {
					enemyBulletArray[i] = new Bullet();
				}
				enemyBulletPool = new ObjectPool(enemyBulletArray);
				// Music is stopped here; state 10 starts the stage track once the loading screen
				// ends.
				stopMusic();
				loadFinished = true;
				// Clearing loadPending lets the player take damage again after the previous
				// stage's boss kill.
				loadPending = false;
				returnState = 3;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			System.out.println("load...stage..error!!!!!");
		}
	}

	/**
	 * Clears everything that describes progress within a stage: clocks, counters, boss flags, win
	 * and loss flags, and the power-up glow. It does not touch the pools or the player's position.
	 */
	private void resetStageState() {
		tickCounter = 0;
		timeFrame = 0;
		spawnTime = 0;
		enemiesSpawned = 0;
		enemiesKilled = 0;
		victoryTimer = 0;
		midBossActive = false;
		finalBossActive = false;
		powerUpFlash = false;
		gameOver = false;
		bossDefeated = false;
		invulnerable = false;
		player.setPowerUpFlash(false);
	}

	/**
	 * Loads everything shared by all stages and the menus, one chunk per loadPhase value, and ends
	 * in state 11 (the title). A failure is logged and the remaining phases still run.
	 */
	private void loadInterfaceResources() {
		try {
			switch (loadPhase) {
			case 10:
				// Splits the schedule into per-stage rows. thresholds[0] is the total entry count,
				// and thresholds[1] and [2] are where stages 2 and 3 start, so the row lengths are
				// [1], [2] - [1] and [0] - [2].
				enemySchedule[0] = new short[ConfigTable.thresholds[1]];
				enemySchedule[1] = new short[ConfigTable.thresholds[2] - ConfigTable.thresholds[1]];
				enemySchedule[2] = new short[ConfigTable.thresholds[0] - ConfigTable.thresholds[2]];
				try {
					// The store is created if missing. An empty store means no saved scores, so
					// all eight are set to zero.
					RecordStore store = RecordStore.openRecordStore("WDZJ", true);
					System.out.println(store.getNumRecords());
					if (store.getNumRecords() > 0) {
						ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
						DataInputStream dataStream = new DataInputStream(byteStream);
						System.out.println("loadData");
						for (int i = 0; i < 8; ++i) {
							highScores[i] = dataStream.readInt();
						}
						dataStream.close();
						byteStream.close();
					} else {
						for (int i = 0; i < 8; ++i) {
							highScores[i] = 0;
						}
					}
					store.closeRecordStore();
				} catch (Exception e) {
					System.out.println("loadData..error!!!!");
				}
				return;
			case 20:
				loadTimeShowData("/TIME_SHOW.dat", enemySchedule);
				enemyArray = new Enemy[15];
				for (int i = 0; i < 15; ++i) {
					enemyArray[i] = new Enemy();
				}
				enemyPool = new ObjectPool(enemyArray);
				frameData = FrameData.load("/dialogue.anu", false, ImageLoader.getInstance());
				dialogueSprite = new Sprite(frameData, 120, 160);
				dialogueSprite.setAnimation(0);
				frameData = null;
				return;
			case 40:
				player = Player2.getInstance();
				frameData = FrameData.load("/aircraft.anu", false, ImageLoader.getInstance());
				player.bindFrames(frameData);
				player.setFrame(player.getRenderer());
				player.update();
				frameData = null;
				try {
					titleImages[0] = ImageLoader.loadImage("/title.png");
					titleImages[1] = ImageLoader.loadImage("/titleEffect.png");
					titleImages[2] = ImageLoader.loadImage("/titleOk.png");
					frameData = FrameData.load("/titleSprite.anu", false, ImageLoader.getInstance());
					titleSprite = new Sprite(frameData, 120, 240);
					frameData = null;
					titleSprite.setAnimation(0);
					titleSprite.setLoopFrame(-1);
				} catch (Exception e) {
					System.out.println("loadTitle..error!!!!!!");
				}
				return;
			case 60:
				// Player shot, pickup, hit spark, enemy bullet and HUD images go into the numbered
				// slots that drawPlay and the hit code use.
				imageCache[12] = Image.createImage("/001001.png");
				imageCache[10] = Image.createImage("/001003.png");
				imageCache[13] = Image.createImage("/001103.png");
				imageCache[16] = Image.createImage("/001203.png");
				imageCache[32] = Image.createImage("/002001.png");
				imageCache[33] = Image.createImage("/002002.png");
				imageCache[45] = Image.createImage("/003101.png");
				imageCache[46] = Image.createImage("/003102.png");
				imageCache[47] = Image.createImage("/003103.png");
				// These slots are made to refer to the same object as another slot instead of
				// holding their own copy.
				imageCache[48] = imageCache[47];
				imageCache[226] = imageCache[225];
				imageCache[49] = imageCache[47];
				imageCache[227] = imageCache[225];
				imageCache[19] = imageCache[20];
				imageCache[38] = imageCache[39];
				imageCache[40] = imageCache[39];
				imageCache[42] = imageCache[41];
				imageCache[44] = imageCache[43];
				laser = LaserWeapon.getInstance();
				laser.loadLaserImage();
				frameData = FrameData.load("/explosion.anu", false, ImageLoader.getInstance());
				explosionSprite = new Sprite(frameData, 0, 0);
				explosionSprite.setAnimation(0);
				frameData = null;
				frameData = FrameData.load("/emyExplosion.anu", false, ImageLoader.getInstance());
				// Explosion effects are Bullet objects sharing the emyExplosion frames.
				// spawnExplosion takes them from this pool, and drawPlay returns them when their
				// animation finishes.
				explosionArray = new Bullet[15];
				for (int i = 0; i < 15; ++i) {
					explosionArray[i] = new Bullet();
					explosionArray[i].bindFrames(frameData);
				}
				emyExplosionPool = new ObjectPool(explosionArray);
				frameData = null;
				imageCache[61] = Image.createImage("/006001.png");
				laserHitImage = ImageLoader.loadImage("/laserHit.png");
				imageCache[75] = Image.createImage("/011001.png");
				imageCache[76] = Image.createImage("/011201.png");
				bossEffectImages[0] = ImageLoader.loadImage("/finalBossEffect.png");
				bossEffectImages[1] = ImageLoader.loadImage("/finalBossEffect1.png");
				for (int i = 0; i < 4; ++i) {
					rayImages[i] = ImageLoader.loadImage("/bRay" + i + ".png");
				}
				bossBulletImage = ImageLoader.loadImage("/bossB.png");
				midBossBulletImage = ImageLoader.loadImage("/midBossB.png");
				gunBulletImage = ImageLoader.loadImage("/bossM.png");
				return;
			case 80:
				// Result-screen health bar images, HUD and menu graphics, fonts, and the OK and
				// cancel soft-key sprites, which share one FrameData.
				imageCache[51] = ImageLoader.loadImage("/004101.png");
				imageCache[52] = ImageLoader.loadImage("/004102.png");
				levelImage = ImageLoader.loadImage("/level.png");
				hudImages[0] = ImageLoader.loadImage("/004301.png");
				gameUiImage = ImageLoader.loadImage("/gameUi.png");
				imageCache[57] = ImageLoader.loadImage("/004501.png");
				imageCache[58] = ImageLoader.loadImage("/004502.png");
				fontImages[0] = ImageLoader.loadImage("/menuFont.png");
				fontImages[1] = ImageLoader.loadImage("/cMenuFont.png");
				fontImages[2] = ImageLoader.loadImage("/musicFont.png");
				frameImages[0] = ImageLoader.loadImage("/mahFrm.png");
				frameImages[1] = ImageLoader.loadImage("/menuB.png");
				frameImages[2] = ImageLoader.loadImage("/menuArr.png");
				frameImages[3] = ImageLoader.loadImage("/showScreen.png");
				frameImages[4] = ImageLoader.loadImage("/menuflash.png");
				frameImages[5] = ImageLoader.loadImage("/arr.png");
				loadMenuSprite();
				menuBackground = ImageLoader.loadImage("/menuBackGround.png");
				buttonImage = ImageLoader.loadImage("/okCancel.png");
				frameData = FrameData.load("/lrsoft.anu", false, ImageLoader.getInstance());
				okButtonSprite = new Sprite(frameData, 120, 160);
				cancelButtonSprite = new Sprite(frameData, 120, 160);
				frameData = null;
				return;
			case 90:
				// 25 player shots and 5 pickups. Their pools persist across stages and are only
				// emptied, never rebuilt.
				shotArray = new Bullet[25];
				for (int i = 0; i < 25; ++i) {
					shotArray[i] = new Bullet();
				}
				shotPool = new ObjectPool(shotArray);
				pickupArray = new BouncingActor[5];
				for (int i = 0; i < 5; ++i) {
					pickupArray[i] = new BouncingActor();
				}
				pickupPool = new ObjectPool(pickupArray);
				return;
			// introPhase 0 makes the title start with its sliding intro.
			case 100:
				introPhase = 0;
				loadFinished = true;
				returnState = 11;
				System.out.println("here!!!!!");
				return;
			default:
				return;
			}
		} catch (Exception e) {
			System.out.println("loadMianInterFace..error!!!!!");
		}
	}

	/**
	 * Starts a music track if sound is on. Switching to a different track closes the current
	 * player and loads a new MIDI file. The stage track appends the stage number, so track 1 on
	 * stage 2 reads /stage2.mid. Any failure is swallowed.
	 */
	private void playMusic(int track) {
		if (soundState[1] == 1) {
			try {
				if (currentBgm != track) {
					stopMusic();
					InputStream stream;
					if (track == 1) {
						stream = getClass().getResourceAsStream("/" + bgmNames[track] + stage + ".mid");
					} else {
						stream = getClass().getResourceAsStream("/" + bgmNames[track] + ".mid");
					}
					bgmPlayer = Manager.createPlayer(stream, "audio/midi");
					currentBgm = track;
				}
				// Tracks 0 to 2 loop (255 repeats), while tracks 3 and 4 play once.
				if (currentBgm < 3) {
					bgmPlayer.setLoopCount(255);
				} else {
					bgmPlayer.setLoopCount(1);
				}
				bgmPlayer.start();
			} catch (Exception e) {
				// playback problems are ignored
			}
		}
	}

	/**
	 * Plays effect 0 to 2 from the matching .wav, creating its player on first use. Calling stop
	 * before start restarts an effect that is still playing.
	 */
	public final void playSoundEffect(int effect) {
		try {
			if (soundState[1] != 1) {
				return;
			}
			if (sfxPlayers[effect] == null) {
				sfxPlayers[effect] = Manager.createPlayer(
						getClass().getResourceAsStream("/" + menuSfxNames[effect] + ".wav"), "audio/x-wav");
			}
			sfxPlayers[effect].stop();
			sfxPlayers[effect].setLoopCount(1);
			sfxPlayers[effect].start();
		} catch (Exception e) {
			System.out.println("play sound effect error!!");
		}
	}

	/**
	 * Stops every effect player that exists, keeping them for reuse.
	 */
	private void stopSoundEffects() {
		try {
			for (int i = 0; i < 3; ++i) {
				if (sfxPlayers[i] != null) {
					sfxPlayers[i].stop();
				}
			}
		} catch (Exception e) {
			System.out.println("closeSoundEffect error!!!");
		}
	}

	/**
	 * Does nothing when no track is loaded. Otherwise it stops and closes the player, records the
	 * track in lastSoundId for the log line, and marks no track as current.
	 */
	private void stopMusic() {
		try {
			if (currentBgm < 0 || bgmPlayer == null) {
				return;
			}
			lastSoundId = currentBgm;
			currentBgm = -1;
			bgmPlayer.stop();
			bgmPlayer.close();
			System.out.println("stopped sound::" + lastSoundId + ".mid");
			bgmPlayer = null;
		} catch (Exception e) {
			System.out.println("error  stopped sound::" + lastSoundId + ".mid");
		}
	}

	/**
	 * Private, because the only instance is the static field. Allocates the image and sprite
	 * arrays and loads what the first screens need: letter glyphs, the menu backdrop, and the
	 * loading-screen assets, since loading is the first state run() enters. Failures are logged or
	 * ignored.
	 */
	private MainCanvas() {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		imageCache = new Image[228];
		explosionSprite = null;
		hudImages = new Image[2];
		gameUiImage = null;
		bossEffectImages = new Image[2];
		rayImages = new Image[4];
		fireImages = new Image[4];
		sideImage = null;
		sideEffectImage = null;
		bossBulletImage = null;
		midBossBulletImage = null;
		gunBulletImage = null;
		bossEffectSprites = new Sprite[2];
		waveSprite = null;
		laserHitImage = null;
		planeFlashImage = null;
		helpInfoImage = null;
		helpShown = false;
		titleImages = new Image[3];
		introOffset = 0;
		introPhase = 0;
		introTimer = 0;
		titleSprite = null;
		levelImage = null;
		endingImages = new Image[2];
		endingImageIndex = 0;
		menuSprite = null;
		menuBackground = null;
		okButtonSprite = null;
		cancelButtonSprite = null;
		buttonImage = null;
		okShown = false;
		cancelShown = false;
		fontImages = new Image[3];
		frameImages = new Image[6];
		menuOffsetX = -200;
		menuStartIndex = 0;
		menuBlinkTimer = 0;
		flashActive = false;
		flashOffset = 0;
		resultSprite = null;
		screenFlash = false;
		textScrollOffset = 0;
		unusedCount = 0;
		logoImage = null;
		loadedMoveSet = 0;
		loadPending = false;
		shakeOffsets = new byte[][] { { 0, -4 }, new byte[2], { 4, 0 }, new byte[2], { 0, 4 }, new byte[2],
				{ -4, 0 }, new byte[2] };
		shakeIndex = 0;
		unusedFlag = false;
		hudPulse = 0;
		enemyBulletCount = 0;
		try {
			letterImage = Image.createImage("/letters.png");
			// Coordinate tables computed once by TrigTable from fixed arguments.
			burstVelXs = TrigTable.cosPoints(450, 20, 18, 6);
			burstVelYs = TrigTable.sinPoints(450, 20, 18, 6);
			initMenuResources();
			try {
				frameData = FrameData.load("/load.anu", true, ImageLoader.getInstance());
				loadingSprite = new Sprite(frameData, 120, 160);
				loadingSprite.setAnimation(0);
				loadingSprite.setLoopFrame(0);
				loadingImage = Image.createImage("/load1.png");
			} catch (Exception e) {
				System.out.println("load loading resource is wrong!!!");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads rows of move records: each row starts with an int length, followed by that many
	 * encoded values. A read error is logged and leaves the remaining rows null.
	 */
	private void loadEnemyMoveData(String path, byte[][] target, short rows) {
		resourceInputStream = getClass().getResourceAsStream(path);
		DataInputStream stream = new DataInputStream(resourceInputStream);
		try {
			System.out.println("readEnemyMoveData....row====" + rows);
			for (int row = 0; row < rows; ++row) {
				if (row == 154) {
					System.out.println("1111111");
				}
				target[row] = new byte[stream.readInt()];
				for (int col = 0; col < target[row].length; ++col) {
					// a leading 1 marks a value stored with an offset of 100
					if (stream.readByte() == 1) {
						// Both branches consume the flag byte first and then the value byte, so
						// every value takes two bytes; a stored 40 under flag 1 becomes -60.
						byte stored = stream.readByte();
						target[row][col] = (byte) (stored - 100);
					} else {
						target[row][col] = stream.readByte();
					}
					System.out.println("moveData[" + row + "][" + col + "]===" + target[row][col]);
				}
			}
			stream.close();
		} catch (Exception e) {
			System.out.println("Exception while Loading enemy move data for level " + stage);
		}
	}

	/**
	 * Reads thresholds[0] big-endian shorts and deals them into the three schedule rows in order.
	 * Any error is swallowed, leaving the rest of the rows at 0.
	 */
	private void loadTimeShowData(String path, short[][] schedule) {
		byte[] buffer = new byte[2];
		try {
			resourceInputStream = getClass().getResourceAsStream(path);
			int secondIndex = 0;
			int thirdIndex = 0;
			for (int i = 0; i < ConfigTable.thresholds[0]; ++i) {
				resourceInputStream.read(buffer);
				// Bytes 0x01 0x2C combine to 0x012C, which is 300 frames.
				short value = (short) ((buffer[0] & 0xff) << 8 | buffer[1] & 0xff);
				if (i < ConfigTable.thresholds[1]) {
					schedule[0][i] = value;
					System.out.println("fist line :" + i + "TIME_SHOW===" + schedule[0][i]);
				} else if (i < ConfigTable.thresholds[2]) {
					schedule[1][secondIndex++] = value;
					System.out.println("sencond line :" + schedule[1][secondIndex - 1]);
				} else {
					schedule[2][thirdIndex++] = value;
					System.out.println("third line :" + schedule[2][thirdIndex - 1]);
				}
			}
			resourceInputStream.close();
			resourceInputStream = null;
		} catch (Exception e) {
		}
	}

	/**
	 * For each active boss of one of the six boss types, advances its explosion effect with a
	 * fixed pair of values per type. Other types and a null pool are skipped.
	 */
	private static void updateBossExplosions(ObjectPool pool) {
		if (pool == null) {
			return;
		}
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Enemy boss = (Enemy) items[i];
			if (boss.active) {
				switch (boss.getType()) {
				case 34:
					boss.updateExplosions(47, 32);
					break;
				case 35:
					boss.updateExplosions(81, 45);
					break;
				case 41:
					boss.updateExplosions(71, 35);
					break;
				case 42:
					boss.updateExplosions(105, 56);
					break;
				case 49:
					boss.updateExplosions(67, 34);
					break;
				case 50:
					boss.updateExplosions(79, 61);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Tests every active player shot against each live, damageable enemy of the pool, using the
	 * enemy's hit markers. On a hit the shot goes back to its pool, the enemy flashes and loses
	 * the shot's damage, and damageEnemy settles a kill. A survivor gets a hit spark position.
	 */
	private void checkBulletHits(ObjectPool pool) {
		if (pool == null) {
			return;
		}
		Object[] shots = shotPool.getItems();
		Object[] enemies = pool.getItems();
		for (int i = 0; i < shots.length; ++i) {
			Bullet shot = (Bullet) shots[i];
			if (shot.active) {
				for (int j = 0; j < enemies.length; ++j) {
					Enemy enemy = (Enemy) enemies[j];
					if (enemy.active && !enemy.destroyed && player.active && !enemy.isInvulnerable()) {
						int markerCount = enemy.countMarkers();
						for (int k = 0; k < markerCount; ++k) {
							int[] marker = enemy.getMarker(k);
							// Markers are relative to the enemy, so they are moved into screen
							// coordinates before the test.
							marker[0] += enemy.posX;
							marker[1] += enemy.posY;
							if (TrigTable.rectsIntersect(shot.posX, shot.posY, shot.hitWidth, shot.hitHeight, marker[0],
									marker[1], marker[2], marker[3])) {
								shotPool.release(shot);
								int damage = shot.damage;
								enemy.startFlash(true);
								enemy.health -= damage;
								damageEnemy(pool, enemy, damage);
								if (!enemy.destroyed) {
									enemy.setHit(true);
									enemy.setStep(1);
									// The spark sits halfway between the enemy's x and the shot's
									// x (an enemy at 100 and a shot at 120 give 110), at the
									// bottom edge of the marker that was hit.
									enemy.hitX = enemy.posX + (shot.posX - enemy.posX >> 1);
									enemy.hitY = marker[1] + marker[3];
									// Types 15 and 18 keep a spark y relative to the enemy
									// instead.
									if (enemy.getType() != 15 && enemy.getType() != 18) {
										break;
									}
									enemy.hitY = shot.posY - enemy.posY;
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same as checkBulletHits but tests the enemy's whole hit box; it is used for the general
	 * pool. After a hit, the shot stops testing further enemies.
	 */
	private void checkBulletHitsByBox(ObjectPool pool) {
		Object[] shots = shotPool.getItems();
		Object[] enemies = pool.getItems();
		for (int i = 0; i < shots.length; ++i) {
			Bullet shot = (Bullet) shots[i];
			if (shot.active) {
				for (int j = 0; j < enemies.length; ++j) {
					Enemy enemy = (Enemy) enemies[j];
					if (enemy.active && !enemy.destroyed && player.active && !enemy.isInvulnerable()
							&& TrigTable.rectsIntersect(shot.posX, shot.posY, shot.hitWidth, shot.hitHeight, enemy.posX,
									enemy.posY, enemy.hitWidth, enemy.hitHeight)) {
						shotPool.release(shot);
						int damage = shot.damage;
						enemy.startFlash(true);
						enemy.health -= damage;
						damageEnemy(pool, enemy, damage);
						if (!enemy.destroyed) {
							enemy.setHit(true);
							enemy.hitX = enemy.posX;
							enemy.hitY = shot.posY;
							if (enemy.getType() != 15 && enemy.getType() != 18) {
								break;
							}
							enemy.hitY = shot.posY - enemy.posY;
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Moves and ages every active enemy bullet. Kinds 4 and 10 can be shot down, kinds 7 and 8
	 * change their hit box over time, and kind 11 moves in fixed point. The rest move by
	 * speedScale times velocity and leave the pool once outside the 240 by 320 screen.
	 */
	private void updateEnemyBullets(ObjectPool pool) {
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Bullet bullet = (Bullet) items[i];
			if (bullet.active) {
				// A destroyed bullet still shows its fade. Moving it down one pixel whenever the
				// map scrolls keeps it on the ground.
				if (bullet.destroyed && mapScrolled) {
					bullet.posY++;
				}
				// Kind 4 dies to any player shot touching it, with the shot's box grown by 2
				// pixels; a destroyed one is left to its fade.
				if (bullet.kind == 4) {
					if (bullet.destroyed) {
						continue;
					}
					Object[] shots = shotPool.getItems();
					for (int j = 0; j < shots.length; ++j) {
						Bullet shot = (Bullet) shots[j];
						if (shot.active && player.active && TrigTable.rectsIntersect(bullet.posX, bullet.posY,
								bullet.hitWidth, bullet.hitHeight, shot.posX, shot.posY, shot.hitWidth + 2, shot.hitHeight + 2)) {
							bullet.destroyed = true;
							shotPool.release(shot);
						}
					}
					bullet.frameCounter++;
					// homing: re-aim every 5 frames during the first 60 frames
					if (bullet.frameCounter % 5 == 0 && bullet.frameCounter < 60 && player.active) {
						bullet.aimAt(player.posX - bullet.posX, player.posY - bullet.posY);
					}
				} else if (bullet.kind == 10) {
					if (bullet.destroyed) {
						continue;
					}
					Object[] shots = shotPool.getItems();
					for (int j = 0; j < shots.length; ++j) {
						Bullet shot = (Bullet) shots[j];
						if (shot.active && player.active && TrigTable.rectsIntersect(bullet.posX, bullet.posY,
								bullet.hitWidth, bullet.hitHeight, shot.posX, shot.posY, shot.hitWidth + 2, shot.hitHeight + 2)) {
							shotPool.release(shot);
							bullet.health -= shot.damage;
							if (bullet.health <= 0) {
								bullet.destroyed = true;
							}
						}
					}
					bullet.frameCounter++;
					if (bullet.frameCounter % 5 == 0 && bullet.frameCounter < 60 && player.active) {
						bullet.aimAt(player.posX - bullet.posX, player.posY - bullet.posY);
					}
				} else if (bullet.kind == 6) {
					bullet.frameCounter++;
				} else if (bullet.kind == 7) {
					if (bullet.frameCounter < 6) {
						bullet.hitWidth = 20;
						bullet.hitHeight = 30;
						bullet.mode = 0;
					} else if (bullet.frameCounter < 8) {
						bullet.hitWidth = 35;
						bullet.hitHeight = 25;
						bullet.mode = 1;
					} else if (bullet.frameCounter < 30) {
						bullet.hitWidth = 35;
						bullet.hitHeight = 50;
						bullet.mode = 2;
					} else {
						pool.release(bullet);
					}
					bullet.frameCounter++;
				} else if (bullet.kind == 8) {
					if (bullet.frameCounter > 11) {
						bullet.hitWidth = 4;
						bullet.hitHeight = 4;
					} else if (bullet.frameCounter > 7) {
						bullet.hitWidth = 7;
						bullet.hitHeight = 7;
					} else if (bullet.frameCounter > 3) {
						bullet.hitWidth = 10;
						bullet.hitHeight = 10;
					}
				}
				// Kind 11 keeps positions in 8-bit fixed point and leaves when isOutOfBounds
				// reports it.
				if (bullet.kind == 11) {
					if (bullet.isOutOfBounds()) {
						pool.release(bullet);
					} else {
						bullet.posX += bullet.velX;
						bullet.posY += bullet.velY;
					}
				} else if (bullet.posY <= 320 && bullet.posX >= 0 && bullet.posX <= 240 && bullet.posY >= 0) {
					bullet.posX += bullet.speedScale * bullet.velX;
					bullet.posY += bullet.speedScale * bullet.velY;
				} else {
					pool.release(bullet);
				}
			}
		}
	}

	/**
	 * Takes an explosion effect from its pool and starts it at (x, y); drawPlay returns it when
	 * the animation is done.
	 */
	public final void spawnExplosion(int x, int y, int unused) {
		Bullet explosion = (Bullet) emyExplosionPool.acquire();
		explosion.spawn(x, y, 0, -1);
	}

	/**
	 * Draws enemies assembled from cached images rather than sprites. It also applies the beam
	 * hits of emitters 47 and 48 while drawing, so those hits are timed by paint.
	 */
	private void drawImageEnemies(ObjectPool pool, Graphics g) {
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Enemy enemy = (Enemy) items[i];
			if (enemy.active) {
				if (!enemy.isShooter()) {
					switch (enemy.getType()) {
					case 21:
					case 22:
					case 30:
					case 31:
						if (!enemy.destroyed) {
							// Planes turn toward the player while being drawn. The body is drawn
							// as two halves: the left as stored and the right mirrored (transform
							// 2), starting at posX.
							enemy.aimAt(player.posX - enemy.posX, player.posY - enemy.posY);
							// frameCounter % 2 switches between slots 88 and 89 every frame.
							g.drawImage(imageCache[88 + enemy.frameCounter % 2], enemy.posX - imageCache[88].getWidth(),
									enemy.posY - 12, 20);
							g.drawRegion(imageCache[88 + enemy.frameCounter % 2], 0, 0, imageCache[88].getWidth(),
									imageCache[88].getHeight(), 2, enemy.posX, enemy.posY - 12, 20);
							int badgeX = enemy.posX - imageCache[88].getWidth();
							int badgeY = enemy.posY - 12;
							// Directions 0 to 7 pick one of eight badge images, drawn at the
							// body's top-left corner.
							switch (enemy.direction) {
							case 0:
								g.drawImage(imageCache[101], badgeX, badgeY, 0);
								break;
							case 1:
								g.drawImage(imageCache[102], badgeX, badgeY, 0);
								break;
							case 2:
								g.drawImage(imageCache[171], badgeX, badgeY, 0);
								break;
							case 3:
								g.drawImage(imageCache[172], badgeX, badgeY, 0);
								break;
							case 4:
								g.drawImage(imageCache[173], badgeX, badgeY, 0);
								break;
							case 5:
								g.drawImage(imageCache[174], badgeX, badgeY, 0);
								break;
							case 6:
								g.drawImage(imageCache[175], badgeX, badgeY, 0);
								break;
							case 7:
								g.drawImage(imageCache[176], badgeX, badgeY, 0);
								break;
							default:
								break;
							}
							enemy.paintFlash(planeFlashImage, g, enemy.posX - planeFlashImage.getWidth(), enemy.posY - 12, 20);
							enemy.paintFlashMirrored(planeFlashImage, g, 0, 0, planeFlashImage.getWidth(), planeFlashImage.getHeight(),
									enemy.posX, enemy.posY - 12, 2, 20);
						}
						break;
					default:
						break;
					}
				} else {
					switch (enemy.getType()) {
					case 29:
						if (!enemy.destroyed) {
							// Type 29 is centred on its position using slot 87.
							g.drawImage(imageCache[87], enemy.posX - (imageCache[87].getWidth() >> 1),
									enemy.posY - (imageCache[87].getHeight() >> 1), 20);
							enemy.bounceCount++;
						}
						break;
					case 35:
						// Type 35 draws slot 95 centred plus a flipped copy through
						// DirectGraphics. Once destroyed, it only counts frames in bounceCount and
						// clears finalBossActive.
						if (!enemy.destroyed) {
							g.drawImage(imageCache[95], enemy.posX, enemy.posY, 3);
							directGraphics.drawImage(imageCache[95], enemy.posX,
									enemy.posY - (imageCache[95].getHeight() >> 1), 0, DirectGraphics.FLIP_HORIZONTAL);
							g.setClip(0, 0, 240, 320);
							break;
						}
						enemy.bounceCount++;
						finalBossActive = false;
						break;
					case 46:
						// Type 46 mirrors sideImage around posX like the planes, with
						// sideEffectImage as its flash.
						if (!enemy.destroyed) {
							g.drawImage(sideImage, enemy.posX - sideImage.getWidth(),
									enemy.posY - (sideImage.getHeight() >> 1), 20);
							g.drawRegion(sideImage, 0, 0, sideImage.getWidth(), sideImage.getHeight(), 2, enemy.posX,
									enemy.posY - (sideImage.getHeight() >> 1), 20);
							enemy.paintFlash(sideEffectImage, g, enemy.posX - sideEffectImage.getWidth(),
									enemy.posY - (sideEffectImage.getHeight() >> 1), 20);
							enemy.paintFlashMirrored(sideEffectImage, g, 0, 0, sideEffectImage.getWidth(),
									sideEffectImage.getHeight(), enemy.posX,
									enemy.posY - (sideEffectImage.getHeight() >> 1), 2, 20);
						}
						break;
					case 47:
						if (!enemy.destroyed) {
							// A linked type 47 (facing-left flag still set) draws the beam up to
							// its partner, whose enemyPool index it keeps in angle. An unlinked 47
							// beams to the right edge.
							if (enemy.isFacingLeft()) {
								// beam between this emitter and its linked partner
								Enemy partner = (Enemy) enemyPool.getItems()[enemy.getAngle()];
								// Tiles are 8 pixels apart: with the emitter at x 40 and its
								// partner at 200, they are drawn at 72, 80, ... 160, twelve tiles.
								// frameCounter / 4 % 2 alternates two tile images every four
								// frames.
								for (int x = enemy.posX + 32; x < partner.posX - 32; x += 8) {
									g.drawImage(imageCache[145 + enemy.frameCounter / 4 % 2], x, enemy.posY - 4, 0);
								}
								g.drawImage(imageCache[143 + enemy.frameCounter / 4 % 2], enemy.posX + 16, enemy.posY - 4, 0);
								drawMirrored(143 + enemy.frameCounter / 4 % 2, partner.posX - 32, enemy.posY - 4);
								// The player is hurt when strictly between the two emitters and
								// within hitHeight + 8 pixels vertically; invulnerability then
								// limits this to one hit per blink period.
								if (!invulnerable && player.posX < partner.posX && player.posX > enemy.posX
										&& distance(player.posY, enemy.posY) < player.hitHeight + 8) {
									player.health -= 3;
									onPlayerHit();
								}
							} else {
								for (int x = enemy.posX + 32; x < 242; x += 8) {
									g.drawImage(imageCache[145 + enemy.frameCounter / 4 % 2], x, enemy.posY - 4, 0);
								}
								g.drawImage(imageCache[143 + enemy.frameCounter / 4 % 2], enemy.posX + 16, enemy.posY - 4, 0);
								if (!invulnerable && player.posX > enemy.posX
										&& distance(player.posY, enemy.posY) < player.hitHeight + 8) {
									player.health -= 3;
									onPlayerHit();
								}
							}
							g.drawImage(imageCache[129 + enemy.frameCounter / 4 % 2], enemy.posX - 17, enemy.posY, 6);
						}
						break;
					case 48:
						if (!enemy.destroyed) {
							// Type 48 draws a beam only after losing its partner. It then beams
							// from the left edge to itself and hurts a player to its left.
							if (!enemy.isFacingLeft()) {
								for (int x = 0; x < enemy.posX - 32; x += 8) {
									g.drawImage(imageCache[145 + enemy.frameCounter / 4 % 2], x, enemy.posY - 4, 0);
								}
								drawMirrored(143 + enemy.frameCounter / 4 % 2, enemy.posX - 32, enemy.posY - 4);
								if (!invulnerable && player.posX < enemy.posX
										&& distance(player.posY, enemy.posY) < player.hitHeight + 8) {
									player.health -= 3;
									onPlayerHit();
								}
							}
							drawMirrored(129 + enemy.frameCounter / 4 % 2, enemy.posX - 17, enemy.posY);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Draws sprite-based enemies with their own render, then overlays per-type boss effects.
	 */
	private void drawSpriteEnemies(ObjectPool pool, Graphics g) {
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Enemy enemy = (Enemy) items[i];
			if (enemy.active) {
				enemy.render(g);
				switch (enemy.getType()) {
				case 35:
					if (enemy.isAttacking()) {
						// Attack effect frames are 23 pixels wide, alternate each frame, and are
						// drawn centred at posY + getAimY().
						g.drawRegion(bossEffectImages[0], enemy.frameCounter % 2 * 23, 0, 23, 23, 0, enemy.posX,
								enemy.posY + enemy.getAimY(), 3);
					}
					break;
				case 42:
					if (enemy.isAttacking()) {
						g.drawRegion(bossEffectImages[1], enemy.frameCounter % 2 * 23, 0, 23, 23, 0, enemy.posX,
								enemy.posY + enemy.getAimY(), 3);
					}
					if (enemy.isCharging()) {
						enemy.paintTrail(g, rayImages);
					}
					break;
				case 49:
					if (enemy.isFiring()) {
						// Types 49, 50 and 55 drive the two bossEffectSprites from offset tables.
						// Types 50 and 55 choose the table row by getAngle and also carry the wave
						// sprite 5 pixels left of their x.
						drawBossEffectSprites(g, enemy, Tables.midBossEffectOffsets, -21);
					}
					break;
				case 50:
				case 55:
					if (enemy.isFiring()) {
						drawBossEffectSprites(g, enemy, Tables.finalBossEffectOffsets[enemy.getAngle()],
								Tables.finalBossEffectYs[enemy.getAngle()]);
					}
					waveSprite.setX(enemy.posX - 5);
					waveSprite.setY(enemy.posY);
					waveSprite.update();
					waveSprite.draw(g);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Draws and times hit sparks. Shot sparks use 17-pixel frames from slot 61 and laser sparks
	 * use 19-pixel frames from laserHitImage, both cycling through 4 frames.
	 */
	private void drawHitSparks(ObjectPool pool, Graphics g) {
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Enemy enemy = (Enemy) items[i];
			if (enemy.active) {
				if (enemy.isHit()) {
					g.drawRegion(imageCache[61], 17 * (enemy.getSparkTimer() % 4), 0, 17, 17, 0, enemy.hitX, enemy.hitY,
							3);
				}
				if (enemy.isLaserHit()) {
					g.drawRegion(laserHitImage, 19 * (enemy.getSparkTimer() % 4), 0, 19, 17, 0, enemy.hitX, enemy.hitY,
							3);
				}
				if (enemy.isLaserHit() || enemy.isHit()) {
					enemy.setSparkTimer(enemy.getSparkTimer() + 1);
					// The timer runs 8 frames before both flags clear; for example, timer 5 shows
					// frame 1 (5 % 4).
					if (enemy.getSparkTimer() > 7) {
						enemy.setLaserHit(false);
						enemy.setHit(false);
						enemy.setSparkTimer(0);
					}
				}
			}
		}
	}

	/**
	 * Positions both effect sprites relative to a boss and restarts their animation;
	 * drawBossEffectSprites only repositions and advances them each frame.
	 */
	public final void placeBossEffects(Enemy boss, int[] offsets, int offsetY) {
		for (int i = 0; i < 2; ++i) {
			bossEffectSprites[i].setX(boss.posX + offsets[i]);
			bossEffectSprites[i].setY(boss.posY + offsetY);
			bossEffectSprites[i].setAnimation(0);
			bossEffectSprites[i].setLoopFrame(0);
		}
	}

	private void drawBossEffectSprites(Graphics g, Enemy boss, int[] offsets, int offsetY) {
		for (int i = 0; i < 2; ++i) {
			bossEffectSprites[i].setX(offsets[i] + boss.posX);
			bossEffectSprites[i].setY(offsetY + boss.posY);
			bossEffectSprites[i].update();
			bossEffectSprites[i].draw(g);
		}
	}

	/**
	 * Advances every active enemy of a pool. frameCounter wraps at 16, which the 4-frame image
	 * alternation divides evenly. A null pool, one the stage does not use, is skipped.
	 */
	private static void updateEnemies(ObjectPool pool) {
		if (pool == null) {
			return;
		}
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Enemy enemy = (Enemy) items[i];
			if (enemy.active) {
				enemy.frameCounter++;
				if (enemy.frameCounter >= 16) {
					enemy.frameCounter = 0;
				}
				enemy.update(pool);
				if (enemy.isFlashing() && !enemy.destroyed) {
					enemy.updateFlash();
				}
			}
		}
	}

	/**
	 * Moves active player shots by their velocity and returns them once above y 2, below 340, or
	 * more than half their width outside the screen sides.
	 */
	private static void updatePlayerShots(ObjectPool pool) {
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Bullet bullet = (Bullet) items[i];
			if (bullet.active) {
				if (bullet.posY >= 2 && bullet.posX >= -(bullet.hitWidth >> 1)
						&& bullet.posX <= 240 + (bullet.hitWidth >> 1) && bullet.posY <= 340) {
					bullet.posX += bullet.velX;
					bullet.posY += bullet.velY;
				} else {
					pool.release(bullet);
				}
			}
		}
	}

	/**
	 * Variant 4 is the mirrored twin of variant 3's side shot, drawn with transform 2.
	 */
	private void drawPlayerShot(Graphics g, int imageIndex, int variant, int x, int y) {
		if (variant == 4) {
			g.drawRegion(imageCache[imageIndex], 0, 0, imageCache[imageIndex].getWidth(),
					imageCache[imageIndex].getHeight(), 2, x, y, 20);
			return;
		}
		g.drawImage(imageCache[imageIndex], x, y, 20);
	}

	/**
	 * Absolute difference of a and b.
	 */
	private static int distance(int a, int b) {
		if (a >= b) {
			return a - b;
		}
		return b - a;
	}

	/**
	 * On return to the foreground during play, the game does not resume directly: the pause menu
	 * opens, starting at item 1 after a game over. Other states just restart the music.
	 */
	protected final void showNotify() {
		resetInputBits();
		try {
			switch (state) {
			case 3:
				if (gameOver) {
					menuIndex = 1;
				} else {
					menuIndex = 0;
				}
				menuStartIndex = menuIndex;
				openPauseMenu();
				break;
			default:
				if (soundState[1] == 1 && bgmPlayer != null) {
					bgmPlayer.start();
				}
				break;
			}
			paused = false;
		} catch (Exception e) {
			System.out.println("showNotify..error!!");
		}
	}

	/**
	 * Going to the background stops sound and sets paused, which halts frame processing in run().
	 */
	protected final void hideNotify() {
		resetInputBits();
		try {
			if (soundState[1] == 1 && bgmPlayer != null) {
				stopSoundEffects();
				bgmPlayer.stop();
			}
			paused = true;
		} catch (Exception e) {
			System.out.println("hideNotify exception!!!");
		}
	}

	/**
	 * Sets full-screen mode and the weapon levels, then starts the game thread. running must be
	 * set before the thread starts, or run() would exit at once.
	 */
	protected final void initGame() {
		setFullScreenMode(true);
		weaponLevels = new int[5];
		for (int i = 0; i < 5; ++i) {
			weaponLevels[i] = 0;
		}
		weaponLevels[0] = 3;
		weaponLevels[1] = 4;
		weaponLevels[2] = 5;
		for (int i = 3; i < 5; ++i) {
			weaponLevels[i] = 0;
		}
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Main menu input. Moves are ignored while the menu sprite plays, so each press steps one item
	 * and waits for its animation. Up wraps from 0 to 7 and down from 7 to 0.
	 */
	private void handleMenuInput() {
		if (hasPressed(8) || hasPressed(256)) {
			if (!menuSprite.isPlaying()) {
				menuIndex = --menuIndex < 0 ? 7 : menuIndex;
				menuSprite.setAnimation(1);
				menuSprite.setFrame(0);
				menuSprite.setLoopFrame(-1);
			}
			return;
		}
		if (hasPressed(16) || hasPressed(8192)) {
			if (!menuSprite.isPlaying()) {
				menuIndex = ++menuIndex > 7 ? 0 : menuIndex;
				menuSprite.setAnimation(0);
				menuSprite.setFrame(0);
				menuSprite.setLoopFrame(-1);
			}
			return;
		}
		// Selection uses bits 1, 4 or 2048. Every item except 5 (sound) parks menuOffsetX at -200
		// so the next panel slides in from the left.
		if ((hasPressed(1) || hasPressed(4) || hasPressed(2048)) && !menuSprite.isPlaying()) {
			if (menuIndex != 5) {
				menuOffsetX = -200;
			}
			switch (menuIndex) {
			case 0:
				// Item 0 starts the story scroll, which leads into loading stage 1.
				storyText = wrapText(smallTextFont,
						"\u5854\u897f\u4e9a906\u5e74\uff0c\u9b54\u65cf\u8fbe\u5230\u4e86\u9f0e\u76db\u65f6\u671f\uff0c\u5b83\u4eec\u4e0d\u6ee1\u8db3\u8eab\u5904\u4e16\u754c\u7684\u8fb9\u7f18\uff0c\u751f\u6d3b\u5728\u9634\u6697\u7684\u73af\u5883\u91cc\u3002\u7ec8\u4e8e\u9b54\u65cf\u53d1\u8d77\u4e86\u4e00\u573a\u4fb5\u7565\u6218\u4e89\uff0c\u8bd5\u56fe\u5360\u9886\u4eba\u7c7b\u7684\u9886\u571f\u3002\u4e9a\u65af\u7279\u738b\u56fd\u6d3e\u51fa\u6700\u4f18\u79c0\u7684\u7a7a\u519b\u4e0a\u5c09\u6770\u68ee\u72ec\u81ea\u524d\u5f80\u6218\u573a\uff0c\u5c06\u4fb5\u7565\u8005\u51fb\u9000\u5e76\u8d76\u51fa\u4e9a\u65af\u7279\u738b\u56fd\uff0c\u8fd8\u4eba\u4eec\u5e73\u9759\u7684\u751f\u6d3b\uff0c\u6062\u590d\u4e16\u754c\u548c\u5e73\uff01\u672c\u6e38\u620f\u8bb2\u8ff0\u4e86\u7a7a\u519b\u4e0a\u5c09\u6770\u68ee\u51fb\u9000\u4fb5\u7565\u8005\u7684\u6545\u4e8b\u3002",
						180);
				state = 17;
				return;
			case 1:
				// Item 1 resumes from the stage saved in RMSLEVEL and does nothing when no stage
				// is saved.
				if (loadIntSetting("RMSLEVEL") == 0) {
					return;
				}
				textScrollOffset = 0;
				stage = loadIntSetting("RMSLEVEL");
				stopMusic();
				nextLoadMode = 2;
				state = 10;
				storyText = null;
				return;
			case 2:
				openPortal();
				return;
			case 3:
				menuSlide = true;
				showCancelButton();
				state = 6;
				return;
			case 4:
				menuSlide = true;
				showCancelButton();
				state = 8;
				return;
			case 5:
				// Item 5 toggles sound: it stops music when turned off, and starts the title track
				// and prepares effect 0 when turned on.
				soundState[1] = (byte) (1 - soundState[1]);
				if (soundState[1] == 0) {
					stopMusic();
					return;
				}
				playMusic(0);
				try {
					if (soundState[1] == 1 && sfxPlayers[0] == null) {
						InputStream stream = getClass().getResourceAsStream("/" + menuSfxNames[0] + ".wav");
						sfxPlayers[0] = Manager.createPlayer(stream, "audio/x-wav");
					}
				} catch (Exception e) {
					System.out.println("load loadSoundEffect error!!!!!!");
				}
				return;
			case 6:
				menuSlide = true;
				showCancelButton();
				state = 7;
				return;
			case 7:
				menuSlide = true;
				showOkButton();
				showCancelButton();
				state = 20;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Slides a menu panel 15 pixels a frame: in until x 0, or out until -200. At -200 it returns
	 * to the main menu and restarts the idle sweep.
	 */
	private void updateTransition() {
		if (menuSlide) {
			if (menuOffsetX < 0) {
				menuOffsetX += 15;
				return;
			}
			menuOffsetX = 0;
			return;
		}
		if (menuOffsetX > -200) {
			menuOffsetX -= 15;
			return;
		}
		menuOffsetX = -200;
		state = 2;
		flashActive = false;
		menuBlinkTimer = 0;
		flashOffset = 0;
	}

	/**
	 * Chooses the panel position: centered uses the pause-menu place, state 8 adds the high-score
	 * frame, and otherwise the general menu place is used. All are 60 pixels down plus a table
	 * offset.
	 */
	private void drawMenuPanel(Graphics g, int width, int height, boolean centered) {
		if (centered) {
			drawTiledBackground(g, menuOffsetX + (-width + (129 - Tables.pauseMenuPanelPos[0])),
					60 + Tables.pauseMenuPanelPos[1], width, height);
			return;
		}
		if (state == 8) {
			g.drawImage(frameImages[0], menuOffsetX, 60, 20);
			drawTiledBackground(g, menuOffsetX + Tables.scorePanelPos[0], 60 + Tables.scorePanelPos[1], width, height);
			return;
		}
		drawTiledBackground(g, menuOffsetX + Tables.menuPanelPos[0], 60 + Tables.menuPanelPos[1], width, height);
	}

	/**
	 * Draws an outlined box filled with 50-pixel tiles clipped to it; width 170 and height 191
	 * give 4 columns by 4 rows. The clip is reset to the full 240 by 320 screen afterwards.
	 */
	private void drawTiledBackground(Graphics g, int x, int y, int width, int height) {
		int columns = width / 50 + 1;
		int rows = height / 50 + 1;
		g.setColor(4319231);
		g.drawRect(x, y, width, height);
		g.setClip(x, y, width, height);
		for (int col = 0; col < columns; ++col) {
			for (int row = 0; row < rows; ++row) {
				g.drawImage(frameImages[1], x + col * 50, y + row * 50, 20);
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Bit 2 starts closing a panel: the cancel label hides and the panel slides out.
	 */
	private void updatePanelInput() {
		if (hasPressed(2)) {
			hideCancelButton();
			menuSlide = false;
		}
	}

	/**
	 * Starts a PlatformLinkThread on its own thread, passing this canvas.
	 */
	private void openPortal() {
		PlatformLinkThread thread = new PlatformLinkThread(this);
		thread.start();
	}

	/**
	 * Opens the pause menu: music stops and the panel slides in from x 440.
	 */
	private void openPauseMenu() {
		menuSlide = true;
		stopMusic();
		menuOffsetX = 440;
		showOkButton();
		state = 13;
	}

	/**
	 * Game loop. Each pass takes a key snapshot, advances the current state, paints synchronously,
	 * and sleeps out the rest of a 70 ms frame. While paused, the inner loop does not run.
	 */
	public final void run() {
		while (running) {
			while (!paused) {
				// Once Midlet.started is set and Settings.busy is clear, the player of
				// Midlet.activeScreen is released. On the first such frame, sound is set from
				// Settings.soundOn, the interface load begins, and this canvas is made current.
				if (!Settings.busy && Midlet.started) {
					if (Midlet.activeScreen != null) {
						if (Midlet.activeScreen.player != null) {
							Midlet.activeScreen.player.deallocate();
							Midlet.activeScreen.player.close();
							Midlet.activeScreen.player = null;
						}
						Midlet.activeScreen = null;
					}
					if (!soundLoaded) {
						if (Settings.soundOn) {
							soundState[1] = 1;
							setLoadMode();
						} else {
							soundState[1] = 0;
							setLoadMode();
						}
						soundLoaded = true;
						Display.getDisplay(Midlet.instance).setCurrent(this);
					}
				}
				long frameStart = System.currentTimeMillis();
				// Key snapshot: pressedKeys and releasedKeys are this frame's edges, and heldKeys
				// adds new presses and drops releases. Pressing and releasing bit 8 within one
				// frame gives pressed 8, released 8, and held without 8.
				pressedKeys = pendingPressed;
				releasedKeys = pendingReleased;
				heldKeys = (pendingPressed | heldKeys) & ~pendingReleased;
				pendingPressed = 0;
				pendingReleased = 0;
				frameTick++;
				if (frameTick > 65536) {
					frameTick = 0;
				}
				switch (state) {
				// Main menu: slide in, then after 5 idle frames sweep the flash across the frame
				// image until it reaches the end.
				case 2:
					if (menuOffsetX < 0) {
						menuOffsetX += 15;
					} else {
						menuOffsetX = 0;
						menuBlinkTimer++;
						if (menuBlinkTimer == 5) {
							flashActive = true;
						}
					}
					if (flashActive) {
						flashOffset += 3;
						if (flashOffset >= frameImages[3].getWidth() - frameImages[4].getWidth()) {
							flashActive = false;
							menuBlinkTimer = 0;
							flashOffset = 0;
						}
					}
					handleMenuInput();
					break;
				// Play. The help overlay comes first, then the dialogue. Only when both are gone
				// does the game advance, in order: bomb, loss, pause, player and firing, movement,
				// spawning, bullets, damage, then clocks.
				case 3:
					if (!helpShown) {
						if (!dialogueActive) {
							// A bomb ends once bombTimer passes 33, which also ends its damage
							// phase.
							if (player.isBombing()) {
								player.setBombTimer(player.getBombTimer() + 1);
								if (player.getBombTimer() > 33) {
									player.setBombing(false);
									player.setBombActive(false);
								}
							} else {
								player.setBombTimer(0);
							}
							// After a death, wait for the result sprite to finish, then open the
							// pause menu without its resume item.
							if (gameOver) {
								if (!resultSprite.isPlaying()) {
									menuIndex = 1;
									menuStartIndex = menuIndex;
									openPauseMenu();
								}
								break;
							}
							// Bit 1 pauses the game.
							if (hasPressed(1)) {
								resetPlayerState();
								menuIndex = 0;
								menuStartIndex = menuIndex;
								openPauseMenu();
							}
							if (flyingOut) {
								scrollFlag = true;
								player.posY -= 10;
							} else {
								player.updateInput();
								if (shotPool.getUsedCount() > shotPool.getSize()) {
									System.out.println("makeDBullet..there is no used object!!!!!!!");
								} else if (!hasHeld(2048) && !laser.isCharging() && !laser.isFiring()
										&& !player.isBombing() && !player.destroyed && fireCooldown > 4
										&& state != 2) {
									fireCooldown = 0;
									// Shot levels 0 to 2 each fire one shot, stronger at each
									// level; level 3 adds two side shots as variants 3 and 4.
									switch (player.shotLevel) {
									case 0:
										((Bullet) shotPool.acquire()).launch(25, 46, 3, 0);
										break;
									case 1:
										((Bullet) shotPool.acquire()).launch(49, 53, 5, 1);
										break;
									case 2:
										((Bullet) shotPool.acquire()).launch(99, 55, 7, 2);
										break;
									case 3:
										((Bullet) shotPool.acquire()).launch(99, 55, 7, 2);
										((Bullet) shotPool.acquire()).launch(25, 43, 3, 3);
										((Bullet) shotPool.acquire()).launch(25, 43, 3, 4);
										break;
									default:
										break;
									}
								}
							}
							updatePlayerShots(shotPool);
							// The switch selects the pools of the current stage before the general
							// and boss pools are updated.
							switch (stage) {
							case 1:
								updateEnemies(planeEnemyPool);
								updateEnemies(attackPlanePool);
								break;
							case 2:
								updateEnemies(towerPool);
								updateEnemies(attackPlanePool);
								updateEnemies(firePlanePool);
								break;
							case 3:
								updateEnemies(batPlanePool);
								break;
							default:
								break;
							}
							updateEnemies(enemyPool);
							updateEnemies(midBossPool);
							updateEnemies(finalBossPool);
							// Spawning stops once the final boss is defeated.
							if (!bossDefeated) {
								// spawn every enemy scheduled for the current time
								while (enemySchedule[stage - 1][timeFrame] == spawnTime) {
									System.out.println("run function!!!!!!!!!!");
									System.out.println("t==" + timeFrame);
									System.out.println("_time==" + spawnTime);
									System.out.println("TIME_SHOW[" + (stage - 1) + "][" + timeFrame + "]==="
											+ enemySchedule[stage - 1][timeFrame]);
									System.out.println("call makeEnemy function!!!!!!!!");
									System.out.println("              ");
									// Each schedule entry counts as spawned, bosses included,
									// which feeds the kill percentage.
									enemiesSpawned++;
									spawn: {
										if (enemyPool.getUsedCount() > enemyPool.getSize()) {
											System.out.println("makeEnemy..there is no used object!!!!!!!");
										} else if (planeEnemyPool != null
												&& planeEnemyPool.getUsedCount() > planeEnemyPool.getSize()) {
											System.out.println("makeEnemy..there is no used  battlePlane object!!!!!!!!!");
										} else if (towerPool != null && towerPool.getUsedCount() > towerPool.getSize()) {
											System.out.println("makeEnemy..there is no used  tower object!!!!!!!!!");
										} else {
											// Column 3 of the move row is the enemy type; each
											// type passes its own fixed arguments to Enemy.spawn.
											switch (moveData[timeFrame][3]) {
											case 29:
												((Enemy) enemyPool.acquire()).spawn(moveData[timeFrame], 16, 8, 4, 1, 4,
														4000);
												break spawn;
											case 30:
												((Enemy) enemyPool.acquire()).spawn(moveData[timeFrame], 24, 25, 2, 9, 0,
														4370);
												break spawn;
											case 31:
												((Enemy) enemyPool.acquire()).spawn(moveData[timeFrame], 24, 25, 2, 12, 0,
														4700);
												break spawn;
											case 32:
											case 52:
											case 53:
												((Enemy) planeEnemyPool.acquire()).spawn(moveData[timeFrame], 67, 40, 3, 7,
														6, 4930);
												break spawn;
											case 33:
											case 54:
												((Enemy) attackPlanePool.acquire()).spawn(moveData[timeFrame], 25, 24, 4,
														7, 6, 4240);
												break spawn;
											case 34: {
												Enemy boss = (Enemy) midBossPool.acquire();
												// Bosses are switched to boss mode, revived and
												// flagged active, which stops the map scroll and
												// enables the checkpoint rewind.
												boss.spawn(moveData[timeFrame], 20, 18, 2, 400, 7, 40000);
												boss.setBossMode(true);
												boss.revive(true);
												midBossActive = true;
												break spawn;
											}
											case 35: {
												Enemy boss = (Enemy) finalBossPool.acquire();
												boss.spawn(moveData[timeFrame], 39, 15, 5, 460, 7, 85000);
												playMusic(2);
												boss.setBossMode(true);
												boss.revive(true);
												finalBossActive = true;
												boss.fireCounter = 0;
												break spawn;
											}
											case 37:
											case 59: {
												Enemy tower = (Enemy) towerPool.acquire();
												tower.spawn(moveData[timeFrame], 10, 21, 0, 15, 0, 5350);
												tower.variant = 0;
												tower.fireCounter = 0;
												break spawn;
											}
											case 38: {
												Enemy firePlane = (Enemy) firePlanePool.acquire();
												firePlane.spawn(moveData[timeFrame], 11, 16, 3, 15, 0, 5700);
												firePlane.fireCounter = 0;
												break spawn;
											}
											case 39:
												((Enemy) attackPlanePool.acquire()).spawn(moveData[timeFrame], 25, 25, 4,
														15, 6, 5930);
												break spawn;
											case 41: {
												Enemy boss = (Enemy) midBossPool.acquire();
												boss.spawn(moveData[timeFrame], 35, 27, 2, 600, 0, 57000);
												boss.setBossMode(true);
												boss.revive(true);
												midBossActive = true;
												if (gameOver) {
													break;
												}
												break spawn;
											}
											// Type 42 leaves only the switch, so it runs the
											// statements after it, which spawn the final boss with
											// their own settings.
											case 42:
												break;
											case 44: {
												Enemy batPlane = (Enemy) batPlanePool.acquire();
												batPlane.spawn(moveData[timeFrame], 17, 17, 2, 15, 5, 6350);
												batPlane.fireCounter = 2;
												batPlane.variant = 0;
												break spawn;
											}
											case 46: {
												Enemy turret = (Enemy) enemyPool.acquire();
												turret.spawn(moveData[timeFrame], 10, 10, 4, 10, 6, 6390);
												// damageEnemy refuses damage to type 46 while its
												// fireCounter is above 0.
												turret.fireCounter = 0;
												break spawn;
											}
											case 47: {
												Enemy emitter = (Enemy) enemyPool.acquire();
												emitter.spawn(moveData[timeFrame], 11, 11, 2, 10, 3, 6240);
												// Remembers where this emitter landed, so the
												// following type 48 can link to it.
												emitterIndex = enemyPool.getLastIndex();
												emitter.setFacingLeft(true);
												break spawn;
											}
											case 48: {
												// link this emitter with the one spawned by type 47
												Enemy emitter = (Enemy) enemyPool.acquire();
												emitter.spawn(moveData[timeFrame], 11, 11, 2, 10, 3, 6240);
												// The two emitters hold each other's enemyPool index
												// through setAngle; the beam drawing and damageEnemy
												// read it back with getAngle.
												emitter.setAngle(emitterIndex);
												((Enemy) enemyPool.getItems()[emitterIndex]).setAngle(enemyPool.getLastIndex());
												emitter.setFacingLeft(true);
												break spawn;
											}
											case 49: {
												Enemy boss = (Enemy) midBossPool.acquire();
												boss.spawn(moveData[timeFrame], 20, 20, 3, 370, 11, 67000);
												boss.setBossMode(true);
												boss.revive(true);
												midBossActive = true;
												boss.pathIndex = 0;
												boss.variant = 0;
												break spawn;
											}
											case 50: {
												// Type 50 reuses the boss already in the final boss
												// pool, changing its type and step rather than
												// spawning a new one.
												Enemy boss = (Enemy) finalBossPool.findInUse();
												boss.setType((byte) 50);
												boss.setHitTimer(timeFrame);
												boss.setStep(2);
												boss.resetStepTimer(0);
												finalBossActive = true;
												break spawn;
											}
											case 55: {
												Enemy boss = (Enemy) finalBossPool.acquire();
												boss.spawn(moveData[timeFrame], 18, 23, 2, 650, 12, 150000);
												playMusic(2);
												boss.setBossMode(true);
												boss.revive(true);
												// Type 55 sets lastBossArriving rather than
												// finalBossActive.
												lastBossArriving = true;
												boss.fireCounter = 0;
												break spawn;
											}
											default:
												break spawn;
											}
											Enemy finalBoss = (Enemy) finalBossPool.acquire();
											finalBoss.spawn(moveData[timeFrame], 39, 24, 4, 720, 10, 100000);
											finalBoss.setBossMode(true);
											finalBoss.revive(true);
											playMusic(2);
											finalBoss.fireCounter = 0;
											finalBossActive = true;
											finalBoss.setFacingLeft(false);
											finalBoss.setDiving(false);
										}
									}
									// The cursor advances after every entry, including one whose
									// pool was full, so all entries sharing a time spawn in this
									// frame.
									timeFrame++;
								}
							}
							updateEnemyBullets(enemyBulletPool);
							advancePowerups(pickupPool);
							// Damage has three exclusive modes per frame: a firing laser, else an
							// active bomb, else ordinary shots. Shots in flight do nothing while
							// the laser or bomb is working.
							if (laser.isFiring()) {
								switch (stage) {
								case 1:
									applyLaser(planeEnemyPool);
									applyLaser(attackPlanePool);
									break;
								case 2:
									applyLaser(towerPool);
									applyLaser(attackPlanePool);
									applyLaser(firePlanePool);
									break;
								case 3:
									applyLaser(batPlanePool);
									break;
								default:
									break;
								}
								applyLaserByBox(enemyPool);
								applyLaser(midBossPool);
								applyLaser(finalBossPool);
								clearBulletsInLaser(enemyBulletPool);
							} else if (player.isBombActive()) {
								switch (stage) {
								case 1:
									applyBomb(planeEnemyPool);
									applyBomb(attackPlanePool);
									break;
								case 2:
									applyBomb(towerPool);
									applyBomb(attackPlanePool);
									applyBomb(firePlanePool);
									break;
								case 3:
									applyBomb(batPlanePool);
									break;
								default:
									break;
								}
								applyBomb(enemyPool);
								applyBomb(midBossPool);
								applyBomb(finalBossPool);
								clearBullets(enemyBulletPool);
							} else {
								switch (stage) {
								case 1:
									checkBulletHits(planeEnemyPool);
									checkBulletHits(attackPlanePool);
									break;
								case 2:
									checkBulletHits(towerPool);
									checkBulletHits(attackPlanePool);
									checkBulletHits(firePlanePool);
									break;
								case 3:
									checkBulletHits(batPlanePool);
									break;
								default:
									break;
								}
								checkBulletHitsByBox(enemyPool);
								checkBulletHits(midBossPool);
								checkBulletHits(finalBossPool);
							}
							updateBossExplosions(midBossPool);
							updateBossExplosions(finalBossPool);
							updatePlayerHits();
							collectItems();
							// mapScrolled is recomputed each frame, and only the scrolling branch
							// sets it.
							mapScrolled = false;
							if (midBossActive) {
								// For example, on stage 2 with the mid boss alive and spawnTime
								// past 1052, the clock goes back to 1040 and the cursor to 55.
								if (spawnTime > checkpointTimes[stage - 1]) {
									spawnTime = checkpointTicks[stage - 1];
									timeFrame = checkpointIndexes[stage - 1];
								}
							} else if (finalBossActive) {
								if (spawnTime > bossTimeLimits[stage - 1]) {
									spawnTime = bossTimeResets[stage - 1];
									timeFrame = bossIndexResets[stage - 1];
								}
							} else if (!bossDefeated) {
								// Without a boss, the map scrolls one pixel per frame.
								tickCounter++;
								viewOffset--;
								TileMap.updateView(0, viewOffset);
								mapScrolled = true;
							} else {
								// After the final boss: fly out once victoryTimer passes 150. Past
								// 175, free the map, restore the menu assets, and go to the ending
								// text on stage 3 or the result screen otherwise.
								victoryTimer++;
								if (victoryTimer > 150) {
									flyingOut = true;
									laser.reset();
								}
								if (victoryTimer > 175) {
									flyingOut = false;
									// -1 becomes 0 at the increment below, which is the value
									// state 4 computes scores on.
									spawnTime = -1;
									resultStep = 0;
									TileMap.release();
									initMenuResources();
									menuBackground = ImageLoader.loadImage("/menuBackGround.png");
									if (stage == 3) {
										isFinalStage = true;
										state = 18;
										endingText = wrapText(plainFont,
												"\u7a7a\u519b\u4e0a\u5c09\u83b7\u5f97\u4e86\u6700\u7ec8\u7684\u80dc\u5229\uff0c\u5c06\u4fb5\u7565\u8005\u6210\u529f\u7684\u51fb\u9000\uff01\u4e16\u754c\u53c8\u6062\u590d\u4e86\u5f80\u65e5\u7684\u548c\u5e73\uff0c\u4eba\u6c11\u662f\u6c38\u8fdc\u4e0d\u53ef\u6218\u80dc\u7684\uff01",
												180);
									} else {
										state = 4;
										showOkButton();
										stopMusic();
									}
								}
							}
							spawnTime++;
							if (scrollFlag) {
								damageCounter++;
							}
							fireCooldown++;
							break;
						}
						// When the dialogue sprite is idle, it is restarted on the first line's
						// animation and typing begins.
						if (!dialogueSprite.isPlaying()) {
							dialogueSprite.setAnimation(ConfigTable.patterns[stage - 1][1]);
							dialogueSprite.setLoopFrame(0);
							dialogueTyping = true;
						}
						if (dialogueTyping) {
							int lineLength = TextTable.dialogueLines[stage - 1][dialogueIndex].length();
							// One more character per frame, capped at the line length.
							dialogueCharIndex = ++dialogueCharIndex < lineLength ? dialogueCharIndex : lineLength;
							if (!hasPressed(1) && !hasPressed(4) && !hasPressed(2048)) {
								break;
							}
							// A select press first completes the line; a second press moves to the
							// next line. patterns[stage - 1][0] is the line count and entry i + 1
							// the animation for line i.
							if (dialogueCharIndex != lineLength) {
								dialogueCharIndex = lineLength;
								break;
							}
							dialogueIndex++;
							if (dialogueIndex < ConfigTable.patterns[stage - 1][0]) {
								dialogueCharIndex = 0;
								dialogueSprite.setAnimation(ConfigTable.patterns[stage - 1][dialogueIndex + 1]);
								dialogueSprite.setLoopFrame(0);
								break;
							}
							dialogueIndex = 0;
							dialogueCharIndex = 0;
							dialogueTyping = false;
							dialogueActive = false;
						}
						break;
					}
					// A select press dismisses the help overlay and frees its images; play starts
					// on the next frame.
					if (!hasPressed(2048) && !hasPressed(4) && !hasPressed(1)) {
						break;
					}
					helpShown = false;
					helpInfoImage = null;
					titleImages[2] = null;
					break;
				case 4:
					stopMusic();
					if (spawnTime == 0) {
						// Computed once. For example, 40 kills of 50 spawned give 80 percent,
						// worth 80 * 100 * stage, and health 9 adds (9 + 1) * 200 * stage. On
						// stage 2 that adds 16000 + 4000 to the play score, capped at 9999999.
						accuracyPercent = enemiesKilled * 100 / enemiesSpawned;
						killScore = accuracyPercent * 100 * stage;
						healthScore = (player.health + 1) * 200 * stage;
						totalScoreBase = player.score;
						player.score = totalScoreBase + killScore + healthScore;
						if (player.score > 9999999) {
							player.score = 9999999;
						}
						// Starting at 7 makes the first line appear on this frame.
						resultPhase = 7;
						// Stages 1 and 2 are unloaded now, which also advances stage; stage 3 only
						// records previousStage.
						if (stage != 3) {
							unloadStage();
							insertScore();
							saveScores();
						} else {
							previousStage = stage;
							insertScore();
							saveScores();
						}
					}
					if (hasPressed(1)) {
						resultStep = 11;
						RecordStore store = null;
						ByteArrayOutputStream stream = null;
						try {
							// Saves stage to record 1 of RMSLEVEL. For stages 1 and 2 this is
							// already the next stage, which the main menu's continue item loads.
							store = RecordStore.openRecordStore("RMSLEVEL", true);
							stream = new ByteArrayOutputStream();
							new DataOutputStream(stream).writeInt(stage);
							byte[] data = stream.toByteArray();
							if (store.getNumRecords() == 0) {
								store.addRecord(data, 0, data.length);
							} else {
								store.setRecord(1, data, 0, data.length);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (store != null) {
								try {
									store.closeRecordStore();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// After the final stage, loading mode 3 returns to the menu; other stages
						// load the next one with mode 2.
						if (isFinalStage) {
							menuIndex = 0;
							nextLoadMode = 3;
							returnState = 10;
						} else {
							nextLoadMode = 2;
							returnState = 10;
						}
						hideOkButton();
					}
					// Leaves once the OK label has finished hiding after the press above.
					if (!okShown && !okButtonSprite.isPlaying()) {
						state = returnState;
						initPlayer();
						spawnTime = -1;
					}
					if (resultPhase > 2) {
						resultStep++;
						resultPhase = 0;
					}
					resultPhase++;
					spawnTime++;
					break;
				case 6:
				case 7:
				case 8:
					updateTransition();
					updatePanelInput();
					break;
				// Loading: loadPhase counts frames and the chosen loader works on its phase
				// values; phases 7, 14, ... 91 add the 13 bar cells.
				case 10:
					loadPhase++;
					System.out.println("loadCount==" + loadPhase);
					if (loadPhase % 7 == 0 && loadPhase < 97) {
						loadProgress++;
					}
					// After the loader reports completion, the screen lingers 11 frames, then
					// starts the music for the destination and resets the loader state.
					if (loadFinished) {
						loadFinishTimer++;
						if (loadFinishTimer > 10) {
							switch (nextLoadMode) {
							case 1:
							case 3:
								playMusic(0);
								break;
							case 2:
								playMusic(1);
								break;
							default:
								break;
							}
							loadingSprite.setAnimation(0);
							loadingSprite.setLoopFrame(0);
							nextLoadMode = 0;
							loadProgress = 0;
							loadPhase = 0;
							state = returnState;
							loadFinishTimer = 0;
							loadFinished = false;
						}
					}
					System.out.println("frameCount==" + loadProgress);
					switch (nextLoadMode) {
					case 1:
						loadInterfaceResources();
						break;
					case 2:
						loadStageResources();
						break;
					case 3:
						unloadToMenu();
						break;
					default:
						break;
					}
					break;
				case 11:
					updateTitle();
					break;
				// Pause menu: slides in to 111, or out to 240, where the selected action runs and
				// the panel parks at 440.
				case 13:
					if (menuSlide) {
						if (menuOffsetX > 111) {
							menuOffsetX -= 15;
						} else {
							menuOffsetX = 111;
						}
					} else if (menuOffsetX < 240) {
						menuOffsetX += 15;
					} else {
						menuOffsetX = 440;
						switch (menuIndex) {
						case 0:
							playMusic(1);
							state = 3;
							break;
						// Restart: empties every pool, recentres the camera, rewinds the clock and
						// schedule, and resets the player.
						case 1:
							resetPlayerState();
							timeFrame = 0;
							spawnTime = 0;
							TileMap.centerCamera();
							switch (stage) {
							case 1:
								planeEnemyPool.releaseAll();
								attackPlanePool.releaseAll();
								break;
							case 2:
								towerPool.releaseAll();
								attackPlanePool.releaseAll();
								firePlanePool.releaseAll();
								break;
							case 3:
								batPlanePool.releaseAll();
								break;
							default:
								break;
							}
							enemyPool.releaseAll();
							midBossPool.releaseAll();
							finalBossPool.releaseAll();
							shotPool.releaseAll();
							enemyBulletPool.releaseAll();
							pickupPool.releaseAll();
							emyExplosionPool.releaseAll();
							player.reset();
							initPlayer();
							gameOver = false;
							midBossActive = false;
							finalBossActive = false;
							playMusic(1);
							state = 3;
							break;
						case 2:
							menuOffsetX = -200;
							menuSlide = true;
							showCancelButton();
							state = 14;
							break;
						case 4:
							menuOffsetX = -200;
							menuSlide = true;
							showCancelButton();
							state = 15;
							break;
						// Item 5 asks for confirmation in state 110 before returning to the main
						// menu.
						case 5:
							menuIndex = 0;
							resetPlayerState();
							nextLoadMode = 3;
							state = 110;
							break;
						default:
							break;
						}
					}
					// Navigation over items 0 to 5. After a game over, item 0 is skipped, so up
					// wraps from 1 to 5 and down from 5 to 1.
					if (hasPressed(8) || hasPressed(256)) {
						if (gameOver) {
							menuIndex = --menuIndex <= 0 ? 5 : menuIndex;
						} else {
							menuIndex = --menuIndex < 0 ? 5 : menuIndex;
						}
					} else if (hasPressed(16) || hasPressed(8192)) {
						if (gameOver) {
							menuIndex = ++menuIndex > 5 ? 1 : menuIndex;
						} else {
							menuIndex = ++menuIndex > 5 ? 0 : menuIndex;
						}
					} else if (hasPressed(1) || hasPressed(4) || hasPressed(2048)) {
						// Item 3 toggles sound in place; any other item starts the slide-out that
						// triggers its action.
						if (menuIndex == 3) {
							soundState[1] = (byte) (1 - soundState[1]);
							if (soundState[1] == 0) {
								stopMusic();
							}
						} else {
							menuSlide = false;
							hideOkButton();
						}
					}
					break;
				// Help or about over the paused game: slide in, and after sliding out, return to
				// the pause menu.
				case 14:
				case 15:
					if (menuSlide) {
						if (menuOffsetX < 0) {
							menuOffsetX += 15;
						} else {
							menuOffsetX = 0;
						}
					} else if (menuOffsetX > -200) {
						menuOffsetX -= 15;
					} else {
						menuOffsetX = 440;
						showOkButton();
						menuSlide = true;
						state = 13;
					}
					updatePanelInput();
					break;
				// Sound choice: bit 1 turns sound on and bit 2 turns it off; either starts the
				// interface load.
				case 16:
					if (hasPressed(1)) {
						soundState[1] = 1;
						setLoadMode();
						break;
					}
					if (hasPressed(2)) {
						soundState[1] = 0;
						setLoadMode();
					}
					break;
				case 17:
					// Scrolls 2 pixels a frame until the point below the last line rises to y 60.
					// Ten lines end when 280 - offset + 250 <= 60, at offset 470. A select press
					// skips.
					textScrollOffset += 2;
					if (280 - textScrollOffset + storyText.length * 25 <= 60) {
						endStory();
					}
					if (hasPressed(1) || hasPressed(4) || hasPressed(2048)) {
						endStory();
					}
					break;
				case 18:
					textScrollOffset += 2;
					if (280 - textScrollOffset + endingText.length * 25 <= 60) {
						endEnding();
					}
					if (hasPressed(1) || hasPressed(4) || hasPressed(2048)) {
						endEnding();
					}
					break;
				case 19:
					// Ending pictures: the index moves to the second image when frameTick is 40,
					// and the state moves to 16 after 80.
					if (frameTick == 40) {
						endingImageIndex++;
						break;
					}
					if (frameTick > 80) {
						endingImages[0] = null;
						endingImages[1] = null;
						state = 16;
						endingImageIndex = 0;
					}
					break;
				// Exit confirmation: bit 1 saves scores and shows the logo screen, and bit 2
				// closes the panel.
				case 20:
					updateTransition();
					if (hasPressed(1)) {
						stopMusic();
						saveScores();
						logoImage = ImageLoader.loadImage("/logo/last.png");
						state = 21;
						break;
					}
					if (hasPressed(2)) {
						hideCancelButton();
						hideOkButton();
						menuSlide = false;
					}
					break;
				case 21:
					// Logo screen: bit 1 opens the platform link and bit 2 quits.
					if (hasPressed(1)) {
						openPortal();
						break;
					}
					if (hasPressed(2)) {
						Midlet.quitApp();
					}
					break;
				default:
					break;
				}
				// serviceRepaints makes paint run before the frame's sleep, so paint sees the same
				// key snapshot; state 110 reads its keys there.
				repaint();
				serviceRepaints();
				// Sleeps whatever remains of 70 ms; a slower frame does not sleep.
				int elapsed = (int) (System.currentTimeMillis() - frameStart);
				try {
					if (elapsed < 70) {
						Thread.sleep(70 - elapsed);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Laser against the general pool's hit boxes. The beam is a column of 15 by 14 segments above
	 * the player: segment s starts at posY - 23 - 14 * s, so segment 2 covers posY - 51 to posY -
	 * 37. Each enemy takes 2 health once per frame.
	 */
	private void applyLaserByBox(ObjectPool pool) {
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Enemy enemy = (Enemy) items[i];
			if (enemy.active && !enemy.destroyed && player.active) {
				for (int segment = 0; segment <= laser.getSegments(); ++segment) {
					if (TrigTable.rectsIntersect(player.posX, player.posY - 23 - segment * 14, 15, 14, enemy.posX,
							enemy.posY, enemy.hitWidth, enemy.hitHeight)) {
						enemy.health -= 2;
						enemy.setHit(true);
						enemy.setLaserHit(true);
						enemy.hitX = player.getCenterX();
						enemy.hitY = enemy.posY;
						damageEnemy(pool, enemy, 2);
						break;
					}
				}
			}
		}
	}

	/**
	 * Laser against marker-based enemies. Each hit marker touching a segment costs 2 health, and a
	 * surviving enemy gets a laser spark at the player's centre x and the marker's bottom edge.
	 */
	private void applyLaser(ObjectPool pool) {
		boolean hitFound = false;
		if (pool == null) {
			return;
		}
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Enemy enemy = (Enemy) items[i];
			if (enemy.active && !enemy.destroyed && player.active && !enemy.isInvulnerable()) {
				for (int segment = 0; segment <= laser.getSegments(); ++segment) {
					int markerCount = enemy.countMarkers();
					for (int k = 0; k < markerCount; ++k) {
						int[] marker = enemy.getMarker(k);
						marker[0] += enemy.posX;
						marker[1] += enemy.posY;
						if (TrigTable.rectsIntersect(player.posX, player.posY - 23 - segment * 14, 15, 14, marker[0],
								marker[1], marker[2], marker[3])) {
							enemy.health -= 2;
							damageEnemy(pool, enemy, 2);
							if (!enemy.destroyed) {
								enemy.setHit(true);
								enemy.setLaserHit(true);
								enemy.hitX = player.getCenterX();
								enemy.hitY = marker[1] + marker[3];
								enemy.setStep(1);
							}
							hitFound = true;
						}
					}
					if (hitFound) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns any enemy bullet touching a laser segment to its pool.
	 */
	private void clearBulletsInLaser(ObjectPool pool) {
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Bullet bullet = (Bullet) items[i];
			if (bullet.active && player.active) {
				for (int segment = 0; segment <= laser.getSegments(); ++segment) {
					if (TrigTable.rectsIntersect(player.posX, player.posY - 23 - segment * 14, 15, 14, bullet.posX,
							bullet.posY, bullet.hitWidth, bullet.hitHeight)) {
						pool.release(bullet);
					}
				}
			}
		}
	}

	/**
	 * Each frame of an active bomb takes 3 health from every live, damageable enemy in the pool.
	 */
	private void applyBomb(ObjectPool pool) {
		if (pool == null) {
			return;
		}
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Enemy enemy = (Enemy) items[i];
			if (enemy.active && !enemy.destroyed && player.active && !enemy.isInvulnerable()) {
				enemy.health -= 3;
				damageEnemy(pool, enemy, 1);
			}
		}
	}

	/**
	 * The bomb clears every active enemy bullet.
	 */
	private void clearBullets(ObjectPool pool) {
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Bullet bullet = (Bullet) items[i];
			if (bullet.active && player.active) {
				pool.release(bullet);
			}
		}
	}

	/**
	 * Finishes a boss. Mid bosses move the schedule past their section (type 34 jumps to entry 73
	 * at time 1000) and return to their pool. Final boss types set bossDefeated and start
	 * animation 1 of the result sprite. The screen flash ends in every case.
	 */
	public final void onEnemyKilled(Enemy enemy) {
		switch (enemy.getType()) {
		case 34:
			timeFrame = 73;
			spawnTime = 1000;
			midBossActive = false;
			enemy.setBossMode(false);
			enemy.revive(true);
			midBossPool.release(enemy);
			break;
		case 35:
		case 42:
		case 50:
			finalBossActive = false;
			bossDefeated = true;
			resultSprite.setAnimation(1);
			resultSprite.setLoopFrame(-1);
			enemy.setBossMode(false);
			enemy.revive(true);
			finalBossPool.release(enemy);
			break;
		case 41:
			timeFrame = 68;
			spawnTime = 1082;
			midBossActive = false;
			enemy.setBossMode(false);
			enemy.revive(true);
			midBossPool.release(enemy);
			break;
		case 49:
			timeFrame = 102;
			spawnTime = 1200;
			midBossActive = false;
			enemy.setBossMode(false);
			enemy.revive(true);
			midBossPool.release(enemy);
			break;
		default:
			break;
		}
		screenFlash = false;
	}

	/**
	 * Settles damage the caller has already subtracted; damage is that amount, used to undo it for
	 * a shielded type 46.
	 */
	private void damageEnemy(ObjectPool pool, Enemy enemy, int damage) {
		// a shielded type 46 enemy takes no damage
		if (enemy.getType() == 46 && enemy.fireCounter > 0) {
			enemy.health += damage;
			return;
		}
		// With the player dead, enemies stop dying, though their health stays reduced.
		if (player.destroyed) {
			return;
		}
		// A kill counts for the result screen and adds the enemy's points while the player is
		// active.
		if (enemy.health <= 0) {
			enemiesKilled++;
			if (player.active) {
				player.score += enemy.points;
			}
			enemy.destroyed = true;
			switch (enemy.getType()) {
			case 34:
			case 35:
			case 41:
			case 42:
			case 49:
			case 50:
				// Bosses explode in place with a screen flash instead of being released. Final
				// bosses also start the win music and set loadPending, which stops further player
				// damage.
				if (enemy.getType() == 35 || enemy.getType() == 42 || enemy.getType() == 50) {
					playMusic(3);
				}
				enemy.setAngle(0);
				enemy.explode(30);
				screenFlash = true;
				if (enemy.getType() != 35 && enemy.getType() != 42 && enemy.getType() != 50) {
					break;
				}
				loadPending = true;
				break;
			case 37:
				// Type 37 is not released; instead it calls the four-argument spawn at its own
				// position.
				enemy.spawn(enemy.posX, enemy.posY, 4, -1);
				break;
			case 47:
			case 48:
				// Killing one linked emitter unlinks the survivor, which then draws its own beam
				// to the screen edge. The killed emitter falls through to the normal release.
				if (enemy.isFacingLeft()) {
					((Enemy) pool.getItems()[enemy.getAngle()]).setFacingLeft(false);
				}
			default:
				// Ordinary enemies go back to the pool with an explosion at their position.
				pool.release(enemy);
				spawnExplosion(enemy.posX, enemy.posY, -1);
				enemy.resetState();
				break;
			}
			// Enemies with a drop type leave pickups.
			if (enemy.getDropType() > 0) {
				enemy.dropItems();
			}
		}
	}

	/**
	 * Moves pickups; one that has bounced 7 times is switched off.
	 */
	private static void advancePowerups(ObjectPool pool) {
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			BouncingActor item = (BouncingActor) items[i];
			if (item.active) {
				item.updatePosition();
				if (item.bounceCount >= 7) {
					item.active = false;
					continue;
				}
				item.posX += item.velX;
				item.posY += item.velY;
			}
		}
	}

	/**
	 * All damage to the player in one pass: enemy bullets, the final boss's charge trail, and
	 * contact with enemies, where contact hurts both sides.
	 */
	private void updatePlayerHits() {
		Object[] bullets = enemyBulletPool.getItems();
		for (int i = 0; i < bullets.length; ++i) {
			Bullet bullet = (Bullet) bullets[i];
			if (bullet.active && player.active) {
				int markerCount = player.countMarkers();
				for (int k = 0; k < markerCount; ++k) {
					int[] marker = player.getMarker(k);
					marker[0] += player.posX;
					marker[1] += player.posY;
					int bulletX;
					int bulletY;
					// type 11 bullets use 8-bit fixed point coordinates
					if (bullet.kind == 11) {
						// For example, a kind 11 bullet at 30720 is at pixel 120.
						bulletX = bullet.posX >> 8;
						bulletY = bullet.posY >> 8;
					} else {
						bulletX = bullet.posX;
						bulletY = bullet.posY;
					}
					if (TrigTable.rectsIntersect(bulletX, bulletY, bullet.hitWidth, bullet.hitHeight, marker[0], marker[1],
							marker[2], marker[3])) {
						// A kind 4 bullet is flagged destroyed before it goes back to the pool.
						if (bullet.kind == 4) {
							bullet.destroyed = true;
						}
						enemyBulletPool.release(bullet);
						if (!invulnerable) {
							player.health -= bullet.damage;
							onPlayerHit();
						}
						break;
					}
				}
			}
		}
		// A charging final boss is a column of 10 by 8 boxes below its position; segment 3 spans
		// posY + 24 to posY + 32.
		Object[] bosses = finalBossPool.getItems();
		for (int i = 0; i < bosses.length; ++i) {
			Enemy boss = (Enemy) bosses[i];
			if (boss.active && player.active && boss.isCharging()) {
				for (int segment = 0; segment < boss.getTrailLength(); ++segment) {
					int[] marker = player.getMarker(0);
					marker[0] += player.posX;
					marker[1] += player.posY;
					if (TrigTable.rectsIntersect(boss.posX - 5, boss.posY + (segment << 3), 10, 8, marker[0], marker[1],
							marker[2], marker[3])) {
						if (!invulnerable) {
							player.health -= boss.damage;
							onPlayerHit();
						}
						break;
					}
				}
			}
		}
		// Contact counts only for enemies marked as shooters; towers on stage 2 are not tested.
		switch (stage) {
		case 1:
			hitPlayerAgainst(planeEnemyPool);
			hitPlayerAgainst(attackPlanePool);
			break;
		case 2:
			hitPlayerAgainst(attackPlanePool);
			hitPlayerAgainst(firePlanePool);
			break;
		case 3:
			hitPlayerAgainst(batPlanePool);
			break;
		default:
			break;
		}
		Object[] enemies = enemyPool.getItems();
		for (int i = 0; i < enemies.length; ++i) {
			Enemy enemy = (Enemy) enemies[i];
			if (enemy.active && player.active && !enemy.isInvulnerable() && enemy.isShooter()) {
				int[] marker = player.getMarker(0);
				marker[0] += player.posX;
				marker[1] += player.posY;
				if (TrigTable.rectsIntersect(enemy.posX, enemy.posY, enemy.hitWidth, enemy.hitHeight, marker[0], marker[1],
						marker[2], marker[3]) && !enemy.destroyed) {
					int ramDamage = player.damage;
					enemy.health -= ramDamage;
					damageEnemy(enemyPool, enemy, ramDamage);
					if (!invulnerable) {
						player.health -= enemy.damage;
						onPlayerHit();
					}
				}
			}
		}
	}

	/**
	 * Contact test between the first markers of player and enemy. The enemy loses player.damage,
	 * and the player loses the enemy's damage unless invulnerable.
	 */
	private void hitPlayerAgainst(ObjectPool pool) {
		Object[] items = pool.getItems();
		for (int i = 0; i < items.length; ++i) {
			Enemy enemy = (Enemy) items[i];
			if (enemy.active && player.active && !enemy.isInvulnerable() && enemy.isShooter()) {
				int[] playerMarker = player.getMarker(0);
				playerMarker[0] += player.posX;
				playerMarker[1] += player.posY;
				int[] enemyMarker = enemy.getMarker(0);
				enemyMarker[0] += enemy.posX;
				enemyMarker[1] += enemy.posY;
				if (TrigTable.rectsIntersect(enemyMarker[0], enemyMarker[1], enemyMarker[2], enemyMarker[3],
						playerMarker[0], playerMarker[1], playerMarker[2], playerMarker[3]) && !enemy.destroyed) {
					int ramDamage = player.damage;
					enemy.health -= ramDamage;
					damageEnemy(pool, enemy, ramDamage);
					if (!invulnerable) {
						player.health -= enemy.damage;
						onPlayerHit();
					}
				}
			}
		}
	}

	/**
	 * Reacts to damage already taken: it starts invulnerability, then either kills the player when
	 * health is below 0 or costs one shot level. Nothing happens while the player is dead or a
	 * stage exit is pending.
	 */
	private void onPlayerHit() {
		if (!player.destroyed && !loadPending) {
			invulnTimer = 0;
			invulnerable = true;
			player.setInvulnTime(player.getBlinkTimer() + 3);
			if (player.health < 0) {
				// With ConfigTable.godMode set, a fatal hit leaves 1 health instead, and shot
				// levels are not lost.
				if (ConfigTable.godMode) {
					player.health = 1;
					return;
				}
				// Death: the lose jingle plays, the score is recorded and saved, the laser is
				// cleared, and the explosion sprite starts at the player.
				stopSoundEffects();
				playMusic(4);
				player.bounceCount = 0;
				player.destroyed = true;
				insertScore();
				saveScores();
				laser.reset();
				explosionSprite.setX(player.posX);
				explosionSprite.setY(player.posY);
				explosionSprite.setLoopFrame(-1);
				explosionSprite.setFrame(0);
				return;
			}
			if (!ConfigTable.godMode && player.shotLevel > 0) {
				player.shotLevel--;
			}
		}
	}

	/**
	 * Picks up items touching any player marker; each item is taken once and its bonus applied.
	 */
	private void collectItems() {
		if (!player.active) {
			return;
		}
		Object[] items = pickupPool.getItems();
		for (int i = 0; i < items.length; ++i) {
			BouncingActor item = (BouncingActor) items[i];
			if (item.active) {
				int markerCount = player.countMarkers();
				for (int k = 0; k < markerCount; ++k) {
					int[] marker = player.getMarker(k);
					marker[0] += player.posX;
					marker[1] += player.posY;
					if (TrigTable.rectsIntersect(item.posX, item.posY, item.hitWidth, item.hitHeight, marker[0], marker[1],
							marker[2], marker[3])) {
						pickupPool.release(item);
						// Bonus 1 adds 100 points and a shot level, up to level 3; at level 3 the
						// item is only consumed.
						if (item.getBonus() == 1 && player.shotLevel < 3) {
							player.score += 100;
							player.frameCounter = 0;
							player.shotLevel++;
							powerUpFlash = true;
							break;
						}
						if (item.getBonus() == 2) {
							player.score += 100;
							player.frameCounter = 0;
							// Bonus 2 adds 100 points and 8 health. Health 9 becomes 17 here and
							// drawPlay clamps it to 13, while health of 13 or more is set to 13.
							if (player.health >= 13) {
								player.health = 13;
								break;
							}
							player.health += 8;
							break;
						}
						// Bonuses 3 to 5 add 200 points and one bomb, up to 5 bombs.
						if (item.getBonus() >= 3 && item.getBonus() <= 5) {
							player.score += 200;
							if (player.getBombStock() < 5) {
								player.setBombStock((byte) (player.getBombStock() + 1));
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Writes the eight scores as one record, replacing record 1 when it exists; errors are only
	 * logged.
	 */
	private void saveScores() {
		try {
			RecordStore store = RecordStore.openRecordStore("WDZJ", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			for (int i = 0; i < 8; ++i) {
				dataStream.writeInt(highScores[i]);
			}
			byte[] data = byteStream.toByteArray();
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			System.out.println("saveData!!!!!!!!!!!!!!");
			byteStream.close();
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("saveData..error!!!!");
		}
	}

	/**
	 * Puts player.score into the descending table: the first lower entry and all after it shift
	 * down one, dropping the last. [900, 500, 300, 0, ...] with 400 becomes [900, 500, 400, 300,
	 * 0, ...]; a score equal to an entry goes below it.
	 */
	private void insertScore() {
		for (int i = 0; i < 8; ++i) {
			if (highScores[i] < player.score) {
				if (7 != i) {
					int[] shifted = new int[7 - i];
					System.arraycopy(highScores, i, shifted, 0, shifted.length);
					System.arraycopy(shifted, 0, highScores, i + 1, shifted.length);
				}
				highScores[i] = player.score;
				return;
			}
		}
	}

	/**
	 * Clears the screen flash and shake, and ends any bomb.
	 */
	private void resetPlayerState() {
		screenFlash = false;
		shakeIndex = 0;
		player.setBombing(false);
	}

	/**
	 * Reads the first int of record 1 in the named store, creating the store if needed. Returns 0
	 * when the store is empty or on any error. The main menu paint calls it every frame.
	 */
	private static int loadIntSetting(String storeName) {
		RecordStore store = null;
		ByteArrayInputStream stream = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() <= 0) {
				return 0;
			}
			stream = new ByteArrayInputStream(store.getRecord(1));
			return new DataInputStream(stream).readInt();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Draws text in black with a one-pixel outline in outlineColor, anchored top-left.
	 */
	private static void drawOutlinedText(Graphics g, String text, int outlineColor, int unusedColor, int x, int y,
			int unusedAnchor) {
		g.setColor(outlineColor);
		g.drawString(text, x + 1, y, 20);
		g.drawString(text, x, y + 1, 20);
		g.drawString(text, x - 1, y, 20);
		g.drawString(text, x, y - 1, 20);
		g.setColor(0);
		g.drawString(text, x, y, 20);
	}

	/**
	 * Draws a play frame: view shake, map, enemies per stage, laser, sparks, shots, enemy bullets,
	 * explosions, pickups, the player with blink and glow, the boss bar, and the HUD. It also
	 * advances the invulnerability and death timers.
	 */
	private void drawPlay(Graphics g) {
		// shake the screen while a bomb or a boss kill is in progress
		if (!player.isBombActive() && !screenFlash) {
			shakeIndex = 0;
			g.translate(0, 0);
		} else {
			g.translate(shakeOffsets[shakeIndex % 8][0], shakeOffsets[shakeIndex % 8][1]);
			// shakeIndex runs 0 to 8 and wraps; index 8 uses the first offset again.
			shakeIndex = ++shakeIndex > 8 ? 0 : shakeIndex;
		}
		TileMap.drawMap(g, 0, viewOffset);
		g.setClip(0, 0, 240, 320);
		// Draw order sets the layering: on stage 3 the final boss is drawn first, so other enemies
		// appear over it.
		switch (stage) {
		case 1:
			drawImageEnemies(enemyPool, g);
			drawSpriteEnemies(planeEnemyPool, g);
			drawSpriteEnemies(attackPlanePool, g);
			drawSpriteEnemies(midBossPool, g);
			drawSpriteEnemies(finalBossPool, g);
			break;
		case 2:
			drawSpriteEnemies(towerPool, g);
			drawSpriteEnemies(firePlanePool, g);
			drawSpriteEnemies(attackPlanePool, g);
			drawSpriteEnemies(midBossPool, g);
			drawSpriteEnemies(finalBossPool, g);
			break;
		case 3:
			drawSpriteEnemies(finalBossPool, g);
			drawSpriteEnemies(batPlanePool, g);
			drawImageEnemies(enemyPool, g);
			drawSpriteEnemies(midBossPool, g);
			break;
		default:
			break;
		}
		player.drawLaser(g);
		switch (stage) {
		case 1:
			drawHitSparks(enemyPool, g);
			drawHitSparks(planeEnemyPool, g);
			drawHitSparks(attackPlanePool, g);
			break;
		case 2:
			drawHitSparks(towerPool, g);
			drawHitSparks(firePlanePool, g);
			drawHitSparks(attackPlanePool, g);
			break;
		case 3:
			drawHitSparks(batPlanePool, g);
			drawHitSparks(enemyPool, g);
			break;
		default:
			break;
		}
		drawHitSparks(midBossPool, g);
		drawHitSparks(finalBossPool, g);
		// Shot variants pick their image: 0 uses slot 10, 1 slot 13, 2 slot 16, and 3 and 4 slot
		// 12, with 4 mirrored.
		Object[] shots = shotPool.getItems();
		for (int i = 0; i < shots.length; ++i) {
			Bullet shot = (Bullet) shots[i];
			if (shot.active) {
				switch (shot.variant) {
				case 0:
					drawPlayerShot(g, 10, shot.variant, shot.posX, shot.posY);
					break;
				case 1:
					drawPlayerShot(g, 13, shot.variant, shot.posX, shot.posY);
					break;
				case 2:
					drawPlayerShot(g, 16, shot.variant, shot.posX, shot.posY);
					break;
				case 3:
					drawPlayerShot(g, 12, shot.variant, shot.posX, shot.posY);
					break;
				case 4:
					drawPlayerShot(g, 12, shot.variant, shot.posX, shot.posY);
					break;
				default:
					break;
				}
			}
		}
		Object[] bullets = enemyBulletPool.getItems();
		for (int i = 0; i < bullets.length; ++i) {
			Bullet bullet = (Bullet) bullets[i];
			if (bullet.active) {
				switch (bullet.kind) {
				case 0:
					g.drawImage(imageCache[75], bullet.posX - 8, bullet.posY - 8, 20);
					break;
				case 2:
					// 7 * (frameTick % 4 >> 1) picks the frame at 0 or 7 pixels, switching every
					// two frames.
					g.drawRegion(imageCache[76], 7 * (frameTick % 4 >> 1), 0, 7, 7, 0, bullet.posX - 3,
							bullet.posY - 3, 20);
					break;
				case 4:
				case 10:
					// Destroyed kinds 4 and 10 fade through three images over 12 frames, then are
					// switched off.
					if (bullet.destroyed) {
						bullet.bounceCount++;
						if (bullet.bounceCount >= 0 && bullet.bounceCount <= 4) {
							g.drawImage(imageCache[38], bullet.posX - 8, bullet.posY - 8, 0);
						}
						if (4 <= bullet.bounceCount && bullet.bounceCount <= 8) {
							g.drawImage(imageCache[39], bullet.posX - 8, bullet.posY - 8, 0);
						}
						if (8 <= bullet.bounceCount && bullet.bounceCount <= 12) {
							g.drawImage(imageCache[40], bullet.posX - 8, bullet.posY - 8, 0);
						}
						if (bullet.bounceCount >= 12) {
							bullet.active = false;
						}
					}
					break;
				case 5:
					g.drawImage(fireImages[bullet.frameCounter % 4], bullet.posX - 8, bullet.posY - 8, 0);
					bullet.frameCounter++;
					break;
				case 6:
					g.drawRegion(bossBulletImage, 7 * (frameTick % 6 >> 1), 0, 7, 7, 0, bullet.posX - 3,
							bullet.posY - 3, 20);
					break;
				case 8:
					g.drawImage(imageCache[66], bullet.posX - imageCache[66].getWidth(), bullet.posY, 20);
					g.drawRegion(imageCache[66], 0, 0, imageCache[66].getWidth(), imageCache[66].getHeight(), 2,
							bullet.posX, bullet.posY, 20);
					break;
				case 11:
					// The fixed-point position minus 6 pixels centres the 13-pixel frame: 30720
					// gives (30720 - 1536) >> 8 = 114.
					g.drawRegion(midBossBulletImage, 13 * (frameTick % 8 >> 1), 0, 13, 13, 0, bullet.posX - 1536 >> 8,
							bullet.posY - 1536 >> 8, 20);
					break;
				case 12: {
					// Two 9-pixel frames stacked vertically alternate each frame.
					int frameOffset = frameTick % 2 * 9;
					g.drawRegion(gunBulletImage, 0, frameOffset, 7, 9, 0, bullet.posX - 3, bullet.posY - 4 + frameOffset, 20);
					break;
				}
				default:
					break;
				}
			}
		}
		Object[] explosions = emyExplosionPool.getItems();
		for (int i = 0; i < explosions.length; ++i) {
			Bullet explosion = (Bullet) explosions[i];
			if (explosion.active) {
				explosion.render(g);
				// Finished explosions return to their pool here.
				if (explosion.isFinished()) {
					explosion.resetFinished(false);
					emyExplosionPool.release(explosion);
				}
			}
		}
		if (player.destroyed) {
			explosionSprite.update();
			explosionSprite.draw(g);
		} else if (player.isBombing()) {
			player.drawBomb(g);
		}
		Object[] items = pickupPool.getItems();
		for (int i = 0; i < items.length; ++i) {
			BouncingActor item = (BouncingActor) items[i];
			if (item.active) {
				switch (item.getBonus()) {
				case 1: {
					// Pickups animate with 19-pixel frames: frameTick % 10 / 5 gives frames 0 and
					// 1 for five ticks each, and % 15 gives three frames.
					int frameIndex = frameTick % 10 / 5;
					g.drawRegion(imageCache[45], frameIndex * 19, 0, 19, 19, 0, item.posX - 9, item.posY - 9, 20);
					break;
				}
				case 2: {
					int frameIndex = frameTick % 15 / 5;
					g.drawRegion(imageCache[46], frameIndex * 19, 0, 19, 18, 0, item.posX - 9, item.posY - 9, 20);
					break;
				}
				case 3:
				case 4:
				case 5: {
					int frameIndex = frameTick % 10 / 5;
					g.drawRegion(imageCache[47], frameIndex * 19, 0, 19, 19, 0, item.posX - 9, item.posY - 9, 20);
					break;
				}
				default:
					break;
				}
			}
		}
		if (!gameOver) {
			damageCounter++;
			if (damageCounter >= 12) {
				damageCounter = 0;
			}
			// blink while invulnerable
			if (!player.destroyed && !(invulnerable && invulnTimer % 8 < 2)) {
				player.draw(g);
			}
			// Invulnerability ends when invulnTimer passes 22; the timer is set to -1 and then
			// incremented back to 0, ready for the next hit. The player is hidden on the first two
			// frames of every eight.
			if (invulnerable) {
				if (invulnTimer > 22) {
					player.setInvulnTime(player.getBlinkTimer() - 3);
					invulnerable = false;
					invulnTimer = -1;
				}
				invulnTimer++;
			}
			// The upgrade glow shows images 32 and 33 for five frames each.
			if (powerUpFlash && player.isPowerUpFlash()) {
				if (player.frameCounter < 10) {
					g.drawImage(imageCache[32 + player.frameCounter / 5], player.posX, player.posY, 3);
				} else {
					player.setPowerUpFlash(false);
					powerUpFlash = false;
				}
				player.frameCounter++;
			} else if (player.isPowerUpFlash()) {
				if (player.frameCounter < 10) {
					g.drawImage(imageCache[32 + player.frameCounter / 5], player.posX, player.posY, 3);
				} else {
					powerUpFlash = false;
				}
				player.frameCounter++;
			}
			// The player is removed 35 frames after death, which sets gameOver and starts
			// animation 0 of the result sprite.
			if (player.destroyed) {
				player.bounceCount++;
				if (player.bounceCount >= 35) {
					player.active = false;
					gameOver = true;
					resultSprite.setAnimation(0);
					resultSprite.setLoopFrame(-1);
					lastBossArriving = false;
				}
			}
			if (bossDefeated) {
				drawResultSprite(g);
			}
		}
		// The boss bar width comes from the live boss's health with a per-stage, per-boss divisor.
		// For example, health 600 on stage 2's mid boss gives 120, and the clip then shows 120 *
		// 123 / 120 = 123 pixels of the bar image.
		if ((midBossActive || finalBossActive) && !gameOver) {
			Enemy boss = null;
			if (midBossActive) {
				boss = (Enemy) midBossPool.findInUse();
			} else if (finalBossActive) {
				boss = (Enemy) finalBossPool.findInUse();
			}
			switch (stage) {
			case 1:
				if (midBossActive) {
					hudBarWidth = boss.health / 3;
					break;
				}
				hudBarWidth = (boss.health << 1) / 7;
				break;
			case 2:
				if (midBossActive) {
					hudBarWidth = boss.health / 5;
					break;
				}
				hudBarWidth = boss.health / 6;
				break;
			case 3:
				if (midBossActive) {
					hudBarWidth = boss.health * 12 / 37;
					break;
				}
				hudBarWidth = boss.health * 7 / 37;
				break;
			default:
				hudBarWidth = 0;
				break;
			}
			hudPulse = (hudPulse + 1) % 8;
			g.drawImage(imageCache[57], 17, 21, 0);
			g.setClip(21, 24, hudBarWidth * 123 / 120, 3);
			g.drawImage(imageCache[58], 21, 24, 0);
			g.setClip(0, 0, 240, 320);
		}
		// Health is clamped to 0 to 13 before the HUD draws one cell per point.
		if (player.health > 13) {
			player.health = 13;
		} else if (player.health < 0) {
			player.health = 0;
		}
		g.setColor(0);
		g.fillRect(Tables.hudMaskRectA[0], Tables.hudMaskRectA[1], Tables.hudMaskRectA[2], Tables.hudMaskRectA[3]);
		g.fillRect(Tables.hudMaskRectB[0], Tables.hudMaskRectB[1], Tables.hudMaskRectB[2], Tables.hudMaskRectB[3]);
		g.drawRegion(gameUiImage, Tables.uiPanelRect[0], Tables.uiPanelRect[1], Tables.uiPanelRect[2],
				Tables.uiPanelRect[3], 0, 0, 2, 20);
		g.drawRegion(gameUiImage, Tables.uiLifeLabelRect[0], Tables.uiLifeLabelRect[1], Tables.uiLifeLabelRect[2],
				Tables.uiLifeLabelRect[3], 0, 7, 3, 20);
		for (int i = 0; i < player.health; ++i) {
			// Cells 0 to 3 use one cell image and the rest another, each one pixel apart.
			if (i < 4) {
				g.drawRegion(gameUiImage, Tables.uiLifeCellRect[0], Tables.uiLifeCellRect[1],
						Tables.uiLifeCellRect[2], Tables.uiLifeCellRect[3], 0, 16 + i * (1 + Tables.uiLifeCellRect[2]),
						3, 20);
			} else {
				g.drawRegion(gameUiImage, Tables.uiLifeCellExtraRect[0], Tables.uiLifeCellExtraRect[1],
						Tables.uiLifeCellExtraRect[2], Tables.uiLifeCellExtraRect[3], 0,
						16 + i * (1 + Tables.uiLifeCellExtraRect[2]), 3, 20);
			}
		}
		if (player.score > 9999999) {
			player.score = 9999999;
		}
		// Seven score digits are drawn right to left from x 174, with zeros filling the left:
		// 12345 shows as 0012345.
		int remaining = player.score;
		for (int i = 0; i < 7; ++i) {
			if (remaining == 0) {
				drawClippedImage(g, 174 - (Tables.uiDigitRect[2] + 1) * i, 4, gameUiImage, Tables.uiDigitRect[0],
						Tables.uiDigitRect[1], Tables.uiDigitRect[2], Tables.uiDigitRect[3]);
			} else {
				drawClippedImage(g, 174 - (Tables.uiDigitRect[2] + 1) * i, 4, gameUiImage,
						Tables.uiDigitRect[0] + remaining % 10 * Tables.uiDigitRect[2], Tables.uiDigitRect[1],
						Tables.uiDigitRect[2], Tables.uiDigitRect[3]);
				remaining /= 10;
			}
		}
		// The decorative bar is drawn five times inside a clip 182 pixels wide, then capped.
		g.setClip(0, 15, 182, 3);
		for (int i = 0; i < 5; ++i) {
			g.drawRegion(gameUiImage, Tables.uiBarRect[0], Tables.uiBarRect[1], Tables.uiBarRect[2],
					Tables.uiBarRect[3], 0, 0 + i * (Tables.uiBarRect[2] - 1), 15, 20);
		}
		g.setClip(0, 0, 240, 320);
		g.drawRegion(gameUiImage, Tables.uiBarEndRect[0], Tables.uiBarEndRect[1], Tables.uiBarEndRect[2],
				Tables.uiBarEndRect[3], 0, 182, 15, 20);
		for (int i = 0; i < 2; ++i) {
			g.drawRegion(gameUiImage, Tables.uiBarRect[0], Tables.uiBarRect[1], Tables.uiBarRect[2],
					Tables.uiBarRect[3], 0, 189 + i * (Tables.uiBarRect[2] - 1), 20, 20);
		}
		g.drawRegion(imageCache[47], 0, 0, 19, 19, 0, 188, 2, 20);
		g.drawRegion(gameUiImage, Tables.uiPowerLabelRect[0], Tables.uiPowerLabelRect[1], Tables.uiPowerLabelRect[2],
				Tables.uiPowerLabelRect[3], 0, 210, 6, 20);
		// The bomb count is a digit from gameUiImage, offset by the digit width times the bomb
		// stock.
		g.drawRegion(gameUiImage, Tables.uiPowerDigitRect[0] + player.getBombStock() * Tables.uiPowerDigitRect[2],
				Tables.uiPowerDigitRect[1], Tables.uiPowerDigitRect[2], Tables.uiPowerDigitRect[3], 0, 226, 7, 20);
		if (helpShown) {
			g.drawImage(helpInfoImage, 120, 160, 3);
			g.setFont(smallTextFont);
			g.setColor(0);
			if (frameTick % 8 < 4) {
				// The whole sum is halved, since + binds tighter than >>: a 200-pixel help image
				// and a 20-pixel prompt put the prompt at 275.
				g.drawImage(titleImages[2], 120, 320 + helpInfoImage.getHeight() + titleImages[2].getHeight() + 10 >> 1,
						3);
			}
		}
		if (gameOver) {
			drawResultSprite(g);
		}
	}

	/**
	 * Title intro: stripes slide for about 24 frames, a white flash lasts three, then the title
	 * animation plays. Once it stops, a select press frees the title assets and opens the main
	 * menu.
	 */
	private void updateTitle() {
		switch (introPhase) {
		case 0:
			if (introOffset < 240) {
				introOffset += 10;
				return;
			}
			introOffset = 0;
			introPhase = 1;
			return;
		case 1:
			introTimer++;
			if (introTimer > 2) {
				introPhase = 2;
				introTimer = 0;
				return;
			}
			break;
		case 2:
			titleSprite.update();
			if (!titleSprite.isPlaying() && (hasPressed(1) || hasPressed(4) || hasPressed(2048))) {
				for (int i = 0; i < 3; ++i) {
					titleImages[i] = null;
				}
				titleSprite = null;
				menuOffsetX = -200;
				state = 2;
				System.gc();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the interface load through the loading screen.
	 */
	private void setLoadMode() {
		state = 10;
		nextLoadMode = 1;
	}

	/**
	 * Draws the current state on a white screen; state 110 also reads its keys here.
	 */
	public final void paint(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		TrigTable.fillScreen(g, 16777215);
		switch (state) {
		case 2:
			drawMenuBackground(g);
			g.drawImage(frameImages[0], menuOffsetX, 60, 20);
			g.drawImage(frameImages[3], menuOffsetX + Tables.showScreenPos[0], 60 + Tables.showScreenPos[1], 20);
			if (flashActive) {
				g.drawImage(frameImages[4], menuOffsetX + Tables.menuFlashPos[0] + flashOffset,
						60 + Tables.menuFlashPos[1], 20);
			}
			menuSprite.update();
			menuSprite.draw(g);
			// Menu font rows are one ninth of its height: items 0 to 7, plus row 8, which replaces
			// item 1 when no stage is saved.
			drawMenuItem(g, 0, menuIndex, fontImages[0].getHeight() / 9);
			if (loadIntSetting("RMSLEVEL") == 0 && menuIndex == 1) {
				drawMenuItem(g, 0, 8, fontImages[0].getHeight() / 9);
				return;
			}
			break;
		case 3: {
			drawPlay(g);
			g.drawImage(hudImages[0], 153, 302, 0);
			// While the laser is uncharged, a black bar hides the unfilled part: charge 8 of 17
			// leaves 8 * 75 / 17 = 35 pixels visible and covers 40.
			if (!laser.isCharged()) {
				int charge = laser.getCharge();
				g.setColor(0);
				g.fillRect(158 + charge * 75 / 17, 305, 75 - charge * 75 / 17, 2);
			}
			int arrowOffset;
			if (frameTick % 8 < 4) {
				arrowOffset = -2;
			} else {
				arrowOffset = 0;
			}
			g.drawImage(frameImages[5], 5, arrowOffset + 320, 36);
			if (screenFlash && shakeIndex % 4 == 0) {
				g.setColor(16711686);
				g.fillRect(0, 0, 240, 320);
			}
			// Dialogue box: the line is drawn up to dialogueCharIndex characters, with the speaker
			// name while typing and a blinking arrow.
			if (dialogueActive) {
				dialogueSprite.update();
				dialogueSprite.draw(g);
				g.setFont(smallTextFont);
				g.setColor(16777215);
				for (int i = 0; i <= dialogueCharIndex; ++i) {
					TrigTable.drawWrappedText(g, TextTable.dialogueLines[stage - 1][dialogueIndex].substring(0, i), 200,
							Tables.dialogueTextPos[0], Tables.dialogueTextPos[1], 19, 20);
				}
				if (dialogueTyping) {
					g.drawString(TextTable.nameTable[stage - 1][dialogueIndex], Tables.dialogueNamePos[0],
							Tables.dialogueNamePos[1], 17);
				}
				int nextOffset;
				if (frameTick % 8 < 4) {
					nextOffset = -2;
				} else {
					nextOffset = 0;
				}
				g.drawImage(frameImages[5], 225, nextOffset + 315, 40);
				return;
			}
			break;
		}
		case 4: {
			drawMenuBackground(g);
			int step = resultStep;
			// Result lines sit 50 pixels lower. The switch falls through, so step n draws every
			// line from n down to 1.
			g.translate(0, 50);
			if (step > 11) {
				step = 11;
			}
			if (step > 0) {
				g.setFont(smallTextFont);
				// the result lines appear one after another as resultStep grows
				switch (step) {
				case 11:
					drawDigits(g, 195, 198, player.score);
				case 10:
					drawShadowText(g, 35, 192, "\u603b\u5206:", 16719872, 7942929);
				case 9:
					drawDigits(g, 195, 166, totalScoreBase);
				case 8:
					drawShadowText(g, 35, 160, "\u5206\u6570:", 7339884, 230144);
				case 7:
					drawAsciiString(g, "=", 135, 134);
					drawDigits(g, 195, 134, healthScore);
				case 6:
					g.translate(5, 8);
					if (player.health < 0) {
						player.health = 0;
					}
					g.drawImage(imageCache[51], 71, 101, 0);
					// The health bar clip scales 0 to 13 health to 0 to 75 pixels; health 6 shows
					// 34.
					g.setClip(75, 104, player.health * 75 / 13, 3);
					g.drawImage(imageCache[52], 75, 104, 0);
					g.setClip(0, 0, 240, 320);
					g.translate(-5, -8);
				case 5:
					drawShadowText(g, 35, 106, "\u751f\u547d:", 7339884, 230144);
				case 4:
					drawAsciiString(g, "=", 135, 80);
					drawDigits(g, 195, 80, killScore);
				case 3:
					drawDigits(g, 180, 58, accuracyPercent);
					drawAsciiString(g, "%", 195, 58);
				case 2:
					drawShadowText(g, 35, 52, "\u6740\u4f24:", 7339884, 230144);
				case 1:
					// levelImage holds three stacked stage banners; previousStage picks one.
					g.drawRegion(levelImage, 0, (previousStage - 1) * (levelImage.getHeight() / 3),
							levelImage.getWidth(), levelImage.getHeight() / 3, 0, 120, 30, 3);
					break;
				default:
					break;
				}
				g.translate(0, -50);
			}
			drawButtons(g);
			return;
		}
		case 6:
			drawMenuBackground(g);
			drawMenuPanel(g, 170, 191, false);
			drawControls(g, menuOffsetX + Tables.helpTextPos[0], 60 + Tables.helpTextPos[1]);
			drawButtons(g);
			return;
		case 7:
			drawMenuBackground(g);
			drawMenuPanel(g, 180, 200, false);
			drawCredits(g, menuOffsetX + Tables.aboutTextPos[0], 60 + Tables.aboutTextPos[1]);
			drawButtons(g);
			return;
		case 8: {
			drawMenuBackground(g);
			drawMenuPanel(g, 162, 191, false);
			int listX = menuOffsetX + Tables.highScorePos[0];
			int listY = 60 + Tables.highScorePos[1];
			g.drawString("\u9ad8\u5206\u699c", listX + 50, listY - 25, 17);
			for (int i = 0; i < 8; ++i) {
				drawDigits(g, listX, listY + i * 20, i + 1);
				drawDigits(g, listX + 100, listY + i * 20, highScores[i]);
			}
			drawButtons(g);
			return;
		}
		case 10: {
			loadingSprite.update();
			loadingSprite.draw(g);
			// Once loaded, the full bar blinks on even frames of loadFinishTimer. Before that, the
			// filled cells are drawn plus a cursor cell on every third phase.
			if (loadFinished && loadFinishTimer % 2 == 0) {
				for (int i = 0; i <= loadProgress; ++i) {
					g.drawRegion(loadingImage, 5, 0, 5, 10, 0, 54 + i * 10, 167, 20);
				}
				break;
			}
			int cell;
			for (cell = 0; cell < loadProgress; ++cell) {
				g.drawRegion(loadingImage, 0, 0, 3, 8, 0, 54 + cell * 10, 168, 20);
			}
			if (loadPhase % 3 == 0) {
				g.drawRegion(loadingImage, 5, 0, 5, 10, 0, 54 + cell * 10, 167, 20);
			}
			return;
		}
		case 11:
			g.drawImage(titleImages[0], 0, 0, 20);
			switch (introPhase) {
			case 0:
				// Two rows of six stripes slide in opposite directions by introOffset.
				for (int i = 0; i < 6; ++i) {
					g.drawImage(titleImages[1], i * 40 - introOffset, 0, 20);
					g.drawImage(titleImages[1], 200 - i * 40 + introOffset, 1, 20);
				}
				return;
			case 1:
				TrigTable.fillScreen(g, 16777215);
				return;
			case 2:
				titleSprite.draw(g);
				if (!titleSprite.isPlaying() && frameTick % 8 < 4) {
					g.drawImage(titleImages[2], 120, 300, 3);
				}
				break;
			default:
				break;
			}
			return;
		case 13: {
			drawPlay(g);
			drawMenuPanel(g, 138, 170, true);
			int selected = menuIndex;
			int row = 0;
			// Lists pause items from menuStartIndex, 25 pixels apart. Item 3 shows the sound-on
			// image when sound is on; other rows are 16-pixel strips of cMenuFont.
			for (int item = menuStartIndex; item < 6; ++item) {
				if (item == 3 && soundState[1] == 1) {
					g.drawImage(fontImages[2], menuOffsetX - Tables.pauseMenuTextPos[0],
							60 + Tables.pauseMenuTextPos[1] + row * 25, 20);
				} else {
					g.drawRegion(fontImages[1], 0, item << 4, fontImages[1].getWidth(), 16, 0,
							menuOffsetX - Tables.pauseMenuTextPos[0], 60 + Tables.pauseMenuTextPos[1] + row * 25, 20);
				}
				if (item == selected) {
					g.drawImage(frameImages[2], menuOffsetX - Tables.pauseMenuArrowPos[0],
							60 + Tables.pauseMenuArrowPos[1] + row * 25, 20);
				}
				row++;
			}
			drawButtons(g);
			return;
		}
		case 14:
			drawPlay(g);
			drawMenuPanel(g, 170, 191, false);
			drawControls(g, menuOffsetX + Tables.helpTextPos[0], 60 + Tables.helpTextPos[1]);
			drawButtons(g);
			return;
		case 15:
			drawPlay(g);
			drawMenuPanel(g, 180, 200, false);
			drawCredits(g, menuOffsetX + Tables.aboutTextPos[0], 60 + Tables.aboutTextPos[1]);
			drawButtons(g);
			return;
		case 16:
			return;
		case 17:
			drawMenuBackground(g);
			drawScrollText(g, storyText);
			return;
		case 18:
			drawMenuBackground(g);
			drawScrollText(g, endingText);
			return;
		case 19:
			TrigTable.fillScreen(g, 16777215);
			g.drawImage(endingImages[endingImageIndex], 0, 0, 20);
			return;
		case 20: {
			drawMenuBackground(g);
			drawMenuPanel(g, 192, 150, false);
			int promptX = menuOffsetX + Tables.exitPromptPos[0];
			int promptY = 60 + Tables.exitPromptPos[1];
			g.setColor(1043968);
			g.setFont(smallTextFont);
			g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", promptX, promptY, 17);
			drawButtons(g);
			return;
		}
		case 21:
			TrigTable.fillScreen(g, 0);
			g.drawImage(logoImage, 120, 160, 3);
			g.setColor(16777215);
			g.drawString("\u8fdb\u5165", 0, 320, 36);
			g.drawString("\u9000\u51fa", 240, 320, 40);
			break;
		// Return-to-menu confirmation, drawn and answered here: bit 1 records the score and starts
		// loading mode 3, and bit 2 goes back to the pause menu.
		case 110:
			g.setColor(1462789);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			smallFont = defaultFont;
			g.setFont(smallFont);
			drawOutlinedText(g, "\u662f\u5426\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355", 65535, 0,
					120 - (smallFont.stringWidth("\u662f\u5426\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355") >> 1), 160, 20);
			drawOutlinedText(g, "\u786e\u5b9a", 16688896, 0, 1, 320 - smallFont.stringWidth("\u786e\u5b9a"), 20);
			drawOutlinedText(g, "\u8fd4\u56de", 16688896, 0, 240 - smallFont.stringWidth("\u8fd4\u56de"),
					320 - smallFont.stringWidth("\u786e\u5b9a"), 20);
			if (hasPressed(1)) {
				menuIndex = 0;
				resetPlayerState();
				insertScore();
				saveScores();
				nextLoadMode = 3;
				state = 10;
				return;
			}
			if (hasPressed(2)) {
				openPauseMenu();
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Ending text done: shows the result screen with its OK label; -1 lets the scores be computed
	 * on the following frame.
	 */
	private void endEnding() {
		textScrollOffset = 0;
		spawnTime = -1;
		showOkButton();
		state = 4;
	}

	/**
	 * Story done: frees menu-only assets and loads stage 1.
	 */
	private void endStory() {
		textScrollOffset = 0;
		stage = 1;
		uiSprite = null;
		menuBackground = null;
		menuSprite = null;
		fontImages[0] = null;
		frameImages[0] = null;
		frameImages[3] = null;
		frameImages[4] = null;
		stopMusic();
		storyText = null;
		nextLoadMode = 2;
		state = 10;
	}

	private void drawScrollText(Graphics g, String[] lines) {
		g.setFont(smallTextFont);
		for (int i = 0; i < lines.length; ++i) {
			if (280 - textScrollOffset + i * 25 > 60 && 280 - textScrollOffset + i * 25 < 270) {
				g.setColor(16777215);
				g.drawString(lines[i], 40, 280 - textScrollOffset + i * 25, 0);
			}
		}
		drawShadowText(g, 10, 300, "\u8df3\u8fc7", 16777215, 0);
	}

	private void drawCredits(Graphics g, int x, int y) {
		g.setFont(smallTextFont);
		g.setColor(1043968);
		TrigTable.drawWrappedText(g,
				"\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u4e3a\u7a7a\u4e2d\u6b7c\u706d\u6218\u4e4b2012\n\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\n\u5ba2\u670d\u7535\u8bdd:\n000-00000000\n\u5ba2\u670d\u90ae\u7bb1\uff1a\nsupport@studio.example",
				180, x, y, 16, 17);
	}

	/**
	 * OK shows with animation 0 and hides with 1; cancel uses 2 and 3. The flags decide whether
	 * drawButtons adds the static label once the animation stops.
	 */
	private void showOkButton() {
		okButtonSprite.setAnimation(0);
		okButtonSprite.setLoopFrame(-1);
		okShown = true;
	}

	private void hideOkButton() {
		okButtonSprite.setAnimation(1);
		okButtonSprite.setLoopFrame(-1);
		okShown = false;
	}

	private void showCancelButton() {
		cancelButtonSprite.setAnimation(2);
		cancelButtonSprite.setLoopFrame(-1);
		cancelShown = true;
	}

	private void hideCancelButton() {
		cancelButtonSprite.setAnimation(3);
		cancelButtonSprite.setLoopFrame(-1);
		cancelShown = false;
	}

	/**
	 * The top half of buttonImage is the OK label, drawn bottom-left; the bottom half is the
	 * cancel label, drawn bottom-right.
	 */
	private void drawButtons(Graphics g) {
		int width = buttonImage.getWidth();
		int halfHeight = buttonImage.getHeight() >> 1;
		okButtonSprite.update();
		okButtonSprite.draw(g);
		if (okShown && !okButtonSprite.isPlaying()) {
			g.drawRegion(buttonImage, 0, 0, width, halfHeight, 0, 5, 310, 36);
		}
		cancelButtonSprite.update();
		cancelButtonSprite.draw(g);
		if (cancelShown && !cancelButtonSprite.isPlaying()) {
			g.drawRegion(buttonImage, 0, halfHeight, width, halfHeight, 0, 235, 310, 40);
		}
	}

	private void drawControls(Graphics g, int x, int y) {
		g.setFont(smallTextFont);
		g.setColor(1043968);
		TrigTable.drawWrappedText(g,
				"\u57fa\u672c\u64cd\u4f5c\n\u79fb\u52a8:\u65b9\u5411\u952e,\u6570\u5b57\u952e2/4/6/8\n\u6fc0\u5149:\u957f\u6309\u4e2d\u952e/\u6570\u5b57\u952e5\u84c4\u529b\u6761\u6ee1\u540e\u677e\u5f00\u6309\u952e\u53d1\u5c04\n\u4f7f\u7528\u70b8\u5f39:\u6570\u5b57\u952e3\n\u6682\u505c:\u5de6\u8f6f\u952e",
				162, x, y, 20, 20);
	}

	/**
	 * Draws one menu item label centred at (74, 287), only while the menu sprite is idle; item 5
	 * with sound on uses the sound image.
	 */
	private void drawMenuItem(Graphics g, int unused, int item, int itemHeight) {
		if (!menuSprite.isPlaying()) {
			if (item == 5 && soundState[1] == 1) {
				g.drawImage(fontImages[2], 74, 287, 3);
				return;
			}
			g.drawRegion(fontImages[0], 0, item * itemHeight, fontImages[0].getWidth(), itemHeight, 0, 74, 287, 3);
		}
	}

	/**
	 * Draws four shadow copies offset by one pixel, then the text in color on top.
	 */
	private static void drawShadowText(Graphics g, int x, int y, String text, int color, int shadowColor) {
		g.setColor(shadowColor);
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x, y + 1, 0);
		g.drawString(text, x, y - 1, 0);
		g.setColor(color);
		g.drawString(text, x, y, 0);
	}

	/**
	 * Draws value right-aligned at x in 8-pixel digits, up to seven, stopping when the quotient
	 * reaches zero. 305 draws 5 at x, 0 at x - 8 and 3 at x - 16; a value of 0 draws a single 0.
	 */
	private void drawDigits(Graphics g, int x, int y, int value) {
		int remaining = value;
		for (int i = 0; i < 7; ++i) {
			if (remaining == 0) {
				if (i == 0) {
					drawClippedImage(g, x - i * 8, y, letterImage, 0, 16, 8, 8);
				}
				return;
			}
			drawClippedImage(g, x - i * 8, y, letterImage, remaining % 10 << 3, 16, 8, 8);
			remaining /= 10;
		}
	}

	/**
	 * Draws flipped copies of four cached images; 129 and 130 are vertically centred on y, and
	 * other indexes draw nothing.
	 */
	private void drawMirrored(int imageIndex, int x, int y) {
		if (imageIndex == 129) {
			directGraphics.drawImage(imageCache[129], x, y - (imageCache[129].getHeight() >> 1), 0, DirectGraphics.FLIP_HORIZONTAL);
			return;
		}
		if (imageIndex == 130) {
			directGraphics.drawImage(imageCache[130], x, y - (imageCache[130].getHeight() >> 1), 0, DirectGraphics.FLIP_HORIZONTAL);
			return;
		}
		if (imageIndex == 143) {
			directGraphics.drawImage(imageCache[143], x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
			return;
		}
		if (imageIndex == 144) {
			directGraphics.drawImage(imageCache[144], x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
		}
	}

	/**
	 * Bitmap text from letterImage in 8-pixel cells, 7 pixels apart. Letters sit 13 per row in
	 * rows 0 and 1 for either case; digits then '.', '%' and '=' are in row 2, and punctuation in
	 * row 3. 'N' is letter 13, so column 0 of row 1. Other characters leave a gap.
	 */
	private void drawAsciiString(Graphics g, String text, int x, int y) {
		for (int i = 0; i < text.length(); ++i) {
			g.setClip(x + i * 7, y, 8, 8);
			char ch;
			if ((ch = text.charAt(i)) >= 'A' && ch <= 'Z') {
				g.drawImage(letterImage, x + i * 7 - ((ch - 65) % 13 << 3), y - ((ch - 65) / 13 << 3), 0);
			} else if (ch >= 'a' && ch <= 'z') {
				g.drawImage(letterImage, x + i * 7 - ((ch - 97) % 13 << 3), y - ((ch - 97) / 13 << 3), 0);
			} else if (ch >= '0' && ch <= '9') {
				g.drawImage(letterImage, x + i * 7 - (ch - 48 << 3), y - 16, 0);
			} else if (ch == '.') {
				g.drawImage(letterImage, x + i * 7 - 80, y - 16, 0);
			} else if (ch == '%') {
				g.drawImage(letterImage, x + i * 7 - 88, y - 16, 0);
			} else if (ch == '=') {
				g.drawImage(letterImage, x + i * 7 - 96, y - 16, 0);
			} else if (ch == ',') {
				g.drawImage(letterImage, x + i * 7, y - 24, 0);
			} else if (ch == ':') {
				g.drawImage(letterImage, x + i * 7 - 8, y - 24, 0);
			} else if (ch == '/') {
				g.drawImage(letterImage, x + i * 7 - 16, y - 24, 0);
			} else if (ch == '*') {
				g.drawImage(letterImage, x + i * 7 - 24, y - 24, 0);
			} else if (ch == '#') {
				g.drawImage(letterImage, x + i * 7 - 32, y - 24, 0);
			} else if (ch == '-') {
				g.drawImage(letterImage, x + i * 7 - 40, y - 24, 0);
			} else if (ch == '@') {
				g.drawImage(letterImage, x + i * 7 - 48, y - 24, 0);
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	private void drawResultSprite(Graphics g) {
		resultSprite.update();
		resultSprite.draw(g);
	}

	/**
	 * Draws a width by height piece of image from (srcX, srcY) at (x, y) by clipping and shifting
	 * the image, then resets the clip.
	 */
	private static void drawClippedImage(Graphics g, int x, int y, Image image, int srcX, int srcY, int width,
			int height) {
		g.setClip(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, 0);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Puts the player back at (120, 280) with full health of 13, alive, and clears isFinalStage.
	 */
	private void initPlayer() {
		player.active = true;
		player.health = 13;
		player.destroyed = false;
		weaponLevels[0] = 3;
		weaponLevels[1] = 4;
		weaponLevels[2] = 5;
		for (int i = 3; i < 5; ++i) {
			weaponLevels[i] = 0;
		}
		player.posX = 120;
		player.posY = 280;
		isFinalStage = false;
	}

	// Splits text into lines of at most 180 pixels; '&' forces a break and '~' marks a soft break.
	private static String[] wrapText(Font font, String text, int maxWidth) {
		// Wrap loop: break points are spaces and '~'. A line is cut when the text up to the
		// following break passes 180 pixels, or at any '&'. A piece too wide on its own, as in
		// text without spaces, is cut where it first fits within 170 pixels.
		int length = text.length();
		int capacity;
		// Capacity starts at three times the number of 180-pixel widths, at least 10; 900 pixels
		// of text give 15.
		if ((capacity = font.stringWidth(text) / 180 * 3) < 10) {
			capacity = 10;
		}
		String[] lines = new String[capacity];
		boolean forceBreak = false;
		int lineCount = 0;
		int lineStart = 0;
		int breakPos = 0;
		int nextBreak = 0;
		int ampPos = text.indexOf(38);
		if (-1 == ampPos) {
			ampPos = length;
		}
		do {
			int tildePos = text.indexOf("~", breakPos + 1);
			breakPos = text.indexOf(32, breakPos + 1);
			if (-1 == breakPos) {
				breakPos = length;
			}
			if (tildePos != -1 && tildePos < breakPos) {
				breakPos = tildePos;
			}
			if (-1 != breakPos) {
				int nextTilde = text.indexOf("~", breakPos + 1);
				nextBreak = text.indexOf(32, breakPos + 1);
				if (-1 == nextBreak) {
					nextBreak = length;
				}
				if (nextTilde != -1 && nextTilde < nextBreak) {
					nextBreak = nextTilde;
				}
				int nextAmp;
				if (ampPos != length && (nextAmp = text.indexOf(38, breakPos + 1)) < nextBreak) {
					nextBreak = nextAmp;
				}
			}
			// ampPos is length when no '&' is left, so reaching the end of the text also forces a
			// break and flushes the last line.
			if (ampPos <= breakPos) {
				forceBreak = true;
				breakPos = ampPos;
				ampPos = text.indexOf(38, ampPos + 1);
				if (-1 == ampPos) {
					ampPos = length;
				}
			}
			if (forceBreak || 180 < font.substringWidth(text, lineStart, nextBreak - lineStart)) {
				forceBreak = false;
				// Backs off one character at a time until the line fits in 170 pixels; that cut
				// position becomes the next line's start.
				if (180 < font.substringWidth(text, lineStart, breakPos - lineStart)) {
					do {
						breakPos--;
					} while (170 < font.substringWidth(text, lineStart, breakPos - lineStart));
					lines[lineCount] = text.substring(lineStart, breakPos);
					breakPos--;
				} else {
					lines[lineCount] = text.substring(lineStart, breakPos);
					int tilde;
					// The first '~' inside an emitted line is removed, since it only marks a place
					// to break.
					if ((tilde = lines[lineCount].indexOf(126)) != -1) {
						lines[lineCount] = lines[lineCount].substring(0, tilde) + lines[lineCount].substring(tilde + 1);
					}
				}
				// A full array doubles in size, keeping the lines so far.
				if (++lineCount >= capacity) {
					String[] previous = new String[capacity];
					System.arraycopy(lines, 0, previous, 0, capacity);
					lines = new String[capacity <<= 1];
					System.arraycopy(previous, 0, lines, 0, previous.length);
				}
				breakPos++;
				lineStart = breakPos;
			}
		} while (breakPos < length);
		String[] result = new String[lineCount];
		System.arraycopy(lines, 0, result, 0, lineCount);
		return result;
	}

	/**
	 * Maps key codes to input bits: -6 to 1, -7 to 2, -5 to 4, -1 to 8, -2 to 16, -3 to 32, -4 to
	 * 128, and digits 2, 3, 4, 5, 6 and 8 to 256 through 8192.
	 */
	protected final void keyPressed(int keyCode) {
		switch (keyCode) {
		case -7:
			setInputBit(2, true);
			break;
		case -6:
			setInputBit(1, true);
			return;
		case -5:
			setInputBit(4, true);
			return;
		case -4:
			setInputBit(128, true);
			return;
		case -3:
			setInputBit(32, true);
			return;
		case -2:
			setInputBit(16, true);
			return;
		case -1:
			setInputBit(8, true);
			return;
		// Key 1 toggles ConfigTable.godMode at once instead of setting a bit.
		case KEY_NUM1:
			ConfigTable.godMode = !ConfigTable.godMode;
			return;
		case KEY_NUM2:
			setInputBit(256, true);
			return;
		case KEY_NUM3:
			setInputBit(512, true);
			return;
		case KEY_NUM4:
			setInputBit(1024, true);
			return;
		case KEY_NUM5:
			setInputBit(2048, true);
			return;
		case KEY_NUM6:
			setInputBit(4096, true);
			return;
		case KEY_NUM8:
			setInputBit(8192, true);
			return;
		default:
			break;
		}
	}

	/**
	 * Same mapping for releases; key 1 has no release bit.
	 */
	protected final void keyReleased(int keyCode) {
		switch (keyCode) {
		case -7:
			setInputBit(2, false);
			break;
		case -6:
			setInputBit(1, false);
			return;
		case -5:
			setInputBit(4, false);
			return;
		case -4:
			setInputBit(128, false);
			return;
		case -3:
			setInputBit(32, false);
			return;
		case -2:
			setInputBit(16, false);
			return;
		case -1:
			setInputBit(8, false);
			return;
		case KEY_NUM2:
			setInputBit(256, false);
			return;
		case KEY_NUM3:
			setInputBit(512, false);
			return;
		case KEY_NUM4:
			setInputBit(1024, false);
			return;
		case KEY_NUM5:
			setInputBit(2048, false);
			return;
		case KEY_NUM6:
			setInputBit(4096, false);
			return;
		case KEY_NUM8:
			setInputBit(8192, false);
			return;
		default:
			break;
		}
	}

	/**
	 * Auto-repeat is ignored; holding is tracked through heldKeys.
	 */
	protected final void keyRepeated(int keyCode) {
	}
}
