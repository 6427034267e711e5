import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Look and settings shared by every screen: soft keys, images, fonts and sound.
 */
public final class Theme {
    /**
     * Key codes of the left and right soft keys.
     */
    public static final int KEY_LEFT_SOFT = -6;
    /**
     * These codes are compared with keyPressed codes.
     */
    public static final int KEY_RIGHT_SOFT = -7;

    // Record store that holds the sound setting
    private static final String SOUND_STORE = "sound";

    public Image titleImage = null;
    /**
     * Frame drawn centred behind the menus and help; the inner panel is centred the same way and
     * places their text.
     */
    public Image frameImage = null;
    public Image panelImage = null;
    /**
     * Dialog box behind the game's messages and banners; its width sets where their text wraps.
     */
    public Image dialogImage = null;

    public ThemeFont font = new ThemeFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF);
    /**
     * normalFont shares the object in font, and highlightFont the one in selectedFont. Reassigning
     * one field does not change the other.
     */
    public ThemeFont normalFont = this.font;
    public ThemeFont selectedFont = new ThemeFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFE040);
    public ThemeFont highlightFont = this.selectedFont;
    public ThemeFont disabledFont = new ThemeFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x808080);
    public ThemeFont bodyFont = new ThemeFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xA0D8FF);
    public ThemeFont titleFont = new ThemeFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFFFFF);

    public Panel panel = new Panel();

    public boolean soundEnabled = true;
    public SoundPlayer soundPlayer = new SoundPlayer();

    /**
     * Layout of the dialog box.
     */
    public static final class Panel {
        public int margin = 10;
    }

    /**
     * Loads the images and reads the sound setting, which is on until one has been saved.
     */
    public final void loadAssets() {
        this.loadMenuImages();
        try {
            this.dialogImage = Image.createImage("/dialog.png");
            // With no saved record, soundEnabled keeps its default of true.
            if (RecordStorage.exists(SOUND_STORE)) {
                this.soundEnabled = RecordStorage.readBoolean(RecordStorage.readRecord(SOUND_STORE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the music and the menu images while the board holds its own images.
     */
    public final void releaseAssets() {
        this.soundPlayer.stop();
        this.titleImage = null;
        this.frameImage = null;
        this.panelImage = null;
        // The references are dropped first so the collector can free the images before the board
        // loads its own.
        System.gc();
    }

    /**
     * Gives back the menu images that releaseAssets freed, when the board is left for the menu;
     * the music that it stopped is not started here.
     */
    public final void restoreAudio() {
        // Only the images come back; music starts again only through a new play.
        this.loadMenuImages();
    }

    private void loadMenuImages() {
        try {
            this.titleImage = Image.createImage("/title.png");
            this.frameImage = Image.createImage("/frame.png");
            this.panelImage = Image.createImage("/panel.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the sound setting and saves it.
     */
    public final void toggleSound() {
        this.soundEnabled = !this.soundEnabled;
        try {
            // The flipped setting holds for this session even if saving fails.
            RecordStorage.saveBoolean(this.soundEnabled, SOUND_STORE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays /sounds/name.mid once, when sound is on.
     */
    public final void playSound(String name) {
        if (this.soundEnabled) {
            // SoundPlayer stops any track playing, looped music included, before this one starts.
            this.soundPlayer.play("/sounds/" + name + ".mid", "audio/midi", 1);
        }
    }

    public final void drawLeftKey(Graphics g, String label, Canvas canvas) {
        this.drawKey(g, label, 2, canvas);
    }

    public final void drawRightKey(Graphics g, String label, Canvas canvas) {
        // Right-aligned with a 2 pixel margin: a 30 pixel label on a 176 pixel screen starts at x
        // 144.
        this.drawKey(g, label, canvas.getWidth() - this.font.width(label) - 2, canvas);
    }

    // Draws a soft key label on a black strip at the bottom of the screen
    private void drawKey(Graphics g, String label, int x, Canvas canvas) {
        // The label's top sits one line height plus one pixel above the bottom edge.
        int y = canvas.getHeight() - this.font.lineHeight - 1;
        g.setColor(0);
        // The black strip reaches 2 pixels past the label on each side and 1 pixel above and
        // below.
        g.fillRect(x - 2, y - 1, this.font.width(label) + 4, this.font.lineHeight + 2);
        this.font.draw(g, label, x, y);
    }
}
