import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A splash over one cell: a strip of frames side by side, played one frame a tick once its timer
 * has run out.
 */
public final class ShotEffect {
    private Image image;
    private int frames;
    private int x;
    private int y;
    private int timer;
    /**
     * -1 while the timer counts down, 0 at impact, then the frame shown.
     */
    public int stage = -1;
    public boolean finished = false;

    public ShotEffect(Image image, int frames, int x, int y, int timer) {
        this.image = image;
        this.frames = frames;
        this.x = x;
        this.y = y;
        this.timer = timer;
    }

    public final void update() {
        if (this.stage < 0) {
            // The timer counts update calls: with timer 3 the first three updates count down and
            // the fourth sets stage 0.
            if (this.timer > 0) {
                this.timer--;
            } else {
                this.stage = 0;
            }
        } else if (!this.finished) {
            this.stage++;
            // With 4 frames, stages 0 to 3 are drawn, and reaching 4 marks the effect finished.
            this.finished = this.stage >= this.frames;
        }
    }

    /**
     * Draws the current frame at (boardX + x, boardY + y); nothing before impact or once finished.
     */
    public final void draw(Graphics g, Canvas canvas, int boardX, int boardY) {
        if (this.stage < 0 || this.finished) {
            return;
        }
        // The strip holds the frames side by side, for example 160 pixels wide with 4 frames gives
        // 40 per frame.
        int frameWidth = this.image.getWidth() / this.frames;
        g.setClip(boardX + this.x, boardY + this.y, frameWidth, this.image.getHeight());
        // The strip is shifted left by stage frames so the clip window shows only that frame.
        g.drawImage(this.image, boardX + this.x - this.stage * frameWidth, boardY + this.y, Graphics.TOP | Graphics.LEFT);
        // The clip is reset to the whole canvas so later drawing is not cut to this cell.
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }
}
