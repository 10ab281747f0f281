/*
 * Checks on the shared EventSupport that a key listener can remove itself during fireKeyEvent
 * without disturbing the other listeners.
 */
package csa.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class EventSupportTest
{
    @Test
    void aListenerMayRemoveItselfWhileEventsAreHandedOut()
    {
        EventSupport es = EventSupport.getEventSupport();
        Vector<String> seen = new Vector<String>();
        MasterEventListener once = new MasterEventListener()
        {
            public void eventOccured(MasterEvent e)
            {
                seen.add("once");
                es.removeKeyEventListener(this);
            }
        };
        MasterEventListener always = e -> seen.add("always");
        es.addKeyEventListener(once);
        es.addKeyEventListener(always);
        es.fireKeyEvent(new MasterEvent());
        es.fireKeyEvent(new MasterEvent());
        // The singleton outlives the test, so the remaining listener is removed before the check.
        es.removeKeyEventListener(always);
        // The first fire reaches both listeners; the second reaches only always.
        assertEquals(java.util.List.of("once", "always", "always"), seen);
    }
}
