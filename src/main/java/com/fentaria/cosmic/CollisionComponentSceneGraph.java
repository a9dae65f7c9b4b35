/*
 * Turns a scene graph node into a collision component. A sphere check walks the graph with a
 * bounds visitor, using a probe sphere twice the checker's radius. When a CollisionTriangleResult
 * is given, the hit is narrowed to triangles, and debug geometry is drawn when Cosmic.masterDebug
 * is set. A ray check walks the graph with a picking visitor and confirms the hit against
 * triangles through PickingTriangleHandler before adding a pick result. The visitors, probe bounds
 * and handler are scratch state reused by every call on one instance. Only the scene instance is
 * serialized, and readObject rebuilds the rest from it.
 */
package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.collision.BoundsVisitor;
import com.fentaria.collision.CollisionReactionUtil;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.PickResult;
import com.fentaria.collision.PickResultImpl;
import com.fentaria.collision.PickingTriangleHandler;
import com.fentaria.collision.PickingVisitor;
import com.fentaria.collision.SceneGraphTraverser;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.Transform;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A generic collision component that checks against any scene graph node and its
 * children.
 */
public final class CollisionComponentSceneGraph extends CollisionComponent
{
	/**
	 * Only sceneInst and the non-transient base state are serialized. readObject rebuilds root,
	 * pth, both visitors and the probe bounds from sceneInst.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Set only when the constructor's root is a SceneInstance; a component built from a plain Node
	 * keeps null here, so readObject throws when such a component is loaded.
	 */
	private SceneInstance sceneInst = null;
    /**
     * The graph that both check methods traverse; its bounds double as this component's bounding
     * sphere.
     */
    private transient Node root = null;
    /**
     * Reused across ray checks and reset onto a fresh PickResult each time.
     */
    private transient PickingTriangleHandler pth = new PickingTriangleHandler();
    private transient BoundsVisitor boundsVisitor = new BoundsVisitor();
    private transient PickingVisitor pickingVisitor = new PickingVisitor();
    /**
     * Scratch probe bounds, overwritten at the start of each sphere check.
     */
    private transient SphereBounds sphereCenter = new SphereBounds();
    
    /**
     * Debug nodes stay null until initializeDebugEntity runs on the first debug collision, and are
     * not rebuilt by readObject.
     */
    private transient Entity debugRenderEntity = null;
    private transient ShapeNode debugSphere = null;
    private transient ShapeNode debugLine = null;

    public CollisionComponentSceneGraph(Node root)
    {
        this.root = root;
        if (root instanceof SceneInstance)
        {
            sceneInst = (SceneInstance) root;
        }
        
        // A root without a transform gets a new Transform, because setPosition, setTransform and
        // the getters all dereference it.
        if (root.getTransform() == null)
            root.setTransformMatrix(new Transform());
        
        // Bounds are computed once here if missing, since getBoundingSphere returns them directly.
        if (root.getBounds() == null)
            root.calculateWorldBounds();            
    }
    
    /**
     * Builds the debug entity at most once: a sphere shown by default and a line hidden until
     * triangles are hit, attached as a child of the owning entity, so getEntity must be non-null
     * by then.
     */
    private void initializeDebugEntity()
    {
        if (debugRenderEntity == null)
        {
            debugRenderEntity = new Entity("Collision Debug");
            Shape sphereShape = GeoUtils.makeSphere(new Vector3f(0, 1, 0), 1);
            sphereShape.getGeometry().glType = 1;

            Shape lineShape = new Shape("Collision Line Debug");
            GeoUtils.initializeLineShape(lineShape, 1);
            
            debugSphere = new ShapeNode("Collision Sphere Debug", sphereShape);
            // Radius 1 matches the unit sphere made above; the sphere check later scales both the
            // transform and the bounds to the probe radius.
            debugSphere.getShapeBounds().setRadius(1);
            debugSphere.setRenderStop(false);
            
            debugLine = new ShapeNode("Collision Line Debug", lineShape);
            debugLine.setRenderStop(true);
            
            Node rootDebug = new Node("Collision Debug", new Transform());
            
            rootDebug.addChild(debugLine);
            rootDebug.addChild(debugSphere);

            debugRenderEntity.addComponent(RenderComponent.class, new RenderComponentSceneGraph(rootDebug));
            
            getEntity().addEntity(debugRenderEntity);
        }
    }

    /* (non-Javadoc)
     * @see com.fentaria.cosmic.CollisionComponent#check(com.fentaria.cosmic.CollisionComponent, com.fentaria.collision.CollisionTriangleResult)
     */
    @Override
    public boolean check(CollisionComponent check, CollisionTriangleResult result)
    {
        // Non-collidable graphs return false before any traversal or debug work.
        if (!isCollidable())
            return false;
        
        // Only sphere checkers are handled; every other component type falls to the else branch
        // and yields false.
        if (check instanceof CollisionComponentSphere)
        {
            sphereCenter.set(check.getBoundingSphere());
            // Example: a checking sphere of radius 0.5 at (3,0,0) gives a probe of radius 1.0 at
            // (3,0,0), so the graph is tested against a region twice as wide.
            float radius = check.getBoundingSphere().radius * 2.0f;
            sphereCenter.radius = radius;
            // Called after the radius changes so the cached extents match the doubled radius.
            sphereCenter.updateMinAndMax();

            // The visitor is shared between calls, so it is reset and reconfigured before every
            // traversal.
            boundsVisitor.reset();
            boundsVisitor.setBoundsSource(sphereCenter);
            boundsVisitor.setLookAheadRadiusMult(1.0f);
            SceneGraphTraverser.traverse(root, boundsVisitor);
            boolean collided = boundsVisitor.isCollided();

            if (collided)
            {
                // With a handler, the coarse node hit is narrowed: the result becomes whether any
                // triangles were collected against the probe; without a handler, the coarse hit is
                // returned as is.
                if (result != null)
                {
                    result.reset();
                    collided = result.collectTriangles(boundsVisitor.getHitList(), sphereCenter);
                }
                
                // Debug drawing happens only on a confirmed collision while the global debug flag
                // is on.
                if (collided && Cosmic.masterDebug)
                {
                    initializeDebugEntity();
                    
                    if (!debugSphere.isRenderStop())
                    {
                        // Centred on the checker's own center but scaled by the doubled radius, so
                        // the debug sphere shows the probe, not the checking sphere.
                        debugSphere.getTransform().getLocalMatrix().setTranslation(check.getBoundingSphere().center);
                        debugSphere.getTransform().getLocalMatrix().setScale(radius);
                        debugSphere.getTransform().dirty = true;
                        debugSphere.getShapeBounds().setRadius(radius);
                    }
                    
                    // With no handler this list stays empty, so the debug line is hidden.
                    List<Vector3f> htris = new ArrayList<Vector3f>();
                    if (result != null)
                        result.getHitTriangleVertices(htris);
                    List<Vector3f> debug = htris;
                    if (debug.size() > 0)
                    {
                        debugLine.setRenderStop(false);
                        GeoUtils.setLineTriangles(debugLine.getShape(), htris);
                    }
                    else
                    {
                        debugLine.setRenderStop(true);
                    }
                }
            }
            
            // No colliding notification is sent here; CollisionComponentSphere.check sends those
            // only for sphere pairs.
            return collided;
        }
        else
        {
            // TODO: sphere can check against a scene graph but scene graphs can't check against themselves
            return false;
        }
    }
    
    /**
     * Check along a ray
     * @param origin
     * @param ray
     * @param results
     * @return true if the ray hit a triangle of the scene graph
     */
    @Override
    public boolean check(Vector3f origin, Vector3f ray, PickResult.PickResultCollection results)
    {
        // Unlike the sphere check, this does not test isCollidable; the manager's pick loop
        // filters by isPickable instead.
        pickingVisitor.reset();
        pickingVisitor.setRay(origin, ray);
        SceneGraphTraverser.traverse(root, pickingVisitor);
        boolean collided = pickingVisitor.isCollided();

        if (collided)
        {
            // A new PickResult per call keeps results already added to the collection separate
            // from later checks.
            PickResult pr = new PickResultImpl(this, origin);
            pth.reset(pr);
            // The coarse visitor hit is confirmed against triangles, using the ray as stored by
            // the visitor; a false answer here adds nothing.
            collided = CollisionReactionUtil.rayToTriangles(pickingVisitor.getHitList(), pickingVisitor.getRay(), pth);
            
            if (collided)
            {
                results.addPickResult(pr);
                return true;
            }
        }
        
        return false;
    }
    
    public Node getRoot()
    {
        return root;
    }

    /* (non-Javadoc)
	 * @see com.fentaria.cosmic.CollisionComponent#getBoundingSphere()
	 */
	@Override
	public SphereBounds getBoundingSphere()
	{
		return root.getBounds();
	}

	/**
     * @return true if the debug sphere is visible
     */
    public boolean isDebugSphereVisible()
    {
        // debugSphere is null until a debug collision has built it.
        return !debugSphere.isRenderStop();
    }

    /**
     * @param visible true if the debug sphere should be visible
     */
    public void setDebugSphereVisible(boolean visible)
    {
        debugSphere.setRenderStop(!visible);
    }

    public PickingTriangleHandler getPickingTriangleHandler()
    {
        return pth;
    }

	/**
	 * @param translation the local position
	 * @see com.fentaria.cosmic.CollisionComponent#setPosition(com.fentaria.vecmath.Vector3f)
	 */
	@Override
	public void setPosition(Vector3f translation)
	{
		// The setters write the root's local matrix, while getTransform and getPosition read the
		// world matrix, so a parent transform makes the two differ.
		root.transform.getLocalMatrix().setTranslation(translation);
		root.transform.dirty = true;
		notifyTranslationUpdate(translation);
	}

	/**
	 * @param transform the local transform to sync with
	 * @see com.fentaria.cosmic.CollisionComponent#setTransform(com.fentaria.scene.Matrix)
	 */
	@Override
	public void setTransform(Matrix transform)
	{
		root.transform.getLocalMatrix().set(transform);
		root.transform.dirty = true;
		notifyTransformUpdate(transform);
	}

	/**
	 * @param transform receives the world transform of the root
	 * @see com.fentaria.cosmic.CollisionComponent#getTransform(com.fentaria.scene.Matrix)
	 */
	@Override
	public void getTransform(Matrix transform)
	{
		transform.set(root.getTransform().getWorldMatrix());
	}

	/**
	 * @param pos receives the world position of the root
	 * @see com.fentaria.cosmic.CollisionComponent#getPosition(com.fentaria.vecmath.Vector3f)
	 */
	@Override
	public void getPosition(Vector3f pos)
	{
		root.getTransform().getWorldMatrix().getTranslation(pos);
	}

	/**
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Writes sceneInst and the base class's non-transient fields; all transient helpers are
        // left out.
        out.defaultWriteObject();
    }
    
    /**
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        if (sceneInst != null)
        {
            // The scene instance is assembled before it becomes the root, because both visitors
            // traverse it.
            sceneInst.assemble();
            root = sceneInst;
            pth = new PickingTriangleHandler();
            boundsVisitor = new BoundsVisitor();
            pickingVisitor = new PickingVisitor();
            // Debug fields stay null here and are rebuilt lazily on the next debug collision.
            sphereCenter = new SphereBounds();
        }
        else
            throw new RuntimeException("Loaded a collision component with a null sceneInst");
    }
}
