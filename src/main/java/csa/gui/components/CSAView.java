package csa.gui.components;

/**
 * The window that holds the panels: its usable size and the actions of the game menu.
 */
public interface CSAView
{
    public int getUsableFrameWidth();

    public int getUsableFrameHeight();

    public void doGameAction(String action);
}
