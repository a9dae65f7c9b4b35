/*
 * Swing panel that builds a RenderComponentSceneGraph around a new SceneInstance of the type
 * picked in a combo box, lets a RenderComponentInspector edit it, and on build() attaches it to
 * the Entity selected in the CosmicExplorer tree. The constructor lays out the widgets and then
 * creates a Model component, so the comp field is set before any build. Each combo selection
 * replaces comp and rebinds the inspector to it. build() checks the selected tree node, buildIt()
 * assembles the scene, and only a successful result is added to the entity and shown in the tree.
 */
package com.fentaria.tools.explorer.constructors;

import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.terrain.SceneInstanceTerrain;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.SceneInstanceCube;
import com.fentaria.scene.SceneInstanceLines;
import com.fentaria.scene.SceneInstanceModel;
import com.fentaria.scene.SceneInstanceQuad;
import com.fentaria.scene.SceneInstanceSphere;
import com.fentaria.scene.SceneInstanceText;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.tools.explorer.EntityTreeNode;
import com.fentaria.tools.explorer.inspectors.RenderComponentInspector;

import java.awt.event.ItemEvent;
import java.util.Random;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Entity component constructor for a render component component.
 *
 */
public class RenderComponentConstructor extends JPanel
        implements ConstructorButtons.CosmicConstructor {

    /**
     * The RenderComponentSceneGraph that is being constructed.
     */
    RenderComponentSceneGraph comp = null;
    
    /**
     * The file chooser for models.
     */
    static JFileChooser modelFileChooser = null;
    
    // CONSTANTS
    /**
     * The different types of render components this object can create.
     */
    public enum SceneTypes {Model, Sphere, Cube, Quad, Line, LinesXYZ, ParticleEffect, Sprite, Text, Terrain};
    
    // WIDGETS
    /**
     * this is the ComboBox where the type of render component is selected.
     */
    private JComboBox jComboBoxSceneType;
    /**
     * a header for the jComboBoxSceneType
     */
    private JLabel jLabelSceneType;
    /**
     * Just a GUI seperator.
     */
    private JSeparator jSeparatorInspectorSeperator;
    /**
     * This is the panel that displays the editable properties of the
     * RenderComponent created by this constructor
     */
    private RenderComponentInspector renderComponentInspector;
    
    /**
     * Creates the constructor panel, starting with a model render component.
     */
    public RenderComponentConstructor() {
        // Must run before createRenderComponent, which calls methods on renderComponentInspector;
        // that field is only created inside initComponents.
        initComponents();
        
        // Matches "Model", the first combo item and so the initially selected one, so the panel
        // and comp agree before the user changes anything.
        createRenderComponent(SceneTypes.Model.name());
    }
    
    /**
     * Creates a RenderComponentSceneGraph according to the supplied type,
     * and sets it as the component this object will construct into an entity
     * component.
     */
    private void createRenderComponent(String type) {
        // The type string comes from the combo box and is compared with the enum constant names,
        // so a combo entry is only recognised if its text equals a constant name exactly.
        SceneInstance scene = null;
        
        if (type.equals(SceneTypes.Model.name())) {
            scene = new SceneInstanceModel("Model");
        } else if (type.equals(SceneTypes.Sphere.name())) {
            scene = new SceneInstanceSphere("Sphere");
        } else if (type.equals(SceneTypes.Cube.name())) {
            scene = new SceneInstanceCube("Cube");
        } else if (type.equals(SceneTypes.Quad.name())) {
            scene = new SceneInstanceQuad("Quad");
        } else if (type.equals(SceneTypes.Line.name())) {
            scene = new SceneInstanceLines("Line");
        } else if (type.equals(SceneTypes.Text.name())) {
            scene = new SceneInstanceText("Text");
        } else if (type.equals(SceneTypes.Terrain.name())) {
            // A new random seed is drawn on each call, so choosing Terrain twice gives two
            // different seeds; the other numeric arguments are fixed here.
            scene = new SceneInstanceTerrain("Terrain", 
                    new Random().nextLong(), 20, 20, 250.0f, 250.0f, 20.0f);
        }
        
        // Replaces any earlier component, so edits made to the previous, unbuilt component are
        // dropped when the type changes.
        comp = new RenderComponentSceneGraph(scene);
        // The inspector is pointed at the new component first, then initialized and refreshed, so
        // its widgets show this component's values.
        renderComponentInspector.setComp(comp);
        renderComponentInspector.initialize();
        renderComponentInspector.refresh();
    }
    
    /**
     * Does the job of constructing a RenderComponentSceneGraph
     */
    private RenderComponentSceneGraph buildIt() {
        // Terrain instances are first passed to the inspector's terrain generation panel, then
        // assembled like every other type.
        SceneInstance scene = comp.getSceneInst();
        if (scene instanceof SceneInstanceTerrain) {
            renderComponentInspector.getTerrainGenerationPanel().getSceneInstance((SceneInstanceTerrain)scene);
        }
        
        // If assembly throws, the error is shown in a dialog and null is returned, which makes
        // build() skip attaching the component.
        try {
            comp.getSceneInst().assemble();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "FAILED assembling the model: " + ex);
            return null;
        }
        
        // Returns the same object the inspector edits, not a copy.
        return this.comp;
    }
    
    /**
     * Method implemented to fulfill the requirements of the CosmicConstructor 
     * interface.  This method will check which Entity node is selected in the 
     * Cosmic Explorer, and then add this RenderComponent to the Entity.
     */
    @Override
    public RenderComponentSceneGraph build() {
        // Stays null, and is returned as null, when no entity is selected or when assembly fails.
        RenderComponentSceneGraph builtComp = null;
        
        CosmicExplorer.CosmicTreeNode node = CosmicExplorer.get().getSelectedTreeNode();
        // Only an entity node has an Entity to add components to; any other selection only shows
        // the warning dialog.
        if (node instanceof EntityTreeNode) {
            builtComp = buildIt();
            if (builtComp != null) {
                Entity builtCompEntity = ((EntityTreeNode)node).getEntity();
                // Registered under the RenderComponent.class key, not under the concrete
                // RenderComponentSceneGraph class.
                builtCompEntity.addComponent(RenderComponent.class, builtComp);
                // The node is refreshed and the tree updated so that the new component shows up in
                // the explorer.
                CosmicExplorer.get().getSelectedTreeNode().refresh();
                CosmicExplorer.get().updateCurrentTree();
            }
        } else {
            JOptionPane.showMessageDialog(CosmicExplorer.get(), "The currently selected node in the Cosmic Explorer is not an Entity!\nCan only add an EntityComponent to an existing Entity");
        }
        
        return builtComp;
    }

    @Override
    public JPanel getPanel() {
        // The constructor host embeds this panel directly.
        return this;
    }
    
    // Builds the widgets and the layout of this panel.
    private void initComponents() {
        // Every widget is placed in grid column 0, so they stack vertically in the order they are
        // added.
        jLabelSceneType = new javax.swing.JLabel();
        jComboBoxSceneType = new javax.swing.JComboBox();
        jSeparatorInspectorSeperator = new javax.swing.JSeparator();
        renderComponentInspector = new com.fentaria.tools.explorer.inspectors.RenderComponentInspector();

        setMinimumSize(new java.awt.Dimension(400, 300));
        setPreferredSize(new java.awt.Dimension(500, 500));
        setLayout(new java.awt.GridBagLayout());

        jLabelSceneType.setText("Scene Type:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jLabelSceneType, gridBagConstraints);

        // The item order differs from the enum order (Sprite and ParticleEffect are swapped),
        // which has no effect because createRenderComponent matches items by name, not by index.
        jComboBoxSceneType.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Model", "Sphere", "Cube", "Quad", "Line", "LinesXYZ", "Sprite", "Text", "ParticleEffect", "Terrain" }));
        jComboBoxSceneType.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxSceneTypeItemStateChanged(evt);
            }
        });
        jComboBoxSceneType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxSceneTypeActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jComboBoxSceneType, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jSeparatorInspectorSeperator, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Only the inspector has weights and fills both directions, so it takes all extra space
        // when the panel is resized.
        add(renderComponentInspector, gridBagConstraints);
    }

    private void jComboBoxSceneTypeItemStateChanged(java.awt.event.ItemEvent evt) {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one;
        // acting only on SELECTED creates one component per change.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            String type = jComboBoxSceneType.getSelectedItem().toString();
            System.out.println("Selected scene type: " + type);
            createRenderComponent(type);
        }
    }

    private void jComboBoxSceneTypeActionPerformed(java.awt.event.ActionEvent evt) {
    }
}
