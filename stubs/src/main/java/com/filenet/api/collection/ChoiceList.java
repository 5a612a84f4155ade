// Stands in for the content engine API: a collection of Choice objects.
package com.filenet.api.collection;

public class ChoiceList extends java.util.ArrayList<com.filenet.api.admin.Choice> {
}
