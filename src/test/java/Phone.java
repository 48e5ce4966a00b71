import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless phone (record stores in memory) and
 * drives it the way the phone does, on the display's event thread.
 */
public class Phone
{
	public final TreasureHunter20 midlet;
	public final Display display;

	private Phone( String[] device )
	{
		String[] args = new String[device.length + 3];
		System.arraycopy( device, 0, args, 0, device.length );
		args[device.length] = "--appclassloader";
		args[device.length + 1] = "system";
		args[device.length + 2] = "TreasureHunter20";
		Headless.main( args );
		midlet = (TreasureHunter20)MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay( midlet );
		settle();
	}

	/** A new phone on the splash screen: MicroEmulator's device arguments, or its colour phone. */
	public static Phone start( String... device )
	{
		return new Phone( device.length > 0 ? device : new String[] { "--device", "org/microemu/device/default/device.xml" } );
	}

	/** A new phone past the splash, on the main menu. */
	public static Phone atMenu()
	{
		Phone phone = start();
		phone.key( '5' );
		return phone;
	}

	/** Lets the event thread handle all that is queued, and what that queues in turn. */
	public void settle()
	{
		for( int i = 0; i < 4; i++ )
		{
			final CountDownLatch done = new CountDownLatch( 1 );
			display.callSerially( new Runnable() { public void run() { done.countDown(); } } );
			try
			{
				done.await( 5, TimeUnit.SECONDS );
			}
			catch( InterruptedException e )
			{
				throw new RuntimeException( e );
			}
		}
	}

	public Displayable current()
	{
		return display.getCurrent();
	}

	public void key( int keyCode )
	{
		MIDletBridge.getMIDletAccess( midlet ).getDisplayAccess().keyPressed( keyCode );
		settle();
	}

	/** Picks the main menu entry with this label, as the select key does. */
	public void choose( String label )
	{
		List list = (List)current();
		for( int i = 0; i < list.size(); i++ )
		{
			if( list.getString( i ).equals( label ) )
			{
				list.setSelectedIndex( i, true );
				press( list, List.SELECT_COMMAND );
				return;
			}
		}
		throw new AssertionError( "no entry " + label );
	}

	/** Presses the soft key of the current screen's own command held in the named field. */
	public void command( String fieldName )
	{
		Displayable screen = current();
		press( screen, (Command)field( screen, fieldName ) );
	}

	private void press( final Displayable screen, final Command command )
	{
		display.callSerially( new Runnable() {
			public void run() { ( (CommandListener)screen ).commandAction( command, screen ); }
		} );
		settle();
	}

	/** Stores the level given by its rows, picks "New game" and gives the game's canvas. */
	public GameCanvas newGame( String... rows ) throws Exception
	{
		level( rows );
		choose( MenuStrings.getLabel( MenuStrings.NEW_GAME ) );
		return (GameCanvas)current();
	}

	/** Presses each key of the string in turn. */
	public void keys( String keys )
	{
		for( int i = 0; i < keys.length(); i++ ) key( keys.charAt( i ) );
	}

	public static int score( GameCanvas game )
	{
		return ( (ScoreCounter)field( game, "score" ) ).getScore();
	}

	/** The hero's cell as "column,row". */
	public static String hero( GameCanvas game )
	{
		return field( game, "heroCol" ) + "," + field( game, "heroRow" );
	}

	/** The grid's top left corner in the level's characters, rows parted by '|'. */
	public static String grid( GameCanvas game, int cols, int rows )
	{
		byte[][] grid = (byte[][])field( game, "grid" );
		StringBuffer sb = new StringBuffer();
		for( int row = 0; row < rows; row++ )
		{
			if( row > 0 ) sb.append( '|' );
			for( int col = 0; col < cols; col++ ) sb.append( (char)( '1' + grid[col][row] ) );
		}
		return sb.toString();
	}

	/** Paints the screen into an image, as the phone would show it, and gives its pixels' colours. */
	public static int[] paint( Displayable screen ) throws Exception
	{
		Image image = Image.createImage( screen.getWidth(), screen.getHeight() );
		java.lang.reflect.Method paint = screen.getClass().getDeclaredMethod( "paint", Graphics.class );
		paint.setAccessible( true );
		paint.invoke( screen, image.getGraphics() );
		int[] rgb = new int[screen.getWidth() * screen.getHeight()];
		image.getRGB( rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight() );
		for( int i = 0; i < rgb.length; i++ ) rgb[i] &= 0xffffff;
		return rgb;
	}

	/** The colour of the screen in the middle of the cell this many columns right of the hero. */
	public static int besideHero( GameCanvas game, int[] screen, int cols )
	{
		int viewWidth = ( (Integer)field( game, "viewWidth" ) ).intValue();
		int viewHeight = ( (Integer)field( game, "viewHeight" ) ).intValue();
		int x = ( viewWidth - viewWidth / 2 + cols ) * 8 + 4;
		return screen[( ( viewHeight - viewHeight / 2 ) * 8 + 4 ) * game.getWidth() + x];
	}

	public static int count( int[] pixels, int rgb )
	{
		int n = 0;
		for( int i = 0; i < pixels.length; i++ ) if( pixels[i] == rgb ) n++;
		return n;
	}

	public static boolean waitFor( BooleanSupplier condition, long millis ) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while( !condition.getAsBoolean() )
		{
			if( System.currentTimeMillis() > end ) return false;
			Thread.sleep( 50 );
		}
		return true;
	}

	public static Object field( Object object, String name )
	{
		try
		{
			for( Class c = object.getClass(); ; c = c.getSuperclass() )
			{
				try
				{
					Field f = c.getDeclaredField( name );
					f.setAccessible( true );
					return f.get( object );
				}
				catch( NoSuchFieldException e )
				{
					if( c.getSuperclass() == null ) throw e;
				}
			}
		}
		catch( Exception e )
		{
			throw new RuntimeException( e );
		}
	}

	/**
	 * Stores a level the way LevelMap keeps it: the rows given, each padded with walls to 20
	 * columns, then wall rows down to 30.
	 */
	public static void level( String... rows ) throws Exception
	{
		StringBuffer map = new StringBuffer();
		for( int row = 0; row < LevelMap.MAP_HEIGHT; row++ )
		{
			String line = row < rows.length ? rows[row] : "";
			map.append( line );
			for( int col = line.length(); col < LevelMap.MAP_WIDTH; col++ ) map.append( '1' );
		}
		LevelMap.writeMap( map, "Demo", 0 );
	}
}
