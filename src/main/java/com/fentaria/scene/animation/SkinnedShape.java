/*
 * Skins a mesh on the CPU with weighted joint matrices and writes the result into the geometry's
 * vertex and normal buffers before each draw. The constructor takes rest positions, normals,
 * per-vertex weights and joints, then allocates the deformed vectors and flat arrays. preDraw
 * resets the matrix, calls deform to rebuild deformedSkin and deformedNormals, then calls
 * loadCoordArray to flatten them. It then copies the flat arrays into int arrays and puts them
 * from the start of each buffer. The scratch vector is static, so every instance's deform uses the
 * same one.
 */
package com.fentaria.scene.animation;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.FloatArray;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.nio.IntBuffer;

public final class SkinnedShape extends Shape implements ShapeNode.ShapeNodePreDrawDelegate {
   final float vertexArray[];
   final float normalArray[];
   final int vertexArrayInt[];
   final int normalArrayInt[];

   public SkinnedShape(String name, Vector3f[] skinIn, Vector3f normals[], VertexWeight weights[], Joint[] joints) {
      super(name);
      // Only positions and weights are compared, yet deform also reads normals[i] for every index
      // up to skin.length.
      if (skinIn.length != weights.length) throw new RuntimeException("Invalid parameters");
      this.skin = skinIn;
      this.normals = normals;
      this.vertexWeights = weights;
      this.joints = joints;

      deformedSkin = new Vector3f[skin.length];
      deformedNormals = new Vector3f[skin.length];
      for (int i = 0; i < deformedSkin.length; i++) {
         deformedSkin[i] = new Vector3f();
         deformedNormals[i] = new Vector3f();
      }
      vertexArray = new float[skin.length * 3];
      normalArray = new float[skin.length * 3];
      vertexArrayInt = new int[skin.length * 3];
      normalArrayInt = new int[skin.length * 3];
      // The deformed vectors are still zero here, so both flat arrays hold zeros until the first
      // preDraw.
      loadCoordArray();
   }
   final Vector3f[] skin;
   final Vector3f[] normals;
   final Vector3f[] deformedSkin;
   final Vector3f[] deformedNormals;

   final VertexWeight[] vertexWeights;

   final Joint[] joints;

   static final Vector3f scratch1 = new Vector3f();

   public void deform() {
      int skinLength = skin.length;
      Vector3f mvPoint;
      Vector3f pPoint;
      for (int i = 0; i < skinLength; i++) {
         Vector3f skinI = skin[i];
         Vector3f normalsI = normals[i];

         Vector3f deformedSkinI = deformedSkin[i];
         deformedSkinI.x = 0;
         deformedSkinI.y = 0;
         deformedSkinI.z = 0;

         Vector3f deformedNormalsI = deformedNormals[i];
         deformedNormalsI.x = 0;
         deformedNormalsI.y = 0;
         deformedNormalsI.z = 0;

         // Each output is the sum over the vertex's joints of weight times pose(bind(p)); with
         // weights 0.7 and 0.3 it is 0.7 of the first joint's result plus 0.3 of the second.
         // Blended normals are not renormalized.
         int jointCount = vertexWeights[i].jointWeight.length;
         for (int j = 0; j < jointCount; j++) {
            JointWeight jWeight = vertexWeights[i].jointWeight[j];
            Joint j2 = joints[jWeight.index];
            Matrix4f bind = j2.bind;
            Matrix4f pose = j2.pose;
            float weight = jWeight.weight;

            // Vertex transformation
            mvPoint = scratch1;
            mvPoint.x = skinI.x;
            mvPoint.y = skinI.y;
            mvPoint.z = skinI.z;
            bind.transformPoint(mvPoint);
            pose.transformPoint(mvPoint);
            deformedSkinI.x += mvPoint.x * weight;
            deformedSkinI.y += mvPoint.y * weight;
            deformedSkinI.z += mvPoint.z * weight;

            // Normal transformation
            pPoint = mvPoint;
            pPoint.x = normalsI.x;
            pPoint.y = normalsI.y;
            pPoint.z = normalsI.z;
            bind.transformVector(pPoint);
            pose.transformVector(pPoint);
            deformedNormalsI.x += pPoint.x * weight;
            deformedNormalsI.y += pPoint.y * weight;
            deformedNormalsI.z += pPoint.z * weight;
         }
      }
   }

   public void loadCoordArray() {
      int index = 0;
      int deformedSkinlength = deformedSkin.length;
      for (int i = 0; i < deformedSkinlength; i++) {
         Vector3f localScratch = deformedNormals[i];
         Vector3f localScratch2 = deformedSkin[i];
         // Vertex i fills slots 3i to 3i+2 of both arrays; vertex 2 uses slots 6, 7 and 8.
         normalArray[index] = localScratch.x;
         vertexArray[index++] = localScratch2.x;
         normalArray[index] = localScratch.y;
         vertexArray[index++] = localScratch2.y;
         normalArray[index] = localScratch.z;
         vertexArray[index++] = localScratch2.z;
      }
   }

   @Override
   public void preDraw(RenderSet renderSet) {
      // Identity, because the deformed positions already include the joint transforms.
      Util.setIdentity(matrix);
      deform();
      loadCoordArray();

      // Rewinding makes each frame's put start at position 0 instead of after the previous frame's
      // data.
      getGeometry().vertexBuffer.getBuffer().rewind();
      getGeometry().normalBuffer.getBuffer().rewind();

      // The buffers are IntBuffers, so the floats go through int arrays before the bulk put.
      FloatArray.getIntDataCopy(vertexArray, vertexArrayInt);
      ((IntBuffer) getGeometry().vertexBuffer.getBuffer()).put(vertexArrayInt, 0, vertexArrayInt.length);

      FloatArray.getIntDataCopy(normalArray, normalArrayInt);
      ((IntBuffer) getGeometry().normalBuffer.getBuffer()).put(normalArrayInt, 0, normalArrayInt.length);

   }
}
