package com.fentaria.scene.particles;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.jist3d.util.FloatArray;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SceneInstanceParticleGroup;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.FastRandom;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Matrix3f;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Random;

/**
 * ParticleGroup is a coordinator of in scene particle systems and the particle
 * pool and emission rules. The particles and the algorithms are not part of the
 * scene graph. The ParticleGroup adds its ShapeNode to its
 * SceneInstanceParticleGroup:
 * 
 * <pre>
 *  ParticleGroup
 * - SceneInstanceParticleGroup
 *  - ShapeNode
 * </pre>
 * 
 * @see #getSceneInstance
 */
public class ParticleGroup implements ShapeNode.ShapeNodePreDrawDelegate, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Table of random values. Used to improve performance. Instead of calling
	 * Math.random() inside inner loops, the ParticleGroup maintains pre-calculated
	 * random values in an array that is quickly accessed.
	 * <p>
	 * Call {@link #getNextRandom()} to access the table in a loop.
	 */
	protected final static float[] randomTable = new float[100];
	/**
	 * The index is static, so every group advances the same walk through the table.
	 */
	protected static int randomIndex = 0;

	
	/**
	 * Pause is static and only skips updateParticle. Emission still runs and geometry is still
	 * written, so paused groups keep filling up to stopCount, but nothing moves or ages.
	 */
	protected static boolean pause = false;

	/**
	 * Pause/resume the animation of all particle systems.
	 * @param pause
	 */
	public static void setPause(boolean pause) {
		ParticleGroup.pause = pause;
	}

	int type = 0;

	final Vector3f boundsCenter = new Vector3f();
	/**
	 * Only the center of this sphere moves and its radius stays 10000. Culling therefore covers
	 * particles within that distance of the first live particle.
	 */
	final SphereBounds myBoundingSphere = new SphereBounds(boundsCenter, 10000.0f);

	public boolean vertexArrayDirty = false;
	public boolean useUVArray = true;
	public boolean useColorArray = true;

	/** Pooling mode: fixed. */
	public final static int POOL_FIXED = 0;
	/** Pooling mode: grow. */
	public final static int POOL_GROW = 1;
	/** Pooling mode: reuse. */
	public final static int POOL_REUSE = 2;
	
	/**
	 * Creation mode of the particle system. See {@link #POOL_FIXED},
	 * {@link #POOL_GROW}, and
	 * {@link #POOL_REUSE} for modes.
	 */
	int poolMode = POOL_FIXED;
	
	/**
	 * Enabled state of the particle system. Set <code>true</code> to enable
	 * emitting and animating particles. Defaults to <code>false</code>.
	 */
	public boolean enableState = false;

	protected boolean autoEmit = true;
	// the object type for created particles
	Class particleClass = Particle.class;
	// override this in sub-classes to change the particle type
	String particleClassName = this.getClass().getName();

	/**
	 * The max number of particles used by the system. This number should always be
	 * >= stopCount.
	 * 
	 * @see #stopCount
	 */
	protected int maxCount = 10;

	/**
	 * The number of live particles to maintain at any one time. Particles are
	 * only emitted while the number of live particles is below stopCount.
	 */
	public int stopCount = 1;

	/** Pool where expired particles are stored. */
	protected final ParticleList pool = new ParticleList();
	/** List where live particles are stored. */
	protected final ParticleList liveList = new ParticleList();
	
	public int particleVertexCount = 4;

	
	/**
	 * Local space upper left vector of a particle. Defaults to (-1, 1, 0). This is
	 * the vector from the particle center to the upper left corner of the particle
	 * quad.
	 */
	 public final Vector3f upperLeftVecSrc = new Vector3f( -1.0f, 1.0f, 0.0f );
	/**
	 * Local space upper right vector of a particle. Defaults to (1, 1, 0). This is
	 * the vector from the particle center to the upper right corner of the
	 * particle quad.
	 */
	 public final Vector3f upperRightVecSrc = new Vector3f( 1.0f, 1.0f, 0.0f );

	/*
	 * Particle space upper left vector of a particle. This vector changes as the
	 * particle rotates or as the emitters orientation changes. This is the vector
	 * from the particle center to the upper left corner of the particle quad.
	 */
	public final Vector3f upperLeftVec = new Vector3f(-1, 1, 0);
	/*
	 * Particle space upper right vector of a particle. This vector changes as the
	 * particle rotates or as the emitters orientation changes. This is the vector
	 * from the particle center to the upper right corner of the particle quad.
	 */
	public final Vector3f upperRightVec = new Vector3f(1,1,0);

	public float gravX = 0;
	public float gravY = -0.02f;
	public float gravZ = 0;
	public boolean gravity = true;
	public boolean applySpeedScaleToVelocity = true;
	public boolean applyVelocity = true;

	/**
	 * The start speed scalar, usually set to 1. The scalar is applied the
	 * translational speed in the update loop. It is applied also to the
	 * interpolation. If you set this to zero, the particle will not move. The start
	 * scale is applied at {@link Particle#frameCount} == 0. Interpolation is done
	 * from the start to final values.
	 */
	public float startSpeedScale = 1;

	/**
	 * The final speed scalar, usually set to zero. The scalar is applied to the
	 * translational speed in the update loop. It is applied also to the
	 * interpolation. The final scale is applied at
	 * {@link Particle#frameCount} == {@link Particle#lifetime}. Interpolation is
	 * done from the start to final values.
	 */
	public float finalSpeedScale = 0;

	/** Frames elapsed since the last automatic emission. */
	int frameCountSinceLast = 0;

	/**
	 * The number of frames between emission of particles. When
	 * {@link #autoEmit} is <code>true</code> the ParticleGroup will emit
	 * particles automatically. The number of frames between emits is controlled
	 * by this value. If numFramesPerEmit == 2, every other frame will emit a
	 * particle.
	 */
	public int numFramesPerEmit = 2;
	/** Set with particles always facing camera or based upon emit vector */
	public boolean billboardState = true;
	/** Special case when the emit system is used to make a trail behind an object */
	public boolean emitterPositionOnly = false;
	/** Use custom translation to make particle ground clamp at emitLocation */
	public boolean emitterGroundClamp = false;

	/** Camera matrix used when drawing billboarded particles */
	Matrix cameraMat = new Matrix();
	/** position location of camera */
	final Vector3f cameraPos = new Vector3f();
	/** Local x axis of the camera */
	final Vector3f cameraXAxis = new Vector3f();
	/** Local y axis of the camera */
	final Vector3f cameraYAxis = new Vector3f();
	/** Local z axis of the camera */
	final Vector3f cameraZAxis = new Vector3f();

	/** A reuseable matrix, it's contents cannot be trusted to persist between method calls. */
	private static Matrix scratch;
	/** Local space matrix for current particle emitter. May be <code>null</code>. */
	Matrix emitTG = null;
	/** Used to align particles with the ParticleGroup's direction vector */
	Matrix rotation = null;
	/** Used while creating emit details for a given particle Caution: scratch. */
	final Vector3f dir = new Vector3f();
	/** Emit will take place in this direction */
	public final Vector3f emitVec = new Vector3f( 0, 1, 0 );

	/** X axis spread angle when emitting particles. Spread in radians */
	public float spreadAngleX = 0.38397244f;
	/** Z axis spread angle when emitting particles. Spread in radians */
	public float spreadAngleZ = 0.38397244f;
	/** Min speed (magnitude) of particle for emitting */
	public float emitSpeedMin = 0.15f;
	/** Max speed (magnitude) of particle for emitting */
	public float emitSpeedMax = 0.17f;

	public final Vector3f emitLocation = new Vector3f();

	public boolean attract = false;

	public float attractSpeed = 0.01f;
	public final Vector3f attractLocation = new Vector3f();
	public float attractRadiusSquared = 150.0f;
	/**
	 * The inverse is computed once from the default radius, for example 1/150. set() copies both
	 * fields, but assigning attractRadiusSquared directly needs the inverse updated by hand.
	 */
	public float attractRadiusSquaredInverse = 1.0f/attractRadiusSquared;
	public float attractStopRadiusSquared = 1.0f;

	// generic reusable
	Matrix3f mat1 = new Matrix3f();
	Matrix3f mat2 = new Matrix3f();

	/**
	 * Life time of the particle.
	 */
	public int lifetime = 20;

	/**
	 * Location when particle is hidden below ground. You may want to fiddle with
	 * this value.
	 */
	public final Vector3f hideLocation = new Vector3f(0, -1e7f, 0);

	public boolean updateParticles = true;

	/**
	 * Controls the y trans offset. When doing terrain clamps you may want to put
	 * particles above or below the terrain location.
	 */
	public float groundYOffset = 0.5f;

	public float[] startColor = { 1, 0.1f, 0.1f, 1 };
	public float[] finalColor = { 1, 1, 0, 1 };

	/**
	 * The scale at which the particle is emitted. It's scale at
	 * {@link Particle#frameCount} == 0. Interpolation is done from the
	 * {@link #startScale} to {@link #finalScale} values.
	 */
	public final Vector2f startScale = new Vector2f(3, 3);

	/**
	 * The scale when the particle is disappears. It's scale at
	 * {@link Particle#frameCount} == {@link Particle#lifetime}. Interpolation is
	 * done from the {@link #startScale} to {@link #finalScale} values.
	 */
	public final Vector2f finalScale = new Vector2f(0.5f, 0.5f);

	public boolean groundCenter = false;

	/** General purpose scale variable used to interpolate */
	protected final Vector2f scale = new Vector2f(1, 1);
	/** General purpose scale variable used to scale particle up vector */
	final Vector3f upperLeftScaled = new Vector3f();
	/** General purpose scale variable used to scale particle right vector */
	final Vector3f upperRightScaled = new Vector3f();
	/** General purpose scale color used to interpolate */
	final float[] colorInterp = new float[4];
	
	/** Number of indices per particle. */
	int indicesPerParticle = 6;

	/** Total particles in all particle systems created during run-time. */
	static int totalParticleCount;

	/**
	 * Create an iterator which iterates over only live particles.
	 */
	ParticleIterator pIterator = new ParticleIterator(liveList, pool);

	/** Instance of this group in the scene graph */
	protected SceneInstanceParticleGroup sceneRoot = null;

	/**
	 * If not <code>null</code>, the texture path where a serialized Texture
	 * instance can be found.
	 */
	String texturePath = null;
	
	/** @see Appearance#depthBufferWriteEnable */
	public boolean appearance_depthBufferWriteEnable = true;
	/** @see Appearance#hasAlpha */
	public boolean appearance_hasAlpha = true;
	/** @see Appearance#CULL */
	public boolean appearance_CULL = true;
	/** If <code>true</code> applies fog to particles. */
	public boolean appearance_fog = true;
	/** @see Appearance#alphaSrc */
	public int appearance_alphaSrc = 770; // GL_SRC_ALPHA
	/** @see Appearance#alphaDest */
	public int appearance_alphaDest = 771; // GL_ONE_MINUS_SRC_ALPHA

	private transient Shape shape = null;
	private transient ShapeNode shapeNode = null;
	protected transient Appearance appearance = null;
	protected transient Texture texture = null;
	/** @see #updateParticleGeometry(Particle, int) */
	transient FloatArray vertexArray = new FloatArray();
	/** @see #updateParticleGeometry(Particle, int) */
	transient FloatArray uvArray = new FloatArray();
	/** @see #updateParticleGeometry(Particle, int) */
	transient FloatArray colorArray = new FloatArray();
	
	/**
	 * Copies the properties of another ParticleGroup to this instance.
	 * 
	 * @param effect
	 *            ParticleGroup to be copied into this one.
	 */
	public void set( ParticleGroup effect )
	{
		//copy each element of the array
		for( int i = 0; i < 4; i++ )
		{
			// Only settings are copied. Particles, shape, texture and the quad source vectors are
			// not, and a new maxCount takes effect only after initialize(). Color arrays are
			// copied element by element, so each group keeps its own arrays, which must hold at
			// least 4 values.
			startColor[ i ] = effect.startColor[ i ];
			finalColor[ i ] = effect.finalColor[ i ];
		}

		dir.set(effect.dir);
		emitVec.set(effect.emitVec);

		attractLocation.set(effect.attractLocation);

		hideLocation.set(effect.hideLocation);

		startScale.set(effect.startScale);
		finalScale.set(effect.finalScale);

		scale.set(effect.scale);

		emitLocation.set(effect.emitLocation);

		this.useUVArray = effect.useUVArray;
		this.useColorArray = effect.useColorArray;

		this.poolMode = effect.poolMode;
		this.enableState = effect.enableState;
		this.autoEmit = effect.autoEmit;
		this.maxCount = effect.maxCount;
		this.stopCount = effect.stopCount;

		this.gravX = effect.gravX;
		this.gravY = effect.gravY;
		this.gravZ = effect.gravZ;
		this.gravity = effect.gravity;
		this.applySpeedScaleToVelocity = effect.applySpeedScaleToVelocity;
		this.applyVelocity = effect.applyVelocity;
		this.startSpeedScale = effect.startSpeedScale;
		this.finalSpeedScale = effect.finalSpeedScale;
		this.numFramesPerEmit = effect.numFramesPerEmit;
		this.billboardState = effect.billboardState;
		this.emitterPositionOnly = effect.emitterPositionOnly;
		this.emitterGroundClamp = effect.emitterGroundClamp;

		this.spreadAngleX = effect.spreadAngleX;
		this.spreadAngleZ = effect.spreadAngleZ;
		this.emitSpeedMin = effect.emitSpeedMin;
		this.emitSpeedMax = effect.emitSpeedMax;

		this.attract = effect.attract;
		this.attractSpeed = effect.attractSpeed;
		this.attractRadiusSquared = effect.attractRadiusSquared;
		this.attractRadiusSquaredInverse = effect.attractRadiusSquaredInverse;
		this.attractStopRadiusSquared = effect.attractStopRadiusSquared;

		this.lifetime = effect.lifetime;

		this.updateParticles = effect.updateParticles;
		this.groundYOffset = effect.groundYOffset;
		this.groundCenter = effect.groundCenter;

		this.texturePath = effect.texturePath;

		this.appearance_depthBufferWriteEnable = effect.appearance_depthBufferWriteEnable;
		this.appearance_hasAlpha = effect.appearance_hasAlpha;
		this.appearance_CULL = effect.appearance_CULL;
		this.appearance_fog = effect.appearance_fog;
		this.appearance_alphaSrc = effect.appearance_alphaSrc;
		this.appearance_alphaDest = effect.appearance_alphaDest;
	}

	

	/**
	 * The simple iterator which iterates over only live particle instances. Use
	 * {@link #ParticleIterator(ParticleList, ParticleList)} to create an instance.
	 */
	public static final class ParticleIterator implements Serializable {

		private static final long serialVersionUID = 1L;
		
		private Particle prev;
		private Particle current;
		private Particle next;// the next pointer from this liveList
		private ParticleList liveList; // points to the ParticleGroup liveList
		private ParticleList pool; // points to the ParticleGroup pool
		  
		/** Iterate over the particles in a ParticleGroup.  */
		public ParticleIterator(ParticleList liveList, ParticleList pool) {
			// The iterator shares the group's lists, so its removals change the group's live list
			// and pool directly.
			this.liveList = liveList;
			this.pool = pool;
		}

		void reset() {
			current = null;
			next = liveList.head;
		}

		boolean hasNext() {
			if (next != null)
				return true;
			return false;
		}

		void removeParticle() {
			// Must follow next(). current is unlinked using prev and pushed onto the pool.
			liveList.remove(prev, current);
			pool.push(current);
			current = prev;
		}

		Particle next() {
			prev = current;
			current = next;
			next = next.next;
			return current;
		}
	}
	
	public interface ParticleAttractionListener {
		public void particleAttractionCompleted( final Vector3f targetOffset );
	}
	
	public ParticleAttractionListener particleAttractionListener = null;

	/**
	 * Create a ParticleGroup using the default Particle type.
	 */
	public ParticleGroup() {
		sceneRoot = new SceneInstanceParticleGroup(this.getClass().getSimpleName(), this);
		
		appearance = new Appearance();
		
		rotation = new Matrix();
		// A 90-degree turn about X, appended to emitTG for non-billboard particles. It moves quad
		// corners from the local XY plane into the XZ plane.
		rotation.buildRotationX((float) Math.toRadians( 90.0 ));
	}

	/** Test method: initializes, starts and adds this group to the debug root */
	public void test() {
		initialize();
		start();

		CosmicDebug.initEntity();
		CosmicDebug.debugRoot.addChild(getSceneInstance());
	}

	/**
	 * Initialize the ParticleGroup. Creates maxCount particle instances and
	 * the shape.
	 * 
	 */
	public void initialize()
	{
		// With maxCount 0 or less nothing is created and no shape exists, so preDraw is never
		// registered. Existing particles are cleared first so the pool does not keep old particles
		// alongside the new ones.
		if( maxCount > 0 )
		{
			if( !isEmpty() || getShapeNode() != null )
			{
				clearParticlesAndShape();
			}
			initialize( maxCount );
		}
	}

	/**
	 * Create the particles and the shape of the group.
	 * 
	 * @param particleCount
	 *            The max number of particles in the effect
	 */
	public void initialize(int particleCount) {
		initParticles(particleCount);
		createShape();
	}

	/**
	 * Reset and initialize a particle effect. Preallocate the specified
	 * {@link Particle} instances.
	 * 
	 * @see #initialize(int)
	 * @see #clearParticlesAndShape()
	 * 
	 * @param count
	 *            The max number of particles in the effect
	 */
	public final void initParticles(int count) {
		// stopCount is overwritten with the particle count, so a smaller stopCount must be set
		// after initialization.
		stopCount = count; // always reset this number
		// pre-allocate particles as the effect is constructed
		createParticles(count);

		// totalParticleCount is static and counts the particles of all groups.
		// clearParticlesAndShape subtracts them again.
		totalParticleCount += count;
		if (Cosmic.masterDebug)
			System.out.println("ParticleGroup: " + this.getClass() + " added " + count
					+ " total particle count for entire run-time: " + totalParticleCount);

	}

	/**
	 * Cleanup particles and the shape.
	 * 
	 * @see #clearLiveList()
	 */
	public void clearParticlesAndShape() {

		// clear the liveList of all particles
		clearLiveList();

		// remove all particles
		int num = pool.getCount();
		// clearLiveList runs first, so live particles are back in the pool and included in this
		// count.
		totalParticleCount -= num;

		if (Cosmic.masterDebug)
			System.out.println("ParticleGroup: " + this.getClass() + " cleared " + num
					+ " total particle count for entire run-time: " + totalParticleCount);

		// garbage any allocated particle objects
		pool.empty();

		// detach from the scene
		if (getShapeNode() != null)
			getShapeNode().removeFromParent();
		setShape(null);
		setShapeNode(null);

		vertexArray = new FloatArray();
		uvArray = new FloatArray();
		colorArray = new FloatArray();
	}

	/**
	 * Create particles using the {@link Particle} instance. Override this in
	 * subclasses to change the type of particles being created.
	 * 
	 * @param max
	 *            The number of particles to create.
	 */
	protected void createParticles(int max) {
		maxCount = max;
		int i = 0;
		// create some new objects
		for (i = 0; i < maxCount; i++) {
			Particle p = new Particle();
			pool.push(p);
		}

	}

	/** Override in subclasses to change the type of geometry being drawn */
	public void createShape() {
		String name = this.getClass().getSimpleName();
		
		setShapeNode(new ShapeNode(name));

		// A texture is loaded from the path only if none is set. fixTexturePath may first replace
		// texturePath with a written .tex path.
		if( texture == null && texturePath != null )
		{
			fixTexturePath();
			setTexture(TextureManager.getTexture( texturePath ));
		}

		// The shape must be set before initalizeGeometry reads it. The node joins sceneRoot only
		// after its buffers exist.
		shape = new Shape(name, appearance);
		getShapeNode().setShape(shape);
		// preDraw runs on each draw of this node, and that is where emission and updates happen.
		getShapeNode().setPreDrawDelegate( this );

		// call this with the maximum number of particles in the group
		initalizeGeometry( maxCount );

		sceneRoot.addChild(getShapeNode());
	}
	
	public void setTexturePath( final String texturePath ) {
		this.texturePath = texturePath;
	}
	
	public String getTexturePath() {
		return texturePath;
	}
	
	public void refreshTexture() {
		if( texturePath != null ) {
			fixTexturePath();
			texture = TextureManager.getTexture(texturePath);
			// Without stage states, setTexture builds one. Otherwise only the texture of stage 0
			// is replaced and the other stage settings stay.
			if( appearance.textureStageState == null ) {
				setTexture( this.texture );
			} else {
				appearance.textureStageState[ 0 ].texture = texture;
			}
		} else {
			System.out.println("ERROR - can not refreshTexture, missing texture path. " + this + " texture path: " + texturePath );
		}
	}
	
	/** Converts a non-.tex texture path into a written .tex texture. */
	public void fixTexturePath() {
		// Requires a non-null texturePath, and both callers check this first. Once converted, the
		// field holds the returned .tex path, so later calls do nothing.
		if( !this.texturePath.endsWith( ".tex" ) )
			this.texturePath = TextureLoader.writeTexture( new Texture( 3553, this.texturePath, false ) ); // GL_TEXTURE_2D
	}


	/**
	 * Set the base matrix used for translation of the emitter.
	 */
	public void setEmitterMatrix(final Matrix emitTrans) {
		emitTG = emitTrans;
	}

	
	/**
	 * Calls next index into internal table of random values.
	 * 
	 * @see #randomTable
	 */
	public final float getNextRandom()
	{
		//if you change this, must always make sure index is valid or exception
		randomIndex++;
		// The index advances before the read, so the first value returned is randomTable[1] and
		// randomTable[0] comes on the 100th call. The sequence repeats every 100 calls, counted
		// across all groups.
		if( randomIndex >= randomTable.length )
			randomIndex = 0;
		
		return randomTable[ randomIndex ];
	}

	/** You can set this to change the source/report name of the particle */
	public void setClassName(String name) {
		particleClassName = name;
	}

	public String getClassName() {
		return particleClassName;
	}

	public Appearance getAppearance() {
		return appearance;
	}

	/**
	 * Sets the texture values for a ParticleGroup Appearance. This sets up a
	 * single texture stage state using the passed in texture instance.
	 * 
	 * @param inTex
	 *            The texture instance to assign to the Appearance instance for the
	 *            ParticleGroup.
	 */
	public void setTexture(Texture inTex) {
		texture = inTex;

		// Replaces any existing stages with one new stage. A null texture leaves that stage's
		// texture at its default.
		final TextureStageState[] stageStates = new TextureStageState[ 1 ];
		stageStates[ 0 ] = new TextureStageState();

		if( inTex != null )
			stageStates[ 0 ].texture = inTex;

		appearance.textureStageState = stageStates;

		setAppearanceParams();
	}

	/**
	 * Convenience method, Assign values to the appearance instance.
	 */
	public void setAppearanceParams() {

		appearance.hasAlpha = this.appearance_hasAlpha;
		appearance.depthBufferWriteEnable = this.appearance_depthBufferWriteEnable;
		appearance.CULL = this.appearance_CULL;
		appearance.alphaSrc = this.appearance_alphaSrc;
		appearance.alphaDest = this.appearance_alphaDest;
	}

	public Texture getTexture() {
		return texture;
	}

	public void setAutoEmit(boolean state) {
		autoEmit = state;
	}

	public boolean isAutoEmit() {
		return autoEmit;
	}

	/** Enables emission and animation of particles. */
	public void start() {
		enableState = true;
	}

	/** Halts emission and animation of particles. */
	public void stop() {
		enableState = false;
	}

	public void startEmitter() {
		autoEmit = true;
	}

	public void stopEmitter() {
		autoEmit = false;
	}

	/**
	 * Emit a particle and add the scaled speed vector to its velocity.
	 * 
	 * @param speed
	 *            The force applied to the particle upon emission
	 * @param scale
	 *            The scale of the speed vector
	 */
	public Particle emitParticle(final Vector3f speed, float scale) {
		Particle p = null;

		// Unlike emitParticle(Matrix4f), this ignores stopCount and is limited only by the pool.
		// It returns null when the pool is empty.
		if( !getPool().isEmpty() )
		{
			p = pool.pop();
			resetParticle(p);

			p.velocity.x += scale * speed.x;
			p.velocity.y += scale * speed.y;
			p.velocity.z += scale * speed.z;
			p.live = true;
			liveList.push(p);
		}

		return p;
	}

	/**
	 * Emit a particle using the emitter matrix of the group.
	 */
	public Particle emitParticle() {
		return emitParticle(null);
	}

	/**
	 * Emit a particle using the specified transpose matrix. Removes particle from
	 * pool and adds to live list; calls {@link #resetParticle(Particle, Matrix4f)}.
	 * 
	 * @param mat
	 *            The matrix used to transpose the particle. If
	 *            <code>null</code> the emitter matrix of the ParticleGroup is used.
	 */
	public Particle emitParticle(final Matrix4f mat) {

		// Returns null when stopCount particles are live or the pool is empty.
		Particle p = null;

		// don't emit over stopCount; or if the pool is empty
		if (liveList.getCount() < stopCount && !pool.isEmpty()) {

			// get next available particle
			p = pool.pop();

			resetParticle(p, mat);

			p.live = true;
			liveList.push(p);
		}

		return p;
	}

	/**
	 * Reset the value of a particle for emission into the simulation.
	 * 
	 * @param p
	 *            The particle to reset
	 */
	public void resetParticle(Particle p) {
		resetParticle(p, null);
	}

	/**
	 * Reset the value of a particle for emission into the simulation.
	 * 
	 * @param p
	 *            The particle to reset
	 * @param emitMat
	 *            The matrix used to orient the particle. May be <code>null</code>.
	 */
	public void resetParticle(Particle p, Matrix4f emitMat) {

		// reset direction vector
		dir.set(emitVec);

		float alpha = getNextRandom();
		// Linear blend of the speed limits. With the defaults 0.15 and 0.17 and a table value of
		// 0.5, emitSpeed is 0.16.
		float emitSpeed = (1 - alpha) * emitSpeedMin + alpha * emitSpeedMax;

		dir.scale(emitSpeed);

		// Don't use spreadAngle or emitTG since a TRS is passed in as emitMatrix
		if (emitMat != null) {
			// With an emit matrix, the spread angles and emitTG are ignored and dir is not
			// transformed. The velocity stays along emitVec while position and quad corners follow
			// the matrix, and emitLocation is overwritten with its translation.
			emitMat.getTranslation(emitLocation);

			// assume vertices are in object space already
			p.upperLeftVec.set(upperLeftVecSrc);
			p.upperRightVec.set(upperRightVecSrc);

			emitMat.transformVector(p.upperLeftVec);
			emitMat.transformVector(p.upperRightVec);
			p.position.set(emitLocation);

		} else {

			// do not autoEmit particles in a straight line, adjust direction of
			// emission
			if ((spreadAngleX != 0) && (spreadAngleZ != 0)) {
				// get -1TO1
				float spreadX = (getNextRandom() * 2 - 1) * spreadAngleX;
				// Each offset is a table value mapped around zero and scaled by its spread. A
				// value of 0.75 with spread 0.4 gives (0.75 * 2 - 1) * 0.4 = 0.2 radians.
				float spreadZ = (getNextRandom() * 2 - 1) * spreadAngleZ;

				// setting identity first, matrices that are not parameters
				// shouldn't be assumed to be clean
				mat1.setIdentity();
				mat2.setIdentity();
				if( spreadAngleX != 0 )
					mat2.rotX(spreadX);
				mat1.rotZ(spreadZ);
				mat2.mul(mat1);
				mat2.transform(dir);
			}

			// transform particle emission vector into WORLD space
			if (emitTG != null) {
				if (!emitterPositionOnly) {
					// dir is transformed by emitTG alone, before rotation is appended. The quad
					// corners below use emitTG times rotation, so moving the mul above this line
					// would also rotate the velocity.
					scratch.set(emitTG);
					scratch.transformNormal(dir);
					scratch.mul(rotation);
				} else {
					// use local matrix with only translation to the emitLocation
					scratch.setIdentity();
					// Only the emitter's translation is kept, so dir stays in the local emit axes
					// and the quad ignores the emitter's orientation.
					scratch.setTranslation(emitTG.getTranslationX(), emitTG.getTranslationY(), emitTG
							.getTranslationZ());
					scratch.mul(rotation);
				}

				// optionally append a height adjustment so that particle is above the
				// ground
				if (emitterGroundClamp) {
					// scratch already has emitLocation translation set, y will be ground
					// so that particle effects can "hug" the ground
					float x = scratch.getTranslationX();
					float z = scratch.getTranslationZ();
					// Without an Environment the clamp is skipped and the emitter height is kept.
					// Otherwise the emit point sits groundYOffset above the terrain, raised to the
					// water level when it would be below it.
					Environment env = Environment.get();
					if( env != null ) {
						float y = env.getCollisionTerrain().getHeight( x, z );
						y += groundYOffset;
						// don't emit from under water
						if( y < env.getWaterLevel() )
							y = env.getWaterLevel();
						scratch.setTranslation( x, y, z );
					}
				}

				// world space location and orientation
				p.upperLeftVec.set(upperLeftVecSrc);
				p.upperRightVec.set(upperRightVecSrc);
				scratch.transformNormal(p.upperLeftVec);
				scratch.transformNormal(p.upperRightVec);
				// emitLocation is overwritten with the world emit point, so while emitTG is set
				// the public field holds the last emission point.
				scratch.getTranslation(emitLocation);
			}

			// Without emitTG, the particle's quad vectors are not touched here, so non-billboard
			// quads keep the corners from the particle's previous use.
			p.position.set(emitLocation);
		}

		p.velocity.set(dir);

		p.computeLifetimeInverse( this.lifetime );
		
		// Lifespan and time left to live is in units of Frames; step once per Frame
		p.frameCount = 0;

		p.animationCount = 0;
	}

	private boolean lastParticleCleared = false;

	/** Emits, updates and uploads the particle geometry before drawing */
	@Override
	public void preDraw(final RenderSet renderSet) {

		// A disabled group returns before emitting or uploading, so its buffers keep the last
		// uploaded frame.
		if( enableState == false )
			return;

		// assign new particles to the particle system
		doParticleEmission();

		// updates the group template and billboarding data
		updateGroupTemplate( renderSet );

		final int count = updateParticles();

		// after the last particle is gone, the buffers are refreshed once more and then skipped
		if( count <= 0 && lastParticleCleared == true )
			return;
		else if( count == 0 ) {
			lastParticleCleared = true;
		} else {
			lastParticleCleared = false;
		}

		if( vertexArray.data.length > 0 ) {
			final int length = vertexArray.data.length;
			final float[] data = vertexArray.data;
			final Shape shape = getShape();
			final ShapeNode shapeNode = getShapeNode();
			final Vector3f center = shapeNode.shapeBounds.center;

			// Any NaN coordinate is zeroed before the bounds are generated and the data uploaded.
			// The whole array is scanned, including slots not written this frame.
			for( int i = 0; i < length; i++ ) {
				if( Float.isNaN( data[i] ) )
					data[i] = 0.0f;
			}

			shapeNode.generateShapeBounds( data );
			shape.x = center.x;
			shape.y = center.y;
			shape.z = center.z;
		}

		// Update the DataBuffer for vertices
		final Buffer vertexBuffer = this.shape.geometry.vertexBuffer.buffer;
		vertexBuffer.clear();

		// Only the vertex coordinates written this frame, up to cIndex, are uploaded, while the UV
		// and color arrays are uploaded whole.
		int []data = vertexArray.getIntDataCopy();

		((IntBuffer)vertexBuffer).put( data, 0, vertexArray.cIndex );
		vertexBuffer.flip();

		// Optional update the DataBuffer for UV and Color
		if( useUVArray )
		{
			final Buffer texcoordBuffer = this.shape.geometry.textureCoordArray[ 0 ].buffer;
			texcoordBuffer.clear();
			data = uvArray.getIntDataCopy();
			((IntBuffer)texcoordBuffer).put( data, 0, data.length );
			texcoordBuffer.flip();
		}

		if( useColorArray )
		{
			final Buffer colorBuffer = this.shape.geometry.colorBuffer.buffer;
			colorBuffer.clear();
			data = colorArray.getIntDataCopy();
			((IntBuffer)colorBuffer).put( data, 0, data.length );
			colorBuffer.flip();
		}

		refreshIndices( count );

	}

	/**
	 * Limits the index buffer to the indices of the current number of particles.
	 */
	public void refreshIndices( int count ) {
		// Only count quads are drawn, so 3 particles give a limit of 18 indices. count is the
		// number of live-list entries visited this frame.
		shape.geometry.indicesBuffer.buffer.limit( count * indicesPerParticle );
	}

	/**
	 * <b>Update particle emission</b>
	 * <p>
	 * When auto emitting, emits a particle every {@link #numFramesPerEmit} frames.
	 */
	public void doParticleEmission() {
		if( autoEmit ) {
			frameCountSinceLast++;
			// With numFramesPerEmit 2 an emit happens every second frame, and values of 1 or less
			// emit every frame. Each emit still obeys stopCount and the pool.
			if( frameCountSinceLast >= numFramesPerEmit ) {
				frameCountSinceLast = 0;
				ParticleGroup.this.emitParticle();
			}
		}
	}

	/**
	 * <b>Update Group Template </b>
	 * <p>
	 * This method is called before any of the particle data is updated. The group
	 * template calculates the vertex values for the quad which represents a
	 * particle. Based on the supplied RenderSet, the method sets
	 * the {@link #upperLeftVec} and {@link #upperRightVec}. When billboarding,
	 * the camera orientation is used, otherwise the emitter matrix if present.
	 * <p>If no transform is found, the unit vector is used
   */
	  public void updateGroupTemplate(final RenderSet renderSet) {
		  
		  // Without a RenderSet the corners from the previous frame are kept.
		  if( renderSet == null )
			  return;
  
		  // The view matrix is transposed and inverted to get the camera's world transform, whose
		  // translation is the camera position. orthonormalInvert is valid only when that matrix
		  // has no scale or shear.
		  cameraMat.set( renderSet.getCamera().eyeViewMatrix );
  
		  cameraMat.transpose();
		  cameraMat.orthonormalInvert();
		  cameraMat.getTranslation( cameraPos );
		  
		  // The corners are reset from the source vectors every frame so the transforms do not
		  // accumulate.
		  this.upperLeftVec.set(this.upperLeftVecSrc);
		  this.upperRightVec.set(this.upperRightVecSrc);
		  
		  // assume vertices are in local space already
		  if( this.billboardState ) {
			  cameraMat.getLocalX( cameraXAxis );
			  cameraMat.getLocalY( cameraYAxis );
			  cameraMat.getLocalZ( cameraZAxis );
			  
			  cameraMat.transformNormal(upperLeftVec);
			  cameraMat.transformNormal(upperRightVec);
  
		  } else if (emitTG != null) {
			  // If neither billboarding nor emitTG applies, the untransformed source corners are
			  // used.
			  scratch.set(emitTG);
			  scratch.mul(rotation);
		        
			  scratch.transformNormal(upperLeftVec);
			  scratch.transformNormal(upperRightVec);
		  }
  
	  }

	/**
	 * Test to see if the particle pool and the live list are both empty.
	 * 
	 * @return <code>true</code> if both the live list and the pool are empty
	 */
	public boolean isEmpty() {
		return (pool.isEmpty() && liveList.isEmpty());
	}

	/**
	 * Clear the live list and push particles into the pool. You must clear live
	 * particles before removing a particle effect from the root.
	 */
	public void clearLiveList() {

		// iterate and clear all live particles without the iterator
		Particle p, pPrev;
		p = liveList.head();
		pPrev = liveList.head();
		Particle pp = null;

		// clear the liveList
		while (p != null) {

			if (p.live) {
				pp = p.next; // get the particle before removal
				liveList.remove(pPrev, p);
				pool.push(p);
			}
			p.live = false;
			pPrev = p;
			p = pp;
		}
	}

	/**
	 * Override to initialize a different geometry; defaults to quads.
	 */
	public void initalizeGeometry(int particleCount) {
		initalizeQuad(particleCount);
	}

	/**
	 * Allocates the index, vertex, color and UV buffers for particle quads.
	 */
	public void initalizeQuad(int particleCount) {

		// Four vertices per particle. For 10 particles the arrays hold 120 coordinates, 160 color
		// values and 80 UV values.
		int vertexCount = particleCount * 4;

		indicesPerParticle = 6;
		// allocate the indices of two triangles per quad
		short[] indices = new short[ particleCount * indicesPerParticle ];

		// 4 points per Quad
		short iCount = 0;

		for (int i = 0; i < particleCount; i++) {
			int offset = i * indicesPerParticle;

			// Each quad is two triangles, (0,1,2) and (3,2,1), over four consecutive vertices.
			// Indices are shorts, so particleCount must not exceed 8192, where the last vertex is
			// 32767.
			indices[ offset ] = iCount;
			indices[ offset + 1 ] = (short)(iCount + 1);
			indices[ offset + 2 ] = (short)(iCount + 2);
			indices[ offset + 3 ] = (short)(iCount + 3);

			// second triangle of the quad
			indices[ offset + 4 ] = (short)(iCount + 2);
			indices[ offset + 5 ] = (short)(iCount + 1);

			// Quad
			iCount += 4;
		}

		// pre-allocate vertices, UV and colors
		int length = vertexCount * 3; // assume xyz
		vertexArray.data = new float[ length ];

		length = vertexCount * 4; // assume rgba
		colorArray.data = new float[ length ];

		// Colors start as opaque white until updateParticleGeometry writes them.
		for (int i = 0; i < length; i++)
			colorArray.data[ i ] = 1;

		// 8 uv values per quad
		length = vertexCount * 2; // assume uv
		uvArray.data = new float[ length ];

		length = uvArray.data.length;
		// UVs per quad follow the corner order written by updateParticleGeometry: (0,0), (0,1),
		// (1,0), (1,1).
		for (int i = 0; i < length; i += 8) {
			uvArray.data[ i ] = 0.0f;
			uvArray.data[ i + 1 ] = 0.0f;
			uvArray.data[ i + 2 ] = 0.0f;
			uvArray.data[ i + 3 ] = 1.0f;
			uvArray.data[ i + 4 ] = 1.0f;
			uvArray.data[ i + 5 ] = 0.0f;
			uvArray.data[ i + 6 ] = 1.0f;
			uvArray.data[ i + 7 ] = 1.0f;
		}

		// Requires the shape set in createShape; these calls read it through getShape().
		getShape().getGeometry().indicesBuffer.allocateBuffer(indices);
		getShape().getGeometry().vertexBuffer.allocateBuffer(vertexArray.data, true);
		getShape().getGeometry().colorBuffer.allocateBuffer(colorArray.data, true);
		getShape().getGeometry().textureCoordArray = new DataBuffer[ 1 ]; // assume
		// UV
		// ASSUMES ONE TEXTURE INDEX
		getShape().getGeometry().textureCoordArray[ 0 ] = new DataBuffer();
		getShape().getGeometry().textureCoordArray[ 0 ].allocateBuffer(uvArray.data, true);
		// The buffers are rewritten every frame by preDraw.
		getShape().getGeometry().staticHint = false;

	}

	/**
	 * Update the geometric vertices which represent a particles shape. The
	 * particle scale and color are interpolated by the age of the particle, and
	 * the quad corners are placed around the current position of the particle.
	 * 
	 * @param p
	 *            The particle
	 */
	public void updateParticleGeometry(Particle p, int count) {

		// alpha is the particle's age as a fraction of its life. With lifetimeInverse 1/20 and
		// frameCount 5, alpha is 0.25 and the default scale 3 to 0.5 gives 2.375. The four corners
		// are appended as upper left, lower left, upper right, lower right. With the default
		// corners at scale 1 they are position plus (-1,1), (-1,-1), (1,1), (1,-1), matching the
		// UVs and indices set in initalizeQuad.
		float alpha = (p.frameCount * p.lifetimeInverse);

		// interpolate particle scale
		scale.interpolate(startScale, finalScale, alpha);

		// Billboarded quads use the camera-aligned group corners from updateGroupTemplate. Other
		// quads use the corners each particle received at emission. scale.x sizes the upper-left
		// vector and scale.y the upper-right one.
		if (billboardState) {
			upperLeftScaled.set(upperLeftVec);
			upperLeftScaled.scale(scale.x);
			upperRightScaled.set(upperRightVec);
			upperRightScaled.scale(scale.y);

		} else {
			upperLeftScaled.set(p.upperLeftVec);
			upperLeftScaled.scale(scale.x);
			upperRightScaled.set(p.upperRightVec);
			upperRightScaled.scale(scale.y);
		}

		// p.position [ 3f ] + upperLeft_scale [ 3f ];
		vertexArray.addAndSetCoord(p.position, upperLeftScaled);

		// p.position [ 3f ] - upperRight_scale [ 3f ];
		vertexArray.subAndSetCoord(p.position, upperRightScaled);

		// p.position [ 3f ] + upperRight_scale [ 3f ];
		vertexArray.addAndSetCoord(p.position, upperRightScaled);

		// p.position [ 3f ] - upperLeft_scale [ 3f ];
		vertexArray.subAndSetCoord(p.position, upperLeftScaled);

		// interpolate color
		MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);

		// assign particle color
		colorArray.setColor4x4(colorInterp);

	}

	/**
	 * This is the main update method. It writes the geometry of each live
	 * particle, animates it and removes the particles that are no longer live.
	 * 
	 * @return the number of particles visited
	 */
	public int updateParticles() {

		// reset the geometry set index!
		vertexArray.resetIndex();
		colorArray.resetIndex();
		uvArray.resetIndex();

		int pCount = 0;

		// Equivalent to pIterator.reset(): the walk starts at the head with no current particle.
		pIterator.next = liveList.head();
		pIterator.current = null;

		while (pIterator.hasNext()) {

			Particle p = pIterator.next();

			if (p.live) {

				if (updateParticles)
					updateParticleGeometry(p, pCount);

				if (!pause)
					updateParticle(p);

			}

			// live is checked again because updateParticle may have ended the particle this frame.
			// It is unlinked and pooled right away.
			if (p.live == false) {

				pIterator.removeParticle();

			}

			pCount++;
		}

		int outCount = pCount;
		pCount++;

		// store the first particle as the shape's bounding center
		pIterator.next = liveList.head();
		if (pIterator.next != null) {
			// just update the bounds so that updateBounds() is not called
			boundsCenter.set(pIterator.next.position);
			// Setting the bounds directly keeps the fixed-radius sphere, centered on the head of
			// the live list.
			myBoundingSphere.setCenter(boundsCenter);
			getShapeNode().setBounds(myBoundingSphere);
		}
		return outCount;

	}

	Vector3f scratch1 = new Vector3f();

	static {
		// Filled once when the class loads, so every group reads the same 100 values.
		Random random = new FastRandom();
		for( int i = 0; i < randomTable.length; i++ )
			randomTable[ i ] = random.nextFloat();

		// scratch is shared by every ParticleGroup. Each use must set it completely, and nothing
		// may rely on its contents after the method returns.
		scratch = new Matrix();
		totalParticleCount = 0;
	}

	/**
	 * override this for different animation behavior Particle data is represented
	 * by an instance of Particle.
	 * 
	 * <ul>
	 * <li>lifetime is the frame animation range
	 * <li>frameCount is the current frame of animation
	 * <li>velocity is the current translation speed
	 * </ul>
	 * 
	 * This can be over-ridden to add rotation angle and or scale (aka stretch)
	 * values
	 */
	public void updateParticle(Particle p) {

		// A negative lifetime disables expiry by age. frameCount and animationCount then stay at
		// 0, so every interpolation stays at its start value.
		if (p.lifetime >= 0) {
			p.frameCount++;
			p.animationCount++;
			// An expiring particle returns without moving. When updateParticles is set, its quad
			// was already written this frame, so it is drawn once more at its final position.
			if (p.frameCount >= p.lifetime) {
				p.live = false;
				return;
			}
		}
		
		if (attract) {
			// compute a vector from p to the attract location
			float x = attractLocation.x - p.position.x;
			float y = attractLocation.y - p.position.y;
			float z = attractLocation.z - p.position.z;
			float lengthSquared = x * x + y * y + z * z;

			// On every frame before capture the velocity is cut to a fifth. A particle outside the
			// radius returns before the velocity step, so it hangs in place while its velocity
			// shrinks toward zero.
			if (!p.attract) {
				
				// slow the particle down
				p.velocity.x *= 0.2f;
				p.velocity.y *= 0.2f;
				p.velocity.z *= 0.2f;

				// catch it in 'mid-air' - need some extra pop
				if (lengthSquared < attractRadiusSquared) {
					p.attract = true;

					// compute a velocity magnitude based off distance
					float attractionMag = ((attractRadiusSquared - lengthSquared) * attractRadiusSquaredInverse)
							* attractSpeed;

					// extra speed shot
					attractionMag = attractSpeed;

					// randomly set x/z magnitudes, keep a uniform y
					x *= attractionMag * getNextRandom();
					y = 0.6f;
					z *= attractionMag * getNextRandom();

					p.velocity.x -= x;
					p.velocity.y += y; // get the vector up
					p.velocity.z -= z;

				} else {
					// outside the attract radius the particle is not moved
					return;
				}

			} else {
				//apply slowdown for being sucked in
				p.velocity.x *= 0.9f;
				p.velocity.y *= 0.9f;
				p.velocity.z *= 0.9f;
				// Reaching the stop radius ends the particle even if lifetime remains. The
				// listener receives the particle's own position vector, and that particle is
				// pooled in the same frame.
				if (lengthSquared < attractStopRadiusSquared) {
					p.live = false;//false = terminate
					p.attract = false;
					
					if( particleAttractionListener != null ) {
						particleAttractionListener.particleAttractionCompleted(p.position);
					}
					
				} else {
					// compute a velocity magnitude based off distance
					float attractionMag = ((1.00f + (attractRadiusSquared - lengthSquared) * attractRadiusSquaredInverse) * attractSpeed);
					x *= attractionMag;
					y *= attractionMag;
					z *= attractionMag;
					p.velocity.x += x;
					p.velocity.y += y;
					p.velocity.z += z;
				}

			}

		}

		if (applyVelocity) {
			if (applySpeedScaleToVelocity) {
				// apply a scale to the velocity over time, use linear interpolation for
				// now
				float alpha = (p.frameCount * p.lifetimeInverse);
				float speedScale = startSpeedScale + (finalSpeedScale - startSpeedScale) * alpha;

				if (gravity) {
					// Gravity is divided by the speed scale because the velocity is multiplied by
					// that scale before it moves the position. The gravity part therefore still
					// moves the particle by exactly gravX, gravY, gravZ each frame. With
					// speedScale 0.5 and gravY -0.02, the velocity gains -0.04 and the position
					// step gains -0.02.
					float scaleInvert = 1.0f / speedScale;
					p.velocity.add(gravX * scaleInvert, gravY * scaleInvert, gravZ * scaleInvert);
				}

				// apply speed scale to velocity
				float dx = p.velocity.x * speedScale;
				float dy = p.velocity.y * speedScale;
				float dz = p.velocity.z * speedScale;

				p.position.x += dx;
				p.position.y += dy;
				p.position.z += dz;

			} else {
				if (gravity)
					p.velocity.add(gravX, gravY, gravZ);
				p.position.add(p.velocity);
			}
		}
	}

	public SceneInstanceParticleGroup getSceneInstance() {
		return sceneRoot;
	}

	public ParticleList getPool() {
		return pool;
	}

	public ParticleList getLiveList() {
		return liveList;
	}

	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public ShapeNode getShapeNode() {
		return shapeNode;
	}

	public void setShapeNode(ShapeNode shapeNode) {
		this.shapeNode = shapeNode;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * Serializes this instance. The particles and the shape are cleared before
	 * writing and re-created afterwards.
	 * 
	 * @param out
	 *            Provided by the system to serialize state from this instance.
	 * @throws java.io.IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		
		// Emission is stopped and all particles dropped, so the pool is written empty and
		// enableState is written as false. initialize then rebuilds particles and shape, which
		// also resets stopCount to maxCount on this instance.
		boolean state = enableState;
		this.enableState = false;
		clearParticlesAndShape();
		
		out.defaultWriteObject();
		//re-initialize to re-create native components
		
		initialize(this.maxCount);
		this.enableState = state;
	}

	/**
	 * De-serializes this instance and re-creates the transient appearance,
	 * arrays and shape.
	 * 
	 * @param in
	 *            Provided by the system to de-serialize state from this instance.
	 * @throws java.io.IOException
	 * @throws java.lang.ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		// Transient parts are rebuilt and the texture is reloaded from texturePath when set. The
		// pool arrives empty and no particles are created here, so nothing is emitted until
		// initialize is called.
		appearance = new Appearance();
		vertexArray = new FloatArray();
		uvArray = new FloatArray();
		colorArray = new FloatArray();
		createShape();

	}

}
