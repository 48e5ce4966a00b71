/*
 * Shows a fixed credits text in a form that carries one Menu command, and hands the display back
 * to the main menu through the midlet when a command fires.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class AboutScreen extends Form implements CommandListener
{
	private TreasureHunter20 midlet = null;

	private MainMenu returnScreen = null;
	private Command backCommand = new Command( "Menu", Command.SCREEN, 1 );

	private static final String aboutText =
                   "Treasure Hunter" +
                   "\nVersion 2.1.ANY" +
                   "\nby Jane Doe" +
                   "\nCopyright \u00A9" +
                   " 2003" +
                   "\nExample Studio" +
                   "\nAll Rights Reserved" +
                   "\nwww.studio.example";


	public AboutScreen( String title, TreasureHunter20 midlet, MainMenu returnScreen )
	{
		super( title );
		this.midlet = midlet;
		this.returnScreen = returnScreen;

		this.append( AboutScreen.aboutText );

		this.addCommand( backCommand );
		this.setCommandListener( this );
	}

	public void commandAction( Command comm, Displayable disp )
	{
		// The command is not checked, so any command on this form returns to returnScreen.
		midlet.setScreen( returnScreen );
	}
}
