/*
 * Holds LayerData objects in a HashMap keyed by their mName. The constructor fills it through
 * load, and save writes every value back. load swaps in the whole map read by
 * LayerData.getHashMapFromXML, so a map taken from getHashMap before a load no longer reflects the
 * pool. setFilename changes only the file that later load and save calls use.
 */
package csa.tiletools.map;

import csa.Global;

import java.io.File;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Layers keyed by name, loaded from and saved to mFileName under Global.mBaseDir.
 */
public class LayerDataPool
{
  private String mFileName;
  
  private HashMap<String,LayerData> mLayerData=new HashMap<String,LayerData>();
  
  public LayerDataPool(String name)
  {
    mFileName=name;
    // Any Throwable from loading is shown in a dialog, so construction never fails; the pool then
    // starts empty.
    init();
  }
  
  public void setFilename(String n)
  {
    mFileName=n;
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
        "Load Error LayerData...",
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
    
    mLayerData=LayerData.getHashMapFromXML(mFileName);
        
    return true;
  }
  
  /**
   * saveTyp is handed to LayerData.saveCollectionAsXML.
   */
  public void save(int saveTyp)
  {
    LayerData.saveCollectionAsXML(mFileName, mLayerData.values(), saveTyp);
  }
  
  public void remove(LayerData st)
  {
    mLayerData.remove(st.mName);
  }
  
  public void put(LayerData st)
  {
    mLayerData.remove(st.mName);
    mLayerData.put(st.mName, st);
  }
  
  public LayerData get(String key)
  {
    return mLayerData.get(key);
  }
  
  public HashMap<String,LayerData> getHashMap()
  {
    return mLayerData;
  }
}
