package csa.tiletools.graphics;

import java.awt.event.MouseEvent;

/** Told of each mouse move or drag over a SingleImagePanel. */
public interface MovedListener
{
    public void moved(MouseEvent evt);
}
