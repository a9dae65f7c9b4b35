/*
 * Shows one Entity in the explorer and lets the user edit it. The caller must call setEntity
 * before initialize. initialize wires the widgets to the entity. Depending on the entity's name,
 * it also reveals a physics-manager panel or a debug panel. Edits flow from widget listeners into
 * the entity, or into static PhysicsComponentManager state. refresh flows the other way, copying
 * the entity's current state back into the widgets. The constructor only builds the widgets and
 * hides both optional panels.
 */
package com.fentaria.tools.explorer.inspectors;

import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.tools.widgets.FloatSpinner;
import com.fentaria.tools.widgets.StringField;
import com.fentaria.utils.CosmicDebug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EntityInspector extends javax.swing.JPanel implements CosmicExplorer.CosmicTreeNode.TreeNodeDelegate {
    /**
     * Null until setEntity is called. initialize rejects null, but refresh and every listener
     * dereference it directly, so setEntity must always come before either of them.
     */
    Entity entity = null;

    public EntityInspector() {
        initComponents();

        // Both optional panels start hidden, so a panel shows only after initialize matches the
        // entity's name. An entity named anything else shows just the common fields.
        jPanelCosmicDebug.setVisible(false);
        jPanelPhysicsManager.setVisible(false);
    }

    @Override
    public void initialize() {
        if (entity == null) {
            throw new RuntimeException("Null entity");
        }

        // The header is the runtime class name plus hashCode in hex. For example, an entity of
        // class Ship whose hashCode is 255 shows "Ship @ff".
        jLabelHeader.setText(entity.getClass().getSimpleName() + " @" + Integer.toHexString(entity.hashCode()));

        // setAction replaces any earlier action and its text, so calling initialize again rebinds
        // the checkbox rather than adding a second handler.
        jCheckBoxLive.setAction(new AbstractAction("Live") {

            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("Toggling live entity");
                boolean selected = jCheckBoxLive.isSelected();

                // The entity is only added or removed when the checkbox and entity.isLive()
                // disagree. A click that leaves them matching does nothing. Only the removal
                // branch re-refreshes the selected tree node.
                if (selected && !entity.isLive()) {
                    EntityManager.inst.addEntity(entity);
                } else if (!selected && entity.isLive()) {
                    EntityManager.inst.removeEntity(entity);
                    // just refresh icons and panel.
                    CosmicExplorer.get().getSelectedTreeNode().refresh();
                }
            }
        });

        // Each key release writes the field's whole current text into the entity, so the name
        // changes as the user types, not on commit.
        stringFieldName.setListener(new StringField.StringFieldListener() {

            @Override
            public void keyReleased() {
                entity.setName(stringFieldName.getText());
            }

            @Override
            public void browsed() {
                // no browsing here
            }
        });

        // The choice is an exact, case-sensitive match on the name as it is when initialize runs.
        // Renaming the entity afterwards does not switch panels until initialize is called again.
        if (entity.getName().equals("PhysicsComponentManager")) {
            jPanelPhysicsManager.setVisible(true);

            jCheckBoxDebugVisuals.setAction(new AbstractAction("debugVisualization") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Debug visualization is a static setting on PhysicsComponentManager, not per
                    // entity, so this checkbox affects the whole physics system.
                    PhysicsComponentManager.setDebugVisualization(jCheckBoxDebugVisuals.isSelected());
                }
            });

            jCheckBoxPause.setAction(new AbstractAction("pause") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The checkbox has the opposite sense from the manager's flag: checking Pause
                    // calls setEnable(false), and unchecking it calls setEnable(true).
                    PhysicsComponentManager.inst.setEnable(!jCheckBoxPause.isSelected());
                }
            });


            // The model starts at waterDamp widened to double, is bounded to -1000..1000, and
            // steps by 0.1. Spinner values outside that range are never produced.
            floatSpinnerWaterLevel.getSpinner().setModel(new SpinnerNumberModel(PhysicsComponentManager.waterDamp, -1000.0, 1000.0, 0.1));
            floatSpinnerWaterLevel.getSpinner().addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    float damp = PhysicsComponentManager.waterDamp;
                    
                    JSpinner spinner = floatSpinnerWaterLevel.getSpinner();
                    Object value = spinner.getValue();

                    // refresh() sets the spinner from waterDamp widened to double, but the value
                    // is accepted as either Float or Double. Any other Number leaves waterDamp at its
                    // current value.
                    if (value instanceof Float) {
                        damp = (Float)value;
                    } else if (value instanceof Double) {
                        // Narrows the double back to float. For example, a spinner value of
                        // 0.30000000000000004 after steps becomes the nearest float, 0.3f.
                        damp = ((Double)spinner.getValue()).floatValue();
                    }

                    // This fires on every spinner change, including the setValue in refresh. That
                    // round trip is float widened to double and back, so it writes the same
                    // waterDamp again.
                    PhysicsComponentManager.waterDamp = damp;
                }
            });


        } else if (entity.getName().equals("Debug")) {
            // Only entities named exactly "Debug" get this panel.
            jPanelCosmicDebug.setVisible(true);

            jButtonClear.setAction(new AbstractAction("Clear Debug") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Clearing goes through the static CosmicDebug.clearAll, independent of which
                    // entity is being inspected.
                    CosmicDebug.clearAll();
                }
            });

        }
    }


    /**
     * Copies current state into every widget. The physics controls are also updated when their
     * panel is hidden, so refresh reads PhysicsComponentManager.inst for any entity, not just the
     * physics manager.
     */
    @Override
    public void refresh() {
        // setSelected changes the state without firing the Live action, so refreshing never adds
        // or removes the entity.
        jCheckBoxLive.setSelected(entity.isLive());
        stringFieldName.setText(entity.getName());
        // Counts are shown as plain text. For example, 3 sub-entities gives "3 sub entities", with
        // no singular form for 1.
        jLabelsubEntities.setText(entity.subEntityCount() + " sub entities");
        jLabelComponents.setText(entity.getComponentCount() + " components");

        jCheckBoxDebugVisuals.setSelected(PhysicsComponentManager.isDebugVisualization());
        // Inverted for the same reason as the Pause action: a disabled manager shows as checked.
        jCheckBoxPause.setSelected(!PhysicsComponentManager.inst.isEnabled());

        // Cast to double so the value matches the Double values of the SpinnerNumberModel built in
        // initialize.
        floatSpinnerWaterLevel.getSpinner().setValue((double) PhysicsComponentManager.waterDamp);
    }

    /**
     * Installs another listener on the name field through the same setter that initialize uses for
     * its rename listener.
     */
    public void setNameListener(StringField.StringFieldListener lis) {
        stringFieldName.setListener(lis);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component below is added with gridx 0 and the default relative gridy, so
        // GridBagLayout stacks them in a single column in the order they are added.
        jLabelHeader = new JLabel();
        stringFieldName = new StringField();
        jCheckBoxLive = new JCheckBox();
        jLabelsubEntities = new JLabel();
        jLabelComponents = new JLabel();
        jPanelPhysicsManager = new JPanel();
        jSeparator1 = new JSeparator();
        jCheckBoxPause = new JCheckBox();
        jCheckBoxDebugVisuals = new JCheckBox();
        floatSpinnerWaterLevel = new FloatSpinner();
        jPanelCosmicDebug = new JPanel();
        jSeparator2 = new JSeparator();
        jButtonClear = new JButton();
        spacerPanel = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setMinimumSize(new Dimension(210, 246));
        setLayout(new GridBagLayout());

        jLabelHeader.setForeground(new Color(0, 0, 255));
        jLabelHeader.setText("Entity @");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabelHeader, gridBagConstraints);

        stringFieldName.setLabel("Name: ");
        stringFieldName.setText("EntityName");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(stringFieldName, gridBagConstraints);

        // Checked only as a designer default. refresh overwrites it with entity.isLive().
        jCheckBoxLive.setSelected(true);
        jCheckBoxLive.setText("Live");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jCheckBoxLive, gridBagConstraints);

        jLabelsubEntities.setText("0 sub entities");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabelsubEntities, gridBagConstraints);

        jLabelComponents.setText("0 components");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabelComponents, gridBagConstraints);

        jPanelPhysicsManager.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanelPhysicsManager.add(jSeparator1, gridBagConstraints);

        jCheckBoxPause.setText("Pause");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(1, 9, 0, 0);
        jPanelPhysicsManager.add(jCheckBoxPause, gridBagConstraints);

        jCheckBoxDebugVisuals.setText("Debug Visuals");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(1, 9, 0, 0);
        jPanelPhysicsManager.add(jCheckBoxDebugVisuals, gridBagConstraints);

        floatSpinnerWaterLevel.setLabel("Water Level");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The spinner spans two columns and two rows inside the physics panel, while the other
        // rows there occupy one cell.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanelPhysicsManager.add(floatSpinnerWaterLevel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jPanelPhysicsManager, gridBagConstraints);

        jPanelCosmicDebug.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanelCosmicDebug.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanelCosmicDebug.add(jSeparator2, gridBagConstraints);

        jButtonClear.setText("Clear Debug");
        jButtonClear.setMargin(new Insets(5, 14, 5, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanelCosmicDebug.add(jButtonClear, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jPanelCosmicDebug, gridBagConstraints);

        spacerPanel.setMaximumSize(new Dimension(0, 0));
        spacerPanel.setMinimumSize(new Dimension(0, 0));
        spacerPanel.setPreferredSize(new Dimension(0, 0));

        GroupLayout spacerPanelLayout = new GroupLayout(spacerPanel);
        spacerPanel.setLayout(spacerPanelLayout);
        spacerPanelLayout.setHorizontalGroup(spacerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE));
        spacerPanelLayout.setVerticalGroup(spacerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE));

        // The spacer is the only cell with weight 1.0 in both directions. It absorbs all spare
        // space, keeping the visible rows packed at the top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(spacerPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private FloatSpinner floatSpinnerWaterLevel;
    private JButton jButtonClear;
    private JCheckBox jCheckBoxDebugVisuals;
    private JCheckBox jCheckBoxLive;
    private JCheckBox jCheckBoxPause;
    private JLabel jLabelComponents;
    private JLabel jLabelHeader;
    private JLabel jLabelsubEntities;
    private JPanel jPanelCosmicDebug;
    private JPanel jPanelPhysicsManager;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JPanel spacerPanel;
    private StringField stringFieldName;
    // End of variables declaration//GEN-END:variables

    public Entity getEntity() {
        // Returns the field as set, which may be null before setEntity.
        return entity;
    }

    public void setEntity(Entity entity) {
        // Only stores the reference. The widgets change when initialize and refresh are called
        // after it.
        this.entity = entity;
    }
}
