/*
 * Builds a map of SpriteData records, keyed by name, from a SAX parse of an XML document.
 * startDocument creates the empty map, and startElement remembers the current tag; on each
 * SpriteData tag it also starts a fresh record and resets every text buffer and list. characters
 * appends text to the buffer for the current tag. endElement pushes list-valued entries onto their
 * lists as each closes and, when SpriteData closes, converts the buffers into the record's fields
 * and stores it. getLastHashMap hands back the map after parsing.
 */
package csa.tiletools.sprites;

import csa.util.UtilityString;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//---------------------------------------------------------------------------------------------------------------------
public class SpriteDataXMLHandler extends DefaultHandler 
{
	//Member/////////////////////////////////////////////////////////////////////////////////////
	private HashMap<String, SpriteData> mSpriteData;
	/**
	 * Record being filled between a SpriteData start tag and its end tag; null after it has been
	 * stored, until the next SpriteData start replaces it.
	 */
	private SpriteData							  mCurrentData     = null;
	/**
	 * Name of the tag whose text characters is collecting, set on every start tag, including tags
	 * this handler has no branch for.
	 */
	private String                        mCurrentElement  = null;	
	//temps
	private String mWidth = "";
	private String mHeight = "";
	private String mType = "";
	private String mAtrributeName = "";
	/**
	 * Each list field gets one entry per closing tag of its element within the current SpriteData,
	 * while its String partner buffers that element's text until then.
	 */
	private Vector<String>  mAtrributeNames;
	private String mAttributeType = "";
	private Vector<String>  mAttributeTypes;
	private String mAttributeValue = "";
	private Vector<String>  mAttributeValues;
	private String mID = "";
	private String mDescription = "";
	private String mForceSpriteSize = "";
	private String mActionString = "";
	private Vector<String>  mActionStrings;	
	private String mImageSetName = "";
	private Vector<String>  mImageSetNames;	
	private String mActionDirectionImageName = "";
	private Vector<String>  mActionDirectionImageNames;	
	private String mStepsAbsolut = "";
	private String mActionDirectionAnimationStepDeltaX = "";
	private Vector<Integer>  mActionDirectionAnimationStepDeltaXs;	
	private String mActionDirectionAnimationStepDeltaY = "";
	private Vector<Integer>  mActionDirectionAnimationStepDeltaYs;	
	private String mSubsequentAction = "";
	private Vector<String>  mSubsequentActions;	
	private String mLoopAction = "";
	private Vector<Boolean>  mLoopActions;	
	private String mPoolName = "";	
	private String mAutomaticMovment = "";	
	private String mUpdateWhenNotInViewport = "";	
	private String mBackShadow = "";	
	private String mBackThickness = "";	
	private String mBackAntialiazing = "";	
	private String mBack_R = "";	
	private String mBack_G = "";	
	private String mBack_B = "";	
	
	
	//Access/////////////////////////////////////////////////////////////////////////////////////
	//Data
	public HashMap<String, SpriteData> getLastHashMap()
	{
		// Null until startDocument runs. A later parse with this handler builds a new map rather
		// than emptying this one, so a map fetched earlier keeps its records.
		return mSpriteData;
	}
		
	//Methode////////////////////////////////////////////////////////////////////////////////////////
	//Konstruktor-----------------------------------------------------
	@Override
	public void startDocument () throws SAXException 
	{
		// A SpriteData start tag replaces this record, so it only receives Class or Name text that
		// appears before the first SpriteData element.
		mCurrentData = new SpriteData();	
		mSpriteData = new HashMap<String, SpriteData>();		
	}

	//Deconstruktor---------------------------------------------------
	@Override
	public void endDocument () throws SAXException
	{
	}

	//Sonstige--------------------------------------------------------
	@Override
	public void startElement (String uri, String name,	String qName, Attributes atts) throws SAXException
	{
		// Kept for unhandled tags too; characters then matches none of its names and drops their
		// text.
		mCurrentElement = qName;
		if ( qName.equalsIgnoreCase ("SpriteData") )
		{
			// Every buffer and list is reset here, so text from a previous record or from outside
			// any SpriteData does not leak into this one. New lists are needed because the
			// finished record keeps the old ones.
			mCurrentData = new SpriteData();
			mWidth                                 = "";
			mHeight                                = "";
			mType                                  = "";
			mAtrributeName                         = "";
			mAtrributeNames                        = new Vector<String>(); 
			mAttributeType                         = "";
			mAttributeTypes                        = new Vector<String>(); 
			mAttributeValue                        = "";
			mAttributeValues                       = new Vector<String>(); 
			mID                                    = "";
			mDescription                           = "";
			mForceSpriteSize                       = "";
			mActionString                          = "";
			mActionStrings                         = new Vector<String>(); 	
			mImageSetName                          = "";
			mImageSetNames                         = new Vector<String>();
			mActionDirectionImageName              = "";
			mActionDirectionImageNames             = new Vector<String>();
			mStepsAbsolut                          = "";
			mActionDirectionAnimationStepDeltaX    = "";	
			mActionDirectionAnimationStepDeltaXs   = new Vector<Integer>(); 
			mActionDirectionAnimationStepDeltaY    = "";	
			mActionDirectionAnimationStepDeltaYs   = new Vector<Integer>(); 
			mSubsequentAction                      = "";
			mSubsequentActions                     = new Vector<String>();   	
			mLoopAction                            = "";
			mLoopActions                           = new Vector<Boolean>();   	
			mPoolName                              = "";
			mAutomaticMovment                      = "";
			mUpdateWhenNotInViewport               = "";
			mBackShadow                            = "";
			mBackThickness                         = "";
			mBackAntialiazing                      = "";
			mBack_R                                = "";
			mBack_G                                = "";
			mBack_B                                = "";
		}
	}	

	//Characters-Methode----------------------------------------------------------------------
	@Override
	public void characters (char ch[], int start, int length)
	{
		// SAX may split one element's text over several calls, so each branch appends rather than
		// assigns. For the same reason a single-valued element repeated within one SpriteData
		// concatenates, e.g. WIDTH 3 then WIDTH 2 gives 32.
		String s = new String(ch, start, length);
		
		// Text before the first start tag, or after any end tag, arrives here and is discarded.
		if ( mCurrentElement == null )
		{
			return;
		}
		if ( mCurrentElement.equalsIgnoreCase ("Class") )
		{
			// Class and Name go straight into the record instead of a buffer, untrimmed; Name
			// later becomes the map key.
			mCurrentData.mClass += s;
		}
		if ( mCurrentElement.equalsIgnoreCase ("Name") )
		{
			mCurrentData.mName += s;
		}
		if ( mCurrentElement.equalsIgnoreCase ("WIDTH") )
		{
			mWidth += s;
		}
		if ( mCurrentElement.equalsIgnoreCase ("HEIGHT") )
		{
			mHeight += s;
		}
		if ( mCurrentElement.equalsIgnoreCase ("TYPE") )
		{
			mType += s;
		}
		// Tag names are matched regardless of case but must be spelled exactly as written here,
		// e.g. ATTRIBUTNAME.
		if ( mCurrentElement.equalsIgnoreCase ("ATTRIBUTNAME") )
		{
			mAtrributeName += s;
		}
		if ( mCurrentElement.equalsIgnoreCase ("ATTRIBUTETYPE") )
		{
			mAttributeType += s;
		}
		if ( mCurrentElement.equalsIgnoreCase ("ATTRIBUTEVALUE") )
		{
			mAttributeValue += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("ID") )
		{
			mID += s;
		}
		if ( mCurrentElement.equalsIgnoreCase ("DESCRIPTION") )
		{
			mDescription += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("ForceSpriteSize") )
		{
			mForceSpriteSize += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("ActionString") )
		{
			mActionString += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("ImageSetName") )
		{
			mImageSetName += s;
		}
		
		
		
		if ( mCurrentElement.equalsIgnoreCase ("ActionDirectionImageName") )
		{
			mActionDirectionImageName += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("StepsAbsolut") )
		{
			mStepsAbsolut += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("ActionDirectionAnimationStepDeltaX") )
		{
			mActionDirectionAnimationStepDeltaX += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("ActionDirectionAnimationStepDeltaY") )
		{
			mActionDirectionAnimationStepDeltaY += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("SubsequentAction") )
		{
			mSubsequentAction += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("LoopAction") )
		{
			mLoopAction += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("PoolName") )
		{
			mPoolName += s;
		}
		
        if ( mCurrentElement.equalsIgnoreCase ("AutomaticMovment") )
		{
			mAutomaticMovment += s;
		}
        
        if ( mCurrentElement.equalsIgnoreCase ("UpdateWhenNotInViewport") )
		{
			mUpdateWhenNotInViewport += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("BackShadow") )
		{
			mBackShadow += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("BackThickness") )
		{
			mBackThickness += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("BackAntialiazing") )
		{
			mBackAntialiazing += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("Back_R") )
		{
			mBack_R += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("Back_G") )
		{
			mBack_G += s;
		}
		
		if ( mCurrentElement.equalsIgnoreCase ("Back_B") )
		{
			mBack_B += s;
		}
	}

	//EndElement-Methode----------------------------------------------------------------------
	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException
	{	
		// The lists are only created by a SpriteData start tag, so these elements belong inside a
		// SpriteData element. Each close appends the buffered text, even when empty, and clears
		// the buffer; e.g. three ATTRIBUTNAME elements give a list of three names in document
		// order.
		if ( "ATTRIBUTNAME".equalsIgnoreCase(qName) )
		{
			mAtrributeNames.addElement(mAtrributeName);
			mAtrributeName = "";
		}
		if ( "ATTRIBUTETYPE".equalsIgnoreCase(qName) )
		{
			mAttributeTypes.addElement(mAttributeType);
			mAttributeType = "";
		}
		if ( "ATTRIBUTEVALUE".equalsIgnoreCase(qName) )
		{
			mAttributeValues.addElement(mAttributeValue);
			mAttributeValue = "";
		}
		if ( "ActionString".equalsIgnoreCase(qName) )
		{
			mActionStrings.addElement(mActionString);
			mActionString = "";
		}
		if ( "ImageSetName".equalsIgnoreCase(qName) )
		{
			mImageSetNames.addElement( mImageSetName );
			mImageSetName = "";
		}
		if ( "ActionDirectionImageName".equalsIgnoreCase(qName) )
		{
			mActionDirectionImageNames.addElement( mActionDirectionImageName );
			mActionDirectionImageName = "";
		}
		if ( "ActionDirectionAnimationStepDeltaX".equalsIgnoreCase(qName) )
		{
			try
			{
				// The text is trimmed, and one that does not parse, such as "", is stored as 0, so
				// this list stays as long as the Y list and in step with the frames.
				mActionDirectionAnimationStepDeltaXs.addElement( UtilityString.Int0(mActionDirectionAnimationStepDeltaX) );
			}
			catch ( Throwable t )
			{
			}
			// If the conversion throws, no entry is added, but the buffer is still cleared so bad
			// text does not carry into the next element.
			mActionDirectionAnimationStepDeltaX = "";
		}
		if ( "ActionDirectionAnimationStepDeltaY".equalsIgnoreCase(qName) )
		{
			try
			{
				mActionDirectionAnimationStepDeltaYs.addElement( UtilityString.Int0(mActionDirectionAnimationStepDeltaY) );
			}
			catch ( Throwable t )
			{
			}
			mActionDirectionAnimationStepDeltaY = "";
		}
		if ( "SubsequentAction".equalsIgnoreCase(qName) )
		{
			mSubsequentActions.addElement(mSubsequentAction);
			mSubsequentAction = "";
		}
		if ( "LoopAction".equalsIgnoreCase(qName) )
		{
			try
			{
				// parseBoolean never throws: it yields true only for the text true in any case,
				// and the buffer is not trimmed, so True gives true while a padded true or 1 gives
				// false.
				mLoopActions.addElement( Boolean.parseBoolean(mLoopAction) );
			}
			catch ( Throwable t )
			{
			}
			mLoopAction = "";
		}
		
		//Eigentlich endwert
		if ( "SpriteData".equalsIgnoreCase(qName) )
		{
			// Skips a SpriteData end tag that arrives after the record was already stored and set
			// to null below.
			if ( mCurrentData != null )
			{
				try
				{
					// Surrounding whitespace is trimmed. For an empty or malformed number parseInt
					// throws and the record keeps the value SpriteData already had.
					mCurrentData.mWidth = Integer.parseInt(mWidth.trim());
				}
				catch ( Throwable t )
				{
				}
				mWidth = "";
				
				try
				{
					mCurrentData.mHeight = Integer.parseInt(mHeight.trim());
				}
				catch ( Throwable t )
				{
				}
				mHeight = "";
				
				try
				{
					mCurrentData.mType = Integer.parseInt(mType.trim());
				}
				catch ( Throwable t )
				{
				}
				mType = "";
				
				mAtrributeName = "";
				// The record takes this list object itself, not a copy; the fresh lists made at
				// the next SpriteData start keep records from sharing one.
				mCurrentData.mAtrributeName = mAtrributeNames;
				
				mAttributeType = "";
				mCurrentData.mAttributeType = mAttributeTypes;
				
				mAttributeValue = "";
				mCurrentData.mAttributeValue = mAttributeValues;
					
				mCurrentData.mID = mID;
				mID = "";
				
				mCurrentData.mDescription = mDescription;
				mDescription = "";
				
				try
				{
					// As with LoopAction, the buffer is parsed untrimmed, so whitespace around the
					// text makes this flag false.
					mCurrentData.mForceSpriteSize = Boolean.parseBoolean(mForceSpriteSize);
				}
				catch ( Throwable t )
				{
				}
				mForceSpriteSize = "";
				
				mActionString = "";
				mCurrentData.mActionString = mActionStrings;
				
				mImageSetName = "";
				mCurrentData.mImageSetName = mImageSetNames;
				
				mActionDirectionImageName = "";
				mCurrentData.mActionDirectionImageName = mActionDirectionImageNames;
				
				try
				{
					mCurrentData.mStepsAbsolut = Boolean.parseBoolean(mStepsAbsolut);
				}
				catch ( Throwable t )
				{
				}
				mStepsAbsolut = "";
				
				mActionDirectionAnimationStepDeltaX = "";
				mCurrentData.mActionDirectionAnimationStepDeltaX = mActionDirectionAnimationStepDeltaXs;
				
				mActionDirectionAnimationStepDeltaY = "";
				mCurrentData.mActionDirectionAnimationStepDeltaY = mActionDirectionAnimationStepDeltaYs;
				
				mSubsequentAction = "";
				mCurrentData.mSubsequentAction = mSubsequentActions;
				
				mLoopAction = "";
				mCurrentData.mLoopAction = mLoopActions;
				
				// ID, Description and PoolName keep their text exactly, surrounding whitespace
				// included.
				mCurrentData.mPoolName = mPoolName;
				mPoolName = "";
				
				
				try
				{
					mCurrentData.mAutomaticMovment = Boolean.parseBoolean(mAutomaticMovment);
				}
				catch ( Throwable t )
				{
				}
				mAutomaticMovment = "";

                try
				{
					mCurrentData.mUpdateWhenNotInViewport = Boolean.parseBoolean(mUpdateWhenNotInViewport);
				}
				catch ( Throwable t )
				{
				}
				mUpdateWhenNotInViewport = "";

				try
				{
					mCurrentData.mBackShadow = Boolean.parseBoolean(mBackShadow);
				}
				catch ( Throwable t )
				{
				}
				mBackShadow = "";
				
				try
				{
					mCurrentData.mBackThickness = Integer.parseInt(mBackThickness.trim());
				}
				catch ( Throwable t )
				{
				}
				mBackThickness = "";				
				
				try
				{
					mCurrentData.mBackAntialiazing = Integer.parseInt(mBackAntialiazing.trim());
				}
				catch ( Throwable t )
				{
				}
				mBackAntialiazing = "";
								
				try
				{
					// Colour components are stored without a range check, so values such as 300 or
					// -1 pass through unchanged.
					mCurrentData.mBack_R = Integer.parseInt(mBack_R.trim());
				}
				catch ( Throwable t )
				{
				}
				mBack_R = "";
								
				try
				{
					mCurrentData.mBack_G = Integer.parseInt(mBack_G.trim());
				}
				catch ( Throwable t )
				{
				}
				mBack_G = "";
				
				try
				{
					mCurrentData.mBack_B = Integer.parseInt(mBack_B.trim());
				}
				catch ( Throwable t )
				{
				}
				mBack_B = "";
				
				
				
				
				//Einfügen in Hash
				mSpriteData.put(mCurrentData.mName, mCurrentData);
				
				// The map now owns the record; a later record whose name matches exactly,
				// whitespace included, replaces it in the map.
				mCurrentData = null;
			}
		}
		
		// This also applies inside nested tags: text that follows a child's end tag within its
		// parent, such as whitespace before the next sibling, is not added to the parent.
		mCurrentElement = null;
	}
}
