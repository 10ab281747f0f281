/*
 * SAX handler that turns an AllParticleEngineData document into a map from record name to
 * ParticleEngineData. A ParticleEngineData start tag begins a new record and clears the text
 * buffers. characters appends text to the field matching the current element name, compared
 * without regard to case. A closing Emitters tag pushes one accumulated emitter name. The closing
 * ParticleEngineData tag converts the numeric text, stores the record and clears it. The current
 * element is reset on every end tag, so whitespace between tags is ignored.
 */
package csa.tiletools.particle;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParticleEngineDataXMLHandler extends DefaultHandler
{
  /**
   * Replaced at each startDocument, so getLastHashMap gives the result of the most recent parse.
   */
  private HashMap<String,ParticleEngineData> mParticleEngineData;                
  private ParticleEngineData       mCurrentData = null;
  private String                  mCurrentElement = null;
  private String                  mEmitters     = "";
  private Vector<String>            mEmitterss    = null;
  /**
   * The numbers are kept as text until the record closes, because one element's text may arrive
   * over several characters calls.
   */
  private String                  mWidth          = "";
  private String                  mHeight         = "";
  private String                  mTickResolution = "";

  public HashMap<String,ParticleEngineData> getLastHashMap()
    {
    return(mParticleEngineData);
    }
    
  public void startDocument() throws SAXException
    {
    // This placeholder record takes any text that appears before the first ParticleEngineData
    // start tag. It is discarded when that tag starts a new record.
    mCurrentData = new ParticleEngineData();
    mParticleEngineData = new HashMap<String,ParticleEngineData>(); 
    }

  public void endDocument() throws SAXException
    {
    }

  public void startElement(String uri, String localName,
                           String qName, Attributes attributes)
                           throws SAXException
    {
    mCurrentElement = qName;
    if (qName.equalsIgnoreCase("ParticleEngineData"))
      {
      mCurrentData  = new ParticleEngineData();
      mEmitters     = "";
      mEmitterss    = new Vector<String>();
      mWidth          = "";
      mHeight         = "";
      mTickResolution = "";
      }
    }

  public void characters(char ch[], int start, int length)
    {
    // Text is appended, not assigned, because SAX may split it: "Sm" then "oke" gives "Smoke".
    String s = new String(ch, start, length);
    if (mCurrentElement==null) return;
    if (mCurrentElement.equalsIgnoreCase("Class")) mCurrentData.mClass += s;
    if (mCurrentElement.equalsIgnoreCase("Name")) mCurrentData.mName += s;
    // Only the inner Emitters element matches here, since the Emitterss container name differs in
    // length.
    if (mCurrentElement.equalsIgnoreCase("Emitters")) mEmitters += s;
    if (mCurrentElement.equalsIgnoreCase("Width")) mWidth += s;
    if (mCurrentElement.equalsIgnoreCase("Height")) mHeight += s;
    if (mCurrentElement.equalsIgnoreCase("TickResolution")) mTickResolution += s;
    }

  public void endElement(String uri, String localName, String qName)
                         throws SAXException
    {
    if ("Emitters".equalsIgnoreCase(qName))
      {
      // Each closing Emitters tag adds one entry in document order. An empty element adds an empty
      // string.
      mEmitterss.addElement(mEmitters);
      mEmitters = "";
      }
    if ("ParticleEngineData".equalsIgnoreCase(qName))
      {
      if (mCurrentData != null)
        {
        mEmitters = "";
        mCurrentData.mEmitters = mEmitterss;
        // Empty or non-numeric text throws inside parseInt and is ignored, so the field keeps 0
        // from construction. For example, <Width></Width> leaves width at 0.
        try { mCurrentData.mWidth = Integer.parseInt(mWidth); } catch (Throwable e) {}
        mWidth = "";
        try { mCurrentData.mHeight = Integer.parseInt(mHeight); } catch (Throwable e) {}
        mHeight = "";
        try { mCurrentData.mTickResolution = Integer.parseInt(mTickResolution); } catch (Throwable e) {}
        mTickResolution = "";
        // A later record with the same name replaces the earlier one. Setting the record to null
        // afterward means a repeated closing tag adds nothing.
        mParticleEngineData.put(mCurrentData.mName,mCurrentData);
        mCurrentData = null;
        }
      }
    mCurrentElement = null;
    }
  }
