/*
 * Builds a Swing inspector panel that shows and edits one physics component: the bounce and slide
 * of its material, the settings shared by every physical body, and the extra fields of a
 * point-mass body. The explorer gives the panel a component through setComp, which also switches
 * the body card to match the body's class. It then calls initialize once, which wires each
 * widget's listener straight into the live model objects so an edit changes the model at once.
 * Later calls to refresh copy the current model values back into the widgets. Both initialize and
 * refresh read the stored component, so setComp has to run first.
 */
package com.fentaria.tools.explorer.inspectors;

import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.physics.PointMassBody;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.tools.explorer.EntityComponentTreeNode;
import com.fentaria.tools.explorer.PhysicalBodyTreeNode;
import com.fentaria.tools.widgets.Constraint;
import com.fentaria.tools.widgets.FloatSpinner;
import com.fentaria.tools.widgets.VectorSpinner;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Implements the explorer's component-inspector contract: setComp and setEntityCompTreeNode store
 * state, initialize binds widgets to the model, and refresh pulls values from the model. The parts
 * are laid out in one column: the header, the material spinners, the physical-body section, an
 * optional particle-body section behind a toggle, and a card area for fields that belong to one
 * body type.
 */
public class PhysicsComponentInspector extends javax.swing.JPanel implements EntityComponentTreeNode.EntityComponentInspector
{

    /**
     * Component under inspection, null until setComp runs. The material listeners read this field
     * each time a value is edited, so after setComp changes it, bounce and slide edits go to the
     * new component. The body listeners keep the body they captured when initialize ran.
     */
    PhysicsComponent comp = null;
    /**
     * Explorer tree node that owns this inspector. It is optional: refresh adds child nodes under
     * it only when it is set.
     */
    EntityComponentTreeNode entityCompTreeNode = null;

    /**
     * Creates new form PhysicsComponentInspector
     */
    public PhysicsComponentInspector()
    {
        // The particle-body panel and its toggle start hidden. Only initializeBodyInspector
        // reveals them, and only when the body is a ParticleBody.
        initComponents();
        jPanelParticleBody.setVisible(false);
        jToggleButtonPB.setVisible(false);
    }

    /**
     * Appends a new Constraint widget to the scrolling constraints list. gridx is fixed at 0 and
     * gridy keeps its RELATIVE default, so each new widget lands below the previous one in that
     * column and repeated calls stack rows vertically.
     */
    public void addConstraint()
    {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelConstraints.add(new Constraint(), gridBagConstraints);
    }

    /**
     * Wires every editing widget to the model. It fails fast with a RuntimeException when no
     * component was set, because every listener installed below dereferences comp or its body.
     */
    @Override
    public void initialize()
    {
        if (comp == null) {
            throw new RuntimeException("PhysicsComponent have not been set");
        }
        // The header shows the runtime class name and the hash code in hex. For example, a
        // component of class PhysicsComponent whose hashCode is 305441741 shows as
        // "PhysicsComponent @1234abcd".
        jLabelHeader.setText(comp.getClass().getSimpleName() + " @" + Integer.toHexString(comp.hashCode()));
        // Each spinner change writes into the material object fetched at that moment. There is no
        // apply step, so the model follows the spinner directly.
        floatSpinnerBounce.setListener(new FloatSpinner.FloatSpinnerListener()
        {
            @Override
            public void stateChanged()
            {
                comp.getMaterial().bounce = floatSpinnerBounce.getValue();
            }
        });
        floatSpinnerSlide.setListener(new FloatSpinner.FloatSpinnerListener()
        {
            @Override
            public void stateChanged()
            {
                comp.getMaterial().slide = floatSpinnerSlide.getValue();
            }
        });

        // Shared body settings come first, then the fields specific to the body type. Each helper
        // fetches comp.getBody() itself.
        initializePhysicalBodyInspector();
        initializeBodyInspector();
    }

    /**
     * Binds the controls common to every PhysicalBody. The body is held in a final local, so these
     * listeners keep writing to this same body object until this method runs again.
     */
    public void initializePhysicalBodyInspector()
    {
        final PhysicalBody body = comp.getBody();

        // Same header format as the component header, applied to the body's runtime class and
        // hash.
        jLabelHeaderPhysicalBody.setText("PhysicalBody: " + body.getClass().getSimpleName() + " @" + Integer.toHexString(body.hashCode()));

        // setAction replaces the checkbox text with the action's name, so after this call the box
        // shows this string rather than the text set in initComponents. The handler copies the
        // box's new selected state into the body.
        jCheckBoxBodyEnabled.setAction(new AbstractAction("Body Enabled")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                body.setEnabled(jCheckBoxBodyEnabled.isSelected());
            }
        });

        // Writes the damping value on every spinner change. No range check happens here, so any
        // limits are up to FloatSpinner or the body.
        floatSpinnerVelDamp.setListener(new FloatSpinner.FloatSpinnerListener()
        {
            @Override
            public void stateChanged()
            {
                body.setVelocityDamp(floatSpinnerVelDamp.getValue());
            }
        });

        // As with the enabled box, this action's name becomes the checkbox label, and a click
        // copies the selected state into the body's constant-force switch.
        jCheckBoxCFOn.setAction(new AbstractAction("Constanct Force On")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                body.setConstantForceOn(jCheckBoxCFOn.isSelected());
            }
        });

        // The adapter receives the vector object that getConstantForce returns now. This method
        // makes no copy of it.
        vectorSpinnerConstantForce.setListener(new VectorSpinner.VectorSpinnerAdapter(body.getConstantForce()));

    }

    /**
     * Binds the fields that only some body types have, choosing by instanceof. A PointMassBody
     * gets its velocity threshold, its particle force vector and its particle inspector wired up.
     * A ParticleBody only has its hidden panel and toggle revealed. Any other body type leaves
     * these widgets unbound. The two checks are independent of each other.
     */
    public void initializeBodyInspector()
    {
        final PhysicalBody body = comp.getBody();
        if (body instanceof PointMassBody) {
            final PointMassBody pointBody = (PointMassBody) body;

            // The listener writes to the captured point-mass body each time the spinner changes.
            floatSpinnerPMMinAbsVelocity.setListener(new FloatSpinner.FloatSpinnerListener()
            {
                @Override
                public void stateChanged()
                {
                    pointBody.setMinAbsVelocity(floatSpinnerPMMinAbsVelocity.getValue());
                }
            });

            // The adapter gets the vector object returned by getParticleExternalForces at this
            // moment.
            vectorSpinnerParticleExternalForcesPM.setListener(new VectorSpinner.VectorSpinnerAdapter(pointBody.getParticleExternalForces()));

            // The particle is set before the nested inspector's initialize runs, the same
            // set-then-initialize order this panel expects from its caller.
            verletParticleInspectorPM.setParticle(pointBody.getParticle());
            verletParticleInspectorPM.initialize();
        }

        if (body instanceof ParticleBody) {
            // The toggle starts selected, so once both become visible the panel's visibility and
            // the button state agree until the user clicks.
            jPanelParticleBody.setVisible(true);
            jToggleButtonPB.setVisible(true);

            ParticleBody pBody = (ParticleBody) body;
        }
    }

    /**
     * Read-side counterpart of initializeBodyInspector. It repeats the same instanceof checks and
     * copies the point-mass values back into the widgets.
     */
    public void refreshBodyInspector()
    {
        final PhysicalBody body = comp.getBody();
        if (body instanceof PointMassBody) {
            final PointMassBody pointBody = (PointMassBody) body;

            // Values come straight from the body, so changes made outside this panel show up after
            // the next refresh.
            floatSpinnerPMMinAbsVelocity.setValue(pointBody.getMinAbsVelocity());
            vectorSpinnerParticleExternalForcesPM.setValues(pointBody.getParticleExternalForces());
            // The nested particle inspector updates its own widgets from the particle it was given
            // during initialization.
            verletParticleInspectorPM.refresh();
        }

        if (body instanceof ParticleBody) {
            ParticleBody pBody = (ParticleBody) body;
        }
    }

    /**
     * Copies the shared body state into the checkboxes, the damping spinner and the force vector
     * so they match the model.
     */
    public void refreshPhysicalBodyInspector()
    {
        PhysicalBody body = comp.getBody();
        jCheckBoxBodyEnabled.setSelected(body.isEnabled());
        floatSpinnerVelDamp.setValue(body.getVelocityDamp());
        jCheckBoxCFOn.setSelected(body.isConstantForceOn());
        vectorSpinnerConstantForce.setValues(body.getConstantForce());
    }

    /**
     * Pulls current model values into every widget, and is meant to run after initialize. It reads
     * comp without a null check, so setComp must already have run.
     */
    @Override
    public void refresh()
    {
        floatSpinnerBounce.setValue(comp.getMaterial().bounce);
        floatSpinnerSlide.setValue(comp.getMaterial().slide);

        // Same order as initialize: shared body fields first, then the fields for the body type.
        refreshPhysicalBodyInspector();
        refreshBodyInspector();

        // Only when a tree node was supplied and the explorer's enableDeprecatedNodes flag is on
        // does refresh add a PhysicalBodyTreeNode for the current body as a child. Each refresh
        // that meets both conditions adds another one.
        if (entityCompTreeNode != null && CosmicExplorer.enableDeprecatedNodes) {
            PhysicalBody body = comp.getBody();
            entityCompTreeNode.add(new PhysicalBodyTreeNode(body));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {

    jLabelHeader = new javax.swing.JLabel();
    jLabelMaterial = new javax.swing.JLabel();
    floatSpinnerBounce = new com.fentaria.tools.widgets.FloatSpinner();
    floatSpinnerSlide = new com.fentaria.tools.widgets.FloatSpinner();
    jPanelPhysicalBody = new javax.swing.JPanel();
    jLabelHeaderPhysicalBody = new javax.swing.JLabel();
    jCheckBoxBodyEnabled = new javax.swing.JCheckBox();
    floatSpinnerVelDamp = new com.fentaria.tools.widgets.FloatSpinner();
    jCheckBoxCFOn = new javax.swing.JCheckBox();
    vectorSpinnerConstantForce = new com.fentaria.tools.widgets.VectorSpinner();
    jPanelPBSpacer = new javax.swing.JPanel();
    jToggleButtonPB = new javax.swing.JToggleButton();
    jPanelParticleBody = new javax.swing.JPanel();
    jLabelHeaderParticleBody = new javax.swing.JLabel();
    jLabelTransformDelegatePB = new javax.swing.JLabel();
    jLabelUpdateDelegatePB = new javax.swing.JLabel();
    intSpinnerIterations = new com.fentaria.tools.widgets.IntSpinner();
    jLabelSumParticleExternalForces = new javax.swing.JLabel();
    floatSpinnerMinAbsVelocity = new com.fentaria.tools.widgets.FloatSpinner();
    jCheckBoxDisableable = new javax.swing.JCheckBox();
    jLabelCollisionTriangleResult = new javax.swing.JLabel();
    jCheckBoxVisualizer = new javax.swing.JCheckBox();
    jLabelParticleNum = new javax.swing.JLabel();
    jLabelCNum = new javax.swing.JLabel();
    jSeparatorConTop = new javax.swing.JSeparator();
    jScrollPaneConstraint = new javax.swing.JScrollPane();
    jPanelConstraints = new javax.swing.JPanel();
    jLabelLNum = new javax.swing.JLabel();
    jSeparatorLinkTop = new javax.swing.JSeparator();
    jScrollPaneLink = new javax.swing.JScrollPane();
    jPanelLinkages = new javax.swing.JPanel();
    jPanelSpacerPB = new javax.swing.JPanel();
    jPanelBody = new javax.swing.JPanel();
    jPanelPointMass = new javax.swing.JPanel();
    jLabelPMHeader = new javax.swing.JLabel();
    floatSpinnerPMMinAbsVelocity = new com.fentaria.tools.widgets.FloatSpinner();
    vectorSpinnerParticleExternalForcesPM = new com.fentaria.tools.widgets.VectorSpinner();
    verletParticleInspectorPM = new com.fentaria.tools.explorer.inspectors.VerletParticleInspector();
    jPanelPMSpacer = new javax.swing.JPanel();
    jPanel2DRigidBody = new javax.swing.JPanel();
    jLabel2 = new javax.swing.JLabel();
    jPanel3DRigidBody = new javax.swing.JPanel();
    jLabel3 = new javax.swing.JLabel();
    jPanelRopeBody = new javax.swing.JPanel();
    jLabel4 = new javax.swing.JLabel();
    jPanelClothBody = new javax.swing.JPanel();
    jLabel5 = new javax.swing.JLabel();
    jPanelMeshBody = new javax.swing.JPanel();
    jLabel6 = new javax.swing.JLabel();

    // A 5-pixel empty border pads the whole panel, and the minimum size is 200 by 100.
    setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
    setMinimumSize(new java.awt.Dimension(200, 100));
    setLayout(new java.awt.GridBagLayout());

    jLabelHeader.setForeground(new java.awt.Color(0, 0, 255));
    jLabelHeader.setText("PhysicsComponent @");
    // Each component gets a fresh GridBagConstraints with gridx 0 and the default RELATIVE gridy,
    // so components appear in one column in the order they are added.
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    add(jLabelHeader, gridBagConstraints);

    jLabelMaterial.setText("Material:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    add(jLabelMaterial, gridBagConstraints);

    floatSpinnerBounce.setLabel("Bounce");
    // This starting value is shown only until refresh copies in the material's bounce. The slide
    // spinner below works the same way.
    floatSpinnerBounce.setValue(0.5F);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    add(floatSpinnerBounce, gridBagConstraints);

    floatSpinnerSlide.setLabel("Slide");
    floatSpinnerSlide.setValue(0.5F);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    add(floatSpinnerSlide, gridBagConstraints);

    jPanelPhysicalBody.setLayout(new java.awt.GridBagLayout());

    jLabelHeaderPhysicalBody.setForeground(new java.awt.Color(0, 0, 255));
    jLabelHeaderPhysicalBody.setText("PhysicalBody @");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
    jPanelPhysicalBody.add(jLabelHeaderPhysicalBody, gridBagConstraints);

    // Starts checked. refreshPhysicalBodyInspector overwrites it, and the constant-force box
    // below, with the body's real state.
    jCheckBoxBodyEnabled.setSelected(true);
    jCheckBoxBodyEnabled.setText("BodyEnabled");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelPhysicalBody.add(jCheckBoxBodyEnabled, gridBagConstraints);

    floatSpinnerVelDamp.setLabel("Velocity Damp");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelPhysicalBody.add(floatSpinnerVelDamp, gridBagConstraints);

    jCheckBoxCFOn.setSelected(true);
    jCheckBoxCFOn.setText("Constant Force On");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelPhysicalBody.add(jCheckBoxCFOn, gridBagConstraints);

    vectorSpinnerConstantForce.setLabel("Constant Force:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelPhysicalBody.add(vectorSpinnerConstantForce, gridBagConstraints);

    // An empty panel whose gaps may grow up to Short.MAX_VALUE. It gets weight 1.0 on both axes
    // below, so it takes the spare space inside the body section and keeps the rows above packed
    // toward the top.
    javax.swing.GroupLayout jPanelPBSpacerLayout = new javax.swing.GroupLayout(jPanelPBSpacer);
    jPanelPBSpacer.setLayout(jPanelPBSpacerLayout);
    jPanelPBSpacerLayout.setHorizontalGroup(
      jPanelPBSpacerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 0, Short.MAX_VALUE)
    );
    jPanelPBSpacerLayout.setVerticalGroup(
      jPanelPBSpacerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 0, Short.MAX_VALUE)
    );

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    jPanelPhysicalBody.add(jPanelPBSpacer, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    add(jPanelPhysicalBody, gridBagConstraints);

    // Starts selected so that, once initializeBodyInspector reveals the button and the panel
    // together, the button state matches what is shown.
    jToggleButtonPB.setSelected(true);
    jToggleButtonPB.setText("Show ParticleBody");
    jToggleButtonPB.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jToggleButtonPBActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    add(jToggleButtonPB, gridBagConstraints);

    // A lowered bevel border sets the optional particle-body section apart from the rows around
    // it.
    jPanelParticleBody.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
    jPanelParticleBody.setLayout(new java.awt.GridBagLayout());

    jLabelHeaderParticleBody.setText("ParticleBody:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    jPanelParticleBody.add(jLabelHeaderParticleBody, gridBagConstraints);

    jLabelTransformDelegatePB.setText("Transform Delegate: null");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jLabelTransformDelegatePB, gridBagConstraints);

    jLabelUpdateDelegatePB.setText("Update Delegate: null");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jLabelUpdateDelegatePB, gridBagConstraints);

    intSpinnerIterations.setLabel("Iterations");
    intSpinnerIterations.setValue(1);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    jPanelParticleBody.add(intSpinnerIterations, gridBagConstraints);

    jLabelSumParticleExternalForces.setText("Sum particles external forces: 0, 0, 0");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jLabelSumParticleExternalForces, gridBagConstraints);

    floatSpinnerMinAbsVelocity.setLabel("MinAbsVelocity");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(floatSpinnerMinAbsVelocity, gridBagConstraints);

    jCheckBoxDisableable.setLabel("Disableable");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jCheckBoxDisableable, gridBagConstraints);

    jLabelCollisionTriangleResult.setText("Collision Result: false");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jLabelCollisionTriangleResult, gridBagConstraints);

    jCheckBoxVisualizer.setText("Visualizer On");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jCheckBoxVisualizer, gridBagConstraints);

    jLabelParticleNum.setText("0 Particles");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jLabelParticleNum, gridBagConstraints);

    jLabelCNum.setText("0 constraints");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jLabelCNum, gridBagConstraints);

    // Spans three grid columns and fills horizontally, so the separator runs across the full
    // section width.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jSeparatorConTop, gridBagConstraints);

    // The list scrolls only vertically. Preferred size is 300 by 200 and maximum size is 1000 by
    // 200.
    jScrollPaneConstraint.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jScrollPaneConstraint.setMaximumSize(new java.awt.Dimension(1000, 200));
    jScrollPaneConstraint.setPreferredSize(new java.awt.Dimension(300, 200));

    jPanelConstraints.setBackground(new java.awt.Color(255, 255, 255));
    jPanelConstraints.setLayout(new java.awt.GridBagLayout());
    // This white GridBagLayout panel is the scroll view that addConstraint appends rows to.
    jScrollPaneConstraint.setViewportView(jPanelConstraints);

    // fill BOTH with weightx 1.0 lets the scroll pane widen along with the section. It has no
    // vertical weight.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    jPanelParticleBody.add(jScrollPaneConstraint, gridBagConstraints);

    jLabelLNum.setText("0 linkages (constraints to other bodies)");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jLabelLNum, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelParticleBody.add(jSeparatorLinkTop, gridBagConstraints);

    jScrollPaneLink.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jScrollPaneLink.setMaximumSize(new java.awt.Dimension(1000, 200));
    jScrollPaneLink.setPreferredSize(new java.awt.Dimension(300, 200));

    jPanelLinkages.setBackground(new java.awt.Color(255, 255, 255));
    jPanelLinkages.setLayout(new java.awt.GridBagLayout());
    jScrollPaneLink.setViewportView(jPanelLinkages);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    jPanelParticleBody.add(jScrollPaneLink, gridBagConstraints);

    javax.swing.GroupLayout jPanelSpacerPBLayout = new javax.swing.GroupLayout(jPanelSpacerPB);
    jPanelSpacerPB.setLayout(jPanelSpacerPBLayout);
    jPanelSpacerPBLayout.setHorizontalGroup(
      jPanelSpacerPBLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 0, Short.MAX_VALUE)
    );
    jPanelSpacerPBLayout.setVerticalGroup(
      jPanelSpacerPBLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 0, Short.MAX_VALUE)
    );

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    jPanelParticleBody.add(jPanelSpacerPB, gridBagConstraints);

    // The particle-body section stretches horizontally. Its visibility is driven by
    // initializeBodyInspector and the toggle.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    add(jPanelParticleBody, gridBagConstraints);

    // A CardLayout stack with one card per body type, keyed by the string passed to add. setComp
    // picks a card by the body's simple class name.
    jPanelBody.setLayout(new java.awt.CardLayout());

    jPanelPointMass.setLayout(new java.awt.GridBagLayout());

    jLabelPMHeader.setText("PointMass:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelPointMass.add(jLabelPMHeader, gridBagConstraints);

    floatSpinnerPMMinAbsVelocity.setLabel("MinAbsVelocity (for auto disable)");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelPointMass.add(floatSpinnerPMMinAbsVelocity, gridBagConstraints);

    vectorSpinnerParticleExternalForcesPM.setLabel("Particle External Forces:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelPointMass.add(vectorSpinnerParticleExternalForcesPM, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanelPointMass.add(verletParticleInspectorPM, gridBagConstraints);

    javax.swing.GroupLayout jPanelPMSpacerLayout = new javax.swing.GroupLayout(jPanelPMSpacer);
    jPanelPMSpacer.setLayout(jPanelPMSpacerLayout);
    jPanelPMSpacerLayout.setHorizontalGroup(
      jPanelPMSpacerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 0, Short.MAX_VALUE)
    );
    jPanelPMSpacerLayout.setVerticalGroup(
      jPanelPMSpacerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 0, Short.MAX_VALUE)
    );

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    jPanelPointMass.add(jPanelPMSpacer, gridBagConstraints);

    // This key must equal the simple class name PointMassBody for setComp to bring the card
    // forward. CardLayout.show does nothing for a name that matches no card, so the card shown
    // before stays visible.
    jPanelBody.add(jPanelPointMass, "PointMassBody");

    jPanel2DRigidBody.setLayout(new java.awt.GridBagLayout());

    jLabel2.setText("RigidBody2D");
    jPanel2DRigidBody.add(jLabel2, new java.awt.GridBagConstraints());

    jPanelBody.add(jPanel2DRigidBody, "2DRigidBody");

    jPanel3DRigidBody.setLayout(new java.awt.GridBagLayout());

    jLabel3.setText("RigidBody3D");
    jPanel3DRigidBody.add(jLabel3, new java.awt.GridBagConstraints());

    jPanelBody.add(jPanel3DRigidBody, "3DRigidBody");

    jPanelRopeBody.setLayout(new java.awt.GridBagLayout());

    jLabel4.setText("RopeBody");
    jPanelRopeBody.add(jLabel4, new java.awt.GridBagConstraints());

    jPanelBody.add(jPanelRopeBody, "RopeBody");

    jPanelClothBody.setLayout(new java.awt.GridBagLayout());

    jLabel5.setText("ClothBody");
    jPanelClothBody.add(jLabel5, new java.awt.GridBagConstraints());

    jPanelBody.add(jPanelClothBody, "ClothBody");

    jPanelMeshBody.setLayout(new java.awt.GridBagLayout());

    jLabel6.setText("MeshBody");
    jPanelMeshBody.add(jLabel6, new java.awt.GridBagConstraints());

    jPanelBody.add(jPanelMeshBody, "MeshBody");

    // jPanelBody is the only top-level child with weights, so it fills and receives all extra
    // space given to the inspector.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(jPanelBody, gridBagConstraints);
  }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on every toggle click, keeping the particle-body panel visible exactly while the button
     * is selected.
     */
    private void jToggleButtonPBActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jToggleButtonPBActionPerformed
    {//GEN-HEADEREND:event_jToggleButtonPBActionPerformed
        jPanelParticleBody.setVisible(jToggleButtonPB.isSelected());
    }//GEN-LAST:event_jToggleButtonPBActionPerformed

    public PhysicsComponent getComp()
    {
        return comp;
    }

    /**
     * Stores the component and shows the body card that matches its body. This must run before
     * initialize or refresh.
     */
    @Override
    public void setComp(EntityComponent comp)
    {
        // The cast throws ClassCastException for any other EntityComponent type, so only physics
        // components can be passed to this inspector.
        this.comp = (PhysicsComponent) comp;
        // cards in jPanelBody are keyed by the body's simple class name
        ((CardLayout) jPanelBody.getLayout()).show(jPanelBody, this.comp.getBody().getClass().getSimpleName());
    }

    /**
     * Stores the owning tree node. Passing null stops refresh from adding body nodes.
     */
    @Override
    public void setEntityCompTreeNode(EntityComponentTreeNode explorerNode)
    {
        entityCompTreeNode = explorerNode;
    }

    public EntityComponentTreeNode getEntityCompTreeNode()
    {
        return entityCompTreeNode;
    }

    // Variables declaration//GEN-BEGIN:variables
  private com.fentaria.tools.widgets.FloatSpinner floatSpinnerBounce;
  private com.fentaria.tools.widgets.FloatSpinner floatSpinnerMinAbsVelocity;
  private com.fentaria.tools.widgets.FloatSpinner floatSpinnerPMMinAbsVelocity;
  private com.fentaria.tools.widgets.FloatSpinner floatSpinnerSlide;
  private com.fentaria.tools.widgets.FloatSpinner floatSpinnerVelDamp;
  private com.fentaria.tools.widgets.IntSpinner intSpinnerIterations;
  private javax.swing.JCheckBox jCheckBoxBodyEnabled;
  private javax.swing.JCheckBox jCheckBoxCFOn;
  private javax.swing.JCheckBox jCheckBoxDisableable;
  private javax.swing.JCheckBox jCheckBoxVisualizer;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JLabel jLabel5;
  private javax.swing.JLabel jLabel6;
  private javax.swing.JLabel jLabelCNum;
  private javax.swing.JLabel jLabelCollisionTriangleResult;
  private javax.swing.JLabel jLabelHeader;
  private javax.swing.JLabel jLabelHeaderParticleBody;
  private javax.swing.JLabel jLabelHeaderPhysicalBody;
  private javax.swing.JLabel jLabelLNum;
  private javax.swing.JLabel jLabelMaterial;
  private javax.swing.JLabel jLabelPMHeader;
  private javax.swing.JLabel jLabelParticleNum;
  private javax.swing.JLabel jLabelSumParticleExternalForces;
  private javax.swing.JLabel jLabelTransformDelegatePB;
  private javax.swing.JLabel jLabelUpdateDelegatePB;
  private javax.swing.JPanel jPanel2DRigidBody;
  private javax.swing.JPanel jPanel3DRigidBody;
  private javax.swing.JPanel jPanelBody;
  private javax.swing.JPanel jPanelClothBody;
  private javax.swing.JPanel jPanelConstraints;
  private javax.swing.JPanel jPanelLinkages;
  private javax.swing.JPanel jPanelMeshBody;
  private javax.swing.JPanel jPanelPBSpacer;
  private javax.swing.JPanel jPanelPMSpacer;
  private javax.swing.JPanel jPanelParticleBody;
  private javax.swing.JPanel jPanelPhysicalBody;
  private javax.swing.JPanel jPanelPointMass;
  private javax.swing.JPanel jPanelRopeBody;
  private javax.swing.JPanel jPanelSpacerPB;
  private javax.swing.JScrollPane jScrollPaneConstraint;
  private javax.swing.JScrollPane jScrollPaneLink;
  private javax.swing.JSeparator jSeparatorConTop;
  private javax.swing.JSeparator jSeparatorLinkTop;
  private javax.swing.JToggleButton jToggleButtonPB;
  private com.fentaria.tools.widgets.VectorSpinner vectorSpinnerConstantForce;
  private com.fentaria.tools.widgets.VectorSpinner vectorSpinnerParticleExternalForcesPM;
  /**
   * Nested inspector for the point-mass body's particle. It is bound in initializeBodyInspector
   * and refreshed together with this panel.
   */
  private com.fentaria.tools.explorer.inspectors.VerletParticleInspector verletParticleInspectorPM;
  // End of variables declaration//GEN-END:variables
}
