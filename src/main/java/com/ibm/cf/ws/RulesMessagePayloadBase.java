package com.ibm.cf.ws;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.tuple.param.TupleList;

import java.io.StringWriter;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**ODM rules service message payload.*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "decisionID",
    "tupleList"
})
@XmlRootElement
public class RulesMessagePayloadBase {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\n\nPID 5725-P56\n\n(C) Copyright Acme Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n";
	
	private static final String CLS = RulesMessagePayloadBase.class.getName();

	private static CFMLogger logger = CFMLogger.getLogger(RulesMessagePayloadBase.class.getName());
	
	// Left out of the XML when null. A response needs it, because addResponseToProps compares it
	// with the hash of the property list.
	@XmlElement(name = "DecisionID")
    protected String decisionID;
    @XmlElement(name = "tuple_list", required = true)
    protected TupleList tupleList;

    /**
     * Gets the value of the decisionID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDecisionID() {
        return decisionID;
    }

    /**
     * Sets the value of the decisionID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDecisionID(String value) {
        this.decisionID = value;
    }

    /**
     * Gets the value of the tupleList property.
     * 
     * @return
     *     possible object is
     *     {@link TupleList }
     *     
     */
    public TupleList getTupleList() {
        return tupleList;
    }

    /**
     * Sets the value of the tupleList property.
     * 
     * @param value
     *     allowed object is
     *     {@link TupleList }
     *     
     */
    public void setTupleList(TupleList value) {
        this.tupleList = value;
    }

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Uses the getters, so subclass overrides show up here.
		sb.append(getClass().getSimpleName()).append("[decisionID=").append(getDecisionID()).append(", tupleList=").append(getTupleList()).append("]");
		return sb.toString();
	}
	
	/**Represent message payload in XML document
	 * 
	 * @return Message payload in XML format
	 */
	public String toXMLString()
	{
		final String methodName = "toXMLString";
		
		try
		{
			StringWriter sw = new StringWriter();
			
			// Marshals this object under its own @XmlRootElement name, not the WSDL request name
			// used in getResponse, so the logged root differs from the element sent. The context
			// is built per call from the runtime class.
			Marshaller ms = JAXBContext.newInstance(getClass()).createMarshaller();
		    ms.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		    
			ms.marshal(this, sw);
			
			return sw.getBuffer().toString();
		}
		catch (Exception e)
		{
			//Just log
			new CFException(CFReason.UNKNOWN_ERROR
							, new Object[] {e.getLocalizedMessage()}
							, e
							).log(logger, Level.WARNING, CLS, methodName);
			// A failure is logged at WARNING and yields "", never an exception, so callers can log
			// the result without a check.
			return "";
		}
	}
}
