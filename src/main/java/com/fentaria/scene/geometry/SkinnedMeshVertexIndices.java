/*
 * Holds one vertex's indices into a skinned mesh's data arrays: the inherited position, normal,
 * color and texture-coordinate slots, plus bone-weight and bone-index slots, where -1 means no
 * bone data.
 */
package com.fentaria.scene.geometry;

import java.io.Serializable;

public final class SkinnedMeshVertexIndices extends MeshVertexIndices implements Serializable {
  private static final long serialVersionUID = 1L;
  
  public int boneWeightIndex;
  public int boneIndicesIndex;
  
  public SkinnedMeshVertexIndices() {
    boneWeightIndex = boneIndicesIndex = -1;
  }
  
  /**
   * Copies the base indices but not any bone data, so both bone slots start at -1.
   */
  public SkinnedMeshVertexIndices(MeshVertexIndices RHS) {
    // invoke copy constructor
    super(RHS);
    boneWeightIndex = boneIndicesIndex = -1;
  }
  
  public SkinnedMeshVertexIndices(SkinnedMeshVertexIndices RHS) {
    positionIndex = RHS.positionIndex;
    normalIndex = RHS.normalIndex;
    colorIndex = RHS.colorIndex;
    for(int i = 0 ; i < 8 ; i++) texCoordIndex[i] = RHS.texCoordIndex[i];
    boneWeightIndex = RHS.boneWeightIndex;
    boneIndicesIndex = RHS.boneIndicesIndex;
  }
  
  public void set(int PositionIndex, int NormalIndex, int ColorIndex, int[] TexCoordIndices, 
      int BoneWeightIndex, int BoneInfluenceIndex) {
    positionIndex = PositionIndex;
    normalIndex   = NormalIndex;
    colorIndex    = ColorIndex;
    // Copies at most 8 texture indices; a 3-entry array sets slots 0 to 2 and leaves slots 3 to 7
    // unchanged.
    for(int i=0; i<TexCoordIndices.length && i<8; i++) {
      texCoordIndex[i] = TexCoordIndices[i];
    }
    boneWeightIndex  = BoneWeightIndex;
    boneIndicesIndex = BoneInfluenceIndex;
  }
}
