/*
 * Advances a playback time through an animation's duration and samples it at that time.
 * interpolateDelta scales the step by speedMult and moves forward or backward. At either end it
 * wraps or reverses according to loop and repeat, then calls the overridable interpolate(float),
 * which does nothing in this class. The static helpers blend float arrays element by element and
 * compare them within a tolerance.
 */
package com.fentaria.cosmic.animation;

public class Interpolator {

    public Animation animation;

    public Pose currentPose;

    /**
     * current time in animation channel
     */
    private float time;

    /**
     * The time the animation starts playing.
     */
    float starTime = 0;

    /**
     * When set, the animation jumps back to the start instead of reversing direction.
     */
    private boolean loop = false;

    public boolean playForward = true;
    public boolean repeat = true;

    /**
     * Explict animation speed multiplier. Can be used to correct/adjust
     * a slow/fast animation file.
     */
    public float speedMult = 1.0f;

    public void setCurrentTime(float _time) {
        time = _time;
    }

    public void setAnimation(Animation _animation){
        animation = _animation;
    }

    public void setAnimation(Animation _animation, float speed){
        animation = _animation;
        speedMult = speed;
    }

    /**
     * Requires animation to be set; with none, reading its duration throws NullPointerException.
     */
    public float getDuration() {
        return animation.duration;
    }

    public boolean interpolateDelta(float deltaTime){

        deltaTime *= speedMult;

        boolean done = false;

        final float duration = getDuration();

        if(playForward){

            time += deltaTime;
            
            // Example: duration 1, time 0.95, step 0.1 gives 1.05; with loop, time restarts at
            // starTime, otherwise it becomes 0.9 and the direction flips.
            if(time >= duration){

                // done reports that an end was reached on this step even when playback continues;
                // with repeat false, time is left past the end.
                done = true;
                if(repeat){

                    if(isLoop()){

                        time = starTime;
                    }else{

                        time = duration - deltaTime;
                        playForward = false;
                    }
                }
            }
        }else{

            time -= deltaTime;
            if(time < starTime){

                done = true;
                if(repeat){

                    if(isLoop()){

                        // Looping backwards wraps to one step short of the end.
                        time = duration - deltaTime;
                    }else{
                        
                        time = starTime;
                        playForward = true;
                    }
                }
            }
        }
        
        interpolate(time);

        return done;
    }

    /**
     * Hook for subclasses to sample the animation at the given time.
     */
    protected void interpolate(float time){}

    //Static methods
    public static void interpolate(float alpha,
                                float[] matA,
                                float[] matB,
                                float[] output) {

        // The loop runs over output's length, so matA and matB need at least that many elements;
        // for example, values 2 and 4 at alpha 0.25 give 2.5.
        final int length = output.length;
        for(int i = 0; i< length; i++){

            float matAValue = matA[i];
            float matBValue = matB[i];

            //check for equality first to reduce computation
            if(matAValue == matBValue){
                output[i] = matAValue;
            }else{
                output[i] = matAValue + (matBValue - matAValue) * alpha;
            }
        }
    }

    public static boolean epsilonEquals(float[] matA, float[] matB, float epsilon){

        // Uses matA's length and returns true only when every element differs by at most epsilon.
        final int length = matA.length;
        for(int i = 0; i< length; i++){

            if(Math.abs(matA[i] - matB[i]) > epsilon){
                return false;
            }
        }

        return true;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean _loop) {
        this.loop = _loop;
    }

}
