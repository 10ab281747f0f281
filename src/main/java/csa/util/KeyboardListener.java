package csa.util;

import csa.event.EventSupport;
import csa.event.MasterEvent;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

/**
 * Installed by main as the KeyEventDispatcher: keeps the state of Shift and hands every key event to
 * EventSupport. The key is never consumed.
 */
public class KeyboardListener implements KeyEventDispatcher
{
    private static boolean mShiftDown = false;

    public static boolean isShiftDown()
    {
        return mShiftDown;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        mShiftDown = e.isShiftDown();
        MasterEvent m = new MasterEvent();
        m.keyCode = e.getKeyCode();
        if (e.getID() == KeyEvent.KEY_TYPED) m.keyboardState = 1;
        if (e.getID() == KeyEvent.KEY_RELEASED) m.keyboardState = 2;
        EventSupport.getEventSupport().fireKeyEvent(m);
        return false;
    }
}
