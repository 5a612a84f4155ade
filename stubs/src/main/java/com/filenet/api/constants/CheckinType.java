// Stands in for the content engine API: the CheckinType constants.
package com.filenet.api.constants;

public enum CheckinType { MAJOR_VERSION }
