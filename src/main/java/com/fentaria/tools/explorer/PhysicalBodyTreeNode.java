/*
 * Shows a PhysicalBody's solver counts and material settings in a Swing panel. Its checkboxes
 * toggle the body's constant force and enabled state, and its buttons attach or detach the main
 * camera. The constructor adds header labels, initComponents creates the widgets and their
 * actions, and refresh copies the body's current values into them. A ParticleBody or PointMassBody
 * gets a working camera-tracking button, which builds a tracker through CameraBody and adds its
 * entity under the body's entity; any other body type gets a disabled one. The icon is a static
 * cache shared with the static getPhysicsIcon accessor.
 */
package com.fentaria.tools.explorer;

import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.physics.CameraBody;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.physics.PointMassBody;
import com.fentaria.physics.VerletParticle;
import com.fentaria.tools.CosmicResource;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * PhysicalBodyTreeNode is a CosmicTreeNode that wraps a {@link PhysicalBody}.
 * 
 */
public final class PhysicalBodyTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode {

	/** The physical body icon property. */
	public static String appearanceIcon = "icons/tools/explorer/ParticleBody.gif";
	/**
	 * Created lazily by getIconResource and shared across all instances.
	 */
	private static CosmicResource iconResource = null;
	private static ImageIcon icon = null;

	private JPanel panel;
	private PhysicalBody physicalBody;
	
	private JLabel iterations;
	private JLabel particles;
	private JLabel constraints;
	private JLabel velDamp;
	private JLabel constantForce;
	private JLabel bounce;
	private JLabel slide;
	private JCheckBox constantForceOn;
	private JCheckBox bodyEnabled;
	
	/**
	 * Instantiates a new PhysicalBodyTreeNode.
	 * 
	 * @param particleBody
	 *            the physical body to wrap the CosmicTreeNode around
	 */
	public PhysicalBodyTreeNode(PhysicalBody particleBody) {
		this.physicalBody = particleBody;
		this.panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(new JLabel("PhysicalBody"));
		//object's hashcode refrence
		panel.add(new JLabel("@"+Integer.toHexString(particleBody.hashCode())));		
		panel.add(new JLabel(" "));

		// Must precede refresh, which writes into the widgets created here.
		initComponents();
		refresh();
	}
	
	private void initComponents(){
		iterations = new JLabel();
		particles = new JLabel();
		constraints = new JLabel();
		velDamp = new JLabel();
		constantForce = new JLabel();
		bounce = new JLabel();
		slide = new JLabel();
		
		constantForceOn = new JCheckBox();
		// Both checkbox actions write the new selection directly to the body, and refresh reads
		// the same properties back.
		constantForceOn.setAction(new AbstractAction("constantForceOn"){
			public void actionPerformed(ActionEvent e)
			{
				physicalBody.setConstantForceOn(constantForceOn.isSelected());
			}
		});
		
		bodyEnabled = new JCheckBox();
		bodyEnabled.setAction(new AbstractAction("enabled"){
			public void actionPerformed(ActionEvent e)
			{
				physicalBody.setEnabled(bodyEnabled.isSelected());
			}
		});
		// bodyEnabled sits at the top; constantForceOn is placed after the constant-force label it
		// relates to.
		panel.add(bodyEnabled);
		
		panel.add(iterations);
		panel.add(particles);
		panel.add(constraints);
		panel.add(velDamp);
		panel.add(constantForce);
		panel.add(constantForceOn);
		panel.add(bounce);
		panel.add(slide);
		
		if(physicalBody instanceof ParticleBody){
			panel.add(new JButton(new AbstractAction("Set camera tracking"){
				public void actionPerformed(ActionEvent e)
				{
					// Follows particle 3 when there are at least four particles, else particle 0;
					// with particlesSize 2, 2 < 4, so index becomes 0.
					int index = 3;
					if(((ParticleBody)physicalBody).particlesSize < (index+1))
						index = 0;
					System.out.println("tracking particle " + index);
					VerletParticle part = ((ParticleBody)physicalBody).particles[index];
					// The tracker's entity is attached beneath this body's entity.
					physicalBody.getEntity().addEntity(CameraBody.buildCameraTracker(part).getEntity());
				}
			}));
		}else if(physicalBody instanceof PointMassBody){
			panel.add(new JButton(new AbstractAction("Set camera tracking"){
				public void actionPerformed(ActionEvent e)
				{
					System.out.println("tracking point mass particle");
					VerletParticle part = ((PointMassBody)physicalBody).getParticle();
					physicalBody.getEntity().addEntity(CameraBody.buildCameraTracker(part).getEntity());
				}
			}));
		}else{
			// Any other PhysicalBody type gets a disabled button with no action.
			JButton button = new JButton("Set camera tracking");
			button.setEnabled(false);
			panel.add(button);
		}
		
		panel.add(new JButton(new AbstractAction("Detach camera"){
			public void actionPerformed(ActionEvent e)
			{
				// Only a first-person main camera is detached, by clearing its tracking with three
				// nulls; any other camera behaviour is left unchanged.
				CameraBehavior camB = CameraBehavior.getMainCamera();
				if(camB instanceof CameraBehaviorFirstPerson){
					((CameraBehaviorFirstPerson)camB).setTracking(null, null, null);
				}
			}
		}));
		
	}

	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		// Clears children for the interface contract; nothing in this class ever adds any.
		this.removeAllChildren();
		
		if(physicalBody==null){
			Logger.getLogger(getClass().getName()).severe("null particleBody, canceling refresh");
			return;
		}
		
		// A ParticleBody shows its real iteration, particle and constraint counts, while any other
		// body is shown as one particle, one iteration and no constraints.
		if(physicalBody instanceof ParticleBody){
			ParticleBody body = (ParticleBody) physicalBody;
			
			iterations.setText(body.getNumberOfIterations() + " iterations");
			particles.setText(body.particlesSize + " particles");
			constraints.setText(body.getConstraints().size() + " constraints");
		}else{
			iterations.setText("1 iteration");
			particles.setText("1 particle");
			constraints.setText("no constraints");
		}
		
		velDamp.setText("velocity damp: " + physicalBody.getVelocityDamp());
		constantForce.setText("constant force: " + physicalBody.getConstantForce());
		// Material values are read on each refresh, so edits made elsewhere show up on the next
		// click.
		bounce.setText("bounce: " + physicalBody.getMaterial().bounce);
		slide.setText("slide: " + physicalBody.getMaterial().slide);
		constantForceOn.setSelected(physicalBody.isConstantForceOn());
		bodyEnabled.setSelected(physicalBody.isEnabled());
		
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
		// A new entry with its own panel, wrapping the same body.
		PhysicalBodyTreeNode copy = new PhysicalBodyTreeNode(physicalBody);
		return copy;
	}

	/**
	 * {@inheritDoc}
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Gets the PhysicalBody wrapped by the CosmicExplorerNode.
	 * 
	 * @return the physical body wrapped by the Cosmic Explorer Node
	 */
	public PhysicalBody getPhysicalBody() {
		return physicalBody;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getDataObject() {
		return physicalBody;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return "PhysicalBody";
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
	 * Gets the icon as an ImageIcon
	 * 
	 * @return the physics icon
	 */
	public static ImageIcon getPhysicsIcon() {
		// Static route to the same cached icon that getIcon returns, usable without an instance.
		if (icon == null)
			icon = new ImageIcon(getIconResource().getURL());
		return icon;
	}
	
	private static CosmicResource getIconResource() {
		if (iconResource == null)
			iconResource = new CosmicResource(appearanceIcon);
		return iconResource;
	}

}
