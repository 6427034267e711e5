/*
 * Runs the game screen for a grid battle between the player's penguins and the enemy bears on an
 * MIDP Canvas. A background thread in run ticks about every 50 ms: it advances the screen flash,
 * the sliding banner, salvo camera pans, shot effects and cursor or marker movement, then
 * repaints. The int field state decides what paint draws and how keyPressed reacts. A shot shows a
 * banner that carries a code, and when the banner slides away handleAction acts on that code,
 * often by starting a flash whose midpoint and end call handleFlashEnd to switch turns.
 * Battlefield holds both boards, so setBattlefield and loadImages must run before anything is
 * painted.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen  extends Canvas implements Runnable  {

    /**
     * Owner used for music, vibration and leaving to the menu through stopMusic, playMusic,
     * vibrate and returnToMenu.
     */
    private BattleShips game= null;
    /**
     * Supplies the fonts, dialog image, soft-key drawing and sounds used throughout painting and
     * key handling.
     */
    private Theme theme= null;
    
    /**
     * Deploy hint for each ship, looked up by currentShip.typeIndex, so there must be at least as
     * many entries as ship images (six).
     */
    private String [] deployHints= {
									"The Penguin castle, place this on land.",
									"Zzzzzz.... Place these sleepers on land.",
									"Splash loves to swim, place him in water",
									"Puddle also loves swimming, place him in water.",
									"Yar, these be fishing penguins",
									"Playtime kids! Place these kids on land"
								   };
    
    /**
     * Six hints in the same typeIndex order as deployHints.
     */
    private String [] bearDeployHints= {
								"Bears like walking on land",
								"Cute love bears... aaaaawww",
								"Splash loves to swim, place him in water",
								"Puddle also loves swimming, place him in water.",
								"Yar! These be fishing bears",
								"Zzzzzz.... Place these sleepers on land."
    							};

    /**
     * randomIndex picks one of these for the banner after a player hit that does not sink a ship.
     * Any length works because randomIndex reduces modulo the array length.
     */
    private static final String[] hitMessages= {
												"Yaaaay, a Hit!",
												"Good Shot!",
												"Great Shooting!!",
												"Nice One!!",
												"Enemy Hit! Yippee!",
												"Got one! Woohoo!!"
                                              };


    /**
     * Eight entries; randomIndex picks one for the banner code 4 shown after a player miss.
     */
    private static final String[] missMessages= {
    											 "Oh no, you missed!",
    											 "You missed!! Boo hoo!!",
    											 "Bad luck, you missed!!",
    											 "Woops! You Missed!!",
    											 "Oh dear!",
    											 "Boo hoo, you missed!!",
    											 "Awwww, you missed!",
    											 "Missed!"
                                                };


    /**
     * Wrapped into the dialog while state is stateConfirm, with No and Yes drawn on the soft keys.
     */
    private String leaveGameMessage= "Leave Bluetooth game?\n\nThis will end your current multiplayer game, are you sure you want to leave the game now?";

    /**
     * Shown in stateDisconnected. handleAction and handleFlashEnd return early in that state, so a
     * pending banner or flash cannot move the game on.
     */
    private String opponentLeftMessage= "Player 2 has left the game.";

    
    /**
     * State codes compared by value against state. They are instance fields, not constants, so
     * each value must stay distinct for the if-chains in paint, run and keyPressed to pick a
     * single branch.
     */
    private int stateTitle= 0;
    private int stateDeploy= 1;
    private int stateAim= 2;
    private int stateMoveOut= 3;
    /**
     * Player aiming on the enemy board: paint draws the target image at pixelX and pixelY, and the
     * right key offers Info.
     */
    private int statePlayerTurn= 4;
    /**
     * Set by fireAtCursor after a single resolved shot. Shot effects are drawn until the banner
     * action moves the game on.
     */
    private int stateFire= 5;
    private int stateWin= 6;
    /**
     * The enemy marker walks toward cursor.row and cursor.col (moveMode 2). paint switches to
     * enemyCamX and enemyCamY and shows the player's ships.
     */
    private int stateEnemyTurn= 7;
    private int stateEnemyFire= 8;
    private int stateLose= 9;
    /**
     * Leave-game confirmation; this is the only state where the left soft key reads No instead of
     * Menu.
     */
    private int stateConfirm= 10;
    private int stateDisconnected= 11;
    /**
     * Fleet statistics overlay; the right soft key returns to previousState.
     */
    private int stateInfo= 12;
    /**
     * Player salvo playback: run pans camX and camY to each salvo cell in turn and adds an effect
     * there.
     */
    private int stateSalvo= 13;
    private int stateEnemySalvo= 14;
    private int stateSalvoPlayerDone= 15;
    private int stateSalvoEnemyDone= 16;
    private int stateEnd= 17;

    
    /**
     * Negative tags passed to drawShips and drawHitSplash to choose a picture set. They only need
     * to differ from each other.
     */
    private int penguinSide= -1;
    private int bearSide= -2;

    
    /**
     * previousState is written only when entering stateInfo and read only when leaving it.
     */
    private int state= stateTitle;
    private int previousState= stateTitle;

    
    /**
     * In stateInfo, true shows the enemy bears' stats and false shows the player's penguins. Left
     * and right keys toggle it, and opening the info screen sets it back to true.
     */
    private boolean showInfo= true;

    
    private Image islandImage;
    private Image island2Image;
    private Image coastImage;
    private Image barImage;
    private Image enemyBarImage;
    private Image meshImage;
    private Image targetImage;
    private Image splashGroundImage;
    private Image splashWaterImage;
    private Image fadeImage;
    private Image statsImage;
    private Image statsBarImage;
    private Image cursorOkImage;
    private Image cursorErrorImage;
    private Image boxOkImage;
    private Image boxErrorImage;
    private Image boxClearedImage;
    private Image boxTargetImage;

    private Image deployMsgImage;
    private Image deployEndImage;
    private Image victoryImage;
    private Image defeatedImage;
    private Image fleetHeaderImage;

    /**
     * Indexed by ShipType.typeIndex. Only ships with rotation 0 are drawn from these arrays.
     */
    private Image[] playerShipImages= new Image[6];
    private Image [] enemyShipImages= new Image[6];
    /**
     * Two header pictures. headerIndex picks one at random for each ship deployed after the first.
     */
    private Image [] headerImages= new Image[2];
    
    
    /**
     * run loops only while this field still refers to the running thread. Setting it to null in
     * stopThread ends the loop after the current tick, and startGame can then create a new thread.
     */
    private Thread gameThread= null;

    
    private int screenWidth;
    private int screenHeight;

    
    /**
     * Set by drawWrappedText when text ran past the dialog bottom. In stateTitle the down key
     * scrolls only while it is true.
     */
    private boolean messageOverflow= false;
    /**
     * Index of the first wrapped line that drawWrappedText draws.
     */
    private int messageScroll= 0;

    
    /**
     * Board origin before the camera offset. paint adds camX/camY (or enemyCamX/enemyCamY) to it,
     * and the camera clamps subtract twice these values from the screen size.
     */
    private int boardOffsetX= 5;
    private int boardOffsetY= 22;

    
    /**
     * 0 means idle. 1 means the player cursor slides one cell by stepX and stepY. 2 means the
     * enemy marker slides toward the cursor. updateMoveAnimation reads it on every tick in the
     * movement states.
     */
    private int moveMode= 0;
    private int cursorRow= 0;

    private int cursorCol= 0;
    /**
     * Pixels travelled in the current cell step. When it reaches 25 (five ticks of 5 px), the
     * cursor snaps to the next cell.
     */
    private int moveDistance= 0; 
    /**
     * Cursor pixel position within the board. It equals cursorCol*25 and cursorRow*25 whenever the
     * cursor rests on a cell.
     */
    private int pixelX= 0;
    private int pixelY= 0;
    private int stepX= 0;
    private int stepY= 0;
    /**
     * Scroll offset of the board during the player's states. setPlayerCamera and startPan clamp it
     * to zero or less.
     */
    private int camX= 0;
    private int camY= 0;
    /**
     * Cell of the enemy's moving marker on the player board. The marker fires when this cell
     * matches the cursor cell.
     */
    private int targetRow= 0;
    private int targetCol= 0;
    /**
     * Pixels covered by the enemy marker in its current step. A value of 25 or more means the
     * marker rests on a cell, and updateMoveAnimation then picks the next direction or fires.
     */
    private int moveProgress= 0;

    /**
     * Pixel position and per-tick step of the enemy marker, the counterparts of pixelX/pixelY and
     * stepX/stepY.
     */
    private int targetPixelX= 0;
    private int targetPixelY= 0;
    private int targetStepX= 0;
    private int targetStepY= 0;
    /**
     * Scroll offset used in the enemy-turn states, kept apart from camX and camY so each view
     * keeps its own scroll.
     */
    private int enemyCamX= 0;
    private int enemyCamY= 0;
    
    
    /**
     * 0 hidden, 1 rising, 2 holding, 3 falling. run advances it each tick, and the end of state 3
     * calls handleAction with bannerCode.
     */
    private int bannerState= 0; 
    /**
     * Set by showBanner to screenWidth - bannerWidth; drawBanner adds 20 to it.
     */
    private int bannerX= 0;   

    /**
     * Height in pixels that the banner has risen above the bottom edge, capped at bannerMax.
     */
    private int bannerProgress= 0; 
    /**
     * Pixels per tick. With bannerMax 30 the banner rises in five ticks and falls in five more.
     */
    private int bannerSpeed= 6;     

    /**
     * Ticks left in the hold phase. It is set to 23 when the rise finishes, so the hold lasts
     * about 23 × 50 ms.
     */
    private int bannerTimer= 0;
    private int bannerMax= 30;
    private int bannerWidth= 130;
    private String bannerText= "";

    
    // Screen flash
    private int flashTimer= 0;
    /**
     * Set to 8 on a hit. paint moves boardX by +2 or -2 on alternate calls and counts it down once
     * per paint, so the shake lasts eight painted frames.
     */
    private int shakeTimer= 0;
    /**
     * Shot and hit counters shown in the top bar by drawStats; resetState sets them back to zero.
     */
    private int playerShots= 0;
    private int playerHits= 0;
    private int enemyShots= 0;
    private int enemyHits= 0;
    /**
     * Shots left in the current turn. It is set from shotsForTurn or enemyShotsForTurn, and each
     * marked salvo cell in attack mode lowers it.
     */
    private int salvoShots= 1;

    
    /**
     * Chooses banner code 5 (enemy shoots again) over 6 (flash to the player) after an enemy miss
     * in fireAtPlayer.
     */
    private boolean enemyIsBear= false;

    
    /**
     * Built over the battlefield by setBattlefield. Its row and col are where the enemy marker
     * walks.
     */
    public Cursor cursor;

    
    /**
     * The player ship being deployed, fetched with battlefield.playerShip(deployIndex). paint
     * reads its typeIndex and spans in stateAim.
     */
    private ShipType currentShip;
    /**
     * handleAction code 1 increments it, so deployment proceeds through ships 0, 1 and onward
     * until code 2 follows the last ship.
     */
    private int deployIndex= 0;
    private int deployRotation= 0;
    /**
     * Decides where Continue leads from stateEnd: to stateMoveOut when true, back to stateTitle
     * otherwise. skipDeployment(true) sets it.
     */
    private boolean hasDeployed= false;

    
    /**
     * ShotEffect objects for the shots of the current move. They are drawn in the fire and salvo
     * states, updated every tick and dropped at each turn change.
     */
    private Vector effects= new Vector();
    private Vector explosions= new Vector();

    
    /**
     * Position in the salvo list that run is playing back. It is compared with playerSalvoSize or
     * enemySalvoSize to find the end of the salvo.
     */
    private int salvoIndex= 0;

    
    private Battlefield battlefield= null;

    /**
     * Must be called before the thread paints or handles keys, because both dereference
     * battlefield and cursor. Replacing the board also replaces the cursor.
     */
    public final void setBattlefield(Battlefield board) {
        this.battlefield= board;
        this.cursor= new Cursor(this.battlefield);
    }
    
    
    /**
     * Set when a ship is sunk. While it or waitingHit is true, paint shows the hit pictures and
     * run stretches ticks with sleeps. updateMoveAnimation also pauses while it is true.
     */
    private boolean showExplosion= false;
    private int frameCounter= 0;
    /**
     * Index into the hit picture arrays. drawHitSplash advances it once per paint, and run resets
     * it to 0 and clears both flags when it reaches 3.
     */
    private int explosionFrame= 0;    
    /**
     * When true an effect sits on the cell's corner; when false it is shifted 7 px up and to the
     * left.
     */
    private boolean wideStep= true;
    private Image arrowLeftImage;

    private Image arrowRightImage;
    /**
     * Three frames per side, loaded from b_hit_0..2 and p_hit_0..2.
     */
    private Image[] bearHitImages= new Image[3];
    private Image[] penguinHitImages= new Image[3];
    /**
     * Set by salvo playback when a salvo cell holds a ship. Like showExplosion, it keeps the hit
     * overlay up. handleAction codes 9 and 12 start a flash only while it is false.
     */
    private boolean waitingHit= false;
 
    
    private int headerIndex= 0;
    
    /**
     * Action code of the current banner, handed to handleAction when the banner leaves. Salvo
     * playback also checks it so the closing banner is not shown twice.
     */
    private int bannerCode= -1;
    /**
     * Code held for the running flash and passed to handleFlashEnd at its midpoint and at its end.
     */
    private int pendingCode= 0;
    
    /**
     * Effect kinds for addEffectAt. SPLASH_SHOT selects the ground splash image; the other two
     * select the water splash.
     */
    private static int HIT_SHOT= 0;
    private static int MISS_SHOT= 1;
    private static int SPLASH_SHOT= 2;
    
    /**
     * True while a camera pan is running. startPan ignores new requests until run clears this flag
     * when the pan arrives.
     */
    private boolean salvoActive= false;
    

    // Camera pan used while a salvo is being fired
    public int savedCamX;
    public int savedCamY;
    public int targetCamX;
    public int targetCamY;
    public int stepCamX;
    public int stepCamY;
    public int animTicks;

    /**
     * True while a direction key is held. keyReleased clears it, so the cursor stops after the
     * current cell.
     */
    public boolean isMoving;
    
    
    private Random random= new Random();

    /**
     * Only stores the collaborators and the screen size. Images, the battlefield and the loop
     * thread come later from loadImages, setBattlefield and startGame.
     */
    public GameScreen(BattleShips parent, Theme theme, int width, int height) {
        super();

        
        // Full-screen mode hands the whole display to paint, which fills screenWidth ×
        // screenHeight itself.
        this.setFullScreenMode(true);

        
        this.game= parent;
        this.theme= theme;

        
        // Centring and clamping use these given sizes. drawHitSplash instead tiles up to getWidth
        // and getHeight.
        this.screenWidth= width;
        this.screenHeight= height;

    }

    /**
     * Same as resetState(false): everything is cleared and the title dialog returns.
     */
    public final void resetGame() {
        this.resetState(false);
    }

    /**
     * Clears the banner, both movement phases, the counters and deployment progress. showSummary
     * chooses stateEnd (the fleet summary) over stateTitle. Because hasDeployed is cleared,
     * Continue from that summary goes back to the title.
     */
    public final void resetState(boolean showSummary) {
        
        this.bannerState= 0;
        this.bannerCode= 0;
        this.bannerTimer= 0;
        this.bannerProgress= 0;
        this.bannerX= 0;

        
        this.hasDeployed= false;
        // Phase 1 resets the player cursor and camera; phase 2 resets the enemy marker and its
        // camera.
        this.resetPhase(1);
        this.resetPhase(2);

        
        this.state= ((showSummary) ? this.stateEnd : this.stateTitle);

        
        this.frameCounter= 0;
        this.playerShots= 0;
        this.playerHits= 0;
        this.enemyShots= 0;
        this.enemyHits= 0;
        this.deployIndex= 0;
        this.deployRotation= 0;
        this.currentShip= null;
    }

    
    /**
     * With showSummary, the summary dialog appears and its Continue leads to stateMoveOut because
     * hasDeployed is set. Without it, the screen goes straight to stateMoveOut and the melody
     * stops.
     */
    public final void skipDeployment(boolean showSummary) {
        if (showSummary) {
                
                this.state= stateEnd;
                this.hasDeployed= true;

        } else {
                
                this.theme.soundPlayer.stop();
                this.state= this.stateMoveOut;
        }
    }

    
    /**
     * Any phase other than 2 resets the player side. Both branches end with moveMode 0, so no
     * slide carries over.
     */
    private void resetPhase(int phase) {
        if (phase == 2) {
            
            this.targetCol= 0;
            this.targetRow= 0;
            // The pixel positions are recomputed from the zeroed cells, so the marker sits exactly
            // on cell (0,0).
            this.targetPixelX= this.targetCol * 25;
            this.targetPixelY= this.targetRow * 25;
            this.moveProgress= 0;
            this.targetStepY= 0;
            this.targetStepX= 0;

            
            this.enemyCamX= 0;
            this.enemyCamY= 0;
        } else {
            
            this.cursorCol= 0;
            this.cursorRow= 0;
            this.pixelX= this.cursorCol * 25;
            this.pixelY= this.cursorRow * 25;
            this.moveDistance= 0;
            this.stepY= 0;
            this.stepX= 0;

            
            this.camX= 0;
            this.camY= 0;
            // Clearing isMoving keeps a key held from earlier from pushing the cursor on.
            this.isMoving= false;
        }
        this.moveMode= 0;
    }

    /**
     * Starts a player turn: the battlefield prepares the turn and supplies the shot count, and old
     * effects are dropped. The enemy-defeat check goes to stateWin instead. It is called at the
     * flash midpoint for code 1 and directly when leaving stateMoveOut.
     */
    private void startNextTurn() {
        this.battlefield.startTurn();
        this.effects.removeAllElements();
        this.salvoShots= this.battlefield.shotsForTurn();
        if (this.battlefield.isEnemyDefeated()) {
            this.state= this.stateWin;
            this.theme.playSound("finale_win");
        } else {
            this.state= this.statePlayerTurn;
            this.moveMode= 0;
            this.moveDistance= 0;
        }
    }

    /**
     * Used by banner code 3 when the enemy is not defeated. The player stays on turn for another
     * shot with one fewer salvoShots, and no flash runs.
     */
    private void continuePlayerTurn() {
        this.salvoShots--;
        this.effects.removeAllElements();
        this.state= this.statePlayerTurn;
        this.moveMode= 0;

        this.moveDistance= 0; 
    }

    /**
     * With flashEnded false (the flash midpoint), the enemy turn is prepared and state switches
     * while the screen is covered. With true (the flash end), a defeated player goes to stateLose;
     * otherwise the cursor is reset and shown and the marker starts walking.
     */
    private void startEnemyTurn(boolean flashEnded) {
        if (!flashEnded) {
            this.battlefield.prepareEnemyTurn();
            this.effects.removeAllElements();
            this.salvoShots= this.battlefield.enemyShotsForTurn();
            this.state= this.stateEnemyTurn;
        } else if (this.battlefield.isPlayerDefeated()) {
            this.state= this.stateLose;
            this.theme.playSound("finale_lose");
        } else {
            
            this.cursor.reset();
            this.cursor.show();
            this.moveMode= 2;
            // moveProgress 25 makes updateMoveAnimation treat the marker as resting on a cell, so
            // on the next tick it chooses a direction instead of finishing a step.
            this.moveProgress= 25;
        }
    }

    /**
     * Lets the enemy take another shot after a hit. moveMode 2 with progress 25 makes the marker
     * walk to the new cursor cell.
     */
    private void continueEnemyTurn() {
        this.salvoShots--;
        this.effects.removeAllElements();
        this.state= this.stateEnemyTurn;
        this.cursor.show();
        this.moveMode= 2;
        this.moveProgress= 25;
    }

    

    /**
     * Each picture comes through loadImage, which returns null for a resource it cannot create. A
     * failed load therefore leaves that field null and the remaining loads still run.
     */
    public final void loadImages() {
        try {

            
            this.coastImage= loadImage("/coast.png");
            this.islandImage= loadImage("/island.png");
            this.island2Image= loadImage("/island2.png");
            this.barImage= loadImage("/bar.png");
            this.enemyBarImage= loadImage("/enemy_bar.png");

            
            for (int i= 0; i < 6; i++) {
                // Player and enemy ship pictures share the index i, which equals
                // ShipType.typeIndex, for six ship types.
                this.playerShipImages[i]= loadImage("/p_" + ShipType.imageKeys[i] + ".png");
                this.enemyShipImages[i]= loadImage("/b_" + ShipType.imageSuffixes[i] + ".png");
            }

            
            // header_0.png and header_1.png fill the two header slots.
            for (int i= 0; i < this.headerImages.length; i++) {
                this.headerImages[i]= loadImage("/header_" + i + ".png");
            }

            
            this.meshImage= loadImage("/mesh.png");
            this.splashGroundImage= loadImage("/explosion_splash_ground.png");
            this.splashWaterImage= loadImage("/explosion_splash.png");
            this.cursorOkImage= loadImage("/cursor_ok.png");
            this.cursorErrorImage= loadImage("/cursor_error.png");
            this.boxOkImage= loadImage("/box_ok.png");
            this.boxErrorImage= loadImage("/box_error.png");
            this.boxClearedImage= loadImage("/box_cleared.png");
            this.boxTargetImage= loadImage("/box_target.png");
            this.fadeImage= loadImage("/fade.png");
            this.targetImage= loadImage("/target.png");
            this.statsImage= loadImage("/stats.png");
            this.statsBarImage= loadImage("/stats_bar.png");

            
            this.victoryImage= loadImage("/victory.png");
            this.defeatedImage= loadImage("/defeated.png");
            this.deployMsgImage= loadImage("/deploy_msg.png");

            
            this.deployEndImage= loadImage("/deploy_end_msg.png");
            this.fleetHeaderImage= loadImage("/fleet_header.png");

            
            // Both hit arrays have length 3, so one loop fills them together.
            for (int i= 0; i < this.bearHitImages.length; i++) {
                this.bearHitImages[i]= loadImage("/b_hit_" + i + ".png");
                this.penguinHitImages[i]= loadImage("/p_hit_" + i + ".png");
            }

            this.arrowLeftImage= loadImage("/arrow_left.png");
            this.arrowRightImage= loadImage("/arrow_right.png");
        } catch (Exception ex) {
            return;
        }

    }

    /**
     * Image.createImage reads a resource path from the application's classpath. Any error is
     * logged and turned into null.
     */
    private static Image loadImage(String path) {
        try {

            return Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("loadImage: Unable to load " + path);
            return null;
        }

    }

    /**
     * Drops every picture reference so the memory can be reclaimed. loadImages must run again
     * before the next paint, since paint draws these fields.
     */
    public final void releaseImages() {

        this.statsBarImage= null;
        this.barImage= null;
        this.coastImage= null;
        this.islandImage= null;
        this.meshImage= null;
        this.boxTargetImage= null;
        this.boxClearedImage= null;
        this.boxErrorImage= null;
        this.boxOkImage= null;
        this.cursorErrorImage= null;
        this.cursorOkImage= null;
        this.statsImage= null;
        this.targetImage= null;
        this.fadeImage= null;
        this.splashGroundImage= null;
        this.splashWaterImage= null;
        this.defeatedImage= null;
        this.victoryImage= null;
        this.deployEndImage= null;
        this.fleetHeaderImage= null;
        this.deployMsgImage= null;
        this.enemyBarImage= null;
        this.island2Image= null;

        
        for (int i= 0; i < 6; i++) {
            this.playerShipImages[i]= null;
            this.enemyShipImages[i]= null;
        }

        for (int i= 0; i < this.headerImages.length; i++) {
            this.headerImages[i]= null;
        }

        for (int i= 0; i < this.bearHitImages.length; i++) {
            this.bearHitImages[i]= null;
            this.penguinHitImages[i]= null;
        }

        this.arrowLeftImage= null;
        this.arrowRightImage= null;

        // Asks the VM to reclaim the dropped pictures now rather than later.
        System.gc();
    }

    
    /**
     * Builds each frame in layers: background, coast and islands, one side's board contents, grid
     * lines, then a state overlay, effects or the aim image, the flash, the soft keys and finally
     * the full-screen hit picture. The board origin is boardOffset plus the camera; for example
     * camX -40 gives boardX 5 - 40 = -35.
     */
    public final void paint(Graphics graphics) {
        
        int boardX= this.boardOffsetX + this.camX;
        int boardY= this.boardOffsetY + this.camY;

        
        // The enemy-turn states view the player board through enemyCamX and enemyCamY, so each
        // side's view keeps its own scroll between turns.
        if (this.state == this.stateEnemyTurn
            || this.state == this.stateEnemyFire
            || this.state == this.stateEnemySalvo
            || this.state == this.stateSalvoEnemyDone) {

            boardX= this.boardOffsetX + this.enemyCamX;
            boardY= this.boardOffsetY + this.enemyCamY;
        }

        
        // The shake uses one count per paint call. Even values shift the board right and odd
        // values shift it left.
        if (this.shakeTimer > 0) {
            if (this.shakeTimer % 2 == 0) {
                boardX += 2;
            } else {
                boardX -= 2;
            }
            this.shakeTimer--;
        }

        
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        
        // The coast is right-aligned to the board's 250 px width.
        graphics.drawImage(this.coastImage, boardX + 250 - this.coastImage.getWidth(), boardY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.islandImage, boardX, boardY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.island2Image, boardX + 75, boardY + 225, Graphics.TOP | Graphics.LEFT);

        
        // The player-turn states show the enemy board: sunk bears, marked salvo cells and the
        // results of earlier shots.
        if (this.state == this.stateFire
        		|| this.state == this.stateSalvo
        		|| this.state == this.statePlayerTurn
        		|| this.state == this.stateSalvoPlayerDone) {


            // Only sunk enemy ships are revealed
            for (int i= 0; i < this.battlefield.enemyShipCount(); i++) {
                ShipType ship= this.battlefield.enemyShip(i);
                if (ship.isSunk()) {

                    int shipX= ship.col * 25;
                    int shipY= ship.row * 25;
                    if (ship.rotation == 0) {
                        graphics.drawImage(this.enemyShipImages[ship.typeIndex], boardX + shipX, boardY + shipY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            
            // 12 rows by 10 columns of 25 px cells, matching the 250 × 300 grid drawn below.
            for (int row= 0; row < 12; row++) {
                for (int col= 0; col < 10; col++) {
                    if (this.battlefield.mode == Battlefield.MODE_ATTACK) {
                        // In attack mode, cells marked for the salvo but not yet hit show the
                        // target box.
                        if (this.battlefield.enemyMarked(row, col) && !this.battlefield.enemyWasHit(row, col)) {
                            graphics.drawImage(this.boxTargetImage, boardX + col * 25, boardY + row * 25,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    
                    if (this.battlefield.enemyWasHit(row, col)) {
                        // A hit cell whose value is 0 or more held a ship and shows boxError; a
                        // negative value shows boxCleared.
                        if (this.battlefield.enemyCellValue(row, col) >= 0) {
                            graphics.drawImage(this.boxErrorImage, boardX + col * 25, boardY + row * 25,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(this.boxClearedImage, boardX + col * 25, boardY + row * 25,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }

                }
            }

        } else if (this.state == this.stateEnemyFire
                || this.state == this.stateEnemySalvo
                || this.state == this.stateEnemyTurn
                || this.state == this.stateSalvoEnemyDone) {


            
            // During the enemy's turn, every player ship with rotation 0 is shown, whatever its
            // damage.
            for (int i= 0; i < this.battlefield.playerShipCount(); i++) {
                ShipType ship= this.battlefield.playerShip(i);

                int shipX= ship.col * 25;
                int shipY= ship.row * 25;
                if (ship.rotation == 0) {
                    graphics.drawImage(this.playerShipImages[ship.typeIndex], boardX + shipX, boardY + shipY,
                            Graphics.TOP | Graphics.LEFT);
                }
            }

            
            for (int row= 0; row < 12; row++) {
                for (int col= 0; col < 10; col++) {
                    if (this.battlefield.mode == Battlefield.MODE_ATTACK) {
                        if (this.battlefield.isMarked(row, col) && !this.battlefield.wasHit(row, col)) {
                            graphics.drawImage(this.boxTargetImage, boardX + col * 25, boardY + row * 25,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    
                    if (this.battlefield.wasHit(row, col)) {
                        if (this.battlefield.cellValue(row, col) >= 0) {
                            graphics.drawImage(this.boxErrorImage, boardX + col * 25, boardY + row * 25,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(this.boxClearedImage, boardX + col * 25, boardY + row * 25,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }

        
        graphics.setColor(0x588BEB);
        
        // 11 vertical and 13 horizontal lines frame the 10 × 12 cells.
        for (int x= 0; x <= 250; x += 25) {
            graphics.drawLine(boardX + x, boardY, boardX + x, boardY + 300);
        }
        
        for (int y= 0; y <= 300; y += 25) {
            graphics.drawLine(boardX, boardY + y, boardX + 250, boardY + y);
        }

        
        // The dialog states share the stats bar and the overlay; drawOverlay picks the text or
        // picture by state.
        if (this.state == this.stateTitle || this.state == this.stateEnd) {
            this.drawStats(graphics);
            this.drawOverlay(graphics);
            this.theme.drawRightKey(graphics, "Continue", this);
        } else if (this.state == this.stateConfirm) {
            this.drawStats(graphics);
            this.drawOverlay(graphics);
            this.theme.drawLeftKey(graphics, "No", this);
            this.theme.drawRightKey(graphics, "Yes", this);
        } else if (this.state == this.stateDisconnected) {

            this.drawStats(graphics);
            this.drawOverlay(graphics);
        } else if (this.state == this.stateWin || this.state == this.stateLose) {

            this.drawStats(graphics);
            this.drawOverlay(graphics);
        } else if (this.state == this.stateDeploy || this.state == this.stateAim) {
            // Placed ships are drawn under both deployment screens. stateDeploy adds the ship
            // dialog, and stateAim adds the placement preview.
            this.drawShips(graphics, boardX, boardY, this.penguinSide);

            if (this.state == this.stateDeploy) {
                this.drawStats(graphics);
                this.drawOverlay(graphics);
                this.theme.drawRightKey(graphics, "Deploy", this);
            } else if (this.bannerState != 0) {
                this.drawStats(graphics);
            } else {
                // canPlaceShip is checked on every frame, so the boxes and cursor switch to the
                // error pictures as soon as the position becomes invalid.
                boolean allowed= this.battlefield.canPlaceShip(this.deployIndex, this.cursorRow, this.cursorCol,
                        this.deployRotation);

                
                if (this.deployRotation == 0) {
                    graphics.drawImage(this.playerShipImages[this.currentShip.typeIndex], boardX + this.pixelX, boardY + this.pixelY,
                            Graphics.TOP | Graphics.LEFT);

                    
                    // Draws one box per covered cell. A ship spanning 3 columns and 1 row draws
                    // boxes at pixelX + 0, + 25 and + 50.
                    for (int x= 0; x < this.currentShip.getColumnSpan(); x++) {
                        for (int y= 0; y < this.currentShip.getRowSpan(); y++) {
                        	 
                        	graphics.drawImage((allowed) ? this.boxOkImage : this.boxErrorImage, boardX + this.pixelX + x * 25 , boardY + this.pixelY + y * 25 , Graphics.TOP | Graphics.LEFT);
                           }
                        }

                }

                
                Image cursor= (allowed) ? this.cursorOkImage : this.cursorErrorImage;
                // The cursor frame is drawn 2 px up and left of the cell corner, the same offset
                // used for the target image.
                graphics.drawImage(cursor, boardX + this.pixelX - 2, boardY + this.pixelY - 2, Graphics.TOP | Graphics.LEFT);

                this.drawStats(graphics);
                this.theme.drawRightKey(graphics, "OK", this);
            }
        } else if (this.state == this.stateMoveOut) {
        	
            this.drawStats(graphics);
            this.drawOverlay(graphics);
            this.theme.drawRightKey(graphics, "Move Out!", this);
        } else if (this.state == this.stateInfo) {
            this.drawStats(graphics);
            this.drawOverlay(graphics);
            this.theme.drawRightKey(graphics, "Hide Info", this);
        }

        
        // Outside the two aiming states (and enemy fire in attack mode), shot effects are drawn.
        // In those aiming states, the target image marks the aim point instead.
        if (this.state != this.statePlayerTurn
        		&& this.state != this.stateEnemyTurn
        		&& (this.state != this.stateEnemyFire || this.battlefield.mode != Battlefield.MODE_ATTACK)) {

            if (this.state == this.stateFire
            		|| this.state == this.stateSalvo
            		|| this.state == this.stateEnemyFire
            		|| this.state == this.stateEnemySalvo) {

                for (int i= 0; i < this.effects.size(); i++) {
                    ShotEffect effect= (ShotEffect) this.effects.elementAt(i);
                    effect.draw(graphics, this, boardX, boardY);
                }
                
                this.drawStats(graphics);
            } else if (this.state == this.stateSalvoPlayerDone
            		|| this.state == this.stateSalvoEnemyDone) {

                this.drawStats(graphics);
            }
        } else {
            
            // statePlayerTurn uses the player cursor. stateEnemyTurn and attack-mode enemy fire
            // use the enemy marker's position.
            if (this.state == this.statePlayerTurn) {
                graphics.drawImage(this.targetImage, boardX + this.pixelX - 2, boardY + this.pixelY - 2, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(this.targetImage, boardX + this.targetPixelX - 2, boardY + this.targetPixelY - 2, Graphics.TOP | Graphics.LEFT);
            }
            
            this.drawStats(graphics);
        }

        
        // The flash is drawn over the board but before the soft keys, so the key labels stay
        // visible.
        this.drawFlash(graphics);

        
        // In stateConfirm the left key already reads No, so Menu is left out there.
        if (this.state != this.stateConfirm) {
            this.theme.drawLeftKey(graphics, "Menu", this);
        }

        
        // Info is offered only when no banner is moving, matching the check in keyPressed.
        if (this.state == this.statePlayerTurn) {
            if (this.bannerState == 0) {
                this.theme.drawRightKey(graphics, "Info", this);
            }
        }

        
        // The hit pictures are drawn last so they cover everything. Enemy-side states show the
        // penguin frames, and player-side states show the bear frames.
        if ((this.state == this.stateEnemyFire
        		|| this.state == this.stateEnemySalvo
        		|| this.state == this.stateSalvoEnemyDone)
        		&& (this.showExplosion || this.waitingHit)) {


            this.drawHitSplash(graphics, this.penguinSide);
        }

        
        if ((this.state == this.stateFire
        		|| this.state == this.stateSalvo
        		|| this.state == this.stateSalvoPlayerDone)
        		&& (this.showExplosion || this.waitingHit)) {


            this.drawHitSplash(graphics, this.bearSide);
        }

    }

    
    /**
     * The top bar shows shots at x 30 and hits at x 92 for whichever side is acting. The banner is
     * drawn here, so it appears in every state that draws the stats.
     */
    private void drawStats(Graphics graphics) {
        if (this.state == this.stateEnemyTurn
        		|| this.state == this.stateEnemyFire
        		|| this.state == this.stateEnemySalvo
        		|| this.state == this.stateSalvoEnemyDone) {

            graphics.drawImage(this.enemyBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.theme.font.draw(graphics, Integer.toString(this.enemyShots), 30, 2);
            this.theme.font.draw(graphics, Integer.toString(this.enemyHits), 92, 2);
        } else {
            graphics.drawImage(this.barImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.theme.font.draw(graphics, Integer.toString(this.playerShots), 30, 2);
            this.theme.font.draw(graphics, Integer.toString(this.playerHits), 92, 2);
        }

        this.drawBanner(graphics);
    }

    
    /**
     * Draws only ships already placed (col 0 or more) with rotation 0; side chooses the penguin or
     * bear pictures.
     */
    private void drawShips(Graphics graphics, int boardX, int boardY, int side) {

        for (int shipIndex= 0; shipIndex < this.battlefield.playerShipCount(); shipIndex++) {
            ShipType ship= this.battlefield.playerShip(shipIndex);

            if (ship.col >= 0 && ship.rotation == 0) {
                Image img= (side == this.penguinSide) ? this.playerShipImages[ship.typeIndex] : this.enemyShipImages[ship.typeIndex];

                graphics.drawImage(img, boardX + ship.col * 25, boardY + ship.row * 25, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    
    /**
     * Tiles the mesh image over the whole screen to dim the board, centres the dialog image, then
     * fills it by state. Text starts 20 px right of and 15 px below the box corner.
     */
    private void drawOverlay(Graphics graphics) {
    	
    	int boxX= (this.screenWidth - this.theme.dialogImage.getWidth()) / 2;
        int boxY= (this.screenHeight - this.theme.dialogImage.getHeight()) / 2;


        // The loops use <= so one extra tile covers any remainder. For example, width 240 with 16
        // px tiles draws columns at 0 to 240, which is 16 tiles.
        int x = 0;
        while (x <= this.screenWidth) {
            int y = 0;
            while (y <= this.screenHeight) {
                graphics.drawImage(this.meshImage, x, y, Graphics.TOP | Graphics.LEFT);
                y += this.meshImage.getHeight();
            }
            x += this.meshImage.getWidth();
        }
      
        graphics.drawImage(this.theme.dialogImage, boxX, boxY, Graphics.TOP | Graphics.LEFT);
        
        
        int textX= boxX + 20;
        int textY= boxY + 15;
        // Text stops two panel margins above the bottom of the dialog image.
        int textMaxY= boxY + this.theme.dialogImage.getHeight() - this.theme.panel.margin * 2;

        if (this.state == this.stateInfo) {

            this.drawFleetStats(graphics, textX, textY);
        } else if (this.state == this.stateTitle) {

            graphics.drawImage(this.deployMsgImage, (this.screenWidth - this.deployMsgImage.getWidth()) / 2,
                    (this.screenHeight - this.deployMsgImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        } else if (this.state == this.stateEnd) {

            graphics.drawImage(this.fleetHeaderImage, (this.screenWidth - this.fleetHeaderImage.getWidth()) / 2, textY,
                    Graphics.TOP | Graphics.LEFT);
            this.drawWrappedText(graphics, this.battlefield.summary, textX, textY + this.fleetHeaderImage.getHeight() + 20, textMaxY);
        } else if (this.state == this.stateConfirm) {

            this.drawWrappedText(graphics, this.leaveGameMessage, textX, textY, textMaxY);
        } else if (this.state == this.stateDisconnected) {

            this.drawWrappedText(graphics, this.opponentLeftMessage, textX, textY, textMaxY);
        } else if (this.state == this.stateDeploy || this.state == this.stateAim) {

            // The name and hint are both indexed by typeIndex, so each array needs an entry for
            // every type in use.
            String shipName= ShipType.shipNames[this.currentShip.typeIndex];
            String hint= this.deployHints[this.currentShip.typeIndex];

            this.theme.titleFont.draw(graphics, shipName, (this.screenWidth - this.theme.titleFont.width(shipName)) / 2, textY);
            
            // Leaves the title line plus 6 px, then one hint line plus 10 px, before the header
            // picture. With lineHeight 12, the title is at textY, the hint at textY + 18 and the
            // picture at textY + 40.
            int imageY= textY + this.theme.titleFont.lineHeight + 6 + (this.theme.titleFont.lineHeight + 10);
            
            if (this.headerImages[this.headerIndex] != null) {
                graphics.drawImage(this.headerImages[this.headerIndex], (this.screenWidth - this.headerImages[this.headerIndex].getWidth()) / 2,
                		imageY, Graphics.TOP | Graphics.LEFT);
            }
         
            this.drawWrappedText(graphics, hint, textX, imageY - (this.theme.titleFont.lineHeight + 10), textMaxY);
            System.out.println("image drawing: "+this.headerIndex);
        } else if (this.state == this.stateMoveOut) {

            graphics.drawImage(this.deployEndImage, (this.screenWidth - this.deployEndImage.getWidth()) / 2,
            		boxY + 30, Graphics.TOP | Graphics.LEFT);
         
        } else if (this.state == this.stateWin) {

            graphics.drawImage(this.victoryImage, (this.screenWidth - this.victoryImage.getWidth()) / 2,
                    (this.screenHeight - this.victoryImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        } else if (this.state == this.stateLose) {
            graphics.drawImage(this.defeatedImage, (this.screenWidth - this.defeatedImage.getWidth()) / 2,
                    (this.screenHeight - this.defeatedImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    
    // Draws wrapped text starting at the scroll line; flags overflow past maxY
    private void drawWrappedText(Graphics graphics, String text, int x, int y, int maxY) {
        
        // Wraps to the dialog width less 30 px, then splits the result on newlines.
        String wrapped= this.theme.font.wrap(text, this.theme.dialogImage.getWidth() - 30);
        String[] lines= TextUtil.split("\n", wrapped);

        // Reset on every call so the flag describes only the text just drawn.
        this.messageOverflow= false;

        
        for (int i= 0; i < lines.length; i++) {
            if (i >= this.messageScroll) {
                this.theme.font.draw(graphics, lines[i], x, y);
                // Each line advances two pixels less than the font's lineHeight.
                y += this.theme.font.lineHeight - 2;

                // Overflow is tested after drawing, so the line that crosses maxY is still drawn.
                if (y > maxY) {
                    this.messageOverflow= true;
                    break;
                }
            }
        }
    }

    
    /**
     * Dims the whole canvas with the mesh, centres hit frame explosionFrame for the given side,
     * then advances explosionFrame. Because this runs once per paint, the sleeps in run set how
     * long each frame stays up.
     */
    private void drawHitSplash(Graphics graphics, int target) {
            
    	 int x= 0;
         while (x < this.getWidth()) {
             int y= 0;
             while (y < this.getHeight()) {
                 graphics.drawImage(this.meshImage, x, y, Graphics.TOP | Graphics.LEFT);
                 y += this.meshImage.getHeight();
             }
                x += this.meshImage.getWidth();
         }
         
         // bearSide means the player struck the enemy, so the bear frames are used.
         if (target == this.bearSide) {
        	 
        	 System.out.println("BEAR IMAGE: hit");
			  if(this.explosionFrame < this.bearHitImages.length && this.bearHitImages[this.explosionFrame] != null )
			  {
					  graphics.drawImage(this.bearHitImages[this.explosionFrame],
			            		(this.screenWidth - this.bearHitImages[this.explosionFrame].getWidth()) / 2,
			            		(this.screenHeight - this.bearHitImages[this.explosionFrame].getHeight()) / 2,
			                    Graphics.TOP | Graphics.LEFT);
			  }
			  else
			  {
				  System.out.println("BEAR IMAGE: SHAFTED!!!!");
			  }
			  
        	 // Returning before the increment keeps explosionFrame from growing beyond the array
        	 // length.
        	 if (this.explosionFrame >= this.bearHitImages.length) {
                 return;
             }
                        
         }
         else
         {
        	 System.out.println("PENGUIN IMAGE: hit");
        	 if(this.explosionFrame < this.penguinHitImages.length && this.penguinHitImages[this.explosionFrame] != null )
			  {
		            graphics.drawImage(this.penguinHitImages[this.explosionFrame], 
		            		(this.screenWidth - this.penguinHitImages[this.explosionFrame].getWidth()) / 2, 
		            		(this.screenHeight - this.penguinHitImages[this.explosionFrame].getHeight()) / 2,
		                    Graphics.TOP | Graphics.LEFT);

			  }
			  else
			  {
				  System.out.println("PENGUIN IMAGE: SHAFTED!!!!");
			  }
        	 
        	 if (this.explosionFrame >= this.penguinHitImages.length) {
                 return;
             }
        	 
         }
    	this.explosionFrame++;
            
    }

    
    /**
     * Draws a title flanked by arrows, then rows 13 px apart, each with a label, a frame image and
     * a bar clipped to what is left. Bar width is (length - hits) × 60 / length; length 4 with 1
     * hit gives 45 px.
     */
    private void drawFleetStats(Graphics graphics, int startX, int startY) {
        if (this.showInfo) {
            String title= "Enemy Bears";
            int centerX= (this.screenWidth - this.theme.font.width(title)) / 2;
            this.theme.font.draw(graphics, title, centerX, startY);
            graphics.drawImage(this.arrowLeftImage, centerX - 5, startY - 4, Graphics.TOP | Graphics.RIGHT);
            graphics.drawImage(this.arrowRightImage, (this.screenWidth + this.theme.font.width(title)) / 2 + 6, startY - 4, Graphics.TOP | Graphics.LEFT);

            int y= startY + this.theme.font.lineHeight + 10;
            y += 10;

            for (int i= 0; i < ShipType.imageKeys.length; i++) {
                // This variable holds enemyHits(i), which the bar subtracts from length. Types
                // with enemyRemaining 0 are skipped, so later rows move up.
                int remaining= this.battlefield.enemyHits(i);
                int length= this.battlefield.enemyLength(i);

                if (this.battlefield.enemyRemaining(i) > 0) {
                    this.theme.font.draw(graphics, ShipType.shipLabels[i], startX - 10, y);
                    graphics.drawImage(this.statsImage, startX + 42, y - 1, Graphics.TOP | Graphics.LEFT);
                    // The clip limits the bar image to the width left. The full-screen clip is
                    // restored at once so later drawing is not cut.
                    graphics.setClip(startX + 42 + 2, y + 1, (length - remaining) * 60 / length, this.statsBarImage.getHeight());
                    graphics.drawImage(this.statsBarImage, startX + 42 + 2, y + 1, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

                    y += 13;
                }
            }
        } else {
            String title= "Your Penguins";
        

            int centerX= (this.screenWidth - this.theme.font.width(title)) / 2;
            this.theme.font.draw(graphics, title, centerX, startY);
            graphics.drawImage(this.arrowLeftImage, centerX - 5, startY - 4, Graphics.TOP | Graphics.RIGHT);
            graphics.drawImage(this.arrowRightImage, (this.screenWidth + this.theme.font.width(title)) / 2 + 6, startY - 4, Graphics.TOP | Graphics.LEFT);

            int y= startY + this.theme.font.lineHeight + 10;
            y += 10;

            for (int i= 0; i < ShipType.imageKeys.length; i++) {
                int remaining= this.battlefield.playerRemaining(i);
                int hits= this.battlefield.playerHits(i);
                int length= this.battlefield.playerLength(i);

                // Player rows always draw the frame and bar; only the name is left out when none
                // of that type remains.
                if (remaining > 0) {
                    this.theme.font.draw(graphics, ShipType.shipNames[i], startX - 10, y);
                }

                graphics.drawImage(this.statsImage, startX + 42, y - 1, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(startX + 42 + 2, y + 1, (length - hits) * 60 / length, this.statsBarImage.getHeight());
                graphics.drawImage(this.statsBarImage, startX + 42 + 2, y + 1, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

                y += 13;
            }
        }
    }

    
    /**
     * Replaces the text and code and restarts the rise with a fresh hold timer. bannerProgress is
     * not reset, so a banner shown while another is up continues from the current height.
     */
    private void showBanner(String text, int code) {
        this.bannerX= this.screenWidth - this.bannerWidth;
        this.bannerSpeed= 6;
        this.bannerText= text;
        this.bannerState= 1;
        this.bannerTimer= 0;
        this.bannerCode= code;
    }

    
    // Runs the action attached to a banner once it has slid out
    private void handleAction(int action) {
       
    	// A disconnected game ignores pending banner actions so the disconnect dialog stays.
    	if (this.state == this.stateDisconnected) {
            return;
        }
	        	
	        // 1 next ship, 2 deployment done, 3 player hit, 4 player miss, 5 enemy hit or bear
	        // miss, 6 enemy miss, 8 player salvo, 9 player salvo fired, 11 enemy salvo, 12 enemy
	        // salvo fired. Codes 7 and 10 only count shots and fall to default.
	        switch (action) {       

	            // The cursor goes back to (0,0), a new header picture is chosen, and the next ship
	            // becomes currentShip.
	            case 1:
	
	                this.resetPhase(1);
	                this.state= this.stateDeploy;
	                this.headerIndex= this.randomIndex(this.headerImages.length);
	                this.deployIndex++;
	                this.deployRotation= 0; 
	                this.currentShip= this.battlefield.playerShip(this.deployIndex);
	                this.currentShip.rotation= this.deployRotation;
	                break;
	            case 2:
	
	                // Deployment finished: music stops and the move-out dialog waits for the right
	                // key.
	                this.game.stopMusic();
	                this.resetPhase(1);
	                this.state= this.stateMoveOut;
	                break;
	
	            // A player miss hands the turn over; flash code 2 starts the enemy turn at the
	            // flash midpoint.
	            case 4:
	            	
	                this.startFlash(2);
	                
	                break;
	                
	            // Flash code 1 starts the next player turn at the midpoint, unless the player has
	            // already lost.
	            case 6:
	
	                if (this.battlefield.isPlayerDefeated()) {
	                    this.state= this.stateLose;
	                    this.theme.playSound("finale_lose");
	                } else {
	                    this.startFlash(1);
	                }
	                break;
	            // The enemy shoots again through continueEnemyTurn unless the player has lost.
	            case 5:
	               
	                if (this.battlefield.isPlayerDefeated()) {
	                    this.state= this.stateLose;
	                    this.theme.playSound("finale_lose");
	                } else {
	                    this.continueEnemyTurn();
	                }
	                break;
	                
	
	            // The player shoots again unless the last hit won the game.
	            case 3:
	            	
	            	if (this.battlefield.isEnemyDefeated()) {
	                    this.state= this.stateWin;
	                    this.theme.playSound("finale_win");
	                } else {
	                    this.continuePlayerTurn();
	                }
	                break;
	            
	            // Starts playback at the first salvo cell. salvoActive is cleared first so
	            // startPan accepts the pan; run adds each effect as a pan arrives.
	            case 8:
	            	System.out.println("Player Firing salvo!!");
	            	this.salvoIndex= 0;
	            	
	                int salvoRow= this.battlefield.salvoRow(this.salvoIndex);
	                int salvoCol= this.battlefield.salvoCol(this.salvoIndex);
	                
	                this.salvoActive= false;
	                
	                this.panToEnemyBoard(salvoRow,salvoCol);
	
	                this.state= this.stateSalvo;

	                break;
	                
	            // After the player salvo, the game is won or, when no hit picture is pending,
	            // flash code 2 passes the turn.
	            case 9:

	                if (this.battlefield.isEnemyDefeated()) {
	                    this.state= this.stateWin;
	                    this.theme.playSound("finale_win");
	                } else if (!this.waitingHit) {
	                    this.startFlash(2);
	                }
	
	                break;
	
	            // Same start as code 8, but for the enemy salvo on the player board.
	            case 11:
	            	System.out.println("Enemy Firing salvo!!");
	            	
	            	this.salvoIndex= 0;
	            	
	                int eSalvoRow= this.battlefield.enemySalvoRow(this.salvoIndex);
	                int eSalvoCol= this.battlefield.enemySalvoCol(this.salvoIndex);

	                this.salvoActive= false;
	                this.panToPlayerBoard(eSalvoRow,eSalvoCol);
	                
	                this.state= this.stateEnemySalvo;

	                break;
	
	            // After the enemy salvo, the player has lost or, when no hit picture is pending,
	            // flash code 1 returns the turn.
	            case 12:

	                if (this.battlefield.isPlayerDefeated()) {
	                    this.state= this.stateLose;
	                    this.theme.playSound("finale_lose");
	                } else if (!this.waitingHit) {
	                    this.startFlash(1);
	                }
	
	                break;
	
	            default:
	                break;
	        }
	}

    /**
     * Uses the dialog image as the banner background, rising from the screen bottom by
     * bannerProgress. The text sits 15 px in from the image's left and top.
     */
    private void drawBanner(Graphics graphics) {

        if (this.bannerState != 0) {
            graphics.drawImage(this.theme.dialogImage, this.bannerX + 20, this.screenHeight - this.bannerProgress, Graphics.TOP | Graphics.LEFT);

            this.theme.font.draw(graphics, this.bannerText, 
            		this.bannerX + 35, 
            		this.screenHeight - this.bannerProgress + 15);

        }
    }

    
    /**
     * 14 ticks in total: run calls handleFlashEnd(code, false) when the timer reaches 7 and (code,
     * true) at 0. At 50 ms ticks, the turn switch happens about 350 ms in, while the screen is
     * covered.
     */
    private void startFlash(int code) {
        this.flashTimer= 14;
        this.pendingCode= code;
    }

    
    // Called halfway through the flash (phaseTwo false) and when it ends (phaseTwo true)
    private void handleFlashEnd(int code, boolean phaseTwo) {
        if (this.state == this.stateDisconnected) {
            return;
        }
        

        // At the midpoint, codes 1 and 2 switch turns; other codes do nothing.
        if (!phaseTwo) {
            switch (code) {
                case 1:
                    this.startNextTurn();

                    break;
                case 2:
                    this.startEnemyTurn(false);
                    break;
                default:
                    break;
            }

        } else {
        	// Replacing the Vector drops every effect object before the new turn begins.
        	this.effects= null;
            System.gc();
            this.effects= new Vector();
            
        	switch (code) {
                case 2:
                    this.startEnemyTurn(true);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Each 4 px band shows the same 4-row slice of the fade image, starting at row (flashTimer -
     * 1) × 4. flashTimer 14 shows rows 52–55, and flashTimer 1 shows rows 0–3.
     */
    private void drawFlash(Graphics graphics) {
        if (this.flashTimer > 0) {
            for (int y= 0; y < this.screenHeight; y += 4) {
                graphics.setClip(0, y, this.screenWidth, 4);
                graphics.drawImage(this.fadeImage, 0, y - (this.flashTimer - 1) * 4, Graphics.TOP | Graphics.LEFT);
            }
            // The clip is restored so later drawing is not confined to the last band.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

        }
    }

    
    /**
     * Effects added this way start with timer 0.
     */
    private void addEffect(int row, int col, int type) {
        
    	this.addEffectAt(row, col, type, 0);
    }

    /**
     * Places the effect at the cell's pixel corner shifted by step. Row 2, col 3 gives (75,50), or
     * (68,43) when wideStep is false. Positions are board-relative; draw receives boardX and
     * boardY.
     */
    private void addEffectAt(int row, int col, int type, int timer) {
    	int step= -7;
    	
        if (this.wideStep) {
            step= 0;
        } 
        
        if (type == HIT_SHOT) {
            this.effects.addElement(new ShotEffect(this.splashWaterImage, 7,
                    col * 25 + step,
                    row * 25 + step,
                    timer));
        } else if (type == MISS_SHOT) {
            this.effects.addElement(new ShotEffect(this.splashWaterImage, 7,
                    col * 25 + step,
                    row * 25 + step,
                    timer));
        } else {
            this.effects.addElement(new ShotEffect(this.splashGroundImage, 7,
                    col * 25 + step,
                    row * 25 + step,
                    timer));
        }
    }

    /**
     * Game loop. Each tick handles the flash timer, effects, salvo pans, the banner and movement,
     * then repaints and sleeps for the rest of 50 ms. The loop exits once gameThread no longer
     * refers to this thread.
     */
    public final void run() {
        Thread thread= Thread.currentThread();

        while (this.gameThread == thread) {

            long start= System.currentTimeMillis();

            
            // The flash counts down first, so a turn switch at 7 already shows in this tick's
            // paint.
            if (this.flashTimer > 0) {
                this.flashTimer--;

                if (this.flashTimer == 7) {
                    this.handleFlashEnd(this.pendingCode, false);
                } else if (this.flashTimer == 0) {
                    this.handleFlashEnd(this.pendingCode, true);
                }
            }

            
            this.updateEffects();

            // Salvo playback. While salvoActive is true, the camera moves toward the target cell.
            // On arrival, an effect is added for that cell and the next pan is requested.
            if (this.salvoActive) {
	            if (this.state == this.stateSalvo) {
	            	
	            	// Works in hundredths: cam = (saved × 100 + ticks × step) / 100, with step a
	            	// tenth of the distance × 100. With saved 0 and target -50, step is -500, tick
	            	// 3 gives -15 and tick 10 arrives. Overshoot is clamped to the target.
	            	this.camX= (this.savedCamX * 100 + this.animTicks * this.stepCamX) / 100;
	                if ((this.stepCamX > 0 && this.camX > this.targetCamX)
	                        || (this.stepCamX < 0 && this.camX < this.targetCamX)) {
	                    this.camX= this.targetCamX;
	                }
	                
	                this.camY= (this.savedCamY * 100 + this.animTicks * this.stepCamY) / 100;
	                if ((this.stepCamY > 0 && this.camY > this.targetCamY)
	                        || (this.stepCamY < 0 && this.camY < this.targetCamY)) {
	                    this.camY= this.targetCamY;
	                }
	
	                this.animTicks++;
	
	                // Both axes must arrive. An axis with a zero step already equals its target,
	                // since that target equals the saved value.
	                if (this.camX == this.targetCamX && this.camY == this.targetCamY) {
	
		                int salvoRow= this.battlefield.salvoRow(this.salvoIndex);
		                int salvoCol= this.battlefield.salvoCol(this.salvoIndex);
		                // 0 or more is a ship: a hit effect plus waitingHit. -2 gives the ground
		                // splash; any other negative value gives water.
		                int result= this.battlefield.enemyCellValue(salvoRow, salvoCol);
		                
	                    if (result >= 0) {

	                        this.addEffect(salvoRow, salvoCol, HIT_SHOT);
	                        
	                        this.waitingHit= true;
	                        System.out.println("Salvo, we hit something");
	                        
	                    } else {
		                     if (result == -2) {
		                            this.addEffect(salvoRow, salvoCol, SPLASH_SHOT);
		                      } else {
		                            this.addEffect(salvoRow, salvoCol,MISS_SHOT); 
		                      }  
		                     
	                    }
	                    
	                    // After the last cell, the code 9 banner appears once (guarded by
	                    // bannerCode) and the camera pans back to the player's cursor.
	                    salvoIndex++;
	                    
	                    if ((this.salvoIndex == this.battlefield.playerSalvoSize())
	                            && this.bannerCode != 9) {
	                    	
	                        this.showBanner("Salvo Fired!!", 9);
	                        this.salvoActive= false;
	                        this.panToEnemyBoard(this.cursorRow,this.cursorCol);
	                    } else if (this.salvoIndex < this.battlefield.playerSalvoSize()) {
		                        salvoRow= this.battlefield.salvoRow(this.salvoIndex);
		                        salvoCol= this.battlefield.salvoCol(this.salvoIndex);
		                                              
		                        this.salvoActive= false;
		                        this.panToEnemyBoard(salvoRow,salvoCol);
		                    }
	                }
	            }
	            else
	            if (this.state == this.stateEnemySalvo) {


	            	// Same playback on the player board, using enemyCamX/enemyCamY and the enemy
	            	// salvo list.
	            	this.enemyCamX= (this.savedCamX * 100 + this.animTicks * this.stepCamX) / 100;
	                if ((this.stepCamX > 0 && this.enemyCamX > this.targetCamX)
	                        || (this.stepCamX < 0 && this.enemyCamX < this.targetCamX)) {
	                    this.enemyCamX= this.targetCamX;
	                }
	                
	                this.enemyCamY= (this.savedCamY * 100 + this.animTicks * this.stepCamY) / 100;
	                if ((this.stepCamY > 0 && this.enemyCamY > this.targetCamY)
	                        || (this.stepCamY < 0 && this.enemyCamY < this.targetCamY)) {
	                    this.enemyCamY= this.targetCamY;
	                }

	                
	                this.animTicks++;

	                if (this.enemyCamX == this.targetCamX && this.enemyCamY == this.targetCamY) {

		                int eSalvoRow= this.battlefield.enemySalvoRow(this.salvoIndex);
		                int eSalvoCol= this.battlefield.enemySalvoCol(this.salvoIndex);
		                int eResult= this.battlefield.cellValue(eSalvoRow, eSalvoCol);
		                
	                    if (eResult >= 0) {

	                        this.addEffect(eSalvoRow, eSalvoCol, HIT_SHOT);

	                        this.waitingHit= true;
	                        System.out.println("Salvo we hit something");
	                        
	                    } else {
		                     if (eResult == -2) {
		                            this.addEffect(eSalvoRow, eSalvoCol, SPLASH_SHOT);
		                      } else {
		                            this.addEffect(eSalvoRow, eSalvoCol,MISS_SHOT); 
		                      }  
		                     
	                    }
	                    
	                    salvoIndex++;
	                    
	                    // After the enemy's last cell, the code 12 banner appears once and the
	                    // camera pans back to the enemy marker.
	                    if ((this.salvoIndex == this.battlefield.enemySalvoSize()) && this.bannerCode != 12) {
	                        
	                    	this.showBanner("Salvo Fired!!", 12);
	                    	this.salvoActive= false;
	                        this.panToPlayerBoard(this.targetRow, this.targetCol);
	                    } else if (this.salvoIndex < this.battlefield.enemySalvoSize()) {
	                    
	                        eSalvoRow= this.battlefield.enemySalvoRow(this.salvoIndex);
	                        eSalvoCol= this.battlefield.enemySalvoCol(this.salvoIndex);
	                    	
	                        this.salvoActive= false;
	                        this.panToPlayerBoard(eSalvoRow,eSalvoCol);
	                    }
	                }
	            }
            }
            
            
            // State 1 rises 6 px per tick to 30, then holds for 23 ticks in state 2. State 3
            // lowers the banner until progress is 0 or less, runs the action and hides it. The
            // whole banner takes about 5 + 23 + 5 ticks.
            if (this.bannerState != 0) {
                if (this.bannerState == 1) {
                    this.bannerProgress += this.bannerSpeed;
                    if (this.bannerProgress >= this.bannerMax) {
                        this.bannerProgress= this.bannerMax;

                        this.bannerState= 2;
                        this.bannerTimer= 20 + 3;
                    }
                    
                } else if (this.bannerState == 3) {
                    
                	this.bannerProgress -= this.bannerSpeed;
                    
                    if (this.bannerProgress <= 0) {
                        // bannerState returns to 0 only after the action runs. Key handlers that
                        // require no banner stay blocked until then.
                        this.handleAction(this.bannerCode);
                       
                       this.bannerState= 0;
                    }
                    
                } else if (this.bannerState == 2) {
                    this.bannerTimer--;

                    
                    if (this.bannerTimer <= 0) {
                        this.bannerState= 3;
                    }
                }
            }

            
            // Movement advances only in these states; the salvo and dialog states leave the cursor
            // and marker where they are.
            if (this.state == this.statePlayerTurn
                || this.state == this.stateFire
                || this.state == this.stateEnemyTurn
                || this.state == this.stateEnemyFire
                || this.state == this.stateAim) {

                this.updateMoveAnimation();
                
            }
            
            this.frameCounter++;
            // serviceRepaints waits for paint to finish, so a frame is never drawn while the next
            // tick is changing state.
            this.repaint();
            this.serviceRepaints();

            long end= System.currentTimeMillis();

            // While a hit picture shows, the tick is stretched according to the frame paint just
            // advanced to: 1.5 s at frame 1, 0.3 s at frame 2, 1.6 s at frame 3. After frame 3
            // both flags and the frame index are cleared.
            if (this.showExplosion || this.waitingHit) {
                try {
                	if (this.explosionFrame == 1) {
                		Thread.sleep(1500);
                    } else if (this.explosionFrame == 2) {
                    	Thread.sleep(300);
                    } else if (this.explosionFrame == 3) {
                    	Thread.sleep(1600);
                    }
                } catch (Exception ignored) {
                }

                if (this.explosionFrame == 3) {
                	this.showExplosion = false;
                    this.waitingHit= false;
                    this.explosionFrame= 0;
                    }
            }

            try {

                // Frame cap: a tick that took 20 ms sleeps 30 ms; a tick longer than 50 ms does
                // not sleep.
                if (end - start < 50) {
                    Thread.sleep(50 - (end - start));
                }
            } catch (Exception ex) {
                continue;
            }

        }
    }

    /**
     * Advances every effect once per tick. In attack mode, effect i belongs to salvo cell i of the
     * side in play, and shots and hits are counted here instead of at firing time. Returns true
     * only if no counted effect is still unfinished.
     */
    private boolean updateEffects() {
        boolean allDone= true;
        ShotEffect effect= null;

        
        if (this.battlefield.mode == Battlefield.MODE_ATTACK) {
            for (int i= 0; i < this.effects.size(); i++) {
                ((ShotEffect) this.effects.elementAt(i)).update();

                effect= (ShotEffect) this.effects.elementAt(i);

                // stateSalvo maps effects to the player's salvo list; every other state uses the
                // enemy salvo list.
                if (this.state == this.stateSalvo) {

	                int effectRow= this.battlefield.salvoRow(i);
	                int effectCol= this.battlefield.salvoCol(i);
	
	                // Stage -1 asks for a pan to that cell. startPan does nothing while another
	                // pan is running.
	                if (effect.stage == -1) {
	                     this.panToEnemyBoard(effectRow,effectCol);
	                } else {
	                    // A stage-0 effect counts once the cell is not yet recorded as hit. After
	                    // enemyWasHit becomes true for that cell, it adds nothing more.
	                    if (effect.stage == 0 && !this.battlefield.enemyWasHit(effectRow, effectCol)) {
	                        int shipIndex= this.battlefield.enemyHitShipIndex(effectRow, effectCol);
	                        
	                        this.playerShots++;
	                        if (shipIndex >= 0) {
	                            this.playerHits++;
	                            this.shakeTimer= 8;
	                            this.game.vibrate();
	                        }
	
	                    } else if (!effect.finished) {
	                        allDone= false;
	                    }
	                }

                } else {


	                int effectRow= this.battlefield.enemySalvoRow(i);
	                int effectCol= this.battlefield.enemySalvoCol(i);

	                if (effect.stage == -1) {
	                     this.panToPlayerBoard(effectRow,effectCol);
	                } else {
		                if (effect.stage == 0 && !this.battlefield.wasHit(effectRow, effectCol)) {
		                    int shipIndex= this.battlefield.hitShipIndex(effectRow, effectCol);

		                    
		                    this.enemyShots++;
		                    if (shipIndex >= 0) {
		                        this.enemyHits++;
		                        
		                        this.shakeTimer= 8;
		                        this.game.vibrate();
		                    }
		
		                } else if (!effect.finished) {
		                    allDone= false;
		                }
		           }
	           }
            }
      
        } else {
        
            // Outside attack mode, effects only advance and report whether they are finished.
            for (int i= 0; i < this.effects.size(); i++) {
                ((ShotEffect) this.effects.elementAt(i)).update();

                if (!((ShotEffect) this.effects.elementAt(i)).finished) {
                    allDone= false;
                }
            }
        }

        return allDone;
    }

    
    /**
     * A thread is created only when none is recorded, so repeated calls do not start a second
     * loop.
     */
    public final void startGame() {
        if (this.gameThread == null) {
            this.gameThread= new Thread(this);
            this.gameThread.start();
        }

        
        // Music starts only on the title and deployment screens, and only with sound enabled.
        if ((this.state == this.stateTitle || this.state == this.stateDeploy || this.state == this.stateAim)&& this.theme.soundEnabled) {
        	System.out.println("playing melody");
            this.theme.soundPlayer.play(100);
            this.game.playMusic();
        }
    }

    /**
     * Clearing the reference makes run exit at its next loop check. A sleep already in progress
     * still finishes first.
     */
    private void stopThread() {
    	 this.gameThread= null;
    }

    /**
     * Canvas callback: becoming visible restarts the loop and, on the opening screens, the music.
     */
    public final void showNotify() {
        this.startGame();
    }

    /**
     * Canvas callback: being hidden stops the loop, so nothing ticks off screen.
     */
    public final void hideNotify() {
        this.stopThread();
    }

    
    /**
     * Called by updateMoveAnimation when the marker reaches the cursor. In attack mode it marks
     * one salvo cell; otherwise it resolves one shot: counting, checking for a ship, playing a
     * sound, adding an effect and showing a banner whose code decides what follows.
     */
    private void fireAtPlayer() {
    	
            if (this.battlefield.mode == Battlefield.MODE_ATTACK) {
            	
            	// Reaching zero plays the salvo sound, and banner 11 then starts the enemy salvo.
            	// Otherwise banner 10 only counts, and the cursor is shown again for the next
            	// cell.
            	if (this.salvoShots > 0
                    && this.battlefield.canSalvoCell(this.targetRow, this.targetCol)) {
                    
                    this.salvoShots--;
                    if (this.salvoShots == 0) {
                    	this.theme.playSound("salvo_cartoon");
                        
                        this.showBanner("Preparing Salvo ...", 11);
                        
                    } else {
                        this.cursor.show();

                        if (this.salvoShots == 1) {
                            this.showBanner(this.salvoShots + " shot remaining", 10);
                        } else {
                            this.showBanner(this.salvoShots + " shots remaining", 10);
                        }

                    }
                }
            	
        } else {
        	System.out.println("Target Locked");
            this.moveMode= 0;

            
            // Single shots count immediately; salvo shots are counted in updateEffects.
            this.enemyShots++;

            int shipIndex= this.battlefield.hitShipIndex(this.targetRow, this.targetCol);

            if (shipIndex >= 0) {
                ShipType ship= this.battlefield.playerShip(shipIndex);
            	System.out.println("+ Hit Ship!!!");

                this.enemyHits++;
                this.shakeTimer= 8;
                this.game.vibrate();

                // A sunk ship resets the cursor and sets showExplosion, which pauses movement and
                // brings up the penguin hit frames.
                if (ship.isSunk()) {
                	
                	System.out.println("+ Destroyed " + ship.name);
                    
                	this.cursor.reset();
                    this.theme.playSound("hit");

                    
                    this.showExplosion= true;
                    
                    if (ship.isLarge()) {
                    	this.showBanner("Enemy Snowballed!!", 5);
                    	this.addEffect(this.targetRow, this.targetCol, HIT_SHOT);
                    } else {
                        
                    	this.showBanner("Enemy Snowballed!!", 5);
                    	this.addEffect(this.targetRow, this.targetCol, HIT_SHOT);
                    }
                } else {
                    this.theme.playSound("thump_hit");
                    this.showBanner("Enemy Hit!!", 5);
                    this.addEffect(this.targetRow, this.targetCol, HIT_SHOT);
                }
            } else {
            	
            	System.out.println("+ Missed");
                // -1 is treated as water (splash sound and water effect); any other miss value
                // uses the ground splash.
                if (this.battlefield.cellValue(this.targetRow, this.targetCol) == -1) {
                    this.theme.playSound("splash");
                    
                    this.addEffect(this.targetRow, this.targetCol, MISS_SHOT);
                } else {
                    this.theme.playSound("thump");
                    
                    this.addEffect(this.targetRow, this.targetCol, SPLASH_SHOT);
                    
                }

                // enemyIsBear decides whether a miss keeps the enemy shooting (code 5) or hands
                // the turn over through a flash (code 6).
                if (this.enemyIsBear) {
                	
                	this.showBanner("Enemy Missed", 5);
                } else {
                    
                	this.showBanner("Enemy Missed", 6);
                }
            }
        }
    
    // Reached in both modes, so after marking a salvo cell the state is stateEnemyFire too. In
    // attack mode, paint still draws the marker in that state.
    this.state= this.stateEnemyFire;
    }


    
    /**
     * The player's shot at cursorRow and cursorCol; keyPressed calls it only for a cell not yet
     * hit. Attack mode marks salvo cells, with banner 8 after the last and banner 7 before.
     * Otherwise one shot resolves: banner 3 after a hit, banner 4 after a miss.
     */
    private void fireAtCursor() {
    	
            if (this.battlefield.mode == Battlefield.MODE_ATTACK) {
            	
        	    if (this.salvoShots > 0
                        && this.battlefield.canSalvoAt(this.cursorRow, this.cursorCol)) {
                    
                    this.salvoShots--;
                    if (this.salvoShots == 0) {
                    	this.showBanner("Preparing salvo ...", 8);
                        
                        System.out.println("### Salvo Strike sound");
                        
                        this.theme.playSound("salvo_cartoon");
                        
                    } else {

                        if (this.salvoShots == 1) {
                            this.showBanner(this.salvoShots + " shot remaining", 7);
                        } else {
                            this.showBanner(this.salvoShots + " shots remaining", 7);
                        }

                    }
                
                    // In attack mode the state is left unchanged, so the player keeps choosing
                    // cells. A cell that canSalvoAt rejects does nothing at all.
                    return;
                }
            } else {

            
            // Counted here for a single shot, before the hit test.
            this.playerShots++;

            
            int shipIndex;
            

            // A value of 0 or more is the index of the struck enemy ship, and isSunk is read right
            // after.
            if ((shipIndex= this.battlefield.enemyHitShipIndex(this.cursorRow, this.cursorCol)) >= 0) {
                ShipType ship= this.battlefield.enemyShip(shipIndex);
                System.out.println("Yay! Hit a " + ship.name+ "");
                

                this.playerHits++;

                this.shakeTimer= 8;
                this.game.vibrate();

                if (ship.isSunk()) {
                	this.theme.playSound("hit");
                    
                    this.showExplosion= true;
                    
                    System.out.println("Yay! " + ship.name + " destroyed!!");

                    this.showBanner(ship.name + " Snowballed!!", 3);

                    this.addEffect(this.cursorRow, this.cursorCol, HIT_SHOT);
                    
                } else {
                	this.theme.playSound("thump_hit");
                    // The cheer comes at random from hitMessages; code 3 lets the player shoot
                    // again.
                    this.showBanner(hitMessages[this.randomIndex(hitMessages.length)], 3);
                    this.addEffect(this.cursorRow, this.cursorCol, HIT_SHOT);
                    
                }
            } else {
                
                // -2 gives the ground splash and thump sound; any other miss uses water.
                if (this.battlefield.enemyCellValue(this.cursorRow, this.cursorCol) == -2) {
                	this.theme.playSound("thump");
                    this.addEffect(this.cursorRow, this.cursorCol, SPLASH_SHOT);
                    
                } else {
                	this.theme.playSound("splash");
                    this.addEffect(this.cursorRow, this.cursorCol, MISS_SHOT);
                    
                }
                
                System.out.println("MISS!");
                this.showBanner(missMessages[this.randomIndex(missMessages.length)], 4);
            }

            
            // The shot effect plays in stateFire until the banner's action moves the game on.
            this.state= this.stateFire;
        }
    }

    
    /**
     * Moves the player cursor and the enemy marker 5 px per tick, so one 25 px cell takes five
     * ticks. Both movers pause while showExplosion is true.
     */
    private void updateMoveAnimation() {
       
		// The enemy target walks cell by cell towards the cursor, then fires
		if (this.moveMode == 2 && !this.showExplosion) {
            // On a cell boundary, the marker fires if it is on the cursor; otherwise it takes one
            // step, rows before columns. From (0,0) to (2,3) it goes down twice, then right three
            // times.
            if (this.moveProgress >= 25) {
                this.targetStepY= 0;
                this.targetStepX= 0;

                
                if (this.targetRow == this.cursor.row && this.targetCol == this.cursor.col) {
                    this.fireAtPlayer();
                } else {
                    if (this.targetRow < this.cursor.row) {
                        this.targetStepY= 5;
                        this.targetStepX= 0;
                    } else if (this.targetRow > this.cursor.row) {
                        this.targetStepY= -5;
                        this.targetStepX= 0;
                    } else {
                        if (this.targetCol < this.cursor.col) {
                            this.targetStepX= 5;
                            this.targetStepY= 0;
                        } else if (this.targetCol > this.cursor.col) {
                            this.targetStepX= -5;
                            this.targetStepY= 0;
                        }
                    }

                    // Resetting progress lets the branch below carry out the step.
                    this.moveProgress= 0;
                    this.moveMode= 2;
                }
                
            }
        }

        // The cursor moves only in moveMode 1, which a direction key starts in keyPressed.
        if (this.moveMode == 1 && !this.showExplosion) {                            
            this.pixelX += this.stepX;
            this.pixelY += this.stepY;

            
            this.moveDistance += Math.abs(this.stepX) + Math.abs(this.stepY);
            // The camera follows the sliding cursor on every tick.
            this.setPlayerCamera(this.pixelX, this.pixelY);

            
            if (this.moveDistance >= 25) {
            	
            	 if (this.stepY > 0) {
                     this.cursorRow++;
                 } else if (this.stepY < 0) {
                     this.cursorRow--;
                 }

                 if (this.stepX > 0) {
                     this.cursorCol++;
                 } else if (this.stepX < 0) {
                     this.cursorCol--;
                 }
                 
                // Snapping to the exact cell corner keeps pixel and cell positions in step.
                this.pixelX= this.cursorCol * 25;
                this.pixelY= this.cursorRow * 25;

                
                // Stop at the board edge or when the key was released
                if ((this.stepX > 0 && this.cursorCol == 9)
                        || (this.stepX < 0 && this.cursorCol == 0)
                        || (this.stepY > 0 && this.cursorRow == 11)
                        || (this.stepY < 0 && this.cursorRow == 0)
                        || !this.isMoving) {
                    this.moveMode= 0;
                } else {
                    // The key is still held and there is room, so the slide continues into the
                    // next cell.
                    this.moveDistance= 0;
                }
            }
            
        } else if (this.moveMode == 2 && !this.showExplosion) {
            
        	this.targetPixelX += this.targetStepX;
            this.targetPixelY += this.targetStepY;
            this.moveProgress += Math.abs(this.targetStepX) + Math.abs(this.targetStepY);

            
            this.setEnemyCamera(this.targetPixelX, this.targetPixelY);

            
            // The marker snaps to its new cell. moveProgress stays at 25 or more, so the first
            // branch picks the next step on the next tick.
            if (this.moveProgress >= 25) {
            	if (this.targetStepY > 0) {
                    this.targetRow++;
                } else if (this.targetStepY < 0) {
                    this.targetRow--;
                }
                

                if (this.targetStepX > 0) {
                    this.targetCol++;
                } else if (this.targetStepX < 0) {
                	this.targetCol--;
                }

                this.targetPixelX= this.targetCol * 25;
                this.targetPixelY= this.targetRow * 25;
                
            }
        }
    }

    
    /**
     * These two convert a cell to pixels. The flag selects camX/camY (true) or enemyCamX/enemyCamY
     * (false) as the pan's start.
     */
    private void panToPlayerBoard(int row, int col) {
        this.startPan(col * 25, row * 25, false);
    }

    private void panToEnemyBoard(int row, int col) {
        this.startPan(col * 25, row * 25, true);
    }

    
    /**
     * Ignored while salvoActive is true, so only one pan runs at a time. The target centres the
     * cell, is clamped to the board edges, and the distance is split into ten steps kept in
     * hundredths.
     */
    private void startPan(int pixelColX, int pixelRowY, boolean playerToEnemy) {
    	
    	if(!this.salvoActive)
    	{
	    	this.animTicks= 0;
	        this.salvoActive= true;
	
	        if (playerToEnemy) {
	            this.savedCamX= this.camX;
	            this.savedCamY= this.camY;
	        } else {
	            this.savedCamX= this.enemyCamX;
	            this.savedCamY= this.enemyCamY;
	        }
	
	        
	        // With screen width 240 and col 9 (pixel 225): -225 + 120 - 5 = -110. Since -110 + 250
	        // is below 230, the clamp gives -250 + 230 = -20.
	        this.targetCamX= -pixelColX + this.screenWidth / 2 - this.boardOffsetX;
	        if (this.targetCamX + 250 < this.screenWidth - this.boardOffsetX * 2) {
	            this.targetCamX= -250 + this.screenWidth - this.boardOffsetX * 2;
	        }
	
	        this.targetCamY= -pixelRowY + this.screenHeight / 2 - this.boardOffsetY;
	        if (this.targetCamY + 300 < this.screenHeight - this.boardOffsetY * 2) {
	            this.targetCamY= -300 + this.screenHeight - this.boardOffsetY * 2;
	        }
	
	        
	        // The target is never positive, so the board's left and top edges never move right of
	        // or below boardOffset.
	        if (this.targetCamX > 0) {
	            this.targetCamX= 0;
	        }
	
	        if (this.targetCamY > 0) {
	            this.targetCamY= 0;
	        }
	
	        // A pan from 0 to -20 gives step -200 and arrives at tick 10.
	        this.stepCamX= (this.targetCamX - this.savedCamX) * 100 / 10;
	        this.stepCamY= (this.targetCamY - this.savedCamY) * 100 / 10;
	        
    	}
        
    }

    
    /**
     * Same centring and clamping as startPan, applied at once to enemyCamX and enemyCamY.
     */
    private void setEnemyCamera(int pixelX, int pixelY) {
        int centerX= this.screenWidth / 2;
        int centerY= this.screenHeight / 2;
        
        this.enemyCamX= -pixelX + centerX - this.boardOffsetX;
        
	    if (this.enemyCamX + 250 < this.screenWidth - this.boardOffsetX * 2) {
	        this.enemyCamX= -250 + this.screenWidth - this.boardOffsetX * 2;
	    }
        
	    this.enemyCamY= -pixelY + centerY - this.boardOffsetY;
        if (this.enemyCamY + 300 < this.screenHeight - this.boardOffsetY * 2) {
            this.enemyCamY= -300 + this.screenHeight - this.boardOffsetY * 2;
        }

        if (this.enemyCamX > 0) {
            this.enemyCamX= 0;
        }

        if (this.enemyCamY > 0) {
            this.enemyCamY= 0;
        }
         
    }

    
    /**
     * Centres the cursor on screen, clamped so the board keeps covering the screen and never
     * shifts past its offset.
     */
    private void setPlayerCamera(int pixelX, int pixelY) {
        int centerX= this.screenWidth / 2;
        int centerY= this.screenHeight / 2;

        
        // During deployment, camX becomes -pixelX + 25, so the view scrolls to keep the cursor one
        // cell in from the left and top. Until pixelX passes 25, the zero clamp keeps the view
        // still.
        if (this.state == this.stateDeploy || this.state == this.stateAim) {
            centerX= this.boardOffsetX + 25;
            centerY= this.boardOffsetY + 25;
        }

        this.camX= -pixelX + centerX - this.boardOffsetX;
        
        if (this.camX + 250 < this.screenWidth - this.boardOffsetX * 2) {
            this.camX= -250 + this.screenWidth - this.boardOffsetX * 2;
        }

        this.camY= -pixelY + centerY - this.boardOffsetY;
        if (this.camY + 300 < this.screenHeight - this.boardOffsetY * 2) {
            this.camY= -300 + this.screenHeight - this.boardOffsetY * 2;
        }

        if (this.camX > 0) {
            this.camX= 0;
        }

        if (this.camY > 0) {
            this.camY= 0;
        }
    }

    
    /**
     * The left soft key leaves for the menu, the right soft key advances the current screen, and
     * other keys move or fire. The deploy and move-out screens ignore other keys.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == Theme.KEY_LEFT_SOFT) {
            
            // The loop stops before leaving. returnToMenu receives false after a win or loss and
            // true otherwise.
            stopThread();
            System.out.println("MENU LSK, now stopping melody");
            this.theme.soundPlayer.stop();
            
            if (this.state == this.stateLose || this.state == this.stateWin) {
            	this.game.returnToMenu(false);
            }
            else
            {
            	this.game.returnToMenu(true);
            }
            
        } else if (keyCode == Theme.KEY_RIGHT_SOFT ) {
        	
        	// Leaving info restores the state that opened it.
        	if (this.state == this.stateInfo) {
                this.state= this.previousState;
            } else if (this.state == this.statePlayerTurn && this.bannerState == 0) {
                
	            		this.showInfo= true;
	                    this.previousState= this.state;
	                    this.state= this.stateInfo;
            	
            } else if (this.state == this.stateTitle) {
                
                // Deployment starts with ship 0 at rotation 0.
                this.state= this.stateDeploy;
                this.deployIndex= 0;
                this.deployRotation= 0;
                this.currentShip= this.battlefield.playerShip(this.deployIndex);
                this.currentShip.rotation= this.deployRotation;
	            
            } else if (this.state == this.stateEnd) {
	                
	                // After a summary of a finished deployment, the game goes on to move-out;
	                // otherwise it returns to the title.
	                if (this.hasDeployed) {
	                	this.theme.soundPlayer.stop();
	                	this.state= this.stateMoveOut;
	                } else {
	                    this.state= this.stateTitle;
	                }
               
            } else if (this.state != this.stateAim && this.state != this.stateDeploy) {

                if (this.state == this.stateMoveOut) {
								// Leaving move-out completes deployment on the board, resets the
								// cursor and starts the first player turn directly, without a
								// flash.
								this.battlefield.finishDeployment();
								this.resetPhase(1);
								this.startNextTurn();
                }
                
            } else {
            	
                if (this.state == this.stateDeploy) {
                    this.state= this.stateAim;
                    
                } else {
                    
                	// An invalid position is ignored. A valid one is placed, then a banner
                	// follows: code 1 moves to the next ship, or code 2 after the last one ends
                	// deployment.
                	if (this.battlefield.canPlaceShip(this.deployIndex, this.cursorRow, this.cursorCol, this.deployRotation)) {
                        
                        this.battlefield.placeShip(this.deployIndex, this.cursorRow, this.cursorCol, this.deployRotation);

	                    
	                    if (this.deployIndex + 1 == this.battlefield.playerShipCount()) {
	                        this.showBanner("Squad Deployed", 2);

	                    } else {
	                        this.showBanner("Squad Deployed", 1);
	                    }

                    }
	                
              } 
            }
        } else {
            
            // These two screens react only to the soft keys.
            if (this.state == this.stateDeploy || this.state == this.stateMoveOut) {
                
            } else {
                // In stateAim, keys are ignored while a banner shows.
                if (this.state != this.stateAim || this.bannerState == 0) {
                    
                    // Both number keys and the device's game actions are accepted for each
                    // direction.
                    int action= this.getGameAction(keyCode);

                    
                    if (this.state == this.stateInfo) {
                        if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT
                            || keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
                            // Left or right swaps between the enemy and player statistics.
                            this.showInfo= !this.showInfo;
                            this.repaint();
                        }

                        
                    } else if (this.state == this.stateTitle) {
                        if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
                            // Scrolls the title text by whole wrapped lines, never below zero.
                            if (this.messageScroll > 0) {
                                this.messageScroll--;
                            }
                        } else if ((keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN)
                            && this.messageOverflow) {
                            this.messageScroll++;
                        }

                        
                    } else if (this.state == this.stateAim
                        || this.state == this.statePlayerTurn
                        || this.state == this.stateFire
                        && this.bannerCode == 3) {
                        // Because && binds tighter than ||, these keys work in stateAim, in
                        // statePlayerTurn, or in stateFire while banner code 3 is the current one.
                        if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
                            // A new step starts only while the cursor is idle and not on the edge.
                            // Rows run 0–11 and columns 0–9.
                            if (this.moveMode == 0 && this.cursorRow > 0) {
                                this.stepY= -5;
                                this.stepX= 0;
                                this.moveDistance= 0;
                                this.isMoving= true;
                                this.moveMode= 1;
                            }
                        } else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
                            if (this.moveMode == 0 && this.cursorRow < 11) {
                                this.stepY= 5;
                                this.stepX= 0;
                                this.moveDistance= 0;
                                this.isMoving= true;
                                this.moveMode= 1;
                            }
                        } else if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
                            if (this.moveMode == 0 && this.cursorCol > 0) {
                                this.stepX= -5;
                                this.stepY= 0;
                                this.moveDistance= 0;
                                this.isMoving= true;
                                this.moveMode= 1;
                            }
                        } else if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
                            if (this.moveMode == 0 && this.cursorCol < 9) {
                                this.stepX= 5;
                                this.stepY= 0;
                                this.moveDistance= 0;
                                this.isMoving= true;
                                this.moveMode= 1;
                            }
                        } else if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
                            // In stateAim, fire only reapplies deployRotation to currentShip; the
                            // right soft key does the placing.
                            if (this.state == this.stateAim) {
                                this.currentShip.rotation= this.deployRotation;

                            } else if (this.state == this.statePlayerTurn
                            	|| this.state == this.stateFire
            	                && this.bannerCode == 3) {
                            	
			                    // A cell already hit cannot be fired at again.
			                    if (!this.battlefield.enemyWasHit(this.cursorRow, this.cursorCol)) {
			                        this.fireAtCursor();
			                    }
                            }
                        } else {
                            // Any other key clears isMoving, so a slide stops at the next cell.
                            this.isMoving= false;
                        }
                    }

                }
            }
        }
    }

    /**
     * Any key release stops continuous movement after the current cell.
     */
    public final void keyReleased(int keyCode) {
        
        this.isMoving= false;
    }

    /**
     * Returns 0 when length is 0. Otherwise nextInt() % length lies in -(length-1)..length-1, and
     * abs maps it into 0..length-1; for example -7 % 6 = -1 gives 1.
     */
    private int randomIndex(int length) {
        if (length == 0) {
            System.out.println("Sanity check " + length);
            return 0;
        }

        return Math.abs(this.random.nextInt() % length);
    }
}
