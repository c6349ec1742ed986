/*
 * Static file helpers: one gives a file's path relative to another file's folder, and one copies a
 * file.
 */
package com.quavelin.hyve3d.files;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;

public class HyveFileUtilities {
	/**
	 * /d/a.hyve with /d/assets/x.obj gives "assets/x.obj"; a file outside /d/ comes back as its
	 * absolute path.
	 */
	static public String getRelativePathAndFileString(File file, File baseFile) throws IOException {
		URI base = baseFile.getParentFile().toURI();
		URI absolute = file.toURI();
		URI relative = base.relativize(absolute);
		return relative.getPath();
	}

	static public void copyFile(File sourceFile, File destFile) throws IOException {
		FileUtils.copyFile(sourceFile, destFile);
	}

}
