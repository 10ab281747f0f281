package csa.tiletools.map;
import csa.gui.Windowable;
import csa.tiletools.graphics.BaseImageData;
import csa.tiletools.graphics.ImageComponent;
import csa.tiletools.graphics.ImageSequence;
import csa.tiletools.graphics.ImageSequenceData;
import csa.tiletools.graphics.ImageSequenceDataPool;
import csa.tiletools.sprites.Sprite;
import csa.tiletools.sprites.SpriteData;
import csa.tiletools.sprites.SpriteDataPool;

import java.awt.Image;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MapEdit extends JPanel implements Windowable
{
  private int mClassSetting = 0;
  private JButton jButtonSpriteChanges;
  private JComboBox jComboBoxAction;
  private JComboBox jComboBoxActionSpriteDirection;
  private JComboBox jComboBoxSpriteKlasse;
  private JPanel jPanelExample;
  private JPanel jPanelSpriteImageCollection;
  private MapPanel mapPanel;
  boolean inConfig = false;
  Vector<SpriteData> mAllSpritesInClass = new Vector<SpriteData>();
  Sprite mCurrentSprite = null;
  private SpriteDataPool mSpriteDataPool = null;
  JPanel currentSelectedSpriteImagePanel = null;

  private void resetSpriteConfigPool(final boolean select, final String klasseToSet, final String spriteToSet)
  {
    // Re-entry guard: a nested call made while the pool is being rebuilt returns at once.
    if (inConfig) return;
    inConfig = true;


    // The counter is raised around every programmatic change to the class combo box, and each
    // raise is paired with a lowering, so it returns to its starting value on every path.
    mClassSetting++;
    jComboBoxSpriteKlasse.removeAllItems();
    mClassSetting--;



    if (mSpriteDataPool == null)
    {
      // The guard must be cleared on this early return, or every later call would be ignored.
      inConfig = false;
      return;
    }

    mClassSetting++;
    final Collection<String> collectionKlasse = mSpriteDataPool.getKlassenHashMap().values();

    int i = 0;
    Iterator<String> iterKlasse = collectionKlasse.iterator();
    String klasse = "";
    while (iterKlasse.hasNext())
    {
      String item = iterKlasse.next();
      jComboBoxSpriteKlasse.addItem(item);
      if (select)
      {
        // An empty klasseToSet selects the first class. Otherwise the class is matched ignoring
        // case, and if nothing matches, the fallback below selects index 0.
        if (klasseToSet.length() == 0)
        {
          if (i == 0)
          {
            // The counter is lowered for just this selection, so during setSelectedIndex it has
            // its value from before the fill began.
            mClassSetting--;
            jComboBoxSpriteKlasse.setSelectedIndex(i);
            mClassSetting++;
            klasse = item;
          }
        }
        else if (klasseToSet.equalsIgnoreCase(item))
        {
          mClassSetting--;
          jComboBoxSpriteKlasse.setSelectedIndex(i);
          mClassSetting++;
          klasse = item;
        }
      }
      i++;
    }
    mClassSetting--;

    if (select && klasse.length() == 0
      && jComboBoxSpriteKlasse.getItemCount() > 0)
    {
      jComboBoxSpriteKlasse.setSelectedIndex(0);
      klasse = jComboBoxSpriteKlasse.getSelectedItem().toString();
    }

    // With select false, the class list is filled but nothing is shown as selected.
    if (!select) jComboBoxSpriteKlasse.setSelectedIndex(-1);

    resetSpriteList(spriteToSet);

    inConfig = false;
  }

  SpriteDataPool getSpritePool()
  {
    return mSpriteDataPool;
  }

  void resetSpriteList(final String selectName)
  {
    mAllSpritesInClass = new Vector<SpriteData>();

    final String _class = getSpriteClass();
    final SpriteDataPool pool = getSpritePool();
    // Without a pool, the sprite list stays empty and the tile strip is not rebuilt.
    if (pool == null) return;
    final Collection<SpriteData> colDk = pool.getMapForKlasse(_class)
      .values();
    final Iterator<SpriteData> iterDk = colDk.iterator();
    final Vector<String> names = new Vector<String>();

    while (iterDk.hasNext())
    {
      final SpriteData deck = iterDk.next();
      mAllSpritesInClass.addElement(deck);
      names.addElement(deck.mName);
    }

    Collections.sort(names, new Comparator<String>()
    {
      public int compare(final String s1, final String s2)
      {
        return s1.compareTo(s2);
      }
    });
    // Sorting by mName puts the tiles in name order.
    Collections.sort(mAllSpritesInClass, new Comparator<SpriteData>()
    {
      public int compare(final SpriteData s1, final SpriteData s2)
      {
        return s1.mName.compareTo(s2.mName);
      }
    });
    setAllSprites(selectName);
  }

  /**
   * Only the first image set name and the first action direction are used. A sprite with set
   * "Hero" loads Graphics/Hero.xml. Returns null if either list is empty or the set name is blank.
   */
  ImageSequenceData getImageSequenceDataForSprite(final SpriteData spriteData)
  {
    final Vector<String> poolNames = spriteData.getImageSetName();
    if (poolNames.size() == 0) return null;
    final String imagePoolFilename = poolNames.elementAt(0);
    if (imagePoolFilename.trim().length() == 0) return null;
    final String imageFilename = "Graphics" + File.separator + imagePoolFilename
      + ".xml";
    final ImageSequenceDataPool imagePool = new ImageSequenceDataPool(imageFilename);
    if (imagePool == null) return null;
    final Vector<String> actionNames = spriteData.getActionDirectionImageName();
    if (actionNames.size() == 0) return null;
    final String nameToSet = Sprite.getImageFromImageActionDirection(actionNames
      .elementAt(0));
    return imagePool.get(nameToSet);
  }

  void setCurrentSpriteInfo()
  {
    if (mCurrentSprite == null) return;

    mClassSetting++;
    if (mCurrentSprite.getActions().size() > 0)
      jComboBoxAction.setModel(new javax.swing.DefaultComboBoxModel(
        mCurrentSprite.getActions()));

    if (mCurrentSprite.getDirections(
      (String) mCurrentSprite.getActions().elementAt(0)).size() > 0)
    {
      // The previous direction index is kept when the new list is long enough. For example, index
      // 2 survives a list of 3 entries; otherwise the first direction is selected.
      final int oldIndex = jComboBoxActionSpriteDirection.getSelectedIndex();
      jComboBoxActionSpriteDirection.setModel(new javax.swing.DefaultComboBoxModel(
        mCurrentSprite.getDirections((String) mCurrentSprite.getActions()
          .elementAt(0))));
      if (mCurrentSprite.getDirections(
        (String) mCurrentSprite.getActions().elementAt(0)).size() > oldIndex) jComboBoxActionSpriteDirection
        .setSelectedIndex(oldIndex);
      else jComboBoxActionSpriteDirection.setSelectedIndex(0);
    }
    jComboBoxAction.setSelectedIndex(0);
    mClassSetting--;

  }

  /**
   * If selectName is empty or not found, the first sprite is selected, because selected stays 0.
   */
  void setAllSprites(String selectName)
  {
    jPanelSpriteImageCollection.removeAll();
    currentSelectedSpriteImagePanel = null;

    int selected = 0;
    for (int t = 0; t < mAllSpritesInClass.size(); t++)
    {
      final SpriteData spriteData = mAllSpritesInClass.elementAt(t);
      if (t == 0 && selectName.length() == 0) selectName = spriteData.mName;
      else if (spriteData.mName.equals(selectName))
      {
        selected = t;
        break;
      }
    }

    // Tiles are 52 px wide with a 5 px gap, starting 5 px in. After 3 sprites x = 5 + 3 * 57 =
    // 176, which becomes the strip width. The height of 62 is the 52 px tile plus a 5 px margin
    // above and below.
    int x = 5;
    int y = 5;
    for (int t = 0; t < mAllSpritesInClass.size(); t++)
    {
      final SpriteData spriteData = mAllSpritesInClass.elementAt(t);
      final ImageSequenceData iSData = getImageSequenceDataForSprite(spriteData);
      final String name = spriteData.mName;

      final JPanel ipanel = new JPanel();
      ipanel.setName("" + name); // essentiell wichtig bei Auswahl im Winbereich,
                                 // da sie sich anhand des Namens findet
      ipanel.setPreferredSize(new java.awt.Dimension(52, 52));
      ipanel.setLayout(new java.awt.BorderLayout());
      final ImageComponent mip = new ImageComponent();
      ipanel.add(mip, "Center");

      mip.addMouseListener(new java.awt.event.MouseAdapter()
      {
        public void mousePressed(final java.awt.event.MouseEvent evt)
        {
        }

        // Selection happens on release, not on press.
        public void mouseReleased(final java.awt.event.MouseEvent evt)
        {
          jPanelMouseSpriteClickedImageVertical(evt);
        }
      });

      if (iSData != null)
      {

        final Vector<BaseImageData> data = BaseImageData.toBase(iSData);
        if (data.size() > 0)
        {

          final Vector<Image> images = new Vector<Image>();
          for (int i = 0; i < data.size(); i++)
          {
            final BaseImageData baseImageData = data.elementAt(i);
            images.addElement(baseImageData.image);
          }
          mip.setSequence(new ImageSequence(iSData));
          mip.setDelay(iSData.getDelay());
        }
      }

      ipanel.setBounds(x, y, 52, 52);
      jPanelSpriteImageCollection.add(ipanel);

      if (t == selected)
      {
        mCurrentSprite = Sprite.buildSprite(spriteData);
        mClassSetting++;
        setCurrentSpriteInfo();
        mClassSetting--;
        // Cleared so selectSprite never takes its same-panel early return here.
        currentSelectedSpriteImagePanel = null;
        selectSprite(ipanel);
        if (!mapPanel.isSpriteSelected()) jButtonSpriteChanges.setEnabled(false);
      }
      else ipanel.setBorder(javax.swing.BorderFactory
        .createLineBorder(new java.awt.Color(0, 0, 0)));

      x += 52;
      x += 5;
      mip.setScaled(true, 52, 52);
      mip.setVisible(true);
    }

    jPanelSpriteImageCollection.setBounds(0, 0, x, 62);
    jPanelSpriteImageCollection.setPreferredSize(new java.awt.Dimension(x, 62));
    jPanelSpriteImageCollection.invalidate();
    jPanelSpriteImageCollection.validate();
    jPanelSpriteImageCollection.repaint();
    repaint();
  }

  private void selectSprite(final JPanel newSelectedImagePanel)
  {
    // Clicking the panel that is already selected does nothing.
    if (newSelectedImagePanel == currentSelectedSpriteImagePanel) return;

    if (currentSelectedSpriteImagePanel != null)
      currentSelectedSpriteImagePanel.setBorder(javax.swing.BorderFactory
        .createLineBorder(new java.awt.Color(0, 0, 0)));

    currentSelectedSpriteImagePanel = newSelectedImagePanel;
    currentSelectedSpriteImagePanel.setBorder(javax.swing.BorderFactory
      .createLineBorder(java.awt.Color.ORANGE));
    final String name = currentSelectedSpriteImagePanel.getName();
    // Panels are matched to sprites by name, so the first sprite with an equal mName wins.
    for (int t = 0; t < mAllSpritesInClass.size(); t++)
    {
      final SpriteData spriteData = mAllSpritesInClass.elementAt(t);
      if (!spriteData.mName.equals(name)) continue;

      mCurrentSprite = Sprite.buildSprite(spriteData);
      setCurrentSpriteInfo();

      final String action = jComboBoxAction.getSelectedItem().toString();
      final String direction = jComboBoxActionSpriteDirection.getSelectedItem()
        .toString();
      mCurrentSprite.setActiveActionDirection(action, direction);

      // The sprite is handed to the map only while the map has no sprite selected.
      if (!mapPanel.isSpriteSelected()) mapPanel.setMouseGrabSprite(mCurrentSprite);
      break;
    }
    if (!mapPanel.isSpriteSelected()) jButtonSpriteChanges.setEnabled(false);
  }

  private void jPanelMouseSpriteClickedImageVertical(final java.awt.event.MouseEvent evt)
  {
    JComponent c = (JComponent) evt.getSource();
    // The click source is the ImageComponent, and its parent is the tile panel. This relies on the
    // component being added directly to the panel.
    c = (JComponent) c.getParent();
    final JPanel newSelectedImagePanel = (JPanel) c;
    selectSprite(newSelectedImagePanel);
  }

  private void fillExample()
  {
    // Without a current sprite, the example panel is left as it is.
    if (mCurrentSprite == null) return;

    final String action = mCurrentSprite.getActiveAction();
    final String direction = mCurrentSprite.getActiveDirection();

    // Components are removed from the front one at a time, and each ImageComponent is hidden and
    // deinitialised before it is removed.
    while (jPanelExample.getComponentCount() > 0)
    {
      final java.awt.Component c = jPanelExample.getComponent(0);
      if (c instanceof ImageComponent)
      {
        final ImageComponent ic = (ImageComponent) c;
        ic.setVisible(false);
        ic.deinit();
      }
      jPanelExample.remove(0);
    }

    final ImageComponent mip = new ImageComponent();
    jPanelExample.add(mip, "Center");
    final ImageSequenceData iSData = mCurrentSprite.getImageSequenceData(action,
      direction);
    if (iSData != null)
    {

      final Vector<BaseImageData> data = BaseImageData.toBase(iSData);
      if (data.size() > 0)
      {

        Vector<Image> images = new Vector<Image>();
        for (int i = 0; i < data.size(); i++)
        {
          final BaseImageData baseImageData = data.elementAt(i);
          images.addElement(baseImageData.image);
        }
        mip.setSequence(new ImageSequence(iSData));
        mip.setDelay(iSData.getDelay());
      }
    }

    mip.setScaled(true, 52, 52);
    mip.setVisible(true);
  }
}
