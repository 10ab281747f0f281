/*
 * Holds a named bundle of attributes (a class, a name and three string lists of attribute names,
 * types and values) and moves collections of bundles to and from an XML file under
 * Global.mBaseDir. saveCollectionAsXML wraps each bundle's exportXML fragment in one root element.
 * getHashMapFromXML parses the file with the one shared AttributeBundleDataXMLHandler and returns
 * the map it built, keyed by bundle name. The element names written here must match those the
 * handler looks for, ignoring case, or loading drops the data.
 */
package csa.tiletools.tiles;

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

public class AttributeBundleData {

	public String mClass = "";
	public String mName = "";
	/**
	 * Each of the three lists is written and parsed on its own, so nothing here makes their
	 * lengths match.
	 */
	public Vector <String> mAtrributeName = new Vector<String>();
	public Vector <String> mAttributeType = new Vector<String>();
	public Vector <String> mAttributeValue = new Vector<String>();
	
	public AttributeBundleData(){
		
	}
	
	
	public Vector<String> getAtrributeName() {
		return mAtrributeName;
	}


	public void setAtrributeName(Vector<String> atrributeName) {
		// The caller's vector is stored itself, so later changes the caller makes to it show up in
		// this bundle.
		mAtrributeName = atrributeName;
	}


	public Vector<String> getAttributeType() {
		return mAttributeType;
	}


	public void setAttributeType(Vector<String> attributeType) {
		mAttributeType = attributeType;
	}


	public Vector<String> getAttributeValue() {
		return mAttributeValue;
	}


	public void setAttributeValue(Vector<String> attributeValue) {
		mAttributeValue = attributeValue;
	}


	/**
	 * Every text value goes through UtilityString.toXML. For example, a bundle with two names and
	 * no types gives two ATTRIBUTNAME elements and an empty ATTRIBUTETYPEs pair.
	 */
	private String exportXML() {
		String s = new String();

		s += "\t<AttributeBundleData>\n";
			s += "\t\t<Class>" + UtilityString.toXML(mClass) + "</Class>\n";
			s += "\t\t<Name>" + UtilityString.toXML(mName) + "</Name>\n";
			s += "\t\t<ATTRIBUTNAMEs>\n";
			for (int i = 0; i < mAtrributeName.size(); i++){
				s += "\t\t\t<ATTRIBUTNAME>" + UtilityString.toXML(mAtrributeName.elementAt(i)) + "</ATTRIBUTNAME>\n";
			}
			s += "\t\t</ATTRIBUTNAMEs>\n";

			s += "\t\t<ATTRIBUTETYPEs>\n";
			for (int i = 0; i < mAttributeType.size(); i++){
				s += "\t\t\t<ATTRIBUTETYPE>" + UtilityString.toXML(mAttributeType.elementAt(i)) + "</ATTRIBUTETYPE>\n";
			}
			s += "\t\t</ATTRIBUTETYPEs>\n";

			s += "\t\t<ATTRIBUTEVALUEs>\n";
			for (int i = 0; i < mAttributeValue.size(); i++){
				s += "\t\t\t<ATTRIBUTEVALUE>" + UtilityString.toXML(mAttributeValue.elementAt(i)) + "</ATTRIBUTEVALUE>\n";
			}
			s += "\t\t</ATTRIBUTEVALUEs>\n";
		s += "\t</AttributeBundleData>\n";
		
		return s;
	}


	/**
	 * Only the name is returned, which is also the key getHashMapFromXML stores the bundle under.
	 */
	public String toString(){
		return mName;
	}


	
	/**
	 * Every load shares this one handler. It makes a new map in startDocument, so a map returned
	 * by an earlier load is not changed by a later parse.
	 */
	static private AttributeBundleDataXMLHandler XMLHANDLER = new AttributeBundleDataXMLHandler();
	
	public static AttributeBundleDataXMLHandler getXMLParseHandler(){
		return XMLHANDLER;
	}

	/**
	 * Writes all bundles under one root element in UTF-8, to a path relative to Global.mBaseDir.
	 * Returns false on an I/O error, also one in a write, which PrintWriter only records.
	 */
	public static boolean saveCollectionAsXML(String filename,Collection<AttributeBundleData> col){

		try {
			/*
			 * UTF-8 Support!
			 */
			PrintWriter pw = new PrintWriter(Global.mBaseDir+filename, "UTF-8");
			pw.print("<?xml version=\"1.0\"?>\n");
			pw.print("<AllAttributeBundleData>\n");
			
			Iterator<AttributeBundleData> iter = col.iterator();
			while (iter.hasNext()){
				AttributeBundleData item = iter.next();
				pw.print(item.exportXML());
			}
			
			pw.print("</AllAttributeBundleData>\n");
			pw.close();
			return !pw.checkError();
		}catch (IOException e){
			System.err.println(e.toString());
			return false;
		}

	}

	/**
	 * If any step fails, the empty map made here is returned, after the stack trace is printed and
	 * a dialog shows the error. A repeated bundle name keeps only the last bundle.
	 */
	static public HashMap<String,AttributeBundleData> getHashMapFromXML(String filename){
		HashMap<String,AttributeBundleData>filters = new HashMap<String,AttributeBundleData>();
		
		try {
			// Use the default (non-validating) parser
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Parse the input
			SAXParser saxParser = factory.newSAXParser();
			AttributeBundleDataXMLHandler h = getXMLParseHandler();
			saxParser.parse(Global.mBaseDir+filename, h);
			filters = h.getLastHashMap();
		}catch(Throwable e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(), "AttributeBundleData Load Error...", JOptionPane.INFORMATION_MESSAGE);
		}
		return filters;
	}
	
}
