/*
 * Checks the rules behind the game's jobs one case at a time: falling back when the stored level
 * is broken, when a high score is replaced, locale fallback for menu labels and instructions, the
 * bounds of the error-message table, the grid edges, pushing and rolling balls, mines on each
 * side, and when Continue is removed. Levels are stored and played through Phone, as in JobsTest.
 * Some cases call the game's static helpers directly once a phone is running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
public class RulesTest
{
	@Test
	public void aBrokenStoredLevelFallsBackToTheFileWhichIsSavedBack() throws Exception
	{
		// Starts the emulator so that record stores can be opened; the phone itself isn't used.
		Phone.atMenu();
		RecordStore store = RecordStore.openRecordStore( "treasurehunterfull20_map", true );
		// A one-byte record can't hold the int, name, int and map that a level record needs.
		store.addRecord( new byte[] { 1 }, 0, 1 );
		store.closeRecordStore();
		// Index 2*20+2 is column 2, row 2 of the 20-column map, where the level file has the
		// hero's '6'.
		assertEquals( '6', new LevelMap().getMapData().charAt( 2 * 20 + 2 ) );
		store = RecordStore.openRecordStore( "treasurehunterfull20_map", false );
		DataInputStream record = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );
		// The broken record is overwritten, not joined by a second record.
		assertEquals( 1, store.getNumRecords() );
		store.closeRecordStore();
		record.readInt();
		assertEquals( "Demo", record.readUTF() );
		record.readInt();
		assertEquals( 600, record.readUTF().length() );
	}

	@Test
	public void aStoredScoreIsReplacedOnlyByAHigherOne()
	{
		Phone phone = Phone.atMenu();
		HighScoresList.saveScore( "Demo", 0, 100 );
		HighScoresList.saveScore( "Demo", 0, 50 );
		HighScoresList.saveScore( "Cave", 3, 20 );
		// 50 doesn't replace Demo's 100, and Cave at level 3 gets its own row.
		assertEquals( "[00-Demo-100, 03-Cave-20, ID-Name-Score]", scores( phone ) );
		HighScoresList.saveScore( "Demo", 0, 150 );
		assertEquals( "[00-Demo-150, 03-Cave-20, ID-Name-Score]", scores( phone ) );
	}

	static String scores( Phone phone )
	{
		// Builds the score list directly; its entries include the header row.
		java.util.List rows = JobsTest.entries( new HighScoresList( "", phone.midlet, null ) );
		// Sorting makes the check independent of store order; the header sorts last because 'I'
		// comes after the digits.
		java.util.Collections.sort( rows );
		return rows.toString();
	}

	@Test
	public void anyOtherLocaleGetsEnglish()
	{
		System.setProperty( "microedition.locale", "en" );
		String instructions = Instructions.getInstructions();
		// A bare language with no region isn't matched, so the menu labels fall back to English.
		System.setProperty( "microedition.locale", "fi" );
		assertEquals( "New game", MenuStrings.getLabel( MenuStrings.NEW_GAME ) );
		System.setProperty( "microedition.locale", "fi-FI" );
		// Instructions under fi-FI equal the English text read under en.
		assertEquals( instructions, Instructions.getInstructions() );
		// This class has no @After method, so the property is cleared here.
		System.clearProperty( "microedition.locale" );
	}

	@Test
	public void anIndexOutsideTheMessageTableGivesTheUnknownText()
	{
		assertEquals( " Unknown Error ", ErrorMessages.getMessage( -1 ) );
		// Both -1 and 4 fall outside the message table.
		assertEquals( " Unknown Error ", ErrorMessages.getMessage( 4 ) );
		assertEquals( " Can not clear table ", ErrorMessages.getMessage( ErrorMessages.CANNOT_CLEAR ) );
	}

	@Test
	public void theRightAndBottomEdgesStopTheHero() throws Exception
	{
		String[] rows = new String[30];
		java.util.Arrays.fill( rows, "5" );
		// The hero starts at the bottom-right cell 19,29, with an empty cell at 18,29; every other
		// row is one diamond and then walls.
		rows[29] = "11111111111111111146";
		Phone phone = Phone.atMenu();
		GameCanvas game = phone.newGame( rows );
		// the phone still takes keys after the hero bumped into both edges
		phone.keys( "684" );
		assertEquals( "18,29", Phone.hero( game ) );
	}

	@Test
	public void aBallIsPushedOnlyIntoAnEmptyCellInsideTheGrid() throws Exception
	{
		Phone phone = Phone.atMenu();
		// The hero at 1,0 has a ball on each side.
		GameCanvas game = phone.newGame( "76744", "11134", "11114", "5" );
		// at the edge the ball stays; pushed right onto a round wall it rolls off and falls
		phone.keys( "46" );
		// The ball at 0,0 can't move, so 4 changes nothing. 6 pushes the other ball to 3,0; it
		// rolls off the 3 below to 4,0 and falls to 4,2.
		assertEquals( "74644|11134|11117", Phone.grid( game, 5, 3 ) );
	}

	@Test
	public void ballsRollOffRoundWalls() throws Exception
	{
		// Each case gives the keys, the starting rows and the expected four-column grid at the top
		// left, with rows parted by '|'.
		String[][] cases = {
			// a falling ball rolls left off a round left wall, and right off a round right one
			{ "6", "1171|1464|1421|1411|1115", "1141|1446|1421|1711|1115" },
			{ "4", "1711|4641|1341|1141|5111", "1411|6441|1341|1171|5111" },
			// a resting ball beside or above the vacated cell rolls into it
			{ "2", "1141|1761|1341|1141|5111", "1161|1441|1341|1171|5111" },
			{ "2", "1411|1671|1421|1411|5111", "1611|1441|1421|1711|5111" },
			{ "6", "1741|1364|1141|5111", "1441|1346|1171|5111" }
		};
		for( int i = 0; i < cases.length; i++ )
		{
			// Each case gets a fresh phone, so every level starts unplayed.
			Phone phone = Phone.atMenu();
			// The pipe is escaped because split takes a regular expression.
			String[] rows = cases[i][1].split( "\\|" );
			GameCanvas game = phone.newGame( rows );
			phone.keys( cases[i][0] );
			assertEquals( cases[i][2], Phone.grid( game, 4, rows.length ) );
		}
	}

	@Test
	public void aMineOnAnySideEndsTheGame() throws Exception
	{
		// Each case is a key followed by the rows: the mine lies above, below or left of the hero,
		// and JobsTest covers the right side.
		String[][] cases = { { "2", "19", "16", "115" }, { "8", "16", "19", "115" }, { "4", "96", "115" } };
		for( int i = 0; i < cases.length; i++ )
		{
			Phone phone = Phone.atMenu();
			String[] rows = new String[cases[i].length - 1];
			System.arraycopy( cases[i], 1, rows, 0, rows.length );
			GameCanvas game = phone.newGame( rows );
			String hero = Phone.hero( game );
			phone.keys( cases[i][0] );
			assertSame( Phone.field( game, "mineImage" ), Phone.field( game, "endImage" ) );
			// The hero does not step onto the mine.
			assertEquals( hero, Phone.hero( game ) );
		}
	}

	@Test
	public void continueIsRemovedOnceTheGameIsOver() throws Exception
	{
		Phone phone = Phone.atMenu();
		List menu = (List)phone.current();
		// The hero is at 0,0 with a mine at 1,0.
		phone.newGame( "69", "15" );
		phone.command( "menuCommand" );
		assertEquals( "Continue", menu.getString( 0 ) );
		phone.choose( "Continue" );
		// Stepping toward the mine ends the game.
		phone.key( '6' );
		phone.command( "menuCommand" );
		assertEquals( "[New game, High scores, Instructions, About, Exit game]", JobsTest.entries( menu ).toString() );
	}

	@Test
	public void splashAndSpritesFollowTheDisplay() throws Exception
	{
		// a black-and-white display gets the bw files
		Phone phone = Phone.start( "--device", "org/microemu/device/default/bw.xml" );
		// Pixel (40,100) of the black-and-white splash is white.
		assertEquals( 0xffffff, Phone.paint( phone.current() )[100 * 176 + 40] );
		phone.key( '5' );
		GameCanvas game = phone.newGame( "6815" );
		// The cell right of the hero is drawn white by the black-and-white sprites.
		assertEquals( 0xffffff, Phone.besideHero( game, Phone.paint( game ), 1 ) );
		// a display under 100 pixels wide gets the text
		phone = Phone.start( "--device", "org/microemu/device/default/narrow.xml" );
		int[] screen = Phone.paint( phone.current() );
		// No 0x000080 pixels means the colour splash image isn't drawn, and the white pixels show
		// the text instead.
		assertEquals( 0, Phone.count( screen, 0x000080 ) );
		assertTrue( Phone.count( screen, 0xffffff ) > 0 );
		phone.key( '5' );
	}
}
