/*
 * Holds one particle-engine record (class name, name, emitter names, width, height, tick
 * resolution) and moves collections of such records to and from XML files under Global.mBaseDir.
 * saveCollectionAsXML wraps each record's exportXML block in an AllParticleEngineData root
 * element. getHashMapFromXML runs a SAX parse with the one static ParticleEngineDataXMLHandler,
 * then takes the name-keyed map that handler built. The handler fills the protected fields
 * directly, which it can do because it is in the same package.
 */
package csa.tiletools.particle;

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

public class ParticleEngineData
{
  protected String        mClass         = "";
  public    String        mName          = "";
  /**
   * getEmitters returns this vector itself, so changes made by a caller alter the record.
   * setEmitters stores the given vector as is.
   */
  protected Vector<String> mEmitters      = new Vector<String>();
  protected int           mWidth         = 0;
  protected int           mHeight        = 0;
  protected int           mTickResolution = 0;

  public	String getName()
    {
    return(mName);
    }

  public	void setName(String n)
    {
    mName = n;
    }

  public	String getCClass()
    {
    return(mClass);
    }

  public	void setCClass(String c)
    {
    mClass = c;
    }

  public	Vector<String> getEmitters()
    {
    return(mEmitters);
    }

  public	void setEmitters(Vector<String> Emitters)
    {
    mEmitters = Emitters;
    }

  public	int getWidth()
    {
    return(mWidth);
    }

  public	void setWidth(int Width)
    {
    mWidth = Width;
    }

  public	int getHeight()
    {
    return(mHeight);
    }

  public	void setHeight(int Height)
    {
    mHeight = Height;
    }

  public	int getTickResolution()
    {
    return(mTickResolution);
    }

  public	void setTickResolution(int TickResolution)
    {
    mTickResolution = TickResolution;
    }

  /**
   * Writes the tab-indented block the handler reads back. Each emitter name gets its own Emitters
   * element inside an Emitterss container, so a record with emitters "a" and "b" yields two
   * Emitters lines. Text fields pass through UtilityString.toXML, and the numbers are written in
   * decimal.
   */
  private String exportXML()
    {
    StringBuffer s = new StringBuffer();
    s.append("\t<ParticleEngineData>\n");
    s.append("\t\t<Class>"+UtilityString.toXML(mClass)+"</Class>\n");
    s.append("\t\t<Name>"+UtilityString.toXML(mName)+"</Name>\n");
    s.append("\t\t<Emitterss>\n");
    for (int i=0;i<mEmitters.size();i++)
      {
      s.append("\t\t\t<Emitters>"+UtilityString.toXML(mEmitters.elementAt(i))+"</Emitters>\n");
      }
    s.append("\t\t</Emitterss>\n");
    s.append("\t\t<Width>"+mWidth+"</Width>\n");
    s.append("\t\t<Height>"+mHeight+"</Height>\n");
    s.append("\t\t<TickResolution>"+mTickResolution+"</TickResolution>\n");
    s.append("\t</ParticleEngineData>\n");
    return s.toString();
    }

  @Override
  public String toString()
    {
    // Returns only the name, so any list or combo box showing these records shows names.
    return(mName);
    }



  /**
   * One handler instance is used for every load. Each parse replaces its last map.
   */
  private static ParticleEngineDataXMLHandler XMLHANDLER = new ParticleEngineDataXMLHandler();
  
  public static ParticleEngineDataXMLHandler getXMLParseHandler()
    {
    return(XMLHANDLER);
    }
    
  /**
   * The filename is appended straight to Global.mBaseDir with no separator added. Returns false on
   * an IOException or a failed write. An empty collection writes an empty root element.
   */
  public static boolean saveCollectionAsXML(String filename,Collection<ParticleEngineData> col)
    {
    try
      {
      // A missing directory or an unknown charset name raises FileNotFoundException or
      // UnsupportedEncodingException. Both are IOExceptions and are handled by the catch below.
      PrintWriter pw = new PrintWriter(Global.mBaseDir+filename,"UTF-8");
      pw.print("<?xml version=\"1.0\"?>\n");
      pw.print("<AllParticleEngineData>\n");
      
      Iterator<ParticleEngineData> iter = col.iterator();
      while(iter.hasNext())
        {
        ParticleEngineData item = iter.next();
        pw.print(item.exportXML());
        }
      
      pw.print("</AllParticleEngineData>\n");
      pw.close();
      // PrintWriter does not throw on write failures. The error flag read here is the only sign
      // that a write failed.
      return(!pw.checkError());
      }
    catch (IOException e)
      {
      System.err.println(e.toString());
      return(false);
      }
    }
    
  /**
   * Returns the map built by the handler. If anything is thrown, the initial empty map is returned
   * instead, because the assignment from the handler comes after the parse. The error is also
   * printed and shown in a dialog.
   */
  public static HashMap<String,ParticleEngineData> getHashMapFromXML(String filename)
    {
    HashMap<String,ParticleEngineData> filters = new HashMap<String,ParticleEngineData>();  
    
    try 
      {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser saxParser = factory.newSAXParser();
  
      ParticleEngineDataXMLHandler h = ParticleEngineData.getXMLParseHandler();
      saxParser.parse(Global.mBaseDir+filename, h);
      // Records are keyed by name, so when two share a name only the later one survives.
      filters = h.getLastHashMap();
      }
    catch (Throwable e)
      {
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, e.toString(), "ParticleEngineData Load Error...", JOptionPane.INFORMATION_MESSAGE);
      }
    
    return(filters);
    }
    
  
}
