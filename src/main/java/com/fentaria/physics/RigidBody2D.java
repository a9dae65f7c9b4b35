/*
 * Models a planar body made of two Verlet particles and resolves its collisions with another
 * physical body. The transform delegate builds the body's orientation from the line between the
 * two particles, with Z held at +Z. checkCollision splits the penetration projection evenly
 * between both bodies by teleporting them. It then exchanges the velocity components along the
 * centre-to-centre axis elastically, and hands each body its change of velocity through
 * collisionResponse. Static vectors are scratch storage shared by every instance, so these calls
 * must not interleave.
 */
package com.fentaria.physics;

import com.fentaria.cosmic.Entity;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

public class RigidBody2D extends ParticleBody {        
        
    boolean inWater = false;
    /**
     * Shared scratch for checkCollision; collisionResponse reuses collisionAxis1 and
     * collisionAxis2 as its own temporaries, so their values do not survive it.
     */
    static final Vector3f collisionPoint = new Vector3f();
    static final Vector3f force1 = new Vector3f();
    static final Vector3f force2 = new Vector3f();
    static final Vector3f collisionAxis1 = new Vector3f();
    static final Vector3f collisionAxis2 = new Vector3f();
        
    /**
     * Keeps the caller's Matrix and rewrites it on each updateTransform; getMatrix returns that
     * same object.
     */
    public static class RigidBody2DParticleBodyTransformDelegate implements ParticleBodyTransformDelegate {

        private final Matrix transform;
        
        public RigidBody2DParticleBodyTransformDelegate(Matrix transform) {
            this.transform = transform;
        }

        @Override
        public void updateTransform(ParticleBody body) {
            // The collision component receives the matrix while it holds only the bounding-sphere
            // translation; the orientation and the cleared translation are written into the same
            // object afterwards.
            transform.setIdentity();
            transform.setTranslation(body.entity.collisionComponent.getBoundingSphere().center);
            body.entity.collisionComponent.setTransform(transform);
            //Set the direction
            localX.set(body.particles[1].currentPosition);
            localX.sub(body.particles[0].currentPosition);
            localX.normalize();
            localZ.set(0.0f, 0.0f, 1.0f);
            localY.cross(localZ, localX);
            localY.normalize();
            transform.setLocalX(localX);
            transform.setLocalY(localY);
            transform.setLocalZ(localZ);
            
            transform.setTranslation(0.0f, 0.0f, 0.0f);
        }

        @Override
        public Matrix getMatrix() {
            return transform;
        }

        @Override
        public boolean isUp() { return true; }
        
    } 
    
    /**
     * Particles start 2 units apart on the X axis, so the initial local X is +X; each gets a zero
     * external-force vector.
     */
    public RigidBody2D(Entity entity, Matrix transform, PhysicsMaterial material) {
        super(entity, 
              new RigidBody2DParticleBodyTransformDelegate(transform), 
              new ParticleBody.DefaultParticleBodyUpdateDelegate(false), 
              2);
        setMaterial(material);
        Vector3f leftPosition = new Vector3f(-1.0f, 0.0f, 0.0f);
        Vector3f rightPosition = new Vector3f(1.0f, 0.0f, 0.0f);
        particles[0] = new VerletParticle(leftPosition, true, true, 0.1f, 0.5f);
        particles[1] = new VerletParticle(rightPosition, true, true, 0.1f, 0.5f);
        for (int i = 0; i < particlesSize; i++) {
            particlesExternalForces[i] = new Vector3f();
        }
        initializeWorstConstraints();
    }
    
    @Override
    public void getVelocity(Vector3f vel) {        
        // Averages each particle's Verlet displacement (current minus previous), a velocity per
        // step: displacements (0.2,0,0) and (0.4,0,0) give (0.3,0,0).
        vel.set(0.0f, 0.0f, 0.0f);
        vel.x += particles[0].currentPosition.x - particles[0].previousPosition.x;
        vel.y += particles[0].currentPosition.y - particles[0].previousPosition.y;
        vel.z += particles[0].currentPosition.z - particles[0].previousPosition.z;
        vel.x += particles[1].currentPosition.x - particles[1].previousPosition.x;
        vel.y += particles[1].currentPosition.y - particles[1].previousPosition.y;
        vel.z += particles[1].currentPosition.z - particles[1].previousPosition.z;
        vel.scale(0.5f);
    }
    
    @Override
    public float getMass() {
        return particles[0].mass + particles[1].mass;
    }

    @Override
    public boolean checkCollision(PhysicalBody other) {
        //Adjust the positions
        projection.z = 0.0f;
        // With z zeroed, this body moves by +projection/2 and the other by -projection/2:
        // projection (2,4,3) moves them by (1,2,0) and (-1,-2,0).
        projection.scale(0.5f);
        scratch1.set(projection);
        scratch1.add(entity.collisionComponent.getBoundingSphere().center);
        teleport(scratch1);
        projection.negate();
        scratch1.set(projection);
        scratch1.add(other.entity.collisionComponent.getBoundingSphere().center);
        other.teleport(scratch1);
        
        //Calculate the collisionPoint
        collisionPoint.set(entity.collisionComponent.getBoundingSphere().center);
        // The contact point is the midpoint of the two bounding-sphere centres, read after the
        // teleports.
        collisionPoint.add(other.entity.collisionComponent.getBoundingSphere().center);
        collisionPoint.scale(0.5f);

        CosmicDebug.createDebugSphere(collisionPoint, null);
        
        //Calculate collisionAxis
        collisionAxis1.set(other.entity.collisionComponent.getBoundingSphere().center);
        // Axis 1 points from this body toward the other, axis 2 the reverse.
        collisionAxis1.sub(entity.collisionComponent.getBoundingSphere().center);
        collisionAxis1.normalize();
        collisionAxis2.set(collisionAxis1);
        collisionAxis2.negate();

        //Collect the velocities
        Vector3f vel1 = scratch1;
        // scratch1 now holds this body's velocity; its teleport target is no longer needed.
        Vector3f vel2 = scratch2;
        getVelocity(vel1);
        other.getVelocity(vel2);

        //Calculate the response at collisionPoint to obtain collision forces
        calculateCollisionVelocities(collisionAxis1, collisionAxis2, vel1, getMass(), vel2, other.getMass(), force1, force2);
        // collisionResponse adds its force to the velocity, so it gets the change of velocity
        force1.sub(vel1);
        force2.sub(vel2);
        
        //Apply the collision responses to both bodies
        collisionResponse(collisionPoint, force1);
        other.collisionResponse(collisionPoint, force2);
        
        
        return true;
    }

    @Override
    public boolean checkCollision(VerletParticle otherParticle, PhysicalBody other) {
        return false;
    }

    @Override
    public void environmentCollisionProcess() {
    }

    @Override
    public boolean environmentCollisionCheck() {
        return false;
    }

    @Override
    public boolean isInWater() {
        return inWater;
    }

    public void setInWater(boolean inWater) {
        this.inWater = inWater;
    }
    
    /**
     * Scratch for calculateCollisionVelocities and collisionResponse; localX, localY and localZ
     * serve the transform delegate.
     */
    static final Vector3f U1x = new Vector3f();
    static final Vector3f U1y = new Vector3f();
    static final Vector3f U2x = new Vector3f();
    static final Vector3f U2y = new Vector3f();
    static final Vector3f V1x = new Vector3f();
    static final Vector3f V2x = new Vector3f();
    static final Vector3f temp = new Vector3f();
    static final Vector3f localX = new Vector3f();
    static final Vector3f localY = new Vector3f();    
    static final Vector3f localZ = new Vector3f();    
    
    /**
     * Splits each velocity into an axial part (axis·v)·axis and a perpendicular remainder, applies
     * the one-dimensional elastic formulas to the axial parts, and writes full new velocities into
     * force1 and force2. Since axis 2 is axis 1 negated, both axial parts lie on one line. Equal
     * masses swap the axial parts; masses 1 and 3 give V1x = -0.5·U1x + 1.5·U2x. mass1 + mass2
     * must be nonzero.
     */
    private void calculateCollisionVelocities(Vector3f collisionAxis1, Vector3f collisionAxis2, 
                                              Vector3f vel1, float mass1,
                                              Vector3f vel2, float mass2, 
                                              Vector3f force1, Vector3f force2) {
        float tempDot;
        tempDot = collisionAxis1.dot(vel1);
        U1x.set(collisionAxis1);
        U1x.scale(tempDot);
        U1y.set(vel1);
        U1y.sub(U1x);
        
        tempDot = collisionAxis2.dot(vel2);
        U2x.set(collisionAxis2);
        U2x.scale(tempDot);
        U2y.set(vel2);
        U2y.sub(U2x);
    
        V1x.set(U1x);
        V1x.scale((mass1 - mass2) / (mass1 + mass2));
        temp.set(U2x);
        temp.scale( 2 * mass2 / (mass1 + mass2));
        V1x.add(temp);
        
        V2x.set(U1x);
        V2x.scale( 2 * mass1 / (mass1 + mass2));
        temp.set(U2x);
        temp.scale( (mass2 - mass1) / (mass1 + mass2));
        V2x.add(temp);
        
        force1.set(V1x);
        force1.add(U1y);
        force2.set(V2x);
        force2.add(U2y);
    }
    
    /**
     * Applies the velocity change by shifting both particles' previous positions, which raises the
     * Verlet velocity (current minus previous) without moving the current positions.
     */
    @Override
    protected void collisionResponse(Vector3f collisionPoint, Vector3f force) {
        //Move body position away along the response force
        Vector3f bodyCenter = temp;
        // These locals alias the static vectors, so this method overwrites collisionAxis1,
        // collisionAxis2, U1y, U2y, V1x and temp.
        Vector3f collisionAxis = collisionAxis1;
        Vector3f translationForce = collisionAxis2;
        Vector3f rotationForce = U1y;
        Vector3f centerToParticle = U2y;
        Vector3f rotationParticleForce = V1x;
        bodyCenter.set(particles[0].currentPosition);
        bodyCenter.add(particles[1].currentPosition);
        bodyCenter.scale(0.5f);
        // collisionAxis runs from the contact point to the body centre, unnormalized; a contact at
        // the centre makes colAxisMag zero and colAxisMagVar infinite.
        collisionAxis.set(bodyCenter);            
        collisionAxis.sub(collisionPoint);
        float colAxisMag = collisionAxis.length();
        float colAxisMagVar = 1.0f / colAxisMag;
        // tForce is the force component along the unit axis; a negative value is clamped to zero,
        // so the translation never pulls the body toward the contact.
        float tForce = force.dot(collisionAxis) * colAxisMagVar;
        if (tForce < 0.0f) {
            System.out.println("ERROR tForce: " + tForce + " colAxisMag: " + colAxisMag + " colAxisMagVar:" + colAxisMagVar);
            tForce = 0.0f;
        }
        // Force (3,1,0) with the centre 2 units along +X from the contact gives tForce 3 and
        // translationForce (3,0,0).
        translationForce.set(collisionAxis);
        translationForce.scale(colAxisMagVar * tForce);
        rotationForce.set(force);
        rotationForce.sub(translationForce);
        float rotForce = rotationForce.length();
        for (int i = 0; i < 2; i++) {
            centerToParticle.set(particles[i].currentPosition);
            centerToParticle.sub(bodyCenter);
            //Rotate 90 degrees and normalize
            rotationParticleForce.x = -centerToParticle.y;
            rotationParticleForce.y = centerToParticle.x;
            rotationParticleForce.normalize();
            //Scale the rotationParticleForce
            rotationParticleForce.scale(rotForce * centerToParticle.length() * colAxisMagVar);
        }
        // Both particles get the same shift, so the applied part is a pure translation.
        particles[0].previousPosition.sub(translationForce);
        particles[1].previousPosition.sub(translationForce);        
    }
    
    /**
     * Replaces the debug shape registered under this body with a line from the bounding-sphere
     * centre to centre plus projection.
     */
    private void debugVisualizeProjection() {
        CosmicDebug.removeShapeNode(this);
        List<Vector3f> points = new ArrayList<Vector3f>();
        Vector3f p = new Vector3f(entity.collisionComponent.getBoundingSphere().center);
        points.add(p);
        p = new Vector3f(entity.collisionComponent.getBoundingSphere().center);
        p.add(projection);
        points.add(p);
        ShapeNode line = new ShapeNode("Projection Debug Line", GeoUtils.makeLineShape(1f, points));
        CosmicDebug.putShapeNode(this, line);
    }
    
}
