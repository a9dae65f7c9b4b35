/*
 * Exercises FileUtils on real files in a JUnit temporary folder and on plain path strings. It
 * covers a filtered recursive copy, the helpers that split a path into folder, name and extension,
 * and a check that a file URL points at an existing file.
 */
package com.fentaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards, so no test sees
	 * another's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes text as UTF-8 under dir and returns the file, creating any missing parent folders
	 * first, so a path with several levels such as com/a/Keep.java works.
	 */
	private File write(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void copyKeepsOnlyWhatTheFilterAccepts() throws Exception {
		// dest is never created here, so reading Keep.java from it shows that copy makes the
		// target folders itself.
		File src = tmp.newFolder("src"), dest = new File(tmp.getRoot(), "port");
		write(src, "com/a/Keep.java", "keep");
		write(src, "com/a/Cosmic.java", "no");
		write(src, "com/input/Key.java", "no");
		FileUtils.copy(src, dest, new FileFilter() {
			public boolean accept(File file) {
				// The filter is asked about folders as well as files: rejecting the name input
				// must drop the whole com/input tree, while rejecting Cosmic.java drops only that
				// file.
				return !file.getName().equals("input") && !file.getName().equals("Cosmic.java");
			}
		});
		assertEquals("keep", new String(Files.readAllBytes(new File(dest, "com/a/Keep.java").toPath()), "UTF-8"));
		assertFalse(new File(dest, "com/a/Cosmic.java").exists());
		assertFalse(new File(dest, "com/input").exists());
	}

	@Test
	public void pathNameParts() throws Exception {
		assertEquals("textures", FileUtils.getDirectoryPath("textures/boneDebug.tex"));
		// A bare file name has no folder part and must give the empty string rather than null.
		assertEquals("", FileUtils.getDirectoryPath("boneDebug.tex"));
		assertEquals("textures/boneDebug", FileUtils.getPathWithoutExtension("textures/boneDebug.png"));
		// Backslash separators must split the path too, and both the folders and the .dae
		// extension are dropped.
		assertEquals("walk", FileUtils.getFileNameWithoutExtension("C:\\anims\\walk.dae"));
		assertEquals("ship.png", FileUtils.getShortFilename("assets/sprites/ship.png"));
		// Only a dot in the last name counts, so the dot in the folder a.b is ignored and a.b/ship
		// has no extension.
		assertEquals("spr", FileUtils.getFileExtension("a.b/ship.spr"));
		assertEquals("", FileUtils.getFileExtension("a.b/ship"));
		// checkURLPath takes a file: URI string and reports whether the file exists; a file that
		// was written gives true and a path that was never written gives false.
		assertTrue(FileUtils.checkURLPath(write(tmp.getRoot(), "x.png", "x").toURI().toString()));
		assertFalse(FileUtils.checkURLPath(new File(tmp.getRoot(), "missing.png").toURI().toString()));
	}
}
