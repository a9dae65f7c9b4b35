/*
 * Maps a height to a color by linear blending between color stops that are expected in ascending
 * height order. Stops go into colors, then bakeTable copies them into colorsArray, which
 * getInterpolatedColor reads, so bake after the last addition.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.utils.MathUtils;

import java.util.ArrayList;

/**
 * Keep track of a colored list of "Height Colors"
 */
public final class ColorTable {

    public final ArrayList<HeightColor> colors = new ArrayList<>();
    public HeightColor[] colorsArray = null;

    public void bakeTable() {
        colorsArray = new HeightColor[colors.size()];
        colors.toArray(colorsArray);
    }

    /**
     * Finds the first stop above height and blends it with the stop before. For example, stops at
     * 0 and 10 with height 2.5 give alpha 0.25. If no stop from index 1 on is higher, the last
     * stop's color is copied.
     */
    public void getInterpolatedColor(float height, float[] outColor) {
        int sizeI = colorsArray.length;
        for (int i = 1; i < sizeI; i++) {
            if (colorsArray[i].height > height) {

                // Find the height range:
                HeightColor colorStart = colorsArray[i - 1];
                HeightColor colorEnd = colorsArray[i];
                float range = colorEnd.height - colorStart.height;
                float alpha = (height - colorStart.height) / range;
                MathUtils.interpolate3f(colorStart.color, colorEnd.color, alpha, outColor);
                return;
            }
        }

        // Just return the last one:
        HeightColor colorsArray1 = colorsArray[sizeI - 1];
        outColor[0] = colorsArray1.color[0];
        outColor[1] = colorsArray1.color[1];
        outColor[2] = colorsArray1.color[2];
    }

    public static class HeightColor {

        float height;
        float[] color = new float[3];

        public HeightColor(float height_, float r, float g, float b) {
            height = height_;
            color[0] = r;
            color[1] = g;
            color[2] = b;
        }
    }
}
