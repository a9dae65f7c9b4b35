package com.fentaria.scene;

import com.fentaria.loaders.SceneManager;
import com.fentaria.scene.traverser.NodeProcessor;
import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

/**
 * A SceneInstanceModel serves as a pre-template for a scene model.
 * 
 * <P>The basic model geometry is loaded into a node when this instance is assembled.
 */
public final class SceneInstanceModel extends SceneInstance {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after deserialization and assemble loads the scene again.
	 */
	transient Node scene = null;
	
	CosmicResource externalReference = null;	
	NodeProcessor postAssemblyProcessor = null;
	
	Vector3f position = new Vector3f();			
	Vector3f rotation = new Vector3f();
	Vector3f scale = new Vector3f(1f,1f,1f);					
	
		
	
	/**
	 * Scene instance constructor.
	 * @param name Unique node name (among sibling nodes).
	 */
	public SceneInstanceModel(String name) {		
		super(name);						
	}	
	
	
	/**
	 * Scene instance constructor.
	 * @param name Unique node name (among sibling nodes).
	 * @param externalReference used to load our scene when assembled.
	 */
	public SceneInstanceModel(String name, CosmicResource externalReference) {		
		super(name);	
		this.externalReference = externalReference;		
	}
	
	
	/**
	 * Scene instance constructor.
	 * @param name Unique node name (among sibling nodes).
	 * @param externalReference used to load our scene when assembled.
	 * @param postAssemblyProcessor used on new scene after assembly
	 */
	public SceneInstanceModel(String name, CosmicResource externalReference, NodeProcessor postAssemblyProcessor) {		
		super(name);	
		this.externalReference = externalReference;		
		this.postAssemblyProcessor = postAssemblyProcessor;
	}	

	
	
	@Override
	public void assemble() {
		
		// The scene loads once. Later calls only log, so a reference, processor or transform value
		// set after assembly is not used by this method again.
		if(scene == null) {
			
			// An instance made with the name-only constructor must get a reference through
			// setExternalReference before assembling.
			if(externalReference == null) {	throw new RuntimeException("Can not assemble model with null CosmicResource"); }			
			scene = SceneManager.getScene(externalReference);							
			addChild(scene);						
			
			// set initial transform			
			transform.getLocalMatrix().setRotation(rotation);
			transform.getLocalMatrix().setTranslation(position);
			transform.getLocalMatrix().setScale(scale);
			// Marks the matrix as changed so the new values are applied.
			transform.dirty = true;
			
			// invoke post assembly processing
			if(postAssemblyProcessor != null) {
				// Runs after the scene is attached and the transform is set, and only on the first
				// assemble.
				postAssemblyProcessor.processNode(scene);
			}
						
		}else {
			System.out.println("Skipping model assemble(), already have it: " + scene.getName());
		}
	}		
	
	
	/**
	 * Get the external reference for our model file that will be used when assembled.
	 * @return ex: new CosmicResource("models/cone.obj");
	 */
	public CosmicResource getExternalReference() {
		return externalReference;
	}
	

	/**
	 * Set external reference.
	 * <P>NOTE:
	 * <br>We will use last external reference value on assemble.
	 * <br>Any traversal replacement is the responsibility of the caller.
	 */
	public void setExternalReference(CosmicResource ref) {
		externalReference = ref;
	}


	/**
	 * Null until assemble has run.
	 */
	public Node getScene() {
		return scene;
	}	
	

	/**
	 * Get the node processor that is used after an assembly
	 * @return node processor
	 */
	public NodeProcessor getPostAssemblyProcessor() {
		return postAssemblyProcessor;
	}


	/**
	 * Set a node processor to be used after an assembly
	 */
	public void setPostAssemblyProcessor(NodeProcessor postAssemblyProcessor) {
		this.postAssemblyProcessor = postAssemblyProcessor;
	}


	/**
	 * Get a vector reference to our position.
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
	
	
	public Vector3f getScale() {
		return scale;
	}	

										
}
