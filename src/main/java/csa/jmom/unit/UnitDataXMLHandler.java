/*
 * A SAX handler that turns a unit XML document into UnitData objects held in a map keyed by unit
 * name. startDocument makes a fresh map. Each start tag records its element name, and a UnitData
 * start tag also resets every scratch buffer and list. characters appends text to the buffer for
 * the current element. endElement moves finished list items into their vectors and, on a closing
 * UnitData, copies all buffers into the current UnitData and stores it. All parse state lives in
 * instance fields, so one instance can serve only one parse at a time.
 */
package csa.jmom.unit;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler to take a unit data XML file and
 * turn it into a list of UnitData. A hashmap is used to contain
 * the unitData objects.
 */
public class UnitDataXMLHandler extends DefaultHandler {
	/**
	 * Replaced, not cleared, at each startDocument, so a map returned by getLastHashMap before a
	 * later parse keeps its contents.
	 */
	private HashMap<String, UnitData> mUnitData;
	/**
	 * The unit being built. Class and Name text is appended straight onto it, while every other
	 * value waits in the scratch fields below until the closing UnitData tag.
	 */
	private UnitData            mCurrentData = null;
    /**
     * Set by every start tag and cleared by every end tag, so text that follows a closing tag is
     * not captured.
     */
    private String            mCurrentElement = null;

	private String mPeople = "";

	/**
	 * Each String and Vector pair works together: the String gathers one item's text, and the
	 * matching end tag moves it into the Vector and empties it.
	 */
	private String mBattlefieldCompositeTileName = "";
	private Vector<String> mBattlefieldCompositeTileNames = null;
	
	private String mBattlefieldCompositeFileName = "";
	private Vector<String> mBattlefieldCompositeFileNames = null;
	
	private String mWorldCompositeTileName       = "";
    private Vector<String> mWorldCompositeTileNames = null;
    
    private String mWorldCompositeFileName = "";
	private Vector<String> mWorldCompositeFileNames = null;

	/**
	 * Numeric values stay as text until the unit closes, because characters may deliver a value in
	 * several chunks; they are parsed once, when whole.
	 */
	private String mNumberOfSingleUnits = "";
	private String mNameOfSingleBattlefieldUnitTile = "";
	
	private String mBaseMeleeAttack                  = "";
    
	private String mBaseMeleeDefense                 = "";
	private String mBaseRangeAttack                  = "";
	private String mBaseRangeDefense                 = "";
	private String mBaseSpellPoints                  = "";
	private String mBaseSpellHit                     = "";
	private String mBaseSpellResistence              = "";
	private String mKnownSpells                 = "";
	private Vector<String> mKnownSpellss                 = null;
	private String mStackPriority                 = "";
	private String mEndurance                 = "";

	private String mAbilities                 = "";
	private Vector<String> mAbilitiess                 = null;

	
	/*Simple Accessor Methods*/
	public HashMap<String, UnitData> getLastHashMap() {
		// Returns the map filled by the most recent parse, or null if no document has been
		// started.
		return this.mUnitData;
	}
	
	@Override
	public void startDocument() throws SAXException {
    	// Gives Class or Name text a target object even before the first UnitData start tag.
    	mCurrentData = new UnitData();
    	this.mUnitData = new HashMap<String, UnitData>();
    }
	
	/**
	 * No end-of-document step is needed: each unit is stored as its closing tag is seen.
	 */
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String uri, String localName,String qName, 
            Attributes attributes) throws SAXException {

		// The qualified name is used, so matching depends on the tag as written, prefix included.
		mCurrentElement = qName;

		// The tag match ignores case. New vectors are made here rather than cleared, because the
		// previous unit now holds the old ones by reference.
		if (qName.equalsIgnoreCase("UnitData")) {
			mCurrentData  = new UnitData();
			this.mPeople  = "";
			
			/* Reset the Vector ones BattleFields */
			this.mBattlefieldCompositeTileName    = "";
			this.mBattlefieldCompositeTileNames   = new Vector<String>();
			
			this.mBattlefieldCompositeFileName    = "";
			this.mBattlefieldCompositeFileNames   = new Vector<String>();

			this.mWorldCompositeTileName          = "";
			this.mWorldCompositeTileNames         = new Vector<String>();
			
			this.mWorldCompositeFileName          = "";
			this.mWorldCompositeFileNames         = new Vector<String>();
			
			this.mNumberOfSingleUnits             = "";
			mNameOfSingleBattlefieldUnitTile      = "";
			
			this.mBaseMeleeAttack                 = "";
			this.mBaseMeleeDefense                = "";
			this.mBaseRangeAttack                 = "";
			this.mBaseRangeDefense                = "";
			this.mBaseSpellPoints                 = "";
			this.mBaseSpellHit                    = "";
			this.mBaseSpellResistence             = "";
			this.mKnownSpells                     = "";
			this.mKnownSpellss                    = new Vector<String>();

			this.mStackPriority                   = "";
			this.mEndurance                       = "";
			this.mAbilities                       = "";
			this.mAbilitiess                      = new Vector<String>();
		}
	}
	
	@Override
	public void characters(char ch[], int start, int length) {
		
		// A parser may split one text node over several calls, which is why each branch appends
		// instead of assigning.
		String s = new String(ch, start, length);
		
		// Null between a closing tag and the next opening tag, so whitespace there is skipped.
		if (mCurrentElement == null) {
            return;
        }
		
		// Because these branches append, two Name elements in one unit join up: "Knight" then
		// "Guard" give the name "KnightGuard".
		if (mCurrentElement.equalsIgnoreCase("Class")) {
			mCurrentData.mClass += s;
		}
		
		if (mCurrentElement.equalsIgnoreCase("Name")) {
			mCurrentData.mName += s;
		}
		if (mCurrentElement.equalsIgnoreCase("People")) {
            this.mPeople += s;
		}
		
		// Only the single-item tag matches, because equalsIgnoreCase compares whole names. The
		// plural wrapper BattlefieldCompositeTileNames, and likewise KnownSpellss and Abilitiess,
		// gathers no text.
		if (mCurrentElement.equalsIgnoreCase("BattlefieldCompositeTileName")) {
			this.mBattlefieldCompositeTileName += s;
		}
		if (mCurrentElement.equalsIgnoreCase("BattlefieldCompositeFileName")) {
            this.mBattlefieldCompositeFileName += s;
		}
		if (mCurrentElement.equalsIgnoreCase("WorldCompositeTileName")) {
            this.mWorldCompositeTileName += s;
		}
		if (mCurrentElement.equalsIgnoreCase("WorldCompositeFileName")) {
            this.mWorldCompositeFileName += s;
		}
		if (mCurrentElement.equalsIgnoreCase("NumberOfSingleUnits")) {
            this.mNumberOfSingleUnits += s;
		}
		if (mCurrentElement.equalsIgnoreCase("NameOfSingleBattlefieldUnitTile")) {
            this.mNameOfSingleBattlefieldUnitTile += s;
		}
		if (mCurrentElement.equalsIgnoreCase("BaseMeleeAttack")) {
            this.mBaseMeleeAttack += s;
		}
		if (mCurrentElement.equalsIgnoreCase("BaseMeleeDefense")) {
            this.mBaseMeleeDefense += s;
		}
		if (mCurrentElement.equalsIgnoreCase("BaseRangeAttack")) {
            this.mBaseRangeAttack += s;
		}
		if (mCurrentElement.equalsIgnoreCase("BaseRangeDefense")) {
            this.mBaseRangeDefense += s;
		}
		if (mCurrentElement.equalsIgnoreCase("BaseSpellPoints")) {
            this.mBaseSpellPoints += s;
		}
		if (mCurrentElement.equalsIgnoreCase("BaseSpellHit")) {
            this.mBaseSpellHit += s;
		}
		if (mCurrentElement.equalsIgnoreCase("BaseSpellResistence")) {
            this.mBaseSpellResistence += s;
		}
		// Text is matched to the single-item tags KnownSpells and Abilities, which sit inside the
		// wrappers KnownSpellss and Abilitiess that UnitData writes.
		if (mCurrentElement.equalsIgnoreCase("KnownSpells")) {
            this.mKnownSpells += s;
		}
		if (mCurrentElement.equalsIgnoreCase("StackPriority")) {
            this.mStackPriority += s;
		}
		if (mCurrentElement.equalsIgnoreCase("Endurance")) {
            this.mEndurance += s;
		}
		if (mCurrentElement.equalsIgnoreCase("Abilities")) {
            this.mAbilities += s;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		
		// One entry is added per closing item tag, even when the item is empty, so an empty tag
		// adds "" to the list.
		if ("BattlefieldCompositeTileName".equalsIgnoreCase(qName)) { 
			this.mBattlefieldCompositeTileNames.addElement(this.mBattlefieldCompositeTileName);
			this.mBattlefieldCompositeTileName = "";
        }
		if ("BattlefieldCompositeFileName".equalsIgnoreCase(qName)) { 
            this.mBattlefieldCompositeFileNames.addElement(this.mBattlefieldCompositeFileName);
            this.mBattlefieldCompositeFileName = "";
        }
		if ("WorldCompositeTileName".equalsIgnoreCase(qName)) { 
            this.mWorldCompositeTileNames.addElement(this.mWorldCompositeTileName);
            this.mWorldCompositeTileName = "";
        }
		if ("WorldCompositeFileName".equalsIgnoreCase(qName)) { 
            this.mWorldCompositeFileNames.addElement(this.mWorldCompositeFileName);
            this.mWorldCompositeFileName = "";
        }
		if ("KnownSpells".equalsIgnoreCase(qName)) { 
            this.mKnownSpellss.addElement(this.mKnownSpells);
            this.mKnownSpells = "";
        }
		if ("Abilities".equalsIgnoreCase(qName)) { 
            this.mAbilitiess.addElement(this.mAbilities);
            this.mAbilities = "";
        }

		// Closing a unit moves every buffer into the current UnitData and resets it. The unit is
		// then put in the map under its name, so a later unit with the same name replaces the
		// earlier one, and a unit with no Name element is stored under "".
		if ("UnitData".equalsIgnoreCase(qName)) { 
			if (mCurrentData != null) {
				
				this.mCurrentData.mPeople                              = this.mPeople;
				this.mPeople                                           = "";
				
				this.mBattlefieldCompositeTileName                           = "";
			    // The vector is handed over by reference; the next UnitData start tag makes a new
			    // one, so units do not share lists.
			    this.mCurrentData.mBattlefieldCompositeTileName        = this.mBattlefieldCompositeTileNames;

			    this.mBattlefieldCompositeFileName                           = "";
                this.mCurrentData.mBattlefieldCompositeFileName        = this.mBattlefieldCompositeFileNames;

                this.mWorldCompositeTileName                                  = "";
				this.mCurrentData.mWorldCompositeTileName		       = this.mWorldCompositeTileNames;
				
				this.mWorldCompositeFileName                                  = "";
                this.mCurrentData.mWorldCompositeFileName              = this.mWorldCompositeFileNames;

                
				try {
				    // Integer.parseInt rejects empty text and surrounding whitespace. For example,
				    // "12" gives 12, but "" or " 12" throws, and the field keeps UnitData's
				    // default of 0.
				    this.mCurrentData.mNumberOfSingleUnits             = Integer.parseInt(this.mNumberOfSingleUnits);
				} catch (Throwable t) {} //If I can't use it, just keep what was default.
				this.mNumberOfSingleUnits                              = "";
				
				this.mCurrentData.mNameOfSingleBattlefieldUnitTile     = this.mNameOfSingleBattlefieldUnitTile;
				this.mNameOfSingleBattlefieldUnitTile                  = "";
				
				try {
				    this.mCurrentData.mBaseMeleeAttack                 = Integer.parseInt(this.mBaseMeleeAttack);
				} catch (Throwable t) {} //If I can't use it, just keep what was default.
				this.mBaseMeleeAttack                                  = "";
				
				try {
				    this.mCurrentData.mBaseMeleeDefense                = Integer.parseInt(this.mBaseMeleeDefense);
				} catch (Throwable t) {} //If I can't use it, just keep what was default.
				this.mBaseMeleeDefense                                 = "";
				
				try {
				    this.mCurrentData.mBaseRangeAttack                 = Integer.parseInt(this.mBaseRangeAttack);
				} catch (Throwable t) {} //If I can't use it, just keep what was default.
				this.mBaseRangeAttack                                  = "";
				
				try {
				    this.mCurrentData.mBaseRangeDefense                = Integer.parseInt(this.mBaseRangeDefense);
				} catch (Throwable t) {} //If I can't use it, just keep what was default.
				this.mBaseRangeDefense                                 = "";
				
				try {
				    this.mCurrentData.mBaseSpellPoints                 = Integer.parseInt(this.mBaseSpellPoints);
				} catch (Throwable t) {} //If I can't use it, just keep what was default.
				this.mBaseSpellPoints                                  = "";
				
				try {
				    this.mCurrentData.mBaseSpellHit                    = Integer.parseInt(this.mBaseSpellHit);
				} catch (Throwable t) {} //If I can't use it, just keep what was default.
				this.mBaseSpellHit                                     = "";
				
				try {
				    this.mCurrentData.mBaseSpellResistence             = Integer.parseInt(this.mBaseSpellResistence);
				} catch (Throwable t) {} //If I can't use it, just keep what was default.
				this.mBaseSpellResistence                              = "";

				
				this.mKnownSpells                                      = "";
                // Spells collected from the KnownSpells items become the unit's list, in document
                // order.
                this.mCurrentData.mKnownSpells                         = this.mKnownSpellss;
                
                try {
                    this.mCurrentData.mStackPriority                   = Integer.parseInt(this.mStackPriority);
                } catch (Throwable t) {} //If I can't use it, just keep what was default.
                this.mStackPriority                                    = "";
                
                try {
                    this.mCurrentData.mEndurance                       = Integer.parseInt(this.mEndurance);
                } catch (Throwable t) {} //If I can't use it, just keep what was default.
                this.mEndurance                                        = "";

                
                this.mAbilities                                        = "";
                // Abilities are handed over like the spells: one entry per Abilities item, in
                // document order.
                this.mCurrentData.mAbilities                           = this.mAbilitiess;
                
				
				
				// Store it in the unit map, keyed by name
				this.mUnitData.put(mCurrentData.mName, mCurrentData);
									
				// Cleared after storing, so the stored object is not changed by anything before
				// the next UnitData start tag makes a new one.
				mCurrentData = null;
			}
        }
		
		//Text outside of an element is ignored
		mCurrentElement = null;
	}
}
