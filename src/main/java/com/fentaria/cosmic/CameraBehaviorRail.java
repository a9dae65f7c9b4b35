package com.fentaria.cosmic;

import com.fentaria.input.InputManager;
import com.fentaria.utils.curve.CatmullRomCurve;
import com.fentaria.vecmath.Vector3f;

/**
 * A camera behavior which will follow a Camera Rail a specified way. The object containing this camera does not move, but simply the
 * it's position offset via the Camera Rail
 * 
 */
public final class CameraBehaviorRail extends CameraBehavior {
    /**
     * Center of the rail in world space. Each curve point is added to it, so the curve points are
     * relative to this origin.
     */
    private Vector3f cameraOrigin = new Vector3f();
    private Vector3f cameraPos = new Vector3f();
    private Vector3f cameraLookAtPos = null; // If not null, CameraBehaviorRail will lookAt this, else it will use the input

    private CatmullRomCurve curve;
    private float loopsPerSecond = 1.0f;
    private double previousTime = 0.0;
    /**
     * Curve parameter, nominally 0 to 1. update wraps it back to 0 once it passes 1.
     */
    private float progress = 0.0f;
   
    private float xRotationInputFactor = 0.1f;
    private float yRotationInputFactor = 0.05f;
 
    /**
     * Static, so every rail behavior shares this vector. Each update first receives the curve
     * point in it and then reuses it for the ground pick.
     */
    private static final Vector3f scratch1 = new Vector3f();
    /**
     * Called from update on every frame where progress is above 0.99. Because the end of the rail
     * is eased, it can fire on several consecutive frames before progress wraps.
     */
    public AnimationPathEventListener pathListener = null;
    
   
    /**
     * constructor
     * @param camera
     * @param inputHandler
     * @param points
     * @param loopsPerSecond
     */
    public CameraBehaviorRail(CosmicCamera camera, CameraBehaviorRailInputHandler inputHandler, Vector3f[] points, float loopsPerSecond) {
        super(camera, inputHandler);
        this.loopsPerSecond = loopsPerSecond;
        this.curve = new CatmullRomCurve(points);
    }
    

    /**
     * update
     * @see com.fentaria.cosmic.CameraBehavior#update()
     */
    public void update() {
        // Re-calc time varibles
        double newTime = System.nanoTime() / 1000000000.0;
        float deltaTime = (float) (newTime - previousTime);      
        deltaTime *= 1.5f;
              
        //The camera eases out as it nears completion
        if(progress > 0.8f) {
            // Past 0.8 the step shrinks linearly toward zero. For example, at progress 0.9 a step
            // of 0.05 becomes 0.05 * 0.1 * 3 = 0.015.
            deltaTime *= (1.0f - progress) * 3.0f;
        }
        
        // Without this floor, the eased step would approach zero as progress approaches 1, and
        // progress would never pass 1 to wrap.
        if(deltaTime < 0.003f) {
            deltaTime = 0.003f;
        }
        
        previousTime = newTime; // Update previous time
        

        if (deltaTime > 1.0f) // Pause application detection
            return;

        // progress is measured in loops. A step of 0.05 with loopsPerSecond 0.5 adds 0.025.
        progress = progress + (deltaTime * loopsPerSecond); // Update animation loop progress

        if(progress > 0.99f && pathListener != null){
            pathListener.animationPathEnd();
        }
        
        // Wraps to exactly 0 rather than subtracting 1, so any overshoot past 1 is dropped.
        if (progress > 1.0f) // Reset rail loop interpolator if we're over the top
            progress = 0.0f;

        // The copy is needed because getPoint writes into the shared scratch1, which the ground
        // pick below overwrites.
        cameraPos.set(curve.getPoint(progress, scratch1)); // Set position according to the rail - catmull-rom curve
        cameraPos.add(cameraOrigin); // Origin determines the center of the rail loop
        
        Environment env = Environment.get();
        if (env != null) {
            scratch1.set(cameraPos);
            env.pickEnvironment(scratch1);
            // Keep the camera at least one unit above the picked ground
            if (scratch1.y != cameraPos.y && scratch1.y + 1 > cameraPos.y) {                
                // For example, ground at 4.2 with the camera at 4.8 lifts the camera to 5.2.
                cameraPos.y = scratch1.y + 1;
            }
        }
        
        
        if (cameraLookAtPos == null) { //Just rotate the camera rail behavior via user input
            float x = 0.0f;
            float y = 0.0f;        
                
            //Get input handler        
            CameraBehaviorRailInputHandler input  = (CameraBehaviorRailInputHandler) inputHandler;    
            // With no handler, the camera gets zero rotation offsets.
            if (input != null) {
                // Polled before the rotations are read, so both values come from the same input
                // state.
                input.update();            
                
                x = input.getXRotation();
                x *= xRotationInputFactor;
                
                y = input.getYRotation();
                y *= yRotationInputFactor;            
            }    
            
            camera.setCameraTransform(cameraPos, x, y); //x and y are adjust for rotation about the lookat position
        } 
        else { //Lookat position                        
            camera.setCameraTransform(cameraPos, cameraLookAtPos); 
        }   
      
    }

    /**
     * setCameraPosition
     * @see com.fentaria.cosmic.CameraBehavior#setCameraPosition(com.fentaria.vecmath.Vector3f)
     */
    @Override
    public void setCameraPosition(Vector3f pos) {
        cameraOrigin.set(pos); //pos will be origin of the rail in word-space, not camera position
    }

    /**
     * setScreenSize
     * @see com.fentaria.cosmic.CameraBehavior#setScreenSize(int, int)
     */
    public void setScreenSize(int width, int height) {
        super.setScreenSize(width, height);

        // Also update the input handler
        CameraBehaviorRailInputHandler input = (CameraBehaviorRailInputHandler) inputHandler;
        if (input != null) {
            input.setScreenSize(width, height);
        }
    }

    /**
     * Restarts at the beginning of the new rail. The previous curve is discarded.
     */
    public void resetCurve(Vector3f[] points) {
        curve = new CatmullRomCurve(points);
        progress = 0.0f;
    }
    
    
    
    /**
     * @return the loopsPerSecond
     */
    public float getLoopsPerSecond() {
        return loopsPerSecond;
    }


    /**
     * @param loopsPerSecond the loopsPerSecond to set
     */
    public void setLoopsPerSecond(float loopsPerSecond) {
        this.loopsPerSecond = loopsPerSecond;
    }


    /**
     * @return the progress
     */
    public float getProgress() {
        return progress;
    }


    /**
     * @param progress the progress to set
     */
    public void setProgress(float progress) {
        // No range check is made. update only corrects values above 1.
        this.progress = progress;
    }


    /**
     * @return the xRotationInputFactor
     */
    public float getxRotationInputFactor() {
        return xRotationInputFactor;
    }


    /**
     * @param xRotationInputFactor the xRotationInputFactor to set
     */
    public void setxRotationInputFactor(float xRotationInputFactor) {
        this.xRotationInputFactor = xRotationInputFactor;
    }


    /**
     * @return the yRotationInputFactor
     */
    public float getyRotationInputFactor() {
        return yRotationInputFactor;
    }


    /**
     * @param yRotationInputFactor the yRotationInputFactor to set
     */
    public void setyRotationInputFactor(float yRotationInputFactor) {
        this.yRotationInputFactor = yRotationInputFactor;
    }


    /**
     * @return the cameraLookAtPos
     */
    public Vector3f getCameraLookAtPos() {
        return cameraLookAtPos;
    }


    /**
     * If set, the CameraBehaviorRail will no longer pass input to and use rotation input in update(). This
     * simply looks at the set - if not called or set to null and user rotation will occur
     * @param cameraLookAtPos the cameraLookAtPos to set
     */
    public void setCameraLookAtPos(Vector3f cameraLookAtPos) {
        // The vector is stored by reference, so later changes to the caller's vector move the
        // look-at target.
        this.cameraLookAtPos = cameraLookAtPos;
    }


    /**
     * CameraBehaviorRailInputHandler
     */
    public interface CameraBehaviorRailInputHandler extends InputManager.InputClient {

        /**
         * update
         */
        public void update();

        /**
         * getXRotation
         * @return float
         */
        public float getXRotation();


        /**
         * getYRotation 
         * @return float
         */
        public float getYRotation();


        /**
         * setScreenSize
         * @param width 
         * @param height
         */
        public void setScreenSize(int width, int height);
    }
    
    
    /**
     * AnimationPathEventListener - will notify listener that the camera is nearing the end of it's path and that the path has ended
     */
    public interface AnimationPathEventListener {
        /**
         * Called synchronously from update, on whatever thread runs update.
         */
        public void animationPathEnd();
    }
}
