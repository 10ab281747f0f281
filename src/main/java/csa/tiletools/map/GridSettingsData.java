/*
 * Holds one named grid setup, made of four integer lists (everyX, XOffset, everyY, YOffset), a
 * draw type, a grid color and flags for hot spot display and X and Y alternation, and saves or
 * loads sets of them as XML under Global.mBaseDir. Saving wraps each instance's exportXML fragment
 * in an AllGridSettingsData root. Loading parses the file with the single shared
 * GridSettingsDataXMLHandler and takes the map it returns, keyed by name.
 */
package csa.tiletools.map;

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

public class GridSettingsData {

	// Inventory
	protected String mClass = "";
	/**
	 * Key used when loaded sets are put in a map, and the text shown by toString.
	 */
	public String mName = "";
	protected Vector<Integer> meveryX = new Vector<Integer>();
	protected Vector<Integer> mXOffset = new Vector<Integer>();
	protected Vector<Integer> meveryY = new Vector<Integer>();
	protected Vector<Integer> mYOffset = new Vector<Integer>();
	protected int mDrawTyp = 0;
	protected boolean mSHowHotSpot = false;
	protected int mGridColor = 0;
	protected boolean mXAlternating = false;
	protected boolean mYAlternating = false;

	// get / set
	public String getName () { return mName; }
	public void setName(String n) { mName = n; }

	public String getCClass () { return mClass; }
	public void setCClass(String c) { mClass = c; }

	/**
	 * Like the other list accessors, these return and store the Vector itself rather than a copy,
	 * so callers and this object share it.
	 */
	public Vector<Integer> geteveryX() { return meveryX; };
	public void seteveryX(Vector<Integer> everyX) { meveryX = everyX; }

	public Vector<Integer> getXOffset() { return mXOffset; };
	public void setXOffset(Vector<Integer> XOffset) { mXOffset = XOffset; }

	public Vector<Integer> geteveryY() { return meveryY; };
	public void seteveryY(Vector<Integer> everyY) { meveryY = everyY; }

	public Vector<Integer> getYOffset() { return mYOffset; };
	public void setYOffset(Vector<Integer> YOffset) { mYOffset = YOffset; }

	public int getDrawTyp () { return mDrawTyp; }
	public void setDrawTyp(int DrawTyp) { mDrawTyp = DrawTyp; }

	public boolean getSHowHotSpot () { return mSHowHotSpot; }
	public void setSHowHotSpot(boolean SHowHotSpot) { mSHowHotSpot = SHowHotSpot; }

	public int getGridColor () { return mGridColor; }
	public void setGridColor(int GridColor) { mGridColor = GridColor; }

	public boolean getXAlternating () { return mXAlternating; }
	public void setXAlternating(boolean XAlternating) { mXAlternating = XAlternating; }

	public boolean getYAlternating () { return mYAlternating; }
	public void setYAlternating(boolean YAlternating) { mYAlternating = YAlternating; }

	// class functions xml etc
	private String exportXML() {
		// Each list becomes a plural container with one child per element, e.g. meveryX [16, 32]
		// gives an everyXs block holding two everyX lines; the scalar fields follow as single
		// elements.
		String s = new String();
		s += "\t<GridSettingsData>\n";
		s += "\t\t<Class>"+UtilityString.toXML(mClass)+"</Class>\n";
		s += "\t\t<Name>"+UtilityString.toXML(mName)+"</Name>\n";
		s += "\t\t<everyXs>\n";
		for (int i=0; i<meveryX.size();i++) { s += "\t\t\t<everyX>"+meveryX.elementAt(i) +"</everyX>\n"; }
		s += "\t\t</everyXs>\n";
		s += "\t\t<XOffsets>\n";
		for (int i=0; i<mXOffset.size();i++) { s += "\t\t\t<XOffset>"+mXOffset.elementAt(i) +"</XOffset>\n"; }
		s += "\t\t</XOffsets>\n";
		s += "\t\t<everyYs>\n";
		for (int i=0; i<meveryY.size();i++) { s += "\t\t\t<everyY>"+meveryY.elementAt(i) +"</everyY>\n"; }
		s += "\t\t</everyYs>\n";
		s += "\t\t<YOffsets>\n";
		for (int i=0; i<mYOffset.size();i++) { s += "\t\t\t<YOffset>"+mYOffset.elementAt(i) +"</YOffset>\n"; }
		s += "\t\t</YOffsets>\n";
		s += "\t\t<DrawTyp>"+mDrawTyp+"</DrawTyp>\n";
		// Booleans print as true or false and ints as decimal text, none of them passed through
		// UtilityString.toXML.
		s += "\t\t<SHowHotSpot>"+mSHowHotSpot+"</SHowHotSpot>\n";
		s += "\t\t<GridColor>"+mGridColor+"</GridColor>\n";
		s += "\t\t<XAlternating>"+mXAlternating+"</XAlternating>\n";
		s += "\t\t<YAlternating>"+mYAlternating+"</YAlternating>\n";
		s += "\t</GridSettingsData>\n";
		return s;
	}

	@Override
	public String toString () {
		return mName;
	}

	/**
	 * Created once when the class loads and handed to every call of getHashMapFromXML.
	 */
	private static GridSettingsDataXMLHandler XMLHANDLER = new GridSettingsDataXMLHandler();

	public static GridSettingsDataXMLHandler getXMLParseHandler() {
		return XMLHANDLER;
	}

	public static boolean saveCollectionAsXML(String filename, Collection<GridSettingsData> col) {
		try {
			// The filename is appended directly to mBaseDir; failure to open the file or to use
			// UTF-8 is an IOException and gives false.
			PrintWriter pw = new PrintWriter(Global.mBaseDir+filename, "UTF-8");

			// The single root element lets the concatenated fragments form one well-formed
			// document.
			pw.print("<?xml version=\"1.0\"?>\n");
			pw.print("<AllGridSettingsData>\n");
			
			Iterator<GridSettingsData> iter = col.iterator();
			while (iter.hasNext()) {
				GridSettingsData item = iter.next();
				pw.print(item.exportXML());
			}
	
			pw.print("</AllGridSettingsData>\n");

			pw.close();
		} catch(IOException e) {
			System.err.println(e.toString());
			return false;
		}
		return true;
	}

	public static HashMap<String, GridSettingsData> getHashMapFromXML(String filename) {
		HashMap<String, GridSettingsData> filters = new HashMap<String, GridSettingsData>();
		try {
			// Turning off both kinds of external entities stops the parser from pulling in content
			// that the file refers to outside itself.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();			
			GridSettingsDataXMLHandler h = GridSettingsData.getXMLParseHandler(); 
			saxParser.parse(Global.mBaseDir+filename, h);
			// Reached only if parsing finished; otherwise the initial empty map is returned after
			// the stack trace and a dialog showing the exception.
			filters = h.getLastHashMap();
		} catch (Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(),"GridSettingsData Load Error...", JOptionPane.INFORMATION_MESSAGE);
		}
		return filters;
	}
}
