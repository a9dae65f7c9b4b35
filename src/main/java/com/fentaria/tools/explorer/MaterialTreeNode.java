package com.fentaria.tools.explorer;

import com.fentaria.jist3d.render.Material;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.explorer.CosmicExplorer.CosmicTreeNode;

import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for the cosmic explorer representing a material object
 */

public final class MaterialTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode
{
	/* Icon paths */
	public static String appearanceIcon = "icons/tools/explorer/Appearance.gif";

	private static CosmicResource iconResource = null;

	/* Icons */
	private static ImageIcon icon = null;
	
	/* State */
	private JPanel panel;						//The inspector panel for this tree node
	
	/* Members */
	private JCheckBox lightingEnable;
	private JLabel shininess;
	private JLabel colorTarget;
	private JLabel ambientColor;
	private JLabel emissiveColor;
	private JLabel diffuseColor;
	private JLabel specularColor;	
	
	/* Data */
	private Material material;					//The material object represented by this node
	
	/**
	 * Constructor creates the necessary variables.
	 * @param material The material object to represent with this tree node
	 */
	public MaterialTreeNode(Material material)
	{
		this.material = material;	
		
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Material"));
		// The material must be non-null here, since hashCode runs before refresh's null check.
		panel.add(new JLabel("@" + Integer.toHexString(material.hashCode())));
		
		panel.add(new JLabel(" "));
		
		// Must run before refresh, which writes into the labels created here.
		initComponents();
		
		refresh();
	}
	
	private void initComponents()
	{
		lightingEnable = new JCheckBox("lightingEnable");
		// Display only; the flag is never written back to the material.
		lightingEnable.setEnabled(false);
		panel.add(lightingEnable);
		
		shininess = new JLabel();
		colorTarget = new JLabel();
		ambientColor = new JLabel();
		emissiveColor = new JLabel();
		diffuseColor = new JLabel();
		specularColor = new JLabel();
		panel.add(shininess);
		panel.add(colorTarget);
		panel.add(ambientColor);
		panel.add(emissiveColor);
		panel.add(diffuseColor);
		panel.add(specularColor);
	}
	
	/**
	 * Refresh inspector and node
	 */
	public void refresh()
	{
		//Clear existing sub-nodes
		removeAllChildren();
		
		//If material is not loaded properly, break out
		if(material  == null)
		{
			Logger.getLogger(getClass().getName()).severe("null material, canceling refresh");
			return;
		}
		
		// Values are re-read on every selection, since isRefreshOnClick is true. The panel only
		// displays them.
		lightingEnable.setSelected(material.lightingEnable);
		shininess.setText("shininess: " + material.shininess);
		colorTarget.setText("colorTarget: " + material.colorTarget);
		// Each colour array needs at least four entries. Indices 0 to 3 are printed in order, e.g.
		// "ambientColor: 0.2, 0.2, 0.2, 1.0".
		ambientColor.setText("ambientColor: " + material.ambientColor[0] + ", " + material.ambientColor[1] + ", " + material.ambientColor[2] + ", " + material.ambientColor[3]);
		emissiveColor.setText("emissiveColor: " + material.emissiveColor[0] + ", " + material.emissiveColor[1] + ", " + material.emissiveColor[2] + ", " + material.emissiveColor[3]);
		diffuseColor.setText("diffuseColor: " + material.diffuseColor[0] + ", " + material.diffuseColor[1] + ", " + material.diffuseColor[2] + ", " + material.diffuseColor[3]);
		specularColor.setText("specularColor: " + material.specularColor[0] + ", " + material.specularColor[1] + ", " + material.specularColor[2] + ", " + material.specularColor[3]);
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
		MaterialTreeNode copy = new MaterialTreeNode(material);
		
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
	 * Method for returning the material represented by this tree node
	 * @return The material represented by this tree node
	 */
	public Material getMaterial()
	{
		return material;
	}
	
	/**
	 * Return object being represented by this tree node
	 * @return The data object this node is representing
	 */
	public Object getDataObject()
	{
		return material;
	}
	
	/**
	 * Method for getting the name to show in the tree
	 * @return The name to show in the tree for this node
	 */
	@Override
	public String toString()
	{
		return "Material";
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
	 * Method for getting the tree resource icon
	 * @return an icon to be used for this tree node
	 */
	public ImageIcon getIcon()
	{	
		// Loaded once and shared by all material nodes. Changing appearanceIcon afterwards has no
		// effect.
		if(icon == null)
		{
			icon = new ImageIcon(getIconResource().getURL());
		}
		
		return icon;
	}
	
	static private CosmicResource getIconResource()
	{
		if(iconResource == null)
		{
			iconResource = new CosmicResource(appearanceIcon);
		}
		return(iconResource);
	}
}
