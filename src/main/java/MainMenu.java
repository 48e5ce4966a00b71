import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Implements main menu for treasure hunter MIDlet.
 */
public class MainMenu extends List implements CommandListener {
    /**Reference to MIDlet*/
    private TreasureHunter20 hunter = null;

    /**Reference to game canvas*/
    private GameCanvas gameCanvas = null;
    
    /**
     * Constructor creates new main menu.
     * @param title is title for main menu
     * @param type is type of a list
     * @param stringElements are menu labels
     * @param imageElements are menu images
     */    
    public MainMenu(String title, int type, String[] stringElements, Image[] imageElements, TreasureHunter20 hunter) {
        super(title, type, stringElements, imageElements);
        updateMenu(hunter);
    }
    
    /**
     * Constructor creates new main menu.
     * @param title is title for main menu.
     * @param type is menu type.
     */
    public MainMenu(String title, int type, TreasureHunter20 hunter) {
    	super(title, type);
    	updateMenu(hunter);
    }
    
    /**
     * Updates menu state according to the passed MIDlet and game canvas references (exists or not)<P>
     */
    public void updateMenu(TreasureHunter20 hunter) {
        
        this.hunter = hunter;
        setCommandListener(this);
        
        // With no game canvas yet, this appends the five fixed entries. Once a canvas exists, it
        // only adds or removes the resume entry (label CONTINUE) at index 0. A call while gameCanvas is
        // null appends the five entries again.
        if (gameCanvas != null) {
            if (gameCanvas.isRestartRequested()) {
                // Checking index 0 first stops the resume entry being inserted twice when the
                // player leaves the game more than once. Selecting it makes a plain select resume
                // the game.
                if (!(this.getString(0).equals(MenuStrings.getLabel(MenuStrings.CONTINUE)))) {
                    this.insert(0, MenuStrings.getLabel(MenuStrings.CONTINUE), null);
                    this.setSelectedIndex(0, true);
                }
            } else {
                if (this.getString(0).equals(MenuStrings.getLabel(MenuStrings.CONTINUE))) {
                    this.delete(0);
                }
            }
        } else {            
            append(MenuStrings.getLabel(MenuStrings.NEW_GAME), null);            
            append(MenuStrings.getLabel(MenuStrings.HIGH_SCORES), null);
            append(MenuStrings.getLabel(MenuStrings.INSTRUCTIONS), null);
            append(MenuStrings.getLabel(MenuStrings.ABOUT), null);        
            append(MenuStrings.getLabel(MenuStrings.EXIT), null);            
        }
    }

    /**
     * Does required action object in response to command event
     */
    public void commandAction(Command command, Displayable displayable) {
        
        // The action is chosen by label text, so every label must be distinct; any command on the
        // list lands here.
        String selected = getString(getSelectedIndex());
        
        if (selected.equals(MenuStrings.getLabel(MenuStrings.NEW_GAME))) {
            if (gameCanvas == null) {
                try {
                    // A collection is requested before the canvas loads all its sprites and the
                    // level.
                    System.gc();
                    gameCanvas = new GameCanvas(hunter, this);
                } catch (Exception ex1) {
                    // The constructor has already shown the error. Clearing the field makes the
                    // next start build a fresh canvas, and the menu stays on screen.
                    gameCanvas = null;
                }                
            } else {
                try {
                    // An existing canvas keeps its images and only reloads the level, which also
                    // resets the score and the game-over state.
                    gameCanvas.loadLevel();
                } catch (Exception ex1) {
                    gameCanvas = null;
                }                
            }           
            if (gameCanvas != null) {
                hunter.setScreen(gameCanvas);
            }
            
        } else if (selected.equals(MenuStrings.getLabel(MenuStrings.HIGH_SCORES))) {
            hunter.setScreen(new HighScoresList(MenuStrings.getLabel(MenuStrings.HIGH_SCORES), hunter, this));
        } else if (selected.equals(MenuStrings.getLabel(MenuStrings.INSTRUCTIONS))) {
            hunter.setScreen(new InfoForm(MenuStrings.getLabel(MenuStrings.INSTRUCTIONS), hunter, this));
        } else if (selected.equals(MenuStrings.getLabel(MenuStrings.ABOUT))) {
            hunter.setScreen(new AboutScreen("About", hunter, this));            
        } else if (selected.equals(MenuStrings.getLabel(MenuStrings.EXIT))) {
            hunter.setScreen(new SplashCanvas(hunter));  
            
        } else if (selected.equals(MenuStrings.getLabel(MenuStrings.CONTINUE))) {
            // Resume shows the existing canvas without reloading, so the level continues where it
            // was left.
            if (gameCanvas != null) {
                gameCanvas.clearRestart();
                hunter.setScreen(gameCanvas);
            }
        }
    }
}
