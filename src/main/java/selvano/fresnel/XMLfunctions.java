/*
 * Two static helpers: one turns the elevation answer's text into a DOM tree, the other reads one
 * element's text from that tree. Any parse failure gives null rather than an exception, including
 * on null input, whose StringReader throws inside the try.
 */
package selvano.fresnel;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the elevation service's XML answer.
 */
public class XMLfunctions {

	/** Parses the XML text into a DOM document, or returns null when it is not well formed. */
	public static Document XMLfromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/** Returns the text of the first child element of item named name, or "" when there is none. */
	public static String getValue(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		// getElementsByTagName matches descendants at any depth in document order, so the first
		// match can be nested deeper than a direct child.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
