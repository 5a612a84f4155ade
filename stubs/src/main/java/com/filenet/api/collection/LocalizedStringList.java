// Stands in for the content engine API: a collection of LocalizedString objects.
package com.filenet.api.collection;

public class LocalizedStringList extends java.util.ArrayList<com.filenet.api.admin.LocalizedString> {
}
