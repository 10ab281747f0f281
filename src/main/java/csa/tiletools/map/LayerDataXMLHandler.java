/*
 * Reads layer records from XML with SAX into a map keyed by each record's name. startDocument
 * creates the map. startElement notes the current element, and on each LayerData start it makes a
 * fresh LayerData and clears every staging field. characters appends text to whichever staging
 * field or record field matches the current element. endElement turns staged text into list
 * entries, or at the LayerData end into typed fields of the record, which it then stores. The
 * staging fields and vectors are state shared across these callbacks, so one handler serves one
 * parse at a time, and getLastHashMap is read after parsing ends.
 */
package csa.tiletools.map;

import csa.util.UtilityString;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Only the four callbacks overridden here do work; every other SAX event falls back to
 * DefaultHandler.
 */
public class LayerDataXMLHandler extends DefaultHandler // SAXParser
{
	// --- The current one ---
	private LayerData mCurrentData = null;
	/**
	 * Set at every start tag and back to null at every end tag; characters routes text by this
	 * name, so text that follows a closing tag reaches no field.
	 */
	private String mCurrentElement = null;
	/**
	 * Finished records by name; a second record with the same name replaces the first in the map.
	 */
	private HashMap<String, LayerData> mLayerData; // <Name, LayerData>

	/**
	 * Gives the map of the latest parse; null before any parse has begun, since the field has no
	 * initializer.
	 */
	public HashMap<String, LayerData> getLastHashMap()
	{
		return mLayerData;
	}

	@Override
	public void startDocument() throws SAXException
	{
		// Created here as well, so Class and Name text that comes before the first LayerData start
		// still has an object to append to.
		mCurrentData = new LayerData();
		// A new map for each document, so results of two parses are never mixed; a map returned
		// earlier keeps its contents.
		mLayerData = new HashMap<String, LayerData>();
	}

	@Override
	public void endDocument() throws SAXException
	{
	}

	// --- additional: temporary fields for the SAX-parser ---
	private String mWrapHorizontal = "";
	private String mWrapVertical = "";
	private String mLayerName = "";
	private String mverticalSpeed = "";
	private String mhorizontalSpeed = "";
	private String mmustBePainted = "";
	private String misBackgroundCollision = "";
	private String misForgroundCollision = "";
	private String mpurposeTyp = "";
	private String misChangeable = "";
	private String mbackgroundColor = "";
	private String mLayerNumber = "";
	private String mtileX = "";
	/**
	 * Each list vector is null until the first LayerData start, which gives it a new Vector that
	 * endElement later hands to the finished record.
	 */
	private Vector<Integer> mtileXs = null;
	private String mtileY = "";
	private Vector<Integer> mtileYs = null;
	private String misBackground = "";
	private String mtileName = "";
	private Vector<String> mtileNames = null;
	private String misVisible = "";
	private String mscrollBehaviour = "";
	private String mallowTileOverlap = "";
	private String musedTileCollection = "";
	private Vector<String> musedTileCollections = null;
	private String moffsetX = "";
	private String moffsetY = "";
	private String misLayerOrdered = "";
	private String misLayerCompleteOrdered = "";
	private String misAllTilesSameSize = "";
	private String misRegularGrid = "";
	private String msaveTyp = "";
	private String monlyOneTileOnOnePosition = "";
	private String mISOBlockWrap = "";

	private String mSpriteFilename = "";
	private Vector<String> mSpriteFilenames = null;
	private String mSpriteName = "";
	private Vector<String> mSpriteNames = null;
	private String mSpriteStartX = "";
	private Vector<Integer> mSpriteStartXs = null;
	private String mSpriteStartY = "";
	private Vector<Integer> mSpriteStartYs = null;
	private String mSpriteStartAction = "";
	private Vector<String> mSpriteStartActions = null;
	private String mSpriteStartDirection = "";
	private Vector<String> mSpriteStartDirections = null;
	private String mSpriteCoordinator = "";
	private Vector<String> mSpriteCoordinators = null;

	private String mFogFileName = "";
	private String mFogName = "";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Unknown tags are recorded too, so their text matches no branch in characters and is
		// dropped.
		mCurrentElement = qName;

		if (mCurrentElement.equalsIgnoreCase("LayerData"))
		{
			// A new record for each LayerData element; its Class and Name text is appended
			// straight onto this object rather than staged.
			mCurrentData = new LayerData();

			// Cleared here as well as after use, so text staged outside a LayerData element cannot
			// leak into this record.
			mWrapHorizontal = "";
			mWrapVertical = "";
			mLayerName = "";
			mverticalSpeed = "";
			mhorizontalSpeed = "";
			mmustBePainted = "";
			misBackgroundCollision = "";
			misForgroundCollision = "";
			mpurposeTyp = "";
			misChangeable = "";
			mbackgroundColor = "";
			mLayerNumber = "";
			mtileX = "";
			// New vectors rather than clear(), because the record stored last still holds the old
			// ones and clearing them would empty its lists.
			mtileXs = new Vector<Integer>();
			mtileY = "";
			mtileYs = new Vector<Integer>();
			misBackground = "";
			mtileName = "";
			mtileNames = new Vector<String>();
			misVisible = "";
			mscrollBehaviour = "";
			mallowTileOverlap = "";
			musedTileCollection = "";
			musedTileCollections = new Vector<String>();
			moffsetX = "";
			moffsetY = "";
			misLayerOrdered = "";
			misLayerCompleteOrdered = "";
			misAllTilesSameSize = "";
			misRegularGrid = "";
			msaveTyp = "";
			monlyOneTileOnOnePosition = "";
			mISOBlockWrap = "";
			mSpriteFilename = "";
			mSpriteFilenames = new Vector<String>();
			mSpriteName = "";
			mSpriteNames = new Vector<String>();
			mSpriteStartX = "";
			mSpriteStartXs = new Vector<Integer>();
			mSpriteStartY = "";
			mSpriteStartYs = new Vector<Integer>();
			mSpriteStartAction = "";
			mSpriteStartActions = new Vector<String>();
			mSpriteStartDirection = "";
			mSpriteStartDirections = new Vector<String>();
			mSpriteCoordinator = "";
			mSpriteCoordinators = new Vector<String>();
			mFogFileName = "";
			mFogName = "";
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
	{
		// SAX may deliver one element's text over several calls, so each branch appends with +=
		// instead of assigning; "12" may arrive as "1" then "2" and still stage "12".
		String s = new String(ch, start, length);
		if (mCurrentElement == null)
		{
			return;
		}

		// Names compare without case, so <class> and <CLASS> both match; the tests are separate
		// ifs, but since every name differs, at most one matches.
		if (mCurrentElement.equalsIgnoreCase("Class"))
		{
			// Class and Name go into the record directly; all other values wait as text until the
			// LayerData end converts them.
			mCurrentData.mClass += s;
		}
		if (mCurrentElement.equalsIgnoreCase("Name"))
		{
			mCurrentData.mName += s;
		}
		if (mCurrentElement.equalsIgnoreCase("WrapHorizontal"))
		{
			mWrapHorizontal += s;
		}
		if (mCurrentElement.equalsIgnoreCase("WrapVerticalHorizontal"))
		{
			mWrapVertical += s;
		}
		if (mCurrentElement.equalsIgnoreCase("LayerName"))
		{
			mLayerName += s;
		}
		if (mCurrentElement.equalsIgnoreCase("verticalSpeed"))
		{
			mverticalSpeed += s;
		}
		if (mCurrentElement.equalsIgnoreCase("horizontalSpeed"))
		{
			mhorizontalSpeed += s;
		}
		if (mCurrentElement.equalsIgnoreCase("mustBePainted"))
		{
			mmustBePainted += s;
		}
		if (mCurrentElement.equalsIgnoreCase("isBackgroundCollision"))
		{
			misBackgroundCollision += s;
		}
		if (mCurrentElement.equalsIgnoreCase("isForgroundCollision"))
		{
			misForgroundCollision += s;
		}
		if (mCurrentElement.equalsIgnoreCase("purposeTyp"))
		{
			mpurposeTyp += s;
		}
		if (mCurrentElement.equalsIgnoreCase("isChangeable"))
		{
			misChangeable += s;
		}
		if (mCurrentElement.equalsIgnoreCase("backgroundColor"))
		{
			mbackgroundColor += s;
		}
		if (mCurrentElement.equalsIgnoreCase("LayerNumber"))
		{
			mLayerNumber += s;
		}
		// List elements such as tileX are staged per element and moved into their vectors by
		// endElement when each element closes.
		if (mCurrentElement.equalsIgnoreCase("tileX"))
		{
			mtileX += s;
		}
		if (mCurrentElement.equalsIgnoreCase("tileY"))
		{
			mtileY += s;
		}
		if (mCurrentElement.equalsIgnoreCase("isBackground"))
		{
			misBackground += s;
		}
		if (mCurrentElement.equalsIgnoreCase("tileName"))
		{
			mtileName += s;
		}
		if (mCurrentElement.equalsIgnoreCase("isVisible"))
		{
			misVisible += s;
		}
		if (mCurrentElement.equalsIgnoreCase("scrollBehaviour"))
		{
			mscrollBehaviour += s;
		}
		if (mCurrentElement.equalsIgnoreCase("allowTileOverlap"))
		{
			mallowTileOverlap += s;
		}
		if (mCurrentElement.equalsIgnoreCase("usedTileCollection"))
		{
			musedTileCollection += s;
		}
		if (mCurrentElement.equalsIgnoreCase("offsetX"))
		{
			moffsetX += s;
		}
		if (mCurrentElement.equalsIgnoreCase("offsetY"))
		{
			moffsetY += s;
		}
		if (mCurrentElement.equalsIgnoreCase("isLayerOrdered"))
		{
			misLayerOrdered += s;
		}
		if (mCurrentElement.equalsIgnoreCase("isLayerCompleteOrdered"))
		{
			misLayerCompleteOrdered += s;
		}
		if (mCurrentElement.equalsIgnoreCase("isAllTilesSameSize"))
		{
			misAllTilesSameSize += s;
		}
		if (mCurrentElement.equalsIgnoreCase("isRegularGrid"))
		{
			misRegularGrid += s;
		}
		if (mCurrentElement.equalsIgnoreCase("saveTyp"))
		{
			msaveTyp += s;
		}
		if (mCurrentElement.equalsIgnoreCase("onlyOneTileOnOnePosition"))
		{
			monlyOneTileOnOnePosition += s;
		}
		if (mCurrentElement.equalsIgnoreCase("ISOBlockWrap"))
		{
			mISOBlockWrap += s;
		}
		if (mCurrentElement.equalsIgnoreCase("SpriteFilename"))
		{
			mSpriteFilename += s;
		}
		if (mCurrentElement.equalsIgnoreCase("SpriteName"))
		{
			mSpriteName += s;
		}
		if (mCurrentElement.equalsIgnoreCase("SpriteStartX"))
		{
			mSpriteStartX += s;
		}
		if (mCurrentElement.equalsIgnoreCase("SpriteStartY"))
		{
			mSpriteStartY += s;
		}
		if (mCurrentElement.equalsIgnoreCase("SpriteStartAction"))
		{
			mSpriteStartAction += s;
		}
		if (mCurrentElement.equalsIgnoreCase("SpriteStartDirection"))
		{
			mSpriteStartDirection += s;
		}
		if (mCurrentElement.equalsIgnoreCase("SpriteCoordinator"))
		{
			mSpriteCoordinator += s;
		}
		if (mCurrentElement.equalsIgnoreCase("FogFileName"))
		{
			mFogFileName += s;
		}
		if (mCurrentElement.equalsIgnoreCase("FogName"))
		{
			mFogName += s;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if ("tileX".equalsIgnoreCase(qName))
		{
			// The text is read trimmed, and empty or bad text gives 0, so every element adds one
			// entry and the list stays aligned with the tileY, tileName and collection lists.
			try
			{
				mtileXs.addElement(UtilityString.Int0(mtileX));
			}
			catch (Throwable th)
			{
			}
			// Cleared after each element so the next tileX starts empty; without it a second value
			// would append to the first, "3" then "5" giving "35".
			mtileX = "";
		}
		if ("tileY".equalsIgnoreCase(qName))
		{
			try
			{
				mtileYs.addElement(UtilityString.Int0(mtileY));
			}
			catch (Throwable th)
			{
			}
			mtileY = "";
		}
		if ("tileName".equalsIgnoreCase(qName))
		{
			// String entries are kept even when empty, as the integer lists keep 0.
			mtileNames.addElement(mtileName);
			mtileName = "";
		}
		if ("usedTileCollection".equalsIgnoreCase(qName))
		{
			musedTileCollections.addElement(musedTileCollection);
			musedTileCollection = "";
		}
		// The sprite lists follow the same pattern: each closing tag adds one entry, so entry i of
		// a list comes from the i-th element of that name within the record.
		if ("SpriteFilename".equalsIgnoreCase(qName))
		{
			mSpriteFilenames.addElement(mSpriteFilename);
			mSpriteFilename = "";
		}
		if ("SpriteName".equalsIgnoreCase(qName))
		{
			mSpriteNames.addElement(mSpriteName);
			mSpriteName = "";
		}
		if ("SpriteStartX".equalsIgnoreCase(qName))
		{
			try
			{
				// If Int0 throws, the catch skips addElement and this element adds no entry to the
				// list.
				mSpriteStartXs.addElement(UtilityString.Int0(mSpriteStartX));
			}
			catch (Throwable th)
			{
			}
			mSpriteStartX = "";
		}
		if ("SpriteStartY".equalsIgnoreCase(qName))
		{
			try
			{
				mSpriteStartYs.addElement(UtilityString.Int0(mSpriteStartY));
			}
			catch (Throwable th)
			{
			}
			mSpriteStartY = "";
		}
		if ("SpriteStartAction".equalsIgnoreCase(qName))
		{
			mSpriteStartActions.addElement(mSpriteStartAction);
			mSpriteStartAction = "";
		}
		if ("SpriteStartDirection".equalsIgnoreCase(qName))
		{
			mSpriteStartDirections.addElement(mSpriteStartDirection);
			mSpriteStartDirection = "";
		}
		if ("SpriteCoordinator".equalsIgnoreCase(qName))
		{
			mSpriteCoordinators.addElement(mSpriteCoordinator);
			mSpriteCoordinator = "";
		}
		// At the LayerData end the staged text is converted into the record's fields and each
		// staging field is reset to empty.
		if ("LayerData".equalsIgnoreCase(qName))
		{
			// Null once a record has been stored and no LayerData has started since.
			if (mCurrentData != null)
			{
				try
				{
					// Boolean.parseBoolean never throws: it gives true only for "true" in any
					// case, so "TRUE" gives true while "yes", "1" or empty text give false.
					mCurrentData.mWrapHorizontal = Boolean.parseBoolean(mWrapHorizontal);
				}
				catch (Throwable th)
				{
				}
				mWrapHorizontal = "";
				try
				{
					mCurrentData.mWrapVertical = Boolean.parseBoolean(mWrapVertical);
				}
				catch (Throwable th)
				{
				}
				mWrapVertical = "";
				mCurrentData.mLayerName = mLayerName;
				mLayerName = "";
				try
				{
					// Integer.parseInt throws on empty or non-numeric text such as "" or " 4"; the
					// catch then leaves the value the new LayerData started with, while "4" sets
					// 4.
					mCurrentData.mverticalSpeed = Integer.parseInt(mverticalSpeed);
				}
				catch (Throwable th)
				{
				}
				mverticalSpeed = "";
				try
				{
					mCurrentData.mhorizontalSpeed = Integer.parseInt(mhorizontalSpeed);
				}
				catch (Throwable th)
				{
				}
				mhorizontalSpeed = "";
				try
				{
					mCurrentData.mmustBePainted = Boolean.parseBoolean(mmustBePainted);
				}
				catch (Throwable th)
				{
				}
				mmustBePainted = "";
				try
				{
					mCurrentData.misBackgroundCollision = Boolean.parseBoolean(misBackgroundCollision);
				}
				catch (Throwable th)
				{
				}
				misBackgroundCollision = "";
				try
				{
					mCurrentData.misForgroundCollision = Boolean.parseBoolean(misForgroundCollision);
				}
				catch (Throwable th)
				{
				}
				misForgroundCollision = "";
				mCurrentData.mpurposeTyp = mpurposeTyp;
				mpurposeTyp = "";
				try
				{
					mCurrentData.misChangeable = Boolean.parseBoolean(misChangeable);
				}
				catch (Throwable th)
				{
				}
				misChangeable = "";
				try
				{
					// Read as a plain decimal int, so a hex form such as "FF" fails and keeps the
					// record's starting value.
					mCurrentData.mbackgroundColor = Integer.parseInt(mbackgroundColor);
				}
				catch (Throwable th)
				{
				}
				mbackgroundColor = "";
				try
				{
					mCurrentData.mLayerNumber = Integer.parseInt(mLayerNumber);
				}
				catch (Throwable th)
				{
				}
				mLayerNumber = "";
				mtileX = "";
				// The vector itself is handed over, not copied; the handler gets a new one at the
				// next LayerData start.
				mCurrentData.mtileX = mtileXs;
				mtileY = "";
				mCurrentData.mtileY = mtileYs;
				try
				{
					mCurrentData.misBackground = Boolean.parseBoolean(misBackground);
				}
				catch (Throwable th)
				{
				}
				misBackground = "";
				mtileName = "";
				mCurrentData.mtileName = mtileNames;
				try
				{
					mCurrentData.misVisible = Boolean.parseBoolean(misVisible);
				}
				catch (Throwable th)
				{
				}
				misVisible = "";
				mCurrentData.mscrollBehaviour = mscrollBehaviour;
				mscrollBehaviour = "";
				try
				{
					mCurrentData.mallowTileOverlap = Boolean.parseBoolean(mallowTileOverlap);
				}
				catch (Throwable th)
				{
				}
				mallowTileOverlap = "";
				musedTileCollection = "";
				mCurrentData.musedTileCollection = musedTileCollections;
				try
				{
					mCurrentData.moffsetX = Integer.parseInt(moffsetX);
				}
				catch (Throwable th)
				{
				}
				moffsetX = "";
				try
				{
					mCurrentData.moffsetY = Integer.parseInt(moffsetY);
				}
				catch (Throwable th)
				{
				}
				moffsetY = "";
				try
				{
					mCurrentData.misLayerOrdered = Boolean.parseBoolean(misLayerOrdered);
				}
				catch (Throwable th)
				{
				}
				misLayerOrdered = "";
				try
				{
					mCurrentData.misLayerCompleteOrdered = Boolean.parseBoolean(misLayerCompleteOrdered);
				}
				catch (Throwable th)
				{
				}
				misLayerCompleteOrdered = "";
				try
				{
					mCurrentData.misAllTilesSameSize = Boolean.parseBoolean(misAllTilesSameSize);
				}
				catch (Throwable th)
				{
				}
				misAllTilesSameSize = "";
				try
				{
					mCurrentData.misRegularGrid = Boolean.parseBoolean(misRegularGrid);
				}
				catch (Throwable th)
				{
				}
				misRegularGrid = "";
				try
				{
					mCurrentData.msaveTyp = Integer.parseInt(msaveTyp);
				}
				catch (Throwable th)
				{
				}
				msaveTyp = "";
				try
				{
					mCurrentData.monlyOneTileOnOnePosition = Boolean.parseBoolean(monlyOneTileOnOnePosition);
				}
				catch (Throwable th)
				{
				}
				monlyOneTileOnOnePosition = "";
				try
				{
					mCurrentData.mISOBlockWrap = Boolean.parseBoolean(mISOBlockWrap);
				}
				catch (Throwable th)
				{
				}
				mISOBlockWrap = "";

				mSpriteFilename = "";
				mCurrentData.mSpriteFilename = mSpriteFilenames;
				mSpriteName = "";
				mCurrentData.mSpriteName = mSpriteNames;
				mSpriteStartX = "";
				mCurrentData.mSpriteStartX = mSpriteStartXs;
				mSpriteStartY = "";
				mCurrentData.mSpriteStartY = mSpriteStartYs;
				mSpriteStartAction = "";
				mCurrentData.mSpriteStartAction = mSpriteStartActions;
				mSpriteStartDirection = "";
				mCurrentData.mSpriteStartDirection = mSpriteStartDirections;
				mSpriteCoordinator = "";
				mCurrentData.mSpriteCoordinator = mSpriteCoordinators;

				mCurrentData.mFogFileName = mFogFileName;
				mFogFileName = "";
				mCurrentData.mFogName = mFogName;
				mFogName = "";

				// Keyed by the Name text, so a record without a Name element is keyed by the mName
				// value the LayerData started with.
				mLayerData.put(mCurrentData.mName, mCurrentData);
				mCurrentData = null;
			}
		}

		// Reset on every end tag so whitespace between elements reaches no field.
		mCurrentElement = null;
	}
}
