/*
 * Background entity holding a set of element names, with change events on every real change. Add
 * and remove never mutate the current set; they build a modified copy and pass it to setElements,
 * so the fired event carries distinct old and new sets. The no-argument constructor leaves id and
 * elements unset, while the id constructor starts with an empty set.
 */
package com.quavelin.hyve3d.data.domainobjects;

import com.quavelin.hyve3d.data.DataModelKey;
import com.quavelin.hyve3d.data.HyveData;
import com.jme3.network.serializing.Serializable;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Serializable
public class BackGround extends HyveData
{
	private static final long serialVersionUID = 1240065739839702819L;
	public static final String[] InBuiltBackgrounds = {"Cube forest", "Training geometries"};
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [id=" + id + "]";
	}
	
	private UUID id;
	private Set<String> elements;
	
	public BackGround()
	{
		super(DataModelKey.createWithKeyParts("Background"));
	}	
	
	public BackGround(UUID id)
	{
		super(DataModelKey.createWithKeyParts("Background", id.toString()));
		
		this.id = id;
		this.elements = new HashSet<>();
	}
	
	@Override
	public UUID getId()
	{
		return id;
	}
	
	public Set<String> getElements()
	{
		return elements;
	}
	
	public void setElements(Set<String> elements)
	{
		Set<String> old = this.elements;
		this.elements = elements;
		
		fireChange("elements", old, this.elements);
	}
	
	public void addElement(String e)
	{
		// Only builds and publishes a new set when the element is absent, so adding a duplicate
		// fires no event.
		if (!elements.contains(e)) {
			Set<String> newElements = new HashSet<String>(elements);
			newElements.add(e);
			setElements(newElements);
		}
	}
	
	public void removeElement(String e)
	{
		// Removing an element that is not present fires no event.
		if (elements.contains(e)) {
			Set<String> newElements = new HashSet<String>(elements);
			newElements.remove(e);
			setElements(newElements);
		}
	}
}
