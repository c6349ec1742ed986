/*
 * Static checks on a set of licensed features: each method reports whether the set holds the
 * immersive or the non-immersive feature.
 */
package com.quavelin.ihyve3d.nina;

import com.quavelin.licensing.Feature;

import java.util.Set;

public class FeatureValidator {

    public static boolean mayActivateImmersive(Set<Feature> features) {
        if (features.contains(Feature.IMMERSIVE) ) {
            return true;
        }

        return false;
    }

    public static boolean mayActivateNonImmersive(Set<Feature> features) {
        if (features.contains(Feature.NONIMMERSIVE) ) {
            return true;
        }

        return false;
    }
}
