/*
 * Base camera controller: holds the camera, the screen size and an optional input handler, and
 * keeps one process-wide main camera in a static field. update and setCameraPosition do nothing
 * here and are overridden by subclasses. A behavior takes part in rendering and input only after
 * setEnabled(true) registers it with the render component manager and the input manager.
 */
package com.fentaria.cosmic;

import com.fentaria.input.InputManager;
import com.fentaria.vecmath.Vector3f;

public class CameraBehavior {

    static CameraBehavior mainCamera = null;

    public static void setMainCamera(CameraBehavior mainCamera) {
        CameraBehavior.mainCamera = mainCamera;
    }

    public static CameraBehavior getMainCamera() {
        return mainCamera;
    }

    private boolean enabled = false;

    protected CosmicCamera camera;

    protected int screenWidth = 0;
    protected int screenHeight = 0;

    protected InputManager.InputClient inputHandler = null;

    /**
     * The constructor registers nothing, and enabled starts false.
     */
    public CameraBehavior(CosmicCamera camera, InputManager.InputClient inputHandler) {
        this.camera = camera;
        this.inputHandler = inputHandler;
    }

    public void update() {
    }

    public void setCameraPosition(Vector3f pos) {
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public InputManager.InputClient getInputHandler() {
        return inputHandler;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    // Registers or unregisters this behavior and its input handler when the enabled state changes.
    public void setEnabled(boolean enable) {
        // Since enabled starts false, the first setEnabled(true) registers, and repeated calls
        // with the same value never add or remove twice. A null handler is allowed and only skips
        // the input registration.
        if (enabled != enable) {
            enabled = enable;
            if (enabled) {
                RenderComponentManager.inst.addCameraBehavior(this);
                if (inputHandler != null) {
                    InputManager.inst.addInputClient(inputHandler);
                }
            } else {
                RenderComponentManager.inst.removeCameraBehavior(this);
                if (inputHandler != null) {
                    InputManager.inst.removeInputClient(inputHandler);
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CosmicCamera getCamera() {
        return camera;
    }
}
