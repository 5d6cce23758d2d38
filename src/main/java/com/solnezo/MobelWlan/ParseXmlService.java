/*
 * Parses an XML stream into a flat map from the tag of each direct child element of the root to
 * that child's text. Deeper elements are not keyed; their text is folded into their parent's
 * value.
 */
package com.solnezo.MobelWlan;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析升级XML：根元素的每个子元素以标签名为键、文本为值
 */
public class ParseXmlService {

	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(inStream).getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);
			// Skips whitespace text, comments and other non-element children of the root.
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				// A repeated tag overwrites the earlier entry, so the last one wins.
				hashMap.put(childNode.getNodeName(), childNode.getTextContent());
			}
		}
		return hashMap;
	}
}
