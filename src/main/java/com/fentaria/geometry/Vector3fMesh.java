package com.fentaria.geometry;

import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds a mesh as parallel arrays: coords and normals per vertex, and indices as triangles of
 * three shorts into coords.
 */
public final class Vector3fMesh 
{
  public Vector3f[] coords;
  public Vector3f[] normals;
  public short[] indices;
  
 /**
   * Generates the mesh coords by using the edge as a skeleton and by 
   * radially rotating each row vertex 360 degrees around the Y axis.
  */
  public void generateMeshCoords(Vector3f[] edge, int rowWidth, int colLength)
  {
    // Each row holds rowWidth + 1 vertices. The extra vertex repeats the first angle so the ring
    // closes on its own vertex. For example, rowWidth 8 and colLength 5 give 9 * 5 = 45 coords.
    // The edge array needs at least colLength points.
    this.coords = new Vector3f[(rowWidth + 1)* colLength];
    // This is the step in degrees between ring vertices; rowWidth 8 gives 45.
    float angle = 360.0F/rowWidth;
    Matrix4f mat = new Matrix4f();

    // Rotate the columns around the Y axis 360 degrees
    int index = 0;
    for ( int i = 0; i < colLength; i++)
    {
      for(int j = 0; j <= rowWidth; j++ )
      {
         // Each coord is a copy, so rotating it leaves the edge points unchanged.
         this.coords[index] = new Vector3f(edge[i]);
         Vector3f point = coords[index];
         index++;
         float curAngle = -angle * j;
         // make final pass use the original edge coords to make a closed loop
         if (j == rowWidth) curAngle = 0;
         // curAngle is in degrees and rotY takes radians.
         mat.rotY( (float) Math.toRadians(curAngle));
         mat.transformPoint( point);
      }
    }
  }   
   /** Generate a set of grid indices, two triangles per grid cell.
    *
    *  @param equilateral if true, cells on odd rows are split along the other diagonal
    *  @param rowLength the number of vertices along each row
    *  @param colLength the number of vertices along each column
    *  @return the triangle index array
    */
   public static short[] generateGridIndices(boolean equilateral, int rowLength, int colLength)
   {
     int triangleCount, indexCount = 0, offset = 0;
     short[] sIndices;

     // For example, rowLength 4 and colLength 3 give 2 * 3 * 2 = 12 triangles and 36 indices. A
     // rowLength or colLength of 1 gives an empty array. Indices are cast to short, so rowLength *
     // colLength must stay at or below 32768.
     triangleCount = 2*(rowLength - 1)*(colLength - 1);
     sIndices = new short[triangleCount*3];

     // Create mesh indices
     offset = 0;
     indexCount = 0;
     for (int j = 0; j < colLength - 1; j++)
     {
       for(int i = 0; i < rowLength - 1; i++ )
       {
         // Equilateral grids split the cells of odd rows along the opposite diagonal
         if ((j%2 != 0) && equilateral)
         {
           // indexCount is the cell's lower-left vertex, +1 is its right neighbour, +rowLength is
           // the vertex above, and +rowLength + 1 is the diagonal corner. This split shares the
           // diagonal from indexCount to indexCount + rowLength + 1.
           sIndices[offset] = (short)indexCount;
           sIndices[offset + 1] = (short)(indexCount + (rowLength));
           sIndices[offset + 2] = (short)(indexCount + (rowLength + 1));

           sIndices[offset + 3] = (short)indexCount;
           sIndices[offset + 4] = (short)(indexCount + (rowLength + 1));
           sIndices[offset + 5] = (short)(indexCount+1);

         }
         else
         {
           // This split shares the diagonal from indexCount + 1 to indexCount + rowLength.
           sIndices[offset] = (short)indexCount;
           sIndices[offset + 1] = (short)(indexCount+rowLength);
           sIndices[offset + 2] = (short)(indexCount+1);

           sIndices[offset + 3] = (short)(indexCount+rowLength);
           sIndices[offset + 4] = (short)(indexCount+(rowLength+1));
           sIndices[offset + 5] = (short)(indexCount+1);
         }
         indexCount ++;
         offset += 6;
       }
       // The last vertex of a row starts no cell, so it is skipped. With rowLength 4, cells start
       // at 0, 1 and 2, and the next row starts at 4.
       indexCount ++;
     }

     return sIndices;
   }

  /** Generate grid indices for the given coords and their averaged vertex normals.
  */
  public void generateMeshIndicesAndNormals(Vector3f[] coords, int rowLength, int colLength)
  {
    this.coords = coords;
    int indexCount = 0, offset = 0;
    int rowStartIndex = 0;
    Vector3f rowN0 = new Vector3f();
    Vector3f rowN1 = new Vector3f();
    // The offset + n positions used below assume the non-equilateral layout. In that layout, +1
    // and +3 are the vertex above, +2 and +5 are the right neighbour, and +4 is the diagonal
    // corner.
    this.indices = generateGridIndices(false, rowLength, colLength);

    NormalBuilder nBuilder = new NormalBuilder(coords.length);
    
    offset = 0;
    rowStartIndex = 0;
    for (int j = 0; j < colLength - 1; j++)
    {
      for(int i = 0; i < rowLength - 1; i++ )
      {
        Vector3f n0 = new Vector3f();
        Vector3f n1 = new Vector3f();
        MathUtils.calculateNormalOfTriangle(n0, coords[indices[offset]], coords[indices[offset + 1]], coords[indices[offset + 2]]);
        MathUtils.calculateNormalOfTriangle(n1, coords[indices[offset + 3]], coords[indices[offset + 4]], coords[indices[offset + 5]]);
        nBuilder.add(indices[offset], n0);
        nBuilder.add(indices[offset + 1], n0);
        nBuilder.add(indices[offset + 2], n0);
        nBuilder.add(indices[offset + 3], n1);
        nBuilder.add(indices[offset + 4], n1);
        nBuilder.add(indices[offset + 5], n1);
        
       // On the first row the lower-left vertex also gets a downward normal, and on the last row
       // the vertex above gets an upward one. This tilts the pole averages along the Y axis.
       if (j == 0) //bottom row
        {
          Vector3f polarNormal = new Vector3f(0,-1,0);
          nBuilder.add(indices[offset], polarNormal);
        }
        if (j == colLength - 2) //Top row
        {
          Vector3f polarNormal = new Vector3f(0,1,0);
          nBuilder.add(indices[offset + 1], polarNormal);
         }
        
        if (i == 0)
        {
          // The first cell of each row is remembered so its normals can be shared with the last
          // cell. When coords come from generateMeshCoords, the first and last columns sit at the
          // same ring position.
          rowStartIndex = offset;
          rowN0.set(n0);
          rowN1.set(n1);
        }
        // Last pass includes last row edge loop for finalization
        if (i == rowLength - 2)
        {
          Vector3f polarNormal = new Vector3f(0,-1,0);
          nBuilder.add(indices[offset + 2], polarNormal);

          polarNormal = new Vector3f(0,1,0);
          nBuilder.add(indices[offset + 4], polarNormal);
          
          // Complete normals since not set in index sweep properly
          nBuilder.add(indices[offset + 2], rowN0);
          nBuilder.add(indices[offset + 4], rowN0);
          nBuilder.add(indices[offset + 4], rowN1);

          nBuilder.add(indices[rowStartIndex], n0);
          nBuilder.add(indices[rowStartIndex], n1);
          // rowStartIndex and rowStartIndex + 1 are the first-column vertices of this row and the
          // next.
          nBuilder.add(indices[rowStartIndex + 1], n1);
        }
        offset += 6;
      }
    }
    this.normals = nBuilder.buildAverageNormals();
  }

  public void generateMeshIndicesAndNormals2(int rowLength, int colLength)
  {
    int indexCount = 0, offset = 0;

    // Normals are built from this.coords, which must already be set.
    this.indices = generateGridIndices(false, rowLength, colLength);

    // Normals are grouped by position rather than by index, so vertices sharing a position, such
    // as seam duplicates, get the same averaged normal.
    VertexMap vMap = new VertexMap();

    offset = 0;
    for (int j = 0; j < colLength - 1; j++)
    {
      for(int i = 0; i < rowLength - 1; i++ )
      {
        Vector3f n0 = new Vector3f();
        Vector3f n1 = new Vector3f();
        MathUtils.calculateNormalOfTriangle(n0, coords[indices[offset]], coords[indices[offset + 1]], coords[indices[offset + 2]]);
        MathUtils.calculateNormalOfTriangle(n1, coords[indices[offset + 3]], coords[indices[offset + 4]], coords[indices[offset + 5]]);
        //Must ignore Degenerate Normals
        if (!Float.isNaN(n0.x))
        {
          vMap.addNormal(coords[indices[offset]], n0);
          vMap.addNormal(coords[indices[offset + 1]], n0);
          vMap.addNormal(coords[indices[offset + 2]], n0);
        }
        if (!Float.isNaN(n1.x))
        {
          vMap.addNormal(coords[indices[offset + 3]], n1);
          vMap.addNormal(coords[indices[offset + 4]], n1);
          vMap.addNormal(coords[indices[offset + 5]], n1);
        }
        offset += 6;
      }
    }
    this.normals = vMap.buildAverageNormals(coords);
  }

  public void generateNormals()
  {
    int offset = 0;

    VertexMap vMap = new VertexMap();

    offset = 0;
    // This works for any triangle list in indices, with no grid layout assumed.
    int triCount = indices.length/3;
    for (int i = 0; i < triCount; i++)
    {
        Vector3f n0 = new Vector3f();
        MathUtils.calculateNormalOfTriangle(n0, coords[indices[offset]], coords[indices[offset + 1]], coords[indices[offset + 2]]);
        // Degenerate triangles contribute a zero normal
        if (!Float.isNaN(n0.x))
        {
          vMap.addNormal(coords[indices[offset]], n0);
          vMap.addNormal(coords[indices[offset + 1]], n0);
          vMap.addNormal(coords[indices[offset + 2]], n0);
        }
        else
        {
          System.out.println("generateNormals FAILED for indices");
          System.out.print(indices[offset]+" ");
          System.out.print(indices[offset+1]+" ");
          System.out.print(indices[offset+2]);
          // Zero normals still create a map entry for each corner, so buildAverageNormals finds
          // every vertex.
          n0.set(0.0f, 0.0f, 0.0f);
          vMap.addNormal(coords[indices[offset]], n0);
          vMap.addNormal(coords[indices[offset + 1]], n0);
          vMap.addNormal(coords[indices[offset + 2]], n0);
        }
        offset += 3;
    }
    this.normals = vMap.buildAverageNormals(coords);
  }

 /**
  * Generates UV coords for the current mesh without flipping U.
  *
  * @param rowLength the number of vertices along each row in the mesh
  * @param colLength the number of vertices along each column in the mesh.
  * @param scaleU the U value reached at the end of each row.
  * @param scaleV the V value reached at the last row.
  *
  * @return the constructed UV-coordinate array.
  */
 public float[] generateUVs(int rowLength, int colLength, float scaleU, float scaleV)
 {
   return this.generateUVs(rowLength, colLength, scaleU, scaleV, false);
 }

 /**
  * Generates UV coords for the current mesh, two values per vertex,
  * running from zero to the given scales along the rows and columns.
  *
  * @param rowLength the number of vertices along each row in the mesh
  * @param colLength the number of vertices along each column in the mesh.
  * @param scaleU the U value reached at the end of each row.
  * @param scaleV the V value reached at the last row.
  * @param flipU if true the U values are negated, mirroring the texture.
  *
  * @return the constructed UV-coordinate array.
  */
 public float[] generateUVs(int rowLength, int colLength, float scaleU, float scaleV, boolean flipU)
 {
   float[] uvArray = new float[coords.length*2];
   int xIndex = 0;
   int zIndex = 0;

   int uvOffset = 0;

   if (flipU)
   {
       scaleU *= -1.f;
   }

   // The loop runs once per coord and writes two values each time.
   for (int i = 0; i < uvArray.length; i += 2)
   {
     // U runs from 0 to scaleU along a row; rowLength 5 and scaleU 1 give 0, 0.25, 0.5, 0.75, 1. A
     // rowLength or colLength of 1 divides by zero, which yields NaN or infinite values rather
     // than an exception.
     uvArray[uvOffset]   = ((float)xIndex/(float)(rowLength-1)) * scaleU;
     uvArray[uvOffset+1] = ((float)zIndex/((float)colLength-1)) * scaleV;
     uvOffset += 2;

     xIndex++;
     if (xIndex >= rowLength)
     {
       xIndex = 0;
       zIndex++;
     }
   }

   return(uvArray);
 }

 public float[] toFloatArrayNormals()
 {
   return Vector3fMesh.toFloatArray(this.normals);
 }
 public float[] toFloatArrayCoords()
 {
   return Vector3fMesh.toFloatArray(this.coords);
 }
 
/**
 * Values are interleaved as x, y, z, so two vectors give six floats. A null element throws.
 */
public static float[] toFloatArray(Vector3f[] coords3f)
 {
   float[] coords = new float[coords3f.length * 3];
   int index = 0;
   int limit = coords3f.length;
   for (int i = 0; i < limit; i++)
   {
     coords[index] = coords3f[i].x; 
     coords[index+1] = coords3f[i].y; 
     coords[index+2] = coords3f[i].z; 
     index +=3;
   }
   return coords;
 }


  
  /**
   * Groups normals under a hash of the vertex position. Two positions with the same hash share one
   * list.
   */
  public static class VertexMap
  {
    HashMap map = new HashMap();
    
    public VertexMap()
    {
    }
    
  
    public void addNormal(Vector3f vertex, Vector3f normal)
    {
      Object obj = map.get(vector3fHash(vertex));
      // Check for NULL
      if (obj != null)
      {
        ArrayList list = (ArrayList)obj;
        list.add(normal);
      }
      else
      {
        ArrayList list = new ArrayList();
        list.add(normal);
        map.put(vector3fHash(vertex), list);
      }
    }

    public Vector3f[] buildAverageNormals(Vector3f[] coords)
    {
      int length = coords.length;
      Vector3f[] normalsOut = new Vector3f[length];
      for (int i = 0; i < length; i++)
      {
        Object obj = map.get(vector3fHash(coords[i]));
        // Check for NULL
        if (obj != null)
        {
          ArrayList list = (ArrayList)obj;
          normalsOut[i] = new Vector3f(); 
          NormalBuilder.averageNormals(list, normalsOut[i]);
        }
        else
        {
          // Coords with no entry are left null in the result.
          System.out.println("ERROR:VertexMap:buildAverageNormals:NULL entry for coord "+coords[i]);
        }
      }
      return normalsOut;
    }
  
    public static final int PRIME = 37;
  
    public static int vector3fHash(Vector3f vec)
    {
      int seed = 137;
      // Shifting off the low 8 bits lets floats that differ only there share a key. Values on
      // either side of such a boundary still differ, and 0.0 and -0.0 differ by sign.
      seed = hash(seed, (Float.floatToIntBits(vec.x)>>8) );
      seed = hash(seed, (Float.floatToIntBits(vec.y)>>8) );
      seed = hash(seed, (Float.floatToIntBits(vec.z)>>8) );

      return(seed);
    }
  
    public static int hash(int seed, int anInt)
    {
      // Overflow wraps; only equality of results matters.
      return seed * PRIME + anInt;
    }

  }
}
