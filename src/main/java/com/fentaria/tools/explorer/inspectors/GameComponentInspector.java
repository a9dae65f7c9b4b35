/*
 * Shows one GameComponent in the explorer: its name, its sync flag and its GameObject, with an
 * optional extra panel for that GameObject. The caller sets the component through setComp, then
 * calls initialize to wire listeners and build the extra panel, then calls refresh to copy state
 * into the widgets. The extra panel comes from the static gameObjectPanels provider, which every
 * instance shares. initialize asks it for a panel once, and refresh hands that same panel back to
 * it to update. A button reloads the GameObject's params.
 */
package com.fentaria.tools.explorer.inspectors;

import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.tools.explorer.EntityComponentTreeNode;
import com.fentaria.tools.widgets.StringField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GameComponentInspector extends javax.swing.JPanel implements EntityComponentTreeNode.EntityComponentInspector {
    /**
     * Null until setComp is called. initialize throws when it is still null, and refresh and the
     * listeners assume it is set.
     */
    GameComponent comp = null;

    /**
     * Shared by all inspectors. It must be assigned before initialize for any GameObject panel to
     * appear. Null means no extra panel at all.
     */
    public static GameComponentInspectorGameObjectPanel gameObjectPanels = null;
    /**
     * Kept from initialize so that refresh updates the same panel instance the provider created.
     */
    JPanel gameObjectPanel = null;

    public GameComponentInspector() {
        initComponents();

    }

    @Override
    public void initialize() {
        if (comp == null) {
            throw new RuntimeException("GameComponent have not been set");
        }

        jLabelHeader.setText(comp.getClass().getSimpleName() + " @" + Integer.toHexString(comp.hashCode()));
        // Uses the GameObject's string form, so a component without one reads "GameObject: null".
        jLabelGameObj.setText("GameObject: " + comp.getGameObject());

        if (gameObjectPanels != null && comp.getGameObject() != null) {
            // The provider may return null for a given GameObject. In that case the container
            // keeps whatever it already held.
            gameObjectPanel = gameObjectPanels.getPanel(comp.getGameObject());

            if (gameObjectPanel != null) {
                // Clears the container first, so a repeated initialize shows one provider panel
                // instead of stacking them.
                jPanelGameObjectPanel.removeAll();
                GridBagConstraints gridBagConstraints;

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                jPanelGameObjectPanel.add(gameObjectPanel, gridBagConstraints);
            }
        }

        jCheckBoxSync.setAction(new AbstractAction("syncCollisionAndRenderTransformUpdate") {

            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(jCheckBoxSync.isSelected() + " is set on syncCollisionAndRenderTransformUpdate for " + comp);

                // Writes straight into the component on each click. The console line before it
                // reports the new value together with the component.
                comp.setSyncCollisionAndRenderTransformUpdate(jCheckBoxSync.isSelected());
            }
        });

        stringFieldName.setListener(new StringField.StringFieldListener() {

            @Override
            public void keyReleased() {
                // Each key release renames the component to the field's full current text.
                comp.setName(stringFieldName.getText());
            }

            @Override
            public void browsed() {
                // no browsing here
            }
        });


    }

    @Override
    public void refresh() {
        // setSelected does not fire the checkbox action, so refreshing never writes the flag back
        // to the component.
        jCheckBoxSync.setSelected(comp.isSyncCollisionAndRenderTransformUpdate());
        stringFieldName.setText(comp.getName());

        // The provider is only asked to refresh when initialize obtained a panel. refresh before
        // initialize, or with no provider panel, skips this step.
        if (gameObjectPanels != null && comp.getGameObject() != null && gameObjectPanel != null) {
            gameObjectPanels.refreshPanel(gameObjectPanel, comp.getGameObject());
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelHeader = new JLabel();
        stringFieldName = new StringField();
        jCheckBoxSync = new JCheckBox();
        jLabelImpl = new JLabel();
        jLabelGameObj = new JLabel();
        jButtonRefreshParams = new JButton();
        jPanelGameObjectPanel = new JPanel();
        jPanelSpacer = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setMinimumSize(new Dimension(300, 100));
        setPreferredSize(new Dimension(300, 100));
        setLayout(new GridBagLayout());

        jLabelHeader.setForeground(new Color(0, 0, 255));
        jLabelHeader.setText("GameComponent @");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(jLabelHeader, gridBagConstraints);

        stringFieldName.setLabel("Name: ");
        stringFieldName.setMinimumSize(new Dimension(200, 25));
        stringFieldName.setText("ObjectName");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(stringFieldName, gridBagConstraints);

        jCheckBoxSync.setSelected(true);
        jCheckBoxSync.setText("syncCollisionAndRenderTransformUpdate");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(jCheckBoxSync, gridBagConstraints);

        jLabelImpl.setText("implements DeltaUpdatable, CollisionListener");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(jLabelImpl, gridBagConstraints);

        jLabelGameObj.setText("GameObject: null");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabelGameObj, gridBagConstraints);

        jButtonRefreshParams.setText("Refresh GameObject Params");
        // Routes clicks to the handler method below, which works on whatever component is set at
        // click time.
        jButtonRefreshParams.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonRefreshParamsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jButtonRefreshParams, gridBagConstraints);

        // The minimum size keeps room for the provider's panel. With fill BOTH, the container
        // stretches to its cell.
        jPanelGameObjectPanel.setMinimumSize(new Dimension(100, 50));
        jPanelGameObjectPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jPanelGameObjectPanel, gridBagConstraints);

        GroupLayout jPanelSpacerLayout = new GroupLayout(jPanelSpacer);
        jPanelSpacer.setLayout(jPanelSpacerLayout);
        jPanelSpacerLayout.setHorizontalGroup(jPanelSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE));
        jPanelSpacerLayout.setVerticalGroup(jPanelSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE));

        // The spacer takes all extra space so the rows above stay pinned to the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelSpacer, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Loads the GameObject's params first, then asks the GameObject to refresh from them.
     * Reversing the two steps would refresh from the params as they were before loading.
     */
    private void jButtonRefreshParamsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRefreshParamsActionPerformed
        if (comp.getGameObject() != null) {
            comp.getGameObject().getParams().load();
            comp.getGameObject().refreshParams();
        } else {
            System.out.println("null game object, not refreshing its params");
        }
    }//GEN-LAST:event_jButtonRefreshParamsActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonRefreshParams;
    private JCheckBox jCheckBoxSync;
    private JLabel jLabelGameObj;
    private JLabel jLabelHeader;
    private JLabel jLabelImpl;
    private JPanel jPanelGameObjectPanel;
    private JPanel jPanelSpacer;
    private StringField stringFieldName;
    // End of variables declaration//GEN-END:variables

    public interface GameComponentInspectorGameObjectPanel {
        /**
         * Returns the panel for obj, or null to show none.
         */
        public JPanel getPanel(GameComponent.GameObject obj);
        /**
         * Receives the panel that getPanel returned for the same GameObject, so it can update its
         * widgets in place.
         */
        public void refreshPanel(JPanel panel, GameComponent.GameObject obj);
    }


    public GameComponent getComp() {
        return comp;
    }

    @Override
    public void setComp(EntityComponent comp) {
        // The cast throws ClassCastException for any EntityComponent that is not a GameComponent,
        // before any field is changed.
        this.comp = (GameComponent) comp;
    }

    @Override
    public void setEntityCompTreeNode(EntityComponentTreeNode explorerNode) {
    }
}
