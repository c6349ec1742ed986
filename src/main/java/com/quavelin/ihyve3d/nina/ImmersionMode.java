package com.quavelin.ihyve3d.nina;

/**
 * The iHyve 3D can either be NonImmersive or Immersive.
 */
public enum ImmersionMode {
    /**
     * Declaration order fixes the ordinals: NONIMMERSIVE is 0, IMMERSIVE is 1.
     */
    NONIMMERSIVE,
    IMMERSIVE
}
