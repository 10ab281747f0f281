/*
 * Holds one map's settings as plain fields with getters and setters, and writes collections of
 * them as XML under an AllMapData root. saveCollectionAsXML writes each item's exportXML block to
 * a UTF-8 file under Global.mBaseDir. getHashMapFromXML reads such a file back with a SAX parser
 * and the one shared MapDataXMLHandler, returning the handler's map. Load failures are shown in a
 * dialog and give an empty map; save failures give false.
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

public class MapData
{
	// --- stored data ---
	// 0: Class
	// 1: Name
	// 0: LayerDatas
	// 0: sizeX
	// 0: sizeY
	// 0: sizeByTiles
	// 0: wrapHorizontal
	// 0: wrapVertical
	// 0: AllowTileOverlap
	// 0: sizePerLayer
	// 0: GridSettings
	// 0: LayerSaveTyp

	// --- data section ---
	protected String mClass = "";
	public String mName = "";
	/**
	 * Strings written one per LayerData element inside LayerDatas by exportXML.
	 */
	protected Vector<String> mLayerData = new Vector<String>();
	protected int mSizeX = 0;
	protected int mSizeY = 0;
	protected boolean mSizeByTiles = false;
	protected boolean mWrapHorizontal = false;
	protected boolean mWrapVertical = false;
	protected boolean mAllowTileOverlap = false;
	protected boolean msizePerLayer = false;
	protected String mGridSettings = "";
	protected int mLayerSaveTyp = 0;

	// -----------------
	// --- Operators ---
	// -----------------

	public String getName()
	{
		return mName;
	}

	public void setName(String n)
	{
		mName = n;
	}

	public String getCClass()
	{
		return mClass;
	}

	public void setCClass(String c)
	{
		mClass = c;
	}

	public Vector<String> getLayerData()
	{
		// Returns the stored vector itself, so changes by the caller show up here.
		return mLayerData;
	}

	public void setLayerData(Vector<String> LayerData)
	{
		// Keeps the caller's vector, not a copy.
		mLayerData = LayerData;
	}

	public int getSizeX()
	{
		return mSizeX;
	}

	public void setSizeX(int SizeX)
	{
		mSizeX = SizeX;
	}

	public int getSizeY()
	{
		return mSizeY;
	}

	public void setSizeY(int SizeY)
	{
		mSizeY = SizeY;
	}

	public boolean getSizeByTiles()
	{
		return mSizeByTiles;
	}

	public void setSizeByTiles(boolean SizeByTiles)
	{
		mSizeByTiles = SizeByTiles;
	}

	public boolean getWrapHorizontal()
	{
		return mWrapHorizontal;
	}

	public void setWrapHorizontal(boolean WrapHorizontal)
	{
		mWrapHorizontal = WrapHorizontal;
	}

	public boolean getWrapVertical()
	{
		return mWrapVertical;
	}

	public void setWrapVertical(boolean WrapVertical)
	{
		mWrapVertical = WrapVertical;
	}

	public boolean getAllowTileOverlap()
	{
		return mAllowTileOverlap;
	}

	public void setAllowTileOverlap(boolean AllowTileOverlap)
	{
		mAllowTileOverlap = AllowTileOverlap;
	}

	public boolean getsizePerLayer()
	{
		return msizePerLayer;
	}

	public void setsizePerLayer(boolean sizePerLayer)
	{
		msizePerLayer = sizePerLayer;
	}

	public String getGridSettings()
	{
		return mGridSettings;
	}

	public void setGridSettings(String GridSettings)
	{
		mGridSettings = GridSettings;
	}

	public int getLayerSaveTyp()
	{
		return mLayerSaveTyp;
	}

	public void setLayerSaveTyp(int LayerSaveTyp)
	{
		mLayerSaveTyp = LayerSaveTyp;
	}

	// -----------------
	// --- general XML functions ---
	// -----------------

	// Generates the XML for one instance
	private String exportXML()
	{
		StringBuffer s = new StringBuffer();

		s.append("\t<MapData>\n");
		// String fields pass through UtilityString.toXML before going between the tags.
		s.append("\t\t<Class>" + UtilityString.toXML(mClass) + "</Class>\n");
		s.append("\t\t<Name>" + UtilityString.toXML(mName) + "</Name>\n");
		s.append("\t\t<LayerDatas>\n");
		// Entries are written in vector order; with no entries only the opening and closing
		// LayerDatas lines appear.
		for (int i = 0; i < mLayerData.size(); i++)
		{
			s.append("\t\t\t<LayerData>" + UtilityString.toXML(mLayerData.elementAt(i)) + "</LayerData>\n");
		}
		s.append("\t\t</LayerDatas>\n");
		// Ints and booleans are appended by string conversion, so mSizeX 40 gives
		// <sizeX>40</sizeX> and a false flag gives the text false.
		s.append("\t\t<sizeX>" + mSizeX + "</sizeX>\n");
		s.append("\t\t<sizeY>" + mSizeY + "</sizeY>\n");
		s.append("\t\t<sizeByTiles>" + mSizeByTiles + "</sizeByTiles>\n");
		s.append("\t\t<wrapHorizontal>" + mWrapHorizontal + "</wrapHorizontal>\n");
		s.append("\t\t<wrapVertical>" + mWrapVertical + "</wrapVertical>\n");
		s.append("\t\t<AllowTileOverlap>" + mAllowTileOverlap + "</AllowTileOverlap>\n");
		s.append("\t\t<sizePerLayer>" + msizePerLayer + "</sizePerLayer>\n");
		s.append("\t\t<GridSettings>" + UtilityString.toXML(mGridSettings) + "</GridSettings>\n");
		s.append("\t\t<LayerSaveTyp>" + mLayerSaveTyp + "</LayerSaveTyp>\n");
		s.append("\t</MapData>\n");

		return s.toString();
	}

	@Override
	public String toString()
	{
		// Returns only the name, so two maps with the same name print alike, and a null name gives
		// null.
		return mName;
	}

	// -------------------
	// --- 1 XML static feature for load this datatyp and save this datatyp ---
	// -------------------

	// Shared SAX handler used for reading from XML
	private static MapDataXMLHandler XMLHANDLER = new MapDataXMLHandler();

	// get the SAX parser handler
	public static MapDataXMLHandler getXMLParseHandler()
	{
		// Every caller gets the same instance, created once when the class loads.
		return XMLHANDLER;
	}

	// Static method to generate the XML from a type of this class
	public static boolean saveCollectionAsXML(String filename, Collection<MapData> col)
	{
		try
		{
			// The path is mBaseDir and filename joined with nothing added between them; this
			// constructor creates the file or truncates an existing one.
			PrintWriter pw = new PrintWriter(Global.mBaseDir + filename, "UTF-8");
			// The declaration names no encoding, so readers take the XML default of UTF-8, which
			// matches the writer's charset.
			pw.print("<?xml version=\"1.0\"?>\n");
			pw.print("<AllMapData>\n");
			// Items are written in the collection's iteration order; an empty collection gives a
			// root element with no children.
			Iterator<MapData> iter = col.iterator();
			while (iter.hasNext())
			{
				MapData item = iter.next();
				pw.print(item.exportXML());
			}
			pw.print("</AllMapData>\n");
			pw.close();
			// PrintWriter records later write errors instead of throwing; its flag outlasts close.
			if (pw.checkError()) return false;
		}
		catch (IOException e)
		{
			System.err.println(e.toString());
			// Only a failure to open the file lands here.
			return false;
		}
		return true;
	}

	// get a hashmap from the SAX handler
	public static HashMap<String, MapData> getHashMapFromXML(String filename)
	{
		// Starts empty so that any failure below returns an empty map rather than null.
		HashMap<String, MapData> filters = new HashMap<String, MapData>();
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			MapDataXMLHandler h = getXMLParseHandler();
			// The String form of parse takes a URI, so the joined path is read as one.
			saxParser.parse(Global.mBaseDir + filename, h);
			// Reached only when parsing completes, so a parse that fails midway never replaces the
			// empty map.
			filters = h.getLastHashMap();
		}
		catch (Throwable th)
		{
			// Any Throwable, parse errors included, is printed and then shown in a modal dialog
			// with no parent window, so this call blocks until the dialog is closed.
			th.printStackTrace();
			JOptionPane.showMessageDialog(null, th.toString(), "MapData Load Error...",
					JOptionPane.INFORMATION_MESSAGE);
		}
		return filters;
	}
}
