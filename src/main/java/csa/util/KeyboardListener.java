package csa.util;

import csa.event.EventSupport;
import csa.event.MasterEvent;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.MenuSelectionManager;

/**
 * Installed by main as the KeyEventDispatcher: keeps the state of Shift and hands the key events to
 * EventSupport, except while a menu of the menu bar is open, and a release only after its press was
 * handed on since the last forgetPresses. The key is never consumed.
 */
public class KeyboardListener implements KeyEventDispatcher
{
    private static boolean mShiftDown = false;
    private static HashSet<Integer> mPressed = new HashSet<Integer>();

    public static boolean isShiftDown()
    {
        return mShiftDown;
    }

    /** Releases of keys pressed until now are not handed on. */
    public static void forgetPresses()
    {
        mPressed.clear();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        mShiftDown = e.isShiftDown();
        if (MenuSelectionManager.defaultManager().getSelectedPath().length > 0) return false;
        if (e.getID() == KeyEvent.KEY_PRESSED) mPressed.add(e.getKeyCode());
        if (e.getID() == KeyEvent.KEY_RELEASED && !mPressed.remove(e.getKeyCode())) return false;
        MasterEvent m = new MasterEvent();
        m.keyCode = e.getKeyCode();
        if (e.getID() == KeyEvent.KEY_TYPED) m.keyboardState = 1;
        if (e.getID() == KeyEvent.KEY_RELEASED) m.keyboardState = 2;
        EventSupport.getEventSupport().fireKeyEvent(m);
        return false;
    }
}
