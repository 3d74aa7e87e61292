package com.op.optools;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads a reply XML: its root, and the text of a named child ("" when the child or the root is
 * missing, so a reply that is not the expected XML reads as a failure).
 */
public class OPXMLRead {
	private Document document;

	public boolean initXml(String xml) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			return true;
		} catch (Exception e) {
			// A failed parse drops any earlier document, so getRootNode then gives null.
			document = null;
			return false;
		}
	}

	public Node getRootNode() {
		return document == null ? null : document.getDocumentElement();
	}

	public static String getText(Node node, String name) {
		if (node == null) {
			return "";
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only direct children are searched and the first match wins. getTextContent joins all
			// nested text.
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				return child.getTextContent();
			}
		}
		return "";
	}
}
