/*
 * Empty marker interface that declares no methods.
 */
package com.quavelin.hyve3d.network.interconnection;

public interface Hub {

}
