/*
 * Keeps a JSON configuration tree in memory and records whether it has changed since the caller
 * last saved it. Static helpers load a tree from a string or a UTF-8 file, optionally rewriting
 * old keys through a KeyReplacer first, and write it back with two-space indentation; each load
 * failure yields an empty object instead of an exception. Instance getters take a default, store
 * it when the key cannot be read and so mark the tree changed, while putters set the flag only
 * when the stored value differs. After writing getJSonRootObject to disk, a caller calls
 * changesGotSaved to clear the flag.
 */
package com.quavelin.hyve3d.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration object wrapping a JSon object and tracking whether it
 * has been changed since the last save.
 */
public class JSonConfiguration {

    private JSONObject root;
    /**
     * Set by each put that alters the tree; cleared only by changesGotSaved.
     */
    private boolean changed = false;

    public JSONObject getJSonRootObject() {
        return root;
    }

    public JSonConfiguration(JSONObject jsonObject) {
        this.root = jsonObject;
    }

    public static JSONObject readString(String src) {
        try {
            return new JSONObject(src);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static JSONObject readFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            String src = IOUtils.toString(in, "UTF-8");
            return new JSONObject(src);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static JSONObject readFile(File file, KeyReplacer k) {
        try (FileInputStream in = new FileInputStream(file)) {
            String src = IOUtils.toString(in, "UTF-8");
            // Key renaming works on the raw text before parsing, so the replacer sees the file
            // exactly as stored.
            src = k.replaceOldKeyToNewKeys(src);
            return new JSONObject(src);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
    
    public static JSONObject readString(String src, KeyReplacer k) {
        try {
            src = k.replaceOldKeyToNewKeys(src);
            return new JSONObject(src);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static void writeFile(File file, JSONObject json) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            IOUtils.write(json.toString(2), out, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putString(String key, String value) {
        try {
            if (root.has(key)) {
                String old = root.getString(key);
                // An equal value returns early and leaves the changed flag untouched.
                if (old.equals(value)) return;
            }
            root.put(key, value);
            setChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getString(String key, String alternativeIfNotExists) {
        try {
            String s = root.getString(key);
            return s;
        } catch (JSONException e) {
        }
        // Reached when getString throws, for example when the key is absent; the default is
        // written into the tree so that it appears in the next save.
        putString(key, alternativeIfNotExists);
        return alternativeIfNotExists;
    }

    public boolean getBoolean(String key, boolean alternative) {
        try {
            boolean s = root.getBoolean(key);
            return s;
        } catch (JSONException e) {
        }
        putBoolean(key, alternative);
        return alternative;
    }

    public void putBoolean(String key, boolean b) {
        try {
            if (root.has(key)) {
                boolean old = root.getBoolean(key);
                if (old == b) return;
            }
            root.put(key, b);
            setChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getInteger(String key, int defaultValue) {
        try {
            int s = root.getInt(key);
            return s;
        } catch (JSONException e) {
        }

        putInteger(key, defaultValue);
        setChanged();
        return defaultValue;
    }

    public void putInteger(String key, int i) {
        try {
            if (root.has(key)) {
                // Boxed so that equals can compare it with the int argument, which is autoboxed
                // too.
                Integer old = root.getInt(key);
                if (old.equals(i)) return;
            }
            root.put(key, i);
            setChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setChanged() {
        changed = true;
    }

    public boolean hasChanges() {
        return changed;
    }

    public void changesGotSaved() {
        changed = false;
    }

    /**
     * Writes o under the last key, inside the object reached by the keys before it; keys must hold
     * at least one entry, and with one key o goes straight into root. For keys a, b, c,
     * findJSonObject walks root.a and then a.b, creating either if absent, and o is stored as b.c.
     */
    public void putJsonObject(JSONObject o, String... keys) {
        JSONObject target = root;
        if (keys.length > 1) {
            target = findJSonObject(root, keys);
        }
        try {
            target.put(keys[keys.length - 1], o);
            setChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Descends one key per recursive call, dropping the first key each time, and returns the
     * object that holds the last key; missing levels are inserted as empty objects.
     */
    private JSONObject findJSonObject(JSONObject j, String[] keys) {
        if (keys.length > 1) {
            JSONObject possibleJSON = j.optJSONObject(keys[0]);
            if (possibleJSON == null) {
                JSONObject x = new JSONObject();
                try {
                    j.put(keys[0], x);
                    return findJSonObject(x, ArrayUtils.subarray(keys, 1, keys.length));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            } else return findJSonObject(possibleJSON, ArrayUtils.subarray(keys, 1, keys.length));
        } else {
            return j;
        }
    }

    public void putJSonObject(String key, JSONObject o) {
        try {
            if (root.has(key)) {
                JSONObject old = root.getJSONObject(key);
                if (old.equals(o)) return;
            }
            root.put(key, o);
            setChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJSonObject(String key) {
        try {
            JSONObject s = root.getJSONObject(key);
            return s;
        } catch (JSONException e) {
        }

        // A missing key gets a fresh empty object stored under it, so changes made to the returned
        // object end up in the tree.
        JSONObject o = new JSONObject();
        putJSonObject(key, o);
        return o;
    }

    public interface KeyReplacer {

        public String replaceOldKeyToNewKeys(String src);
    }
}
