/*
 * Checks that a single render update runs once, on the next renderThreadUpdate of the shared
 * ProcessorComponentManager, and is then dropped. A second one created while that pass runs is
 * also run in the same pass and only once.
 */
package com.fentaria.cosmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProcessorComponentRenderUpdateTest {

	@Test
	public void singleUpdateRunsOnceOnTheNextRenderThreadUpdate() {
		final List<Object> handles = new ArrayList<Object>();
		Object gl = new Object();
		// The instance is never stored; creating it is all that hands it to the manager.
		new ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate() {
			@Override
			public void renderUpdate(Object glHandle) {
				handles.add(glHandle);
				// one created on the render thread runs in the same pass, also once
				if (handles.size() == 1) {
					new ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate() {
						@Override
						public void renderUpdate(Object glHandle) {
							handles.add("nested");
						}
					};
				}
			}
		};
		// Nothing runs at creation; work waits for the render thread pass.
		assertEquals(0, handles.size());

		// This one pass must call the outer update with the given handle and then the nested one
		// created during it.
		ProcessorComponentManager.inst.renderThreadUpdate(gl);
		assertEquals(2, handles.size());
		assertSame(gl, handles.get(0));
		assertEquals("nested", handles.get(1));

		// A second pass finds nothing left to run, so the count stays at 2.
		ProcessorComponentManager.inst.renderThreadUpdate(gl);
		assertEquals(2, handles.size());
	}
}
