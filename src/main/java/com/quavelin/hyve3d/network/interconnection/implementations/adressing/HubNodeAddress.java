package com.quavelin.hyve3d.network.interconnection.implementations.adressing;

import com.jme3.network.serializing.Serializable;

/**
 * Abstract address of a hub node, independent of the actual implementation.
 */
@Serializable
public abstract class HubNodeAddress {

    /**
     * Abstract so that every address implementation must supply its own value equality and
     * matching hash code.
     */
    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    public abstract String describe();
}
