/*
 * Plain holder classes describe one network search: the properties to match, the link tables to
 * follow, and the entity tables to read. Their fields are package-private, so classes in this
 * package, such as Helper, read them directly rather than through getters. Only SearchProperty
 * does work when built: it rewrites its first value before storing it. Each class's toString gives
 * a nested braces-and-colons text form used when logging.
 */
package com.ibm.cf.dao.networksearch;

import java.util.List;

public class BuilderTypes {

    //Class for Search property
    public static class SearchProperty {

        String name;
        /**
         * The constructor keeps this exact list and may overwrite element 0, so the caller sees
         * the rewritten value in its own list too.
         */
        List<String> values;
        SearchStyle style;

        /**
         * values and style must be non-null, and values must have at least one element, or the
         * calls to get(0) throw.
         */
        public SearchProperty( String name, List<String> values, SearchStyle style) {
            this.name  = name;
            this.values = values;
            this.style = style;

            // Corrections/filters that allow you search semantically
            if( this.values.get(0).equalsIgnoreCase("true") && this.style.equals(SearchStyle.EQUAL_TO) ) {
                this.values.set(0,"1");
            }
            else if( this.values.get(0).equalsIgnoreCase("false") && this.style.equals(SearchStyle.EQUAL_TO) ) {
                this.values.set(0,"0");
            }
            // This is a separate if, not an else branch, so it is checked even after the boolean
            // rewrite; every '*' in element 0 becomes '%', so "web*srv*" with SMART_MATCH is
            // stored as "web%srv%".
            if( this.values.get(0).contains("*") && this.style.equals(SearchStyle.SMART_MATCH)) {
                this.values.set(0, this.values.get(0).replaceAll("\\*", "%"));
            }
        }

        public String toString() {
            return "{SearchProperty : {" + 
                    "Name : " + name + ", " +
                    "Values : " + values + ", " + 
                    "Style : " + style +
                    "}}";
        }
    }

    //Class for Link values
    public static class LinkValues {

        String linkSrcIdentifier;
        String linkTrgIdentifier;
        List<String> linkType;
        List<String> linkRefTable;
        List<String> linkSrcIdAttribute;
        List<String> linkTrgIdAttribute;
        List<String> linkSrcSystemIdAttribute;
        List<String> linkTrgSystemIdAttribute;

        /**
         * All arguments are stored as given, without copying or null checks.
         */
        public LinkValues( String linkSrcIdentifier, String linkTrgIdentifier, List<String> linkType, List<String> linkRefTable, List<String> linkSrcIdAttribute, List<String> linkTrgIdAttribute, List<String> linkSrcSystemIdAttribute, List<String> linkTrgSystemIdAttribute) {
            this.linkSrcIdentifier = linkSrcIdentifier;
            this.linkTrgIdentifier = linkTrgIdentifier;
            this.linkType = linkType;
            this.linkRefTable = linkRefTable;
            this.linkSrcIdAttribute = linkSrcIdAttribute;
            this.linkTrgIdAttribute = linkTrgIdAttribute;
            this.linkSrcSystemIdAttribute = linkSrcSystemIdAttribute;
            this.linkTrgSystemIdAttribute = linkTrgSystemIdAttribute;
        }

        public String toString() {
            return "{LinkValues : {" + 
                    "LinkSrcIdentifier : " + linkSrcIdentifier + ", " + 
                    "LinkTrgIdentifier : " + linkTrgIdentifier + ", " + 
                    "LinkType : " + linkType + ", " + 
                    "LinkRefTable : " + linkRefTable + ", " + 
                    "LinkSrcIdAttribute : " + linkSrcIdAttribute + ", " + 
                    "LinkTrgIdAttribute : " + linkTrgIdAttribute + ", " + 
                    "LinkSrcSystemIdAttribute : " + linkSrcSystemIdAttribute + ", " + 
                    "LinkTrgSystemIdAttribute : " + linkTrgSystemIdAttribute + "}" + 
                    "}";
        }
    }

    //Class for Entity values
    public static class EntityValues {

        /**
         * Helper.getEntityValueById compares this with equals and keeps the last match, so a
         * duplicate identifier later in the list wins.
         */
        String entityIdentifier;
        /**
         * Helper.getEntityListPosition scans this list and returns the last index whose type
         * equals the requested one, or -1 if none does.
         */
        List<String> entityType;
        List<String> entityTable;
        List<String> entityIdAttribute;
        List<String> entitySystemIdAttribute;
        /**
         * Each inner list is one group of SearchProperty entries.
         */
        List<List<SearchProperty>> globalSearch;
        List<SearchProperty> searchProperties;
        List<List<String>> joinClauses;

        public EntityValues( String entityIdentifier, List<String> entityType, List<String> entityTable, List<String> entityIdAttribute, List<String> entitySystemIdAttribute, List<List<SearchProperty>> globalSearch, List<SearchProperty> searchProperties, List<List<String>> joinClauses) {
            this.entityIdentifier = entityIdentifier;
            this.entityType = entityType;
            this.entityTable = entityTable;
            this.entityIdAttribute = entityIdAttribute;
            this.entitySystemIdAttribute = entitySystemIdAttribute;
            this.globalSearch = globalSearch;
            this.searchProperties = searchProperties;
            this.joinClauses = joinClauses;
        }

        public String toString() {
            return "{EntityValues : {" + 
                    "EntityIdentifier : " + entityIdentifier + ", " + 
                    "EntityType : " + entityType + ", " + 
                    "EntityTable : " + entityTable + ", " + 
                    "EntityIdAttribute : " + entityIdAttribute + ", " + 
                    "EntitySystemIdAttribute : " + entitySystemIdAttribute + ", " +
                    "GlobalSearch : " + globalSearch + ", " + 
                    "SearchProperties : " + searchProperties + ", " + 
                    "JoinClauses : " + joinClauses + 
                    "}" + 
                    "}";
        }
    }
}
