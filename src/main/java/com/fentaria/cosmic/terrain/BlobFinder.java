/*
 * Labels connected regions by flood fill: detectBlobs visits every pixel once, and each unvisited
 * pixel of the wanted value starts a fill driven by an explicit stack, so large blobs need no
 * recursion. Labels go into the ByteImage given at construction; mono must hold at least width
 * times height bytes.
 */
package com.fentaria.cosmic.terrain;

import java.util.Arrays;
import java.util.List;

/**
 * Finds blobs, clusters of 4-connected pixels of one value in a mono map, and labels them in a
 * blob map.
 */
public final class BlobFinder {

    /** One cluster of connected pixels. */
    public static class Blob {
        /** Number of pixels in the blob. */
        public int mass;
    }

    private final ByteImage map;

    /**
     * @param map The blob map to label, one byte per pixel.
     */
    public BlobFinder(ByteImage map) {
        this.map = map;
    }

    /**
     * Labels the blob map. Scanning row by row from the top left, each cluster of 4-connected mono
     * pixels equal to value gets the next label from firstLabel on (held at 127, so a label never
     * wraps to a negative byte) and adds one Blob to blobs; every other pixel gets emptyLabel.
     *
     * @param mono       One byte per map pixel, row by row.
     * @param firstLabel The label of the first blob found.
     * @param emptyLabel The label of pixels in no blob.
     * @param value      The mono value of blob pixels.
     * @param blobs      Receives the blobs in label order.
     */
    public void detectBlobs(byte[] mono, int firstLabel, int emptyLabel, byte value, List<Blob> blobs) {
        int w = map.width, size = map.width * map.height;
        // Only the first width * height bytes are reset; any data beyond them is left as it was.
        Arrays.fill(map.data, 0, size, (byte) emptyLabel);
        boolean[] done = new boolean[size];
        // push marks a pixel done before pushing it, so a pixel is pushed at most once and width *
        // height slots always suffice.
        int[] stack = new int[size];
        int label = firstLabel;
        for (int start = 0; start < size; start++) {
            // Pixels of earlier blobs are already done, so each blob is found once, from its first
            // pixel in scan order.
            if (done[start] || mono[start] != value) {
                continue;
            }
            Blob blob = new Blob();
            // Labels count up from firstLabel and stop at 127: with firstLabel 120 the first eight
            // blobs get 120 to 127, and the ninth and every later one also get 127.
            byte mark = (byte) Math.min(label++, Byte.MAX_VALUE);
            done[start] = true;
            stack[0] = start;
            int top = 1;
            while (top > 0) {
                int i = stack[--top];
                map.data[i] = mark;
                blob.mass++;
                // x is the column; the checks below keep the left and right neighbours on the same
                // row, so a fill never wraps from the end of one row to the start of the next.
                int x = i % w;
                if (x > 0) top = push(mono, value, done, stack, top, i - 1);
                if (x < w - 1) top = push(mono, value, done, stack, top, i + 1);
                if (i >= w) top = push(mono, value, done, stack, top, i - w);
                if (i + w < size) top = push(mono, value, done, stack, top, i + w);
            }
            blobs.add(blob);
        }
    }

    private static int push(byte[] mono, byte value, boolean[] done, int[] stack, int top, int i) {
        if (!done[i] && mono[i] == value) {
            done[i] = true;
            stack[top++] = i;
        }
        return top;
    }
}
