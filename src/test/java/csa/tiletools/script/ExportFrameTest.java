/*
 * Drives ExportFrame only through its widgets. export() builds a map with one layer of two tiles,
 * opens the frame on the Swing event thread, collects every nested component, puts the script into
 * each text area and the target path into each text field, clicks every button, and returns the
 * text of the last label as the status. One test checks that the printed lines land in the file,
 * the other that a syntax error is reported and no file is written.
 */
package csa.tiletools.script;

import static org.junit.jupiter.api.Assertions.*;

import csa.tiletools.map.Layer;
import csa.tiletools.map.TMap;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Export of a map with one layer of two tiles. */
class ExportFrameTest
{
    @TempDir
    Path dir;

    /**
     * Depth-first: each child is added before its own children, which are reached by recursing
     * into it.
     */
    static void all(Container c, List<Component> out)
    {
        for (Component k : c.getComponents())
        {
            out.add(k);
            if (k instanceof Container) all((Container) k, out);
        }
    }

    /** Runs the script in a fresh frame, gives the status line. */
    String export(String script, Path file) throws Exception
    {
        Layer layer = new Layer();
        // Tile names and x positions are parallel vectors: index 0 is grass at 0, index 1 tree at
        // 32.
        layer.getData().settileName(new Vector<String>(List.of("grass", "tree")));
        layer.getData().settileX(new Vector<Integer>(List.of(0, 32)));
        TMap map = new TMap(layer);
        List<Component> c = new ArrayList<Component>();
        String[] status = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            ExportFrame f = new ExportFrame(map);
            all(f.getContentPane(), c);
            for (Component k : c)
            {
                if (k instanceof JTextArea) ((JTextArea) k).setText(script);
                if (k instanceof JTextField) ((JTextField) k).setText(file.toString());
            }
            // Buttons are clicked only after all fields are filled, so each click sees the script
            // and the path.
            for (Component k : c) if (k instanceof JButton) ((JButton) k).doClick();
            // The text of the last label found becomes the status.
            for (Component k : c) if (k instanceof JLabel) status[0] = ((JLabel) k).getText();
            f.dispose();
        });
        return status[0];
    }

    @Test
    void exportWritesWhatTheScriptPrints() throws Exception
    {
        Path file = dir.resolve("out.txt");
        export("for (l : map.getCurrentLayers()) for (i = 0; i < l.getData().gettileName().size(); i++)"
            + " print(l.getData().gettileName().get(i) + \" \" + l.getData().gettileX().get(i));", file);
        // One print per tile gives one line each, name then x.
        assertEquals(List.of("grass 0", "tree 32"), Files.readAllLines(file));
    }

    @Test
    void aSyntaxErrorIsShownAndWritesNothing() throws Exception
    {
        Path file = dir.resolve("out.txt");
        String status = export("print(\"a\"; for (", file);
        // The status carries the parser message, which contains the word Encountered.
        assertTrue(status.contains("Encountered"), status);
        assertFalse(Files.exists(file));
    }
}
