/*
 * Validates a JSP page's XML view for this tag library. validate parses the page with external
 * entities and external DTD loading switched off. It then checks only the direct children of the
 * root element for config-property or head-content tags carrying the page's prefix, since at that
 * level they are not nested inside another tag. It returns null for a valid page, or an array of
 * messages otherwise.
 */
package com.ralnoro.commons.html.taglib;

import java.util.ArrayList;

import javax.servlet.jsp.tagext.PageData;
import javax.servlet.jsp.tagext.TagLibraryValidator;
import javax.servlet.jsp.tagext.ValidationMessage;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Validator checks whether the commons html library is used correctly.
 * 
 */
public class Validator extends TagLibraryValidator {

	/**
	 * This list is kept per instance and reused across calls; validate clears it first so messages
	 * from an earlier page do not carry over.
	 */
	protected ArrayList<ValidationMessage> messageList = new ArrayList<ValidationMessage>(3);
	public static final String LOADER_TAG = "loader";
	public static final String LOADER_CONFIG_PROPERTY_TAG = "config-property";
	public static final String APPLICATION_TAG = "Application";
	public static final String HEAD_CONTENT_TAG = "head-content";
	
	private static Logger logger = Logger.getLogger(Validator.class);

	public Validator() {
		super();
	}

	public ValidationMessage[] validate(String prefix, String uri, PageData page) {
		messageList.clear();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document originalDoc = db.parse(page.getInputStream());
			
			Element root = originalDoc.getDocumentElement();
			NodeList nl = root.getChildNodes();
			boolean propertyHasIncorrectParent = false;
			int length = nl.getLength();
			// Only direct children of the root are visited, so a correctly nested tag such as one
			// inside Application is never seen. With prefix "sas", the node "sas:config-property"
			// gives tagName "config-property".
			for (int i = 0; i < length; i++) {
				Node currentNode = nl.item(i);
				String currentNodeName = currentNode.getNodeName();
				if (currentNodeName.startsWith(prefix + ":")) {
					String tagName = currentNodeName
							.substring(prefix.length() + 1);
					if (tagName.equals(LOADER_CONFIG_PROPERTY_TAG)) {
						propertyHasIncorrectParent = true;
					}
					if (tagName.equals(HEAD_CONTENT_TAG)) {
						propertyHasIncorrectParent = true;
					}
				}
			}
			// One message is added no matter how many misplaced tags were found.
			if(propertyHasIncorrectParent)
				messageList.add(new ValidationMessage("", "config-property, head-content must be nested within Application."));
		}  catch (Exception e) {
			// Any parsing or feature-setting failure yields this single generic message.
			messageList.add(new ValidationMessage("", "Error using this taglib."));
			logger.error("Error using sas:html tag lig");
		}

		// Under the TagLibraryValidator contract, null means the page passed validation.
		if (messageList.isEmpty())
			return null;
		else
			return messageList.toArray(new ValidationMessage[0]);
	}
}
