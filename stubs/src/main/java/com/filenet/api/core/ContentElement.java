// Stands in for the content engine API: one content element of a document.
package com.filenet.api.core;

import java.io.Serializable;

public class ContentElement implements Serializable {
	/** Reads the content in when its document is saved. */
	void capture() {
	}
}
