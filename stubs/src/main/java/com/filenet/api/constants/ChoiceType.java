// Stands in for the content engine API: the ChoiceType constants.
package com.filenet.api.constants;

public enum ChoiceType { STRING }
