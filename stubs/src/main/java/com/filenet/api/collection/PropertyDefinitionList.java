// Stands in for the content engine API: a collection of PropertyDefinition objects.
package com.filenet.api.collection;

public class PropertyDefinitionList extends java.util.ArrayList<com.filenet.api.admin.PropertyDefinition> {
}
