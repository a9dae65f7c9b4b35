package com.fentaria.physics;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.geometry.ShapeNode;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Visualizer for {@link ParticleBody}. Renders spheres at the position of {@link VerletParticle}s in the body and lines
 * for the constraints between the particles in the body.
 */
public class ParticleBodyVisualizer
{
	/** Is the visualizer enabled/visible. */
	private boolean enabled = true;
	
	/** The particles in the body to represent. */
	private List<VerletParticle> bodyParticles;
	/** The constraints between the particles in the body. */
	private List<StickConstraint> bodyConstraints;
	
	/** Node for all the rendered nodes/shapes in the visualizer. */
	private Node rootNode;

	/** The root node for the spheres. */
	private Node spheresNode;

	
	
	/** Shape for the rendereing the constraints as lines. */
	private ShapeNode constraintLine;
	
	/** Shape for the rendering any seleced constraints as lines. */
	private ShapeNode selectedConstraintLine;
	
	/** Shape for rendering the velocity line. */
	private ShapeNode particleVelocityLine;
	

	
	/** unit sphere with blue color. */
	private static Shape unitBlueSphere;
	/** unit sphere with red color. */
	private static Shape unitRedSphere;
	/** unit sphere with green color. */
	private static Shape unitGreenSphere;
	
	/** List of particle indecies that have been selected. */
	private List<Integer> selectedParticles = new ArrayList<Integer>();
	
	/** List of selected constraints. */
	private List<StickConstraint> selectedConstraints = new ArrayList<StickConstraint>();
	
	/** List of unselected constraints. */
	private List<StickConstraint> unselectedConstraints = new ArrayList<StickConstraint>();

	
	
	/** Default color for rendering particle spheres. */
	private Vector3f sphereColor = new Vector3f(0.0f, 0.0f, 1.0f);
	
	/** Selected particle sphere color. */
	private Vector3f selectedSphereColor = new Vector3f(1.0f, 0.0f, 1.0f);
	
	/** Selected umovable particle sphere color. */
	private Vector3f selectedUnmoveableSphereColor = new Vector3f(1.0f, 0.0f, 0.0f);
	
	/** Color for unmovable particles. */
	private Vector3f unmoveableSphereColor = new Vector3f(0.0f, 1.0f, 1.0f);
	
	/** Color to render constraint lines. */
	private Vector3f constraintColor = new Vector3f(1.0f, 0.0f, 0.0f);
	
	/** Color of a selected constraint. */
	private Vector3f selectedConstraintColor = new Vector3f(1.0f, 0.5f, 0.0f);
	
	/** Color of the particle velocity line. */
	private Vector3f velocityLineColor = new Vector3f(1.0f, 0.0f, 1.0f);
	
	
	
	/** Scratch vector. */
	private Vector3f scratch1 = new Vector3f();

	
	
	/**
	 * Constructor for the visualizer which takes the particles and constraints of the particle body it represents.
	 * 
	 * @param particles
	 * @param constraints
	 */
	public ParticleBodyVisualizer(List<VerletParticle> particles, List<StickConstraint> constraints)
	{
		rootNode = new Node("ParticleBodyVisualizer", new Transform());
		spheresNode =  new Node("Spheres", new Transform());
		
		// The lists are kept by reference, not copied. Particles added to them later show up, and
		// a changed particle count makes update() rebuild the spheres.
		this.bodyParticles = particles;
		this.bodyConstraints = constraints;
		
		// The three unit spheres are static and are created together by the first instance, so
		// testing one of them is enough. Every later visualizer reuses them.
		if (unitRedSphere == null)
		{
			unitRedSphere = GeoUtils.makeSphere(new Vector3f(1,0,0), 1);
			unitRedSphere.appearance.material.lightingEnable = false;
			unitBlueSphere = GeoUtils.makeSphere(new Vector3f(0,0,1), 1);
			unitBlueSphere.appearance.material.lightingEnable = false;
			unitGreenSphere = GeoUtils.makeSphere(new Vector3f(0,1,0), 1);
			unitGreenSphere.appearance.material.lightingEnable = false;
		}
		
		constraintLine = new ShapeNode("Constraint Line", new Shape("Constraint Line"));
		// All three line shapes start hidden. update() shows each one only once it has something
		// to draw.
		constraintLine.setRenderStop(true);
		
		selectedConstraintLine = new ShapeNode("Selected Constraint Line", new Shape("Selected Constraint Line"));
		selectedConstraintLine.setRenderStop(true);
		
		particleVelocityLine = new ShapeNode("Particle Velocity Line", new Shape("Particle Velocity Line"));
		particleVelocityLine.setRenderStop(true);
		
		GeoUtils.initializeLineShape(this.constraintLine.getShape(), 1);
		
		GeoUtils.initializeLineShape(this.selectedConstraintLine.getShape(), 1);
		
		GeoUtils.initializeLineShape(this.particleVelocityLine.getShape(), 1);
		
		// Initially all the constraints are considered unselected.
		this.unselectedConstraints.addAll(constraints);
		
		this.rootNode.addChild(this.spheresNode);
		this.rootNode.addChild(this.constraintLine);
		this.rootNode.addChild(this.selectedConstraintLine);
		this.rootNode.addChild(this.particleVelocityLine);
	}
	

	/**
	 * Update the visualizer.
	 */
	public void update()
	{
		// Disabling only skips the refresh. The nodes keep their last geometry and render state
		// and are not hidden.
		if (!enabled)
			return;
		
		// Update the constraint line.
		if (this.unselectedConstraints.isEmpty())
		{
			// An empty list hides the shape instead of rebuilding it with no lines.
			this.constraintLine.setRenderStop(true);
		}
		else
		{
			this.constraintLine.setRenderStop(false);
			
			StickConstraint.updateLineShape(this.constraintLine.getShape(), this.unselectedConstraints, this.constraintColor);
		}
		
		// Update the selected constraint line.
		if (this.selectedConstraints.isEmpty())
		{
			this.selectedConstraintLine.setRenderStop(true);
		}
		else
		{
			this.selectedConstraintLine.setRenderStop(false);
			
			StickConstraint.updateLineShape(this.selectedConstraintLine.getShape(), this.selectedConstraints, this.selectedConstraintColor);
		}
		
		
		// Update the velocity line.
		updateVelocityLineShape(this.particleVelocityLine.getShape(), velocityLineColor, this.bodyParticles);
		// Shown on every enabled update, even with no particles, in which case its buffers are
		// empty.
		this.particleVelocityLine.setRenderStop(false);
		
		// Update the particle markers.
		List<VerletParticle> plist = this.bodyParticles;
		// Spheres are rebuilt only when the count differs. A particle whose moveable or collidable
		// flag changes keeps its old color until then. On a rebuild pass the new spheres use the
		// 0.25 scale, not the particle radius, until the next update.
		if (spheresNode.children.size() != plist.size())
		{
			// If we have a new relationship between particles and spheres, we need to
			// recreate them all.
			refreshSpheres();
		}
		else
		{
			final int plistSize = plist.size();
			for (int i = 0; i < plistSize; i++)
			{
				// Child i is taken as the marker of particle i. This holds while refreshSpheres is
				// the only thing adding children to spheresNode.
				Transform transform =  spheresNode.children.get(i).transform;
				Matrix localMatrix = transform.getLocalMatrix();
				
				VerletParticle vp = plist.get(i);
				
				localMatrix.setTranslation(vp.currentPosition);
				
				// The marker is a unit sphere, so the scale is the drawn radius. A radius of zero
				// or less falls back to 0.25, the size refreshSpheres starts with.
				if (vp.radius > 0)
					localMatrix.setScale(vp.radius);
				else
					localMatrix.setScale(.25f);
				
				// The local matrix was edited in place, so the transform is flagged as changed.
				transform.dirty = true;
			}
		}
	}

	/**
	 * Rebuilds one marker per particle, in list order. Red means moveable and collidable, and
	 * green means moveable but not collidable. Blue means unmoveable, whatever the collidable
	 * flag.
	 */
	public void refreshSpheres()
	{
		final List<VerletParticle> plist = this.bodyParticles;
		
		// Remove all existing particle markers.
		spheresNode.removeAllChildren();
		
		// Create the new particle makrers.
		for (int i = 0; i < plist.size(); i++)
		{
			boolean moveable = plist.get(i).moveable;
			boolean collidable = plist.get(i).collidable;
			
			Shape mySphere = new Shape("VerletParticle");
			
			if (moveable)
			{
				if (collidable)
				{
					mySphere.setAppearance(this.unitRedSphere.getAppearance());
					mySphere.setGeometry(this.unitRedSphere.getGeometry());
				}
				else
				{
					mySphere.setAppearance(this.unitGreenSphere.getAppearance());
					mySphere.setGeometry(this.unitGreenSphere.getGeometry());
				}
			}
			else
			{
				mySphere.setAppearance(this.unitBlueSphere.getAppearance());
				mySphere.setGeometry(this.unitBlueSphere.getGeometry());
			}
			
			// GL_LINES
			mySphere.getGeometry().glType = 1;
			
			ShapeNode sphereNode = new ShapeNode("VerletParticle", mySphere);			
			sphereNode.getTransform().getLocalMatrix().setTranslation(plist.get(i).currentPosition);
			// Starts at 0.25 whatever the particle radius. update() applies the radius on its next
			// pass.
			sphereNode.getTransform().getLocalMatrix().setScale(.25f);
			// Bounds are a radius 1 sphere at the local origin, the template size before scaling.
			sphereNode.getShapeBounds().set(MathUtils.zero, 1);
			
			spheresNode.addChild(sphereNode);
		}
	}
	
	
	/**
	 * True if the visualizer is enabled.
	 * 
	 * @return
	 */
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	/**
	 * Set the visualizer enabled state.
	 * 
	 * @param state
	 */
	public void setEnabled(boolean state)
	{
		this.enabled = state;
	}

	/**
	 * Clear all the stored body constraints.
	 */
	public void clear()
	{
		// Disables first so update() stops refreshing from the emptied lists. bodyConstraints is
		// kept, so a later selection call refills the unselected list. The caller must enable the
		// visualizer again.
		this.setEnabled(false);
		
		// Clear the selected particles.
		this.selectedParticles.clear();
		
		// Clear the selected constraints.
		this.selectedConstraints.clear();
		
		this.unselectedConstraints.clear();
	}

	/**
	 * Indicate that a particle has been selected.
	 * 
	 * @param selectedParticle
	 */
	public void setSelectedParticle(int selectedParticle)
	{
		// Clear the selected constraints.
		this.selectedConstraints.clear();
		// Selecting one particle drops any constraint selection, so every body constraint is drawn
		// as unselected.
		this.unselectedConstraints.clear();
		
		// Clear the selected particles.
		this.selectedParticles.clear();
		this.selectedParticles.add(selectedParticle);
		
		// Set the unselected constraint list back to all the bodies constraints.
		this.unselectedConstraints.addAll(this.bodyConstraints);
	}

	/**
	 * Set the selected particles and constraints.
	 * 
	 * @param particleIndecies
	 * @param selectedConstraints
	 */
	public void setSelectedParticles(List<Integer> particleIndecies, List<StickConstraint> selectedConstraints)
	{
		this.selectedParticles.clear();
		this.selectedParticles.addAll(particleIndecies);
		
		this.selectedConstraints.clear();
		this.selectedConstraints.addAll(selectedConstraints);
		
		// Unselected becomes the body constraints minus the selected ones, and removeAll drops
		// duplicate entries too. A selected constraint that is not in the body is still drawn as
		// selected.
		this.unselectedConstraints.clear();
		this.unselectedConstraints.addAll(this.bodyConstraints);
		this.unselectedConstraints.removeAll(selectedConstraints);
	}

	/**
	 * Set the world transform of the body. 
	 * 
	 * @param worldMatrix
	 */
	public void setTransform(Matrix worldMatrix)
	{
		if (rootNode != null)
		{
			// Only the root's local matrix is set. Every visualizer node hangs under the root and
			// follows it.
			this.rootNode.getTransform().getLocalMatrix().set(worldMatrix);
		}
	}

	/**
	 * Update the shape provided to be a set of lines, one per particle, starting at the current position of the
	 * particle and pointing along its velocity scaled by 10.
	 * 
	 * @param lineShape
	 * @param color
	 * @param particles
	 */
	public void updateVelocityLineShape(Shape lineShape, Vector3f color, List<VerletParticle> particles)
	{
		// Two vertices per particle, the start and end of its line. For 5 particles that is 10
		// vertices: 120 bytes of positions (3 floats of 4 bytes each), 20 of indices and 160 of
		// colors. New buffers are allocated on every call.
		int numVerts = particles.size() * 2;
		
		FloatBuffer lineVerts = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		for (int i = 0; i < particles.size(); i++)
		{
			// Current position of particle.
			Vector3f pos = particles.get(i).currentPosition;
			
			lineVerts.put(pos.x);
			lineVerts.put(pos.y);
			lineVerts.put(pos.z);
			
			// End point is the current position plus (current - previous) * 10.
			scratch1.set(particles.get(i).currentPosition);
			scratch1.sub(particles.get(i).previousPosition);
			scratch1.scale(10);
			scratch1.add(particles.get(i).currentPosition);			
			
			lineVerts.put(scratch1.x);
			lineVerts.put(scratch1.y);
			lineVerts.put(scratch1.z);
			
		}
		
		// Indices are shorts, so they hold for up to 32768 vertices (16384 particles). Past that,
		// the cast wraps to negative values.
		ShortBuffer lineInds = ByteBuffer.allocateDirect(numVerts * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int i = 0; i < numVerts; i++)
			lineInds.put((short)i);
		
		lineShape.getGeometry().indicesBuffer.setBuffer(lineInds);
		
		FloatBuffer cBuffer = ByteBuffer.allocateDirect(numVerts * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		int i = 0;
		// Steps by 4 to write one RGBA color per vertex, with alpha 1.
		while (i < (numVerts * 4))
		{
			cBuffer.put(color.x);
			cBuffer.put(color.y);
			cBuffer.put(color.z);
			cBuffer.put(1.0f);
			
			i += 4;
		}
		
		FloatBuffer nBuffer = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		i = 0;
		// One constant up normal (0, 1, 0) per vertex.
		while (i < (numVerts * 3))
		{
			nBuffer.put(0.0f);
			nBuffer.put(1.0f);
			nBuffer.put(0.0f);
			
			i += 3;
		}
		
		lineShape.getGeometry().vertexBuffer.setBuffer(lineVerts);
		lineShape.getGeometry().colorBuffer.setBuffer(cBuffer);
		lineShape.getGeometry().normalBuffer.setBuffer(nBuffer);
	}
	
	
	/**
	 * Get the root node of the visualizer.
	 * 
	 * @return
	 */
	public Node getRoot()
	{
		return this.rootNode;
	}
}
