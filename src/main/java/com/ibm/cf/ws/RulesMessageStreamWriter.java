/*
 * Decorates a StAX writer. Every start or empty element written without a namespace is placed into
 * the namespace taken from the element type given at construction, and that element gets a default
 * namespace declaration. Elements that already carry a namespace, and every other call, pass
 * straight through to the wrapped writer.
 */
package com.ibm.cf.ws;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a rules service request with the unqualified elements of the payload put in the namespace
 * of the service's element type, as the service's schema declares them.
 */
public class RulesMessageStreamWriter implements XMLStreamWriter {
	/**
	 * The wrapped writer, which receives every call and does all the real output.
	 */
	private final XMLStreamWriter w;
	/**
	 * The target namespace for unqualified elements, fixed once at construction.
	 */
	private final String ns;

	public RulesMessageStreamWriter(XMLStreamWriter writer, QName elementType) {
		this.w = writer;
		// A null element type leaves ns empty, so unqualified elements stay in no namespace but
		// still receive an empty default namespace declaration.
		this.ns = elementType == null ? "" : elementType.getNamespaceURI();
	}

	/**
	 * A null or empty uri selects the rewrite, and every such element declares the default
	 * namespace again, nested children included; this is redundant but valid XML. An element with
	 * a uri keeps the prefix it was given. For example, writeStartElement("rule") with ns set to N
	 * produces <rule xmlns="N">.
	 */
	private void start(String prefix, String local, String uri) throws XMLStreamException {
		if (uri == null || uri.isEmpty()) {
			// The empty prefix with ns makes the element default-namespaced. The declaration must
			// come right after, because a StAX writer accepts namespace declarations only while
			// the start tag is still open.
			w.writeStartElement("", local, ns);
			w.writeDefaultNamespace(ns);
		} else {
			w.writeStartElement(prefix, local, uri);
		}
	}

	public void writeStartElement(String local) throws XMLStreamException { start("", local, ""); }
	/**
	 * Looks up the prefix in the wrapped writer's bindings, so a caller passing only a URI gets
	 * whatever prefix was bound through setPrefix.
	 */
	public void writeStartElement(String uri, String local) throws XMLStreamException { start(w.getPrefix(uri), local, uri); }
	public void writeStartElement(String prefix, String local, String uri) throws XMLStreamException { start(prefix, local, uri); }
	/**
	 * Writes a start followed by an immediate end instead of calling the wrapped
	 * writeEmptyElement, so the namespace rewrite in start also applies to empty elements.
	 */
	public void writeEmptyElement(String uri, String local) throws XMLStreamException { writeStartElement(uri, local); w.writeEndElement(); }
	public void writeEmptyElement(String prefix, String local, String uri) throws XMLStreamException { start(prefix, local, uri); w.writeEndElement(); }
	public void writeEmptyElement(String local) throws XMLStreamException { start("", local, ""); w.writeEndElement(); }
	/**
	 * Ends need no rewrite, because the wrapped writer closes whichever element it opened, whether
	 * qualified or not.
	 */
	public void writeEndElement() throws XMLStreamException { w.writeEndElement(); }
	public void writeEndDocument() throws XMLStreamException { w.writeEndDocument(); }
	public void close() throws XMLStreamException { w.close(); }
	public void flush() throws XMLStreamException { w.flush(); }
	/**
	 * Attributes pass through unchanged, so unprefixed attributes stay in no namespace, as XML
	 * gives them anyway.
	 */
	public void writeAttribute(String local, String value) throws XMLStreamException { w.writeAttribute(local, value); }
	public void writeAttribute(String prefix, String uri, String local, String value) throws XMLStreamException { w.writeAttribute(prefix, uri, local, value); }
	public void writeAttribute(String uri, String local, String value) throws XMLStreamException { w.writeAttribute(uri, local, value); }
	public void writeNamespace(String prefix, String uri) throws XMLStreamException { w.writeNamespace(prefix, uri); }
	public void writeDefaultNamespace(String uri) throws XMLStreamException { w.writeDefaultNamespace(uri); }
	public void writeComment(String data) throws XMLStreamException { w.writeComment(data); }
	public void writeProcessingInstruction(String target) throws XMLStreamException { w.writeProcessingInstruction(target); }
	public void writeProcessingInstruction(String target, String data) throws XMLStreamException { w.writeProcessingInstruction(target, data); }
	public void writeCData(String data) throws XMLStreamException { w.writeCData(data); }
	public void writeDTD(String dtd) throws XMLStreamException { w.writeDTD(dtd); }
	public void writeEntityRef(String name) throws XMLStreamException { w.writeEntityRef(name); }
	public void writeStartDocument() throws XMLStreamException { w.writeStartDocument(); }
	public void writeStartDocument(String version) throws XMLStreamException { w.writeStartDocument(version); }
	public void writeStartDocument(String encoding, String version) throws XMLStreamException { w.writeStartDocument(encoding, version); }
	public void writeCharacters(String text) throws XMLStreamException { w.writeCharacters(text); }
	public void writeCharacters(char[] text, int start, int len) throws XMLStreamException { w.writeCharacters(text, start, len); }
	/**
	 * Prefix and context calls go to the wrapped writer, so bindings set here also steer the
	 * prefix lookup in the two-argument writeStartElement.
	 */
	public String getPrefix(String uri) throws XMLStreamException { return w.getPrefix(uri); }
	public void setPrefix(String prefix, String uri) throws XMLStreamException { w.setPrefix(prefix, uri); }
	public void setDefaultNamespace(String uri) throws XMLStreamException { w.setDefaultNamespace(uri); }
	public void setNamespaceContext(NamespaceContext context) throws XMLStreamException { w.setNamespaceContext(context); }
	public NamespaceContext getNamespaceContext() { return w.getNamespaceContext(); }
	public Object getProperty(String name) { return w.getProperty(name); }
}
