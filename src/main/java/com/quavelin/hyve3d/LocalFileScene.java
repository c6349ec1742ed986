package com.quavelin.hyve3d;

import com.jme3.network.serializing.Serializable;

/**
 * Class which defines all the information needed to load a local file to the
 * Hyve3D application.
 * 
 */
@Serializable
public class LocalFileScene extends HisSceneStorage {

	public String filename;
	public String directory;

	@Override
	public String toString() {
		return String
				.format("LocalFileScene [filename=%s, directory=%s, useDefaultLocation=%s]",
						filename, directory, useDefaultLocation);
	}

	public boolean useDefaultLocation = false;

	public enum FileType {
		DXF, OBJ, HYVE, STL
	}

	/**
	 * Tries to determine the file type from the file name extension
	 * 
	 * @return The file type or null if the type could not be determined
	 */
	public FileType getTypeFromExtension() {
		// Matching is case-sensitive and checked in this order, and ".xml" counts as HYVE. A name
		// with none of these suffixes returns null, and a null filename throws.
		if (filename.endsWith(".dxf"))
			return FileType.DXF;
		if (filename.endsWith(".hyve"))
			return FileType.HYVE;
		if (filename.endsWith(".xml"))
			return FileType.HYVE;
		if (filename.endsWith(".obj"))
			return FileType.OBJ;
		if (filename.endsWith(".stl"))
			return FileType.STL;
		return null;
	}

}
