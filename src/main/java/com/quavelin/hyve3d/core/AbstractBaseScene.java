/*
 * Builds the starting state map for static scene elements, mapping each of CITY, SKY, TESTSCENE,
 * CAR and CUBES1000 to its own StaticSceneElementState created with false.
 */
package com.quavelin.hyve3d.core;

import com.quavelin.hyve3d.scenes.StaticSceneElementState;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBaseScene {

	/**
	 * A new HashMap is built on every call, so a caller can change the returned map without
	 * affecting later calls or other callers.
	 */
	public static Map<StaticSceneElementState.Element, StaticSceneElementState> getDefaultStaticElementStateMap() {
		Map<StaticSceneElementState.Element, StaticSceneElementState> staticElements = new HashMap<StaticSceneElementState.Element, StaticSceneElementState>();
		{
			staticElements.put(
					StaticSceneElementState.Element.CITY,
					new StaticSceneElementState(
							StaticSceneElementState.Element.CITY, false));
			staticElements.put(
					StaticSceneElementState.Element.SKY,
					new StaticSceneElementState(
							StaticSceneElementState.Element.SKY, false));
			staticElements
					.put(StaticSceneElementState.Element.TESTSCENE,
							new StaticSceneElementState(
									StaticSceneElementState.Element.TESTSCENE,
									false));
			staticElements
					.put(StaticSceneElementState.Element.CAR,
							new StaticSceneElementState(
									StaticSceneElementState.Element.CAR,
									false));
			staticElements.put(StaticSceneElementState.Element.CUBES1000,
					new StaticSceneElementState(
							StaticSceneElementState.Element.CUBES1000, false));
		}
		return staticElements;
	}

}
