package com.fentaria.cosmic.terrain;

import com.fentaria.collision.CollisionTriangle;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;

/**
 * This is the initial version of terrain support for collision.
 */
public final class CollisionTerrain extends CollisionTriangleCache {

    public static final boolean debug = false;
    public TerrainFactory.TerrainCell[][] surface = null;

    float xSize = -1;
    float ySize = -1;
    float xSizeInverse;
    float ySizeInverse;

    /**
     * Initialize members.
     *
     * @param geometry   The underlying source geometry.
     * @param coordArray The underlying Yflat surface.
     * @param width      Number of cells across.
     * @param height     Number of cells up and down.
     * @param xSize      The size of the cell across.
     * @param ySize      The size of the cell going down.
     */
    public CollisionTerrain(VertexGeometry geometry, float[] coordArray, int width, int height, float xSize, float ySize) {
        super();
        this.geometry = geometry;
        this.coordFloatArray = coordArray;
        surface = new TerrainFactory.TerrainCell[width][height];

        this.xSize = xSize;
        this.ySize = ySize;
        // Inverses are kept so lookups multiply instead of divide; a size of 0 gives an infinite
        // inverse. Cells stay null until filled.
        this.xSizeInverse = 1f / xSize;
        this.ySizeInverse = 1f / ySize;
        System.out.println("Creating CollisionTerrain: " + width + " " + height);
    }

    public void makePlaneConstants(TerrainCollisionTriangle ct) {
        // The normal must be computed first, since D is taken from it and vertex 0.
        makeNormal(ct);
        tmpVec1.x = coordFloatArray[ct.vertexArrayOffset0];
        tmpVec1.y = coordFloatArray[ct.vertexArrayOffset0 + 1];
        tmpVec1.z = coordFloatArray[ct.vertexArrayOffset0 + 2];
        ct.D = -ct.normal.dot(tmpVec1);
    }

    /**
     * Get the y height for the x/z on the surface.
     *
     * @param ct The collision triangle.
     * @param x  The x coord.
     * @param z  The z coord.
     * @return The height value.
     */
    public float getHeight(TerrainCollisionTriangle ct, float x, float z) {
        // The plane equation n.p + D = 0 solved for y; a triangle whose normal.y is 0 gives an
        // infinite or NaN height.
        return (-ct.normal.x * x - ct.normal.z * z - ct.D) / ct.normal.y;
    }

    /**
     * Retrieve the triangle for this position.
     *
     * @param x Position.
     * @param z Position.
     * @return The triangle our point corresponds to.
     */
    public TerrainCollisionTriangle getCollisionTriangle(float x, float z) {

        x *= xSizeInverse;
        z *= ySizeInverse;

        // indices: Table coordinates:
        x += ((float) surface.length + 1) * 0.5f;
        // Shift centred world coordinates to table indices: with 10 cells and x of 0, x becomes
        // 5.5, giving cell 5 and fraction 0.5.
        z += ((float) surface[0].length + 1) * 0.5f;

        // "U" and "V" in cell coordinates:
        float xx = x - (int) x;
        float zz = z - (int) z;

        // index numbers:
        int i = (int) x;
        int j = (int) z;

        // Index i may equal surface.length; only larger indices are rejected here.
        if (i - 1 >= surface.length || j - 1 >= surface[0].length || i < 0 || j < 0) {
            return null;
        }

        TerrainFactory.TerrainCell cell;
        // Positions one column past the end use the right triangle of the last column, with j
        // clamped.
        if (i >= surface.length) {
            i = surface.length - 1;
            if (j >= surface[0].length) {
                j = surface[0].length - 1;
            }
            cell = surface[i][j];
            return cell.right;
        }
        if (i == surface.length) {
            i--;
        }
        if (j == surface[0].length) {
            j--;
        }

        cell = surface[i][j];

        TerrainCollisionTriangle ct = null;

        // (Rotate if an odd row.)
        if (j % 2 != 0) {
            // Odd rows mirror the vertical fraction so the same region tests pick the mirrored
            // triangle layout.
            zz = 1 - zz;
        }

        if (j % 2 == 0) {
            // The left triangle lies where xx < zz / 2, the right where xx - 0.5 > 0.5 - zz / 2,
            // and the centre triangle fills the rest.
            if (xx < 0.5 && xx < zz * 0.5f) {
                ct = cell.left;
            } else if (xx >= 0.5 && xx - 0.5f > 0.5f - zz * 0.5f) {
                ct = cell.right;
            } else {
                ct = cell.center;
            }
        } else {
            if (xx < 0.5 && xx < zz * 0.5f) {
                ct = cell.left;
            } else if (xx >= 0.5 && xx - 0.5f > 0.5f - zz * 0.5f) {
                ct = cell.right;
            } else {
                ct = cell.center;
            }
        }

        return ct;
    }

    /**
     * Get the surface height at this position.
     *
     * @param x Position.
     * @param z Position.
     * @return The height, or 0 if the position is off the surface.
     */
    public float getHeight(float x, float z) {

        float xIn = x;
        float zIn = z;

        // Off-surface positions return 0.
        float heightOut = 0;

        TerrainCollisionTriangle ct = null;
        ct = getCollisionTriangle(x, z);
        if (ct != null) {
            heightOut = getHeight(ct, xIn, zIn);
        }

        return heightOut;
    }

    /**
     * Add the lines for each triangle segment to the alist.
     *
     * @param alist      Input.
     * @param ct         Input.
     */
    public void debugAddTriangleLines(ArrayList alist, CollisionTriangle ct) {

        // Adds six points, a start and end pair for each edge: 0 to 1, 1 to 2 and 2 to 0.
        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset0 + 0], coordFloatArray[ct.vertexArrayOffset0 + 1], coordFloatArray[ct.vertexArrayOffset0 + 2]));
        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset1 + 0], coordFloatArray[ct.vertexArrayOffset1 + 1], coordFloatArray[ct.vertexArrayOffset1 + 2]));

        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset1 + 0], coordFloatArray[ct.vertexArrayOffset1 + 1], coordFloatArray[ct.vertexArrayOffset1 + 2]));
        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset2 + 0], coordFloatArray[ct.vertexArrayOffset2 + 1], coordFloatArray[ct.vertexArrayOffset2 + 2]));

        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset2 + 0], coordFloatArray[ct.vertexArrayOffset2 + 1], coordFloatArray[ct.vertexArrayOffset2 + 2]));
        alist.add(new Vector3f(coordFloatArray[ct.vertexArrayOffset0 + 0], coordFloatArray[ct.vertexArrayOffset0 + 1], coordFloatArray[ct.vertexArrayOffset0 + 2]));

    }
}
