/*
 * Keeps TileData objects in a HashMap keyed by each tile's mName, loaded from and saved to one XML
 * file below Global.mBaseDir. A second map holding the distinct class strings is rebuilt from the
 * tiles after each save and on every request for it. getMapForKlasse filters the tiles by class.
 */
package csa.tiletools.tiles;

import csa.Global;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class TileDataPool
{
  public static final String DEFAULT_XML_NAME=new String("TileData.xml");
  
  private String mFileName=DEFAULT_XML_NAME;
  
  private HashMap<String,TileData> mTileData=new HashMap<String,TileData>();
  
  /**
   * Each key maps to itself, so this works as a set of the class strings seen at the last rebuild.
   */
  private HashMap<String,String> mKlassenMap=new HashMap<String,String>();
  
  public TileDataPool(String name)
  {
    mFileName=name;
    init();
  }
  
  public TileDataPool()
  {
    init();
  }
  
  /**
   * With init false nothing is read, and the pool stays empty until load is called.
   */
  public TileDataPool(String name,boolean init)
  {
    mFileName=name;
    if (init)
      init();
  }
  
  public void setFilename(String n)
  {
    mFileName=n;
  }
  
  public String getFilename()
  {
    return mFileName;
  }
  
  /**
   * The constructors discard this result. A failure is reported only through the dialog.
   */
  private boolean init()
  {
    try
    {
      return load();
    }
    catch(Throwable e)
    {
      JOptionPane.showMessageDialog(null,
        e.toString(),
        "Load Error TileData...",
        JOptionPane.INFORMATION_MESSAGE);
    }
    return false;
  }
  
  /**
   * Returns false and keeps the current tiles when the file is missing. Otherwise the map is
   * replaced and true is returned, even when parsing failed, because getHashMapFromXML then
   * returns an empty map.
   */
  public boolean load()
  {
    File f=new File(Global.mBaseDir+mFileName);
    if (!f.exists())
      return false;
    
    mTileData=TileData.getHashMapFromXML(mFileName);
        
    return true;
  }
  
  public void save()
  {
    TileData.saveCollectionAsXML(mFileName, mTileData.values());
    buildKlassenMap();
  }
  
  public void remove(TileData st)
  {
    mTileData.remove(st.mName);
  }
  
  public void put(TileData st)
  {
    // HashMap.put already replaces an entry with the same key, so put and putAsNew leave the map
    // in the same state.
    mTileData.remove(st.mName);
    mTileData.put(st.mName, st);
  }
  
  public void putAsNew(TileData st)
  {
    mTileData.put(st.mName, st);
  }
  
  public TileData get(String key)
  {
    return mTileData.get(key);
  }
  
  public HashMap<String,TileData> getHashMap()
  {
    // Returns the live map, so a caller that changes it changes the pool.
    return mTileData;
  }
  
  private void buildKlassenMap()
  {
    mKlassenMap=new HashMap<String,String>();
    Set entries = mTileData.entrySet() ;
    Iterator it = entries.iterator() ;
    while(it.hasNext()) 
    {
      Map.Entry entry = (Map.Entry)it.next() ;
      TileData value = (TileData)entry.getValue() ;
     
      mKlassenMap.put(value.mClass,value.mClass);
    }   
  }
  
  public HashMap<String,String> getKlassenHashMap()
  {
    buildKlassenMap();
    return mKlassenMap;
  }
  
  public HashMap<String,TileData> getMapForKlasse(String klasse)
  {
    HashMap<String,TileData> ret=new HashMap<String,TileData>();
    
    Set entries = mTileData.entrySet() ;
    Iterator it = entries.iterator() ;
    while(it.hasNext()) 
    {
      Map.Entry entry = (Map.Entry)it.next() ;
      TileData value = (TileData)entry.getValue() ;
      
      // Matching here ignores case, while the keys in buildKlassenMap are case-sensitive. Tiles
      // classed Wall and wall give two keys there, yet getMapForKlasse("WALL") returns both.
      if (value.mClass.equalsIgnoreCase(klasse))
        ret.put(value.mName,value);
    }   
    
    return ret;
  }
}
