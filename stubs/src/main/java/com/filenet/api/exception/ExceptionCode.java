// Stands in for the content engine API: the codes an engine error carries.
package com.filenet.api.exception;

public enum ExceptionCode { E_OBJECT_NOT_FOUND, E_BAD_CLASSID, E_NOT_UNIQUE, E_BAD_VALUE, E_OBJECT_MODIFIED, E_NOT_SUPPORTED, E_READ_ONLY, API_UNABLE_TO_USE_CONNECTION }
