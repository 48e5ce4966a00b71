import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Implements instructions form of the MIDlet.
 */
public class InfoForm extends Form implements CommandListener {
    /**Command to return to main menu*/
    private Command menuCommand = new Command("Menu", Command.SCREEN, 1);
    
    /**Reference to main MIDlet*/
    private TreasureHunter20 hunter = null;
    
    /**Reference to main menu*/
    private MainMenu mainMenu = null;
    
    /**Item contains instructions*/
    private StringItem infoItem = null;    
    
    /**
     * Creates new form from passed title, MIDlet and main menu objects.
     * 
     *@param title text to be used as title of new form.
     *@param hunter reference to main MIDlet 
     *@param mainMenu reference to parent main menu to return one
     */
    public InfoForm(String title, TreasureHunter20 hunter, MainMenu mainMenu) {
        super(title);
        
        this.hunter=hunter;
        // Commands return to this same MainMenu instance rather than a new one, so its entries,
        // including any resume entry, are kept.
        this.mainMenu=mainMenu;        
 
        addCommand(menuCommand);
        
        // The instructions go into a single StringItem with an empty label, so the form shows only
        // the text.
        infoItem = new StringItem("", Instructions.getInstructions());           
        append(infoItem);
                
        setCommandListener(this);
    }

    /**
     * Implements commandAction() method of commandListener interface.
     * @param command reference to a command to handle
     * @param displayable reference to a current displayable object
     */
    public void commandAction(Command command, Displayable displayable) {  
        // Only the Menu command is handled; MainMenu builds a new InfoForm on every selection.
        if (command == menuCommand) {
            hunter.setScreen(mainMenu);
        }
    }
}
