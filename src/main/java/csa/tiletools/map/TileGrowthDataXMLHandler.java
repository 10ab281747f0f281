/*
 * Rebuilds TileGrowthData records from the XML that TileGrowthData.saveCollectionAsXML writes.
 * startElement remembers the open element and starts a fresh record with fresh lists at each
 * TileGrowthData. characters appends text to the field or entry buffer named by that element.
 * endElement moves each finished entry into its list, and at the end of a record it attaches the
 * lists and files the record by name. Names are compared ignoring case, and the wrapper elements
 * match nothing.
 */
package csa.tiletools.map;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TileGrowthDataXMLHandler extends DefaultHandler
{
	//////////////////////////////////////////////////////////////////////////

	private HashMap<String,TileGrowthData> mTileGrowthData;

	//////////////////////////////////////////////////////////////////////////

	public HashMap<String,TileGrowthData> getLastHashMap()
	{
		return mTileGrowthData;
	}

	//////////////////////////////////////////////////////////////////////////

	private TileGrowthData mCurrentData = null;

	//////////////////////////////////////////////////////////////////////////

	private String mCurrentElement = null;

	//////////////////////////////////////////////////////////////////////////

	private String mTileCollectionFilename = "";

	private Vector<String> mTileCollectionFilenames = null;

	private String mTileCollectionClass = "";

	private Vector<String> mTileCollectionClasss = null;

	private String mTypesToGrowFrom = "";

	private Vector<String> mTypesToGrowFroms = null;

	private String mTypesToGrow = "";

	private Vector<String> mTypesToGrows = null;


	//////////////////////////////////////////////////////////////////////////

	public TileGrowthDataXMLHandler()
	{

	}

	//////////////////////////////////////////////////////////////////////////

	@Override	
	public void startDocument() throws SAXException 
	{
		mCurrentData = new TileGrowthData();
		mTileGrowthData = new HashMap<String,TileGrowthData>();
	}

	//////////////////////////////////////////////////////////////////////////

	@Override
	public void endDocument() throws SAXException 
	{
	}

	//////////////////////////////////////////////////////////////////////////

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		mCurrentElement = qName;

		if( qName.equalsIgnoreCase( "TileGrowthData" ) )
		{
			// New Vectors for each record, so no two records share a list.
			mCurrentData = new TileGrowthData();
			mTileCollectionFilename = "";
			mTileCollectionFilenames = new Vector<String>();
			mTileCollectionClass = "";
			mTileCollectionClasss = new Vector<String>();
			mTypesToGrowFrom = "";
			mTypesToGrowFroms = new Vector<String>();
			mTypesToGrow = "";
			mTypesToGrows = new Vector<String>();
		}
	}

	//////////////////////////////////////////////////////////////////////////
	
	@Override
	public void characters( char[] ch, int start, int length )
	{
		// A parser may split one element's text over several calls, so every branch appends rather
		// than assigns; whitespace between tags falls through because no branch matches it.
		String s = new String( ch, start, length );

		if( mCurrentElement == null )
			return;

		if( mCurrentElement.equalsIgnoreCase( "Class" ) )
			mCurrentData.mClass += s;

		if( mCurrentElement.equalsIgnoreCase( "Name" ) )
			mCurrentData.mName += s;

		if( mCurrentElement.equalsIgnoreCase( "TileCollectionFilename" ) )
			mTileCollectionFilename = mTileCollectionFilename + s;

		if( mCurrentElement.equalsIgnoreCase( "TileCollectionClass" ) )
			mTileCollectionClass = mTileCollectionClass + s;

		if( mCurrentElement.equalsIgnoreCase( "TypesToGrowFrom" ) )
			mTypesToGrowFrom = mTypesToGrowFrom + s;

		if( mCurrentElement.equalsIgnoreCase( "TypesToGrow" ) )
			mTypesToGrow = mTypesToGrow + s;
	}

	//////////////////////////////////////////////////////////////////////////

	@Override
	public void endElement( String uri, String localName, String qName ) throws SAXException
	{
		if( "TileCollectionFilename".equalsIgnoreCase( qName ) )
		{
			mTileCollectionFilenames.addElement( mTileCollectionFilename );
			mTileCollectionFilename = "";
		}

		if( "TileCollectionClass".equalsIgnoreCase( qName ) )
		{
			mTileCollectionClasss.addElement( mTileCollectionClass );
			mTileCollectionClass = "";
		}

		// For <TypesToGrowFrom>grass</TypesToGrowFrom><TypesToGrowFrom>dirt</TypesToGrowFrom> the
		// buffer holds grass, is stored and cleared, then holds dirt, so the list ends as [grass,
		// dirt].
		if( "TypesToGrowFrom".equalsIgnoreCase( qName ) )
		{
			mTypesToGrowFroms.addElement( mTypesToGrowFrom );
			mTypesToGrowFrom = "";
		}

		if( "TypesToGrow".equalsIgnoreCase( qName ) )
		{
			mTypesToGrows.addElement( mTypesToGrow );
			mTypesToGrow = "";
		}

		// mCurrentData is cleared after each put, so a closing TileGrowthData with no record open
		// is skipped.
		if( "TileGrowthData".equalsIgnoreCase( qName ) && mCurrentData != null )
		{
			mTileCollectionFilename = "";
			mCurrentData.mTileCollectionFilename = mTileCollectionFilenames;
			mTileCollectionClass = "";
			mCurrentData.mTileCollectionClass = mTileCollectionClasss;
			mTypesToGrowFrom = "";
			mCurrentData.mTypesToGrowFrom = mTypesToGrowFroms;
			mTypesToGrow = "";
			mCurrentData.mTypesToGrow = mTypesToGrows;
			mTileGrowthData.put( mCurrentData.mName, mCurrentData );
			mCurrentData = null;
		}

		// Cleared on every end tag, so text that follows a child's close is dropped rather than
		// added to that child.
		mCurrentElement = null;
	}

	//////////////////////////////////////////////////////////////////////////

}
