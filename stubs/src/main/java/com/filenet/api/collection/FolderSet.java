// Stands in for the content engine API: a collection of Folder objects.
package com.filenet.api.collection;

public class FolderSet extends java.util.ArrayList<com.filenet.api.core.Folder> {
}
