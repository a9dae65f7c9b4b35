package com.fentaria.cosmic.animation;

import java.io.Serializable;

/**
 * The keyframes of one animated value; saved with its Animation.
 */
public abstract class Channel implements Serializable {
}
