package com.fentaria.cosmic;

import com.fentaria.jist3d.render.Camera;
import com.fentaria.scene.Matrix;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

/**
 * A cosmic package camera wrapper to provide some convenience functions.
 */
public final class CosmicCamera
{
    /**
     * Wraps a Camera. cameraMatrix holds the camera's placement in the world, and the inverted
     * form is written to eyeViewMatrix.
     */
    private Camera camera;
    private final Matrix cameraMatrix = new Matrix();
    private final Matrix scratchMat = new Matrix();
    /**
     * Context kept per camera for lookAt.
     */
    private MathUtils.MathUtilsContext mathContext = MathUtils.getContext();
    
    /**
     * Static Up vector
     */
    public static final Vector3f up = new Vector3f( 0, 1, 0 );
    
    public CosmicCamera(Camera camera)
    {
        this.camera = camera;
    }
    
    public Camera getCamera()
    {
        return camera;
    }
    
    /**
     * Sets the camera transform to cameraPos and then rotates so that it will be looking at lookAtPosition.
     * @param cameraPos Where the eye is located
     * @param lookAtPosition What the camera should look at
     */
    public void setCameraTransform( Vector3f cameraPos, Vector3f lookAtPosition)
    {
        // swap eye and look at as we are adjusting the camera to look at something
        MathUtils.lookAt(lookAtPosition, cameraPos, up, cameraMatrix, mathContext);        
        convertAndSetCameraTransform();
    }
    
    /**
     * Sets the camera transform to eyePos, then rotates so that it will be looking at lookAtPosition,
     * finally translating to postLookAtCameraPos
     * @param eyePos
     * @param lookAtPosition
     * @param postLookAtCameraPos
     */
    public void setCameraTransform( Vector3f eyePos, Vector3f lookAtPosition, Vector3f postLookAtCameraPos)
    {
        // The orientation is computed as seen from eyePos. The position is then replaced, so the
        // camera sits at postLookAtCameraPos with that orientation.
        MathUtils.lookAt(lookAtPosition, eyePos, up, cameraMatrix, mathContext);        
        cameraMatrix.setTranslation(postLookAtCameraPos);
        convertAndSetCameraTransform();
    }
    
    /**
     * Sets the camera transform to pos, then rotates so that it will be rotationX and rotationY.
     * @param pos Where the eye is located
     * @param rotationX Rotation around X axis in radians
     * @param rotationY Rotation around Y axis in radians
     */
    public void setCameraTransform( Vector3f pos, float rotationX, float rotationY)
    {
        // The result is RotY * RotX. Swapping the order changes the orientation whenever both
        // angles are non-zero.
        scratchMat.buildRotationX(rotationX);
        cameraMatrix.buildRotationY(rotationY);
        cameraMatrix.mul(scratchMat);
        // Translation is set after the multiply so the rotation product does not disturb it.
        cameraMatrix.setTranslation(pos);
        convertAndSetCameraTransform();
    }
    
    /**
     * Internal function to make the calculations for the view and project matrix
     * and finally tell the camera about them.
     */
    private void convertAndSetCameraTransform()
    {
        // Our camera matrix puts the camera in the world, but we need to have the camera view the world.
        // So invert the camera transform for use in OpenGL
        scratchMat.set( cameraMatrix );
        scratchMat.invert();
        // Transposed before copying so the floats come out in the element order eyeViewMatrix
        // uses.
        scratchMat.transpose();
        
        // send it to Camera
        scratchMat.getFloatArray(camera.eyeViewMatrix);
        
        // The perspective matrix is rebuilt after every full view change.
        camera.rebuildPerspectiveMatrix();
    }
    
    /**
     * Sets the camera transform directly. The given matrix is inverted and transposed in place.
     * @param matrix Set the transform for the camera
     */
    public void setCameraTransform( Matrix matrix )
    {        
        // Copied before the in-place invert, so cameraMatrix keeps the uninverted transform. The
        // caller's matrix is left inverted and transposed.
        cameraMatrix.set(matrix);
        matrix.invert();
        matrix.transpose();
        matrix.getFloatArray(camera.eyeViewMatrix);
        
        camera.rebuildPerspectiveMatrix();
    }
    
    /**
     * move the camera position
     * @param pos new position
     */
    public void setPosition(Vector3f pos)
    {
    	cameraMatrix.setTranslation(pos);

    	// The view translation depends on the rotation too, so the whole view is rebuilt.
    	convertAndSetCameraTransform();
    }

    /**
     * move the camera position
     * @param x new x position
     * @param y new y position
     * @param z new z position
     */
    public void setPosition(float x, float y, float z)
    {
    	cameraMatrix.setTranslation(x, y, z);

    	convertAndSetCameraTransform();
    }
    
    /**
     * Transform a vector by the camera matrix. This function ignores the translation in the matrix.
     * This function is useful to get a normal vector in world space coordinates.
     * @param vec
     */
    public void transformVector( Vector3f vec )
    {
        // Direction only; translation is ignored.
        cameraMatrix.transformNormal(vec);        
    }

    
    /**
     * Transform a point by the camera matrix.
     * @param point
     */
    public void transformPoint( Vector3f point )
    {
        cameraMatrix.transformPoint( point );        
    }
    
    public Vector3f getCameraPosition(Vector3f vec)
    {
        return cameraMatrix.getTranslation(vec);
    }
    
    /**
     * Retrieves the 3f vector representing the camera's local Z axis
     * @param result
     * @return modified 3f vector
     */
    public Vector3f getCameraForward(Vector3f result)
    {
        return cameraMatrix.getLocalZ(result);
    }
    
    /**
     * Retrieves the 3f vector representing the camera's +Y direction 
     * @param result
     * @return modified 3f vector
     */
    public Vector3f getCameraUp(Vector3f result)
    {
        return cameraMatrix.getLocalY( result );        
    }
    
    /**
     * Retrieves the 3f vector representing the camera's +X direction
     * @param result
     * @return modified 3f vector
     */
    public Vector3f getCameraRight(Vector3f result)
    {
        return cameraMatrix.getLocalX( result );        
    }
    
    /**
     * Get the camera matrix. The camera matrix represents the camera IN the world. 
     * @param out The modifiable matrix
     */
    public void getCameraMatrix(Matrix out)
    {
        // Copies out, so callers cannot modify the camera's own matrix.
        out.set(cameraMatrix);
    }
}
