/*
 * Receives every key event that EventSupport fires while this listener is registered.
 */
package csa.event;

public interface MasterEventListener
{
    public void eventOccured(MasterEvent e);
}
