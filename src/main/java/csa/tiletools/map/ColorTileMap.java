/*
 * Holds one named record of integer colors, tile file strings and tile name strings, and saves or
 * loads whole sets of these records as XML under Global.mBaseDir. saveCollectionAsXML wraps each
 * record's exportXML fragment in one AllColorTileMap root element. getHashMapFromXML feeds the
 * file to the shared ColorTileMapXMLHandler, which rebuilds the records keyed by name.
 */
package csa.tiletools.map;

import csa.Global;
import csa.util.UtilityString;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ColorTileMap {

	// Inventory
	protected String mClass = "";
	public String mName = "";
	protected Vector<Integer> mColor = new Vector<Integer>();
	protected Vector<BufferedImage> mImages = new Vector<BufferedImage>();
	protected Vector<String> mTileFile = new Vector<String>();
	protected Vector<String> mTileName = new Vector<String>();

	// get / set
	public String getName () { return mName; }
	public void setName(String n) { mName = n; }

	public String getCClass () { return mClass; }
	public void setCClass(String c) { mClass = c; }

	/**
	 * Getters hand out the stored Vector itself and setters keep the passed reference, so changes
	 * made through either side alter this object.
	 */
	public Vector<Integer> getColor() { return mColor; };
	public void setColor(Vector<Integer> Color) { mColor = Color; }

	public Vector<String> getTileFile() { return mTileFile; };
	public void setTileFile(Vector<String> TileFile) { mTileFile = TileFile; }

	public Vector<String> getTileName() { return mTileName; };
	public void setTileName(Vector<String> TileName) { mTileName = TileName; }

	// class functions xml etc
	private String exportXML() {
		// Strings go through UtilityString.toXML while colors are written as plain decimal
		// numbers; each Vector becomes a container with one child per element in index order, e.g.
		// colors [5, 7] give two Color lines, and an empty Vector still yields its empty
		// container.
		String s = new String();
		s += "\t<ColorTileMap>\n";
		s += "\t\t<Class>"+UtilityString.toXML(mClass)+"</Class>\n";
		s += "\t\t<Name>"+UtilityString.toXML(mName)+"</Name>\n";
		s += "\t\t<Colors>\n";
		for (int i=0; i<mColor.size();i++) { s += "\t\t\t<Color>"+mColor.elementAt(i) +"</Color>\n"; }
		s += "\t\t</Colors>\n";
		s += "\t\t<TileFiles>\n";
		for (int i=0; i<mTileFile.size();i++) { s += "\t\t\t<TileFile>"+UtilityString.toXML(mTileFile.elementAt(i)) +"</TileFile>\n"; }
		s += "\t\t</TileFiles>\n";
		s += "\t\t<TileNames>\n";
		for (int i=0; i<mTileName.size();i++) { s += "\t\t\t<TileName>"+UtilityString.toXML(mTileName.elementAt(i)) +"</TileName>\n"; }
		s += "\t\t</TileNames>\n";
		s += "\t</ColorTileMap>\n";
		return s;
	}

	@Override
	public String toString () {
		return mName;
	}

	/**
	 * One handler instance serves every load, but its startDocument makes a new map for each
	 * parse, so a map returned earlier is not overwritten by the next load.
	 */
	private static ColorTileMapXMLHandler XMLHANDLER = new ColorTileMapXMLHandler();

	public static ColorTileMapXMLHandler getXMLParseHandler() {
		return XMLHANDLER;
	}

	public static boolean saveCollectionAsXML(String filename, Collection<ColorTileMap> col) {
		try {
			// The path is mBaseDir and filename joined with no separator added; failing to open
			// the file or to use UTF-8 raises an IOException, which gives the false result.
			PrintWriter pw = new PrintWriter(Global.mBaseDir+filename, "UTF-8");

			pw.print("<?xml version=\"1.0\"?>\n");
			pw.print("<AllColorTileMap>\n");
			
			Iterator<ColorTileMap> iter = col.iterator();
			while (iter.hasNext()) {
				ColorTileMap item = iter.next();
				pw.print(item.exportXML());
			}
	
			pw.print("</AllColorTileMap>\n");

			pw.close();
		} catch(IOException e) {
			System.err.println(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * On any failure the error is printed, a dialog is shown and the initial empty map is
	 * returned, because the assignment from the handler is skipped; records sharing a name
	 * collapse to the last one parsed.
	 */
	public static HashMap<String, ColorTileMap> getHashMapFromXML(String filename) {
		HashMap<String, ColorTileMap> filters = new HashMap<String, ColorTileMap>();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();			
			ColorTileMapXMLHandler h = ColorTileMap.getXMLParseHandler(); 
			saxParser.parse(Global.mBaseDir+filename, h);
			filters = h.getLastHashMap();
		} catch (Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(),"ColorTileMap Load Error...", JOptionPane.INFORMATION_MESSAGE);
		}
		return filters;
	}
}
