/*
 * Holds a distance constraint between two Verlet particles and enforces it by moving their current
 * positions directly. satisfyConstraint uses a square-root-free approximation of the length
 * correction and divides it according to which particles are moveable, so repeated calls approach
 * the rest distance. updateLineShape turns a list of constraints into line-list geometry for debug
 * drawing. Static scratch vectors are shared by all instances, so constraints must be satisfied
 * one at a time.
 */
package com.fentaria.physics;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

/**
 * This class is intended to be used in conjunction with Verlet particles
 */
public final class StickConstraint implements Serializable {

    //This class assumes working Verlet particles
    private VerletParticle particle1, particle2;
    /**
     * restDistanceSqr is cached alongside restDistance and must change with it, as the
     * constructors and setRestDistance do.
     */
    private float restDistance;
    private float restDistanceSqr; //Optimisation

    public StickConstraint(VerletParticle particle1, VerletParticle particle2, float restDistance) {
        // Null particles or a negative rest distance throw IllegalArgumentException.
        if (particle1 != null && particle2 != null && !(restDistance < 0)) {
            this.particle1 = particle1;
            this.particle2 = particle2;
            this.restDistance = restDistance;
            this.restDistanceSqr = restDistance * restDistance;
            return;
        } else {
            throw new IllegalArgumentException("Negative restDistance or null param, particle1: " + particle1
                    + ", particle2: " + particle2 + ", restDistance: " + restDistance);
        }
    }

    public StickConstraint(VerletParticle particle1, VerletParticle particle2) {
        if (particle1 != null && particle2 != null) {
            // The rest distance is the particles' separation at construction time.
            this.restDistance = particle1.currentPosition.distance(particle2.currentPosition);
            this.particle1 = particle1;
            this.particle2 = particle2;
            this.restDistanceSqr = restDistance * restDistance;
            return;
        } else {
            throw new IllegalArgumentException("Negative restDistance or null param, particle1: " + particle1
                    + ", particle2: " + particle2 + ", restDistance: " + restDistance);
        }
    }

    public float getRestDistance() {
        return restDistance;
    }

    public float getRestDistanceSqr() {
        return restDistanceSqr;
    }

    public void setRestDistance(float fRestDistance) {
        this.restDistance = fRestDistance;
        this.restDistanceSqr = restDistance * restDistance;
    }

    public VerletParticle getParticle1() {
        return particle1;
    }

    /**
     * Replacing a particle keeps the old rest distance; it is not recomputed.
     */
    public void setParticle1(VerletParticle particle1) {
        this.particle1 = particle1;
    }

    public VerletParticle getParticle2() {
        return particle2;
    }

    public void setParticle2(VerletParticle particle2) {
        this.particle2 = particle2;
    }

    private static Vector3f vDelta = new Vector3f();
    private static Vector3f scratch1 = new Vector3f();

    public void satisfyConstraint() {
        Vector3f vPoint1 = particle1.currentPosition; // get position of P1
        Vector3f vPoint2 = particle2.currentPosition; // get position of P2
        
        // vDelta is P1 minus P2, the vector from P2 to P1.
        vDelta.x = vPoint1.x - vPoint2.x; // calculate the distance between the two particles
        vDelta.y = vPoint1.y - vPoint2.y; // calculate the distance between the two particles
        vDelta.z = vPoint1.z - vPoint2.z; // calculate the distance between the two particles
        
        if (Float.isNaN(vPoint1.x)) {
            System.err.println("vPoint1 " + vPoint1);
        }
        if (Float.isNaN(vPoint2.x)) {
            System.err.println("vPoint2 " + vPoint2);
        }
        
        // scale = r²/(d²+r²) − 0.5 gives the fraction of vDelta each end moves: zero at d = r,
        // negative when stretched, positive when compressed. For r = 1, d = 2 it is −0.3, so with
        // both moveable each end moves 0.6 inward and the new distance is 0.8. It is NaN when r
        // and d are both zero or a position is NaN, and then nothing moves.
        float scale = (restDistanceSqr / (vDelta.x * vDelta.x + vDelta.y * vDelta.y + vDelta.z * vDelta.z + restDistanceSqr)) - 0.5f;
        if (Float.isNaN(scale)) {
            System.err.println("ERROR StickConstraints.satisfyConstraint scale is NanN");
            return;
        }
        vDelta.x *= scale;
        vDelta.y *= scale;
        vDelta.z *= scale;

        // A locked particle stays put and the moveable one takes the whole correction, 2·vDelta,
        // so the separation changes as much as when both move.
        if (!particle1.moveable) { //Particle 1 is locked 
            if (!particle2.moveable) {
                return; //Both particles locked
            } else {
                //Particle 2 is moveable move it full length
                scratch1.x = vDelta.x * -2;
                scratch1.y = vDelta.y * -2;
                scratch1.z = vDelta.z * -2;
                vPoint2.x += scratch1.x;
                vPoint2.y += scratch1.y;
                vPoint2.z += scratch1.z;
            }
        } else if (!particle2.moveable) { //Particle 2 is locked
            //Particle 1 is moveable move it full length
            scratch1.x = vDelta.x * 2;
            scratch1.y = vDelta.y * 2;
            scratch1.z = vDelta.z * 2;
            vPoint1.x += scratch1.x;
            vPoint1.y += scratch1.y;
            vPoint1.z += scratch1.z;
        } else {
            //Both particles are moveable move them half the length each
            vPoint1.x += vDelta.x;
            vPoint1.y += vDelta.y;
            vPoint1.z += vDelta.z;
            scratch1.x = vDelta.x * -1;
            scratch1.y = vDelta.y * -1;
            scratch1.z = vDelta.z * -1;
            vPoint2.x += scratch1.x;
            vPoint2.y += scratch1.y;
            vPoint2.z += scratch1.z;
        }   
    }

    //For debugging the cloth
    public static void updateLineShape(Shape lineShape, List<StickConstraint> clist, Vector3f color) {
        //Create new line shape geo
        int numVerts = clist.size() * 2;
        // Each constraint adds two vertices of three 4-byte floats, so N constraints give a
        // 2N-vertex line list.
        FloatBuffer lineVerts = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i < clist.size(); i++) {
            Vector3f pos = clist.get(i).getParticle1().currentPosition;
            lineVerts.put(pos.x);
            lineVerts.put(pos.y);
            lineVerts.put(pos.z);
            pos = clist.get(i).getParticle2().currentPosition;
            lineVerts.put(pos.x);
            lineVerts.put(pos.y);
            lineVerts.put(pos.z);
        }
        // Indices run 0..2N−1 in order, pairing vertices into one segment per constraint; stored
        // as shorts, they stay distinct only up to 32767 vertices.
        ShortBuffer lineInds = ByteBuffer.allocateDirect(numVerts * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < numVerts; i++) {
            lineInds.put((short) i);
        }
        //Update geo
        lineShape.getGeometry().indicesBuffer.setBuffer(lineInds);
        // Every vertex gets the same RGBA colour with alpha 1 and a +Y normal.
        FloatBuffer cBuffer = ByteBuffer.allocateDirect(numVerts * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i < numVerts * 4; i += 4) {
            cBuffer.put(color.x);
            cBuffer.put(color.y);
            cBuffer.put(color.z);
            cBuffer.put(1.0f);
        }
        FloatBuffer nBuffer = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i < numVerts * 3; i += 3) {
            nBuffer.put(0.0f);
            nBuffer.put(1.0f);
            nBuffer.put(0.0f);
        }
        
        lineShape.getGeometry().vertexBuffer.setBuffer(lineVerts);
        lineShape.getGeometry().colorBuffer.setBuffer(cBuffer);
        lineShape.getGeometry().normalBuffer.setBuffer(nBuffer);
    }

}
