/*
 * loadImage decodes a resource's stream with ImageIO and returns null on any failure. getImageData
 * then repacks a decoded image into a byte buffer ready for a GL upload, choosing RGB or RGBA from
 * the image's colour model.
 */
package com.fentaria.tools;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Reads images from resources and turns them into texture data for TextureLoader.
 */
public final class ImageLoader {

    /**
     * Reads the image behind the resource.
     * @return the image, or null if the resource is missing or cannot be decoded
     */
    public static BufferedImage loadImage(CosmicResource resource) {
        InputStream stream = resource.getStream();
        if (stream == null) {
            return null;
        }
        // try-with-resources closes the stream whether decoding succeeds or throws; ImageIO.read
        // itself returns null when no reader recognises the data.
        try (InputStream in = stream) {
            return ImageIO.read(in);
        } catch (IOException ex) {
            Logger.getLogger(ImageLoader.class.getName()).log(Level.SEVERE, "Failed reading image: {0}", resource);
            return null;
        }
    }

    /**
     * The pixels as bytes for glTexImage2D: RGBA when the image's colour model has alpha,
     * otherwise RGB (the formats TextureLoader picks), each row padded to GL's default unpack
     * alignment of 4 bytes. Rows run from the image's top, or from its bottom when flippedOnY.
     * @return a direct buffer at position 0
     */
    public static ByteBuffer getImageData(BufferedImage image, boolean flippedOnY) {
        int width = image.getWidth();
        int height = image.getHeight();
        boolean alpha = image.getColorModel().hasAlpha();
        // Each row is rounded up to a multiple of 4 bytes. A 5 pixel RGB row needs 15 bytes, and
        // (15 + 3) & ~3 gives 16; a 5 pixel RGBA row is already 20.
        int rowBytes = (width * (alpha ? 4 : 3) + 3) & ~3;
        ByteBuffer data = ByteBuffer.allocateDirect(rowBytes * height).order(ByteOrder.nativeOrder());
        int[] argb = new int[width];
        for (int y = 0; y < height; y++) {
            // getRGB returns one row as ARGB ints in the default sRGB model, whatever the image's
            // own storage.
            image.getRGB(0, flippedOnY ? height - 1 - y : y, width, 1, argb, 0, width);
            // Jumping to the row start skips the padding bytes, which stay zero because
            // allocateDirect zero-fills the buffer.
            data.position(y * rowBytes);
            for (int x = 0; x < width; x++) {
                int p = argb[x];
                // Red, green and blue are bits 23-16, 15-8 and 7-0; each cast keeps only the low 8
                // bits.
                data.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p);
                if (alpha) {
                    // The unsigned shift brings alpha, bits 31-24, down into the low byte.
                    data.put((byte) (p >>> 24));
                }
            }
        }
        // Rewind sets the position back to 0, and the limit stays at the capacity, so the whole
        // buffer is read.
        data.rewind();
        return data;
    }
}
