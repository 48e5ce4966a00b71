import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet TreasureHunter20
 */
public class TreasureHunter20 extends MIDlet {
	/**Reference to display associated with this MIDlet*/
	private Display display = null;
    
	/**Name of record store*/
	public static final String storeName ="treasurehunterfull20";

    /**Canvas for MIDlet splash screen*/
	private SplashScreen splashScreen;
	
	/**
	 * Constructor creates new TreasureHunter20 MIDlet instance
	 */
	public TreasureHunter20() {
        // ErrorAlert gets its display here, before any screen is shown, so an error raised while
        // the game canvas is first built can still be displayed.
        ErrorAlert.configure(null, Display.getDisplay(this));

        splashScreen = new SplashScreen(this);        
	}

	/**
	 * Called when the MIDlet is started.
	 *
	 * @throws MIDletStateChangeException
	 *
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	protected void startApp() throws javax.microedition.midlet.MIDletStateChangeException {

	    // startApp also runs on every resume from pause, so the display is fetched only once, but
	    // the splash screen is shown again each time.
	    if (display == null) {
	        display = Display.getDisplay(this);
	    }

	    setScreen(splashScreen);
	}

	/**
	 * Called when the MIDlet is paused.
	 *
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	protected void pauseApp() {

	}

	/**
	 * Called when the MIDlet is being shut down.
	 *
	 * @param unconditional If true then the MIDlet must cleanup and release all resources.
	 * @throws MIDletStateChangeException
	 *
	 * @see javax.microedition.midlet.MIDlet#destroyApp()
	 */
	protected void destroyApp(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException {

	}
    
    /**
     * Sets displayble to be current screen of the MIDlet.
     * 
     * @param nextScreen reference to displayble to be set as new screen
     */
    public void setScreen(Displayable nextScreen) {
    
    	// Valid only after startApp has assigned display; an earlier call throws a
    	// NullPointerException.
    	display.setCurrent(nextScreen);
    }    
}
