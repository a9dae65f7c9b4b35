/*
 * Simulates a soft or articulated body as a set of Verlet particles joined by stick constraints,
 * and keeps the owning entity's collision sphere, transform and physics callbacks in step with it.
 * Each frame, update hands the step to an update delegate. The default delegate integrates forces,
 * refits the bounding sphere, gathers environment triangles once, and then alternates constraint
 * solving with particle-versus-environment collision for a set number of iterations. Afterwards
 * update reports when environment contact ends, syncs the transform and tries to put a resting
 * body to sleep. Every instance and the default delegate share the static scratch vectors and
 * force accumulator.
 */
package com.fentaria.physics;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.scene.Matrix;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParticleBody extends PhysicalBody {

    /**
     * Positions the entity from the particles after each step. isUp gates sleeping: a body with a
     * delegate may be disabled only while this returns true.
     */
    public static interface ParticleBodyTransformDelegate extends Serializable {
        public void updateTransform(ParticleBody body);
        public Matrix getMatrix();
        public boolean isUp();
    }

    public static interface ParticleBodyUpdateDelegate extends Serializable {
        public void update(float deltaTime, ParticleBody body);
    }

    /**
     * Default simulation step. The environment triangles are gathered once per frame, before any
     * constraint pass, so every iteration collides against the triangles found around the freshly
     * refitted sphere.
     */
    public static class DefaultParticleBodyUpdateDelegate implements ParticleBodyUpdateDelegate {
        public boolean updateCollisionComponentRadius = true;

        public DefaultParticleBodyUpdateDelegate() {}

        public DefaultParticleBodyUpdateDelegate(boolean updateCollisionComponentRadius) {
            this.updateCollisionComponentRadius = updateCollisionComponentRadius;
        }

        public void update(float deltaTime, ParticleBody body) {


            if (!body.isEnabled()) return;

            // Read once and reused for every particle.
            float velDamp = body.getVelocityDamp();

            // The three NaN checks print a stage tag (before forces, after forces, after
            // integration), so the first message shows which step made a position NaN.
            for (int i=0;i<body.particlesSize;i++) {
                if (Float.isNaN(body.particles[i].currentPosition.x)) System.out.println("0DefaultParticleBodyUpdateDelegate.update Particle "+i+" is NaN");
                // Only moveable particles receive the constant force, but every particle still
                // gets its own external force, such as the buoyancy set by waterLevelUpdate.
                if (body.particles[i].moveable && body.isConstantForceOn()) {
                    forceAccumulator.set(body.getConstantForce());
                } else forceAccumulator.set(0, 0, 0);
                forceAccumulator.add(body.particlesExternalForces[i]);
                if (Float.isNaN(body.particles[i].currentPosition.x)) System.out.println("1DefaultParticleBodyUpdateDelegate.update Particle "+i+" is NaN");
                body.particles[i].verletIntegration(velDamp, forceAccumulator);
                if (Float.isNaN(body.particles[i].currentPosition.x)) System.out.println("2DefaultParticleBodyUpdateDelegate.update Particle "+i+" is NaN");
            }
            // The bounding sphere's center is passed as the output argument, so it is always moved
            // to the middle of the particles' box; only the radius write is optional.
            float radius = body.getBounds(body.entity.collisionComponent.getBoundingSphere().center);
            if (updateCollisionComponentRadius) {
                body.entity.collisionComponent.getBoundingSphere().setRadius(radius);
            }

            // This must run before the loop, because environmentCollisionCheck reads the hits that
            // this call leaves in collisionResult.
            body.environmentCollisionProcess();
            // With zero iterations, no constraint or environment collision pass runs at all.
            for (int i=0; i<body.getNumberOfIterations(); i++) {
                body.satisfyConstraints();

                body.environmentCollisionCheck();
            }
        }
    }

    /**
     * Required, because update calls it without a null check; the three-argument constructor
     * installs the default delegate.
     */
    protected ParticleBodyUpdateDelegate updateDelegate = null;
    protected ParticleBodyTransformDelegate transformDelegate = null;
    /**
     * Constraint and collision passes per frame; the setter does not check its range.
     */
    private int numberOfIterations = 1;

    /**
     * The constructor allocates these two arrays with null elements, so each slot must be filled
     * before update, clearExternalForces or any per-particle method runs.
     */
    public final VerletParticle[] particles;
    public final int particlesSize;

    /**
     * constraints hold the body's own shape; linkages are kept apart so removeAllLinkages can drop
     * them without touching the shape.
     */
    public final List<StickConstraint> constraints = new ArrayList<>();
    public final List<StickConstraint> linkages    = new ArrayList<>();

    public final Vector3f[] particlesExternalForces;
    /**
     * One threshold serves two purposes: checkDisable puts a body to sleep below it, and
     * checkCollision wakes a body above it.
     */
    private float minAbsVelocity = 0.015f;
    private boolean disableable = true;

    private final CollisionTriangleResult collisionResult = new CollisionTriangleResult();
    /**
     * The last contact state sent to onEnvironmentCollision, so the callback fires only when the
     * state changes.
     */
    private transient boolean environmentContactReported = false;
    protected final List<Vector3f> trianglesScratch = new ArrayList<>();

    private transient ParticleBodyVisualizer visualizer = null;
    /**
     * These are shared by all bodies and the default delegate, so a value kept in them does not
     * survive any later call that writes them, for example getBounds(Vector3f) overwriting both.
     */
    public static final Vector3f scratch1 = new Vector3f();
    public static final Vector3f scratch2 = new Vector3f();
    public static final Vector3f forceAccumulator = new Vector3f();

    public ParticleBody(Entity entity, ParticleBodyTransformDelegate transformDelegate, int particlesSize) {
        this(entity, transformDelegate, new DefaultParticleBodyUpdateDelegate(), particlesSize);
    }

    public ParticleBody(Entity entity, ParticleBodyTransformDelegate transformDelegate, ParticleBodyUpdateDelegate updateDelegate, int particlesSize) {
        this.entity = entity;
        this.transformDelegate = transformDelegate;
        this.updateDelegate = updateDelegate;

        // This makes the environment check fill the hit cache that environmentCollisionCheck tests
        // through hitCacheArrayCount.
        collisionResult.setCollectHitTriangles(true);

        this.particlesSize = particlesSize;
        this.particles = new VerletParticle[this.particlesSize];
        this.particlesExternalForces = new Vector3f[this.particlesSize];
    }

    /**
     * One frame: reset the per-frame contact flag, step, report the end of contact, sync the
     * transform and visuals, and then possibly sleep.
     */
    public void update(float deltaTime) {

        if (!enabled) {
            return;
        }

        collidedWithEnvironmentThisFrame = false;
        updateDelegate.update(deltaTime, this);
        // environmentCollisionCheck reports only changes seen during its own passes. A frame in
        // which it returned early or found nothing therefore closes the contact here, with an
        // impact force of 0.
        if (environmentContactReported && !collidedWithEnvironmentThisFrame) {
            environmentContactReported = false;
            entity.physicsComponent.onEnvironmentCollision(false, 0);
        }

        if (transformDelegate == null) {
            // Without a transform delegate, the entity simply follows the center of the refitted
            // bounding sphere.
            entity.collisionComponent.setPosition(entity.collisionComponent.getBoundingSphere().center);
        } else {
            transformDelegate.updateTransform(this);
        }

        updateVisuals();

        // Sleep is tried only while touching the environment, so a slow body in mid-air keeps
        // simulating. setEnabled(false) also counts the requests before it really disables the
        // body.
        if (collidedWithEnvironmentThisFrame) {
            if (checkDisable(minAbsVelocity)) {
                if (transformDelegate == null || transformDelegate.isUp()) {
                    setEnabled(false);
                }
            }
        }
    }

    /**
     * Returns true when even the fastest particle is slow, where speed is the largest getMaxAbs
     * value over the particles' velocities. Example: a threshold of 0.015 with a maximum of 0.01
     * returns true. With zero particles the maximum stays 0, so the method returns true for any
     * positive threshold.
     */
    public boolean checkDisable(float minVelocity) {
        float maxAbsoluteValue = 0;

        for (int i=0; i<particlesSize; i++) {
            Vector3f vel = scratch1;
            particles[i].getVelocity(vel);
            float absValue = vel.getMaxAbs();
            if (absValue > maxAbsoluteValue) maxAbsoluteValue = absValue;
        }

        if (maxAbsoluteValue < minVelocity) {
            return true;
        }
        return false;
    }

    public boolean isDisableable() {
        return disableable;
    }

    public void setDisableable(boolean disableable) {
        this.disableable = disableable;
    }

    protected void updateVisuals() {
        if (PhysicsComponentManager.isDebugVisualization()) {
            getVisualizer().update();
        }
    }

    @Override
    public void teleport(Vector3f pos) {
        // pos is overwritten with the offset from the current collision position to the target, so
        // the caller's vector is changed.
        Vector3f center = new Vector3f();
        entity.collisionComponent.getPosition(center);
        pos.sub(center);
        Vector3f vel = new Vector3f();
        for (int i=0;i<particlesSize;i++) {
            // The velocity is read before the move and written back after it, so the jump in
            // currentPosition is not taken as motion.
            particles[i].getVelocity(vel);
            particles[i].currentPosition.add(pos);
            particles[i].setVelocity(vel);
        }
    }

    public void environmentCollisionProcess() { // process collision registration
        Environment env = Environment.get();
        if (env != null) {
            env.entity.collisionComponent.check(entity.collisionComponent, collisionResult);
        }
    }

    /**
     * Resolves particles against the triangles gathered by environmentCollisionProcess and returns
     * whether any contact happened in this frame so far. Once set, the frame flag stays true
     * through the later iterations.
     */
    public boolean environmentCollisionCheck() {
        if (collisionResult.hitCacheArrayCount == 0) return false;

        // This holds the contact state last reported to the physics component, across frames.
        // The callback fires only when it changes.
        boolean collidedLastFrame = environmentContactReported;
        float maxImpactForce = 0;

        Environment env = Environment.get();
        if (env == null) {
            // Without an environment the flag is assigned, not ORed, so a later iteration can
            // clear it again.
            collidedWithEnvironmentThisFrame = hackFloorCollisionCheck();
        } else {
            for (int i=0;i<particlesSize;i++) {
                VerletParticle  particle = particles[i];
                if (particle.collidable) {
                    boolean result = particle.checkEnvironmentCollision(collisionResult, material);
                    if (result) {
                        collidedWithEnvironmentThisFrame = true;
                        // VerletParticle.impactForce holds the result of the last check, so it
                        // must be read right after each check returns true to take the maximum.
                        if (maxImpactForce < VerletParticle.impactForce) maxImpactForce =  VerletParticle.impactForce;
                    }
                }
            }
        }

        if (collidedLastFrame != collidedWithEnvironmentThisFrame) {
            environmentContactReported = collidedWithEnvironmentThisFrame;
            entity.physicsComponent.onEnvironmentCollision(collidedWithEnvironmentThisFrame, maxImpactForce);
        }

        return collidedWithEnvironmentThisFrame;
    }

    /**
     * Double dispatch: each of this body's particles is handed to the other body, which tests it
     * against all of its own particles. The callbacks fire at most once per call, however many
     * pairs touched.
     */
    public boolean checkCollision(PhysicalBody other) {

        boolean collide = false;
        for (int i=0; i<particlesSize; i++) {
            boolean result = other.checkCollision(particles[i], this);
            if (result) {
                collide = true;
            }
        }
        if (collide) {
            // tell both physics components
            entity.physicsComponent.onBodyToBodyCollision(this, other);
            other.entity.physicsComponent.onBodyToBodyCollision(other, this);
        }
        return collide;
    }

    /**
     * Any touching pair is separated and given new velocities from the static results that
     * VerletParticle.checkCollision leaves behind. Those results must be used before the next
     * check replaces them.
     */
    public boolean checkCollision(VerletParticle otherParticle, PhysicalBody other) {

        boolean collide = false;
        for (int i=0; i<particlesSize; i++) {
            VerletParticle particle = particles[i];
            boolean result = particle.checkCollision(otherParticle);
            if (result) {
                collide = true;
                // A sleeping body wakes only if the touching particle moves faster than
                // minAbsVelocity. Enabling takes effect at once, unlike disabling.
                if (!this.isEnabled()) {
                    particle.getVelocity(scratch1);
                    if (scratch1.getMaxAbs() > minAbsVelocity) {
                        this.setEnabled(true);
                    }
                }
                if (!other.isEnabled()) {
                    otherParticle.getVelocity(scratch1);
                    if (scratch1.getMaxAbs() > minAbsVelocity) {
                        other.setEnabled(true);
                    }
                }
                particle.currentPosition.add(VerletParticle.resultPosOffset);
                otherParticle.currentPosition.sub(VerletParticle.resultPosOffsetOther);

                particle.setVelocity(VerletParticle.velocity);
                otherParticle.setVelocity(VerletParticle.velocityOther);
            }
        }

        return collide;
    }

    /**
     * Only the first particle found below y = 0 is lifted to 0, and the method returns at once.
     * Other sunken particles are corrected in later iterations or frames.
     */
    private boolean hackFloorCollisionCheck() {

        // without an environment, y = 0 serves as the floor
        float floorY = 0;

        for (int i=0;i<particlesSize;i++) {
            float particleWorldY = particles[i].currentPosition.y;
            if (particleWorldY < floorY) {
                particles[i].currentPosition.y = floorY;
                return true;
            }
        }
        return false;
    }

    /**
     * The force is split evenly and subtracted from each previous position, which raises the
     * Verlet velocity (current minus previous) by that share. Example: a force of (0,3,0) on 3
     * particles adds 1 to each particle's y velocity. The caller's force vector is scaled in
     * place.
     */
    protected void collisionResponse(Vector3f collisionPoint, Vector3f force) {
        force.scale(1.0f/particlesSize);

        for (int i=0;i<particlesSize;i++) {
            particles[i].previousPosition.sub(force);
        }
    }

    public float getMinAbsVelocity() {
        return minAbsVelocity;
    }

    public void setMinAbsVelocity(float minAbsVelocity) {
        this.minAbsVelocity = minAbsVelocity;
    }

    @Override
    public void stop() {
        for (int i=0;i<particlesSize;i++) {
            particles[i].setVelocityZero();
        }
    }

    /**
     * Shape constraints are solved before linkages in every pass, so linkages get the last word
     * within an iteration.
     */
    public void satisfyConstraints() {
        for (int i=0; i<constraints.size(); i++) {
            constraints.get(i).satisfyConstraint();
        }
        for (int i=0; i<linkages.size(); i++) {
            linkages.get(i).satisfyConstraint();
        }
    }

    @Override
    public void waterLevelUpdate(float waterLevel) {
        if (floatsOnWater) {
            for (int i=0;i<particlesSize;i++) {
                VerletParticle particle = particles[i];
                Vector3f particleExternalForces = particlesExternalForces[i];
                if (particle.currentPosition.y < waterLevel) {
                    if (particle.collidable && particle.moveable) {
                        if (particleExternalForces.y <= 0) {
                            particleExternalForces.set(PhysicsComponentManager.waterForce);
                        }
                        particle.scaleVelocity(PhysicsComponentManager.waterDamp);
                    }
                } else {
                    if (particleExternalForces.y > 0) {
                        particleExternalForces.set(0,0,0);
                    }
                }
            }
        }
    }

    @Override
    public boolean isInWater() {
        Environment env = Environment.get();
        if (env != null) {
            float waterLevel = env.getWaterLevel();
            for (int i=0;i<particlesSize;i++) {
                VerletParticle particle = particles[i];
                if (particle.currentPosition.y < env.getWaterLevel()) {
                    scratch1.set(particle.currentPosition);
                    env.pickEnvironment(scratch1);
                    if (scratch1.y < waterLevel) return true;
                }
            }
        }
        return false;
    }

    static float[] eatingAnimation = new float[5];
    /**
     * Prints a standalone sine sweep: five phases with offsets 0, 0.6, 1.2, 0.6 and 0 advance by
     * 0.01 for about 300 steps. Each joint value is 1 + sin(phase), which stays within [0, 2].
     */
    public static void main(String[] args) {
        final float unit = 0.6f;
        eatingAnimation[0] = 0;
        eatingAnimation[1] = unit;
        eatingAnimation[2] = unit*2;
        eatingAnimation[3] = unit;
        eatingAnimation[4] = 0;
        float[] joints = new float[5];
        for (int j=0;j<5;j++) joints[j]=1;

        float num = 0;
        while (num<3) {
            num+= 0.01f;

            for (int i=0;i<5;i++) {
                eatingAnimation[i] += 0.01f;
            }

            for (int i=0;i<5;i++) {
                joints[i] = 1.0f + (float)Math.sin(eatingAnimation[i]);
            }

            System.out.println("anim sin values: "+ Arrays.toString(joints));
        }
    }

    public List<StickConstraint> getConstraints()         { return constraints; }
    public List<StickConstraint> getLinkages()             { return linkages; }
    public void removeAllLinkages()                         { linkages.clear(); }

    public void removeConstraint(StickConstraint c)         { constraints.remove(c); }
    /**
     * This removes every constraint equal to any entry of the list.
     */
    public void removeConstraint(List<StickConstraint> c)   { constraints.removeAll(c); }

    /**
     * This iterates the whole array, so every slot must be non-null.
     */
    public void clearExternalForces() {
        for (int i=0;i<particlesExternalForces.length;i++)
            particlesExternalForces[i].set(0, 0, 0);
    }

    public int getNumberOfIterations()                     { return numberOfIterations; }
    public void setNumberOfIterations(int numberOfIterations){ this.numberOfIterations = numberOfIterations; }

    /**
     * Counts disable requests since the last enable.
     */
    int disableCount = 0;
    /**
     * Enabling is immediate and resets the counter. A disable request succeeds only on the 62nd
     * request while the body is still enabled, because the post-increment compares the old count
     * with 60. Even then it is undone, without a callback, when the physics component refuses or
     * disableable is false. With no physics component, the body simply disables.
     */
    public void setEnabled(boolean _enabled) {
        if (_enabled) {
            disableCount = 0;
            this.enabled = true;
            PhysicsComponent pc = entity.physicsComponent;
            if (pc != null) pc.onBodyEnabled(_enabled);
        }

        if (this.enabled != _enabled && disableCount++>60) {
            disableCount = 0;
            this.enabled = _enabled;
            PhysicsComponent pc = entity.physicsComponent;
            if (pc != null) {
                if (!_enabled && !pc.canBeDisabled() || !disableable) {
                    this.enabled = true;
                    return;
                }
                pc.onBodyEnabled(this.enabled);
            }
        }
    }

    public ParticleBodyTransformDelegate getTransformDelegate() {
        return transformDelegate;
    }

    /**
     * Indices come straight from the list, so any out-of-range value throws.
     */
    public void toggleParticlesMoveableState(List<Integer> selectedParticles) {
        for (int i=0;i<selectedParticles.size();i++) {
           particles[selectedParticles.get(i)].moveable = !particles[selectedParticles.get(i)].moveable;
        }
    }

    public void setParticlesMoveableState(List<Integer> selectedParticles, boolean state) {
        for (int i=0;i<selectedParticles.size();i++) {
            particles[selectedParticles.get(i)].moveable = state;
        }
    }

    /**
     * Makes every particle immovable.
     */
    public void clearParticlesMoveableState() {
        for (int i=0;i<particlesSize;i++) {
            particles[i].moveable = false;
        }
    }

    /**
     * Compares by reference, in either order, so (a,b) matches a constraint stored as (b,a).
     */
    public boolean isConstraintExists(int particleIndex1, int particleIndex2) {
        for (int i=0;i<constraints.size();i++) {
            if ((constraints.get(i).getParticle1() == particles[particleIndex1] && constraints.get(i).getParticle2() == particles[particleIndex2]) ||
                (constraints.get(i).getParticle2() == particles[particleIndex1] && constraints.get(i).getParticle1() == particles[particleIndex2])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isConstraintExists, this compares with equals and takes the particles themselves
     * rather than indices.
     */
    public boolean isLinkagesExists(VerletParticle particle1, VerletParticle particle2) {
        for (int i=0;i<linkages.size();i++) {
            if ((linkages.get(i).getParticle1().equals( particle1) && linkages.get(i).getParticle2().equals( particle2)) ||
                    (linkages.get(i).getParticle2().equals( particle1) && linkages.get(i).getParticle1().equals( particle2))) {
                return true;
            }
        }
        return false;
    }

    public void dumpConstraints() {
        System.out.println("Number of constraints: "+ constraints.size());
        for (int i=0;i<constraints.size();i++) {
            System.out.println(constraints.get(i).getParticle1()+" "+constraints.get(i).getParticle2()+" rest length: "+constraints.get(i). getRestDistance());
        }
    }

    /**
     * Plain average of the particle positions; with zero particles the center stays at the origin.
     */
    public void calculateCenter(Vector3f center) {
        center.set(0, 0, 0);
        for (int i=0;i<particlesSize;i++) {
            center.add(particles[i].currentPosition);
        }
        if (particlesSize > 0) center.scale(1 / (float)particlesSize);
    }

    /**
     * With zero particles, min and max are left unchanged. Seeding both from particle 0 lets the
     * loop only widen the box.
     */
    public void getBounds(Vector3f  min, Vector3f max) {
        if (particlesSize > 0) {
            min.set(particles[0].currentPosition);
            max.set(particles[0].currentPosition);
        }

        for (int i=0,size = particlesSize  ; i<size; i++) {
            Vector3f particlePos = particles[i].currentPosition;
            if (particlePos.x > max.x) max.x = particlePos.x;
            if (particlePos.y > max.y) max.y = particlePos.y;
            if (particlePos.z > max.z) max.z = particlePos.z;

            if (particlePos.x < min.x) min.x = particlePos.x;
            if (particlePos.y < min.y) min.y = particlePos.y;
            if (particlePos.z < min.z) min.z = particlePos.z;
        }
    }

    /**
     * Returns the sphere around the axis-aligned box: center at the box middle, radius half its
     * diagonal. Example: min (0,0,0) and max (2,2,1) give center (1,1,0.5) and radius
     * 0.5*sqrt(4+4+1) = 1.5. Because scratch1 and scratch2 are used internally, neither may be
     * passed as sphereCenterOut.
     */
    public float getBounds(Vector3f sphereCenterOut) {
        getBounds(scratch1,scratch2);
        Vector3f min = scratch1;
        Vector3f max = scratch2;
        sphereCenterOut.x = (max.x + min.x) / 2.0f;
        sphereCenterOut.y = (max.y + min.y) / 2.0f;
        sphereCenterOut.z = (max.z + min.z) / 2.0f;

        return (float)(0.5 * Math.sqrt((max.x - min.x) * (max.x - min.x) + (max.y - min.y) * (max.y - min.y) + (max.z - min.z) * (max.z - min.z)));
    }

    public void getCenterOfSelectedParticles(List<Integer> selectedParticles, Vector3f center) {
        center.set(0, 0, 0);
        for (int i=0;i<selectedParticles.size();i++) {
            center.add(particles[selectedParticles.get(i)].currentPosition);
        }
        // An empty selection leaves the center at the origin instead of dividing by zero.
        if (!selectedParticles.isEmpty()) center.scale(1 / (float)selectedParticles.size());
    }

    /**
     * Links every pair of particles with a stick at its current distance, making n(n-1)/2
     * constraints, for example 6 for 4 particles. Existing constraints are not checked, so a
     * second call doubles them.
     */
    public void initializeWorstConstraints() {

        for (int i=0;i<particlesSize;i++) {
            for (int j=(i+1);j<particlesSize;j++) {
                float distance   = particles[i].currentPosition.distance(particles[j].currentPosition);
                StickConstraint constraint   = new StickConstraint(particles[i], particles[j], distance);
                constraints.add(constraint);
            }
        }
    }

    /**
     * Like initializeWorstConstraints, but limited to pairs from the selection. With checkIfExists
     * it skips pairs already linked in either order. An index listed twice pairs a particle with
     * itself at rest distance 0.
     */
    public void setWorstConstraints(List<Integer> selectedParticles, boolean checkIfExists) {
        int numConstraintsAdded = 0;

        for (int i=0;i<selectedParticles.size();i++) {
            for (int j=(i+1);j<selectedParticles.size();j++) {
                int index1 = selectedParticles.get(i);
                int index2 = selectedParticles.get(j);

                boolean doIt = true;
                if (checkIfExists) {
                    doIt = !isConstraintExists(index1, index2);
                }
                if (doIt) {
                    float distance = particles[index1].currentPosition.distance(particles[index2].currentPosition);
                    StickConstraint constraint = new StickConstraint(particles[index1], particles[index2], distance);
                    constraints.add(constraint);
                    numConstraintsAdded++;
                }
            }
        }
        System.out.println("Made "+numConstraintsAdded+" constraints, there are now "+ constraints.size()+" constraints.");
    }

    /**
     * Collects the indices strictly inside the sphere; a particle exactly on the radius is left
     * out.
     */
    public void getSelectedParticleIndecisBySphere(Vector3f centerSelectionSphere, float centerSelectionSphereRadius, List<Integer> result) {
        result.clear();
        System.out.println("Selection sphere located at "+centerSelectionSphere+" with the radius of "+ centerSelectionSphereRadius);
        for (int i=0;i<particlesSize;i++) {
            scratch1.set(particles[i].currentPosition);
            if (scratch1.distance(centerSelectionSphere) < centerSelectionSphereRadius) {
                result.add(i);
            }
        }
        System.out.println("Found "+result.size() + " particled selected by the sphere");
    }

    /**
     * Built lazily on first use with its own copy of the particle array, while the constraint list
     * is shared, so constraints added later still appear. Creating it also attaches it to the
     * debug scene.
     */
    public ParticleBodyVisualizer getVisualizer() {
        if (visualizer == null) {
            VerletParticle[] particleOut = new VerletParticle[particlesSize];
            System.arraycopy(particles, 0, particleOut, 0, particlesSize);
            visualizer = new ParticleBodyVisualizer(Arrays.asList(particleOut), constraints);
            activateVisualizer();
        }
        return visualizer;
    }

    public CollisionTriangleResult getCth() {
        return collisionResult;
    }

    @Override
    public void setPosition(Vector3f pos) {
        // Moves by teleport, so velocities are kept and pos is overwritten with the offset.
        teleport(pos);
    }

    @Override
    public void getPosition(Vector3f pos) {
        // With a transform delegate, the position comes from its matrix rather than from the
        // collision sphere.
        if (transformDelegate != null) {
            transformDelegate.getMatrix().getTranslation(pos);
        } else {
            pos.set(entity.collisionComponent.getBoundingSphere().center);
        }
    }

    @Override
    public Matrix getTransform() {
        if (transformDelegate != null) return transformDelegate.getMatrix();
        return null;
    }

    @Override
    public void getVelocity(Vector3f vel) {
        // Average displacement per step, summed over particles as current minus previous position.
        // With zero particles, the scale factor is infinite and the result is NaN.
        vel.set(0,0,0);
        for (int i=0;i<particlesSize;i++) {
            vel.x += particles[i].currentPosition.x - particles[i].previousPosition.x;
            vel.y += particles[i].currentPosition.y - particles[i].previousPosition.y;
            vel.z += particles[i].currentPosition.z - particles[i].previousPosition.z;
        }
        vel.scale(1.0f/particlesSize);
    }

    @Override
    public float getMass() {
        // The body's mass is the sum of its particle masses.
        float mass = 0;
        for (int i=0;i<particlesSize;i++) {
            mass += particles[i].mass;
        }
        return mass;
    }

    @Override
    public void activateVisualizer() {
        // This does nothing until getVisualizer has created the visualizer.
        if (visualizer != null) {
            CosmicDebug.debugRoot.addChild(visualizer.getRoot());
        }
    }

    @Override
    public void deactivateVisualizer() {
        if (visualizer != null) {
            CosmicDebug.debugRoot.removeChild(visualizer.getRoot());
        }
    }
}
