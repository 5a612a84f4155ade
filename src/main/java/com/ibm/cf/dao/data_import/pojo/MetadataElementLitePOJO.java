/*
 * A flat copy of one metadata element. copy takes a full MetadataElementPOJO and turns its
 * datatype and type objects into their stereotype texts, its focal link into an id and its
 * children into a flag. The result therefore has no parent, child or focal pointers to follow, and
 * it holds nothing until copy or the setters fill it.
 */
package com.ibm.cf.dao.data_import.pojo;

public class MetadataElementLitePOJO {

	private Long id;
	private String name;
	private String qualified_identifier;
	/**
	 * Holds the datatype stereotype text, not the type object.
	 */
	private String datatype;
	private String stereotype;
	private Integer sequence;
	private Integer sequence_band;
	/**
	 * Id of the full element's focal element; null when it has none.
	 */
	private Long focal_element_id;
	private Integer min_cardinality;
	private Long max_cardinality;
	private Integer scale;
	/**
	 * True only when the full element had at least one child; the children themselves are not
	 * kept.
	 */
	private boolean has_children;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getQualified_identifier() { return qualified_identifier; }
	public void setQualified_identifier(String qualified_identifier) { this.qualified_identifier = qualified_identifier; }
	public String getDatatype() { return datatype; }
	public void setDatatype(String datatype) { this.datatype = datatype; }
	public String getStereotype() { return stereotype; }
	public void setStereotype(String stereotype) { this.stereotype = stereotype; }
	public Integer getSequence() { return sequence; }
	public void setSequence(Integer sequence) { this.sequence = sequence; }
	public Integer getSequence_band() { return sequence_band; }
	public void setSequence_band(Integer sequence_band) { this.sequence_band = sequence_band; }
	public Long getFocal_element_id() { return focal_element_id; }
	public void setFocal_element_id(Long focal_element_id) { this.focal_element_id = focal_element_id; }
	public Integer getMin_cardinality() { return min_cardinality; }
	public void setMin_cardinality(Integer min_cardinality) { this.min_cardinality = min_cardinality; }
	public Long getMax_cardinality() { return max_cardinality; }
	public void setMax_cardinality(Long max_cardinality) { this.max_cardinality = max_cardinality; }
	public Integer getScale() { return scale; }
	public void setScale(Integer scale) { this.scale = scale; }
	public boolean getHas_children() { return has_children; }
	public void setHas_children(boolean has_children) { this.has_children = has_children; }

	/** Takes over the plain fields of a full element; element references become ids. */
	public void copy(MetadataElementPOJO e) {
		// Every field is overwritten, not merged, so a null in e clears the value here.
		id = e.getMetadata_element_id(); name = e.getName(); qualified_identifier = e.getQualified_identifier();
		datatype = e.getMetadata_element_datatype() == null ? null : e.getMetadata_element_datatype().getStereotype();
		stereotype = e.getMetadata_element_type() == null ? null : e.getMetadata_element_type().getStereotype();
		sequence = e.getSequence(); sequence_band = e.getSequence_band();
		focal_element_id = e.getFocal_element() == null ? null : e.getFocal_element().getMetadata_element_id();
		// Short values widen to Integer; the null test keeps a missing value null instead of
		// unboxing it.
		min_cardinality = e.getMin_cardinality() == null ? null : e.getMin_cardinality().intValue();
		max_cardinality = e.getMax_cardinality();
		scale = e.getScale() == null ? null : e.getScale().intValue();
		// getChildren returns an empty list for a leaf, so a leaf gets false.
		has_children = e.getChildren() != null && !e.getChildren().isEmpty();
	}
}
