/*
 * Wraps a StAX reader so that every element is reported with no namespace, while all other events
 * keep the namespace of the underlying reader.
 */
package com.ibm.cf.ws;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

/**
 * Reads a rules service response with the ruleset's namespace taken off its elements, so the
 * unqualified payload classes bind to it.
 */
public class RulesMessageStreamReader extends StreamReaderDelegate {
	public RulesMessageStreamReader(XMLStreamReader reader) {
		super(reader);
	}

	@Override
	public String getNamespaceURI() {
		// Only start and end element events are blanked; for every other event the delegate
		// answers, so its behaviour there is unchanged.
		return isStartElement() || isEndElement() ? "" : super.getNamespaceURI();
	}

	@Override
	public QName getName() {
		// Builds a QName from the local part alone, dropping both namespace and prefix, so a
		// prefixed r:decision is read as plain decision.
		return new QName(getLocalName());
	}
}
