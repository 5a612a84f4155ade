// Stands in for the content engine API: the PropertySettability constants.
package com.filenet.api.constants;

public enum PropertySettability { READ_WRITE, SETTABLE_ONLY_BEFORE_CHECKIN }
