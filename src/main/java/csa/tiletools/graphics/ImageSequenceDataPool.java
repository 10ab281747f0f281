package csa.tiletools.graphics;

import csa.Global;

import java.io.File;
import java.util.HashMap;

/**
 * The image sequences of one Graphics pool file under Global.mBaseDir, read at once and keyed by
 * name. A missing file gives an empty pool.
 */
public class ImageSequenceDataPool
{
    private HashMap<String, ImageSequenceData> mImageSequenceData = new HashMap<String, ImageSequenceData>();

    public ImageSequenceDataPool(String name)
    {
        if (new File(Global.mBaseDir + name).exists())
        {
            mImageSequenceData = ImageSequenceData.getHashMapFromXML(name);
        }
    }

    /** The sequence of that name, or null. */
    public ImageSequenceData get(String key)
    {
        return mImageSequenceData.get(key);
    }
}
