// Stands in for the case manager API: what a comment is made on.
package com.ibm.casemgmt.api.constants;

public enum CommentContext { CASE }
