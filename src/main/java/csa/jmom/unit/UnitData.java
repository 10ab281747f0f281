package csa.jmom.unit;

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

/**
 * The unit class describes the unit types that you can command in the game.
 * 
 * At the moment, I see 3 classes in units:
 * 1) Heroes and Named Units - have unique tiles and only come in single unit quantities.
 * 2) Composite units with a graphic that contains multiple single units composited onto a battlefield
 * icon. Ex. a regiment of spearman.
 * 3) Single units that only come up 1 at a time. Ex. a Knight.
 *
 */
public class UnitData {
	
	/**
	 * Class, Name and People are free text. The loader appends every text chunk of the element, so
	 * they hold the exact element content, including any surrounding whitespace.
	 */
	protected String mClass		   = "";             //the name of the class this 
                                                         //unit fits, see classname.
	public String  mName          			  = "";
	protected String    mPeople           = ""; 
	                                                      // This is the id (looks like a filename to me) of the composite battlefield/world picture.
                                                      //No specific location is stated here.
	                                                      //3) No composite image for a single 1 in stack Hero or unique named character. 
	protected Vector<String> mBattlefieldCompositeTileName = new Vector<String>();
	protected Vector<String> mBattlefieldCompositeFileName = new Vector<String>(); 
	protected Vector<String> mWorldCompositeTileName      = new Vector<String>(); 
	protected Vector<String> mWorldCompositeFileName      = new Vector<String>(); 
	                                                      //2) Number of single units in the composite unit.
	protected int       mNumberOfSingleUnits              = 0;
	                                                      //2) The subImage that represents this unit on a battlefield (contained by mBattlefieldCompositeTileName)
	protected String    mNameOfSingleBattlefieldUnitTile = "";
	/**
	 * Base stats default to 0. A load keeps 0 wherever the XML text does not parse as an int.
	 */
	protected int       mBaseMeleeAttack                  = 0;
	protected int       mBaseMeleeDefense                 = 0;
	
	protected int       mBaseRangeAttack                  = 0;
	protected int       mBaseRangeDefense                 = 0;
	
	protected int       mBaseSpellPoints                  = 0;
	protected int       mBaseSpellHit                     = 0;
	protected int       mBaseSpellResistence              = 0;
	protected Vector<String> mKnownSpells                 = new Vector<String>();
	
	protected int       mStackPriority                    = 0;
	
	protected int       mEndurance                        = 0;
	
	protected Vector<String> mAbilities                   = new Vector<String>();

	
	/**
	 * @return getName A descriptive name.
	 */
	public String getName() {
		return mName;
	}
	
	public void setName(String n) {
		this.mName = n;
	}
	
	/**
	 * @return class - the name of the class this unit fits, see classname.
	 */
	public String getCClass() {
		return mClass;
	}
	
	/**
	 * sets the class
	 * @TODO This should be an ENUMERATION of attempted uses by designers!
	 * @param c the name of the class this unit fits, see classname.
	 */
	public void setCClass(String c) {
		this.mClass = c;
	}
	/**
	 * @return the people
	 */
	public String getPeople() {
		return mPeople;
	}
	
	/**
	 * @TODO? This should be an ENUMERATION of peoples that have been attempted
	 *        by the designers.
	 * @param People the people to set
	 */
	public void setPeople(String People) {
		this.mPeople = People;
	}
	/**
	 * @return the mBattlefieldCompositeTileName
	 */
	public Vector<String> getBattlefieldCompositeTileName() {
		// The Vector getters return these same objects, and the setters keep the caller's Vector.
		// Edits made on either side show up in this unit.
		return mBattlefieldCompositeTileName;
	}
	
	/**
	 * @param BattlefieldCompositeTileName the mBattlefieldCompositeTileName to set
	 */
	public void setBattlefieldCompositeTileName(Vector<String> BattlefieldCompositeTileName) {
		this.mBattlefieldCompositeTileName = BattlefieldCompositeTileName;
	}
	/**
	 * @return the mBattlefieldCompositeFileName
	 */
	public Vector<String> getBattlefieldCompositeFileName() {
		return mBattlefieldCompositeFileName;
	}
	/**
	 * @param BattlefieldCompositeFileName the mBattlefieldCompositeFileName to set
	 */
	public void setBattlefieldCompositeFileName(Vector<String> BattlefieldCompositeFileName) {
		this.mBattlefieldCompositeFileName = BattlefieldCompositeFileName;
	}
	/**
	 * @return the mWorldCompositeTileName
	 */
	public Vector<String> getWorldCompositeTileName() {
		return mWorldCompositeTileName;
	}
	/**
	 * @param WorldCompositeTileName the mWorldCompositeTileName to set
	 */
	public void setWorldCompositeTileName(Vector<String> WorldCompositeTileName) {
		this.mWorldCompositeTileName = WorldCompositeTileName;
	}
	/**
	 * @return the mWorldCompositeFileName
	 */
	public Vector<String> getWorldCompositeFileName() {
		return mWorldCompositeFileName;
	}
	/**
	 * @param WorldCompositeFileName the mWorldCompositeFileName to set
	 */
	public void setWorldCompositeFileName(Vector<String> WorldCompositeFileName) {
		this.mWorldCompositeFileName = WorldCompositeFileName;
	}
	
	
	/**
	 * @return mNumberOfSingleUnits
	 */
	public int getNumberOfSingleUnits() {
		return mNumberOfSingleUnits;
	}
	
	/**
	 * @param NumberOfSingleUnits the mNumberOfSingleUnits to set
	 */
	public void setNumberOfSingleUnits(int NumberOfSingleUnits) {
		this.mNumberOfSingleUnits = NumberOfSingleUnits;
	}
	
	
	/**
	 * @return mNameOfSingleBattlefieldUnitTile
	 */
	public String getNameOfSingleBattlefieldUnitTile() {
		return mNameOfSingleBattlefieldUnitTile;
	}

	/**
	 * @param NameOfSingleBattlefieldUnitTile the mNameOfSingleBattlefieldUnitTile to set
	 */
	public void setNameOfSingleBattlefieldUnitTile(String NameOfSingleBattlefieldUnitTile) {
		this.mNameOfSingleBattlefieldUnitTile = NameOfSingleBattlefieldUnitTile;
	}
	
	/**
	 * @return mBaseMeleeAttack
	 */
	public int getBaseMeleeAttack() {
		return mBaseMeleeAttack;
	}
	/**
	 * @param BaseMeleeAttack the mBaseMeleeAttack to set
	 */
	public void setBaseMeleeAttack(int BaseMeleeAttack) {
		this.mBaseMeleeAttack = BaseMeleeAttack;
	}
	
	/**
	 * @return mBaseMeleeDefense
	 */
	public int getBaseMeleeDefense() {
		return mBaseMeleeDefense;
	}
	
	/**
	 * @param BaseMeleeDefense the mBaseMeleeDefense to set
	 */
	public void setBaseMeleeDefense(int BaseMeleeDefense) {
		this.mBaseMeleeDefense = BaseMeleeDefense;
	}
	/**
	 * @return the mBaseRangeAttack
	 */
	
	public int getBaseRangeAttack() {
		return mBaseRangeAttack;
	}
	
	/**
	 * @param BaseRangeAttack the mBaseRangeAttack to set
	 */
	
	public void setBaseRangeAttack(int BaseRangeAttack) {
		this.mBaseRangeAttack = BaseRangeAttack;
	}
	
	/**
	 * @return the mBaseRangeDefense
	 */
	public int getBaseRangeDefense() {
		return mBaseRangeDefense;
	}
	
	/**
	 * @param BaseRangeDefense the mBaseRangeDefense to set
	 */
	public void setBaseRangeDefense(int BaseRangeDefense) {
		this.mBaseRangeDefense = BaseRangeDefense;
	}
	
	/**
	 * @return the mBaseSpellPoints
	 */
	public int getBaseSpellPoints() {
		return mBaseSpellPoints;
	}
	
	/**
	 * @param BaseSpellPoints the mBaseSpellPoints to set
	 */
	public void setBaseSpellPoints(int BaseSpellPoints) {
		this.mBaseSpellPoints = BaseSpellPoints;
	}
	
	/**
	 * @return the mBaseSpellHit
	 */
	public int getBaseSpellHit() {
		return mBaseSpellHit;
	}
	
	/**
	 * @param BaseSpellHit the mBaseSpellHit to set
	 */
	public void setBaseSpellHit(int BaseSpellHit) {
		this.mBaseSpellHit = BaseSpellHit;
	}
	/**
	 * @return the mBaseSpellResistence
	 */
	public int getBaseSpellResistence() {
		return mBaseSpellResistence;
	}
	
	
	/**
	 * @param BaseSpellResistence the mBaseSpellResistence to set
	 */
	public void setBaseSpellResistence(int BaseSpellResistence) {
		this.mBaseSpellResistence = BaseSpellResistence;
	}
	
	
	/**
	 * @return the KnownSpells
	 */
	public Vector<String> getKnownSpells() {
		return mKnownSpells;
	}
	/**
	 * @param KnownSpells the mKnownSpells to set
	 */
	public void setKnownSpells(Vector<String> KnownSpells) {
		this.mKnownSpells = KnownSpells;
	}
	
	/**
	 * Units can be put into stacks, this is the priority of the unit within a stack.
	 * 
	 * @return the mStackPriority
	 */
	public int getStackPriority() {
		return mStackPriority;
	}
	/**
	 * @param StackPriority the mStackPriority to set
	 */
	public void setStackPriority(int StackPriority) {
		this.mStackPriority = StackPriority;
	}
	
	
	public int getEndurance() {
		return mEndurance;
	}
	/**
	 * @param Endurance the mEndurance to set
	 */
	public void setEndurance(int Endurance) {
		this.mEndurance = Endurance;
	}
	/**
	 * @return the Abilities
	 */
	public Vector<String> getAbilities() {
		return mAbilities;
	}
	/**
	 * @param Abilities the mAbilities to set
	 */
	public void setAbilities(Vector<String> Abilities) {
		this.mAbilities = Abilities;
	}

	/**
	 * Builds the XML element describing this unit.
	 * 
	 * @return xmlFormattedString - the UnitData element as a string.
	 */
	private String exportXML() {
		// These tag names are the ones UnitDataXMLHandler matches, ignoring case. Renaming one on
		// either side drops that field on reload. Strings go through UtilityString.toXML. Numbers
		// are written as plain decimal with no spaces inside the tag, so Integer.parseInt reads
		// them back: 12 becomes <BaseMeleeAttack>12</BaseMeleeAttack>.
		StringBuffer s = new StringBuffer();
		
		
		s.append("\t<UnitData>\n");
		s.append("\t\t<Class>" + UtilityString.toXML(this.mClass)  + "</Class>\n");
		s.append("\t\t<Name>" + UtilityString.toXML(this.mName) + "</Name>\n");
		
		s.append("\t\t<People>" + UtilityString.toXML(this.mPeople) + "</People>\n");
		
		
		s.append("\t\t<BattlefieldCompositeTileNames>\n");
		// Writes one element per entry in list order, so a reload rebuilds the Vector in the same
		// order. An empty list writes only the open and close wrapper tags.
		for (int i=0; i < this.mBattlefieldCompositeTileName.size(); i++) {
			s.append("\t\t\t<BattlefieldCompositeTileName>" + UtilityString.toXML(this.mBattlefieldCompositeTileName.elementAt(i))  + "</BattlefieldCompositeTileName>\n");
		}
		s.append("\t\t</BattlefieldCompositeTileNames>\n");

		
		s.append("\t\t<BattlefieldCompositeFileNames>\n");
		for (int i=0; i < this.mBattlefieldCompositeFileName.size(); i++) {
			s.append("\t\t\t<BattlefieldCompositeFileName>" + UtilityString.toXML(this.mBattlefieldCompositeFileName.elementAt(i))  + "</BattlefieldCompositeFileName>\n");
		}
		s.append("\t\t</BattlefieldCompositeFileNames>\n");

		
		s.append("\t\t<WorldCompositeTileNames>\n");
		for (int i=0; i < this.mWorldCompositeTileName.size(); i++) {
			s.append("\t\t\t<WorldCompositeTileName>" + UtilityString.toXML(this.mWorldCompositeTileName.elementAt(i)) + "</WorldCompositeTileName>\n");
		}
		s.append("\t\t</WorldCompositeTileNames>\n");

		
		s.append("\t\t<WorldCompositeFileNames>\n");
		for (int i=0; i < this.mWorldCompositeFileName.size(); i++) {
			s.append("\t\t\t<WorldCompositeFileName>" + UtilityString.toXML(this.mWorldCompositeFileName.elementAt(i))  + "</WorldCompositeFileName>\n");
		}
		s.append("\t\t</WorldCompositeFileNames>\n");
		
		
		s.append("\t\t<NumberOfSingleUnits>" + this.mNumberOfSingleUnits  + "</NumberOfSingleUnits>\n");
		s.append("\t\t<NameOfSingleBattlefieldUnitTile>" + UtilityString.toXML(this.mNameOfSingleBattlefieldUnitTile)  + "</NameOfSingleBattlefieldUnitTile>\n");
		s.append("\t\t<BaseMeleeAttack>" + this.mBaseMeleeAttack  + "</BaseMeleeAttack>\n");
		s.append("\t\t<BaseMeleeDefense>" + this.mBaseMeleeDefense  + "</BaseMeleeDefense>\n");
		
		s.append("\t\t<BaseRangeAttack>" + this.mBaseRangeAttack  + "</BaseRangeAttack>\n");
		s.append("\t\t<BaseRangeDefense>" + this.mBaseRangeDefense  + "</BaseRangeDefense>\n");
		
		s.append("\t\t<BaseSpellPoints>" + this.mBaseSpellPoints  + "</BaseSpellPoints>\n");
		s.append("\t\t<BaseSpellHit>" + this.mBaseSpellHit  + "</BaseSpellHit>\n");
		
		s.append("\t\t<BaseSpellResistence>" + this.mBaseSpellResistence  + "</BaseSpellResistence>\n");
		
		// The wrapper is KnownSpellss, with a double s, so it differs from the item tag
		// KnownSpells. A wrapper with the item's name would mix its indentation into the first
		// spell and add an extra entry when it closes.
		s.append("\t\t<KnownSpellss>\n");
        for (int i=0; i < this.mKnownSpells.size(); i++) {
            s.append("\t\t\t<KnownSpells>" + UtilityString.toXML(this.mKnownSpells.elementAt(i)) + "</KnownSpells>\n");
        }
        s.append("\t\t</KnownSpellss>\n");
        
		s.append("\t\t<StackPriority>" + this.mStackPriority  + "</StackPriority>\n");
		s.append("\t\t<Endurance>" + this.mEndurance  + "</Endurance>\n");

		
		// Uses the same double-s wrapper as KnownSpellss, for the same reason.
		s.append("\t\t<Abilitiess>\n");
        for (int i=0; i < this.mAbilities.size(); i++) {
            s.append("\t\t\t<Abilities>" + UtilityString.toXML(this.mAbilities.elementAt(i)) + "</Abilities>\n");
        }
        s.append("\t\t</Abilitiess>\n");
        
		s.append("\t</UnitData>\n");

		return s.toString();
	}
	
	
	/**
	 * Display text is only mName, so two units with equal names print the same.
	 */
	@Override
	/**
	 * Returns the name of the unit.
	 */
	public String toString() {
		return this.mName;
	}
	
	/**
	 * @see csa.jmom.unit.UnitDataXMLHandler
	 * The shared XML handler used to parse unit data files.
	 */
	private static UnitDataXMLHandler XMLHANDLER = new UnitDataXMLHandler();
	/**
	 * All loads share this one handler, and its fields hold per-parse state, so two parses must
	 * not run at the same time. Each parse still produces a fresh map; see startDocument.
	 */
	public static UnitDataXMLHandler getXMLParseHandler() {
		return XMLHANDLER;
	}
		

	/**
	 * @param filename String with the name (only that, no path) of the file
	 * @param col - the Collection containing our archives.
	 * @return boolean, false if the file was probably not created.
	 */
	public static boolean saveCollectionAsXML(String filename, Collection<UnitData> col) {
		// The path is Global.mBaseDir with filename appended as is, with no separator added. An
		// existing file is replaced. Only opening the file can throw here, because PrintWriter
		// does not throw on print. So false means the file could not be opened or UTF-8 was
		// unavailable, and a failed write after opening still returns true.
		try {
			PrintWriter pw = new PrintWriter(Global.mBaseDir + filename, "UTF-8");
			
			// No encoding is declared, so XML readers assume UTF-8, which matches the writer's
			// charset above.
			pw.print("<?xml version=\"1.0\"?>\n");
			pw.print("<AllUnitData>\n");

			//iterate over the Collection
			Iterator<UnitData> iter = col.iterator();
			// Units are written in the collection's iteration order. An empty collection gives an
			// empty AllUnitData element.
			while(iter.hasNext()){
			   UnitData item = iter.next();
			   pw.print(item.exportXML());
			}
			pw.print("</AllUnitData>\n");
			pw.close();
		} catch (IOException e) {
			System.err.println(e.toString());
			return false;
		}
		return true;
	}

	
	/**
	 * Uses the XMLHANDLER of this class to parse the XML file. 
	 * @see csa.jmom.unit.UnitDataXMLHandler
	 * @param filename - the String of the name of the file in the base directory
	 * 
	 * @return the parsed units keyed by name, empty if loading failed
	 */
	public static HashMap<String, UnitData> getHashMapFromXML(String filename) {
		// This map is returned as is if anything below fails, so callers get an empty map, never
		// null.
		HashMap<String, UnitData> filters = new HashMap<String, UnitData>();
        try {

        	SAXParserFactory factory = SAXParserFactory.newInstance();
        	// Do not resolve external entities or DTDs
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	// This feature name belongs to Xerces-based parsers such as the JDK default. A factory
        	// that does not recognise it throws here, and the load returns the empty map.
        	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser saxParser = factory.newSAXParser();
            UnitDataXMLHandler h = UnitData.getXMLParseHandler();
            saxParser.parse(Global.mBaseDir + filename, h);  
            // The map is replaced only after a full parse, so a malformed file never returns part
            // of its units.
            filters = h.getLastHashMap();
        } catch (Throwable e) {
            e.printStackTrace();
            // Any Throwable, Errors included, is shown in a dialog with no parent window and then
            // swallowed.
            JOptionPane.showMessageDialog(null, e.toString(), "UnitData Load Error...", JOptionPane.INFORMATION_MESSAGE);
        }   
        return filters;
	}
}
