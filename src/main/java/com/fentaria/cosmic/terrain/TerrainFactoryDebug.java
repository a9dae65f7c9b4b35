package com.fentaria.cosmic.terrain;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.tools.CosmicResource;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Debug helpers that turn terrain byte data into images and textures.
 *
 */
public final class TerrainFactoryDebug {

	/** The Constant path. */
	static final String path = "logs-debug/images/";

	/**
	 * Make buffered image.
	 *
	 * @param image the image
	 * @param filename the filename
	 *
	 * @return the buffered image
	 */
	public static BufferedImage makeBufferedImage(ByteImage image, String filename) {
		return makeBufferedImage(image.data, image.width, image.height, filename);
	}

	/**
	 * Make buffered image.
	 *
	 * @param pixels the pixels
	 * @param w the w
	 * @param h the h
	 * @param filename the filename
	 *
	 * @return the buffered image
	 */
	public static BufferedImage makeBufferedImage(byte[] pixels, int w, int h, String filename) {

		BufferedImage image;
		// pixels must hold at least w * h * 3 bytes in B, G, R order; offsets {2, 1, 0} place red
		// at byte 2. The pixel at (x, y) starts at (y * w + x) * 3. DataBufferByte wraps the array
		// without copying, so later writes to it show in the image.
		DataBuffer db = new DataBufferByte(pixels, w * h * 3);

		WritableRaster raster = WritableRaster.createInterleavedRaster(db, w, h, w * 3, 3, new int[] { 2, 1, 0 }, null);
		ColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		image = new BufferedImage(colorModel, raster, false, null);

		return image;
	}

	/**
	 * Write byte image.
	 *
	 * @param filename the filename
	 * @param dstData2 the dst data2
	 * @param rowLength the row length
	 * @param colLength the col length
	 */
	public void writeByteImage(String filename, byte dstData2[], int rowLength, int colLength) {

		BufferedImage image = makeBufferedImage(dstData2, rowLength, colLength);
		writeBufferedImage(image, filename);
	}

	/**
	 * Write buffered image.
	 *
	 * @param image the image
	 * @param filename the filename
	 */
	public void writeBufferedImage(BufferedImage image, String filename) {

		// Files go under the app folder in logs-debug/images/, and missing parent folders are
		// created. A write failure is logged at SEVERE and not thrown.
		File file = new File(CosmicResource.getAppFolder() + path + filename);
		file.getParentFile().mkdirs();

		try {
			ImageIO.write(image, "png", file);
		} catch (Exception ex) {
			Logger.getLogger(path + filename).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Make buffered image.
	 * 
	 * @param dstData2 the dst data2
	 * @param rowLength the row length
	 * @param colLength the col length
	 *
	 * @return the buffered image
	 */
	public BufferedImage makeBufferedImage(byte dstData2[], int rowLength, int colLength) {

		BufferedImage image;

		int colOrder[] = { 2, 1, 0 };

		Dimension imageSize = new Dimension(rowLength, colLength);
		// Same BGR layout, but the buffer size is taken from the array length, which must be at
		// least 3 * rowLength * colLength.
		DataBufferByte dataBuffer = new DataBufferByte(dstData2, dstData2.length);
		PixelInterleavedSampleModel sampleModel =
			new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, rowLength, colLength, 3, 3 * rowLength, colOrder);

		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		ColorModel colourModel = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		WritableRaster raster = Raster.createWritableRaster(sampleModel, dataBuffer, new Point(0, 0));
		image = new BufferedImage(colourModel, raster, false, null);

		return image;
	}

	/**
	 * Write height field image.
	 *
	 * @param filename the filename
	 * @param heightField the height field
	 */
	public void writeHeightFieldImage(String filename, HeightField heightField) {
		// toByteArray must yield 3 bytes per sample for this layout.
		writeByteImage(filename, heightField.toByteArray(), heightField.width, heightField.height);
	}

	/**
	 * Make byte image1.
	 *
	 * @param widthI the width i
	 * @param heightI the height i
	 */
	ByteImage makeByteImage1(int widthI, int heightI) {
		// temporary image used to extract just the data
		BufferedImage imageOut = new BufferedImage(widthI, heightI, BufferedImage.TYPE_3BYTE_BGR);

		// hint for the fastest acceleration path
		imageOut.setAccelerationPriority(1.0f);

		// wrap the raw image data in a ByteImage
		ByteImage bImage = new ByteImage(((DataBufferByte) imageOut.getRaster().getDataBuffer()).getData(), widthI, heightI);
		// bImage shares the BufferedImage's backing array: width * height * 3 bytes in BGR order.
		return bImage;
	}

	/**
	 * Gets the texture.
	 *
	 * @param terrain the terrain
	 * @param imageBytes the image bytes
	 * @param texturePath the texture path
	 *
	 * @return the texture
	 */
	static Texture getTexture(Terrain terrain, ByteImage imageBytes, String texturePath) {

		{
			// The image wraps imageBytes.data, so pixel changes made later through the ByteImage
			// appear in it.
			BufferedImage image = makeBufferedImage(imageBytes.data, imageBytes.width, imageBytes.height, "islandTexture.png");

			// The terrain keeps this BufferedImage as its texture object.
			terrain.setTexture(image);

			Texture texture = TextureManager.getTexture(texturePath, image);

			return texture;
		}
	}
}
