/*
 * Presents a camera behavior as an explorer tree node. Its panel shows the state common to every
 * behavior (enabled flag, input handler, screen size, and the position and orientation vectors),
 * followed by fields particular to first-person, third-person or rail behaviors. initComponents
 * lays out the common part, then picks a delegate by the behavior's runtime type and lets it
 * append its own widgets and buttons to the same panel. Each refresh rewrites the common labels
 * and then calls the delegate's refresh, so both follow one update cycle. The delegates are inner
 * classes and read the outer panel and camera fields directly.
 */
package com.fentaria.tools.explorer;

import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.CameraBehaviorRail;
import com.fentaria.cosmic.CameraBehaviorThirdPerson;
import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.tree.DefaultMutableTreeNode;

public final class CameraTreeNode extends DefaultMutableTreeNode implements CosmicExplorer.CosmicTreeNode
{
	/**
	 * 
	 * Icon members
	 */
	public static String	iconPath	= "icons/tools/explorer/Camera.png";

	/**
	 * Used in conjunction wtih class
	 * level icon caching mechanism.
	 */
	private static CosmicResource				iconResource	= null;

	/**
	 * Cached icon shared by all CameraTreeNodes.
	 */
	private static ImageIcon	icon			= null;

	/**
	 * 
	 * Instance members
	 */
	private JPanel				panel;

	private CameraBehavior				camera;

	private JCheckBox			cameraEnable;

	private JLabel width;

	private JLabel height;

	private JLabel inputHandler;

	private JLabel pos;

	private JLabel fwd;

	private JLabel up;

	private JLabel right;
	
	/**
	 * Adds and refreshes the fields specific to the concrete camera behavior type.
	 */
	private CosmicExplorer.CosmicTreeNode.TreeNodeDelegate delegate = null;
	
	public CameraTreeNode(CameraBehavior cameraBehavior)
	{
		this.camera = cameraBehavior;

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// The header shows the concrete behavior class, for example "Camera Behavior:
		// CameraBehaviorRail", followed by the instance's hash code in hex.
		panel.add(new JLabel("Camera Behavior: " + cameraBehavior.getClass().getSimpleName()));
		panel.add(new JLabel("@" + Integer.toHexString(camera.hashCode())));
		panel.add(new JLabel(" "));
		initComponents();

		refresh();
	}

	private void initComponents()
	{
		cameraEnable = new JCheckBox("Enable");
		cameraEnable.setEnabled(false);
		panel.add(cameraEnable);
		inputHandler = new JLabel();
		panel.add(inputHandler);
		width = new JLabel();
		panel.add(width);
		height = new JLabel();
		panel.add(height);
		panel.add(new JLabel(" "));
		pos = new JLabel();
		panel.add(pos);
		fwd = new JLabel();
		panel.add(fwd);
		up = new JLabel();
		panel.add(up);
		right = new JLabel();
		panel.add(right);
		panel.add(new JLabel(" "));
		// The checks run first-person, then third-person, then rail, and the first matching type
		// wins. initialize comes after the common widgets so that the delegate's widgets and
		// buttons appear below them.
		if(camera instanceof CameraBehaviorFirstPerson)
		{
			delegate = new CameraBehaviorFirstPersonTreeNodeDelegate();		
		}
		else if(camera instanceof CameraBehaviorThirdPerson)
		{
			delegate = new CameraBehaviorThirdPersonTreeNodeDelegate();
		}
		else if(camera instanceof CameraBehaviorRail)
		{
			delegate = new CameraBehaviorRailTreeNodeDelegate();
		}
		delegate.initialize();
	}

	/**
	 * Shared by the up and right lines; each vector is turned into text before the next call
	 * writes into it again.
	 */
	Vector3f	scratch1	= new Vector3f();

	public void refresh()
	{
		// This refresh adds no children back, so the node stays a leaf.
		removeAllChildren();

		if (camera == null)
		{
			Logger.getLogger(getClass().getName()).severe("null camera behavior, canceling refresh");
			return;
		}

		cameraEnable.setSelected(camera.isEnabled());
		
		width.setText("width: " + camera.getScreenWidth());
		height.setText("height: " + camera.getScreenHeight());
		inputHandler.setText("input hanlder: " + camera.getInputHandler().getClass().getSimpleName());
		
		
		final Vector3f posVec = new Vector3f();
		// Without an underlying camera, the four vector labels keep their previous text, or stay
		// empty on the first refresh.
		if (camera.getCamera() != null)
		{
			camera.getCamera().getCameraPosition(posVec);
			pos.setText("position: " + camera.getCamera().getCameraPosition(posVec));
			fwd.setText("forward: " + camera.getCamera().getCameraForward(new Vector3f()));
			up.setText("up: " + camera.getCamera().getCameraUp(scratch1));
			right.setText("right: " + camera.getCamera().getCameraRight(scratch1));
		}
		
		// Runs after the common labels are written, so the delegate's fields update in the same
		// pass.
		delegate.refresh();
	}

	public boolean isRefreshOnClick()
	{
		return true;
	}

	public JPopupMenu getContextMenu()
	{
		return null;
	}

	public CameraTreeNode getCopy()
	{
		// The copy shares the behavior object but builds a new panel and a new delegate of the
		// same kind.
		final CameraTreeNode copy = new CameraTreeNode(camera);
		return copy;
	}

	public JPanel getPanel()
	{
		return panel;
	}

	public CameraBehavior getCamera()
	{
		return camera;
	}

	public Object getDataObject()
	{
		return camera;
	}

	@Override
	public String toString()
	{
		return "Camera: " + camera.getClass().getSimpleName();
	}

	public String getToolTip()
	{
		return null;
	}

	public ImageIcon getIcon()
	{
		if (icon == null)
		{
			// Built once from the cached resource and returned to every CameraTreeNode.
			icon = new ImageIcon(getIconResource().getURL());
		}
		return icon;
	}

	public CosmicResource getIconResource()
	{
		if (iconResource == null)
		{
			iconResource = new CosmicResource(iconPath);
		}
		return iconResource;
	}
	
	
	
	/**
	 * Adds first-person fields to the outer panel. Its casts of the outer camera to
	 * CameraBehaviorFirstPerson hold because initComponents creates this delegate only for that
	 * type.
	 */
	public class CameraBehaviorFirstPersonTreeNodeDelegate implements CosmicExplorer.CosmicTreeNode.TreeNodeDelegate
	{
		private JLabel xRotationInputFactor;
		
		private JLabel yRotationInputFactor;
		
		private JLabel metersPerSecond;
		
		private JLabel tracking;
		
		public CameraBehaviorFirstPersonTreeNodeDelegate()
		{
			xRotationInputFactor = new JLabel();
			
			yRotationInputFactor = new JLabel();
			
			metersPerSecond = new JLabel();
			
			tracking = new JLabel();
		}

		public void initialize()
		{
			panel.add(xRotationInputFactor);
			panel.add(yRotationInputFactor);
			panel.add(metersPerSecond);
			panel.add(tracking);
			// Clears the track position and look-at target. The refresh() call here resolves to
			// this delegate's own refresh, so only the first-person labels are rewritten.
			panel.add(new JButton(new AbstractAction("Clear tracking")
			{
				public void actionPerformed(final ActionEvent e)
				{
					final CameraBehaviorFirstPerson cam = (CameraBehaviorFirstPerson) camera;
					cam.setTracking(null, null, null);
					refresh();
				}
			}));
			panel.add(new JButton(new AbstractAction("Set as main camera")
			{
				public void actionPerformed(final ActionEvent e)
				{
					// Disables whichever behavior is currently main, then enables this one and
					// registers it. If this behavior is already main, it is disabled and at once
					// re-enabled.
					CameraBehavior camB = CameraBehavior.getMainCamera();
					if(camB != null)
					{
						camB.setEnabled(false);
					}
					camera.setEnabled(true);
					CameraBehavior.setMainCamera(camera);
				}
			}));
			panel.add(new JButton(new AbstractAction("Go to the origin")
			{
				public void actionPerformed(final ActionEvent e)
				{
					// Moves the camera to (2, 2, 10). The following refresh updates only this
					// delegate's labels, so the common position label changes on the next full
					// refresh.
					camera.setCameraPosition(new Vector3f(2,2,10));
					refresh();
				}
			}));
		}

		public void refresh()
		{
			CameraBehaviorFirstPerson cam = (CameraBehaviorFirstPerson) camera;
			xRotationInputFactor.setText("X sensitivity: " + cam.getxRotationInputFactor());
			yRotationInputFactor.setText("Y sensitivity: " + cam.getyRotationInputFactor());
			// Both tracking values are concatenated as strings, so after clearing, each shows as
			// "null".
			tracking.setText("tracking : " + cam.getTrackPosition() + " looking at: " + cam.getTrackingLookAtPosition());
		}
	}
	
	
	
	/**
	 * Adds third-person fields; it is created only for CameraBehaviorThirdPerson, which makes its
	 * casts hold.
	 */
	public class CameraBehaviorThirdPersonTreeNodeDelegate implements CosmicExplorer.CosmicTreeNode.TreeNodeDelegate
	{
		
		private JLabel xRotationInputFactor;
		
		private JLabel yRotationInputFactor;
		
		private JLabel positionOffset;
		
		private JLabel homePositionOffset;
		
		private JLabel lookAtOffset;
		
		private JLabel homeLookAtOffset;
		
		private JLabel zoom;
		
		private JLabel zoomLimitPos;
		
		private JLabel zoomLimitNeg;
		
		private JButton reset;
		
		private JCheckBox disableYAxisRotation;
		
		private JCheckBox enableGround0CameraCollision;
		
		private JLabel ground0Height;
		
		
		public CameraBehaviorThirdPersonTreeNodeDelegate()
		{
			this.xRotationInputFactor 	= new JLabel();
			this.yRotationInputFactor	= new JLabel();
			this.positionOffset			= new JLabel();
			this.homePositionOffset		= new JLabel();
			this.lookAtOffset			= new JLabel();
			this.homeLookAtOffset		= new JLabel();
			this.zoom					= new JLabel();
			this.zoomLimitPos			= new JLabel();
			this.zoomLimitNeg			= new JLabel();
			this.reset					= new JButton("reset");
			this.disableYAxisRotation 	= new JCheckBox("disableYAxisRotation");
			this.enableGround0CameraCollision = new JCheckBox("enableGround0CameraCollision");
			this.ground0Height			=  new JLabel();
			
		}

		public void initialize()
		{
			// Reset only calls the behavior's reset; the labels show its effect at the next
			// refresh.
			reset.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					final CameraBehaviorThirdPerson cam =  (CameraBehaviorThirdPerson) camera;
					cam.reset();
				}
			});
			// These two check boxes only display the behavior's flags.
			disableYAxisRotation.setEnabled(false);
			enableGround0CameraCollision.setEnabled(false);
			
			panel.add(xRotationInputFactor);
			panel.add(yRotationInputFactor);
			panel.add(positionOffset);
			panel.add(homePositionOffset);
			panel.add(lookAtOffset);
			panel.add(homeLookAtOffset);
			panel.add(zoom);
			panel.add(zoomLimitPos);
			panel.add(zoomLimitNeg);
			panel.add(new JLabel(" "));
			panel.add(reset);
			panel.add(disableYAxisRotation);
			panel.add(enableGround0CameraCollision);
			panel.add(ground0Height);
			panel.add(new JButton(new AbstractAction("Set as main camera")
			{
				public void actionPerformed(final ActionEvent e)
				{
					CameraBehavior camB = CameraBehavior.getMainCamera();
					if(camB != null)
					{
						camB.setEnabled(false);
					}
					camera.setEnabled(true);
					CameraBehavior.setMainCamera(camera);
				}
			}));
		}

		public void refresh()
		{
			CameraBehaviorThirdPerson cam =  (CameraBehaviorThirdPerson) camera;
			// A single scratch vector is reused: each getter fills it, and the vector is formatted
			// into its label before the next getter overwrites it, so each getter-and-label pair
			// must stay in this order.
			Vector3f scratch = new Vector3f();
			xRotationInputFactor.setText("X sensitivity: " + cam.getxRotationInputFactor());
			yRotationInputFactor.setText("Y sensitivity: " + cam.getyRotationInputFactor());
			positionOffset.setText("positionOffset: " + cam.getPositionOffset());
			cam.getHomePositionOffset(scratch);
			homePositionOffset.setText("homePositionOffset: " + scratch);
			cam.getLookAtOffset(scratch);
			lookAtOffset.setText("lookAtOffset: " + scratch);
			cam.getHomeLookAtOffset(scratch);
			homeLookAtOffset.setText("homeLookAtOffset: " + scratch);
			zoom.setText("zoom: " + cam.getZoom());
			zoomLimitPos.setText("zoomLimitPos: " + cam.getZoomLimitPos());
			zoomLimitNeg.setText("zoomLimitNeg: " + cam.getZoomLimitNeg());
			disableYAxisRotation.setSelected(cam.isDisableYAxisRotation());
			enableGround0CameraCollision.setSelected(cam.isEnableGround0CameraCollision());
			ground0Height.setText("ground0Height: " + cam.getGround0Height());
		}
	}
	
	
	
	/**
	 * Adds rail fields and shows the rail's progress as a bar; it is created only for
	 * CameraBehaviorRail, which makes its casts hold.
	 */
	public class  CameraBehaviorRailTreeNodeDelegate implements CosmicExplorer.CosmicTreeNode.TreeNodeDelegate
	{
		private JLabel loopsPerSecond;
		
		/**
		 * Scale between the behavior's progress fraction and the bar's integer range of 0 to
		 * 10000.
		 */
		private float progressbarMaxValue = 10000;
		
		private JProgressBar progress;
		
		private JLabel xRotationInputFactor;
		
		private JLabel yRotationInputFactor;
		
		public CameraBehaviorRailTreeNodeDelegate()
		{
			this.loopsPerSecond = new JLabel();
			this.progress = new JProgressBar(0, (int) progressbarMaxValue);
			this.xRotationInputFactor = new JLabel();
			this.yRotationInputFactor = new JLabel();
		}
		
		public void initialize()
		{
			panel.add(progress);
			panel.add(new JLabel(" "));
			panel.add(loopsPerSecond);
			panel.add(xRotationInputFactor);
			panel.add(yRotationInputFactor);
			panel.add(new JButton(new AbstractAction("Set as main camera")
			{
				public void actionPerformed(final ActionEvent e)
				{
					CameraBehavior camB = CameraBehavior.getMainCamera();
					if(camB != null)
					{
						camB.setEnabled(false);
					}
					camera.setEnabled(true);
					CameraBehavior.setMainCamera(camera);
				}
			}));
		}
		
		public void refresh()
		{
			final CameraBehaviorRail cam = (CameraBehaviorRail) camera;
			// Converts progress to bar units and truncates, so a progress of 0.12345 becomes 1234.
			progress.setValue((int) (cam.getProgress() * progressbarMaxValue));
			loopsPerSecond.setText("loops per second: " + cam.getLoopsPerSecond());
			xRotationInputFactor.setText("X sensitivity: " + cam.getxRotationInputFactor());
			yRotationInputFactor.setText("Y sensitivity: " + cam.getyRotationInputFactor());
		}
	}
	
	
}
