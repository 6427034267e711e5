import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one track at a time from the jar. Where the phone has no audio device the error is caught
 * and the game goes on silent.
 */
public final class SoundPlayer {
    private Player player = null;
    /**
     * Volume level from 0 to 100, kept for every track started.
     */
    private int volume = 100;

    /**
     * Stops what played before, then plays the resource loopCount times; -1 loops for ever.
     */
    public final synchronized void play(String resource, String type, int loopCount) {
        // Only one player is kept; the old one is stopped and closed before a new one is made.
        this.stop();
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), type);
            this.player.realize();
            this.player.setLoopCount(loopCount);
            // The stored volume is applied after realize and before start, so the track begins at
            // that level.
            this.play(this.volume);
            this.player.start();
        } catch (Throwable t) {
            System.out.println("Unable to play " + resource + ": " + t);
            // A player half built before the error is closed and dropped.
            this.stop();
        }
    }

    // Sets the volume level, 0 to 100
    public final synchronized void play(int level) {
        this.volume = level;
        if (this.player != null) {
            VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }

    public final synchronized void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.close();
            } catch (Throwable ignored) {
            }
            // Cleared even when stop or close threw.
            this.player = null;
        }
    }
}
