/*
 * Checks moving layers up and saving them, using a MapEditJobsTest instance as the driver: its dir
 * is pointed at this class's temp folder, and its open, start, select, rows and click work the
 * editor. Map Beta has layers 0, Top and Mid with 1, 2 and 3 tiles, so each saved layer can be
 * told apart by its tile count. restore closes the editor, disposes the main window if this test
 * created it, and puts both globals back.
 */
package csa.tiletools.map;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Up keeps the current layer, and Layer Save writes each layer once, through the editor's own handlers. */
class MapEditLayerMoveTest
{
    @TempDir
    Path dir;
    /**
     * JUnit does not run this instance's own callbacks, so open and close are called on it by
     * hand.
     */
    MapEditJobsTest j = new MapEditJobsTest();
    String oldBase = Global.mBaseDir;
    /**
     * Records whether a main window existed before, so restore only disposes one that this test
     * created.
     */
    Component oldWindow = Global.mMainWindow;

    @AfterEach
    void restore() throws Exception
    {
        // close does nothing if start never ran.
        j.close();
        if (oldWindow == null) MapEditJobsTest.edt(() -> { ((Window) Global.mMainWindow).dispose(); return null; });
        Global.mMainWindow = oldWindow;
        Global.mBaseDir = oldBase;
    }

    /** The layer names in the saved file, sorted, each as often as it is written. */
    List<String> names() throws Exception
    {
        List<String> n = new ArrayList<String>();
        // Only <Name> elements that follow a newline and two tabs are counted. Duplicates stay in,
        // so a layer written twice shows up twice.
        Matcher m = Pattern.compile("\n\t\t<Name>(.*)</Name>").matcher(Files.readString(dir.resolve("Maps/BetaLayerData.xml")));
        while (m.find()) n.add(m.group(1));
        // Sorting makes the comparison independent of the order the file is written in.
        Collections.sort(n);
        return n;
    }

    @Test
    void upKeepsTheCurrentLayerAndSaveWritesEachLayerOnce() throws Exception
    {
        // TempDir is injected only into the test class JUnit runs, so the helper gets the folder
        // by hand.
        j.dir = dir;
        j.open();
        MapEditJobsTest.map("Beta", MapEditJobsTest.layer("0", 0, "EMPTY:32x32", "e", 0, 0),
            MapEditJobsTest.layer("Top", 1, "EMPTY:32x32", "e", 32, 0, 64, 0),
            MapEditJobsTest.layer("Mid", 2, "EMPTY:32x32", "e", 0, 32, 32, 32, 64, 32));
        j.start();
        j.select("jComboBoxMapName", "Beta");
        JTable t = j.f("jTableLayer");
        // A double press on row 2 makes Mid the current layer.
        MapEditJobsTest.edt(() -> {
            Rectangle r = t.getCellRect(2, 1, true);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        // Row 0 is layer "0". Two moves up take 0, Top, Mid to Top, 0, Mid and then to Top, Mid,
        // 0.
        j.rows(0);
        j.click("jButtonLayerUp");
        j.click("jButtonLayerUp");
        assertEquals(List.of("Top", "Mid", "0"), j.layers());
        assertEquals("Mid", j.current());
        j.click("jButtonLayerSave");
        // Each of the three names is written exactly once.
        assertEquals(List.of("0", "Mid", "Top"), names());
        Map<String, LayerData> s = LayerData.getHashMapFromXML("Maps" + File.separator + "BetaLayerData.xml");
        // The saved tile counts 1, 2 and 3 show that each layer was written with its own tiles.
        assertEquals(List.of(1, 2, 3), List.of(s.get("0").mtileX.size(), s.get("Top").mtileX.size(), s.get("Mid").mtileX.size()));

        // a fresh editor shows the three layers, and a renamed layer is saved once
        j.close();
        // A fresh editor reads the saved file again.
        j.start();
        j.select("jComboBoxMapName", "Beta");
        assertEquals(List.of("Top", "Mid", "0"), j.layers());
        j.type("jTextFieldLayerName", "Low");
        j.click("jButtonLayerSave");
        // The layer renamed to Low replaces Top in the file, and Top is not kept beside it.
        assertEquals(List.of("0", "Low", "Mid"), names());
    }
}
