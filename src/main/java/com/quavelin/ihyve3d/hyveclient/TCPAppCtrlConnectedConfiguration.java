/*
 * Holds the application's settings in a single JSON-backed store, built from an embedded default
 * document whose full key names are rewritten to short keys before use. Plain values such as ids,
 * name, window and texture settings are read and written directly through that store, with a
 * fallback supplied by each getter. Structured settings (angles, rotation sensor, masks, shift,
 * projection calibration, satellite set) are created on the first call to their getter and seeded
 * from the store. This object registers as their listener, so later edits flow back into the store
 * through propertyChange and hasChanged. The constructor calls every public getter once, so all of
 * these objects exist and are wired before outside code uses them. Enabled cube faces are packed
 * into one integer.
 */
package com.quavelin.ihyve3d.hyveclient;

import com.quavelin.hyve3d.config.JSonConfiguration;
import com.quavelin.hyve3d.config.MaskProperties;
import com.quavelin.hyve3d.config.NamedAngle;
import com.quavelin.hyve3d.config.NamedString;
import com.quavelin.hyve3d.config.RingMaskProperties;
import com.quavelin.hyve3d.config.ShiftHVProperties;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConfiguration;
import com.quavelin.hyve3d.satellitecenter.SatelliteClientConfigurationSet;
import com.quavelin.ihyve3d.nina.CalibrationConfiguration;
import com.quavelin.ihyve3d.nina.ConfIds;
import com.quavelin.utils.JsonConversion;
import com.jme3.math.ColorRGBA;
import com.jme3.texture.TextureCubeMap;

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

/**
 * Implements both listener interfaces so the property objects and satellite set it hands out can
 * report edits back to it; propertyChange and hasChanged are the only paths by which those edits
 * reach the JSON store.
 */
public class TCPAppCtrlConnectedConfiguration implements PropertyChangeListener, SatelliteClientConfigurationSet.ChangeListener {

    private static final String ConfigurationJSONSTRING_before2024_05_09 = "{\n" +
            "  \"mee\": true,\n" +
            "  \"mre\": true,\n" +
            "  \"mri\": \"0.902\",\n" +
            "\n" +
            "  \"pcss\": \"0.96122\",\n" +
            "  \"pcsvr\": \"1.016\",\n" +
            "  \"hcaa\": \"0\",\n" +
            "  \"hn\": \"45\",\n" +
            "\n" +
            "  \"mew\": \"0.288\",\n" +
            "  \"mep\": \"0.166\",\n" +
            "  \"fs\": true,\n" +
            "  \"sv\": \"0.0\",\n" +
            "  \"satellites\": {},\n" +
            "  \"meh\": \"0.269\",\n" +
            "  \"localhyvename\": \"unnamed Hyve\",\n" +
            "  \"stroecf\": 1024,\n" +
            "  \"ws\": 600,\n" +
            "  \"sh\": \"0.0\",\n" +
            "  \"ef\": 66,\n" +
            "  \"urs\": \"HYDRA\",\n" +
            "  \"idd\": true,\n" +
            "  \"pcscfov\": \"3.9128354\",\n" +
            "\n" +
            "  \"pcscd\": \"29.760422\"\n" +
            "}\n" +
            "";

    private static final String ConfigurationJSONSTRING_before_2024_05_21_1646 = "{\n" +
            "  \"mee\": true,\n" +
            "  \"mre\": true,\n" +
            "  \"mri\": \"0.903\",\n" +
            "\n" +
            "  \"pcss\": \"0.96122\",\n" +
            "  \"pcsvr\": \"1.016\",\n" +
            "  \"hcaa\": \"0\",\n" +
            "  \"hn\": \"45\",\n" +
            "\n" +
            "  \"mew\": \"0.29\",\n" +
            "  \"mep\": \"0.163\",\n" +
            "  \"fs\": true,\n" +
            "  \"sv\": \"0.0\",\n" +
            "  \"satellites\": {},\n" +
            "  \"meh\": \"0.28\",\n" +
            "  \"localhyvename\": \"unnamed Hyve\",\n" +
            "  \"stroecf\": 1024,\n" +
            "  \"ws\": 600,\n" +
            "  \"sh\": \"0.0\",\n" +
            "  \"ef\": 86,\n" +
            "  \"urs\": \"HYDRA\",\n" +
            "  \"idd\": true,\n" +
            "  \"pcscfov\": \"3.9128354\",\n" +
            "\n" +
            "  \"pcscd\": \"29.760422\"\n" +
            "}\n" +
            "";

    /**
     * Default document the constructor always starts from. Fractional values are quoted strings
     * because the getters read them with getString and Float.parseFloat, while booleans and
     * integers are plain JSON values. The empty satellites object means the first satellite set
     * built from it has no entries.
     */
    private static final String ConfigurationJSONSTRING
            = "{\n" +
            "  \"mre\": true,\n" +
            "  \"mri\": \"0.903\",\n" +
            "  \"mee\": true,\n" +
            "  \"mew\": \"0.29\",\n" +
            "  \"mep\": \"0.163\",\n" +
            "  \"meh\": \"0.28\",\n" +
            "\n" +
            "  \"pcss\": \"1.0\",\n" +
            "  \"pcsvr\": \"1.0\",\n" +
            "  \"pcscfov\": \"3.8204265\",\n" +
            "  \"pcscd\": \"30.0\",\n" +
            "\n" +
            "  \"hcaa\": \"0\",\n" +
            "  \"hn\": \"45\",\n" +
            "\n" +
            "  \"fs\": true,\n" +
            "  \"sv\": \"0.0\",\n" +
            "  \"satellites\": {},\n" +
            "  \"localhyvename\": \"unnamed Hyve\",\n" +
            "  \"stroecf\": 1024,\n" +
            "  \"ws\": 600,\n" +
            "  \"sh\": \"0.0\",\n" +
            "  \"ef\": 86,\n" +
            "  \"urs\": \"HYDRA\",\n" +
            "  \"idd\": true\n" +
            "\n" +
            "}\n" +
            "";

    /**
     * Components are given on a 0 to 255 scale and divided by 255f to get the 0 to 1 range
     * ColorRGBA uses; alpha 1.0 makes it fully opaque.
     */
    public static ColorRGBA CalibrationColor = new ColorRGBA(230f/255f, 144f/255f, 33f/255f, 1.0f);

    /**
     * This field and the property fields below start null and are created once by their getters,
     * then reused. propertyChange finds an event's source by reference comparison against them, so
     * replacing one after its listener is registered would stop its edits from being stored.
     */
    private CalibrationConfiguration calibrationConfig;
    private SatelliteClientConfigurationSet satellites;
    private NamedAngle north;
    private NamedAngle hydraControllerAttachmentAngle;
    private NamedString rotationSensor;
    private File file;
    /**
     * Backing store for every getter and setter here; its change flag alone decides whether
     * saveIfChanged saves.
     */
    private JSonConfiguration jsonConf;
    private MaskProperties ellipseMaskProps;
    private ShiftHVProperties shiftHVProps;
    private RingMaskProperties ringMaskProps;

    public TCPAppCtrlConnectedConfiguration() {
        // The replacer lets a document written with full key names end up with the short names
        // that every getter and setter queries.
        JSONObject jsonRoot = JSonConfiguration.readString(ConfigurationJSONSTRING,
                new JSonConfiguration.KeyReplacer() {

                    @Override
                    public String replaceOldKeyToNewKeys(String text) {
                        final Class<ConfIds.ConfValueIds> valuesClass = ConfIds.ConfValueIds.class;
                        final Class<ConfIds.ConfValueIdsShort> shortValuesClass = ConfIds.ConfValueIdsShort.class;
                        // Each declared field of the full-key class supplies one search text, and
                        // the same-named field of the short-key class supplies its replacement.
                        final Field[] fields = valuesClass.getDeclaredFields();
                        final ConfIds.ConfValueIds valueIds = new ConfIds.ConfValueIds();
                        final ConfIds.ConfValueIdsShort shortValueIds = new ConfIds.ConfValueIdsShort();
                        // replace every full key by its short key of the same field name
                        for (Field field : fields) {
                            final String fname = field.getName();
                            try {
                                // Passing an instance to Field.get works for both static and
                                // instance fields; a field that cannot be accessed throws
                                // IllegalAccessException, which is printed and leaves that key
                                // unchanged.
                                String search = String.valueOf(field.get(valueIds));
                                String replace = String.valueOf(shortValuesClass.getDeclaredField(fname).get(shortValueIds));
                                // This is plain substring replacement over the whole text, so a
                                // full key that also appears inside a value or a longer key is
                                // rewritten there too.
                                text = text.replace(search, replace);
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
                        return text;
                    }
                }
        );
        this.jsonConf = new JSonConfiguration(jsonRoot);
        // call all getters so that their values are read from the config in this constructor
        initialize();
    }

    private void initialize() {
        // getMethods returns all public methods, including inherited ones, in no guaranteed order.
        // getClass is the only inherited public getter, so it is skipped to keep the loop to this
        // class's own getters.
        for (Method method : this.getClass().getMethods()) {
            if (method.getName().equals("getClass")) {
                // pass
            } else if (method.getName().startsWith("get")) {
                try {
                    // Called with no arguments, so a public get method that takes parameters would
                    // fail with IllegalArgumentException and only be printed. Return values are
                    // discarded; the calls matter for the lazy getters, which create their objects
                    // and register this listener.
                    method.invoke(this);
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
        if (hasChanges()) {
            save();
        }
    }

    /**
     * Only the store's flag is checked. The lazily created objects write into the store through
     * propertyChange, so their edits are already counted here.
     */
    private boolean hasChanges() {
        if (jsonConf.hasChanges()) {
            return true;
        }

        return false;
    }

    public void save() {
        // TODO this save does nothing
        System.out.println("ATTACH  save() TO TCPAppCTRL!!!");
    }

    /**
     * @return app id
     */
    public String getAppId() {
        // The fallback is a new random UUID built on every call and used only when the key has no
        // stored value.
        String alternativeAppId = UUID.randomUUID().toString();
        final String appid = jsonConf.getString(ConfIds.ConfValueIdsShort.LocalHyveAppID, alternativeAppId);
        return appid;
    }

    /**
     * @return hub uuid
     */
    public String getHubNodeUUID() {
        // Same rule as getAppId: a fresh random UUID is the fallback on each call.
        final String uuid = jsonConf.getString(ConfIds.ConfValueIdsShort.LocalHyveNodeUUID, UUID.randomUUID().toString());
        return uuid;
    }

    /**
     * @return hyve uuid
     */
    public String getHyveUuid() {
        // Same rule as getAppId: a fresh random UUID is the fallback on each call.
        final String uuid = jsonConf.getString(ConfIds.ConfValueIdsShort.LocalHyveHyveUUID, UUID.randomUUID().toString());
        return uuid;
    }


    public Integer getTextureResolution() {
        // Falls back to 1024 when the key is absent; setTextureResolution writes to the same key.
        final Integer res = jsonConf.getInteger(ConfIds.ConfValueIdsShort.SphericalTextureResolutionOfEachCubeFace, 1024);
        return res;
    }

    public void setTextureResolution(int textureSize) {
        jsonConf.putInteger(ConfIds.ConfValueIdsShort.SphericalTextureResolutionOfEachCubeFace, textureSize);
    }

    /**
     * @return human readable name or alias of the hub
     */
    public String getHyveName() {
        final String name = jsonConf.getString(ConfIds.ConfValueIdsShort.LocalHyveName, "Unnamed Hyve");
        return name;
    }

    /**
     * @param name human readable name or alias of the hub
     */
    public void setHyveName(String name) {
        // A null name is stored as the same text the getter falls back to, so reading it back
        // gives the default name.
        if (name == null) {
            name = "Unnamed Hyve";
        }
        jsonConf.putString(ConfIds.ConfValueIdsShort.LocalHyveName, name);
    }

    public void setFullScreen(boolean fullScreen) {
        jsonConf.putBoolean(ConfIds.ConfValueIdsShort.RenderWindowFullScreen, fullScreen);
    }

    public boolean getFullScreen() {
        // Defaults to full screen when the key is absent.
        final boolean fullscreen = jsonConf.getBoolean(ConfIds.ConfValueIdsShort.RenderWindowFullScreen, true);
        return fullscreen;
    }

    public int getWindowSizeNonFullScreen() {
        // Falls back to 600 when the key is absent.
        final int wSize = jsonConf.getInteger(ConfIds.ConfValueIdsShort.RenderWindowSize, 600);
        return wSize;
    }

    public CalibrationConfiguration getProjectionCalibration() {
        if (calibrationConfig == null) {
            // Because this constant is true, every parse branch below is skipped. The first call
            // therefore always builds the calibration with field of view 50, scale 1, camera
            // distance 30 and viewport radius 1. Calibration values written by propertyChange are
            // not read back here.
            final boolean useDefaultValuesInstedOfJSONStringValues = true;
            float fovValue = 50F;
            try {
                if (!useDefaultValuesInstedOfJSONStringValues) {
                    fovValue = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereCamFieldOfView, String.valueOf(fovValue)));
                }
            } catch (Exception e) {
                // silently ignore this error
            }
            final float SphereCamFieldOfView = fovValue;

            float scaleValue = 1f;
            try {
                if (!useDefaultValuesInstedOfJSONStringValues) {
                    scaleValue = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereScale, String.valueOf(scaleValue)));
                }
            } catch (Exception e) {
                // silently ignore this error
            }
            final float SphereScale = scaleValue;

            float camDistanceValue = 30f;
            try {
                if (!useDefaultValuesInstedOfJSONStringValues) {
                    camDistanceValue = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereCamDistance, String.valueOf(camDistanceValue)));
                }
            } catch (Exception e) {
                // silently ignore this error
            }
            final float SphereCamDistance = camDistanceValue;

            float viewportRadiusValue = 1f;
            try {
                if (!useDefaultValuesInstedOfJSONStringValues) {
                    viewportRadiusValue = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereViewportRadius, String.valueOf(viewportRadiusValue)));
                }
            } catch (Exception e) {
                // silently ignore this error
            }
            final float SphereViewportRadius = viewportRadiusValue;

            // Note the argument order: field of view, scale, viewport radius, then camera
            // distance. This differs from the order in which the locals are computed above.
            calibrationConfig = new CalibrationConfiguration(SphereCamFieldOfView, SphereScale, SphereViewportRadius, SphereCamDistance);
            // Events from this object are handled by the name-matched Sphere branches at the end
            // of propertyChange.
            calibrationConfig.addPropertyChangeListener(this);
        }
        return calibrationConfig;
    }


    public SatelliteClientConfigurationSet getSatelliteConfigurationSet() {
        if (satellites == null) {
            String satelliteConfigPath = "satellites";
            // Reads the same satellites path that hasChanged writes to, so entries added at run
            // time are found when the set is rebuilt from the store.
            final JSONObject satelliteConfs = jsonConf.getJSonObject(satelliteConfigPath);
            Set<SatelliteClientConfiguration> confs = new HashSet<SatelliteClientConfiguration>();
            final Iterator<String> keyIterator = satelliteConfs.keys();
            while (keyIterator.hasNext()) {
                try {
                    // Each value under satellites must be an object. A non-object value throws
                    // JSONException, which is printed, and that entry is skipped while the loop
                    // goes on with the next key.
                    final String key = keyIterator.next();
                    final JSONObject satconf = satelliteConfs.getJSONObject(key);
                    // TODO Fehlerbehandlung für den JSONObject???
                    final SatelliteClientConfiguration c = toSatConf(satconf);
                    confs.add(c);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            satellites = new SatelliteClientConfigurationSet(confs);
            // Registering here routes later per-satellite edits through hasChanged into the store.
            satellites.addChangeListener(this);

        }
        return satellites;
    }

    /**
     * Only SatelliteId is required: getString throws JSONException when it is missing, and the
     * method then returns null. The other fields use opt lookups, so a missing index becomes 0, a
     * missing name becomes an empty string and a missing color leaves the class default.
     */
    private SatelliteClientConfiguration toSatConf(JSONObject satjson) {
        final SatelliteClientConfiguration satconfig = new SatelliteClientConfiguration();
        try {
            // TODO throw exception if an entry does not exist.
            satconfig.setSatelliteId(satjson.getString("SatelliteId"));
            satconfig.setPairedHydraControllerIndex(satjson.optInt(ConfIds.ConfValueIdsShort.PairedHydraControllerIndex));
            satconfig.setSatelliteName(satjson.optString("SatelliteName"));
            JSONObject colorJson = satjson.optJSONObject("RegularFrameColor");
            if (colorJson != null) {
                satconfig.setRegularFrameColor(JsonConversion.JSON2ColorRGBA(colorJson));
            }
            return satconfig;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the same four keys toSatConf reads, so an entry saved here reads back into an equal
     * configuration; returns null if a put throws JSONException.
     */
    private JSONObject SatConfigToJSon(SatelliteClientConfiguration satconfig) {

        final JSONObject json = new JSONObject();
        try {
            json.put("SatelliteId", satconfig.getSatelliteId());
            json.put(ConfIds.ConfValueIdsShort.PairedHydraControllerIndex, satconfig.getPairedHydraControllerIndex());
            json.put("SatelliteName", satconfig.getSatelliteName());
            // The color is always written, while toSatConf reads it only when present.
            json.put("RegularFrameColor", JsonConversion.ColorRGBAtoJSON(satconfig.getRegularFrameColor()));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }


    public boolean getInitDefaultDevices() {
        // Defaults to true when the key is absent.
        return jsonConf.getBoolean(ConfIds.ConfValueIdsShort.InitDefaultDevices, true);
    }

    public NamedString getUsedRotationSensor() {
        if (rotationSensor == null) {
            String sensor = "Hydra";
            try {
                // An absent key yields HYDRA; the Hydra value set above survives only if getString
                // itself throws.
                sensor = (jsonConf.getString(ConfIds.ConfValueIdsShort.UsedRotationSensor, "HYDRA"));
            } catch (Exception e) {
                // silently ignore this error
            }
            // Edits arrive as the string property, which propertyChange writes back under the same
            // key.
            rotationSensor = new NamedString("UsedRotationSensor", sensor);
            rotationSensor.addPropertyChangeListener(this);
        }
        return rotationSensor;

    }

    public NamedAngle getNorthHeading() {
        if (north == null) {
            float heading = 0f;
            try {
                // An absent key gives "45", parsed to 45f. A stored text that cannot be parsed
                // leaves the heading at 0.
                heading = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.HeadingsNorth, "45"));
            } catch (Exception e) {
                // silently ignore this error
            }
            north = new NamedAngle("NorthHeading", heading);
            north.addPropertyChangeListener(this);
        }
        return north;
    }


    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // This test is a separate if, not part of the chain below. A north event still runs
        // through the chain, but matches none of the later property names, so only the heading is
        // written.
        if (event.getSource() == north) {
            if (event.getPropertyName().equals("angle")) {
                float value = (Float) event.getNewValue();
                // Angles are stored as text, for example 45.0f becomes "45.0", matching the string
                // parse in getNorthHeading.
                jsonConf.putString(ConfIds.ConfValueIdsShort.HeadingsNorth, String.valueOf(value));
            }
        }
        if (event.getSource() == hydraControllerAttachmentAngle) {
            if (event.getPropertyName().equals("angle")) {
                float value = (Float) event.getNewValue();
                jsonConf.putString(ConfIds.ConfValueIdsShort.HydraControllerAttachmentAngle, String.valueOf(value));
            }
        } else if (event.getSource() == rotationSensor) {
            if (event.getPropertyName().equals("string")) {
                String value = (String) event.getNewValue();
                jsonConf.putString(ConfIds.ConfValueIdsShort.UsedRotationSensor, value);
            }
        } else if (event.getSource() == ellipseMaskProps) {
            // Each branch casts the new value to the type the property carries; a value of another
            // type would throw ClassCastException.
            if (event.getPropertyName().equals("width")) {
                float value = (Float) event.getNewValue();
                jsonConf.putString(ConfIds.ConfValueIdsShort.MaskEllipseWidth, String.valueOf(value));
            } else if (event.getPropertyName().equals("height")) {
                float value = (Float) event.getNewValue();
                jsonConf.putString(ConfIds.ConfValueIdsShort.MaskEllipseHeight, String.valueOf(value));
            } else if (event.getPropertyName().equals("placement")) {
                float value = (Float) event.getNewValue();
                jsonConf.putString(ConfIds.ConfValueIdsShort.MaskEllipsePlacement, String.valueOf(value));
            } else if (event.getPropertyName().equals("ellipseMaskEnabled")) {
                boolean value = (Boolean) event.getNewValue();
                jsonConf.putBoolean(ConfIds.ConfValueIdsShort.MaskEllipseEnabled, value);
            }
        } else if (event.getSource() == shiftHVProps) {
            if (event.getPropertyName().equals("shiftH")) {
                float value = (Float) event.getNewValue();
                jsonConf.putString(ConfIds.ConfValueIdsShort.ShiftH, String.valueOf(value));
            } else if (event.getPropertyName().equals("shiftV")) {
                float value = (Float) event.getNewValue();
                jsonConf.putString(ConfIds.ConfValueIdsShort.ShiftV, String.valueOf(value));
            }
        } else if (event.getSource() == ringMaskProps) {
            if (event.getPropertyName().equals("innerRadius")) {
                float value = (Float) event.getNewValue();
                jsonConf.putString(ConfIds.ConfValueIdsShort.MaskRingInnerradius, String.valueOf(value));
            } else if (event.getPropertyName().equals("ringMaskEnabled")) {
                boolean value = (Boolean) event.getNewValue();
                jsonConf.putBoolean(ConfIds.ConfValueIdsShort.MaskRingEnabled, value);
            }
        } else if (event.getPropertyName().equals("SphereCamFieldOfView")) {
            float value = (Float) event.getNewValue();
            jsonConf.putString(ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereCamFieldOfView, String.valueOf(value));
        } else if (event.getPropertyName().equals("SphereScale")) {
            float value = (Float) event.getNewValue();
            jsonConf.putString(ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereScale, String.valueOf(value));
        } else if (event.getPropertyName().equals("SphereViewportRadius")) {
            float value = (Float) event.getNewValue();
            jsonConf.putString(ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereViewportRadius, String.valueOf(value));
        } else if (event.getPropertyName().equals("SphereCamDistance")) {
            float value = (Float) event.getNewValue();
            jsonConf.putString(ConfIds.ConfValueIdsShort.ProjectionCalibrationSphereCamDistance, String.valueOf(value));
        }

    }

    @Override
    public void hasChanged(SatelliteClientConfigurationSet set, String satID, SatelliteClientConfiguration satelliteConfig) {
        // Reacts only to the set this object built and listens to; any other set is ignored.
        if (satellites == set) {
            String satelliteConfigPath = "satellites";
            JSONObject satJson = SatConfigToJSon(satelliteConfig);
            // Stores the entry under the satellites path with the satellite id as its key, next to
            // the entries getSatelliteConfigurationSet reads.
            jsonConf.putJsonObject(satJson, satelliteConfigPath, satID);
        }

    }

    public NamedAngle getHydraControllerAttachmentAngle() {
        if (hydraControllerAttachmentAngle == null) {
            float angle = 0f;
            try {
                // An absent key gives "0"; unparseable text also leaves the angle at 0.
                angle = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.HydraControllerAttachmentAngle, "0"));
            } catch (Exception e) {
                // silently ignore this error
            }
            hydraControllerAttachmentAngle = new NamedAngle("HydraControllerAttachmentAngle", angle);
            hydraControllerAttachmentAngle.addPropertyChangeListener(this);
        }
        return hydraControllerAttachmentAngle;
    }

    public RingMaskProperties getRingMaskProperties() {
        if (ringMaskProps == null) {
            ringMaskProps = new RingMaskProperties("Ring Mask Properties");
            // One try block covers both reads. If the enabled flag read throws, the inner radius
            // is never applied and keeps the RingMaskProperties default.
            try {
                boolean enabled = jsonConf.getBoolean(ConfIds.ConfValueIdsShort.MaskRingEnabled, true);
                ringMaskProps.setRingMaskEnabled(enabled);

                // Falls back to "0.95" when the key is absent.
                float innerRadius = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.MaskRingInnerradius, "0.95"));
                ringMaskProps.setInnerRadius(innerRadius);
            } catch (Exception e) {
                // silently ignore this error
            }
            // Attached only after seeding, so the setter calls above are not echoed back into the
            // store through propertyChange.
            ringMaskProps.addPropertyChangeListener(this);
        }
        return ringMaskProps;
    }

    public MaskProperties getEllipseMaskProperties() {
        if (ellipseMaskProps == null) {
            ellipseMaskProps = new MaskProperties("Ellipse Mask Properties");
            // One try block covers all four reads. For example, if the width text fails to parse,
            // height and placement are not applied and keep the MaskProperties defaults.
            try {
                boolean enabled = jsonConf.getBoolean(ConfIds.ConfValueIdsShort.MaskEllipseEnabled, true);
                ellipseMaskProps.setEllipseMaskEnabled(enabled);

                float width = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.MaskEllipseWidth, "0.345"));
                ellipseMaskProps.setWidth(width);

                float height = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.MaskEllipseHeight, "0.214"));
                ellipseMaskProps.setHeight(height);

                float placement = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.MaskEllipsePlacement, "0.287"));
                ellipseMaskProps.setPlacement(placement);
            } catch (Exception e) {
                // silently ignore this error
            }
            // Registered after seeding for the same reason as the ring mask listener.
            ellipseMaskProps.addPropertyChangeListener(this);
        }
        return ellipseMaskProps;
    }

    public ShiftHVProperties getShiftHVProperties() {
        if (shiftHVProps == null) {
            shiftHVProps = new ShiftHVProperties("ShiftHV Properties");
            // If the horizontal value fails to parse, the vertical one is not applied either.
            try {
                float shiftH = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.ShiftH, "0.0"));
                shiftHVProps.setShiftH(shiftH);
                float shiftV = Float.parseFloat(jsonConf.getString(ConfIds.ConfValueIdsShort.ShiftV, "0.0"));
                shiftHVProps.setShiftV(shiftV);
            } catch (Exception e) {
                // silently ignore this error
            }
            shiftHVProps.addPropertyChangeListener(this);
        }
        return shiftHVProps;
    }


    /**
     * Maps human-facing face names to jME cube map faces.
     */
    public static class ProjectionFacesHelper {


        public static enum HumanReadableFaces {
            Bottom,
            Top,
            Left,
            Right,
            Front,
            Back;
        }

        /**
         * Top and Bottom map to the Y axis and Front and Back to Z. Right maps to NegativeX and
         * Left to PositiveX.
         */
        public static TextureCubeMap.Face convert(HumanReadableFaces face) {
            switch (face) {
                case Top:
                    return TextureCubeMap.Face.PositiveY;
                case Bottom:
                    return TextureCubeMap.Face.NegativeY;
                case Back:
                    return TextureCubeMap.Face.NegativeZ;
                case Front:
                    return TextureCubeMap.Face.PositiveZ;
                case Right:
                    return TextureCubeMap.Face.NegativeX;
                case Left:
                    return TextureCubeMap.Face.PositiveX;
            }
            // Reached by no enum constant, since each has a case. A null face throws
            // NullPointerException at the switch instead.
            return null;
        }
    }

    public void setEnabledFaces(Map<TextureCubeMap.Face, Boolean> faces) {
        if (faces == null) {
            // A null map means all six faces are enabled, which encodes to 86.
            faces = EnabledFacesConversion.getDefaultFaces();
        }
        // Stored as one integer produced by toInteger, so it must be read back with fromInteger
        // using the same salt.
        jsonConf.putInteger(ConfIds.ConfValueIdsShort.LocalHyveEnabledFaces, EnabledFacesConversion.toInteger(faces));
    }

    public Map<TextureCubeMap.Face, Boolean> getEnabledFaces() {
        // The fallback is the all-faces-enabled encoding: 63 + 23 = 86.
        int faces = jsonConf.getInteger(ConfIds.ConfValueIdsShort.LocalHyveEnabledFaces, EnabledFacesConversion.getDefault());
        return EnabledFacesConversion.fromInteger(faces);
    }


    public static void main(String[] args) {
        // Prints the encoding of all faces enabled, 86.
        System.out.println(EnabledFacesConversion.toInteger(EnabledFacesConversion.getDefaultFaces()));
    }


    /**
     * Packs the six face flags into bits 0 to 5 of one integer plus a fixed offset, and unpacks
     * them again; both directions must use the same bit order and salt.
     */
    public static class EnabledFacesConversion {

        /**
         * Lists all six faces through the helper, each enabled.
         */
        private static Map<TextureCubeMap.Face, Boolean> getDefaultFaces() {
            final Map<TextureCubeMap.Face, Boolean> enabledFaces = new HashMap<TextureCubeMap.Face, Boolean>(6);
            enabledFaces.put(ProjectionFacesHelper.convert(ProjectionFacesHelper.HumanReadableFaces.Bottom), true);
            enabledFaces.put(ProjectionFacesHelper.convert(ProjectionFacesHelper.HumanReadableFaces.Top), true);
            enabledFaces.put(ProjectionFacesHelper.convert(ProjectionFacesHelper.HumanReadableFaces.Left), true);
            enabledFaces.put(ProjectionFacesHelper.convert(ProjectionFacesHelper.HumanReadableFaces.Right), true);
            enabledFaces.put(ProjectionFacesHelper.convert(ProjectionFacesHelper.HumanReadableFaces.Back), true);
            enabledFaces.put(ProjectionFacesHelper.convert(ProjectionFacesHelper.HumanReadableFaces.Front), true);
            return enabledFaces;
        }

        private static int getDefault() {
            return toInteger(getDefaultFaces());
        }

        /**
         * The offset is added by toInteger and subtracted by fromInteger. Changing it would decode
         * every previously stored value differently.
         */
        private static int salt = 23;

        /**
         * Every one of the six faces must be present in the map with a non-null value, since
         * building the array unboxes each lookup and a missing face throws NullPointerException.
         */
        public static int toInteger(Map<TextureCubeMap.Face, Boolean> enabledFaces) {
            boolean[] flags = new boolean[]{
                    enabledFaces.get(TextureCubeMap.Face.NegativeX),
                    enabledFaces.get(TextureCubeMap.Face.NegativeY),
                    enabledFaces.get(TextureCubeMap.Face.NegativeZ),
                    enabledFaces.get(TextureCubeMap.Face.PositiveX),
                    enabledFaces.get(TextureCubeMap.Face.PositiveY),
                    enabledFaces.get(TextureCubeMap.Face.PositiveZ)
            };
            // Bit i is set for flags[i]: NegativeX is bit 0, NegativeY bit 1, NegativeZ bit 2,
            // PositiveX bit 3, PositiveY bit 4 and PositiveZ bit 5. The largest result, 63, fits
            // in a byte.
            byte bits = 0;
            for (int i = 0; i < 6; i++) {
                if (flags[i])
                    bits |= 1 << i;
            }
            // For example, with only PositiveY and NegativeY enabled, bits are 16 + 2 = 18, and
            // the stored value is 18 + 23 = 41.
            return bits + salt;
        }

        /**
         * Always returns all six faces as keys, each with true or false.
         */
        public static Map<TextureCubeMap.Face, Boolean> fromInteger(int number) {
            final Map<TextureCubeMap.Face, Boolean> enabledFaces = new HashMap<TextureCubeMap.Face, Boolean>(6);
            // The byte cast keeps the low eight bits, and only bits 0 to 5 are tested. For
            // example, 41 gives 18, enabling NegativeY and PositiveY. A value below the salt such
            // as 0 gives -23, whose low six bits enable NegativeX, PositiveX and PositiveZ.
            byte bits = (byte) (number - salt);
            boolean[] flags = new boolean[6];

            // test flag for each bit
            for (int i = 0; i < 6; i++)
                flags[i] = (bits & (1 << i)) != 0;

            // The index order here must match the array order in toInteger, or faces would be
            // swapped on decode.
            enabledFaces.put(TextureCubeMap.Face.NegativeX, flags[0]);
            enabledFaces.put(TextureCubeMap.Face.NegativeY, flags[1]);
            enabledFaces.put(TextureCubeMap.Face.NegativeZ, flags[2]);
            enabledFaces.put(TextureCubeMap.Face.PositiveX, flags[3]);
            enabledFaces.put(TextureCubeMap.Face.PositiveY, flags[4]);
            enabledFaces.put(TextureCubeMap.Face.PositiveZ, flags[5]);
            return enabledFaces;
        }
    }
}
