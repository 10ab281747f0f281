/*
 * Keeps the GridSettingsData of one file in a HashMap keyed by mName: construction loads it,
 * callers edit the map through put, remove and the live getHashMap, and save writes all values
 * back. Class lookups are derived from the current map on each call.
 */
package csa.tiletools.map;

import csa.Global;

import java.io.File;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Grid settings keyed by name, loaded from and saved to mFileName under Global.mBaseDir.
 */
public class GridSettingsDataPool
{
  private String mFileName="Maps"+File.separator+"GridSettingsData.xml";
  
  private HashMap<String,GridSettingsData> mGridSettingsData=new HashMap<String,GridSettingsData>();
  
  public GridSettingsDataPool()
  {
    init();
  }
  
  public GridSettingsDataPool(String name)
  {
    mFileName=name;
    init();
  }
  
  /**
   * Any Throwable from load is shown in a dialog, and the pool keeps its empty map; the
   * constructors ignore the returned flag.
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
        "Load Error GridSettingsData...",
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
    
    mGridSettingsData=GridSettingsData.getHashMapFromXML(mFileName);
        
    return true;
  }
  
  public void save()
  {
    GridSettingsData.saveCollectionAsXML(mFileName, mGridSettingsData.values());
  }
  
  public void remove(GridSettingsData st)
  {
    // Removes by name, so whatever record is stored under st's name goes, even another object.
    mGridSettingsData.remove(st.mName);
  }
  
  public void put(GridSettingsData st)
  {
    // Stores st under its name, replacing any entry of the same name; putAsNew ends the same way.
    mGridSettingsData.remove(st.mName);
    mGridSettingsData.put(st.mName, st);
  }
  
  public void putAsNew(GridSettingsData st)
  {
    mGridSettingsData.put(st.mName, st);
  }
  
  public GridSettingsData get(String key)
  {
    return mGridSettingsData.get(key);
  }
  
  public HashMap<String,GridSettingsData> getHashMap()
  {
    // Returns the map itself, so changes made through it reach the pool and the next save.
    return mGridSettingsData;
  }
  
  /**
   * Class names serve as both key and value, forming a set of distinct names.
   */
  public HashMap<String,String> getKlassenHashMap()
  {
    // Class names are case-sensitive here, unlike in getMapForKlasse: the classes "Hex", "Hex" and
    // "hex" give two keys.
    HashMap<String,String> ret=new HashMap<String,String>();
    for (GridSettingsData value : mGridSettingsData.values())
      ret.put(value.mClass,value.mClass);
    return ret;
  }
  
  /**
   * Matches class names case-insensitively.
   */
  public HashMap<String,GridSettingsData> getMapForKlasse(String klasse)
  {
    HashMap<String,GridSettingsData> ret=new HashMap<String,GridSettingsData>();
    for (GridSettingsData value : mGridSettingsData.values())
    {
      if (value.mClass.equalsIgnoreCase(klasse))
        ret.put(value.mName,value);
    }
    return ret;
  }
}
