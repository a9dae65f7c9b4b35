/*
 * Builds a textured quad whose width follows a progress value from 0 to 1, with optional texture
 * scrolling and an optional per-vertex colour. The constructor keeps its own vertex and
 * texture-coordinate arrays; setProgress and the pre-draw delegate edit those arrays and copy them
 * back into the geometry buffers, so arrays and buffers must stay in step. The bar grows from its
 * left edge by default, or from its right edge when progressFromRightToLeft is set.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ProgressBar
{
	/**
	 * Full width in local units when progress is 1.
	 */
	float maxWidth;//x
	/**
	 * How many times the texture repeats across the full width; it is the u coordinate of the
	 * right edge.
	 */
	float textureWrap;
	ShapeNode texturedQuad;
	String texturePath;
	/**
	 * Copy of the texture-coordinate buffer, two floats per vertex; edits reach the geometry only
	 * once put back into the buffer.
	 */
	float[] texCoords;
	/**
	 * Copy of the vertex buffer: four vertices of x, y, z in the order top-left, top-right,
	 * bottom-left, bottom-right.
	 */
	float[] verts;

	boolean scrollUV = true;
	boolean scrollUVRight = true;
	boolean progressFromRightToLeft = false;
	float scrollUVSpeed = 0.04f;
	float progress = 1.0f;

	/**
	 * -1 marks that no colour was given; the constructor then creates no colour buffer.
	 */
	float red = -1.0f;
	float green = -1.0f;
	float blue = -1.0f;
	float alpha = 1.0f;

	/**
	 * ProgressBar is UV scrolling /w a color overlay options
	 * 
	 * @param imagePath
	 * @param maxWidth
	 * @param heightUnits
	 * @param textureWrap
	 */
	public ProgressBar(String imagePath, float maxWidth, float heightUnits, float textureWrap)
	{
		// Passes -1 for red, which the other constructor reads as no colour overlay.
		this(imagePath, maxWidth, heightUnits, textureWrap, -1.0f, -1.0f, -1.0f, -1.0f);
	}

	public ProgressBar(String imagePath, float maxWidth, float heightUnits, float textureWrap, float r, float g, float b, float a)
	{
		this.maxWidth = maxWidth;
		this.textureWrap = textureWrap;

		Shape quadShape = new Shape("Progressbar Quad");
		Util.setIdentity(quadShape.matrix);

		float halfHeight = heightUnits * 0.5f;
		// The quad runs from x 0 to maxWidth and is centred vertically on y 0.
		verts = new float[]
		{
			0, halfHeight, 0,
			maxWidth, halfHeight, 0,
			0, -halfHeight, 0,
			maxWidth, -halfHeight, 0
		};

		texCoords = new float[]
		{
			0, 1,
			textureWrap, 1,
			0, 0,
			textureWrap, 0
		};


		quadShape.getGeometry().vertexBuffer.allocateBuffer(verts, false);
		short[] indices = new short[]
		{
			1, 0, 2, 2, 3, 1
		};

		//size it to a quad only
		quadShape.getGeometry().indicesBuffer.allocateBuffer(indices);
		quadShape.getGeometry().textureCoordArray = new DataBuffer[1];
		quadShape.getGeometry().textureCoordArray[0] = new DataBuffer();
		quadShape.getGeometry().textureCoordArray[0].allocateBuffer(texCoords, false);

		/**  COLOR HACK INITIALIZATION */
		if (r != -1)
		{
			red = r;
			green = g;
			blue = b;
			alpha = a;

			// Four floats (RGBA) per vertex: verts has 12 floats, 12 + 12/3 = 16, and the loop
			// steps by 4, writing four colours.
			FloatBuffer colors = ByteBuffer.allocateDirect((verts.length + (verts.length / 3)) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();;
			for (int i = 0; i < (verts.length + (verts.length / 3)); i += 4)
			{
				colors.put(r);
				colors.put(g);
				colors.put(b);
				colors.put(a);
			}

			quadShape.getGeometry().colorBuffer.setBuffer(colors);
		}
		/**  END COLOR HACK INITIALIZATION */

		// 3553 = GL_TEXTURE_2D
		texturePath = TextureLoader.writeTexture(new Texture(3553, imagePath, false));
		Texture texture = TextureManager.getTexture(texturePath);

		quadShape.appearance.initSimpleSingleTexture(texture);

		texturedQuad = new ShapeNode(imagePath, quadShape);
		texturedQuad.getShapeBounds().setRadius(maxWidth);

		texturedQuad.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate()
			{
				@Override
				public void preDraw(RenderSet renderSet)
				{
					// Before each draw every u coordinate shifts by scrollUVSpeed, subtracted when
					// scrolling right and added otherwise, then the array is copied back so the
					// texture slides.
					if (scrollUV)
					{
						if (scrollUVRight)
						{
							for (int i = 0; i < texCoords.length; i += 2)
								texCoords[i] -= scrollUVSpeed;
						}
						else
						{
							for (int i = 0; i < texCoords.length; i += 2)
								texCoords[i] += scrollUVSpeed;
						}

						// Rewinding puts the write position at the start so the put overwrites the
						// existing eight floats.
						texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer().rewind();
						((FloatBuffer) texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer()).put(texCoords);
					}
				}
			});
	}

	/** Adds a 'frame' to the progress bar */
	public void addQuad(String imagePath)
	{
		ShapeNode barFrame = GeoUtils.makeTexturedQuadShapeNode("ProgresbarFrame", imagePath);
		// As a child of the bar the frame follows the bar's transform; it is moved right by 0.25,
		// scaled to half size and offset 0.001 along -z.
		barFrame.getTransform().getLocalMatrix().setTranslation(0.25f, 0, -0.001f);
		barFrame.getTransform().getLocalMatrix().setScale(0.5f, 0.5f, 1);
		barFrame.getShape().getAppearance().hasAlpha = true;
		texturedQuad.addChild(barFrame);
	}

	public void refreshTexture()
	{
		// Looks the texture up again by the path stored in the constructor and puts it into stage
		// 0.
		texturedQuad.shape.appearance.textureStageState[0].texture = TextureManager.getTexture(texturePath);
	}

	public void setColor(float red, float green, float blue, float alpha)
	{
		// Only a changed channel triggers a rewrite of the buffer.
		if (this.red != red || this.green != green || this.blue != blue || this.alpha != alpha)
		{
			this.red = red;
			this.green = green;
			this.blue = blue;
			this.alpha = alpha;

			texturedQuad.getShape().getGeometry().colorBuffer.getBuffer().rewind();

			for (int i = 0; i < (verts.length + (verts.length / 3)); i += 4)
			{
				((FloatBuffer) texturedQuad.getShape().getGeometry().colorBuffer.getBuffer()).put(red);
				((FloatBuffer) texturedQuad.getShape().getGeometry().colorBuffer.getBuffer()).put(green);
				((FloatBuffer) texturedQuad.getShape().getGeometry().colorBuffer.getBuffer()).put(blue);
				((FloatBuffer) texturedQuad.getShape().getGeometry().colorBuffer.getBuffer()).put(alpha);
			}
		}
	}

	/** Pass in a value between 0 and 1 to set the progress */
	public void setProgress(float progress)
	{
		// Clamped to 0..1 first; an unchanged value then skips all buffer writes.
		if (progress > 1)
			progress = 1;
		else if (progress < 0)
			progress = 0;

		if (this.progress != progress)
		{
			if (progressFromRightToLeft)
			{
				this.progress = progress;

				// Right to left: the right edge stays fixed and the left edge moves. Example:
				// maxWidth 2, textureWrap 4, progress 0.25 puts the left x at 1.5 and the left u
				// at the right u minus 1, so the texture keeps its density instead of squashing.
				verts[0] = maxWidth - (progress * maxWidth);
				verts[6] = maxWidth - (progress * maxWidth);
				texturedQuad.getShape().getGeometry().vertexBuffer.getBuffer().rewind();
				((FloatBuffer) texturedQuad.getShape().getGeometry().vertexBuffer.getBuffer()).put(verts);

				texCoords[0] = texCoords[2] - (progress * textureWrap);
				texCoords[4] = texCoords[6] - (progress * textureWrap);
				texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer().rewind();
				((FloatBuffer) texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer()).put(texCoords);
			}
			else
			{
				this.progress = progress;

				// Left to right: the left edge stays at 0 and the right edge moves to progress *
				// maxWidth; with the same numbers the right x is 0.5 and the right u is the left u
				// plus 1.
				verts[3] = progress * maxWidth;
				verts[9] = progress * maxWidth;
				texturedQuad.getShape().getGeometry().vertexBuffer.getBuffer().rewind();
				((FloatBuffer) texturedQuad.getShape().getGeometry().vertexBuffer.getBuffer()).put(verts);

				texCoords[2] = texCoords[0] + (progress * textureWrap);
				texCoords[6] = texCoords[4] + (progress * textureWrap);
				texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer().rewind();
				((FloatBuffer) texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer()).put(texCoords);
			}
		}
	}

	public void setScrollUV(boolean scrollUV)
	{
		this.scrollUV = scrollUV;
	}

	public void setScrollUVRight(boolean scrollUVRight)
	{
		this.scrollUVRight = scrollUVRight;
	}

	public void setScrollUVSpeed(float scrollUVSpeed)
	{
		this.scrollUVSpeed = scrollUVSpeed;
	}

	public float getProgress()
	{
		return progress;
	}

	public boolean isScrollUV()
	{
		return scrollUV;
	}

	public boolean isScrollUVRight()
	{
		return scrollUVRight;
	}

	public float getScrollUVSpeed()
	{
		return scrollUVSpeed;
	}

	public ShapeNode getTexturedQuad()
	{
		return texturedQuad;
	}

	public boolean isProgressFromRightToLeft()
	{
		return progressFromRightToLeft;
	}

	public void setProgressFromRightToLeft(boolean progressFromRightToLeft)
	{
		// Read on the next setProgress that changes the value; the current geometry is not
		// rebuilt.
		this.progressFromRightToLeft = progressFromRightToLeft;
	}
}
