/*
 * Enumerates the comparison styles a search value can use, and each constant carries a string
 * equal to its own constant name.
 */
package com.ibm.cf.dao.networksearch;

public enum SearchStyle {

    STARTS_WITH("STARTS_WITH"),
    SMART_MATCH("SMART_MATCH"),
    EQUAL_TO("EQUAL_TO"),
    BETWEEN("BETWEEN"),
    LATER_THAN("LATER_THAN"),
    LATER_THAN_OR_ON("LATER_THAN_OR_ON"),
    EARLIER_THAN("EARLIER_THAN"),
    ON_OR_EARLIER_THAN("ON_OR_EARLIER_THAN"),
    GREATER_THAN("GREATER_THAN"),
    GREATER_THAN_OR_EQUAL_TO("GREATER_THAN_OR_EQUAL_TO"),
    LESS_THAN("LESS_THAN"),
    LESS_THAN_OR_EQUAL_TO("LESS_THAN_OR_EQUAL_TO");

    /**
     * Package-private and matches name() for every constant.
     */
    String style;

    SearchStyle(String style) {
        this.style = style;
    }
}
