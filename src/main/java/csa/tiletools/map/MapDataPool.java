/*
 * Holds MapData objects in a HashMap keyed by their mName. The constructor loads them once, and
 * save writes every value back through MapData.saveCollectionAsXML. load replaces the whole map,
 * so a map returned earlier by getHashMap stops reflecting the pool.
 */
package csa.tiletools.map;

import csa.Global;

import java.io.File;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Maps keyed by name, loaded from and saved to mFileName under Global.mBaseDir.
 */
public class MapDataPool
{
  private String mFileName;
  
  private HashMap<String,MapData> mMapData=new HashMap<String,MapData>();
  
  public MapDataPool(String name)
  {
    mFileName=name;
    // A failed load only shows a dialog, and the pool then starts empty.
    init();
  }
  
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
        "Load Error MapData...",
        JOptionPane.INFORMATION_MESSAGE);
    }
    return false;
  }
  
  /**
   * A missing file returns false and keeps the current map.
   */
  public boolean load()
  {
    File f=new File(Global.mBaseDir+mFileName);
    if (!f.exists())
      return false;
    
    mMapData=MapData.getHashMapFromXML(mFileName);
        
    return true;
  }
  
  public void save()
  {
    MapData.saveCollectionAsXML(mFileName, mMapData.values());
  }
  
  public void remove(MapData st)
  {
    mMapData.remove(st.mName);
  }
  
  public void put(MapData st)
  {
    // The entry is filed under mName as it is now; renaming the object later leaves it under the
    // old key.
    mMapData.remove(st.mName);
    mMapData.put(st.mName, st);
  }
  
  public MapData get(String key)
  {
    return mMapData.get(key);
  }
  
  public HashMap<String,MapData> getHashMap()
  {
    return mMapData;
  }
}
