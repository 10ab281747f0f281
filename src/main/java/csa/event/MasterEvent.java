package csa.event;

/**
 * A key event as handed to the MasterEventListeners.
 */
public class MasterEvent
{
    public int keyCode = 0;
    /** 0 pressed, 1 typed, 2 released. */
    public int keyboardState = 0;
    /** Set by a listener that acted on the event. */
    public boolean eventHandled = false;
}
