/*
 * Edits the selected animation frame's duration, source rectangle (x, y, width, height) and origin
 * through seven spinners, all wired to one shared change handler. setCurrentFrame loads a
 * SpriteAnimationFrame into the spinners and into ImageView. After that, each spinner edit is
 * clamped to zero or more and written into the frame's tool data. Rectangle edits are also copied
 * into ImageView, and every integer edit ends with a refresh of the demo AnimationView.
 * AnimationView reads its values back through the static get() accessor and the int getters, so
 * the spinners hold the state both views share. With no current frame, edits stay in the spinners
 * only.
 */
package com.fentaria.tools.sprite2d;

import com.fentaria.cosmic.animation.SpriteAnimationFrame;
import com.fentaria.cosmic.animation.SpriteAnimationFrameToolData;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for editing the parameters of a single animation frame.
 * 
 */
public class AnimationFramePanel  extends JPanel
{
	/**
	 * Helper method for getting the panel instance through the singleton object
	 * SpriteTool.get().getAnimationFramePanel()
	 * 
	 * @return The current instance of the animation frame panel.
	 */
	public static AnimationFramePanel get()
	{
		// AnimationView.updateView reaches this panel through this accessor, so it only works once
		// SpriteTool has created its panel.
		return com.fentaria.tools.sprite2d.SpriteTool.get().getAnimationFramePanel();
	}

	/**
	 * Setup the panel
	 */
	public AnimationFramePanel()
	{
		// currentFrame is already null when the listeners are attached here, so no spinner event
		// can write into a frame until setCurrentFrame supplies one.
		initComponents();
	}

	/**
	 * Initialize the Swing components
	 */
	private void initComponents()
	{
		widthLabel = new JLabel();
		dimLabel = new JLabel();
		heightLabel = new JLabel();
		// The no-argument JSpinner gets the default number model, which holds an Integer starting
		// at 0 with no bounds. The Integer casts in the getters and in spinnerStateChanged rely on
		// this.
		widthSpinner = new JSpinner();
		heightSpinner = new JSpinner();
		originLabel = new JLabel();
		originXLabel = new JLabel();
		originXSpinner = new JSpinner();
		originYLable = new JLabel();
		originYSpinner = new JSpinner();
		posLabel = new JLabel();
		xLabel = new JLabel();
		xSpinner = new JSpinner();
		yLable = new JLabel();
		ySpinner = new JSpinner();
		durationSpinner = new JSpinner();
		durationLabel = new JLabel();
		secondsLabel = new JLabel();

		// The preferred size fits the two-column layout built below.
		setBorder(BorderFactory.createEtchedBorder());
		setPreferredSize(new Dimension(413, 112));
		widthLabel.setText("Width:");
		dimLabel.setText("Frame Dimentions");
		heightLabel.setText("Height:");
		widthSpinner.setToolTipText("Frame width");
		widthSpinner.setMaximumSize(null);
		widthSpinner.setMinimumSize(null);
		widthSpinner.setPreferredSize(new Dimension(50, 20));
		// Every spinner forwards to the same handler, which tells them apart by comparing the
		// event source against the fields.
		widthSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent evt)
			{
				spinnerStateChanged(evt);
			}
		});
		heightSpinner.setToolTipText("Frame height");
		heightSpinner.setMaximumSize(null);
		heightSpinner.setMinimumSize(null);
		heightSpinner.setPreferredSize(new Dimension(50, 20));
		heightSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent evt)
			{
				spinnerStateChanged(evt);
			}
		});
		originLabel.setText("Frame Origin");
		originXLabel.setText("X:");
		// The origin is measured from the frame's top-left corner. It moves where AnimationView
		// draws the frame rather than which pixels it takes from the image.
		originXSpinner.setToolTipText("The X coordinate of the center for this frame in local space to the frame position");
		originXSpinner.setMaximumSize(null);
		originXSpinner.setMinimumSize(null);
		originXSpinner.setPreferredSize(new Dimension(50, 20));
		originXSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent evt)
			{
				spinnerStateChanged(evt);
			}
		});
		originYLable.setText("Y:");
		originYSpinner.setToolTipText("The Y coordinate of the center for this frame in local space to the frame position");
		originYSpinner.setMaximumSize(null);
		originYSpinner.setMinimumSize(null);
		originYSpinner.setPreferredSize(new Dimension(50, 20));
		originYSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent evt)
			{
				spinnerStateChanged(evt);
			}
		});
		posLabel.setText("Frame Position");
		xLabel.setText("X:");
		xSpinner.setToolTipText("The X coordinate of the top left corner for this frame");
		xSpinner.setMaximumSize(null);
		xSpinner.setMinimumSize(null);
		xSpinner.setPreferredSize(new Dimension(50, 20));
		xSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent evt)
			{
				spinnerStateChanged(evt);
			}
		});
		yLable.setText("Y:");
		ySpinner.setToolTipText("The Y coordinate of the top left corner for this frame");
		ySpinner.setMaximumSize(null);
		ySpinner.setMinimumSize(null);
		ySpinner.setPreferredSize(new Dimension(50, 20));
		ySpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent evt)
			{
				spinnerStateChanged(evt);
			}
		});
		// Unlike the integer spinners, this model holds Float values: start 0.1, minimum 0.0, no
		// maximum, step 0.1. Anything stored in it must stay a Float for the cast in
		// spinnerStateChanged to hold.
		durationSpinner.setModel(new SpinnerNumberModel(Float.valueOf(0.1f), Float.valueOf(0.0f), null, Float.valueOf(0.1f)));
		durationSpinner.setToolTipText("Frame duration in seconds");
		durationSpinner.setMaximumSize(null);
		durationSpinner.setPreferredSize(new Dimension(50, 20));
		durationSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent evt)
			{
				spinnerStateChanged(evt);
			}
		});
		durationLabel.setText("Frame Duration");
		secondsLabel.setText("seconds");

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// The left column stacks the position label, the x/y row, the origin label and the origin
		// x/y row. The right column uses fixed indents of 60, 24 and 54 for the dimensions label,
		// the width/height row and the duration block. The trailing gap is at least 50 and absorbs
		// any extra width.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addComponent(xLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
										.addComponent(xSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(yLable)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ySpinner,
												GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addComponent(posLabel).addComponent(originLabel)))
						.addGroup(layout.createSequentialGroup().addComponent(originXLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(originXSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(originYLable)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(originYSpinner, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup().addGap(60, 60, 60).addComponent(dimLabel))
								.addGroup(layout.createSequentialGroup().addGap(24, 24, 24).addComponent(widthLabel)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(widthSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(heightLabel).addGap(4, 4, 4)
										.addComponent(heightSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(layout.createSequentialGroup().addGap(54, 54, 54)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
												layout.createSequentialGroup()
														.addComponent(durationSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(secondsLabel))
												.addComponent(durationLabel)))).addContainerGap(50, Short.MAX_VALUE)));
		// Rows from the top: the position and dimension labels; one baseline row with the x/y and
		// width/height spinners; then the origin block and the duration block side by side.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(posLabel).addComponent(dimLabel,
						GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(xLabel)
						.addComponent(xSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(ySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(yLable)
						.addComponent(widthSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(widthLabel)
						.addComponent(heightLabel)
						.addComponent(heightSpinner, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addComponent(originLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(originXLabel)
										.addComponent(originXSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
								.addComponent(originYSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(originYLable)))
						.addGroup(layout.createSequentialGroup().addComponent(durationLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(durationSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(secondsLabel)))).addContainerGap(-1, Short.MAX_VALUE)));
	}

	/**
	 * Get the X param for the frame
	 * 
	 * @return
	 */
	public int getFrameX()
	{
		// The cast holds because the spinner's default model stores Integer values, as do clear
		// and the setters.
		return (Integer) xSpinner.getValue();
	}

	/**
	 * Get the Y param for the frame
	 * 
	 * @return
	 */
	public int getFrameY()
	{
		return (Integer) ySpinner.getValue();
	}

	/**
	 * Get the Width param for the frame
	 * 
	 * @return
	 */
	public int getFrameWidth()
	{
		return (Integer) widthSpinner.getValue();
	}

	/**
	 * Get the Height param for the frame
	 * 
	 * @return
	 */
	public int getFrameHeight()
	{
		return (Integer) heightSpinner.getValue();
	}

	/**
	 * Get the Origin X param for the frame
	 * 
	 * @return
	 */
	public int getFrameOriginX()
	{
		return (Integer) originXSpinner.getValue();
	}

	/**
	 * Get the Origin Y param for the frame
	 * 
	 * @return
	 */
	public int getFrameOriginY()
	{
		return (Integer) originYSpinner.getValue();
	}

	/**
	 * Set the X param for the frame
	 * 
	 * @param x
	 */
	public void setFrameX(int x)
	{
		// The value is autoboxed to Integer, which the getters' casts depend on.
		xSpinner.setValue(x);
	}

	/**
	 * Set the Y param for the frame
	 * 
	 * @param y
	 */
	public void setFrameY(int y)
	{
		// Setting a spinner fires spinnerStateChanged when the value changes, so with a frame
		// selected the new value also reaches the frame and ImageView.
		ySpinner.setValue(y);
	}

	/**
	 * Set the Width param for the frame
	 * 
	 * @param width
	 */
	public void setFrameWidth(int width)
	{
		widthSpinner.setValue(width);
	}

	/**
	 * Set the Height param for the frame
	 * 
	 * @param height
	 */
	public void setFrameHeight(int height)
	{
		heightSpinner.setValue(height);
	}

	/**
	 * Set the Origin X param for the frame
	 * 
	 * @param x
	 */
	public void setFrameOriginX(int x)
	{
		originXSpinner.setValue(x);
	}

	/**
	 * Set the Origin Y param for the frame
	 * 
	 * @param y
	 */
	public void setFrameOriginY(int y)
	{
		originYSpinner.setValue(y);
	}

	/**
	 * Reload the duration spinner from the current frame's duration.
	 */
	public void durationSpinnerStateChanged()
	{
		// This pushes the frame's stored duration into the spinner and does nothing when no frame
		// is selected. If the value differs, the spinner's listener writes it back and
		// recalculates through AnimationPanel.
		if (currentFrame != null)
		{
			durationSpinner.setValue(currentFrame.getDuration());
		}
	}

	/**
	 * Listener for Change events on any spinnner
	 * 
	 * @param evt
	 */
	private void spinnerStateChanged(ChangeEvent evt)
	{
		// Without a frame there is nothing to write into, so ImageView and AnimationView are left
		// untouched.
		if (currentFrame == null)
		{
			return;
		}

		// The cast holds because every listener that calls this method is attached to one of the
		// seven spinners.
		JSpinner spinner = (JSpinner) evt.getSource();

		if (spinner == durationSpinner)
		{
			// The cast relies on the Float model set up in initComponents.
			Float duration = (Float) spinner.getValue();

			// A negative duration is replaced by 0 in both the local value and the spinner.
			// Setting the spinner fires this handler again with 0, which passes the check.
			if (duration < 0)
			{
				duration = 0.0f;
				spinner.setValue(0f);
			}

			currentFrame.setDuration(duration);

			// This runs after the frame is updated, so the recalculation sees the new duration.
			AnimationPanel.get().calculateDuration();
		}
		else
		{
			Integer param = (Integer) spinner.getValue();

			// The integer spinners have no lower bound, so the arrows can reach -1. For example,
			// -1 becomes 0 here; the nested event from setValue applies 0, and this call then
			// applies 0 as well.
			if (param < 0)
			{
				param = 0;
				spinner.setValue(0);
			}

			// Position and size go to both ImageView and the frame. The origin goes only to the
			// frame, because only AnimationView uses it. For example, an origin of (16, 32) draws
			// the frame at (112, 96) around the view's centre of (128, 128).
			if (spinner == xSpinner)
			{
				ImageView.get().setFrameX(param);
				currentFrame.getToolData().setImageX(param);
			}
			else if (spinner == ySpinner)
			{
				ImageView.get().setFrameY(param);
				currentFrame.getToolData().setImageY(param);
			}
			else if (spinner == widthSpinner)
			{
				ImageView.get().setFrameWidth(param);
				currentFrame.getToolData().setWidth(param);
			}
			else if (spinner == heightSpinner)
			{
				ImageView.get().setFrameHeight(param);
				currentFrame.getToolData().setHeight(param);
			}
			else if (spinner == originXSpinner)
			{
				currentFrame.getToolData().setOriginX(param);
			}
			else if (spinner == originYSpinner)
			{
				currentFrame.getToolData().setOriginY(param);
			}

			// Every integer edit ends with both refreshes. updateView rereads all six getters
			// rather than only the spinner that changed.
			ImageView.get().repaint();
			AnimationPanel.get().getAnimationView().updateView();
		}
	}

	/**
	 * This is the frame the spinners edit. When it is null, spinnerStateChanged ignores every
	 * event and clear has reset the views.
	 */
	private SpriteAnimationFrame currentFrame = null;

	public SpriteAnimationFrame getCurrentFrame()
	{
		return currentFrame;
	}

	/**
	 * Reset all the values to 0
	 */
	public void clear()
	{
		// If a frame is still selected when clear runs, each of these setValue calls fires the
		// listener and writes the zero into that frame. From setCurrentFrame(null) the frame is
		// already null, so nothing is written.
		xSpinner.setValue(0);
		ySpinner.setValue(0);
		widthSpinner.setValue(0);
		heightSpinner.setValue(0);
		// 0f keeps a Float in the duration model. An Integer 0 would break the Float cast in
		// spinnerStateChanged.
		durationSpinner.setValue(0f);
		originXSpinner.setValue(0);
		originYSpinner.setValue(0);

		// ImageView is zeroed directly because the spinner listeners skip it when no frame is
		// selected.
		ImageView.get().setFrameX(0);
		ImageView.get().setFrameY(0);
		ImageView.get().setFrameWidth(0);
		ImageView.get().setFrameHeight(0);
		ImageView.get().repaint();

		// The demo view rereads the spinners just zeroed above.
		SpriteTool.get().getAnimationView().updateView();
	}

	public void setCurrentFrame(SpriteAnimationFrame currentFrame)
	{
		// Passing null deselects the frame and zeroes both the spinners and ImageView.
		if (currentFrame == null)
		{
			this.currentFrame = null;
			clear();
		}
		else if (currentFrame != this.currentFrame)
		{
			// The frame is assigned before the spinners are loaded, so each changed spinner's
			// listener writes its value back into this same frame. A stored negative such as an
			// imageX of -5 is therefore clamped to 0 in the frame itself.
			this.currentFrame = currentFrame;

			// The spinner model keeps the duration as whatever boxed type getDuration yields. The
			// Float cast in the listener depends on that being a Float.
			durationSpinner.setValue(currentFrame.getDuration());

			SpriteAnimationFrameToolData toolData = currentFrame.getToolData();
			xSpinner.setValue(toolData.getImageX());
			ySpinner.setValue(toolData.getImageY());
			widthSpinner.setValue(toolData.getWidth());
			heightSpinner.setValue(toolData.getHeight());
			originXSpinner.setValue(toolData.getOriginX());
			originYSpinner.setValue(toolData.getOriginY());

			// These are set explicitly because spinner listeners fire only for values that
			// actually changed. A field equal to the previous frame's value would otherwise leave
			// ImageView stale.
			ImageView.get().setFrameX(toolData.getImageX());
			ImageView.get().setFrameY(toolData.getImageY());
			ImageView.get().setFrameWidth(toolData.getWidth());
			ImageView.get().setFrameHeight(toolData.getHeight());
			ImageView.get().repaint();

			// This must follow the spinner updates, since updateView reads the frame values back
			// through this panel's getters.
			SpriteTool.get().getAnimationView().updateView();
		}
	}

	// Variables declaration - do not modify
	private JLabel dimLabel;
	private JLabel durationLabel;
	/**
	 * This spinner holds the frame duration in seconds as a Float.
	 */
	private JSpinner durationSpinner;
	private JLabel heightLabel;
	private JSpinner heightSpinner;
	private JLabel originLabel;
	private JLabel originXLabel;
	/**
	 * The two origin spinners feed only the frame's tool data and AnimationView, never ImageView.
	 */
	private JSpinner originXSpinner;
	private JLabel originYLable;
	private JSpinner originYSpinner;
	private JLabel posLabel;
	private JLabel secondsLabel;
	private JLabel widthLabel;
	private JSpinner widthSpinner;
	private JLabel xLabel;
	/**
	 * The x, y, width and height spinners mirror the rectangle that ImageView draws.
	 */
	private JSpinner xSpinner;
	private JLabel yLable;
	private JSpinner ySpinner;
	// End of variables declaration
}
