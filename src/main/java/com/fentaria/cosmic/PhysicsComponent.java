/*
 * Wraps a PhysicalBody. While live, the component is registered with PhysicsComponentManager and
 * the body's visualizer is on. Each update applies the environment's water level first, when water
 * is enabled, and then steps the body. A listener list passes three kinds of body events on to
 * each listener in the order they were added.
 */
package com.fentaria.cosmic;

import com.fentaria.physics.PhysicalBody;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.scene.Matrix;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity component that adds physics functionality.
 */
public class PhysicsComponent extends EntityComponent implements
		DeltaUpdatable {
	private static final long serialVersionUID = 1L;

	/**
	 * Interface that listens for physics component events.
	 * 
	 */
	public interface PhysicsComponentListener extends Serializable {
		public void onBodyEnabled(boolean enabled);
		public void onEnvironmentCollision(boolean collided, float maxImpactForce);
		public void onBodyToBodyCollision(PhysicalBody body, PhysicalBody other);
	}
	
	/** The body that performs the physics calculations. */
	private final PhysicalBody				body;
	/** Physics listeners. */
	protected final List<PhysicsComponentListener> listeners = new ArrayList<PhysicsComponentListener>();
	
	public PhysicsComponent(PhysicalBody body) {
		this.body = body;
	}

	@Override
	protected void activated() {
		PhysicsComponentManager.inst.addComponent(this);
		body.activateVisualizer();
	}

	@Override
	protected void deactivated(Entity ent) {
		PhysicsComponentManager.inst.removeComponent(this, ent);
		body.deactivateVisualizer();
	}
	
	public PhysicalBody getBody() {
		return body;
	}
	
	public void setPosition(Vector3f pos) {
		// The body is enabled before it is moved, so setting a position always wakes it.
		body.setEnabled(true);
		body.setPosition(pos);
	}
	
	public void getPosition(Vector3f pos) {
		body.getPosition(pos);
	}
	
	public Matrix getTransform() {
		return body.getTransform();
	}
	
	public void update(float deltaTime) {
		Environment env = Environment.get();
		// The water level is pushed before body.update, so the step sees the current level. With
		// no environment or water disabled, the body just steps.
		if (env != null && env.isWaterEnabled()) {
			body.waterLevelUpdate(env.getWaterLevel());
		}
		body.update(deltaTime);
	}

	public PhysicsMaterial getMaterial() {
		return body.getMaterial();
	}
	
	public boolean canBeDisabled() {
		// A body in water always reports that it can't be disabled.
		return !body.isInWater();
	}
	
	public void addListener(PhysicsComponentListener lis) {
		// contains uses equals, so adding the same listener twice keeps a single entry.
		if (!listeners.contains(lis)) {
			listeners.add(lis);
		}
	}
	
	public void removeListener(PhysicsComponentListener lis) {
		listeners.remove(lis);
	}
	
	public void removeAllListeners() {
		listeners.clear();
	}
	
	public int getListenerCount() {
		return listeners.size();
	}
	
	public void onBodyEnabled(boolean enabled) {
		// The size is read once, so a listener added during dispatch is not called in this pass.
		int size = listeners.size();
		for (int i=0; i<size; i++) {
			listeners.get(i).onBodyEnabled(enabled);
		}
	}
	
	public void onEnvironmentCollision(boolean collided, float maxImpactForce) {
		int size = listeners.size();
		for (int i=0; i<size; i++) {
			listeners.get(i).onEnvironmentCollision(collided, maxImpactForce);
		}
	}
	
	/**
	 * The parameter body hides the field, so listeners get the bodies passed in, not necessarily
	 * this component's own body.
	 */
	public void onBodyToBodyCollision(PhysicalBody body, PhysicalBody other) {
		int size = listeners.size();
		for (int i=0; i<size; i++) {
			listeners.get(i).onBodyToBodyCollision(body, other);
		}
	}
}
