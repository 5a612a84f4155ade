// Stands in for the content engine API: a collection of Document objects.
package com.filenet.api.collection;

public class DocumentSet extends java.util.ArrayList<com.filenet.api.core.Document> {
}
