package com.fentaria.cosmic.terrain;

/**
 * An image stored as a byte buffer.
 */
public final class ByteImage {

    public byte[] data = null;
    public int width = 0;
    public int height = 0;

    /**
     * Construct from byte array.
     *
     * @param data_   Array of bytes -- buffer.
     * @param width_  Number of pixels wide.
     * @param height_ Number of pixels high.
     */
    public ByteImage(byte[] data_, int width_, int height_) {
        data = data_;
        width = width_;
        height = height_;
    }

    /**
     * Construct to given size.
     *
     * @param width_  Number of pixels wide.
     * @param height_ Number of pixels high.
     */
    public ByteImage(int width_, int height_) {
        width = width_;
        height = height_;
        // One byte per pixel; the RGB accessors index 3 bytes per pixel and need the
        // three-argument constructor.
        data = new byte[width * height];
    }

    /**
     * Construct to given size.
     *
     * @param width_            Number of pixels wide.
     * @param height_           Number of pixels high.
     * @param bytesPerPixel_ Number of bytes per pixel.
     */
    public ByteImage(int width_, int height_, int bytesPerPixel_) {
        width = width_;
        height = height_;
        data = new byte[width * height * bytesPerPixel_];
    }

    public int[] toIntArray() {
        int[] data_ints = new int[data.length / 3];
        int ainb = 0;
        for (int i = 0; i < data.length / 3; i++) {
            // Byte 0 goes to the low 8 bits and byte 2 to bits 16 to 23, with alpha forced to 255.
            // Bytes 10, 20, 30 give 0xFF1E140A. Trailing bytes past a multiple of 3 are ignored.
            data_ints[i] = (255 << 24) | (((data[ainb + 2]) & 0xFF) << 16) | (((data[ainb + 1]) & 0xFF) << 8) | (((data[ainb]) & 0xFF) << 0);
            ainb += 3;
        }
        return data_ints;
    }

    public int[] toIntArray565() {
        int[] data_ints = new int[data.length / 3];
        int ainb = 0;
        for (int i = 0; i < data.length / 3; i++) {
            data_ints[i] = (255 << 24) | (((data[ainb + 2]) & 0xFF) << 16) | (((data[ainb + 1]) & 0xFF) << 8) | (((data[ainb]) & 0xFF) << 0);
            ainb += 3;
        }
        return data_ints;
    }

    /**
     * Utility Debug method.
     */
    public void dumpSystemOut() {
        for (int i = 0; i < data.length; i++) {

            // A new line starts each row; bytes of -1 print as blank cells.
            if (i % width == 0) {
                System.out.println("");
            }
            if (data[i] == -1) {
                System.out.print("   ");
            } else {
                System.out.print(String.format("%2d ", data[i]));
            }
        }
    }

    /**
     * Set the pixel to the given values.
     *
     * @param i      X
     * @param j      Y
     * @param valueR The R value.
     * @param valueG The G value.
     * @param valueB The B value.
     */
    public void setPixel(int i, int j, byte valueR, byte valueG, byte valueB) {
        // Three bytes per pixel, row-major: pixel (2, 1) in a 10-wide image starts at byte 36.
        // Only upper bounds are tested.
        int ainb = i * 3 + j * 3 * width;
        if (i < width && ainb < data.length) {
            data[ainb++] = valueR;
            data[ainb++] = valueG;
            data[ainb] = valueB;
        }
    }

    public byte getRed(int i, int j) {
        int ainb = i * 3 + j * 3 * width;
        // Off-image or past-buffer reads return 0, which the blur, shift and shading code rely on
        // at the edges.
        if (i >= 0 && i < width && j >= 0 && j < height && ainb < data.length) {
            return data[ainb];
        }
        return 0;
    }

    public byte getGreen(int i, int j) {
        int ainb = i * 3 + j * 3 * width + 1;
        if (i >= 0 && i < width && j >= 0 && j < height && ainb < data.length) {
            return data[ainb];
        }
        return 0;
    }

    public byte getBlue(int i, int j) {
        int ainb = i * 3 + j * 3 * width + 2;
        if (i >= 0 && i < width && j >= 0 && j < height && ainb < data.length) {
            return data[ainb];
        }
        return 0;
    }

    /**
     * Set the pixel to the given value.
     *
     * @param i X
     * @param j Y
     * @param v The value.
     */
    public void set(int i, int j, byte v) {
        if (i < width) {
            // One byte per pixel, unlike the RGB accessors, so this indexing matches the
            // two-argument constructor.
            int ainb = i + j * width;
            if (ainb < data.length) {
                data[ainb] = v;
            }
        }
    }

    /**
     * Get a pixel in this image.
     *
     * @param i X
     * @param j Y
     *
     * @return The result.
     */
    public byte get(int i, int j) {
        int ainb = i + j * width;
        if (i >= 0 && i < width && j >= 0 && j < height && ainb < data.length) {
            return data[ainb];
        }
        // Off-image reads return 120 rather than 0.
        return 120;
    }

    /**
     * Utility debug method.
     *
     * @return The maximum red value.
     */
    public int getMaxRed() {
        int max = 0;
        // Skips a 3-pixel border at the top and left and a 6-pixel border at the bottom and right.
        for (int j = 3; j < height - 6; j++) {
            for (int i = 3; i < width - 6; i++) {
                int rr = (0xff & getRed(i, j));
                if (rr > max) {
                    max = rr;
                }
            }
        }
        return max;
    }

    /**
     * Normalize this in place.
     */
    public void normalize() {
        float maxRed = getMaxRed();
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                float r = (0xff & getRed(i, j));

                // Stretches red so the interior maximum maps to 255 and writes it to all three
                // channels; with a maximum of 128, a red of 64 becomes 127. Border pixels above
                // the maximum clamp to 255.
                r = r / maxRed * 255;
                if (r > 255) {
                    r = 255;
                }
                byte byteResult = (byte) r;
                setPixel(i, j, byteResult, byteResult, byteResult);
            }
        }
    }

    /**
     * Smooth this in place.
     */
    public ByteImage blurRed() {
        // Neighbours are read from this copy, so every output pixel uses unblurred input.
        ByteImage bytesNew = new ByteImage(data.clone(), width, height);

        // Smooth kernel:
        float s1 = 1f / 16f;
        // Weights of 1, 2 and 4 sixteenths: four corners, four edges and the centre sum to 4 + 8 +
        // 4 = 16, so a flat area keeps its value. Off-image neighbours read as 0, darkening the
        // border.
        float s2 = 2f / 16f;
        float s3 = 4f / 16f;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                float a = (0xff & bytesNew.getRed(i - 1, j - 1)) * s1;
                float b = (0xff & bytesNew.getRed(i + 0, j - 1)) * s2;
                float c = (0xff & bytesNew.getRed(i + 1, j - 1)) * s1;

                float d = (0xff & bytesNew.getRed(i - 1, j - 0)) * s2;
                float e = (0xff & bytesNew.getRed(i + 0, j - 0)) * s3;
                float f = (0xff & bytesNew.getRed(i + 1, j - 0)) * s2;

                float g = (0xff & bytesNew.getRed(i - 1, j + 1)) * s1;
                float h = (0xff & bytesNew.getRed(i + 0, j + 1)) * s2;
                float ii = (0xff & bytesNew.getRed(i + 1, j + 1)) * s1;

                float total = a + b + c + d + e + f + g + h + ii;

                if (total > 255) {
                    total = 255;
                }
                byte byteResult = (byte) total;
                setPixel(i, j, byteResult, byteResult, byteResult);
            }
        }
        return bytesNew;
    }

    /**
     * Shift every other pair of rows right by a growing offset, in place.
     */
    public void shift() {
        // Rows 0 and 1 never move; rows 2 and 3 move right by 1, rows 4 and 5 by 2, and so on, the
        // shift growing by one per row pair.
        int shift = 1;
        for (int j = 2; j < height; j += 2) {
            // Columns run right to left so each read at i - shift happens before that column is
            // overwritten in this pass; running left to right would smear one pixel across the
            // row. Sources left of column 0 read as 0 from getRed.
            for (int i = width - 1; i >= 0; i--) {
                float r = (0xff & getRed(i - shift, j));
                setPixel(i, j, (byte) r, (byte) r, (byte) r);
                r = (0xff & getRed(i - shift, j + 1));
                setPixel(i, j + 1, (byte) r, (byte) r, (byte) r);
            }
            shift++;
        }
    }

    public void drawLine(int x0, int y0, int x1, int y1, byte[] color) {
        drawLine(x0, y0, x1, y1, (byte) (color[0] & 0xff), (byte) (color[1] & 0xff), (byte) (color[2] & 0xff));
    }

    public void drawLine(float x0, float y0, float x1, float y1, byte[] color) {
        // Coordinates are fractions of the image size: 0.5 on a 200-wide image maps to column 100.
        drawLine((int) (x0 * width), (int) (y0 * height), (int) (x1 * width), (int) (y1 * height), color);
    }

    /**
     * Draw a single line into this image in-place.
     *
     * @param x0 X begin.
     * @param y0 Y begin.
     * @param x1 X end.
     * @param y1 Y end.
     * @param r  Red
     * @param g  Green
     * @param b  Blue
     */
    public void drawLine(int x0, int y0, int x1, int y1, byte r, byte g, byte b) {
        // Integer line stepping: err balances dx against dy, and each step moves x, y or both by
        // one pixel until the exact end point is reached. Off-image pixels are dropped.
        int dx = Math.abs(x1 - x0), sx = x0 < x1 ? 1 : -1;
        int dy = Math.abs(y1 - y0), sy = y0 < y1 ? 1 : -1;
        int err = dx - dy, e2;
        while (true) {
            // Blue is written to the first byte and red to the third, the order toIntArray packs
            // into the low and high colour bits.
            if (x0 >= 0 && y0 >= 0) {
                setPixel(x0, y0, b, g, r);
            }
            if (x0 == x1 && y0 == y1) {
                break;
            }
            e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x0 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    /**
     * Utility method. Search for a value in the neighboring cells. Return
     * the direction of the find or zero if not found.
     *
     * @param x     X pos.
     * @param y     Y pos.
     * @param value Value.
     *
     * @return The direction.
     */
    public int checkNearCell(int x, int y, byte value) {
        // Search:
        // 1 2 3
        // 4 0 6
        // 7 8 9
        //
        if (y - 1 >= 0) {
            // Tests neighbours in the order 1 to 9 of the map above and returns the first match.
            // Uses one-byte-per-pixel indexing.
            if (x - 1 >= 0 && value == data[(y - 1) * width + x - 1]) {
                return 1;
            } else if (value == data[(y - 1) * width + x]) {
                return 2;
            } else if (value == data[(y - 1) * width + x + 1]) {
                return 3;
            }
        }

        if (x - 1 >= 0) {
            if (value == data[y * width + x - 1]) {
                return 4;
            }
        }
        if (x + 1 < width) {
            if (value == data[y * width + x + 1]) {
                return 6;
            }
        }
        if (y + 1 < height) {
            if (x - 1 >= 0 && value == data[(y + 1) * width + x - 1]) {
                return 7;
            } else if (value == data[(y + 1) * width + x]) {
                return 8;
            } else if (value == data[(y + 1) * width + x + 1]) {
                return 9;
            }
        }
        return 0;
    }

    public int checkNearCellGreaterThan(int x, int y, byte value) {
        // Search:
        // 1 2 3
        // 4 0 6
        // 7 8 9
        //
        if (y - 1 >= 0) {
            // Same order as checkNearCell, but matches the first neighbour whose signed byte is
            // greater than value.
            if (x - 1 >= 0 && value < data[(y - 1) * width + x - 1]) {
                return 1;
            } else if (value < data[(y - 1) * width + x]) {
                return 2;
            } else if (value < data[(y - 1) * width + x + 1]) {
                return 3;
            }
        }

        if (x - 1 >= 0) {
            if (value < data[y * width + x - 1]) {
                return 4;
            }
        }
        if (x + 1 < width) {
            if (value < data[y * width + x + 1]) {
                return 6;
            }
        }
        if (y + 1 < height) {
            if (x - 1 >= 0 && value < data[(y + 1) * width + x - 1]) {
                return 7;
            } else if (value < data[(y + 1) * width + x]) {
                return 8;
            } else if (value < data[(y + 1) * width + x + 1]) {
                return 9;
            }
        }
        return 0;
    }


    /**
     * Compute the shade at the given position in image space.
     *
     * @param iImage X offset.
     * @param jImage Y offset.
     *
     * @return The value of the shade.
     */
    public float computeShadeFromPixel(int iImage, int jImage) {
        float red = getRed(iImage, jImage) & 0xff;
        float green = getGreen(iImage, jImage) & 0xff;
        float blue = getBlue(iImage, jImage) & 0xff;
        // 765 is 3 times 255, so the result runs from 0 for black to 1 for white; off-image
        // positions give 0.
        return (red + blue + green) / 765f;
    }

    /**
     * Make a rotated variation of this image.
     *
     * @param rotAmount The amount to rotate.
     *
     * @return The newly rotated image.
     */
    public ByteImage makeRot(float rotAmount) {
        float sr = (float) Math.sin(rotAmount);
        float cr = (float) Math.cos(rotAmount);


        ByteImage bb = makeRotOld(cr, sr);

        return bb;
    }

    public ByteImage makeRotOld(float cr, float sr) {
        // The square side is the diagonal plus 2, so the image fits at any angle; 100 by 50 gives
        // (int) 111.8 + 2 = 113.
        double ww = width * width + height * height;
        float dia = (int) Math.sqrt(ww);
        dia += 2;

        ByteImage rot = new ByteImage((int) dia, (int) dia, 3);

        float cx = width * 0.5f;
        float cy = height * 0.5f;

        float ccc = rot.width * 0.5f;
        // Sampling the source in eighth-pixel steps lands several samples on each destination
        // pixel, so rounding after rotation leaves no holes. Points rotate about the source centre
        // and land around the canvas centre ccc.
        for (float dy = 0; dy < height - 0.5f; dy += 0.125) {
            for (float dx = 0; dx < width - 0.5f; dx += 0.125) {
                int sx = Math.round(cr * (dx - cx) - sr * (dy - cy) + ccc);
                int sy = Math.round(sr * (dx - cx) + cr * (dy - cy) + ccc);
                // Negative coordinates are dropped here because setPixel tests only upper bounds.
                if (sx < 0 || sy < 0) {
                    continue;
                }
                int xx = (int) dx;
                int yy = (int) dy;
                rot.setPixel(sx, sy, getRed(xx, yy), getGreen(xx, yy), getBlue(xx, yy));
            }
        }
        return rot;
    }

    public ByteImage makeRot2(float rotAmount) {
        double ww = width * width + height * height;
        float dia = (int) Math.sqrt(ww);
        // The square canvas is four times the diagonal so every shear stays inside; 100 by 50
        // gives (int) 111.8 = 111, times 4 = 444.
        dia *= 4;
        float f = 1;

        ByteImage rot_0 = new ByteImage((int) dia, (int) dia, 3);
        ByteImage rot_orig = new ByteImage((int) dia, (int) dia, 3);

        // 1. This finds the orig center:
        float ocx = width * 0.5f;
        float ocy = height * 0.5f;

        // 2. Find the center, and use that to rotate the pixels:
        float ccc = rot_0.width * 0.5f;

        if (rotAmount > Math.PI * 0.5) {
            rotAmount *= f;
        }
        float x_const = (float) Math.tan(rotAmount / 2);


        float dy, dx;

        // Setup -- Copy pixels into the centered image
        for (dy = 0; dy < height; dy++) {
            for (dx = 0; dx < width; dx++) {
                // Copies the source into the centre of the larger canvas so the shears pivot on
                // the image centre.
                int sxx = (int) (dx - ocx + ccc);
                int syy = (int) (dy - ocy + ccc);
                if (sxx < 0 || syy < 0) {
                    continue;
                }
                int xx = (int) dx;
                int yy = (int) dy;
                rot_orig.setPixel(sxx, syy, getRed(xx, yy), getGreen(xx, yy), getBlue(xx, yy));
            }
        }

        for (dy = 0; dy < rot_orig.height; dy++) {
            for (dx = 0; dx < rot_orig.width; dx++) {

                // Shear in x: x' = x - tan(a / 2) * y

                float x = dx;
                float y = dy;
                float cx = ccc;
                float cy = ccc;

                // The three passes shear x by -tan(a/2) * y, then y by sin(a) * x, then x by
                // -tan(a/2) * y again, which together rotate by a about (ccc, ccc). Each pass
                // reads the previous stage's image. For a = pi/2 both constants are 1.
                float sx = 1 * (x - cx) - x_const * (y - cy) + cx;
                float sy = 0 * (x - cx) + 1 * (y - cy) + cy;

                if ((int) sx < 0 || (int) sy < 0) {
                    continue;
                }

                // Put the results into rot_0 image:
                rot_0.setPixel((int) sx, (int) sy, rot_orig.getRed((int) dx, (int) dy), rot_orig.getGreen((int) dx, (int) dy), rot_orig.getBlue((int) dx, (int) dy));
            }
        }

        float y_const = (float) Math.sin(rotAmount);
        ByteImage rot_1 = new ByteImage((int) dia, (int) dia, 3);
        for (dy = 0; dy < rot_orig.height; dy++) {
            for (dx = 0; dx < rot_orig.width; dx++) {

                // Shear in y: y' = y + sin(a) * x

                float x = dx;
                float y = dy;
                float cx = ccc;
                float cy = ccc;

                float sx = 1 * (x - cx) - 0 * (y - cy) + cx;
                float sy = 1 * (y - cy) + y_const * (x - cx) + cy;

                if ((int) sx < 0 || (int) sy < 0) {
                    continue;
                }

                rot_1.setPixel((int) sx, (int) sy, rot_0.getRed((int) dx, (int) dy), rot_0.getGreen((int) dx, (int) dy), rot_0.getBlue((int) dx, (int) dy));
            }
        }

        ByteImage rot_2 = new ByteImage((int) dia, (int) dia, 3);
        for (dy = 0; dy < rot_orig.height; dy++) {
            for (dx = 0; dx < rot_orig.width; dx++) {

                // Shear in x again: x' = x - tan(a / 2) * y

                float x = dx;
                float y = dy;
                float cx = ccc;
                float cy = ccc;

                float sx = 1 * (x - cx) - x_const * (y - cy) + cx;
                float sy = 0 * (x - cx) + 1 * (y - cy) + cy;

                if ((int) sx < 0 || (int) sy < 0) {
                    continue;
                }

                rot_2.setPixel((int) sx, (int) sy, rot_1.getRed((int) dx, (int) dy), rot_1.getGreen((int) dx, (int) dy), rot_1.getBlue((int) dx, (int) dy));
            }
        }


        return rot_2;
    }

    public void drawImage(ByteImage image2, int dx, int dy, boolean shade) {
        int x0 = -dx;
        // Clip the source to the destination: x0 and y0 skip source pixels that would land left of
        // or above the image, and x1 and y1 stop at the right and bottom edges. When -dx or -dy is
        // at least the image size, nothing is drawn.
        if (x0 < 0) {
            x0 = 0;
        }
        if (x0 >= width) {
            return;
        }
        int y0 = -dy;
        if (y0 < 0) {
            y0 = 0;
        }
        if (y0 >= height) {
            return;
        }
        int x1 = image2.width;
        if (dx + x1 > width) {
            x1 = width - dx;
        }
        int y1 = image2.height;
        if (dy + y1 > height) {
            y1 = height - dy;
        }

        // With shadeAlpha at 0 the blend below keeps only the scaled source; a larger value mixes
        // in the destination colour.
        float shadeAlpha = 0.0f;

        for (int j = y0; j < y1; j++) {
            for (int i = x0; i < x1; i++) {
                int xx = i + dx;
                int yy = j + dy;
                int bytesR = image2.getRed(i, j) & 0xff;
                int bytesG = image2.getGreen(i, j) & 0xff;
                int bytesB = image2.getBlue(i, j) & 0xff;

                // Pixels with all three bytes zero count as transparent and leave the destination
                // unchanged.
                if (bytesR > 0 || bytesG > 0 || bytesB > 0) {
                    if (shade) {
                        float rr = bytesR;
                        float gg = bytesG;
                        float bb = bytesB;

                        float sr = getRed(xx, yy) & 0xff;
                        float sg = getGreen(xx, yy) & 0xff;
                        float sb = getBlue(xx, yy) & 0xff;

                        // Scale the destination shade by 1.5, clamped to 1:
                        float shadeValue = computeShadeFromPixel(xx, yy) * 1.5f;
                        if (shadeValue > 1) {
                            shadeValue = 1;
                        }

                        rr = rr * shadeValue;
                        gg = gg * shadeValue;
                        bb = bb * shadeValue;

                        rr = (1.0f - shadeAlpha) * rr + shadeAlpha * sr;
                        gg = (1.0f - shadeAlpha) * gg + shadeAlpha * sg;
                        bb = (1.0f - shadeAlpha) * bb + shadeAlpha * sb;
                        setPixel(xx, yy, (byte) rr, (byte) gg, (byte) bb);
                    } else {
                        setPixel(xx, yy, (byte) bytesR, (byte) bytesG, (byte) bytesB);
                    }
                }
            }
        }
    }
}
