/*
 * Round-trips each XML-backed data class through saveCollectionAsXML and getHashMapFromXML under a
 * temporary base directory. Names and values contain '&', '<' and '>', so each check relies on
 * these being escaped on save and restored on load. The loaded map is keyed by name, which is why
 * every test looks up NAME. The last two tests cover failed saves, which return false, and the
 * serialized form written by LayerData save type 1.
 */
package csa.tiletools.map;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;
import csa.jmom.unit.UnitData;
import csa.tiletools.tiles.AttributeBundleData;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Save and load of each XML data class, with text that needs escaping. */
class DataXMLTest
{
    /**
     * Holds all three characters that XML text must escape.
     */
    static final String NAME = "A & <B>";
    @TempDir
    Path dir;
    String oldBase;

    @BeforeEach
    void base()
    {
        // All file names in these tests are resolved against Global.mBaseDir, so each test writes
        // only into its own temporary directory.
        oldBase = Global.mBaseDir;
        Global.mBaseDir = dir.toString() + File.separator;
    }

    @AfterEach
    void restore()
    {
        Global.mBaseDir = oldBase;
    }

    static Vector<String> v(String... s)
    {
        return new Vector<String>(List.of(s));
    }

    @Test
    void mapData()
    {
        MapData d = new MapData();
        d.setName(NAME);
        d.setLayerData(v("Ground", "Trees & <rocks>"));
        d.setSizeX(640);
        d.setWrapVertical(true);
        // Returns true once the file is written; the checks then compare loaded fields with those
        // set above.
        assertTrue(MapData.saveCollectionAsXML("MapData.xml", List.of(d)));
        MapData r = MapData.getHashMapFromXML("MapData.xml").get(NAME);
        assertEquals(d.getLayerData(), r.getLayerData());
        assertEquals(640, r.getSizeX());
        assertTrue(r.getWrapVertical());
    }

    @Test
    void layerData()
    {
        LayerData d = new LayerData();
        d.setName(NAME);
        d.setpurposeTyp("a<b");
        d.setbackgroundColor(0x123456);
        d.mtileName = v("grass", "sand & stone");
        d.mtileX = new Vector<Integer>(List.of(0, 32));
        // Save type 0; type 1, the serialized form, is checked in the last test.
        assertTrue(LayerData.saveCollectionAsXML("LayerData.xml", List.of(d), 0));
        LayerData r = LayerData.getHashMapFromXML("LayerData.xml").get(NAME);
        assertEquals("a<b", r.getpurposeTyp());
        assertEquals(0x123456, r.getbackgroundColor());
        assertEquals(d.mtileName, r.mtileName);
        assertEquals(d.mtileX, r.mtileX);
    }

    @Test
    void gridSettingsData()
    {
        GridSettingsData d = new GridSettingsData();
        d.setName(NAME);
        d.seteveryX(new Vector<Integer>(List.of(16, 32)));
        d.setDrawTyp(2);
        d.setYAlternating(true);
        assertTrue(GridSettingsData.saveCollectionAsXML("Grid.xml", List.of(d)));
        GridSettingsData r = GridSettingsData.getHashMapFromXML("Grid.xml").get(NAME);
        assertEquals(d.geteveryX(), r.geteveryX());
        assertEquals(2, r.getDrawTyp());
        assertTrue(r.getYAlternating());
    }

    @Test
    void tileGrowthData()
    {
        TileGrowthData d = new TileGrowthData();
        d.setName(NAME);
        d.setTileCollectionFilename(v("Tile/a.xml"));
        d.setTypesToGrowFrom(v("tree & bush"));
        d.setTypesToGrow(v("grass", "<flower>"));
        assertTrue(TileGrowthData.saveCollectionAsXML("Growth.xml", List.of(d)));
        TileGrowthData r = TileGrowthData.getHashMapFromXML("Growth.xml").get(NAME);
        assertEquals(d.getTileCollectionFilename(), r.getTileCollectionFilename());
        assertEquals(d.getTypesToGrowFrom(), r.getTypesToGrowFrom());
        assertEquals(d.getTypesToGrow(), r.getTypesToGrow());
    }

    @Test
    void colorTileMap()
    {
        ColorTileMap d = new ColorTileMap();
        d.setName(NAME);
        d.setColor(new Vector<Integer>(List.of(0xff0000, 255)));
        d.setTileFile(v("Tile/a.xml", "Tile/b.xml"));
        d.setTileName(v("red & hot", "blue"));
        assertTrue(ColorTileMap.saveCollectionAsXML("Color.xml", List.of(d)));
        ColorTileMap r = ColorTileMap.getHashMapFromXML("Color.xml").get(NAME);
        assertEquals(d.getColor(), r.getColor());
        assertEquals(d.getTileFile(), r.getTileFile());
        assertEquals(d.getTileName(), r.getTileName());
    }

    @Test
    void attributeBundleData()
    {
        AttributeBundleData d = new AttributeBundleData();
        // The name is set through the public field, as these tests use no setter for it.
        d.mName = NAME;
        d.setAtrributeName(v("speed", "a<b"));
        d.setAttributeValue(v("1", "x & y"));
        assertTrue(AttributeBundleData.saveCollectionAsXML("Attr.xml", List.of(d)));
        AttributeBundleData r = AttributeBundleData.getHashMapFromXML("Attr.xml").get(NAME);
        assertEquals(d.getAtrributeName(), r.getAtrributeName());
        assertEquals(d.getAttributeValue(), r.getAttributeValue());
    }

    @Test
    void unitData()
    {
        UnitData d = new UnitData();
        d.setName(NAME);
        d.setPeople("Elves & <Men>");
        d.setWorldCompositeFileName(v("Tile/u.xml"));
        d.setBaseMeleeAttack(7);
        assertTrue(UnitData.saveCollectionAsXML("Unit.xml", List.of(d)));
        UnitData r = UnitData.getHashMapFromXML("Unit.xml").get(NAME);
        assertEquals("Elves & <Men>", r.getPeople());
        assertEquals(d.getWorldCompositeFileName(), r.getWorldCompositeFileName());
        assertEquals(7, r.getBaseMeleeAttack());
    }

    @Test
    void tileGrowthDataReportsAFailedWrite()
    {
        // /dev/full opens, but every write to it fails with "no space left"
        org.junit.jupiter.api.Assumptions.assumeTrue(new File("/dev/full").canWrite());
        // With the base set to "/dev/", the file name "full" resolves to /dev/full.
        Global.mBaseDir = "/dev/";
        TileGrowthData d = new TileGrowthData();
        d.setName(NAME);
        assertFalse(TileGrowthData.saveCollectionAsXML("full", List.of(d)));
    }

    /** Save type 1 writes the layers serialized; a save that fails returns false. */
    @Test
    @SuppressWarnings("unchecked")
    void layerDataSerializedAndFailedSaves() throws Exception
    {
        LayerData d = new LayerData();
        d.setName(NAME);
        d.mtileX = new Vector<Integer>(List.of(0, 32));
        assertTrue(LayerData.saveCollectionAsXML("LayerData.xml", List.of(d), 1));
        // Type 1 writes "LayerData.ser" beside the given ".xml" name, holding the collection as a
        // serialized Vector of LayerData.
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(dir.resolve("LayerData.ser").toFile())))
        {
            assertEquals(d.mtileX, ((Vector<LayerData>) in.readObject()).get(0).mtileX);
        }
        // The subdirectory "none" does not exist under the base, so the save fails and returns
        // false.
        assertFalse(LayerData.saveCollectionAsXML("none/LayerData.xml", List.of(d), 1));
        Global.mBaseDir = "/dev/";
        // A type 0 save to /dev/full must report failure too.
        assertFalse(LayerData.saveCollectionAsXML("full", List.of(d), 0));
    }
}
