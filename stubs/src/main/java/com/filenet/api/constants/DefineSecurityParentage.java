// Stands in for the content engine API: the DefineSecurityParentage constants.
package com.filenet.api.constants;

public enum DefineSecurityParentage { DO_NOT_DEFINE_SECURITY_PARENTAGE }
