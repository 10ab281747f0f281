/*
 * Tests the shared TimingTriggerer: a trigger delivers its state once, removeTrigger cancels
 * pending entries, and callbacks may add or remove triggers while running.
 */
package csa.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class TimingTriggererTest
{
    final TimingTriggerer timer = TimingTriggerer.getTimer();
    /**
     * Vector's methods are synchronized, so the reads here see what the callbacks added.
     */
    final Vector<Integer> calls = new Vector<Integer>();

    /** Other tests' triggers may have set a coarse resolution: wait for the calls, then a little more. */
    void waitFor(int n) throws Exception
    {
        // Polls at most 300 times, 10 ms apart, for about three seconds.
        for (int i = 0; i < 300 && calls.size() < n; i++) Thread.sleep(10);
        Thread.sleep(150);
    }

    @Test
    void aTriggerRunsOnceWithItsStateAndCanBeRemoved() throws Exception
    {
        timer.setResolution(5);
        TriggerCallback cb = (state, o) -> calls.add(state);
        TriggerCallback removed = (state, o) -> calls.add(-1);
        timer.addTrigger(cb, 10, 7, null);
        timer.addTrigger(removed, 10, 0, null);
        timer.removeTrigger(removed);
        waitFor(1);
        // Only cb ran; the removed trigger never fired.
        assertEquals(java.util.List.of(7), calls);
    }

    @Test
    void aCallbackMayReArmOrRemoveItself() throws Exception
    {
        timer.setResolution(5);
        TriggerCallback again = new TriggerCallback()
        {
            public void doIt(int state, Object o)
            {
                calls.add(state);
                // Re-arms with the next state until 3, giving 1, 2, 3.
                if (state < 3) timer.addTrigger(this, 5, state + 1, null);
            }
        };
        TriggerCallback self = new TriggerCallback()
        {
            public void doIt(int state, Object o)
            {
                calls.add(100);
                timer.removeTrigger(this); // drops its second pending entry
            }
        };
        timer.addTrigger(again, 5, 1, null);
        timer.addTrigger(self, 5, 0, null);
        timer.addTrigger(self, 5, 0, null);
        waitFor(4);
        // 100 appears once because self's second entry is dropped, and the re-armed states follow
        // in order.
        assertEquals(java.util.List.of(1, 100, 2, 3), calls);
    }
}
