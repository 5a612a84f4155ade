/*
 * Models one element of a data mapping: the SQL and meta action texts, the full source and
 * destination metadata elements, and a list of typed references. The source and destination ids
 * have no fields of their own; their getters and setters read and rewrite the references list, so
 * JSON carries them both as ids and inside the references. canCastSrcToDest works only on the full
 * elements, which JSON leaves out, so the caller must set them first.
 */
package com.ibm.cf.dao.data_import.pojo;

import com.fasterxml.jackson.annotation.JsonView;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * The class-level view puts every property without a view of its own into GetView.
 */
@JsonView(MappingJSONViews.GetView.class)
public class MappingElementPOJO {

	private Long id;
	private Long mapping_id;
	private String sql_action;
	private String meta_action;
	private MetadataElementPOJO src_element;
	private MetadataElementPOJO dest_element;
	/**
	 * Starts empty; it must not be replaced by null, since getRef and setRef iterate it.
	 */
	private List<MappingElementRef> references = new ArrayList<MappingElementRef>();
	private ChangeType changeTypeEnum;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getMapping_id() { return mapping_id; }
	public void setMapping_id(Long mapping_id) { this.mapping_id = mapping_id; }
	// The source and destination ids are the element's "source" and "target" references, as stored.
	public Long getSrc_element_id() { return getRef("source"); }
	/**
	 * Setting an id replaces any earlier source reference; setting null only removes it. The
	 * destination setter works the same way with "target".
	 */
	public void setSrc_element_id(Long src_element_id) { setRef("source", src_element_id); }
	public Long getDest_element_id() { return getRef("target"); }
	public void setDest_element_id(Long dest_element_id) { setRef("target", dest_element_id); }
	public String getSql_action() { return sql_action; }
	public void setSql_action(String sql_action) { this.sql_action = sql_action; }
	public String getMeta_action() { return meta_action; }
	public void setMeta_action(String meta_action) { this.meta_action = meta_action; }
	/**
	 * Not serialized, so after reading JSON these are null and canCastSrcToDest returns false.
	 */
	@JsonIgnore public MetadataElementPOJO getSrc_element() { return src_element; }
	public void setSrc_element(MetadataElementPOJO src_element) { this.src_element = src_element; }
	@JsonIgnore public MetadataElementPOJO getDest_element() { return dest_element; }
	public void setDest_element(MetadataElementPOJO dest_element) { this.dest_element = dest_element; }
	public List<MappingElementRef> getReferences() { return references; }
	public void setReferences(List<MappingElementRef> references) { this.references = references; }
	public ChangeType getChangeTypeEnum() { return changeTypeEnum; }
	public void setChangeTypeEnum(ChangeType changeTypeEnum) { this.changeTypeEnum = changeTypeEnum; }

	/** True when the source value can be CAST to the destination's datatype in SQL. */
	public boolean canCastSrcToDest() {
		// Without both full elements and their datatypes the answer is false.
		if (src_element == null || dest_element == null || src_element.getMetadata_element_datatype() == null
				|| dest_element.getMetadata_element_datatype() == null)
			return false;
		String s = src_element.getMetadata_element_datatype().getStereotype(), d = dest_element.getMetadata_element_datatype().getStereotype();
		if (s == null || d == null) return false;
		// Equal types (case-insensitive) always cast, and anything casts to a character type.
		if (s.equalsIgnoreCase(d) || MetadataElementPOJO.isCharType(d)) return true;
		// A numeric target takes numbers and character text. Example: decimal to integer is true,
		// date to integer false.
		if (MetadataElementPOJO.isNumericType(d)) return MetadataElementPOJO.isNumericType(s) || MetadataElementPOJO.isCharType(s);
		// Past this point the target is neither character nor numeric; a LOB or XML on either side
		// refuses, so clob to date gives false.
		if (MetadataElementPOJO.isLobType(s) || MetadataElementPOJO.isLobType(d)) return false;
		// Otherwise only a character source casts: varchar to timestamp is true, integer to
		// timestamp false.
		return MetadataElementPOJO.isCharType(s);
	}

	/**
	 * The first reference with the stereotype wins; null when there is none.
	 */
	private Long getRef(String stereotype) {
		for (MappingElementRef r : references)
			if (stereotype.equals(r.getReference_stereotype())) return r.getReference_element_id();
		return null;
	}

	private void setRef(String stereotype, Long id) {
		// Removing first keeps at most one reference per stereotype.
		references.removeIf(r -> stereotype.equals(r.getReference_stereotype()));
		if (id == null) return;
		MappingElementRef r = new MappingElementRef();
		r.setReference_stereotype(stereotype);
		r.setReference_element_id(id);
		references.add(r);
	}

	/** What a mapping update does with an element. */
	public enum ChangeType { add, update, delete }
}
