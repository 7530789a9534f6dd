package geox.geoindex.utils;

import java.io.StringReader;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * @category class for XML Files
 */
public class XMLManager {

	/**
	 * attributes of all collected leaf nodes
	 */
	private Vector<Properties> statVector = new Vector<Properties>();

	/**
	 * array with all categories
	 */
	private String[] subItemCategories;

	/**
	 * collects the requested attributes of all leaf nodes below the given nodes
	 * 
	 * @param categories attribute names to read
	 * @param rootNodeList nodes to walk
	 * @return one Properties per leaf node
	 */
	public Vector<Properties> getFinalSubItems(String[] categories,
			NodeList rootNodeList) {
		// The collected vector is shared instance state, so this method is not safe for concurrent
		// calls on one instance; the caller gets a copy.
		statVector.removeAllElements();

		subItemCategories = categories;

		Vector<Properties> v = new Vector<Properties>();

		for (int i = 0; i < rootNodeList.getLength(); i++) {
			getNode(rootNodeList.item(i));
		}
		v.addAll(statVector);
		return v;
	}

	public void getNode(Node n) {

		// Text and comment nodes have no attribute map and are skipped; a result is recorded only
		// for element leaves.
		if (n.getAttributes() == null) {
			return;
		}

		// An element whose only child is whitespace text counts as a non-leaf and adds nothing.
		if (n.hasChildNodes() == false) {
			Properties prop = new Properties();
			for (int i = 0; i < subItemCategories.length; i++) {
				try {

					// A missing attribute throws NullPointerException and is simply left out of
					// the Properties.
					prop.setProperty(subItemCategories[i], n.getAttributes()
							.getNamedItem(subItemCategories[i]).getNodeValue());
				} catch (NullPointerException e) {

				}
			}

			statVector.add(prop);

		} else {

			for (int i = 0; i < n.getChildNodes().getLength(); i++) {

				getNode(n.getChildNodes().item(i));

			}

		}
	}

	public static org.w3c.dom.Document stringToDom(String xmlSource)
			throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// External entity resolution is turned off where the parser supports it; unsupported
			// features are ignored and parsing goes ahead.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		StringReader reader = new StringReader(xmlSource);
		InputSource inputSource = new InputSource(reader);
		org.w3c.dom.Document doc = builder.parse(inputSource);
		reader.close();
		return doc;
	}

}
