/*
 * Shows one entity component as a node in the explorer's Swing tree, with a details panel, an icon
 * and a Remove context menu. Construction picks a delegate, either an inspector from the class map
 * or an inner delegate matched by instanceof, then builds or reuses the panel, adds the menu, and
 * calls the delegate's initialize and then refresh. A node refresh clears its child nodes before
 * the delegate runs again, so delegates that add children do not duplicate them. The inner
 * delegates read the enclosing node's comp and panel fields, which init assigns before it calls
 * initialize.
 */
package com.fentaria.tools.explorer;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentLines;
import com.fentaria.cosmic.CollisionComponentSceneGraph;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.HUDComponent;
import com.fentaria.cosmic.InputComponent;
import com.fentaria.cosmic.ParticleGroupComponent;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.RenderComponentSingleShape;
import com.fentaria.cosmic.SpriteParticleComponent;
import com.fentaria.cosmic.animation.AnimationComponent;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.explorer.CosmicExplorer.CosmicTreeNode;
import com.fentaria.tools.explorer.CosmicExplorer.CosmicTreeNode.TreeNodeDelegate;
import com.fentaria.tools.explorer.CosmicExplorer.CosmicTreeNode.TreeNodeDelegateStub;
import com.fentaria.tools.explorer.inspectors.CollisionComponentInspector;
import com.fentaria.tools.explorer.inspectors.GameComponentInspector;
import com.fentaria.tools.explorer.inspectors.ParticleGroupInspector;
import com.fentaria.tools.explorer.inspectors.PhysicsComponentInspector;
import com.fentaria.tools.explorer.inspectors.RenderComponentInspector;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * EntityComponentTreeNode
 */
public final class EntityComponentTreeNode extends DefaultMutableTreeNode 
	implements CosmicTreeNode 
{
	/**
	 * Set once in init; removal checks it for null before doing anything.
	 */
	private EntityComponent comp;

	// Implementation of CosmicTreeNode
	private TreeNodeDelegate delegate = null;
	/**
	 * Either the delegate itself when the delegate is a JPanel, or a vertical box with header
	 * labels; the inner delegates add their widgets to this panel.
	 */
	private JPanel panel = null;
	private JPopupMenu contextMenu = null;
	private static final CosmicResource iconResource = new CosmicResource("assets/textures/icons/EntityComponent.jpg");
	/**
	 * Shared by all nodes and loaded on the first getIcon call.
	 */
	private static ImageIcon icon = null;
	
	// Maps a component class to the inspector class used to display it
	public static final Map<Class<? extends EntityComponent>, Class<? extends EntityComponentInspector>> inspectorMap = new HashMap<>();
	static{
		// Lookup uses the exact runtime class through containsKey(comp.getClass()), so each
		// concrete subclass must be listed; a subclass missing here falls through to the
		// instanceof chain instead.
		inspectorMap.put(RenderComponent.class, RenderComponentInspector.class);
		inspectorMap.put(RenderComponentSingleShape.class, RenderComponentInspector.class);
		inspectorMap.put(RenderComponentSceneGraph.class, RenderComponentInspector.class);
		inspectorMap.put(CollisionComponent.class, CollisionComponentInspector.class);
		inspectorMap.put(CollisionComponentSphere.class, CollisionComponentInspector.class);
		inspectorMap.put(CollisionComponentSceneGraph.class, CollisionComponentInspector.class);
		inspectorMap.put(PhysicsComponent.class, PhysicsComponentInspector.class);
		inspectorMap.put(GameComponent.class, GameComponentInspector.class);
		inspectorMap.put(ParticleGroupComponent.class,
				ParticleGroupInspector.class);
		
	}
	
	/**
	 * @param comp the component shown by this node
	 */
	public EntityComponentTreeNode(EntityComponent comp){
		// selectDelegate runs before init and already writes the delegate field; init then assigns
		// the same value again.
		init(comp,selectDelegate(comp));
	}

	/**
	 * @param comp the component shown by this node
	 * @param delegate the delegate filling the node's panel
	 */
	public EntityComponentTreeNode(EntityComponent comp, TreeNodeDelegate delegate){
		init(comp, delegate);
	}
	
	/**
	 * Returns the delegate field, which stays null when no branch matches, for example for a
	 * component type missing from both the map and the chain; init then throws.
	 */
	private TreeNodeDelegate selectDelegate(EntityComponent comp){
		if(inspectorMap.containsKey(comp.getClass())){
			EntityComponentInspector inspector = null;
			try {
				// newInstance needs an accessible no-argument constructor; a failure is logged
				// here and turned into the RuntimeException below.
				inspector = inspectorMap.get(comp.getClass()).newInstance();
			} catch (InstantiationException ex) {
				Logger.getLogger(EntityComponentTreeNode.class.getName()).log(Level.SEVERE, null, ex);
			} catch (IllegalAccessException ex) {
				Logger.getLogger(EntityComponentTreeNode.class.getName()).log(Level.SEVERE, null, ex);
			}
			if(inspector == null){
				throw new RuntimeException("Was not able to instantiate the inspector for: "+comp.getClass());
			}
			// The inspector gets its component and node before init calls initialize and refresh
			// on it.
			inspector.setComp(comp);
			inspector.setEntityCompTreeNode(this);
			delegate = inspector;
		}
		else if(comp instanceof ProcessorComponent){
			delegate = new ProcessorComponentTreeNodeDelegate();
		}
		else if(comp instanceof InputComponent){
			//for now, we do not have any additional properties AS OF YET
			delegate = new InputComponentTreeNodeDelegate();
		}
		else if(comp instanceof Environment){
			delegate = new EnvironmentTreeNodeDelegate();
		}else if(comp instanceof HUDComponent){
			delegate = new HUDComponentTreeNodeDelegate(this);
		}
		else if(comp instanceof SpriteParticleComponent){
			//NOTE: This is hidden by ParticleGroupComponent, which is used
			//	to display SpriteParticleComponent
			delegate = new TreeNodeDelegateStub();
		}else if(comp instanceof AnimationComponent){
			//NOTE: This is hidden by RenderComponent (animation is a special
			//	case of rendering or replacing scene graph)
			delegate = new TreeNodeDelegateStub();
		}else if(comp instanceof CollisionComponentLines){
			//NOTE: This is hidden by RenderComponent (used for debugging only)
			delegate = new TreeNodeDelegateStub();
		}
		return delegate;
	}
	
	/**
	 * @param comp the component shown by this node
	 * @param delegate the delegate filling the node's panel
	 */
	private void init(EntityComponent comp, TreeNodeDelegate delegate){
		// Fields are set before the delegate is used, because inner delegates read comp and panel
		// during initialize.
		this.comp = comp;
		this.delegate = delegate;
		
		if (this.delegate == null)
			throw new RuntimeException(
					"Cosmic Explorer - Failed initializing tree node delegate for: "
							+ comp);

		// A panel delegate gets no header labels.
		if (this.delegate instanceof JPanel)
			this.panel = (JPanel) this.delegate;
		else {
			this.panel = new JPanel();
			this.panel.setLayout(new BoxLayout(this.panel, BoxLayout.Y_AXIS));
			panel.add(new JLabel("EntityComponent: "
					+ comp.getClass().getSimpleName()));
			// Shows the hash code in hex; a hash code of 255 shows as "@ff".
			panel.add(new JLabel("@" + Integer.toHexString(comp.hashCode())));
			panel.add(new JLabel(" "));
		}
		
		// The menu is built before the delegate initializes, so it exists even if initialize
		// fails.
		this.contextMenu = new JPopupMenu();
		initContextMenu();
		
		// initialize must come first because it creates the widgets that refresh fills; the
		// processor delegate's checkbox would be null otherwise.
		delegate.initialize();
		delegate.refresh();
	}

	////////// CosmicTreeNode methods //////////
	@Override
	public void refresh() {
		// Clears children first so that delegates which add child nodes, such as the HUD delegate,
		// start from an empty node.
		removeAllChildren();
		delegate.refresh();
	}
	@Override
	public boolean isRefreshOnClick(){ return true; }
	@Override
	public JPopupMenu getContextMenu(){ return this.contextMenu; }
	
	private void initContextMenu(){
		this.contextMenu.add(new JMenuItem(new AbstractAction("Remove") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The action works on every selected node, not only the one clicked, and the
				// dialog shows how many are selected.
				List<CosmicTreeNode> selected = CosmicExplorer.get()
						.getSelectedTreeNodes();
				int result = JOptionPane.showConfirmDialog(CosmicExplorer.get(),
						"Remove? Are you sure?\nComponent: " + comp
								+ "\nSelected: " + selected.size(), 
								"Remove EntityComponent", 
								JOptionPane.OK_CANCEL_OPTION);
				if(result == JOptionPane.OK_OPTION){
					for(CosmicTreeNode tnode : selected){
						// Selected nodes of other types are reported in a message and skipped.
						if(tnode instanceof EntityComponentTreeNode)
							((EntityComponentTreeNode)tnode).removeEntityComponentFromEntity();
						else
							JOptionPane.showMessageDialog(CosmicExplorer.get(),
									"Not removing tree node that is not a EntityComponentTreeNode: "+tnode);
					}
					// The tree is rebuilt once, after all removals.
					CosmicExplorer.get().updateCurrentTree();
				}
			}
		}));
	}
	
	@Override
	public CosmicTreeNode getCopy() {
		// Uses the one-argument constructor, so the delegate is picked again; a delegate passed to
		// the two-argument constructor is not carried over.
		EntityComponentTreeNode copy = new EntityComponentTreeNode(this.comp);
		return copy;
	}
	@Override
	public JPanel getPanel(){ return panel; }
	public EntityComponent getEntityComponent(){
		return comp;
	}
	@Override
	public Object getDataObject() { return comp; }
	@Override
	public String getToolTip() {
		return null;
	}

	@Override
	public ImageIcon getIcon(){
		// Built lazily from the resource URL and cached in the static field for every node.
		if(icon == null)
			icon = new javax.swing.ImageIcon(iconResource.getURL());
		return icon;
	}
	
	@Override
	public String toString(){
		// The tree shows the component's simple class name.
		return comp.getClass().getSimpleName();
	}
	
	/**
	 * Returns the component's entity, or null when comp is null; the entity is returned even if
	 * nothing was removed.
	 */
	private Entity removeEntityComponentFromEntity() {
		if(this.comp == null) return null;
		Entity entity = this.comp.entity;
		if(entity != null){
			// A collision component is kept while the entity still has a physics component; only a
			// message is shown.
			if (comp instanceof CollisionComponent && comp.entity.physicsComponent != null) {
				JOptionPane.showMessageDialog(
						CosmicExplorer.get(),
						"First remove the physics component!");
			} else {
				System.out.println("Removing component: "+comp.getClass()+" from entity: "+comp.entity.getName());
				comp.entity.removeComponent(comp);
				// Nodes for these types stay in the tree after removal; every other node is
				// detached from its parent.
				if(comp instanceof RenderComponent ||
					comp instanceof CollisionComponent ||
					comp instanceof PhysicsComponent ||
					comp instanceof ProcessorComponent){
					;//TODO: refresh the renderComponent or the HUDComponentLabel
				}else
					removeFromParent();
				// Cleanup uses the saved entity, since the component has already been removed from
				// it.
				if(comp instanceof GameComponent){
					// removing a game component also removes the entity's
					//	processor and detaches it as a collision listener
					if(entity.hasComponent(ProcessorComponent.class))
						entity.removeComponent(ProcessorComponent.class);
					if(entity.collisionComponent != null)
						entity.collisionComponent.
							removeCollisionListener((GameComponent)comp);
				}
			}
		}
		else{
			// A component with no entity is only reported and nothing is removed.
			System.out.println("ERROR - failed removeEntityComponentFromEntity "+comp);
		}
		return entity;
	}
	
	////////// Inspectors //////////
	public interface EntityComponentInspector extends TreeNodeDelegate{
		void setComp(EntityComponent comp);
		void setEntityCompTreeNode(EntityComponentTreeNode entityCompTreeNode);
	}
	/**
	 * hudEntityComp is the node that created this delegate, which is passed in as this.
	 */
	public class HUDComponentTreeNodeDelegate implements TreeNodeDelegate{

		//TODO: anchor, offset, background/foreground
		//TODO - like RenderComponentTreeNodeDelegate, used to
		//	set the dynamically refreshable properties
		
		EntityComponentTreeNode hudEntityComp;

		public HUDComponentTreeNodeDelegate(EntityComponentTreeNode hudEntityComp){
			this.hudEntityComp = hudEntityComp;
		}

		@Override
		public void initialize() {}

		@Override
		public void refresh(){
			// Adds a UI child node only when the HUD component has a component; the node's refresh
			// has already cleared the old child.
			HUDComponent hudComp = (HUDComponent)comp;
			if(hudComp.getComponent() != null){
				add(new UIComponentTreeNode(hudComp,hudEntityComp));
				//TODO - if hudComp is Java2DComponent, make method to add
				//	DrawCommands
			}
		}
	}

	/**
	 * Shows the processor's render-thread flag in a checkbox that is disabled and so only displays
	 * it.
	 */
	public class ProcessorComponentTreeNodeDelegate implements TreeNodeDelegate {
		private JCheckBox runInRenderThread;
		@Override
		public void initialize() {
			runInRenderThread = new JCheckBox("runInRenderThread");
			runInRenderThread.setEnabled(false);
			//TODO: add context menu item to allow modification
			panel.add(runInRenderThread);
		}
		@Override
		public void refresh(){
			// Casts comp, which holds only because the instanceof chain chose this delegate for
			// processor components.
			runInRenderThread.setSelected(((ProcessorComponent)comp).isRunInRenderThread());
		}
	}
	/**
	 * Has no widgets; both methods do nothing.
	 */
	public class InputComponentTreeNodeDelegate implements TreeNodeDelegate {
		//TODO: show input collision listeners so that we can see if they have
		//	been cleared
		public InputComponentTreeNodeDelegate(){
		}
		@Override
		public void initialize() {
			//TODO: add context menu item to allow modification
		}
		@Override
		public void refresh(){
		}
	}
	public class EnvironmentTreeNodeDelegate implements TreeNodeDelegate {
		//TODO: show input listeners, collision listeners
		private JSpinner waterLevel;
		public EnvironmentTreeNodeDelegate(){
		}
		@Override
		public void initialize() {
			Environment env = (Environment)comp;
			// The range is -1000 to 1000 in steps of 0.1, starting from the float level widened to
			// double; SpinnerNumberModel rejects a starting level outside that range.
			waterLevel = new JSpinner(new SpinnerNumberModel(
					env.getWaterLevel(),-1e3,1e3,0.1));
			waterLevel.addChangeListener(new ChangeListener(){
				@Override
				public void stateChanged(ChangeEvent e) {
					Environment env = (Environment)comp;
					float level = env.getWaterLevel();
					Object value = waterLevel.getValue();
					// The model holds a Double, but a Float is handled as well. Any other type
					// keeps the current level.
					if(value instanceof Float)
						level =  (Float)waterLevel.getValue();
					else if(value instanceof Double)
						level = ((Double)waterLevel.getValue()).floatValue();
					// Writes the level even when it has not changed; a spinner value of 2.5 as a
					// Double becomes 2.5f.
					env.setWaterLevel(level);
				}
			});
			panel.add(new JLabel("waterLevel:"));
			panel.add(waterLevel);
			//TODO: add context menu item to allow modification
		}
		@Override
		public void refresh(){
			Environment env = (Environment)comp;
			// Setting a different value fires the change listener, which writes the same level
			// back to the environment.
			this.waterLevel.setValue((double) env.getWaterLevel());
		}
	}
}
