/*
 * Fills a full-screen canvas with a flat colour and draws the loading image in the bottom-right
 * corner, 20 pixels in from both edges. A thread started on showNotify repaints every 100 ms until
 * hideNotify clears animThread. If the image failed to load, only the fill is drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Canvas implements Runnable {
    private Thread animThread = null;
    private Image loadingImage = null;

    public LoadingScreen(Theme theme) {
        this.setFullScreenMode(true);
        try {
            this.loadingImage = Image.createImage("/loading.png");
        } catch (Exception ignored) {
        }
    }

    private void startThread() {
        if (this.animThread == null) {
            this.animThread = new Thread(this);
            this.animThread.start();
        }
    }

    public final void run() {
        Thread t = Thread.currentThread();
        while (t == this.animThread) {
            this.repaint();
            // serviceRepaints blocks until the pending paint completes, so each cycle draws a
            // frame before the thread sleeps.
            this.serviceRepaints();
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }
    }

    public final void hideNotify() {
        this.animThread = null;
    }

    public final void showNotify() {
        this.startThread();
    }

    public final void paint(Graphics g) {
        g.setColor(6930175);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (loadingImage != null) {
            g.drawImage(this.loadingImage, this.getWidth() - this.loadingImage.getWidth() - 20, this.getHeight() - this.loadingImage.getHeight() - 20, Graphics.TOP | Graphics.LEFT);
        }
    }
}
