package com.ibm.cf.tuple.tupleschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**The list of tuples*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TupleListType", propOrder = {
    "tList"
})
public class TupleListType {
    // Each tuple is its own repeated t_list element, with no wrapper element around the group.
    @XmlElement(name = "t_list")
    protected List<TupleType> tList;

    /**
     * Gets the value of the tList property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tList property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TupleType }
     * 
     * 
     */
    public List<TupleType> getTList() {
        // The list is created on first access, so this never returns null and callers may add to
        // it directly.
        if (tList == null) {
            tList = new ArrayList<TupleType>();
        }
        return tList;
    }

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("TupleListType [tList=");
		// Reads the field so that printing does not create the list; an empty list prints as
		// "TupleListType [tList=\n]".
		if(tList != null)
			for(TupleType it : tList)
				sb.append("\n\t").append(it.toString());
		sb.append("\n]");
		
		return sb.toString();
	}
}
