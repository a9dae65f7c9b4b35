package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2i;

/**
 * The Grid class is used during distance field generation.
 * <p>
 *
 * The Grid holds a 2D array of distance vectors, generated
 * during processing, and the distance values derived from them.
 * <p>
 *
 *
 */
public class Grid {

    /**
     * Both arrays are indexed [y][x], row first, as GridUtils fills them.
     */
    public Vector2i [][] grid;
    public float [][] distance;

    public int height;
    public int width;

}
