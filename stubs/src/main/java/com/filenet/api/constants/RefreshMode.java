// Stands in for the content engine API: the RefreshMode constants.
package com.filenet.api.constants;

public enum RefreshMode { REFRESH, NO_REFRESH }
