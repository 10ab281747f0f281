package csa.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class TimingTriggererTest
{
    final TimingTriggerer timer = TimingTriggerer.getTimer();
    final Vector<Integer> calls = new Vector<Integer>();

    @Test
    void aTriggerRunsOnceWithItsStateAndCanBeRemoved() throws Exception
    {
        timer.setResolution(5);
        TriggerCallback cb = (state, o) -> calls.add(state);
        TriggerCallback removed = (state, o) -> calls.add(-1);
        timer.addTrigger(cb, 10, 7, null);
        timer.addTrigger(removed, 10, 0, null);
        timer.removeTrigger(removed);
        Thread.sleep(200);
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
        Thread.sleep(300);
        assertEquals(java.util.List.of(1, 100, 2, 3), calls);
    }
}
