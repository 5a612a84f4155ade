// Stands in for the content engine API: content held in the store; the capture source is read when the document is saved.
package com.filenet.api.core;

import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContentTransfer extends ContentElement {
	private transient InputStream source;
	private byte[] content = new byte[0];
	private String retrievalName;
	private String contentType;

	ContentTransfer() {
	}

	public void setCaptureSource(InputStream in) {
		source = in;
	}

	public void set_RetrievalName(String name) {
		retrievalName = name;
	}

	public void set_ContentType(String type) {
		contentType = type;
	}

	public String get_RetrievalName() {
		return retrievalName;
	}

	public InputStream accessContentStream() {
		return new ByteArrayInputStream(content);
	}

	@Override
	void capture() {
		if (source != null) {
			try {
				content = source.readAllBytes();
			} catch (IOException e) {
				throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "cannot read content: " + e);
			}
			source = null;
		}
	}
}
