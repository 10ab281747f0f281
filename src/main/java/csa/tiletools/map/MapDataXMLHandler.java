/*
 * Parses map XML with SAX into MapData records keyed by name. A MapData start tag opens a fresh
 * record and empties every text buffer; characters appends element text to the buffer or record
 * field matching the current element name; a LayerData end tag pushes its text onto the layer
 * list; a MapData end tag converts the buffers into typed fields and stores the record.
 * getLastHashMap returns the map built by the latest parse.
 */
package csa.tiletools.map;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MapDataXMLHandler extends DefaultHandler
{
	private HashMap<String, MapData> mMapData;

	private MapData mCurrentData = null;
	private String mCurrentElement = null;

	private String mLayerData = "";
	private Vector<String> mLayerDatas = null;
	private String mSizeX = "";
	private String mSizeY = "";
	private String mSizeByTiles = "";
	private String mWrapHorizontal = "";
	private String mWrapVertical = "";
	private String mAllowTileOverlap = "";
	private String msizePerLayer = "";
	private String mGridSettings = "";
	private String mLayerSaveTyp = "";

	public MapDataXMLHandler()
	{
	}

	/**
	 * Null until a parse has started; each startDocument replaces it with a new map.
	 */
	public HashMap<String, MapData> getLastHashMap()
	{
		return mMapData;
	}

	@Override
	public void startDocument() throws SAXException
	{
		// Gives characters a record to append Class and Name text to even before the first MapData
		// element.
		mCurrentData = new MapData();
		mMapData=new HashMap<String, MapData>();

	}

	@Override
	public void endDocument() throws SAXException
	{
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Selects the buffer that characters appends to; endElement clears it, so text after any
		// end tag is ignored.
		mCurrentElement = qName;
		if (qName.equalsIgnoreCase("MapData"))
		{
			mCurrentData = new MapData();
			mLayerData = "";
			mLayerDatas = new Vector<String>();
			mSizeX = "";
			mSizeY = "";
			mSizeByTiles = "";
			mWrapHorizontal = "";
			mWrapVertical = "";
			mAllowTileOverlap = "";
			msizePerLayer ="";
			mGridSettings ="";
			mLayerSaveTyp ="";
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		// A parser may split one element's text over several calls, so each buffer grows by
		// appending; element names match case-insensitively.
		String s = new String(ch, start, length);
		if ((s != null) && (mCurrentElement != null))
		{
			if (mCurrentElement.equalsIgnoreCase("Class"))
			{
				mCurrentData.mClass += s;
			}

			if (mCurrentElement.equalsIgnoreCase("Name"))
			{
				mCurrentData.mName += s;
			}

			if (mCurrentElement.equalsIgnoreCase("LayerData"))
			{
				mLayerData += s;
			}

			if (mCurrentElement.equalsIgnoreCase("sizeX"))
			{
				mSizeX += s;
			}
			if (mCurrentElement.equalsIgnoreCase("sizeY"))
			{
				mSizeY += s;
			}
			if (mCurrentElement.equalsIgnoreCase("sizeByTiles"))
			{
				mSizeByTiles += s;
			}

			if (mCurrentElement.equalsIgnoreCase("wrapHorizontal"))
			{
				mWrapHorizontal += s;
			}
			if (mCurrentElement.equalsIgnoreCase("wrapVertical"))
			{
				mWrapVertical += s;
			}
			if (mCurrentElement.equalsIgnoreCase("AllowTileOverlap"))
			{
				mAllowTileOverlap += s;
			}
			
			if (mCurrentElement.equalsIgnoreCase("sizePerLayer"))
			{
				msizePerLayer += s;
			}
			
			if (mCurrentElement.equalsIgnoreCase("GridSettings"))
			{
				mGridSettings += s;
			}
			
			if (mCurrentElement.equalsIgnoreCase("LayerSaveTyp"))
			{
				mLayerSaveTyp += s;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		
		if ("LayerData".equalsIgnoreCase(qName))
		{
			// One list entry per LayerData element, in document order; an element with no text
			// adds an empty string.
			mLayerDatas.addElement(mLayerData);
			mLayerData = "";
		}


		if (("MapData".equalsIgnoreCase(qName)) && (mCurrentData != null))
		{
			mLayerData = "";
			// The record keeps this Vector; the next MapData start tag makes a new one, so records
			// do not share a list.
			mCurrentData.mLayerData = mLayerDatas;
			try
			{
				// A failed parse leaves the record's field as it was: "12" gives 12, but an empty
				// or space-padded value such as "12 " is skipped.
				mCurrentData.mSizeX = Integer.parseInt(mSizeX);
			}
			catch (Throwable tt)
			{
			}
			mSizeX = "";
			
			try
			{
				mCurrentData.mSizeY = Integer.parseInt(mSizeY);
			}
			catch (Throwable tt)
			{
			}
			mSizeY = "";
			
		
			try
			{
				// parseBoolean does not throw; only "true" in any letter case yields true, so an
				// empty or padded value gives false.
				mCurrentData.mSizeByTiles = Boolean.parseBoolean(mSizeByTiles);
			}
			catch (Throwable tt)
			{
			}
			mSizeByTiles = "";

			try
			{
				mCurrentData.mWrapHorizontal = Boolean.parseBoolean(mWrapHorizontal);
			}
			catch (Throwable tt)
			{
			}
			mWrapHorizontal = "";
			
			
			try
			{
				mCurrentData.mWrapVertical = Boolean.parseBoolean(mWrapVertical);
			}
			catch (Throwable tt)
			{
			}
			mWrapVertical = "";
			
			try
			{
				mCurrentData.mAllowTileOverlap = Boolean.parseBoolean(mAllowTileOverlap);
			}
			catch (Throwable tt)
			{
			}
			mAllowTileOverlap = "";	
			
			try
			{
				mCurrentData.msizePerLayer = Boolean.parseBoolean(msizePerLayer);
			}
			catch (Throwable tt)
			{
			}
			msizePerLayer = "";		
			
			mCurrentData.mGridSettings = mGridSettings;
			mGridSettings ="";
			
			try
			{
				mCurrentData.mLayerSaveTyp = Integer.parseInt(mLayerSaveTyp);
			}
			catch (Throwable tt)
			{
			}
			mLayerSaveTyp = "";		
			
			
			// A later MapData with the same name replaces the earlier one.
			mMapData.put(mCurrentData.mName, mCurrentData);
			mCurrentData = null;
		}
		mCurrentElement = null;
	}

}
