/*
 * Holds particle groups by name and hooks each group to a child node of the entity's scene
 * instance. This makes the group's emitter follow that node's world matrix. postLoad rebuilds
 * these hooks after loading and stores the component back on the entity.
 */
package com.fentaria.cosmic;

import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.particles.ParticleGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains particle data.
 * 
 */
public final class ParticleGroupComponent extends EntityComponent {
	private static final long serialVersionUID = 1L;

	Map<String, ParticleGroup> particleGroups = new HashMap<String, ParticleGroup>();
	
	public ParticleGroupComponent() {
		super();
	}

	public void addRenderNodeForAllParticleGroups() {
		for (String pgName : particleGroups.keySet()) {
			addRenderNodeForParticleGroup(pgName);
		}
	}
	
	/**
	 * The node is found by group name, or created and added if it is absent, so repeat calls reuse
	 * one node. An unknown name does nothing, not even test(). With no entity, render component or
	 * scene instance, the emitter matrix becomes null.
	 */
	public void addRenderNodeForParticleGroup(String PGName) {
		ParticleGroup group = particleGroups.get(PGName);
		if (group != null) {
			if (entity != null && entity.renderComponent != null) {
				Node root = entity.renderComponent.getSceneInst();
				if (root != null) {
					Node node = root.findChild(PGName);
					if (node == null) {
						node = new Node(PGName, new Transform());
						root.addChild(node);
					}
					node.getTransform().getLocalMatrix().setTranslation(group.emitLocation);
					group.setEmitterMatrix(node.getTransform().getWorldMatrix());
				}
				else {
					group.setEmitterMatrix(null);
				}
			}
			else {
				group.setEmitterMatrix(null);
			}
			group.test();
		}
	}
	
	public void setAllVisible(boolean visible) {
		for (ParticleGroup group : particleGroups.values()) {
			// Visibility is the inverse of render stop: setAllVisible(true) sets renderStop to
			// false on every shape node.
			group.getShapeNode().setRenderStop(!visible);
		}
	}
	
	public void clearAllLiveParticles() {
		for (ParticleGroup group : particleGroups.values()) {
			group.clearLiveList();
		}
	}

	public void refreshTextures() {
		for (ParticleGroup group : particleGroups.values()) {
			group.refreshTexture();
		}
	}
	
	public Map<String, ParticleGroup> getParticleGroups() {
		return particleGroups;
	}

	public void postLoad() {
		// The base postLoad runs first, then the nodes are rebuilt, then the entity's cached
		// particle field is restored.
		super.postLoad();
		addRenderNodeForAllParticleGroups();
		entity.particleComponent = entity.getComponent(ParticleGroupComponent.class);
	}
}
