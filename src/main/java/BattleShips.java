/*
 * Runs the game as a MIDlet and switches screens through a background thread so slow loading never
 * blocks the UI thread. runAction shows the loading screen, stores an action code in pendingAction
 * and starts a new thread. run waits until the loading screen is really current, then does the
 * work for that code and sets the next screen. handleMenuSelection, called by MenuScreen, stores
 * the chosen mode, scenario index and auto-deploy flag before asking for action 4, which reads
 * them to build the battlefield. Screens and the Theme are created here and passed this object so
 * they can call back.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Main application class
public class BattleShips extends MIDlet implements Runnable
{
    public Display display = null; // J2ME display device
    
    private LoadingScreen startScreen = null; // Initial loading screen
    private SplashScreen splashScreen = null; // Splash screen
    private MenuScreen menuScreen = null; // Menu screen
    private HelpMenu helpScreen = null; // Help screen
    private GameScreen boardScreen = null; // Main game screen
    
    private ExitSplashScreen exitScreen = null; // Splash screen shown on exit
    
    public Theme theme = null; // Shared look and settings
    
    /**
     * Codes used by run: 0 start-up and splash, 1 build the game screens and menu, 2 leave a game
     * for the menu, 3 resume the current game, 4 start a new game, 1000 show the exit screen.
     */
    private int pendingAction = 0; // What action to perform in the new thread
    private Battlefield scenario = null;
    private int selectedMode = 0;
    /**
     * A value of -1 means no numbered scenario was picked, so action 4 picks the scenario file
     * from selectedMode instead.
     */
    private int selectedScenarioIndex = -1;
    /**
     * Set from the setup menu: selection 0 (Manual Setup) gives false, any other row gives true.
     */
    private boolean autoDeploy = false;
    
    // Initialise the game
    public BattleShips()
    {
        display = Display.getDisplay( this );
        
        theme = new Theme();
        
        startScreen = new LoadingScreen( theme );
        
        display.setCurrent( startScreen );
        
        // Code 0 makes the first run load the theme assets and show the splash screen.
        pendingAction = 0;
        
        new Thread( this ).start();
    }
    
    // Load the game screens and show the menu
    public final void loadGameScreens()
    {
        runAction(1);
    }
    
    public final void runAction(int action)
    {
        // The loading screen is made current before the thread starts because run polls for it
        // before doing any work.
        display.setCurrent(startScreen);
        pendingAction = action;
        new Thread(this).start();
    }

    public void run()
    {
        // Display.setCurrent can take effect later than the call, so the thread polls every 50 ms
        // until the loading screen is actually showing before starting heavy work.
        while(display.getCurrent() != startScreen)
        {
            try
            {
                Thread.sleep(50L);
            }
            catch(Exception exception) {}
        }
        if(pendingAction == 0)
        {
            theme.loadAssets();
            splashScreen = new SplashScreen(this, theme, startScreen.getWidth(), startScreen.getHeight());
            splashScreen.loadImages();
            display.setCurrent(splashScreen);
            if(theme.soundEnabled)
                playMusic();
        } else
        if(pendingAction == 1)
        {
            // The splash images are only needed once, so they are dropped and the collector is
            // asked to run before the larger game screens are built.
            if(splashScreen != null)
            {
                splashScreen.releaseImages();
                splashScreen = null;
                System.gc();
            }
            boardScreen = new GameScreen(this, theme, startScreen.getWidth(), startScreen.getHeight());
            helpScreen = new HelpMenu(this, theme);
            helpScreen.loadArrows();
            // The loaded scenario is not kept
            new Battlefield("/scenarios/normal.txt");
            menuScreen = new MenuScreen(this, theme);
            // No game exists yet at this point, so the Resume entry starts disabled.
            menuScreen.setResumeAvailable(false);
            display.setCurrent(menuScreen);
        } else
        if(pendingAction == 2)
        {
            // Leaving a game frees the board images and reloads the help arrows that were released
            // when the game screen was shown.
            boardScreen.releaseImages();
            theme.restoreAudio();
            helpScreen.loadArrows();
            display.setCurrent(menuScreen);
        } else
        if(pendingAction == 4 || pendingAction == 3)
        {
            // Actions 3 and 4 both free the help arrows and theme assets before showing the board.
            helpScreen.releaseArrows();
            theme.releaseAssets();
            // Resume (3) skips this block and keeps the existing board and scenario; only a new
            // game (4) resets them.
            if(pendingAction != 3)
                if(pendingAction == 4)
                {
                    boardScreen.resetGame();
                    stopMusic();
                    
                    // If we were passed a valid scenario index
                    if(selectedScenarioIndex >= 0)
                    {
                        // Create new scenario
                        scenario = new Battlefield("/scenarios/" + selectedScenarioIndex + ".txt");
                        // Only numbered scenarios call resetState(true).
                        boardScreen.resetState(true);
                    }
                    else
                    {
                        // With no scenario index, Classic mode loads normal.txt and Attack mode
                        // loads salvo.txt.
                        if(selectedMode == Battlefield.MODE_CLASSIC)
                            scenario = new Battlefield("/scenarios/normal.txt");
                        else
                        if(selectedMode == Battlefield.MODE_ATTACK)
                            scenario = new Battlefield("/scenarios/salvo.txt");
                    }
                    System.out.println(scenario.toString());
                    // The board receives the battlefield before init and finishSetup run on it.
                    boardScreen.setBattlefield(scenario);
                    scenario.init();
                    scenario.finishSetup();
                    
                    // With auto setup the player's ships are placed by the battlefield itself.
                    if(autoDeploy)
                    {
                        System.out.println("Deploying player ships");
                        scenario.autoPlace();
                        // skipDeployment is told whether a numbered scenario is being played.
                        boardScreen.skipDeployment(selectedScenarioIndex >= 0);
                    }
                }
            // Both resume and new game start the board and load its images before it is shown.
            boardScreen.startGame();
            boardScreen.loadImages(); 
            
            display.setCurrent(boardScreen);
        } else
        if(pendingAction == 1000)
        {
            helpScreen.releaseArrows();
            exitScreen = new ExitSplashScreen(this, 5000, startScreen.getWidth(), startScreen.getHeight());
            exitScreen.loadImages();
            display.setCurrent(exitScreen);
        }
    }
    
    // Handles menu selection
    public final void handleMenuSelection(int selection, int menuState)
    {
		// menuState 0 is the top menu, where selection is the row index: 0 New Game, 1 Resume, 2
		// Sound, 3 Help, 4 Exit.
		if(menuState == 0)
		{
            if(selection == 0)
                menuScreen.openModeSelection();
            else if(selection == 1)
            {
                // Resume does nothing while no game is available.
                if(menuScreen.resumeAvailable)
                    runAction(3);
            } else if(selection == 2)
            {
                theme.toggleSound();

                // With no resumable game the music starts or stops at once; with one, toggling
                // only changes the flag.
                if(!menuScreen.resumeAvailable)
                    if(theme.soundEnabled)
                        playMusic();
                    else
                        theme.soundPlayer.stop();
                menuScreen.repaint();
            } else if(selection == 3)
                display.setCurrent(helpScreen);
            else if(selection == 4)
            {
                runAction(1000);
            }
		}
		else
        if(menuState == 3)
        {
            // Reached from the Manual/Auto Setup menu shown after choosing Classic or Salvo; the
            // mode comes from the game-type menu's highlighted row.
            selectedMode = menuScreen.getSelectedMode();
            autoDeploy = (selection != 0);
            selectedScenarioIndex = -1;
            runAction(4);
        } else
        if(menuState == 8)
        {
            // Reached from the setup menu that follows the scenario list, so the scenario index is
            // the row highlighted in that list.
            autoDeploy = (selection != 0);
            selectedScenarioIndex = menuScreen.getSelectedScenario();
            runAction(4);
        }

    }
    
    // Display the menu screen
    public final void showMenu()
    {
        display.setCurrent(menuScreen);
    }
    
    // Return to the main menu, optionally allowing the current game to be resumed
    public final void returnToMenu(boolean resume)
    {
        // The menu is put back on its top level before the loading-screen thread shows it again.
        menuScreen.resetToMain();
        menuScreen.setResumeAvailable(resume);
        runAction(2);
    }
    
    // Start the background music playing
    public final void playMusic()
    {
        if(theme.soundEnabled)
            theme.soundPlayer.play( "/sounds/nut3trep.mid", "audio/midi", -1 );
    }
    
    // Stop the background music playing
    public final void stopMusic()
    {
        theme.soundPlayer.stop();
    }
    
    // Standard J2ME application methods
    
    public void startApp()
    {
    
    }
    
    public void pauseApp()
    {
    
    }
    
    public void destroyApp(boolean unconditional)
    {
    
    }
    
    // Quits the game
    public final void quit()
    {
        destroyApp( false );
        // destroyApp is called first so any cleanup there runs before the MIDlet tells the
        // platform it has finished.
        notifyDestroyed();
    }
    
    // Utility method to vibrate the device, if sound is switched on
    public final void vibrate()
    {
        // Display.vibrate takes milliseconds, so this buzzes for 400 ms.
        if(theme.soundEnabled)
            display.vibrate(400);
    }
}
