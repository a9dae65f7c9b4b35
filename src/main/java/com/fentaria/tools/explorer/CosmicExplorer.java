/*
 * Builds and maintains one Swing explorer panel with five tabbed trees (entities, scenes,
 * appearances, textures, cameras) above an inspector area, mirroring the engine's managers. The
 * single instance registers itself with the entity, component, scene, appearance and texture
 * managers at construction. Each callback edits the tree nodes directly and then queues an
 * updateUI on the event thread so the tree redraws. openWindow creates the frame once and, on the
 * first opening only, rebuilds every tree from the managers' current contents. Selecting a node
 * shows its panel in the inspector, and switching tabs resyncs the inspector and swaps the custom
 * inspector button.
 */
package com.fentaria.tools.explorer;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentManager;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.cosmic.ProcessorComponentManager;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.AppearanceManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.loaders.SceneManager;
import com.fentaria.scene.Node;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.explorer.inspectors.InspectorButtons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The Cosmic Explorer panel with its entity, scene, appearance, texture and camera trees.
 *
 */
public final class CosmicExplorer extends JPanel implements EntityManager.EntityManagerListener,
    CollisionComponentManager.CollisionComponentManagerListener, PhysicsComponentManager.PhysicsComponentManagerListener,
    ProcessorComponentManager.ProcessorComponentManagerListener, RenderComponentManager.RenderComponentManagerListener,
    AppearanceManager.AppearanceManagerListener, TextureManager.TextureManagerListener, SceneManager.SceneManagerListener {
    /**
     * The CosmicTreeNode interface forces a contract on how to implement a node for use in the
     * CosmicExplorer.
     */
    public static interface CosmicTreeNode {


		/**
         * TreeNodeDelegateStub for Delegate methods.
         */
        public static class TreeNodeDelegateStub implements TreeNodeDelegate {

            /**
             * No-op implementation for nodes that need no extra setup after construction.
             */
            @Override
            public void initialize() { }

            /**
             * No-op implementation for nodes whose data and panel never need re-fetching.
             */
            @Override
            public void refresh() { }

        }

        /**
         * Returns the panel for this resource.
         *
         * @return the Panel or null.
         */
        public JPanel getPanel();

        /**
         * Returns the context menu for this resource.
         *
         * @return the JPopupMenu or null.
         */
        public JPopupMenu getContextMenu();

        /**
         * Gets the tool tip text for this resource.
         *
         * @return the tool tip text.
         */
        public String getToolTip();

        /**
         * Gets the icon for this resource.
         *
         * @return the icon.
         */
        public ImageIcon getIcon();

        /**
         * Returns the data object.
         *
         * @return the object.
         */
        public Object getDataObject();

        /**
         * The delegate for this node to fetch its data, and update its panel.
         */
        public void refresh();

        /**
         * Determines if this node should be automatically refreshed when it is clicked.
         *
         * @return True if the node should be refreshed.
         */
        public boolean isRefreshOnClick();

        /**
         * Gets a copy of this node.
         *
         * @return the cloned node.
         */
        public CosmicTreeNode getCopy();

        /**
         * Delegates for the Tree Node.
         */
        public interface TreeNodeDelegate {
            /**
             * Initializes this CosmicTreeNode after construction if required.
             */
            public void initialize();

            /**
             * Refreshes the node data and Panel.
             */
            public void refresh();
        }
    }

    
    /** The global instance of the Cosmic Explorer. */
    private static CosmicExplorer instance = null;
    /** Enables and disables deprecated nodes that aren't technically necessary for Cosmic Explorer. */
    public static boolean enableDeprecatedNodes = false;

    /** The respective root tree nodes. */
    private DefaultMutableTreeNode entityTreeRoot, sceneTreeRoot, appearanceTreeRoot, textureTreeRoot, cameraTreeRoot;
    /** The appearance group nodes for the "Appearances" root node in the appearance tree. */
    private AppearanceTreeNode.AppearanceGroupTreeNode appearancesRoot, appearanceTemplatesRoot;

    /** The map of nodes in the entity tree linked to entities for fast lookup for these components. */
    private final Map<Entity, CosmicTreeNode> nodes = new HashMap<Entity, CosmicTreeNode>();
    /** Whether the full model load has been performed by the first opening of the window. */
    private boolean modelsLoaded = false;
    /** The tree cell renderer used on the trees in the Cosmic Explorer. */
    private DefaultTreeCellRenderer treeCellRenderer;

    /**
     * Gets the instance of the Cosmic Explorer.
     *
     * @return the instance.
     */
    public static synchronized CosmicExplorer get() {
        // Created lazily on the first call. Every later call returns the same panel, which is also
        // the one placed in the window. Synchronized: the application thread (selectDefaultUIContainer)
        // and the event dispatch thread (openWindow) may both make the first call.
        if (CosmicExplorer.instance == null)
            CosmicExplorer.instance = new CosmicExplorer();
        // After the first call this is the same panel that openWindow places in the frame, so
        // listener callbacks and window code act on one set of trees.
        return CosmicExplorer.instance;
    }

    /**
     * Creates a new instance of CosmicExplorer
     */
    private CosmicExplorer() {
        // Must run first: it creates the JTree fields that the tree-init calls below give models
        // and the renderer to.
        this.initComponents();

        // Fix rendering items in tree
        this.treeCellRenderer = new DefaultTreeCellRenderer() {

            // Returns the renderer itself, set up for one row. Nodes that implement CosmicTreeNode
            // supply their own icon and tooltip. Plain nodes, such as the untyped roots, are drawn
            // with neither.
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

                // The superclass call sets the text, selection colours and default icon, so the
                // icon and tooltip set afterwards override what it chose.
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

                // Every root and child placed in these trees is a DefaultMutableTreeNode, so this
                // cast holds for all rows built in this class.
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                if (node instanceof CosmicTreeNode) {
                    final CosmicTreeNode tNode = (CosmicTreeNode) node;
                    this.setIcon(tNode.getIcon());
                    this.setToolTipText(tNode.getToolTip());
                } else {
                    // Cleared explicitly because the one renderer component is reused for every
                    // row and would otherwise keep the previous row's icon and tooltip.
                    this.setIcon(null);
                    this.setToolTipText(null);
                }

                return this;
            }
        };
        // With these three defaults cleared, a row shows an icon only when its CosmicTreeNode
        // supplies one.
        this.treeCellRenderer.setOpenIcon(null);
        this.treeCellRenderer.setClosedIcon(null);
        this.treeCellRenderer.setLeafIcon(null);

        // The renderer must already exist here, because each init method installs it on its tree.
        this.initEntityTreeComponent();
        this.initSceneTreeComponent();
        this.initAppearanceTreeComponent();
        this.initTextureTreeComponent();
        this.initCameraTreeComponent();
    }
    
    /**
     * Sets the action of the custom button in the Inspector Buttons.
     *
     * @param action the action.
     */
    public void setCustomButton(final Action action) {
        // The buttons object is created in initComponents, so this only works after construction,
        // which get() guarantees.
        this.inspectorButtons.setCustomButton(action);
    }

    /**
     * Removes the action from the custom button in the Inspector Buttons.
     */
    public void removeCustomButton() {
        this.inspectorButtons.removeCustomButton();
    }

    /**
     * Initializes the entity tree component and listeners.
     */
    private void initEntityTreeComponent() {
        // The root is a plain node with no data. Top-level entities are added directly under it,
        // and child entities go under their parent's node.
        this.entityTreeRoot = new DefaultMutableTreeNode();
        final DefaultTreeModel model = new DefaultTreeModel(this.entityTreeRoot);
        // The model holds this root; later edits go straight to the nodes, not through the model.
        this.entityTree.setModel(model);
        this.entityTree.setCellRenderer(this.treeCellRenderer);

        // Registering here, at construction, means entity and component events are tracked before
        // the window first opens. The first opening still performs the full model load. Camera
        // add and remove events also arrive through the RenderComponentManager registration.
        EntityManager.inst.addListener(this);
        // One callback set serves all four component managers; each forwards to componentAdded or
        // componentRemoved.
        CollisionComponentManager.inst.addListener(this);
        PhysicsComponentManager.inst.addListener(this);
        ProcessorComponentManager.inst.addListener(this);
        RenderComponentManager.inst.addListener(this);
    }

    /**
     * Initializes the scene tree component and listeners.
     */
    private void initSceneTreeComponent() {
        this.sceneTreeRoot = new DefaultMutableTreeNode();
        final DefaultTreeModel model = new DefaultTreeModel(this.sceneTreeRoot);
        this.sceneTree.setModel(model);
        this.sceneTree.setCellRenderer(this.treeCellRenderer);
        // Scene, appearance and texture listeners are registered through static methods, while
        // entity and component managers are reached through their shared inst objects.
        SceneManager.addListener(this);
    }

    /**
     * Initializes the Appearance tree.
     */
    private void initAppearanceTreeComponent() {
        this.appearanceTreeRoot = new DefaultMutableTreeNode();
        final DefaultTreeModel model = new DefaultTreeModel(this.appearanceTreeRoot);
        this.appearanceTree.setModel(model);
        this.appearanceTree.setCellRenderer(this.treeCellRenderer);

        // The two group nodes are created once and stay under the root for the panel's lifetime;
        // clearing appearances or templates only empties these groups.
        this.appearancesRoot = new AppearanceTreeNode.AppearanceGroupTreeNode("Appearances", null);
        this.appearanceTreeRoot.add(this.appearancesRoot);

        this.appearanceTemplatesRoot = new AppearanceTreeNode.AppearanceGroupTreeNode("Templates", null);
        this.appearanceTreeRoot.add(this.appearanceTemplatesRoot);

        // Queues a redraw that also expands row 0, so both group nodes are visible even before any
        // appearances arrive.
        this.updateAppearanceTree();

        AppearanceManager.addListener(this);
    }

    /**
     * Initializes the Texture tree.
     */
    private void initTextureTreeComponent() {
        this.textureTreeRoot = new DefaultMutableTreeNode();
        final DefaultTreeModel model = new DefaultTreeModel(this.textureTreeRoot);
        this.textureTree.setModel(model);
        this.textureTree.setCellRenderer(this.treeCellRenderer);
        // Only queues a redraw here; the texture nodes themselves are filled in on the first
        // window opening or by textureAdded.
        this.updateTextureTree();

        TextureManager.addListener(this);
    }

    /**
     * Sets up the camera tree with an empty root. Camera nodes come from initializeCameraTreeModel
     * on first opening and from the camera callbacks. No separate registration is made here.
     */
    private void initCameraTreeComponent() {
        this.cameraTreeRoot = new DefaultMutableTreeNode();
        final DefaultTreeModel model = new DefaultTreeModel(this.cameraTreeRoot);
        this.cameraTree.setModel(model);
        this.cameraTree.setCellRenderer(this.treeCellRenderer);
        this.updateCameraTree();
    }
    
    /**
     * The one window for the explorer, created on the first openWindow call and reused when the
     * window is shown again.
     */
    private static JFrame frame = null;

    /**
     * Opens the Cosmic Explorer window.
     */
    public static void openWindow() {

        // The frame is created and packed only once; later calls just run openingWindow and show
        // it again.
        if (CosmicExplorer.frame == null) {
            CosmicExplorer.frame = new JFrame("Cosmic Explorer [Cosmic Engine]");
            // Borrows the physics node icon as the window icon.
            CosmicExplorer.frame.setIconImage(PhysicalBodyTreeNode.getPhysicsIcon().getImage());
            CosmicExplorer.frame.add(CosmicExplorer.get());
            CosmicExplorer.frame.pack();
        }

        // Runs before setVisible so the trees are filled the first time the window appears.
        CosmicExplorer.get().openingWindow();

        CosmicExplorer.frame.setVisible(true);
    }

    /**
     * Prepares the trees each time the window is shown.
     */
    private void openingWindow() {
        // The models are rebuilt only on the first opening. Reopening the window keeps the trees
        // that the listener callbacks have been maintaining.
        if (!this.modelsLoaded) {
            // The flag is set before the rebuilds, so even a rebuild that throws is not retried on
            // the next opening.
            this.modelsLoaded = true;
            this.initializeEntityTreeModel();
            this.initializeSceneTreeModel();
            this.initializeAppearanceTreeModel();
            this.initializeTextureTreeModel();
            this.initializeCameraTreeModel();
        }

        // Expand the entity tree root.
        this.entityTree.expandRow(0);
    }

    /**
     * Selects the HUD chain in the entity tree in three steps: the HUD component's entity, then
     * the HUD component, then its inner component. Each step is queued with invokeLater from
     * inside the previous one, so it runs on a later event-queue turn, after the earlier
     * selection, expansion and refresh have been handled.
     */
    public void selectDefaultUIContainer() {
        SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The entity's node is refreshed right after it is found, before the next step
				// searches beneath it for the HUD component's node.
				final CosmicTreeNode selectedNode = (CosmicTreeNode) CosmicExplorer.this.selectEntityTreeNode(Cosmic.getHUDComponent().entity);
				if (selectedNode != null)
					selectedNode.refresh();

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						// The return value is ignored here; a miss simply leaves the earlier
						// selection in place.
						CosmicExplorer.this.selectEntityTreeNode(Cosmic.getHUDComponent());

						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								CosmicExplorer.this.selectEntityTreeNode(Cosmic.getHUDComponent().getComponent());
							}
						});

					}
				});

			}
		});
    }
    
    /**
     * Loads each entity from the entity manager into the tree.
     */
    public void initializeEntityTreeModel() {
        // Clearing the map with the root keeps the two in step: every map entry points at a node
        // that is in this tree.
        this.entityTreeRoot.removeAllChildren();
        this.nodes.clear();
        // Entities are read by index from 0 to entityCount minus 1.
        final int numEntities = EntityManager.inst.entityCount();
        for (int i = 0; i < numEntities; i++) {
            final Entity en = EntityManager.inst.getEntity(i);

            // Only entities without a parent get a node under the root here. The logged count
            // below is entityCount, so it includes child entities and can be larger than the
            // number of root nodes.
            if (en.getParent() == null) {
                final EntityTreeNode entityTreeNode = new EntityTreeNode(en);
                this.entityTreeRoot.add(entityTreeNode);
                this.nodes.put(en, entityTreeNode);
            }
        }
        CosmicExplorer.logger.log(Level.INFO, "Initialized with {0} entity tree nodes.", numEntities);
    }

    /**
     * Loads each active scene in the scene manager into the tree.
     */
    private void initializeSceneTreeModel() {
        this.sceneTreeRoot.removeAllChildren();
        // Each scene becomes one NodeTreeNode directly under the root, in the order SceneManager
        // returns them.
        for (final Node scene : SceneManager.getScenes())
            this.sceneTreeRoot.add(new NodeTreeNode(scene));
        this.updateSceneTree();
        CosmicExplorer.logger.log(Level.INFO, "Initialized with {0} scenes", SceneManager.getScenes().size());
    }

    /**
     * Loads each active appearance in the appearance manager into the tree.
     */
    private void initializeAppearanceTreeModel() {
        // Only the two group nodes are emptied; they stay under the root so the tree's shape is
        // unchanged.
        this.appearancesRoot.removeAllChildren();
        this.appearanceTemplatesRoot.removeAllChildren();
        for (final Appearance appr : AppearanceManager.getAppearances())
            this.appearancesRoot.add(new AppearanceTreeNode(appr));
        for (final Appearance appr : AppearanceManager.getTemplates())
            this.appearanceTemplatesRoot.add(new AppearanceTreeNode(appr));
        this.updateAppearanceTree();

        CosmicExplorer.logger.log(Level.INFO, "Initialized with {0} appearances and {1} appearance templates", new Object[] {AppearanceManager.getAppearances().size(), AppearanceManager.getTemplates().size()});
    }

    /**
     * Loads each texture in the texture manager into the tree.
     */
    private void initializeTextureTreeModel() {
        // Texture nodes sit directly under the root, one per texture, in manager order.
        this.textureTreeRoot.removeAllChildren();
        for (final Texture tex : TextureManager.getTextures()) {
            this.textureTreeRoot.add(new TextureTreeNode(tex));
        }
        this.updateTextureTree();
        CosmicExplorer.logger.log(Level.INFO, "Initialized with {0} textures", TextureManager.getTextures().size());
    }

    /**
     * Camera nodes sit directly under the root, one per camera behavior that
     * RenderComponentManager reports.
     */
    private void initializeCameraTreeModel() {
        this.cameraTreeRoot.removeAllChildren();
        for (final CameraBehavior cam : RenderComponentManager.inst.getCameraBehaviors()) {
            this.cameraTreeRoot.add(new CameraTreeNode(cam));
        }
        this.updateCameraTree();
        CosmicExplorer.logger.log(Level.INFO, "Initialized with {0} camera behaviors", RenderComponentManager.inst.getCameraBehaviors().size());
    }

    @Override
    public void sceneAdded(final Node root, final CosmicResource resource) {
        // Appends without checking for an existing node, so a scene reported twice appears twice.
        this.sceneTreeRoot.add(new NodeTreeNode(root));
        this.updateSceneTree();
    }

    @Override
    public void scenesCleared() {
        // All scene nodes go, matching the manager's clear; the root stays.
        this.sceneTreeRoot.removeAllChildren();
        this.updateSceneTree();
    }

    @Override
    public void textureAdded(final Texture tex) {
        // Appends without a duplicate check; removal later matches the texture by identity.
        this.textureTreeRoot.add(new TextureTreeNode(tex));
        this.updateTextureTree();
    }

    @Override
    public void textureRemoved(final Texture texture) {
        // Scans the root's direct children for the node holding this exact texture object;
        // identity, not equals, is compared.
        for (int i = 0; i < this.textureTreeRoot.getChildCount(); i++) {
            if (this.textureTreeRoot.getChildAt(i) instanceof TextureTreeNode) {
                final TextureTreeNode tex = (TextureTreeNode) this.textureTreeRoot.getChildAt(i);
                if (tex.getTexture() == texture) {
                    tex.removeFromParent();
                    // Stops after the first match, so if the same texture was added twice only one
                    // node is removed per call.
                    break;
                }
            }
        }

        // The redraw is queued even when nothing matched.
        this.updateTextureTree();
    }

    @Override
    public void texturesCleared() {
        this.textureTreeRoot.removeAllChildren();
        this.updateTextureTree();
    }

    @Override
    public void appearanceTemplateAdded(final String name, final Appearance appr) {
        // The name argument is not used here; the node is built from the appearance alone.
        this.appearanceTemplatesRoot.add(new AppearanceTreeNode(appr));
        this.updateAppearanceTree();
    }

    @Override
    public void appearanceAdded(final Appearance appr) {
        // Appended under the "Appearances" group, never under the "Templates" group.
        this.appearancesRoot.add(new AppearanceTreeNode(appr));
        this.updateAppearanceTree();
    }

    @Override
    public void appearancesCleared() {
        // Only regular appearances are dropped; the templates group is untouched.
        this.appearancesRoot.removeAllChildren();
        this.updateAppearanceTree();
    }

    @Override
    public void appearanceTemplatesCleared() {
        // Only templates are dropped; the regular appearances group is untouched.
        this.appearanceTemplatesRoot.removeAllChildren();
        this.updateAppearanceTree();
    }

    /**
     * Adds or moves an entity's node and keeps the nodes map in step. A child entity is placed
     * only when its parent already has a node; if it already had one, that node is detached and
     * replaced, which moves the entity under its current parent. A parentless entity gets a new
     * root-level node only if it has none yet, so a repeated add does nothing. Example: entity B
     * with parent A, where A is mapped and B was mapped under another node, ends with one fresh
     * node under A's node.
     */
    @Override
    public void entityAdded(final Entity entity) {
        if (entity.getParent() != null) {
            final Entity parent = entity.getParent();

            final EntityTreeNode entityTreeNode = new EntityTreeNode(entity);

            // If the parent has no node yet, the child gets no node and no map entry from this
            // call.
            if (this.nodes.containsKey(parent)) {
                if (this.nodes.containsKey(entity)) {
                    // Remove previous node to reAdd it.
                    final DefaultMutableTreeNode prevEntity = (DefaultMutableTreeNode) this.nodes.get(entity);
                    // Removing from the old parent before re-adding prevents a stale copy staying
                    // in the tree next to the new node.
                    if (prevEntity != null)
                        prevEntity.removeFromParent();

                    this.nodes.remove(entity);
                }
                // Non-null because containsKey(parent) was checked above and only non-null nodes
                // are ever put in the map.
                final DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) this.nodes.get(parent);
                parentTreeNode.add(entityTreeNode);
                this.nodes.put(entity, entityTreeNode);
            }


        } else if (!this.nodes.containsKey(entity)) {
            final EntityTreeNode entityTreeNode = new EntityTreeNode(entity);
            this.entityTreeRoot.add(entityTreeNode);
            this.nodes.put(entity, entityTreeNode);
        }
        this.updateEntityTree();

    }

    @Override
    public void entityRemoved(final Entity entity) {
        // A map miss means the entity was never given a node or was already removed, for example a
        // child whose parent was missing when it was added.
        final DefaultMutableTreeNode entityTreeNode = (DefaultMutableTreeNode) this.nodes.get(entity);
        if (entityTreeNode != null) {
            entityTreeNode.removeFromParent();
            // Only this entity's own entry is removed. Map entries for its descendants stay even
            // though their nodes leave the tree with this node.
            this.nodes.remove(entity);
        } else {
            CosmicExplorer.logger.log(Level.WARNING, "Failed removing entity tree node: {0}, it wasn''t in the node map.", entity.getName());
        }
        this.updateEntityTree();
    }
    
    /**
     * Public entry point for selecting an entity's node; the found node is not returned.
     */
    public void selectEntity(Entity en) {
    	selectEntityTreeNode(en);
    }

    
    /**
     * Breadth-first search of the entity tree from its root for the first node whose data object
     * is identical (==) to the argument. The hit is selected and expanded and returned; null is
     * returned when nothing matches. Searching stops at the first hit, so among duplicates the
     * shallowest wins. Example: with root, then A, then A's child c, searching for c's data visits
     * root, A, then c. Any object can be searched for, as selectDefaultUIContainer does for an
     * entity and for components.
     */
    public Object selectEntityTreeNode(final Object nodeDataObject) {
    	Object result = null;
    	List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>(20);
    	// The list acts as a queue: the front element is taken and children go on the back, which
    	// gives level-by-level order.
    	list.add(entityTreeRoot);
    	
    	DefaultMutableTreeNode current = null;
    	while (!list.isEmpty()) {
    		current = list.remove(0);
    		// The untyped root never matches because it is not a CosmicTreeNode, so a null
    		// argument cannot select it.
    		if ((current instanceof CosmicTreeNode) && (((CosmicTreeNode) current).getDataObject() == nodeDataObject)) {
    			System.out.println("Found " + nodeDataObject + " at " + current);
    			TreePath treePath = new TreePath(current.getPath());
    			// Selection fires the tree selection listener, which in turn shows the node's
    			// panel in the inspector.
    			entityTree.setSelectionPath(treePath);
    			entityTree.expandPath(treePath);
    			result = current;
    			break;
    		} else {
    			for (int i = 0; i < current.getChildCount(); i++) {
    				list.add((DefaultMutableTreeNode) current.getChildAt(i));
    			}
    	    }
    	}    	 
    	
    	return result;
    }
    

    /**
     * Shared handler for all four component-added callbacks. When the owner has no node yet, the
     * whole entity is added through entityAdded; otherwise the component is attached to the
     * owner's existing node. A component with no entity changes nothing but still queues a redraw.
     */
    public void componentAdded(final EntityComponent comp) {
        final Entity entity = comp.getEntity();

        if (entity != null) {
            if (!this.nodes.containsKey(comp.getEntity()))
                this.entityAdded(entity);
            else {
                // The cast holds because every node put in the nodes map is an EntityTreeNode.
                final EntityTreeNode entityTreeNode = (EntityTreeNode) this.nodes.get(comp.getEntity());
                entityTreeNode.addComponent(comp);
            }
        }

        this.updateEntityTree();
    }

    /**
     * Shared handler for all four component-removed callbacks.
     */
    public void componentRemoved(final EntityComponent comp, final Entity previousOwner) {
        Entity entity = comp.getEntity();

        // The component may already be detached when this is reported, so the previous owner
        // supplied by the manager is used to find the node.
        if (entity == null)
            entity = previousOwner;

        // With neither an entity nor a previous owner the call only queues a redraw.
        if (entity != null) {
            if (this.nodes.containsKey(entity)) {
                final EntityTreeNode entityTreeNode = (EntityTreeNode) this.nodes.get(entity);
                // The component is removed from the owner's node; the entity's own node stays in
                // the tree.
                entityTreeNode.removeComponent(comp);
            } else {
                CosmicExplorer.logger.log(Level.WARNING, "Failed removing entity component tree node of type: {0} for entity: {1}, it wasn''t in the node map.", new Object[] {comp.getClass().getSimpleName(), entity.getName()});
            }
        }

        this.updateEntityTree();
    }

    @Override
    public void collisionComponentAdded(final CollisionComponent comp) {
        // The four component types share one add path and one remove path; the type matters only
        // to the EntityTreeNode that receives it.
        this.componentAdded(comp);
    }

    @Override
    public void collisionComponentRemoved(final CollisionComponent comp, final Entity previousOwner) {
        this.componentRemoved(comp, previousOwner);
    }

    @Override
    public void physicsComponentAdded(final PhysicsComponent comp) {
        this.componentAdded(comp);
    }

    @Override
    public void physicsComponentRemoved(final PhysicsComponent comp, final Entity previousOwner) {
        this.componentRemoved(comp, previousOwner);
    }

    @Override
    public void processorComponentAdded(final ProcessorComponent comp) {
        this.componentAdded(comp);
    }

    @Override
    public void processorComponentRemoved(final ProcessorComponent comp, final Entity previousOwner) {
        this.componentRemoved(comp, previousOwner);
    }

    @Override
    public void renderComponentAdded(final RenderComponent comp) {
        // Render components are added through the same path as the others; camera behaviors are
        // handled by their own callbacks below.
        this.componentAdded(comp);
    }

    @Override
    public void renderComponentRemoved(final RenderComponent comp, final Entity previousOwner) {
        this.componentRemoved(comp, previousOwner);
    }
    
    @Override
    public void cameraBehaviorAdded(final CameraBehavior cameraBehavior) {
        // Appends without a duplicate check, as the texture tree does.
        this.cameraTreeRoot.add(new CameraTreeNode(cameraBehavior));
        this.updateCameraTree();
    }
    
    @Override
    public void cameraBehaviorRemoved(final CameraBehavior cameraBehavior) {
        // Mirrors textureRemoved: identity match on the camera object among the root's direct
        // children, and only the first match is removed.
        for (int i = 0; i < this.cameraTreeRoot.getChildCount(); i++) {
            if (this.cameraTreeRoot.getChildAt(i) instanceof CameraTreeNode) {
                final CameraTreeNode cam = (CameraTreeNode) this.cameraTreeRoot.getChildAt(i);
                if (cam.getCamera() == cameraBehavior) {
                    cam.removeFromParent();
                    break;
                }
            }
        }

        // Queued even when no node matched.
        this.updateCameraTree();
    }

    /**
     * Updates the updateUI for the inspectorPanel
     */
    private void updateInspectorPanel() {
        // Deferred onto the event thread, so the inspector is relaid out after the panel swap in
        // setInspectorNode has finished.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                CosmicExplorer.this.inspectorPanel.updateUI();
            }
        });
    }

    /**
     * Updates the updateUI for the entityTree
     */
    private void updateEntityTree() {
        // The tree edits above go straight to the nodes, and DefaultMutableTreeNode changes do not
        // notify the DefaultTreeModel. Resetting the UI delegate here makes the tree re-read its
        // structure instead. Queuing it keeps the Swing call on the event thread when a manager
        // callback comes from another thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                CosmicExplorer.this.entityTree.updateUI();
            }
        });
    }

    /**
     * Updates the updateUI for the appearanceTree
     */
    private void updateAppearanceTree() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                CosmicExplorer.this.appearanceTree.updateUI();
                // Re-expands the root row after the UI reset so the two group nodes stay visible.
                CosmicExplorer.this.appearanceTree.expandRow(0);
            }
        });
    }

    /**
     * Updates the updateUI for the textureTree
     */
    private void updateTextureTree() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                CosmicExplorer.this.textureTree.updateUI();
                // Keeps the root open so texture nodes are listed without a click.
                CosmicExplorer.this.textureTree.expandRow(0);
            }
        });
    }

    /**
     * Updates the updateUI for the sceneTree
     */
    private void updateSceneTree() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                CosmicExplorer.this.sceneTree.updateUI();
                // The untyped root is a row of no height that cannot be clicked open, so it is kept open.
                CosmicExplorer.this.sceneTree.expandRow(0);
            }
        });
    }
    
    /**
     * Updates the updateUI for the cameraTree
     */
    private void updateCameraTree() {
        SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				CosmicExplorer.this.cameraTree.updateUI();
				// Keeps the root open so the camera nodes stay listed.
				CosmicExplorer.this.cameraTree.expandRow(0);
			}
		});
    }

    /**
     * Expands all the rows in the tree.
     */
    public void expandAllRows() {
        // getRowCount is read again on each pass, so rows revealed by expanding are also reached
        // and the whole tree opens. Example: root with two children; expanding row 0 makes the
        // count 3, then rows 1 and 2 are expanded in turn.
        for (int row = 0; row < this.entityTree.getRowCount(); row++)
            this.entityTree.expandRow(row);
    }

    /**
     * Collapses all the rows in the tree.
     */
    public void collapseAllRows() {
        // Goes from the last row up so collapsing a row never shifts the index of a row still to
        // be visited; deeper rows close before their ancestors.
        for (int row = this.entityTree.getRowCount() - 1; row >= 0; row--)
            this.entityTree.collapseRow(row);
    }

    /**
     * Gets the currently selected tree node in the Cosmic Explorer.
     *
     * @return the selected node.
     */
    public CosmicTreeNode getSelectedTreeNode() {
        // Only the tree on the visible tab counts; a selection left in another tab's tree is
        // ignored.
        CosmicTreeNode node = null;

        final Component selectedTab = explorerTabbedPane.getSelectedComponent();
        if (selectedTab == this.entityTreeScrollPane && this.entityTree.getSelectionPath() != null) {
            // The last path component is the selected node itself; the cast assumes it implements
            // CosmicTreeNode.
            node = (CosmicTreeNode) this.entityTree.getSelectionPath().getLastPathComponent();
        } else if (selectedTab == this.appearancesScrollPane
            && this.appearanceTree.getSelectionPath() != null) {
            node = (CosmicTreeNode) this.appearanceTree.getSelectionPath().getLastPathComponent();
        } else if (selectedTab == this.texturesScrollPane && this.textureTree.getSelectionPath() != null) {
            node = (CosmicTreeNode) this.textureTree.getSelectionPath().getLastPathComponent();
        }else if (selectedTab == this.scenesScrollPane && this.sceneTree.getSelectionPath() != null) {
            node = (CosmicTreeNode) this.sceneTree.getSelectionPath().getLastPathComponent();
        }else if (selectedTab == this.camerasScrollPane && this.cameraTree.getSelectionPath() != null) {
            node = (CosmicTreeNode) this.cameraTree.getSelectionPath().getLastPathComponent();
        }
        return node;
    }
    
    /**
     * Returns every selected node in the visible tab's tree, in the order of the tree's selection
     * paths, or an empty list when nothing is selected there.
     */
    public List<CosmicTreeNode> getSelectedTreeNodes() {
    	List<CosmicTreeNode> selectedNodes = new ArrayList<CosmicTreeNode>();
    	final Component selectedTab = explorerTabbedPane.getSelectedComponent();
    	TreePath[] paths = null;
    	
    	
    	if (selectedTab == this.entityTreeScrollPane && this.entityTree.getSelectionPaths() != null) {
            paths = this.entityTree.getSelectionPaths();
        } else if (selectedTab == this.appearancesScrollPane
            && this.appearanceTree.getSelectionPaths() != null) {
        	paths = this.appearanceTree.getSelectionPaths();
        } else if (selectedTab == this.texturesScrollPane && this.textureTree.getSelectionPaths() != null) {
        	paths = this.textureTree.getSelectionPaths();
        }else if (selectedTab == this.scenesScrollPane && this.sceneTree.getSelectionPaths() != null) {
        	paths = this.sceneTree.getSelectionPaths();
        }else if (selectedTab == this.camerasScrollPane && this.cameraTree.getSelectionPaths() != null) {
        	paths = this.cameraTree.getSelectionPaths();
        }
        
        if (paths != null) {
        	for (int i = 0; i < paths.length; i++) {
        		Object[] pathObjs = paths[i].getPath();
            	// Each path's final element is the selected node, the same as
            	// getLastPathComponent.
            	CosmicTreeNode node = (CosmicTreeNode) pathObjs[pathObjs.length - 1];
            	selectedNodes.add(node);
        	} 
        }
        
        return selectedNodes;
    }

    /**
     * Exposes the entity JTree so other code can work on its selection and expansion directly.
     */
    public JTree getEntityTree() { return this.entityTree; }

    /**
     * Returns the parent of the selected node in the visible tab's tree, taken as the
     * second-to-last path element. It returns null when that parent is a plain untyped root.
     * Example: with root, entity A and a component selected under A, it returns A's node; with A
     * itself selected the parent is the untyped root, so the result is null.
     */
    public CosmicTreeNode getSelectedTreeNodeParent() {
        CosmicTreeNode node = null;

        final Component selectedTab = explorerTabbedPane.getSelectedComponent();

        TreePath path = null;

        if (selectedTab == this.entityTreeScrollPane && this.entityTree.getSelectionPath() != null) {
            path = this.entityTree.getSelectionPath();
        } else if (selectedTab == this.appearancesScrollPane
            && this.appearanceTree.getSelectionPath() != null) {
            path = this.appearanceTree.getSelectionPath();
        } else if (selectedTab == this.texturesScrollPane && this.textureTree.getSelectionPath() != null) {
            path = this.textureTree.getSelectionPath();
        }else if (selectedTab == this.scenesScrollPane && this.sceneTree.getSelectionPath() != null) {
            path = this.sceneTree.getSelectionPath();
        }else if (selectedTab == this.camerasScrollPane && this.cameraTree.getSelectionPath() != null) {
            path = this.cameraTree.getSelectionPath();
        }

        if (path != null) {
            final Object[] pathObjs = path.getPath();
            if (pathObjs[pathObjs.length - 2] instanceof CosmicTreeNode)
                node = (CosmicTreeNode) pathObjs[pathObjs.length - 2];
        }

        return node;
    }

    /**
     * Sets the active panel displayed in the inspector view scroll pane.
     *
     * @param node the tree node.
     */
    public void setInspectorNode(final CosmicTreeNode node) {
        // The previous panel is always taken out first, so at most one node panel is shown at a
        // time.
        this.inspectorViewPanel.removeAll();
        if (node != null && node.getPanel() != null) {
            // Nodes that ask for it re-fetch their data before their panel is shown, so the
            // inspector shows current values.
            if (node.isRefreshOnClick())
                node.refresh();

            this.inspectorViewPanel.add(node.getPanel());
            // The pop-out and refresh buttons are enabled only while a node panel is shown.
            this.inspectorButtons.enablePopOutAndRefreshButtons();
        } else {
            this.inspectorButtons.disablePopOutAndRefreshButtons();
        }
 
        this.updateInspectorPanel();
    }

    /**
     * Updates the current tree model UI.
     */
    public void updateCurrentTree() {
        // A redraw is queued only when the visible tab's tree has a selection; the camera tab has
        // no branch here.
        final Component selectedTab = explorerTabbedPane.getSelectedComponent();
        if (selectedTab == this.entityTreeScrollPane && this.entityTree.getSelectionPath() != null) {
            this.updateEntityTree();
        } else if (selectedTab == this.appearancesScrollPane
            && this.appearanceTree.getSelectionPath() != null) {
            this.updateAppearanceTree();
        } else if (selectedTab == this.texturesScrollPane && this.textureTree.getSelectionPath() != null) {
            this.updateTextureTree();
        }else if (selectedTab == this.scenesScrollPane && this.sceneTree.getSelectionPath() != null) {
            this.updateSceneTree();
        }
    }

    /**
     * Handles all tree value changes of the tree views.
     *
     * @param evt the tree selection event.
     */
    private void treeValueChanged(final TreeSelectionEvent evt) {
        // Reacts only to a newly selected lead node that is a CosmicTreeNode. Clearing the
        // selection, or selecting a plain node such as a root, leaves the inspector unchanged.
        if (evt != null && evt.getNewLeadSelectionPath() != null
            && (evt.getNewLeadSelectionPath().getLastPathComponent() instanceof CosmicTreeNode)) {

            final CosmicTreeNode node = (CosmicTreeNode) evt.getNewLeadSelectionPath().getLastPathComponent();

            this.setInspectorNode(node);
        }
    }
    
    /**
     * The getPath method generates a TreePath for a given node.
     *
     * @param node the node.
     * @return the tree path.
     */
    public static TreePath getPath(TreeNode node) {
        // Builds the path by following getParent up to the top, then reversing. Example: node C
        // under B under root A is collected as C, B, A and returned as the path A, B, C. A node
        // with no parent gives a one-element path.
        final List list = new ArrayList();

        // Add all nodes to list
        while (node != null) {
            list.add(node);
            node = node.getParent();
        }

        Collections.reverse(list);

        // Convert array of nodes to TreePath
        return new TreePath(list.toArray());
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form
     * Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // All Swing components are built here; the constructor's tree-init calls later give each
        // tree its model and renderer.
        this.splitPane = new JSplitPane();
        this.explorerTabbedPane = new JTabbedPane();
        this.entityTreeScrollPane = new JScrollPane();
        this.entityTree = new JTree();
        this.scenesScrollPane = new JScrollPane();
        this.sceneTree = new JTree();
        this.appearancesScrollPane = new JScrollPane();
        this.appearanceTree = new JTree();
        this.texturesScrollPane = new JScrollPane();
        this.textureTree = new JTree();
        this.camerasScrollPane = new JScrollPane();
        this.cameraTree = new JTree();
        this.inspectorPanel = new JPanel();
        this.inspectorViewScrollPane = new JScrollPane();
        this.inspectorViewPanel = new JPanel();
        this.inspectorButtons = new InspectorButtons();

        // The preferred height of 800 together with the divider at 500 gives the tab area about
        // 500 pixels and the inspector the rest when the frame is packed.
        this.setPreferredSize(new Dimension(335, 800));
        this.setLayout(new GridBagLayout());

        this.splitPane.setBackground(new Color(153, 153, 153));
        this.splitPane.setDividerLocation(500);
        this.splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A weight of 1.0 gives all extra height from resizing to the top tab area, so the
        // inspector keeps its size.
        this.splitPane.setResizeWeight(1.0);
        this.splitPane.setMaximumSize(null);

        this.explorerTabbedPane.setMaximumSize(null);
        // Fires when the user switches tabs, which resyncs the inspector and the custom button in
        // explorerTabbedPaneStateChanged.
        this.explorerTabbedPane.addChangeListener(new ChangeListener() {

            public void stateChanged(final ChangeEvent evt) {
                CosmicExplorer.this.explorerTabbedPaneStateChanged(evt);
            }
        });
        this.explorerTabbedPane.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(final PropertyChangeEvent evt) {
                CosmicExplorer.this.explorerTabbedPanePropertyChange(evt);
            }
        });

        this.entityTreeScrollPane.setMaximumSize(null);
        this.entityTreeScrollPane.setMinimumSize(null);

        this.entityTree.setMaximumSize(null);
        this.entityTree.setMinimumSize(null);
        this.entityTree.setPreferredSize(null);
        // Only the entity tree gets a mouse listener, so context menus and double-click refresh
        // exist only on the Entities tab.
        this.entityTree.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(final MouseEvent evt) {
                CosmicExplorer.this.entityTreeMousePressed(evt);
            }
        });
        this.entityTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(final TreeSelectionEvent evt) {
                CosmicExplorer.this.entityTreeValueChanged(evt);
            }
        });
        this.entityTreeScrollPane.setViewportView(this.entityTree);

        // Tabs are added in the order Entities, Scenes, Appearances, Textures, Cameras; the
        // selected-tab checks elsewhere compare scroll panes, so this order does not matter to
        // them.
        this.explorerTabbedPane.addTab("Entities", this.entityTreeScrollPane);

        this.sceneTree.setMaximumSize(null);
        this.sceneTree.setMinimumSize(null);
        this.sceneTree.setPreferredSize(null);
        this.sceneTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(final TreeSelectionEvent evt) {
                CosmicExplorer.this.sceneTreeValueChanged(evt);
            }
        });
        this.scenesScrollPane.setViewportView(this.sceneTree);

        this.explorerTabbedPane.addTab("Scenes", this.scenesScrollPane);

        this.appearanceTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(final TreeSelectionEvent evt) {
                CosmicExplorer.this.appearanceTreeValueChanged(evt);
            }
        });
        this.appearancesScrollPane.setViewportView(this.appearanceTree);

        this.explorerTabbedPane.addTab("Appearances", this.appearancesScrollPane);

        this.textureTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(final TreeSelectionEvent evt) {
                CosmicExplorer.this.textureTreeValueChanged(evt);
            }
        });
        this.texturesScrollPane.setViewportView(this.textureTree);

        this.explorerTabbedPane.addTab("Textures", this.texturesScrollPane);
        
        this.cameraTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(final TreeSelectionEvent evt) {
                CosmicExplorer.this.cameraTreeValueChanged(evt);
            }
        });
        this.camerasScrollPane.setViewportView(this.cameraTree);
        
        this.explorerTabbedPane.addTab("Cameras", this.camerasScrollPane);

        this.splitPane.setTopComponent(this.explorerTabbedPane);

        this.inspectorPanel.setLayout(new GridBagLayout());

        this.inspectorViewScrollPane.setBorder(null);
        this.inspectorViewScrollPane.setMaximumSize(null);

        // Node panels are stacked vertically in this panel, which scrolls when a panel is taller
        // than the inspector area.
        this.inspectorViewPanel.setLayout(new BoxLayout(this.inspectorViewPanel, BoxLayout.Y_AXIS));
        this.inspectorViewScrollPane.setViewportView(this.inspectorViewPanel);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        // Row 0 holds the scrolling inspector view and takes all spare space in both directions.
        this.inspectorPanel.add(this.inspectorViewScrollPane, gridBagConstraints);

        this.inspectorButtons.setMaximumSize(null);
        this.inspectorButtons.setMinimumSize(null);
        this.inspectorButtons.setPreferredSize(null);
        this.inspectorButtons.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(final PropertyChangeEvent evt) {
                CosmicExplorer.this.inspectorButtonsPropertyChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        // Row 1 holds the buttons, stretched only horizontally, with no vertical weight so they
        // stay at their natural height below the inspector.
        this.inspectorPanel.add(this.inspectorButtons, gridBagConstraints);

        this.splitPane.setBottomComponent(this.inspectorPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // The split pane fills the whole explorer panel.
        this.add(this.splitPane, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * Each tree's selection handler forwards to treeValueChanged, so all five trees update the
     * inspector the same way.
     */
    private void entityTreeValueChanged(final TreeSelectionEvent evt) {//GEN-FIRST:event_entityTreeValueChanged
        this.treeValueChanged(evt);
}//GEN-LAST:event_entityTreeValueChanged

    private void appearanceTreeValueChanged(final TreeSelectionEvent evt) {//GEN-FIRST:event_appearanceTreeValueChanged
        this.treeValueChanged(evt);
}//GEN-LAST:event_appearanceTreeValueChanged

    private void textureTreeValueChanged(final TreeSelectionEvent evt) {//GEN-FIRST:event_textureTreeValueChanged
        this.treeValueChanged(evt);
}//GEN-LAST:event_textureTreeValueChanged

    private void sceneTreeValueChanged(final TreeSelectionEvent evt) {//GEN-FIRST:event_sceneTreeValueChanged
        this.treeValueChanged(evt);
}//GEN-LAST:event_sceneTreeValueChanged

    /**
     * Shows the new tab's selected node (or clears the inspector when it has none), queues its
     * redraw, then sets the custom button for that tab.
     */
    private void explorerTabbedPaneStateChanged(final ChangeEvent evt) {//GEN-FIRST:event_explorerTabbedPaneStateChanged
        this.setInspectorNode(this.getSelectedTreeNode());
        this.updateCurrentTree();
        
        final Component selectedTab = explorerTabbedPane.getSelectedComponent();
        if (selectedTab == this.camerasScrollPane) {
        	// On the Cameras tab the custom button adds a first-person camera and makes it the
        	// main camera.
        	this.inspectorButtons.setCustomButton(new AbstractAction("Add Camera") {
    			
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				final CameraBehavior camB = CameraBehavior.getMainCamera();
    		    	// Disables the current main camera, when there is one, before the new one is
    		    	// enabled and made main.
    		    	if (camB != null) {
    		    		camB.setEnabled(false);
    		    	}

    		        final CameraBehaviorFirstPerson firstPersonCamera = Cosmic.createFirstPersonCameraBehavior();
    		        firstPersonCamera.setEnabled(true);
    		        CameraBehavior.setMainCamera(firstPersonCamera);
    			}
    			
    		});
        } else if (selectedTab == this.scenesScrollPane) {
        	this.inspectorButtons.setCustomButton(new AbstractAction("Load") {
    			
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				// Scene loading is not implemented.
    			}
    			
    		});
		} else {
			// All other tabs have no custom button.
			this.inspectorButtons.removeCustomButton();
		}
    }//GEN-LAST:event_explorerTabbedPaneStateChanged

    private void cameraTreeValueChanged(TreeSelectionEvent evt) {//GEN-FIRST:event_cameraTreeValueChanged
        this.treeValueChanged(evt);
    }//GEN-LAST:event_cameraTreeValueChanged

    private void inspectorButtonsPropertyChange(final PropertyChangeEvent evt) {//GEN-FIRST:event_inspectorButtonsPropertyChange
    }//GEN-LAST:event_inspectorButtonsPropertyChange

    private void explorerTabbedPanePropertyChange(final PropertyChangeEvent evt) {//GEN-FIRST:event_explorerTabbedPanePropertyChange
}//GEN-LAST:event_explorerTabbedPanePropertyChange

    private void entityTreeMousePressed(final MouseEvent evt) {//GEN-FIRST:event_entityTreeMousePressed
        // Only presses are handled; the right button opens a context menu and a left double press
        // refreshes.
        if (evt.getID() == 501) {

            if (SwingUtilities.isRightMouseButton(evt)) {
                // Uses the current selection, not the row under the pointer, so the menu belongs
                // to the node already selected.
                final CosmicTreeNode tnode = CosmicExplorer.this.getSelectedTreeNode();
                if (tnode != null && tnode.getContextMenu() != null) {
                    tnode.getContextMenu().show(evt.getComponent(), evt.getX(), evt.getY());
                }
            } else if (evt.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(evt)) {
                // Deferred so the refresh acts on the selection once the tree has finished
                // handling this press.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {

                        final CosmicTreeNode tnode = CosmicExplorer.this.getSelectedTreeNode();
                        if (tnode != null) {
                            tnode.refresh();
                        }
                    }
                });
            }
        }
}//GEN-LAST:event_entityTreeMousePressed

    /**
     * Used for the node counts on first load and for warnings when a removal finds no node in the
     * map.
     */
    private static final Logger logger = Logger.getLogger(CosmicExplorer.class.getName());

    private JTree appearanceTree;
    private JScrollPane appearancesScrollPane;
    private JTree cameraTree;
    private JScrollPane camerasScrollPane;
    private JTree entityTree;
    private JScrollPane entityTreeScrollPane;
    private JTabbedPane explorerTabbedPane;
    /**
     * Holds the custom button swapped per tab and the pop-out and refresh buttons that
     * setInspectorNode enables or disables.
     */
    private InspectorButtons inspectorButtons;
    private JPanel inspectorPanel;
    /**
     * Holds the one panel currently shown for the selected node; setInspectorNode empties it
     * before each change.
     */
    private JPanel inspectorViewPanel;
    private JScrollPane inspectorViewScrollPane;
    private JTree sceneTree;
    private JScrollPane scenesScrollPane;
    private JSplitPane splitPane;
    private JTree textureTree;
    private JScrollPane texturesScrollPane;
}
