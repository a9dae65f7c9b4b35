package com.fentaria.physics;

import com.fentaria.collision.CollisionTriangle;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.CollisionUtil;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * Velocity is never stored: it is currentPosition minus previousPosition, a displacement per step.
 * Every velocity method below works by moving previousPosition. The collision methods share static
 * scratch and output vectors across all instances, so two particles must not run them at the same
 * time.
 */
public final class VerletParticle implements Serializable {

    public float mass = 1.0f;
    //influenced by environment; move
    public boolean moveable = true;
    //when particles collide when near
    public boolean collidable = true;
    public float radius = 0.0f;
    public final Vector3f currentPosition = new Vector3f();
    public final Vector3f previousPosition = new Vector3f();

    public VerletParticle(Vector3f position, boolean isCollidable, float radius) {
        this(position, true, isCollidable, radius, 1.0f);
    }

    /**
     * Current and previous start equal, so a new particle is at rest.
     */
    public VerletParticle(Vector3f position, boolean isMoveable, boolean isCollidable, float radius, float mass) {
        this.radius = radius;
        this.mass = mass;
        this.currentPosition.set(position);
        this.previousPosition.set(position);
        this.moveable = isMoveable;
        this.collidable = isCollidable;
    }

    /**
     * The velocity must be read before previousPosition is overwritten, or it comes out zero.
     * accelerationForces is added as-is as a position offset. moveable is not checked here.
     * Example: current 2, previous 1, damp 0.9, acceleration 0.1 gives current 3.0 and previous 2.
     * This overwrites the static velocity that resolveCollision reports through.
     */
    public void verletIntegration(float velocityDamp, Vector3f accelerationForces) {
        velocity.x = (currentPosition.x - previousPosition.x) * velocityDamp;
        velocity.y = (currentPosition.y - previousPosition.y) * velocityDamp;
        velocity.z = (currentPosition.z - previousPosition.z) * velocityDamp;

        previousPosition.x = currentPosition.x;
        previousPosition.y = currentPosition.y;
        previousPosition.z = currentPosition.z;

        currentPosition.x += velocity.x + accelerationForces.x;
        currentPosition.y += velocity.y + accelerationForces.y;
        currentPosition.z += velocity.z + accelerationForces.z;
    }

    /**
     * Returns the velocity
     */
    public Vector3f getVelocity(Vector3f out) {
        out.x = currentPosition.x - previousPosition.x;
        out.y = currentPosition.y - previousPosition.y;
        out.z = currentPosition.z - previousPosition.z;
        return out;
    }

    /**
     * Scales the velocity
     */
    public void scaleVelocity(float scalar) {
        // This pulls previousPosition toward current. 0 stops the particle, 1 leaves it unchanged,
        // and a negative value reverses it. Example: current 10, previous 8, scalar 0.5 gives
        // previous 9 and velocity 1.
        previousPosition.x = currentPosition.x + (previousPosition.x - currentPosition.x) * scalar;
        previousPosition.y = currentPosition.y + (previousPosition.y - currentPosition.y) * scalar;
        previousPosition.z = currentPosition.z + (previousPosition.z - currentPosition.z) * scalar;
    }

    /**
     * Sets velocity
     */
    public void setVelocity(Vector3f vel) {
        // After this, getVelocity returns vel, provided currentPosition is not changed first.
        previousPosition.x = currentPosition.x - vel.x;
        previousPosition.y = currentPosition.y - vel.y;
        previousPosition.z = currentPosition.z - vel.z;
    }

    /**
     * Sets the previous position equal to the current position.
     * <br>
     * Similar to stopping particle.
     */
    public void setVelocityZero() {
        previousPosition.set(currentPosition);
    }

    /**
     * Teleports particle but maintains its velocity vector.
     */
    public void position(Vector3f pos, Vector3f scratch1) {
        // scratch1 is overwritten with the velocity. It must be read before currentPosition moves,
        // and reapplied after.
        Vector3f _velocity = scratch1;
        getVelocity(_velocity);
        currentPosition.set(pos);
        setVelocity(_velocity);
    }

    /**
     * Modifies current and previous position.
     */
    public void dislocate(Vector3f offset) {
        // Shifting both points by the same amount leaves the velocity unchanged.
        currentPosition.add(offset);
        previousPosition.add(offset);
    }

    /**
     * Modifies current and previous position.
     */
    public void dislocate(Vector3f directionNormalized, float distance) {
        // Scale direction by distance
        directionNormalized.scale(distance);

        // Add to current and previous position
        currentPosition.add(directionNormalized);
        // directionNormalized was scaled in place above, so the caller's vector now holds the full
        // offset.
        previousPosition.add(directionNormalized);
    }

    /**
     * Teleports particle but doesn't maintain velocity vector if vector
     * existed
     */
    public void teleportWithNoVelocity(Vector3f position) {
        currentPosition.set(position);
        previousPosition.set(position);
    }

    /**
     * Simply adds a value to current position
     */
    public void moveCurrentPosition(Vector3f offset) {
        // Only the current point moves, so the velocity grows by offset.
        currentPosition.x += offset.x;
        currentPosition.y += offset.y;
        currentPosition.z += offset.z;
    }

    /**
     * Simply adds a value to previous position
     */
    public void movePreviousPosition(Vector3f offset) {
        // Only the previous point moves, so the velocity shrinks by offset.
        previousPosition.add(offset);
    }

    /**
     * Sets new mass amount to particle. <br>
     * 0 or positive number.
     */
    public void setMass(float mass) {
        // Zero is accepted. If both particles have mass 0, resolveCollision divides by zero and
        // its outputs become NaN.
        if (mass < 0) {
            throw new IllegalArgumentException("Negative mass provided!");
        }

        this.mass = mass;
    }

//-----------------------------------------------------------------------------
//   Collision Environment    
//-----------------------------------------------------------------------------
    /**
     * Magnitude of the last velocity component that impacted the environment.
     */
    public static float impactForce = 0.0f;
    /**
     * These are static, shared by every particle, and overwritten on each bounce.
     */
    private static final Vector3f velocityY = new Vector3f();
    private static final Vector3f velocityX = new Vector3f();
    private static final Vector2f scratchTexCoord = new Vector2f();

    /**
     * Collides the particle with all collision triangles in cResult, doing
     * collision detection and correction for collisions with its environment.
     */
    public boolean checkEnvironmentCollision(CollisionTriangleResult cResult, PhysicsMaterial material) {
        boolean collidedWithEnvironment = false;

        if (!collidable) {
            return collidedWithEnvironment;
        }

        //go through the hit cache entries
        int hitCacheSize = cResult.hitCacheArrayCount;
        // Only entries below hitCacheArrayCount are read. A null cache ends the scan, and later
        // entries are ignored.
        for (int j = 0; j < hitCacheSize; j++) {
            CollisionTriangleCache cache = cResult.hitCacheArray[j].hitCache;
            if (cache == null) {
                break;
            }

            CollisionTriangle[] tris = cResult.hitCacheArray[j].hitTris;

            //local copy for editing
            scratch1.x = currentPosition.x;
            scratch1.y = currentPosition.y;
            scratch1.z = currentPosition.z;

            //transform point to local
            cache.transformInverse.transformPoint(scratch1);

            // These alias the static scratch1..3. Each triangle test sees the position already
            // corrected by earlier hits in the same cache.
            Vector3f particlePos = scratch1;
            Vector3f vel = scratch2;
            Vector3f correction = scratch3;

            // The velocity is fetched and moved to local space once per cache, on its first hit.
            // Later hits keep reshaping that same local vel.
            boolean atLeastOneHit = false;
            int trisSize = tris.length;
            for (int k = 0; k < trisSize; k++) {
                CollisionTriangle ct = tris[k];
                // A null triangle ends the list.
                if (ct == null) {
                    break;
                }

                //-------------------------------------------------------------
                //   In local space
                //-------------------------------------------------------------
                int result = CollisionUtil.collideSphereToTriangleAndCorrection(
                        cache.coordFloatArray, ct, particlePos, radius,
                        correction, scratchTexCoord, false);

                //-------------------------------------------------------------
                //   Resolve collision correction
                //-------------------------------------------------------------
                if (result == 1) {
                    // Only a result of 1 counts as a hit.
                    collidedWithEnvironment = true;

                    // currentPosition is not written until after the triangle loop, so this is the
                    // velocity from before the collision.
                    if (!atLeastOneHit) {
                        getVelocity(vel);
                        //transform velocity calculation to the local
                        cache.transformInverse.transformNormal(vel);
                    }

                    atLeastOneHit = true;

                    //collision occured, set new particle position
                    particlePos.add(correction);

                    //---------------------------------------------------------
                    //collision response
                    //---------------------------------------------------------
                    Vector3f ctNormal = ct.normal;

                    //velocity component along the triangle normal
                    float velocityYLength = vel.x * ctNormal.x + vel.y * ctNormal.y + vel.z * ctNormal.z;

                    //if less than zero moving in an opposite direction as normal, do bounce
                    if (velocityYLength < 0) {
                        // Only motion into the surface bounces. Otherwise the position is
                        // corrected and the velocity kept. impactForce is static, so it holds the
                        // speed of the last bounce by any particle. ct.normal is taken to be unit
                        // length; otherwise this split is scaled.
                        velocityY.x = ctNormal.x * velocityYLength;
                        velocityY.y = ctNormal.y * velocityYLength;
                        velocityY.z = ctNormal.z * velocityYLength;

                        //set the impact force
                        impactForce = (velocityYLength >= 0) ? velocityYLength : -velocityYLength;

                        //tangential velocity component
                        velocityX.x = vel.x - velocityY.x;
                        velocityX.y = vel.y - velocityY.y;
                        velocityX.z = vel.z - velocityY.z;

                        // A TerrainPatch multiplies the particle's factors. Example: bounce 0.5
                        // times patch 0.8 gives 0.4.
                        float bounce = material.bounce;
                        float slide = material.slide;

                        //material of triangle, multiply bounce and slide by it
                        if (ct.userData instanceof TerrainPatch) {
                            PhysicsMaterial patchMaterial = ((TerrainPatch) ct.userData).getPhysicsMaterial();

                            bounce *= patchMaterial.bounce;
                            slide *= patchMaterial.slide;
                        }

                        //reflect the normal component
                        bounce *= -1.0f;
                        // Example: normal part -2 with bounce 0.4 becomes +0.8. Tangential part 3
                        // with slide 0.9 becomes 2.7.
                        vel.x = velocityX.x * slide + velocityY.x * bounce;
                        vel.y = velocityX.y * slide + velocityY.y * bounce;
                        vel.z = velocityX.z * slide + velocityY.z * bounce;
                    }
                }
            }//end triangle for

            if (atLeastOneHit) {
                //transform point back to world
                cache.transform.transformPoint(particlePos);
                // The position must be set before setVelocity, which derives previousPosition from
                // it. The next cache then re-reads the updated position.
                currentPosition.set(particlePos);

                //transform velocity back to world
                cache.transform.transformNormal(vel);

                //update
                setVelocity(vel);
            }
        }//end cache for

        return collidedWithEnvironment;
    }

//-----------------------------------------------------------------------------
//   Collision Particle To Particle
//-----------------------------------------------------------------------------
    public boolean checkCollision(VerletParticle particle) {
        boolean collide = false;

        if (collidable && particle.collidable) {
            collide = resolveCollision(particle);
        }

        return collide;
    }
    /**
     * These are outputs of resolveCollision, written only when it returns true, and never applied
     * to either particle here. Read them before the next call.
     */
    public static Vector3f resultPosOffset = new Vector3f();
    public static Vector3f resultPosOffsetOther = new Vector3f();
    public static Vector3f velocity = new Vector3f();
    public static Vector3f velocityOther = new Vector3f();

    private static Vector3f scratch1 = new Vector3f();
    private static Vector3f scratch2 = new Vector3f();
    private static Vector3f scratch3 = new Vector3f();
    private static Vector3f scratch4 = new Vector3f();
    private static Vector3f scratch5 = new Vector3f();

    /**
     * Takes two spheres and does collision detection and correction if
     * needed.
     * <br>
     * <br>
     * ::ResultPosOffset - value to add for position correction.<br>
     * ::ResultPosOffsetOther - value to subtract from the other particle's position for
     * correction if collision occured<br>
     * ::Velocity - this particle velocity.<br>
     * ::VelocityOther - Other particle velocity.<br>
     */
    public boolean resolveCollision(VerletParticle other) {

        // Only a positive result is contact. Zero or less returns false, leaves the outputs
        // untouched and avoids dividing by distance.
        float distanceSquared = CollisionUtil.aabbThenDistanceSquaredTest(
                currentPosition.x,
                currentPosition.y,
                currentPosition.z,
                radius,
                other.currentPosition.x,
                other.currentPosition.y,
                other.currentPosition.z,
                other.radius);

        if (distanceSquared > 0.0f) {
            Vector3f collisionNormal = scratch1;
            Vector3f veloX = scratch2;
            Vector3f veloXOther = scratch3;
            Vector3f veloXFinal = scratch4;
            Vector3f veloXOtherFinal = scratch5;

            //get the current velocity
            getVelocity(velocity);

            //get the others velocity
            other.getVelocity(velocityOther);

            float distance = (float) Math.sqrt(distanceSquared);
            // This is negative when overlapping. Example: radii 1 and 1 at distance 1.5 give -0.5.
            float diff = distance - (radius + other.radius);

            // Each side's share is weighted by the other's mass, so the heavier particle moves
            // less. Example: masses 1 and 3 with diff -0.5 give -0.375 for this particle and
            // -0.125 for other.
            float cMassD = 1.0f / (mass + other.mass);
            float fixDiffMassOther = diff * cMassD * mass;
            float fixDiffMass = diff * cMassD * other.mass;

            //#step get the direction of collision
            collisionNormal.sub(other.currentPosition, currentPosition);
            // Unit normal pointing from this particle toward other.
            collisionNormal.scale(1.0f / distance);

            //set the position corrections
            resultPosOffset.set(collisionNormal);
            resultPosOffsetOther.set(collisionNormal);
            resultPosOffset.scale(fixDiffMass);
            resultPosOffsetOther.scale(fixDiffMassOther);

            //#step velocity components along collision normal
            veloX.set(collisionNormal);
            veloXOther.set(collisionNormal);
            veloX.scale(collisionNormal.dot(velocity));
            veloXOther.scale(collisionNormal.dot(velocityOther));

            //elastic collision response along the normal:
            //  v1' = (v1*(m1-m2) + v2*(2*m2))/(m1+m2)
            //  v2' = (v2*(m2-m1) + v1*(2*m1))/(m1+m2)
            velocity.sub(veloX);
            // Only the tangential parts are left; they pass through unchanged.
            velocityOther.sub(veloXOther);

            // With equal masses this gives 0 and 1, so the normal components swap. Masses 1 and 3
            // give -0.5 and 1.5.
            float cMass = (mass - other.mass) * cMassD;
            float cMassOther = 2.0f * other.mass * cMassD;
            veloXFinal.x = cMass * veloX.x + cMassOther * veloXOther.x;
            veloXFinal.y = cMass * veloX.y + cMassOther * veloXOther.y;
            veloXFinal.z = cMass * veloX.z + cMassOther * veloXOther.z;

            cMass = 2.0f * mass * cMassD;
            cMassOther = (other.mass - mass) * cMassD;
            veloXOtherFinal.x = cMass * veloX.x + cMassOther * veloXOther.x;
            veloXOtherFinal.y = cMass * veloX.y + cMassOther * veloXOther.y;
            veloXOtherFinal.z = cMass * veloX.z + cMassOther * veloXOther.z;

            // Final velocity is tangential plus new normal, stored in the static fields only.
            velocity.add(veloXFinal);
            velocityOther.add(veloXOtherFinal);
            return true;
        }
        return false;
    }
}
