/*
 * Presents one scene-graph Node as an explorer tree entry with a Swing detail panel. The
 * constructor adds fixed header labels. initComponents then creates the info labels, the flag
 * checkboxes and, for nodes with a transform, a TransformSpinner, and refresh fills them. Each
 * refresh discards and rebuilds the tree children: a ShapeTreeNode for a ShapeNode's shape, then
 * one new NodeTreeNode per child. Checkbox actions write straight back to the wrapped node. The
 * bounding-volume checkbox registers a debug sphere with CosmicDebug, keyed by the node, and
 * refresh keeps that sphere aligned with the node's bounds.
 */
package com.fentaria.tools.explorer;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Node;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.widgets.TransformSpinner;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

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
 * NodeTreeNode is a CosmicTreeNode that wraps a {@link com.fentaria.scene.Node}.
 * 
 */
public final class NodeTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode {

	/** The node icon property. */
	public static String groupIcon = "icons/tools/explorer/Node.png";
	public static String transformIcon = "icons/tools/explorer/Transform.gif";
	public static String meshIcon = "icons/tools/explorer/SweetNode.png";
	/**
	 * Created lazily by the static getters below and shared by every instance.
	 */
	private static CosmicResource iconGroupResource = null;
	private static CosmicResource iconTransformResource = null;
	private static CosmicResource iconMeshResource = null;

	private Node node;
	private JPanel panel;
	
	/**
	 * getIcon fills all three together, guarded only by iconGroup being null.
	 */
	private static ImageIcon iconGroup = null;
	private static ImageIcon iconTransform = null;
	private static ImageIcon iconMesh = null;
	
	/**
	 * Colour passed to GeoUtils.getColorSphere for the bounding-volume sphere; one final instance
	 * reused for every sphere this entry creates.
	 */
	private final Vector3f boundingVolumeColor = new Vector3f(1,0,0);

	private JLabel name;
	private JLabel childrenLabel;
	private JLabel radius;
	private JLabel center;
	private JLabel minmax;
	private JCheckBox renderStop;
	private JCheckBox collisionStop;
	private JCheckBox cullOverride;
	private JCheckBox boundingVolume;
	private TransformSpinner transformSpinner;

	/**
	 * Instantiates a new NodeTreeNode.
	 * 
	 * @param node
	 *            the node to wrap the CosmicTreeNode around
	 */
	public NodeTreeNode(Node node) {
		this.node = node;
		this.panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// The exact Node class gets a plain heading; a subclass shows its simple name, so a
		// ShapeNode is headed "Node: ShapeNode".
		if(node.getClass().getSimpleName().equals("Node"))
			panel.add(new JLabel("Node"));
		else
			panel.add(new JLabel("Node: " + node.getClass().getSimpleName()));
		
		//object's hashcode refrence
		panel.add(new JLabel("@"+Integer.toHexString(node.hashCode())));	
		panel.add(new JLabel(" "));
		
		// initComponents must run first, since refresh writes into the labels and checkboxes it
		// creates.
		initComponents();
		refresh();
	}
	
	private void initComponents(){
		name = new JLabel();
		childrenLabel = new JLabel();
		radius = new JLabel();
		center = new JLabel();
		
		panel.add(name);
		panel.add(childrenLabel);
		// The radius label joins the panel only if bounds exist at construction, though refresh
		// sets its text in both cases.
		if(node.getBounds()!=null){
			panel.add(radius);
		}
		panel.add(center);
		// minmax is created only for a ShapeNode; refresh guards its use with the same instanceof
		// test.
		if(node instanceof ShapeNode){
			this.minmax = new JLabel();
			panel.add(minmax);
		}
		
		renderStop = new JCheckBox();
		// Each flag action pushes the checkbox's new state into the node, and refresh reads the
		// same flags back to resync the boxes.
		renderStop.setAction(new AbstractAction("renderStop") {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Toggling renderStop");
				boolean selected = renderStop.isSelected();
				node.setRenderStop(selected);
			}
		});
		panel.add(renderStop);
		
		collisionStop = new JCheckBox();
		collisionStop.setAction(new AbstractAction("collisionStop") {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Toggling collisionStop");
				boolean selected = collisionStop.isSelected();
				node.setCollisionStop(selected);
			}
		});
		panel.add(collisionStop);
		
		cullOverride = new JCheckBox();
		cullOverride.setAction(new AbstractAction("cullOverride") {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Toggling cullOverride");
				boolean selected = cullOverride.isSelected();
				node.setCullOverride(selected);
			}
		});
		panel.add(cullOverride);
		
		boundingVolume = new JCheckBox();
		boundingVolume.setAction(new AbstractAction("render bounding volume") {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Toggling boundingVolume");
				boolean selected = boundingVolume.isSelected();
				if(selected){
					// With no bounds there is nothing to place or size the sphere by, so the
					// action only logs and the box stays ticked.
					if(node.bounds==null){
						System.out.println("Not toggling bounding volume debug visualization - null bounds for "+node);
					}else{
						// A sphere of size 1 is translated to the bounds centre and scaled by the
						// radius, so bounds of radius 2.5 yield a sphere of radius 2.5.
						Shape shape = GeoUtils.getColorSphere(boundingVolumeColor, 1);
						shape.getGeometry().glType = 1;
						ShapeNode shapeNode = new ShapeNode("Node BV", shape);
						shapeNode.getTransform().getLocalMatrix().setTranslation(node.bounds.center);
						shapeNode.getTransform().getLocalMatrix().setScale(node.bounds.radius);
						// Set after the local matrix edits, matching what refresh does when it
						// moves the sphere.
						shapeNode.getTransform().dirty = true;
						// The debug shape is stored under the wrapped node, and unticking removes
						// it by the same key.
						CosmicDebug.putShapeNode(node, shapeNode);
					}
				}else{
					CosmicDebug.removeShapeNode(node);
				}
			}
		});
		panel.add(new JLabel(" "));
		panel.add(boundingVolume);
		
		// Only nodes with a transform get a spinner, so refresh tests transformSpinner for null
		// before using it.
		if(node.getTransform()!=null){
			transformSpinner  = new TransformSpinner(node.getTransform());
			panel.add(new JLabel(" "));
			panel.add(transformSpinner);
		}
		
		
	}

	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		// Children are cleared before the null check, so a null node leaves an entry with no
		// children.
		removeAllChildren();
		
		if(node==null){
			Logger.getLogger(getClass().getName()).severe("null node, canceling refresh");
			return;
		}
		
		name.setText("name: " + node.getName());
		childrenLabel.setText(node.children.size()+" children");
		// With no bounds the radius text is blanked and the centre label reports the missing
		// bounds.
		if(node.getBounds()!=null){
			radius.setText("bounds radius: " + node.bounds.radius);
			center.setText("bounds center: " + node.bounds.center);
		}else{
			radius.setText(" ");
			center.setText("null bounds");
		}
		if(node instanceof ShapeNode){
			minmax.setText("min: " + ((ShapeNode)node).getShapeMin() + " max: " + ((ShapeNode)node).getShapeMax());
		}
		
		renderStop.setSelected(node.isRenderStop());
		collisionStop.setSelected(node.isCollisionStop());
		cullOverride.setSelected(node.isCullOverride());
		
		// Re-places an active debug sphere in case the node's bounds moved or changed size since
		// the sphere was made.
		ShapeNode snode = CosmicDebug.getShapeNode(node);
		if(snode!=null && snode.getTransform()!=null && node.getBounds()!=null){
			snode.getTransform().getLocalMatrix().setTranslation(node.bounds.center);
			snode.getTransform().getLocalMatrix().setScale(node.bounds.radius);
			snode.getTransform().dirty = true;
		}
		
		// The shape entry is added before the child nodes, so for a ShapeNode it is always the
		// first tree child.
		if(node instanceof ShapeNode){
			ShapeNode shapeNode = (ShapeNode) node;
			this.add(new ShapeTreeNode(shapeNode.getShape()));
		}

		int size = node.children.size();
		for (int i = 0; i < size; i++) {
			// Each new NodeTreeNode refreshes in its constructor, so this rebuilds the whole
			// subtree below this node on every refresh.
			this.add(new NodeTreeNode(node.getChild(i)));
		}
		
		// the spinner only exists for nodes that have a transform
		if(transformSpinner!=null){
			transformSpinner.setLocalMatrixValue(node.getTransform().getLocalMatrix());
			transformSpinner.setWorldMatrixValue(node.getTransform().getWorldMatrix());
		}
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
		// A new entry over the same Node, with its own panel and a freshly built subtree.
		NodeTreeNode copy = new NodeTreeNode(node);
		return copy;
	}

	/**
	 * Gets the node wrapped by the CosmicExplorerNode.
	 * 
	 * @return the node wrapped by the Cosmic Explorer Node
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getDataObject() {
		return node;
	}

	/**
	 * {@inheritDoc}
	 */
	public JPanel getPanel() {
		return panel;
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
		if (iconGroup == null) {
			iconGroup = new ImageIcon(getGroupIconResource().getURL());
			iconTransform = new ImageIcon(getTransformIconResource().getURL());
			iconMesh = new ImageIcon(getMeshIconResource().getURL());
		}
		// ShapeNode is tested first, so a ShapeNode that also has a transform still gets the mesh
		// icon.
		if(node instanceof ShapeNode){
			return iconMesh;
		}else if(node.getTransform()!=null){
			return iconTransform;
		}else{
			return iconGroup;
		}
	}

	private static CosmicResource getGroupIconResource() {
		if (iconGroupResource == null)
			iconGroupResource = new CosmicResource(groupIcon);
		return iconGroupResource;
	}
	private static CosmicResource getTransformIconResource() {
		if (iconTransformResource == null)
			iconTransformResource = new CosmicResource(transformIcon);
		return iconTransformResource;
	}

	private static CosmicResource getMeshIconResource() {
		if (iconMeshResource == null)
			iconMeshResource = new CosmicResource(meshIcon);
		return iconMeshResource;
	}


	/**
	 * Returns the name of the wrapped node.
	 * 
	 * @return String
	 */
	public String toString() {
		return node.getName();
	}

}
