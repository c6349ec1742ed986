/*
 * Kinds of file the program distinguishes, including an UNKNOWN fallback.
 */
package com.quavelin.hyve3d.hyve;

public enum FileTypes{
	OBJ,
	OBJ_ZIPPED,
	HYVE,
	OGRE_ZIPPED,
	DDS_SKY,
	UNKNOWN,
	PLY_POINTCLOUD,
	FBX;
}
