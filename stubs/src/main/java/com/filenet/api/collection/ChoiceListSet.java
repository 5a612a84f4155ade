// Stands in for the content engine API: a collection of ChoiceList objects.
package com.filenet.api.collection;

public class ChoiceListSet extends java.util.ArrayList<com.filenet.api.admin.ChoiceList> {
}
