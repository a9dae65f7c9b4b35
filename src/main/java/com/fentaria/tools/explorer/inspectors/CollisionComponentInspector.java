/*
 * Swing panel that shows and edits a CollisionComponent: a header with the class name and hash,
 * the listener count, the pickable, collidable and bounding-volume-visualization flags, the
 * bounding sphere radius and center, and, for CollisionComponentSphere only, the sphere-to-sphere
 * collision response. Callers must call setComp, then initialize, which throws if no component is
 * set and wires each widget's callback to comp, then refresh, which copies the component's current
 * values into the widgets. Widget edits are then written straight into the component. Both
 * directions share the comp field, so setComp must come before initialize.
 */
package com.fentaria.tools.explorer.inspectors;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.tools.explorer.EntityComponentTreeNode;
import com.fentaria.tools.widgets.FloatSpinner;
import com.fentaria.tools.widgets.VectorSpinner;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is an inspector for collision components. It allows for the changing some of the components 
 * state at runtime.
 *
 */
public class CollisionComponentInspector extends JPanel
        implements EntityComponentTreeNode.EntityComponentInspector {


    /**
     * This is the collision component that this panel is showing and can manipulate.
     */
    CollisionComponent comp = null;
    /**
     * Each widget is created in initComponents; the checkbox and spinner callbacks are attached
     * later in initialize, once a component is known.
     */
    private FloatSpinner floatSpinnerRadius;
    private JCheckBox jCheckBoxCollidable;
    private JCheckBox jCheckBoxDebugBV;
    private JCheckBox jCheckBoxPickable;
    private JComboBox jComboBoxResponse;
    private JLabel jLabelCR;
    private JLabel jLabelHeader;
    private JLabel jLabelListenerCount;
    private JPanel jPanelSpacer;
    private VectorSpinner vectorSpinnerCenter;

    /**
     * Creates an inspector panel for a collision component.
     */
    public CollisionComponentInspector() {
        // The response label and combo box start hidden; initialize shows them only when the
        // component is a CollisionComponentSphere.
        initComponents();

        jLabelCR.setVisible(false);
        jComboBoxResponse.setVisible(false);
    }

    /**
     * Finishes initialization of the inspector for the set component.
     */
    @Override
    public void initialize() {
        // Every callback installed below reads the comp field, so setComp has to be called before
        // this method.
        if (comp == null) {
            throw new RuntimeException("CollisionComponent have not been set");
        }

        // The hash is shown in hexadecimal, so a component whose hashCode is 255 shows as "@ff"
        // after its class name.
        jLabelHeader.setText(comp.getClass().getSimpleName() + " @"
                + Integer.toHexString(comp.hashCode()));

        // the sphere specific requires certain UI elements
        if (comp instanceof CollisionComponentSphere) {
            jLabelCR.setVisible(true);
            jComboBoxResponse.setVisible(true);
        }
        //
        // CHECKBOXES
        //
        jCheckBoxPickable.setAction(new AbstractAction("Pickable") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Swing toggles the checkbox before calling the action, so isSelected already
                // holds the new state that is copied into the component.
                boolean selected = jCheckBoxPickable.isSelected();
                System.out.println(comp + " pickable: " + selected);
                comp.setPickable(selected);
            }
        });
        // setAction also sets the checkbox text from the action name, replacing the text set in
        // initComponents.
        jCheckBoxCollidable.setAction(new AbstractAction("Collidable") {

            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = jCheckBoxCollidable.isSelected();
                System.out.println(comp + " collidable: " + selected);
                comp.setCollidable(selected);
            }
        });
        jCheckBoxDebugBV.setAction(new AbstractAction("Visualize Bounding Volume") {

            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = jCheckBoxDebugBV.isSelected();
                System.out.println(comp + " debugVisualizationBV: " + selected);
                comp.setDebugVisualizationBV(selected);
            }
        });
        //
        // SPINNERS
        //
        floatSpinnerRadius.setListener(new FloatSpinner.FloatSpinnerListener() {

            @Override
            public void stateChanged() {
                // After the radius is set, notifyTranslationUpdate is called with the current
                // center, the same call that follows each center edit below.
                float radius = floatSpinnerRadius.getValue();
                comp.getBoundingSphere().setRadius(radius);
                comp.notifyTranslationUpdate(comp.getBoundingSphere().center);
            }
        });
        vectorSpinnerCenter.setListener(new VectorSpinner.VectorSpinnerListener() {

            @Override
            public void stateChangedX(float x) {
                // The bounding sphere's own center vector is changed in place, one axis per
                // callback, and the component is notified after each axis.
                comp.getBoundingSphere().center.x = x;
                comp.notifyTranslationUpdate(comp.getBoundingSphere().center);
            }

            @Override
            public void stateChangedY(float y) {
                comp.getBoundingSphere().center.y = y;
                comp.notifyTranslationUpdate(comp.getBoundingSphere().center);
            }

            @Override
            public void stateChangedZ(float z) {
                comp.getBoundingSphere().center.z = z;
                comp.notifyTranslationUpdate(comp.getBoundingSphere().center);
            }
        });

    }

    /**
     * Refresh the values in this panel. Reads in all the values from the CollisionComponent that
     * this panel is inspecting.
     */
    @Override
    public void refresh() {
        // number of listeners
        jLabelListenerCount.setText(comp.getListenerCount() + " listeners");
        // collidable
        jCheckBoxCollidable.setSelected(comp.isCollidable());
        // Debug vis bv
        jCheckBoxDebugBV.setSelected(comp.isDebugVisualizationBV());
        // pickable
        jCheckBoxPickable.setSelected(comp.isPickable());
        // bounding sphere radius
        floatSpinnerRadius.setValue(comp.getBoundingSphere().radius);
        // bounding sphere center
        vectorSpinnerCenter.setValues(comp.getBoundingSphere().center);
        // sphere only settings
        if (comp instanceof CollisionComponentSphere) {
            // Only a sphere component has a sphere-to-sphere response, and only for it is the
            // response combo box visible.
            CollisionComponentSphere cc = (CollisionComponentSphere) comp;
            // Matching is on the exact class, so a subclass of these response types matches no
            // branch and the combo box keeps its earlier selection; indices 0, 1 and 2 follow the
            // None, Solid, Physics order of the combo model.
            Class handler = cc.getCollisionResponseSphereToSphere().getClass();
            if (handler == CollisionComponentSphere.NoCollisionResponse.class) {
                // If this changes the selection, the combo's item listener fires and
                // jComboBoxResponseItemStateChanged sets a newly built response on the component
                // for the selected item.
                jComboBoxResponse.setSelectedIndex(0);
            } else if (handler == CollisionComponentSphere.DefaultCollisionResponse.class) {
                jComboBoxResponse.setSelectedIndex(1);
            } else if (handler == CollisionComponentSphere.PhysicsCollisionResponse.class) {
                jComboBoxResponse.setSelectedIndex(2);
            }
        }
    }

    /**
     * Builds the widgets and the layout of this panel.
     */
    private void initComponents() {
        // Every widget goes into grid column 0, so they stack vertically in the order they are
        // added.
        jLabelHeader = new javax.swing.JLabel();
        jLabelListenerCount = new javax.swing.JLabel();
        jLabelCR = new javax.swing.JLabel();
        jComboBoxResponse = new javax.swing.JComboBox<>();
        floatSpinnerRadius = new com.fentaria.tools.widgets.FloatSpinner();
        vectorSpinnerCenter = new com.fentaria.tools.widgets.VectorSpinner();
        jCheckBoxPickable = new javax.swing.JCheckBox();
        jCheckBoxCollidable = new javax.swing.JCheckBox();
        jCheckBoxDebugBV = new javax.swing.JCheckBox();
        jPanelSpacer = new javax.swing.JPanel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setMinimumSize(new java.awt.Dimension(300, 200));
        setLayout(new java.awt.GridBagLayout());

        jLabelHeader.setForeground(new java.awt.Color(0, 0, 255));
        jLabelHeader.setText("CollisionComponent @");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jLabelHeader, gridBagConstraints);

        jLabelListenerCount.setText("0 listeners");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jLabelListenerCount, gridBagConstraints);

        jLabelCR.setText("Sphere to Sphere Collision Response:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jLabelCR, gridBagConstraints);

        // The item texts are the exact strings that jComboBoxResponseItemStateChanged compares
        // against.
        jComboBoxResponse.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"None", "Solid", "Physics"}));
        // Solid is the default until refresh reads a sphere component's actual response.
        jComboBoxResponse.setSelectedIndex(1);
        jComboBoxResponse.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxResponseItemStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jComboBoxResponse, gridBagConstraints);

        floatSpinnerRadius.setLabel("Radius");
        floatSpinnerRadius.setValue(1.0F);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(floatSpinnerRadius, gridBagConstraints);

        vectorSpinnerCenter.setLabel("Center:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(vectorSpinnerCenter, gridBagConstraints);

        // Pickable and Collidable start checked, and visualization unchecked, until refresh copies
        // the component's values.
        jCheckBoxPickable.setSelected(true);
        jCheckBoxPickable.setText("Pickable");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jCheckBoxPickable, gridBagConstraints);

        jCheckBoxCollidable.setSelected(true);
        jCheckBoxCollidable.setText("Collidable");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jCheckBoxCollidable, gridBagConstraints);

        jCheckBoxDebugBV.setText("Visualize Bounding Volume");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jCheckBoxDebugBV, gridBagConstraints);

        // The spacer has no minimum size, but its gaps can grow to Short.MAX_VALUE.
        javax.swing.GroupLayout jPanelSpacerLayout = new javax.swing.GroupLayout(jPanelSpacer);
        jPanelSpacer.setLayout(jPanelSpacerLayout);
        jPanelSpacerLayout.setHorizontalGroup(
                jPanelSpacerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));
        jPanelSpacerLayout.setVerticalGroup(
                jPanelSpacerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 0, Short.MAX_VALUE));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Being the only widget with weights, the spacer takes all extra space, which keeps the
        // widgets above it at the top of the panel.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelSpacer, gridBagConstraints);
    }

    private void jComboBoxResponseItemStateChanged(java.awt.event.ItemEvent evt) {
        // Acting only on SELECTED avoids handling the DESELECTED event that the previously
        // selected item also fires.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            String item = jComboBoxResponse.getSelectedItem().toString();
            // The cast relies on this combo box being visible only for sphere components, because
            // initialize shows it only in that case.
            CollisionComponentSphere cc = (CollisionComponentSphere) comp;
            // "None" clears the response by passing null; the other two items each install a new
            // response instance.
            if (item.equals("None")) {
                cc.setCollisionResponseSphereToSphere(null);
            } else if (item.equals("Solid")) {
                cc.setCollisionResponseSphereToSphere(new CollisionComponentSphere.DefaultCollisionResponse());
            } else if (item.equals("Physics")) {
                cc.setCollisionResponseSphereToSphere(new CollisionComponentSphere.PhysicsCollisionResponse());
            }
        }
    }

    public CollisionComponent getComp() {
        return comp;
    }

    @Override
    public void setComp(EntityComponent comp) {
        // Any EntityComponent that is not a CollisionComponent makes this cast throw
        // ClassCastException.
        this.comp = (CollisionComponent) comp;
    }

    /**
     * The tree node is not stored; this inspector needs only the component.
     */
    @Override
    public void setEntityCompTreeNode(EntityComponentTreeNode explorerNode) {
        // ignored
    }
}
