// Stands in for the content engine API: the Cardinality constants.
package com.filenet.api.constants;

public enum Cardinality { SINGLE, LIST }
