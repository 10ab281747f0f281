/*
 * SAX callbacks that rebuild ColorTileMap objects from the XML written by
 * ColorTileMap.saveCollectionAsXML. startElement opens a new object and fresh lists at each
 * ColorTileMap tag. characters appends text to whichever field the current tag names. endElement
 * commits each list item and finally stores the object in the map under its name, which
 * getLastHashMap returns after parsing ends.
 */
package csa.tiletools.map;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ColorTileMapXMLHandler extends DefaultHandler{
    private HashMap<String, ColorTileMap> mColorTileMap;

    private ColorTileMap mCurrentData = null;
    /**
     * Cleared at every end tag, so whitespace after a closing tag is ignored, and text inside
     * container tags such as Colors matches no field.
     */
    private String mCurrentElement = null;
    
	private String mColor = "";
	private Vector<Integer> mColors = null;
	private String mTileFile = "";
	private Vector<String> mTileFiles = null;
	private String mTileName = "";
	private Vector<String> mTileNames = null;

    public ColorTileMapXMLHandler() {
        super();
    }

    public HashMap<String, ColorTileMap> getLastHashMap() { 
        return mColorTileMap;
    }
 
    public void startDocument() throws SAXException {
        mCurrentData = new ColorTileMap();
        mColorTileMap = new HashMap<String, ColorTileMap>();
    }
 
    public void endDocument() throws SAXException {
    }
 
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        mCurrentElement = qName;
        if (qName.equalsIgnoreCase("ColorTileMap")) {
        	mCurrentData = new ColorTileMap();
    		mColor = "";
    		mColors = new Vector<Integer>();
    		mTileFile = "";
    		mTileFiles = new Vector<String>();
    		mTileName = "";
    		mTileNames = new Vector<String>();
        }
    }
 
    /**
     * Appends rather than assigns because a parser may split one text node across several calls.
     */
    public void characters(char[] ch, int start, int length){
        String s = new String(ch, start, length);
        if (mCurrentElement==null) return;
         
        if (mCurrentElement.equalsIgnoreCase("Class")) { mCurrentData.mClass += s; }
        if (mCurrentElement.equalsIgnoreCase("Name")) { mCurrentData.mName += s; }
        if (mCurrentElement.equalsIgnoreCase("Color")) { mColor += s; }
        if (mCurrentElement.equalsIgnoreCase("TileFile")) { mTileFile += s; }
        if (mCurrentElement.equalsIgnoreCase("TileName")) { mTileName += s; }
    }
 
    public void endElement(String uri, String localName, String qName) throws SAXException {

		// Text is parsed only at the closing tag, after all chunks have arrived; a value that is
		// not an integer, including an empty Color element, is dropped.
		if ("Color".equalsIgnoreCase(qName)) {
			try {
				mColors.addElement(Integer.parseInt(mColor));
			} catch(Throwable e) { }
			mColor = "";
		}

		if ("TileFile".equalsIgnoreCase(qName)) {
			mTileFiles.addElement(mTileFile);
			mTileFile = "";
		}

		if ("TileName".equalsIgnoreCase(qName)) {
			mTileNames.addElement(mTileName);
			mTileName = "";
		}

        if ("ColorTileMap".equalsIgnoreCase(qName) && (mCurrentData != null)) {
    		mColor = "";
    		mCurrentData.mColor = mColors;
    		mTileFile = "";
    		mCurrentData.mTileFile = mTileFiles;
    		mTileName = "";
    		mCurrentData.mTileName = mTileNames;
            // A later record with the same name replaces an earlier one.
            mColorTileMap.put(mCurrentData.mName, mCurrentData);
            mCurrentData = null;
        }
        mCurrentElement = null;
    }
}
