import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Splash screen
public final class SplashScreen extends Canvas
{
    private BattleShips app = null; // Reference to main application
    private int width; // Display width
    private int height; // Display height
    
    private Image splashImage = null; // Splash screen image
    private Image overlayImage = null; // Overlay image drawn near the bottom of the screen
    
    // Constructor
    public SplashScreen(BattleShips app, Theme theme, int width, int height)
    {
        setFullScreenMode( true );
        this.app = app;
        this.width = width;
        this.height = height;
    }
    
    // Load splash images from the resources
    public final void loadImages()
    {
        try
        {
            // Any load failure is swallowed, leaving the images null; paint then throws on the
            // null image.
            overlayImage = Image.createImage("/sprite_overlay.png");
            splashImage = Image.createImage("/splash.png");
        }
        catch(Exception e)
        {
        }
    }
    
    // Release the loaded images
    public final void releaseImages()
    {
        overlayImage = null;
        splashImage = null;
        System.gc();
    }
    
    public final void paint(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        int x = (width - splashImage.getWidth()) / 2;
        int y = (height - splashImage.getHeight()) / 2;
        g.drawImage(splashImage, x, y, Graphics.TOP | Graphics.LEFT);
        // The overlay's top edge is 15 pixels above the bottom of the screen.
        g.drawImage(overlayImage, (width - overlayImage.getWidth()) / 2, height - 15, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Any key release leaves the splash and starts loading the game screens.
     */
    public final void keyReleased(int keyCode)
    {
        app.loadGameScreens();
    }
}
