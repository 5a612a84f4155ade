/*
 * Converts between JAXB-bound objects and XML strings, either for one object or for a list under a
 * single root element. Each call builds a new JAXBContext, from the runtime class of each object
 * or from the class asked for. A list written by the two-argument marshal reads back through
 * unmarshalToList when its items share one class.
 */
package com.ibm.cf.common.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

/**
 * XML form of the JAXB objects of the back end.
 */
public class CFXmlObject {

	/** The XML document of a JAXB object. */
	public static String marshal(Object obj) throws JAXBException {
		Marshaller m = JAXBContext.newInstance(obj.getClass()).createMarshaller();
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter w = new StringWriter();
		m.marshal(obj, w);
		return w.toString();
	}

	/** The XML document of a list: each object under one root element of the given name. */
	public static String marshal(List<?> list, String rootName) throws JAXBException {
		// With an empty list the result is the declaration followed by an empty root element.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><").append(rootName).append('>');
		for (Object obj : list) {
			Marshaller m = JAXBContext.newInstance(obj.getClass()).createMarshaller();
			// Fragment mode leaves out each item's own XML declaration, so the items nest under
			// the root written by hand.
			m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			StringWriter w = new StringWriter();
			m.marshal(obj, w);
			sb.append(w);
		}
		return sb.append("</").append(rootName).append('>').toString();
	}

	/** The object of the XML document, of the given class or of any class its root names. */
	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(String xml, Class<T> clazz) throws JAXBException {
		Unmarshaller u = JAXBContext.newInstance(clazz).createUnmarshaller();
		Object o = u.unmarshal(new StringReader(xml));
		return (T) ((o instanceof JAXBElement) ? ((JAXBElement<?>) o).getValue() : o);
	}

	/** The objects under the root element of the XML document, each read as the given class. */
	public static <T> List<T> unmarshalToList(String xml, Class<T> clazz) throws JAXBException {
		List<T> list = new ArrayList<T>();
		Unmarshaller u = JAXBContext.newInstance(clazz).createUnmarshaller();
		try {
			XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new StreamSource(new StringReader(xml)));
			r.nextTag(); // the root
			// Either the first item's start tag or, for an empty list, the root's end tag, which
			// ends the loop at once.
			int event = r.nextTag();
			while (event == XMLStreamConstants.START_ELEMENT) {
				list.add(u.unmarshal(r, clazz).getValue());
				// Unmarshalling by class reads the current element whatever its name and leaves
				// the reader after it; the inner loop then skips whitespace and comments up to the
				// next item or the root's end.
				event = r.getEventType();
				while (event != XMLStreamConstants.START_ELEMENT && event != XMLStreamConstants.END_ELEMENT) {
					event = r.next();
				}
			}
		} catch (XMLStreamException e) {
			throw new JAXBException(e.getLocalizedMessage(), e);
		}
		return list;
	}
}
