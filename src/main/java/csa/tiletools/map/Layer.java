package csa.tiletools.map;

import csa.tiletools.sprites.Sprite;
import csa.tiletools.tiles.CompositeTile;
import csa.tiletools.tiles.EmptyTile;
import csa.tiletools.tiles.Tile;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;
import csa.util.UtilityString;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Defines all layer data, needed for map creation etc.
 * Has some build in check types.
 */
public class Layer
{
  /**
   * Rule kept by every tile edit: mTiles index i matches index i of mtileName,
   * musedTileCollection, mtileX and mtileY. Likewise, mSprites index i matches index i of each
   * sprite vector.
   */
  private LayerData mData; // All persistent data

  /**
   * Handed to every tile and sprite by setDisplay, and to each one added later.
   */
  MapPanel mDisplayPanel = null;

  public void setDisplay(MapPanel panel)
  {
    mDisplayPanel = panel;

    for (int i=0; i<mTiles.size();i++)
    {
      mTiles.get(i).setDisplay(panel);
    }

    for (int i=0; i<mSprites.size();i++)
    {
      mSprites.get(i).setDisplay(panel);
    }

  }

  ArrayList<Tile> mTiles = new ArrayList<Tile>();
  ArrayList<Sprite>  mSprites = new ArrayList<Sprite>();

  // All not persistent data
  public boolean isInMap = false;


  /**
   * Starts true so the first getter computes the bounds; every edit sets it again.
   */
  boolean layerChanged = true;
  int totalWidth = 0;
  int totalHeight = 0;
  int maxYPos = 0;
  int minYPos = Integer.MAX_VALUE;
  int maxXPos = 0;
  int minXPos = Integer.MAX_VALUE;
  int minTileWidth = Integer.MAX_VALUE;
  int minTileHeight = Integer.MAX_VALUE;
  boolean tilesOverlap = true;

  /**
   * Set only by checkISORegular in iso mode and read by getISOArrayPos.
   */
  boolean halfWidth = true;
  boolean halfHeight = true;
  boolean firstRowSmall = false;
  boolean firstColumnSmall = false;

  /**
   * Layer dimension
   * @return pixel value
   */
  public int getMaxX()
  {
    doCalcDefaults();
    return maxXPos;
  }
  
  /**
   * Layer dimension
   * @return pixel value
   */
  public int getMaxY()
  {
    doCalcDefaults();
    return maxYPos;
  }
  
  /**
   * Layer dimension
   * @return pixel value
   */
  public int getMinX()
  {
    doCalcDefaults();
    return minXPos;
  }
  
  /**
   * Layer dimension
   * @return pixel value
   */
  public int getMinY()
  {
    doCalcDefaults();
    return minYPos;
  }

  /**
   * Layer dimension
   * @return pixel value
   */
  public int getMinTileWidth()
  {
    doCalcDefaults();

    return minTileWidth;
  }

  /**
   * Layer dimension
   * @return pixel value
   */
  public int getMinTileHeight()
  {
    doCalcDefaults();

    return minTileHeight;
  }

  /**
   * Direct access to all persistent data.
   * @return
   */
  public LayerData getData()
  {
    return mData;
  }

  /**
   * For new layers.
   */
  public Layer()
  {
    mData = new LayerData();
    mData.misVisible = true;

    init();
  }

  /**
   * Constructor, also handles null values to create defaults.
   * @param data
   */
  public Layer(LayerData data)
  {
    this.mData = data;

    // Null data gives an empty visible layer.
    if (data == null)
    {
      mData = new LayerData();
      mData.misVisible = true;
    }

    init();
  }

  /**
   * Force all tiles to this number, needed for sorting.
   * @param pos
   */
  public void setLayerNumber(int pos)
  {
    for (int i=0;i<mTiles.size();i++)
    {
      mTiles.get(i).layer = pos;
    }
  }

  /**
   * Instantiate all tiles.
   */
  private void init()
  {
    // Tiles are rebuilt from the parallel vectors, where index i of mtileX, mtileY, mtileName and
    // musedTileCollection together describe one tile.
    String oldTileCollectionName = "";
    TileDataPool tileDataPool = null;

    for (int i=0; i<mData.mtileX.size();i++)
    {
      String colName = mData.musedTileCollection.elementAt(i);
      // Entries of the form "EMPTY:<w>x<h>" make placeholder tiles; for example "EMPTY:32x16"
      // gives a 32x16 EmptyTile.
      if (colName.indexOf("EMPTY:") != -1)
      {
        int w=0, h=0;
        String t = colName.substring("EMPTY:".length());
        String ws = t.substring(0, t.indexOf("x"));
        String hs = t.substring(t.indexOf("x")+1);
        w = UtilityString.Int0(ws);
        h = UtilityString.Int0(hs);

        Tile tile = new EmptyTile(w, h);
        tile.setX(mData.mtileX.elementAt(i));
        tile.setY(mData.mtileY.elementAt(i));
        mTiles.add(tile);
      }
      else
      {
        // load only if tilesetname has changed
        if (tileDataPool == null ||
            !oldTileCollectionName.equals(colName))
        {
          // A pool is loaded again only when the collection name differs from the previous entry,
          // so a run of tiles from one collection shares one load.
          tileDataPool = new TileDataPool("Tile"+File.separator+colName+".xml");
        }
        oldTileCollectionName = colName;

        // build tile
        String tileName = mData.mtileName.elementAt(i);
        TileData tiledata = tileDataPool.get(tileName);
        // Names missing from the pool produce no tile, and their entries are dropped so the
        // vectors stay aligned with mTiles.
        if (tiledata != null)
        {
          Tile tile = new Tile(tiledata);
          tile.setX(mData.mtileX.elementAt(i));
          tile.setY(mData.mtileY.elementAt(i));
          mTiles.add(tile);
        }
        else
        {
          mData.mtileName.remove(i);
          mData.musedTileCollection.remove(i);
          mData.mtileX.remove(i);
          mData.mtileY.remove(i--);
        }
      }
    }
    // Numbering and the layout flags are computed from tiles only; sprites take no part in them.
    orderTiles();
    testRegular();

    for (int i=0; i<mData.mSpriteFilename.size();i++)
    {
      String filename = mData.mSpriteFilename.elementAt(i);
      String name = mData.mSpriteName.elementAt(i);

      // A sprite that cannot be built is left out silently, together with its entries, so the
      // sprite vectors stay aligned with mSprites.
      try
      {
        Sprite sprite = Sprite.buildSprite(filename, name);

        sprite.setActiveAction(mData.mSpriteStartAction.elementAt(i));
        sprite.setActiveDirection(mData.mSpriteStartDirection.elementAt(i));
        sprite.setX(mData.mSpriteStartX.elementAt(i));
        sprite.setY(mData.mSpriteStartY.elementAt(i));

        mSprites.add(sprite);
      }
      catch (Exception ex)
      {
        mData.mSpriteFilename.remove(i);
        mData.mSpriteName.remove(i);
        mData.mSpriteStartX.remove(i);
        mData.mSpriteStartY.remove(i);
        mData.mSpriteStartAction.remove(i);
        mData.mSpriteStartDirection.remove(i);
        mData.mSpriteCoordinator.remove(i--);
      }
    }

  }

  /**
   * Free all resources.
   */
  public void deinit()
  {
    for (int i=0; i<mTiles.size();i++)
    {
      mTiles.get(i).deinit();
    }
    for (int i=0; i<mSprites.size();i++)
    {
      mSprites.get(i).deinit();
    }
  }

  public void reinitSprite(int spriteNo)
  {
    Sprite oldSprite = mSprites.get(spriteNo);
    // The old sprite is released only once the rebuild has replaced it, so a failed rebuild
    // leaves it working in the list.

    String filename = mData.mSpriteFilename.elementAt(spriteNo);
    String name = mData.mSpriteName.elementAt(spriteNo);

    try
    {
      Sprite sprite = Sprite.buildSprite(filename, name);

      sprite.setActiveAction(mData.mSpriteStartAction.elementAt(spriteNo));
      sprite.setActiveDirection(mData.mSpriteStartDirection.elementAt(spriteNo));
      sprite.setX(mData.mSpriteStartX.elementAt(spriteNo));
      sprite.setY(mData.mSpriteStartY.elementAt(spriteNo));

      // Inserting at spriteNo and then removing by identity leaves the new sprite at spriteNo.
      mSprites.add(spriteNo, sprite);
      mSprites.remove(oldSprite);
      oldSprite.deinit();

      sprite.setDisplay(mDisplayPanel);
    }
    catch (Exception ex)
    {
      // ignore
    }

  }

  /**
   * Check if a tile is already build.
   * @param tdata Tiledata of the tile.
   * @param x Tilepoition.
   * @param y Tileposition.
   * @return <code>true</code> if equal.
   */
  public boolean isEqualTileOnPos(TileData tdata, int x, int y)
  {
    for (int i=0; i<mTiles.size();i++)
    {
      // A match needs the exact top-left position plus the same tile set file and name. tdata must
      // not be null.
      if (mTiles.get(i).getX() == x && mTiles.get(i).getY() == y &&
          mTiles.get(i).getData().getTileSetFileName().equals(tdata.getTileSetFileName()) &&
          mTiles.get(i).getData().getName().equals(tdata.getName()))
      {
        return true;
      }

    }
    return false;
  }

  /**
   * Layer to layer adding.
   * @param ct Composite layer.
   * @param x Position x.
   * @param y Position y.
   * @param inMapCoordinates <code> true</code> to build correct offsets.
   */
  public void addTile(CompositeTile ct, int x, int y, boolean inMapCoordinates)
  {
    Layer compositeLayer = ct.getLayer();

    // Shifts the composite so its top-left bound lands at x,y. Example: a composite whose bounds
    // start at (32,16), placed at (100,50), puts its tile at (32,16) on (100,50). The composite's
    // bound fields are read without recalculating.
    x -= compositeLayer.minXPos;
    y -= compositeLayer.minYPos;

    for(int t=0;t<compositeLayer.mTiles.size();t++)
    {
      Tile orgTile = compositeLayer.mTiles.get(t);

      Tile tile = new Tile(Tile.cloneTileData(orgTile.getData()));

      // Map coordinates are used as given, while layer coordinates get the layer offset added.
      if (!inMapCoordinates)
      {
        tile.setX(orgTile.getX() + x + mData.moffsetX);
        tile.setY(orgTile.getY() + y + mData.moffsetY);
      }
      else
      {
        tile.setX(orgTile.getX() + x);
        tile.setY(orgTile.getY() + y);
      }

      mTiles.add(tile);
      mData.mtileName.add(tile.getData().mName);
      mData.musedTileCollection.add(tile.getData().getTileSetFileName());
      mData.mtileX.add(tile.getX());
      mData.mtileY.add(tile.getY());

      mData.misLayerCompleteOrdered = false;
      mData.misLayerOrdered = false;
      mData.misAllTilesSameSize = false;
      mData.misRegularGrid = false;

      tile.setDisplay(mDisplayPanel);
      
      layerChanged = true;
    }

    orderTiles();
  }

  /**
   * Important to set the new cloud position.
   * @param s Shared sprite.
   * @return Cloned sprite with new data.
   */
  public Sprite addSprite(Sprite s)
  {
    Sprite sprite = Sprite.cloneSprite(s);
     mSprites.add(sprite);
    
    if (mData == null)
      System.out.println("Buh!");
    
    if (mData.mtileName == null)
      System.out.println("Buh!");
    
    if (s == null)
      System.out.println("Buh!");

    mData.mSpriteFilename.add(s.data.getPoolName());
    mData.mSpriteName.add(s.data.mName);
    mData.mSpriteStartX.add(s.getX());
    mData.mSpriteStartY.add(s.getY());
    mData.mSpriteStartAction.add(s.getActiveAction());
    mData.mSpriteStartDirection.add(s.getActiveDirection());
    mData.mSpriteCoordinator.add(s.getActiveCoordinator());

    sprite.setDisplay(mDisplayPanel);
    
    layerChanged = true;
    return sprite;
  }

  /**
   * Add a tile
   * @param t Tiledata of the tile.
   * @param x Position x.
   * @param y Position y.
   * @param inMapCoordinates <code> true</code> to build correct offsets.
   * @return
   */
  public Tile addTile(TileData t, int x, int y, boolean inMapCoordinates)
  {
    return addTile(t, x, y, inMapCoordinates, null);
  }

  /**
   * Add a tile
   * @param t Tiledata of the tile.
   * @param x Position x.
   * @param y Position y.
   * @param inMapCoordinates <code> true</code> to build correct offsets.
   * @param tileDataPool
   * @return
   */
  public Tile addTile(TileData t, int x, int y, boolean inMapCoordinates,
                      TileDataPool tileDataPool)
  {
    return addTile(t, x, y, inMapCoordinates, tileDataPool, true, false);
  }


  /**
   * Add a tile
   * @param t Tiledata of the tile.
   * @param x Position x.
   * @param y Position y.
   * @param inMapCoordinates <code> true</code> to build correct offsets.
   * @param tileDataPool
   * @return
   */
  public Tile _addTile(TileData t, int x, int y, boolean inMapCoordinates,
                      TileDataPool tileDataPool, boolean replace)
  {
    return addTile(t, x, y, inMapCoordinates, tileDataPool, true, replace);
  }

  /**
   * Add a tile
   * @param t Tiledata of the tile.
   * @param x Position x.
   * @param y Position y.
   * @param inMapCoordinates <code> true</code> to build correct offsets.
   * @param tileDataPool
   * @param doOrder Order tiles asc y,x.
   * @return
   */
  public Tile addTile(TileData t, int x, int y, boolean inMapCoordinates,
                      TileDataPool tileDataPool, boolean doOrder, boolean replace)
  {
    // Composite data expands into its tiles; the returned CompositeTile itself is not put in the
    // list.
    if (t.getIsCompositeTile())
    {
      CompositeTile ct = new CompositeTile(t);
      addTile(ct, x, y, inMapCoordinates);
      return ct;
    }
    
    Tile tile;

    if (tileDataPool==null)
    {
      tile = new Tile(t);
    }
    else
    {
      tile = new Tile(t, true, tileDataPool); // normal tile from xmls, second tile is a non xml tile
    }
    // The persisted name and collection come from the tile's own data, not from the argument.
    t = tile.getData(); // happens, when tile has unique id

    Tile source=null;
    if (!inMapCoordinates)
    {
      tile.setX(x + mData.moffsetX);
      tile.setY(y + mData.moffsetY);
      // Replace looks up the target position with wrapping. On a hit, the new tile takes the old
      // tile's index and nothing is appended.
      if (replace)
        source = isTileOnPosition(x + mData.moffsetX, y + mData.moffsetY, true);
    }
    else
    {
      tile.setX(x);
      tile.setY(y);
      if (replace)
        source = isTileOnPosition(x, y, true);
    }

    if (source != null)
    {
      replaceTileAt(source, tile);
      return tile;
    }

    mTiles.add(tile);
    
    if (mData == null)
      System.out.println("Buh!");
    
    if (mData.mtileName == null)
      System.out.println("Buh!");
    
    if (t == null)
      System.out.println("Buh!");

    // The four vectors get the same append as mTiles, so index i stays aligned.
    mData.mtileName.add(t.mName);
    mData.musedTileCollection.add(t.getTileSetFileName());
    mData.mtileX.add(tile.getX());
    mData.mtileY.add(tile.getY());

    mData.misLayerCompleteOrdered = false;
    mData.misLayerOrdered = false;
    mData.misAllTilesSameSize = false;
    mData.misRegularGrid = false;

    tile.setDisplay(mDisplayPanel);
    
    layerChanged = true;

    // Batch callers can pass doOrder false and call orderTiles once at the end.
    if (doOrder)
    {
      orderTiles();
    }
    return tile;
  }

  /**
   * Tool function, a bit heavy handed
   * @param otherLayer Separate layer to add to the current layer.
   */
  public void moveTiles(Layer otherLayer)
  {
    // Ownership passes to this layer: the tile objects move, and the other layer's list and
    // vectors are cleared. Moved tiles keep their display and tileInLayer until setDisplay or
    // orderTiles is called.
    for(int tc=0; tc<otherLayer.mTiles.size(); tc++)
    {
      mTiles.add(otherLayer.mTiles.get(tc));
      TileData t = otherLayer.mTiles.get(tc).getData();
      mData.mtileName.add(t.mName);
      mData.musedTileCollection.add(t.getTileSetFileName());
      mData.mtileX.add(otherLayer.mTiles.get(tc).getX());
      mData.mtileY.add(otherLayer.mTiles.get(tc).getY());
    }
    
    otherLayer.mTiles.clear();
    otherLayer.getData().mtileName.clear();
    otherLayer.getData().musedTileCollection.clear();
    otherLayer.getData().mtileX.clear();
    otherLayer.getData().mtileY.clear();
    
    mData.misLayerCompleteOrdered = false;
    mData.misLayerOrdered = false;
    mData.misAllTilesSameSize = false;
    mData.misRegularGrid = false;
    layerChanged = true;
  }

  /**
   * Tool function, a bit heavy handed, move all sprites to the layer
   * @param otherLayer to be moved data from non modal dialogs.
   */
  public void moveSprites(Layer otherLayer)
  {
    // Same transfer for sprites, including coordinator entries; the other layer ends with no
    // sprites.
    for(int sc=0; sc<otherLayer.mSprites.size(); sc++)
    {
      Sprite sprite = otherLayer.mSprites.get(sc);
      mSprites.add(sprite);
      mData.mSpriteFilename.addElement(otherLayer.getData().mSpriteFilename.elementAt(sc));
      mData.mSpriteName.addElement(otherLayer.getData().mSpriteName.elementAt(sc));
      mData.mSpriteStartX.addElement(otherLayer.getData().mSpriteStartX.elementAt(sc));
      mData.mSpriteStartY.addElement(otherLayer.getData().mSpriteStartY.elementAt(sc));
      mData.mSpriteStartAction.addElement(otherLayer.getData().mSpriteStartAction.elementAt(sc));
      mData.mSpriteStartDirection.addElement(otherLayer.getData().mSpriteStartDirection.elementAt(sc));
      mData.mSpriteCoordinator.addElement(otherLayer.getData().mSpriteCoordinator.elementAt(sc));
    }

    otherLayer.mSprites.clear();
    otherLayer.getData().mSpriteFilename.clear();
    otherLayer.getData().mSpriteName.clear();
    otherLayer.getData().mSpriteStartX.clear();
    otherLayer.getData().mSpriteStartY.clear();
    otherLayer.getData().mSpriteStartAction.clear();
    otherLayer.getData().mSpriteStartDirection.clear();
    otherLayer.getData().mSpriteCoordinator.clear();

    layerChanged = true;
  }

  /**
   * Remove a tile from the layer.
   * @param row Number in layer, see tile.tileInLayer;
   */
  public void deleteTile(int row)
  {
    // Rows past the end are ignored, while a negative row throws.
    if (row >= mTiles.size())
    {
      return;
    }
    Tile tile = mTiles.get(row);
    tile.deinit();
    
    mTiles.remove(row);
    mData.mtileName.remove(row);
    mData.musedTileCollection.remove(row);
    mData.mtileX.remove(row);
    mData.mtileY.remove(row);

    mData.misLayerCompleteOrdered = false;
    layerChanged = true;
    
    orderTiles();
  }

  /**
   * Direct access via row number.
   * @param row Valid number.
   * @return
   */
  public Sprite getSprite(int row)
  {
    // A negative row throws.
    if (row >= mSprites.size())
    {
      return null;
    }
    return mSprites.get(row);
  }


  /**
   * Remove sprite.
   * @param row
   */
  public void deleteSprite(int row)
  {
    if (row >= mSprites.size())
    {
      return;
    }

    Sprite sprite = mSprites.get(row);
    sprite.deinit();


    mSprites.remove(row);
    mData.mSpriteFilename.remove(row);
    mData.mSpriteName.remove(row);
    mData.mSpriteStartAction.remove(row);
    mData.mSpriteStartDirection.remove(row);
    mData.mSpriteStartX.remove(row);
    mData.mSpriteStartY.remove(row);
    mData.mSpriteCoordinator.remove(row);

    layerChanged = true;
  }

  /**
   * Reinit sprite data after user input.
   */
  public void setSpriteData(int spriteSel, String action, String direction, int x, int y, String coordinator, String pool, String name)
  {
    // order is important!
    mData.mSpriteFilename.insertElementAt(pool, spriteSel);
    // Each insert pushes the old entry to spriteSel+1, where the following remove drops it, so
    // every vector is replaced in place. spriteSel must be an existing index. Only persistent data
    // changes here; the live sprite keeps its state until reinitSprite rebuilds it.
    mData.mSpriteFilename.removeElementAt(spriteSel+1);
    mData.mSpriteName.insertElementAt(name, spriteSel);
    mData.mSpriteName.removeElementAt(spriteSel+1);
    mData.mSpriteStartAction.insertElementAt(action, spriteSel);
    mData.mSpriteStartAction.removeElementAt(spriteSel+1);
    mData.mSpriteStartDirection.insertElementAt(direction, spriteSel);
    mData.mSpriteStartDirection.removeElementAt(spriteSel+1);
    mData.mSpriteStartX.insertElementAt(x, spriteSel);
    mData.mSpriteStartX.removeElementAt(spriteSel+1);
    mData.mSpriteStartY.insertElementAt(y, spriteSel);
    mData.mSpriteStartY.removeElementAt(spriteSel+1);
    mData.mSpriteCoordinator.insertElementAt(coordinator, spriteSel);
    mData.mSpriteCoordinator.removeElementAt(spriteSel+1);
  }


  /**
   * Access direct position.
   * @param row Valid number.
   * @return <code>pixel value</code>
   */
  public int getSpriteStartX(int row)
  {
    return mData.mSpriteStartX.elementAt(row);
  }

  public int getSpriteStartY(int row)
  {
    return mData.mSpriteStartY.elementAt(row);
  }

  public String getCoordinatorName(int row)
  {
    return mData.mSpriteCoordinator.elementAt(row);
  }

  /**
   * Change ordering for the tile.
   * @param row Number in layer, see tile.tileInLayer;
   */
  public void downTile(int row)
  {
    downTile(row, true);
  }


  private void downTile(int row, boolean reorder)
  {
    if (row == 0)
    {
      return;
    }
    // The tile and its four vector entries swap with the previous row together, keeping all five
    // lists aligned.
    Tile t = mTiles.get(row);
    mTiles.remove(row);
    mTiles.add(row-1, t);

    String name = mData.mtileName.elementAt(row);
    mData.mtileName.remove(row);
    mData.mtileName.add(row-1, name);

    String col = mData.musedTileCollection.elementAt(row);
    mData.musedTileCollection.remove(row);
    mData.musedTileCollection.add(row-1, col);

    int x = mData.mtileX.elementAt(row);
    mData.mtileX.remove(row);
    mData.mtileX.add(row-1, x);

    int y = mData.mtileY.elementAt(row);
    mData.mtileY.remove(row);
    mData.mtileY.add(row-1, y);


    mData.misLayerCompleteOrdered = false;
    mData.misLayerOrdered = false;
    mData.misAllTilesSameSize = false;
    mData.misRegularGrid = false;
    layerChanged = true;
    
    if (reorder)
      orderTiles();
  }

  /**
   * Move the tile to the start of the tile list.
   * @param tile
   */
  void moveToFront(Tile tile)
  {
    if (tile == null) 
      return;

    // Steps down one row at a time without renumbering. indexOf returns -1 for a tile not in the
    // list, so such a tile does not move.
    int index = mTiles.indexOf(tile);
    while (index > 0)
    {
      downTile(index, false);
      index = mTiles.indexOf(tile);
    }
    // Renumbered once at the end instead of after every step.
    orderTiles();
  }


  /**
   * Change ordering for the tile
   * @param row Number in layer.
   */
  public void upTile(int row)
  {
    // The last row cannot move further up.
    if (row == mTiles.size()-1)
    {
      return;
    }

    Tile t = mTiles.get(row);
    mTiles.remove(row);
    mTiles.add(row+1, t);


    String name = mData.mtileName.elementAt(row);
    mData.mtileName.remove(row);
    mData.mtileName.add(row+1, name);

    String col = mData.musedTileCollection.elementAt(row);
    mData.musedTileCollection.remove(row);
    mData.musedTileCollection.add(row+1, col);

    int x = mData.mtileX.elementAt(row);
    mData.mtileX.remove(row);
    mData.mtileX.add(row+1, x);

    int y = mData.mtileY.elementAt(row);
    mData.mtileY.remove(row);
    mData.mtileY.add(row+1, y);

    mData.misLayerCompleteOrdered = false;
    mData.misLayerOrdered = false;
    mData.misAllTilesSameSize = false;
    mData.misRegularGrid = false;
    layerChanged = true;
    
    orderTiles();
  }

  /**
   * Renumber the tiles in their current list order.
   */
  public void orderTiles()
  {

    // correct numbering
    correctTileNumbering();
  }


  /**
   * For all map-based calculation, set the corret numer of tiles
   * in this specific layer.
   * Needed for all calculate defaults Methods.
   */
  public void correctTileNumbering()
  {
    for (int t=0;t<mTiles.size();t++)
    {
      Tile tile = mTiles.get(t);
      // tileInLayer is the list index, so it has to be refreshed after any insert, remove or move.
      tile.tileInLayer = t;
    }
  }


  /**
   * Use the new function for setting a mapzero to 0,0 in map and to have correct layer sizes.
   * @param minX
   * @param minY
   */
  public void toZero(int minX, int minY)
  {
    for (int t=0;t<mTiles.size();t++)
    {
      Tile tile = mTiles.get(t);
      // Only the live tiles move; mtileX and mtileY keep their stored positions.
      tile.setX(tile.getX()-minX);
      tile.setY(tile.getY()-minY);
    }
    layerChanged = true;
    // Recalculated at once so the getters report the shifted bounds.
    doCalcDefaults();
  }

  /**
   * Use before changing to iso layer to ensure correct algo usage.
   * Usually filled by the paintarea on adding a tile if ISO is en- or disabled.
   * @param iso
   */
  public void setISOAssumed(boolean iso)
  {
    layerChanged = true;
    mData.mISOBlockWrap = iso;
    // The flag is set first so that testRegular runs the iso count check in the new mode.
    testRegular();
  }


  /**
   * Important function: size of the layer, depending on the tilesizes of the (not cut) tiles.
   * @return <code>pixel value</code>
   */
  public int getLayerWidth()
  {
    doCalcDefaults();
    return totalWidth;
  }

  /**
   * Important function: size of the layer, depending on the tilesizes of the (not cut) tiles.
   * @return <code>pixel value</code>
   */
  public int getLayerHeight()
  {
    doCalcDefaults();
    return totalHeight;
  }

  public int getTileCount()
  {
    return mTiles.size();
  }

  public void doCalcDefaults()
  {
    // Bounds are cached until an edit sets layerChanged, so every change to tile positions or
    // sizes has to set it.
    if (!layerChanged)
      return;

    // With no tiles, both loops leave these start values in place.
    maxYPos = Integer.MIN_VALUE;
    minYPos = Integer.MAX_VALUE;
    maxXPos = Integer.MIN_VALUE;
    minXPos = Integer.MAX_VALUE;
    minTileWidth = Integer.MAX_VALUE;
    minTileHeight = Integer.MAX_VALUE;

    for (int i = 0; i < mTiles.size(); i++)
    {
      Tile tile = mTiles.get(i);

      int maxX = 0;
      maxX = tile.getX() + tile.getMaxWidthUnscaled();
      
      if (maxX > maxXPos)
      {
        maxXPos = maxX;
      }
      if (minXPos > tile.getX())
      {
        minXPos = tile.getX();
      }

      // requires some test
      if (minTileWidth > tile.getMinWidthUnscaled()) minTileWidth = tile.getMinWidthUnscaled();
      if (minTileHeight > tile.getMinHeightUnscaled()) minTileHeight = tile.getMinHeightUnscaled();

    }

    // Example: tiles at x=0 and x=64, both 32 wide, give minX 0, maxX 96 and a width of 96.
    totalWidth = -minXPos + maxXPos;

    for (int i = 0; i < mTiles.size(); i++)
    {
      Tile tile = mTiles.get(i);

      int maxY = tile.getY() + tile.getMaxHeightUnscaled();
      if (maxY > maxYPos)
      {
        maxYPos = maxY;
      }
      if (minYPos > tile.getY())
      {
        minYPos = tile.getY();
      }
    }

    totalHeight = -minYPos + maxYPos;

    layerChanged = false;
  }


  public boolean isRegular()
  {
    // does not directly check for used tiles
    if (mData.misAllTilesSameSize && mData.misLayerCompleteOrdered)
      return true;

    if (mData.misLayerOrdered && mData.misAllTilesSameSize && mData.misRegularGrid)
    {
      return true;
    }

    return false;
  }

  public boolean isCompletlyOrdered()
  {
    return mData.misLayerCompleteOrdered;
  }

  /**
   * Test the values
   */
  public void testRegular()
  {
    // An empty layer counts as regular and completely ordered in every respect.
    if (mTiles.size() == 0)
    {
      mData.misAllTilesSameSize = true;
      mData.misLayerCompleteOrdered = true;
      mData.misLayerOrdered = true;
      mData.misRegularGrid = true;
      return;
    }
    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    boolean test = true;
    for (int i = 0; i < mTiles.size(); i++)
    {
      Tile tile = mTiles.get(i);

      if (width != tile.getMaxWidthUnscaled())
      {
        test = false;
        break;
      }
      if (height != tile.getMaxHeightUnscaled())
      {
        test = false;
        break;
      }
    }

    // Size equality is the only grid test made here, and both flags get the same result.
    mData.misAllTilesSameSize = test;
    mData.misRegularGrid = test;

    // The ordering key needs totalWidth, so the bounds are refreshed first.
    doCalcDefaults();

    boolean ordered = true;
    for (int i = 0; i < mTiles.size()-1; i++)
    {
      if (!ordered)
      {
        break;
      }

      // Row-major key: every tile in a lower row sorts after every tile in the row above. Example
      // with totalWidth 320: (64,16) gives 5184 and (0,32) gives 10240.
      int bigPos1 = mTiles.get(i).getY()* totalWidth + mTiles.get(i).getX();
      int bigPos2 = mTiles.get(i + 1).getY() * totalWidth + mTiles.get(i + 1).getX();
      ordered = bigPos1 <= bigPos2;
    }

    mData.misLayerOrdered = ordered;
    mData.misLayerCompleteOrdered = false;
    // Zero-sized tiles would divide by zero below, so the complete-order check is skipped and the
    // flag stays false.
    if (height == 0 || width == 0)
      return;

    // Completely ordered means the tile count fills the bounding box exactly. Example: a 320x160
    // layer of 32x16 tiles needs 10*10 = 100 tiles.
    if ((totalHeight / height) * (totalWidth / width) == mTiles.size())
    {
      mData.misLayerCompleteOrdered = ordered;
    }

    checkISORegular();
  }

  /**
   * Make list regular. <code>true</code> if tests are ok.
   * @return
   */
  public boolean makeRegular()
  {
    if (mTiles.size() == 0)
    {
      mData.misAllTilesSameSize = true;
      mData.misLayerCompleteOrdered = true;
      mData.misLayerOrdered = true;
      mData.misRegularGrid = true;
      return true;
    }
    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    boolean test = true;
    for (int i = 0; i < mTiles.size(); i++)
    {
      Tile tile = mTiles.get(i);

      if (width != tile.getMaxWidthUnscaled())
      {
        test = false;
        break;
      }
      if (height != tile.getMaxHeightUnscaled())
      {
        test = false;
        break;
      }
    }

    mData.misAllTilesSameSize = test;
    mData.misRegularGrid = test;

    doCalcDefaults();

    // Sorts into row-major order by the same key testRegular checks, so a sorted layer passes the
    // ordered test.
    Collections.sort(mTiles, new Comparator<Tile>()
    {
      public int compare(Tile tileA, Tile tileB)
      {
        int bigPos1 = tileA.getY()* totalWidth + tileA.getX();
        int bigPos2 = tileB.getY() * totalWidth + tileB.getX();
        return (bigPos1-bigPos2);
      }
    });
        
    
    
    // The vectors are refilled in place in sorted order, so index i again matches mTiles.get(i),
    // also for a layer made by cloneLayer that shares the list and the vectors.
    mData.mtileX.clear();
    mData.mtileY.clear();
    mData.mtileName.clear();
    mData.musedTileCollection.clear();
    for (int i = 0; i < mTiles.size(); i++)
    {
      Tile tile = mTiles.get(i);
      
      mData.mtileX.addElement(tile.getX());
      mData.mtileY.addElement(tile.getY());
      mData.mtileName.addElement(tile.getData().mName);
      mData.musedTileCollection.addElement(tile.getData().getTileSetFileName());
    }
    orderTiles();
    mData.misLayerOrdered = true;

    mData.misLayerCompleteOrdered = false;
    if ((totalHeight / height) * (totalWidth / width) == mTiles.size())
    {
      mData.misLayerCompleteOrdered = true;
    }

    checkISORegular();
    
    // Always reports success; the size test only sets the flags.
    return true;
  }


  private void checkISORegular()
  {
    if (mData.mISOBlockWrap)
    {
      int width = 0;
      int height = 0;

      if (mTiles.size() <= 0)
      {
        return;
      }

      width = mTiles.get(0).getMaxWidthUnscaled();
      height = mTiles.get(0).getMaxHeightUnscaled();

      int w = (totalWidth / width);
      int h = (totalHeight / height);

      halfWidth = (totalWidth % width) != 0;
      halfHeight = (totalHeight % height) != 0;

      // Expected tile count for a staggered iso layout, where full rows alternate with rows offset
      // by half a tile. Example with 64x32 tiles over 320x160: w=5 and h=5 give 5*5*2=50. Subtract
      // 5 because the width divides evenly, subtract 5 because the height does, and add 1 because
      // both do. That gives 41: five rows of 5 plus four offset rows of 4.
      int totalTileCount = w * h * 2;

      if (!halfWidth)
      {
        totalTileCount -= totalHeight / height;
      }
      if (!halfHeight)
      {
        totalTileCount -= totalWidth / width;
      }

      if (halfWidth == false && halfHeight == false)
      {
        totalTileCount++;
      }


      mData.misLayerCompleteOrdered = false;

      boolean ordered = true;
      for (int i = 0; i < mTiles.size()-1; i++)
      {
        if (!ordered)
          break;

        int bigPos1 = mTiles.get(i).getY()* totalWidth + mTiles.get(i).getX();
        int bigPos2 = mTiles.get(i + 1).getY() * totalWidth + mTiles.get(i + 1).getX();
        ordered = bigPos1 <= bigPos2;
      }

      mData.misLayerOrdered = ordered;
      mData.misLayerCompleteOrdered = false;


      if (totalTileCount == mTiles.size())
      {
        mData.misLayerCompleteOrdered = ordered;
      }

      // The row layout below is read only for complete layers; a sparse layer may hold fewer
      // tiles than one row.
      if (!mData.misLayerCompleteOrdered)
        return;

      if (!halfWidth)
      {
        // With an even width the rows hold w and w-1 tiles in turn. If tile w-1 already sits on a
        // different y than tile 0, the first row is the short one.
        firstRowSmall = mTiles.get(0).getY() != mTiles.get(w-1).getY();
      }
      if (!halfHeight)
      {
        int lastRowFirstTile = totalTileCount - w;

        Tile firstColumnTile;

        if (lastRowFirstTile >= mTiles.size())
          return;
          
        if (mTiles.get(0).getX() == getMinX())
          firstColumnTile = mTiles.get(0);
        else
        if (firstRowSmall)
          firstColumnTile  = mTiles.get(w-1);
        else
          firstColumnTile = mTiles.get(w);

        firstColumnSmall = firstColumnTile.getX() != mTiles.get(lastRowFirstTile).getX();
      }
    }
  }




  /**
   * Plain lookup without wrapping.
   */
  public Tile isTileOnPosition(int x, int y)
  {
    return isTileOnPosition(x, y, false);
  }
  
  /**
   *
   * @param x
   * @param y
   * Relativ pos 0,0
   * @return
   * 0 inside in, 1..4 outside at the NW, NE, SW, SE corner, 5 outside the box
   */
  private int isISOInterior(int x, int y, int width, int height)
  {
    if (x < 0) return 5;
    if (x >= width) return 5;
    if (y < 0) return 5;
    if (y >= height) return 5;

    // The tile box is split at half width and half height, and each quadrant holds one corner that
    // a diamond edge cuts off. Width and height must be at least 2; otherwise the halves are 0 and
    // the division throws ArithmeticException.
    int quadrantColumnIndex = (x/(width/2)) % 2;
    int quadrantRowIndex = (y/(height/2)) % 2;

    if (quadrantColumnIndex == 0 && quadrantRowIndex==0)
    {
        // Check NW Quadrant
        //   moves for the center to 0
      int diagX1 = 0;
      int diagY1 = height/2;
      int diagX2 = width/2;
      int diagY2 = 0;

      int ux = diagX2 - diagX1;
      int uy = diagY2 - diagY1;
      int vx = x-diagX1;
      int vy = y-diagY1;

      // The sign of the cross product of edge vector u and point vector v tells which side of the
      // diamond edge the point lies on. Example with a 64x32 tile and point (0,0): u=(32,-16) and
      // v=(0,-16), so uxv=-512 and the point is outside at the NW corner.
      int uxv = (ux*vy)-(vx*uy); // fuck det

        if (uxv < 0)
        {
          return 1;
        }
        return 0;
    }
    else
    if (quadrantColumnIndex == 1 && quadrantRowIndex==0)
    {
        // Check NE Quadrant
        //   moves for the center to 0
      int diagX1 = width/2;
      int diagY1 = 0;
      int diagX2 = width;
      int diagY2 = height/2;

      int ux = diagX2 - diagX1;
      int uy = diagY2 - diagY1;
      int vx = x-diagX1;
      int vy = y-diagY1;

      int uxv = (ux*vy)-(vx*uy); // fuck det

        if (uxv < 0)
        {
          return 2;
        }
        return 0;
    }
    else
    if (quadrantColumnIndex == 0 && quadrantRowIndex==1)
    {
        // Check SW Quadrant
        //   moves for the center to 0
      int diagX1 = 0;
      int diagY1 = height/2;
      int diagX2 = width/2;
      int diagY2 = height;

      int ux = diagX2 - diagX1;
      int uy = diagY2 - diagY1;
      int vx = x-diagX1;
      int vy = y-diagY1;

      int uxv = (ux*vy)-(vx*uy); // fuck det

        // In the lower quadrants the edge runs the other way, so a positive product means outside.
        if (uxv > 0)
        {
          return 3;
        }
        return 0;
    }
    else
    if (quadrantColumnIndex == 1 && quadrantRowIndex==1)
    {
        // Check SE Quadrant
        //   moves for the center to 0
      int diagX1 = width/2;
      int diagY1 = height;
      int diagX2 = width;
      int diagY2 = height/2;

      int ux = diagX2 - diagX1;
      int uy = diagY2 - diagY1;
      int vx = x-diagX1;
      int vy = y-diagY1;

      int uxv = (ux*vy)-(vx*uy); // fuck det

        if (uxv > 0)
        {
          return 4;
        }
        return 0;
    }
    return 5;
  }

  private int getISOArrayPos(int x, int y)
  {
    if (x < 0)
      return -1;

    if (y < 0)
      return -1;

    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    int tile1X = x/width;
    // Iso rows are half a tile high because offset rows sit between the full rows, so y is divided
    // by height/2. The layer must not be empty, since the tile size comes from the first tile.
    int tile1Y = y/(height/2);

    //calculate array position
    int arrayPos = tile1Y * (totalWidth / width);
    int tileXPosInArray = tile1X;
    int tileYPosInArray = tile1Y;


    // When the height divides evenly, rows alternate between totalWidth/width tiles and one fewer,
    // starting with the short row if firstRowSmall is set. Example with 5 tiles per full row and
    // firstRowSmall false: rows 0 and 1 hold 5 and 4 tiles, so row 2 starts at index 9.
    if (!halfHeight)
    {
      arrayPos  = 0;
      for (int i=0;i<tileYPosInArray;i++)
      {
        if (i % 2 ==0)
        {
          if (firstRowSmall)
          {
            arrayPos = arrayPos + (totalWidth / width)-1;
          }
          else
          {
            arrayPos = arrayPos + (totalWidth / width);
          }
        }
        else
        {
          if (firstRowSmall)
          {
            arrayPos = arrayPos + (totalWidth / width);
          }
          else
          {
            arrayPos = arrayPos +(totalWidth / width)-1;
          }
        }
      }
    }


    arrayPos = arrayPos + tileXPosInArray;
    // -1 means the position lies past the last tile, and callers treat it as no tile.
    if (arrayPos>=mTiles.size())
    {
      return -1;
    }
    return arrayPos;
  }


   class ISOPos
  {
    int tilePosX, tilePosY, offsetX, offsetY;
    ISOPos(int x, int y, int ox, int oy)
    {
      tilePosX = x;
      tilePosY = y;
      offsetX = ox;
      offsetY = oy;
    }
  }


  /**
   * Wrapping to even blocking iso position.
   * @param x
   * @param y
   * @return
   */
  private ISOPos wrapToEvenISO(int x, int y, boolean considerWrapping)
  {
    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();


    // Integer division truncates toward zero, so negative coordinates are stepped back one whole
    // tile below. Example with width 64: x=-10 gives 0, then -64, with an offset of 54.
    int baseTilePosX = (x / width) * width;
    int baseTilePosY = (y / height) * height;

    if (x < 0)
    {
      baseTilePosX = baseTilePosX - width;
    }
    if (y < 0)
    {
      baseTilePosY = baseTilePosY - height;
    }

    int baseTileOffsetX =  x - baseTilePosX;
    int baseTileOffsetY = y - baseTilePosY;


    // Box correction at center of iso
    if (baseTileOffsetX >= (width))
    {
      baseTileOffsetX = baseTileOffsetX - (width);
      baseTilePosX = baseTilePosX + (width);
    }
    if (baseTileOffsetX <= -(width))
    {
      baseTileOffsetX = baseTileOffsetX + (width);
      baseTilePosX = baseTilePosX - (width);
    }

    // Box correction at center of iso
    if (baseTileOffsetY >= (height))
    {
      baseTileOffsetY = baseTileOffsetY - (height);
      baseTilePosY = baseTilePosY + (height);
    }
    if (baseTileOffsetY <= -(height))
    {
      baseTileOffsetX = baseTileOffsetX + (height);
      baseTilePosY = baseTilePosY - (height);
    }


    // Is ISO Horizontal Wrapping allowed?
    if (considerWrapping)
    {
      // With wrapping, positions past the right or bottom limit are pulled back by the layer size
      // minus half a tile, and negative ones are pushed forward by the same amount.
      if (baseTilePosX > (totalWidth-width-width/2))
        baseTilePosX = baseTilePosX - (totalWidth - width/2);

      if (baseTilePosX < 0)
        baseTilePosX = baseTilePosX + (totalWidth - width/2);

      // Is ISO Vertical Wrapping allowed?
      if (baseTilePosY > (totalHeight-height-height/2))
        baseTilePosY = baseTilePosY - (totalHeight - height/2);

      if (baseTilePosY < 0)
        baseTilePosY = baseTilePosY + (totalHeight - height/2);
    }
    return new ISOPos(baseTilePosX, baseTilePosY, baseTileOffsetX, baseTileOffsetY);
  }

  /**
   * Wrapping to odd blocking iso position.
   * @param x
   * @param y
   * @return
   */
  private ISOPos wrapToOddISO(int x, int y, boolean considerWrapping)
  {
    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    // The odd grid is the even grid shifted by half a tile in both directions. The shift is
    // removed before the floor division and added back after it.
    int baseTilePosX = ((x - width/2) / width) * width;
    int baseTilePosY = ((y - height/2) / height) * height;

    if (x - width / 2 < 0)
    {
      baseTilePosX = baseTilePosX - width;
    }
    if (y - height/2 < 0)
    {
      baseTilePosY = baseTilePosY - height;
    }

    baseTilePosX += width/2;
    baseTilePosY += height/2;

    int baseTileOffsetX =  x - baseTilePosX;
    int baseTileOffsetY = y - baseTilePosY;

    // Box correction at center of iso
    if (baseTileOffsetX >= (width))
    {
      baseTileOffsetX = baseTileOffsetX - (width);
      baseTilePosX = baseTilePosX + (width);
    }
    if (baseTileOffsetX <= -(width))
    {
      baseTileOffsetX = baseTileOffsetX + (width);
      baseTilePosX = baseTilePosX - (width);
    }

    // Box correction at center of iso
    if (baseTileOffsetY >= (height))
    {
      baseTileOffsetY = baseTileOffsetY - (height);
      baseTilePosY = baseTilePosY + (height);
    }
    if (baseTileOffsetY <= -(height))
    {
      baseTileOffsetX = baseTileOffsetX + (height);
      baseTilePosY = baseTilePosY - (height);
    }


    // Is ISO Horizontal Wrapping allowed?
    if (considerWrapping)
    {
      if (baseTilePosX > totalWidth-width)
        baseTilePosX = baseTilePosX - (totalWidth - width/2);

      if (baseTilePosX < width/2)
        baseTilePosX = baseTilePosX + (totalWidth - width/2);


      // Is ISO Vertical Wrapping allowed?
      if (baseTilePosY > (totalHeight-height))
        baseTilePosY = baseTilePosY - (totalHeight - height/2);
      if (baseTilePosY < height/2)
        baseTilePosY = baseTilePosY + (totalHeight - height/2);
    }
    return new ISOPos(baseTilePosX, baseTilePosY, baseTileOffsetX, baseTileOffsetY);
  }


  /**
   * Get all Sprites on a specific pixel position.
   * @param x
   * @param y
   * @return
   */
  public ArrayList<Sprite> getSpritesOnPosition(int x, int y)
  {
    ArrayList<Sprite> ret = new ArrayList<Sprite>();
    int compareCount = 0;
    for (int i=0; i<mSprites.size();i++)
    {
      compareCount++;
      Sprite sprite = mSprites.get(i);
      int tx = sprite.getX();
      int ty = sprite.getY();

      // Half-open box: the left and top edges hit, the right and bottom edges do not.
      if (tx <= x && tx + sprite.getMaxWidthUnscaled() > x &&
          ty <= y && ty + sprite.getMaxHeightUnscaled() > y)
      {
        ret.add(sprite);
      }
    }
    
    return ret;
  }

  
  /**
   * Find the tile at a pixel position.
   * @param x
   * @param y
   * @param considerWrapping
   * @return
   */
  public Tile isTileOnPosition(int x, int y,
                                      boolean considerWrapping)
  {
    int compareCount = 0;
    int startAtTile = 0;

    if (mTiles.isEmpty())
      return null;

    // Fast path: all tiles share one size and the layer is a complete row-major grid, so a tile's
    // index follows from its position alone.
    if (mData.misAllTilesSameSize && mData.misLayerCompleteOrdered)
    {
      if (mData.mISOBlockWrap)
      {
        int width = mTiles.get(0).getMaxWidthUnscaled();
        int height = mTiles.get(0).getMaxHeightUnscaled();

        boolean negativPos = false;

        // From here on, coordinates are relative to the layer's top-left bound.
        x = x - minXPos; // 0 as base for smal int div
        y = y - minYPos;


        int tileBaseX = (x / width) * width;
        int tileBaseY = (y / height) * height;

        if (x < 0) { tileBaseX = tileBaseX-width; }
        if (y < 0) { tileBaseY = tileBaseY-height; }


        int baseOffsetX = x;
        int baseOffsetY = y;

        if (tileBaseX != 0) baseOffsetX = x % tileBaseX;
        if (tileBaseY != 0) baseOffsetY = y % tileBaseY;

 
        if (baseOffsetX < 0) baseOffsetX += width;
        if (baseOffsetY < 0) baseOffsetY += height;


        int tileBaseX2 = -1;
        int tileBaseY2 = -1;
        int baseOffsetX2 = -1;
        int baseOffsetY2 = -1;

        int x2 = -1;
        int y2 = -1;

        // Every point lies in one even-grid cell and one odd-grid cell. The interior test below
        // picks which of the two candidate tiles covers it.
        ISOPos even = wrapToEvenISO(x, y, considerWrapping);
        ISOPos odd = wrapToOddISO(x, y, considerWrapping);

        tileBaseX = even.tilePosX;
        tileBaseY = even.tilePosY;
        baseOffsetX = even.offsetX;
        baseOffsetY = even.offsetY;

        tileBaseX2 = odd.tilePosX;
        tileBaseY2 = odd.tilePosY;
        baseOffsetX2 = odd.offsetX;
        baseOffsetY2 = odd.offsetY;

        x = tileBaseX + baseOffsetX;
        y = tileBaseY + baseOffsetY;

        x2 = tileBaseX2 + baseOffsetX2;
        y2 = tileBaseY2 + baseOffsetY2;

        if (x < 0) negativPos = true;
        if (y < 0) negativPos = true;

        Tile tile1 = null;
        Tile tile2 = null;
        Tile returnTile = null;

        if (!negativPos)
        {//noPixelCheck
        int arrayPos = getISOArrayPos(tileBaseX, tileBaseY);

        if (arrayPos >= 0)
        {// A: tileCalc
          tile1 = mTiles.get(arrayPos);

          //compute for the other possibility
        }
        
        int arrayPos2 = getISOArrayPos(tileBaseX2, tileBaseY2);
        if (arrayPos2 >= 0)
        {
          tile2 = mTiles.get(arrayPos2);
        }
          
          // 0 means the point is inside the even cell's diamond, 1 to 4 means it falls in a corner
          // that belongs to the odd grid, and 5 means neither.
          int iI = isISOInterior(x % width, y % height, width, height);
          if (iI==0)
          {//tile1
            if (tile1 != null)
            {// B: tile check
              if (considerWrapping)
              {
                if (tile1.getX() == tileBaseX &&
                    tile1.getY() == tileBaseY)
                {
                  returnTile = tile1;
                }
              }
              else
              {
                // Without wrapping, the grid positions are relative to minXPos/minYPos, so the
                // tile's own position is shifted the same way before comparing.
                if (tile1.getX()-minXPos == tileBaseX &&
                    tile1.getY()-minYPos == tileBaseY)
                {
                  returnTile = tile1;
                }
              }
            }// B: end tile check
          }
          else
          if (iI < 5)
          {
            if (tile2 != null)
            {
              if (considerWrapping)
              {
                if (tile2.getX() == tileBaseX2 &&
                    tile2.getY() == tileBaseY2)
                {
                  returnTile = tile2;
                }
              }
              else
              {
                if (tile2.getX()-minXPos == tileBaseX2 &&
                    tile2.getY()-minYPos == tileBaseY2)
                {
                  returnTile = tile2;
                }
              }
            }
          }
        }
        return returnTile;
      }

      
      int tileWidth = mTiles.get(0).getMaxWidthUnscaled();
      int tileHeight = mTiles.get(0).getMaxHeightUnscaled();
      int layerWidth = getLayerWidth();
      int layerHeight = getLayerHeight();
      
      
      int orgX=x, orgY=y;
      x += -minXPos;
      y += -minYPos;

      // Floors toward negative infinity, where plain division would truncate toward zero. Example
      // with width 32: x=-1 becomes -32, which is tile -1.
      if (x < 0) x -= tileWidth-1;
      x = (x/tileWidth);
      x = x * tileWidth;
      
      if (y < 0) y -= tileHeight-1;
      y = (y/tileHeight);
      y = y * tileHeight;


      // Example: a 320x160 layer of 32x16 tiles gives 10 tiles per row and 10 per column. Point
      // (70,20) relative to the top-left lands in column 2, row 1, which is index 1*10+2 = 12.
      int tilesInRow = (layerWidth/(tileWidth));
      int tilesInColumn = (layerHeight/(tileHeight));
      
      int xPos = x/tileWidth;
      int yPos = y/tileHeight;

      boolean possibleBorder = false;
      if (xPos < 0)
        possibleBorder = true;

      if (yPos < 0)
        possibleBorder = true;

      if (x/tileWidth >= tilesInRow)
      {
        possibleBorder = true;
      }

      if (y/tileHeight >= tilesInColumn)
      {
        possibleBorder = true;
      }
    


      // Outside the grid there is no tile when wrapping is off or the layer does not wrap on that
      // axis. Otherwise the point is moved by one layer size and looked up again without wrapping,
      // so the retry recurses only once.
      if (possibleBorder)
      {
        if (!considerWrapping)
          return null;
        
        int newX=x, newY=y;
        if (x < 0)
        {
          if (!mData.mWrapHorizontal)
            return null;
          
          newX = x+layerWidth;
        }

        if (x/tileWidth >= tilesInRow)
        {
          if (!mData.mWrapHorizontal)
            return null;
          
          newX = x-layerWidth;
        }

        if (y < 0)
        {
          if (!mData.mWrapVertical)
            return null;
          
          newY = y+layerHeight;
        }

        if (y/tileHeight >= tilesInColumn)
        {
          if (!mData.mWrapVertical)
            return null;
          
          newY = y-layerHeight;
        }

        return isTileOnPosition(newX+minXPos, newY+minYPos, false);
      }



      Tile tile = mTiles.get(yPos*tilesInRow+xPos);
      compareCount++;
      return tile;
    }
    // Ordered regular grid with gaps allowed: the tile is searched by its row-major key
    // y*totalWidth+x instead of being computed.
    if (!mData.mISOBlockWrap && mData.misLayerOrdered && mData.misAllTilesSameSize && mData.misRegularGrid)
    {
      // a lot less compares, log2(n)
      doCalcDefaults();
      int tileWidth = mTiles.get(0).getMaxWidthUnscaled();
      int tileHeight = mTiles.get(0).getMaxHeightUnscaled();

      // The cells count from the layer's top-left bound, as above, so tiles off multiples of the
      // tile size are found too. Same flooring as above, so -1 maps to tile -1 and not 0. Example
      // with width 32: (-1-31)/32 = -1.
      int regularX = x - minXPos;
      if (regularX > 0)
        regularX = (regularX / tileWidth);
      else
        regularX = ((regularX-(tileWidth-1)) / tileWidth);

      int regularY = y - minYPos;
      if (regularY > 0)
        regularY = (regularY / tileHeight);
      else
        regularY = ((regularY-(tileHeight-1)) / tileHeight);

      regularX *= tileWidth;
      regularY *= tileHeight;

      // Key example: with totalWidth 320 and the layer at 0/0, the cell at (64,16) has key
      // 16*320+64 = 5184.
      int bigPos = (regularY + minYPos) * totalWidth + regularX + minXPos;

      int sizeAll = mTiles.size();
      int currentSize = sizeAll;
      int currentPos = -1;
      boolean tryUp = true;

      boolean notInRange = true;
      while (notInRange)
      {
        compareCount++;

        // The step halves each round but never drops below 1. The search starts before index 0,
        // so index 0 can be reached, and moves up or down by the step toward the key.
        currentSize = currentSize >> 1; // divide by 2
        if (currentSize == 0)
          currentSize = 1;

        if (tryUp)
          currentPos += currentSize;
        else
          currentPos -= currentSize;

        if (currentPos < 0)
        {
          return null;
        }

        if (currentPos >= sizeAll)
        {
          return null;
        }

        int tmpBigPos =   mTiles.get(currentPos).getY() * totalWidth + mTiles.get(currentPos).getX();

        if (tmpBigPos > bigPos)
        {
          // Stepping up by 1 past the key, or down by 1 below it, means the key lies between two
          // neighbours and no tile starts there.
          if (tryUp && currentSize == 1)
          {
            return null;
          }
          tryUp = false;
        }
        else
        if (tmpBigPos < bigPos)
        {
          if (!tryUp && currentSize == 1)
          {
            return null;
          }
          tryUp = true;
        }
        else
        {
          notInRange = false;
        }
      }
      return mTiles.get(currentPos);
    }


    // General case: a linear scan where the first match wins, so among overlapping tiles the one
    // earlier in the list is returned.
    for (int i=startAtTile; i<mTiles.size();i++)
    {
      compareCount++;
      Tile tile = mTiles.get(i);

      int tx = tile.getX();
      int ty = tile.getY();

      if (mData.mISOBlockWrap)
      {
        int width = mTiles.get(0).getMaxWidthUnscaled();
        int height = mTiles.get(0).getMaxHeightUnscaled();

        // An iso tile is hit only inside its diamond, tested relative to the tile's top-left, with
        // every tile taken to have the first tile's size.
        boolean iI = isISOInterior(x - tx, y - ty, width, height) == 0;
        if (iI)
        {
          return tile;
        }
      }
      else
      if ( tx <= x
           && tx + tile.getMaxWidthUnscaled() > x
           && ty <= y
           && ty + tile.getMaxHeightUnscaled() > y)
      {

        return tile;
      }
    }
    return null;
  }

  boolean isBorderTile(Tile tile)
  {
    if (isBorderTileNorth(tile))
      return true;
    if (isBorderTileSouth(tile))
      return true;
    if (isBorderTileEast(tile))
      return true;
    if (isBorderTileWest(tile))
      return true;
    
    return false;
  }
  
   boolean isBorderTileNorth(Tile tile)
  {
    // Without iso the edge has to match exactly. Iso tiles count as border when they lie within
    // half a tile of the edge.
    if (!mData.mISOBlockWrap)
      return tile.getY() == getMinY();

    int height = mTiles.get(0).getMaxHeightUnscaled();
    return tile.getY() <= getMinY()+height/2;
  }

   boolean isBorderTileWest(Tile tile)
  {
    if (!mData.mISOBlockWrap)
      return tile.getX() == getMinX();

    int width = mTiles.get(0).getMaxWidthUnscaled();
    return tile.getX() <= getMinX()+width/2;
  }

   boolean isBorderTileEast(Tile tile)
  {
    if (!mData.mISOBlockWrap)
      return tile.getX()+tile.getMaxWidthUnscaled() == getMaxX();

    
    int width = mTiles.get(0).getMaxWidthUnscaled();
    return tile.getX()+width >= getMaxX()-width/2;
  }

   boolean isBorderTileSouth(Tile tile)
  {
    if (!mData.mISOBlockWrap)
      return tile.getY()+tile.getMaxHeightUnscaled() == getMaxY();

    int height = mTiles.get(0).getMaxHeightUnscaled();
    return tile.getY()+height >= getMaxY()-height/2;
  }


  
  /**
   * @param tile Source tile.
   * @param considerWrapping Add the map perhaps the neighbour at eastern border to the western border.
   * @return new neightbour tile or null if not found
   */
  public Tile has_N_Neighbour(Tile tile,
                                    boolean considerWrapping)
  {
    if (!mData.mISOBlockWrap)
    {
      // Non-iso lookups probe one pixel beyond the tile's edge, here just above its top-left
      // corner.
      return isTileOnPosition(tile.getX() + 1,
                                     tile.getY() - 1,
                                     considerWrapping);
    }
    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    // Iso probes are fixed offsets from this tile's top-left, scaled by the first tile's size.
    return isTileOnPosition(tile.getX() + width / 2 -2,
                                   tile.getY() -height/2 +2,
                                   considerWrapping);
  }

  /**
   * @param tile Source tile.
   * @param considerWrapping Add the map perhaps the neighbour at eastern border to the western border.
   * @return new neightbour tile or null if not found
   */
  public Tile has_NE_Neighbour(Tile tile,
                                     boolean considerWrapping)
  {
    if (!mData.mISOBlockWrap)
    {
      return isTileOnPosition(tile.getX() + 1 +
                                     tile.getMaxWidthUnscaled(),
                                     tile.getY() - 1,
                                     considerWrapping);
    }

    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    return isTileOnPosition(tile.getX() + width +1,
                                   tile.getY() - 2,
                                   considerWrapping);
  }

  /**
   * @param tile Source tile.
   * @param considerWrapping Add the map perhaps the neighbour at eastern border to the western border.
   * @return new neightbour tile or null if not found
   */
  public Tile has_NW_Neighbour(Tile tile,
                                     boolean considerWrapping)
  {
    if (!mData.mISOBlockWrap)
    {
      return isTileOnPosition(tile.getX() - 1,
                                     tile.getY() - 1,
                                     considerWrapping);
    }
      
    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    return isTileOnPosition(tile.getX() - 2,
                                   tile.getY() - 2,
                                   considerWrapping);
  }

  /**
   * @param tile Source tile.
   * @param considerWrapping Add the map perhaps the neighbour at eastern border to the western border.
   * @return new neightbour tile or null if not found
   */
  public Tile has_S_Neighbour(Tile tile,
                                    boolean considerWrapping)
  {
    if (!mData.mISOBlockWrap)
    {
      return isTileOnPosition(tile.getX() + 1,
                                     tile.getY() + 1 +
                                     tile.getMaxHeightUnscaled(),
                                     considerWrapping);
    }
    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    return isTileOnPosition(tile.getX() + width / 2,
                                   tile.getY() +height+height/2,
                                   considerWrapping);
  }

  /**
   * @param tile Source tile.
   * @param considerWrapping Add the map perhaps the neighbour at eastern border to the western border.
   * @return new neightbour tile or null if not found
   */
  public Tile has_SE_Neighbour(Tile tile,
                                     boolean considerWrapping)
  {
    if (!mData.mISOBlockWrap)
    {
      return isTileOnPosition(tile.getX() + 1 +
                                     tile.getMaxWidthUnscaled(),
                                     tile.getY() + 1 +
                                     tile.getMaxHeightUnscaled(),
                                     considerWrapping);
    }
    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    return isTileOnPosition(tile.getX() + width + 2,
                                   tile.getY() + height + 2,
                                   considerWrapping);
  }

  /**
   * @param tile Source tile.
   * @param considerWrapping Add the map perhaps the neighbour at eastern border to the western border.
   * @return new neightbour tile or null if not found
   */
  public Tile has_SW_Neighbour(Tile tile,
                                     boolean considerWrapping)
  {
    if (!mData.mISOBlockWrap)
    {
      return isTileOnPosition(tile.getX() - 1,
                                     tile.getY() + 1 +
                                     tile.getMaxHeightUnscaled(),
                                     considerWrapping);
    }

    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    return isTileOnPosition(tile.getX() - 2,
                                   tile.getY() + height + 2,
                                   considerWrapping);
  }

  /**
   * @param tile Source tile.
   * @param considerWrapping Add the map perhaps the neighbour at eastern border to the western border.
   * @return new neightbour tile or null if not found
   */
  public Tile has_W_Neighbour(Tile tile,
                                    boolean considerWrapping)
  {
    if (!mData.mISOBlockWrap)
    {
      return isTileOnPosition(tile.getX() - 1,
                                     tile.getY() + 1,
                                     considerWrapping);
    }

    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    return isTileOnPosition(tile.getX() - width/2,
                                   tile.getY() + height/2,
                                   considerWrapping);
  }

  /**
     *
   * @param tile Source tile.
   * @param considerWrapping Add the map perhaps the neighbour at eastern border to the western border.
   * @return new neightbour tile or null if not found
   */
  public Tile has_E_Neighbour(Tile tile,
                                    boolean considerWrapping)
  {
    if (!mData.mISOBlockWrap)
    {
      return isTileOnPosition(tile.getX() + 1 +
                                     tile.getMaxWidthUnscaled(),
                                     tile.getY() + 1,
                                     considerWrapping);
    }
    int width = mTiles.get(0).getMaxWidthUnscaled();
    int height = mTiles.get(0).getMaxHeightUnscaled();

    return isTileOnPosition(tile.getX() + width +width/2,
                                   tile.getY() + height/2,
                                   considerWrapping);
  }

  /**
   *
   * @return
   */
  public boolean saveAsCompositeTileLayer(String layerFileName,
                                          String layerClassName,
                                          String layerName)
  {
    // Same path form as the tile pools in init: "Tile", the separator, the name, then ".xml".
    String layerPoolName = "Tile"+File.separator+layerFileName+".xml";


    LayerDataPool mLayerDataPool = new LayerDataPool(layerPoolName);
    mLayerDataPool.put(getData());
    mLayerDataPool.save(0);

    // Always reports success.
    return true;
  }

  /**
   *
   * @param layerClassName
   * @return
   */
  public static Layer loadAsCompositeTile(String layerFileName,
                                          String layerClassName,
                                          String layerName)
  {
    String layerPoolName = "Tile"+File.separator+layerFileName+".xml";

    LayerDataPool mLayerDataPool = new LayerDataPool(layerPoolName);
    // If the pool returns null, the constructor builds an empty visible layer.
    Layer l = new Layer(mLayerDataPool.get(layerName));
    // A loaded composite layer never acts as background.
    l.getData().misBackground = false;
    return l;
  }

  /**
   * Full clone Layer, exception Display.
   * @return
   */
  public Layer cloneLayer()
  {
    Layer l = new Layer();

    // Tile and sprite lists and all vectors are shared by reference, not copied, so edits through
    // either layer show in both. The display panel is not carried over.
    l.mTiles = mTiles;
    l.mSprites = mSprites;
    l.isInMap =  isInMap;
    l.layerChanged =  layerChanged;
    l.totalWidth =  totalWidth;
    l.totalHeight =  totalHeight;
    l.maxYPos =  maxYPos;
    l.minYPos =  minYPos;
    l.maxXPos =  maxXPos;
    l.minXPos =  minXPos;
    l.minTileWidth =  minTileWidth;
    l.minTileHeight =  minTileHeight;
    l.tilesOverlap =  tilesOverlap;

    // Use all data from ui
    l.mData.mFogFileName = mData.mFogFileName;
    l.mData.mFogName = mData.mFogName;
    l.mData.mClass = mData.mClass;
    l.mData.mName = mData.mName;
    l.mData.mWrapHorizontal = mData.mWrapHorizontal;
    l.mData.mWrapVertical = mData.mWrapVertical;
    l.mData.mLayerName = mData.mLayerName;
    l.mData.mverticalSpeed = mData.mverticalSpeed;
    l.mData.mhorizontalSpeed = mData.mhorizontalSpeed;
    l.mData.mmustBePainted = mData.mmustBePainted;
    l.mData.misBackgroundCollision = mData.misBackgroundCollision;
    l.mData.misForgroundCollision = mData.misForgroundCollision;
    l.mData.mpurposeTyp = mData.mpurposeTyp;
    l.mData.misChangeable = mData.misChangeable;
    l.mData.mbackgroundColor = mData.mbackgroundColor;
    l.mData.mLayerNumber = mData.mLayerNumber;
    l.mData.mtileX = mData.mtileX;
    l.mData.mtileY = mData.mtileY;
    l.mData.misForgroundCollision = mData.misForgroundCollision;
    l.mData.misBackground = mData.misBackground;
    l.mData.mtileName = mData.mtileName;
    l.mData.misVisible = mData.misVisible;
    l.mData.mscrollBehaviour = mData.mscrollBehaviour;
    l.mData.mallowTileOverlap = mData.mallowTileOverlap;
    l.mData.musedTileCollection = mData.musedTileCollection;
    l.mData.moffsetX = mData.moffsetX;
    l.mData.moffsetY = mData.moffsetY;
    l.mData.misLayerOrdered = mData.misLayerOrdered;
    l.mData.misLayerCompleteOrdered = mData.misLayerCompleteOrdered;
    l.mData.misAllTilesSameSize = mData.misAllTilesSameSize;
    l.mData.misRegularGrid = mData.misRegularGrid;
    l.mData.msaveTyp = mData.msaveTyp;
    l.mData.monlyOneTileOnOnePosition = mData.monlyOneTileOnOnePosition;
    l.mData.mISOBlockWrap = mData.mISOBlockWrap;

    l.mData.mSpriteFilename = mData.mSpriteFilename;
    l.mData.mSpriteName = mData.mSpriteName;
    l.mData.mSpriteStartX = mData.mSpriteStartX;
    l.mData.mSpriteStartY = mData.mSpriteStartY;
    l.mData.mSpriteStartAction = mData.mSpriteStartAction;
    l.mData.mSpriteStartDirection = mData.mSpriteStartDirection;
    l.mData.mSpriteCoordinator = mData.mSpriteCoordinator;

    return l;
  }

  public void replaceTileAt(Tile source, Tile tile)
  {
    replaceTileAt(source, tile, false, false);
  }

  /**
   * Put the tile at the position of the source tile; the source is removed unless add is set.
   *
   * @param source
   * @param tile
   */
  public void replaceTileAt(Tile source, Tile tile, boolean add, boolean removeAll)
  {
    int index = mTiles.indexOf(source);
    if (index == -1)
    {
      System.out.println("Replace not possible, tile not in list!");
      return;
    }
    // Composite tiles are rejected here; addTile expands them into several tiles instead.
    if (tile.isCompositeTile())
    {
      System.out.println("Replace not with composite tiles not supported!");
      return;
    }

    int x = source.getX();
    int y = source.getY();

    // Remove all others first if necessary
    if (!add && removeAll)
    {
      // With removeAll, the source and every tile found at its position (with wrapping) are
      // deleted before the insert. Iso tiles are looked up at their centre, since the corner lies
      // outside their diamond.
      Tile toDelete = source;
      do
      {
        toDelete.deinit();
        int deleteIndex = mTiles.indexOf(toDelete);

        mTiles.remove(deleteIndex);

        mData.mtileName.remove(deleteIndex);
        mData.musedTileCollection.remove(deleteIndex);
        mData.mtileX.remove(deleteIndex);
        mData.mtileY.remove(deleteIndex);

        mData.misLayerCompleteOrdered = false;

        toDelete = mData.mISOBlockWrap ? isTileOnPosition(x + source.getMaxWidthUnscaled() / 2,
            y + source.getMaxHeightUnscaled() / 2, true) : isTileOnPosition(x, y, true);
      } while (toDelete != null);
    }


    // The new tile takes the source's position and index, and inserting at that index pushes the
    // source to index+1.
    tile.setX(x);
    tile.setY(y);
    mTiles.add(index, tile);

    mData.mtileX.add(index, tile.getX());
    mData.mtileY.add(index, tile.getY());

    if (tile.isEmptyTile())
    {
      // An empty tile has no tile set, so its string form is stored as both name and collection.
      mData.mtileName.add(index, tile.toString());
      mData.musedTileCollection.add(index, tile.toString());
    }
    else
    {
      mData.mtileName.add(index, tile.getData().mName);
      mData.musedTileCollection.add(index, tile.getData().getTileSetFileName());
    }

    // A size change breaks the regular-grid assumptions, so all layout flags are cleared.
    if (source.getMaxWidthUnscaled() != tile.getMaxWidthUnscaled())
    {
      mData.misLayerCompleteOrdered = false;
      mData.misLayerOrdered = false;
      mData.misAllTilesSameSize = false;
      mData.misRegularGrid = false;
    }
    else
    if (source.getMaxHeightUnscaled() != tile.getMaxHeightUnscaled())
    {
      mData.misLayerCompleteOrdered = false;
      mData.misLayerOrdered = false;
      mData.misAllTilesSameSize = false;
      mData.misRegularGrid = false;
    }
    tile.setDisplay(mDisplayPanel);
    layerChanged = true;

    // By default the source is removed from index+1, where the insert moved it, in all five lists.
    if (!add)
    {
      if (!removeAll)
      {
        source.deinit();
        mTiles.remove(index+1);

        mData.mtileName.remove(index+1);
        mData.musedTileCollection.remove(index+1);
        mData.mtileX.remove(index+1);
        mData.mtileY.remove(index+1);
      }
    }
    else
    {
      mData.misLayerCompleteOrdered = false;
      mData.misLayerOrdered = false;
    }
    // The new tile and any tile moved by the insert or the removals get their list index.
    orderTiles();
  }

}
