/*
 * Serializable named animation made of an array of channels and a duration in seconds. The
 * constructor stores the references it is given without copying them.
 */
package com.fentaria.cosmic.animation;

import java.io.Serializable;

public class Animation implements Serializable{

    static final long serialVersionUID = 1L;

    public final String name;

    public Channel[] channels;

    public float duration;

    /**
     *
     * @param _duration the duration in seconds.
     */
    public Animation(String _name, Channel[] _channels, float _duration){
        name = _name;
        channels = _channels;
        duration = _duration;
    }

}
