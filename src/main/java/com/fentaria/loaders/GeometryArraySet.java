/*
 * Holds the arrays for one piece of geometry: index arrays for coordinates, normals and texture
 * coordinates, strip or face counts, per-vertex positions, normals, colors and one or several UV
 * layers, plus flags telling which are present. The constructors either leave every array null,
 * size the vertex arrays for a vertex count, or deep-copy another set through the clone helpers.
 */
package com.fentaria.loaders;

import java.util.ArrayList;

public class GeometryArraySet
{
    int []       coordIndex = null;          // array of indices for coords
    int []       stripCounts = null;         // an array of stript counts, or face counts
    int []       normalIndex = null;         // array of indices for normals
    int []       texCoordIndex = null;       // array of indices for texCoords
    float []     coords = null;              // vertex positions
    float []     normals = null;             // vert normals
    float []     uv = null;                  // texture coordinates
    float []     colors = null;
    boolean      hasNormals = false;
    boolean      hasUVs = false;             // if the geometryArraySet contains uv coordinates
    boolean      hasMultiUVs = false;        // for multitexturing and supports any number of layers
    float [][]   uvMulti = null;             // for multitexturing and supports any number of layers
    /**
     * The copy constructor does not copy this list; every instance starts with its own empty one.
     */
    ArrayList           uvList = new ArrayList();

    public GeometryArraySet()
    {

    }

    /**
     * Every array is copied element by element, so the new set shares no array with gas.
     */
    public GeometryArraySet(GeometryArraySet gas)
    {
        coordIndex = createCloneOfIntArray(gas.coordIndex, true);
        stripCounts = createCloneOfIntArray(gas.stripCounts, true);
        normalIndex = createCloneOfIntArray(gas.normalIndex, true);
        texCoordIndex = createCloneOfIntArray(gas.texCoordIndex, true);
        coords = createCloneOfFloatArray(gas.coords, true);
        normals = createCloneOfFloatArray(gas.normals, true);
        uv = createCloneOfFloatArray(gas.uv, true);
        colors = createCloneOfFloatArray(gas.colors, true);
        uvMulti = createCloneOfDoubleFloatArray(gas.uvMulti, true);
        hasNormals = gas.hasNormals;
        hasUVs = gas.hasUVs;
        hasMultiUVs = gas.hasMultiUVs;
    }
    
    /**
     * Three floats per vertex for coords, normals and colors and two for uv; e.g. 4 vertices give
     * 12, 12, 12 and 8. Index arrays stay null.
     */
    public GeometryArraySet(int totalNumOfVerts)
    {
        coords  = new float[totalNumOfVerts * 3];
        normals = new float[totalNumOfVerts * 3];
        uv      = new float[totalNumOfVerts * 2];
        colors  = new float[totalNumOfVerts * 3];
    }

    public GeometryArraySet(int totalNumOfVerts, int uvLayer)
    {
        coords   = new float[totalNumOfVerts * 3];
        normals  = new float[totalNumOfVerts * 3];
        uv       = new float[totalNumOfVerts * 2];
        colors   = new float[totalNumOfVerts * 3];
        // Each of the uvLayer rows holds two floats per vertex.
        uvMulti  = new float[uvLayer][totalNumOfVerts * 2];
    }
    
    /**
     * With bCopyData false the result is a zeroed array of the same length; a null input stays
     * null.
     */
    int [] createCloneOfIntArray(int [] array, boolean bCopyData) 
    {

        if(array==null)
            return null;
        int [] newArray = new int[array.length];

        if(bCopyData)
        {
            for(int a=0; a<array.length; a++)
            {
                newArray[a] = array[a];
            }
        }

        return newArray;
    }

    float [] createCloneOfFloatArray(float [] array, boolean bCopyData) 
    {
        if(array==null)
            return null;

        float [] newArray = new float[array.length];

        if(bCopyData)
        {
            for(int a=0; a<array.length; a++)
            {
                newArray[a] = array[a];
            }
        }

        return newArray;
    }


    float [][] createCloneOfDoubleFloatArray(float array[][], boolean bCopyData) 
    {
        if(array==null)
            return null;

        int FirstColumnLength = array.length;
        // Every row gets row 0's length, so the input must be rectangular and non-empty; an empty
        // outer array fails at array[0].
        int SecondColumnLength = array[0].length;


        float newArray[][] = new float[FirstColumnLength][SecondColumnLength];

        if(bCopyData)
        {
            for(int i=0; i< FirstColumnLength; i++)
            {
                for(int j=0; j< SecondColumnLength; j++)
                {
                    newArray[i][j] = array[i][j];           
                }
            }
        }

        return newArray;
    }
}
