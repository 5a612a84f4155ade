// Stands in for the content engine API: an object id, a GUID in braces.
package com.filenet.api.util;

import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

import java.io.Serializable;
import java.util.UUID;

public final class Id implements Serializable {
	private final String value;

	public Id(String id) {
		value = id == null ? "" : id.trim().toUpperCase();
		if (!value.matches("\\{[0-9A-F]{8}(-[0-9A-F]{4}){3}-[0-9A-F]{12}\\}")) {
			throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "not an id: " + id);
		}
	}

	public static Id createId() {
		return new Id("{" + UUID.randomUUID() + "}");
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Id && ((Id) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
