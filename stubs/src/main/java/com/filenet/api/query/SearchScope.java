// Stands in for the content engine API: the object store a query runs in.
package com.filenet.api.query;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.collection.RepositoryRowSet;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.property.Properties;
import com.filenet.api.property.PropertyFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchScope {
	private final ObjectStore os;

	public SearchScope(ObjectStore os) {
		this.os = os;
	}

	/** The rows of the objects of the from class (and its subclasses if asked) that match, in the order asked, up to the maximum. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public RepositoryRowSet fetchRows(SearchSQL sql, Integer pageSize, PropertyFilter filter, Boolean continuable) {
		// pageSize, filter and continuable are ignored, so every match comes back in one set; the
		// real engine runs the query on the server and returns the rows page by page.
		ClassDefinition from = os.classDefinition(sql.fromClass);
		RepositoryRowSet rows = new RepositoryRowSet();
		Set<List<Object>> seen = new HashSet<>();
		List<IndependentlyPersistableObject> all = new ArrayList<>(os.list(IndependentlyPersistableObject.class));
		if (sql.orderBy != null) {
			all.sort(Comparator.comparing(o -> (Comparable) o.getProperties().getObjectValue(sql.orderBy), Comparator.nullsFirst(Comparator.naturalOrder())));
		}
		for (IndependentlyPersistableObject o : all) {
			ClassDefinition c = os.findClass(o.getClassName());
			if (sql.maxRecords > 0 && rows.size() >= sql.maxRecords) {
				break;
			}
			if (c == null || !(sql.includeSubclasses ? c.isOfClass(from.get_SymbolicName()) : c.equals(from)) || !sql.matches(os, o)) {
				continue;
			}
			Properties p = new Properties();
			List<Object> key = new ArrayList<>();
			for (String name : sql.selectList) {
				p.putObjectValue(name, o.getProperties().getObjectValue(name));
				key.add(o.getProperties().getObjectValue(name));
			}
			if (!sql.distinct || seen.add(key)) {
				rows.add(new RepositoryRow(p));
			}
		}
		return rows;
	}
}
