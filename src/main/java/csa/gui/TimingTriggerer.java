package csa.gui;

import java.util.Vector;

import javax.swing.Timer;

/**
 * One shared clock for delayed calls. A trigger runs once, on the Swing event thread, when its delay
 * has passed; callbacks that want to repeat add themselves again.
 */
public class TimingTriggerer
{
    private static TimingTriggerer mTimer = null;

    private class Trigger
    {
        TriggerCallback cb;
        long due;
        int state;
        Object o;
    }

    private final Vector<Trigger> mTriggers = new Vector<Trigger>();
    private final Timer mTick;

    private TimingTriggerer()
    {
        mTick = new Timer(10, e -> tick());
    }

    public static TimingTriggerer getTimer()
    {
        if (mTimer == null)
        {
            mTimer = new TimingTriggerer();
        }
        return mTimer;
    }

    /** The tick period in ms; the last call wins. */
    public void setResolution(int ms)
    {
        mTick.setDelay(ms);
    }

    public synchronized void addTrigger(TriggerCallback cb, int delayMs, int state, Object o)
    {
        Trigger t = new Trigger();
        t.cb = cb;
        t.due = System.currentTimeMillis() + delayMs;
        t.state = state;
        t.o = o;
        mTriggers.add(t);
        if (!mTick.isRunning()) mTick.start();
    }

    /** Drops every pending trigger of cb. */
    public synchronized void removeTrigger(TriggerCallback cb)
    {
        mTriggers.removeIf(t -> t.cb == cb);
    }

    private void tick()
    {
        Vector<Trigger> due = new Vector<Trigger>();
        long now = System.currentTimeMillis();
        synchronized (this)
        {
            for (Trigger t : mTriggers)
            {
                if (t.due <= now) due.add(t);
            }
        }
        for (Trigger t : due)
        {
            // a callback run before may have removed this one
            boolean pending;
            synchronized (this)
            {
                pending = mTriggers.remove(t);
            }
            if (pending) t.cb.doIt(t.state, t.o);
        }
        synchronized (this)
        {
            if (mTriggers.isEmpty()) mTick.stop();
        }
    }
}
