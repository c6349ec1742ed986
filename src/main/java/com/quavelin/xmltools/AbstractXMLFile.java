package com.quavelin.xmltools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An XML document with one root element, read from a file or from bytes and written back to its
 * file. A missing or empty file gives a new document holding only the root element.
 * Subclasses set hasChanges when they change the document; save() writes only then, the helpers
 * here that change the document set it themselves.
 */
public abstract class AbstractXMLFile {

	private static final Logger logger = Logger.getLogger(AbstractXMLFile.class.getName());

	protected Document document;
	protected XPath xPath;
	protected String rootNodeName;
	protected boolean hasChanges = false;

	/**
	 * The file written by save(); null for a document read from bytes.
	 */
	private File file;

	public AbstractXMLFile(String filename, String rootNodeName)
			throws ParserConfigurationException, SAXException, IOException {
		this(new File(filename), rootNodeName);
	}

	public AbstractXMLFile(File file, String rootNodeName)
			throws ParserConfigurationException, SAXException, IOException {
		this.file = file;
		this.rootNodeName = rootNodeName;
		DocumentBuilder builder = newDocumentBuilder();
		if (file.isFile() && file.length() > 0) {
			this.document = builder.parse(file);
			removeIndentation(document.getDocumentElement());
		} else {
			logger.fine("no content in " + file.getPath() + ", starting a new document with root " + rootNodeName);
			this.document = newDocument(builder);
		}
		this.xPath = XPathFactory.newInstance().newXPath();
	}

	/**
	 * Reads the document from the given bytes; an empty array gives a new document. Such a
	 * document has no file, so it can only be written with getAsStream().
	 */
	public AbstractXMLFile(byte[] xml, String rootNodeName)
			throws ParserConfigurationException, SAXException, IOException {
		this.file = null;
		this.rootNodeName = rootNodeName;
		DocumentBuilder builder = newDocumentBuilder();
		if (xml != null && xml.length > 0) {
			this.document = builder.parse(new ByteArrayInputStream(xml));
			removeIndentation(document.getDocumentElement());
		} else {
			this.document = newDocument(builder);
		}
		this.xPath = XPathFactory.newInstance().newXPath();
	}

	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	private Document newDocument(DocumentBuilder builder) {
		Document doc = builder.newDocument();
		doc.appendChild(doc.createElement(rootNodeName));
		return doc;
	}

	/**
	 * Drops the whitespace-only text between elements (the indentation of a written file), so
	 * that writing the document indents it afresh instead of adding to the old indentation.
	 * Whitespace in an element holding no other element is kept.
	 */
	private static void removeIndentation(Node node) {
		if (findChildElement(node, null) == null) {
			return;
		}
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				removeIndentation(child);
			}
			child = next;
		}
	}

	public File getFile() {
		return file;
	}

	/**
	 * The root element of the document.
	 */
	public Node getRootNode() {
		return document.getDocumentElement();
	}

	/**
	 * Appends a new element with the given name to the root element and returns it.
	 */
	public Node createNodeUnderRootNode(String nodeName) {
		return createNodeUnderNode(getRootNode(), nodeName);
	}

	/**
	 * Appends a new element with the given name to parent and returns it.
	 */
	public Node createNodeUnderNode(Node parent, String nodeName) {
		Element element = document.createElement(nodeName);
		parent.appendChild(element);
		hasChanges = true;
		return element;
	}

	/**
	 * Empties the root element.
	 */
	public void removeAllNodesUnderParentNode() {
		removeAllChildNodes(getRootNode());
	}

	/**
	 * Removes all children (elements, text and others) of the given node.
	 */
	public void removeAllChildNodes(Node node) {
		while (node.hasChildNodes()) {
			node.removeChild(node.getFirstChild());
			hasChanges = true;
		}
	}

	/**
	 * Looks up the first node at rootNodeName + "/" + path, e.g. "camera/fov" finds
	 * &lt;his&gt;&lt;camera&gt;&lt;fov&gt; for root "his". If there is none and createIfNotExists is
	 * set, the missing elements of the path are created, the last one holding defaultValue as text
	 * unless that is null. Returns null if the node neither exists nor was created, or if the path
	 * is no valid XPath expression.
	 */
	public Node getNode(String path, String defaultValue, boolean createIfNotExists) {
		String fullPath = rootNodeName + "/" + path;
		Node node = null;
		try {
			node = (Node) xPath.compile(fullPath).evaluate(document, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			logger.warning("invalid path " + fullPath + ": " + e.getMessage());
			return null;
		}
		if (node == null && createIfNotExists) {
			node = createPath(path);
			if (node != null && defaultValue != null) {
				node.setTextContent(defaultValue);
			}
		}
		return node;
	}

	/**
	 * Walks the steps of path from the root element, reusing the first child element of each
	 * name and creating the ones missing. Steps other than plain element names (predicates, axes,
	 * attributes) cannot be created, then null is returned.
	 */
	private Node createPath(String path) {
		Node root = getRootNode();
		if (root == null || !root.getNodeName().equals(rootNodeName)) {
			logger.warning("cannot create " + path + ": the root element is not " + rootNodeName);
			return null;
		}
		Node current = root;
		for (String step : path.split("/")) {
			if (step.isEmpty()) {
				continue;
			}
			if (!isPlainElementName(step)) {
				logger.warning("cannot create the path step " + step + " of " + path);
				return null;
			}
			Node child = findChildElement(current, step);
			if (child == null) {
				child = createNodeUnderNode(current, step);
			}
			current = child;
		}
		return current;
	}

	private static boolean isPlainElementName(String step) {
		if (!Character.isLetter(step.charAt(0)) && step.charAt(0) != '_') {
			return false;
		}
		for (int i = 1; i < step.length(); i++) {
			char c = step.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.') {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first child element with the given name, or with any name if name is null.
	 */
	private static Node findChildElement(Node parent, String name) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && (name == null || child.getNodeName().equals(name))) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Writes the document to its file if it has changes.
	 */
	public void save() throws TransformerException, IOException {
		if (hasChanges) {
			saveNoMatterIfUnchanged();
		}
	}

	/**
	 * Writes the document to its file, creating missing parent folders, and clears hasChanges.
	 */
	public void saveNoMatterIfUnchanged() throws TransformerException, IOException {
		if (file == null) {
			throw new IOException("this XML document was read from bytes and has no file to save to");
		}
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("cannot create the folder " + parent.getPath());
		}
		try (OutputStream out = new FileOutputStream(file)) {
			write(out);
		}
		hasChanges = false;
		logger.fine("saved " + file.getPath());
	}

	/**
	 * The document as XML text (UTF-8) in memory.
	 */
	public ByteArrayOutputStream getAsStream() throws TransformerException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out);
		return out;
	}

	private void write(OutputStream out) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.transform(new DOMSource(document), new StreamResult(out));
	}
}
