/*
 * Holds one named growth record (a class string, a name and four string lists) and moves
 * collections of such records to and from an XML file under Global.mBaseDir. saveCollectionAsXML
 * wraps the exportXML output of each record in one AllTileGrowthData root. getHashMapFromXML runs
 * a SAX parse with the shared TileGrowthDataXMLHandler, which writes the protected fields
 * directly, and returns its records keyed by name. The inner element names written by exportXML
 * must stay equal, ignoring case, to those the handler matches, or those values are lost on
 * reload.
 */
package csa.tiletools.map;

import csa.Global;
import csa.util.UtilityString;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class TileGrowthData
{
	//////////////////////////////////////////////////////////////////////////

	protected String mClass = "";

	/**
	 * Also the map key on load, so records whose names are exactly equal collapse into the one
	 * read last.
	 */
	public String mName = "";

	/**
	 * Getters hand out these live Vectors and setters keep the caller's reference, so edits
	 * through either side change this record.
	 */
	protected Vector<String> mTileCollectionFilename = new Vector<String>();

	protected Vector<String> mTileCollectionClass = new Vector<String>();

	protected Vector<String> mTypesToGrowFrom = new Vector<String>();

	protected Vector<String> mTypesToGrow = new Vector<String>();

	//////////////////////////////////////////////////////////////////////////

	public String getName()
	{
		return mName;
	}

	public void setName( String n )
	{
		mName = n;
	}

	public String getCClass()
	{
		return mClass;
	}

	public void setCClass( String c )
	{
		mClass = c;
	}

	public Vector<String> getTileCollectionFilename()
	{
		return mTileCollectionFilename;
	}

	public void setTileCollectionFilename( Vector<String> TileCollectionFilename )
	{
		mTileCollectionFilename = TileCollectionFilename;
	}

	public Vector<String> getTileCollectionClass()
	{
		return mTileCollectionClass;
	}

	public void setTileCollectionClass( Vector<String> TileCollectionClass )
	{
		mTileCollectionClass = TileCollectionClass;
	}

	public Vector<String> getTypesToGrowFrom()
	{
		return mTypesToGrowFrom;
	}

	public void setTypesToGrowFrom( Vector<String> TypesToGrowFrom )
	{
		mTypesToGrowFrom = TypesToGrowFrom;
	}

	public Vector<String> getTypesToGrow()
	{
		return mTypesToGrow;
	}

	public void setTypesToGrow( Vector<String> TypesToGrow )
	{
		mTypesToGrow = TypesToGrow;
	}

	//////////////////////////////////////////////////////////////////////////

	private String exportXML()
	{
		// Writes one indented TileGrowthData element, passing each value through
		// UtilityString.toXML; each list becomes a plural wrapper with one child per entry in
		// Vector order, and an empty list still gets its wrapper.
		StringBuffer s = new StringBuffer();

		s.append( "\t<TileGrowthData>\n" );

		s.append( "\t\t<Class>" + UtilityString.toXML( mClass ) + "</Class>\n" );

		s.append( "\t\t<Name>" + UtilityString.toXML( mName ) + "</Name>\n" );

		s.append( "\t\t<TileCollectionFilenames>\n" );

		for( int i = 0; i < mTileCollectionFilename.size(); i++ )
			s.append( "\t\t\t<TileCollectionFilename>" + UtilityString.toXML( mTileCollectionFilename.elementAt( i ) ) + "</TileCollectionFilename>\n" );

		s.append( "\t\t</TileCollectionFilenames>\n" );

		// The handler matches no wrapper name, so this spelling only has to stay valid XML; it
		// reads just the per-entry TileCollectionClass elements.
		s.append( "\t\t<TileCollectionClasss>\n" );

		for( int i = 0; i < mTileCollectionClass.size(); i++ )
			s.append( "\t\t\t<TileCollectionClass>" + UtilityString.toXML( mTileCollectionClass.elementAt( i ) ) + "</TileCollectionClass>\n" );

		s.append( "\t\t</TileCollectionClasss>\n" );

		s.append( "\t\t<TypesToGrowFroms>\n" );

		for( int i = 0; i < mTypesToGrowFrom.size(); i++ )
			s.append( "\t\t\t<TypesToGrowFrom>" + UtilityString.toXML( mTypesToGrowFrom.elementAt( i ) ) + "</TypesToGrowFrom>\n" );

		s.append( "\t\t</TypesToGrowFroms>\n" );

		s.append( "\t\t<TypesToGrows>\n" );

		for( int i = 0; i < mTypesToGrow.size(); i++ )
			s.append( "\t\t\t<TypesToGrow>" + UtilityString.toXML( mTypesToGrow.elementAt( i ) ) + "</TypesToGrow>\n" );

		s.append( "\t\t</TypesToGrows>\n" );

		s.append( "\t</TileGrowthData>\n" );

		return s.toString();
	}

	//////////////////////////////////////////////////////////////////////////

	@Override
	public String toString()
	{
		// An unnamed record prints as an empty string, since mName defaults to "".
		return mName;
	}

	//////////////////////////////////////////////////////////////////////////

	private static TileGrowthDataXMLHandler XMLHANDLER = new TileGrowthDataXMLHandler();

	//////////////////////////////////////////////////////////////////////////

	public static TileGrowthDataXMLHandler getXMLParseHandler()
	{
		// One instance serves every load, but startDocument gives it a fresh map per parse, so
		// maps returned by earlier loads are not altered by later ones.
		return XMLHANDLER;
	}

	//////////////////////////////////////////////////////////////////////////

	public static boolean saveCollectionAsXML( String filename, Collection<TileGrowthData> col )
	{
		try
		{
			// The path is plain concatenation of Global.mBaseDir and filename; a file that cannot
			// be opened throws an IOException subclass and the method returns false.
			PrintWriter pw = new PrintWriter( Global.mBaseDir + filename, "UTF-8" );

			pw.print( "<?xml version=\"1.0\"?>\n" );
			pw.print( "<AllTileGrowthData>\n" );

			// An empty collection still yields a well-formed root with no children.
			Iterator<TileGrowthData> iter = col.iterator();
			while( iter.hasNext() )
			{
				TileGrowthData item = iter.next();
				pw.print( item.exportXML() );
			}

			pw.print( "</AllTileGrowthData>\n" );

			pw.close();

			// PrintWriter keeps write errors to itself; its error flag outlasts close.
			return !pw.checkError();
		}
		catch( IOException e )
		{
			System.err.println( e.toString() );
			return false;
		}
	}

	//////////////////////////////////////////////////////////////////////////

	public static HashMap<String,TileGrowthData> getHashMapFromXML( String filename )
	{
		// Returned empty on any failure, because the handler's map is only taken once the parse
		// completes, so a half-read file gives no records rather than the partial ones.
		HashMap<String,TileGrowthData> filters = new HashMap<String,TileGrowthData>();
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			SAXParser saxParser = factory.newSAXParser();
			TileGrowthDataXMLHandler h = TileGrowthData.getXMLParseHandler();
			saxParser.parse( Global.mBaseDir + filename, h );
			filters = h.getLastHashMap();

		}
		catch( Throwable e )
		{
			e.printStackTrace();
			// Any Throwable, parse errors and missing files alike, ends up here, and the caller
			// still receives the empty map.
			JOptionPane.showMessageDialog( null, e.toString(), "TileGrowthData Load Error...", JOptionPane.INFORMATION_MESSAGE );
		}

		return filters;
	}

	//////////////////////////////////////////////////////////////////////////

}
