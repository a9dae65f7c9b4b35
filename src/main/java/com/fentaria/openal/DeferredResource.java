package com.fentaria.openal;

import java.io.IOException;

/**
 * A resource that's data will be loaded later.
 */
public interface DeferredResource {
	/**
	 * Load the resource. This should be a of a blocking nature loading the data
	 * required from some external source and making it available.
	 * 
	 * @throws IOException
	 *             Indicates a failure to read the resource
	 */
	public void load() throws IOException;

	/**
	 * Get a description of the resource
	 * 
	 * @return A description of the resource
	 */
	public String getDescription();
}
