/*
 * Opens a resource path as a stream through CosmicResource, for this package.
 */
package com.fentaria.openal;

import com.fentaria.tools.CosmicResource;

import java.io.InputStream;

public class ResourceLoader {

	static InputStream getResourceAsStream(String ref) {
		return new CosmicResource(ref).getStream();
	}

}
