/*
 * Opens the main menu's item 7 twice. The first time the right soft key declines the prompt in
 * state 20 and the menu returns. The second time the left soft key accepts, which leaves one
 * record in WDZJ and state 21. The right soft key then ends the MIDlet, so the emulator no longer
 * reports a Midlet as current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Exit asks first; confirmed, the scores are saved and the logo shows; its right soft key ends the MIDlet.
public class ExitTest {
    @Test
    public void exitConfirmSavesShowsTheLogoAndEnds() throws Exception {
        GameDriver.startToMenu(GameDriver.RIGHT_SOFT);
        GameDriver.menuTo(7);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(20, GameDriver.canvasInt("state"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitForState(2);
        GameDriver.menuTo(7);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(21, GameDriver.canvasInt("state"));
        RecordStore scores = RecordStore.openRecordStore("WDZJ", false);
        assertEquals(1, scores.getNumRecords());
        scores.closeRecordStore();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
    }
}
