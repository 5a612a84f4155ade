package com.ibm.cf.ws;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a rules service request with every unqualified element put in the namespace of the
 * request element's type, as the service's schema qualifies them; the rest is passed on.
 */
public class RulesMessageStreamWriter implements XMLStreamWriter {
	private final XMLStreamWriter w;
	private final QName elementType;

	public RulesMessageStreamWriter(XMLStreamWriter writer, QName elementType) {
		this.w = writer;
		this.elementType = elementType;
	}

	private void start(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		if (namespaceURI == null || namespaceURI.isEmpty()) {
			w.writeStartElement("tns", localName, elementType.getNamespaceURI());
			w.writeNamespace("tns", elementType.getNamespaceURI());
		} else {
			w.writeStartElement(prefix, localName, namespaceURI);
		}
	}

	@Override
	public void writeStartElement(String localName) throws XMLStreamException {
		start("", localName, "");
	}

	@Override
	public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
		start("", localName, namespaceURI);
	}

	@Override
	public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		start(prefix, localName, namespaceURI);
	}

	@Override
	public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
		w.writeEmptyElement(namespaceURI, localName);
	}

	@Override
	public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		w.writeEmptyElement(prefix, localName, namespaceURI);
	}

	@Override
	public void writeEmptyElement(String localName) throws XMLStreamException {
		w.writeEmptyElement(localName);
	}

	@Override
	public void writeEndElement() throws XMLStreamException {
		w.writeEndElement();
	}

	@Override
	public void writeEndDocument() throws XMLStreamException {
		w.writeEndDocument();
	}

	@Override
	public void close() throws XMLStreamException {
		w.close();
	}

	@Override
	public void flush() throws XMLStreamException {
		w.flush();
	}

	@Override
	public void writeAttribute(String localName, String value) throws XMLStreamException {
		w.writeAttribute(localName, value);
	}

	@Override
	public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
		w.writeAttribute(prefix, namespaceURI, localName, value);
	}

	@Override
	public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
		w.writeAttribute(namespaceURI, localName, value);
	}

	@Override
	public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
		w.writeNamespace(prefix, namespaceURI);
	}

	@Override
	public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
		w.writeDefaultNamespace(namespaceURI);
	}

	@Override
	public void writeComment(String data) throws XMLStreamException {
		w.writeComment(data);
	}

	@Override
	public void writeProcessingInstruction(String target) throws XMLStreamException {
		w.writeProcessingInstruction(target);
	}

	@Override
	public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
		w.writeProcessingInstruction(target, data);
	}

	@Override
	public void writeCData(String data) throws XMLStreamException {
		w.writeCData(data);
	}

	@Override
	public void writeDTD(String dtd) throws XMLStreamException {
		w.writeDTD(dtd);
	}

	@Override
	public void writeEntityRef(String name) throws XMLStreamException {
		w.writeEntityRef(name);
	}

	@Override
	public void writeStartDocument() throws XMLStreamException {
		w.writeStartDocument();
	}

	@Override
	public void writeStartDocument(String version) throws XMLStreamException {
		w.writeStartDocument(version);
	}

	@Override
	public void writeStartDocument(String encoding, String version) throws XMLStreamException {
		w.writeStartDocument(encoding, version);
	}

	@Override
	public void writeCharacters(String text) throws XMLStreamException {
		w.writeCharacters(text);
	}

	@Override
	public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
		w.writeCharacters(text, start, len);
	}

	@Override
	public void setPrefix(String prefix, String uri) throws XMLStreamException {
		w.setPrefix(prefix, uri);
	}

	@Override
	public void setDefaultNamespace(String uri) throws XMLStreamException {
		w.setDefaultNamespace(uri);
	}

	@Override
	public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
		w.setNamespaceContext(context);
	}

	@Override
	public String getPrefix(String uri) throws XMLStreamException {
		return w.getPrefix(uri);
	}

	@Override
	public NamespaceContext getNamespaceContext() {
		return w.getNamespaceContext();
	}

	@Override
	public Object getProperty(String name) {
		return w.getProperty(name);
	}
}
