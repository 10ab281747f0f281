/*
 * Shows a black, absolutely positioned main menu: a credit line near the bottom and four text
 * buttons (Start, Test, Config, Quit) rendered as images and stacked around the centre. Selection
 * moves with Up/Down or mouse hover, and a timer callback pulses the red part of the selected
 * label's background. Enter or a mouse press locks the menu, runs a faster fade-up on the same
 * label, then hands that button's text to the parent view's doGameAction. The key listener and the
 * pulse callback are registered with shared services, so closing must run to remove them.
 */
package csa.jmom.game;

import csa.event.EventSupport;
import csa.event.MasterEvent;
import csa.event.MasterEventListener;
import csa.gui.TimingTriggerer;
import csa.gui.TriggerCallback;
import csa.gui.bitmapfont.BitmapFont;
import csa.jmom.config.UIConfig;
import csa.util.UtilityString;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class GameMainMenuPanel extends javax.swing.JPanel implements csa.gui.Windowable 
{
    private csa.gui.components.CSAView mParent = null;
    private javax.swing.JMenuItem mParentMenuItem = null;
    private int mClassSetting = 0;
    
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
        // The item must be non-null, and its text is replaced.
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
     * Sets only the null layout; no parent, buttons or key listener are set up here.
     */
    public GameMainMenuPanel()
    {
        initComponents();
    }
        
    public GameMainMenuPanel(csa.gui.components.CSAView jpv)
    {
        initComponents();
        mParent = jpv;
        setBackground(Color.BLACK);
        
        
        JLabel writtenBy = new JLabel();
        String text = "Written by Alex Sample, 2013";
        // The credit is centred horizontally, 40 pixels above the usable bottom edge; any failure
        // here is printed and the menu is still built.
        try
        {
            BufferedImage image = writtenByFont.drawText(text, 800);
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
        

        // Each addButton lays out every label again, so this call order sets the top-to-bottom
        // order and the indexes shared by selected, sList and bList.
        addButton("Start");
        addButton("Test");
        addButton("Config");
        addButton("Quit");
        
        // selected is still -1 here, so this first selection plays no click sound and starts the
        // pulse.
        select(0);
        
        tp.setResolution(30);
        
        keyListener = new csa.event.MasterEventListener()
        {
            @Override
            public void eventOccured(MasterEvent e)
            {
                if (e.eventHandled)
                {
                    return;
                }
                // Up/Down act only when keyboardState is 0, and Enter only when it is 2; movement
                // stops at the first and last button instead of wrapping.
                if (e.keyboardState == 0)
                {
                    if (e.keyCode == KeyEvent.VK_UP)
                    {
                        if (selected >= 1)
                        {
                            select(selected - 1);
                        }
                        return;
                    }
                    if (e.keyCode == KeyEvent.VK_DOWN)
                    {

                        // With four buttons, Down on index 3 fails this test and the selection
                        // stays put.
                        if (selected < bList.size()-1)
                        {
                            select(selected + 1);
                        }
                        return;
                    }
                }
                if (e.keyboardState == 2)
                {
                    if (e.keyCode == KeyEvent.VK_ENTER)
                    {
                        buttonAction();
                        return;
                    }
                }
            }
        };

        EventSupport.getEventSupport().addKeyEventListener(keyListener);  
    }

    /**
     * Parallel lists kept in step by index: button text, its label, and its rendered image.
     */
    ArrayList<String> sList = new ArrayList<String>();
    ArrayList<JLabel> bList = new ArrayList<JLabel>();
    ArrayList<BufferedImage> iList = new ArrayList<BufferedImage>();
    /**
     * -1 means nothing is selected.
     */
    int selected = -1;
    JLabel selectedButton = null;
    /**
     * Static, so both derived fonts are made once from the shared base font and used by every
     * instance.
     */
    private static BitmapFont buttonFont = null;
    private static BitmapFont writtenByFont = null;
    static
    {
        if (writtenByFont == null)
        {
            writtenByFont = UIConfig.getBaseFont().getDerivat(30 );       
            buttonFont = UIConfig.getBaseFont().getDerivat(50 );                
        }    
    }
    final TimingTriggerer tp = TimingTriggerer.getTimer();
    /**
     * Colour and direction state used by both the pulse and the action callbacks; buttonAction
     * resets forward but not r, so the fade-up starts from the current pulse value.
     */
    int r = 0;
    int g = 0;
    int b = 0;
    int a = 255;
    boolean forward = true;
    /**
     * Set to true by buttonAction; from then on select ignores every call, including hover.
     */
    boolean noSelection = false;
    MasterEventListener keyListener = null;

    /**
     * Removes the selection pulse and the key listener registered by the constructor.
     */
    private void deinit()
    {
        tp.removeTrigger(selectionCallback);
        EventSupport.getEventSupport().removeKeyEventListener(keyListener);
    }

    // pulses the background of the selected button
    TriggerCallback selectionCallback = new TriggerCallback()   
    {
        @Override
        public void doIt(int state, Object o)
        {
            // Returning without re-adding the trigger ends the pulse chain.
            if (selectedButton == null)
            {
                return;            
            }
            if (forward)
            {
                r+=10;
                if (r > 50)
                {
                    r = 50;
                    forward = false;
                }                
            }
            else
            {
                r-=10;
                if (r < 0 )
                {
                    r = 0 ;
                    forward = true;
                }                                
            }
            Color c = new Color(r,b,g,a);
            selectedButton.setBackground(c);
            tp.addTrigger(selectionCallback, 60, 0, null);
        }
    };
    private void select(int no)
    {
        // Ignored once an action is running, and when the index is already selected, so repeated
        // hover events over the same label do nothing.
        if (noSelection)
        {
            return;
        }
        if (selected == no)
        {
            return;
        }

        if (selected != -1)
        {
            UIConfig.doSoundSelectClick();
        }
        selected = no;
        // Removing any pending pulse before the new one is added keeps a single pulse chain
        // running.
        tp.removeTrigger(selectionCallback);
        if (selectedButton != null)
        {
            selectedButton.setBackground(Color.BLACK);
            selectedButton.setOpaque(false);
        }
        // -1 clears the selection and leaves no pulse running.
        if (no == -1)
        {
            tp.removeTrigger(selectionCallback);
            selectedButton = null;
            return;
        }
        selectedButton = bList.get(no);
        selectedButton.setBackground(Color.BLACK);
        selectedButton.setOpaque(true);
         // Restarts the pulse from black for the new label.
         r = 0; g = 0; b = 0; a = 255;
        tp.addTrigger(selectionCallback, 60, 0, null);
    }
    /**
     * Replaces every label with new ones built from iList. Each label gets the widest image width
     * and tallest image height, so all rows line up and share one size.
     */
    private void reArrangeImageButtons()
    {
        int maxW = 0;
        int maxH = 0;

        int centerX = mParent.getUsableFrameWidth() / 2;
        int centerY = mParent.getUsableFrameHeight() / 2;

        for (int i = 0 ; i < bList.size(); i++)
        {
            JLabel b = bList.get(i);
            remove(b);
        }
        bList.clear();

        for (int i = 0; i < iList.size(); i++)
        {
            int w = (iList.get(i)).getWidth();
            int h = (iList.get(i)).getHeight();
            if (maxW < w)
            {
                maxW = w;
            }
            if (maxH < h)
            {
                maxH = h;
            }
        }
        int x = centerX - maxW / 2;
        // The block is centred on centerY: with 4 images, a tallest height of 60 and centerY 300,
        // rows start at 300 - 4*30 = 180 and sit at 180, 240, 300 and 360.
        int y = centerY - (iList.size() * (maxH/2));

        for (int i = 0 ; i < iList.size(); i++ )
        {

            JLabel b = new JLabel();            
            ImageIcon icon = new ImageIcon(iList.get(i));
            b.setHorizontalAlignment(SwingConstants.CENTER);
            b.setIcon(icon);
            b.setBounds(x, y, maxW, maxH);
            b.setBorder(null);
            b.setOpaque(false);
            // The index stored as the name lets the hover handler map a label back to its
            // position.
            b.setName(""+i);
            y += maxH;
            add(b);
            bList.add(b);
            b.addMouseMotionListener(new MouseAdapter()
            {
                 public void mouseMoved(MouseEvent evt)
                 {
                    select( UtilityString.Int0(((JLabel) (evt.getSource())).getName()));
                 }
            });             
            b.addMouseListener(new java.awt.event.MouseAdapter()
            {
                public void mousePressed(java.awt.event.MouseEvent evt)
                {
                    // Acts on the current selection, which hovering has normally already set to
                    // this label.
                    buttonAction();
                }
            }); 
        }
        invalidate();
        validate();
        repaint();
    }
    private void addButton(String name)
    {
        // Renders the text, appends it to both parallel lists, then lays out all buttons again.
        BufferedImage image = buttonFont.drawText(name, 600);
        iList.add(image);
        sList.add(name);
        reArrangeImageButtons();
    }

    private void initComponents()
    {
        setLayout(null);
    }
    
    // fades the selected button up, then runs its action
    TriggerCallback actionCallback = new TriggerCallback()   
    {
        @Override
        public void doIt(int state, Object o)
        {
            if (selectedButton == null)
            {
                return;            
            }
            if (forward)
            {
                r+=10;
                if (r > 255)
                {
                    r = 255;
                    forward = false;
                    
                }                
                tp.addTrigger(actionCallback, 10, 0, null);
                Color c = new Color(r,b,g,a);
                selectedButton.setBackground(c);
            }
            else
            {
                doSelectedAction();
            }
        }
    };

    private void buttonAction()
    {
        // Locking selection and dropping the key listener first stops hover, arrows and Enter from
        // changing or starting an action while the fade runs.
        noSelection = true;
        EventSupport.getEventSupport().removeKeyEventListener(keyListener);
        // The pulse has to stop because it shares r and forward with the fade callback.
        tp.removeTrigger(selectionCallback);
        
        forward = true;
        tp.addTrigger(actionCallback, 10, 0, null);
        UIConfig.doSoundActionClick();
    }    
    private void doSelectedAction()
    {
        // Removes any pending fade trigger, then passes the text of the selected button to the
        // parent.
        tp.removeTrigger(actionCallback);
        String action = sList.get(selected);
        mParent.doGameAction(action);
            
    }    
}
