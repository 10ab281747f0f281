package csa.event;

import java.util.Vector;

/**
 * Hands key events to the registered listeners. A listener may add or remove listeners while
 * events are handed out.
 */
public class EventSupport
{
    private static EventSupport mEventSupport = null;
    private Vector<MasterEventListener> mKeyListeners = new Vector<MasterEventListener>();

    public static EventSupport getEventSupport()
    {
        if (mEventSupport == null)
        {
            mEventSupport = new EventSupport();
        }
        return mEventSupport;
    }

    public void addKeyEventListener(MasterEventListener l)
    {
        mKeyListeners.add(l);
    }

    public void removeKeyEventListener(MasterEventListener l)
    {
        mKeyListeners.remove(l);
    }

    /** A copy of the key listeners registered now. */
    public Vector<MasterEventListener> getKeyEventListeners()
    {
        return new Vector<MasterEventListener>(mKeyListeners);
    }

    public void fireKeyEvent(MasterEvent e)
    {
        // a copy, so that listeners can remove themselves
        for (MasterEventListener l : new Vector<MasterEventListener>(mKeyListeners))
        {
            l.eventOccured(e);
        }
    }
}
