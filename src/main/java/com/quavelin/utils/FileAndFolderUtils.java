/*
 * Lists the folders directly inside a given directory, without recursing, and rejects any argument
 * that is not a directory.
 */
package com.quavelin.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAndFolderUtils
{
	public static List<File> getSubDirectories(File folder)
	{
		// A path that does not exist also fails this check and throws.
		if (!folder.isDirectory())
			throw new IllegalArgumentException("the given file was no directory ");

		List<File> dirs = new ArrayList<File>();
		String[] names = folder.list();
		for (String name : names)
		{
			File sub = new File(folder, name);
			// Plain files are skipped; the order follows File.list, which guarantees none.
			if (sub.isDirectory())
			{
				dirs.add(sub);
			}
		}
		return dirs;
	}
}
