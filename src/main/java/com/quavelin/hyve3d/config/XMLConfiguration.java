/*
 * Maps between an XML configuration document and Java objects using reflection, and also offers
 * simple string, number and boolean accessors keyed by path. Reading goes through getObject,
 * getArrayList or getObjectOrCreate into setPropertiesInObject. That method walks the child
 * elements, matches each to a public one-argument "set"+name method or else to a declared field,
 * and recurses into lists and maps. Leaf text is converted by getAtomicPropertyValue through a
 * String constructor. Writing goes through setObject, which empties the target node and appends
 * one child element per getter with a matching setter and per declared field without one,
 * recursing through setMap and setArray. Most reflection failures are printed and skipped rather
 * than thrown.
 */
package com.quavelin.hyve3d.config;

import com.quavelin.xmltools.AbstractXMLFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLConfiguration extends AbstractXMLFile {

	public XMLConfiguration(String filename, String rootNodeName)
			throws ParserConfigurationException, SAXException, IOException {
		super(filename, rootNodeName);
	}

	/**
	 * Passes "his" to the base constructor as the root element name.
	 */
	public XMLConfiguration(String filename) throws ParserConfigurationException, SAXException, IOException {
		super(filename, "his");
	}

	/**
	 * Returns null when getNode finds nothing at path. Otherwise it builds one classinfo instance
	 * per element child, skipping text and comment children. An element whose instantiation fails
	 * is left out, so the list can be shorter than the element count.
	 */
	public <T> ArrayList<T> getArrayList(String path, Class<T> classinfo) {
		ArrayList<T> result = null;
		Node node = getNode(path, null, false);
		if (null != node) {
			result = new ArrayList<T>();
			NodeList childNodes = node.getChildNodes();
			int length = childNodes.getLength();
			for (int j = 0; j < length; j++) {
				Node subNode = childNodes.item(j);
				if (subNode.getNodeType() == Node.ELEMENT_NODE) {
					try {
						T item = null;
						item = classinfo.newInstance();
						// The return value is kept instead of item because a leaf element yields
						// the converted text. For String.class, <x>abc</x> gives "abc", not the
						// empty String made above.
						item = (T) setPropertiesInObject(item, classinfo, subNode);
						result.add(item);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns null both when path has no node and when classinfo cannot be instantiated.
	 */
	public <T> T getObject(String path, Class<T> classinfo) {
		T result = null;

		Node node = getNode(path, null, false);
		if (null != node) {
			try {
				result = classinfo.newInstance();
				result = (T) setPropertiesInObject(result, classinfo, node);
			} catch (InstantiationException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			}
		}

		return result;
	}

	/**
	 * Instantiates before looking up the node, so a missing node yields a default-constructed
	 * object instead of null. Null comes back only when instantiation fails.
	 */
	public <T> T getObjectOrCreate(String path, Class<T> classinfo) {
		try {
			T result = classinfo.newInstance();

			Node node = getNode(path, null, false);
			if (null != node) {
				result = (T) setPropertiesInObject(result, classinfo, node);
			}

			return result;
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Calls the public constructor taking one String; for example, Integer.class and "42" give 42.
	 * A type without such a constructor makes getConstructor throw.
	 */
	public static Object parseObjectFromString(String s, Class<?> classinfo) throws Exception {
		return classinfo.getConstructor(String.class).newInstance(s);
	}

	/**
	 * Returns either obj with its properties filled in or, for a leaf node, the converted text.
	 * Matching "set"+element name is exact and case-sensitive, so <Speed> reaches setSpeed, while
	 * <speed> falls through to the field named speed.
	 */
	private Object setPropertiesInObject(Object obj, Class<?> classinfo, Node parent) {
		NodeList childNodes = parent.getChildNodes();
		int length = childNodes.getLength();

		// Counts as a leaf when there are no children or exactly one "#text" child. An element
		// holding a comment node fails this test and is walked as a parent.
		if (parent.hasChildNodes() == false || (parent.getChildNodes().getLength() == 1
				&& parent.getChildNodes().item(0).getNodeName().equalsIgnoreCase("#text"))) {
			try {
				Object propertyValue = getAtomicPropertyValue(parent, classinfo);
				// If conversion yields null, for example from empty text for char or a failed
				// constructor, the instance passed in is kept.
				return null != propertyValue ? propertyValue : obj;
			} catch (Exception e) {
				e.printStackTrace();
				return obj;
			}
		} else {

			// getMethods includes inherited public methods, so setters declared in superclasses
			// match too.
			Method[] methods = classinfo.getMethods();

			for (int i = 0; i < length; i++) {
				Node childNode = childNodes.item(i);
				String propertyName = childNode.getNodeName();
				if (!propertyName.equalsIgnoreCase("#text")) {
					boolean setterfound = false;
					for (Method method : methods) {

						if (method.getName().equals("set" + propertyName) && isSetter(method)) {

							try {
								Class<?> typeinfo = method.getParameterTypes()[0];

								if (ReflectionHelper.isIterable(typeinfo)) {

									ArrayList<Object> list = null;
									// The declared parameter type itself is instantiated. If that
									// throws InstantiationException, the exception is printed,
									// setterfound stays false and the search moves on to the other
									// methods and then to the field fallback.
									list = (ArrayList) typeinfo.newInstance();

									// Takes the element type from the generic parameter; for
									// example, ArrayList<Light> gives Light.
									Class<?> listElementsClass = (Class<?>) ((ParameterizedType) method.getGenericParameterTypes()[0]).getActualTypeArguments()[0];

									NodeList subNodes = childNode.getChildNodes();
									int subNodesLenth = subNodes.getLength();
									for (int j = 0; j < subNodesLenth; j++) {
										Node subNode = subNodes.item(j);
										if (subNode.getNodeType() == Node.ELEMENT_NODE) {
											Object item = null;
											item = listElementsClass.newInstance();
											item = setPropertiesInObject(item, listElementsClass, subNode);
											list.add(item);
										}
									}
									method.invoke(obj, list);
								} else if (Map.class.isAssignableFrom(typeinfo)) {
									// Each child element becomes one entry, as setMap wrote it.
									Map<Object, Object> map = new HashMap<>();
									// Index 1 is the map's value type. Keys are always the child
									// element names as Strings, so <Colors><red>..</red></Colors>
									// gives the key "red".
									Class<?> valueClass = (Class<?>) ((ParameterizedType) method.getGenericParameterTypes()[0]).getActualTypeArguments()[1];
									NodeList subNodes = childNode.getChildNodes();
									for (int j = 0; j < subNodes.getLength(); j++) {
										Node subNode = subNodes.item(j);
										if (subNode.getNodeType() == Node.ELEMENT_NODE) {
											Object item = valueClass.newInstance();
											map.put(subNode.getNodeName(), setPropertiesInObject(item, valueClass, subNode));
										}
									}
									method.invoke(obj, map);
								} else {
									// A non-leaf child under any other setter invokes nothing but
									// still counts as handled, so the field fallback is skipped
									// for it.
									if (childNode.hasChildNodes() == false || (childNode.getChildNodes().getLength() == 1
											&& childNode.getChildNodes().item(0).getNodeName()
													.equalsIgnoreCase("#text"))) {
										// The value is null when conversion fails. Invoking a
										// primitive setter with null throws
										// IllegalArgumentException, which is caught below, and the
										// field fallback then runs.
										Object value = getAtomicPropertyValue(childNode, typeinfo);
										method.invoke(obj, value);
									}
								}

								// Reached only when no caught exception occurred, so the first
								// setter that succeeds wins and a failing one lets later
								// same-named methods try.
								setterfound = true;
								break;
							} catch (InstantiationException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					}
					// no usable setter: write the declared field directly
					if (!setterfound) {
						try {
							// getDeclaredField looks only at classinfo itself. A child naming an
							// inherited field raises NoSuchFieldException, which is printed, and
							// the child is ignored.
							Field field = classinfo.getDeclaredField(propertyName);

							// isAssignableFrom(Map.class) holds only for Map itself or its
							// supertypes. A field declared as HashMap therefore goes on to the
							// later branches.
							if (field.getType().isAssignableFrom(Map.class)) {
								Map<Object, Object> map = new HashMap<>();
								ParameterizedType listType = (ParameterizedType) field.getGenericType();
								Class<?> valueClass = (Class<?>) listType.getActualTypeArguments()[1];
								NodeList subNodes = childNode.getChildNodes();
								int subNodesLenth = subNodes.getLength();
								for (int j = 0; j < subNodesLenth; j++) {
									Node subNode = subNodes.item(j);
									if (subNode.getNodeType() == Node.ELEMENT_NODE) {
										String key = subNode.getNodeName();
										Object item = null;
										item = valueClass.newInstance();
										item = setPropertiesInObject(item, valueClass, subNode);
										map.put(key, item);
									}
								}
								// Needed so private fields can be written.
								field.setAccessible(true);
								field.set(obj, map);
							} else if (ReflectionHelper.isIterable(field.getType())) {
								ArrayList<Object> list = (ArrayList<Object>) field.getType().newInstance();

								ParameterizedType listType = (ParameterizedType) field.getGenericType();
								Class<?> listElementsClass = (Class<?>) listType.getActualTypeArguments()[0];

								NodeList subNodes = childNode.getChildNodes();
								int subNodesLenth = subNodes.getLength();
								for (int j = 0; j < subNodesLenth; j++) {
									Node subNode = subNodes.item(j);
									if (subNode.getNodeType() == Node.ELEMENT_NODE) {
										Object item = null;
										item = listElementsClass.newInstance();
										item = setPropertiesInObject(item, listElementsClass, subNode);
										list.add(item);
									}
								}

								field.setAccessible(true);
								field.set(obj, list);
							} else {
								if (childNode.hasChildNodes() == false || (childNode.getChildNodes().getLength() == 1
										&& childNode.getChildNodes().item(0).getNodeName().equalsIgnoreCase("#text"))) {
									// If the text cannot be converted, the field keeps its current
									// value.
									parseTextProperty(obj, childNode, field);
								}
							}
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		}
		return obj;
	}

	/**
	 * Returns true only when a non-null value was converted and stored.
	 */
	private boolean parseTextProperty(Object obj, Node node, Field field) {
		Class<?> protype = field.getType();
		Object value = getAtomicPropertyValue(node, protype);

		if (null != value) {
			field.setAccessible(true);
			try {
				field.set(obj, value);
				return true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Returns null for a non-leaf node, for text the target constructor rejects, and for empty
	 * text with char. For example, int with "12" maps to Integer and gives 12, while int with
	 * "abc" has its constructor exception caught and gives null.
	 */
	private Object getAtomicPropertyValue(Node node, Class<?> protype) {

		if (node.hasChildNodes() == false
				|| (node.getChildNodes().getLength() == 1 && node.getChildNodes().item(0).getNodeName().equalsIgnoreCase("#text"))) {
			String value = node.getTextContent();
			if (null != value) {
				// primitives have no String constructor, use their wrappers
				if (protype == int.class) {
					protype = Integer.class;
				} else if (protype == double.class) {
					protype = Double.class;
				} else if (protype == float.class) {
					protype = Float.class;
				} else if (protype == boolean.class) {
					protype = Boolean.class;
				} else if (protype == long.class) {
					protype = Long.class;
				} else if (protype == short.class) {
					protype = Short.class;
				} else if (protype == byte.class) {
					protype = Byte.class;
				} else if (protype == char.class) {
					return value.isEmpty() ? null : value.charAt(0);
				}

				try {
					// Class-typed properties hold a fully qualified name. This pairs with
					// setObject stripping "class " from Class.toString.
					if (protype == Class.class) {
						return Class.forName(value);
					}
					return parseObjectFromString(value, protype);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return null;
	}

	/**
	 * Accepts any method starting with "get" that takes no parameters and returns a value.
	 * getClass qualifies too, and setObject drops it only because no setClass is found.
	 */
	private static boolean isGetter(Method method) {
		if (!method.getName().startsWith("get")) {
			return false;
		}
		if (method.getParameterTypes().length != 0) {
			return false;
		}
		if (void.class.equals(method.getReturnType())) {
			return false;
		}
		return true;
	}

	/**
	 * Compares names only, ignoring parameter types; for example, getWidth looks for setWidth.
	 */
	private static boolean hasSetter(Method[] methods, Method method) {

		String methodName = method.getName();
		String setMethodName = "set" + methodName.substring(3);

		for (Method setmethod : methods) {

			if (setmethod.getName().equals(setMethodName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Upper-cases the first letter, so the field width looks for setWidth.
	 */
	private static boolean hasSetter(Method[] methods, String propertyName) {

		String methodName = propertyName.substring(0,1).toUpperCase() + propertyName.substring(1);
		methodName = "set" + methodName;
		for (Method setmethod : methods) {

			if (setmethod.getName().equals(methodName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks only the "set" prefix and a single parameter; the return type is not considered.
	 */
	private static boolean isSetter(Method method) {
		if (!method.getName().startsWith("set")) {
			return false;
		}
		if (method.getParameterTypes().length != 1) {
			return false;
		}
		return true;
	}

	/**
	 * Rewrites node from obj and returns false for a null node or for any exception that escapes.
	 * A null obj throws at getClass, so the node is left emptied and false is returned. Getter
	 * output comes before field output, and within each group the order follows the reflection
	 * arrays, which have no guaranteed order.
	 */
	public boolean setObject(Node node, String path, Object obj) {

		try {

			if (null == node) {
				return false;
			}

			hasChanges = true;
			// Clearing first makes a second write replace the earlier content instead of appending
			// to it.
			this.removeAllChildNodes(node);
			node.setTextContent("");
			
			Class<?> classinfo = obj.getClass();

			if (obj.getClass().isAssignableFrom(String.class) || obj instanceof Number || obj instanceof Boolean) {
				String value = obj.toString();
				node.setTextContent(value);
			} else if (obj instanceof Map) {
				// a map is only written when it is a property of an object
			} else if (ReflectionHelper.isIterable(classinfo)) {
				Iterable<Object> list = (Iterable<Object>) obj;

				setArray(path, path, node, list);
			} else {

				Method[] methods = classinfo.getMethods();

				for (Method method : methods) {

					// Each exported name drops the "get", so getFov becomes <Fov>, which
					// setPropertiesInObject maps back to setFov.
					if (isGetter(method) && hasSetter(methods, method)) {
						String fieldname = method.getName().substring(3);
						ExportToXMLConfiguration anno = method.getAnnotation(ExportToXMLConfiguration.class);
						// Exported unless ExportToXMLConfiguration is present with value false.
						if (null == anno || anno.value()) {
							String strValue = "";
							Object value = null;
							try {
								value = method.invoke(obj);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}

							// A null value still produces an element, left empty because strValue
							// stays "".
							if (null != value) {
								if (value instanceof Map) {
									Element element = document.createElement(fieldname);
									Node subnode = node.appendChild(element);
									Map<?, ?> map = (Map<?, ?>) value;
									setMap(fieldname, path, subnode, map);
									
									continue;
								} else if (ReflectionHelper.isIterable(method.getReturnType())) {
									Element element = document.createElement(fieldname);
									Node subnode = node.appendChild(element);
									Iterable<Object> list = (Iterable<Object>) value;
									setArray(fieldname, path, subnode, list);
									
									continue;
								} else {
									if (method.getReturnType() == Class.class) {
										// Turns "class a.b.C" into "a.b.C" so that Class.forName
										// can read it back.
										strValue = value.toString().replaceFirst("class ", "");
									} else {
										strValue = value.toString();
									}
								}
							}

							Element element = document.createElement(fieldname);
							element.setTextContent(strValue);

							node.appendChild(element);
						}
					}
				}

				// fields without a setter are written directly
				for (Field field : classinfo.getDeclaredFields()) {
					try {
						String fieldname = field.getName();
						ExportToXMLConfiguration anno = field.getAnnotation(ExportToXMLConfiguration.class);
						if (null == anno || anno.value()) {
							
							// Fields that have a setter were already written by the getter loop
							// above.
							if (hasSetter(methods, fieldname) == false)
							{
								Object value = null;
								try
								{
									// setAccessible is not called here, so a field the reflective
									// get cannot access throws and is skipped without output.
									value = field.get(obj);
								}
								catch(IllegalAccessException e)
								{
									continue;
								}
								String strValue = "";
								if (null != value) {
									Class<?> fieldclassinfo = field.getType();
									if (value instanceof Map) {
										Element element = document.createElement(fieldname);
										Node subnode = node.appendChild(element);
										
										Map<?, ?> map = (Map<?, ?>) value;
										setMap(fieldname, path, subnode, map);

										continue;
									} else if (ReflectionHelper.isIterable(fieldclassinfo)) {
										Element element = document.createElement(fieldname);
										Node subnode = node.appendChild(element);
										Iterable<Object> list = (Iterable<Object>) value;
										setArray(fieldname, path, subnode, list);

										continue;
									} else {
										if (fieldclassinfo == Class.class) {
											strValue = value.toString().replaceFirst("class ", "");
										} else {
											strValue = value.toString();
										}
									}
								}
	
								Element element = document.createElement(fieldname);
								element.setTextContent(strValue);
	
								node.appendChild(element);
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}

				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Each entry becomes an element named key.toString() whose content is written by a recursive
	 * setObject. A key that is not a valid XML name makes createElement throw, and the calling
	 * setObject then returns false.
	 */
	private void setMap(String fieldname, String path, Node parent, Map<?, ?> map) {
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			Element newelem = document.createElement(key.toString());
			Node listnode = parent.appendChild(newelem);

			setObject(listnode, path + "/" + fieldname + "/" + key.toString(), value);
		}
	}

	/**
	 * Every element is written as <item>. This works because the reader ignores child element
	 * names when filling lists.
	 */
	private void setArray(String fieldname, String path, Node parent, Iterable<Object> list) {
		for (Object sub : list) {
			Element newelem = document.createElement("item");
			Node listnode = parent.appendChild(newelem);

			setObject(listnode, path + "/" + fieldname + "/" + "item", sub);
		}
	}

	public boolean setObject(String path, Object obj) {
		// Creates the path's node if it is missing.
		return setObject(path, obj, true);
	}

	public boolean setObject(String path, Object obj, boolean createIfNotExists) {
		// The flag is set even when no node is found and false is returned.
		hasChanges = true;
		Node node = getNode(path, null, createIfNotExists);
		if (null != node) {
			return setObject(node, path, obj);
		}

		return false;
	}

	/**
	 * Marks a change and returns true only when getNode returns a node.
	 */
	public boolean setString(String path, String value, boolean createIfNotExists) {

		Node node = getNode(path, value, createIfNotExists);
		if (null != node) {
			node.setTextContent(value);
			hasChanges = true;
			return true;
		}

		return false;
	}

	public boolean setNumber(String path, double value, boolean createIfNotExists) {
		return setString(path, String.valueOf(value), createIfNotExists);
	}

	public boolean setNumber(String path, float value, boolean createIfNotExists) {
		return setString(path, String.valueOf(value), createIfNotExists);
	}

	/**
	 * Returns the first child's value, which is the text of <a>text</a>. An element without
	 * children gives null, since DOM node values are null for elements. The default comes back
	 * only when no node is found.
	 */
	public String getString(String path, String defaultValue, boolean createIfNotExists) {
		Node node = getNode(path, defaultValue, createIfNotExists);
		if (null != node) {
			if (node.hasChildNodes()) {
				return node.getFirstChild().getNodeValue();
			} else {
				return node.getNodeValue();
			}
		}

		return defaultValue;
	}

	/**
	 * Text that is not a number, or null, falls back to defaultValue; for example, "abc" returns
	 * the default.
	 */
	public double getNumber(String path, double defaultValue, boolean createIfNotExists) {
		String v = getString(path, String.valueOf(defaultValue), createIfNotExists);
		if (null != v) {
			try {
				return Double.parseDouble(v);
			} catch (NumberFormatException fe) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public float getNumber(String path, float defaultValue, boolean createIfNotExists) {
		String v = getString(path, String.valueOf(defaultValue), createIfNotExists);
		if (null != v) {
			try {
				return Float.parseFloat(v);
			} catch (NumberFormatException fe) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so text like "yes" gives false
	 * rather than defaultValue.
	 */
	public boolean getBool(String path, boolean defaultValue, boolean createIfNotExists) {
		String v = getString(path, String.valueOf(defaultValue), createIfNotExists);
		if (null != v) {
			try {
				return Boolean.parseBoolean(v);
			} catch (NumberFormatException fe) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public boolean setBool(String path, boolean value, boolean createIfNotExists) {
		return setString(path, String.valueOf(value), createIfNotExists);
	}

	/**
	 * Prefixes the root element name; with root "his", the path "lights/item" becomes
	 * "his/lights/item", evaluated against the document. An invalid expression is printed and null
	 * is returned.
	 */
	public NodeList getNodes(String path, boolean createIfNotexists) {
		String fullPath = rootNodeName + "/" + path;

		NodeList nodeList = null;
		try {
			Object tmp = xPath.compile(fullPath).evaluate(document, XPathConstants.NODESET);

			if (null != tmp) {
				nodeList = (NodeList) tmp;
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return nodeList;
	}

}
