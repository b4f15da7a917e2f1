/**
 * Thread that asks the platform to open a fixed portal address, then quits; any exception simply
 * ends it.
 */
final class PlatformLinkThread extends Thread {
    PlatformLinkThread(MainCanvas canvas) {
    }

    public final void run() {
        try {
            Midlet.instance.platformRequest("http://portal.example/?from=game\n");
            Midlet.quitApp();
        }
        catch(Exception e) {
            return;
        }
    }
}
