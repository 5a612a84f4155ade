// Stands in for the case manager API: a case type of a solution: its properties and its case data view, from the
// definition file.
package com.ibm.casemgmt.api;

import com.filenet.api.collection.PropertyDescriptionList;
import com.filenet.api.constants.TypeID;
import com.filenet.api.meta.PropertyDescription;
import com.ibm.casemgmt.api.constants.CaseViewType;
import com.ibm.casemgmt.api.views.PageView;
import com.ibm.casemgmt.api.views.PageViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CaseType {
	final DeployedSolution solution;
	private final String name;

	CaseType(DeployedSolution solution, String name) {
		this.solution = solution;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		String d = DeployedSolution.def(name + ".displayName");
		return d == null ? name : d;
	}

	public String getSolutionName() {
		return solution.getSolutionName();
	}

	public PropertyDescriptionList getPropertyDescriptions() {
		PropertyDescriptionList l = new PropertyDescriptionList();
		for (String[] p : definitions().values()) {
			l.add(new PropertyDescription(p[0], p[1], TypeID.valueOf(p[2])));
		}
		return l;
	}

	/** symbolic name -> {name, display name, type, default or null} (stand-in internal). */
	Map<String, String[]> definitions() {
		Map<String, String[]> m = new LinkedHashMap<>();
		for (String p : DeployedSolution.list(name + ".properties")) {
			String[] f = p.split("\\|");
			m.put(f[0].trim(), new String[] { f[0].trim(), f[1].trim(), f[2].trim(), f.length > 3 ? f[3].trim() : null });
		}
		return m;
	}

	public List<PageView> getPageViews() {
		List<PageViewGroup> groups = new ArrayList<>();
		for (String g : DeployedSolution.list(name + ".view.groups")) {
			groups.add(new PageViewGroup(g, DeployedSolution.list(name + ".view.group." + g)));
		}
		List<PageView> views = new ArrayList<>();
		views.add(new PageView(CaseViewType.CASE_DATA, groups, DeployedSolution.list(name + ".view")));
		return views;
	}
}
