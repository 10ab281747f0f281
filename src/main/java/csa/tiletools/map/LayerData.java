/*
 * Holds the settings of one map layer, its tile placements, its sprite start entries and its fog
 * references, and moves collections of such layers to and from files under Global.mBaseDir. Most
 * of the class is plain getters and setters over protected fields, and the list-valued fields are
 * handed out and taken in by reference. saveCollectionAsXML either writes each layer through the
 * private exportXML inside one AllLayerData root element or, for saveTyp 1, serializes the whole
 * collection as one Vector to a .ser file. getHashMapFromXML reads an XML file back by running a
 * SAX parser with the single static LayerDataXMLHandler and returning the map that handler built.
 */
package csa.tiletools.map;

import csa.Global;
import csa.util.UtilityString;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Serializable so that saveCollectionAsXML can write layers with ObjectOutputStream; every
 * instance field is a String, a primitive or a Vector of String or Integer, all of which
 * serialize, while the static XMLHANDLER is not part of the serialized state.
 */
public class LayerData implements Serializable {

	/**
	 * mClass and mName start as empty strings rather than null, so exportXML and toString have a
	 * value even for a layer that was never filled; mName is public while the other fields are
	 * reached through accessors.
	 */
	protected String mClass = "";
	public String mName = "";
	
	protected boolean mWrapHorizontal = false;
	protected boolean mWrapVertical = false;
	protected String mLayerName = "";
	protected int mverticalSpeed = 0;
	protected int mhorizontalSpeed = 0;
	protected boolean mmustBePainted = false;
	protected boolean misBackgroundCollision = false;
	protected boolean misForgroundCollision = false;
	protected String mpurposeTyp = "";
	protected boolean misChangeable = false;
	protected int mbackgroundColor = 0;
	
	protected int mLayerNumber = 0;
	/**
	 * mtileX, mtileY and mtileName are separate lists, and exportXML writes each one in its own
	 * loop, so nothing in this class keeps their lengths equal; code that treats position i of
	 * each as one tile has to keep them in step itself.
	 */
	protected Vector<Integer> mtileX = new Vector<Integer>();
	protected Vector<Integer> mtileY = new Vector<Integer>();
	protected boolean misBackground = false;
	protected Vector<String> mtileName = new Vector<String>();
	protected boolean misVisible = false;
	protected String mscrollBehaviour = "";
	protected boolean mallowTileOverlap = false;
	protected Vector<String> musedTileCollection = new Vector<String>();
	protected int moffsetX = 0;
	protected int moffsetY = 0;
	protected boolean misLayerOrdered = false;
	protected boolean misLayerCompleteOrdered = false;
	protected boolean misAllTilesSameSize = false;
	protected boolean misRegularGrid = false;
	
	/**
	 * msaveTyp is only stored and exported here; the format that saveCollectionAsXML writes comes
	 * from its saveTyp argument, not from this field.
	 */
	protected int msaveTyp = 0;
	protected boolean monlyOneTileOnOnePosition = false;
	protected boolean mISOBlockWrap = false;
	
	/**
	 * The seven sprite lists are likewise independent Vectors, each written by its own loop in
	 * exportXML with no length check between them.
	 */
	protected Vector<String> mSpriteFilename = new Vector<String>();
	protected Vector<String> mSpriteName = new Vector<String>();
	protected Vector<Integer> mSpriteStartX = new Vector<Integer>();
	protected Vector<Integer> mSpriteStartY = new Vector<Integer>();
	protected Vector<String> mSpriteStartAction = new Vector<String>();
	protected Vector<String> mSpriteStartDirection = new Vector<String>();
	protected Vector<String> mSpriteCoordinator = new Vector<String>();
	
	/**
	 * Fog file and fog name default to empty strings and are exported as single elements after the
	 * sprite lists.
	 */
	protected String mFogFileName = "";
	protected String mFogName = "";
	
	
	public LayerData() {
	}
	
	public String getName() {
		return mName;
	}
	public void setName(String n) {
		this.mName = n;
	}

	public String getCClass() {
		return mClass;
	}
	public void setCClass(String c) {
		this.mClass = c;
	}
	
	public boolean getWrapHorizontal() {
		return mWrapHorizontal;
	}
	public void setWrapHorizontal(boolean WrapHorizontal) {
		this.mWrapHorizontal = WrapHorizontal;
	}
	
	public boolean getWrapVertical() {
		return mWrapVertical;
	}
	public void setWrapVertical(boolean WrapVertical) {
		this.mWrapVertical = WrapVertical;
	}
	
	public String getLayerName() {
		return mLayerName;
	}
	public void setLayerName(String LayerName) {
		this.mLayerName = LayerName;
	}
	
	public int getverticalSpeed() {
		return mverticalSpeed;
	}
	public void setverticalSpeed(int verticalSpeed) {
		this.mverticalSpeed = verticalSpeed;
	}

	public int gethorizontalSpeed() {
		return mhorizontalSpeed;
	}
	public void sethorizontalSpeed(int horizontalSpeed) {
		this.mhorizontalSpeed = horizontalSpeed;
	}
	
	public boolean getmustBePainted() {
		return mmustBePainted;
	}
	public void setmustBePainted(boolean mustBePainted) {
		this.mmustBePainted = mustBePainted;
	}
	
	public boolean getisBackgroundCollision() {
		return misBackgroundCollision;
	}
	public void setisBackgroundCollision(boolean isBackgroundCollision) {
		this.misBackgroundCollision = isBackgroundCollision;
	}
	
	public boolean getisForgroundCollision() {
		return misForgroundCollision;
	}
	public void setisForgroundCollision(boolean isForgroundCollision) {
		this.misForgroundCollision = isForgroundCollision;
	}
	
	public String getpurposeTyp() {
		return mpurposeTyp;
	}
	public void setpurposeTyp(String purposeTyp) {
		this.mpurposeTyp = purposeTyp;
	}
	
	public boolean getisChangeable() {
		return misChangeable;
	}
	public void setisChangeable(boolean isChangeable) {
		this.misChangeable = isChangeable;
	}

	public int getbackgroundColor() {
		return mbackgroundColor;
	}
	public void setbackgroundColor(int backgroundColor) {
		this.mbackgroundColor = backgroundColor;
	}
	
	public int getLayerNumber() {
		return mLayerNumber;
	}
	public void setLayerNumber(int LayerNumber) {
		this.mLayerNumber = LayerNumber;
	}
	
	/**
	 * Returns the stored Vector itself, not a copy, so adding to the result changes this layer and
	 * what exportXML later writes; the other Vector getters behave the same way.
	 */
	public Vector<Integer> gettileX() {
		return mtileX;
	}
	/**
	 * Stores the caller's Vector by reference, so later changes the caller makes to it show up in
	 * this layer, as with every Vector setter here.
	 */
	public void settileX(Vector<Integer> tileX) {
		this.mtileX = tileX;
	}
	
	public Vector<Integer> gettileY() {
		return mtileY;
	}
	public void settileY(Vector<Integer> tileY) {
		this.mtileY = tileY;
	}
	
	public boolean getisBackground() {
		return misBackground;
	}
	public void setisBackground(boolean isBackground) {
		this.misBackground = isBackground;
	}
	
	public Vector<String> gettileName() {
		return mtileName;
	}
	public void settileName(Vector<String> tileName) {
		this.mtileName = tileName;
	}
	
	public boolean getisVisible() {
		return misVisible;
	}
	public void setisVisible(boolean isVisible) {
		this.misVisible = isVisible;
	}
	
	public String getscrollBehaviour() {
		return mscrollBehaviour;
	}
	public void setscrollBehaviour(String scrollBehaviour) {
		this.mscrollBehaviour = scrollBehaviour;
	}
	
	public boolean getallowTileOverlap() {
		return mallowTileOverlap;
	}
	public void setallowTileOverlap(boolean allowTileOverlap) {
		this.mallowTileOverlap = allowTileOverlap;
	}
	
	public Vector<String> getusedTileCollection() {
		return musedTileCollection;
	}
	public void setusedTileCollection(Vector<String> usedTileCollection) {
		this.musedTileCollection = usedTileCollection;
	}
	
	public int getoffsetX() {
		return moffsetX;
	}
	public void setoffsetX(int offsetX) {
		this.moffsetX = offsetX;
	}
	
	public int getoffsetY() {
		return moffsetY;
	}
	public void setoffsetY(int offsetY) {
		this.moffsetY = offsetY;
	}
	
	public boolean getisLayerOrdered() {
		return misLayerOrdered;
	}
	public void setisLayerOrdered(boolean isLayerOrdered) {
		this.misLayerOrdered = isLayerOrdered;
	}

	public boolean getisLayerCompleteOrdered() {
		return misLayerCompleteOrdered;
	}
	public void setisLayerCompleteOrdered(boolean isLayerCompleteOrdered) {
		this.misLayerCompleteOrdered = isLayerCompleteOrdered;
	}

	public boolean getisAllTilesSameSize() {
		return this.misAllTilesSameSize;
	}
	public void setisAllTilesSameSize(boolean isAllTilesSameSize) {
		this.misAllTilesSameSize = isAllTilesSameSize;
	}
	
	public boolean getisRegularGrid() {
		return this.misRegularGrid;
	}
	public void setisRegularGrid(boolean isRegularGrid) {
		this.misRegularGrid = isRegularGrid;
	}
	
	public int getsaveTyp() {
		return this.msaveTyp;
	}
	public void setsaveTyp(int saveTyp) {
		this.msaveTyp = saveTyp;
	}

	public boolean getonlyOneTileOnOnePosition() {
		return this.monlyOneTileOnOnePosition;
	}
	public void setonlyOneTileOnOnePosition(boolean onlyOneTileOnOnePosition) {
		this.monlyOneTileOnOnePosition = onlyOneTileOnOnePosition;
	}
	
	public boolean getISOBlockWrap() {
		return this.mISOBlockWrap;
	}
	public void setISOBlockWrap(boolean ISOBlockWrap) {
		this.mISOBlockWrap = ISOBlockWrap;
	}
	
	public Vector<String> getSpriteFilename() {
		return this.mSpriteFilename;
	}
	public void setSpriteFilename(Vector<String> SpriteFilename) {
		this.mSpriteFilename = SpriteFilename;
	}
	
	public Vector<String> getSpriteName() {
		return this.mSpriteName;
	}
	public void setSpriteName(Vector<String> SpriteName) {
		this.mSpriteName = SpriteName;
	}
	
	public Vector<Integer> getSpriteStartX() {
		return this.mSpriteStartX;
	}
	public void setSpriteStartX(Vector<Integer> SpriteStartX) {
		this.mSpriteStartX = SpriteStartX;
	}

	public Vector<Integer> getSpriteStartY() {
		return this.mSpriteStartY;
	}
	public void setSpriteStartY(Vector<Integer> SpriteStartY) {
		this.mSpriteStartY = SpriteStartY;
	}
	
	public Vector<String> getSpriteStartAction() {
		return this.mSpriteStartAction;
	}
	public void setSpriteStartAction(Vector<String> SpriteStartAction) {
		this.mSpriteStartAction = SpriteStartAction;
	}
	
	public Vector<String> getSpriteStartDirection() {
		return this.mSpriteStartDirection;
	}
	public void setSpriteStartDirection(Vector<String> SpriteStartDirection) {
		this.mSpriteStartDirection = SpriteStartDirection;
	}
	
	public Vector<String> getSpriteCoordinator() {
		return this.mSpriteCoordinator;
	}
	public void setSpriteCoordinator(Vector<String> SpriteCoordinator) {
		this.mSpriteCoordinator = SpriteCoordinator;
	}
	
	public String getFogFileName() {
		return this.mFogFileName;
	}
	public void setFogFileName(String FogFileName) {
		this.mFogFileName = FogFileName;
	}
	
	public String getFogName() {
		return this.mFogName;
	}
	public void setFogName(String FogName) {
		this.mFogName = FogName;
	}
	
	
	/**
	 * Dieser Inhalt muss als String mit \n korrekt formatiert sein für XML.
	 */
	private String exportXML() {
		
		// Builds the element line by line: one tab for LayerData, two for each field and three for
		// list items, each line ending in \n, so it nests under the unindented AllLayerData root
		// written by saveCollectionAsXML.
		StringBuffer s = new StringBuffer();

		s.append("\t<LayerData>\n");
		
		// String fields go through UtilityString.toXML before being placed between tags, while
		// booleans and ints are appended directly and appear as true/false or decimal digits; for
		// example mverticalSpeed 2 gives <verticalSpeed>2</verticalSpeed>.
		s.append("\t\t<Class>" + UtilityString.toXML(mClass) + "</Class>\n");
		s.append("\t\t<Name>" + UtilityString.toXML(mName) + "</Name>\n");
		s.append("\t\t<WrapHorizontal>" + mWrapHorizontal + "</WrapHorizontal>\n");
		s.append("\t\t<WrapVerticalHorizontal>" + mWrapVertical + "</WrapVerticalHorizontal>\n");
		s.append("\t\t<LayerName>" + UtilityString.toXML(mLayerName) + "</LayerName>\n");
		s.append("\t\t<verticalSpeed>" + mverticalSpeed + "</verticalSpeed>\n");
		s.append("\t\t<horizontalSpeed>" + mhorizontalSpeed + "</horizontalSpeed>\n");
		s.append("\t\t<mustBePainted>" + mmustBePainted + "</mustBePainted>\n");
		s.append("\t\t<isBackgroundCollision>" + this.misBackgroundCollision + "</isBackgroundCollision>\n");
		s.append("\t\t<isForgroundCollision>" + this.misForgroundCollision + "</isForgroundCollision>\n");
		s.append("\t\t<purposeTyp>" + UtilityString.toXML(this.mpurposeTyp) + "</purposeTyp>\n");
		s.append("\t\t<isChangeable>" + this.misChangeable + "</isChangeable>\n");
		s.append("\t\t<backgroundColor>" + this.mbackgroundColor + "</backgroundColor>\n");
		
		s.append("\t\t<LayerNumber>" + mLayerNumber + "</LayerNumber>\n");
		// Each list becomes a wrapper element with one child per entry, and an empty list still
		// produces the wrapper: an empty mtileX gives <tileXs> directly followed by </tileXs>,
		// while tileX [3, 5] gives two <tileX> lines holding 3 and 5.
		s.append("\t\t<tileXs>\n");

		for (int i = 0; i < this.mtileX.size(); i++) {
			s.append("\t\t\t<tileX>" + this.mtileX.elementAt(i) + "</tileX>\n");
		}

		s.append("\t\t</tileXs>\n");
		s.append("\t\t<tileYs>\n");

		for (int i = 0; i < this.mtileY.size(); i++) {
			s.append("\t\t\t<tileY>" + this.mtileY.elementAt(i) + "</tileY>\n");
		}

		s.append("\t\t</tileYs>\n");
		s.append("\t\t<isBackground>" + this.misBackground + "</isBackground>\n");
		s.append("\t\t<tileNames>\n");

		for (int i = 0; i < this.mtileName.size(); i++) {
			// Tile names are strings, so unlike the coordinate lists they pass through
			// UtilityString.toXML.
			s.append("\t\t\t<tileName>" + UtilityString.toXML(this.mtileName.elementAt(i)) + "</tileName>\n");
		}

		s.append("\t\t</tileNames>\n");
		s.append("\t\t<isVisible>" + this.misVisible + "</isVisible>\n");
		s.append("\t\t<scrollBehaviour>" + UtilityString.toXML(this.mscrollBehaviour) + "</scrollBehaviour>\n");
		s.append("\t\t<allowTileOverlap>" + this.mallowTileOverlap + "</allowTileOverlap>\n");
		s.append("\t\t<usedTileCollections>\n");

		for (int i = 0; i < this.musedTileCollection.size(); i++) {
			s.append("\t\t\t<usedTileCollection>" + UtilityString.toXML(this.musedTileCollection.elementAt(i)) + "</usedTileCollection>\n");
		}

		s.append("\t\t</usedTileCollections>\n");
		s.append("\t\t<offsetX>" + this.moffsetX + "</offsetX>\n");
		s.append("\t\t<offsetY>" + this.moffsetY + "</offsetY>\n");
		s.append("\t\t<isLayerOrdered>" + this.misLayerOrdered + "</isLayerOrdered>\n");
		s.append("\t\t<isLayerCompleteOrdered>" + this.misLayerCompleteOrdered + "</isLayerCompleteOrdered>\n");
		s.append("\t\t<isAllTilesSameSize>" + this.misAllTilesSameSize + "</isAllTilesSameSize>\n");
		s.append("\t\t<isRegularGrid>" + this.misRegularGrid + "</isRegularGrid>\n");
		s.append("\t\t<saveTyp>" + this.msaveTyp + "</saveTyp>\n");
		s.append("\t\t<onlyOneTileOnOnePosition>" + this.monlyOneTileOnOnePosition + "</onlyOneTileOnOnePosition>\n");
		s.append("\t\t<ISOBlockWrap>" + this.mISOBlockWrap + "</ISOBlockWrap>\n");
		s.append("\t\t<SpriteFilenames>\n");

		for (int i = 0; i < this.mSpriteFilename.size(); i++) {
			s.append("\t\t\t<SpriteFilename>" + UtilityString.toXML(this.mSpriteFilename.elementAt(i)) + "</SpriteFilename>\n");
		}

		s.append("\t\t</SpriteFilenames>\n");
		s.append("\t\t<SpriteNames>\n");

		for (int i = 0; i < this.mSpriteName.size(); i++) {
			s.append("\t\t\t<SpriteName>" + UtilityString.toXML(this.mSpriteName.elementAt(i)) + "</SpriteName>\n");
		}

		s.append("\t\t</SpriteNames>\n");
		s.append("\t\t<SpriteStartXs>\n");

		for (int i = 0; i < this.mSpriteStartX.size(); i++) {
			s.append("\t\t\t<SpriteStartX>" + this.mSpriteStartX.elementAt(i) + "</SpriteStartX>\n");
		}

		s.append("\t\t</SpriteStartXs>\n");
		s.append("\t\t<SpriteStartYs>\n");

		for (int i = 0; i < this.mSpriteStartY.size(); i++) {
			s.append("\t\t\t<SpriteStartY>" + this.mSpriteStartY.elementAt(i) + "</SpriteStartY>\n");
		}

		s.append("\t\t</SpriteStartYs>\n");
		s.append("\t\t<SpriteStartActions>\n");

		for (int i = 0; i < this.mSpriteStartAction.size(); i++) {
			s.append("\t\t\t<SpriteStartAction>" + UtilityString.toXML(this.mSpriteStartAction.elementAt(i)) + "</SpriteStartAction>\n");
		}

		s.append("\t\t</SpriteStartActions>\n");
		s.append("\t\t<SpriteStartDirections>\n");

		for (int i = 0; i < this.mSpriteStartDirection.size(); i++) {
			s.append("\t\t\t<SpriteStartDirection>" + UtilityString.toXML(this.mSpriteStartDirection.elementAt(i)) + "</SpriteStartDirection>\n");
		}

		s.append("\t\t</SpriteStartDirections>\n");
		s.append("\t\t<SpriteCoordinators>\n");

		for (int i = 0; i < this.mSpriteCoordinator.size(); i++) {
			s.append("\t\t\t<SpriteCoordinator>" + UtilityString.toXML(this.mSpriteCoordinator.elementAt(i)) + "</SpriteCoordinator>\n");
		}

		s.append("\t\t</SpriteCoordinators>\n");
		s.append("\t\t<FogFileName>" + UtilityString.toXML(this.mFogFileName) + "</FogFileName>\n");
		s.append("\t\t<FogName>" + UtilityString.toXML(this.mFogName) + "</FogName>\n");

		// The tag names written above form the file format that getHashMapFromXML reads back, so
		// renaming any of them changes what older files and the reader expect.
		s.append("\t</LayerData>\n");

		return s.toString();
	}
	
	@Override
	public String toString() {
		// Returns only the layer name, so Swing lists or combo boxes that render items with
		// toString show the name; it returns null if setName(null) was called.
		return this.mName;
	}
	
	/**
	 * One handler instance is created with the class and shared by every getHashMapFromXML call,
	 * so each parse reuses the same object rather than a fresh one.
	 */
	private static LayerDataXMLHandler XMLHANDLER = new LayerDataXMLHandler();
	public static LayerDataXMLHandler getXMLParseHandler( ) {
		return XMLHANDLER;
	}

	/**
	 * Diese Methode schreibt die LayerData-Daten in eine Datei.
	 * saveTyp 1 schreibt die Daten serialisiert statt als XML.
	 */
	public static boolean saveCollectionAsXML (String filename, Collection<LayerData> col, int saveTyp) {

		// saveTyp 1 selects Java serialization; any other value, including 0, writes XML.
		if (saveTyp == 1) {
			// Copies the collection into a Vector so the stream always holds a Vector<LayerData>,
			// whatever Collection class the caller passed; the order follows the collection's
			// iterator.
			Vector<LayerData> vData = new Vector<LayerData>();
			Iterator<LayerData> iter = col.iterator();
			while(iter.hasNext()) {
				LayerData item = iter.next();
				vData.addElement(item);
			}
			// The .ser path is derived from Global.mBaseDir plus filename by asking
			// UtilityString.replace to swap Data.xml for Data.ser, so callers pass the XML file
			// name in both modes.
			String serName = UtilityString.replace(Global.mBaseDir + filename, "Data.xml", "Data.ser");

			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(serName);
				// writeObject stores the Vector and every LayerData in it as one object graph; an
				// IOException here or while opening the file prints a stack trace and returns
				// false.
				ObjectOutputStream objectOutput = new ObjectOutputStream(outputStream);
				objectOutput.writeObject(vData);
				objectOutput.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			} finally {
				// Closes the file stream again even after a failure; exceptions from this close
				// are printed and swallowed so they do not replace the return value.
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;

		} else {
		
			try {
				// Creates or truncates the file and writes UTF-8; a missing directory or an
				// unknown charset surfaces as an IOException subtype and returns false.
				PrintWriter pw = new PrintWriter(Global.mBaseDir + filename, "UTF-8");
				pw.print( "<?xml version=\"1.0\"?>\n");
				// All layers share one AllLayerData root, so an empty collection still yields the
				// XML declaration and an empty root element.
				pw.print( "<AllLayerData>\n" );
	
				Iterator<LayerData> iter = col.iterator();
				while(iter.hasNext()) {
					LayerData item = iter.next();
					// Layers appear in the file in the order col's iterator yields them.
					pw.print( item.exportXML() );
				}
				pw.print( "</AllLayerData>\n" );
				pw.close();
				// PrintWriter keeps its error flag after close, so a failed write returns false.
				return !pw.checkError();
			} catch (IOException e) {
				// Only the exception's text is printed on this path, unlike the serialized branch,
				// which prints the full stack trace.
				System.err.println(e.toString());
				return false;
			}
		}
	}
	
	/**
	 * Parses the XML file at Global.mBaseDir plus filename and returns the map the shared handler
	 * built; on any error, such as a missing file or malformed XML, it shows a dialog and returns
	 * an empty map instead of throwing.
	 */
	public static HashMap<String, LayerData> getHashMapFromXML(String filename) {
		
		HashMap<String, LayerData> filters = new HashMap<String, LayerData>();
		
		try {
			// setFeature throws if the parser does not support a feature; that lands in the
			// Throwable catch below, and the method then returns an empty map.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// keine externen Entities auflösen
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
	
			LayerDataXMLHandler h = getXMLParseHandler();
			saxParser.parse(Global.mBaseDir + filename, h);
	
			// The result comes from the handler, not from the parse call, so it must be read after
			// parse returns and before another parse on the shared handler runs.
			filters = h.getLastHashMap();

		} catch (Throwable err) {
			// Catching Throwable means even runtime errors from the handler end in a stack trace
			// plus a modal message dialog with no parent window, and the caller gets the empty map
			// created at the start of the method.
			err.printStackTrace();
            JOptionPane.showMessageDialog (null, err.toString(), "LayerData Load Error...", JOptionPane.INFORMATION_MESSAGE );
		}
		return filters;
	}
	
}
