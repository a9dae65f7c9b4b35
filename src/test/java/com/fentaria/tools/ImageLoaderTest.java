/*
 * These tests check ImageLoader. `getImageData` turns a BufferedImage into a byte buffer of rows,
 * three bytes per pixel (R, G, B) for an opaque image and four (R, G, B, A) when the image has
 * alpha. Each row is padded to a multiple of four bytes, and rows can be ordered bottom first.
 * `loadImage` reads a file named by a CosmicResource relative to the app folder and returns null
 * when the file is missing or cannot be decoded.
 */
package com.fentaria.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageLoaderTest {

	/** 3x2 image: top row red, green, blue; bottom row white, black, grey. */
	private static BufferedImage image(int type, int alpha) {
		BufferedImage image = new BufferedImage(3, 2, type);
		int[] rgb = {0xff0000, 0x00ff00, 0x0000ff, 0xffffff, 0x000000, 0x808080};
		for (int i = 0; i < rgb.length; i++) {
			// The alpha goes in the top byte, and a TYPE_INT_RGB image drops it.
			image.setRGB(i % 3, i / 3, (alpha << 24) | rgb[i]);
		}
		return image;
	}

	private static int[] bytes(ByteBuffer data) {
		int[] result = new int[data.remaining()];
		for (int i = 0; i < result.length; i++) {
			// Absolute reads from `position()` leave the buffer's position unchanged.
			result[i] = data.get(data.position() + i) & 0xff;
		}
		return result;
	}

	@Test
	public void opaqueImageGivesRgbRowsPaddedToFourBytes() {
		ByteBuffer data = ImageLoader.getImageData(image(BufferedImage.TYPE_INT_RGB, 0xff), false);
		// 3 pixels * 3 bytes = 9, padded to 12 per row
		assertEquals(24, data.remaining());
		int[] b = bytes(data);
		// The first three bytes are the red pixel, byte 8 is the blue pixel's B, byte 12 starts
		// the white bottom row after padding, and byte 18 is the grey pixel, 12 + 6.
		assertEquals(255, b[0]);
		assertEquals(0, b[1]);
		assertEquals(255, b[8]);
		assertEquals(255, b[12]);
		assertEquals(128, b[18]);

		// flipped: the bottom row comes first
		b = bytes(ImageLoader.getImageData(image(BufferedImage.TYPE_INT_RGB, 0xff), true));
		assertEquals(255, b[0]);
		assertEquals(255, b[2]);
		// The bottom row comes first, so grey sits at byte 6 and red starts the second row at byte
		// 12.
		assertEquals(128, b[6]);
		assertEquals(255, b[12]);
		assertEquals(0, b[13]);
	}

	@Test
	public void imageWithAlphaGivesRgbaWithAlphaLast() {
		int[] b = bytes(ImageLoader.getImageData(image(BufferedImage.TYPE_INT_ARGB, 0x40), false));
		// Three pixels of four bytes make 12 per row, already a multiple of 4, so no padding is
		// added.
		assertEquals(24, b.length);
		assertEquals(255, b[0]);
		assertEquals(0, b[1]);
		assertEquals(0x40, b[3]);
		assertEquals(255, b[5]);
		// Byte 5 is the green pixel's G, byte 10 the blue pixel's B, and byte 23 the last pixel's
		// alpha.
		assertEquals(255, b[10]);
		assertEquals(0x40, b[23]);
	}

	@Test
	public void loadImageReadsFileAndGivesNullWhenMissingOrUndecodable() throws Exception {
		File folder = Files.createTempDirectory("imageloader").toFile();
		String previous = CosmicResource.getAppFolder();
		// Resources resolve against the app folder, so it points at the temporary folder and is
		// put back in `finally` for later tests.
		CosmicResource.setAppFolder(folder.getPath());
		try {
			ImageIO.write(image(BufferedImage.TYPE_INT_RGB, 0xff), "png", new File(folder, "a.png"));
			// These three bytes are not a valid PNG, which exercises the decode failure.
			Files.write(new File(folder, "b.png").toPath(), new byte[] {1, 2, 3});

			BufferedImage read = ImageLoader.loadImage(new CosmicResource("a.png"));
			assertEquals(3, read.getWidth());
			assertEquals(0x0000ff, read.getRGB(2, 0) & 0xffffff);
			assertNull(ImageLoader.loadImage(new CosmicResource("missing.png")));
			assertNull(ImageLoader.loadImage(new CosmicResource("b.png")));
		} finally {
			CosmicResource.setAppFolder(previous);
		}
	}
}
