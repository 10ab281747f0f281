/*
 * Holds the description of one tile as plain fields with getters and setters (size, type,
 * attribute lists, tile action, transition, variant, composite and isometric settings) and
 * converts tiles to and from XML. exportXML renders one instance as a TileData element.
 * saveCollectionAsXML wraps a collection of these under an AllTileData root and writes it below
 * Global.mBaseDir. getHashMapFromXML reads such a file back through one static TileDataXMLHandler
 * shared by every call and returns the map from its getLastHashMap. The Vector getters and setters
 * hand out and store the Vector references themselves, so a change made through either side shows
 * up in the tile.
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

public class TileData
{
  /**
   * Grouping key: TileDataPool collects the distinct values of this field and filters tiles on it,
   * ignoring case.
   */
  protected String mClass="";               
  /**
   * Public, and read directly by TileDataPool as its map key, so renaming a tile that is already
   * in a pool leaves it filed under its old name.
   */
  public String mName="";               
  protected int mWidth=0;               
  protected int mHeight=0;
  protected int mType=0;
  /**
   * The three attribute vectors are written as separate lists with separate counts. Nothing here
   * checks that they have equal length, so any pairing by index must be kept by the code that
   * fills them.
   */
  protected Vector<String> mAtrributeName=new Vector<String>();
  protected Vector<String> mAttributeType=new Vector<String>();
  protected Vector<String> mAttributeValue=new Vector<String>();
  protected String mID="";
  protected String mDescription="";
  protected String mImageDataFile="";
  protected String mImageDataName="";
  protected boolean mForceTileSize=false;
  protected boolean mTileActionLoop=false;
  protected boolean mTileActionCanBeBroken=false;
  protected String mTileActionSound="";
  /**
   * Like the attributes, the action IDs and action tiles are exported as two independent lists
   * whose lengths are never compared.
   */
  protected Vector<String> mTileActionIDs=new Vector<String>();
  protected Vector<String> mTileActionTiles=new Vector<String>();
  
  protected String mTileSetFileName="";
 
  /**
   * Transition and variant settings are stored and saved only, and this class gives them no
   * meaning. For example, a VariantPercent of 150 is kept and written unchanged.
   */
  protected boolean mIsTransitionSource=false;
  protected int mTransitionPriority=0;
  protected int mTransitionType=0;
  protected Vector<String> mTransitionChildrenNames=new Vector<String>();

  protected Vector<String> mVariantNames=new Vector<String>();
  protected int mVariantPercent=0;

  protected boolean mIsCompositeTile=false;
  protected String mCompositeFile="";
  protected String mCompositeClass="";
  protected String mCompositeName="";

  /**
   * The four isometric values are plain ints, stored and exported as given, with no range enforced
   * here.
   */
  protected int mISOHeight=0;
  protected int mISOHeightOffset=0;
  protected int mISOBaseline=0;
  protected int mISOInherentOffset=0;
  
  public String getName()
  {
    return mName;
  }
  
  public void setName(String n)
  {
    mName=n;
  }
  
  public String getCClass()
  {
    return mClass;
  }
  
  public void setCClass(String c)
  {
    mClass=c;
  }
  
  public int getWidth()
  {
    return mWidth;
  }
  
  public void setWidth(int Width)
  {
    mWidth=Width;
  }
  
  public int getHeight()
  {
    return mHeight;
  }
  
  public void setHeight(int Height)
  {
    mHeight=Height;
  }
  
  public int getType()
  {
    return mType;
  }
  
  public void setType(int Type)
  {
    mType=Type;
  }
  
  public Vector<String> getAtrributeName()
  {
    return mAtrributeName;
  }
  
  public void setAtrributeName(Vector<String> AtrributeName)
  {
    mAtrributeName=AtrributeName;
  }
  
  public Vector<String> getAttributeType()
  {
    return mAttributeType;
  }
  
  public void setAttributeType(Vector<String> AttributeType)
  {
    mAttributeType=AttributeType;
  }
  
  public Vector<String> getAttributeValue()
  {
    return mAttributeValue;
  }
  
  public void setAttributeValue(Vector<String> AttributeValue)
  {
    mAttributeValue=AttributeValue;
  }
  
  public String getID()
  {
    return mID;
  }
  
  public void setID(String ID)
  {
    mID=ID;
  }
  
  public String getDescription()
  {
    return mDescription;
  }
  
  public void setDescription(String Description)
  {
    mDescription=Description;
  }
  
  public String getImageDataFile()
  {
    return mImageDataFile;
  }
  
  public void setImageDataFile(String ImageDataFile)
  {
    mImageDataFile=ImageDataFile;
  }
  
  public String getImageDataName()
  {
    return mImageDataName;
  }
  
  public void setImageDataName(String ImageDataName)
  {
    mImageDataName=ImageDataName;
  }
  
  public boolean getForceTileSize()
  {
    return mForceTileSize;
  }
  
  public void setForceTileSize(boolean ForceTileSize)
  {
    mForceTileSize=ForceTileSize;
  }
  
  public boolean getTileActionLoop()
  {
    return mTileActionLoop;
  }
  
  public void setTileActionLoop(boolean TileActionLoop)
  {
    mTileActionLoop=TileActionLoop;
  }
  
  public boolean getTileActionCanBeBroken()
  {
    return mTileActionCanBeBroken;
  }
  
  public void setTileActionCanBeBroken(boolean TileActionCanBeBroken)
  {
    mTileActionCanBeBroken=TileActionCanBeBroken;
  }
  
  
  public String getTileActionSound()
  {
    return mTileActionSound;
  }
  
  public void setTileActionSound(String TileActionSound)
  {
    mTileActionSound=TileActionSound;
  }
  
  public Vector<String> getTileActionIDs()
  {
    return mTileActionIDs;
  }
  
  public void setTileActionIDs(Vector<String> TileActionIDs)
  {
    mTileActionIDs=TileActionIDs;
  }
  
  public Vector<String> getTileActionTiles()
  {
    return mTileActionTiles;
  }
  
  public void setTileActionTiles(Vector<String> TileActionTiles)
  {
    mTileActionTiles=TileActionTiles;
  }
  
  
  public String getTileSetFileName()
  {
    return mTileSetFileName;
  }
  
  public void setTileSetFileName(String TileSetFileName)
  {
    mTileSetFileName=TileSetFileName;
  }

  
  
  public boolean getIsTransitionSource()
  {
    return mIsTransitionSource;
  }
  
  public void setIsTransitionSource(boolean IsTransitionSource)
  {
    mIsTransitionSource=IsTransitionSource;
  }

  
  public int getTransitionPriority()
  {
    return mTransitionPriority;
  }
  
  public void setTransitionPriority(int TransitionPriority)
  {
    mTransitionPriority=TransitionPriority;
  }
  
  
  public int getTransitionType()
  {
    return mTransitionType;
  }
  
  public void setTransitionType(int TransitionType)
  {
    mTransitionType=TransitionType;
  }

  
  public Vector<String> getTransitionChildrenNames()
  {
    return mTransitionChildrenNames;
  }
  
  public void setTransitionChildrenNames(Vector<String> TransitionChildrenNames)
  {
    mTransitionChildrenNames=TransitionChildrenNames;
  }

  
  
  public Vector<String> getVariantNames()
  {
    return mVariantNames;
  }
  
  public void setVariantNames(Vector<String> VariantNames)
  {
    mVariantNames=VariantNames;
  }
  
  public int getVariantPercent()
  {
    return mVariantPercent;
  }
  
  public void setVariantPercent(int VariantPercent)
  {
    mVariantPercent=VariantPercent;
  }

  
  
  public boolean getIsCompositeTile()
  {
    return mIsCompositeTile;
  }
  
  public void setIsCompositeTile(boolean IsCompositeTile)
  {
    mIsCompositeTile=IsCompositeTile;
  }
  
  public String getCompositeFile()
  {
    return mCompositeFile;
  }
  
  public void setCompositeFile(String CompositeFile)
  {
    mCompositeFile=CompositeFile;
  }

  public String getCompositeClass()
  {
    return mCompositeClass;
  }
  
  public void setCompositeClass(String CompositeClass)
  {
    mCompositeClass=CompositeClass;
  }

  public String getCompositeName()
  {
    return mCompositeName;
  }
  
  public void setCompositeName(String CompositeName)
  {
    mCompositeName=CompositeName;
  }
  
  public int getISOHeight()
  {
    return mISOHeight;
  }
  
  public void setISOHeight(int ISOHeight)
  {
    mISOHeight=ISOHeight;
  }

  public int getISOHeightOffset()
  {
    return mISOHeightOffset;
  }
  
  public void setISOHeightOffset(int ISOHeightOffset)
  {
    mISOHeightOffset=ISOHeightOffset;
  }

  public int getISOBaseline()
  {
    return mISOBaseline;
  }
  
  public void setISOBaseline(int ISOBaseline)
  {
    mISOBaseline=ISOBaseline;
  }

  public int getISOInherentOffset()
  {
    return mISOInherentOffset;
  }
  
  public void setISOInherentOffset(int ISOInherentOffset)
  {
    mISOInherentOffset=ISOInherentOffset;
  }
  
  /**
   * Builds one TileData element indented by one tab, with list items indented further. String
   * fields pass through UtilityString.toXML before insertion. Ints and booleans are appended
   * directly, so a width of 32 gives <WIDTH>32</WIDTH> and a flag gives true or false. An empty
   * vector still writes its opening and closing wrapper tags with nothing between them.
   */
  private String exportXML()
  {
    StringBuffer s = new StringBuffer();
    
    s.append("	<TileData>\n");
    s.append("		<Class>" + UtilityString.toXML(mClass) + "</Class>\n");
    s.append("		<Name>" + UtilityString.toXML(mName) + "</Name>\n");
    s.append("		<WIDTH>" + mWidth + "</WIDTH>\n");
    s.append("		<HEIGHT>" + mHeight + "</HEIGHT>\n");
    s.append("		<TYPE>" + mType + "</TYPE>\n");
    // The tag names here, spellings included, are the file format. The handler that parses these
    // files must use the same names, and files already saved keep the old ones, so renaming a tag
    // here stops those files from loading that value.
    s.append("		<ATTRIBUTNAMEs>\n");
    for (int i=0;i<mAtrributeName.size();i++)
      s.append("			<ATTRIBUTNAME>" + UtilityString.toXML(mAtrributeName.elementAt(i)) + "</ATTRIBUTNAME>\n");
    s.append("		</ATTRIBUTNAMEs>\n");
    s.append("		<ATTRIBUTETYPEs>\n");
    for (int i=0;i<mAttributeType.size();i++)
      s.append("			<ATTRIBUTETYPE>" + UtilityString.toXML(mAttributeType.elementAt(i)) + "</ATTRIBUTETYPE>\n");
    s.append("		</ATTRIBUTETYPEs>\n");
    s.append("		<ATTRIBUTEVALUEs>\n");
    for (int i=0;i<mAttributeValue.size();i++)
      s.append("			<ATTRIBUTEVALUE>" + UtilityString.toXML(mAttributeValue.elementAt(i)) + "</ATTRIBUTEVALUE>\n");
    s.append("		</ATTRIBUTEVALUEs>\n");

    s.append("		<ID>" + UtilityString.toXML(mID) + "</ID>\n");
    s.append("		<DESCRIPTION>" + UtilityString.toXML(mDescription) + "</DESCRIPTION>\n");
    s.append("		<IMAGEDATAFILE>" + UtilityString.toXML(mImageDataFile) + "</IMAGEDATAFILE>\n");
    s.append("		<IMAGEDATENAME>" + UtilityString.toXML(mImageDataName) + "</IMAGEDATENAME>\n");
    s.append("		<ForceTileSize>" + mForceTileSize + "</ForceTileSize>\n");
    s.append("		<TileActionLoop>" + mTileActionLoop + "</TileActionLoop>\n");
    s.append("		<TileActionCanBeBroken>" + mTileActionCanBeBroken + "</TileActionCanBeBroken>\n");
    s.append("		<TileActionSound>" + UtilityString.toXML(mTileActionSound) + "</TileActionSound>\n");
    // Each list wrapper is its item tag plus an extra s: TileActionIDss surrounds the
    // TileActionIDs items, and the same holds for the tile, transition-children and variant lists.
    s.append("		<TileActionIDss>\n");
    for (int i=0;i<mTileActionIDs.size();i++)
      s.append("			<TileActionIDs>" + UtilityString.toXML(mTileActionIDs.elementAt(i)) + "</TileActionIDs>\n");
    s.append("		</TileActionIDss>\n");
    s.append("		<TileActionTiless>\n");
    for (int i=0;i<mTileActionTiles.size();i++)
      s.append("			<TileActionTiles>" + UtilityString.toXML(mTileActionTiles.elementAt(i)) + "</TileActionTiles>\n");
    s.append("		</TileActionTiless>\n");

    s.append("		<TileSetFileName>" + UtilityString.toXML(mTileSetFileName) + "</TileSetFileName>\n");
   
    s.append("		<IsTransitionSource>" + mIsTransitionSource + "</IsTransitionSource>\n");
    s.append("		<TransitionPriority>" + mTransitionPriority + "</TransitionPriority>\n");
    s.append("		<TransitionType>" + mTransitionType + "</TransitionType>\n");
    s.append("		<TransitionChildrenNamess>\n");
    for (int i=0;i<mTransitionChildrenNames.size();i++)
      s.append("			<TransitionChildrenNames>" + UtilityString.toXML(mTransitionChildrenNames.elementAt(i)) + "</TransitionChildrenNames>\n");
    s.append("		</TransitionChildrenNamess>\n");
    s.append("		<VariantNamess>\n");
    for (int i=0;i<mVariantNames.size();i++)
      s.append("			<VariantNames>" + UtilityString.toXML(mVariantNames.elementAt(i)) + "</VariantNames>\n");
    s.append("		</VariantNamess>\n");
    s.append("		<VariantPercent>" + mVariantPercent + "</VariantPercent>\n");
    

    s.append("		<IsCompositeTile>" + mIsCompositeTile + "</IsCompositeTile>\n");
    s.append("		<CompositeFile>" + UtilityString.toXML(mCompositeFile) + "</CompositeFile>\n");
    s.append("		<CompositeClass>" + UtilityString.toXML(mCompositeClass) + "</CompositeClass>\n");
    s.append("		<CompositeName>" + UtilityString.toXML(mCompositeName) + "</CompositeName>\n");
        
    s.append("		<ISOHeight>" + mISOHeight + "</ISOHeight>\n");
    s.append("		<ISOHeightOffset>" + mISOHeightOffset + "</ISOHeightOffset>\n");
    s.append("		<ISOBaseline>" + mISOBaseline + "</ISOBaseline>\n");
    s.append("		<ISOInherentOffset>" + mISOInherentOffset + "</ISOInherentOffset>\n");
    
    s.append("	</TileData>\n");
    
    return s.toString();
  }
  
  @Override
  public String toString()
  {
    // Display text is only the name, so two tiles with the same name print identically.
    return mName;
  }
  
  // XML Stuff
  private static TileDataXMLHandler XMLHANDLER=new TileDataXMLHandler();
  
  /**
   * Hands out the single static handler, so every call of getHashMapFromXML parses with this same
   * instance.
   */
  public static TileDataXMLHandler getXMLParseHandler()
  {
    return XMLHANDLER;
  }
  
  /**
   * The path joins Global.mBaseDir and filename with no separator added, so one of them must
   * supply it. Returns false if the file cannot be opened or a write fails: PrintWriter reports
   * write errors through checkError rather than by throwing. An empty collection writes just the
   * empty root element.
   */
  public static boolean saveCollectionAsXML(String filename,Collection<TileData> col)
  {
    try
    {
      // This constructor creates or truncates the file. An unopenable path or an unknown charset
      // name throws an IOException subtype, which the catch below turns into false.
      PrintWriter pw = new PrintWriter(Global.mBaseDir+filename,"UTF-8");
      
      // The declaration names no encoding, and XML parsers then assume UTF-8, which matches the
      // charset given to the writer.
      pw.print("<?xml version=\"1.0\"?>\n");
      pw.print("<AllTileData>\n");
      
      // col must not be null: the NullPointerException from iterator() is not an IOException, so
      // it is not caught here and escapes the method.
      Iterator<TileData> iter = col.iterator();
      
      while (iter.hasNext())
      {
        TileData item = iter.next();
        
        pw.print(item.exportXML());
      }
      
      pw.print("</AllTileData>\n");
      
      // Closing flushes buffered output first, so write failures are already recorded when
      // checkError is asked.
      pw.close();
      if (pw.checkError()) return false;
    }
    catch (IOException e)
    {
      System.err.println(e.toString());
      return false;
    }
    return true;
  }
  
  /**
   * The map starts empty and is replaced only after a complete parse. Any failure, from parser
   * setup to a malformed file, therefore still returns an empty map rather than null.
   */
  public static HashMap<String,TileData>getHashMapFromXML(String filename)
  {
    HashMap<String,TileData> filters=new HashMap<String,TileData>();
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities from the parsed file
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser saxParser = factory.newSAXParser();
      
      TileDataXMLHandler h=TileData.getXMLParseHandler();
      
      // The path is joined exactly as in saveCollectionAsXML, so one filename addresses the same
      // file for both load and save.
      saxParser.parse(Global.mBaseDir+filename, h);
      
      filters=h.getLastHashMap();
    }
    catch (Throwable e)
    {
      // Catching Throwable means errors as well as exceptions land here. The stack trace goes to
      // stderr, and a modal dialog with no parent window blocks the calling thread until it is
      // dismissed.
      e.printStackTrace();
      JOptionPane.showMessageDialog(null,
        e.toString(),
        "TileData Load Error...",
        JOptionPane.INFORMATION_MESSAGE);
    }
    return filters;
  }
  
}
