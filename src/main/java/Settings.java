import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The prompt before the game: sound on (left soft key) or off (right). The game waits while busy.
public final class Settings extends Canvas {
    /**
     * Cleared by the first soft-key answer; after that every key is ignored.
     */
    static boolean busy = true;
    static boolean soundOn;
    public Player player;

    Settings() {
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(16777215);
        // Anchor 33 is HCENTER|BOTTOM; 36 and 40 are LEFT|BOTTOM and RIGHT|BOTTOM, pinning the two
        // answers to the bottom corners.
        g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", getWidth() >> 1, getHeight() >> 1, 33);
        g.drawString("\u662f", 0, getHeight(), 36);
        g.drawString("\u5426", getWidth(), getHeight(), 40);
    }

    protected final void keyPressed(int keyCode) {
        if (!busy || (keyCode != -6 && keyCode != -7)) {
            return;
        }
        // soundOn stays true even when the player below cannot be made.
        soundOn = keyCode == -6;
        if (soundOn) {
            try {
                player = Manager.createPlayer(getClass().getResourceAsStream("/menuEffect.wav"), "audio/x-wav");
                player.start();
            } catch (Exception e) {
                // no sound device: the game goes on silently
            }
        }
        busy = false;
    }
}
