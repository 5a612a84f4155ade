// Stands in for the content engine API: a collection of RepositoryRow objects.
package com.filenet.api.collection;

public class RepositoryRowSet extends java.util.ArrayList<com.filenet.api.query.RepositoryRow> {
}
