package com.fentaria.tools.explorer;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.tools.CosmicResource;

import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * ShapeTreeNode is a CosmicTreeNode that wraps a {@link Shape}.
 * 
 */
public final class ShapeTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode {
	
	/** The shape icon property. */
	public static String iconPath = "icons/tools/explorer/Shape.png";
	private static CosmicResource iconResource = null;
	private static ImageIcon icon = null;
	
	private JPanel panel;
	private Shape shape;
	
	private JLabel cameraZ;

	/**
	 * Instantiates a new ShapeTreeNode.
	 * 
	 * @param shape
	 *            the shape to wrap the CosmicTreeNode around
	 */
	public ShapeTreeNode(Shape shape) {
		// The shape must not be null: its name and hash code are read here, before refresh checks
		// it.
		this.shape = shape;
		this.panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(new JLabel("Shape: " + shape.getName()));
		//object's hashcode refrence
		panel.add(new JLabel("@"+Integer.toHexString(shape.hashCode())));		
		panel.add(new JLabel(" "));
		
		initComponents();
		refresh();
	}

	private void initComponents(){
		cameraZ = new JLabel();
		panel.add(cameraZ);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		// The appearance and geometry children are rebuilt on every refresh, appearance first.
		removeAllChildren();
		
		if(shape==null){
			Logger.getLogger(getClass().getName()).severe("null shape, canceling refresh");
			return;
		}
		
		cameraZ.setText("cameraZ: " + shape.cameraZ);

		this.add(new AppearanceTreeNode(shape.getAppearance()));
		this.add(new GeometryTreeNode(shape.getGeometry()));
		
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isRefreshOnClick() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public JPopupMenu getContextMenu() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public CosmicExplorer.CosmicTreeNode getCopy() {
		ShapeTreeNode copy = new ShapeTreeNode(shape);
		return copy;
	}

	/**
	 * {@inheritDoc}
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Gets the Shape wrapped by the CosmicExplorerNode.
	 * 
	 * @return the shape wrapped by the Cosmic Explorer Node
	 */
	public Shape getShape() {
		return shape;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getDataObject() {
		return shape;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		// The tree label is fixed; the shape's name shows only on the panel.
		return "Shape";
	}

	/**
	 * {@inheritDoc}
	 */
	public String getToolTip() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public ImageIcon getIcon() {
		if (icon == null)
			icon = new ImageIcon(getIconResource().getURL());
		return icon;
	}
	
	/**
	 * The cached resource is static, so every ShapeTreeNode shares one instance even though this
	 * is an instance method.
	 */
	public CosmicResource getIconResource() {
		if (iconResource == null)
			iconResource = new CosmicResource(iconPath);
		return iconResource;
	}

}
