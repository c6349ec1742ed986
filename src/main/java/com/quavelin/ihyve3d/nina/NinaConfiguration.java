/*
 * Loads a JSON settings file, serves typed values from it through getters with fallback defaults,
 * and writes edits back into the same JSON tree. The constructor rewrites old keys while reading
 * the file, then calls every public getter once. That call creates the lazily built property
 * objects (calibration, masks, shifts, angles, sensor, satellites) and registers this instance as
 * their listener. From then on, their change events go through propertyChange or hasChanged into
 * the JSON tree, and saveIfChanged or save writes the tree to disk. Two nested helpers map
 * readable cube-face names to jME faces and pack the six enabled-face flags into one stored
 * integer.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.hyve3d.config.JSonConfiguration;
import com.quavelin.hyve3d.config.MaskProperties;
import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.config.NamedString;
import com.quavelin.hyve3d.config.RingMaskProperties;
import com.quavelin.hyve3d.config.ShiftHVProperties;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConfiguration;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConfigurationSet;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConfigurationSet.ChangeListener;
import com.quavelin.ihyve3d.nina.ConfIds.ConfValueIds;
import com.quavelin.ihyve3d.nina.ConfIds.ConfValueIdsShort;
import com.quavelin.utils.JsonConversion;
import com.jme3.math.ColorRGBA;
import com.jme3.texture.TextureCubeMap.Face;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NinaConfiguration implements PropertyChangeListener,
		ChangeListener {
	/**
	 * Relative name, so java.io.File resolves it against the process working directory on both
	 * read and write.
	 */
	private static final String NinaConfigurationFile = "hyve.config";
	/**
	 * Public, mutable and static, so any change is seen by every user of this class; the
	 * components are RGBA floats with alpha 1.
	 */
	public static ColorRGBA CalibrationColor = new ColorRGBA(0.9019608f, 0.5647059f,
			0.12941176f, 1);
	private CalibrationConfiguration calibrationConfig;
	private SatelliteClientConfigurationSet satellites;
	private NamedAngle north;
	private NamedAngle hydraControllerAttachmentAngle;
	private NamedString rotationSensor;

	/**
	 * Shared by the constructor's read and by save, so loading and saving always use the same
	 * path.
	 */
	private File file = new File(NinaConfigurationFile);
	/**
	 * JSON tree that every getter reads and every setter and listener writes; its change flag
	 * drives saveIfChanged.
	 */
	private JSonConfiguration jsonConf;
	private MaskProperties ellipseMaskProps;
	private ShiftHVProperties shiftHVProps;
	private RingMaskProperties ringMaskProps;

	@Deprecated
	public NinaConfiguration() {
		// The key replacer is applied while the file is read, so entries stored under old keys are
		// found under the current short keys.
		JSONObject jsonRoot = JSonConfiguration.readFile(file,
				new JSonConfiguration.KeyReplacer() {

					@Override
					public String replaceOldKeyToNewKeys(String s) {
						Class<ConfValueIds> c = ConfIds.ConfValueIds.class;
						Class<ConfValueIdsShort> d = ConfIds.ConfValueIdsShort.class;
						// Each declared field of ConfValueIds is paired by name with the field of
						// ConfValueIdsShort; the first field's value is searched for and replaced
						// by the second's. If the short class has no field of that name,
						// NoSuchFieldException is printed and that pair is skipped, while the rest
						// are still applied.
						Field[] fields = c.getDeclaredFields();
						ConfValueIds oc = new ConfIds.ConfValueIds();
						ConfValueIdsShort od = new ConfIds.ConfValueIdsShort();

						for (Field f : fields) {

							String fname = f.getName();
							try {
								// Fields are read from fresh instances, so this works for both
								// static and instance fields.
								String search = String.valueOf(f.get(oc));
								String replace = String.valueOf(d
										.getDeclaredField(fname).get(od));
								// Plain substring replacement on the whole input, so a search
								// value that is part of a longer key also gets rewritten there.
								s = s.replace(search, replace);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
						}
						return s;
					}
				});
		jsonConf = new JSonConfiguration(jsonRoot);
		// Must run after jsonConf is assigned, because every getter it calls reads from jsonConf.
		initialize();
	}

	private void initialize() {
		// getMethods returns every public method, inherited ones included, so each public getter
		// in this class is reached without listing them. Adding a public get method here means it
		// also runs during construction.
		Method[] mt = this.getClass().getMethods();

		for (Method m : mt) {
			if (!m.getName().equals("getClass")
					&& m.getName().startsWith("get")) {
				try {
					// Invoked with no arguments; a getter that takes parameters would throw
					// IllegalArgumentException, which is printed and skipped. Results are
					// discarded: the calls are only made to build and register the lazy objects.
					m.invoke(this);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void saveIfChanged() {
		if (hasChanges())
			save();
	}

	private boolean hasChanges() {
		if (jsonConf.hasChanges()) {
			return true;
		}
		return false;
	}

	/**
	 * Marks the tree as saved only after the write, so a later saveIfChanged does nothing until
	 * another edit is made.
	 */
	public void save() {
		JSonConfiguration.writeFile(file, jsonConf.getJSonRootObject());
		jsonConf.changesGotSaved();
		try {
			// Prints the saved tree with an indent of two spaces; a JSONException here only
			// affects the printout, since the write has already happened.
			System.out.println("saved configuration: "+"\n"+jsonConf.getJSonRootObject().toString(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAppId() {
		// A new random UUID is passed as the fallback on every call, so with no stored id, two
		// calls can return different ids unless jsonConf stores the fallback.
		String alternativeAppId = UUID.randomUUID().toString();
		String appid = jsonConf.getString(
				ConfIds.ConfValueIdsShort.LocalHyveAppID, alternativeAppId);
		return appid;
	}

	public String getHubNodeUUID() {
		String uuid = jsonConf.getString(
				ConfIds.ConfValueIdsShort.LocalHyveNodeUUID, UUID
						.randomUUID().toString());
		return uuid;
	}

	public String getHyveUuid() {
		String uuid = jsonConf.getString(
				ConfIds.ConfValueIdsShort.LocalHyveHyveUUID, UUID
						.randomUUID().toString());
		return uuid;
	}

	public Integer getTextureResolution() {
		Integer res = jsonConf
				.getInteger(
						ConfIds.ConfValueIdsShort.SphericalTextureResolutionOfEachCubeFace,
						1024);
		return res;
	}

	/**
	 * Stored under the same key that getTextureResolution reads, which falls back to 1024.
	 */
	public void setTextureResolution(int ts) {
		jsonConf.putInteger(
				ConfIds.ConfValueIdsShort.SphericalTextureResolutionOfEachCubeFace,
				ts);
	}

	public String getHyveName() {
		String name = jsonConf.getString(
				ConfIds.ConfValueIdsShort.LocalHyveName, "Unnamed Hyve");
		return name;
	}

	public void setHyveName(String name) {
		// Null is replaced by the same text that getHyveName uses as its default.
		if (name == null)
			name = "Unnamed Hyve";
		jsonConf.putString(ConfIds.ConfValueIdsShort.LocalHyveName, name);
	}

	public void setFullScreen(boolean fullScreen) {
		jsonConf.putBoolean(ConfIds.ConfValueIdsShort.RenderWindowFullScreen,
				fullScreen);
	}

	public boolean getFullScreen() {
		boolean fullscreen = jsonConf.getBoolean(
				ConfIds.ConfValueIdsShort.RenderWindowFullScreen, true);
		return fullscreen;
	}

	public int getWindowSizeNonFullScreen() {
		int wSize = jsonConf
				.getInteger(ConfIds.ConfValueIdsShort.RenderWindowSize, 600);
		return wSize;
	}

	public CalibrationConfiguration getProjectionCalibration() {
		// Built once. Each value is stored as a string and parsed with Float.parseFloat; if
		// parsing fails, the hard-coded default is kept without any message. For example, a stored
		// "abc" for scale leaves scale at 1.0.
		if (calibrationConfig == null) {
			float fieldOfView = 50.0f;
			try {
				fieldOfView = Float
						.parseFloat(jsonConf
								.getString(
										ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereCamFieldOfView,
										String.valueOf(fieldOfView)));
			} catch (Exception e) {
			}
			float SphereCamFieldOfView = fieldOfView;

			float scale = 1.0f;
			try {
				scale = Float.parseFloat(jsonConf.getString(
						ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereScale,
						String.valueOf(scale)));
			} catch (Exception e) {
			}
			float SphereScale = scale;

			float camDistance = 30f;
			try {
				camDistance = Float
						.parseFloat(jsonConf
								.getString(
										ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereCamDistance,
										String.valueOf(camDistance)));
			} catch (Exception e) {
			}
			float SphereCamDistance = camDistance;

			float viewportRadius = 1.0f;
			try {
				viewportRadius = Float
						.parseFloat(jsonConf
								.getString(
										ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereViewportRadius,
										String.valueOf(viewportRadius)));
			} catch (Exception e) {
			}

			float SphereViewportRadius = viewportRadius;

			calibrationConfig = new CalibrationConfiguration(
					SphereCamFieldOfView, SphereScale, SphereViewportRadius,
					SphereCamDistance);
			// Registered after construction, so the initial values are not written back.
			// Calibration events are later matched in propertyChange by property name only, not by
			// source.
			calibrationConfig.addPropertyChangeListener(this);
		}
		return calibrationConfig;
	}

	public SatelliteClientConfigurationSet getSatelliteConfigurationSet() {
		if (satellites == null) {
			String satelliteConfigPath = "satellites";
			JSONObject satelliteConfs = jsonConf
					.getJSonObject(satelliteConfigPath);
			// Each key of the "satellites" object holds one satellite's JSON; a JSONException on
			// an entry is printed and that entry is skipped.
			Set<SatelliteClientConfiguration> confs = new HashSet<SatelliteClientConfiguration>();
			Iterator<String> keyIterator = satelliteConfs.keys();
			while (keyIterator.hasNext()) {
				try {
					String key = keyIterator.next();
					JSONObject satconf = satelliteConfs.getJSONObject(key);
					SatelliteClientConfiguration c = toSatConf(satconf);
					confs.add(c);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			satellites = new SatelliteClientConfigurationSet(confs);
			// Edits reported by the set come back through hasChanged and are stored under
			// "satellites" and the satellite id.
			satellites.addChangeListener(this);
		}
		return satellites;
	}

	/**
	 * SatelliteId is required: if it is missing, getString throws and the method returns null. The
	 * other fields are optional: optInt gives 0, optString gives an empty string, and the frame
	 * colour is only set when present.
	 */
	private SatelliteClientConfiguration toSatConf(JSONObject satjson) {
		SatelliteClientConfiguration satconfig = new SatelliteClientConfiguration();
		try {
			satconfig.setSatelliteId(satjson.getString("SatelliteId"));
			satconfig.setPairedHydraControllerIndex(satjson
					.optInt(ConfValueIdsShort.PairedHydraControllerIndex));
			satconfig.setSatelliteName(satjson.optString("SatelliteName"));
			JSONObject c = satjson.optJSONObject("RegularFrameColor");
			if (c != null) {
				satconfig.setRegularFrameColor(JsonConversion
						.JSON2ColorRGBA(c));
			}
			return satconfig;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Inverse of toSatConf, using the same keys, so a saved entry reads back with the same fields;
	 * returns null if any put throws JSONException.
	 */
	private JSONObject SatConfigToJSon(SatelliteClientConfiguration satconfig) {
		JSONObject json = new JSONObject();
		try {
			json.put("SatelliteId", satconfig.getSatelliteId());
			json.put(ConfValueIdsShort.PairedHydraControllerIndex,
					satconfig.getPairedHydraControllerIndex());
			json.put("SatelliteName", satconfig.getSatelliteName());
			json.put("RegularFrameColor", JsonConversion.ColorRGBAtoJSON(satconfig
					.getRegularFrameColor()));
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean getInitDefaultDevices() {
		return jsonConf.getBoolean(
				ConfIds.ConfValueIdsShort.InitDefaultDevices, true);
	}

	public NamedString getUsedRotationSensor() {
		if (rotationSensor == null) {
			// The lowercase "Hydra" is only used if getString throws; when the key is absent, the
			// fallback "HYDRA" is used.
			String sensor = "Hydra";
			try {
				sensor = jsonConf.getString(
						ConfIds.ConfValueIdsShort.UsedRotationSensor, "HYDRA");
			} catch (Exception e) {
			}
			rotationSensor = new NamedString("UsedRotationSensor", sensor);
			rotationSensor.addPropertyChangeListener(this);
		}
		return rotationSensor;
	}

	public NamedAngle getNorthHeading() {
		if (north == null) {
			// The 0 is only kept if parsing fails; with no stored value, the heading comes from
			// the string fallback "45".
			float n = 0.0f;
			try {
				n = Float
						.parseFloat(jsonConf.getString(
								ConfIds.ConfValueIdsShort.HeadingsNorth, "45"));
			} catch (Exception e) {
			}
			north = new NamedAngle("NorthHeading", n);
			north.addPropertyChangeListener(this);
		}
		return north;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// This check stands alone, so an event from north also runs through the else-if chain
		// below, where its "angle" name matches no branch.
		if (e.getSource() == north) {
			if (e.getPropertyName().equals("angle")) {
				// The casts assume the sources send Float or Boolean values; floats are stored as
				// strings via String.valueOf, which is why the getters parse them back with
				// Float.parseFloat.
				float value = (Float) e.getNewValue();
				jsonConf.putString(ConfIds.ConfValueIdsShort.HeadingsNorth,
						String.valueOf(value));
			}
		}
		if (e.getSource() == hydraControllerAttachmentAngle) {
			if (e.getPropertyName().equals("angle")) {
				float value = (Float) e.getNewValue();
				jsonConf.putString(
						ConfIds.ConfValueIdsShort.HydraControllerAttachmentAngle,
						String.valueOf(value));
			}

		} else if (e.getSource() == rotationSensor) {
			if (e.getPropertyName().equals("string")) {
				String value = (String) e.getNewValue();
				jsonConf.putString(
						ConfIds.ConfValueIdsShort.UsedRotationSensor, value);

			}
		} else if (e.getSource() == ellipseMaskProps) {
			if (e.getPropertyName().equals("width")) {
				float value = (Float) e.getNewValue();
				jsonConf.putString(ConfIds.ConfValueIdsShort.MaskEllipseWidth,
						String.valueOf(value));
			} else if (e.getPropertyName().equals("height")) {
				float value = (Float) e.getNewValue();
				jsonConf.putString(ConfIds.ConfValueIdsShort.MaskEllipseHeight,
						String.valueOf(value));
			} else if (e.getPropertyName().equals("placement")) {
				float value = (Float) e.getNewValue();
				jsonConf.putString(
						ConfIds.ConfValueIdsShort.MaskEllipsePlacement,
						String.valueOf(value));
			} else if (e.getPropertyName().equals("ellipseMaskEnabled")) {
				boolean value = (Boolean) e.getNewValue();
				jsonConf.putBoolean(
						ConfIds.ConfValueIdsShort.MaskEllipseEnabled, value);
			}
		} else if (e.getSource() == shiftHVProps) {

			if (e.getPropertyName().equals("shiftH")) {
				float value = (Float) e.getNewValue();
				jsonConf.putString(ConfIds.ConfValueIdsShort.ShiftH,
						String.valueOf(value));
			} else if (e.getPropertyName().equals("shiftV")) {
				float value = (Float) e.getNewValue();
				jsonConf.putString(ConfIds.ConfValueIdsShort.ShiftV,
						String.valueOf(value));
			}

		} else if (e.getSource() == ringMaskProps) {
			if (e.getPropertyName().equals("innerRadius")) {
				float value = (Float) e.getNewValue();
				jsonConf.putString(
						ConfIds.ConfValueIdsShort.MaskRingInnerradius,
						String.valueOf(value));
			} else if (e.getPropertyName().equals("ringMaskEnabled")) {
				boolean value = (Boolean) e.getNewValue();
				jsonConf.putBoolean(ConfIds.ConfValueIdsShort.MaskRingEnabled,
						value);
			}
		} else if (e.getPropertyName().equals("SphereCamFieldOfView")) {
			float value = (Float) e.getNewValue();
			jsonConf.putString(
					ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereCamFieldOfView,
					String.valueOf(value));
		} else if (e.getPropertyName().equals("SphereScale")) {
			float value = (Float) e.getNewValue();
			jsonConf.putString(
					ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereScale,
					String.valueOf(value));
		} else if (e.getPropertyName().equals("SphereViewportRadius")) {
			float value = (Float) e.getNewValue();
			jsonConf.putString(
					ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereViewportRadius,
					String.valueOf(value));
		} else if (e.getPropertyName().equals("SphereCamDistance")) {
			float value = (Float) e.getNewValue();
			jsonConf.putString(
					ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereCamDistance,
					String.valueOf(value));
		}
	}

	@Override
	public void hasChanged(SatelliteClientConfigurationSet set, String satID,
			SatelliteClientConfiguration satelliteConfig) {
		// Events from a set other than the one held by this instance are ignored.
		if (satellites == set) {
			String satelliteConfigPath = "satellites";
			JSONObject j = SatConfigToJSon(satelliteConfig);
			jsonConf.putJsonObject(j, satelliteConfigPath, satID);
		}
	}

	public NamedAngle getHydraControllerAttachmentAngle() {
		if (hydraControllerAttachmentAngle == null) {
			float n = 0.0f;
			try {
				n = Float
						.parseFloat(jsonConf.getString(
								ConfIds.ConfValueIdsShort.HydraControllerAttachmentAngle,
								"0"));
			} catch (Exception e) {
			}
			hydraControllerAttachmentAngle = new NamedAngle(
					"HydraControllerAttachmentAngle", n);
			hydraControllerAttachmentAngle.addPropertyChangeListener(this);
		}
		return hydraControllerAttachmentAngle;
	}

	public RingMaskProperties getRingMaskProperties() {
		// Values are applied before the listener is added, so loading them does not write them
		// back into jsonConf.
		if (ringMaskProps == null) {
			ringMaskProps = new RingMaskProperties("Ring Mask Properties");
			// One try covers both values: if the radius fails to parse, the enabled flag is
			// already set and the radius keeps the default of RingMaskProperties.
			try {
				boolean b = jsonConf.getBoolean(
						ConfIds.ConfValueIdsShort.MaskRingEnabled, true);
				ringMaskProps.setRingMaskEnabled(b);
				float w = Float
						.parseFloat(jsonConf.getString(
								ConfIds.ConfValueIdsShort.MaskRingInnerradius,
								"0.95"));
				ringMaskProps.setInnerRadius(w);
			} catch (Exception e) {
			}
			ringMaskProps.addPropertyChangeListener(this);
		}
		return ringMaskProps;
	}

	public MaskProperties getEllipseMaskProperties() {
		if (ellipseMaskProps == null) {
			ellipseMaskProps = new MaskProperties("Ellipse Mask Properties");
			// Values load in order: enabled, width, height, placement. A parse failure stops at
			// that value, so the later ones keep the defaults of MaskProperties. For example, a
			// bad width leaves height and placement unset.
			try {
				boolean b = jsonConf.getBoolean(
						ConfIds.ConfValueIdsShort.MaskEllipseEnabled, true);
				ellipseMaskProps.setEllipseMaskEnabled(b);
				float w = Float
						.parseFloat(jsonConf.getString(
								ConfIds.ConfValueIdsShort.MaskEllipseWidth,
								"0.345"));
				ellipseMaskProps.setWidth(w);
				float h = Float
						.parseFloat(jsonConf.getString(
								ConfIds.ConfValueIdsShort.MaskEllipseHeight,
								"0.214"));
				ellipseMaskProps.setHeight(h);
				float p = Float
						.parseFloat(jsonConf.getString(
								ConfIds.ConfValueIdsShort.MaskEllipsePlacement,
								"0.287"));
				ellipseMaskProps.setPlacement(p);
			} catch (Exception e) {
			}
			ellipseMaskProps.addPropertyChangeListener(this);
		}
		return ellipseMaskProps;
	}

	public ShiftHVProperties getShiftHVProperties() {
		if (shiftHVProps == null) {
			shiftHVProps = new ShiftHVProperties("ShiftHV Properties");
			// If H fails to parse, V is not read either, and both keep the defaults of
			// ShiftHVProperties.
			try {
				float h = Float.parseFloat(jsonConf.getString(
						ConfIds.ConfValueIdsShort.ShiftH, "0.0"));
				shiftHVProps.setShiftH(h);

				float v = Float.parseFloat(jsonConf.getString(
						ConfIds.ConfValueIdsShort.ShiftV, "0.0"));
				shiftHVProps.setShiftV(v);
			} catch (Exception e) {
			}
			shiftHVProps.addPropertyChangeListener(this);
		}
		return shiftHVProps;
	}

	public void setEnabledFaces(Map<Face, Boolean> faces) {
		// Null means all six faces are enabled.
		if (faces == null) {
			faces = EnabledFacesConversion.getDefaultFaces();
		}
		jsonConf.putInteger(ConfIds.ConfValueIdsShort.LocalHyveEnabledFaces,
				EnabledFacesConversion.toInteger(faces));
	}

	public Map<Face, Boolean> getEnabledFaces() {
		// The fallback is the encoding of all six faces enabled: 63 + 23 = 86.
		int faces = jsonConf.getInteger(
				ConfIds.ConfValueIdsShort.LocalHyveEnabledFaces,
				EnabledFacesConversion.getDefault());
		return EnabledFacesConversion.fromInteger(faces);
	}

	public static class ProjectionFacesHelper {
		public enum HumanReadableFaces {
			Bottom, Top, Left, Right, Front, Back
		}

		/**
		 * Left and Right map to PositiveX and NegativeX respectively. A null argument makes the
		 * switch throw NullPointerException, so the default branch is only for values not listed.
		 */
		public static Face convert(HumanReadableFaces f) {
			switch (f) {
			case Top:
				return Face.PositiveY;
			case Bottom:
				return Face.NegativeY;
			case Back:
				return Face.NegativeZ;
			case Front:
				return Face.PositiveZ;
			case Right:
				return Face.NegativeX;
			case Left:
				return Face.PositiveX;
			default:
				return null;
			}
		}
	}

	public static class EnabledFacesConversion {

		private static Map<Face, Boolean> getDefaultFaces() {
			// All six faces, each enabled; used both for null input and for the stored default.
			Map<Face, Boolean> enabledFaces = new HashMap<Face, Boolean>(6);
			enabledFaces
					.put(ProjectionFacesHelper
							.convert(ProjectionFacesHelper.HumanReadableFaces.Bottom),
							true);
			enabledFaces
					.put(ProjectionFacesHelper
							.convert(ProjectionFacesHelper.HumanReadableFaces.Top),
							true);
			enabledFaces
					.put(ProjectionFacesHelper
							.convert(ProjectionFacesHelper.HumanReadableFaces.Left),
							true);
			enabledFaces
					.put(ProjectionFacesHelper
							.convert(ProjectionFacesHelper.HumanReadableFaces.Right),
							true);
			enabledFaces
					.put(ProjectionFacesHelper
							.convert(ProjectionFacesHelper.HumanReadableFaces.Back),
							true);
			enabledFaces
					.put(ProjectionFacesHelper
							.convert(ProjectionFacesHelper.HumanReadableFaces.Front),
							true);
			return enabledFaces;
		}

		private static int getDefault() {
			return toInteger(getDefaultFaces());
		}

		/**
		 * this must always transform a 6 element boolean array into the same
		 * positive number
		 */
		private static int salt = 23;

		/**
		 * Every one of the six faces must be a key, or get(...).booleanValue() throws
		 * NullPointerException. Bit i follows the array order: bit 0 is NegativeX and bit 5 is
		 * PositiveZ, so the sum is at most 63 and fits in a byte. For example, NegativeX and
		 * PositiveY enabled gives 1 + 16 = 17, and 17 + 23 = 40.
		 */
		public static int toInteger(Map<Face, Boolean> enabledFaces) {
			boolean[] flags = {
					enabledFaces.get(Face.NegativeX).booleanValue(),
					enabledFaces.get(Face.NegativeY).booleanValue(),
					enabledFaces.get(Face.NegativeZ).booleanValue(),
					enabledFaces.get(Face.PositiveX).booleanValue(),
					enabledFaces.get(Face.PositiveY).booleanValue(),
					enabledFaces.get(Face.PositiveZ).booleanValue() };
			byte b = 0;
			for (int i = 0; i < 6; i++) {
				if (flags[i])
					b |= (1 << i);
			}
			return b + salt;
		}

		public static Map<Face, Boolean> fromInteger(int number) {
			Map<Face, Boolean> enabledFaces = new HashMap<Face, Boolean>(6);
			// Undoes the offset and reads only the low six bits, so any integer gives a full
			// six-entry map. For example, 40 - 23 = 17 sets NegativeX and PositiveY, and 23 gives
			// all faces disabled.
			byte b = (byte) (number - salt);
			boolean[] flags = new boolean[6];
			for (int i = 0; i < 6; i++) {
				flags[i] = (b & (1 << i)) != 0;
			}
			// Array order must stay the same as in toInteger, or a face would read back another
			// face's flag.
			enabledFaces.put(Face.NegativeX, flags[0]);
			enabledFaces.put(Face.NegativeY, flags[1]);
			enabledFaces.put(Face.NegativeZ, flags[2]);
			enabledFaces.put(Face.PositiveX, flags[3]);
			enabledFaces.put(Face.PositiveY, flags[4]);
			enabledFaces.put(Face.PositiveZ, flags[5]);
			return enabledFaces;
		}
	}
}
