/*
 * Checks that CSGLoader2_2.save ends in a RuntimeException when every write to its stream throws
 * an IOException.
 */
package com.fentaria.loaders;

import com.fentaria.scene.Node;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

public class CSGLoaderTest {

	/** A save whose stream fails tells its caller. */
	@Test(expected = RuntimeException.class)
	public void failedSaveIsReported() {
		OutputStream full = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				// Every byte written fails, so the first write the save makes throws.
				throw new IOException("disk full");
			}
		};
		CSGLoader2_2.save(new DataOutputStream(full), "models/m.csg", new Node("m"));
	}
}
