package csa.gui;

/**
 * Called once by TimingTriggerer when the delay of a trigger has passed.
 */
public interface TriggerCallback
{
    public void doIt(int state, Object o);
}
