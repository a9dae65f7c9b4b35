package com.fentaria.tools.explorer;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSceneGraph;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.HUDComponent;
import com.fentaria.cosmic.ParticleGroupComponent;
import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.cosmic.ProcessorComponentUpdate;
import com.fentaria.cosmic.UI.CosmicUIContainer;
import com.fentaria.scene.Node;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.explorer.CosmicExplorer.CosmicTreeNode;
import com.fentaria.tools.explorer.constructors.CollisionComponentConstructor;
import com.fentaria.tools.explorer.constructors.ConstructorButtons;
import com.fentaria.tools.explorer.constructors.EntityConstructor;
import com.fentaria.tools.explorer.constructors.GameComponentConstructor;
import com.fentaria.tools.explorer.constructors.PhysicsComponentConstructor;
import com.fentaria.tools.explorer.constructors.RenderComponentConstructor;
import com.fentaria.tools.explorer.inspectors.EntityInspector;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Tree node for the cosmic explorer representing an entity
 */

public final class EntityTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode
{
	/* Icon paths */
	public static String iconPath = "icons/tools/explorer/Entity.gif";
	public static String iconNotLivePath = "icons/tools/explorer/EntityNotLive.gif";

	private static CosmicResource iconResource = null;
	private static CosmicResource iconNotLiveResource = null;
	
	/* Data */
	private Entity entity;						//The entity represented by this tree node
	
	/* Subcomponents */
	private EntityInspector inspector = null;		//The inspector for viewing and editing the entity
	
	private JPopupMenu contextMenu;					//The context menu for the entity
	
	/* Icons */
	private static ImageIcon icon = null;
	private static ImageIcon iconNotLive = null;
	
	/**
	 * Constructor creates the necessary variables.
	 * @param entity The entity to represent with this tree node
	 */
	public EntityTreeNode(Entity entity)
	{
		this.entity = entity;	
		
		initContextMenu();
	}
	
	/**
	 * Refresh inspector and node
	 */
	public void refresh()
	{
		//If inspector not created, create now
		getPanel();
		
		//Clear existing sub-nodes
		removeAllChildren();
		
		//If entity is not loaded properly, break out
		if(entity  == null)
		{
			Logger.getLogger(getClass().getName()).severe("null entity, canceling refresh");
			return;
		}
		
		inspector.refresh();
		
		// Every sub-entity is reported to the explorer on each refresh, before components are
		// handled, expanded or not.
		for(int i = 0; i < entity.subEntityCount(); i++)
		{
			CosmicExplorer.get().entityAdded(entity.getEntity(i));
		}
				
		//Create sub-nodes on demand
		boolean expanded = CosmicExplorer.get().getEntityTree().isExpanded(CosmicExplorer.getPath(this));		
		// Expanded nodes, and any entity named exactly "HUD" whether expanded or not, get one
		// child per component. The tree is only updated in this branch.
		if(expanded || entity.getName().equals("HUD"))
		{
			for(EntityComponent comp : entity.getComponents())
			{
				addComponent(comp);
			}
			
			CosmicExplorer.get().updateCurrentTree();
		}		
		else if(entity.subEntityCount() < 1)
		{
			//If not expanded, add the first child, just so that the explorer knows the entity has children
			Iterator iterator = entity.getComponents().iterator();
			// A collapsed entity with no sub-entities gets only its first component as a
			// placeholder child, so the tree still shows an expand handle. An entity with no
			// components stays a leaf.
			if(iterator.hasNext())
			{
				EntityComponent comp = (EntityComponent)iterator.next();
				
				addComponent(comp);
			}
		}	
	}
	
	/**
	 * Return whether this node will call refresh itself when it is selected.
	 * @return True if refresh method is called on node selection, otherwise false
	 */
	public boolean isRefreshOnClick()
	{
		return false;
	}
	
	/**
	 * Return a list of tree node actions available for this tree node when it is right-clicked.
	 * @return The context menu to show on right-click of this node, or null if no context menu is needed
	 */
	public JPopupMenu getContextMenu()
	{
		return contextMenu;
	}
	
	/**
	 * Add a child component to this node
	 */
	public void addComponent(EntityComponent comp)
	{
		//Search the node's list of current children to confirm this component has not been added yet
		boolean notHere = true;
		for(int i = 0; i < getChildCount(); i++)
		{
			CosmicTreeNode child = (CosmicTreeNode)getChildAt(i);
			// Children are matched by identity, so an equal but distinct component object still
			// gets its own node. Every child must be a CosmicTreeNode or this cast throws.
			if(child.getDataObject() == comp)
			{
				notHere = false;
				break;
			}
		}
		
		if(notHere)
		{
			add(new EntityComponentTreeNode(comp));
		}
	}

	/**
	 * Remove a child component from this node
	 */
	public boolean removeComponent(EntityComponent comp)
	{
		boolean result = false;
		for(int i = 0; i < getChildCount(); i++)
		{
			CosmicTreeNode child = (CosmicTreeNode)getChildAt(i);
			// Also matched by identity; the result is true if at least one child matched.
			if(child.getDataObject() == comp)
			{
				remove((MutableTreeNode)child);
				
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Return a copy of this tree node
	 * @return a new copy of this tree node
	 */
	public CosmicTreeNode getCopy()
	{
		// The copy shares the same entity but has its own menu, and no inspector until refreshed.
		EntityTreeNode copy = new EntityTreeNode(entity);
		
		return copy;
	}
	
	/**
	 * Methods for providing the tree node with an inspector
	 * @return The inspector for editing this node
	 */
	public JPanel getPanel()
	{
		// The inspector is built once, on the first request, and bound to the entity held at
		// that time; later refreshes reuse it without calling setEntity again.
		if(inspector == null)
		{
			inspector = new EntityInspector();
			inspector.setEntity(entity);
			inspector.initialize();
			inspector.refresh();
		}
		return inspector;
	}
	
	/**
	 * Method for getting the name to show in the tree
	 * @return The name to show in the tree for this node
	 */
	@Override
	public String toString()
	{
		return entity.getName();
	}
	
	/**
	 * Getter for the tool tip of this tree node
	 * @return The text to show as the component's tool tip
	 */
	public String getToolTip()
	{
		return null;	
	}
	
	/**
	 * Return object being represented by this tree node
	 * @return The data object this node is representing
	 */
	public Object getDataObject()
	{
		return entity;
	}
		
	/**
	 * Method for returning the entity represented by this tree node
	 * @return The entity represented by this tree node
	 */
	public Entity getEntity()
	{
		return entity;
	}
	
	/**
	 * Method for getting the tree resource icon
	 * @return an icon to be used for this tree node
	 */
	public ImageIcon getIcon()
	{	
		// Both shared icons load together on the first call from any entity node. Edits to the
		// static path fields have no effect once they are loaded.
		if(icon == null)
		{
			icon = new ImageIcon(getIconPathResource().getURL());
			iconNotLive = new ImageIcon(getIconNotLivePathResource().getURL());
		}
		
		// Needs a non-null entity, as do toString and the menu actions.
		if(entity.isLive())
		{
			return icon;
		}
		else
		{
			return iconNotLive;
		}
	}
	
	static private CosmicResource getIconPathResource()
	{
		if(iconResource == null)
		{
			iconResource = new CosmicResource(iconPath);
		}
		return(iconResource);
	}
	
	static private CosmicResource getIconNotLivePathResource()
	{
		if(iconNotLiveResource == null)
		{
			iconNotLiveResource = new CosmicResource(iconNotLivePath);
		}
		return(iconNotLiveResource);
	}
	
	/**
	 * Create the context menu
	 */
	private void initContextMenu()
	{
		contextMenu = new JPopupMenu();
		
		//Menu items for manipulating the node
		contextMenu.add(new JMenuItem(new AbstractAction("Refresh") 
		{
			public void actionPerformed(ActionEvent e) 
			{
				refresh();
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add Sub-Entity From File...")
		{
			public void actionPerformed(ActionEvent e)
			{
				addSubEntityFromFile();
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add Sub-Entity")
		{
			public void actionPerformed(ActionEvent e)
			{
				openConstructorWindow(new EntityConstructor());
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add GameComponent") 
		{
			public void actionPerformed(ActionEvent e) 
			{	
				openConstructorWindow(new GameComponentConstructor());
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add ProcessorComponent") 
		{
			public void actionPerformed(ActionEvent e) 
			{	
				addProcessorComponent();
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add CollisionComponentSphere")
		{
			public void actionPerformed(ActionEvent e)
			{
				openConstructorWindow(new CollisionComponentConstructor());
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add CollisionComponentSceneGraph") 
		{
			public void actionPerformed(ActionEvent e) 
			{
				addCollisionComponentSceneGraph();
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add PhysicsComponent")
		{
			public void actionPerformed(ActionEvent e)
			{
				// Physics needs an existing CollisionComponent on the entity; otherwise only a
				// message is shown.
				if(entity.hasComponent(CollisionComponent.class))
				{
					openConstructorWindow(new PhysicsComponentConstructor());
				}
				else
				{
					JOptionPane.showMessageDialog(CosmicExplorer.get(), "Add a CollisionComponent first!");
				}
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add RenderComponent")
		{
			public void actionPerformed(ActionEvent e)
			{
				openConstructorWindow(new RenderComponentConstructor());
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add ParticleFXComponent")
		{
			public void actionPerformed(ActionEvent e)
			{
				entity.addComponent(ParticleGroupComponent.class, new ParticleGroupComponent());
				
				// Refreshes the explorer's selected node, then the tree, so the new component
				// shows up.
				CosmicExplorer.get().getSelectedTreeNode().refresh();
				CosmicExplorer.get().updateCurrentTree();
				
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add SpriteParticleComponent")
		{
			public void actionPerformed(ActionEvent e)
			{
				
			}
		}));
		// Disables the item added just before it, so this call must stay directly after that add.
		contextMenu.getComponent(contextMenu.getComponentCount() - 1).setEnabled(false);
		contextMenu.add(new JMenuItem(new AbstractAction("Add HUDComponent")
		{
			public void actionPerformed(ActionEvent e)
			{
				entity.addComponent(HUDComponent.class, new HUDComponent(new CosmicUIContainer("MyHUD")));
				
				CosmicExplorer.get().getSelectedTreeNode().refresh();
				CosmicExplorer.get().updateCurrentTree();
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Add InputComponent")
		{
			public void actionPerformed(ActionEvent e)
			{
				
			}
		}));
		contextMenu.getComponent(contextMenu.getComponentCount() - 1).setEnabled(false);
		contextMenu.add(new JMenuItem(new AbstractAction("Save")
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		}));
		contextMenu.add(new JMenuItem(new AbstractAction("Load")
		{
			public void actionPerformed(ActionEvent e)
			{
				load();
			}
		}));
	}
	public void save()
	{
		Entity.save("assets/entities/" + entity.getName() + ".ent",entity);
	}
	public void load()
	{
		Entity newEntity = null;
		String filePath = "entities/" + entity.getName() + ".ent";
		try
		{
			// On failure the message is shown and the node keeps its current entity. A null result
			// without an exception is ignored the same way.
			newEntity = Entity.load(filePath);
		}
		catch(Exception ex)
		{
			System.out.println(ex);
			JOptionPane.showMessageDialog(CosmicExplorer.get(), "FAILED loading Entity from:\n" + filePath );
		}
		if(newEntity != null)
		{
			// Liveness and parent are read before removeFromParent detaches the old entity. The
			// replacement goes under the old parent if there was one, else into EntityManager.inst
			// if the old entity was live, else it stays unattached.
			boolean live = entity.isLive();
			Entity enParent = entity.getParent();
			entity.removeFromParent();
			entity = newEntity;
			if(inspector != null)
			{
				inspector.setEntity(entity);
			}
			if(enParent != null)
			{
				enParent.addEntity(entity);
			}
			else if(live)
			{
				EntityManager.inst.addEntity(entity);
			}
			
			refresh();
			CosmicExplorer.get().updateCurrentTree();
		}
	}
	static JFileChooser fileChooser = null;
	public void addSubEntityFromFile()
	{

		// One chooser is shared by all entity nodes. Its filter and start folder are set only on
		// first use, and later opens reuse the same instance.
		if(fileChooser == null)
		{
			fileChooser = new JFileChooser();
			
			FileFilter filter = new FileFilter() 
			{
				public boolean accept(File f) 
				{
					// Directories pass so they can be browsed. Files pass on any name ending in
					// "ent", with or without a dot before it.
					if (f.isDirectory() || f.getName().endsWith("ent"))
					{
						return true;
					}
					else
					{
						return false;
					}
				}

				public String getDescription() 
				{
					return "Entity files";
				}
			};
			fileChooser.setFileFilter(filter);
			
			String startPath = CosmicResource.getAppFolder() + "entities" + File.separator;
			System.out.println("Starting the entity browser path at: " + startPath);
			fileChooser.setSelectedFile(new File(startPath));
		}
		
		int returnVal = fileChooser.showOpenDialog(CosmicExplorer.get());
		
		if(returnVal == JFileChooser.APPROVE_OPTION) 
		{
			File file = fileChooser.getSelectedFile();
			String filePath = file.getPath();
			
			//Fix the file path
			int index = filePath.indexOf("assets");
			if(index != -1)
			{
				// Keeps only the part after the assets folder: index + 7 skips "assets" plus one
				// separator, so /work/assets/entities/ship.ent becomes entities/ship.ent. A chosen
				// file outside any assets folder is only logged.
				filePath = filePath.substring(index + 7);
				
				System.out.println("Choosing entity file: " + filePath);
			
				//Attempt to add the entity file as a child of this tree node
				CosmicTreeNode node = CosmicExplorer.get().getSelectedTreeNode();
				if(node instanceof EntityTreeNode)
				{
					try 
					{
						Entity builtEntity = Entity.load(filePath);
						
						EntityTreeNode entityNode = (EntityTreeNode)node;
						entityNode.getEntity().addEntity(builtEntity);
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(CosmicExplorer.get(), "Failed loading entity from file: " + ex);
					}
				}
				else
				{
					JOptionPane.showMessageDialog(CosmicExplorer.get(), "The currently selected node in the Cosmic Explorer is not an Entity!\nCan only add a Sub-Entity to an existing Entity");
				}
			}
			else
			{
				System.out.println("FAILED choosing an entity file because couldn't find assets folder: " + filePath);
			}
		} 
		else
		{
			System.out.println("Cancled choose entity file");
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addProcessorComponent()
	{
		if(entity.gameComponent != null)
		{
			// The processor wraps the entity's GameComponent, so that component must exist first.
			entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(entity.gameComponent, true));
			
			CosmicExplorer.get().getSelectedTreeNode().refresh();
			CosmicExplorer.get().updateCurrentTree();
		}
		else
		{
			JOptionPane.showMessageDialog(CosmicExplorer.get(), "GameComponent updatable not found");
		}
	}
	public void addCollisionComponentSceneGraph()
	{
		Node root = null;
		if(entity.renderComponent != null)
		{
			root = entity.renderComponent.getSceneInst();
		}
		// Covers both a missing RenderComponent and one with no scene instance.
		if(root == null)
		{
			JOptionPane.showMessageDialog(CosmicExplorer.get(), "RenderComponent scene not found");
		}
		else
		{
			CollisionComponentSceneGraph comp = new CollisionComponentSceneGraph(root);
			entity.addComponent(CollisionComponent.class, comp);
			if(entity.gameComponent != null)
			{
				// The entity's GameComponent, if any, is registered to hear this component's
				// collisions.
				comp.addCollisionListener(entity.gameComponent);
			}
			
			CosmicExplorer.get().getSelectedTreeNode().refresh();
			CosmicExplorer.get().updateCurrentTree();
		}
	}
	public static void openConstructorWindow(ConstructorButtons.CosmicConstructor constructor)
	{
		// Each call opens a new window titled by the constructor's class, e.g. "EntityConstructor
		// [Cosmic Engine]".
		JFrame frame = new JFrame(constructor.getClass().getSimpleName() + " [Cosmic Engine]");
		frame.setLocationRelativeTo(CosmicExplorer.get());
		
		ConstructorButtons buttons = new ConstructorButtons(constructor, frame);
		frame.add(buttons);
		
		frame.pack();
		frame.setVisible(true);
	}
}
