package csa.tiletools.graphics;

import java.awt.event.MouseEvent;

/** Told of each mouse press on a SingleImagePanel. */
public interface ClickListener
{
    public void clicked(MouseEvent evt);
}
