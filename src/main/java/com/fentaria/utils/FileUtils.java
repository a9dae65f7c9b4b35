/*
 * Copies files and folder trees through a filter, checks whether a URL can be opened, and splits
 * path strings into folder, name and extension. All the path helpers share lastSeparator, which
 * takes whichever of '/' and '\' comes last, so paths with mixed separators still work. They only
 * cut substrings and never touch the file system.
 */
package com.fentaria.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File and path name helpers. Paths may use '/' or '\' as separator.
 */
public final class FileUtils {
	/**
	 * Copies src to dest. A folder's content is copied recursively into dest, taking only the files and
	 * folders the filter accepts; existing files are overwritten.
	 */
	public static void copy(File src, File dest, FileFilter filter) throws IOException {
		// The filter is applied to the entries listed at each level. A top level src that is a
		// plain file is copied whatever the filter says.
		if (src.isDirectory()) {
			dest.mkdirs();
			File[] files = src.listFiles(filter);
			// listFiles gives null when the folder cannot be read; throwing keeps a failed listing
			// from passing as an empty folder.
			if (files == null)
				throw new IOException("Cannot list " + src);
			for (File file : files)
				copy(file, new File(dest, file.getName()), filter);
		} else {
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** True if the URL can be opened for reading. */
	public static boolean checkURLPath(String url) {
		try {
			// A malformed URL throws MalformedURLException, which is an IOException, so it also
			// gives false. The stream is opened and closed without reading anything.
			InputStream is = new URL(url).openStream();
			is.close();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Gives -1 when the path has no separator, which the helpers below rely on.
	 */
	private static int lastSeparator(String path) {
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
	}

	/** The folder part of path, without the last separator: "a/b/c.tex" gives "a/b", "c.tex" gives "". */
	public static String getDirectoryPath(String path) {
		// The max with 0 turns -1 (no separator) into an empty result; "/c.tex", whose only
		// separator is at index 0, also gives "".
		return path.substring(0, Math.max(lastSeparator(path), 0));
	}

	/** The name after the last separator: "a/b/c.png" gives "c.png". */
	public static String getShortFilename(String path) {
		return path.substring(lastSeparator(path) + 1);
	}

	/** The extension without its dot, or "" if the name has none: "a/b.spr" gives "spr". */
	public static String getFileExtension(String path) {
		int dot = path.lastIndexOf('.');
		// The dot must come after the last separator, so "a.b/c" gives "" rather than "b/c".
		return dot > lastSeparator(path) ? path.substring(dot + 1) : "";
	}

	/** path without the extension of its file name: "a/b.png" gives "a/b". */
	public static String getPathWithoutExtension(String path) {
		int dot = path.lastIndexOf('.');
		return dot > lastSeparator(path) ? path.substring(0, dot) : path;
	}

	/** The file name without folders or extension: "a/b.png" gives "b". */
	public static String getFileNameWithoutExtension(String path) {
		return getShortFilename(getPathWithoutExtension(path));
	}
}
