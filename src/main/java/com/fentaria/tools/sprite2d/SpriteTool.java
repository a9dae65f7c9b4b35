/*
 * Provides a Swing window in which the user marks sprite frame rectangles and origins on a loaded
 * image, with file, frame and animation panels alongside. The constructor builds a grid-bag layout
 * with a scrollable image view on the left and the three panels stacked on the right, then starts
 * the animation panel playing. Mouse handlers on the image view record the pointer in shared
 * fields and push rectangle, position and origin changes to the frame panel, then refresh the
 * animation view. A background thread started by main calls inputUpdate every 100 ms to
 * auto-scroll while the middle button is held.
 */
package com.fentaria.tools.sprite2d;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class SpriteTool extends javax.swing.JFrame
{

	/**
	 * Shared window, created lazily by get(); main calls get() before starting the polling thread,
	 * so that thread receives the already-built instance.
	 */
	private static SpriteTool instance = null;

	/**
	 * Returns the shared window, constructing it on the first call only.
	 */
	public static SpriteTool get()
	{
		if (instance == null)
		{
			instance = new SpriteTool();
		}
		return instance;
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[])
	{
		get().setVisible(true);

		// Polling thread that drives middle-button auto-scroll, since holding the mouse still
		// produces no events to react to.
		Thread thread;
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				final SpriteTool tool = SpriteTool.get();
				// The loop ends once the window is no longer visible.
				while (tool.isVisible())
				{
					tool.inputUpdate();
					try
					{
						// At 100 ms per tick and 20 px per step, auto-scroll moves about 200 px
						// per second on each axis.
						Thread.sleep(100);
					} catch (InterruptedException ex)
					{
						Logger.getLogger(SpriteTool.class.getName()).log(Level.SEVERE, null, ex);
					}

				}
			}
		});
		thread.start();
	}

	/**
	 * initComponents must run first because it creates animationPanel, which is then told to start
	 * playing.
	 */
	public SpriteTool()
	{
		initComponents();

		// Animation timer
		animationPanel.playAnimation();
	}

	/**
	 * Builds and lays out the form components; called from the constructor.
	 */
	private void initComponents()
	{
		// A fresh constraints object is created before each add so settings from one component do
		// not carry over to the next.
		java.awt.GridBagConstraints gridBagConstraints;

		rightPanel = new javax.swing.JPanel();
		imageFilePanel = new com.fentaria.tools.sprite2d.ImageFilePanel();
		animationFramePanel = new com.fentaria.tools.sprite2d.AnimationFramePanel();
		animationPanel = new com.fentaria.tools.sprite2d.AnimationPanel();
		leftPanel = new javax.swing.JPanel();
		imageScrollPane = new javax.swing.JScrollPane();
		imageView = new com.fentaria.tools.sprite2d.ImageView();
		statusPanel = new javax.swing.JPanel();
		mousePosition = new javax.swing.JLabel();

		// Closing the window exits the whole process, which also ends the polling thread.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Sprite Tool by Sam Sample");
		setBackground(new java.awt.Color(153, 153, 153));
		setName("mainWindowFrame"); // NOI18N
		getContentPane().setLayout(new java.awt.GridBagLayout());

		rightPanel.setAlignmentX(0.0F);
		rightPanel.setAlignmentY(0.0F);
		rightPanel.setLayout(new java.awt.GridBagLayout());

		// Null sizes make the panel fall back to its own computed sizes.
		imageFilePanel.setMaximumSize(null);
		imageFilePanel.setMinimumSize(null);
		imageFilePanel.setPreferredSize(null);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		rightPanel.add(imageFilePanel, gridBagConstraints);

		animationFramePanel.setMaximumSize(null);
		animationFramePanel.setMinimumSize(null);
		animationFramePanel.setPreferredSize(null);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		rightPanel.add(animationFramePanel, gridBagConstraints);

		animationPanel.setMaximumSize(null);
		animationPanel.setMinimumSize(null);
		animationPanel.setPreferredSize(null);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		// Only the animation panel has weight in the right column, so extra vertical space goes to
		// it.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		rightPanel.add(animationPanel, gridBagConstraints);

		// The right panel takes column 1 with no horizontal weight, so widening the window grows
		// only the image area in column 0.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
		getContentPane().add(rightPanel, gridBagConstraints);

		leftPanel.setAlignmentX(0.0F);
		leftPanel.setAlignmentY(0.0F);
		leftPanel.setMinimumSize(new java.awt.Dimension(256, 256));
		leftPanel.setLayout(new java.awt.GridBagLayout());

		imageScrollPane.setMaximumSize(null);
		imageScrollPane.setMinimumSize(null);
		imageScrollPane.setPreferredSize(new java.awt.Dimension(256, 256));

		// The image view is fixed at 256 by 256 here and is shown through the scroll pane's
		// viewport.
		imageView.setMaximumSize(new java.awt.Dimension(256, 256));
		imageView.setMinimumSize(new java.awt.Dimension(256, 256));
		imageView.setPreferredSize(new java.awt.Dimension(256, 256));
		// Press, release, move and drag events on the image view are forwarded to the handlers
		// below.
		imageView.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mousePressed(java.awt.event.MouseEvent evt)
			{
				imageViewMousePressed(evt);
			}

			public void mouseReleased(java.awt.event.MouseEvent evt)
			{
				imageViewMouseReleased(evt);
			}
		});
		imageView.addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
		{
			public void mouseMoved(java.awt.event.MouseEvent evt)
			{
				mouseMovedOverImage(evt);
			}

			public void mouseDragged(java.awt.event.MouseEvent evt)
			{
				imageViewMouseDragged(evt);
			}
		});
		imageScrollPane.setViewportView(imageView);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		leftPanel.add(imageScrollPane, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		getContentPane().add(leftPanel, gridBagConstraints);

		statusPanel.setLayout(new java.awt.GridBagLayout());

		mousePosition.setText("[ 0 , 0 ]"); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		statusPanel.add(mousePosition, gridBagConstraints);

		// The status bar sits in row 1 and spans both columns.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 5);
		getContentPane().add(statusPanel, gridBagConstraints);

		// Sizes the frame to the preferred sizes of its components.
		pack();
	}
	/**
	 * Button flags are set on press, cleared on release, and read by the drag handler and
	 * middleMouse.
	 */
	private boolean leftMouseDown = false;
	private boolean rightMouseDown = false;
	private boolean middleMouseDown = false;
	/**
	 * Last pointer position in image-view coordinates; the screen copies are used by middleMouse
	 * to compare against the scroll pane's screen bounds.
	 */
	private int mouseX = 0;
	private int mouseY = 0;
	private int mouseOnScreenX = 0;
	private int mouseOnScreenY = 0;
	/**
	 * Where the current press began; a left drag uses it as the fixed corner of the rectangle.
	 */
	private int mousePressedX = 0;
	private int mousePressedY = 0;
	/**
	 * Pointer and frame positions captured at a right press, so a right drag moves the frame by
	 * the pointer's offset from this anchor.
	 */
	private int mouseAnchorX = 0;
	private int mouseAnchorY = 0;
	private int frameAnchorX = 0;
	private int frameAnchorY = 0;

	/**
	 * Stores the event position in both coordinate systems and shows the view coordinates in the
	 * status label.
	 */
	private void setStatusMousePosition(final MouseEvent evt)
	{
		mouseX = evt.getX();
		mouseY = evt.getY();
		mouseOnScreenX = evt.getXOnScreen();
		mouseOnScreenY = evt.getYOnScreen();
		mousePosition.setText("[ " + mouseX + " , " + mouseY + " ]");
	}

	/**
	 * Divides the scroll pane into thirds and scrolls 20 px toward whichever outer band holds the
	 * last pointer position. Example: a pane at screen x 100 that is 300 wide has bands below x
	 * 200 and above x 300; a pointer at x 150 scrolls left, one at x 250 does nothing.
	 * JScrollBar.setValue keeps values within the bar's range, so scrolling stops at the edges.
	 */
	private void middleMouse()
	{
		if (middleMouseDown)
		{
			// view rect
			final int viewLeftX = imageScrollPane.getLocationOnScreen().x;
			final int viewTopY = imageScrollPane.getLocationOnScreen().y;
			final int viewRightX = viewLeftX + imageScrollPane.getSize().width;
			final int viewBottomY = viewTopY + imageScrollPane.getSize().height;

			// thirds
			final int widthThird = imageScrollPane.getSize().width / 3;
			final int heightThird = imageScrollPane.getSize().height / 3;
			final int viewLeftThirdX = viewLeftX + widthThird;
			final int viewRightThirdX = viewRightX - widthThird;
			final int viewTopThirdY = viewTopY + heightThird;
			final int viewBottomThirdY = viewBottomY - heightThird;

			final int yStep = 20;
			final int xStep = 20;

			// Check vertical bars
			if (mouseOnScreenY < viewTopThirdY)
			{
				imageScrollPane.getVerticalScrollBar().setValue(imageScrollPane.getVerticalScrollBar().getValue() - yStep);
			}
			else if (mouseOnScreenY > viewBottomThirdY)
			{
				imageScrollPane.getVerticalScrollBar().setValue(imageScrollPane.getVerticalScrollBar().getValue() + yStep);
			}

			// Check horizontal bars
			if (mouseOnScreenX < viewLeftThirdX)
			{
				imageScrollPane.getHorizontalScrollBar().setValue(imageScrollPane.getHorizontalScrollBar().getValue() - xStep);
			}
			else if (mouseOnScreenX > viewRightThirdX)
			{
				imageScrollPane.getHorizontalScrollBar().setValue(imageScrollPane.getHorizontalScrollBar().getValue() + xStep);
			}
		}
	}

	/**
	 * Plain moves only update the status position.
	 */
	private void mouseMovedOverImage(final java.awt.event.MouseEvent evt)
	{
		setStatusMousePosition(evt);
	}

	/**
	 * Records the press point and, if a frame is selected, starts the action for the button. With
	 * no frame selected it returns before setting any flag, so even middle-button auto-scroll does
	 * not start.
	 */
	private void imageViewMousePressed(java.awt.event.MouseEvent evt)
	{
		mousePressedX = evt.getX();
		mousePressedY = evt.getY();
		setStatusMousePosition(evt);

		// Cancel operation if no frame is selected ...
		if (AnimationFramePanel.get().getCurrentFrame() == null)
		{
			return;
		}

		if (SwingUtilities.isLeftMouseButton(evt))
		{
			// Move origin?
			if (evt.isControlDown())
			{
				// Control plus left sets the origin relative to the frame's image position; a
				// press at (50,40) on a frame with image position (32,32) gives origin (18,8).
				// leftMouseDown stays false, so a following drag moves only the origin.
				AnimationFramePanel.get().setFrameOriginX(mousePressedX - AnimationPanel.getCurrentFrame().getToolData().getImageX());
				AnimationFramePanel.get().setFrameOriginY(mousePressedY - AnimationPanel.getCurrentFrame().getToolData().getImageY());
			}
			else
			{
				leftMouseDown = true;
				AnimationFramePanel.get().setFrameX(mousePressedX);
				AnimationFramePanel.get().setFrameY(mousePressedY);
			}
		}

		// Anchors the pointer and the frame's current position for a right-button move.
		if (SwingUtilities.isRightMouseButton(evt))
		{
			rightMouseDown = true;

			mouseAnchorX = mousePressedX;
			mouseAnchorY = mousePressedY;

			frameAnchorX = AnimationFramePanel.get().getFrameX();
			frameAnchorY = AnimationFramePanel.get().getFrameY();
		}

		if (SwingUtilities.isMiddleMouseButton(evt))
		{
			middleMouseDown = true;
		}
	}

	/**
	 * Clears the flag of the released button and always refreshes the animation view.
	 */
	private void imageViewMouseReleased(java.awt.event.MouseEvent evt)
	{
		setStatusMousePosition(evt);

		if (SwingUtilities.isLeftMouseButton(evt))
		{
			leftMouseDown = false;
			imageView.repaint();
		}
		if (SwingUtilities.isRightMouseButton(evt))
		{
			rightMouseDown = false;
			imageView.repaint();
		}
		if (SwingUtilities.isMiddleMouseButton(evt))
		{
			middleMouseDown = false;
		}
		getAnimationView().updateView();
	}

	/**
	 * Updates the frame for the active drag; UI changes are queued with invokeLater, capturing
	 * values in final locals.
	 */
	private void imageViewMouseDragged(java.awt.event.MouseEvent evt)
	{
		final int prevX = mouseX;
		final int prevY = mouseY;

		setStatusMousePosition(evt);

		// Cancel operation if no frame is selected ...
		if (AnimationFramePanel.get().getCurrentFrame() == null)
		{
			return;
		}

		// Move origin?
		if (evt.isControlDown())
		{
			AnimationFramePanel.get().setFrameOriginX(evt.getX() - AnimationPanel.getCurrentFrame().getToolData().getImageX());
			AnimationFramePanel.get().setFrameOriginY(evt.getY() - AnimationPanel.getCurrentFrame().getToolData().getImageY());
		}

		int width;
		int height;

		// Normalizes the rectangle so width and height are never negative. Example: press
		// (100,80), drag to (60,90) gives width 40, height 10 and top-left (60,80).
		if (leftMouseDown)
		{
			width = mouseX - mousePressedX;
			if (width < 0)
			{
				width = Math.abs(width);
				final int widthFinal = width;
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						animationFramePanel.setFrameX(mousePressedX - widthFinal);
					}
				});
			}

			height = mouseY - mousePressedY;
			if (height < 0)
			{
				height = Math.abs(height);
				final int heightFinal = height;
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						animationFramePanel.setFrameY(mousePressedY - heightFinal);
					}
				});
			}

			final int widthFinal = width;
			final int heightFinal = height;
			final int frameXFinal = Math.min(mouseX, mousePressedX);
			final int frameYFinal = Math.min(mouseY, mousePressedY);
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					animationFramePanel.setFrameX(frameXFinal);
					animationFramePanel.setFrameY(frameYFinal);
					animationFramePanel.setFrameWidth(widthFinal);
					animationFramePanel.setFrameHeight(heightFinal);
					imageView.repaint();
				}
			});
		}

		// Moves the frame by the pointer offset from the anchor: frame (10,10), anchor (100,100),
		// pointer (130,90) places it at (40,0).
		if (rightMouseDown)
		{
			final int stepX = mouseX - mouseAnchorX;
			final int stepY = mouseY - mouseAnchorY;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					animationFramePanel.setFrameX(frameAnchorX + stepX);
					animationFramePanel.setFrameY(frameAnchorY + stepY);
					imageView.repaint();
				}
			});
		}

		// Automatically update some values
		getAnimationView().updateView();
	}

	/**
	 * Converts the file to a URL, loads it through ImageIcon and gives it to the image view. If
	 * the URL cannot be formed, the error is logged, null is returned and the view is left
	 * unchanged.
	 */
	public Image setImage(File selectedFile)
	{
		URL url = null;
		try
		{
			url = selectedFile.toURI().toURL();
		} catch (MalformedURLException ex)
		{
			Logger.getLogger(SpriteTool.class.getName()).log(Level.SEVERE, null, ex);
		}
		if (url == null)
		{
			return null;
		}

		ImageIcon imageIcon = new ImageIcon(url);
		Image image = imageIcon.getImage();

		imageView.setImage(image);

		return image;
	}

	public ImageView getImageView()
	{
		return imageView;
	}

	/**
	 * Delegates to the animation panel, which owns the animation view.
	 */
	public AnimationView getAnimationView()
	{
		return animationPanel.getAnimationView();
	}

	public AnimationFramePanel getAnimationFramePanel()
	{
		return animationFramePanel;
	}

	public AnimationPanel getAnimationPanel()
	{
		return animationPanel;
	}

	public ImageFilePanel getImageFilePanel()
	{
		return imageFilePanel;
	}

	/**
	 * Called by the polling thread every 100 ms; only auto-scroll runs here.
	 */
	public void inputUpdate()
	{
		middleMouse();
	}

	/**
	 * Components are assigned in initComponents and are null before it runs.
	 */
	private com.fentaria.tools.sprite2d.AnimationFramePanel animationFramePanel;
	private com.fentaria.tools.sprite2d.AnimationPanel animationPanel;
	private com.fentaria.tools.sprite2d.ImageFilePanel imageFilePanel;
	private javax.swing.JScrollPane imageScrollPane;
	private com.fentaria.tools.sprite2d.ImageView imageView;
	private javax.swing.JPanel leftPanel;
	private javax.swing.JLabel mousePosition;
	private javax.swing.JPanel rightPanel;
	private javax.swing.JPanel statusPanel;
}
