/*
 * Holds one metadata mapping with its id, owning system id, name, description, enabled flag and
 * mapping elements, and Jackson writes it under the GetView view. Once the caller passes in source
 * and destination element trees, hydrateWithMetaElements turns each element's source and
 * destination ids into the matching MetadataElementPOJO objects. It walks the list stored by
 * setElements, so it must run after that list is set.
 */
package com.ibm.cf.dao.data_import.pojo;

import com.fasterxml.jackson.annotation.JsonView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@JsonView(MappingJSONViews.GetView.class)
public class MetadataMappingPOJO {

	private Long mapping_id;
	private Long system_id;
	private String name;
	private String description;
	private boolean enabled;
	private List<MappingElementPOJO> elements;

	public Long getMapping_id() { return mapping_id; }
	public void setMapping_id(Long mapping_id) { this.mapping_id = mapping_id; }
	public Long getSystem_id() { return system_id; }
	public void setSystem_id(Long system_id) { this.system_id = system_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public boolean getEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public List<MappingElementPOJO> getElements() { return elements; }
	public boolean isEnabled() { return enabled; }
	/**
	 * The ArrayList constructor copies the given collection, so later changes to the caller's
	 * collection do not reach this list; a null argument stores null.
	 */
	public void setElements(Collection<MappingElementPOJO> elements) { this.elements = elements == null ? null : new ArrayList<MappingElementPOJO>(elements); }

	/** Links each mapping element to its source and destination elements, looked up by id in the given element trees. */
	public void hydrateWithMetaElements(Collection<MetadataElementPOJO> srcElements, Collection<MetadataElementPOJO> destElements) {
		// With no element list there is nothing to link, so the method returns without touching
		// anything.
		if (elements == null) return;
		for (MappingElementPOJO e : elements) {
			// A null id, or an id found in no tree, sets that link to null, so running this again
			// with other trees overwrites earlier links.
			e.setSrc_element(find(srcElements, e.getSrc_element_id()));
			e.setDest_element(find(destElements, e.getDest_element_id()));
		}
	}

	/**
	 * Asks each root in turn through its findElement and returns the first hit, so if two trees
	 * hold the same id the earlier root wins; null roots or a null id give null.
	 */
	private static MetadataElementPOJO find(Collection<MetadataElementPOJO> roots, Long id) {
		if (roots == null || id == null) return null;
		for (MetadataElementPOJO r : roots) {
			MetadataElementPOJO m = r.findElement(id);
			if (m != null) return m;
		}
		return null;
	}
}
