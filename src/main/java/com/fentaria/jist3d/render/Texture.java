/*
 * Describes one texture: its GL target, the image file split into directory and name, and load
 * settings with GL defaults, all reachable through getters and setters. The pixels and the GL
 * object id live in its DataBuffer. GeoUtils builds textures through the path constructor, and the
 * settings keep their defaults until a setter changes them.
 */
package com.fentaria.jist3d.render;

import com.fentaria.jist3d.util.DataBuffer;

/**
 * An OpenGL texture: the image file it comes from, its load settings (the fields of the texture
 * side-car file) and, in dataBuffer, its pixels and GL texture id.
 */
public final class Texture {

	/** GL texture target, e.g. 3553 (GL_TEXTURE_2D) */
	public int target;
	/** Image pixels and the GL texture id */
	public final DataBuffer dataBuffer = new DataBuffer();
	/**
	 * hasAlpha and mipmapped are public fields as well as bean properties; both routes change the
	 * same value.
	 */
	public boolean hasAlpha = false;
	public boolean mipmapped = true;

	/** Image file name, without its directory */
	private String fileName = "";
	/** Directory of the image file; "" for none */
	private String imagePath = "";
	/**
	 * Both stay 0 until setWidth and setHeight are called.
	 */
	private int width;
	private int height;
	private boolean wrap = true;
	private boolean flippedOnY = false;
	private int srcPixelFormat = 6408;	// GL_RGBA
	private int dstPixelFormat = 6408;	// GL_RGBA
	private int minFilter = 9987;		// GL_LINEAR_MIPMAP_LINEAR
	private int magFilter = 9729;		// GL_LINEAR

	/**
	 * Leaves the file name and image path empty.
	 */
	public Texture(int target) {
		this.target = target;
	}

	/**
	 * @param target GL texture target
	 * @param filePath image file path; its directory becomes the image path and the rest the
	 * file name, e.g. "textures/smoke.png" gives "textures" and "smoke.png"
	 * @param flippedOnY whether the image rows are flipped when loaded
	 */
	public Texture(int target, String filePath, boolean flippedOnY) {
		this.target = target;
		this.flippedOnY = flippedOnY;
		// Takes whichever separator comes last, so both / and \ paths split; with no separator,
		// slash is -1.
		int slash = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
		// With slash -1 this is the whole path, e.g. "smoke.png" gives name "smoke.png" and path
		// "". A path ending in a separator gives an empty name.
		fileName = filePath.substring(slash + 1);
		imagePath = slash < 0 ? "" : filePath.substring(0, slash);
	}

	public DataBuffer getDataBuffer() { return dataBuffer; }

	public int getTarget() { return target; }

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }

	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }

	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }

	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }

	public boolean isWrap() { return wrap; }
	public void setWrap(boolean wrap) { this.wrap = wrap; }

	public boolean isMipmapped() { return mipmapped; }
	public void setMipmapped(boolean mipmapped) { this.mipmapped = mipmapped; }

	public boolean isHasAlpha() { return hasAlpha; }
	public void setHasAlpha(boolean hasAlpha) { this.hasAlpha = hasAlpha; }

	public boolean isFlippedOnY() { return flippedOnY; }
	public void setFlippedOnY(boolean flippedOnY) { this.flippedOnY = flippedOnY; }

	public int getSrcPixelFormat() { return srcPixelFormat; }
	public void setSrcPixelFormat(int srcPixelFormat) { this.srcPixelFormat = srcPixelFormat; }

	public int getDstPixelFormat() { return dstPixelFormat; }
	public void setDstPixelFormat(int dstPixelFormat) { this.dstPixelFormat = dstPixelFormat; }

	public int getMinFilter() { return minFilter; }
	public void setMinFilter(int minFilter) { this.minFilter = minFilter; }

	public int getMagFilter() { return magFilter; }
	public void setMagFilter(int magFilter) { this.magFilter = magFilter; }
}
