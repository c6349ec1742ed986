/*
 * Holds an axis-aligned rectangle as two public, mutable corner vectors. By default topleft is
 * (-1, 1) and bottomright is (1, -1), a 2x2 square centred at the origin with y pointing up.
 * Constructors and setWidthAndHeight size it around the origin, and mult and multLocal scale it
 * about its centre. The JSON methods map it to four keys, and equality and hashing use only the
 * two corners.
 */
package com.quavelin.hyve3d.core;

import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;
import com.jme3.network.serializing.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Serializable
public class FrameRect implements java.io.Serializable {

    private static final long serialVersionUID = 7337521059618008928L;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null-tolerant and built from the same two fields as equals, so equal rects share a hash
        // code.
        result = prime * result + ((bottomright == null) ? 0 : bottomright.hashCode());
        result = prime * result + ((topleft == null) ? 0 : topleft.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FrameRect other = (FrameRect) obj;
        if (bottomright == null) {
            if (other.bottomright != null)
                return false;
        } else if (!bottomright.equals(other.bottomright))
            return false;
        if (topleft == null) {
            if (other.topleft != null)
                return false;
        } else if (!topleft.equals(other.topleft))
            return false;
        return true;
    }

    public FrameRect() {
    }

    public FrameRect(FrameRect prototype) {
        // Clones both corners so the copy shares no vectors with the prototype; unlike getCopy, it
        // needs both prototype corners to be non-null.
        bottomright = prototype.bottomright.clone();
        topleft = prototype.topleft.clone();
    }

    public FrameRect(float aspectRatioWidthDividedByHeight) {
        if (aspectRatioWidthDividedByHeight == 0) {
            throw new IllegalArgumentException("Aspect ratio must not be zero.");
        }

        // The field initializers run before this body, so the corners already hold the 2x2 default
        // here; aspect 1.5 gives topleft (-1.5, 1) and bottomright (1.5, -1), keeping the height
        // at 2.
        setAspectRatioKeepHeight(aspectRatioWidthDividedByHeight);
    }

    private void setAspectRatioKeepHeight(float aspectRatioWidthDividedByHeight) {
        topleft.x *= aspectRatioWidthDividedByHeight;
        bottomright.x *= aspectRatioWidthDividedByHeight;
    }

    public Vector2f topleft = new Vector2f(-1, 1), bottomright = new Vector2f(1, -1);

    /**
     * Only use nulary constructor instead, or for serialization methods the standard constructor without args.
     * @param width
     * @param height
     * @return a frame rect of the given size centered at the origin
     */
    @Deprecated
    public static FrameRect withWidthAndHeight(float width, float height) {
        FrameRect r = new FrameRect();
        r.setWidthAndHeight(width, height);
        return r;
    }

    @Override
    public String toString() {
        return String.format("topleft: %s bottomright %s", topleft.toString(), bottomright.toString());
    }

    private static final String KEY_TOP = "top";
    private static final String KEY_LEFT = "left";
    private static final String KEY_BOTTOM = "bottom";
    private static final String KEY_RIGHT = "right";

    public JSONObject asJSONObject() throws JSONException {
        JSONObject jfr = new JSONObject();
        jfr.put(KEY_LEFT, topleft.x);
        jfr.put(KEY_TOP, topleft.y);
        jfr.put(KEY_RIGHT, bottomright.x);
        jfr.put(KEY_BOTTOM, bottomright.y);
        return jfr;
    }

    public static FrameRect fromJSONObject(JSONObject jfr) throws JSONException {
        FrameRect r = new FrameRect();
        // Starts from the default rect and overwrites all four values; getDouble throws
        // JSONException for a missing or non-numeric key, and the doubles are narrowed to float.
        r.topleft.x = (float) jfr.getDouble(KEY_LEFT);
        r.topleft.y = (float) jfr.getDouble(KEY_TOP);
        r.bottomright.x = (float) jfr.getDouble(KEY_RIGHT);
        r.bottomright.y = (float) jfr.getDouble(KEY_BOTTOM);
        return r;
    }

    public void setWidthAndHeight(float w, float h) {
        // Centres the rect on the origin: w=4, h=3 gives topleft (-2, 1.5) and bottomright (2,
        // -1.5).
        topleft.x = -w * 0.5f;
        topleft.y = h * 0.5f;
        bottomright.x = w * 0.5f;
        bottomright.y = -h * 0.5f;
    }

    public float getDiagonalLength() {
        Vector2f l = new Vector2f(topleft.x, topleft.y);
        // Distance between the two corners, so the default rect gives sqrt(8), about 2.83.
        l.addLocal(-1.0f * bottomright.x, -1.0f * bottomright.y);
        return l.length();
    }

    public float getWidth() {
        // abs keeps the width positive even if the corners are swapped.
        return FastMath.abs(bottomright.x - topleft.x);
    }

    public float getHeight() {
        return FastMath.abs(bottomright.y - topleft.y);
    }

    public FrameRect mult(float zoomValue) {
        FrameRect fr = new FrameRect();
        // Scales each corner's offset from the centre, so the centre stays fixed: zoom 2 on the
        // default rect gives (-2, 2) and (2, -2); this rect is left unchanged.
        Vector2f center = topleft.add(bottomright.subtract(topleft).mult(0.5f));
        Vector2f newBottomRight = center.add(bottomright.subtract(center).mult(zoomValue));
        Vector2f newTopLeft = center.add(topleft.subtract(center).mult(zoomValue));
        fr.bottomright = newBottomRight;
        fr.topleft = newTopLeft;
        return fr;
    }

    public void multLocal(float zoomValue) {
        Vector2f center = topleft.add(bottomright.subtract(topleft).mult(0.5f));
        Vector2f newBottomRight = center.add(bottomright.subtract(center).mult(zoomValue));
        Vector2f newTopLeft = center.add(topleft.subtract(center).mult(zoomValue));
        // Assigns new vector objects instead of changing the old ones, so code still holding the
        // previous topleft or bottomright keeps the old values.
        bottomright = newBottomRight;
        topleft = newTopLeft;
    }

    public FrameRect getCopy() {
        FrameRect copy = new FrameRect();
        // Copies null corners as null instead of failing.
        copy.bottomright = bottomright == null ? null : bottomright.clone();
        copy.topleft = topleft == null ? null : topleft.clone();
        return copy;
    }

}
