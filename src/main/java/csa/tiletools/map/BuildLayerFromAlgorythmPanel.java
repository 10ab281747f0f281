/*
 * Shares the generator settings through the static MapGen.MG: the fields open with its current
 * values, and Generate writes them back before generating, so the next panel starts from the last
 * run. The Build button and its checks on the chosen map and image come from the superclass; only
 * the completion step differs.
 */
package csa.tiletools.map;

import csa.tiletools.worldgen.mapgen.MapGen;
import csa.util.UtilityString;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

/**
 * Turns a generated world map into a new layer: seed, size and point count go to MapGen.MG, its
 * image is shown and converted like an image file (BuildLayerFromImagePanel). The window stays
 * open; after each successful build it takes a fresh layer of the same name.
 */
@SuppressWarnings("serial")
public class BuildLayerFromAlgorythmPanel extends BuildLayerFromImagePanel
{
    /**
     * Kept so that each fresh layer after a successful build carries the first layer's name.
     */
    private String mLayerName;

    @Override
    public void setMenuItem(JMenuItem item)
    {
        mParentMenuItem = item;
        mParentMenuItem.setText("Algorythm to Layer Conversion");
    }

    public BuildLayerFromAlgorythmPanel(Layer layer, MapEdit mapEdit)
    {
        // false leaves out the file bar, so jPanelSource holds only the generator controls added
        // below.
        super(layer, mapEdit, false);
        mLayerName = layer.getData().mLayerName;
        jTextFieldSeed.setText("" + MapGen.MG.seed);
        jTextFieldWidth.setText("" + MapGen.MG.width);
        jTextFieldHeight.setText("" + MapGen.MG.height);
        jTextFieldPoints.setText("" + MapGen.MG.pointsToGenerate);
        jPanelSource.add(new JLabel("Seed"));
        jPanelSource.add(jTextFieldSeed);
        jPanelSource.add(new JLabel("Width"));
        jPanelSource.add(jTextFieldWidth);
        jPanelSource.add(new JLabel("Height"));
        jPanelSource.add(jTextFieldHeight);
        jPanelSource.add(new JLabel("Points"));
        jPanelSource.add(jTextFieldPoints);
        jPanelSource.add(jButtonGenerate);
        jButtonGenerate.addActionListener(evt -> jButtonGenerateActionPerformed());
    }

    private void jButtonGenerateActionPerformed()
    {
        // All four settings are stored in MG before doGenerate runs; setImage then keeps the
        // result as the image Build converts, so Build finds no image until Generate has run.
        MapGen.MG.seed = UtilityString.Int0(jTextFieldSeed.getText());
        MapGen.MG.width = UtilityString.Int0(jTextFieldWidth.getText());
        MapGen.MG.height = UtilityString.Int0(jTextFieldHeight.getText());
        MapGen.MG.pointsToGenerate = UtilityString.Int0(jTextFieldPoints.getText());
        MapGen.MG.doGenerate();
        setImage(MapGen.MG.getMapImage());
    }

    @Override
    protected void buildDone()
    {
        mMapEdit.buildAlgorythmLayerDone(this, mLayer);
        // The handed-over layer is replaced only after a successful build, so the next Build does
        // not add tiles to it; a failed build keeps the same layer.
        if (successfull())
        {
            mLayer = new Layer();
            mLayer.getData().mLayerName = mLayerName;
            mLayer.getData().mName = mLayerName;
        }
    }

    /**
     * These initializers run after the superclass constructor returns but before this
     * constructor's body fills and adds the fields.
     */
    private JTextField jTextFieldSeed = new JTextField(8);
    private JTextField jTextFieldWidth = new JTextField(4);
    private JTextField jTextFieldHeight = new JTextField(4);
    private JTextField jTextFieldPoints = new JTextField(5);
    private JButton jButtonGenerate = new JButton("Generate");
}
