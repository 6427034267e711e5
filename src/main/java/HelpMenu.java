/*
 * Runs the help screen as a canvas with two modes: a list of five topic titles, and a scrolling
 * text page for the chosen topic. viewingItem is -1 while the list shows and holds the topic index
 * while a page shows. keyPressed switches between modes, moves selectedItem or textOffset, and
 * then repaints. paint draws the Theme frame and title, then either the list or the wrapped page.
 * While drawing a page it sets moreText, which keyPressed reads to decide whether scrolling down
 * is allowed. loadArrows must run before a scrollable page is painted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpMenu extends Canvas {
    private BattleShips game = null;
    private Theme assets = null;
    /**
     * Pages in the same order as menuItems; paint picks one by selectedItem.
     */
    private static final String[] helpTexts = {
            // Overview
            "Overview\n\n" +
                    "Arctic Wars is the ultimate Winter showdown. Play as the Polar Bears or the Penguins - find out where the other team is hiding and snowball them before they do the same to you.\n\n" +
                    "Before play begins, each player arranges their team on the battle map, which takes the form of a grid. Each team member occupies a number of squares on the grid, the number of squares it takes up is determined by the type of the team member. The team member cannot overlap.\n\n" +
                    "After each player has positioned their team the game proceeds in a number of rounds. In each round each player has a turn, during a turn the player targets a square on the battle map to attack. If a team member occupies that square then it takes a hit and the player is given another go, once all the squares of a team member have been hit then it is beaten. If a player misses a team member on his turn then it is the other player's turn.\n\n" +
                    "Once all of one player's team has been beaten the game ends and the other player wins.\n\n" +
                    "New Game:\n" +
                    "Single Player - Pit your wits against a virtual opponent\n\n" +
                    "Multiplayer - Go head to head via Bluetooth\n\n" +
                    "Classic Game - The original style of play\n\n" +
                    "Salvo game - One shot per team for intense action!",
            // Game Modes
            "Manual Deployment -\n" +
                    "In this game mode you deploy your team manually before you start. Team members are deployed one at a time, from the largest to the smallest. You will be shown the team member you are about to deploy with some background information. Select the deploy button to position it. Once you have selected deploy you are taken to the battle area, use the joystick or keys 2, 4, 6 and 8 to move the team member around, when you are happy with its positioning hit OK to deploy it. If the team member is red then you cannot deploy it in that position, if it is green then it is ok to deploy it there. The Swimmers have to be deployed on water and the rest of the team has to be deployed on land. The units cannot overlap.\n\n" +
                    "Auto Deployment -\n" +
                    "If you want to jump straight into the game without having to deploy the team yourself select 'Auto Deployment'. The computer will deploy the team randomly on the battle map for you and you will be able to begin playing immediately.",
            // Controls
            "In-game Controls\n\n" +
                    "When it is your go, use the joystick or keys 2, 4, 6 and 8 to move the red crosshair to the square you want to attack and press the joystick or the 5 key to fire.\n\n" +
                    "If you have hit a team member then the area will be highlighted in red and you will be awarded another shot.\n\n" +
                    "If you miss then it will be your opponent's turn, during an opponents turn you will see your team and their red crosshair as they take their shot.\n\n" +
                    "When it is your turn the number of team members you have destroyed or shots fired is visible at the top of the screen.\n\n" +
                    "Select \u2018Info\u2019 at any time to view more detailed statistics on your team or your opponent's.",
            // Bluetooth Play
            "Bluetooth Multiplayer\n\n" +
                    "Arctic Wars also allows you to play against other human players via Bluetooth. This is only supported by the following handsets:\n\n" +
                    "Sony Ericsson k750, d750, w800, k600, v600, w550, w900, k800, k610\n" +
                    "Nokia 3230, 3250, 6260, 6620, 6630, 6670, 6680, 6681, 6682, 7610, n70\n\n" +
                    "Start a Game\n\n" +
                    "Select this if you want to host a Bluetooth multiplayer game. Once you have selected this option you will be asked to wait for other players to join your game.\n\n" +
                    "Connect to a Game\n\n" +
                    "Select this to join a Bluetooth multiplayer game if your opponent has selected 'Start a Game'. You will be shown a list of available Bluetooth handsets in range, you will need to select the name of the phone that is hosting the game.\n\n" +
                    "Once the phones are connected you will be asked if you want to deploy your team manually or if you want the computer to deploy them for you. Select 'Manual' deploy them yourself or 'auto deployment' for the computer to do it. The user who has started the game on their phone has the first turn.\n\n" +
                    "Troubleshooting\n\n" +
                    "If you are having trouble make sure that your handset's Bluetooth is switched on, and set to discoverable (see your handset instructions for more details on this)\n\n" +
                    "If the game encounters problems while you are playing make sure that you are within suitable range of the opponent or try reversing roles i.e. if you were joining your opponent's game, try hosting and have them join yours instead.\n\n",
            // About
            "About\n\n" +
                    "This game is brought to you by Northwind Games Ltd.\n\n" +
                    "For more information visit www.games.example or contact us on support@games.example"};
    /**
     * A title's index is also the index of its page in helpTexts.
     */
    public static final String[] menuItems = {
            "Overview",
            "New Game",
            "Game Controls",
            "Multiplayer",
            "About"};
    private Image arrowImage = null;
    /**
     * The bound at which the list selection wraps around.
     */
    private int numItems = 5;
    private int selectedItem = 0;
    /**
     * -1 means the title list is on screen; any other value means a page is shown.
     */
    private int viewingItem = -1;
    /**
     * Set by drawWrappedText during the last paint when lines were left undrawn; keyPressed reads
     * it, so it reflects what is currently on screen.
     */
    private boolean moreText = false;
    /**
     * Number of wrapped lines skipped at the top of the page.
     */
    private int textOffset = 0;

    public HelpMenu(BattleShips battleShips, Theme theme) {
        this.game = battleShips;
        this.assets = theme;
        this.setFullScreenMode(true);
    }

    public final void loadArrows() {
        try {
            this.arrowImage = Image.createImage("/arrows.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the only reference held here so the image can be collected; loadArrows must run again
     * before a scrollable page is painted.
     */
    public final void releaseArrows() {
        try {
            this.arrowImage = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // The frame and the panel are each centred by their own size, and the list and page text
        // are placed from the panel's top rather than the frame's.
        int x = (this.getWidth() - this.assets.frameImage.getWidth()) / 2;
        int y = (this.getHeight() - this.assets.frameImage.getHeight()) / 2;
        int px = (this.getWidth() - this.assets.panelImage.getWidth()) / 2;
        int py = (this.getHeight() - this.assets.panelImage.getHeight()) / 2;
        int y1 = py + 40;
        g.drawImage(this.assets.frameImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.assets.titleImage, (this.getWidth() - this.assets.titleImage.getWidth()) / 2, y + 8, Graphics.TOP | Graphics.LEFT);
        if (this.viewingItem >= 0) {
            // Page text starts 2 pixels above where the list would, at the panel top plus 38.
            y1 -= 2;
            this.drawWrappedText(g, helpTexts[this.selectedItem], px + 7, y1, 50);
            // The arrows show when lines remain below or when lines have been scrolled off above.
            if (this.moreText || this.textOffset > 0) {
                g.drawImage(this.arrowImage, (getWidth() - this.arrowImage.getWidth()) / 2, getHeight() - this.arrowImage.getHeight() - 12, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            for (int i = 0; i < menuItems.length; i++) {
                if (this.selectedItem == i) {
                    // The highlighted title uses the highlight font and sits 4 pixels higher; each
                    // title is centred by its own width.
                    this.assets.highlightFont.draw(g, menuItems[i], (this.getWidth() - this.assets.highlightFont.width(menuItems[i])) / 2, y1 - 4);
                } else {
                    this.assets.font.draw(g, menuItems[i], (this.getWidth() - this.assets.font.width(menuItems[i])) / 2, y1);
                }
                // Rows advance by the highlight font's height plus 2 whichever font draws them, so
                // spacing stays even whichever row is selected.
                y1 += assets.highlightFont.lineHeight + 2;
            }
            this.assets.drawLeftKey(g, "Select", this);
        }
        this.assets.drawRightKey(g, "Back", this);
    }

    /**
     * Wraps to the panel width less 13, skips the first textOffset lines and draws the rest
     * lineHeight-2 apart until the running total passes height. With a line height of 12 and a
     * height of 50, lines step by 10, and the sixth line drawn brings the total to 60, which stops
     * drawing with moreText set, so at most six lines show.
     */
    private void drawWrappedText(Graphics g, String s, int x, int y, int height) {
        int tot = 0;
        String[] lines = TextUtil.split("\n", this.assets.font.wrap(s, this.assets.panelImage.getWidth() - 13));
        // Reset on each paint so it only reports overflow of the page now drawn.
        moreText = false;
        for (int i = 0; i < lines.length; i++) {
            if (i >= this.textOffset) {
                this.assets.font.draw(g, lines[i], x, y);
                tot += this.assets.font.lineHeight - 2;
                y += this.assets.font.lineHeight - 2;
                if (tot > height) {
                    moreText = true;
                    break;
                }
            }
        }
    }

    public final void keyPressed(int k) {
        // The left soft key opens the selected page and does nothing when a page is already open.
        if (k == Theme.KEY_LEFT_SOFT) {
            if (viewingItem == -1) {
                viewingItem = this.selectedItem;
                this.textOffset = 0;
                this.repaint();
            }
        } else if (k == Theme.KEY_RIGHT_SOFT || k == -11) {
            if (viewingItem >= 0) {
                viewingItem = -1;
                this.repaint();
            } else {
                game.showMenu();
            }
        } else {
            // Game actions cover the joystick, and the number keys 2, 8 and 5 are checked
            // alongside them so both input styles work.
            int action = this.getGameAction(k);
            if (viewingItem == -1) {
                if (action == UP || k == Canvas.KEY_NUM2) {
                    selectedItem--;
                    // Moving up from the first title wraps to the last, and moving down from the
                    // last wraps to the first.
                    if (selectedItem < 0) selectedItem = numItems - 1;
                } else if (action == DOWN || k == Canvas.KEY_NUM8) {
                    selectedItem++;
                    if (selectedItem >= numItems) selectedItem = 0;
                } else if (action == FIRE || k == Canvas.KEY_NUM5) {
                    viewingItem = this.selectedItem;
                    this.textOffset = 0;
                } else {
                    // Unhandled keys return early so they cause no repaint.
                    return;
                }
                this.repaint();
            } else {
                if (action == UP || k == Canvas.KEY_NUM2) {
                    // Scrolling stops at the top at offset 0, and at the bottom once the last
                    // paint has drawn every remaining line.
                    if (this.textOffset > 0) this.textOffset--;
                } else if (action == DOWN || k == Canvas.KEY_NUM8) {
                    if (this.moreText) this.textOffset++;
                } else {
                    return;
                }
                this.repaint();
            }
        }
    }
}
