/*
 * Swing panel that creates a GameComponent for the entity selected in the Cosmic Explorer tree and
 * can attach a GameObject created by reflection from a class name. The constructor builds the
 * form, fills the type combo box and creates a component named after the selected entity, which an
 * embedded inspector edits. build() reads the selection again, puts the component on the entity
 * and moves collision-listener registration from any previous GameComponent to the new one. It
 * then creates the GameObject and undoes those steps if creation throws. getPanel hands the panel
 * itself to the CosmicConstructor caller.
 */
package com.fentaria.tools.explorer.constructors;

import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.tools.explorer.EntityTreeNode;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GameComponentConstructor extends javax.swing.JPanel implements ConstructorButtons.CosmicConstructor
{
    /**
     * Created once in the constructor, edited through the inspector, and the same instance is
     * attached and returned by build().
     */
    GameComponent comp = null;
    /**
     * Static and read only while a panel is being constructed, so entries added later appear only
     * in panels created afterwards.
     */
    public static String [] gameObjectTypes = new String[0]; 
    
    /** Creates new form GameComponentConstructor */
    public GameComponentConstructor()
    {
        initComponents();
        // Entries are appended after the "None" item that initComponents puts in the model, so
        // "None" stays first.
        for(int i=0;i<gameObjectTypes.length;i++)
            jComboBoxType.addItem(gameObjectTypes[i]);
        
        // Fallback name used when the selection is not an entity, for example when nothing or a
        // non-entity node is selected.
        String name = "GameObject";
        CosmicExplorer.CosmicTreeNode node = CosmicExplorer.get().getSelectedTreeNode();
        if(node instanceof EntityTreeNode)
        {
            Entity entity = ((EntityTreeNode)node).getEntity();
            name = entity.getName();
        }
        
        this.comp = new GameComponent(name, null);
        // The inspector needs the component before initialize and refresh can show its fields.
        gameComponentInspector.setComp(comp);
        gameComponentInspector.initialize();
        gameComponentInspector.refresh();
    }
    
    // ---------------------------------------------------------------------------
    private void buildGameObject() throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        String typeName = this.jComboBoxType.getSelectedItem().toString();
        // "None" means no GameObject, leaving the component's game object unset.
        if(!typeName.equals("None"))
        {
            System.out.println("buildling "+typeName);
            // The name must be a fully qualified class with an accessible no-argument constructor.
            // A class that is not a GameObject fails at the cast with an unchecked
            // ClassCastException, which build's catch of Exception also handles.
            GameComponent.GameObject obj = (GameComponent.GameObject)Class.forName(typeName).newInstance();
            this.comp.setGameObject(obj);
        }
    }

    // ---------------------------------------------------------------------------
    @Override
    public GameComponent build()
    {
        GameComponent builtComp = null;
        CosmicExplorer.CosmicTreeNode node = CosmicExplorer.get().getSelectedTreeNode();
        if(node instanceof EntityTreeNode)
        {
            builtComp = comp;
            
            Entity builtCompEntity = ((EntityTreeNode)node).getEntity();
            // Fetched before the new component is added so it can be unregistered now and restored
            // if building fails.
            GameComponent prevGameComp = builtCompEntity.getComponent(GameComponent.class);
            // Stops the old component from still receiving collision events once the new one takes
            // its place.
            if(prevGameComp != null && builtCompEntity.collisionComponent != null) {
                builtCompEntity.collisionComponent.removeCollisionListener(prevGameComp);
            }
            builtCompEntity.addComponent(GameComponent.class, builtComp);
            if (builtCompEntity.collisionComponent != null) {
                System.out.println("Adding the new GameComponent as a collision listener at entity: " + builtCompEntity);
                // this.comp is the same object as builtComp, so the listener registered here is
                // the one attached on the line above.
                builtCompEntity.collisionComponent.addCollisionListener(this.comp);
            }
            
            // The GameObject is built after the component is attached and registered, so it is linked
            // to the entity. On failure, null is returned, the window stays open and the entity gets
            // its previous component back.
            try
            {
                // attempt to build the actual GameObject defined in the comobox
                buildGameObject();
            }
            catch(Exception ex)
            {
                Logger.getLogger(GameComponentConstructor.class.getName()).log(Level.SEVERE, null, ex);
                if (builtCompEntity.collisionComponent != null) {
                    builtCompEntity.collisionComponent.removeCollisionListener(this.comp);
                }
                // If there was no previous component, the entity is left with no GameComponent at
                // all.
                builtCompEntity.removeComponent(GameComponent.class);
                if (prevGameComp != null) {
                    builtCompEntity.addComponent(GameComponent.class, prevGameComp);
                    if (builtCompEntity.collisionComponent != null) {
                        builtCompEntity.collisionComponent.addCollisionListener(prevGameComp);
                    }
                }
                JOptionPane.showMessageDialog(CosmicExplorer.get(),
                "ERROR - was not able to build the GameObject\n"+ex);
                return null;
            }
            
            
            // Runs only on success, so the tree shows the new component.
            CosmicExplorer.get().getSelectedTreeNode().refresh();
            CosmicExplorer.get().updateCurrentTree();
        }
        else
        {
            JOptionPane.showMessageDialog(CosmicExplorer.get(),
            "The currently selected node in the Cosmic Explorer is not an Entity!\nCan only add an EntityComponent to an existing Entity");
        }
        
        // Null when the selection was not an entity, and also null from the failure path above.
        return builtComp;
    }
    
    // ---------------------------------------------------------------------------
    @Override
    public JPanel getPanel()
    {
        return this;
    }
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        jLabelGameObj = new javax.swing.JLabel();
        jComboBoxType = new javax.swing.JComboBox<>();
        gameComponentInspector = new com.fentaria.tools.explorer.inspectors.GameComponentInspector();

        // Minimum and preferred sizes are both 240 by 100.
        setMinimumSize(new java.awt.Dimension(240, 100));
        setPreferredSize(new java.awt.Dimension(240, 100));
        setLayout(new java.awt.GridBagLayout());

        jLabelGameObj.setText("GameObject:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jLabelGameObj, gridBagConstraints);

        // Editable so a class name not in gameObjectTypes can be typed in. buildGameObject reads
        // whatever text is selected.
        jComboBoxType.setEditable(true);
        jComboBoxType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "None" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jComboBoxType, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // The weights give all spare space to the inspector. Every component uses gridx 0, so the
        // three are stacked in one column.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(gameComponentInspector, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    // ---------------------------------------------------------------------------
    
    // ---------------------------------------------------------------------------
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.fentaria.tools.explorer.inspectors.GameComponentInspector gameComponentInspector;
    private javax.swing.JComboBox<String> jComboBoxType;
    private javax.swing.JLabel jLabelGameObj;
    // End of variables declaration//GEN-END:variables
}
