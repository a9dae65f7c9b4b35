package com.fentaria.scene;

import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.vecmath.Vector3f;

/**
 * A SceneInstanceParticleGroup serves as a pre-template for a particle group scene node.
 * 
 * <P>The particle group's shape node is added to this node when this instance is assembled.
 */
public class SceneInstanceParticleGroup extends SceneInstance {

	private static final long serialVersionUID = 1L;
	
	ParticleGroup pg = null;
	
	Vector3f position = new Vector3f();
	Vector3f rotation = new Vector3f();
	Vector3f scale = new Vector3f(1f,1f,1f);	

	
	/**
	 * Constructor creating instance particle group.
	 * 
	 * @param name Unique node name (among sibling nodes).
	 * @param pg ParticleGroup instance
	 */
	public SceneInstanceParticleGroup(String name, ParticleGroup pg) {
			
			super(name);
			this.pg = pg;
						
	}	
						

	
	/**
	 * Allocate all of our core data, call when you need this data to exist.
	 */
	@Override
	public void assemble() {
		
		// With no particle group, nothing is attached and only a log line is printed.
		if(pg != null) {
			
			// transform the particle group shape node and add it to the scene
			ShapeNode snode = pg.getShapeNode();						
			// The transform is set on the particle group's own shape node, which becomes this
			// node's child. Nothing is removed first, and addChild runs on every call.
			snode.getTransform().getLocalMatrix().setRotation(rotation);
			snode.getTransform().getLocalMatrix().setTranslation(position);
			snode.getTransform().getLocalMatrix().setScale(scale);		
			addChild(snode);
			
		}else {
			System.out.println("Skipping particle group assemble(), ParticleGroup: " + pg);
		}
		
					
	}
	
	
	public ParticleGroup getPG() {
		return pg;
	}
	
	
	public Vector3f getScale() {
		return scale;
	}
	
	
	/**
	 * Copies into the existing vector, so a reference from getScale stays current. The values are
	 * read on the next assemble.
	 */
	public void setScale(Vector3f scaleIn) {
		scale.set(scaleIn);				
	}	
	
	
	public void setScale(float scaleIn) {
		scale.set(scaleIn, scaleIn, scaleIn);				
	}	
	
	
	public void setScale(float x, float y, float z) {
		scale.set(x, y, z);				
	}
	
	
	/**
	 * Get the position of this instance.
	 * @return Vector position of this instance.
	 */
	public Vector3f getPosition() {
		return position;
	}	
	
	
	/**
	 * Get a vector reference to our rotation.
	 */
	public Vector3f getRotation() {
		return rotation;
	}		

}
