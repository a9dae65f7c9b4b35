/*
 * Builds one node of the explorer tree for a CosmicUIComponent model object, together with a Swing
 * property panel that edits it. Each widget listener writes its value into the model's fields.
 * Where a runtime UIComponent already exists (comp.getComponent() is non-null), most base widgets
 * also push the change into that runtime object. refresh and refreshBaseComponent work the other
 * way and copy model values back into the widgets. Widgets specific to buttons, images and labels
 * live in a delegate chosen once from the model's class. initializeUIComponent checks texture
 * paths, rebuilds the runtime component and registers it with the HUD, and the context menu adds,
 * removes, saves and loads components.
 */
package com.fentaria.tools.explorer;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.HUDComponent;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.cosmic.UI.CosmicUIButton;
import com.fentaria.cosmic.UI.CosmicUIComponent;
import com.fentaria.cosmic.UI.CosmicUIContainer;
import com.fentaria.cosmic.UI.CosmicUIImage;
import com.fentaria.cosmic.UI.CosmicUILabel;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.UI.UIComponent;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.widgets.FloatSpinner;
import com.fentaria.tools.widgets.IntSpinner;
import com.fentaria.tools.widgets.StringField;
import com.fentaria.tools.widgets.VectorSpinner;
import com.fentaria.utils.FileUtils;
import com.fentaria.vecmath.Vector3f;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.tree.DefaultMutableTreeNode;

public class UIComponentTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode{

	/**
	 * Set only by the HUDComponent constructor. When it is non-null, the Load action asks it to
	 * refresh instead of rebuilding this node's children itself.
	 */
	EntityComponentTreeNode hudEntityComp = null;
	
	/**
	 * The model object this node edits. Every listener reads or writes its fields, and its
	 * getComponent() gives the runtime UIComponent, which is null until the component has been
	 * initialized.
	 */
	CosmicUIComponent comp;
	
	/**
	 * Model container that holds comp, or null for a root node. A null parent means the context
	 * menu gets no Remove item, and initialization adds comp straight to the HUD without a parent
	 * runtime container.
	 */
	CosmicUIContainer parentContainer;
	
	JPanel panel;
	
	JPopupMenu contextMenu;
	
	/**
	 * True only while the constructor runs. The constructor's refresh therefore fills the widgets
	 * without creating child nodes, so building one node does not build a whole container subtree
	 * at once.
	 */
	boolean onInit = true;
	
	/**
	 * Constructs a UIComponentTreeNode that contains the supplied HUDComponent in a JPanel UI view.
	 * This constructor does not initialize the UIComponent.
	 * It also keeps a reference to the parent EntityComponentTreeNode that contains the 
	 * supplied HUDComponent.
	 * @param hudComp HUDComponent that will be displayed and set in this UIComponentTreeNode tree view.
	 * @param hudEntityComp Tree view containing this HUDComponent, can be used for refresh etc.
	 */
	public UIComponentTreeNode(HUDComponent hudComp, EntityComponentTreeNode hudEntityComp)
	{
		// A root built from a HUDComponent has no parent container, so its context menu has no
		// Remove item. hudEntityComp is assigned after this(...) returns, which works because the
		// menu actions read the field only when they are clicked.
		this(hudComp.getComponent(), null);
		this.hudEntityComp = hudEntityComp;
	}
	
	public UIComponentTreeNode(CosmicUIComponent component, CosmicUIContainer parent)
	{
		this.comp = component;
		this.parentContainer = parent;
		
		// The popup must exist before initContextMenu runs, because that method adds its items to
		// it.
		this.contextMenu = new JPopupMenu();
		
		initContextMenu();
		
		// The panel must exist before initComponents, which appends the base widgets and any
		// delegate widgets below these header labels.
		panel = new JPanel();
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// A plain base-class object shows only the type name, while subclasses show it after a
		// prefix; for example, a button model shows "CosmicUIComponent: CosmicUIButton".
		if(comp.getClass().getSimpleName().equals("CosmicUIComponent"))
			panel.add(new JLabel("CosmicUIComponent"));
		else
			panel.add(new JLabel("CosmicUIComponent: " + comp.getClass().getSimpleName()));
		// The identity hash in hex tells apart components that share the same name.
		panel.add(new JLabel("@" + Integer.toHexString(comp.hashCode())));
		panel.add(new JLabel(" "));
		initComponents();
		
		// Copies the model into the freshly built widgets; because onInit is still true, no child
		// nodes are created here.
		refresh();
		
		onInit = false;
	}
	
	/**
	 * Detaches comp at three levels in order: the runtime component from the HUD, the model from
	 * its parent container, and this node from the Swing tree. The first two steps are skipped
	 * when the runtime component, the HUD or the parent container is absent.
	 */
	private void removeTreeNode()
	{
		System.out.println("Removing tree node: " + comp.name);
		if(comp.getComponent() != null)
		{
        	HUD hud = RenderComponentManager.inst.getHUD();
        	if(hud != null)
        		hud.removeComponent(comp.getComponent());
        }

		if(parentContainer != null)
			parentContainer.removeSubComponent(comp);
		
		removeFromParent();
	}
	
	@SuppressWarnings("serial")
	private void initComponents()
	{
		System.out.println(comp + " Initializing " + comp.name);
		
		initBaseComponents();
		
		// Only buttons, labels and images get a delegate; containers and plain components keep
		// delegate null and show just the base widgets. The order of these tests decides which
		// delegate an object gets when it matches more than one type.
		if(comp instanceof CosmicUIButton)
			delegate = new CosmicUIButtonDelegate();
		else if(comp instanceof CosmicUILabel)
			delegate = new CosmicUILabelDelegate();
		else if(comp instanceof CosmicUIImage)
			delegate = new CosmicUIImageDelegate();
		
		if(delegate != null)
			delegate.initialize();
		
		// BoxLayout on the Y axis positions children by their alignmentX, and mixed values would
		// shift widgets sideways, so every child is set to left alignment. The cast relies on
		// every added child being a JComponent.
		for(Component panelComp : panel.getComponents())
		{
			((JComponent)panelComp).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		
		System.out.println(comp + " Done Initializing " + comp.name);
	}
	
	/**
	 * Base widgets shared by every component type. initBaseComponents creates them and
	 * refreshBaseComponent refills them from the model.
	 */
	StringField name;
	JCheckBox visible;
	
	JCheckBox onPannedOutSetVisible;
	JCheckBox onPannedOutSetVisibleFlag;
	
	JCheckBox onPannedInSetVisible;
	JCheckBox onPannedInSetVisibleFlag;
	
	FloatSpinner matInScaleX;
	FloatSpinner matInScaleY;
	FloatSpinner matOutScaleX;
	FloatSpinner matOutScaleY;
	
	VectorSpinner matInPos;
	VectorSpinner matInRot;
	
	VectorSpinner matOutPos;
	VectorSpinner matOutRot;
	
	@SuppressWarnings("serial")
	private void initBaseComponents()
	{

		// Updates comp.name on each key release, which also changes the tree label, because
		// toString returns comp.name.
		name = new StringField("Name: ", "", new StringField.StringFieldListener() {
			public void keyReleased() {
				comp.name = name.getText();
			}
			public void browsed() {}
		});
		
		visible = new JCheckBox(new AbstractAction("Visible") {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// The flag is stored in the model and, if a runtime component exists, applied to
				// it right away.
				comp.visible = visible.isSelected();
				if(comp.getComponent() != null)
				{
					comp.getComponent().setVisible(comp.visible);
				}
			}});
		
		// Positions and rotations
		matInPos = new VectorSpinner("matInPos:", new VectorSpinnerAdapter_MatInPos());
		matInRot = new VectorSpinner("matInRot:", new VectorSpinnerAdapter_MatInRot());
		matOutPos = new VectorSpinner("matOutPos:", new VectorSpinnerAdapter_MatOutPos());
		matOutRot = new VectorSpinner("matOutRot:", new VectorSpinnerAdapter_MatOutRot());

		// Scales of inPos and outPos
		matInScaleX = new FloatSpinner("matInScaleX", new FloatSpinner.FloatSpinnerListener() {

			public void stateChanged()
			{ 
				// setScale takes both axes from the model, so changing X keeps the stored Y; for
				// example, X set to 2 with a stored Y of 1 scales the in-matrix by 2, 1, 1.
				comp.matInScaleX = matInScaleX.getValue();
				UIComponent component = comp.getComponent();
				if(component != null)
				{
					component.matIn.setScale(comp.matInScaleX, comp.matInScaleY, 1f);
					// setPannedIn is re-applied only while the component rests in the panned-in
					// state, so the edited in-matrix becomes visible at once.
					if(component.isPannedIn())
						component.setPannedIn();
				}
			}});

		matInScaleY = new FloatSpinner("matInScaleY", new FloatSpinner.FloatSpinnerListener() {

			public void stateChanged()
			{ 
				comp.matInScaleY = matInScaleY.getValue();
				UIComponent component = comp.getComponent();
				if(component != null)
				{
					component.matIn.setScale(comp.matInScaleX, comp.matInScaleY, 1f);
					if(component.isPannedIn())
						component.setPannedIn();
				}
			}});
		
		matOutScaleX = new FloatSpinner("matOutScaleX", new FloatSpinner.FloatSpinnerListener() {

			public void stateChanged()
			{ 
				// Same pattern as the in-scale listeners, but it edits matOut and re-applies only
				// while the component rests panned out.
				comp.matOutScaleX = matOutScaleX.getValue();
				UIComponent component = comp.getComponent();
				if(component != null)
				{
					component.matOut.setScale(comp.matOutScaleX, comp.matOutScaleY, 1f);
					if(component.isPannedOut())
						component.setPannedOut();
				}
			}});
		
		matOutScaleY = new FloatSpinner("matOutScaleY", new FloatSpinner.FloatSpinnerListener() {

			public void stateChanged()
			{ 
				comp.matOutScaleY = matOutScaleY.getValue();
				UIComponent component = comp.getComponent();
				if(component != null)
				{
					component.matOut.setScale(comp.matOutScaleX, comp.matOutScaleY, 1f);
					if(component.isPannedOut())
						component.setPannedOut();
				}
			}});
		
		// Events for pan in/out
		
		onPannedOutSetVisible = new JCheckBox(new AbstractAction("onPannedOutSetVisible") {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Checking this box creates the default listener if none exists and enables
				// out-visibility with the current flag value. Unchecking it sets the listener to
				// null, which also drops any in-visibility setting held by that same listener.
				comp.onPannedOutSetVisible = onPannedOutSetVisible.isSelected();
				
				UIComponent component = comp.getComponent();
				if(component != null)
				{
					if(comp.onPannedOutSetVisible)
					{
						if(component.getListener() == null)
							component.setListener(new UIComponent.UIComponentDefaultListener(component));
						((UIComponent.UIComponentDefaultListener)component.getListener()).enableOnPannedOutSetVisible(comp.onPannedOutSetVisibleFlag);
					}
					else
						component.setListener(null);
				}
			}});
		
		onPannedOutSetVisibleFlag = new JCheckBox(new AbstractAction("onPannedOutSetVisibleFlag") {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// The flag box always makes sure a default listener exists and applies the flag,
				// even while the matching enable box is unchecked.
				comp.onPannedOutSetVisibleFlag = onPannedOutSetVisibleFlag.isSelected();
				
				UIComponent component = comp.getComponent();
				if(component != null)
				{
					if(component.getListener() == null)
						component.setListener(new UIComponent.UIComponentDefaultListener(component));
					((UIComponent.UIComponentDefaultListener)component.getListener()).enableOnPannedOutSetVisible(comp.onPannedOutSetVisibleFlag);
				}
			}});
		
		onPannedInSetVisible = new JCheckBox(new AbstractAction("onPannedInSetVisible") {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Mirror of the out-visibility enable box for the pan-in event, with the same
				// effect on unchecking: the shared listener is removed.
				comp.onPannedInSetVisible = onPannedInSetVisible.isSelected();
				
				UIComponent component = comp.getComponent();
				if(component != null)
				{
					if(comp.onPannedInSetVisible)
					{
						if(component.getListener() == null)
							component.setListener(new UIComponent.UIComponentDefaultListener(component));
						((UIComponent.UIComponentDefaultListener)component.getListener()).enableOnPannedInSetVisible(comp.onPannedInSetVisibleFlag);
					}
					else
						component.setListener(null);
				}
			}});
		
		onPannedInSetVisibleFlag = new JCheckBox(new AbstractAction("onPannedInSetVisibleFlag") {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Like the out flag box, it creates the listener on demand whether or not
				// onPannedInSetVisible is checked.
				comp.onPannedInSetVisibleFlag = onPannedInSetVisibleFlag.isSelected();
				
				UIComponent component = comp.getComponent();
				if(component != null)
				{
					if(component.getListener() == null)
						component.setListener(new UIComponent.UIComponentDefaultListener(component));
					((UIComponent.UIComponentDefaultListener)component.getListener()).enableOnPannedInSetVisible(comp.onPannedInSetVisibleFlag);
				}
			}});

		// Panning in or out of component for testing
		JButton panTestButton = new JButton(new AbstractAction("PanIn/Out Test") {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				if(comp.getComponent() != null)
				{
					// Toggles the pan state: panned in pans out and panned out pans in. When
					// neither state holds, the component is mid-pan and the click only logs a
					// message.
					if(comp.getComponent().isPannedIn())
						comp.getComponent().panOut();
					else if(comp.getComponent().isPannedOut())
						comp.getComponent().panIn();
					else
						System.out.println("Will not pan in or out while the UI component is panning");
				}
				else
					System.out.println("UI Component is not initialzed, will not pan in or out.");
			}});

		// initButton is a field declared further down; the button runs the full validate, rebuild
		// and register sequence of initializeUIComponent.
		initButton = new JButton(new AbstractAction("Initialize") {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				initializeUIComponent();
			}});
		
		// The order of these add calls is the top-to-bottom order of the base widgets in the
		// property panel.
		panel.add(panTestButton);
		panel.add(initButton);
		
		panel.add(name);
		panel.add(visible);
		panel.add(matInPos);
		panel.add(matInRot);
		panel.add(matOutPos);
		panel.add(matOutRot);
		panel.add(matInScaleX);
		panel.add(matInScaleY);
		panel.add(matOutScaleX);
		panel.add(matOutScaleY);
		panel.add(onPannedOutSetVisible);
		panel.add(onPannedOutSetVisibleFlag);
		panel.add(onPannedInSetVisible);
		panel.add(onPannedInSetVisibleFlag);
	}
	
	/**
	 * Links the matInPos spinner to the model and to the runtime in-matrix translation. Runtime
	 * updates need both the runtime component and its node to be non-null.
	 */
	public class VectorSpinnerAdapter_MatInPos implements VectorSpinner.VectorSpinnerListener
	{

		public void stateChangedX(float x) 
		{
			comp.matInPos.x = x;
			UIComponent component = comp.getComponent();
			if(component != null && component.node != null)
			{
				// X is multiplied by HUD.hudExtentsX, while Y and Z are applied unscaled; for
				// example, x 0.5 sets the translation to half of hudExtentsX, but y 0.5 sets
				// exactly 0.5.
				component.matIn.setTranslationX(HUD.hudExtentsX * comp.matInPos.x);
				if(component.isPannedIn())
					component.setPannedIn();
			}
		}

		public void stateChangedY(float y) 
		{
			comp.matInPos.y = y;
			UIComponent component = comp.getComponent();
			if(component != null && component.node != null)
			{
				component.matIn.setTranslationY(1 * comp.matInPos.y);
				if(component.isPannedIn())
					component.setPannedIn();
			}
		}

		public void stateChangedZ(float z) 
		{
			comp.matInPos.z = z;
			UIComponent component = comp.getComponent();
			if(component != null && component.node != null)
			{
				component.matIn.setTranslationZ(comp.matInPos.z);
				if(component.isPannedIn())
					component.setPannedIn();
			}
		}
		
	}
	
	/**
	 * Mirror of the in-position adapter for matOut; the change is re-applied only while the
	 * component rests panned out.
	 */
	public class VectorSpinnerAdapter_MatOutPos implements VectorSpinner.VectorSpinnerListener
	{

		public void stateChangedX(float x) 
		{
			comp.matOutPos.x = x;
			UIComponent component = comp.getComponent();
			if(component != null && component.node != null)
			{
				// Uses the same scaling as the in-position: only X is multiplied by
				// HUD.hudExtentsX.
				component.matOut.setTranslationX(HUD.hudExtentsX * comp.matOutPos.x);
				if(component.isPannedOut())
					component.setPannedOut();
			}
		}

		public void stateChangedY(float y) 
		{
			comp.matOutPos.y = y;
			UIComponent component = comp.getComponent();
			if(component != null && component.node != null)
			{
				component.matOut.setTranslationY(1 * comp.matOutPos.y);
				if(component.isPannedOut())
					component.setPannedOut();
			}
		}

		public void stateChangedZ(float z) 
		{
			comp.matOutPos.z = z;
			UIComponent component = comp.getComponent();
			if(component != null && component.node != null)
			{
				component.matOut.setTranslationZ(comp.matOutPos.z);
				if(component.isPannedOut())
					component.setPannedOut();
			}
		}
		
	}
	
	/**
	 * The model stores rotation in degrees per axis. Each axis change updates one model value and
	 * then rebuilds the whole rotation from all three.
	 */
	public class VectorSpinnerAdapter_MatInRot implements VectorSpinner.VectorSpinnerListener
	{

		public void stateChangedX(float x) {
			
			comp.matInRot.x = x;
			setRotation();
		}

		public void stateChangedY(float y) 
		{
			comp.matInRot.y = y;
			setRotation();
		}

		public void stateChangedZ(float z) 
		{
			comp.matInRot.z = z;
			setRotation();
		}
		
		void setRotation()
		{
			UIComponent component = comp.getComponent();
			if(component != null && component.node != null)
			{
				// A shared static scratch vector is filled and passed straight to setRotation
				// instead of allocating a new vector on each change. The degrees are converted to
				// radians first, so 90 becomes about 1.5708.
				Vector3f rot = Cosmic.scratch1;
				rot.set((float) Math.toRadians(comp.matInRot.x),
						(float) Math.toRadians(comp.matInRot.y),
						(float) Math.toRadians(comp.matInRot.z));

				component.matIn.setRotation(rot);
				
				if(component.isPannedIn())
					component.setPannedIn();
			}
		}
	}

	public class VectorSpinnerAdapter_MatOutRot implements VectorSpinner.VectorSpinnerListener
	{
		public void stateChangedX(float x) {

			comp.matOutRot.x = x;
			setRotation();
		}

		public void stateChangedY(float y) 
		{
			comp.matOutRot.y = y;
			setRotation();
		}

		public void stateChangedZ(float z) 
		{
			comp.matOutRot.z = z;
			setRotation();
		}
		
		/**
		 * Same as the in-rotation setter, but it writes matOut and re-applies only while the
		 * component is panned out.
		 */
		void setRotation()
		{
			UIComponent component = comp.getComponent();
			if(component != null && component.node != null)
			{
				Vector3f rot = Cosmic.scratch1;
				rot.set((float) Math.toRadians(comp.matOutRot.x),
						(float) Math.toRadians(comp.matOutRot.y),
						(float) Math.toRadians(comp.matOutRot.z));

				component.matOut.setRotation(rot);
				
				if(component.isPannedOut())
					component.setPannedOut();
			}
		}
	}
	
	/**
	 * Null for component types without extra widgets, and null-checked before each call in
	 * initComponents and refresh. Its class also decides which texture fields
	 * checkValidTexturePaths reads.
	 */
	CosmicExplorer.CosmicTreeNode.TreeNodeDelegate delegate = null;

	public void refresh() 
	{
		if(!this.onInit)
		{
			// Child nodes are added only when this node has none, so repeated refreshes do not
			// duplicate them. Each child gets this container as its parent, which its Remove and
			// Initialize actions rely on.
			if(comp instanceof CosmicUIContainer && this.getChildCount() == 0)
			{
				CosmicUIContainer container = (CosmicUIContainer)comp;
				for(CosmicUIComponent subComp : container.getSubComponents())
				{
					this.add(new UIComponentTreeNode(subComp, container));
				}
			}
		}
		
		// The base widgets are refilled on every call, including the first call from the
		// constructor.
		refreshBaseComponent();
		if(this.delegate != null)
			this.delegate.refresh();
		
	}
	
	/**
	 * Initialize the UIComponent. Will remove this UIComponent if it aleready exists in the HUD.
	 */
	public void initializeUIComponent()
	{
		// A failed path check returns before any runtime state is touched, so the old runtime
		// component stays in the HUD.
		if(!checkValidTexturePaths())
			return;
		
		//If the CosmicUIComponent is already initialized, first remove it from the HUD.
		if(comp.getComponent() != null)
        {
        	HUD hud = RenderComponentManager.inst.getHUD();
        	if(hud != null)
        		hud.removeComponent(comp.getComponent());
        	comp.clear();
        }
		
		if(parentContainer != null)
		{
			// Parent container must exist in order to be able to add this UIComponent to the HUD
			if(parentContainer.getContainer() != null)
			{
				// If parent container exists, initialize and add to the HUD
				initializeAndAddToHUD();
				// After the component is registered with the HUD, it is also added to the parent's
				// runtime container. This only happens when that parent has already been
				// initialized itself.
				parentContainer.getContainer().addComponent(comp.getComponent());
			}
			else
			{
				// If the parent has not been initialized, the user is asked to initialize it first
				// and nothing is built.
				JOptionPane.showMessageDialog(CosmicExplorer.get(), "Initialize the container");
			}
		}
		else
		{
			// If this UIComponent has no parent container, initialize it and add it to the HUD
			initializeAndAddToHUD();
		}
	}
	
	/**
	 * Copies the texture paths from the delegate's text fields into the model before checking
	 * them, so the model holds the typed paths even when the check fails. Each invalid path shows
	 * its own dialog, and the result is false if any path fails. Components without an image,
	 * label or button delegate always pass.
	 */
	private boolean checkValidTexturePaths()
	{
		boolean result = true;
		
		// The label delegate is tested before the image delegate because CosmicUILabelDelegate
		// extends CosmicUIImageDelegate, so a label delegate would also pass the image test.
		if(delegate instanceof CosmicUILabelDelegate)
		{
			String path1 = ((CosmicUILabelDelegate)delegate).quadTexture.getText();
			
			// An empty field is stored as null for labels and images. The button branch below
			// stores the text unchanged, empty or not.
			if(path1.equals(""))
				((CosmicUILabel)comp).quadTexture = null;
			else
				((CosmicUILabel)comp).quadTexture = path1;
				
			if(!checkPath(path1))
			{
				JOptionPane.showMessageDialog(CosmicExplorer.get(), "Label background image texture path is invalid: " + path1);
				result = false;
			}
		}
		else if(delegate instanceof CosmicUIImageDelegate)
		{
			String path1 = ((CosmicUIImageDelegate)delegate).quadTexture.getText();

			if(path1.equals(""))
				((CosmicUIImage)comp).quadTexture = null;
			else
				((CosmicUIImage)comp).quadTexture = path1;
			
			if(!checkPath(path1))
			{
				JOptionPane.showMessageDialog(CosmicExplorer.get(), "Image texture path is invalid: " + path1);
				result = false;
			}
		}
		else if (delegate instanceof CosmicUIButtonDelegate)
		{
			String path1 = ((CosmicUIButtonDelegate)delegate).buttonTexture.getText();
			((CosmicUIButton)comp).buttonTexture = path1;
			
			String path2 = ((CosmicUIButtonDelegate)delegate).buttonTexturePressed.getText();
			((CosmicUIButton)comp).buttonTexturePressed = path2;
			
			// Both button paths are checked even if the first one fails, so one click can show two
			// dialogs.
			if(!checkPath(path1))
			{
				JOptionPane.showMessageDialog(CosmicExplorer.get(), "Button texture path is invalid: " + path1);
				result = false;
			}
			if(!checkPath(path2))
			{
				JOptionPane.showMessageDialog(CosmicExplorer.get(), "Button pressed texture path is invalid: " + path2);
				result = false;
			}
		}
		return result;
	}
	
	private boolean checkPath(String path)
	{
		return FileUtils.checkURLPath(path) ||
			   FileUtils.checkURLPath("file:///" + CosmicResource.getAppFolder() + path);
	}
	
	
	private void initializeAndAddToHUD()
	{
		//Initialize this UIComponent
		try
		{
			// A failure during initialize is caught and reported in a dialog that shows the
			// exception and its stack trace. Execution then continues to the HUD step with
			// whatever getComponent returns.
			comp.initialize();
		}
		catch(Exception ex)
		{
			StringBuilder message = new StringBuilder();
			message.append("Failed initializing, probably missing missing a texture path or something...\n");
			message.append(ex + "\n");
			for(StackTraceElement trace : ex.getStackTrace())
			{
				message.append(trace + "\n");
			}
			JOptionPane.showMessageDialog(CosmicExplorer.get(), message);
		}
		
		// Add this UIComponent to the HUD
		HUD hud = RenderComponentManager.inst.getHUD();
		// With no HUD available, the component is initialized but not registered anywhere by this
		// method.
		if(hud != null)
			hud.addComponent(comp.getComponent());
	}
	
	public boolean isRefreshOnClick() { return true; }

	/**
	 * Copies every base model field into its widget. JCheckBox.setSelected does not fire an
	 * ActionEvent, so refilling the boxes does not rerun the listener logic in initBaseComponents.
	 */
	private void refreshBaseComponent()
	{
		name.setText(comp.name);
		visible.setSelected(comp.visible);
		matInPos.setValues(comp.matInPos);
		matInRot.setValues(comp.matInRot);
		matOutPos.setValues(comp.matOutPos);
		matOutRot.setValues(comp.matOutRot);
		matInScaleX.setValue(comp.matInScaleX);
		matInScaleY.setValue(comp.matInScaleY);
		matOutScaleX.setValue(comp.matOutScaleX);
		matOutScaleY.setValue(comp.matOutScaleY);
		
		onPannedOutSetVisible.setSelected(comp.onPannedOutSetVisible);
		onPannedOutSetVisibleFlag.setSelected(comp.onPannedOutSetVisibleFlag);
		
		onPannedInSetVisible.setSelected(comp.onPannedInSetVisible);
		onPannedInSetVisibleFlag.setSelected(comp.onPannedInSetVisibleFlag);
	}

	/**
	 * Editor for CosmicUIImage fields. Unlike the base widgets, these listeners write only the
	 * model and never touch the runtime component.
	 */
	class CosmicUIImageDelegate implements TreeNodeDelegate
	{
		StringField quadTexture;
		JCheckBox quadTextureFlippedY;
		JCheckBox quadHasAlpha;
		JCheckBox quadDepthBufferWriteEnable;

		FloatSpinner quadScaleX; 
		FloatSpinner quadScaleY;
		FloatSpinner quadColorAlpha;

		VectorSpinner quadRot;
		VectorSpinner quadPos;
		VectorSpinner quadColor;

		@SuppressWarnings("serial")
		public void initialize() 
		{
			
			// Checkbox for quad texture
			quadTextureFlippedY = new JCheckBox(new AbstractAction("quadTextureFlippedY") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					((CosmicUIImage)comp).quadTextureFlippedY = quadTextureFlippedY.isSelected();
				}});

			// Checkbox for quad has alpha
			quadHasAlpha = new JCheckBox(new AbstractAction("quadHasAlpha") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					((CosmicUIImage)comp).quadHasAlpha = quadHasAlpha.isSelected();
				}});
			
			// Checkbox for quad depth buffer write enable
			quadDepthBufferWriteEnable = new JCheckBox(new AbstractAction("quadDepthBufferWriteEnable") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					((CosmicUIImage)comp).quadDepthBufferWriteEnable = quadDepthBufferWriteEnable.isSelected();
				}});
			
			// Spinner for quad scale X
			quadScaleX = new FloatSpinner("quadScaleX", new FloatSpinner.FloatSpinnerListener() {

				public void stateChanged()
				{ 
					((CosmicUIImage)comp).quadScaleX = quadScaleX.getValue();
				}});
			
			// Spinner for quad scale Y
			quadScaleY = new FloatSpinner("quadScaleY", new FloatSpinner.FloatSpinnerListener() {

				public void stateChanged()
				{ 
					((CosmicUIImage)comp).quadScaleY = quadScaleY.getValue();
				}});
			
			// Spinner for quad color alpha
			quadColorAlpha = new FloatSpinner("quadColorAlpha", new FloatSpinner.FloatSpinnerListener() {

				public void stateChanged()
				{ 
					((CosmicUIImage)comp).quadColorAlpha = quadColorAlpha.getValue();
				}});
			
			// Typed text is stored as is on each key release, including an empty string;
			// checkValidTexturePaths later turns an empty value into null.
			quadTexture = new StringField("quadTexture", "", new StringField.StringFieldListener() {
				public void keyReleased() {
					((CosmicUIImage)comp).quadTexture = quadTexture.getText();
				}
				public void browsed() {}
			});
			quadTexture.setEnableBrowseButton(true);
			
			// These spinners get adapters built from the model's own quadRot, quadPos and
			// quadColor vector objects instead of explicit listeners.
			quadRot = new VectorSpinner("quadRot:", new VectorSpinner.VectorSpinnerAdapter(((CosmicUIImage)comp).quadRot));
			quadPos = new VectorSpinner("quadPos:", new VectorSpinner.VectorSpinnerAdapter(((CosmicUIImage)comp).quadPos));
			quadColor = new VectorSpinner("quadColor:", new VectorSpinner.VectorSpinnerAdapter(((CosmicUIImage)comp).quadColor));
			
			panel.add(new JSeparator());

			panel.add(quadTexture);
			panel.add(quadHasAlpha);
			panel.add(quadTextureFlippedY);
			panel.add(quadDepthBufferWriteEnable);
			panel.add(quadPos);
			panel.add(quadRot);
			panel.add(quadScaleX);
			panel.add(quadScaleY);
			panel.add(quadColor);
			panel.add(quadColorAlpha);
		}

		public void refresh() 
		{
			// The cast means this refresh works only for models that are CosmicUIImage instances,
			// which the label delegate also relies on when it calls super.refresh.
			CosmicUIImage image = (CosmicUIImage)comp;
			quadTextureFlippedY.setSelected(image.quadTextureFlippedY);
			quadHasAlpha.setSelected(image.quadHasAlpha);
			quadDepthBufferWriteEnable.setSelected(image.quadDepthBufferWriteEnable);
			
			quadScaleX.setValue(image.quadScaleX);
			quadScaleY.setValue(image.quadScaleY);
			
			quadColorAlpha.setValue(image.quadColorAlpha);
			// After checkValidTexturePaths, quadTexture may hold null instead of an empty string.
			quadTexture.setText(image.quadTexture);
			
			quadRot.setValues(image.quadRot);
			quadPos.setValues(image.quadPos);
			quadColor.setValues(image.quadColor);

		}
		
	}

	/**
	 * Editor for CosmicUIButton fields. As with the image delegate, every listener writes only the
	 * model.
	 */
	class CosmicUIButtonDelegate implements TreeNodeDelegate
	{
		JCheckBox toggleButton;
		JCheckBox toggleButtonOn;
		JCheckBox buttonAdditive;
		JCheckBox buttonCircle;
		JCheckBox buttonTextureFlippedY;
		JCheckBox buttonHasAlpha;
		JCheckBox buttonDepthBufferWriteEnable;

		FloatSpinner buttonRadius; 
		FloatSpinner buttonRectWidth;
		FloatSpinner buttonRectHeight;

		StringField buttonTexture;
		StringField buttonTexturePressed;

		public void initialize()
		{

			toggleButton = new JCheckBox(new AbstractAction("toggleButton") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					((CosmicUIButton)comp).toggleButton = toggleButton.isSelected();
				}});

			buttonAdditive = new JCheckBox(new AbstractAction("buttonAdditive") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					((CosmicUIButton)comp).buttonAdditive = buttonAdditive.isSelected();
				}});

			buttonCircle = new JCheckBox(new AbstractAction("buttonCircle") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					((CosmicUIButton)comp).buttonCircle = buttonCircle.isSelected();
				}});

			buttonTextureFlippedY = new JCheckBox(new AbstractAction("buttonTextureFlippedY") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					((CosmicUIButton)comp).buttonTextureFlippedY = buttonTextureFlippedY.isSelected();
				}});

			buttonHasAlpha = new JCheckBox(new AbstractAction("buttonHasAlpha") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					((CosmicUIButton)comp).buttonHasAlpha = buttonHasAlpha.isSelected();
				}});

			buttonDepthBufferWriteEnable = new JCheckBox(new AbstractAction("buttonDepthBufferWriteEnable") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					((CosmicUIButton)comp).buttonDepthBufferWriteEnable = buttonDepthBufferWriteEnable.isSelected();
				}});

			// Spinner for button radius
			buttonRadius = new FloatSpinner("buttonRadius", new FloatSpinner.FloatSpinnerListener() {

				public void stateChanged()
				{ 
					((CosmicUIButton)comp).buttonRadius = buttonRadius.getValue();
				}});

			// Spinner for button rect widths
			buttonRectWidth = new FloatSpinner("buttonRectWidth", new FloatSpinner.FloatSpinnerListener() {

				public void stateChanged()
				{ 
					((CosmicUIButton)comp).buttonRectWidth = buttonRectWidth.getValue();
				}});

			// Spinner for button rect heights
			buttonRectHeight = new FloatSpinner("buttonRectHeight", new FloatSpinner.FloatSpinnerListener() {

				public void stateChanged()
				{ 
					((CosmicUIButton)comp).buttonRectHeight = buttonRectHeight.getValue();
				}});

			// The two texture fields are read again by checkValidTexturePaths before
			// initialization, so the model gets their current text even if no key was released.
			buttonTexture = new StringField("buttonTexture", "", new StringField.StringFieldListener() {
				public void keyReleased() {
					((CosmicUIButton)comp).buttonTexture = buttonTexture.getText();
				}
				public void browsed() {}
			});
			buttonTexture.setEnableBrowseButton(true);

			buttonTexturePressed = new StringField("buttonTexturePressed", "", new StringField.StringFieldListener() {
				public void keyReleased() {
					((CosmicUIButton)comp).buttonTexturePressed = buttonTexturePressed.getText();
				}
				public void browsed() {}
			});
			buttonTexturePressed.setEnableBrowseButton(true);


			panel.add(new JSeparator());

			panel.add(toggleButton);
			panel.add(buttonTexture);
			panel.add(buttonTexturePressed);
			panel.add(buttonHasAlpha);
			panel.add(buttonTextureFlippedY);
			panel.add(buttonAdditive);
			panel.add(buttonDepthBufferWriteEnable);
			panel.add(buttonCircle);
			panel.add(buttonRadius);
			panel.add(buttonRectWidth);
			panel.add(buttonRectHeight);

		}

		public void refresh() {
			// Pushes every button model field into its widget, in the same order the widgets
			// appear in the panel.
			CosmicUIButton button = (CosmicUIButton)comp;
			toggleButton.setSelected(button.toggleButton);
			buttonTexture.setText(button.buttonTexture);
			buttonTexturePressed.setText(button.buttonTexturePressed);
			buttonHasAlpha.setSelected(button.buttonHasAlpha);
			buttonTextureFlippedY.setSelected(button.buttonTextureFlippedY);
			buttonAdditive.setSelected(button.buttonAdditive);
			buttonDepthBufferWriteEnable.setSelected(button.buttonDepthBufferWriteEnable);
			buttonCircle.setSelected(button.buttonCircle);
			buttonRadius.setValue(button.buttonRadius);
			buttonRectWidth.setValue(button.buttonRectWidth);
			buttonRectHeight.setValue(button.buttonRectHeight);
		}
		
	}

	/**
	 * A label gets all the image widgets plus text widgets, because this delegate extends the
	 * image delegate. Both its initialize and its refresh first cast comp to CosmicUIImage through
	 * super, so the label model must also be a CosmicUIImage.
	 */
	class CosmicUILabelDelegate extends CosmicUIImageDelegate
	{
		StringField text;

		VectorSpinner textColor;
		VectorSpinner textPos;
		VectorSpinner textRot;

		FloatSpinner textScaleX;
		FloatSpinner textScaleY;
		FloatSpinner textAreaWidth;
		FloatSpinner textAreaHeight;

		JCheckBox textDepthBufferWriteEnable;

		IntSpinner textCount;

		@Override
		public void initialize() {
			// The image widgets are added first, so they appear above the separator and the text
			// widgets added below.
			super.initialize();

			text = new StringField("text", "", new StringField.StringFieldListener() {
				public void keyReleased() {
					((CosmicUILabel)comp).text = text.getText();
				}
				public void browsed() {}
			});

			// The spinner's X, Y and Z values map to the label's red, green and blue text color
			// fields.
			textColor = new VectorSpinner("textColor:", new VectorSpinner.VectorSpinnerListener(){

				public void stateChangedX(float x) {
					((CosmicUILabel)comp).textColorR = x;
				}

				public void stateChangedY(float y) {
					((CosmicUILabel)comp).textColorG = y;
				}

				public void stateChangedZ(float z) {
					((CosmicUILabel)comp).textColorB = z;
				}
			});

			textCount = new IntSpinner("textCount", new IntSpinner.IntSpinnerListener(){
				public void stateChanged() {
					((CosmicUILabel)comp).textCount = textCount.getValue();
				}});

			// Checkbox for text depth buffer write enable
			textDepthBufferWriteEnable = new JCheckBox(new AbstractAction("textDepthBufferWriteEnable") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					((CosmicUILabel)comp).textDepthBufferWriteEnable = textDepthBufferWriteEnable.isSelected();
				}});

			// Spinner for text scale X
			textScaleX = new FloatSpinner("textScaleX", new FloatSpinner.FloatSpinnerListener() {

				public void stateChanged()
				{ 
					((CosmicUILabel)comp).textScaleX = textScaleX.getValue();
				}});

			// Spinner for text scale Y
			textScaleY = new FloatSpinner("textScaleY", new FloatSpinner.FloatSpinnerListener() {

				public void stateChanged()
				{ 
					((CosmicUILabel)comp).textScaleY = textScaleY.getValue();
				}});

			textRot = new VectorSpinner("textRot:", new VectorSpinner.VectorSpinnerAdapter(((CosmicUILabel)comp).textRot));
			textPos = new VectorSpinner("textPos:", new VectorSpinner.VectorSpinnerAdapter(((CosmicUILabel)comp).textPos));

			textAreaWidth = new FloatSpinner("textAreaWidth", new FloatSpinner.FloatSpinnerListener() {

				public void stateChanged()
				{ 
					((CosmicUILabel)comp).textAreaWidth = textAreaWidth.getValue();
				}});

			textAreaHeight = new FloatSpinner("textAreaHeight", new FloatSpinner.FloatSpinnerListener() {

				public void stateChanged()
				{ 
					((CosmicUILabel)comp).textAreaHeight = textAreaHeight.getValue();
				}});

			panel.add(new JSeparator());

			panel.add(text);
			panel.add(textCount);
			panel.add(textColor);
			panel.add(textAreaWidth);
			panel.add(textAreaHeight);
			panel.add(textPos);
			panel.add(textRot);
			panel.add(textScaleX);
			panel.add(textScaleY);
			panel.add(textDepthBufferWriteEnable);

		}

		@Override
		public void refresh() {
			super.refresh();
			CosmicUILabel label = (CosmicUILabel)comp;

			text.setText(label.text);
			// The color is rebuilt from three separate scalar fields, unlike textRot and textPos,
			// which are vectors.
			textColor.setValues(label.textColorR, label.textColorG, label.textColorB);
			textCount.setValue(label.textCount);
			textDepthBufferWriteEnable.setSelected(label.textDepthBufferWriteEnable);
			textScaleX.setValue(label.textScaleX);
			textScaleY.setValue(label.textScaleY);

			textRot.setValues(label.textRot);
			textPos.setValues(label.textPos);

			textAreaWidth.setValue(label.textAreaWidth);
			textAreaHeight.setValue(label.textAreaHeight);

		}
	}
	
	private void initContextMenu()
	{
		// The Remove item exists only for nodes that have a parent container, so a root node
		// cannot be removed through its own menu.
		if(parentContainer != null)
			contextMenu.add(new JMenuItem(new AbstractAction("Remove") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					// Acts on every selected node, not just this one; with three selected nodes,
					// the dialog shows "Selected: 3" and all three UI nodes are removed after OK.
					List<CosmicExplorer.CosmicTreeNode> selected = CosmicExplorer.get().getSelectedTreeNodes();
					int result = JOptionPane.showConfirmDialog(CosmicExplorer.get(), 
							"Remove? Are you sure?\nComponent name: " + comp.name + "\nSelected: " + selected.size(), 
							"Remove UI Component", 
					        JOptionPane.OK_CANCEL_OPTION);
					if(result == JOptionPane.OK_OPTION)
					{
						for(CosmicExplorer.CosmicTreeNode tnode : selected)
						{
							// Selected nodes of other tree node types are skipped with a log line,
							// so a mixed selection removes only the UI nodes.
							if(tnode instanceof UIComponentTreeNode)
							{
								UIComponentTreeNode uiTreeNode = (UIComponentTreeNode)tnode;
								uiTreeNode.removeTreeNode();
							}
							else
								System.out.println("Not removing tree node that is not a UIComponentTreeNode: " + tnode);
						}
						// The tree view is updated once, after all the removals.
						CosmicExplorer.get().updateCurrentTree();
					}
				}
			}));
		
		// The items for adding, saving and loading are offered only on container nodes.
		if(comp instanceof CosmicUIContainer)
		{
			contextMenu.add(new JMenuItem(new AbstractAction("Add new container") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					CosmicUIContainer container = (CosmicUIContainer)comp;
					
					// A new container starts with a placeholder name and default transforms, with
					// no depth change.
					CosmicUIContainer newComp = new CosmicUIContainer("give me a name");
					container.addSubComponent(newComp);
					
					// The child tree node is appended directly. Because the node now has a child,
					// later refreshes do not add a second node for the same sub-component.
					UIComponentTreeNode.this.add(new UIComponentTreeNode(newComp, container));
					
					CosmicExplorer.get().updateCurrentTree();
				}
			}));
			
			contextMenu.add(new JMenuItem(new AbstractAction("Add new button") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					CosmicUIContainer container = (CosmicUIContainer)comp;
					
					CosmicUIButton newComp = new CosmicUIButton("give me a name");
					Vector3f matInPos = newComp.matInPos;
					// Buttons, images and labels get the same z value on both the in-position and
					// the out-position before they are added to the container.
					newComp.matOutPos.z = -1.001f;
					matInPos.z = -1.001f;
					container.addSubComponent(newComp);
					
					UIComponentTreeNode.this.add(new UIComponentTreeNode(newComp, container));
					
					CosmicExplorer.get().updateCurrentTree();
				}
			}));
			
			contextMenu.add(new JMenuItem(new AbstractAction("Add new image") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					CosmicUIContainer container = (CosmicUIContainer)comp;
					
					CosmicUIImage newComp = new CosmicUIImage("give me a name");
					Vector3f matInPos = newComp.matInPos;
					newComp.matOutPos.z = -1.001f;
					matInPos.z = -1.001f;

					container.addSubComponent(newComp);
					
					UIComponentTreeNode.this.add(new UIComponentTreeNode(newComp, container));
					
					CosmicExplorer.get().updateCurrentTree();
				}
			}));
			
			contextMenu.add(new JMenuItem(new AbstractAction("Add new label") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					CosmicUIContainer container = (CosmicUIContainer)comp;
					
					CosmicUILabel newComp = new CosmicUILabel("give me a name");
					Vector3f matInPos = newComp.matInPos;
					newComp.matOutPos.z = -1.001f;
					matInPos.z = -1.001f;
					container.addSubComponent(newComp);
					
					UIComponentTreeNode.this.add(new UIComponentTreeNode(newComp, container));
					
					CosmicExplorer.get().updateCurrentTree();
				}
			}));
			
			contextMenu.add(new JMenuItem(new AbstractAction("Save") {
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					// The file name comes from the Name field text, which the key listener keeps
					// equal to comp.name.
					CosmicUIComponent.save("assets/ui/" + name.getText() + ".cui", comp);
				}
			}));
			
			contextMenu.add(new JMenuItem(new AbstractAction("Load") {
				@Override
				public void actionPerformed(ActionEvent e) {
					
					// newComp stays null when loading throws, so after the error dialog the
					// existing container is left unchanged.
					CosmicUIContainer newComp = null;
					String filePath = "ui/" + name.getText() + ".cui";
					try {
						newComp = CosmicUIContainer.load(filePath);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(CosmicExplorer.get(), "FAILED loading CosmicUIContainer from:\n" + filePath);
					}
					
					if(newComp != null)
					{
						CosmicUIContainer container = (CosmicUIContainer)comp;
						
						// The current runtime object is taken out of the HUD before the model is
						// replaced, so the old runtime object does not stay registered after the
						// reload.
						HUD hud = RenderComponentManager.inst.getHUD();
						if(hud != null && comp.getComponent() != null)
							hud.removeComponent(comp.getComponent());
						
						container.clear();
						// The comp reference itself is not replaced; the existing container is
						// cleared and then given the loaded object through set.
						container.set(newComp);
						
						if(hudEntityComp != null)
							hudEntityComp.refresh();
						else
						{
							// removeAllChildren has to come first, because refresh adds child
							// nodes only when the child count is zero.
							UIComponentTreeNode.this.removeAllChildren();
							UIComponentTreeNode.this.refresh();
						}
						CosmicExplorer.get().updateCurrentTree();
					}
				}
			}));
		}
	}

	JButton initButton;

	public static String iconComponentResource = "assets/textures/icons/UIComponent.png";
	public static String iconContainerResource = "assets/textures/icons/UIComponentContainer.png";
	public static String iconButtonResource = "assets/textures/icons/UIComponentButton.png";
	public static String iconImageResource = "assets/textures/icons/UIComponentImage.png";
	public static String iconLabelResource = "assets/textures/icons/UIComponentLabel.png";

	/**
	 * Icons are static and shared by every node; they stay null until getIcon first runs.
	 */
	static ImageIcon iconComponent = null;
	static ImageIcon iconContainer = null;
	static ImageIcon iconButton = null;
	static ImageIcon iconImage = null;
	static ImageIcon iconLabel = null;

	static String toolTipComponent = "User Interface component";
	static String toolTipContainer = "Holds buttons, images (textured quads) and text labels etc";
	static String toolTipButton = "This is a button";
	static String toolTipImage = "An image on the screen";
	static String toolTipLabel = "Text and optionally a background image";

	@Override
	public ImageIcon getIcon() 
	{
		// Icons are loaded lazily on first use
		if(iconComponent == null)
		{
			// All five icons are loaded together, and iconComponent being null is the only test
			// for that.
			iconComponent = new ImageIcon(new CosmicResource(iconComponentResource).getURL()); 
			iconContainer = new ImageIcon(new CosmicResource(iconContainerResource).getURL());
			iconButton = new ImageIcon(new CosmicResource(iconButtonResource).getURL());
			iconImage = new ImageIcon(new CosmicResource(iconImageResource).getURL());
			iconLabel = new ImageIcon(new CosmicResource(iconLabelResource).getURL());
		}

		// Container is tested first, and label before image, so an object matching several types
		// gets the first matching icon.
		if(comp instanceof CosmicUIContainer)
			return iconContainer;
		else if(comp instanceof CosmicUIButton)
			return iconButton;
		else if(comp instanceof CosmicUILabel)
			return iconLabel;
		else if(comp instanceof CosmicUIImage)
			return iconImage;
		else
			return iconComponent;
	}

	@Override
	public String getToolTip() 
	{
		// Uses the same test order as getIcon, so each node's icon and tooltip always describe the
		// same type.
		if(comp instanceof CosmicUIContainer)
			return toolTipContainer;
		else if(comp instanceof CosmicUIButton)
			return toolTipButton;
		else if(comp instanceof CosmicUILabel)
			return toolTipLabel;
		else if(comp instanceof CosmicUIImage)
			return toolTipImage;
		else
			return toolTipComponent;
	}

	@Override
	public JPopupMenu getContextMenu() 
	{
		return contextMenu;
	}

	public String toString()
	{
		// The tree label is comp.name, so typing in the Name field relabels the node.
		return comp.name;
	}

	public CosmicExplorer.CosmicTreeNode getCopy()
	{
		// The copy shares the same model object and parent container but builds its own panel and
		// menu. hudEntityComp is not carried over, so a copied root refreshes its own children on
		// Load.
		UIComponentTreeNode copy = new UIComponentTreeNode(comp, parentContainer);
		return copy;
	}

	@Override
	public Object getDataObject() {
		return comp;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}
}
