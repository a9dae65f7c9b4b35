package com.fentaria.utils;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.cosmic.ProcessorComponentUpdate;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.scene.particles.Particle;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.scene.particles.ParticleGroupAxis;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static registry of debug scene nodes. Registered nodes become children of debugRoot, which
 * initEntity attaches to a single "Debug" entity; tracking helpers add their update entities under
 * that entity.
 */
public final class CosmicDebug {
	/** This controls if all debugging should be enabled or not */
	public static boolean enabled=true;
	
	public static final Node debugRoot = new Node("Debug Root");
	
	public static final Vector3f white = new Vector3f(1f, 1f, 1f);
	public static final Vector3f pink = new Vector3f(1f, 0f, 1f);
	public static final Vector3f blue = new Vector3f(0f, 0f, 1f);
	
	static Entity debugEntity = null;
	
	static final Vector3f bvColor = new Vector3f(0,0,1f);
	
	static final Map<Object, ShapeNode> shapeNodes = new HashMap<Object, ShapeNode>();
	static final Map<CollisionComponent, CollisionComponent.CollisionListenerAdapter> bvCollisionComponentListeners = new HashMap<CollisionComponent, CollisionComponent.CollisionListenerAdapter>();
	/** <b>Note:</b> You must call clear() before populating this list each time you need to use it.
	 * 
	 * <p>You may use this list but you must NOT keep a reference to it.
	 * <br>It is shared scratch space, used for example by createDebugVector().
	 * 
	 */
	final static List<Vector3f> colors = new ArrayList<Vector3f>();
	final static List<Vector3f> points = new ArrayList<Vector3f>();
	
	public static Entity getEntity() {
		return debugEntity;
	}
	public static void initEntity() {
		if (debugEntity == null) {
			debugEntity = new Entity("Debug");
			RenderComponentSceneGraph rc = new RenderComponentSceneGraph(debugRoot);
			debugEntity.addComponent(RenderComponent.class, rc);
			EntityManager.inst.addEntity(debugEntity);
		}
		
	}
	/**
	 * Any object can be the key; most helpers use the node itself, while
	 * visualizeCollisionComponentBV keys by the component. Returns the node previously stored
	 * under the key, which is not detached here.
	 */
	public static ShapeNode putShapeNode(Object key, ShapeNode shapeNode){
		debugRoot.addChild(shapeNode);
		return shapeNodes.put(key, shapeNode);
	}
	
	public static ShapeNode getShapeNode(Object key){
		return shapeNodes.get(key);
	}

	public static void removeShapeNode(Object key){
		final ShapeNode snode = shapeNodes.remove(key);
		// The node is removed from whatever parent it has now, which need not be debugRoot.
		if (snode != null && snode.getParent() != null)
			snode.getParent().removeChild(snode);
	}
	
	/** Removes the first shape node equal to snode by scanning all entries.
	 * 
	 *  @deprecated Find a different way to remove your shape node. 
	 *              You should avoid using this inefficient method by keeping a reference to your key instead or a reference
	 *              to the ShapeNode itself if you need to make use of this method.
	 *  
	 */
	@Deprecated
	public static void removeShapeNodeByValue(ShapeNode snode){
		// Stop right after the first match: removeShapeNode changes the map, and continuing the
		// keySet loop would throw ConcurrentModificationException.
		for(Object key : shapeNodes.keySet()){
			if (shapeNodes.get(key).equals(snode)){
				removeShapeNode(key);
				break;
			}
		}
	}
	
	/** Removes all created shape nodes and clears the list. */
	public static void clearShapeNodes(){
		// Only nodes registered in the map are detached here; clearAll also empties debugRoot of
		// children added by other means.
		for(ShapeNode snode : shapeNodes.values()){
			CosmicDebug.debugRoot.removeChild(snode);
		}
		shapeNodes.clear();
		for(Map.Entry<CollisionComponent, CollisionComponent.CollisionListenerAdapter> e : bvCollisionComponentListeners.entrySet()){
			e.getKey().removeCollisionListener(e.getValue());
		}
		bvCollisionComponentListeners.clear();
	}
	
	public static void removeAllSubEntities(){
		if (debugEntity != null)
			debugEntity.removeAllSubEntities();
	}
	
	/** Clears all debugging shapes. */
	public static void clearAll(){
		clearShapeNodes();
		removeAllSubEntities();
		CosmicDebug.debugRoot.removeAllChildren();
	}
	
	/** This method manages bounding volume shapenodes. */
	public static void visualizeCollisionComponentBV(final CollisionComponent comp, boolean on){
		// While debugging is disabled this does nothing in either direction, so a BV turned on
		// earlier is not turned off either.
		if (CosmicDebug.enabled == false)
			return;
		
		// The component is the key, so each component gets at most one BV node and one listener;
		// repeated calls with on set to true add nothing.
		ShapeNode node = CosmicDebug.getShapeNode(comp);
		if (on){
			if (node == null){
				Shape colorSphere = GeoUtils.getColorSphere(bvColor, 1);
				// outline rendering
				colorSphere.getGeometry().glType = 1;
				node = new ShapeNode("BV debug", colorSphere);
				// The sphere is built with radius 1 and scaled to the bounding radius; a bounding
				// radius of 2.5 gives scale 2.5.
				node.getTransform().getLocalMatrix().setTranslation(comp.getBoundingSphere().center);
				node.getTransform().getLocalMatrix().setScale(comp.getBoundingSphere().radius);
				
				CollisionComponent.CollisionListenerAdapter lis = new CollisionComponent.CollisionListenerAdapter(){
					@Override
					public void translationUpdate(Vector3f translation) {
						// The node is fetched by key on each event rather than captured, so it
						// must stay registered while this listener is attached.
						ShapeNode sp = CosmicDebug.getShapeNode(comp);
						Transform tranform = sp.getTransform();
						tranform.getLocalMatrix().setTranslation(translation);
						tranform.getLocalMatrix().setScale(comp.getBoundingSphere().radius);
						tranform.dirty = true;
					}

					@Override
					public void transformUpdate(Matrix transform) {
						ShapeNode sp = CosmicDebug.getShapeNode(comp);
						Transform tranform = sp.getTransform();
						// Copying the whole matrix overwrites any scale, so the bounding radius is
						// applied again afterwards.
						tranform.getLocalMatrix().set(transform);
						tranform.getLocalMatrix().setScale(comp.getBoundingSphere().radius);
						tranform.dirty = true;
					}
				};
				
				comp.addCollisionListener(lis);
				bvCollisionComponentListeners.put(comp, lis);
				
				CosmicDebug.putShapeNode(comp, node);
				CosmicDebug.initEntity();
			}
		}
		else{
			if (node != null){
				// The listener is looked up before its map entry is dropped; removing the entry
				// first would pass null to removeCollisionListener.
				comp.removeCollisionListener(bvCollisionComponentListeners.get(comp));
				bvCollisionComponentListeners.remove(comp);
				CosmicDebug.removeShapeNode(comp);
			}
		}
	}
	
	/** Creates an origin triad that follows the world matrix of the node passed in.
	 */
	public static ShapeNode createDebugTrackingOrigin(final Node node) {
		Shape shape  = GeoUtils.makeOriginTriad();
		final ShapeNode snode = new ShapeNode("DebugOrigin", shape);
		
		Entity entity = new Entity(snode.getName());
		entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable(){
			public void update(float deltaTime) {
				snode.transform.getLocalMatrix().set(node.getTransform().getWorldMatrix());
				snode.transform.dirty = true;
			}
		}, true));
		// debugEntity must already exist, through initEntity, or this throws NullPointerException.
		debugEntity.addEntity(entity);
		CosmicDebug.putShapeNode(snode, snode);
		return snode;
	}
	
	/** Makes a line following each point on the path before going to the next point.
	 * 
	 * @return The shapenode managing the shape for this path, or null if the path has fewer than two points.
	 */
	public static ShapeNode createDebugLinePath(String name, float width, ArrayList<Vector3f> path) {
		ShapeNode snode = null;
		// A path of zero or one point draws nothing and returns null without registering a node.
		if (path.size() > 1){
			ArrayList<Vector3f> linePath = new ArrayList<Vector3f>();
			linePath.add(path.get(0));
			// Each interior point is added twice so the list reads as separate segments: A,B,C,D
			// becomes A,B, B,C, C,D.
			for (int i=1; i<path.size(); i++){
				linePath.add(path.get(i));
				if (i+1 < path.size()){
					linePath.add(path.get(i));
				}
			}
			snode = new ShapeNode("Line Path", GeoUtils.makeLineShape(width, linePath));
			CosmicDebug.putShapeNode(snode, snode);
		}
		return snode;
	}
	
	/**
	 * Creates a vector with a line width of 1 and no colors.
	 * @return The shape node to manage this vector.
	 */
	public static ShapeNode createDebugVector(final Vector3f origin, final Vector3f vector) {
		return createDebugVector(origin, vector, 1, null);
	}
	
	/** Creates a vector
	 * @return The shapenode managing the vector.
	 */
	public static ShapeNode createDebugVector(final Vector3f origin, final Vector3f vector, final float lineWidth, Vector3f color) {
		points.clear();
		points.add(origin);
		// The tip is origin + vector, built in the shared Cosmic.scratch1 instead of a new vector;
		// origin (1,0,0) with vector (0,2,0) gives (1,2,0).
		Cosmic.scratch1.set(origin);
		Cosmic.scratch1.add(vector);
		points.add(Cosmic.scratch1);
		// reuse the static colors list instead of allocating a new one
		List<Vector3f> lineColors = null;
		// Colors pair with points in order: the given color at the origin, white at the tip. With
		// no color, null is passed and the line gets no colors.
		if (color != null){
			lineColors = colors;
			lineColors.clear();
			lineColors.add(color);
			lineColors.add(white);
		}
		Shape shape = GeoUtils.makeLineShape(lineWidth, points, lineColors);
		// outline rendering
		shape.geometry.glType = 1;
		final ShapeNode snode = new ShapeNode("DebugVector", shape);
		
		CosmicDebug.putShapeNode(snode, snode);
		return snode;
	}
	
	/**
	 * Adds an entity that will continuously set the sphere position to the given position vector.
	 * @param pos The position the sphere follows.
	 * @param color Color of the sphere.
	 */
	public static ShapeNode createDebugTrackingSphere(final Vector3f pos, Vector3f color, float scale) {
		Shape shape  = GeoUtils.getColorSphere(color, 2);
		// outline rendering
		shape.geometry.glType = 1;
		final ShapeNode snode = new ShapeNode("DebugSphere", shape);
		snode.transform.getLocalMatrix().setScale(scale);
		
		Entity entity = new Entity(snode.getName());
		entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable(){
			public void update(float deltaTime) {
				// pos is held by reference, so later changes to that vector move the sphere on the
				// next update.
				snode.transform.getLocalMatrix().setTranslation(pos);
				snode.transform.dirty = true;
			}
		}, true));
		debugEntity.addEntity(entity);
		CosmicDebug.putShapeNode(snode, snode);
		return snode;
	}
	
	/** Creates a colored sphere with the given transparency that continuously follows a position.
	 * 
	 * @return The newly created shapenode with its value updated to the pos Vector3f.
	 */
	public static ShapeNode createAlphaTrackingSphere(final Vector3f pos, Vector3f color, float scale, float alpha) {
		Shape shape  = GeoUtils.getColorSphere(color, alpha, 2);
		final ShapeNode snode = new ShapeNode("AlphaSphere", shape);
		snode.transform.getLocalMatrix().setScale(scale);
		
		Entity entity = new Entity(snode.getName());
		entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable(){
			public void update(float deltaTime) {
				snode.transform.getLocalMatrix().setTranslation(pos);
				snode.transform.dirty = true;
			}
		}, true));
		debugEntity.addEntity(entity);
		CosmicDebug.putShapeNode(snode, snode);
		return snode;
	}
	/**
	 * Adds an entity that will continuously set the rectangle position to the given position vector.
	 * @param pos The position the rectangle follows.
	 * @param minOffset The offset origin for the rectangle.
	 * @param maxOffset The x and y offset for the rectangle's length and width.
	 */
	public static ShapeNode createDebugTrackingRectangle(final Vector3f pos, float lineWidth, Vector3f color, 
	                                                     Vector2f minOffset, Vector2f maxOffset, float zOffset) {
		Shape shape = GeoUtils.makeColorRect(lineWidth, color, minOffset, maxOffset, zOffset);
		final ShapeNode snode = new ShapeNode("DebugRect", shape);
		Entity entity = new Entity(snode.getName());
		entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable(){
			public void update(float deltaTime) {
				snode.transform.getLocalMatrix().setTranslation(pos);
				snode.transform.dirty = true;
			}
		}, true));
		debugEntity.addEntity(entity);
		CosmicDebug.putShapeNode(snode, snode);
		return snode;
	}
	
	/**
	 * Adds an entity that will continuously update the rectangle position with the given node's world translation.
	 * @param node The node to attach the rectangle to. The rectangle's position will be set to the node's world translation.
	 * @param minOffset The offset origin for the rectangle.
	 * @param maxOffset The x and y offset for the rectangle's length and width.
	 */
	public static ShapeNode createDebugTrackingRectangle(final Node node, float lineWidth, Vector3f color, 
	                                                     Vector2f minOffset, Vector2f maxOffset, float zOffset) {
		Shape shape = GeoUtils.makeColorRect(lineWidth, color, minOffset, maxOffset, zOffset);
		final ShapeNode snode = new ShapeNode("DebugRect", shape);
		Entity entity = new Entity(snode.getName());
		// One vector per rectangle, reused on every update instead of allocating each frame.
		final Vector3f pos = new Vector3f();
		entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable(){
			public void update(float deltaTime) {
				node.getTransform().getWorldMatrix().getTranslation(pos);
				snode.transform.getLocalMatrix().setTranslation(pos);
				snode.transform.dirty = true;
			}
		}, true));
		debugEntity.addEntity(entity);
		CosmicDebug.putShapeNode(snode, snode);
		return snode;
	}
	
	/** Creates a 1.0f scale colored sphere at a static point under CosmicDebug.debugRoot
	 */
	public static ShapeNode createDebugSphere(Vector3f pos, Vector3f color){
		return createDebugSphere(pos, color, 1f);
	}
	
	/** Creates a colored sphere at a static point under CosmicDebug.debugRoot
	 */
	public static ShapeNode createDebugSphere(Vector3f pos, Vector3f color, float scale){
		Shape s = GeoUtils.getColorSphere(color, 1);
		ShapeNode sn = new ShapeNode("DebugSphere", s);
		sn.transform.getLocalMatrix().setTranslation(pos);
		sn.transform.getLocalMatrix().setScale(scale);
		sn.transform.dirty = true;
		CosmicDebug.putShapeNode(sn, sn);
		return sn;
	}
	
	public static void createDebugSkeleton(final Node _node) {
		// 3553 is GL_TEXTURE_2D
		String texturePath = TextureLoader.writeTexture(new Texture(3553, "textures/boneDebug.png", false)); 
		Texture texture = TextureManager.getTexture(texturePath);
		final ParticleGroup pg = new ParticleGroupAxis(true, 1);
		pg.setTexture(texture);
		pg.setTexturePath(texturePath);
		// particles never expire
		pg.lifetime = -1;
		pg.numFramesPerEmit = 5;
		// syncSkeletonDebug emits two particles per parent-child link; when emitParticle returns
		// null an error is printed and that link is not fully drawn.
		pg.initialize(200);
		pg.billboardState = true;
		pg.spreadAngleX = 0;
		pg.spreadAngleZ = 0;
		pg.startColor[0] = 1;
		pg.startColor[1] = 1;
		pg.startColor[2] = 1;
		pg.startColor[3] = 1;
		pg.finalColor[0] = 1.0f;
		pg.finalColor[1] = 1.0f;
		pg.finalColor[2] = 1.0f;
		pg.finalColor[3] = 1.0f;
		pg.startScale.set(0.1f, 0.1f);
		pg.finalScale.set(0.1f, 0.1f);
		pg.emitVec.set(0, 0, 0);
		pg.emitSpeedMax = 0;
		pg.emitSpeedMin = 0;
		pg.startSpeedScale = 1;
		pg.finalSpeedScale = 1;
		pg.gravity = false;
		pg.applyVelocity = false;
		pg.applySpeedScaleToVelocity = false;
		pg.groundCenter = false;
		pg.getAppearance().hasAlpha = true;
		pg.getAppearance().depthBufferEnable = false;
		pg.getAppearance().depthBufferWriteEnable = false;
		pg.getAppearance().fogEnable = false;
		
		pg.getShape().setName("ParticleSpark");
		pg.start();
		// With auto emit off, the only particles are those emitted by syncSkeletonDebug.
		pg.setAutoEmit(false);
		pg.getShapeNode().calculateWorldBounds();
		CosmicDebug.putShapeNode(pg.getShapeNode(), pg.getShapeNode());
		
		final com.fentaria.scene.particles.ParticleGroup p = pg;
		
		final Entity entity = new Entity("DebugSkeleton");
		final Node node = _node;
		
		entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable(){
			public void update(float deltaTime) {
				// The live list is emptied on every update before re-emitting, so the particles
				// show only the current pose instead of piling up.
				p.clearLiveList();
				// syncSkeletonDebug requires a flattened hierarchy
				node.flattenHierarchy();
				syncSkeletonDebug(node, pg);
			}
		}, true, 1));
		
		debugEntity.addEntity(entity);
	}

	/**
	 * Shared static scratch vectors; every recursive call of syncSkeletonDebug rewrites both.
	 */
	private static Vector3f tmpVecSync = new Vector3f();
	private static Vector3f root = new Vector3f(); 
	/** Sync's the skeleton bone particle debug system. 
	 * 
	 * Emits a pair of particles for each parent-child link, recursing through the hierarchy.
	 * 
	 */
	public static void syncSkeletonDebug(Node node, ParticleGroup particleGroupAlias){
		final int count = node.children.size();
		
		node.getTransform().getWorldMatrix().getTranslation(root);
		// Copy root into locals now, because the recursive call below overwrites the shared root
		// vector.
		final float rootX = root.x;
		final float rootY = root.y;
		final float rootZ = root.z;
		
		for(int i=0; i<count; i++){
			syncSkeletonDebug(node.getChild(i), particleGroupAlias);
			
			// The child position is read only after the recursion, since the recursive call reuses
			// tmpVecSync.
			node.getChild(i).getTransform().getWorldMatrix().getTranslation(tmpVecSync);
			
			// Particles come in pairs, child end first and parent end second; if the first emit
			// fails the second is not tried.
			Particle p = particleGroupAlias.emitParticle();
			if (p != null){
				p.position.x = tmpVecSync.x;
				p.position.y = tmpVecSync.y;
				p.position.z = tmpVecSync.z;

				p = particleGroupAlias.emitParticle();
				if (p!=null){
					p.position.x = rootX;
					p.position.y = rootY;
					p.position.z = rootZ;
				}
				else{
					System.out.println("ERROR - emit particle returns null in refreshLinksParticleFX: end point");
				}
			}
			else{
				System.out.println("ERROR - emit particle returns null in refreshLinksParticleFX: start point");
			}
		}
	}
}
