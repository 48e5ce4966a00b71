/*
 * Drives the game end to end through Phone, with one test per feature: splash timing, the
 * localized menu, loading and storing the level, hero and ball movement, mines, finishing a level,
 * the score strip, the in-game menu, high scores, the text screens, exit, the short-level error
 * and pause and resume. Each test starts its own emulated phone, usually already on the main menu.
 * Most tests store a small level with Phone.newGame, which pads the rows with wall cells, so the
 * test's grid sits in the top left corner. Results are read from the current screen, from painted
 * pixels, or by reflection from GameCanvas fields such as the hero's cell and the score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test for each job of the game, driving the MIDlet in MicroEmulator as a player and the
 * phone would.
 */
public class JobsTest
{
	/**
	 * Several tests set microedition.locale, so clearing it after each one keeps the next test's
	 * menus in the default English.
	 */
	@After
	public void clearLocale()
	{
		System.clearProperty( "microedition.locale" );
	}

	/**
	 * Copies a list's labels in order, so a whole menu or score table can be compared as one
	 * string such as "[New game, High scores, ...]"; RulesTest uses it too.
	 */
	static java.util.List entries( List list )
	{
		java.util.List entries = new ArrayList();
		for( int i = 0; i < list.size(); i++ ) entries.add( list.getString( i ) );
		return entries;
	}

	/**
	 * Assumes the form's first item is a StringItem holding the screen's text; if the first item
	 * is anything else, the cast fails.
	 */
	static String text( Form form )
	{
		return ( (StringItem)form.get( 0 ) ).getText();
	}

	@Test
	public void splashShowsTheImageThenTheMenuAfterFiveSeconds() throws Exception
	{
		final Phone phone = Phone.start();
		assertTrue( phone.current() instanceof SplashScreen );
		// The index is row*176+col, so this reads pixel (88,88), the middle of the 176-pixel-wide
		// screen, which the splash image paints in 0x000080.
		assertEquals( 0x000080, Phone.paint( phone.current() )[88 * 176 + 88] );
		// The splash must still show at four seconds, and the next check allows three more, so the
		// switch to the menu has to come between four and seven seconds.
		Thread.sleep( 4000 );
		assertTrue( phone.current() instanceof SplashScreen );
		assertTrue( Phone.waitFor( () -> phone.current() instanceof MainMenu, 3000 ) );
		// two keys pressed quickly both reach the splash
		Phone quick = Phone.start();
		SplashScreen splash = (SplashScreen)quick.current();
		splash.keyPressed( Canvas.KEY_NUM5 );
		splash.keyPressed( Canvas.KEY_NUM5 );
		// Settling drains the event queue, so both presses are handled before the menu is checked.
		quick.settle();
		assertTrue( quick.current() instanceof MainMenu );
	}

	@Test
	public void mainMenuIsInTheLanguageOfTheLocale()
	{
		Phone phone = Phone.atMenu();
		assertEquals( "Treasure Hunter", phone.current().getTitle() );
		// With no locale property set, the labels are English and appear in the menu's entry
		// order.
		assertEquals( "[New game, High scores, Instructions, About, Exit game]", entries( (List)phone.current() ).toString() );
		System.setProperty( "microedition.locale", "fi-FI" );
		phone = Phone.atMenu();
		assertEquals( "[Uusi peli, Huipputulokset, Peliohjeet, Tietoja, Poistu]", entries( (List)phone.current() ).toString() );
	}

	@Test
	public void newGameLoadsTheLevelFileAndSavesItToTheStore() throws Exception
	{
		Phone phone = Phone.atMenu();
		phone.choose( "New game" );
		GameCanvas game = (GameCanvas)phone.current();
		// The level that New game loads puts the hero at column 2, row 2, with a score of 0.
		assertEquals( "2,2", Phone.hero( game ) );
		assertEquals( 0, Phone.score( game ) );
		// the hero is drawn once, at the middle of the view
		int[] screen = Phone.paint( game );
		// Cells are 8 by 8 pixels, so 64 yellow pixels make exactly one hero cell; besideHero with
		// 0 columns confirms that this cell is the middle of the view.
		assertEquals( 64, Phone.count( screen, 0xffff00 ) );
		assertEquals( 0xffff00, Phone.besideHero( game, screen, 0 ) );

		// Passing false means the store must already exist, created by New game; record 1 holds an
		// int, the name, another int and the map, read here in that order.
		RecordStore store = RecordStore.openRecordStore( "treasurehunterfull20_map", false );
		DataInputStream record = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );
		store.closeRecordStore();
		InputStream file = getClass().getResourceAsStream( "/level.txt" );
		byte[] level = new byte[600];
		// 600 is 20 columns by 30 rows, the map size that Phone.level pads to, and one read call
		// must return all of it.
		assertEquals( 600, file.read( level ) );
		assertEquals( 0, record.readInt() );
		assertEquals( "Demo", record.readUTF() );
		// This int is read only to reach the map string that follows it; its value isn't checked.
		record.readInt();
		assertEquals( new String( level ), record.readUTF() );
	}

	@Test
	public void heroMovesIntoEmptyDiamondAndEatableCells() throws Exception
	{
		Phone phone = Phone.atMenu();
		GameCanvas game = phone.newGame( "6581", "4111", "4115" );
		// Each step is "key column,row score" after that key. Keys 4 and 2 do nothing at the
		// top-left corner. 6 steps onto column 1 for 100 points, and R onto column 2 for 10 more.
		// The wall padding at column 3 stops 6, and at row 3 it stops the last 8. Key 5 moves down
		// like 8.
		String[] steps = { "4 0,0 0", "2 0,0 0", "6 1,0 100", "R 2,0 110", "6 2,0 110", "4 1,0 110", "4 0,0 110", "8 0,1 110", "5 0,2 110", "8 0,2 110" };
		for( int i = 0; i < steps.length; i++ )
		{
			char key = steps[i].charAt( 0 );
			// Digit characters go in as key codes, since they match Canvas.KEY_NUM0 to KEY_NUM9;
			// 'R' becomes the phone's key code for the RIGHT game action, so game actions move the
			// hero too.
			phone.key( key == 'R' ? game.getKeyCode( Canvas.RIGHT ) : key );
			assertEquals( steps[i], key + " " + Phone.hero( game ) + " " + Phone.score( game ) );
		}
	}

	@Test
	public void ballsArePushedFallAndCrushTheHero() throws Exception
	{
		Phone phone = Phone.atMenu();
		GameCanvas game = phone.newGame( "1771", "4761", "4411", "1115" );
		// pushed left, the ball falls down; the one above the hero's old cell falls into it
		phone.key( '4' );
		assertEquals( "1741|4671|7411|1115", Phone.grid( game, 4, 4 ) );
		// Moving down to 1,2 empties 1,1, and the ball from 1,0 falls into it onto the hero, so
		// the end image becomes the ball image.
		phone.key( '8' );
		assertEquals( "1441|4771|7611|1115", Phone.grid( game, 4, 4 ) );
		assertSame( Phone.field( game, "ballImage" ), Phone.field( game, "endImage" ) );
	}

	@Test
	public void movingTowardAMineEndsTheGame() throws Exception
	{
		Phone phone = Phone.atMenu();
		GameCanvas game = phone.newGame( "169", "115" );
		// The hero at 1,0 faces the mine at 2,0 and does not move onto it.
		phone.key( '6' );
		assertEquals( "1,0", Phone.hero( game ) );
		// assertSame checks that endImage holds the very image object of the mine, not a copy.
		assertSame( Phone.field( game, "mineImage" ), Phone.field( game, "endImage" ) );
		// the end image is what the screen shows
		assertEquals( 64 * 64, Phone.count( Phone.paint( game ), 0xff0000 ) );
	}

	@Test
	public void takingTheLastDiamondEndsTheLevelAndSavesTheScore() throws Exception
	{
		Phone phone = Phone.atMenu();
		MainMenu menu = (MainMenu)phone.current();
		GameCanvas game = phone.newGame( "6585" );
		// Three steps right take the cells at columns 1, 2 and 3, worth 100, 10 and 100 (210 in
		// all), and the third step ends the level.
		phone.keys( "666" );
		assertSame( Phone.field( game, "doneImage" ), Phone.field( game, "endImage" ) );
		// Once the level has ended, keys no longer move the hero, who stays at 3,0.
		phone.key( '4' );
		assertEquals( "3,0", Phone.hero( game ) );
		// The game's menu command returns to the same MainMenu instance, not a new one.
		phone.command( "menuCommand" );
		assertSame( menu, phone.current() );
		phone.choose( "High scores" );
		// The row shows level ID 0 as two digits, the stored name Demo and the score 210.
		assertEquals( "[ID-Name-Score, 00-Demo-210]", entries( (List)phone.current() ).toString() );
	}

	@Test
	public void keyZeroHidesAndShowsTheScoreStrip() throws Exception
	{
		Phone phone = Phone.atMenu();
		GameCanvas game = phone.newGame( "6415" );
		// Index 175*176 is the first pixel of row 175, the bottom-left corner of the
		// 176-pixel-wide screen.
		int corner = 175 * 176;
		assertEquals( 0x000000, Phone.paint( game )[corner] );
		phone.key( '0' );
		assertEquals( 0x808080, Phone.paint( game )[corner] );
		phone.key( '0' );
		assertEquals( 0x000000, Phone.paint( game )[corner] );
		// Key 0 only toggles the strip; the hero stays at 0,0.
		assertEquals( "0,0", Phone.hero( game ) );
	}

	@Test
	public void menuCommandOffersContinueAndNewGameRestarts() throws Exception
	{
		Phone phone = Phone.atMenu();
		GameCanvas game = phone.newGame( "6841", "1115" );
		// One step right, to 1,0, so the test can check that Continue keeps the hero's position.
		phone.key( '6' );
		phone.command( "menuCommand" );
		List menu = (List)phone.current();
		// Continue is the preselected entry while a game is under way.
		assertEquals( "Continue", menu.getString( menu.getSelectedIndex() ) );
		phone.choose( "Continue" );
		assertSame( game, phone.current() );
		assertEquals( "1,0", Phone.hero( game ) );
		phone.command( "menuCommand" );
		// While a game is paused, Continue is put in front of the five main-menu entries.
		assertEquals( "[Continue, New game, High scores, Instructions, About, Exit game]", entries( menu ).toString() );
		phone.choose( "New game" );
		// New game reuses the same canvas and resets it from the stored level, putting the hero
		// back at 0,0 with a score of 0.
		assertSame( game, phone.current() );
		assertEquals( "0,0", Phone.hero( game ) );
		assertEquals( 0, Phone.score( game ) );
	}

	@Test
	public void highScoresListAndClear() throws Exception
	{
		Phone phone = Phone.atMenu();
		MainMenu menu = (MainMenu)phone.current();
		phone.newGame( "6891", "1115" );
		// The first step takes the cell at column 1 for 10 points; the second moves toward the
		// mine at column 2, which ends the game and saves the score.
		phone.keys( "66" );
		phone.command( "menuCommand" );
		phone.choose( "High scores" );
		List scores = (List)phone.current();
		assertEquals( "[ID-Name-Score, 00-Demo-10]", entries( scores ).toString() );
		// clearCommand empties the table down to its header row and deletes the scores record
		// store itself.
		phone.command( "clearCommand" );
		assertEquals( "[ID-Name-Score]", entries( scores ).toString() );
		assertFalse( java.util.Arrays.asList( RecordStore.listRecordStores() ).contains( "treasurehunterfull20_scores" ) );
		phone.command( "menuCommand" );
		assertSame( menu, phone.current() );
		phone.choose( "High scores" );
		// Reopening builds the list again from the deleted store, so only the header shows.
		assertEquals( "[ID-Name-Score]", entries( (List)phone.current() ).toString() );
	}

	@Test
	public void instructionsShowTheirTextAndReturn()
	{
		Phone phone = Phone.atMenu();
		MainMenu menu = (MainMenu)phone.current();
		phone.choose( "Instructions" );
		assertTrue( text( (Form)phone.current() ).startsWith( "   Collect all diamonds to complete the level." ) );
		phone.command( "menuCommand" );
		assertSame( menu, phone.current() );
	}

	@Test
	public void aboutShowsItsTextAndReturns()
	{
		Phone phone = Phone.atMenu();
		MainMenu menu = (MainMenu)phone.current();
		phone.choose( "About" );
		assertTrue( text( (Form)phone.current() ).startsWith( "Treasure Hunter\nVersion 2.1.ANY" ) );
		phone.command( "backCommand" );
		assertSame( menu, phone.current() );
	}

	@Test
	public void exitShowsTheClosingScreenThenEndsTheMidlet() throws Exception
	{
		// after two seconds
		final Phone waiting = Phone.atMenu();
		waiting.choose( "Exit game" );
		// Exit first shows the closing SplashCanvas, painted with some white pixels.
		assertTrue( waiting.current() instanceof SplashCanvas );
		assertTrue( Phone.count( Phone.paint( waiting.current() ), 0xffffff ) > 0 );
		// The MIDlet counts as ended once MicroEmulator's current MIDlet is no longer this one.
		assertTrue( Phone.waitFor( () -> MIDletBridge.getCurrentMIDlet() != waiting.midlet, 3000 ) );
		// or on any key
		Phone pressing = Phone.atMenu();
		pressing.choose( "Exit game" );
		pressing.key( '1' );
		// A key press ends the MIDlet at once, with no wait.
		assertTrue( MIDletBridge.getCurrentMIDlet() != pressing.midlet );
		// lets the closing screen's own timer run out before another MIDlet starts
		Thread.sleep( 2500 );
	}

	@Test
	public void aLevelTooShortShowsTheErrorAndTheMenuStaysUsable() throws Exception
	{
		final Phone phone = Phone.atMenu();
		MainMenu menu = (MainMenu)phone.current();
		// Replaces the stored level with a four-character map, far short of the 600 characters a
		// level has.
		LevelMap.writeMap( new StringBuffer( "6415" ), "Demo", 0 );
		phone.choose( "New game" );
		Alert alert = (Alert)phone.current();
		assertEquals( "Error", alert.getTitle() );
		// The error alert stays for 3000 ms and then leaves the main menu current; the 4000 ms
		// wait below covers that.
		assertEquals( 3000, alert.getTimeout() );
		assertTrue( alert.getString().length() > 0 );
		assertTrue( Phone.waitFor( () -> phone.current() == menu, 4000 ) );
		phone.choose( "About" );
		// The menu can still open other screens after the error.
		assertTrue( phone.current() instanceof AboutScreen );
	}

	@Test
	public void afterPauseAndResumeTheSplashLeadsToTheMenu() throws Exception
	{
		Phone phone = Phone.atMenu();
		MainMenu menu = (MainMenu)phone.current();
		// Pausing and then restarting through MicroEmulator's access makes the game show its
		// splash again.
		MIDletBridge.getMIDletAccess( phone.midlet ).pauseApp();
		MIDletBridge.getMIDletAccess( phone.midlet ).startApp();
		phone.settle();
		assertTrue( phone.current() instanceof SplashScreen );
		phone.key( '5' );
		// Key 5 leaves that splash for the existing menu, not a new one.
		assertSame( menu, phone.current() );
	}
}
