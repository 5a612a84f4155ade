// Stands in for the content engine API: a query on one class. The where clause may join with OR and AND the terms
// IsOfClass(alias, Class) and Property = 'text' | number | {id}; nothing else is parsed. Rows may be ordered by one property.
package com.filenet.api.query;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSQL {
	private static final Pattern IS_OF_CLASS = Pattern.compile("(?i)IsOfClass\\(\\s*\\w+\\s*,\\s*(\\w+)\\s*\\)");
	private static final Pattern EQUALS = Pattern.compile("(?:\\w+\\.)?(\\w+)\\s*=\\s*(?:'((?:[^']|'')*)'|(\\S+))");
	String fromClass;
	boolean includeSubclasses;
	String[] selectList = new String[0];
	boolean distinct;
	private String where;
	int maxRecords;
	String orderBy;

	/**
	 * The alias is ignored here, unlike the content engine's SearchSQL, which writes it into the
	 * from clause.
	 */
	public void setFromClauseInitialValue(String className, String alias, boolean includeSubclasses) {
		this.fromClass = className;
		this.includeSubclasses = includeSubclasses;
	}

	public void setSelectList(String list) {
		selectList = list.replaceAll("\\w+\\.", "").split("\\s*,\\s*");
	}

	public void setDistinct() {
		distinct = true;
	}

	public void setWhereClause(String where) {
		this.where = where;
	}

	public void setOrderByClause(String orderBy) {
		this.orderBy = orderBy;
	}

	public void setMaxRecords(int max) {
		maxRecords = max;
	}

	boolean matches(ObjectStore os, IndependentObject o) {
		if (where == null || where.trim().isEmpty()) {
			return true;
		}
		for (String any : where.trim().split("(?i)\\s+OR\\s+")) {
			boolean all = true;
			for (String term : any.split("(?i)\\s+AND\\s+")) {
				all &= test(os, o, term.trim());
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private static boolean test(ObjectStore os, IndependentObject o, String term) {
		Matcher m = IS_OF_CLASS.matcher(term);
		if (m.matches()) {
			ClassDefinition wanted = os.classDefinition(m.group(1));
			ClassDefinition c = os.findClass(o.getClassName());
			return c != null && c.isOfClass(wanted.get_SymbolicName());
		}
		m = EQUALS.matcher(term);
		if (m.matches()) {
			Object v = o.getProperties().getObjectValue(m.group(1));
			String text = m.group(2) != null ? m.group(2).replace("''", "'") : m.group(3);
			if (v instanceof IndependentlyPersistableObject) {
				v = ((IndependentlyPersistableObject) v).get_Id();
			}
			return v instanceof Id ? v.equals(new Id(text)) : text.equals(String.valueOf(v));
		}
		throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "query term not understood: " + term);
	}
}
