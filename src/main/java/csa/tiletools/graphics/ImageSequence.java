package csa.tiletools.graphics;

import java.util.Vector;

/**
 * The frames of an ImageSequenceData read at 100%, as an ImageComponent shows them. Null data or
 * data without a readable frame gives an empty sequence.
 */
public class ImageSequence
{
    private Vector<BaseImageData> mFrames = new Vector<BaseImageData>();

    public ImageSequence(ImageSequenceData d)
    {
        Vector<BaseImageData> frames = BaseImageData.toBase(d);
        if (frames != null) mFrames = frames;
    }

    public int size()
    {
        return mFrames.size();
    }

    public BaseImageData getFrame(int i)
    {
        return mFrames.elementAt(i);
    }
}
