// Stands in for the content engine API: the TypeID constants.
package com.filenet.api.constants;

public enum TypeID { STRING, LONG, FLOAT64, BOOLEAN, DATE }
