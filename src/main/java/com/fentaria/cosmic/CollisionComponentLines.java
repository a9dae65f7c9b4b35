package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.PickResult;
import com.fentaria.collision.PickResultImpl;
import com.fentaria.physics.PointMassBody;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.Ray;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

/**
 * Collision component made of line segments (consecutive point pairs) that pushes colliding spheres out.
 * 
 */
public class CollisionComponentLines extends CollisionComponent {
    
    private static final long serialVersionUID = 1L;

    private final Vector3f returnPoint = new Vector3f();
    private final Vector3f proj = new Vector3f();
    private final Vector3f lineNormal = new Vector3f();
    
    protected SphereBounds bounds = new SphereBounds();
    /**
     * Consecutive pairs form segments: elements 0 and 1, 2 and 3, and so on. The list is held by
     * reference, not copied.
     */
    List<Vector3f> points;

    public CollisionComponentLines(List<Vector3f> points) {
        super();
        
        // An odd count is rejected because the last point would have no partner.
        if(points.size() % 2 != 0)
            throw new RuntimeException("CollisionComponentLines point list size: " + points.size());
        
        this.points = points;
        
        updateRadius();
    }
   
    /**
     * getBoundingSphere
     * @return SphereBounds
     */
    public SphereBounds getBoundingSphere() {
        return bounds;
    }
    

    /**
     * setPosition
     * @param translation
     * @return void
     */
    public void setPosition(Vector3f translation) {
        // Only the bounds center moves. The segment points are used in check exactly as given.
        bounds.setCenter(translation);
        
        notifyTranslationUpdate(translation);
    }

    
    /**
     * setTransform
     * @param transform
     * @return void
     */
    public void setTransform(Matrix transform) {
        // Only the translation of the matrix is used.
        bounds.setCenter(transform.getTranslationX(), transform.getTranslationY(), transform.getTranslationZ());
        
        notifyTransformUpdate(transform);
    }

    
    /**
     * getTransform
     * @param transform SCRATCH! If keeping a reference pass this a different matrix.
     * @return void
     */
    public void getTransform(Matrix transform) {
        transform.setIdentity();
        transform.setTranslation(bounds.center);
    }
    
    
    /**
     * getPosition
     * @param pos
     * @return void
     */
    public void getPosition(Vector3f pos){
        pos.set(bounds.center);
    }
    
    
    Vector3f collisionPointVisualization = null;

    /**
     * check
     * @param checkComp
     * @param handler
     * @return boolean
     */
    @Override
    public boolean check(CollisionComponent checkComp, CollisionTriangleResult handler) {

        // Only spheres are tested. Any other component reports no collision.
        if (!(checkComp instanceof CollisionComponentSphere)) {
            return false;
        }
        
        CollisionComponentSphere sphereComp = (CollisionComponentSphere) checkComp;
        boolean result = false;
        // Broad test against the bounding sphere first. Segments are checked only if this passes.
        result = checkComp.getBoundingSphere().isColliding(bounds, returnPoint);
        if (result) {
            
            result = false;
            // proj accumulates the push from every touching segment, so overlapping segments add
            // up.
            proj.zero();
            
            int size = points.size()/2;
            int index = 0;
            
            SphereBounds sphere = checkComp.getBoundingSphere();

            for(int i = 0; i < size; ++i){
                
                Vector3f point1 = points.get(index++);
                Vector3f point2 = points.get(index++);               
                
                
                // Is the sphere colliding with this line segment
                if(sphere.isCollidingWithLineSegmentCollision(point1, point2, returnPoint)){
                    
                    // The debug sphere is created once and then tracks the most recent contact
                    // point.
                    if(collisionPointVisualization == null){
                        collisionPointVisualization = new Vector3f();
                        CosmicDebug.createDebugTrackingSphere(collisionPointVisualization, null, 0.1f);                                               
                    }
                    collisionPointVisualization.set(returnPoint);
                    
                    result = true; // At least one segment collided
                                      
                    //Get the normal of the line, which we will use to push the sphere away 90 degrees 
                    lineNormal.sub(point2, point1); // P2 - P1
                    lineNormal.normalize();
                    float tempX = lineNormal.x;                 
                    // (x, y) becomes (y, -x) and z is left unchanged. For example, direction (1,
                    // 0, 0) gives normal (0, -1, 0).
                    lineNormal.x = lineNormal.y; // Rotate the direction by 90 degrees in the xy plane to get the normal
                    lineNormal.y = -tempX;
                    
                    
                    // Projection length
                    Vector3f fromPointToCenter = Cosmic.scratch1;                   
                    // Cosmic.scratch1 is shared outside this class. Its value is only valid until
                    // the next use.
                    fromPointToCenter.sub(sphere.center, returnPoint);                   
                    float projection = lineNormal.dot(fromPointToCenter);


                    // How far the sphere has to be pushed out along the normal to rest on the line
                    float projLength = sphere.radius - projection;



                    // Pushes of half the radius or more are dropped. With radius 1, a projection
                    // of 0.7 gives a push of 0.3, which is applied. A projection of 0.2 gives 0.8,
                    // which is dropped.
                    if (projLength < sphere.radius * 0.5f) { //Filter out angle projections
                                              
                        lineNormal.scale(projLength);

                        proj.add(lineNormal);
                    }
                    
                }               
            }
            
            
            if(result) {            
                //Update position of the sphere
                if(checkComp.entity.physicsComponent == null) {                       
                    // Without physics, the sphere bounds are moved directly and listeners get the
                    // new center.
                    sphere.center.add(proj);                   
                    sphere.updateMinAndMax();
                    checkComp.notifyTranslationUpdate(sphere.center);
                }
                else { //With physics 
                    // With physics, only a PointMassBody is moved, and its velocity is zeroed.
                    // Other bodies are left in place, but both sides are still notified.
                    if(checkComp.entity.physicsComponent.getBody() instanceof PointMassBody) {
                        sphere.center.add(proj);
                        
                        PointMassBody pointMass = (PointMassBody) checkComp.entity.physicsComponent.getBody();
                        pointMass.getParticle().currentPosition.set(sphere.center);
                        pointMass.getParticle().setVelocityZero();                            
                    }                          
                }
                
                // This component's listeners are notified first, then the sphere's.
                colliding(checkComp);
                checkComp.colliding(this); 
            }
        }       
        return result;
    }

    
    /**
     * check
     * @param origin
     * @param direction
     * @param results
     * @return boolean
     */
    public boolean check(Vector3f origin, Vector3f direction, PickResult.PickResultCollection results) {
        // A pick tests only the bounding sphere, not the individual segments.
        Ray ray = new Ray(origin, direction);
        if (ray.intersects(bounds.center, bounds.radius)) {            
            results.addPickResult(new PickResultImpl(this, origin, bounds));
            return true;
        }
        return false;
        
    }
    
    
    /**
     * Takes all the points and finds the extreme range 
     */
    private void updateRadius(){
        
        // The radius is the largest absolute x or y of any point, measured from the origin. It
        // only grows from its current value. For example, points (3, -5, 9) and (1, 2, 0) give
        // radius 5.
        for(Vector3f point : points){
            float absX = Math.abs(point.x);
            float absY = Math.abs(point.y);
            
            if(absX > bounds.radius)
                bounds.radius = absX;
            if(absY > bounds.radius)
                bounds.radius = absY;
        }
        
    }
    
}
