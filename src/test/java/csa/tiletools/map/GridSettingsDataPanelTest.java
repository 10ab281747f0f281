/*
 * Drives a GridSettingsDataPanel through its private buttons and name fields, reached by
 * reflection, and checks what a fresh GridSettingsDataPool loads from disk after each click.
 * onPanel points Global.mBaseDir at a temporary directory with a Maps folder, shows a new panel in
 * a frame, runs the steps on the event thread and disposes the frame even when a step fails.
 * Together the tests pin down which names New, Save, Save as new and Delete leave on disk and
 * which entry the panel shows afterwards.
 */
package csa.tiletools.map;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridSettingsDataPanelTest
{
    GridSettingsDataPanel panel;
    /**
     * Captured when the test instance is created and put back after each test.
     */
    String oldBase = Global.mBaseDir;

    @AfterEach
    void restore()
    {
        Global.mBaseDir = oldBase;
    }

    /**
     * Reads a private field of the panel by name, so renaming one of those fields breaks these
     * tests.
     */
    Object field(String name) throws Exception
    {
        java.lang.reflect.Field f = GridSettingsDataPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(panel);
    }

    void enter(String klasse, String name) throws Exception
    {
        ((JTextComponent) field("jTextFieldGridKlasse")).setText(klasse);
        ((JTextComponent) field("jTextFieldGridName")).setText(name);
    }

    void click(String button) throws Exception
    {
        ((AbstractButton) field(button)).doClick();
    }

    Set<String> saved()
    {
        // A new pool each time rereads the saved file, so the result shows what the clicks wrote
        // to disk.
        return new GridSettingsDataPool().getHashMap().keySet();
    }

    /**
     * Unlike Runnable, a step may throw checked exceptions such as those from reflection.
     */
    interface Step { void run() throws Exception; }

    /** Runs the steps on the event thread on a new panel in a shown frame, with the data under dir. */
    void onPanel(Path dir, Step steps) throws Exception
    {
        Global.mBaseDir = dir + File.separator;
        Files.createDirectories(dir.resolve("Maps"));
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try
            {
                panel = new GridSettingsDataPanel();
                frame.add(panel);
                frame.pack();
                frame.setVisible(true);
                steps.run();
            }
            catch (Exception e)
            {
                // Rethrown unchecked; invokeAndWait reports it to the test as an
                // InvocationTargetException.
                throw new RuntimeException(e);
            }
            finally
            {
                frame.dispose();
            }
        });
    }

    @Test
    void newSaveSaveAsNewAndDeleteEntries(@TempDir Path dir) throws Exception
    {
        onPanel(dir, () -> {
            click("jButtonGridNew");
            enter("Square", "small");
            click("jButtonGridSave");
            assertEquals(Set.of("small"), saved());

            enter("Square", "large");
            click("jButtonSaveAsNew");
            assertEquals(Set.of("small", "large"), saved());

            enter("Square", "small");
            click("jButtonGridDelete");
            assertEquals(Set.of("large"), saved());
            // Deleting "small" leaves "large" as the only entry, and the panel shows it.
            assertEquals("large", ((JTextComponent) field("jTextFieldGridName")).getText());
        });
    }

    @Test
    void saveAndSaveAsNewKeepTheStoredEntryCurrent(@TempDir Path dir) throws Exception
    {
        onPanel(dir, () -> {
            // "a" is the first name of the class, so a refill alone would show it
            enter("Square", "a");
            click("jButtonGridSave");
            click("jButtonGridNew");
            enter("Square", "b");
            click("jButtonGridSave");
            // After saving "b", both the text field and the panel's current data object hold "b",
            // not the class's first name "a".
            assertEquals("b", ((JTextComponent) field("jTextFieldGridName")).getText());
            assertEquals("b", ((GridSettingsData) field("mGridSettingsData")).mName);
            enter("Square", "c");
            click("jButtonSaveAsNew");
            assertEquals("c", ((JTextComponent) field("jTextFieldGridName")).getText());
            assertEquals("c", ((GridSettingsData) field("mGridSettingsData")).mName);
        });
    }
}
