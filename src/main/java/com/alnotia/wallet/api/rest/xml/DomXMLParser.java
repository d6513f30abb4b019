package com.alnotia.wallet.api.rest.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML parser to convert the input stream of the API to the response object. The
 * XML parser is based on DOM, so the whole response is held in memory.<br/>
 * To fetch a value, call the helper methods in this class and specify the XML path of
 * the value relative to the root node. For example, if the XML is
 * 
 * <pre>
 * {@code
 * <root>
 *   <statusinfo>
 *     <secrequestid>1234567890</secrequestid>
 *     <status>
 *       <code>000</code>
 *       <description>success</description>
 *     </status>
 *   </statusinfo>
 *   <cards>
 *   </cards>
 * </root>
 * }
 * </pre>
 * 
 * the status code "000" can be fetched with<br/>
 * statusCode = getStringValue(root, "statusinfo.status.code");
 */
public abstract class DomXMLParser<T extends XMLResponse> {

	private static String TAG = DomXMLParser.class.getSimpleName();

	private Map<String, Node> cached = new HashMap<String, Node>();

	protected Document getDomElement(InputStream in) {
		Document doc = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so no external entities are resolved
		try {
			// Not every parser supports this feature. When setting it fails, entity expansion is
			// turned off instead.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			dbf.setExpandEntityReferences(false);
		}
		// Any configuration, parse or read failure returns null rather than throwing, so callers
		// must check for null.
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();

			doc = db.parse(in);

		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return doc;
	}

	protected String getStringValue(Node root, String path) {
		return getNode(root, path).getTextContent();
	}

	/**
	 * Only the text "true", in any case, gives true. Any other text gives false.
	 */
	protected boolean getBooleanValue(Node root, String path) {
		return Boolean.valueOf(getStringValue(root, path));
	}

	/**
	 * Walks the dot-separated path one level at a time. At each level it takes the first child
	 * whose name matches, ignoring case. If no child matches, the walk stays on the current node.
	 */
	protected Node getNode(Node root, String path) {

		String[] pathArray = path.split("\\.");

		StringBuilder tagPath = new StringBuilder();

		Node node = root;

		for (String s : pathArray) {
			// e.g.: root
			tagPath.append(s);
			if (!cached.containsKey(tagPath.toString())) {
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					if (child.getNodeName().equalsIgnoreCase(s)) {
						cached.put(tagPath.toString(), child);
						node = child;
						break;
					}
				}
				// e.g.: root.
				tagPath.append(".");
			} else {
				node = cached.get(tagPath.toString());
			}
		}
		return node;
	}

	/**
	 * Walks the same way as getNode but never reads or fills the cache.
	 */
	protected String getValueNoCache(Node root, String path) {
		String[] pathArray = path.split("\\.");
		StringBuilder tagPath = new StringBuilder();
		Node node = root;

		for (String s : pathArray) {
			tagPath.append(s);
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeName().equalsIgnoreCase(s)) {
					node = child;
					break;
				}
			}
			tagPath.append(".");
		}
		return node.getTextContent();
	}

	/**
	 * Parse the response
	 */
	public T parse(InputStream in) {
		T response;

		try {
			Document doc = getDomElement(in); // getting DOM element
			// The response is created before the DOM is checked. If parsing failed, it is returned
			// without a status code or description.
			response = getResponse();
			if (doc != null) {
				Node root = doc.getFirstChild();
				response.statusCode = getStringValue(root, "statusinfo.status.code");
				response.statusDescription = getStringValue(root, "statusinfo.status.description");
				// Body fields are parsed only when the status code ends in "000".
				if (response.isSuccess()) {
					parseResponse(root, response);
				}
			}
		} finally {
			// The stream is always closed here, even when parsing throws.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return response;
	}

	/**
	 * Gets a new instance of T response for this parser
	 */
	protected abstract T getResponse();

	/**
	 * Parse the response data. It is only called when the status is successful; the status
	 * code and description under "statusinfo.status" have already been fetched.
	 * 
	 * <pre>
	 * {@code
	 * <root>
	 *   <statusinfo>
	 *     <secrequestid>1234567890</secrequestid>
	 *     <status>
	 *       <code>000</code>
	 *       <description>success</description>
	 *     </status>
	 *   </statusinfo>
	 * </root>
	 * }
	 * </pre>
	 * 
	 * @param root
	 *            the first node of XML
	 * @param response
	 *            the response already create
	 */
	protected abstract void parseResponse(Node root, T response);

}
