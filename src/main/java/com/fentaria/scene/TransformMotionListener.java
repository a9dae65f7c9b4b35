/*
 * Callback for objects that follow a transform: one method receives the whole matrix, the other
 * only a translation.
 */
package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

/**
 * Told when the transform it follows moves.
 */
public interface TransformMotionListener {
    public void transformUpdate(Matrix transform);

    public void translationUpdate(Vector3f translation);
}
