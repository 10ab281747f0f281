package csa.tiletools.sprites;

import csa.Global;

import java.io.File;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Sprites keyed by name, loaded from mFileName under Global.mBaseDir.
 */
public class SpriteDataPool
{
  private String mFileName;
  
  private HashMap<String,SpriteData> mSpriteData=new HashMap<String,SpriteData>();
  
  public SpriteDataPool(String name)
  {
    mFileName=name;
    init();
  }
  
  public String getFilename()
  {
    return mFileName;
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
        "Load Error SpriteData...",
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
    
    mSpriteData=SpriteData.getHashMapFromXML(mFileName);
        
    return true;
  }
  
  public SpriteData get(String key)
  {
    return mSpriteData.get(key);
  }
  
  /**
   * Class names serve as both key and value, forming a set of distinct names.
   */
  public HashMap<String,String> getKlassenHashMap()
  {
    HashMap<String,String> ret=new HashMap<String,String>();
    for (SpriteData value : mSpriteData.values())
      ret.put(value.mClass,value.mClass);
    return ret;
  }
  
  /**
   * Matches class names case-insensitively.
   */
  public HashMap<String,SpriteData> getMapForKlasse(String klasse)
  {
    HashMap<String,SpriteData> ret=new HashMap<String,SpriteData>();
    for (SpriteData value : mSpriteData.values())
    {
      if (value.mClass.equalsIgnoreCase(klasse))
        ret.put(value.mName,value);
    }
    return ret;
  }
}
