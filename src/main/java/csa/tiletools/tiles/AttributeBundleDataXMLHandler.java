/*
 * SAX handler that rebuilds AttributeBundleData objects from the XML that
 * AttributeBundleData.saveCollectionAsXML writes. startElement records the current element name,
 * and at each AttributeBundleData element it starts a new bundle and new lists. characters appends
 * text to the bundle field or the pending string that name selects. endElement moves each finished
 * pending string into its list, and at the bundle's end tag it attaches the three lists and stores
 * the bundle under its name. getLastHashMap returns the map of the most recent parse, because
 * startDocument replaces the map each time.
 */
package csa.tiletools.tiles;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AttributeBundleDataXMLHandler extends DefaultHandler {

	private HashMap<String,AttributeBundleData>mAttributeBundleData;
	private AttributeBundleData mCurrentData = null;
	private String mCurrentElement = null;

	private String mAtrributeName = "";
	private Vector <String> mAtrributeNames = null;

	private String mAttributeType = "";
	private Vector <String> mAttributeTypes = null;

	private String mAttributeValue = "";
	private Vector <String> mAttributeValues = null;

	public AttributeBundleDataXMLHandler(){
	}

	public HashMap<String,AttributeBundleData> getLastHashMap(){
		return mAttributeBundleData;
	}

	public void startDocument() throws SAXException {
		mCurrentData = new AttributeBundleData();
		mAttributeBundleData = new HashMap<String,AttributeBundleData>();
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		mCurrentElement = qName;
		
		if (qName.equalsIgnoreCase("AttributeBundleData")){
			mCurrentData = new AttributeBundleData();

			mAtrributeName = "";
			mAtrributeNames = new Vector <String>();

			mAttributeType = "";
			mAttributeTypes = new Vector <String>();

			mAttributeValue = "";
			mAttributeValues = new Vector <String>();
		}

	}
	
	/**
	 * One element's text can arrive over several calls, so pieces are appended. Every end tag
	 * clears mCurrentElement, so text between elements is dropped, either here or because no name
	 * matches.
	 */
	public void characters(char[] ch, int start, int length) {
		String s = new String(ch, start, length);
		if (mCurrentElement == null){
			return;
		}
		if (mCurrentElement.equalsIgnoreCase("Class")){
			mCurrentData.mClass = mCurrentData.mClass+s;
		}
		if (mCurrentElement.equalsIgnoreCase("Name")){
			mCurrentData.mName = mCurrentData.mName+s;
		}
		if (mCurrentElement.equalsIgnoreCase("ATTRIBUTNAME")){
			mAtrributeName = mAtrributeName + s;
		}
		if (mCurrentElement.equalsIgnoreCase("ATTRIBUTETYPE")){
			mAttributeType = mAttributeType + s;
		}
		if (mCurrentElement.equalsIgnoreCase("ATTRIBUTEVALUE")){
			mAttributeValue = mAttributeValue + s;
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("ATTRIBUTNAME".equalsIgnoreCase(qName)){
			mAtrributeNames.addElement(mAtrributeName);
			mAtrributeName = "";
		}
		if ("ATTRIBUTETYPE".equalsIgnoreCase(qName)){
			mAttributeTypes.addElement(mAttributeType);
			mAttributeType = "";
		}
		if ("ATTRIBUTEVALUE".equalsIgnoreCase(qName)){
			mAttributeValues.addElement(mAttributeValue);
			mAttributeValue = "";
		}
		if (("AttributeBundleData".equalsIgnoreCase(qName))&&(mCurrentData != null)){
			mAtrributeName = "";
			mCurrentData.mAtrributeName = mAtrributeNames;

			mAttributeType = "";
			mCurrentData.mAttributeType = mAttributeTypes;

			mAttributeValue = "";
			mCurrentData.mAttributeValue = mAttributeValues;

			// A later bundle with the same name replaces the earlier one in the map.
			mAttributeBundleData.put(mCurrentData.mName, mCurrentData);
			mCurrentData = null;
		}
		mCurrentElement = null;
	}
	
}
