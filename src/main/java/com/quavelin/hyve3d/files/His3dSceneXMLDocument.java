/*
 * Converts between an in-memory sketch and an XML document whose root holds a Scene element, whose
 * Canvas3D elements contain Stroke3D elements (Ink and Points children carrying JSON text) and
 * Asset elements (an AssetData child carrying JSON). saveSessionContentsIntoDocument rebuilds the
 * tree from a Session, and save then writes it. When assets have dependent files, save first
 * copies and relinks those files, writes the XML, then turns the file into a bundle folder.
 * loadDocumentIntoSession walks the same tree and adds valid strokes and assets to a Session. The
 * deprecated pair does the same against a HisScene. Bundling relies on dependentAssets and
 * assetFolders, which are filled only by building from a Session, so that call must come before
 * save.
 */
package com.quavelin.hyve3d.files;

import com.quavelin.hyve3d.core.His3DCanvas;
import com.quavelin.hyve3d.core.Stroke3D;
import com.quavelin.hyve3d.core.Stroke3DPoint;
import com.quavelin.hyve3d.core.StrokeId;
import com.quavelin.hyve3d.core.StrokeInk;
import com.quavelin.hyve3d.core.StylusPressure;
import com.quavelin.hyve3d.data.Session;
import com.quavelin.hyve3d.data.domainobjects.Asset;
import com.quavelin.hyve3d.data.domainobjects.Stroke;
import com.quavelin.hyve3d.data.synch.exceptions.ConcurrentAddException;
import com.quavelin.hyve3d.network.interconnection.HisScene;
import com.quavelin.hyve3d.network.messages.StrokeInkMessage;
import com.quavelin.xmltools.AbstractXMLFile;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class His3dSceneXMLDocument extends AbstractXMLFile
{
	/**
	 * Element and attribute names of the stored format; the writers and readers below match
	 * elements by these exact strings, so renaming one makes files written before the change
	 * unreadable by the loaders.
	 */
	private final static String TAGNAME_ROOTNODE = "His3dScene";
	private final static String TAGNAME_SCENE = "Scene";
	private final static String TAGNAME_DEPENDENT_FILES = "DependendFiles";
	private final static String TAGNAME_FILE = "File";
	private final static String TAGNAME_CANVAS3D = "Canvas3D";
	private final static String TAGNAME_STROKE3D = "Stroke3D";
	private final static String TAGNAME_ASSET = "Asset";
	private final static String TAGNAME_ASSET_DATA = "AssetData";
	private final static String TAGNAME_INK = "Ink";
	private final static String TAGNAME_POINTS = "Points";
	private final static String ATTRIBUTENAME_CREATION_TIME = "creationTimeMS";
	private final static String ATTRIBUTENAME_SELECTABLE = "selectable";
	private final static String ATTRIBUTENAME_UID = "uid";
	private final static String ATTRIBUTENAME_ASSET_TYPE = "assetType";

	/**
	 * Maps each asset's data that has dependent files to the AssetData element holding its JSON,
	 * so that save can rewrite that element's text once the files are copied and relinked. It is
	 * replaced in addSessionContents, and save bundles only when it is non-empty.
	 */
	private Map<AssetData, Element> dependentAssets = new HashMap<AssetData, Element>();
	/**
	 * Folder names returned by copyDependendFilesAndReLink, created next to the scene file;
	 * createBundle moves each of them into the bundle's Contents folder. As a set, a folder shared
	 * by several assets is moved only once.
	 */
	private Set<String> assetFolders = new HashSet<String>();
	
	/**
	 * Loads or creates the document at the given file, with the root element tag name passed to
	 * the base class.
	 */
	public His3dSceneXMLDocument(File file) throws ParserConfigurationException, SAXException, IOException
	{
		super(file, TAGNAME_ROOTNODE);
	}
	public His3dSceneXMLDocument() throws ParserConfigurationException, SAXException, IOException
	{
		super(new File(""), TAGNAME_ROOTNODE);
	}

	/**
	 * Parses the document from bytes held in memory rather than from a file path.
	 */
	public His3dSceneXMLDocument(byte[] xmlBytes) throws ParserConfigurationException, SAXException, IOException
	{
		super(xmlBytes, TAGNAME_ROOTNODE);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void saveSceneIntoDocument(HisScene scene)
	{
		// The tree is emptied first because addScene only appends, so a second call would
		// otherwise leave two Scene elements under the root.
		removeAllNodesUnderParentNode();
		addScene(scene);
	}
	
	/**
	 * Replaces the whole document with the session's assets and strokes; call it before save so
	 * that dependentAssets describes the current session.
	 */
	public void saveSessionContentsIntoDocument(Session session)
	{
		// Clearing first keeps repeated saves from stacking Scene elements, since
		// addSessionContents appends under the root.
		removeAllNodesUnderParentNode();
		addSessionContents(session);
	}
	
	/**
	 * Order matters here: dependent files are copied and their AssetData text relinked, the XML is
	 * then written so it contains the relinked paths, and only then is the written file wrapped
	 * into a bundle. Any exception from writing or bundling reaches the caller.
	 */
	@Override
	public void save() throws TransformerException, IOException
	{
		// Copying runs before writing because it rewrites the JSON text of the AssetData elements,
		// and those edits must be in the XML that is written next.
		if (!this.dependentAssets.isEmpty())
		{
			copyAndLinkDependentAssetFiles();
		}
		// Without changes the XML is not rewritten unless dependent assets exist, because
		// bundling needs a freshly written scene file to move.
		if (this.hasChanges || !this.dependentAssets.isEmpty())
		{
			// A bundle folder left by an earlier save under this name is moved aside only now, after
			// its asset files (which an opened bundle's assets still point at) were copied out, and
			// removed once the new file is written.
			File previous = new File(this.getFile().getAbsolutePath() + "-" + UUID.randomUUID().toString());
			// The rename fails, for example, when nothing exists at the path yet; in that case
			// there is no backup to restore later.
			if (!this.getFile().renameTo(previous))
			{
				// If renaming is not possible, whatever remains at the path (file or folder) is
				// deleted so the new file can be written there.
				FileUtils.deleteQuietly(this.getFile());
			}
			try
			{
				// Writes regardless of the hasChanges flag, since the surrounding condition has
				// already decided a write is needed.
				saveNoMatterIfUnchanged();
			}
			catch (TransformerException | IOException e)
			{
				// On failure the partial output is removed, the moved-aside copy (if the rename
				// succeeded) is put back, and the original exception is rethrown.
				FileUtils.deleteQuietly(this.getFile());
				previous.renameTo(this.getFile());
				throw e;
			}
			// Reached only after a successful write; deletes the moved-aside file or folder,
			// including its contents.
			FileUtils.deleteQuietly(previous);
		}
		// Bundling runs after the write because it moves the freshly written XML file into the
		// bundle.
		if (!this.dependentAssets.isEmpty())
		{
			createBundle();
		}
	}
	
	/**
	 * Turns the XML file at getFile() into a folder with the same name. For a file named scene.xml
	 * in folder D, the result is D/scene.xml/Contents/scene.xml plus each asset folder moved from
	 * D into D/scene.xml/Contents, along with PkgInfo and Info.plist. Because the file and the
	 * folder share one path, the XML has to be moved out of the way first.
	 */
	private void createBundle() throws IOException
	{
		String theFileName = this.getFile().getName();
		File targetFolder = this.getFile().getParentFile();

		File contentsFolder = new File(this.getFile().getAbsolutePath(), "Contents");
		// A random name in the same parent folder avoids clashing with any existing file while the
		// XML waits outside its final path.
		String tmpFileName = UUID.randomUUID().toString();
		File tempFile = new File(targetFolder.getAbsolutePath(), tmpFileName);
		FileUtils.copyFile(this.getFile(), tempFile);

		// The original file must be gone before forceMkdir, since a folder cannot be created at a
		// path still occupied by a file.
		FileUtils.deleteQuietly(this.getFile());

		File finalFile = new File(contentsFolder, theFileName);

		// forceMkdir also creates the outer folder named like the scene file, because Contents
		// sits inside it.
		FileUtils.forceMkdir(contentsFolder);
		FileUtils.copyFile(tempFile, finalFile);
		FileUtils.deleteQuietly(tempFile);
		
		// Each folder was created beside the scene file by copyAndLinkDependentAssetFiles;
		// moveDirectory fails with an IOException if the source is missing or the destination
		// already exists, which aborts bundling partway.
		for (String af : this.assetFolders)
		{
			File src = new File(targetFolder.getAbsolutePath(), af);
			FileUtils.moveDirectory(src, new File(contentsFolder, af));
		}
		
		// Marker files of the bundle layout, written as UTF-8 next to the scene XML inside
		// Contents.
		FileUtils.write(new File(contentsFolder, "PkgInfo"), "BNDL????", "UTF8");
		FileUtils.write(new File(contentsFolder, "Info.plist"), this.getPlistXMLText(), "UTF8");
	}
	
	/**
	 * Returns fixed property-list text for the bundle's Info.plist; nothing in it depends on the
	 * document or its contents.
	 */
	private String getPlistXMLText() throws FileNotFoundException, IOException
	{
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n" + 
		"<plist version=\"1.0\">\n" + 
		"<dict>\n" + 
		"    <key>CFBundleDevelopmentRegion</key>\n" + 
		"    <string>English</string>\n" + 
		"    <key>CFBundleGetInfoString</key>\n" + 
		"    <string>1.0, Copyright © 2024 Example Studio</string>\n" + 
		"    <key>CFBundleIdentifier</key>\n" + 
		"    <string>com.hyve3d.sketches</string>\n" + 
		"    <key>CFBundleInfoDictionaryVersion</key>\n" + 
		"    <string>6.0</string>\n" + 
		"    <key>CFBundleName</key>\n" + 
		"    <string>Hyve3D File</string>\n" + 
		"    <key>CFBundlePackageType</key>\n" + 
		"    <string>BNDL</string>\n" + 
		"    <key>CFBundleShortVersionString</key>\n" + 
		"    <string>1.0</string>\n" + 
		"    <key>CFBundleSignature</key>\n" + 
		"    <string>????</string>\n" + 
		"    <key>CFBundleDisplayName</key>\n" + 
		"    <string>Hyve3D File</string>\n" + 
		"    <key>NSHumanReadableCopyright</key>\n" + 
		"    <string>Copyright © 2024 Example Studio</string>\n" + 
		"    <key>CFBundleVersion</key>\n" + 
		"    <string>1.0</string>\n" + 
		"</dict>\n" + 
		"</plist>";
		return plist;
	}
	
	/**
	 * For each asset whose data has dependent files, copies those files into the scene file's
	 * parent folder, records the folder name returned for bundling, and replaces the AssetData
	 * element's text with the asset's JSON after relinking.
	 */
	private void copyAndLinkDependentAssetFiles()
	{
		File hyveFile = this.getFile();

		// Reset on each save so that only the folders produced by this save are moved into the
		// bundle.
		this.assetFolders = new HashSet<String>();
		
		for (Map.Entry<AssetData, Element> entry : this.dependentAssets.entrySet())
		{
			AssetData ad = entry.getKey();
			try
			{
				// IOException and JSONException are only printed; the loop goes on and the element
				// below is still rewritten from the asset data's current state.
				this.assetFolders.add(ad.copyDependendFilesAndReLink(hyveFile.getParentFile()));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			Element xmlDataNode = entry.getValue();
			// The element comes from dependentAssets, so this edits the live XML tree that save
			// writes next.
			xmlDataNode.setTextContent(ad.toAssetJsonString());
		}
	}
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public void loadDocumentIntoScene(HisScene scene)
	{
		// Rebuilds a HisScene from the document: every Canvas3D element under a Scene element
		// becomes a new canvas, and every Stroke3D element that has a readable uid, an Ink element
		// and at least one point becomes a stroke on it. Other elements, such as Asset, are
		// skipped.
		Node rootNode = getRootNode();
		if (null != rootNode)
		{
			NodeList rootNodeChildren = rootNode.getChildNodes();
			for (int loopIndexLevel1 = 0; loopIndexLevel1 < rootNodeChildren.getLength();
					loopIndexLevel1++)
			{
				Node child = rootNodeChildren.item(loopIndexLevel1);
				if (null != child)
				{
					short nodetype = child.getNodeType();
					if (nodetype == 1)  // 1 = TYPE_ELEMENT
					{
						String childname = child.getNodeName();
						if (TAGNAME_SCENE.equals(childname))
						{
							Node nodeScene = child;
							NodeList nodeSceneChildren = nodeScene.getChildNodes();
							if (null != nodeSceneChildren)
							{
								for (int loopIndexLevel2=0; loopIndexLevel2<nodeSceneChildren.getLength(); loopIndexLevel2++)
								{
									Node possibleCanvasNode = nodeSceneChildren.item(loopIndexLevel2);
									if (((null != possibleCanvasNode) &&
										(possibleCanvasNode.getNodeType() == 1)) &&
											possibleCanvasNode.getNodeName().equals(TAGNAME_CANVAS3D))
									{
										Node canvas3dXMLNode = possibleCanvasNode;
										// The canvas is created before any stroke is checked, so a
										// Canvas3D element without any valid stroke still produces
										// an empty canvas.
										His3DCanvas c3d = scene.createNewEmpty3dCanvas();
										System.out.println(String.format(
												"--> created canvas in iteration %d / %d",
												loopIndexLevel2,
												nodeSceneChildren.getLength()));
										NamedNodeMap canvasAttribs = canvas3dXMLNode.getAttributes();
										
										Node ct = canvasAttribs.getNamedItem(ATTRIBUTENAME_CREATION_TIME);
										try
										{
											// A non-numeric creation time is printed and the
											// canvas keeps whatever creation time it was created
											// with.
											long creationTimeMillis = Long.valueOf(ct.getNodeValue());
											c3d.setCreationTimeMilliseconds(creationTimeMillis);
										}
										catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
										
										NodeList nodeCanvasChildren = canvas3dXMLNode.getChildNodes();
										for (int loopIndexLevel3 = 0;
												loopIndexLevel3 < nodeCanvasChildren.getLength(); loopIndexLevel3++)
										{
											Node nodeCanvasChild = nodeCanvasChildren.item(loopIndexLevel3);
											if (nodeCanvasChild.getNodeType() == 1)  // TYPE_ELEMENT
											{
												if (nodeCanvasChild.getNodeName().equals(TAGNAME_STROKE3D))
												{
													Node stroke3dXMLNode = nodeCanvasChild;
													System.out.println(String.format(
															"--> created stroke in iteration %d / %d",
															loopIndexLevel3,
															nodeCanvasChildren.getLength()));
													NamedNodeMap strokeAttribs = stroke3dXMLNode.getAttributes();
													Node strokeCreationTime =
															strokeAttribs.getNamedItem(ATTRIBUTENAME_CREATION_TIME);
													Node strokeUid = strokeAttribs.getNamedItem(ATTRIBUTENAME_UID);
													Boolean isSelectable = true; // default
													try
													{
														Node strokeIsSelectable = strokeAttribs.getNamedItem(ATTRIBUTENAME_SELECTABLE);
														isSelectable = strokeIsSelectable == null
																?true // selectable by default when the attribute is missing
																:Boolean.valueOf(strokeIsSelectable.getNodeValue());
													}
													catch (Exception e2)
													{
														e2.printStackTrace();
													}
													try
													{
														Long.valueOf(strokeCreationTime.getNodeValue());
													}
													catch (NumberFormatException e1)
													{
														e1.printStackTrace();
													}

													// Stays null when the uid attribute is missing or
													// not a valid UUID, which makes the check below drop
													// the stroke.
													UUID strokeid = null;
													try
													{
														String uid = strokeUid.getNodeValue();
														strokeid = UUID.fromString(uid);
													}
													catch (Exception e)
													{
														e.printStackTrace();
													}

													// Read Ink Attributes
													ColorRGBA color = null;
													Float thickness = null;
													
													
													// Read Points data
													List<Stroke3DPoint> points = new ArrayList<Stroke3DPoint>();

													NodeList nodeStrokeChildren = stroke3dXMLNode.getChildNodes();
													for (int loopIndexLevel4 = 0;
															loopIndexLevel4 < nodeStrokeChildren.getLength();
															loopIndexLevel4++)
													{
														Node nodeStrokeChild = nodeStrokeChildren.item(loopIndexLevel4);
														if (nodeStrokeChild.getNodeType() == 1)  // type ELEMENT
														{
															if (nodeStrokeChild.getNodeName().equals(TAGNAME_INK))
															{
																// Only color and thickness are taken from the ink
																// JSON in this path; the Stroke3D constructor below
																// receives no style.
																StrokeInkMessage msg = StrokeInkMessage.fromJSONString(nodeStrokeChild.getTextContent());
																color = new ColorRGBA(msg.red, msg.green, msg.blue, msg.alpha);
																thickness = msg.thickness; 
															}
															else if (nodeStrokeChild.getNodeName()
															.equals(TAGNAME_POINTS))
															{
																String jsonPointArrayString
																= nodeStrokeChild.getTextContent();
																// Empty Points text is parsed as an empty array,
																// which leaves the list empty and causes the stroke
																// to be dropped.
																if (jsonPointArrayString.isEmpty())
																{
																	jsonPointArrayString = "[]";
																}
																try
																{
																	JSONArray jsonPoints
																			= new JSONArray(jsonPointArrayString);
																	// Coordinates are stored as JSON strings and
																	// converted with Float.parseFloat. A JSONException
																	// partway through the array ends parsing but keeps
																	// the points already added to the list.
																	for (int p=0; p < jsonPoints.length(); p++)
																	{
																		JSONObject jsonPoint = jsonPoints.getJSONObject(p);
																		float x =
																				Float.parseFloat(jsonPoint.getString("x"));
																		float y =
																				Float.parseFloat(jsonPoint.getString("y"));
																		float z =
																				Float.parseFloat(jsonPoint.getString("z"));

																		Vector3f pnt = new Vector3f(x,y,z);
																		try
																		{
																			float pp = Float.parseFloat(jsonPoint.getString("p"));
																			points.add(Stroke3DPoint.create(pnt, pp));
																		}
																		catch (JSONException jse)
																		{
																			// no or no valid pressure found, use default
																			points.add(Stroke3DPoint.create(pnt, StylusPressure.NoPressure));
																		}
																	}
																}
																catch (DOMException e)
																{
																	e.printStackTrace();
																}
																catch (JSONException e)
																{
																	e.printStackTrace();
																}
															}
														}
													}
													// A stroke is built only when all four pieces were
													// read; any missing piece drops it silently apart
													// from printed stack traces.
													if (!points.isEmpty() && color!= null && thickness != null && strokeid != null)
													{
														Stroke3D s3d = new Stroke3D(thickness, color);
														s3d.setStrokeId(new StrokeId(strokeid));
														s3d.setIsSelectable(isSelectable);

														for (int ppi = 0; ppi < points.size(); ppi++)
														{
															Stroke3DPoint p = points.get(ppi);
															s3d.addPoint(p);
														}
														// Points are added in file order, so the stroke's
														// point order matches the Points array.
														c3d.addStroke(s3d);
														System.out.println(String.format(
																"--> adding Stroke to Canvas"
																+ " stroke in iteration %d / %d"
																+ " with numpoints: %d",
																loopIndexLevel3,
																nodeCanvasChildren.getLength(),
																s3d.getNumberOfPoints()));
													}
												}												
											}
										}
										// Debug output comparing visible and saveable stroke
										// counts after the canvas is filled.
										System.out.println(String.format(
												">>>  Canvas holds %d visible and %d saveable strokes!",
												c3d.getAllVisibleStrokes().size(),
												c3d.getAllSaveableStrokes().size()));
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds one Scene with a single Canvas3D that holds every asset of the session followed by
	 * every stroke. The canvas creation time is the moment of saving, not a stored value. Asset
	 * elements get uid and assetType attributes plus AssetData JSON. Stroke elements get uid,
	 * creation time, selectable, Ink JSON and Points JSON.
	 */
	private void addSessionContents(Session session)
	{
		// Replaced rather than cleared so that save only sees assets from this session.
		this.dependentAssets = new HashMap<AssetData, Element>();

		Node nodeScene = this.createNodeUnderRootNode(His3dSceneXMLDocument.TAGNAME_SCENE);
		
		Node nodeCanvas3D = this.createNodeUnderNode(
				nodeScene, His3dSceneXMLDocument.TAGNAME_CANVAS3D);
			((Element)nodeCanvas3D).setAttribute(His3dSceneXMLDocument.ATTRIBUTENAME_CREATION_TIME,
					String.valueOf(System.currentTimeMillis()));
			
			// the background is not stored yet
			session.getBackGround();
			
			// Each asset element gets its attributes only when the values are non-null; the loader
			// requires a valid uid and type to be present.
			Set<Asset> assets = session.getAllAssets();
			for (Asset asset: assets)
			{
				Element assetNode = (Element) this.createNodeUnderNode(
				nodeCanvas3D, His3dSceneXMLDocument.TAGNAME_ASSET);
				UUID id = asset.getId();
				if (id != null)
				{
					assetNode.setAttribute(His3dSceneXMLDocument.ATTRIBUTENAME_UID, id.toString());
				}				
				Asset.Type assettype = asset.getType();
				if (assettype != null)
				{
					assetNode.setAttribute(His3dSceneXMLDocument.ATTRIBUTENAME_ASSET_TYPE, assettype.toString());
				}
				Element dataNode = (Element) this.createNodeUnderNode(assetNode, His3dSceneXMLDocument.TAGNAME_ASSET_DATA);
				// This JSON is provisional for assets with dependent files: save rewrites the
				// element's text after copying and relinking those files.
				AssetData ad = AssetData.AssetToData(asset);
				dataNode.setTextContent(ad.toAssetJsonString());
				// Only assets with dependent files are recorded, and these decide whether save
				// produces a bundle.
				if (ad.hasDependentFiles()) this.dependentAssets.put(ad, dataNode);
			}			
			
		    Set<Stroke> allSessionStrokes = session.getAllStrokes();
		    // Stroke objects are converted to Stroke3D here; being a HashSet, the order of strokes
		    // in the file follows hash iteration, not the session's order.
		    Set<Stroke3D> strokes = convertStrokes(allSessionStrokes);
			for (Stroke3D stroke: strokes)
			{
				Element strokeNode = (Element) this.createNodeUnderNode(
						nodeCanvas3D, His3dSceneXMLDocument.TAGNAME_STROKE3D);
				StrokeId sid = stroke.getStrokeId();
				// When the stroke has no id the uid attribute is omitted, and
				// loadDocumentIntoSession then drops that stroke because it cannot form a UUID.
				if (sid != null)
				{
					String uid = sid.getUuidString();
					strokeNode.setAttribute(His3dSceneXMLDocument.ATTRIBUTENAME_UID, uid);
				}
				strokeNode.setAttribute(His3dSceneXMLDocument.ATTRIBUTENAME_CREATION_TIME,
						String.valueOf(stroke.getCreationMilliseconds()));
				strokeNode.setAttribute(His3dSceneXMLDocument.ATTRIBUTENAME_SELECTABLE,
						String.valueOf(stroke.isSelectable()));
				Element inkNode = (Element) this.createNodeUnderNode(
						strokeNode, His3dSceneXMLDocument.TAGNAME_INK);
				// The style is written here and is required by loadDocumentIntoSession, which
				// drops a stroke whose ink has no style.
				StrokeInkMessage msg = new StrokeInkMessage();
				ColorRGBA color = stroke.getInk().getColor();
				msg.alpha = color.a;
				msg.red = color.r;
				msg.green = color.g;
				msg.blue = color.b;
				msg.thickness = stroke.getInk().getThickness();
				msg.style = stroke.getInk().getStyle();
				inkNode.setTextContent(StrokeInkMessage.toJSONString(msg));

				Element pointsNode = (Element) this.createNodeUnderNode(
						strokeNode, His3dSceneXMLDocument.TAGNAME_POINTS);

				// Points are stored in scene coordinates, so the loader adds them back as absolute
				// positions.
				List<Stroke3DPoint> points = stroke.getPointsInSceneCoordinates();
				// With no points the Points element stays empty; on load that becomes an empty
				// array and the stroke is dropped.
				if (points.size() > 0)
				{
					JSONArray jsonPointArray = new JSONArray();
					// Four decimals in the English locale keep '.' as the decimal separator so
					// Float.parseFloat can read the values back; for example, x = 1.23456f is
					// stored as the string "1.2346".
					String floatFormat = "%.4f";
					Locale locale = Locale.ENGLISH;
					try
					{
						for (int ip=0; ip < points.size(); ip++)
						{
							Stroke3DPoint p = points.get(ip);
							JSONObject pointObject = new JSONObject();
							pointObject.put("x", String.format(locale, floatFormat, p.position.x));
							pointObject.put("y", String.format(locale, floatFormat, p.position.y));
							pointObject.put("z", String.format(locale, floatFormat, p.position.z));
							// Pressure is written as the normalized value, which the loader passes
							// back to Stroke3DPoint.create.
							pointObject.put("p", String.format(locale, floatFormat, p.pressure.getNormalizedValue()));
							jsonPointArray.put(pointObject);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// If a JSONException stops the loop, the points collected before it are still
					// written.
					pointsNode.setTextContent(jsonPointArray.toString());
				}
			}
	}
	/**
	 * Maps each session Stroke to a Stroke3D with StrokeConverter; strokes that convert to equal
	 * Stroke3D objects collapse into one entry of the set.
	 */
	private Set<Stroke3D> convertStrokes(Set<Stroke> allSessionStrokes)
	{
		 Set<Stroke3D> s3ds = new HashSet<>();
		    for (Stroke s : allSessionStrokes)
		    {
		    	s3ds.add(StrokeConverter.convert(s));
		    }
		return s3ds;
	}
	/**
	 * Writes one Canvas3D per canvas of the scene, using the canvas's own creation time and only
	 * its saveable strokes. Unlike addSessionContents, it writes no assets, leaves dependentAssets
	 * untouched and puts no style into the ink JSON.
	 */
	@Deprecated
	private void addScene(HisScene scene)
	{
		//create the desired node structure under the root node and set the values
		Node nodeScene = this.createNodeUnderRootNode(His3dSceneXMLDocument.TAGNAME_SCENE);
		Set<His3DCanvas> canvases = scene.getAllCanvases();
		for (His3DCanvas c3d: canvases)
		{
			Node nodeCanvas3D = this.createNodeUnderNode(
					nodeScene, His3dSceneXMLDocument.TAGNAME_CANVAS3D);
			((Element)nodeCanvas3D).setAttribute(His3dSceneXMLDocument.ATTRIBUTENAME_CREATION_TIME,
					String.valueOf(c3d.getCreationTimeMilliseconds()));
			// Only saveable strokes are stored; other strokes of the canvas are left out of the
			// file.
			Set<Stroke3D> strokes = c3d.getAllSaveableStrokes();
			for (Stroke3D stroke: strokes)
			{
				Element strokeNode = (Element) this.createNodeUnderNode(
						nodeCanvas3D, His3dSceneXMLDocument.TAGNAME_STROKE3D);
				StrokeId sid = stroke.getStrokeId();
				if (sid != null)
				{
					String uid = sid.getUuidString();
					strokeNode.setAttribute(His3dSceneXMLDocument.ATTRIBUTENAME_UID, uid);
				}
				strokeNode.setAttribute(His3dSceneXMLDocument.ATTRIBUTENAME_CREATION_TIME,
						String.valueOf(stroke.getCreationMilliseconds()));
				strokeNode.setAttribute(His3dSceneXMLDocument.ATTRIBUTENAME_SELECTABLE,
						String.valueOf(stroke.isSelectable()));
				Element inkNode = (Element) this.createNodeUnderNode(
						strokeNode, His3dSceneXMLDocument.TAGNAME_INK);
				// No style is set on the message here, unlike the session writer.
				StrokeInkMessage msg = new StrokeInkMessage();
				ColorRGBA color = stroke.getInk().getColor();
				msg.alpha = color.a;
				msg.red = color.r;
				msg.green = color.g;
				msg.blue = color.b;
				msg.thickness = stroke.getInk().getThickness();
				inkNode.setTextContent(StrokeInkMessage.toJSONString(msg));

				Element pointsNode = (Element) this.createNodeUnderNode(
						strokeNode, His3dSceneXMLDocument.TAGNAME_POINTS);

				List<Stroke3DPoint> points = stroke.getPointsInSceneCoordinates();
				if (points.size() > 0)
				{
					JSONArray jsonPointArray = new JSONArray();
					String floatFormat = "%.4f";
					Locale locale = Locale.ENGLISH;
					try
					{
						for (int ip=0; ip < points.size(); ip++)
						{
							Stroke3DPoint p = points.get(ip);
							JSONObject pointObject = new JSONObject();
							pointObject.put("x", String.format(locale, floatFormat, p.position.x));
							pointObject.put("y", String.format(locale, floatFormat, p.position.y));
							pointObject.put("z", String.format(locale, floatFormat, p.position.z));
							pointObject.put("p", String.format(locale, floatFormat, p.pressure.getNormalizedValue()));
							jsonPointArray.put(pointObject);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					pointsNode.setTextContent(jsonPointArray.toString());
				}
			}
		}
	}

	/**
	 * Adds the document's content to a session. Every Canvas3D element of every Scene feeds the
	 * same session. A stroke is added only with a valid uid, ink including a style, and at least
	 * one point, and only if its Points text passes the broken-data check. Each Asset element with
	 * an AssetData child is added as an asset. Add conflicts are printed and loading continues.
	 */
	public void loadDocumentIntoSession(Session session)
	{
		// Collected only for the count printed at the end.
		List<Node> badNodes = new ArrayList<Node>();
		int numGoodNodes = 0;
		Node rootNode = getRootNode();
		if (null != rootNode)
		{
			NodeList rootNodeChildren = rootNode.getChildNodes();
			for (int loopIndexLevel1 = 0; loopIndexLevel1 < rootNodeChildren.getLength();
					loopIndexLevel1++)
			{
				Node child = rootNodeChildren.item(loopIndexLevel1);
				if (null != child)
				{
					short nodetype = child.getNodeType();
					if (nodetype == 1)  // 1 = TYPE_ELEMENT
					{
						String childname = child.getNodeName();
						if (TAGNAME_SCENE.equals(childname))
						{
							Node nodeScene = child;
							NodeList nodeSceneChildren = nodeScene.getChildNodes();
							if (null != nodeSceneChildren)
							{
								for (int loopIndexLevel2=0; loopIndexLevel2<nodeSceneChildren.getLength(); loopIndexLevel2++)
								{
									Node possibleCanvasNode = nodeSceneChildren.item(loopIndexLevel2);
									if (((null != possibleCanvasNode) &&
										(possibleCanvasNode.getNodeType() == 1)) &&
											possibleCanvasNode.getNodeName().equals(TAGNAME_CANVAS3D))
									{
										Node canvas3dXMLNode = possibleCanvasNode;
										NodeList nodeCanvasChildren = canvas3dXMLNode.getChildNodes();
										for (int loopIndexLevel3 = 0;
												loopIndexLevel3 < nodeCanvasChildren.getLength(); loopIndexLevel3++)
										{
											Node nodeCanvasChild = nodeCanvasChildren.item(loopIndexLevel3);
											if (nodeCanvasChild.getNodeType() == 1)  // TYPE_ELEMENT
											{
												// Reset for each canvas child and set only by the
												// Points check below.
												boolean isBad = false;
												if (nodeCanvasChild.getNodeName().equals(TAGNAME_STROKE3D))
												{
													Node stroke3dXMLNode = nodeCanvasChild;
													NamedNodeMap strokeAttribs = stroke3dXMLNode.getAttributes();
													Node strokeCreationTime =
															strokeAttribs.getNamedItem(ATTRIBUTENAME_CREATION_TIME);
													Node strokeUid = strokeAttribs.getNamedItem(ATTRIBUTENAME_UID);
													try
													{
														Long.valueOf(strokeCreationTime.getNodeValue());
													}
													catch (NumberFormatException e1)
													{
														e1.printStackTrace();
													}

													Boolean isSelectable = true; // default
													try
													{
														Node strokeIsSelectable = strokeAttribs.getNamedItem(ATTRIBUTENAME_SELECTABLE);
														isSelectable = strokeIsSelectable == null
																?true
																:Boolean.valueOf(strokeIsSelectable.getNodeValue());
													}
													catch (Exception e2)
													{
														e2.printStackTrace();
													}
													UUID strokeid = null;
													try
													{
														String uid = strokeUid.getNodeValue();
														strokeid = UUID.fromString(uid);
													}
													catch (Exception e)
													{
														e.printStackTrace();
													}

													// Read Ink Attributes
													ColorRGBA color = null;
													Float thickness = null;
													// Style is read from the ink JSON; unlike the
													// deprecated loader it is required for the stroke to
													// be built.
													StrokeInk.StrokeStyle style = null;
													
													
													// Read Points data
													List<Stroke3DPoint> points = new ArrayList<Stroke3DPoint>();

													NodeList nodeStrokeChildren =
															stroke3dXMLNode.getChildNodes();
													for (int loopIndexLevel4 = 0;
															loopIndexLevel4 < nodeStrokeChildren.getLength();
															loopIndexLevel4++)
													{
														Node nodeStrokeChild = nodeStrokeChildren.item(loopIndexLevel4);
														if (nodeStrokeChild.getNodeType() == Node.ELEMENT_NODE)
														{
															if (nodeStrokeChild.getNodeName().equals(TAGNAME_INK))
															{
																StrokeInkMessage msg = StrokeInkMessage.fromJSONString(nodeStrokeChild.getTextContent());
																color = new ColorRGBA(msg.red, msg.green, msg.blue, msg.alpha);
																thickness = msg.thickness;
																style = msg.style;
															}
															else if (nodeStrokeChild.getNodeName()
															.equals(TAGNAME_POINTS))
															{
																// Points are written with four decimals, so a
																// coordinate of 1000000000.0 becomes
																// "1000000000.0000", which contains the searched
																// text; any magnitude of one billion or more
																// matches, as does "NaN". The check scans the raw
																// text, so it covers every coordinate and the
																// pressure.
																String jsonPointArrayString
																= nodeStrokeChild.getTextContent();
																// strokes with NaN or huge coordinates are treated as broken
																if (!jsonPointArrayString.contains("NaN")
																		&& !jsonPointArrayString.contains("000000000.0000"))
																{
																	// Counts Points elements that pass the check, not
																	// strokes actually added; a passing stroke later
																	// dropped for a missing uid or ink still counts.
																	numGoodNodes++;
																}
																else
																{
																	badNodes.add(stroke3dXMLNode);
																	isBad = true;
																}
																// The empty check comes after the broken-data check,
																// so an empty Points element counts as good yet
																// yields no points and no stroke.
																if (jsonPointArrayString.isEmpty())
																{
																	jsonPointArrayString = "[]";
																}
																try
																{
																	JSONArray jsonPoints
																			= new JSONArray(jsonPointArrayString);
																	for (int p=0; p < jsonPoints.length(); p++)
																	{
																		JSONObject jsonPoint = jsonPoints.getJSONObject(p);
																		float x =
																				Float.parseFloat(jsonPoint.getString("x"));
																		float y =
																				Float.parseFloat(jsonPoint.getString("y"));
																		float z =
																				Float.parseFloat(jsonPoint.getString("z"));

																		Vector3f pnt = new Vector3f(x,y,z);
																		try
																		{
																			float pp = Float.parseFloat(jsonPoint.getString("p"));
																			points.add(Stroke3DPoint.create(pnt, pp));
																		}
																		catch (JSONException jse)
																		{
																			// no or no valid pressure found, use default
																			points.add(Stroke3DPoint.create(pnt, StylusPressure.NoPressure));
																		}
																	}
																}
																catch (DOMException e)
																{
																	e.printStackTrace();
																}
																catch (JSONException e)
																{
																	e.printStackTrace();
																}
															}
														}
													}
													if (!points.isEmpty() && color!= null && thickness != null && strokeid != null && style != null)
													{
														Stroke3D s3d = new Stroke3D(thickness, color, style);
														s3d.setStrokeId(new StrokeId(strokeid));
														s3d.setIsSelectable(isSelectable);

														for (int ppi = 0; ppi < points.size(); ppi++)
														{
															Stroke3DPoint p = points.get(ppi);
															s3d.addPoint(p);
														}
														 // Strokes marked bad are still fully parsed and
														 // built but only reported, never added to the
														 // session.
														 if (isBad)
														 {
															 System.out.println("BAD: " + strokeid);
														 }
														 else
														 {
															 // Converted back to the session's data-model stroke
															 // before adding, the reverse of convertStrokes on
															 // save.
															 Stroke newDataModelStroke = StrokeConverter.convert(s3d);
															 try
															 {
																 session.add(newDataModelStroke);
															 }
															 catch (ConcurrentAddException e)
															 {
																 e.printStackTrace();
															 }
														 }
													}
												}
												else if (nodeCanvasChild.getNodeName().equals(TAGNAME_ASSET))
												{
													Node assetXMLNode = nodeCanvasChild;
													Asset asset = null;
													NamedNodeMap sassetAttribs = assetXMLNode.getAttributes();
													Node assetUid = sassetAttribs.getNamedItem(ATTRIBUTENAME_UID);
													Node assetType = sassetAttribs.getNamedItem(ATTRIBUTENAME_ASSET_TYPE);
													
													UUID assetid = null;
													try
													{
														String uid = assetUid.getNodeValue();
														assetid = UUID.fromString(uid);
													}
													catch (Exception e)
													{
														e.printStackTrace();
													}
													
													Asset.Type type = null;
													try
													{
														String typestring = assetType.getNodeValue();
														type = Asset.Type.valueOf(typestring);
													}
													catch (Exception e)
													{
														e.printStackTrace();
													}
													
													
													NodeList nodeAssetChildren =
															assetXMLNode.getChildNodes();
													for (int loopIndexLevel4 = 0;
															loopIndexLevel4 < nodeAssetChildren.getLength();
															loopIndexLevel4++)
													{
														Node nodeAssetChild = nodeAssetChildren.item(loopIndexLevel4);
														if (nodeAssetChild.getNodeType() == Node.ELEMENT_NODE)
														{
															if (nodeAssetChild.getNodeName().equals(TAGNAME_ASSET_DATA))
															{
																// The scene file's parent folder is passed along
																// with the JSON text when the asset data is read
																// back.
																AssetData ad = AssetData.fromAssetJsonString(nodeAssetChild.getTextContent(), this.getFile().getParentFile());
																if (ad.hasDependentFiles())
																{
																	ad.getDependentFiles();
																	asset = AssetData.DataToAsset(ad);
																}
																else
																{
																	asset = AssetData.DataToAsset(ad);
																}
															}
														}
													}
													// The asset stays null when the element has no
													// AssetData child; with several such children, the
													// last one read is the one added.
													if (null != asset)
													{
														try
														{
															session.add(asset);
														}
														catch (ConcurrentAddException e)
														{
															e.printStackTrace();
														}													
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Printed only when a root node exists; the good count is per Points element, as noted
			// above.
			System.out.println("skipped " + badNodes.size() + " bad strokes, but there were " + numGoodNodes + " good ones.");
		}
	}
}
