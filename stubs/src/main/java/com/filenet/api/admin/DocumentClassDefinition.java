// Stands in for the content engine API: a document class.
package com.filenet.api.admin;

import com.filenet.api.core.ObjectStore;

public class DocumentClassDefinition extends ClassDefinition {
	public DocumentClassDefinition(ObjectStore os, ClassDefinition superclass) {
		super(os, "DocumentClassDefinition", superclass);
	}

	@Override
	public ClassDefinition createSubclass() {
		return new DocumentClassDefinition(os, this);
	}
}
