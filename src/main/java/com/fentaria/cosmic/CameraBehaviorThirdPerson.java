package com.fentaria.cosmic;

import com.fentaria.input.InputManager;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Transform;
import com.fentaria.scene.TransformMotionListener;
import com.fentaria.vecmath.Vector3f;

/**
 * Camera component behavior for third person camera
 * 
 */
public final class CameraBehaviorThirdPerson extends CameraBehavior implements TransformMotionListener {
    
    /**
     * Each update places the camera by transforming positionOffset and lookAtOffset with
     * targetTransform, so both offsets are in the target's local space.
     */
    private final Vector3f cameraPos = new Vector3f();
    private final Vector3f lookAtPosition = new Vector3f();
    private double previousTime = 0.0;
    private float xRotationInputFactor = 0.05f;
    private float yRotationInputFactor = 0.01f;
    /**
     * When trackTransform is set, update overwrites this every frame. Otherwise the setters and
     * the TransformMotionListener callbacks set it, and the last write wins.
     */
    private final Matrix targetTransform = new Matrix();
    private final Vector3f positionOffset = new Vector3f();
    /**
     * Copies of the constructor offsets. reset(float) moves the live offsets back toward these
     * values.
     */
    private final Vector3f homePositionOffset = new Vector3f();
    private final Vector3f lookAtOffset = new Vector3f();
    private final Vector3f homeLookAtOffset = new Vector3f();
    /**
     * Kept between zoomLimitNeg and zoomLimitPos. Each unit moves the eye 10% of the
     * eye-to-look-at distance: positive toward the look-at point, negative away from it.
     */
    private int zoom = 0;
    private int zoomLimitPos = 10;
    private int zoomLimitNeg = -200;
    private boolean reset = false;
    private boolean disableYAxisRotation = false;
    private boolean enableGround0CameraCollision = true;
    private float ground0Height = 0.1f;
    
    /**
     * Reused within one update, first for the ground pick and then for the zoomed eye point.
     */
    private final Vector3f scratch1 = new Vector3f();
    
    public Transform trackTransform = null; //If not null, CameraBehaviorThirdPerson will track the transform and movement


    /**
     * constructor
     * @param camera
     * @param inputHandler
     * @param positionOffset
     * @param lookAtOffset
     */
    public CameraBehaviorThirdPerson(CosmicCamera camera, CameraBehaviorThirdPersonInputHandler inputHandler, Vector3f positionOffset, Vector3f lookAtOffset) {
        super(camera, inputHandler);

        if (positionOffset == null || lookAtOffset == null)
            throw new IllegalArgumentException("Null param(s), position offset: " + positionOffset + ", lookAtOffse: "
                    + lookAtOffset);

        // inputHandler must not be null here, since it is dereferenced. update, by contrast,
        // tolerates a null handler.
        inputHandler.setCameraBehavior(this);
        this.positionOffset.set(positionOffset);
        this.lookAtOffset.set(lookAtOffset);

        // These are separate copies, so later changes to the live offsets leave the home values
        // unchanged.
        this.homePositionOffset.set(positionOffset);
        this.homeLookAtOffset.set(lookAtOffset);
    }


    /**
     * update
     * @see com.fentaria.cosmic.CameraBehavior#update()
     */
    public void update() {
        // Re-calc time varibles
        double newTime = System.nanoTime() / 1000000000.0;
        float deltaTime = Math.min((float) (newTime - previousTime), 1f);  
        previousTime = newTime; // Update previous time

        CameraBehaviorThirdPersonInputHandler input = (CameraBehaviorThirdPersonInputHandler) inputHandler;
        if (input != null) {
          
            //Zoom
            if (input.isZoomingIn()) {
                // Zoom in wins if both inputs are active. Zoom changes by one unit per update
                // call, so its speed follows the frame rate.
                zoomChange(1);
            }
            else if (input.isZoomingOut()) {
                zoomChange(-1);
            }
           
        }

        reset(deltaTime);
        updateCameraTransform();
    }


    /**
     * updateCameraTransform
     */
    private void updateCameraTransform() {
        if (trackTransform != null) {
            // Tracking replaces any target set through the setters or listener callbacks, on every
            // frame.
            targetTransform.set(trackTransform.getWorldMatrix());
        }

        targetTransform.transformPoint(positionOffset, cameraPos);
        targetTransform.transformPoint(lookAtOffset, lookAtPosition);

        // Pick for floor and move camera above if required
        Environment env = Environment.get();
        if (env != null) {
            scratch1.set(cameraPos);
            env.pickEnvironment(scratch1);
          
            // Only raises the camera, and only when the pick changed y. The result is at least one
            // unit above the picked ground.
            if (scratch1.y != cameraPos.y && scratch1.y + 1 > cameraPos.y) {
                cameraPos.y = scratch1.y + 1;
            }
        }

        // Move the eye point towards the look-at position according to the zoom
        scratch1.set(lookAtPosition);
        scratch1.sub(cameraPos);
        // The eye point is cameraPos + (lookAt - cameraPos) * zoom * 0.1. Zoom 5 puts it halfway
        // to the look-at point, zoom 10 puts it on that point, and zoom -10 doubles the distance.
        scratch1.scale(zoom * 0.1f);
        scratch1.add(cameraPos);

        // cameraPos stays unzoomed. Only the third argument carries the zoomed eye point.
        camera.setCameraTransform(cameraPos, lookAtPosition, scratch1);
      
    }


    /** 
     * setCameraPosition
     * @param pos
     * @return void
     */
    public void setCameraPosition(Vector3f pos) {
        // Overwritten on the next update, which recomputes cameraPos from targetTransform and
        // positionOffset.
        cameraPos.set(pos);
    }


    /**
     * reset
     * @param deltaTime
     * @return void
     */
    private void reset(float deltaTime) {
        if (!reset)
            return;

        System.out.println("Reseting");
        float proximity = 0.00001f;
        boolean posThere;
        boolean lookAtThere;

        // Each offset moves a deltaTime fraction of its remaining gap toward home, so the gap
        // shrinks geometrically. With deltaTime 0.1, a gap of 2 becomes 1.8.
        scratch1.set(homePositionOffset);
        scratch1.sub(positionOffset);
        scratch1.scale(deltaTime);
        positionOffset.add(scratch1);
        posThere = scratch1.lengthSquared() < proximity;

        scratch1.set(homeLookAtOffset);
        scratch1.sub(lookAtOffset);
        scratch1.scale(deltaTime);
        lookAtOffset.add(scratch1);
        lookAtThere = scratch1.lengthSquared() < proximity;

        // The flag clears only when both steps are shorter than about 0.0032, the square root of
        // the 0.00001 proximity.
        if (posThere && lookAtThere) {
            reset = false;
        }
    }


    /**
     * setScreenSize
     * @see com.fentaria.cosmic.CameraBehavior#setScreenSize(int, int)
     */
    public void setScreenSize(int width, int height) {
        super.setScreenSize(width, height);
    }


    /**
     * reset
     */
    public void reset() {
        System.out.println("Reset camera");
        // Only sets the flag. The offsets move back through reset(float).
        reset = true;
    }


    /**
     * dontReset
     */
    public void dontReset() {
        reset = false;
    }


    /**
     * getTargetTransform
     * @param out SCRATCH! Any class wishing to preserve this should copy it
     * @return void
     */
    public void getTargetTransform(Matrix out) {
        out.set(targetTransform);
    }

    
    /**
     * getTargetTranslation
     * @param out
     * @return void
     */
    public void getTargetTranslation(Vector3f out) {
        targetTransform.getTranslation(out);
    }


    /**
     * setTargetTransform
     * @param targetTransform
     * @return void
     */
    public void setTargetTransform(Matrix targetTransform) {
        this.targetTransform.set(targetTransform);
    }

    
    /**
     * setTargetTranslation 
     * @param position
     * @return void
     */
    public void setTargetTranslation(Vector3f position) {
        this.targetTransform.setTranslation(position);
    }
    
    /**
     * setTargetTranslation
     * @param x
     * @param y
     * @param z
     * @return void
     */
    public void setTargetTranslation(float x, float y, float z) {
        this.targetTransform.setTranslation(x, y, z);
    }


    /**
     * getPositionOffset
     * @param out
     * @return Vector3f
     */
    public Vector3f getPositionOffset(Vector3f out) {
        out.set(positionOffset);
        return out;
    }


    /**
     * getPositionOffset
     * @return Vector3f
     */
    public Vector3f getPositionOffset() {
        // Returns the live vector, so changes to it move the camera on the next update.
        return positionOffset;
    }
    

    /**
     * getLookAtOffset
     * @param out
     * @return void
     */
    public void getLookAtOffset(Vector3f out) {
        out.set(lookAtOffset);
    }


    /**
     * setLookAtOffset
     * @param lookAtOffset
     * @return void
     */
    public void setLookAtOffset(Vector3f lookAtOffset) {
        this.lookAtOffset.set(lookAtOffset);
    }


    /**
     * getHomePositionOffset
     * @param out
     * @return void
     */
    public void getHomePositionOffset(Vector3f out) {
        out.set(homePositionOffset);
    }


    /**
     * setHomePositionOffset
     * @param homePositionOffset
     * @return void
     */
    public void setHomePositionOffset(Vector3f homePositionOffset) {
        this.homePositionOffset.set(homePositionOffset);
    }


    /**
     * getHomeLookAtOffset
     * @param out
     * @return void
     */
    public void getHomeLookAtOffset(Vector3f out) {
        out.set(homeLookAtOffset);
    }


    /**
     * setHomeLookAtOffset
     * @return void
     */
    public void setHomeLookAtOffset(Vector3f homeLookAtOffset) {
        this.homeLookAtOffset.set(homeLookAtOffset);
    }


    /**
     * zoomChange
     * @param clicks
     * @return void
     */
    public void zoomChange(int clicks) {        
        zoom += clicks;
        zoom = zoom > zoomLimitPos ? zoomLimitPos : (zoom < zoomLimitNeg ? zoomLimitNeg : zoom);
        
        System.out.println("CameraBehaviorThirdPerson Zoom: " + zoom);
    }


    /**
     * setZoom
     * @param zoom
     * @return void
     */
    public void setZoom(int zoom) {
        zoom = zoom > zoomLimitPos ? zoomLimitPos : (zoom < zoomLimitNeg ? zoomLimitNeg : zoom);
        this.zoom = zoom;
        
    }


    /**
     * @return the zoom
     */
    public int getZoom() {
        return zoom;
    }


    /**
     * @return the zoomLimitPos
     */
    public int getZoomLimitPos() {
        return zoomLimitPos;
    }


    /**
     * @param zoomLimit the zoomLimitPos to set
     */
    public void setZoomLimitPos(int zoomLimit) {
        // The current zoom is not re-clamped. The new limit applies on the next zoomChange or
        // setZoom.
        this.zoomLimitPos = zoomLimit;
    }


    /**
     * @return the zoomLimitNeg
     */
    public int getZoomLimitNeg() {
        return zoomLimitNeg;
    }


    /**
     * @param zoomLimitNeg the zoomLimitNeg to set
     */
    public void setZoomLimitNeg(int zoomLimitNeg) {
        this.zoomLimitNeg = zoomLimitNeg;
    }


    /**
     * @return the disableYAxisRotation
     */
    public boolean isDisableYAxisRotation() {
        return disableYAxisRotation;
    }


    /**
     * @param disableYAxisRotation the disableYAxisRotation to set
     */
    public void setDisableYAxisRotation(boolean disableYAxisRotation) {
        this.disableYAxisRotation = disableYAxisRotation;
    }


    /**
     * @return the enableGround0CameraCollision
     */
    public boolean isEnableGround0CameraCollision() {
        return enableGround0CameraCollision;
    }


    /**
     * @param enableGround0CameraCollision the enableGround0CameraCollision to set
     */
    public void setEnableGround0CameraCollision(boolean enableGround0CameraCollision) {
        this.enableGround0CameraCollision = enableGround0CameraCollision;
    }


    /**
     * @return the ground0Height
     */
    public float getGround0Height() {
        return ground0Height;
    }


    /**
     * @param ground0Height the ground0Height to set
     */
    public void setGround0Height(float ground0Height) {
        this.ground0Height = ground0Height;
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
     * transformUpdate
     * @see com.fentaria.scene.TransformMotionListener#transformUpdate(com.fentaria.scene.Matrix)
     */
    @Override
    public void transformUpdate(Matrix transform) {
        // If trackTransform is set, the next update replaces this value.
        targetTransform.set(transform);
    }


    /**
     * translationUpdate
     * @see com.fentaria.scene.TransformMotionListener#translationUpdate(com.fentaria.vecmath.Vector3f)
     */
    @Override
    public void translationUpdate(Vector3f translation) {
        targetTransform.setTranslation(translation);
    }


    /**
     * CameraBehaviorThirdPersonInputHandler
     */
    public interface CameraBehaviorThirdPersonInputHandler extends InputManager.InputClient {

        /**
         * isZoomingIn
         * @return boolean
         */
        public boolean isZoomingIn();


        /**
         * isZoomingOut
         * @return boolean
         */
        public boolean isZoomingOut();

        /**
         * setCameraBehavior
         * @param behavior
         * @return void
         */
        public void setCameraBehavior(CameraBehaviorThirdPerson behavior);

    }

}
