/*
 * Holds one 20 by 30 level map as a 600-character buffer, plus its name and level number, and
 * keeps it in a one-record store. Loading tries the store first; if that fails, it reads
 * /level.txt from the jar and tries to save it back, so later loads come from the store. Each
 * failure is rethrown as a plain Exception whose message is prefixed with the failing step. Store
 * write failures after loading or in setMapData are ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class LevelMap
{
	private String name;
	private int level;

	public static final int MAP_WIDTH	= 20;
	public static final int MAP_HEIGHT	= 30;

	private StringBuffer mapData;

	public LevelMap() throws Exception
	{
		try
		{
			// These defaults remain when the map comes from the resource, which holds only cells,
			// so they are what saveToStore writes in that case.
			this.name = "Demo"; // it will be overriden when map read
			this.level = 0;
			loadMap();
		}
		catch( Exception e )
		{
			// Rewraps any loading failure with a " LevelMap: " prefix, keeping the inner message
			// when one exists.
			if( e.getMessage() == null )
				throw new Exception( " LevelMap: " );
			else
				throw new Exception( " LevelMap: " +
										   e.getMessage() );
		}
	}

	public String getName()
	{
		return name;
	}

	public int getLevel()
	{
		return level;
	}

	private void loadMap() throws Exception
	{
		/*
		 * Try to get data from RMS. If failed - get default map
		 * from resource file and save in RMS again.
		*/
		try
		{
			loadFromStore();
		}
		catch( Exception e )
		{
			try
			{
				loadFromResource();
			}
			catch( Exception ioe )
			{
				// Both the store and the resource failed, so construction fails.
				if( ioe.getMessage() == null )
					throw new Exception( " getCurentMap: " );
				else
					throw new Exception( " getCurentMap: " +
											   ioe.getMessage() );
			}
			try
			{
				// Saving lets the next construction load from the store; the map just read stays
				// in memory even if this fails.
				saveToStore();
			}
			catch( Exception se )
			{
			// store failure is ignored
			return;
			}
		}
	}

	private void loadFromResource() throws Exception
	{
		mapData = new StringBuffer();
		try
		{
			InputStream is = this.getClass().getResourceAsStream( "/level.txt" );
			byte[] buffer = new byte[1];
			int i = 0;

			// Reads one byte per character and stops after 600. A shorter file ends early and
			// fails the length check below, and bytes past the 600th are ignored.
			while(   ( is.read( buffer ) != -1 ) &&
					   ( i < ( MAP_WIDTH * MAP_HEIGHT ) ) )
			{
				i++;
				mapData.append( new String( buffer ) );
			}
			is.close();
		}
		catch( IOException e )
		{
			if( e.getMessage() == null )
				throw new Exception( " getMapFromResource: " );
			else
				throw new Exception( " getMapFromResource: " +
										   e.getMessage() );
		}
		// 600 = MAP_WIDTH * MAP_HEIGHT; a 590-byte file, for example, throws with the
		// wrong-dimensions message.
		if( mapData.length() != ( MAP_WIDTH * MAP_HEIGHT ) )
			throw new Exception( " getMapFromResource:" +
								       ErrorMessages.getMessage( ErrorMessages.WRONG_DIMENSIONS ) );
	}

	public StringBuffer getMapData()
	{
		return mapData;
	}

	public void setMapData( StringBuffer mapData )
	{
		// The new buffer is kept even when the save below fails.
		this.mapData = mapData;
		try
		{
			saveToStore();
		}
		catch( Exception e )
		{
			// store failure is ignored
			return;
		}
	}

	private void loadFromStore() throws Exception
	{
		// Open existing recordstore
		RecordStore maprs = null;
		try
		{
			// false: an absent store throws here, which sends loadMap to the resource.
			maprs = RecordStore.openRecordStore( getStoreName(), false );
		}
		catch( Exception e )
		{
			if( e.getMessage() == null )
				throw new Exception( " loadMap: " );
			else
				throw new Exception( " loadMap: " +
										   e.getMessage() );
		}
		RecordEnumeration renum = maprs.enumerateRecords( null, null, false );
		byte[] buffer = null;
		try
		{
			// there is only one record with map - get it
			buffer = renum.nextRecord();
		}
		catch( Exception e )
		{
			// An empty store makes nextRecord throw; the enumeration and the store are closed
			// before the rethrow.
			renum.destroy();
			maprs.closeRecordStore();
			if( e.getMessage() == null )
				throw new Exception( " loadMap: " );
			else
				throw new Exception( " loadMap: " +
										   ErrorMessages.getMessage( ErrorMessages.RECORDSTORE_ERROR ) );
		}
		renum.destroy();
		maprs.closeRecordStore();
		/*
		 * got the map - parse it to fields
		 */
		ByteArrayInputStream bais = new ByteArrayInputStream( buffer );
		DataInputStream dis = new DataInputStream( bais );

		// Field order must match writeMap: level, name, an int that is read and dropped, then the
		// map text. Loaded values replace the constructor defaults.
		level = dis.readInt();
		name = dis.readUTF();
		dis.readInt(); // unused value
		mapData = new StringBuffer( dis.readUTF() );
	}

	private void saveToStore() throws Exception
	{
		try
		{
			writeMap( mapData, name, level );
		}
		catch( Exception e )
		{
			if( e.getMessage() == null )
				throw new Exception( " storeMap: " );
			else
				throw new Exception( " storeMap: " +
										   e.getMessage() );
		}
	}

	/**
	 * Static, so a map can be written without a LevelMap. It overwrites the first record when one
	 * exists and otherwise adds one, so the store keeps a single map record.
	 */
	public static void writeMap( StringBuffer map, String name, int level )
		throws Exception
	{
		/*
		* Write map to recordstore.
		*/
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos );

		dos.writeInt( level );
		dos.writeUTF( name );
		dos.writeInt( 0 ); // unused value
		dos.writeUTF( map.toString() );
		byte[] appData = baos.toByteArray();
		RecordStore maprs = null;
		try
		{
			maprs = RecordStore.openRecordStore( getStoreName(), true );
	 	}
		catch( Exception e )
		{
			if( e.getMessage() == null )
				throw new Exception( " storeMapToRMS:Open: " );
			else
				throw new Exception( " storeMapToRMS:Open:" +
										   e.getMessage() );
		}
		try
		{
			if( maprs.getNumRecords() > 0 )
			{
				RecordEnumeration renum = maprs.enumerateRecords( null, null, false );
				maprs.setRecord( renum.nextRecordId(), appData, 0, appData.length );
				renum.destroy();
			}
			else
			{
				maprs.addRecord( appData, 0, appData.length );
			}
		}
		catch( Exception e )
		{
			// Closes the store before rethrowing so a failed write does not leave it open.
			maprs.closeRecordStore();
			if( e.getMessage() == null )
				throw new Exception( " storeMapToRMS:setRecord: " );
			else
				throw new Exception( " storeMapToRMS:setRecord:" +
										   e.getMessage() );
		}
		maprs.closeRecordStore();
	}

	protected static String getStoreName()
	{
		// The "_map" suffix separates this store from the "_scores" store under the same base
		// name.
		return TreasureHunter20.storeName + "_map";
	}
}
