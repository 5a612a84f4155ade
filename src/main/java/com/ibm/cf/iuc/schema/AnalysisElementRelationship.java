package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Empty propOrder maps to xs:all, so source and target may come in either order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnalysisElementRelationship", propOrder = {

})
public class AnalysisElementRelationship {

	// The XML holds only the referenced object's ID; unmarshalling swaps in the object carrying
	// that XmlID.
	@XmlElement(required = true)
	@XmlIDREF
	@XmlSchemaType(name = "IDREF")
	protected Object source;
	@XmlElement(required = true)
	@XmlIDREF
	@XmlSchemaType(name = "IDREF")
	protected Object target;
	@XmlAttribute(name = "relationship-type")
	protected String relationshipType;

	/**
	 * Gets the value of the source property.
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * Sets the value of the source property.
	 * 
	 * @param value
	 *            allowed object is {@link Object }
	 * 
	 */
	public void setSource(Object value) {
		this.source = value;
	}

	/**
	 * Gets the value of the target property.
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getTarget() {
		return target;
	}

	/**
	 * Sets the value of the target property.
	 * 
	 * @param value
	 *            allowed object is {@link Object }
	 * 
	 */
	public void setTarget(Object value) {
		this.target = value;
	}

	/**
	 * Gets the value of the relationshipType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRelationshipType() {
		// An absent attribute reads as "parent", but the field stays null, so marshalling still
		// omits it.
		if (relationshipType == null) {
			return "parent";
		} else {
			return relationshipType;
		}
	}

	/**
	 * Sets the value of the relationshipType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRelationshipType(String value) {
		this.relationshipType = value;
	}

}
