/*
 * Base for selectables that wrap a HyveData object: it registers itself as a property-change
 * listener on that data when built and keeps a set of bounds observers that fireBoundsChange
 * notifies. destroy undoes the registration and drops all observers.
 */
package com.quavelin.hyve3d.data.decorators;

import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.domainobjects.Selectable;

import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

public abstract class SelectableDecorator implements PropertyChangeListener,Selectable {
    private HyveData data;

    /**
     * A HashSet, so an observer added twice is still notified once per change.
     */
    private Set<SelectableBoundsObserver> boundsObserver = new HashSet<>();

    public SelectableDecorator(HyveData data){
        this.data=data;
        this.data.addPropertyChangeListener(this);
    }

    @Override
    public HyveData getData(){return data;}
    public void destroy(){
        data.removePropertyChangeListener(this);
        boundsObserver.clear();
    }

    @Override
    public void addSelectableBoundsObserver(SelectableBoundsObserver listener) {
        boundsObserver.add(listener);
    }

    @Override
    public void removeSelectableBoundsObserver(SelectableBoundsObserver listener) {
        boundsObserver.remove(listener);
    }

    protected void fireBoundsChange(){
        for(SelectableBoundsObserver o: boundsObserver )
            o.onBoundsHaveChanged(this);
    }
}
