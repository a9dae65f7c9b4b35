/*
 * Collision component bounded by a single sphere. A sphere-versus-sphere check asks the other
 * sphere's bounds whether they collide with this one, filling the shared static proj vector. On a
 * hit it runs this component's reaction and then notifies both components through colliding. A
 * reaction may pass a negated projection to the other sphere's reaction with original false, which
 * ends the exchange. A sphere-versus-graph check is handed to the graph component. The nested
 * reactions either only forward, split the separation between both spheres, or defer to physical
 * bodies when both entities have physics.
 */
package com.fentaria.cosmic;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.PickResult;
import com.fentaria.collision.PickResultImpl;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.Ray;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * A collision component that manages collisions using simple spheres as bounding volumes.
 */
public final class CollisionComponentSphere extends CollisionComponent
{
	private static final long serialVersionUID = 1L;
	protected SphereBounds sphere = null;
    /**
     * Static, so every instance writes the same vector; reactions scale and negate it in place, so
     * after check it no longer holds the raw projection.
     */
    private static final Vector3f proj = new Vector3f();
    /**
     * Package-visible so one sphere's reaction can call the other sphere's reaction directly.
     */
    CollisionComponentSphereReaction collisionResponseSphereToSphere;
    
    
    public CollisionComponentSphere(SphereBounds sphere, CollisionComponentSphereReaction collisionResponseSphereToSphere)
    {
        this.sphere = sphere;
        
        // Goes through the setter so a null reaction becomes NoCollisionResponse and is bound to
        // this component.
        setCollisionResponseSphereToSphere(collisionResponseSphereToSphere);
    }

    /* (non-Javadoc)
     * @see com.fentaria.cosmic.CollisionComponent#check(com.fentaria.cosmic.CollisionComponent, com.fentaria.collision.CollisionTriangleResult)
     */
    @Override
    public boolean check(CollisionComponent checkComp, CollisionTriangleResult handler)
    {
        if (checkComp instanceof CollisionComponentSphere)
        {
            // The test runs from the other sphere's bounds against this sphere, so proj's
            // direction follows that argument order.
            boolean result = checkComp.getBoundingSphere().isColliding(sphere, proj);

            if (result)
            {
                // original true starts the exchange; whether the other sphere reacts is left to
                // this reaction.
                collisionResponseSphereToSphere.collisionResponse(proj, (CollisionComponentSphere) checkComp, true);
                // Both sides are notified after the reaction, so a reaction may already have moved
                // the spheres apart.
                colliding(checkComp);
                checkComp.colliding(this);
            }

            return result;
        }
        
        else if (checkComp instanceof CollisionComponentSceneGraph)
        {
            // Delegates to the graph's sphere check, passing the handler through for triangle
            // collection.
            return ((CollisionComponentSceneGraph) checkComp).check(this, handler);
        }
        
        return false;
    }
    
    @Override
    public boolean check(Vector3f origin, Vector3f ray, PickResult.PickResultCollection results)
    {
        // A new Ray per pick; the test uses the sphere's current center and radius.
        Ray pickRay = new Ray(origin, ray);
        
        if (pickRay.intersects(sphere.center, sphere.radius))
        {
            results.addPickResult(new PickResultImpl(this, origin, sphere));
            return true;
        }
        
        return false;
    }
    
    /* (non-Javadoc)
	 * @see com.fentaria.cosmic.CollisionComponent#getBoundingSphere()
	 */
	@Override
	public SphereBounds getBoundingSphere()
	{
		return sphere;
	}
    
    /**
     * set the values to the bounding sphere
     * @param pos
     * @param radius
     */
    public void set(Vector3f pos, float radius)
    {
        // Unlike setPosition, this does not notify translation listeners.
        sphere.setCenter(pos);
        sphere.setRadius(radius);
    }
    
	/**
	 * @param translation the local position
	 * @see com.fentaria.cosmic.CollisionComponent#setPosition(com.fentaria.vecmath.Vector3f)
	 */
	@Override
	public void setPosition(Vector3f translation)
	{
		sphere.setCenter(translation);
		notifyTranslationUpdate(translation);
	}

	/**
	 * @param transform the local transform to sync with
	 * @see com.fentaria.cosmic.CollisionComponent#setTransform(com.fentaria.scene.Matrix)
	 */
	@Override
	public void setTransform(Matrix transform)
	{
		// Only the translation is taken; rotation and scale are ignored and the radius is
		// unchanged.
		sphere.setCenter(transform.getTranslationX(), transform.getTranslationY(), transform.getTranslationZ());
		notifyTransformUpdate(transform);
	}

	/**
	 * @param transform receives the local transform that we have
	 * @see com.fentaria.cosmic.CollisionComponent#getTransform(com.fentaria.scene.Matrix)
	 */
	@Override
	public void getTransform(Matrix transform)
	{
		// Reports an identity matrix with only the center as translation, because a sphere carries
		// no orientation.
		transform.setIdentity();
		transform.setTranslation(sphere.center);
	}

	/**
	 * @param pos receives the sphere center
	 * @see com.fentaria.cosmic.CollisionComponent#getPosition(com.fentaria.vecmath.Vector3f)
	 */
	@Override
	public void getPosition(Vector3f pos)
	{
		pos.set(sphere.center);
	}

    /**
	 * @param collisionResponseSphereToSphere the reaction to use, or null for no response
	 */
	public void setCollisionResponseSphereToSphere(CollisionComponentSphereReaction collisionResponseSphereToSphere)
	{
	    this.collisionResponseSphereToSphere = collisionResponseSphereToSphere;
	    
	    // Null is replaced so check can call the reaction without a null test.
	    if (collisionResponseSphereToSphere == null)
	        this.collisionResponseSphereToSphere = new NoCollisionResponse();
	        
        // Binds the reaction to this component; one reaction instance given to two spheres stays
        // bound to whichever was set last.
        this.collisionResponseSphereToSphere.setCollisionComponent(this);
	}

	/**
	 * @return the collisionResponseSphereToSphere
	 */
	public CollisionComponentSphereReaction getCollisionResponseSphereToSphere()
	{
	    return collisionResponseSphereToSphere;
	}
	
	/**
	 * Extends Serializable because the reaction field is not transient and is written with the
	 * component.
	 */
	public static interface CollisionComponentSphereReaction extends Serializable
	{
	    public void collisionResponse(Vector3f projection, CollisionComponentSphere other, boolean original);
	    
	    public void setCollisionComponent(CollisionComponentSphere cc);
	}
    
    public static class NoCollisionResponse implements CollisionComponentSphereReaction
    {
        CollisionComponentSphere cc;
        
        @Override
        public void collisionResponse(Vector3f projection, CollisionComponentSphere other, boolean original)
        {
            // The forwarded call passes false and does not call back, so the two reactions cannot
            // recurse without end.
            if (original) // prevent stack overflow
            {
                // Negated so the other sphere receives the projection as seen from its side.
                projection.negate();
                other.collisionResponseSphereToSphere.collisionResponse(projection, cc, false);
            }
        }

        @Override
        public void setCollisionComponent(CollisionComponentSphere cc)
        {
            this.cc = cc;
        }
    }
    
    public static class DefaultCollisionResponse implements CollisionComponentSphereReaction
    {
        /**
         * When false, the sphere does not move, but the negated projection is still forwarded to
         * the other sphere.
         */
        boolean project = true;
        CollisionComponentSphere cc;
        
        @Override
        public void collisionResponse(Vector3f projection, CollisionComponentSphere other, boolean original)
        {
            // both objects project themselves the same distance along the projection vector
            if (original)
            {
                // we only do some stuff the 1st time we are called so we avoid a stack overflow
                if (project)
                {
                    // Example: a projection of (2,0,0) moves this center by (1,0,0); the other
                    // sphere then receives (-1,0,0) and moves by that, giving a total separation
                    // of 2.
                    projection.scale(0.5f);
                    cc.getBoundingSphere().center.add(projection);
                    cc.getBoundingSphere().updateMinAndMax();
                    cc.notifyTranslationUpdate(cc.getBoundingSphere().center);
                }
                
                projection.negate();
                other.collisionResponseSphereToSphere.collisionResponse(projection, cc, false);
            }
            else
            {
                if (project)
                {            
                    // The forwarded projection is already halved and negated, so it is added as
                    // given.
                    cc.getBoundingSphere().center.add(projection);
                    cc.getBoundingSphere().updateMinAndMax();

                    cc.notifyTranslationUpdate(cc.getBoundingSphere().center);
                }
            }
        }

        /**
         * @return the project
         */
        public boolean isProject()
        {
            return project;
        }

        /**
         * @param project the project to set
         * @return this response, for chaining
         */ 
        public DefaultCollisionResponse setProject(boolean project)
        {
            this.project = project;
            
            return this;
        }

        @Override
        public void setCollisionComponent(CollisionComponentSphere cc)
        {
            this.cc = cc;
        }
    }
        
    public static class PhysicsCollisionResponse implements CollisionComponentSphereReaction
    {
        CollisionComponentSphere cc;
        
        @Override
        public void collisionResponse(Vector3f projection, CollisionComponentSphere other, boolean original)
        {
            // The physics path needs entities and physics components on both sides; otherwise the
            // call falls back to plain forwarding, as in NoCollisionResponse.
            if (cc.entity != null && cc.entity.physicsComponent != null && other.entity != null && other.entity.physicsComponent != null)
            {
                // Only one game component is asked: if this entity has one, the other entity's is
                // never consulted.
                if (cc.entity.gameComponent != null)
                {
                    if (cc.entity.gameComponent.cancelCollisionResponse(other.entity))
                        return;
                }
                else if (other.entity.gameComponent != null)
                    if (other.entity.gameComponent.cancelCollisionResponse(cc.entity))
                        return;

                PhysicalBody body = cc.entity.physicsComponent.getBody();
                PhysicalBody otherBody = other.entity.physicsComponent.getBody();
                
                // The projection reaches the body through the static PhysicalBody.projection
                // before checkCollision; this path does not forward to the other sphere's
                // reaction.
                PhysicalBody.projection.set(projection);
                body.checkCollision(otherBody);
            } 
            else if (original)
            {
                projection.negate();
                other.collisionResponseSphereToSphere.collisionResponse(projection, cc, false);
            }
        }

        @Override
        public void setCollisionComponent(CollisionComponentSphere cc)
        {
            this.cc = cc;
        }
    }
}
