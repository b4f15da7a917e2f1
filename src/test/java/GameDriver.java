/*
 * Boots MicroEmulator without a window, using in-memory record stores and a 240 by 320 device.
 * Keys are sent through the current display, and MainCanvas's private fields are read or written
 * by reflection. The helpers build on each other: startToPrompt reaches the sound prompt,
 * answerToMenu the menu, and startStage1 or continueSaved reach play. Each wait polls a condition
 * every 50 ms for up to 30 seconds. Each press holds a key for 150 ms and pauses as long after
 * release, so the game's ticks see it held and then released.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Runs the real MIDlet in MicroEmulator without a window: keys go in, the game's fields are read back.
final class GameDriver {
    /**
     * Key codes go to the display as they are: soft keys and arrows are negative device codes, and
     * digits are their character codes.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int KEY_3 = 51;
    static final int KEY_1 = 49;
    // held, it stops the plane's shots
    static final int KEY_5 = 53;
    /**
     * The last URL the MIDlet passed to platformRequest.
     */
    static String platformRequest;

    interface Condition {
        boolean holds() throws Exception;
    }

    private GameDriver() {
    }

    static void start() {
        // Supplies a windowless display component with J2SE input, display and fonts, and loads
        // resources through the running MIDlet's class.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // Records the request and returns false without opening anything.
            public boolean platformRequest(String url) {
                platformRequest = url;
                return false;
            }
        };
        Common emulator = new Common(context);
        List<String> params = new ArrayList<String>();
        // --rms memory keeps record stores in memory; the system class loader lets the tests see
        // the same classes and static fields as the game, such as MainCanvas.getInstance.
        String[] args = { "--rms", "memory", "--resizableDevice", "240", "320", "--appclassloader", "system", "Midlet" };
        for (int i = 0; i < args.length; i++) {
            params.add(args[i]);
        }
        emulator.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        display().keyPressed(key);
        sleep(150);
        display().keyReleased(key);
        sleep(150);
    }

    /**
     * Walks up the class chain until some class declares the field, so inherited fields are found;
     * past Object, the last NoSuchFieldException is rethrown.
     */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    static int canvasInt(String name) throws Exception {
        // The value is unboxed through Number, so byte, short and long fields also read as int.
        return ((Number) field(MainCanvas.getInstance(), name)).intValue();
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // The condition is checked before each sleep, so one that is already true returns at once;
        // after 30 seconds an AssertionError names what was awaited.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static void waitForState(final int state) throws Exception {
        waitFor("state " + state, new Condition() {
            public boolean holds() throws Exception {
                return canvasInt("state") == state;
            }
        });
    }

    // the sound prompt answered, the loading done, the title passed: the main menu
    static void startToMenu(int soundKey) throws Exception {
        startToPrompt();
        answerToMenu(soundKey);
    }

    // the stage saved in "RMSLEVEL" before the start, then the menu's continue item
    static void startSavedStage(int stage) throws Exception {
        startToPrompt();
        // Written while the sound prompt is still waiting, before the menu is reached.
        saveStage(stage);
        answerToMenu(RIGHT_SOFT);
        continueSaved();
    }

    private static void startToPrompt() throws Exception {
        start();
        waitFor("the sound prompt", new Condition() {
            public boolean holds() {
                // display() is null until the MIDlet's display exists, so it is checked first.
                return display() != null && display().getCurrent() instanceof Settings;
            }
        });
    }

    private static void answerToMenu(int soundKey) throws Exception {
        press(soundKey);
        // In state 11, FIRE is sent only once the title sprite has stopped; the menu is state 2.
        waitForState(11);
        waitUntilStill("titleSprite");
        press(FIRE);
        waitForState(2);
    }

    static void saveStage(int stage) throws Exception {
        // Opened with create set, so each call adds a record; on a fresh in-memory store that is
        // record 1.
        RecordStore store = RecordStore.openRecordStore("RMSLEVEL", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stage is written as a 4-byte big-endian int, matching the 4 bytes added.
        new DataOutputStream(bytes).writeInt(stage);
        store.addRecord(bytes.toByteArray(), 0, 4);
        store.closeRecordStore();
    }

    static void continueSaved() throws Exception {
        // Item 1 continues the saved stage; state 10 passes before play in state 3.
        menuTo(1);
        press(FIRE);
        waitForState(10);
        waitForState(3);
    }

    static void menuTo(int item) throws Exception {
        // The menu animates, so each DOWN is sent only once menuSprite has stopped, and the same
        // wait follows the last move.
        while (canvasInt("menuIndex") != item) {
            waitUntilStill("menuSprite");
            press(DOWN);
        }
        waitUntilStill("menuSprite");
    }

    // the menu's first item, the story skipped: stage 1 in play, its help note closed
    static void startStage1() throws Exception {
        startToMenu(RIGHT_SOFT);
        press(FIRE);
        waitForState(17);
        press(FIRE);
        waitForState(3);
        // helpShown must be true before the last FIRE closes the note.
        waitFor("the help note", new Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) field(MainCanvas.getInstance(), "helpShown")).booleanValue();
            }
        });
        press(FIRE);
    }

    // from play: the pause menu, its panel in place
    static void openPauseMenu() throws Exception {
        press(LEFT_SOFT);
        waitForState(13);
        // The panel slides in, and the wait ends when menuOffsetX reaches 111.
        waitForPanel(111);
    }

    static void waitForPanel(final int x) throws Exception {
        waitFor("the panel at " + x, new Condition() {
            public boolean holds() throws Exception {
                return canvasInt("menuOffsetX") == x;
            }
        });
    }

    // moves to the pause menu's item and presses OK
    static void choose(int item) throws Exception {
        // Unlike menuTo, this presses DOWN without waiting for any sprite.
        while (canvasInt("menuIndex") != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    static ObjectPool pool(String name) throws Exception {
        return (ObjectPool) field(MainCanvas.getInstance(), name);
    }

    static void setCanvasInt(String name, int value) throws Exception {
        // Looks only at fields that MainCanvas itself declares, unlike field, which also searches
        // superclasses.
        Field field = MainCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(MainCanvas.getInstance(), value);
    }

    // the schedule's clock set just before the entry at the index; the boss it brings
    static Enemy bossAt(int index, int time, String pool) throws Exception {
        // With timeFrame at the entry's index and spawnTime one below its time, the schedule
        // reaches that entry next; bossAt(51, 600, ...) sets 599.
        setCanvasInt("timeFrame", index);
        setCanvasInt("spawnTime", time - 1);
        // The boss is the pool's first item, taken before it spawns and then watched until it is
        // active.
        final Enemy boss = (Enemy) pool(pool).getItems()[0];
        waitFor("the boss", new Condition() {
            public boolean holds() {
                return boss.isActive();
            }
        });
        return boss;
    }

    static boolean flag(String name) throws Exception {
        return ((Boolean) field(MainCanvas.getInstance(), name)).booleanValue();
    }

    // the dialogue typed and read to its end
    static void readDialogue() throws Exception {
        waitFor("the dialogue", new Condition() {
            public boolean holds() throws Exception {
                return flag("dialogueTyping");
            }
        });
        while (flag("dialogueActive")) {
            press(FIRE);
        }
    }

    static Enemy waitForEnemy(final String pool, final int type) throws Exception {
        // A one-element array lets the anonymous Condition hand back the enemy it found.
        final Enemy[] found = new Enemy[1];
        waitFor("an enemy of type " + type, new Condition() {
            public boolean holds() throws Exception {
                Object[] items = pool(pool).getItems();
                for (int i = 0; i < items.length; i++) {
                    Enemy enemy = (Enemy) items[i];
                    // posY above 0 skips enemies still above the top edge.
                    if (enemy.isActive() && enemy.getType() == type && enemy.posY > 0) {
                        found[0] = enemy;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    static void waitUntilStill(final String sprite) throws Exception {
        waitFor(sprite + " to stop", new Condition() {
            public boolean holds() throws Exception {
                Object value = field(MainCanvas.getInstance(), sprite);
                // A null field counts as not still, so the wait also covers a sprite that does not
                // exist yet.
                return value != null && !((Sprite) value).isPlaying();
            }
        });
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
