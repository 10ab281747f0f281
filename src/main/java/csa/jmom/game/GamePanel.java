/*
 * Shows a black panel with a null layout and a credit line centred near its bottom, drawn in a
 * font derived from the shared base font. The constructor registers a key listener with the global
 * event support that hands each event not yet marked handled to handleGameEvent. closing calls
 * deinit, which removes that listener, so it must run when the panel goes away or the listener
 * stays registered.
 */
package csa.jmom.game;

import csa.event.EventSupport;
import csa.event.MasterEvent;
import csa.event.MasterEventListener;
import csa.gui.bitmapfont.BitmapFont;
import csa.jmom.config.UIConfig;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class GamePanel extends javax.swing.JPanel implements csa.gui.Windowable 
{
    MasterEventListener keyListener = null;
    private csa.gui.components.CSAView mParent = null;
    private javax.swing.JMenuItem mParentMenuItem = null;
    private int mClassSetting = 0;
    private static BitmapFont gameFont = null;
    /**
     * Derived once per class load and used by every instance.
     */
    static
    {
        if (gameFont == null)
        {
            gameFont = UIConfig.getBaseFont().getDerivat(16 );       
        }    
    }
    
    @Override
    public void closing()
    {
        deinit();
    }
    
    @Override
    public void setParentWindow(csa.gui.components.CSAView jpv)
    {
        mParent = jpv;
    }

    @Override
    public void setMenuItem(javax.swing.JMenuItem item)
    {
        mParentMenuItem = item;
        mParentMenuItem.setText("Game main menu");
    }

    @Override
    public javax.swing.JMenuItem getMenuItem()
    {
        return mParentMenuItem;
    }

    @Override
    public javax.swing.JPanel getPanel()
    {
        return this;
    }
    
    /**
     * Sets only the null layout; no parent, credit line or key listener are set up.
     */
    public GamePanel()
    {
        initComponents();
    }
        
    public GamePanel(csa.gui.components.CSAView jpv)
    {
        initComponents();
        mParent = jpv;
        setBackground(Color.BLACK);
        
        
        JLabel writtenBy = new JLabel();
        String text = "Written by Alex Sample, 2013";
        // The credit sits 40 pixels above the usable bottom and is centred horizontally; any
        // failure is printed and construction goes on.
        try
        {
            BufferedImage image = gameFont.drawText(text, 800);
            writtenBy.setIcon(new ImageIcon(image));            
            int x = mParent.getUsableFrameWidth() / 2 - image.getWidth() / 2;
            int y = mParent.getUsableFrameHeight() -40;
            int w = image.getWidth();
            int h = image.getHeight();
            writtenBy.setBounds(x,y,w,h);           
            add(writtenBy);
            
            invalidate();
            validate();
            repaint();
        }         
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        
        
        keyListener = new csa.event.MasterEventListener()
        {
            @Override
            public void eventOccured(MasterEvent e)
            {
                // Events already marked handled by another listener are skipped.
                if (e.eventHandled)
                {
                    return;
                }
                handleGameEvent(e);
            }
        };

        EventSupport.getEventSupport().addKeyEventListener(keyListener);  
    }

    private void initComponents()
    {
        setLayout(null);
    }

    private void handleGameEvent(MasterEvent e)
    {
        
    }
    
    private void deinit()
    {
        EventSupport.getEventSupport().removeKeyEventListener(keyListener);
    }
}
