package com.quavelin.hyve3d.scenes;

import com.jme3.network.serializing.Serializable;

/**
 * Whether one of the built-in scene elements (city, sky, test scene, car, 1000 cubes) is shown.
 * Carried by StaticSceneElementStateMessage.
 */
@Serializable
public class StaticSceneElementState {

	public enum Element {
		CITY,
		SKY,
		TESTSCENE,
		CAR,
		CUBES1000
	}

	public Element element;
	public boolean visibility;

	/**
	 * Used by the serializer, which fills the fields afterwards.
	 */
	public StaticSceneElementState() {
	}

	public StaticSceneElementState(Element element, boolean visibility) {
		this.element = element;
		this.visibility = visibility;
	}

	@Override
	public StaticSceneElementState clone() {
		return new StaticSceneElementState(element, visibility);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((element == null) ? 0 : element.hashCode());
		result = prime * result + (visibility ? 1231 : 1237);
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
		StaticSceneElementState other = (StaticSceneElementState) obj;
		return element == other.element && visibility == other.visibility;
	}

}
