/*
 * Shows error text in one shared ERROR Alert with a three-second timeout, built on the first
 * showError call. configure must run before showError, which calls setCurrent on the stored
 * Display; a null message shows "Unknown error".
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The class displays an error alert 
 */
class ErrorAlert extends Alert 
{  
	private static final String UNKNOWN_ERROR = "Unknown error";
	private static Display display;
	private static Image image = null;
	private static ErrorAlert instance = null;
	
	private ErrorAlert()
	{
		super( "Error" );
		this.setType( AlertType.ERROR );
		this.setTimeout( 3000 );
		// The icon is read only here, so calling configure after the first showError leaves it
		// unchanged.
		if( image != null )
			this.setImage( image );
	}
	
	public static void configure( Image image, Display disp )
	{
		ErrorAlert.image = image;
		ErrorAlert.display = disp;
	}
	
   public static void showError( String error ) 
	{
		if( instance == null )
		{
			instance = new ErrorAlert();
		}
		if( error == null )
		{
			instance.setString( UNKNOWN_ERROR );
		}
		else
		{
			instance.setString( error );
		}
		display.setCurrent( instance );
   }
}
