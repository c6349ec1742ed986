/*
 * Source of a transform that reports each change to its listeners with the old and new values;
 * TransformableSelection reads getCurrentValue as its reference and listens through hasChanged.
 */
package com.quavelin.hyve3d.data.decorators;

import com.jme3.math.Transform;

public interface Transformer {
    Transform getCurrentValue();
    void connectChangeListener(TransformerListener listener);
    void disconnectChangeListener(TransformerListener listener);
    interface TransformerListener{
        void hasChanged(Transform oldValue, Transform newValue);
    }
}
