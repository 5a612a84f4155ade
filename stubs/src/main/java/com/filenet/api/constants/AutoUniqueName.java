// Stands in for the content engine API: the AutoUniqueName constants.
package com.filenet.api.constants;

public enum AutoUniqueName { AUTO_UNIQUE }
