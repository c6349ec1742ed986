/*
 * Holds an imported scene asset as networked data: where its file lives, its type, its import
 * options as a JSON string, and the raw bytes of its main file plus any dependent files, read from
 * disk at construction or by setDependentFiles. The importing constructor parses the options
 * through getImportOptionsInstance, which caches the parsed object in a transient field so it is
 * rebuilt from the string after serialization. Selection flags and the original bounding box are
 * stored with change events so listeners see updates. createCopy builds a new asset under a fresh
 * key and id that duplicates the source's location, options, transformation and file bytes.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.valueobjects.BoundingBoxInformation;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.hyve3d.files.ImportOptions;
import com.quavelin.utils.network.NetworkUtil;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.network.serializing.Serializable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class Asset extends Node implements CopyAble
{
	private static final long serialVersionUID = 4226958956194286591L;
	public enum Type 
	{
		OgreZip, OBJ, OBJ_ZIPPED, Sky, PointCloud, FBX
	}
	
	protected UUID id;
	protected Type type;
	protected String path;
	protected String file;
	protected String importoptions;
	protected byte[] fileContent;
	protected byte[][] multipleFileContent;
	protected String[] multiplefile;
	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) +
				" [id=" + id + " file=" + file + "]";
	}
	
	protected UUID originHyveID = NetworkUtil.NULL_UUID;
	
	private boolean isSelected = false;
	private BoundingBoxInformation originalBoundingBox;
	private boolean isSelectable = false;

	/**
	 * Transient, so it is not serialized; it is null after deserialization until
	 * getImportOptionsInstance parses importoptions again.
	 */
	protected transient ImportOptions importOptionsInstance;
	
	public Asset(DataModelKey key)
	{
		super(key);
	}
	
	public Asset()
	{
		super(DataModelKey.createWithKeyParts("Asset"));
	}
	
	public Asset(UUID assetId,  UUID originhyveId, Type type, String path, String file, 
			String importOptions)
	{
		super(DataModelKey.createWithKeyParts("Asset", assetId.toString()));
		
		this.originHyveID = originhyveId;
		this.id = assetId;
		this.type = type;
		this.path = path;
		this.file = file;
		// A null options string is stored as an empty string, so getImportOptions does not return
		// null for assets built here.
		this.importoptions = importOptions == null ? "" : importOptions;

		// Parses the options here, which also seeds the cached instance before anything else reads
		// it.
		setIsSelectable(getImportOptionsInstance().getIsSelectable());
		
		// New assets start at the origin with an identity rotation.
		setTransformation(new Transformation(new Vector3f(0,0,0), new Quaternion()));
		
		// Reads the whole file into memory; if it is missing or unreadable the stack trace is
		// printed, fileContent stays null and construction still completes.
		try {
			File f = new File(path, file);
			InputStream is = new FileInputStream(f);
			try {
				fileContent = IOUtils.toByteArray(is);
			} finally {
				// Closing in finally releases the stream even when reading throws.
				is.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copy constructor: the key is built from the new id, and transformation, bounding box and
	 * import options are copied through their own copy methods, so the original must have all of
	 * them and fileContent set, since each is dereferenced.
	 */
	private Asset(UUID idForCopy, Asset original) {
		super(DataModelKey.createWithKeyParts("Asset", idForCopy.toString()));
		
		this.id = idForCopy;
		this.type = Type.valueOf(original.type.toString());
		this.transformation = original.transformation.copy();
		this.path = original.path;
		this.file = original.file;
		this.importoptions = original.importoptions;
		this.fileContent = original.fileContent.clone();
		this.originHyveID = original.originHyveID;
		this.originalBoundingBox = original.originalBoundingBox.copy();
		this.isSelectable = original.isSelectable;
		this.importOptionsInstance = original.importOptionsInstance.getCopy();
		if (original.multiplefile != null) {
			this.multiplefile = original.multiplefile.clone();
		}
		if(original.multipleFileContent != null){
			// Cloning a two-dimensional array copies only the outer array, so the per-file byte
			// arrays are shared with the original.
			this.multipleFileContent = original.multipleFileContent.clone();
		}
	}
	
	@Override
	public UUID getId()
	{
		return id;
	}
    
	public String getFile() {
		return file;
	}

	
	public String getPath()
	{
		return path;
	}

	public String getImportOptions() {
		return importoptions;
	}
	
	public void setImportOptions(String importoptions){
		this.importoptions = importoptions;
	}
	
	public UUID getOriginHyveID()
	{
		return this.originHyveID;
	}
	
	public void setOriginHyveID(UUID hyveID)
	{
		this.originHyveID = hyveID;
	}
	
	public void setPath(String p)
	{
		path = p;
	}
	
	public void setFile(String f)
	{
		file = f;
	}
	
	public byte[] getFileContent()
	{
		return fileContent;
	}
	
	public Type getType()
	{
		return type;
	}

	@Override
	public HyveData createCopy()
	{
		// Each call yields a copy with a new random id and therefore a new key.
		UUID id = UUID.randomUUID();
		return createCopy(id);
	}
	
	/**
	 * If an Asset is selected in the scene.
	 */
	public void setSelected(boolean b)
	{
		boolean old = isSelected;
		// Fires the "selected" event only when the value actually changes.
		if (old != b) {
			isSelected = b;
			fireChange("selected", old, isSelected);
		}
	}
	
	public boolean getSelected()
	{
		return isSelected;
	}
	
	@Override
	public HyveData createCopy(UUID idForCopy) {
		Asset copy = new Asset(idForCopy, this);
		return copy;
	}
	
	public void setOriginalBoundingBoxInformation(BoundingBoxInformation bbox){
		BoundingBoxInformation old = this.originalBoundingBox;
		this.originalBoundingBox = bbox;
		fireChange("originalAABBInformation", old, this.originalBoundingBox);
	}
	
	public BoundingBoxInformation getOriginalBoundingBoxInformation(){
		return this.originalBoundingBox;
	}

	/**
	 * If an Asset can be selected in the scene.
	 */
	public void setIsSelectable(boolean isSelectable) {
		boolean old = this.isSelectable;
		this.isSelectable = isSelectable;
		// Unlike setSelected, this fires the event even when the value is unchanged.
		fireChange("isSelectable", old, this.isSelectable);
	}
	
	public boolean getIsSelectable()
	{
		return isSelectable;
	}
	
	public ImportOptions getImportOptionsInstance() {
		// if importOptions is already initialized, use that object
		// as it may contain data that is not serialized, thus would
		// be lost for successive calls
		ImportOptions importOptions;
		// Parses lazily on first use; a JSON error prints the trace and falls back to default
		// options, and either result is cached so later calls return the same object.
		if (importOptionsInstance == null) {
			try {
				JSONObject o = new JSONObject(getImportOptions());
				importOptions = ImportOptions.fromJson(o);
			} catch (JSONException e) {
				e.printStackTrace();
				importOptions = ImportOptions.createDefaultOptions();
			}
			importOptionsInstance = importOptions;
		}
		return importOptionsInstance;
	}
	
	public void setDependentFiles(List<String> dfl){
		// Replaces both arrays, sized to the list; an empty list gives zero-length arrays, so
		// isMultipleFileAsset then returns false.
		int l = dfl.size();
		multiplefile = new String[l];
		this.multipleFileContent = new byte[l][];
		File f;
		String df;
		for (int i = 0; i<l;i++){
			df = dfl.get(i);
			// Each dependent file name is resolved against the asset's current path.
			f = new File(getPath(), df);
			multiplefile[i] = df;
			
			InputStream is;
			try {
				is = new FileInputStream(f);
				try {
					multipleFileContent[i]= IOUtils.toByteArray(is);
				} finally {
					is.close();
				}
			} catch (FileNotFoundException e) {
				// A failed read leaves that content slot null while its name is still recorded.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
}

	public boolean isMultipleFileAsset() {
		if(multiplefile == null){
		return false;
		}
	return this.multiplefile.length >0;
	}

	public String[] getMultipleFileList() {
		return multiplefile;
	}

	public byte[] getMultipleFileContent(int i) {
		// The index must lie within the list last passed to setDependentFiles, and the slot may be
		// null if that file could not be read.
		return multipleFileContent[i];
	}
	
}
