/*
 * Paints the sheet at the panel's top left and a red rectangle given by the four frame setters
 * over it. setImage sizes the panel exactly to the image.
 */
package com.fentaria.tools.sprite2d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * The view of the sprite sheet at 1:1 scale with the rectangle of the selected frame drawn over
 * it. Mouse coordinates on this view are image pixel coordinates.
 */
public class ImageView extends JPanel
{
	/**
	 * The view is reached through the SpriteTool instance, not a field of its own.
	 */
	public static ImageView get()
	{
		return SpriteTool.get().getImageView();
	}

	private Image image = null;

	private int frameX = 0;
	private int frameY = 0;
	private int frameWidth = 0;
	private int frameHeight = 0;

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if (image != null)
		{
			g.drawImage(image, 0, 0, this);
		}
		g.setColor(Color.RED);
		// The rectangle is drawn even without an image, and drawRect covers width + 1 by height +
		// 1 pixels, so zero sizes still mark one pixel. The setters do not repaint, so callers
		// must call repaint to see the rectangle move.
		g.drawRect(frameX, frameY, frameWidth, frameHeight);
	}

	/**
	 * Shows the image and sizes the view to it, so the scroll pane scrolls over the whole sheet.
	 */
	public void setImage(Image image)
	{
		this.image = image;
		// The image must not be null. With a null observer, getWidth and getHeight return -1 while
		// the size is not yet known.
		Dimension size = new Dimension(image.getWidth(null), image.getHeight(null));
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		revalidate();
		repaint();
	}

	public Image getImage()
	{
		return image;
	}

	public void setFrameX(int frameX)
	{
		this.frameX = frameX;
	}

	public void setFrameY(int frameY)
	{
		this.frameY = frameY;
	}

	public void setFrameWidth(int frameWidth)
	{
		this.frameWidth = frameWidth;
	}

	public void setFrameHeight(int frameHeight)
	{
		this.frameHeight = frameHeight;
	}
}
