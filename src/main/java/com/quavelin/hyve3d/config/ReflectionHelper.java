package com.quavelin.hyve3d.config;

/**
 * Type checks for XMLConfiguration, which reads and writes bean properties by reflection.
 */
public class ReflectionHelper {

	/**
	 * True for classes and interfaces that implement Iterable (lists, sets, ...), so that a value of
	 * this type can be cast to Iterable. Arrays and maps are not Iterable.
	 */
	public static boolean isIterable(Class<?> type) {
		return type != null && Iterable.class.isAssignableFrom(type);
	}
}
