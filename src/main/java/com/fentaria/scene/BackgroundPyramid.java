package com.fentaria.scene;

import com.fentaria.scene.geometry.MeshInstance;
import com.fentaria.scene.geometry.MeshMaterial;
import com.fentaria.scene.geometry.PolygonMesh;
import com.fentaria.vecmath.Vector3f;

/**
 * Creates a colored pyramid-shaped mesh for the background.<br>
 * <br>
 * @deprecated
 */
@Deprecated
public final class BackgroundPyramid extends Node {

    /**
     * These must stay above colorsFloor, whose initializer reads them.
     */
    float bright1 = 0.5f;
    float bright2 = 0.45f;
    /**
     * Five rgb triples, one per createFloor vertex. The constructor replaces them.
     */
    final float[] colorsFloor = {
        0.8f, 0.8f, 0.75f,
        bright1, bright2, bright2,
        bright1, bright1, bright2,
        bright2, bright2, bright1,
        bright2, bright2, bright2};

    /**
     * @param colors - per-vertex rgb colors that make the background pyramid.
     */
    public BackgroundPyramid(float size, float[] colors) {
        super("BackgroundPyramid", new Transform());

        //#step create background shape
        PolygonMesh quadMesh = createShape("skybox quad", size, colors);

        //#step transform it
        Matrix matrix = new Matrix(new Vector3f(0.0f, 0.0f, 0.0f));

        MeshInstance skybox = new MeshInstance("north", quadMesh, matrix);
        MeshMaterial material = new MeshMaterial("myTest");
        material.setTransparencyType(MeshMaterial.TransparencyType.NO_TRANSPARENCY_ZWRITE_DISABLED_QUEUE_SKIP);
        skybox.setMaterial(material);
        skybox.applyMaterial();

        addChild(skybox);

        
        // This copies the first 15 values. colors shorter than that throws
        // IndexOutOfBoundsException.
        System.arraycopy(colors, 0, colorsFloor, 0, colorsFloor.length);

    }

    /**
     * A flat diamond at y=0, fanned from the center. By the right-hand rule its faces point +y for
     * positive width and depth. It uses colorsFloor, not the constructor's colors.
     */
    public PolygonMesh createFloor(String name, float width, float depth) {

        //Create the Vertex Data
        float[] coords = new float[]{
            0.0f, 0.0f, 0.0f, //A
            width, 0.0f, 0.0f, //B
            0.0f, 0.0f, depth, //C
            -width, 0.0f, 0.0f, //D        
            0.0f, 0.0f, -depth//E
        };
        //build the face triangles
        int[] coordIndices = new int[]{
            0, 2, 1,
            0, 3, 2,
            0, 4, 3,
            0, 1, 4
        };
        //build the mesh and submit it
        PolygonMesh pyramid = new PolygonMesh(name, coordIndices, coords, null, colorsFloor, null);
        pyramid.submit();
        return pyramid;
    }

    /**
     * Ten vertices: a bottom tip, a ring at y=0, a raised ring and a top tip, all at distance size
     * from the origin. colors needs one rgb triple per vertex in index order. The raised ring
     * (4,0.8,0) normalizes to (0.981,0.196,0); for size 10 that gives (9.81,1.96,0). Faces wind so
     * their normals point toward the center, as seen from inside.
     */
    public PolygonMesh createShape(String name, float size, float[] colors) {

        Vector3f xPos = new Vector3f(4.0f, 0.8f, 0.0f);
        xPos.normalize();
        xPos.scale(size);
        Vector3f xNeg = new Vector3f(-4.0f, 0.8f, 0.0f);
        xNeg.normalize();
        xNeg.scale(size);
        
        Vector3f zPos = new Vector3f(0.0f, 0.8f, 4.0f);
        zPos.normalize();
        zPos.scale(size); 
        Vector3f zNeg = new Vector3f(0.0f, 0.8f, -4.0f);
        zNeg.normalize();
        zNeg.scale(size);
         
        //Create the Vertex Data
        float[] coords = new float[]{
            //bottom point and ring
            0.0f, -size, 0.0f, //A, 0
            size, 0.0f, 0.0f, //B, 1
            0.0f, 0.0f, size, //C, 2
            -size, 0.0f, 0.0f, //D, 3        
            0.0f, 0.0f, -size,//E, 4
            
            //raised ring
            xPos.x, xPos.y, xPos.z, //5 X
            zPos.x, zPos.y, zPos.z, //6 Z
            xNeg.x, xNeg.y, xNeg.z, //7 -X
            zNeg.x, zNeg.y, zNeg.z, //8 -Z
            
            //top point
            0.0f, size, 0.0f, //9
        }; 
        
        //build the face triangles
        int[] coordIndices = new int[]{
            //Bottom
            0, 2, 1,
            0, 3, 2,
            0, 4, 3,
            0, 1, 4,

            //between the rings
            1, 6, 5,
            1, 2, 6,
            2, 7, 6,
            2, 3, 7,
            3, 8, 7,
            3, 4, 8,
            4, 5, 8,
            4, 1, 5,
            
            //top
            9, 5, 6,
            9, 6, 7,
            9, 7, 8,
            9, 8, 5
        };
         
        //build the mesh and submit it
        PolygonMesh pyramid = new PolygonMesh(name, coordIndices, coords, null, colors, null);
        pyramid.submit();
        return pyramid;
    }

}
