import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: shows the sound prompt and starts the game, which takes the display once answered.
public final class Midlet extends MIDlet {
    static Midlet instance;
    static boolean started;
    static Settings activeScreen;

    protected final void startApp() {
        // startApp runs again after every pause. Later calls only resume the canvas, so no second
        // prompt or game is made.
        if (started) {
            MainCanvas.getInstance().showNotify();
            return;
        }
        instance = this;
        activeScreen = new Settings();
        Display.getDisplay(this).setCurrent(activeScreen);
        // The game starts behind the prompt and waits while Settings.busy holds.
        MainCanvas.getInstance().initGame();
        started = true;
    }

    // the emulator pauses the MIDlet when its window is iconified, and hides no screen
    protected final void pauseApp() {
        MainCanvas.getInstance().hideNotify();
    }

    protected final void destroyApp(boolean unconditional) {
    }

    static void quitApp() {
        // Needs a completed startApp to have set instance.
        instance.notifyDestroyed();
    }
}
