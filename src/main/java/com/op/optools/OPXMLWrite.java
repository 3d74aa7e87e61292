/*
 * Holds one DOM document per instance. creatRootElement has to be called before children are
 * added, since getRootElement returns null until then, and creatElement appends under any parent
 * taken from this same document. creatXMLString serialises the whole tree as UTF-8 and returns
 * null if the transform fails.
 */
package com.op.optools;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a request XML tree: one root, child elements with text (a null text gives an empty
 * element), written out as a string.
 */
public class OPXMLWrite {
	private Document document;
	private Element rootElement;

	public OPXMLWrite() {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void creatRootElement(String name) {
		rootElement = document.createElement(name);
		// A document holds a single root element, so calling this a second time makes appendChild
		// throw.
		document.appendChild(rootElement);
	}

	public Element getRootElement() {
		return rootElement;
	}

	public Element creatElement(Element parent, String name, String text) {
		Element element = document.createElement(name);
		if (text != null) {
			element.appendChild(document.createTextNode(text));
		}
		parent.appendChild(element);
		return element;
	}

	public String creatXMLString() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
