/*
 * Shows stored high scores as "ID-Name-Score" rows and keeps them in a record store where each
 * record holds an int id, an int score and a UTF name. The constructor loads the rows once.
 * saveScore is static, so game code can write a score without a list; it adds a record only when
 * no record has that id, and otherwise only raises the stored score. Clear empties both the list
 * and the store, and Menu returns to the main menu. Record store failures are reported through
 * ErrorAlert, not thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Stack;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class HighScoresList extends List implements CommandListener
{
	private Command menuCommand = new Command( "Menu", Command.SCREEN, 1 );
	private Command clearCommand = new Command( "Clear", Command.SCREEN, 2 );
	private TreasureHunter20 midlet = null;
	private MainMenu returnScreen = null;
	private String title;

  private static final String header = "ID-Name-Score";

  /**
   * Holds the list index returned by each append, header first, so clearScores can delete every
   * row. Popping deletes the highest index first, so the indices still waiting are never shifted
   * by an earlier delete.
   */
  private Stack itemIds = new Stack();

  public HighScoresList( String title,
                         TreasureHunter20 midlet, MainMenu returnScreen )
	{
		super( title, List.IMPLICIT );
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		this.addCommand( menuCommand );
    this.addCommand( clearCommand );
		this.setCommandListener( this );

    loadScores();
	}

 	public void commandAction( Command comm, Displayable disp )
	{
    if( comm == clearCommand )
    {
      clearScores();
    }
    if( comm == menuCommand )
    {
  		midlet.setScreen( returnScreen );
    }
	}

  private void loadScores()
  {
    // The header is row 0 and its index is tracked like the others, so a clear removes it before
    // adding it back.
    itemIds.push( new Integer( append( HighScoresList.header, null ) ) );
    RecordStore rs = null;
    try
    {
      // false: a missing store is not created here, and the list keeps only the header.
      rs = RecordStore.openRecordStore( recordStoreName(), false );
    }
    catch ( RecordStoreNotFoundException e )
    {
      return; // no scores table - nothing to load
    }
    catch ( Exception e )
    {
      // When the exception has a message, it is appended to the generic record store text.
      if( e.getMessage() == null )
        ErrorAlert.showError( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) );
      else
        ErrorAlert.showError(  ( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) )
                              +( e.getMessage() ) );
      return;
    }
    try
    {
      // No filter or comparator, so rows appear in the store's own enumeration order, not sorted
      // by score.
      RecordEnumeration enumerator = rs.enumerateRecords( null, null, false );
      while( enumerator.hasNextElement() )
      {
        byte[] buffer = enumerator.nextRecord();
        ByteArrayInputStream bais = new ByteArrayInputStream( buffer );
        DataInputStream dis = new DataInputStream( bais );

        int id = dis.readInt();
        StringBuffer entry = new StringBuffer();
        // Pads single-digit ids: id 7, score 120 and name "Ann" give "07-Ann-120".
        if( String.valueOf( id ).length() == 1 )
          entry.append( "0" );
        entry.append( String.valueOf( id ) );
        entry.append( "-" );
        // Reads must follow saveScore's write order of id, score, then name, even though the row
        // shows the name before the score.
        int score = dis.readInt();
        String playerName = dis.readUTF();
        entry.append( playerName );
        entry.append( "-" );
        entry.append( score );
        itemIds.push( new Integer( append( entry.toString(), null ) ) );

      }
      enumerator.destroy();
    }
    catch ( Exception e )
    {
      if( e.getMessage() == null )
        ErrorAlert.showError( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) );
      else
        ErrorAlert.showError(  ( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) )
                              +( e.getMessage() ) );
      try
      {
        // Closes the store before returning on the failure path; a close failure shows a second
        // alert.
        rs.closeRecordStore();
      }
      catch ( Exception e1 )
      {
        if( e1.getMessage() == null )
          ErrorAlert.showError( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) );
        else
          ErrorAlert.showError(  ( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) )
                                +( e1.getMessage() ) );
      }
      return;
    }
    try
    {
      rs.closeRecordStore();
    }
    catch ( Exception e )
    {
      if( e.getMessage() == null )
        ErrorAlert.showError( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) );
      else
        ErrorAlert.showError(  ( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) )
                              +( e.getMessage() ) );
    }
  }

  public static String saveScore( String playerName,
                                         int id,
                                         int points )
  {
    // Stays 1 unless some record already has this id; in that case no new record is added,
    // whatever its score.
    int putIn = 1; // true
    RecordStore rs = null;
    try
    {
      // true: the first save creates the store.
      rs = RecordStore.openRecordStore( recordStoreName(), true );
    }
    catch ( Exception e )
    {
        if( e.getMessage() == null )
          ErrorAlert.showError( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) );
        else
          ErrorAlert.showError(  ( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) )
                                +( e.getMessage() ) );
      return "ERROR";
    }
    try
    {
      if( rs.getNumRecords() > 0 )
      {
        RecordEnumeration enumerator = rs.enumerateRecords( null, null, false );
        while( enumerator.hasNextElement() )
        {
          int currentRecordId = enumerator.nextRecordId();
          byte[] buffer = rs.getRecord( currentRecordId );
          ByteArrayInputStream bais = new ByteArrayInputStream( buffer );
          DataInputStream dis = new DataInputStream( bais );
          // Only the first int is read before comparing, and the score is read only for a matching
          // id.
          if( dis.readInt() == id )
          {
            putIn = 0;
            int curScore = dis.readInt();
            // Overwrites in place only for a higher score. A stored 50 with points 80 becomes 80;
            // points of 50 or 30 leave the record as it is, and scanning goes on.
            if( curScore < points )
            {
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              DataOutputStream dos = new DataOutputStream( baos );
              dos.writeInt( id );
              dos.writeInt( points );
              dos.writeUTF( playerName );
              byte[] score = baos.toByteArray();
              // Same layout as the new-record branch below and as loadScores' reads.
              rs.setRecord( currentRecordId, score, 0, score.length );
              enumerator.destroy();
              break;
            }
          } // if
        } // while hasNext
      }
      // No record carried this id, so a new one is appended, as with the first score saved to an
      // empty store.
      if( putIn == 1 )
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( baos );
        dos.writeInt( id );
        dos.writeInt( points );
        dos.writeUTF( playerName );
        byte[] score = baos.toByteArray();
        rs.addRecord( score, 0, score.length );
      }
    }
    catch ( Exception e )
    {
      if( e.getMessage() == null )
        ErrorAlert.showError( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) );
      else
        ErrorAlert.showError(  ( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) )
                              +( e.getMessage() ) );
      try
      {
        rs.closeRecordStore();
      }
      catch ( Exception e1 )
      {
        if( e1.getMessage() == null )
          ErrorAlert.showError( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) );
        else
          ErrorAlert.showError(  ( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) )
                                +( e1.getMessage() ) );
      }
      return "ERROR";
    }
    try
    {
      rs.closeRecordStore();
      // Returns "OK" only when writing and closing both succeed; every failure path shows an alert
      // and ends in "ERROR".
      return "OK";
    }
    catch ( Exception e )
    {
      if( e.getMessage() == null )
        ErrorAlert.showError( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) );
      else
        ErrorAlert.showError( ( ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) )
                                 +( e.getMessage() ) );
    }
    return "ERROR";
  }

  private void clearScores()
  {
    // Empties the on-screen list first, header included, from the last index back to the first.
    while( !itemIds.empty() )
    {
      delete( ( (Integer)( itemIds.pop() ) ).intValue() );
    }
    // Puts the header back so the list matches a fresh empty load, and tracks its index for the
    // next clear.
    itemIds.push( new Integer( append( HighScoresList.header, null ) ) );
    try
    {
      // Drops the whole store rather than each record; saveScore recreates it on the next save.
      RecordStore.deleteRecordStore( recordStoreName() );
    }
    catch ( RecordStoreNotFoundException e )
    {
       // good - no recors to be cleared
      return;
    }
    catch ( RecordStoreException e )
    {
      if( e.getMessage() == null )
        ErrorAlert.showError( ErrorMessages.getMessage( ErrorMessages.CANNOT_CLEAR ) );
      else
        ErrorAlert.showError( ( ErrorMessages.getMessage( ErrorMessages.CANNOT_CLEAR ) )
                                 +( e.getMessage() ) );
    }
  }

  private static String recordStoreName()
  {
    // Shares the midlet's base store name; the "_scores" suffix keeps it apart from the map store,
    // which ends in "_map".
    return TreasureHunter20.storeName + "_scores";
  }
}
