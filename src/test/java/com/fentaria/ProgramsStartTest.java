/*
 * Launches each program as a child JVM, using the running JVM's java binary and library path with
 * target/classes and target/lib jars on the class path. Its merged stdout and stderr go to a
 * temporary log. run fills the shared fields output, running and exitCode, which every check
 * reads, so each check must follow the run it is about. Window programs pass when they are still
 * alive at the deadline, printed GL_RENDERER and logged no stack trace. Generators and tools pass
 * on exit code, printed text, or files written under a fresh temporary directory.
 */
package com.fentaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts each program from its own main in a JVM of its own, as the README runs it, and checks
 * what it reaches: windows draw (their renderer reports its GL context) and keep running with no
 * exception; tools write or print their result.
 */
public class ProgramsStartTest {

	/**
	 * The working directory the tests start in; the class path and the example sources are located
	 * from it.
	 */
	private static final String ROOT = new File("").getAbsolutePath();

	private String output;
	private boolean running;
	private int exitCode;

	/** Runs a main class or source file in dir for at most seconds, then stops it. */
	private void run(File dir, int seconds, String... mainAndArgs) throws Exception {
		// Same java binary and native library path as this JVM, so GL natives resolve the same
		// way.
		List<String> cmd = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", ROOT + "/target/classes" + File.pathSeparator + ROOT + "/target/lib/*"));
		cmd.addAll(Arrays.asList(mainAndArgs));
		File log = File.createTempFile("program", ".log");
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		// waitFor returns false at the timeout, so running is true only when the process outlived
		// the deadline.
		running = !p.waitFor(seconds, TimeUnit.SECONDS);
		if (running) {
			// Waiting after destroyForcibly makes sure the process has ended, since exitValue
			// throws IllegalThreadStateException while it still runs.
			p.destroyForcibly().waitFor();
		}
		// For a killed process this is whatever the platform reports for the kill, so only tests
		// that let the program end read it.
		exitCode = p.exitValue();
		// Read after the process has ended so the log is complete; the platform charset decodes
		// it.
		output = new String(Files.readAllBytes(log.toPath()));
		log.delete();
	}

	/** An exception thrown or logged with its stack trace; a missing side-car file is only reported. */
	private boolean failed() {
		// Matches an uncaught exception banner or a stack frame line (newline, tab, "at "). An
		// error message printed without a trace does not count.
		return output.contains("Exception in thread") || output.contains("\n\tat ");
	}

	private void assertWindowRuns(String... mainAndArgs) throws Exception {
		// Skipped, not failed, when there is no X display to open windows on.
		assumeTrue("needs a display", System.getenv("DISPLAY") != null);
		run(new File(ROOT), 12, mainAndArgs);
		assertTrue(mainAndArgs[0] + " stopped:\n" + output, running);
		assertTrue(mainAndArgs[0] + " drew nothing:\n" + output, output.contains("GL_RENDERER"));
		assertFalse(mainAndArgs[0] + " failed:\n" + output, failed());
	}

	@Test
	public void applicationsDraw() throws Exception {
		assertWindowRuns("com.fentaria.CosmicEngine");
		assertWindowRuns("com.fentaria.app.BugDemo");
		assertWindowRuns("com.fentaria.app.CosmicEditor", "-d", "true");
		assertWindowRuns("com.fentaria.app.EnvironmentDemo");
		assertWindowRuns("com.fentaria.app.LineEnvironmentEditor");
		assertWindowRuns("com.fentaria.app.PhysicsLab", "-d", "false");
		assertWindowRuns("com.fentaria.app.SkinningTest");
	}

	@Test
	public void appletAndLWJGLDisplayDraw() throws Exception {
		// The java launcher runs a single source file directly; the argument names the program
		// that file starts.
		assertWindowRuns(ROOT + "/examples/AppletViewer.java", "com.fentaria.app.BugDemo");
		assertWindowRuns(ROOT + "/examples/RunLWJGL.java", "com.fentaria.app.EnvironmentDemo");
	}

	@Test
	public void toolWindowsOpen() throws Exception {
		assumeTrue("needs a display", System.getenv("DISPLAY") != null);
		for (String tool : new String[] {"com.fentaria.tools.editor.EditorToolBar",
				"com.fentaria.tools.editor.Palette", "com.fentaria.tools.sprite2d.SpriteTool"}) {
			// Six seconds only: these windows are judged alive and free of exceptions, not
			// drawing.
			run(new File(ROOT), 6, tool);
			assertTrue(tool + " stopped:\n" + output, running);
			assertFalse(tool + " failed:\n" + output, failed());
		}
	}

	@Test
	public void generatorsFinish() throws Exception {
		// A fresh temporary directory is the working directory, so generated files do not land in
		// the project.
		File dir = Files.createTempDirectory("gen").toFile();
		for (String tool : new String[] {"com.fentaria.cosmic.terrain.TerrainFactory",
				"com.fentaria.geometry.ShapeFactory"}) {
			run(dir, 60, tool);
			assertEquals(tool + ":\n" + output, 0, exitCode);
			assertFalse(tool + ":\n" + output, failed());
		}
		run(dir, 60, "com.fentaria.physics.ParticleBody");
		// Compares the exact float text, so any change to these values or to their formatting
		// fails here.
		assertTrue(output.contains("anim sin values: [1.0099999, 1.5728674, 1.935616, 1.5728674, 1.0099999]"));
	}

	@Test
	public void capsulesSaveThenLoad() throws Exception {
		File dir = Files.createTempDirectory("capsules").toFile();
		// Both tools run twice in the same directory, so the second run starts from what the first
		// one saved.
		for (int i = 0; i < 2; i++) {
			run(dir, 60, "com.fentaria.tools.Vector3fCapsule");
			run(dir, 60, "com.fentaria.tools.KeyValueCapsule");
		}
		String vectors = new String(Files.readAllBytes(new File(dir, "assets/assets/Vector3fCapsules/test.v3c").toPath()));
		assertTrue(vectors, vectors.contains("0=1.0,2.0,3.0") && vectors.contains("1=1.0,2.0,3.0"));
		String keys = new String(Files.readAllBytes(new File(dir, "assets/assets/KeyValueCapsules/test.kvc").toPath()));
		assertTrue(keys, keys.contains("test2=true"));
	}

	@Test
	public void sideCarsAndPortCopyAreWritten() throws Exception {
		File dir = Files.createTempDirectory("files").toFile();
		// On systems where a drive letter path is not absolute, new File(dir, ...) nests it under
		// dir. The input image therefore sits inside the temporary working directory.
		File images = new File(dir, "D:/Development/CosmicDev/CosmicDesktop/assets/pics");
		images.mkdirs();
		// A 4x4 RGB image, left at its default black pixels.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"png", new File(images, "red.png"));
		run(dir, 60, "com.fentaria.tools.TextureSideCarGenerator");
		assertTrue(output, new File(dir, "assets/pics/red.tex").isFile());

		File src = new File(dir, "C:/Development/CosmicDev/CosmicDesktop/src/com");
		new File(src, "scene").mkdirs();
		new File(src, "input").mkdirs();
		// Three sources: one under scene, one under input, one at the top. The checks below expect
		// only the scene file in the copy.
		Files.write(new File(src, "scene/A.java").toPath(), "class A {}".getBytes());
		Files.write(new File(src, "input/B.java").toPath(), "class B {}".getBytes());
		Files.write(new File(src, "Cosmic.java").toPath(), "class Cosmic {}".getBytes());
		run(dir, 60, "com.fentaria.tools.AndroidPortUtil");
		File port = new File(dir, "C:/Development/CosmicDev/CosmicAndroid/com");
		assertTrue(output, new File(port, "scene/A.java").isFile());
		assertFalse(new File(port, "input").exists());
		assertFalse(new File(port, "Cosmic.java").exists());
	}

	@Test
	public void colladaLoaderLoadsGivenFile() throws Exception {
		File dir = Files.createTempDirectory("collada").toFile();
		// A minimal document: one visual scene holding one empty node, instanced from scene.
		String dae = "<?xml version=\"1.0\"?><COLLADA><library_visual_scenes><visual_scene id=\"s\">"
				+ "<node id=\"n\" name=\"n\"/></visual_scene></library_visual_scenes>"
				+ "<scene><instance_visual_scene url=\"#s\"/></scene></COLLADA>";
		Files.write(new File(dir, "m.dae").toPath(), dae.getBytes());
		// m.dae is resolved against dir, the working directory.
		run(dir, 60, "com.fentaria.loaders.COLLADALoader1_0", "m.dae");
		assertEquals(output, 0, exitCode);
		assertTrue(output, output.contains("seconds to load"));
	}
}
