package com.ibm.cf.spssadaptor.utils;

import com.ibm.cf.analysis.message.AnalysisRunParameters;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

public class XmlUtils {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
    /**
     * Built lazily and shared; touched only through the synchronized getJAXBContext.
     */
    private static JAXBContext jaxbContext;
    private static XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
    private static final String JAXB_MODEL = "com.ibm.cf.spssadaptor.invoke.model";

    static {
        // Parsing never resolves external entities named in a message, and entity references are
        // reported instead of expanded.
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xmlInputFactory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, false);
    }

    /**
     * This method is a helper to marshal the object in supplied
     * @param object to be marshalled
     * @return string representing marshalled object
     * @throws JAXBException
     */
    public static String marshal(Object object) throws JAXBException
    {
        StringWriter sw = new StringWriter(400);
        // A JAXBContext can be shared across threads but a Marshaller cannot, hence a new one per
        // call.
        Marshaller marshaller = getJAXBContext().createMarshaller();
        marshaller.marshal(object, sw);

        return sw.toString();
    }

    /**
     * This method is a helper to marshal the object in supplied
     * @param message to be marshalled
     * @return string representing marshalled object
     * @throws JAXBException
     */
    public static String marshal(AnalysisRunParameters message) throws JAXBException
    {
        // Same steps as marshal(Object); picked over it only when the argument's static type is
        // AnalysisRunParameters.
        StringWriter output = new StringWriter(400);
        Marshaller marshaller = getJAXBContext().createMarshaller();
        marshaller.marshal(message, output);
        return output.toString();
    }

    /**
     * This method is a helper to unmarshal the supplied XML string
     * @param message XML to be unmarshalled
     * @param clazz expected type of the result
     * @return unmarshalled object
     * @throws JAXBException
     */
    public static <T> T unmarshal(String message, Class<T> clazz) throws JAXBException
    {
    	Unmarshaller unmarshaller = getJAXBContext().createUnmarshaller();

    	try {
    	    // Parsed through the factory configured above so its entity settings apply; a null
    	    // message fails with NullPointerException.
    	    XMLStreamReader xsr = xmlInputFactory.createXMLStreamReader(new StreamSource(new StringReader(message)));
    	    // clazz is not checked: a mismatch surfaces as ClassCastException where the result is
    	    // assigned, and a job-path or analysis-run-id root gives a JAXBElement.
    	    return (T) unmarshaller.unmarshal(xsr);
    	} catch (XMLStreamException e) {
    	    throw new JAXBException(e);
    	}
    }
    
    /**
     * This method creates the Java Architecture for XML Binding (JAXB) context.
     * 
     * @return JAXB context.
     * @throws JAXBException
     */
    private static synchronized JAXBContext getJAXBContext() throws JAXBException {

	// Init JAXB Context, if not already
	if (jaxbContext == null) {
	    // JAXB locates the bound classes through the package's ObjectFactory, so new model types
	    // need a factory method there.
	    jaxbContext = JAXBContext.newInstance(JAXB_MODEL);
	}

	return jaxbContext;
    }
}
