package com.fentaria.cosmic.animation;

/**
 * The values an Interpolator or Blender produces for one point in time.
 */
public abstract class Pose {
}
