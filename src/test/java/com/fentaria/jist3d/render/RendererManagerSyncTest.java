/*
 * Checks that RendererManagerBase.sync holds frames to about 60 a second except on the AWT event
 * thread. There, ten frames must finish in under 50 ms; on the test thread they must take at least
 * about nine frame intervals.
 */
package com.fentaria.jist3d.render;

import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import org.junit.Test;

public class RendererManagerSyncTest {

	static class Manager extends RendererManagerBase {
		public void init(Object glHandle) { }
		public void reshape(Object glHandle, int x, int y, int width, int height) { }
		/**
		 * display only calls sync, so the timing measures sync alone.
		 */
		public void display(Object glHandle) { sync(); }
	}

	/**
	 * A JOGL frame paints on the event dispatch thread holding the AWT lock: a frame wait there
	 * starves the windows' input, so it is left to the render loop. Off that thread sync keeps
	 * frames at most 60 a second.
	 */
	@Test
	public void syncWaitsForTheFrameOnlyOffTheEventThread() throws Exception {
		final Manager manager = new Manager();
		final long[] took = new long[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				long start = System.nanoTime();
				for (int i = 0; i < 10; i++)
					manager.display(null);
				took[0] = System.nanoTime() - start;
			}
		});
		// Ten frames at 60 a second would take about 150 ms, so under 50 ms shows no frame wait on
		// the event thread.
		assertTrue("event thread waited " + took[0] / 1000000 + " ms", took[0] < 50000000L);

		long start = System.nanoTime();
		for (int i = 0; i < 10; i++)
			manager.display(null);
		// Nine intervals of 1/60 s are about 150 ms; 2 ms is taken off for timer slack, since the
		// first frame may not wait.
		assertTrue(System.nanoTime() - start >= 9 * (1000000000L / 60) - 2000000L);
	}
}
