/*
 * Drives a first-person camera from keyboard and rotation input once per update call. Each update
 * measures the time since the previous call. In tracking mode it places the camera at the tracked
 * position, looking at a target point, and stops there. Otherwise pressed keys move cameraPos
 * along the camera's own axes at a speed per second, and the rotation from the input handler,
 * scaled by two factors, is applied with the position through setCameraTransform. cameraPos is the
 * persistent state that setCameraPosition writes and tracking overwrites.
 */
package com.fentaria.cosmic;

import com.fentaria.input.InputManager;
import com.fentaria.input.InputState;
import com.fentaria.input.impl.CameraBehaviorFirstPersonInputImpl;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

public final class CameraBehaviorFirstPerson extends CameraBehavior {

    /**
     * Rotation values read each update, plus the mouse-view switches and screen size forwarded
     * from this behavior.
     */
    public interface CameraBehaviorFirstPersonInputHandler extends InputManager.InputClient {
        float getXRotation();
        float getYRotation();
        void resetRotation();
        void setLeftMouseClickToViewEnabled(boolean enable);
        boolean isLeftMouseClickToViewEnabled();
        void setRightMouseClickToViewEnabled(boolean enable);
        boolean isRightMouseClickToViewEnabled();
        void setScreenSize(int width, int height);
    }

    /**
     * Position passed to setCameraTransform, moved by the movement keys and copied from
     * trackPosition while tracking.
     */
    private final Vector3f cameraPos = new Vector3f();

    /**
     * Multipliers for the raw rotation values from the input handler; an x rotation of 30 becomes
     * 3 with the default 0.1.
     */
    private float xRotationInputFactor = 0.1f;
    private float yRotationInputFactor = 0.05f;

    /**
     * Time of the previous update in seconds from System.nanoTime; starts at 0.
     */
    private double previousTime = 0;

    // Movement.
    private float metersPerSecond = 50;
    /**
     * Factor applied to the step while the speed modifier key is held.
     */
    private float metersPerSecondSpeedScalar = 3;

    /**
     * Tracking targets are stored by reference, so changes the caller makes to these vectors show
     * on the next update. A non-null trackPosition turns tracking on.
     */
    private Vector3f trackPosition = null;
    private Vector3f trackingLookAtPosition = null;
    private Entity tracker = null;
    private Matrix4f cameraMat = new Matrix4f();

    /**
     * Key codes default to the input implementation's constants and can be rebound with the
     * setters.
     */
    private int forwardKey = CameraBehaviorFirstPersonInputImpl.forwardKey;
    private int backwardKey = CameraBehaviorFirstPersonInputImpl.backwardKey;
    private int rightKey = CameraBehaviorFirstPersonInputImpl.rightKey;
    private int leftKey = CameraBehaviorFirstPersonInputImpl.leftKey;
    private int upKey = CameraBehaviorFirstPersonInputImpl.upKey;
    private int downKey = CameraBehaviorFirstPersonInputImpl.downKey;
    private int speedModifier = CameraBehaviorFirstPersonInputImpl.speedModifier;
    private int upKeyAlt = CameraBehaviorFirstPersonInputImpl.upKeyAlt;
    private int downKeyAlt = CameraBehaviorFirstPersonInputImpl.downKeyAlt;

    /**
     * Scratch vector reused for movement steps, picking and the look-at target.
     */
    private final Vector3f scratch1 = new Vector3f();

    public float cameraAngle = 0.0f;

    private boolean DPadEnabled = true;

    public CameraBehaviorFirstPerson(CosmicCamera camera, CameraBehaviorFirstPersonInputHandler inputHandler) {
        super(camera, inputHandler);
    }

    Vector3f tempVec = new Vector3f();
    public float turn = 0.0f;
    public float entityRotYRate = 8.0f;
    private Matrix4f delta = new Matrix4f();
    private Matrix tempMat = new Matrix();

    public float cameraVertical = 5.5f;

    @Override
    public void update() {
        // Get time since last update.
        double newTime = System.nanoTime() / 1000000000.0;
        float deltaTime = (float) (newTime - previousTime);
        previousTime = newTime;

        // While tracking, keys and rotation input are ignored. trackingLookAtPosition is read each
        // time, so it must be set along with trackPosition.
        if (trackPosition != null) {
            cameraPos.set(trackPosition);

            Environment env = Environment.get();
            if (env != null) {
                scratch1.set(cameraPos);
                env.pickEnvironment(scratch1);
                if (scratch1.y != cameraPos.y && scratch1.y + 1 > cameraPos.y) {
                }
            }

            // When tracking, we always look at a position.
            scratch1.set(trackingLookAtPosition);
            scratch1.y -= 0;
            camera.setCameraTransform(cameraPos, scratch1);
            return;
        }

        if (DPadEnabled) {
            // If very long between updates, do nothing for movement, it is probably a loading/initialization hitch.
            if (deltaTime < 1.0f) {
                // Update camera position.
                InputState keys = InputManager.inst.getKeys();
                // Step length is speed times elapsed time: at 50 and 0.016 s the step is 0.8, or
                // 2.4 with the speed modifier held.
                float step = (metersPerSecond * deltaTime);
                if (keys.isKeyPressed(speedModifier)) {
                    step *= metersPerSecondSpeedScalar;
                }

                // Each key builds an offset along one camera axis (x for left/right, y for
                // up/down, negative z for forward). transformVector turns it into the camera's
                // current orientation before it is added. Opposite keys held together cancel.
                if (keys.isKeyPressed(leftKey)) {
                    scratch1.set(-step, 0.0f, 0.0f);
                    camera.transformVector(scratch1);
                    cameraPos.add(scratch1);
                }
                if (keys.isKeyPressed(rightKey)) {
                    scratch1.set(step, 0.0f, 0.0f);
                    camera.transformVector(scratch1);
                    cameraPos.add(scratch1);
                }
                if (keys.isKeyPressed(forwardKey)) {
                    scratch1.set(0.0f, 0.0f, -step);
                    camera.transformVector(scratch1);
                    cameraPos.add(scratch1);

                }
                if (keys.isKeyPressed(backwardKey)) {
                    scratch1.set(0.0f, 0.0f, step);
                    camera.transformVector(scratch1);
                    cameraPos.add(scratch1);

                }

                if (keys.isKeyPressed(upKey)) {
                    scratch1.set(0.0f, step, 0.0f);
                    camera.transformVector(scratch1);
                    cameraPos.add(scratch1);

                }
                if (keys.isKeyPressed(downKey)) {
                    scratch1.set(0.0f, -step, 0.0f);
                    camera.transformVector(scratch1);
                    cameraPos.add(scratch1);

                }
            }
        }

        // Get camera rotation from input.
        float x = 0.0f;
        float y = 0.0f;
        // With no handler, the rotation stays zero.
        CameraBehaviorFirstPersonInputHandler input = (CameraBehaviorFirstPersonInputHandler) inputHandler;
        if (input != null) {
            x = input.getXRotation() * xRotationInputFactor;
            y = input.getYRotation() * yRotationInputFactor;
        }

        Environment env = Environment.get();
        if (env != null) {
            scratch1.set(cameraPos);
            env.pickEnvironment(scratch1);
        }

        // Apply camera transformation.
        camera.setCameraTransform(cameraPos, x, y);
    }

    /**
     * Replaces the tracking targets and detaches the previous tracker entity from its parent
     * before keeping the new one. A NaN x in lookAtPosition only prints the current stack trace
     * and is still stored. Passing a null trackPosition ends tracking.
     */
    public void setTracking(Vector3f trackPosition, Vector3f lookAtPosition, Entity tracker) {
        if (lookAtPosition != null && Float.isNaN(lookAtPosition.x)) {
            Thread.dumpStack();
        }
        this.trackPosition = trackPosition;
        this.trackingLookAtPosition = lookAtPosition;
        if (this.tracker != null) {
            this.tracker.removeFromParent();
        }
        this.tracker = tracker;
    }

    /**
     * Like the three-argument form, but leaves the current tracker entity untouched.
     */
    public void setTracking(Vector3f trackPosition, Vector3f lookAtPosition) {
        if (lookAtPosition != null && Float.isNaN(lookAtPosition.x)) {
            Thread.dumpStack();
        }
        this.trackPosition = trackPosition;
        this.trackingLookAtPosition = lookAtPosition;
    }

    public Vector3f getTrackPosition() {
        return trackPosition;
    }

    public Vector3f getTrackingLookAtPosition() {
        return trackingLookAtPosition;
    }

    /**
     * Needs the handler to be a CameraBehaviorFirstPersonInputImpl; any other handler type makes
     * the cast throw ClassCastException.
     */
    public void resetRotation() {
        ((CameraBehaviorFirstPersonInputImpl) inputHandler).resetRotation();
    }

    /**
     * Stores the size and forwards it to the input handler when there is one.
     */
    @Override
    public void setScreenSize(int width, int height) {
        super.setScreenSize(width, height);
        CameraBehaviorFirstPersonInputHandler input = (CameraBehaviorFirstPersonInputHandler) inputHandler;
        if (input != null) {
            input.setScreenSize(width, height);
        }
    }

    public float getxRotationInputFactor() {
        return xRotationInputFactor;
    }

    public void setxRotationInputFactor(float xRotationInputFactor) {
        this.xRotationInputFactor = xRotationInputFactor;
    }

    public float getyRotationInputFactor() {
        return yRotationInputFactor;
    }

    public void setyRotationInputFactor(float yRotationInputFactor) {
        this.yRotationInputFactor = yRotationInputFactor;
    }

    @Override
    public void setCameraPosition(Vector3f pos) {
        cameraPos.set(pos);
    }

    public void setCameraPosition(float x, float y, float z) {
        cameraPos.set(x, y, z);
    }

    public float getMetersPerSecond() {
        return metersPerSecond;
    }

    public void setMetersPerSecond(float metersPerSecond) {
        this.metersPerSecond = metersPerSecond;
    }

    public int getBackwardKey() {
        return backwardKey;
    }

    public void setBackwardKey(int backwardKey) {
        this.backwardKey = backwardKey;
    }

    public int getDownKey() {
        return downKey;
    }

    public void setDownKey(int downKey) {
        this.downKey = downKey;
    }

    public int getForwardKey() {
        return forwardKey;
    }

    public void setForwardKey(int forwardKey) {
        this.forwardKey = forwardKey;
    }

    public int getLeftKey() {
        return leftKey;
    }

    public void setLeftKey(int leftKey) {
        this.leftKey = leftKey;
    }

    public int getRightKey() {
        return rightKey;
    }

    public void setRightKey(int rightKey) {
        this.rightKey = rightKey;
    }

    public int getUpKey() {
        return upKey;
    }

    public void setUpKey(int upKey) {
        this.upKey = upKey;
    }

    public boolean isDPadEnabled() {
        return DPadEnabled;
    }

    // Enables or disables keyboard movement of the camera.
    public void setDPadEnabled(boolean DPadEnabled) {
        this.DPadEnabled = DPadEnabled;
    }

    /**
     * These delegate to the handler without a null check, unlike update and setScreenSize, so they
     * need a non-null handler.
     */
    public void setLeftMouseClickToViewEnabled(boolean enable) {
        ((CameraBehaviorFirstPersonInputHandler) inputHandler).setLeftMouseClickToViewEnabled(enable);
    }

    public boolean isLeftMouseClickToViewEnabled() {
        return ((CameraBehaviorFirstPersonInputHandler) inputHandler).isLeftMouseClickToViewEnabled();
    }

    public void setRightMouseClickToViewEnabled(boolean enable) {
        ((CameraBehaviorFirstPersonInputHandler) inputHandler).setRightMouseClickToViewEnabled(enable);
    }

    public boolean isRightMouseClickToViewEnabled() {
        return ((CameraBehaviorFirstPersonInputHandler) inputHandler).isRightMouseClickToViewEnabled();
    }

}
