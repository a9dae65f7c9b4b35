package com.fentaria.tools.explorer;

import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.explorer.CosmicExplorer.CosmicTreeNode;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for the cosmic explorer representing a geometry object
 */

public final class GeometryTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode
{
	/* Icon paths */
	public static String iconPathGeometry = "icons/tools/explorer/Geometry.png";
	public static String iconPathDynamicGeometry = "icons/tools/explorer/DynamicGeometry.png";

	private static CosmicResource iconStaticMeshResource = null;
	private static CosmicResource iconDynamicMeshResource = null;

	/* Icons */
	private static ImageIcon iconStaticMesh = null;
	private static ImageIcon iconDynamicMesh = null;
	
	/* State */
	private JPanel panel;						//The inspector panel for this tree node
	
	/* Members */
	private JCheckBox textureCoordArrayStatic;
	private JCheckBox staticHint;
	private JCheckBox triangles;
	
	/* Data */
	private VertexGeometry geometry;			//The geometry object represented by this node
	
	/**
	 * Constructor creates the necessary variables.
	 * @param geometry The geometry object to represent with this tree node
	 */
	public GeometryTreeNode(VertexGeometry geometry)
	{
		this.geometry = geometry;	
		
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Geometry"));
		// The geometry must be non-null here, since hashCode runs before refresh's null check. The
		// label shows the hash code in hex, e.g. 255 becomes "@ff".
		panel.add(new JLabel("@" + Integer.toHexString(geometry.hashCode())));
		
		panel.add(new JLabel(" "));
		
		// Must run before refresh, which sets the checkboxes created here.
		initComponents();
		
		refresh();
	}
	
	private void initComponents()
	{
		staticHint = new JCheckBox("staticHint");
		// Display only; refresh copies the geometry's flags into these.
		staticHint.setEnabled(false);
		panel.add(staticHint);
		
		textureCoordArrayStatic = new JCheckBox("textureCoordArrayStatic");
		textureCoordArrayStatic.setEnabled(false);
		panel.add(textureCoordArrayStatic);
		
		triangles = new JCheckBox("triangles");
		// Checked only for GL_TRIANGLES (4); any other primitive type shows unchecked.
		triangles.setSelected(geometry.glType == 4); //GL_TRIANGLES
		triangles.setAction(new AbstractAction("triangles")
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean selected = triangles.isSelected();
				// Unchecking always writes GL_LINES (1), so toggling off and on turns any earlier
				// type into 4.
				if(selected)
				{
					geometry.glType = 4; //GL_TRIANGLES
				}
				else
				{
					geometry.glType = 1; //GL_LINES
				}
			}
		});
		panel.add(triangles);
	}
	
	/**
	 * Refresh inspector and node
	 */
	public void refresh()
	{
		//Clear existing sub-nodes
		removeAllChildren();
		
		//If geometry is not loaded properly, break out
		if(geometry  == null)
		{
			Logger.getLogger(getClass().getName()).severe("null geometry, canceling refresh");
			return;
		}
		
		// Flags are re-read on every selection, since isRefreshOnClick is true.
		staticHint.setSelected(geometry.staticHint);
		textureCoordArrayStatic.setSelected(geometry.textureCoordArrayStatic);
	}
	
	/**
	 * Return whether this node will call refresh itself when it is selected.
	 * @return True if refresh method is called on node selection, otherwise false
	 */
	public boolean isRefreshOnClick()
	{
		return true;
	}
	
	/**
	 * Return a list of tree node actions available for this tree node when it is right-clicked.
	 * @return The context menu to show on right-click of this node, or null if no context menu is needed
	 */
	public JPopupMenu getContextMenu()
	{
		return null;
	}
	
	/**
	 * Return a copy of this tree node
	 * @return a new copy of this tree node
	 */
	public CosmicTreeNode getCopy()
	{
		GeometryTreeNode copy = new GeometryTreeNode(geometry);
		
		return copy;
	}
	
	/**
	 * Methods for providing the tree node with an inspector
	 * @return The inspector for editing this node
	 */
	public JPanel getPanel()
	{
		return panel;
	}

	/**
	 * Method for returning the geometry represented by this tree node
	 * @return The geometry represented by this tree node
	 */
	public VertexGeometry getGeometry()
	{
		return geometry;
	}
	
	/**
	 * Return object being represented by this tree node
	 * @return The data object this node is representing
	 */
	public Object getDataObject()
	{
		return geometry;
	}
	
	/**
	 * Method for getting the name to show in the tree
	 * @return The name to show in the tree for this node
	 */
	@Override
	public String toString()
	{
		return "Geometry";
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
	 * Method for getting the tree resource icon, static or dynamic mesh
	 * @return an icon to be used for this tree node
	 */
	public ImageIcon getIcon()
	{	
		// Both icons load together on first use and are shared by all geometry nodes. The static
		// hint picks which one is returned.
		if(iconStaticMesh == null)
		{
			iconStaticMesh = new ImageIcon(getStaticMeshIconResource().getURL());	
			iconDynamicMesh = new ImageIcon(getDynamicMeshIconResource().getURL());	
		}
		
		if(geometry.staticHint)
		{
			return iconStaticMesh;
		}
		else
		{
			return iconDynamicMesh;
		}
	}
	
	/**
	 * This is an instance method, but it fills the shared static cache.
	 */
	public CosmicResource getStaticMeshIconResource()
	{
		if(iconStaticMeshResource == null)
		{
			iconStaticMeshResource = new CosmicResource(iconPathGeometry);
		}
		return(iconStaticMeshResource);
	}
	public CosmicResource getDynamicMeshIconResource()
	{
		if(iconDynamicMeshResource == null)
		{
			iconDynamicMeshResource = new CosmicResource(iconPathDynamicGeometry);
		}
		return(iconDynamicMeshResource);
	}
}
