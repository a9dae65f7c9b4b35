/*
 * Provides a Swing side panel with three tabs (Objects, Markers, HUD), each listing PaletteObject
 * entries drawn with their icons. One shared panel instance is shown in a non-focusable frame
 * placed at the top right of the screen. Callers fill the object and marker lists through the add
 * and clear methods, while the HUD list is filled at construction with image, label and button
 * entries. getSelectedPaletteObject returns the selected entry of the visible tab, and that
 * entry's place method creates something at a given position. Each HUD place implementation shown
 * here adds a new, counter-named UI component under the container selected in the explorer tree
 * and refreshes that tree.
 */
package com.fentaria.tools.editor;

import com.fentaria.cosmic.UI.CosmicUIButton;
import com.fentaria.cosmic.UI.CosmicUIContainer;
import com.fentaria.cosmic.UI.CosmicUIImage;
import com.fentaria.cosmic.UI.CosmicUILabel;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.explorer.CosmicExplorer;
import com.fentaria.tools.explorer.PhysicalBodyTreeNode;
import com.fentaria.tools.explorer.UIComponentTreeNode;
import com.fentaria.vecmath.Vector3f;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class Palette extends JPanel {
	/**
	 * Backs objectList; like markerModel and HUDModel it is created in the constructor after
	 * initComponents, so it is null until then.
	 */
	private DefaultListModel objectModel;

	private DefaultListModel markerModel;

	private DefaultListModel HUDModel;

	/**
	 * An entry in one of the palette lists; toString supplies the text the list renderer shows,
	 * and place creates the entry's item.
	 */
	public static abstract class PaletteObject {

		private String name;

		private ImageIcon icon = null;

		public PaletteObject(String name, CosmicResource iconResource) {
			this.name = name;
			// The icon is built once here and reused on every repaint of the list cell.
			icon = new ImageIcon(iconResource.getURL());
		}

		/**
		 * @return the icon
		 */
		public ImageIcon getIcon() {
			return icon;
		}

		/**
		 * 
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return name;
		}

		/**
		 * Creates this entry's item at pos and returns it; the HUD subclasses return null when the
		 * explorer selection is not a UI container.
		 */
		public abstract Object place(Vector3f pos);
	}

	/**
	 * Shared panel, created lazily by get(); the constructor is public, so other instances can
	 * still be built.
	 */
	private static Palette instance = null;

	/**
	 * Creates the panel on the first call; every later call returns the same instance.
	 */
	public static Palette get() {
		if (instance == null)
			instance = new Palette();

		return instance;
	}

	private static JFrame frame = null;

	/**
	 * Builds the frame only once; later calls just show it again with the same panel and list
	 * contents.
	 */
	public static void openWindow() {
		if (frame == null) {
			frame = new JFrame("Palette [Cosmic Engine]");
			frame.setIconImage(PhysicalBodyTreeNode.getPhysicsIcon().getImage());
			frame.add(get());
			// A window with a non-focusable state never becomes the focused window, so keyboard
			// focus stays where it was when the palette is clicked.
			frame.setFocusableWindowState(false);
			frame.pack();

			// Aligns the frame's right edge with the screen's right edge at the top; for example,
			// a 1920-pixel-wide screen and a 200-pixel-wide frame put it at x = 1720, y = 0.
			int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
			frame.setLocation(screenWidth - frame.getWidth(), 0);
		}
		frame.setVisible(true);
	}

	/**
	 * Only hides the frame, keeping it for openWindow; does nothing if the window was never
	 * opened.
	 */
	public static void closeWindow() {
		if (frame != null)
			frame.setVisible(false);
	}

	/**
	 * Opens the palette on its own, outside the editor.
	 */
	public static void main(String[] args) {
		openWindow();
	}

	/** Creates new form Palette */
	public Palette() {
		// Must run first, because it creates the JLists that the models below are attached to.
		initComponents();

		objectModel = new DefaultListModel();
		objectList.setModel(objectModel);
		// Each list gets its own renderer, which adds the entry's icon next to its text.
		objectList.setCellRenderer(new paletteListRenderer());

		markerModel = new DefaultListModel();
		markerList.setModel(markerModel);
		markerList.setCellRenderer(new paletteListRenderer());

		HUDModel = new DefaultListModel();
		HUDList.setModel(HUDModel);
		HUDList.setCellRenderer(new paletteListRenderer());

		// Runs last, once HUDModel and HUDList both exist.
		initializeHUDList();
	}

	/**
	 * Removes every entry, which also drops the list's selection.
	 */
	public void clearObjectList() {
		objectModel.clear();
	}

	public void clearMarkersList() {
		markerModel.clear();
	}

	public void clearHUDComponentList() {
		HUDModel.clear();
	}

	public void addObject(PaletteObject obj) {
		objectModel.addElement(obj);
	}

	public void addMarker(PaletteObject obj) {
		markerModel.addElement(obj);
	}

	public void addHUDComponent(PaletteObject obj) {
		HUDModel.addElement(obj);
	}

	/**
	 * On an empty list JList ignores index 0, so nothing is selected.
	 */
	public void selectFirstObject() {
		objectList.setSelectedIndex(0);
	}

	public void selectFirstMarker() {
		markerList.setSelectedIndex(0);
	}

	public void selectFirstHUDComponent() {
		HUDList.setSelectedIndex(0);
	}

	/**
	 * Fills the HUD list with image, label and button entries, in that order, and selects the
	 * image entry as the default.
	 */
	private void initializeHUDList() {
		HUDModel.addElement(new PaletteUIImage());
		HUDModel.addElement(new PaletteUILabel());
		HUDModel.addElement(new PaletteUIButton());

		HUDList.setSelectedIndex(0);
	}

	/**
	 * Changing the tab fires the tabbed pane's change listener, which turns the toolbar's space
	 * button on.
	 */
	public void selectHUDTab() {
		paletteTabbedPane.setSelectedComponent(jPanelHUD);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		// Builds the form: each tab holds a list inside a scroll pane, and the tabbed pane fills
		// this panel.
		paletteTabbedPane = new JTabbedPane();
		objectPanel = new JPanel();
		objectScrollPane = new JScrollPane();
		objectList = new JList<>();
		markerScrollPane = new JScrollPane();
		markerList = new JList<>();
		jPanelHUD = new JPanel();
		HUDScrollPane = new JScrollPane();
		HUDList = new JList<>();

		// Sets the panel's preferred size to 190 by 850, which decides the frame's size after
		// pack().
		setPreferredSize(new Dimension(190, 850));
		setLayout(new GridBagLayout());

		paletteTabbedPane.setMaximumSize(null);
		// Forwards each tab change to paletteTabbedPaneStateChanged.
		paletteTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				paletteTabbedPaneStateChanged(evt);
			}
		});

		objectPanel.setLayout(new GridBagLayout());

		objectScrollPane.setMaximumSize(null);
		objectScrollPane.setMinimumSize(null);
		objectScrollPane.setViewportView(objectList);

		// Places the scroll pane in one cell with weights of 1 and BOTH fill, so it takes all the
		// space of objectPanel.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		objectPanel.add(objectScrollPane, gridBagConstraints);

		// The Objects tab's root is objectPanel, but the Markers tab's root is the scroll pane
		// itself; getSelectedPaletteObject compares against exactly these roots.
		paletteTabbedPane.addTab("Objects", objectPanel);

		markerList.setMaximumSize(null);
		markerList.setMinimumSize(null);
		markerList.setPreferredSize(null);
		markerScrollPane.setViewportView(markerList);

		paletteTabbedPane.addTab("Markers", markerScrollPane);

		jPanelHUD.setLayout(new GridBagLayout());

		HUDScrollPane.setMaximumSize(null);
		HUDScrollPane.setMinimumSize(null);
		HUDScrollPane.setViewportView(HUDList);

		// A fresh constraints object, so settings from the previous add cannot carry over.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanelHUD.add(HUDScrollPane, gridBagConstraints);

		paletteTabbedPane.addTab("HUD", jPanelHUD);

		// Makes the tabbed pane fill the whole palette panel.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(paletteTabbedPane, gridBagConstraints);

	}//GEN-END:initComponents

	/**
	 * Turns the toolbar's space button on only while the HUD tab is shown, and off for any other
	 * tab.
	 */
	private void paletteTabbedPaneStateChanged(ChangeEvent evt) {//GEN-FIRST:event_paletteTabbedPaneStateChanged

		Component sel = paletteTabbedPane.getSelectedComponent();
		if (sel == jPanelHUD)
			EditorToolBar.get().setSpaceButton(true);
		else
			EditorToolBar.get().setSpaceButton(false);

	}//GEN-LAST:event_paletteTabbedPaneStateChanged

	/**
	 * Picks the list by comparing the selected tab's root with objectPanel, markerScrollPane and
	 * jPanelHUD; returns null when that list has no selection or no root matches.
	 */
	public PaletteObject getSelectedPaletteObject() {
		PaletteObject obj = null;

		if (paletteTabbedPane.getSelectedComponent() == objectPanel)
			obj = (PaletteObject)objectList.getSelectedValue();
		else if (paletteTabbedPane.getSelectedComponent() == markerScrollPane)
			obj = (PaletteObject)markerList.getSelectedValue();
		else if (paletteTabbedPane.getSelectedComponent() == jPanelHUD)
			obj = (PaletteObject)HUDList.getSelectedValue();

		return obj;
	}

	/**
	 * <code>paletteListRenderer</code>
	 */
	public class paletteListRenderer extends DefaultListCellRenderer {

		/**
		 * 
		 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean hasFocus) {

			// The superclass call sets the text from toString and the selection colours; only the
			// icon is changed after it.
			JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
			// The same label is reused for every cell, so any value that is not a PaletteObject
			// must clear the icon, or the previous cell's icon would still be drawn.
			if (value instanceof PaletteObject) {
				PaletteObject obj = (PaletteObject)value;
				ImageIcon icon = obj.getIcon();

				label.setIcon(icon);
			} else
				label.setIcon(null);

			return label;
		}

	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JList HUDList;

	private JScrollPane HUDScrollPane;

	private JPanel jPanelHUD;

	private JList markerList;

	private JScrollPane markerScrollPane;

	private JList objectList;

	private JPanel objectPanel;

	private JScrollPane objectScrollPane;

	private JTabbedPane paletteTabbedPane;

	//GEN-END:variables

	static public int PaletteUIContainerSeed = 0;

	/**
	 * Creates a sub-container; its place ignores pos.
	 */
	static public class PaletteUIContainer extends PaletteObject {

		public PaletteUIContainer() {
			super("UIContainer", new CosmicResource(UIComponentTreeNode.iconContainerResource));
		}

		/**
		 * 
		 * @see com.fentaria.tools.editor.Palette.PaletteObject#place(com.fentaria.vecmath.Vector3f)
		 */
		public Object place(Vector3f pos) {
			CosmicUIContainer newComp = null;

			// Works only when the explorer's selected node is a UIComponentTreeNode whose data
			// object is a CosmicUIContainer; otherwise it shows a dialog and returns null.
			CosmicExplorer.CosmicTreeNode node = CosmicExplorer.get().getSelectedTreeNode();

			if (node instanceof UIComponentTreeNode) {
				UIComponentTreeNode uinode = (UIComponentTreeNode)node;
				if (uinode.getDataObject() instanceof CosmicUIContainer) {
					System.out.println("Creating a new UIComponent container and adding it to "
							+ uinode.getDataObject());
					CosmicUIContainer container = (CosmicUIContainer)uinode.getDataObject();
					// Post-increment of the shared static counter: the first name is "Container0",
					// then "Container1". The counter advances only when a component is created.
					newComp = new CosmicUIContainer("Container" + (PaletteUIContainerSeed++));
					// The component is added to the data model first, then a matching tree node is
					// added, the tree is refreshed, and the selected node's component is
					// initialized.
					container.addSubComponent(newComp);

					uinode.add(new UIComponentTreeNode(newComp, container));
					CosmicExplorer.get().updateCurrentTree();
					uinode.initializeUIComponent();

					// Calls setPannedIn only when the container has a parent container.
					if (container.getContainer() != null)
						container.getContainer().setPannedIn();
				} else
					JOptionPane.showMessageDialog(CosmicExplorer.get(), "Select a UIContainer node in the Explorer");
			} else
				JOptionPane.showMessageDialog(CosmicExplorer.get(), "Select a UIContainer node in the Explorer");

			return newComp;
		}
	}

	/**
	 * Counter for image names, shared by all PaletteUIImage instances.
	 */
	static public int PaletteUIImageSeed = 0;

	static public class PaletteUIImage extends PaletteObject {

		public PaletteUIImage() {
			super("UIImage", new CosmicResource(UIComponentTreeNode.iconImageResource));
		}

		/**
		 * 
		 * @see com.fentaria.tools.editor.Palette.PaletteObject#place(com.fentaria.vecmath.Vector3f)
		 */
		public Object place(Vector3f pos) {
			CosmicUIImage newComp = null;

			CosmicExplorer.CosmicTreeNode node = CosmicExplorer.get().getSelectedTreeNode();

			if (node instanceof UIComponentTreeNode) {
				UIComponentTreeNode uinode = (UIComponentTreeNode)node;
				if (uinode.getDataObject() instanceof CosmicUIContainer) {
					System.out.println("Creating a new UIComponent image and adding it to " + uinode.getDataObject());
					CosmicUIContainer container = (CosmicUIContainer)uinode.getDataObject();
					newComp = new CosmicUIImage("Image_" + (PaletteUIImageSeed++));
					// matInPos copies all of pos, while matOutPos takes only z; for pos (10, 20,
					// 5), matInPos becomes (10, 20, 5) and matOutPos keeps its x and y with z = 5.
					newComp.matInPos.set(pos);
					newComp.matOutPos.z = pos.z;

					container.addSubComponent(newComp);

					uinode.add(new UIComponentTreeNode(newComp, container));
					CosmicExplorer.get().updateCurrentTree();
					uinode.initializeUIComponent();

					if (container.getContainer() != null)
						container.getContainer().setPannedIn();
				} else
					JOptionPane.showMessageDialog(CosmicExplorer.get(), "Select a UIContainer node in the Explorer");
			} else
				JOptionPane.showMessageDialog(CosmicExplorer.get(), "Select a UIContainer node in the Explorer");

			return newComp;
		}
	}

	/**
	 * Counter for button names, shared by all PaletteUIButton instances.
	 */
	static public int PaletteUIButtonSeed = 0;

	static public class PaletteUIButton extends PaletteObject {

		public PaletteUIButton() {
			super("UIButton", new CosmicResource(UIComponentTreeNode.iconButtonResource));
		}

		/**
		 * 
		 * @see com.fentaria.tools.editor.Palette.PaletteObject#place(com.fentaria.vecmath.Vector3f)
		 */
		public Object place(Vector3f pos) {
			CosmicUIButton newComp = null;

			CosmicExplorer.CosmicTreeNode node = CosmicExplorer.get().getSelectedTreeNode();

			if (node instanceof UIComponentTreeNode) {
				UIComponentTreeNode uinode = (UIComponentTreeNode)node;
				if (uinode.getDataObject() instanceof CosmicUIContainer) {
					System.out.println("Creating a new UIComponent button and adding it to "
							+ uinode.getDataObject());
					CosmicUIContainer container = (CosmicUIContainer)uinode.getDataObject();
					// Names run "Button0", "Button1" and so on, without the underscore the image
					// and label names use.
					newComp = new CosmicUIButton("Button" + (PaletteUIButtonSeed++));
					newComp.matInPos.set(pos);
					newComp.matOutPos.z = pos.z;
					// Both the normal and the pressed texture start as the button icon resource,
					// so the new button has a texture in both states.
					newComp.buttonTexture = newComp.buttonTexturePressed = UIComponentTreeNode.iconButtonResource;

					container.addSubComponent(newComp);

					uinode.add(new UIComponentTreeNode(newComp, container));
					CosmicExplorer.get().updateCurrentTree();
					uinode.initializeUIComponent();

					if (container.getContainer() != null)
						container.getContainer().setPannedIn();
				} else
					JOptionPane.showMessageDialog(CosmicExplorer.get(), "Select a UIContainer node in the Explorer");
			} else
				JOptionPane.showMessageDialog(CosmicExplorer.get(), "Select a UIContainer node in the Explorer");

			return newComp;
		}
	}

	/**
	 * Counter for label names, shared by all PaletteUILabel instances.
	 */
	static public int PaletteUILabelSeed = 0;

	static public class PaletteUILabel extends PaletteObject {

		public PaletteUILabel() {
			super("UILabel", new CosmicResource(UIComponentTreeNode.iconLabelResource));
		}

		/**
		 * 
		 * @see com.fentaria.tools.editor.Palette.PaletteObject#place(com.fentaria.vecmath.Vector3f)
		 */
		public Object place(Vector3f pos) {
			CosmicUILabel newComp = null;

			CosmicExplorer.CosmicTreeNode node = CosmicExplorer.get().getSelectedTreeNode();

			if (node instanceof UIComponentTreeNode) {
				UIComponentTreeNode uinode = (UIComponentTreeNode)node;
				if (uinode.getDataObject() instanceof CosmicUIContainer) {
					System.out.println("Creating a new UIComponent and adding it to " + uinode.getDataObject());
					CosmicUIContainer container = (CosmicUIContainer)uinode.getDataObject();
					newComp = new CosmicUILabel("Label_" + (PaletteUILabelSeed++));
					// The label's text starts as its own name, for example "Label_0", so the new
					// label shows that name.
					newComp.text = newComp.name;
					newComp.matInPos.set(pos);
					newComp.matOutPos.z = pos.z;

					container.addSubComponent(newComp);

					uinode.add(new UIComponentTreeNode(newComp, container));
					CosmicExplorer.get().updateCurrentTree();
					uinode.initializeUIComponent();

					if (container.getContainer() != null)
						container.getContainer().setPannedIn();
				} else
					JOptionPane.showMessageDialog(CosmicExplorer.get(), "Select a UIContainer node in the Explorer");
			} else
				JOptionPane.showMessageDialog(CosmicExplorer.get(), "Select a UIContainer node in the Explorer");

			return newComp;
		}
	}
}
