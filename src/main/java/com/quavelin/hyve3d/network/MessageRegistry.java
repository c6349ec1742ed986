package com.quavelin.hyve3d.network;

import com.quavelin.hyve3d.network.interconnection.messages.Registry;
import com.jme3.network.serializing.Serializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Registers network message classes with the jME serializer in a single pass.
 */
public class MessageRegistry {
	
	/**
	 * Registers every queued class that is not registered yet; a class queued again is skipped.
	 * jME assigns ids in registration order, so both ends must register the same classes in the
	 * same order.
	 */
	public static void registerMessageTypes() {
		for (Class c : classesToRegister)
		{
			if (!registered.add(c)) {
				continue;
			}
			// UUID gets its own serializer instead of the default one.
			if (c.equals(UUID.class)) {
				//we need a special serializer for UUIDs
				Serializer.registerClass(c, new Registry.UUIDSerialzer());
			} else {
				Serializer.registerClass(c);
			}
		}		
		
		registrationDone = true;
	}

	public static boolean isRegistrationDone() {
		return registrationDone;
	}
	
	private static boolean registrationDone = false;
	
	/**
	 * Additionally registers the given class as a network message type.
	 * For the registration to work this must be done before registerMessageTypes()
	 */
	public static void addClassForLaterRegistration(Class cls) {
		classesToRegister.add(cls);
	}
	
	private static List<Class> classesToRegister = new ArrayList<Class>(32);

	private static Set<Class> registered = new HashSet<Class>();
}
