package csa.tiletools.graphics;

import csa.Global;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * One named image sequence of a Graphics pool file: a delay and its frames, each frame a rectangle
 * of an image file drawn at an offset. The frame lists are index-aligned.
 */
public class ImageSequenceData
{
    protected String mName = "";
    /** Delay between frames in ms; -1 means a still image. */
    protected int mDelay = -1;
    protected boolean mRandomAnimationStart = false;

    protected Vector<String> mFile = new Vector<String>();
    protected Vector<Integer> mX = new Vector<Integer>();
    protected Vector<Integer> mY = new Vector<Integer>();
    protected Vector<Integer> mWidth = new Vector<Integer>();
    protected Vector<Integer> mHeight = new Vector<Integer>();
    protected Vector<Integer> mOX = new Vector<Integer>();
    protected Vector<Integer> mOY = new Vector<Integer>();

    public String getName()
    {
        return mName;
    }

    public int getDelay()
    {
        return mDelay;
    }

    public boolean getRandomAnimationStart()
    {
        return mRandomAnimationStart;
    }

    /** One entry a frame. */
    public Vector<Integer> getWidth()
    {
        return mWidth;
    }

    /** One entry a frame. */
    public Vector<Integer> getHeight()
    {
        return mHeight;
    }

    private static ImageSequenceDataXMLHandler XMLHANDLER = new ImageSequenceDataXMLHandler();

    public static ImageSequenceDataXMLHandler getXMLParseHandler()
    {
        return XMLHANDLER;
    }

    /**
     * If parsing throws, an error dialog is shown and an empty map is returned.
     */
    public static HashMap<String, ImageSequenceData> getHashMapFromXML(String filename)
    {
        HashMap<String, ImageSequenceData> filters = new HashMap<String, ImageSequenceData>();
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = factory.newSAXParser();
            ImageSequenceDataXMLHandler h = ImageSequenceData.getXMLParseHandler();
            saxParser.parse(Global.mBaseDir + filename, h);
            filters = h.getLastHashMap();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.toString(), "ImageSequenceData Load Error...", JOptionPane.INFORMATION_MESSAGE);
        }
        return filters;
    }
}
