/*
 * Keyframe holding a time and a float array. A 12-element array is treated as a 3x4 row-major
 * transform, with translation in elements 3, 7 and 11, and starts as identity.
 */
package com.fentaria.cosmic.animation;

import java.io.Serializable;

public class FloatArrayKeyframe implements Serializable {

    public float time = 0;

    public final float[] data;

    public FloatArrayKeyframe(int size) {
        data = new float[size];

        if(size == 12){
            setIdentity();
        }
    }

    public FloatArrayKeyframe(float _time, int size) {
        data = new float[size];

        if(size == 12){
            setIdentity();
        }

        time = _time;
    }

    public FloatArrayKeyframe(float _time, float x, float y, float z) {
        data = new float[12];

        time = _time;
        setIdentity();
        // Example: (t, 1, 2, 3) gives rows [1 0 0 1], [0 1 0 2], [0 0 1 3].
        data[3] = x;
        data[7] = y;
        data[11] = z;
    }
    
    public void setIdentity(){
        setIdentity(data);
    }
    
    public static void setIdentity(float[] mat){
        mat[0] = 1;
        mat[1] = 0;
        mat[2] = 0;
        mat[3] = 0;

        mat[4] = 0;
        mat[5] = 1;
        mat[6] = 0;
        mat[7] = 0;

        mat[8] = 0;
        mat[9] = 0;
        mat[10] = 1;
        mat[11] = 0;
    }
    
    public FloatArrayKeyframe(int size, float _time, int index, float[] mat) {
        data = new float[size];

        time = _time;

        if(size == 12){
            setIdentity();
        }

        // Copies size values starting at mat[index], overwriting the identity just set, so mat
        // needs at least index + size entries.
        System.arraycopy(mat, index, data, 0, data.length);
    }
}
