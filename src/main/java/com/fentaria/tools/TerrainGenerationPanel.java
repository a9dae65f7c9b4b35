/*
 * Swing form of the SceneInstanceTerrain generation parameters, one spinner or check box per
 * field. load copies an instance's fields into the controls and apply copies the controls back.
 * getSceneInstance chooses between the two by comparing the instance it is given with the one it
 * last saw. generateEnvironment uses apply on a new instance to build and install an Environment.
 */
package com.fentaria.tools;

import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.terrain.SceneInstanceTerrain;
import com.fentaria.tools.widgets.FloatSpinner;
import com.fentaria.tools.widgets.IntSpinner;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel of the terrain generation parameters that a SceneInstanceTerrain hands to TerrainFactory.
 * In its own window (openWindow) its buttons generate a new terrain environment from them. An
 * inspector removes the buttons and hands it a terrain instance (getSceneInstance): the first time
 * the panel shows that instance's parameters, after that it writes its parameters into it.
 */
public class TerrainGenerationPanel extends JPanel {
    private final GridBagConstraints constraints = new GridBagConstraints();
    /**
     * A Long model with no minimum or maximum; apply casts the value back to Long, so load also
     * sets a Long.
     */
    private final JSpinner seed = new JSpinner(new SpinnerNumberModel(Long.valueOf(0), null, null, Long.valueOf(1)));
    private final IntSpinner rowLength;
    private final IntSpinner colLength;
    private final FloatSpinner rowSize;
    private final FloatSpinner colSize;
    private final FloatSpinner yScale;
    private final FloatSpinner waterLine;
    private final FloatSpinner meadowB;
    private final FloatSpinner meadowT;
    private final FloatSpinner snowCap;
    private final IntSpinner hillPointCount;
    private final IntSpinner blurPassCount;
    private final IntSpinner erodePassCount;
    private final FloatSpinner mazeBlend;
    private final FloatSpinner erodeVolume;
    private final FloatSpinner heightFieldNoise;
    private final FloatSpinner ambient;
    private final JCheckBox useErosionField = new JCheckBox("Use erosion field");
    private final FloatSpinner moisureWeight;
    private final FloatSpinner floraDensity;
    private final JPanel buttons = new JPanel();
    private JFrame frame = null;
    /** The instance last handed to getSceneInstance. */
    private SceneInstanceTerrain scene = null;

    /**
     * The values start at those of a terrain made by the render component constructor.
     */
    public TerrainGenerationPanel() {
        setLayout(new GridBagLayout());
        // With gridx fixed at 0 and gridy left at its default of RELATIVE, each added component
        // goes into a new row of a single column.
        constraints.gridx = 0;
        // WEST left-aligns rows that are narrower than the column.
        constraints.anchor = GridBagConstraints.WEST;

        JPanel seedPanel = new JPanel();
        ((JSpinner.DefaultEditor) seed.getEditor()).getTextField().setColumns(16);
        seedPanel.add(seed);
        seedPanel.add(new JLabel("Seed"));
        add(seedPanel, constraints);
        rowLength = addInt("Rows");
        colLength = addInt("Columns");
        rowSize = addFloat("Row size");
        colSize = addFloat("Column size");
        yScale = addFloat("Height scale");
        waterLine = addFloat("Water line (fraction of the height scale)");
        meadowB = addFloat("Meadow bottom");
        meadowT = addFloat("Meadow top");
        snowCap = addFloat("Snow cap");
        hillPointCount = addInt("Hill points");
        blurPassCount = addInt("Blur passes");
        erodePassCount = addInt("Erode passes");
        mazeBlend = addFloat("Maze blend");
        erodeVolume = addFloat("Erode volume");
        heightFieldNoise = addFloat("Height field noise");
        ambient = addFloat("Ambient");
        add(useErosionField, constraints);
        moisureWeight = addFloat("Moisture weight");
        floraDensity = addFloat("Flora density");
        // This instance is only read for start values and is not kept in scene. The first
        // getSceneInstance call with any instance therefore still loads that instance.
        load(new SceneInstanceTerrain("Terrain", new Random().nextLong(), 20, 20, 250.0f, 250.0f, 20.0f));

        JButton newSeed = new JButton("New seed");
        newSeed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Only the spinner changes; nothing is regenerated until Generate is pressed.
                seed.setValue(new Random().nextLong());
            }
        });
        JButton generate = new JButton("Generate");
        generate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                generateEnvironment();
            }
        });
        buttons.add(newSeed);
        buttons.add(generate);
        add(buttons, constraints);
    }

    /**
     * All rows share one constraints object, which works because GridBagLayout copies the
     * constraints when a component is added.
     */
    private IntSpinner addInt(String name) {
        IntSpinner spinner = new IntSpinner(name);
        add(spinner, constraints);
        return spinner;
    }

    private FloatSpinner addFloat(String name) {
        FloatSpinner spinner = new FloatSpinner(name);
        add(spinner, constraints);
        return spinner;
    }

    /**
     * Shows the parameters of a terrain instance handed over the first time, and writes the
     * parameters of this panel into it when handed again, to take effect when it is assembled.
     *
     * @return the given instance
     */
    public SceneInstanceTerrain getSceneInstance(SceneInstanceTerrain scene) {
        // The comparison is by identity. Handing A shows A's values, handing A again writes the
        // panel into A, and handing B then shows B's values and stops writing to A.
        if (scene == this.scene) {
            apply(scene);
        } else {
            this.scene = scene;
            load(scene);
        }
        return scene;
    }

    private void load(SceneInstanceTerrain scene) {
        seed.setValue(Long.valueOf(scene.seed));
        rowLength.setValue(scene.rowLength);
        colLength.setValue(scene.colLength);
        rowSize.setValue(scene.rowSize);
        colSize.setValue(scene.colSize);
        yScale.setValue(scene.yScale);
        waterLine.setValue(scene.waterLine);
        meadowB.setValue(scene.meadowB);
        meadowT.setValue(scene.meadowT);
        snowCap.setValue(scene.snowCap);
        hillPointCount.setValue(scene.hillPointCount);
        blurPassCount.setValue(scene.blurPassCount);
        erodePassCount.setValue(scene.erodePassCount);
        mazeBlend.setValue(scene.mazeBlend);
        erodeVolume.setValue(scene.erodeVoume);
        heightFieldNoise.setValue(scene.heightFieldNoise);
        ambient.setValue(scene.ambient);
        useErosionField.setSelected(scene.useErosionField);
        moisureWeight.setValue(scene.moisureWeight);
        floraDensity.setValue(scene.floraDensity);
    }

    private void apply(SceneInstanceTerrain scene) {
        // apply writes the same 20 fields that load reads, in the same order, so a field added to
        // one must be added to the other.
        scene.seed = ((Long) seed.getValue()).longValue();
        scene.rowLength = rowLength.getValue();
        scene.colLength = colLength.getValue();
        scene.rowSize = rowSize.getValue();
        scene.colSize = colSize.getValue();
        scene.yScale = yScale.getValue();
        scene.waterLine = waterLine.getValue();
        scene.meadowB = meadowB.getValue();
        scene.meadowT = meadowT.getValue();
        scene.snowCap = snowCap.getValue();
        scene.hillPointCount = hillPointCount.getValue();
        scene.blurPassCount = blurPassCount.getValue();
        scene.erodePassCount = erodePassCount.getValue();
        scene.mazeBlend = mazeBlend.getValue();
        scene.erodeVoume = erodeVolume.getValue();
        scene.heightFieldNoise = heightFieldNoise.getValue();
        scene.ambient = ambient.getValue();
        scene.useErosionField = useErosionField.isSelected();
        scene.moisureWeight = moisureWeight.getValue();
        scene.floraDensity = floraDensity.getValue();
    }

    /**
     * Replaces the current environment with a terrain generated from these parameters. The water
     * level is the water line fraction of the height scale.
     */
    private void generateEnvironment() {
        // Removal happens first and outside the try, so when generation throws, no environment is
        // set.
        Environment.remove();
        try {
            // apply overwrites the constructor's zeros for every field the panel has.
            SceneInstanceTerrain scene = new SceneInstanceTerrain("Environment", 0, 0, 0, 0, 0, 0);
            apply(scene);
            Environment env = new Environment(scene);
            // With a height scale of 20 and a water line of 0.3, the water sits at 6.
            env.setWaterLevel(scene.yScale * scene.waterLine);
            Environment.set(env);
        } catch (Exception ex) {
            // Any exception from building the environment is shown with its toString, and the
            // panel stays open for another try.
            JOptionPane.showMessageDialog(this, "Failed generating the terrain: " + ex);
        }
    }

    /**
     * For an inspector: the buttons and the water line belong to the generated environment only.
     */
    public void removeButtonsAndWaterLine() {
        remove(buttons);
        remove(waterLine);
        // revalidate lays the panel out again so the removed rows leave no gap.
        revalidate();
    }

    /** Opens the panel in its own window, created on first use. */
    public void openWindow() {
        // The frame is created once and reused. Closing a JFrame hides it by default, so a later
        // call shows the same window with its values intact.
        if (frame == null) {
            frame = new JFrame("Terrain Generation");
            // The scroll pane lets the tall column of roughly 20 rows fit smaller screens.
            frame.getContentPane().add(new JScrollPane(this));
            frame.pack();
        }
        frame.setVisible(true);
    }
}
