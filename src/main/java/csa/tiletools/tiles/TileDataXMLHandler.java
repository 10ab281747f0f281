/*
 * Parses tile definition XML through SAX callbacks into a map from tile name to TileData.
 * startDocument creates the map; startElement records the open element's name and, on a TileData
 * tag, starts a new TileData with cleared text buffers and new lists. characters appends text to
 * the buffer that matches the open element, and endElement adds each repeating item to its list as
 * it closes. When TileData closes, endElement converts the buffers to ints and booleans, stores
 * them and files the tile under its name. Element names match in any letter case, and the result
 * is read through getLastHashMap after the parse.
 */
package csa.tiletools.tiles;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TileDataXMLHandler extends DefaultHandler {

    /**
     * Finished tiles keyed by their accumulated Name text; a new map is made in each
     * startDocument, so a map returned earlier is not changed by a later parse.
     */
    private HashMap<String, TileData> mTileData;
    /**
     * Tile being filled; set to null after its end tag, so it is non-null only between a TileData
     * start tag and its end tag, or before the first tile.
     */
    private TileData mCurrentData = null;
    /**
     * qName of the most recently opened element, cleared by every end tag, so characters only
     * collects text that comes directly after a start tag.
     */
    private String mCurrentElement = null;


    /**
     * Text buffers, one per child element; characters may deliver one text node in several chunks,
     * so each is built up with += and converted only when the tile ends.
     */
    private String mWidth = "";
    private String mHeight = "";
    private String mType = "";

    private String mAtrributeName = "";
    /**
     * Each list gets one entry per closed repeating element; the lists are null until the first
     * TileData start tag creates them.
     */
    private Vector<String> mAtrributeNames = null;
    private String mAttributeType = "";
    private Vector<String> mAttributeTypes = null;
    private String mAttributeValue = "";
    private Vector<String> mAttributeValues = null;
    private String mID = "";
    private String mDescription = "";
    private String mImageDataFile = "";
    private String mImageDataName = "";
    private String mForceTileSize = "";
    private String mTileActionLoop = "";
    private String mTileActionCanBeBroken = "";
    private String mTileActionSound = "";
    private String mTileActionIDs = "";
    private Vector<String> mTileActionIDss = null;
    private String mTileActionTiles = "";
    private Vector<String> mTileActionTiless = null;
    private String mTileSetFileName = "";
    private String mIsTransitionSource = "";
    private String mTransitionPriority = "";
    private String mTransitionType = "";
    private String mTransitionChildrenNames = "";
    private Vector<String> mTransitionChildrenNamess = null;
    private String mVariantNames = "";
    private Vector<String> mVariantNamess = null;
    private String mVariantPercent = "";
    private String mIsCompositeTile = "";
    private String mCompositeFile = "";
    private String mCompositeClass = "";
    private String mCompositeName = "";
    private String mISOHeight = "";
    private String mISOHeightOffset = "";
    private String mISOBaseline = "";
    private String mISOInherentOffset = "";


    public TileDataXMLHandler() {
        super();
    }

    /**
     * Returns the map built by the most recent parse; it is null if no document has started yet.
     */
    public HashMap<String, TileData> getLastHashMap() {
        return mTileData;
    }

    @Override
    public void startDocument() throws SAXException {
        // A starting TileData lets Class and Name text that appears before any TileData tag be
        // appended without a null object.
        mCurrentData = new TileData();
        mTileData = new HashMap<>();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Kept for characters, which receives no element name of its own.
        mCurrentElement = qName;

        if (qName.equalsIgnoreCase("TileData")) {
            // Create a new TileData object when the start tag is found
            mCurrentData = new TileData();

            // Every buffer is cleared and every list replaced, so nothing left from the previous
            // tile, such as an unclosed item, leaks into this one.
            mWidth = "";
            mHeight = "";
            mType = "";
            mAtrributeName = "";
            // New Vectors are required because the previous TileData still holds the old ones by
            // reference.
            mAtrributeNames = new Vector<String>();
            mAttributeType = "";
            mAttributeTypes = new Vector<String>();
            mAttributeValue = "";
            mAttributeValues = new Vector<String>();
            mID = "";
            mDescription = "";
            mImageDataFile = "";
            mImageDataName = "";
            mForceTileSize = "";
            mTileActionLoop = "";
            mTileActionCanBeBroken = "";
            mTileActionSound = "";
            mTileActionIDs = "";
            mTileActionIDss = new Vector<String>();
            mTileActionTiles = "";
            mTileActionTiless = new Vector<String>();
            mTileSetFileName = "";
            mIsTransitionSource = "";
            mTransitionPriority = "";
            mTransitionType = "";
            mTransitionChildrenNames = "";
            mTransitionChildrenNamess = new Vector<String>();
            mVariantNames = "";
            mVariantNamess = new Vector<String>();
            mVariantPercent = "";
            mIsCompositeTile = "";
            mCompositeFile = "";
            mCompositeClass = "";
            mCompositeName = "";
            mISOHeight = "";
            mISOHeightOffset = "";
            mISOBaseline = "";
            mISOInherentOffset = "";
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {

        // For "<WIDTH>32</WIDTH>" a parser may call this once with "32" or twice with "3" and "2";
        // both end with mWidth equal to "32".
        final String s = new String(ch, start, length);

        // Whitespace between a closing tag and the next tag arrives here with mCurrentElement null
        // and is dropped.
        if (mCurrentElement == null) {
            return;
        }

        if (mCurrentElement.equalsIgnoreCase("Class")) {
            // Class and Name text goes straight into the TileData fields instead of a buffer, so
            // it is appended to whatever value TileData starts with.
            mCurrentData.mClass += s;
        }

        if (mCurrentElement.equalsIgnoreCase("Name")) {
            mCurrentData.mName += s;
        }

        if (mCurrentElement.equalsIgnoreCase("WIDTH")) {
            mWidth += s;
        }

        if (mCurrentElement.equalsIgnoreCase("HEIGHT")) {
            mHeight += s;
        }

        if (mCurrentElement.equalsIgnoreCase("TYPE")) {
            mType += s;
        }

        // Tag names are matched exactly as spelled here, ignoring case only.
        if (mCurrentElement.equalsIgnoreCase("ATTRIBUTNAME")) {
            mAtrributeName += s;
        }

        if (mCurrentElement.equalsIgnoreCase("ATTRIBUTETYPE")) {
            mAttributeType += s;
        }

        if (mCurrentElement.equalsIgnoreCase("ATTRIBUTEVALUE")) {
            mAttributeValue += s;
        }

        if (mCurrentElement.equalsIgnoreCase("ID")) {
            mID += s;
        }

        if (mCurrentElement.equalsIgnoreCase("DESCRIPTION")) {
            mDescription += s;
        }

        if (mCurrentElement.equalsIgnoreCase("IMAGEDATAFILE")) {
            mImageDataFile += s;
        }

        if (mCurrentElement.equalsIgnoreCase("IMAGEDATENAME")) {
            mImageDataName += s;
        }

        if (mCurrentElement.equalsIgnoreCase("ForceTileSize")) {
            mForceTileSize += s;
        }

        if (mCurrentElement.equalsIgnoreCase("TileActionLoop")) {
            mTileActionLoop += s;
        }

        if (mCurrentElement.equalsIgnoreCase("TileActionCanBeBroken")) {
            mTileActionCanBeBroken += s;
        }

        if (mCurrentElement.equalsIgnoreCase("TileActionSound")) {
            mTileActionSound += s;
        }

        if (mCurrentElement.equalsIgnoreCase("TileActionIDs")) {
            mTileActionIDs += s;
        }

        if (mCurrentElement.equalsIgnoreCase("TileActionTiles")) {
            mTileActionTiles += s;
        }

        if (mCurrentElement.equalsIgnoreCase("TileSetFileName")) {
            mTileSetFileName += s;
        }

        if (mCurrentElement.equalsIgnoreCase("IsTransitionSource")) {
            mIsTransitionSource += s;
        }

        if (mCurrentElement.equalsIgnoreCase("TransitionPriority")) {
            mTransitionPriority += s;
        }

        if (mCurrentElement.equalsIgnoreCase("TransitionType")) {
            mTransitionType += s;
        }

        if (mCurrentElement.equalsIgnoreCase("TransitionChildrenNames")) {
            mTransitionChildrenNames += s;
        }

        if (mCurrentElement.equalsIgnoreCase("VariantNames")) {
            mVariantNames += s;
        }

        if (mCurrentElement.equalsIgnoreCase("VariantPercent")) {
            mVariantPercent += s;
        }

        if (mCurrentElement.equalsIgnoreCase("IsCompositeTile")) {
            mIsCompositeTile += s;
        }

        if (mCurrentElement.equalsIgnoreCase("CompositeFile")) {
            mCompositeFile += s;
        }

        if (mCurrentElement.equalsIgnoreCase("CompositeClass")) {
            mCompositeClass += s;
        }

        if (mCurrentElement.equalsIgnoreCase("CompositeName")) {
            mCompositeName += s;
        }

        if (mCurrentElement.equalsIgnoreCase("ISOHeight")) {
            mISOHeight += s;
        }

        if (mCurrentElement.equalsIgnoreCase("ISOHeightOffset")) {
            mISOHeightOffset += s;
        }

        if (mCurrentElement.equalsIgnoreCase("ISOBaseline")) {
            mISOBaseline += s;
        }

        if (mCurrentElement.equalsIgnoreCase("ISOInherentOffset")) {
            mISOInherentOffset += s;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // Each closing repeating tag moves its buffer into the list and clears it; two
        // <ATTRIBUTNAME> elements holding "a" and "b" give the list ["a", "b"].
        if ("ATTRIBUTNAME".equalsIgnoreCase(qName)) {
            mAtrributeNames.addElement(mAtrributeName);
            mAtrributeName = "";
        }

        if ("ATTRIBUTETYPE".equalsIgnoreCase(qName)) {
            mAttributeTypes.addElement(mAttributeType);
            mAttributeType = "";
        }

        if ("ATTRIBUTEVALUE".equalsIgnoreCase(qName)) {
            mAttributeValues.addElement(mAttributeValue);
            mAttributeValue = "";
        }

        if ("TileActionIDs".equalsIgnoreCase(qName)) {
            mTileActionIDss.addElement(mTileActionIDs);
            mTileActionIDs = "";
        }

        if ("TileActionTiles".equalsIgnoreCase(qName)) {
            mTileActionTiless.addElement(mTileActionTiles);
            mTileActionTiles = "";
        }

        if ("TransitionChildrenNames".equalsIgnoreCase(qName)) {
            mTransitionChildrenNamess.addElement(mTransitionChildrenNames);
            mTransitionChildrenNames = "";
        }

        if ("VariantNames".equalsIgnoreCase(qName)) {
            mVariantNamess.addElement(mVariantNames);
            mVariantNames = "";
        }



        // store results when the end tag is found if TileData was found
        if ("TileData".equalsIgnoreCase(qName) && mCurrentData != null) {

            // If the text does not parse, the exception is swallowed and the field keeps the value
            // TileData already had. The text is trimmed first, so "<WIDTH> 32 </WIDTH>" sets the
            // width to 32 just as "<WIDTH>32</WIDTH>" does.
            try {
                // parseInt reads only decimal text, so "+32" gives 32 while "0x20" or "3.5" fails;
                // an absent WIDTH leaves "", which also fails.
                mCurrentData.mWidth = Integer.parseInt(mWidth.trim());
            } catch (Throwable t) {
            }
            mWidth = "";

            try {
                mCurrentData.mHeight = Integer.parseInt(mHeight.trim());
            } catch (Throwable t) {
            }
            mHeight = "";

            try {
                mCurrentData.mType = Integer.parseInt(mType.trim());
            } catch (Throwable t) {
            }
            mType = "";

            mAtrributeName = "";
            // The whole list is handed over by reference; later items cannot reach it, because the
            // next TileData start tag creates a new list.
            mCurrentData.mAtrributeName = mAtrributeNames;

            mAttributeType = "";
            mCurrentData.mAttributeType = mAttributeTypes;

            mAttributeValue = "";
            mCurrentData.mAttributeValue = mAttributeValues;

            // String fields are stored untrimmed, unlike the numbers, so "<ID> a </ID>" keeps its
            // spaces.
            mCurrentData.mID = mID;
            mID = "";

            mCurrentData.mDescription = mDescription;
            mDescription = "";

            mCurrentData.mImageDataFile = mImageDataFile;
            mImageDataFile = "";

            mCurrentData.mImageDataName = mImageDataName;
            mImageDataName = "";

            try {
                // Boolean.parseBoolean does not throw. Any text other than "true" in any letter
                // case, after trimming, gives false.
                mCurrentData.mForceTileSize = Boolean.parseBoolean(mForceTileSize.trim());
            } catch (Throwable t) {
            }

            // An absent ForceTileSize leaves "" in the buffer, which parses to false, so the flag
            // is always overwritten, never left at its TileData default.
            mForceTileSize = "";

            try {
                mCurrentData.mTileActionLoop = Boolean.parseBoolean(mTileActionLoop.trim());
            } catch (Throwable t) {
            }
            mTileActionLoop = "";

            try {
                mCurrentData.mTileActionCanBeBroken = Boolean.parseBoolean(mTileActionCanBeBroken.trim());
            } catch (Throwable t) {
            }
            mTileActionCanBeBroken = "";

            // A tile with no TileActionSound gets "" here, not its previous value.
            mCurrentData.mTileActionSound = mTileActionSound;
            mTileActionSound = "";

            mTileActionIDs = "";
            mCurrentData.mTileActionIDs = mTileActionIDss;

            mTileActionTiles = "";
            mCurrentData.mTileActionTiles = mTileActionTiless;

            mCurrentData.mTileSetFileName = mTileSetFileName;
            mTileSetFileName = "";

            try {
                mCurrentData.mIsTransitionSource = Boolean.parseBoolean(mIsTransitionSource.trim());
            } catch (Throwable t) {
            }
            mIsTransitionSource = "";

            try {
                // Priority and type follow the same rule as width: only decimal integer text
                // replaces the existing value.
                mCurrentData.mTransitionPriority = Integer.parseInt(mTransitionPriority.trim());
            } catch (Throwable t) {
            }
            mTransitionPriority = "";

            try {
                mCurrentData.mTransitionType = Integer.parseInt(mTransitionType.trim());
            } catch (Throwable t) {
            }
            mTransitionType = "";

            mTransitionChildrenNames = "";
            mCurrentData.mTransitionChildrenNames = mTransitionChildrenNamess;

            mVariantNames = "";
            mCurrentData.mVariantNames = mVariantNamess;

            try {
                // VariantPercent takes any int parseInt accepts; the text "150" or "-5" is stored
                // as is, with no range check.
                mCurrentData.mVariantPercent = Integer.parseInt(mVariantPercent.trim());
            } catch (Throwable t) {
            }
            mVariantPercent = "";

            try {
                mCurrentData.mIsCompositeTile = Boolean.parseBoolean(mIsCompositeTile.trim());
            } catch (Throwable t) {
            }
            mIsCompositeTile = "";

            mCurrentData.mCompositeFile = mCompositeFile;
            mCompositeFile = "";

            mCurrentData.mCompositeClass = mCompositeClass;
            mCompositeClass = "";

            mCurrentData.mCompositeName = mCompositeName;
            mCompositeName = "";

            try {
                // The ISO fields follow the width rule: "<ISOBaseline> 12 </ISOBaseline>" gives
                // 12, and missing or non-numeric text keeps the existing value.
                mCurrentData.mISOHeight = Integer.parseInt(mISOHeight.trim());
            } catch (Throwable t) {
            }
            mISOHeight = "";

            try {
                mCurrentData.mISOHeightOffset = Integer.parseInt(mISOHeightOffset.trim());
            } catch (Throwable t) {
            }
            mISOHeightOffset = "";

            try {
                mCurrentData.mISOBaseline = Integer.parseInt(mISOBaseline.trim());
            } catch (Throwable t) {
            }
            mISOBaseline = "";

            try {
                mCurrentData.mISOInherentOffset = Integer.parseInt(mISOInherentOffset.trim());
            } catch (Throwable t) {
            }
            mISOInherentOffset = "";

            // A later tile with the same Name replaces the earlier one in the map; Name is matched
            // as accumulated, including any spaces.
            mTileData.put(mCurrentData.mName, mCurrentData);
            // Marks that no tile is open until the next TileData start tag.
            mCurrentData = null;
        }

        // Cleared after every end tag, whatever its name, so text after a closing tag is never
        // added to that element's buffer.
        mCurrentElement = null;
    }

}
