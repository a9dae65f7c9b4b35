/*
 * A marker component with no state of its own beyond what EntityComponent carries.
 */
package com.fentaria.cosmic;

/**
 * Component of an entity that carries sprite particles. The explorer shows it through the
 * ParticleGroupComponent, so it has no inspector of its own.
 */
public class SpriteParticleComponent extends EntityComponent {
	private static final long serialVersionUID = 1L;
}
