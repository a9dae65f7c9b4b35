/*
 * A per-corner index record; submit treats a negative index as absent. Normals and colors then
 * come from the polygon, and texture coordinates stay zero.
 */
package com.fentaria.scene.geometry;

import java.io.Serializable;

/**
 * Where one polygon corner's data sits in its PolygonMesh: indices into the mesh's position,
 * normal, color and eight texture coordinate lists. -1 marks a slot as unused.
 */
public class MeshVertexIndices implements Serializable {
  private static final long serialVersionUID = 1L;

  public int positionIndex = -1;
  public int normalIndex = -1;
  public int colorIndex = -1;
  public final int[] texCoordIndex = {-1, -1, -1, -1, -1, -1, -1, -1};

  public MeshVertexIndices() {
  }

  public MeshVertexIndices(MeshVertexIndices RHS) {
    positionIndex = RHS.positionIndex;
    normalIndex = RHS.normalIndex;
    colorIndex = RHS.colorIndex;
    // Copies the contents, since the final texCoordIndex array cannot be replaced.
    System.arraycopy(RHS.texCoordIndex, 0, texCoordIndex, 0, texCoordIndex.length);
  }
}
