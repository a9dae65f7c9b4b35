/*
 * Moves a camera particle that trails a tracked particle at a stick-constraint distance, with a
 * height set by an elevation angle, and keeps the entity's collision sphere on it. Each update
 * relaxes the main constraint and an optional second one, then pins the camera's y to the tracked
 * particle's y plus heightOffset. It then lifts the camera to groundHeight above the environment
 * if that is higher than where it sits, and flags the lift.
 * updateCameraAngleDueToEnvironmentCollision reacts to that flag by raising a smoothed angle and
 * re-running update until the lift stops. buildCameraTracker wires the body into a new
 * GameComponent and, if present, a first-person main camera.
 */
package com.fentaria.physics;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSceneGraph;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Class that represents a particle that is constrained to another particle
 */

public final class CameraBody extends PhysicalBody {
    // particle that represents the camera

    private VerletParticle cameraParticle;
    // Number of times to run relax per step
    private int numberOfIterations = 1;
    // constraint between target particle and camera
    private StickConstraint constraint;
    // optional constraint between a second target particle and camera
    private StickConstraint constraint2 = null;
    private final CollisionTriangleResult cth = new CollisionTriangleResult();
    // vertical offset of the camera above the track particle, derived from the angle
    private float heightOffset;
    /**
     * Elevation angle in degrees, written by setHeightOffset; every constructor path replaces the
     * default 0.
     */
    private float angle = 0;
    /**
     * Clearance kept above the picked environment height in update; 5 unless setGroundHeight
     * changes it.
     */
    private float groundHeight = 5;

    /**
     * Factory method to build a CameraTracker entity and its camera body
     *
     * @param target particle that the created CameraTracker will follow
     * @return the camera body of the CameraTracker
     */
    public static CameraBody buildCameraTracker(VerletParticle target) {
        // Defaults of distance 8 and 20 degrees give a height offset of 8 * sin 20° ≈ 2.74.
        return buildCameraTracker(target, 8, 20);
    }

    /**
     * Same as the one-argument form but with a chosen stick length (distance) and elevation angle
     * in degrees; the body belongs to the new component's entity.
     */
    public static CameraBody buildCameraTracker(VerletParticle target, float distance, float angle) {
        GameComponent component = new GameComponent("CameraTracker");
        component.getEntity().setName("CameraTracker");
        float sphereRadius = 1.0f;
        CameraBody body = new CameraBody(component.getEntity(),
                new PhysicsMaterial(0.5f, 0.5f), sphereRadius, distance, angle,
                target);

        // The collision sphere starts at the camera particle's position with the same 1.0 radius;
        // update moves it with the particle each frame.
        component.initializeCollisionComponent(new SphereBounds(body.getCameraParticle()
                .currentPosition, sphereRadius), new CollisionComponentSphere.PhysicsCollisionResponse());
        // The tracker is kept out of picking, collision and the collision manager; its only ground
        // handling is the lift in update.
        component.entity.collisionComponent.setPickable(false);
        component.entity.collisionComponent.setCollidable(false);
        component.entity.collisionComponent
                .setCollisionManagerException(true);

        // add components
        PhysicsComponent physicsComp = new PhysicsComponent(body);
        component.getEntity().addComponent(PhysicsComponent.class, physicsComp);

        //register 1st person camera tracking
        CameraBehavior camBehavior = CameraBehavior.getMainCamera();
        // Tracking is registered only for a first-person main camera; with any other camera
        // behaviour the body is returned without it.
        if (camBehavior instanceof CameraBehaviorFirstPerson) {
            ((CameraBehaviorFirstPerson) camBehavior).setTracking(body
                    .getCameraParticle().currentPosition, body
                    .getTrackParticle().currentPosition,
                    component.getEntity());
        }

        return body;
    }

    public CameraBody(Entity entity, PhysicsMaterial material, float radius,
                      float restLength, VerletParticle track) {

        // Uses a default elevation angle of 20 degrees.
        this(entity, material, radius, restLength, 20, track);
    }

    public CameraBody(Entity entity, PhysicsMaterial material, float radius,
                      float restLength, float angle, VerletParticle track) {
        // entity and material are inherited fields; update later reads entity.collisionComponent.
        this.entity = entity;
        this.material = material;

        // create particle based on target particle position
        Vector3f pos = new Vector3f(track.currentPosition);
        // The camera starts restLength along +z from the target, so the stick begins exactly at
        // its rest length.
        pos.z += restLength;
        cameraParticle = new VerletParticle(pos, true, false, radius, 0.1f);
        // create a constraint between target particle and our particle
        constraint = new StickConstraint(track, cameraParticle, restLength);

        // Must come after constraint is assigned, because setHeightOffset writes the rest distance
        // into it.
        setHeightOffset(restLength, angle);

        cth.setCollectHitTriangles(true);		
    }

    @Override
    public void update(float deltaTime) {
        // Move towards target
        for (int i = 0; i < numberOfIterations; i++) {
            satisfyConstraint();
            clampY();
            cameraParticle.setVelocityZero();
        }

        // Reset so the flag reflects only this frame's ground check.
        collidedWithEnvironmentThisFrame = false;

        // update world collision states

        // this is here to prevent the camera from "climbing"
        // too high up the environement when landing on ground behind objects
        // it will keep the camera current height until it is close to
        // ground and scan only from there and above
        Environment env = Environment.get();

        if (env != null) {
            // Saved so the camera can be put back when no lift is needed.
            float cameraY = cameraParticle.currentPosition.y;

            // The live position is passed to the pick, and the y it leaves plus groundHeight is
            // the lowest allowed height: camera y 12, picked y 10, groundHeight 5 gives 15 > 12,
            // so the camera rises to 15 and is flagged; picked y 3 gives 8, so y returns to 12.
            Environment.get().pickEnvironment(cameraParticle.currentPosition);

            cameraParticle.currentPosition.y += groundHeight;

            collidedWithEnvironmentThisFrame = cameraParticle.currentPosition.y > cameraY;

            if (!collidedWithEnvironmentThisFrame) {
                cameraParticle.currentPosition.y = cameraY;
            }
        }


        // update collision component
        CollisionComponent cc = entity.collisionComponent;

        // Needs entity.collisionComponent set before update runs, as buildCameraTracker does.
        cc.getBoundingSphere().set(cameraParticle.currentPosition,
                cameraParticle.radius);
        cc.setPosition(cameraParticle.currentPosition);

        // update visualizer for debuging
        getVisualizer().update();
    }
    long collisionTime = 0;

    /**
     * Acts only if the last update flagged a lift: each pass raises the angle by 50 degrees per
     * second times deltaTime, smooths it through angleChange and calls update again, until no lift
     * happens or 100000 passes have run.
     */
    public void updateCameraAngleDueToEnvironmentCollision(float deltaTime) {
        float angleSpeed = 50;

        if (collidedWithEnvironmentThisFrame) {
            // the camera has collided
            collisionTime = System.currentTimeMillis();

            int safetyCounter = 0;
            while (collidedWithEnvironmentThisFrame && safetyCounter < 100000) {
                setHeightOffset(getRestLength(), angleChange(angle + angleSpeed
                        * deltaTime));
                update(deltaTime);
                safetyCounter++;
            }
        }

    }
    /**
     * Slot last written; angleChange advances it before writing.
     */
    int cameraAngleHistoryIndex = 0;
    /**
     * Ring of the last five angles given to angleChange; its initial zeros weigh on the average
     * until five inputs have been written.
     */
    final float[] cameraAngleHistory = {0, 0, 0, 0, 0};

    /**
     * Stores the input in the next ring slot and returns the mean of all five. The first input
     * lands in slot 1; with an all-zero ring, input 21 returns 21 / 5 = 4.2.
     */
    public float angleChange(float angleInput) {
        cameraAngleHistoryIndex++;

        if (cameraAngleHistoryIndex == cameraAngleHistory.length) {
            cameraAngleHistoryIndex = 0;
        }

        cameraAngleHistory[cameraAngleHistoryIndex] = angleInput;

        float cameraAngleAverage = 0;

        for (int i = 0; i < cameraAngleHistory.length; i++) {
            cameraAngleAverage += cameraAngleHistory[i];
        }

        cameraAngleAverage /= cameraAngleHistory.length;

        return cameraAngleAverage;
    }
    // scratch vector for the constraint relaxation
    private static final Vector3f vDelta = new Vector3f();

    /**
     * project particle onto constraint
     */
    public void satisfyConstraint() {

        // constraint2, when set, is relaxed after the main one, so it has the last say on position
        // within a pass.
        satisfyConstraint(constraint);
        if (constraint2 != null) {
            satisfyConstraint(constraint2);
        }

    }


    /**
     * Static, like vDelta, so every CameraBody shares it; its contents only hold within one call.
     */
    private static final Vector3f scratch1 = new Vector3f();

    /**
     * Moves only particle2, the camera for both constraints here, along the line to particle1
     * without a square root. With d² the squared distance and r² the squared rest distance,
     * particle2 moves (d² - r²)/(d² + r²) of the way toward particle1. For example, r = 8 and d =
     * 10 give 36/164 ≈ 0.22, a move of about 2.2 to a distance of about 7.8. At d = r nothing
     * moves, and closer than r it is pushed away.
     */
    public void satisfyConstraint(StickConstraint constraint) {

        VerletParticle particle1 = constraint.getParticle1();
        VerletParticle particle2 = constraint.getParticle2();

        Vector3f vPoint1 = particle1.currentPosition;
        Vector3f vPoint2 = particle2.currentPosition;

        vDelta.set(vPoint1);
        vDelta.sub(vPoint2);

        float fDist2 = vDelta.dot(vDelta);
        vDelta.scale((constraint.getRestDistanceSqr() / (fDist2 + constraint
                .getRestDistanceSqr())) - 0.5f);

        scratch1.set(vDelta);
        // Scaling by -2 turns the (r²/(d² + r²) - 0.5) factor into the step from particle2 toward
        // particle1.
        scratch1.scale(-2.0f);

        particle2.moveCurrentPosition(scratch1);

    }

    public void setConstraint2(VerletParticle target2) {

        // Rest length is the current distance, so the new constraint does not pull at first; the
        // next setHeightOffset overwrites it with the main rest distance.
        float restLength = target2.currentPosition
                .distance(cameraParticle.currentPosition);

        // An existing constraint is rebound to the new target rather than replaced.
        if (constraint2 == null) {
            constraint2 = new StickConstraint(target2, cameraParticle,
                    restLength);
        } else {
            constraint2.setParticle1(target2);
            constraint2.setParticle2(cameraParticle);
            constraint2.setRestDistance(restLength);
        }

    }

    /* (non-Javadoc)
     * @see com.fentaria.physics.PhysicalBody#isInWater()
     */
    @Override
    public boolean isInWater() {
        // Without an environment the camera is never in water.
        Environment env = Environment.get();
        if ( env!= null ){
        	float waterLevel = env.getWaterLevel();
	        //test particle in terrain
	        scratch1.set(cameraParticle.currentPosition);
	        // The pick works on a copy in scratch1, so the camera itself does not move.
	        env.pickEnvironment(scratch1);
	        if(scratch1.y < waterLevel) return true;
        }
        return false;
    }

    private void clampY() {
        // Height follows only the tracked particle, whatever the relaxation did to y.
        cameraParticle.currentPosition.y = getTrackParticle().currentPosition.y
                + heightOffset;
    }

    /**
     * heightOffset = sin(angle in degrees) * restLength; restLength 8 at 30 degrees gives 4.
     * constraint2 is also given the main rest distance.
     */
    public void setHeightOffset(float restLength, float angle) {
        constraint.setRestDistance(restLength);
        this.angle = angle;
        this.heightOffset = (float) Math.sin(Math.toRadians(angle))
                * restLength;
        if (constraint2 != null) {
            constraint2.setRestDistance(constraint.getRestDistance());
        }
    }

    public float getGroundHeight() {
        return groundHeight;
    }

    public void setGroundHeight(float groundHeight) {
        this.groundHeight = groundHeight;
    }

    /**
     * @return the angle
     */
    public float getAngle() {
        return angle;
    }

    /**
     * @return the restLength
     */
    public float getRestLength() {
        return constraint.getRestDistance();
    }

    /**
     * @return the particle that represents the camera
     */
    public VerletParticle getCameraParticle() {
        return cameraParticle;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fentaria.physics.PhysicalBody#checkCollision(com.fentaria.physics.PhysicalBody)
     */
    @Override
    public boolean checkCollision(PhysicalBody other) {
        // Double dispatch: the other body tests itself against the camera particle, with this body
        // passed as the owner.
        boolean collide = other.checkCollision(cameraParticle, this);

        return collide;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentaria.physics.PhysicalBody#checkCollision(com.fentaria.physics.VerletParticle
	 * , com.fentaria.physics.PhysicalBody)
	 */
    @Override
    public boolean checkCollision(VerletParticle particle,
                                  PhysicalBody otherBody) {
        // Only the camera particle is tested; otherBody is not used.
        return cameraParticle.checkCollision(particle);
    }

    private void collisionCheck() {
        // do nothing if not collidable
        if (!cameraParticle.collidable) {
            return;
        }

        Environment env = Environment.get();

        if (env == null) {
            floorCollisionCheck();
            return;
        }

        CollisionComponentSceneGraph environment = (CollisionComponentSceneGraph) env.entity.collisionComponent;

        // check collision model
        environment.check(entity.collisionComponent, cth);
        collidedWithEnvironmentThisFrame = cameraParticle
                .checkEnvironmentCollision(cth, material);
    }

    /**
     * Empty, so collision responses do not move the camera.
     */
    @Override
    protected void collisionResponse(Vector3f collisionPoint, Vector3f force) {
    }

    private void floorCollisionCheck() {
        float floorY = 0.0f;

        float particleWorldY = getParticle().currentPosition.y;
        if (particleWorldY < floorY) {
            cameraParticle.currentPosition.y = floorY;
        }
    }

    public VerletParticle getParticle() {
        return cameraParticle;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see com.fentaria.physics.PhysicalBody#setPosition(com.fentaria.vecmath.Vector3f)
	 */
    @Override
    public void setPosition(Vector3f pos) {
        // A fresh zero vector clears any velocity after the move.
        Vector3f vel = new Vector3f();
        cameraParticle.currentPosition.set(pos);
        cameraParticle.setVelocity(vel);
    }

    public VerletParticle getTrackParticle() {
        // The tracked particle is the main constraint's first particle, as built in the
        // constructor.
        return constraint.getParticle1();
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see com.fentaria.physics.PhysicalBody#getPosition(com.fentaria.vecmath.Vector3f)
	 */
    @Override
    public void getPosition(Vector3f pos) {
        pos.set(cameraParticle.currentPosition);
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see com.fentaria.physics.PhysicalBody#getVelocity(com.fentaria.vecmath.Vector3f)
	 */
    @Override
    public void getVelocity(Vector3f vel) {
        cameraParticle.getVelocity(vel);
    }

    @Override
    public float getMass() {
        return cameraParticle.mass;
    }

    public float getHeightOffset() {
        return heightOffset;
    }
    private transient ParticleBodyVisualizer visualizer = null;

    /**
     * Built on the first call, which update makes every frame. The constraint list is taken then,
     * so a constraint2 added later is not drawn.
     */
    public ParticleBodyVisualizer getVisualizer() {
        if (visualizer == null) {
            List<VerletParticle> pList = new ArrayList<VerletParticle>(1);
            pList.add(cameraParticle);
            List<StickConstraint> cList = new ArrayList<StickConstraint>(1);
            cList.add(constraint);
            if (constraint2 != null) {
                cList.add(constraint2);
            }
            visualizer = new ParticleBodyVisualizer(pList, cList);
        }
        return visualizer;
    }
    /* (non-Javadoc)
     * @see com.fentaria.physics.PhysicalBody#activateVisualizer()
     */
    @Override
    public void activateVisualizer() {
        // Does nothing until update has built the visualizer.
        if (visualizer != null) {
            CosmicDebug.debugRoot.addChild(visualizer.getRoot());
        }
    }
    /* (non-Javadoc)
     * @see com.fentaria.physics.PhysicalBody#deactivateVisualizer()
     */
    @Override
    public void deactivateVisualizer() {
        if (visualizer != null) {
            CosmicDebug.debugRoot.removeChild(visualizer.getRoot());
        }
    }
    /* (non-Javadoc)
     * @see com.fentaria.physics.PhysicalBody#getMaterial()
     */
    @Override
    public PhysicsMaterial getMaterial() {
        return material;
    }

    /* (non-Javadoc)
     * @see com.fentaria.physics.PhysicalBody#getVelocityDamp()
     */
    @Override
    public float getVelocityDamp() {
        // The body has no damping; setVelocityDamp only logs.
        return 0.0f;
    }

    /* (non-Javadoc)
     * @see com.fentaria.physics.PhysicalBody#setVelocityDamp(float)
     */
    @Override
    public void setVelocityDamp(float velocityDamp) {
        // The value is ignored; only a severe log entry is written.
        Logger.getLogger(this.getClass().getName()).severe(
                "Can not set velocityDamp on CameraBody");
    }

    /* (non-Javadoc)
     * @see com.fentaria.physics.PhysicalBody#getConstantForce()
     */
    @Override
    public Vector3f getConstantForce() {
        // Returns null rather than a force vector; isConstantForceOn is always false.
        return null;
    }

    /* (non-Javadoc)
     * @see com.fentaria.physics.PhysicalBody#isConstantForceOn()
     */
    @Override
    public boolean isConstantForceOn() {
        return false;
    }

    /**
     * Explosions do not push the camera.
     */
    @Override
    public void onExplosionPush(Vector3f explosionCenter, float explosionRadius,
                                float force) {
    }

    public int getNumberOfIterations() {
        return numberOfIterations;
    }

    /**
     * Relaxation passes per update, 1 by default.
     */
    public void setNumberOfIterations(int numberOfIterations) {
        this.numberOfIterations = numberOfIterations;
    }

    /* (non-Javadoc)
     * @see com.fentaria.physics.PhysicalBody#setConstantForceOn(boolean)
     */
    @Override
    public void setConstantForceOn(boolean constantForceOn) {
        // The flag is ignored; only a severe log entry is written.
        Logger.getLogger(this.getClass().getName()).severe(
                "No constant forces for camera body");
    }
}
