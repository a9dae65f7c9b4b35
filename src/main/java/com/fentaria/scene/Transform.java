/*
 * Holds a node's local matrix and the world matrix derived from it; both are final and changed in
 * place. setLocalMatrix raises the dirty flag, and buildWorldMatrix combines the parent's world
 * matrix with the local one. A parent's world matrix must therefore be rebuilt before its
 * children's.
 */
package com.fentaria.scene;

import java.io.Serializable;

/**
 * The local matrix of a node (relative to its parent) and its world matrix, with a dirty flag
 * telling the updater that the world matrix has to be rebuilt. Both getters return the live
 * matrices.
 */
public class Transform implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Matrix localMatrix = new Matrix();
    private final Matrix worldMatrix = new Matrix();
    /**
     * Set when the local matrix changed; cleared by the scene graph update once the world matrix
     * and bounds are rebuilt. A new transform starts dirty.
     */
    public boolean dirty = true;

    public Transform() {
    }

    /**
     * Copies the given matrix into the local matrix.
     */
    public Transform(Matrix local) {
        // Leaves dirty at its initial true.
        localMatrix.set(local);
    }

    public Transform(Transform other) {
        set(other);
    }

    public void set(Transform other) {
        localMatrix.set(other.localMatrix);
        worldMatrix.set(other.worldMatrix);
        // The flag is copied too, so a copy of a clean transform is clean and carries the same
        // world matrix.
        dirty = other.dirty;
    }

    public Matrix getLocalMatrix() {
        return localMatrix;
    }

    public Matrix getWorldMatrix() {
        return worldMatrix;
    }

    /**
     * Copies the given matrix into the local matrix and marks the transform dirty.
     */
    public void setLocalMatrix(Matrix local) {
        localMatrix.set(local);
        dirty = true;
    }

    /**
     * World = parentWorld * local.
     */
    public void buildWorldMatrix(Matrix parentWorld) {
        worldMatrix.set(parentWorld);
        // Leaves dirty unchanged; clearing it is up to the caller.
        worldMatrix.mul(localMatrix);
    }
}
