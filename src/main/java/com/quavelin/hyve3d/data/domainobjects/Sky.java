/*
 * Asset that describes a skybox whose source type is DDS. The full constructor fills the inherited
 * asset fields, takes selectability from the import options and loads the named file's bytes into
 * memory as file content.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * Represents a Skybox
 */
public class Sky extends Asset implements Serializable {

	private static final long serialVersionUID = 5314642043223010807L;

	public static enum SourceType {
		DDS
	}

	public Sky() {
		super(DataModelKey.createWithKeyParts("Sky"));
	}

	public Sky(UUID testskyid, SourceType sourceType, UUID originhyveId, Asset.Type type, String path, String file, String importOptions) {
		super(DataModelKey.createWithKeyParts("Sky"));
		this.sourceType = sourceType;
		this.type = Type.Sky;
		this.originHyveID = originhyveId;
		this.id = testskyid;
		this.path = path;
		this.file = file;
		// Null import options become an empty string; this assignment has to come before
		// getImportOptionsInstance is called on the next line.
		this.importoptions = importOptions == null ? "" : importOptions;
		this.setIsSelectable(this.getImportOptionsInstance().getIsSelectable());
		this.setTransformation(new Transformation(new Vector3f(0, 0, 0), new Quaternion()));
		try {
			// The file is resolved as the file name inside the given path, and try-with-resources
			// closes the stream even when reading fails.
			File f = new File(path, file);
			try (InputStream is = new FileInputStream(f)) {
				this.fileContent = IOUtils.toByteArray(is);
			}

		} catch (FileNotFoundException e) {
			// Read failures are only printed, so the object is still constructed but fileContent
			// does not get the file's bytes.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private SourceType sourceType;

	public SourceType getSourceType() {
		return this.sourceType;
	}

}
