/*
 * Collects records from SAX callbacks into a map built anew at each startDocument, so the one
 * shared handler can serve several parses and getLastHashMap gives the map of the latest. Text is
 * gathered per element name into string fields, which are reset when their record or frame starts
 * and converted when the matching end tag closes. Each Frame end appends one entry to all seven
 * frame lists of the current record, keeping them index-aligned; each ImageSequenceData end stores
 * the record and clears it.
 */
package csa.tiletools.graphics;

import csa.util.UtilityString;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects ImageSequenceData records of a Graphics pool file into a map keyed by
 * name. Element names are compared by qualified name, ignoring case; the frames of a record are
 * listed in a Frames wrapper, one Frame element each.
 */
public class ImageSequenceDataXMLHandler extends DefaultHandler
{
    /**
     * Keyed by the trimmed Name; a later record with the same name replaces the earlier one.
     */
    private HashMap<String, ImageSequenceData> mImageSequenceData;
    /**
     * Frames read while this is null, as between one record's end and the next record's start, are
     * dropped.
     */
    private ImageSequenceData mCurrentData = null;
    private String mCurrentElement = null;

    private String mName = "";
    private String mDelay = "";
    private String mRandomAnimationStart = "";

    private String mFile = "";
    private String mX = "";
    private String mY = "";
    private String mWidth = "";
    private String mHeight = "";
    private String mOX = "";
    private String mOY = "";

    public HashMap<String, ImageSequenceData> getLastHashMap()
    {
        return mImageSequenceData;
    }

    @Override
    public void startDocument() throws SAXException
    {
        // Frames that come before any ImageSequenceData element go into this record, which is
        // never stored.
        mCurrentData = new ImageSequenceData();
        mImageSequenceData = new HashMap<String, ImageSequenceData>();
    }

    @Override
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException
    {
        mCurrentElement = qName;

        if (qName.equalsIgnoreCase("ImageSequenceData"))
        {
            mCurrentData = new ImageSequenceData();
            mName = "";
            mDelay = "";
            mRandomAnimationStart = "";
        }
        // Resetting here keeps a Frame that lacks, say, X from inheriting the previous frame's
        // text; it gets UtilityString.Int0 of an empty string instead.
        if (qName.equalsIgnoreCase("Frame"))
        {
            mFile = "";
            mX = "";
            mY = "";
            mWidth = "";
            mHeight = "";
            mOX = "";
            mOY = "";
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // A parser may hand one element's text over in several calls, so text is appended.
        final String s = new String(ch, start, length);
        if (mCurrentElement == null) return;

        if (mCurrentElement.equalsIgnoreCase("Name")) mName += s;
        if (mCurrentElement.equalsIgnoreCase("Delay")) mDelay += s;
        if (mCurrentElement.equalsIgnoreCase("RandomAnimationStart")) mRandomAnimationStart += s;
        if (mCurrentElement.equalsIgnoreCase("File")) mFile += s;
        if (mCurrentElement.equalsIgnoreCase("X")) mX += s;
        if (mCurrentElement.equalsIgnoreCase("Y")) mY += s;
        if (mCurrentElement.equalsIgnoreCase("Width")) mWidth += s;
        if (mCurrentElement.equalsIgnoreCase("Height")) mHeight += s;
        if (mCurrentElement.equalsIgnoreCase("OX")) mOX += s;
        if (mCurrentElement.equalsIgnoreCase("OY")) mOY += s;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (qName.equalsIgnoreCase("Frame") && mCurrentData != null)
        {
            mCurrentData.mFile.addElement(mFile.trim());
            mCurrentData.mX.addElement(UtilityString.Int0(mX));
            mCurrentData.mY.addElement(UtilityString.Int0(mY));
            mCurrentData.mWidth.addElement(UtilityString.Int0(mWidth));
            mCurrentData.mHeight.addElement(UtilityString.Int0(mHeight));
            mCurrentData.mOX.addElement(UtilityString.Int0(mOX));
            mCurrentData.mOY.addElement(UtilityString.Int0(mOY));
        }

        if (qName.equalsIgnoreCase("ImageSequenceData") && mCurrentData != null)
        {
            mCurrentData.mName = mName.trim();
            mCurrentData.mDelay = UtilityString.IntX(mDelay, -1);
            // Boolean.parseBoolean gives true only for "true" in any letter case, so an empty or
            // missing element yields false.
            mCurrentData.mRandomAnimationStart = Boolean.parseBoolean(mRandomAnimationStart.trim());
            mImageSequenceData.put(mCurrentData.mName, mCurrentData);
            // Cleared so that Frames outside a record are not appended to this stored record.
            mCurrentData = null;
        }

        // Cleared after every end tag, so whitespace between tags is not collected.
        mCurrentElement = null;
    }
}
