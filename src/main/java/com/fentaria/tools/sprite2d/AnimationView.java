package com.fentaria.tools.sprite2d;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * The panel for demonstrating the animation the user is working on.
 * 
 */
public class AnimationView extends JPanel
{
	/** Setup the panel */
	public AnimationView()
	{
		initComponents();
	}

	private int frameX = 0;
	private int frameY = 0;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private int frameOriginX = 0;
	private int frameOriginY = 0;

	private Image image = null;

	/**
	 * The frame origin is drawn at this fixed point, the middle of the 256x256 preferred size,
	 * whatever the panel's actual size.
	 */
	private int centerX = 128;
	private int centerY = 128;

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);

		if (readyToPaint())
		{
			// For example, origin (16, 32) places the frame's top left at (112, 96).
			int posX = centerX - frameOriginX;
			int posY = centerY - frameOriginY;

			// This copies the source rectangle at 1:1 scale; a zero width or height draws nothing.
			g.drawImage(image, posX, posY, posX + frameWidth, posY + frameHeight, frameX, frameY, frameX + frameWidth, frameY + frameHeight,
					null);
		}
	}

	/**
	 * Can we paint the frame?
	 * 
	 * @return
	 */
	private boolean readyToPaint()
	{
		return image != null;
	}

	/**
	 * Repaint the demo using the values from the animation frame panel and the current image.
	 */
	public void updateView()
	{
		// All values come from the AnimationFramePanel spinners, so call this after they change.
		image = ImageView.get().getImage();

		frameX = AnimationFramePanel.get().getFrameX();
		frameY = AnimationFramePanel.get().getFrameY();

		frameWidth = AnimationFramePanel.get().getFrameWidth();
		frameHeight = AnimationFramePanel.get().getFrameHeight();

		frameOriginX = AnimationFramePanel.get().getFrameOriginX();
		frameOriginY = AnimationFramePanel.get().getFrameOriginY();

		repaint();
	}

	/** Setup the swing layout. */
	private void initComponents()
	{
		setMaximumSize(null);
		setMinimumSize(new Dimension(256, 256));
		setPreferredSize(new Dimension(256, 256));

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
	}
}
