/*
 * Draws a menu tree on a full-screen canvas and turns key presses into moves between menus.
 * menuState picks one of nine menus, one per row of menuItems, and selectedIndices keeps the
 * highlighted row of each, so returning to a menu restores its previous choice. select either
 * moves to a deeper menu or passes the final choice and current state to
 * BattleShips.handleMenuSelection, while the right soft key walks back up. paint draws the frame,
 * the title, the items of the current menu and, for most submenus, the description of the
 * highlighted item wrapped to the panel width. BattleShips sets resumeAvailable and calls
 * openModeSelection and resetToMain to steer the state from outside.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Menu screen showing the various selectable options
public final class MenuScreen extends Canvas
{
    private BattleShips app = null; // Reference to the main application
    private Theme theme = null; // Reference to the theme
    
    /**
     * Read by BattleShips to decide whether Resume and the sound toggle act; while false, row 1 of
     * the top menu is drawn disabled and skipped by the cursor.
     */
    public boolean resumeAvailable = false; // Is an existing game available to resume?
    /**
     * When false, the player-count menu draws Multiplayer disabled and up/down keys do not move
     * the cursor there.
     */
    private boolean multiplayerAvailable = true; // Is the multiplayer mode available?
    
    /**
     * Values used: 0 top, 1 player count, 2 game type, 3 setup, 4 Bluetooth game type, 5 Bluetooth
     * start or join, 7 scenario list, 8 scenario setup.
     */
    private int menuState = 0; // Current menu state - 0 is top level menu
    
    /**
     * One slot per row of menuItems, so index 7 is the scenario list and index 2 the game type.
     */
    private int[] selectedIndices = new int[9]; // Currently selected indices of each menu
    
    // The text for the various menu items		
    public String	menuItems[][] = {
                                        {"New Game", "Resume Game", "Sound: ", "Help", "Exit"},
                                        {"Single Player", "Multiplayer"},
                                        {"Classic Game", "Salvo Game"},
                                        {"Manual Setup", "Auto Setup"},
                                        {"Classic Game", "Salvo Game"},
                                        {"Start a Game", "Connect to Game"},
                                        {"Manual Setup", "Auto setup"},
                                        {"Sub Warfare", "Chopper Assault", "Ambush!!", "Land Invasion", "Destroyer Stand-Off!"},
                                        {"Manual Setup", "Auto Setup"}
                                    };
   		
    // The help text for the various menu items                                
    public String	menuDescriptions[][] = {
                                                {
                                                },
                                                {
                                                    "Pit your wits against a virtual opponent",
                                                    "Use Bluetooth to play a wireless game against a friend"
                                                },
                                                {
                                                    "One shot per turn with an extra shot if you hit",
                                                    "One shot per Penguin or Bear still remaining!"
                                                },
                                                {
                                                    "Deploy your own units and play against a fiendish AI opponent!",
                                                    "Auto-Deploy your units and jump straight into the action!!"
                                                },
                                                {
                                                    "The original style of play - one shot per turn with an extra shot if you hit",
                                                    "Intense action salvo rules - one shot for each ship in your fleet remaining!"
                                                },
                                                {
                                                    "Start a new Bluetooth game and wait for your opponent to join",
                                                    "If your opponent has started a game, select this option to join them"
                                                },
                                                {
                                                    "Deploy your own units and play against a fiendish AI opponent!",
                                                    "Auto-Deploy your units and jump straight into the action!!"
                                                },
                                                {
                                                    "bla, ",
                                                    "bla",
                                                    "bla",
                                                    "bla"
                                                },
                                                {
                                                    "Deploy your own units and play against a fiendish AI opponent!",
                                                    "Auto-Deploy your units and jump straight into the action!!"
                                                },
                                            };
    
    // Constructor
    public MenuScreen( BattleShips app, Theme theme )
    {
        this.app = app;
        this.theme = theme;
        
        // Full-screen mode gives the canvas the whole display; the soft key labels are drawn by
        // the theme instead.
        setFullScreenMode( true );
        
        // Reset all the indices to the first menu option
        
        for(int i = 0; i < selectedIndices.length; i++)
            selectedIndices[ i ] = 0;
    }
    
    // Toggle the resume feature
    public final void setResumeAvailable(boolean available)
    {
        resumeAvailable = available;
        
        // If the currently selected option is the disabled 'resume' option, reset to 'new game'
        
        if(!resumeAvailable && selectedIndices[ 0 ] == 1)
            selectedIndices[ 0 ] = 0;
    }
    
    public final void openModeSelection()
    {
        // Clears the player-count highlight but opens the game-type menu (state 2) directly.
        selectedIndices[1] = 0;
        menuState = 2;
        repaint();
    }

    // Return to main menu
    public final void resetToMain()
    {
        menuState = 0;
        repaint();
    }
    
    // Paint the screen
    public final void paint(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Frame and title are centred horizontally; the title sits 8 pixels below the frame's top
        // edge.
        int imageX = (getWidth() - theme.frameImage.getWidth()) / 2;
        int imageY = (getHeight() - theme.frameImage.getHeight()) / 2;
        // Items start 40 pixels below the top of the centred panel: with a 320 pixel screen and a
        // 200 pixel panel, bottomY is 60 and the first item is drawn at y 100.
        int bottomY = (getHeight() - theme.panelImage.getHeight()) / 2;
        int y = bottomY + 40;
        g.drawImage(theme.frameImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(theme.titleImage, (getWidth() - theme.titleImage.getWidth()) / 2, imageY + 8, Graphics.TOP | Graphics.LEFT);
        if(menuState == 0)
        {
            // Top menu rows draw in one of three fonts: selected, disabled for an unavailable
            // Resume, or normal.
            for(int item = 0; item < menuItems[menuState].length; item++)
            {
                if(selectedIndices[menuState] == item)
                {
                    if(item == 2)
                    {
                        // The label already ends in ": ", so appending "On" shows "Sound: On".
                        if(theme.soundEnabled)
                            theme.selectedFont.draw(g, menuItems[menuState][item] + "On", (getWidth() - theme.selectedFont.width(menuItems[menuState][item] + "On")) / 2, y - 2);
                        else
                            theme.selectedFont.draw(g, menuItems[menuState][item] + "Off", (getWidth() - theme.selectedFont.width(menuItems[menuState][item] + "Off")) / 2, y - 2);
                    } else
                    {
                        // Each label is centred by subtracting its measured width from the screen
                        // width and halving; the selected label is raised 2 pixels.
                        theme.selectedFont.draw(g, menuItems[menuState][item], (getWidth() - theme.selectedFont.width(menuItems[menuState][item])) / 2, y - 2);
                    }
                } else
                if(item == 1 && !resumeAvailable)
                    theme.disabledFont.draw(g, menuItems[menuState][item], (getWidth() - theme.disabledFont.width(menuItems[menuState][item])) / 2, y);
                else
                if(item == 2)
                {
                    if(theme.soundEnabled)
                        theme.normalFont.draw(g, menuItems[menuState][item] + "On", (getWidth() - theme.normalFont.width(menuItems[menuState][item] + "On")) / 2, y);
                    else
                        theme.normalFont.draw(g, menuItems[menuState][item] + "Off", (getWidth() - theme.normalFont.width(menuItems[menuState][item] + "Off")) / 2, y);
                } else
                {
                    theme.normalFont.draw(g, menuItems[menuState][item], (getWidth() - theme.normalFont.width(menuItems[menuState][item])) / 2, y);
                }
                // Rows always advance by the selected font's line height plus 2, whichever font
                // drew the row, so spacing stays even.
                y += theme.selectedFont.lineHeight + 2;
            }
    
        } else
        if(menuState == 1)
        {
            for(int item = 0; item < menuItems[menuState].length; item++)
            {
                if(selectedIndices[menuState] == item)
                    theme.selectedFont.draw(g, menuItems[menuState][item], (getWidth() - theme.selectedFont.width(menuItems[menuState][item])) / 2, y - 2);
                else if(item == 1 && !multiplayerAvailable)
                    theme.disabledFont.draw(g, menuItems[menuState][item], (getWidth() - theme.disabledFont.width(menuItems[menuState][item])) / 2, y);
                else
                    theme.normalFont.draw(g, menuItems[menuState][item], (getWidth() - theme.normalFont.width(menuItems[menuState][item])) / 2, y);
                y += theme.selectedFont.lineHeight + 2;
            }
    
            // A 10 pixel gap separates the items from the description.
            y += 10;
            // The description of the highlighted row is wrapped to the panel width less 20 pixels,
            // then split on the newlines wrap inserts so each line can be centred on its own.
            String[] lines = TextUtil.split("\n", theme.bodyFont.wrap(menuDescriptions[menuState][selectedIndices[menuState]], theme.panelImage.getWidth() - 20));
            for(int line = 0; line < lines.length; line++)
            {
                theme.bodyFont.draw(g, lines[line], (getWidth() - theme.bodyFont.width(lines[line])) / 2, y);
                // Description lines are packed 2 pixels closer than the body font's line height.
                y += theme.bodyFont.lineHeight - 2;
            }
            theme.drawRightKey(g, "Back", this);
    
        } else
        {
            for(int item = 0; item < menuItems[menuState].length; item++)
            {
                if(selectedIndices[menuState] == item)
                    theme.selectedFont.draw(g, menuItems[menuState][item], (getWidth() - theme.selectedFont.width(menuItems[menuState][item])) / 2, y - 2);
                else
                    theme.normalFont.draw(g, menuItems[menuState][item], (getWidth() - theme.normalFont.width(menuItems[menuState][item])) / 2, y);
                y += theme.selectedFont.lineHeight + 2;
            }
    
            // The scenario list (state 7) shows no description under its items.
            if(menuState != 7)
            {
                y += 10;
                String[] lines = TextUtil.split("\n", theme.bodyFont.wrap(menuDescriptions[menuState][selectedIndices[menuState]], theme.panelImage.getWidth() - 20));
                for(int line = 0; line < lines.length; line++)
                {
                    theme.bodyFont.draw(g, lines[line], (getWidth() - theme.bodyFont.width(lines[line])) / 2, y);
                    y += theme.bodyFont.lineHeight - 2;
                }
    
            }
            theme.drawRightKey(g, "Back", this);
        }
        // Every menu shows Select on the left soft key; Back is only drawn for submenus.
        theme.drawLeftKey(g, "Select", this);
    }
    
    private void select()
    {
        System.out.println("menuState: " + menuState + "  selectedIndex:" + selectedIndices[menuState]);
        if(menuState == 0)
        {
            // Top menu choices are all handled by the application, which reads the row index.
            app.handleMenuSelection(selectedIndices[0], menuState);
        } else
        if(menuState == 1)
        {
            // Multiplayer leads to the Bluetooth menu (5); Single Player goes to the game-type
            // menu (2).
            if(selectedIndices[1] == 1)
                menuState = 5;
            else
                menuState = 2;
        } else
        if(menuState == 2)
            menuState = 3;
        else
        if(menuState == 7)
            menuState = 8;
        else
        if(menuState == 3 || menuState == 8)
        {
            // The two setup menus end the chain, so the application now reads the chosen mode or
            // scenario index and starts the game.
            app.handleMenuSelection(selectedIndices[menuState], menuState);
        } else
        if(menuState == 4)
        {
            app.handleMenuSelection(selectedIndices[menuState], menuState);
        } else
        if(menuState == 5)
            if(selectedIndices[menuState] == 0)
                menuState = 4;
            else
                app.handleMenuSelection(selectedIndices[menuState], menuState);
        // Repainting after every choice shows the new menu state or the updated sound label.
        repaint();
    }
    
    public final void keyPressed(int keyCode)
    {
        // Returns straight after each handled key so one press triggers only one action.
        if(keyCode == Theme.KEY_LEFT_SOFT)
        {
            select();
            return;
        }
        // Key code -11 is treated the same as the right soft key.
        if(keyCode == Theme.KEY_RIGHT_SOFT || keyCode == -11)
        {
            // Backing out of the Bluetooth menu goes to the player-count menu it was chosen from.
            if(menuState == 5)
            {
                menuState = 1;
            } else
            if(menuState == 1)
                menuState = 0;
            else
            if(menuState == 2)
                menuState = 0;
            else
            if(menuState == 3)
                menuState = 2;
            else
            if(menuState == 4)
                menuState = 5;
            else
            if(menuState == 7)
                menuState = 2;
            else
            if(menuState == 8)
                menuState = 7;
            repaint();
            return;
        }
        // Up, or the '2' key
        if(getGameAction(keyCode) == UP || keyCode == KEY_NUM2)
        {
            if(menuState == 0)
            {
                // On the top menu, moving up from row 2 with no resumable game lands on 1, is
                // pushed to 0, and skips Resume; from row 0 it drops to -1 and wraps to row 4.
                selectedIndices[menuState]--;
                if(selectedIndices[menuState] == 1 && !resumeAvailable)
                    selectedIndices[menuState] = 0;
                if(selectedIndices[menuState] < 0)
                    selectedIndices[menuState] = menuItems[menuState].length - 1;
            } else
            if(menuState == 1)
            {
                if(multiplayerAvailable)
                {
                    selectedIndices[menuState]--;
                    if(selectedIndices[menuState] < 0)
                        selectedIndices[menuState] = menuItems[menuState].length - 1;
                }
            } else
            {
                selectedIndices[menuState]--;
                if(selectedIndices[menuState] < 0)
                    selectedIndices[menuState] = menuItems[menuState].length - 1;
            }
            repaint();
            return;
        }
        // Down, or the '8' key
        if(getGameAction(keyCode) == DOWN || keyCode == KEY_NUM8)
        {
            if(menuState == 0)
            {
                // Moving down from row 0 with no resumable game lands on 1 and is pushed to 2;
                // from row 4 it reaches 5, past the last item, and wraps to 0.
                selectedIndices[menuState]++;
                if(selectedIndices[menuState] == 1 && !resumeAvailable)
                    selectedIndices[menuState] = 2;
                if(selectedIndices[menuState] >= menuItems[menuState].length)
                    selectedIndices[menuState] = 0;
            } else
            if(menuState == 1)
            {
                if(multiplayerAvailable)
                {
                    selectedIndices[menuState]++;
                    if(selectedIndices[menuState] >= menuItems[menuState].length)
                        selectedIndices[menuState] = 0;
                }
            } else
            {
                // Other menus wrap at both ends with no rows skipped, e.g. going down from the
                // last scenario returns to the first.
                selectedIndices[menuState]++;
                if(selectedIndices[menuState] >= menuItems[menuState].length)
                    selectedIndices[menuState] = 0;
            }
            repaint();
            return;
        }
        // Fire, or the '5' key, selects.
        if(getGameAction(keyCode) == FIRE || keyCode == KEY_NUM5)
            select();
    }
	
    /**
     * Returns the highlighted row of the game-type menu, 0 for Classic and 1 for Salvo.
     */
    public final int getSelectedMode() {
		return selectedIndices[2];
	}

	/**
	 * Returns the highlighted row of the scenario list, which BattleShips uses as the scenario
	 * file number.
	 */
	public final int getSelectedScenario() {
		return selectedIndices[7];
	}
}
