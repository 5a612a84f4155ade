package com.ibm.cf.tuple.tupleschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Tuple
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TupleType", propOrder = {
    "tTag",
    "tValue",
    "tType"
})
public class TupleType {

    // The "" defaults make a new tuple marshal all three elements as empty rather than leave them
    // out; setting a field to null drops its element. Element order is tag, value, type, fixed by
    // propOrder.
    @XmlElement(name = "t_tag", required = true)
    protected String tTag = "";
    @XmlElement(name = "t_value", required = true)
    protected String tValue = "";
    @XmlElement(name = "t_type", required = true)
    protected String tType = "";

    /**
     * Gets the value of the tTag property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTTag() {
        return tTag;
    }

    /**
     * Sets the value of the tTag property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTTag(String value) {
        this.tTag = value;
    }

    /**
     * Gets the value of the tValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTValue() {
        return tValue;
    }

    /**
     * Sets the value of the tValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTValue(String value) {
        this.tValue = value;
    }

    /**
     * Gets the value of the tType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTType() {
        return tType;
    }

    /**
     * Sets the value of the tType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTType(String value) {
        this.tType = value;
    }

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Fields are appended as they are, so null prints "null" and an empty string prints
		// nothing after "=".
		sb.append("TupleType [tTag=").append(tTag).append(", tValue=").append(tValue).append(", tType=").append(tType).append("]");
		return sb.toString();
	}
}
