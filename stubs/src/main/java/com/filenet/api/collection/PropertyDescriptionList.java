// Stands in for the content engine API: a collection of PropertyDescription objects.
package com.filenet.api.collection;

public class PropertyDescriptionList extends java.util.ArrayList<com.filenet.api.meta.PropertyDescription> {
}
