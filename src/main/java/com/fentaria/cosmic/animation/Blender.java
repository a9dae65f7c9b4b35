/*
 * Adds only the blending flag to Interpolator; subclasses do the mixing.
 */
package com.fentaria.cosmic.animation;

/**
 * An Interpolator whose pose mixes other interpolators; blending is set while a mix is under way.
 */
public abstract class Blender extends Interpolator {

    public boolean blending = false;
}
