/*
 * Shows two images centred on a black full-screen canvas, and ends the game after a timeout or on
 * any key. A background thread repaints every 100 ms from showNotify until hideNotify clears
 * animThread or the timeout fires, at which point it calls quit on the game. loadImages must run
 * before the screen is painted, because paint reads the sizes of both images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitSplashScreen extends Canvas implements Runnable {
    private Image logoImage = null;
    private Image messageImage = null;
    private BattleShips game = null;
    /**
     * Zero or less disables the timeout, leaving only a key press to quit.
     */
    private long timeoutMillis = -1L;
    private long startTime = 0L;
    private Thread animThread = null;
    private int screenWidth;
    private int screenHeight;

    public ExitSplashScreen(BattleShips battleShips, int timeoutMillis, int w, int h) {
        this.setFullScreenMode(true);
        this.game = battleShips;
        this.timeoutMillis = timeoutMillis;
        this.screenWidth = w;
        this.screenHeight = h;
    }

    public final void loadImages() {
        try {
            this.logoImage = Image.createImage("/handyx.png");
            this.messageImage = Image.createImage("/handyx_msg.png");
        } catch (Exception ignored) {
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Centres the logo, a 20-pixel gap and the message as one block: with height 320, a
        // 100-pixel logo and a 40-pixel message, the logo goes at 80 and the message at 200.
        int y = (this.screenHeight - (this.logoImage.getHeight() + this.messageImage.getHeight() + 20)) / 2;
        int x = (this.screenWidth - this.logoImage.getWidth()) / 2;
        g.drawImage(this.logoImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.messageImage, (this.screenWidth - this.messageImage.getWidth()) / 2, y + logoImage.getHeight() + 20, Graphics.TOP | Graphics.LEFT);
    }

    private void startThread() {
        if (this.animThread == null) {
            this.startTime = System.currentTimeMillis();
            this.animThread = new Thread(this);
            this.animThread.start();
        }
    }

    public final void run() {
        Thread t = Thread.currentThread();
        // Runs only while this thread is the current animThread; clearing the field or replacing
        // the thread ends the loop.
        while (this.animThread == t) {
            this.repaint();
            if (this.timeoutMillis > 0L && System.currentTimeMillis() - this.startTime > this.timeoutMillis) {
                if (game != null) {
                    this.game.quit();
                }
                // Cleared so that a later showNotify can start a fresh thread.
                this.animThread = null;
                break;
            }
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }
    }

    public final void showNotify() {
        this.startThread();
    }

    public final void hideNotify() {
        this.animThread = null;
    }

    public final void keyPressed(int keyCode) {
        if (game != null) {
            game.quit();
        }
    }
}
