/*
 * Declares access to selectables, either all, only the currently selectable ones, or one by UUID.
 * It also covers listener registration and creating or removing a Selection for a requestor's
 * UUID. The listener interface declares no methods.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.data.domainobjects.Selectable;
import com.quavelin.hyve3d.data.domainobjects.Selection;

import java.util.Collection;
import java.util.UUID;

public interface SelectableProvider {
    
    public static interface SelectableCollectionListener {
    }
    public Collection<Selectable> getAll();
    
    public Collection<Selectable> getAllCurrentlySelectable();
    
    public Selectable get(UUID uid);
        
    public void addSelectableCollectionListener(SelectableCollectionListener listener);
    
    public void removeSelectableCollectionListener(SelectableCollectionListener listener);
    
    public Selection createNewSelection(UUID requestor);
    
    public void removeSelection(Selection selection);
    
}
