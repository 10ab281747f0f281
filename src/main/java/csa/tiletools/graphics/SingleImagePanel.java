/*
 * Paints in layers: the checkerboard, then the image unscaled at the top left, then the red centre
 * cross, then the yellow selection outline. The image and selection setters repaint; the two flag
 * setters take effect at the next paint. Mouse presses go to the click listeners, and moves and
 * drags go to the moved listeners.
 */
package csa.tiletools.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * One image, optionally over a checkerboard and with a cross through its middle, and a selection
 * rectangle on top. With the selection locked the rectangle keeps the locked size.
 */
public class SingleImagePanel extends JComponent
{
    private Image mImage = null;
    private boolean mDrawCheckers = true;
    private boolean mCrossDrawn = true;
    private int mSelX = 0;
    private int mSelY = 0;
    private int mSelW = 0;
    private int mSelH = 0;
    private boolean mSelectionLock = false;
    private Vector<MovedListener> mMovedListener = new Vector<MovedListener>();
    private Vector<ClickListener> mClickListener = new Vector<ClickListener>();

    public SingleImagePanel()
    {
        MouseAdapter mouse = new MouseAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent evt)
            {
                // Iterating over a copy lets a listener add or remove listeners during the call
                // without the Vector's iterator failing.
                for (MovedListener l : new Vector<MovedListener>(mMovedListener)) l.moved(evt);
            }

            @Override
            public void mouseDragged(MouseEvent evt)
            {
                // Drags are passed on as moves, so moved listeners keep tracking while a button is
                // held.
                mouseMoved(evt);
            }

            @Override
            public void mousePressed(MouseEvent evt)
            {
                for (ClickListener l : new Vector<ClickListener>(mClickListener)) l.clicked(evt);
            }
        };
        // Both registrations are needed: presses arrive through the mouse listener, and moves and
        // drags through the motion listener.
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void setImage(Image image)
    {
        mImage = image;
        repaint();
    }

    public void setDrawCheckers(boolean b)
    {
        mDrawCheckers = b;
    }

    public void setCrossDrawn(boolean b)
    {
        mCrossDrawn = b;
    }

    public void addMouseMovedListener(MovedListener l)
    {
        mMovedListener.addElement(l);
    }

    public void addClickListener(ClickListener l)
    {
        mClickListener.addElement(l);
    }

    public void removeAllListeners()
    {
        mMovedListener.clear();
        mClickListener.clear();
    }

    /** While locked, the selection is w x h whatever setSelection is given. */
    public void setSelectionLock(boolean lock, int w, int h)
    {
        mSelectionLock = lock;
        // Unlocking keeps the locked size until the next setSelection supplies a new one.
        if (lock)
        {
            mSelW = w;
            mSelH = h;
        }
    }

    public boolean getSelectionLock()
    {
        return mSelectionLock;
    }

    public void setSelection(int x, int y, int w, int h)
    {
        mSelX = x;
        mSelY = y;
        if (!mSelectionLock)
        {
            mSelW = w;
            mSelH = h;
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        if (mDrawCheckers)
        {
            for (int y = 0; y < h; y += 8)
            {
                for (int x = 0; x < w; x += 8)
                {
                    // x and y are multiples of 8, so (x + y) / 8 is column plus row and the colour
                    // alternates: cell (0,0) gives 0, light gray; (8,0) gives 1, white; (8,8)
                    // gives 2, light gray.
                    g.setColor((((x + y) / 8) % 2 == 0) ? Color.LIGHT_GRAY : Color.WHITE);
                    g.fillRect(x, y, 8, 8);
                }
            }
        }
        if (mImage != null) g.drawImage(mImage, 0, 0, null);
        if (mCrossDrawn)
        {
            g.setColor(Color.RED);
            g.drawLine(w / 2, 0, w / 2, h);
            g.drawLine(0, h / 2, w, h / 2);
        }
        if ((mSelW > 0) && (mSelH > 0))
        {
            g.setColor(Color.YELLOW);
            // drawRect covers width + 1 pixels, so subtracting 1 outlines exactly mSelW by mSelH
            // pixels; a 16 by 16 selection at 0,0 spans pixels 0 to 15.
            g.drawRect(mSelX, mSelY, mSelW - 1, mSelH - 1);
        }
    }
}
