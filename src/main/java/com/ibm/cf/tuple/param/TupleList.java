package com.ibm.cf.tuple.param;

import com.ibm.cf.tuple.tupleschema.TupleListType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**Tuple list parameter*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tupleList"
})
@XmlRootElement(name = "tuple_list")
public class TupleList {
    // The child element reuses the root name, so the XML nests tuple_list inside tuple_list.
    @XmlElement(name = "tuple_list", required = true)
    protected TupleListType tupleList;

    /**
     * Gets the value of the tupleList property.
     * 
     * @return
     *     possible object is
     *     {@link TupleListType }
     *     
     */
    public TupleListType getTupleList() {
        return tupleList;
    }

    /**
     * Sets the value of the tupleList property.
     * 
     * @param value
     *     allowed object is
     *     {@link TupleListType }
     *     
     */
    public void setTupleList(TupleListType value) {
        this.tupleList = value;
    }

	@Override
	public String toString() {
		// A null list prints as "null", and the trailing newline is part of the text.
		return "TupleList:" + tupleList + "\n";
	}
}
