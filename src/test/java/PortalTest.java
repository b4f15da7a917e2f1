import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The menu's third item asks the platform for the portal page, then ends the MIDlet.
public class PortalTest {
    @Test
    public void portalItemRequestsThePageAndEnds() throws Exception {
        GameDriver.startToMenu(GameDriver.RIGHT_SOFT);
        GameDriver.menuTo(2);
        GameDriver.press(GameDriver.FIRE);
        // The page is checked only once the MIDlet has ended, because the item asks for the page
        // and then quits.
        GameDriver.waitFor("the MIDlet's end", new GameDriver.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
            }
        });
        assertTrue(GameDriver.platformRequest.startsWith("http://portal.example/"));
    }
}
