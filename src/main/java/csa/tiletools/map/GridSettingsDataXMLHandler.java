/*
 * Builds a map from entry name to GridSettingsData while a SAX parser walks an XML document. Each
 * GridSettingsData element starts a fresh record and resets the text buffers, and characters
 * appends text to the buffer chosen by the most recent start tag. endElement converts finished
 * buffers: it adds one number for each everyX, XOffset, everyY or YOffset element, and stores the
 * record when its GridSettingsData element closes. Element names are compared ignoring case.
 */
package csa.tiletools.map;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GridSettingsDataXMLHandler extends DefaultHandler
{
	/**
	 * Result of the last parse, keyed by mName. A record whose name repeats an earlier one
	 * replaces it. It is null until startDocument runs.
	 */
	private HashMap<String, GridSettingsData> mGridSettingsData;
	private GridSettingsData mCurrentData = null;
	/**
	 * The tag whose text is being collected. It is cleared at every end tag, so text between one
	 * element's end and the next start, such as indentation, is dropped.
	 */
	private String mCurrentElement = null;

	private String meveryX = "";
	/**
	 * Numbers parsed so far for the current record, fed from the meveryX buffer. XOffset, everyY
	 * and YOffset use the same buffer-and-list pattern.
	 */
	private Vector<Integer> meveryXs = null;
	private String mXOffset = "";
	private Vector<Integer> mXOffsets = null;

	private String meveryY = "";
	private Vector<Integer> meveryYs = null;
	private String mYOffset = "";
	private Vector<Integer> mYOffsets = null;

	private String mDrawTyp = "";
	private String mSHowHotSpot = "";
	private String mGridColor = "";
	private String mXAlternating = "";
	private String mYAlternating = "";

	// *******************************************************************************************
	public HashMap<String, GridSettingsData> getLastHashMap()
	{
		// A new parse builds a new map in startDocument, so a map returned earlier is left as it
		// was.
		return mGridSettingsData;
	}

	// *******************************************************************************************
	@Override
	public void startDocument() throws SAXException
	{
		// This record catches any Class or Name text seen before the first GridSettingsData
		// element.
		mCurrentData = new GridSettingsData();
		mGridSettingsData = new HashMap<String, GridSettingsData>();
	}

	// *******************************************************************************************
	@Override
	public void endDocument() throws SAXException
	{
		;
	}

	// *******************************************************************************************
	@Override
	public void startElement(String namespaceURI, String lName, // local name
			String qName, // qualified name
			Attributes attrs) throws SAXException
	{
		mCurrentElement = qName;

		if (qName.equalsIgnoreCase("GridSettingsData"))
		{
			mCurrentData = new GridSettingsData();
			meveryX = "";
			meveryXs = new Vector<Integer>();
			mXOffset = "";
			mXOffsets = new Vector<Integer>();
			meveryY = "";
			meveryYs = new Vector<Integer>();
			mYOffset = "";
			mYOffsets = new Vector<Integer>();

			mDrawTyp = "";
			mSHowHotSpot = "";
			mGridColor = "";
			mXAlternating = "";
			mYAlternating = "";
		}
	}

	// *******************************************************************************************
	@Override
	public void characters(char[] buf, int offset, int len)
	{
		// A parser may deliver one element's text over several calls, so each buffer is appended
		// to rather than replaced.
		String s = new String(buf, offset, len);
		if (mCurrentElement == null)
		{
			return;
		}

		if (mCurrentElement.equalsIgnoreCase("Class"))
		{
			mCurrentData.mClass = mCurrentData.mClass + s;
		}

		if (mCurrentElement.equalsIgnoreCase("Name"))
		{
			mCurrentData.mName = mCurrentData.mName + s;
		}

		if (mCurrentElement.equalsIgnoreCase("everyX"))
		{
			meveryX = meveryX + s;
		}

		if (mCurrentElement.equalsIgnoreCase("XOffset"))
		{
			mXOffset = mXOffset + s;
		}

		if (mCurrentElement.equalsIgnoreCase("everyY"))
		{
			meveryY = meveryY + s;
		}

		if (mCurrentElement.equalsIgnoreCase("YOffset"))
		{
			mYOffset = mYOffset + s;
		}

		if (mCurrentElement.equalsIgnoreCase("DrawTyp"))
		{
			mDrawTyp = mDrawTyp + s;
		}

		if (mCurrentElement.equalsIgnoreCase("SHowHotSpot"))
		{
			mSHowHotSpot = mSHowHotSpot + s;
		}

		if (mCurrentElement.equalsIgnoreCase("GridColor"))
		{
			mGridColor = mGridColor + s;
		}

		if (mCurrentElement.equalsIgnoreCase("XAlternating"))
		{
			mXAlternating = mXAlternating + s;
		}

		if (mCurrentElement.equalsIgnoreCase("YAlternating"))
		{
			mYAlternating = mYAlternating + s;
		}
	}

	// *******************************************************************************************
	@Override
	public void endElement(String namespaceURI, String lName, // local name
			String qName // qualified name
	) throws SAXException
	{
		if ("everyX".equalsIgnoreCase(qName))
		{
			try
			{
				// Each everyX element adds one value in document order, so 16 then 32 give [16,
				// 32]. Text that does not parse, including text with surrounding whitespace, is
				// dropped. An everyX before any GridSettingsData element is also dropped, because
				// its null list throws inside the same try.
				meveryXs.addElement(Integer.parseInt(meveryX));
			} catch (Throwable t)
			{
				;
			}
			meveryX = "";
		}
		if ("XOffset".equalsIgnoreCase(qName))
		{
			try
			{
				mXOffsets.addElement(Integer.parseInt(mXOffset));
			} catch (Throwable t)
			{
				;
			}
			mXOffset = "";
		}
		if ("everyY".equalsIgnoreCase(qName))
		{
			try
			{
				meveryYs.addElement(Integer.parseInt(meveryY));
			} catch (Throwable t)
			{
				;
			}
			meveryY = "";
		}
		if ("YOffset".equalsIgnoreCase(qName))
		{
			try
			{
				mYOffsets.addElement(Integer.parseInt(mYOffset));
			} catch (Throwable t)
			{
				;
			}
			mYOffset = "";
		}

		if ("GridSettingsData".equalsIgnoreCase(qName))
		{
			if (mCurrentData != null)
			{
				meveryX = "";
				// The lists collected for this record become the record's own, and startElement
				// creates new lists for the next record.
				mCurrentData.meveryX = meveryXs;
				mXOffset = "";
				mCurrentData.mXOffset = mXOffsets;

				meveryY = "";
				mCurrentData.meveryY = meveryYs;
				mYOffset = "";
				mCurrentData.mYOffset = mYOffsets;

				try
				{
					// A missing or unparsable number leaves the record's existing value.
					mCurrentData.mDrawTyp = Integer.parseInt(mDrawTyp);
				} catch (Throwable t)
				{
					;
				}
				mDrawTyp = "";
				try
				{
					// Boolean.parseBoolean does not throw. It returns true only for "true" in any
					// case, so a missing element sets false.
					mCurrentData.mSHowHotSpot = Boolean.parseBoolean(mSHowHotSpot);
				} catch (Throwable t)
				{
					;
				}
				mSHowHotSpot = "";
				try
				{
					mCurrentData.mGridColor = Integer.parseInt(mGridColor);
				} catch (Throwable t)
				{
					;
				}
				mGridColor = "";
				try
				{
					mCurrentData.mXAlternating = Boolean.parseBoolean(mXAlternating);
				} catch (Throwable t)
				{
					;
				}
				mXAlternating = "";
				try
				{
					mCurrentData.mYAlternating = Boolean.parseBoolean(mYAlternating);
				} catch (Throwable t)
				{
					;
				}
				mYAlternating = "";

				mGridSettingsData.put(mCurrentData.mName, mCurrentData);
				// Clearing the record means a stray second GridSettingsData end tag stores
				// nothing.
				mCurrentData = null;
			}
		}
		mCurrentElement = null;
	}
}
