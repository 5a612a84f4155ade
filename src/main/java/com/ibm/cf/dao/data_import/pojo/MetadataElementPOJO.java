/*
 * Builds and queries a tree of source metadata. Each node keeps its parent, its children and
 * optionally a focal element it points at, and the tree can be searched by dotted name, by
 * qualified identifier or by id. Static datatype tests sort the datatype stereotype text into
 * character, numeric, LOB and length-bearing groups, and MappingElementPOJO reuses them. Jackson
 * ignores the parent and focal links, so a written tree has no cycles, and those links exist only
 * in memory.
 */
package com.ibm.cf.dao.data_import.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/** One element of a described data source (schema, table, column, ...), linked into a tree. */
public class MetadataElementPOJO {

	private Long metadata_element_id;
	private Long system_id;
	private String name;
	private String qualified_identifier;
	private GenericTypePOJO metadata_element_datatype;
	private GenericTypePOJO metadata_element_type;
	private Integer sequence;
	private Integer sequence_band;
	/**
	 * Short here, widened to Integer by MetadataElementPOJO's lite copy.
	 */
	private Short min_cardinality;
	private Long max_cardinality;
	private Short scale;
	@JsonIgnore
	private MetadataElementPOJO parent_element;
	@JsonIgnore
	private MetadataElementPOJO focal_element;
	/**
	 * Null for a leaf until setChildren is called; the tree walks below test for null themselves.
	 */
	private ArrayList<MetadataElementPOJO> children;
	// new elements are unsaved; the DAO clears the flag for what it loads
	private boolean dirty = true;

	public Long getMetadata_element_id() { return metadata_element_id; }
	public void setMetadata_element_id(Long metadata_element_id) { this.metadata_element_id = metadata_element_id; }
	public Long getSystem_id() { return system_id; }
	public void setSystem_id(Long system_id) { this.system_id = system_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getQualified_identifier() { return qualified_identifier; }
	public void setQualified_identifier(String qualified_identifier) { this.qualified_identifier = qualified_identifier; }
	public GenericTypePOJO getMetadata_element_datatype() { return metadata_element_datatype; }
	public void setMetadata_element_datatype(GenericTypePOJO t) { this.metadata_element_datatype = t; }
	public GenericTypePOJO getMetadata_element_type() { return metadata_element_type; }
	public void setMetadata_element_type(GenericTypePOJO t) { this.metadata_element_type = t; }
	public Integer getSequence() { return sequence; }
	public void setSequence(Integer sequence) { this.sequence = sequence; }
	public Integer getSequence_band() { return sequence_band; }
	public void setSequence_band(Integer sequence_band) { this.sequence_band = sequence_band; }
	public Short getMin_cardinality() { return min_cardinality; }
	public void setMin_cardinality(Short min_cardinality) { this.min_cardinality = min_cardinality; }
	public Long getMax_cardinality() { return max_cardinality; }
	public void setMax_cardinality(Long max_cardinality) { this.max_cardinality = max_cardinality; }
	public Short getScale() { return scale; }
	public void setScale(Short scale) { this.scale = scale; }
	@JsonIgnore
	public MetadataElementPOJO getParent_element() { return parent_element; }
	public void setParent_element(MetadataElementPOJO parent_element) { this.parent_element = parent_element; }
	@JsonIgnore
	public MetadataElementPOJO getFocal_element() { return focal_element; }
	public void setFocal_element(MetadataElementPOJO focal_element) { this.focal_element = focal_element; }
	/**
	 * The fresh list returned for a leaf is not stored, so adding to it adds no children; use
	 * setChildren instead.
	 */
	public ArrayList<MetadataElementPOJO> getChildren() { return children == null ? new ArrayList<MetadataElementPOJO>() : children; } // a leaf has none
	public void setChildren(Collection<MetadataElementPOJO> c) {
		// An ArrayList is kept as given and stays shared with the caller; any other collection is
		// copied, and null makes the node a leaf.
		children = (c == null || c instanceof ArrayList) ? (ArrayList<MetadataElementPOJO>) c : new ArrayList<MetadataElementPOJO>(c);
	}

	@JsonIgnore
	public boolean isDirty() { return dirty; }
	public void setDirty() { dirty = true; }
	public void notDirty() { dirty = false; }

	/** The element at the dotted name path below (and including) this one, or whose qualified identifier is name. */
	public MetadataElementPOJO findElement(String path) {
		if (path == null) return null;
		// The first node whose name or qualified identifier equals the whole path is returned, so
		// this node wins over its descendants.
		if (path.equals(name) || path.equals(qualified_identifier)) return this;
		if (children != null) {
			// When the path starts with this node's name and a dot, the remainder is tried in each
			// child first. Example: from schema S over table T over column C, "S.T.C" becomes
			// "T.C" for T, which becomes "C" and matches C.
			String rest = name != null && path.startsWith(name + '.') ? path.substring(name.length() + 1) : null;
			for (MetadataElementPOJO c : children) {
				MetadataElementPOJO m = rest != null ? c.findElement(rest) : null;
				// The full path is also tried in each child, so a qualified identifier anywhere
				// below is found; children are searched depth-first in order and the first hit
				// returns.
				if (m == null) m = c.findElement(path);
				if (m != null) return m;
			}
		}
		return null;
	}

	/** The element with this id in the tree below (and including) this one. */
	public MetadataElementPOJO findElement(Long id) {
		if (id == null) return null;
		// Depth-first in child order; the first node with the id is returned.
		if (id.equals(metadata_element_id)) return this;
		if (children != null) {
			for (MetadataElementPOJO c : children) {
				MetadataElementPOJO m = c.findElement(id);
				if (m != null) return m;
			}
		}
		return null;
	}

	/** The direct child with this qualified identifier. */
	public MetadataElementPOJO findDirectChild(String qualifiedIdentifier) {
		if (children != null)
			for (MetadataElementPOJO c : children)
				if (Objects.equals(qualifiedIdentifier, c.getQualified_identifier())) return c;
		return null;
	}

	/** The child columns of this table that refer to another element. */
	@JsonIgnore
	public ArrayList<MetadataElementPOJO> getForeignKeys() {
		return getForeignKeys(null);
	}

	/** The child columns of this table that refer to a column of the given table (any table if null). */
	public ArrayList<MetadataElementPOJO> getForeignKeys(MetadataElementPOJO table) {
		ArrayList<MetadataElementPOJO> keys = new ArrayList<MetadataElementPOJO>();
		if (children != null)
			for (MetadataElementPOJO c : children)
				if (c.getFocal_element() != null && (table == null || c.getFocal_element().getParent_element() == table)) keys.add(c);
		return keys;
	}

	/** True when this column refers to a code (type) table, which lives in the CFCONFIG schema. */
	@JsonIgnore
	public boolean isFKeytoCodeTable() {
		// A case-insensitive prefix test on the focal element's qualified identifier; no focal
		// element, or no identifier on it, gives false.
		return focal_element != null && focal_element.getQualified_identifier() != null
				&& focal_element.getQualified_identifier().toUpperCase().startsWith("CFCONFIG.");
	}

	/** Nickname of this source table in the federated database: SCHEMA_TABLE. */
	@JsonIgnore
	public String getFederationNickName() {
		// Example: table T under schema S gives S_T; without a parent it is just T.
		return (parent_element == null ? "" : parent_element.getName() + '_') + name;
	}

	/** Name of the materialized query table built over this source table. */
	@JsonIgnore
	public String getMQTName() {
		// Example: table T under schema S gives MQT_S_T.
		return "MQT_" + getFederationNickName();
	}

	/** Same values apart from id, parent and children. */
	public boolean equalProperties(MetadataElementPOJO o) {
		// Types are compared by stereotype and the focal element by its qualified identifier, so
		// elements loaded separately still match when these texts agree; the dirty flag is ignored
		// as well.
		return o != null && Objects.equals(name, o.name) && Objects.equals(qualified_identifier, o.qualified_identifier)
				&& Objects.equals(typeId(metadata_element_datatype), typeId(o.metadata_element_datatype))
				&& Objects.equals(typeId(metadata_element_type), typeId(o.metadata_element_type))
				&& Objects.equals(system_id, o.system_id) && Objects.equals(sequence, o.sequence)
				&& Objects.equals(sequence_band, o.sequence_band) && Objects.equals(min_cardinality, o.min_cardinality)
				&& Objects.equals(max_cardinality, o.max_cardinality) && Objects.equals(scale, o.scale)
				&& Objects.equals(focal_element == null ? null : focal_element.qualified_identifier,
						o.focal_element == null ? null : o.focal_element.qualified_identifier);
	}

	private static String typeId(GenericTypePOJO t) {
		return t == null ? null : t.getStereotype();
	}

	private String datatype() {
		return metadata_element_datatype == null ? null : metadata_element_datatype.getStereotype();
	}

	/** Datatypes declared with a length. */
	public static boolean isNonscalarType(String t) {
		// Character types plus the binary and large-object types; xml is not counted here,
		// although isLobType counts it.
		return isCharType(t) || (t != null && t.toLowerCase().matches("blob|clob|dbclob|binary|varbinary"));
	}

	static boolean isCharType(String t) {
		// These tests lowercase the text and match the whole string, so VARCHAR counts but
		// "varchar(10)" or a padded name does not.
		return t != null && t.toLowerCase().matches("char|character|varchar|long varchar|graphic|vargraphic|nchar|nvarchar");
	}

	static boolean isLobType(String t) {
		return t != null && t.toLowerCase().matches("blob|clob|dbclob|xml");
	}

	static boolean isNumericType(String t) {
		return t != null && t.toLowerCase().matches("smallint|integer|int|bigint|decimal|numeric|real|double|float|decfloat");
	}

	@JsonIgnore
	public boolean isNonscalarType() { return isNonscalarType(datatype()); }
	@JsonIgnore
	public boolean isNumericType() { return isNumericType(datatype()); }
	@JsonIgnore
	public boolean isDecimalType() { return datatype() != null && datatype().toLowerCase().matches("decimal|numeric"); }

	// used as HashMap key: stored elements are equal by id, others by identity
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// An element without an id equals only itself, even when another id-less element has the
		// same content.
		return o instanceof MetadataElementPOJO && metadata_element_id != null
				&& metadata_element_id.equals(((MetadataElementPOJO) o).metadata_element_id);
	}

	@Override
	public int hashCode() {
		// The hash changes when an id is assigned, so an element put into a hash map or set before
		// it gets its id can no longer be found there.
		return metadata_element_id == null ? System.identityHashCode(this) : metadata_element_id.hashCode();
	}
}
