package csa.tiletools.graphics;

import csa.gui.TimingTriggerer;
import csa.gui.TriggerCallback;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Shows an ImageSequence: its current frame at the frame offset, or scaled to a given size. With a
 * delay set the frames follow each other through the TimingTriggerer.
 */
public class ImageComponent extends JComponent
{
    private ImageSequence mSequence = null;
    private int mFrame = 0;
    private boolean mScaled = false;
    private int mScaledW = 0;
    private int mScaledH = 0;
    private int mDelay = -1;

    private TriggerCallback mAnimation = new TriggerCallback()
    {
        @Override
        public void doIt(int state, Object o)
        {
            if ((mSequence == null) || (mSequence.size() == 0)) return;
            mFrame = (mFrame + 1) % mSequence.size();
            repaint();
            TimingTriggerer.getTimer().addTrigger(mAnimation, mDelay, 0, null);
        }
    };

    /** null clears the component. */
    public void setSequence(ImageSequence sequence)
    {
        mSequence = sequence;
        mFrame = 0;
        repaint();
    }

    /** With scaled true each frame is drawn stretched to w x h. */
    public void setScaled(boolean scaled, int w, int h)
    {
        mScaled = scaled;
        mScaledW = w;
        mScaledH = h;
        repaint();
    }

    /** Steps to the next frame every ms milliseconds; -1 (or 0) stops. */
    public void setDelay(int ms)
    {
        TimingTriggerer.getTimer().removeTrigger(mAnimation);
        mDelay = ms;
        if (mDelay > 0) TimingTriggerer.getTimer().addTrigger(mAnimation, mDelay, 0, null);
    }

    /** Stops the animation. */
    public void deinit()
    {
        TimingTriggerer.getTimer().removeTrigger(mAnimation);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if ((mSequence == null) || (mSequence.size() == 0)) return;
        BaseImageData frame = mSequence.getFrame(mFrame % mSequence.size());
        if (mScaled)
        {
            g.drawImage(frame.image, 0, 0, mScaledW, mScaledH, null);
        }
        else
        {
            g.drawImage(frame.image, frame.ox, frame.oy, null);
        }
    }
}
