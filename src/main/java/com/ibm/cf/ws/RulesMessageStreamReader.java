package com.ibm.cf.ws;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

/**
 * Reads a rules service reply with the elements below the root taken out of their namespace, as the
 * unqualified payload classes expect them.
 */
public class RulesMessageStreamReader extends StreamReaderDelegate {
	private int depth;

	public RulesMessageStreamReader(XMLStreamReader reader) {
		super(reader);
	}

	@Override
	public int next() throws javax.xml.stream.XMLStreamException {
		int e = super.next();
		depth += e == START_ELEMENT ? 1 : e == END_ELEMENT ? -1 : 0;
		return e;
	}

	@Override
	public int nextTag() throws javax.xml.stream.XMLStreamException {
		int e = next();
		while (e != START_ELEMENT && e != END_ELEMENT) {
			e = next();
		}
		return e;
	}

	private boolean inner() {
		return depth > 1 || depth == 1 && getEventType() == END_ELEMENT;
	}

	@Override
	public String getNamespaceURI() {
		return inner() ? "" : super.getNamespaceURI();
	}

	@Override
	public QName getName() {
		return inner() ? new QName(getLocalName()) : super.getName();
	}

	@Override
	public String getPrefix() {
		return inner() ? "" : super.getPrefix();
	}
}
