/*
 * Holds one texture stage's texture, enable flag and coordinate generation, and compares stages
 * field by field; hashCode mixes the same three fields, so stages that are equal also hash equal.
 */
package com.fentaria.jist3d.render;

/**
 * This class caches texture state per Texture to reduce texture state changes.
 *
 */
public final class TextureStageState {
	// Add TextureAttributes, TextureCoordGen ( env map, offset map, planar ) and Texture
	public Texture texture = null;
	public boolean textureEnable = true;
	public TexCoordGeneration texCoordGeneration = null;
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final TextureStageState other = (TextureStageState) obj;
		// Two null or identical references match; otherwise Texture.equals decides, and a null on
		// this side alone is unequal.
		if (this.texture != other.texture && (this.texture == null || !this.texture.equals(other.texture))) {
			return false;
		}
		if (this.textureEnable != other.textureEnable) {
			return false;
		}
		if (this.texCoordGeneration != other.texCoordGeneration && (this.texCoordGeneration == null || !this.texCoordGeneration.equals(other.texCoordGeneration))) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// Starts at 5 and multiplies by 37 before each field; a null field adds 0.
		hash = 37 * hash + (this.texture != null ? this.texture.hashCode() : 0);
		hash = 37 * hash + (this.textureEnable ? 1 : 0);
		hash = 37 * hash + (this.texCoordGeneration != null ? this.texCoordGeneration.hashCode() : 0);
		return hash;
	}
	
	
	
	
}
