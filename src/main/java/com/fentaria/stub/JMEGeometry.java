/*
 * Declares deprecated nested interfaces that mirror jME scene-graph types, so engine code can
 * compile against jME-style calls. Spatial holds bound, transform and render-state accessors.
 * TriMesh and SharedMesh extend it with mesh-specific calls, and Geometry declares nothing. No
 * behaviour lives here. Implementations supply it all, and the render-state arguments use types
 * from JMERenderState.
 */
package com.fentaria.stub;

import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Matrix3f;
import com.fentaria.vecmath.Vector3f;

/**
 *
 * Shim for jME classes when running with built in PM.
 * @deprecated
 */
@Deprecated
public final class JMEGeometry {

    /**
     * Shim  for jME's Spatial class
     */
    @Deprecated
    public static interface Spatial {

        /**
         * Shim  for jME's Spatial.LightCombineMode class
         */
        @Deprecated
        public static enum LightCombineMode {

            Off,
            CombineFirst,
            CombineClosest,
            CombineClosestEnabled,
            Inherit,
            Replace,
        }

        public abstract void setModelBound(SphereBounds modelBound);

        public abstract SphereBounds getModelBound();

        public abstract Vector3f getWorldTranslation();

        /**
         * Rotation is read back as a Matrix but set through setLocalRotation as a Matrix3f, so
         * callers cannot hand the result straight back.
         */
        public abstract Matrix getWorldRotation();

        public abstract void setLocalRotation(Matrix3f localRotation);

        public abstract void setLocalScale(Vector3f localScale);

        public abstract void setLocalTranslation(Vector3f localTranslation);

        public abstract Vector3f getLocalTranslation();

        public abstract void unlockBounds();

        public abstract void lockBounds();

        /**
         * Looks a state up by its StateType, while setRenderState below takes only the state, so
         * an implementation must find its slot from the state itself.
         */
        public abstract JMERenderState.RenderState getRenderState(JMERenderState.StateType type);

        public abstract void setRenderState(JMERenderState.RenderState state);

        public abstract void updateRenderState();
    }

    /**
     * Shim  for jME's Geometry class
     */
    @Deprecated
    public static interface Geometry {
    }
    /**
     * Shim  for jME's TriMesh class
     */
    @Deprecated
    public static interface TriMesh extends Spatial {

        /**
         * The parameter names suggest a source and a target coordinate set scaled by factor, but
         * their meaning rests with the implementation.
         */
        public abstract void copyTextureCoordinates(int fromIndex, int toIndex, float factor);

        public abstract void clearBuffers();

        public abstract void setLightCombineMode(LightCombineMode lightCombineMode);
    }

    /**
     * Shim  for jME's SharedMesh class
     */
    @Deprecated
    public interface SharedMesh extends Spatial {

        public abstract void updateModelBound();

        public abstract void updateWorldBound();

        /**
         * Returns Object, so callers must cast to whatever the implementation shares.
         */
        public abstract Object getTarget();

        public abstract void setCullHint(JMERenderState.CullHint cullHint);

        public abstract void setRenderQueueMode(JMERenderState.RenderQueueType renderQueueType);

        /**
         * Redeclares Spatial's setRenderState with the same signature, so it adds no new contract.
         */
        @Override
        public abstract void setRenderState(JMERenderState.RenderState renderState);

        /**
         * Takes a StateType, the same key getRenderState uses, rather than a state instance.
         */
        public abstract void clearRenderState(JMERenderState.StateType stateType);
    }
}
