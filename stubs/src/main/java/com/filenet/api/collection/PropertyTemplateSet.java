// Stands in for the content engine API: a collection of PropertyTemplate objects.
package com.filenet.api.collection;

public class PropertyTemplateSet extends java.util.ArrayList<com.filenet.api.admin.PropertyTemplate> {
}
