// Stands in for the content engine API: a collection of ContentElement objects.
package com.filenet.api.collection;

public class ContentElementList extends java.util.ArrayList<com.filenet.api.core.ContentElement> {
}
