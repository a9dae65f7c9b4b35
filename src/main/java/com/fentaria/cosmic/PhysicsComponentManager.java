package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.collision.CollisionTriangle;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.physics.PointMassBody;
import com.fentaria.physics.VerletParticle;
import com.fentaria.scene.BoxBounds;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.BufferUtils;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Physics subsystem manager: updates the {@link PhysicsComponent}s that are
 * managed by this object.
 * 
 * @see PhysicsComponent
 */
public final class PhysicsComponentManager implements DeltaUpdatable {
	/* Internal data */
	private final List<PhysicsComponent> comps = new ArrayList<PhysicsComponent>();
	/**
	 * Set only by initialize(); while non-null, repeat calls to initialize() do not create a
	 * second updater entity.
	 */
	private Entity updateEntity = null;
	private ProcessorComponentUpdate updateProc = null;
    private boolean enabled = true;
    
    /**
     * Defaults to Cosmic.masterDebug when the class is loaded; setDebugVisualization can change it
     * later.
     */
    private static boolean debugVisualization = Cosmic.masterDebug;
    

    
    
// ----------------------------------------------------------------------
// Construction 
// ----------------------------------------------------------------------
    
    /** Physics subsystem handle */
    public static final PhysicsComponentManager inst = new PhysicsComponentManager();

//  Construction    -----------------------------------------------------

    private PhysicsComponentManager() {
    }

    
    
// ----------------------------------------------------------------------
// Initialization
// ----------------------------------------------------------------------
    
//  Initialization  ----------------------------------------------------

    /** One time initialization for this manager. */
    public void initialize() {
    	
    	// Should only be called once per application
    	EntityManager.inst.addUserData( getClass(), this);

    	// Set up component updater
    	if( updateEntity == null) {
	    	// The updater is a ProcessorComponentUpdate. It is flagged to run in the render
	    	// thread, so update() is driven from ProcessorComponentManager.renderThreadUpdate and
	    	// not from the worker thread.
	    	updateEntity = new Entity( PhysicsComponentManager.class.getSimpleName());
	    	updateProc = new ProcessorComponentUpdate( this);
	    	// The flag is set before the component is attached to the entity. If it were changed
	    	// after the component went live, setRunInRenderThread would move it between the
	    	// processor manager's lists.
	    	updateProc.setRunInRenderThread( true);
	    	updateEntity.addComponent( ProcessorComponent.class, updateProc);
	    	EntityManager.inst.addEntity( updateEntity);
    	}
    }


    
    
// ----------------------------------------------------------------------
// Update
// ----------------------------------------------------------------------

//  Update  ------------------------------------------------------------
    
    @Override
    public synchronized void update( float deltaTime) {
        // While disabled, nothing advances: components are not stepped and the incoming delta is
        // discarded, not accumulated.
        if( enabled == false)
            return;

        // Use a fixed step simulation!
        deltaTime = timeTick;

		// Every component gets the fixed timeTick of 1/30 s, whatever delta was passed in. The
		// loop runs under this object's lock, so addComponent and removeComponent from other
		// threads wait until the pass ends.
		for( int i = 0; i < comps.size(); i++) {
			comps.get( i).update( deltaTime);
		}
    }
    

    
    
// ----------------------------------------------------------------------
// Public Methods
// ----------------------------------------------------------------------

//  Properties  --------------------------------------------------------
    
    /**
     * Returns true if the physics subsystem is currently enabled.
     * @return true if the physics subsystem is currently enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the enable property. When disabled, the physics subsystem is paused and all
     * update services are suspended until they are enabled.
     * @param enabled If false, the physics subsystem is paused. 
     */
    public void setEnable( boolean enabled) {
        // Takes effect at the next update call. A pass already in progress runs to completion.
        this.enabled = enabled;
    }


    
//  Components  --------------------------------------------------------
    
    /**
     * Adds the physics component to the manager for updates.
     * @param comp The physics component to add.
     */
    public synchronized void addComponent( PhysicsComponent comp) {
        // Listeners are notified after the add, while this manager's lock is still held.
        comps.add( comp);
        
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).physicsComponentAdded( comp);
        }
    }


    /**
     * Removes the physics component from the manager.
     * @param comp Removes this physics component from the system. 
     * @param previousOwner The entity that owned the component.
     */
    public synchronized void removeComponent( PhysicsComponent comp, Entity previousOwner) {
        // Listeners are notified even if the component was not in the list.
        comps.remove( comp);
        
        for(int i=0; i<listeners.size(); i++) {
            listeners.get(i).physicsComponentRemoved( comp, previousOwner);
        }
    }

    
    
//  Entities    --------------------------------------------------------
    
    /**
     * Collects the list of entities that own the physics components managed by this class.
     * @param all The list to fill.
     */
    public synchronized void getAll( Collection<Entity> all) {
    	// Owners are appended to the caller's collection, which is not cleared first.
    	for( PhysicsComponent component : comps) {
    		all.add(component.getEntity());
    	}
    }
    
    
//  Explosion   --------------------------------------------------------

	/**
	 * Adds explosion to all physical bodies
	 * @param explosionCenter the center of the explosion of type {@link Vector3f}
	 * @param explosionRadius the radius of the explosion, limits the bodies affected
	 * @param force the force afflicted on the bodies
	 */
	public void fireExplosion(Vector3f explosionCenter, float explosionRadius, float force){
		// The bounding sphere is only a coarse filter. Components without an entity or a collision
		// component are skipped, and the body decides which of its particles are actually pushed.
		SphereBounds explo = new SphereBounds(explosionCenter, explosionRadius);
		for(int i=0;i<comps.size();i++){
			PhysicsComponent comp = comps.get(i);
			if(comp.entity != null){
				if(comp.entity.collisionComponent != null){
			        SphereBounds check = comp.entity.collisionComponent.getBoundingSphere();
			        if(check.isColliding(explo))
			        	comp.getBody().onExplosionPush(explosionCenter, explosionRadius, force);
				}
			}
		}
	}
	
	/**
	 * An RGBA factor of 0.9 per channel, meant to be passed as terrainPatchColor to markTerrain.
	 */
	public static final float[] terrainDarkColor = new float[] {0.90f, 0.90f, 0.90f, 1.0f};
	/**
	 * Shared scratch objects. Two markTerrain calls must not run at the same time, or they
	 * overwrite each other's query.
	 */
	static final BoxBounds box = new BoxBounds();
	static final CollisionComponentSphere ccScratch = new CollisionComponentSphere(new SphereBounds(), null);
	public static void markTerrain(Vector3f center, float radius, float[] terrainPatchColor) {
		// Reuses the scratch sphere as the query volume: centre and radius of the patch to mark.
		ccScratch.getBoundingSphere().set(center, radius);
		Environment env = Environment.get();
		// Only a CollisionComponentSceneGraph holds triangles to darken; any other environment
		// (such as a line environment) is left alone.
		if(!(env.entity.collisionComponent instanceof CollisionComponentSceneGraph)) return;
		CollisionComponentSceneGraph envCC = ((CollisionComponentSceneGraph)env.entity.collisionComponent);
		CollisionTriangleResult cth = new CollisionTriangleResult();
		cth.setCollectHitTriangles(true);
		boolean hit = envCC.check(ccScratch, cth);
		if(hit) {
			// Only the first hitCacheArrayCount entries are valid for this query.
			CollisionTriangleResult.HitCache[] hitCache = cth.hitCacheArray; 
			for(int j=0;j<cth.hitCacheArrayCount;j++) {
				CollisionTriangleCache cache = hitCache[j].hitCache;
				CollisionTriangle[] tris = hitCache[j].hitTris;
				VertexGeometry geo = cache.getGeometry();
				FloatBuffer colorBuf = (FloatBuffer)geo.colorBuffer.getBuffer();
				for(int k=0;k<tris.length;k++) {
					CollisionTriangle ct = tris[k];
					// A null entry ends the valid triangles, because the array may be longer than
					// the number of hits.
					if(ct==null) break;
					// Each triangle's axis-aligned box is tested against the sphere, so a triangle
					// whose box touches the sphere is coloured even if the triangle itself lies
					// outside it.
					box.set(ct.minX, ct.minY, ct.minZ, ct.maxX, ct.maxY, ct.maxZ);
					if(ccScratch.getBoundingSphere().isSphereColliding(box)) {
						// The triangle offsets index a position array with 3 floats per vertex.
						// Dividing by 3 gives the vertex index, for example offset 12 gives vertex
						// 4.
						BufferUtils.mulInBuffer(terrainPatchColor[0], terrainPatchColor[1], terrainPatchColor[2], terrainPatchColor[3], colorBuf, ct.vertexArrayOffset0/3);
						BufferUtils.mulInBuffer(terrainPatchColor[0], terrainPatchColor[1], terrainPatchColor[2], terrainPatchColor[3], colorBuf, ct.vertexArrayOffset1/3);
						BufferUtils.mulInBuffer(terrainPatchColor[0], terrainPatchColor[1], terrainPatchColor[2], terrainPatchColor[3], colorBuf, ct.vertexArrayOffset2/3);
					}
				}
			}
		}
	}
	
	/**
	 * Pushes away the particles/particle of the body
	 * @param body the body that will be pushed away
	 * @param explosionCenter the center of the explosion
	 * @param explosionRadius the radius of the explosion
	 * @param force the force of the explosion - how strong the push is
	 */
	public static void explosionPush(PhysicalBody body, Vector3f explosionCenter, float explosionRadius, float force) {
        // The body is enabled before any distance test, so it is enabled even when none of its
        // particles lies inside the radius.
        body.setEnabled(true);
        
		// Bodies that are neither PointMassBody nor ParticleBody are only enabled, never pushed.
		if(body instanceof PointMassBody) {
			explosionPush(((PointMassBody)body).getParticle(), explosionCenter, explosionRadius, force);
		} else if(body instanceof ParticleBody) {
			ParticleBody pbody = (ParticleBody)body;
			// Only the first particlesSize entries of particles are live.
			for(int i=0;i<pbody.particlesSize;i++) {
				VerletParticle particle = pbody.particles[i];
				explosionPush(particle, explosionCenter, explosionRadius, force);
			}
		}
		
	}
	
    /**
     * When true, particles below the explosion centre are pushed upward instead of downward.
     */
    public static boolean explosionAlwaysPushUp = true;
	/**
	 * Shared scratch vector. Two explosionPush calls on different threads would overwrite each
	 * other's direction.
	 */
	public static final Vector3f explosionForce = new Vector3f();
	/**
	 * Pushes away the particles/particle of the body
	 * @param particle the {@link VerletParticle} that will be pushed away
	 * @param explosionCenter the center of the explosion
	 * @param explosionRadius the radius of the explosion
	 * @param force the force of the explosion - how strong the push is
	 */
	public static void explosionPush(VerletParticle particle, Vector3f explosionCenter, float explosionRadius, float force) {
		// Particles that are not both collidable and moveable are left untouched.
		if(particle.collidable && particle.moveable) {
			// Compares squared lengths to avoid a square root. For example, radius 4 gives 16, so
			// a particle at squared distance 15 is pushed.
			float explosionRadiusSqr = explosionRadius*explosionRadius;
			float distance = particle.currentPosition.distanceSquared(explosionCenter);
			if(distance < explosionRadiusSqr) {
				explosionForce.set(particle.currentPosition);
				explosionForce.sub(explosionCenter);
				// Mirrors a downward offset. For example, (1,-2,0) becomes (1,2,0), so the push
				// goes up and away.
				if(explosionAlwaysPushUp && explosionForce.y < 0.0f) {
					explosionForce.y *= -1.0f;
				}
				// After normalizing, the push strength is the same anywhere inside the radius; it
				// does not fall off with distance.
				explosionForce.normalize();
				// With Verlet integration, velocity is current minus previous position. Moving the
				// previous position by -force along the direction adds about force units per step
				// along it.
				explosionForce.scale(-force);
				particle.movePreviousPosition(explosionForce);
			}
		}
	}

    
    
// ----------------------------------------------------------------------
// Static
// ----------------------------------------------------------------------

//  Properties  --------------------------------------------------------

    /** Fixed simulation step size; advances the integrator by this much every tick */
    public static final float timeTick = 1f / 30f;
    private transient float timer = 0.0f;
    
    /** The damping factor applied to bodies submerged in water */
    public static float waterDamp = 0.90f;
    
    /** The constant force applied to particles to simulate the lifting force in water */
    public static final Vector3f waterForce = new Vector3f(0.0f, 0.0185f, 0.0f);

    /** The constant gravity force applied to particles */
    public static final Vector3f gravity = new Vector3f( 0.0f, -0.018f, 0.0f);
    
    /** The vector with values pointing down, ie. the opposite of the up-vector: 0,-1,0. */
    public static final Vector3f downVector = new Vector3f(0,-1,0);
	
    

	/**
	 * Listeners are invoked from addComponent and removeComponent while this manager's lock is
	 * held.
	 */
	private List<PhysicsComponentManagerListener> listeners = new ArrayList<PhysicsComponentManager.PhysicsComponentManagerListener>();

	
	// Here you can add one listener to listen PhysicsComponents being added and removed
	public void addListener(PhysicsComponentManagerListener lis) {
		listeners.add(lis);
	}
	
	// Here you can remove one listener from the listeners
	public void removeListener(PhysicsComponentManagerListener lis) {
		listeners.remove(lis);
	}
	
	// Removes all listeners
	public void removeAllListeners() {
		listeners.clear();
	}
	
	/**
	 * Called synchronously on the thread that adds or removes the component.
	 */
	public interface PhysicsComponentManagerListener
	{
		void physicsComponentAdded(PhysicsComponent component);
		void physicsComponentRemoved(PhysicsComponent component, Entity previousOwner);
	}

	
	// Simple getter retrieving whether Debug Visualization is on
	public static boolean isDebugVisualization() {
		// Static, so the flag is shared by the whole process and not kept per manager.
		return debugVisualization;
	}
	
	// Simple setter to turn on or off the debug visualization
	public static void setDebugVisualization(boolean debugVisualization) {
		PhysicsComponentManager.debugVisualization = debugVisualization;
	}
}
