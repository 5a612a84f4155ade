package com.ibm.cf.dao.networksearch;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.dao.networksearch.pojo.SearchNodePOJO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

public class Helper {

    public static final String COPYRIGHT =
        "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    /**
     * Entry and exit logging is recorded under SQLBuilder's class and package, not Helper's.
     */
    private static final String CLS = SQLBuilder.class.getName();
    private static final String PKG = SQLBuilder.class.getPackage().getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    //Get SearchNode from unique ID
    protected static SearchNodePOJO getSearchNodeFromId( List<SearchNodePOJO> searchNodes, String id ) {
        final String methodName = "getSearchNodeFromId";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { searchNodes, id });
        }
        SearchNodePOJO ret = null;

        for ( SearchNodePOJO searchNode : searchNodes ) {
            if ( searchNode.getId().equals(id)) {
                ret = searchNode;
                break;
            }
        }
        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Get entity properties from users inputData
    @SuppressWarnings("rawtypes")
    protected static BuilderTypes.EntityValues getEntityValueById( String id, List<?> entityValueList ) {
        final String methodName = "getEntityValueById";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, entityValueList });
        }
        BuilderTypes.EntityValues ret = null;

        ListIterator iterator = entityValueList.listIterator();
        while ( iterator.hasNext() ) {
            Object nextObject = iterator.next();
            if ( nextObject instanceof BuilderTypes.EntityValues ) {
                if (((BuilderTypes.EntityValues) nextObject).entityIdentifier.equals(id) ) {
                    ret = (BuilderTypes.EntityValues) nextObject;
                }
            }
        }
        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Get corresponding entity types based on user supplied type
    protected static List<String> getEntityTypes( String entityType, Properties types ) {
        final String methodName = "getEntityTypes";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, entityType);
        }
        List<String> ret = new ArrayList<>();

        if ( entityType.equals("Any")) {
            String typeList = types.getProperty(entityType);
            if ( typeList == null ) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(CLS + "." + methodName + " ERROR: Unsupported entity type [" + entityType + "]");
                }
                return null;
            }
            else {
                ret = Arrays.asList(typeList.split(","));
            }
        }
        else {
            ret.add( entityType );
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Get corresponding link types based on user supplied types
    protected static List<String> getLinkTypes( String srcType, String trgType, Properties types ) {
        final String methodName = "getLinkTypes";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { srcType, trgType });
        }
        List<String> ret = new ArrayList<>();

        if ( srcType.equals("Any") && trgType.equals("Any")) {
            String typeList = types.getProperty("Any");
            if ( typeList == null ) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(CLS + "." + methodName + " ERROR: Unsupported link type [Any-Any]");
                }
                return null;
            }
            else {
                String[] typePairs = typeList.split(",");
                for ( String typePair : typePairs ) {
                    String typeList2 = types.getProperty(typePair+"-Any");
                    if ( typeList2 == null ) {
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(CLS + "." + methodName + " ERROR: Unsupported link type [" + typePair + "-Any]");
                        }
                        return null;
                    }
                    else {
                        ret.addAll(Arrays.asList(typeList2.split(",")));
                    }
                }
            }
        }
        else if ( srcType.equals("Any") ) {
            String typeList = types.getProperty("Any-"+trgType);
            if ( typeList == null ) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(CLS + "." + methodName + " ERROR: Unsupported link type [Any-" + trgType + "]");
                }
                return null;
            }
            else {
                ret = Arrays.asList(typeList.split(","));
            }
        }
        else if ( trgType.equals("Any") ) {
            String typeList = types.getProperty(srcType + "-Any");
            if ( typeList == null ) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(CLS + "." + methodName + " ERROR: Unsupported link type [" + srcType + "-Any]");
                }
                return null;
            }
            else {
                ret = Arrays.asList(typeList.split(","));
            }
        }
        else {
            ret.add( srcType + "-" + trgType );
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Converts '#' prefixed names to 'replacement prefixed names' 
    //and table prefixed names to proper 'table alias' prefixed names 
    protected static String convertNameProperty( String name, String num ) {
        final String methodName = "convertNameProperty";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { name, num });
        }
        String ret = "";

        //Remove # sign from properties
        if (name.startsWith("#")) {
            name = name.substring(1, name.length());
        }

        //Since there can be mulitple table prefixes we have to ensure we pick up only the attribute name in the
        //search clause and the table prefixes. So we first locate the last (Rightmost) '.' and then pick up the 
        //table prefixes and attribute name.
        int index = name.lastIndexOf('.');

        //Replace . with _ in the table prefix names and wrap with id and number
        ret = "<REMOVE_PREFIX>" + name.substring(0, index).replaceAll("\\.", "_") + "_<ENTITY_NUM>" + num + name.substring(index, name.length());

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Converts names with ';' to 'replacement prefixed names' 
    //and table prefixed names to proper 'table alias' prefixed names
    //Also converts the JOIN table prefixed names to their 'table alias' names 
    protected static String processComplexSearchProperty( String entityName, String searchProperty, String num, List<String> classAliasProperties  ) {
        final String methodName = "getSearchProperty";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { entityName, searchProperty, num, classAliasProperties });
        }
        String ret = "";

        //Check property for JOIN clauses
        if ( searchProperty.contains(";") ) {
            String[] propertyParts = searchProperty.split(";");
            ret = Helper.convertNameProperty(propertyParts[0], num);

            //Handle each join statement for the property
            Set<String> idClashes = new HashSet<String>();
            for ( int i = 1; i < propertyParts.length; i++ ) {
                String[] joinParts = propertyParts[i].split(",");
                String tableName = joinParts[0];
                String tableAlias = tableName + "_<ENTITY_NUM>";
                String[] entityJoinParams = joinParts[1].split(":");
                String[] linkJoinParams = joinParts[2].split(":");
                String entityIdAttribute;
                String entitySysIdAttribute;
                String linkIdAttribute; 
                String linkSysIdAttribute;

                // The table is added before its attributes are converted so its own prefix is
                // rewritten. It stays in the set, so later joins in the same property can refer to
                // it.
                idClashes.add(tableName);
                // Example: table "A.B", property "A.B.Name" and num "2" give alias
                // "A.B_<ENTITY_NUM>2". The dots are left for convertJoinTableToAlias.
                if ( Helper.isClashIdRequired(tableName, propertyParts[0]) ) {
                    tableAlias = tableAlias + num;
                }

                //Convert JOIN prefixed names to their 'table alias'
                entityIdAttribute = Helper.convertJoinAttribute(entityJoinParams[0], entityName, idClashes, propertyParts[0], num);
                linkIdAttribute = Helper.convertJoinAttribute(linkJoinParams[0], entityName, idClashes, propertyParts[0], num);
                entitySysIdAttribute = (entityJoinParams.length == 2)? Helper.convertJoinAttribute(entityJoinParams[1], entityName, idClashes, propertyParts[0], num) : "N/A"; 
                linkSysIdAttribute = (linkJoinParams.length == 2)? Helper.convertJoinAttribute(linkJoinParams[1], entityName, idClashes, propertyParts[0], num) : "N/A"; 

                //Check that all JOIN values were found
                if ( tableName == null || tableAlias == null || entityIdAttribute == null || linkIdAttribute == null || entitySysIdAttribute == null || linkSysIdAttribute == null ) {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine(CLS + "." + methodName + " ERROR: Unable to find JOIN values for property [" + ret + "] for entity table [" + entityName + "]");
                    }
                    return null;
                }
                else {
                    classAliasProperties.add(tableName + "," + tableAlias + "," + entityIdAttribute + "," + linkIdAttribute + "," + entitySysIdAttribute + "," + linkSysIdAttribute);
                }
            }
        }
        else { ret = searchProperty; }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Converts JOIN table prefixed names to their 'table alias' names 
    protected static String convertJoinAttribute( String name, String entityName, Set<String> idClashes, String searchProperty, String num ) {
        final String methodName = "convertJoinAttribute";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { name, entityName, idClashes, searchProperty, num });
        }

        //The main entity attributes are prefixed with the ENTITY num whereas the JOIN table attributes are 
        //prefixed with the respective table alias
        String ret = name.replaceAll(entityName+"\\.", "E<ENTITY_NUM>.");

        for ( String clashName : idClashes ) {
            String clashNumDef = num;
            if ( !Helper.isClashIdRequired(clashName, searchProperty) ) {
                clashNumDef = "";
            }
            ret = ret.replaceAll(clashName+"\\.", clashName.replaceAll("\\.","_") + "_<ENTITY_NUM>" + clashNumDef + "." );
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Converts JOIN table prefixed names/alias to their proper 'table alias' names used within the SQL statement 
    protected static String convertJoinAttribute( String attribute, int num ) {
        final String methodName = "convertJoinAttribute";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { attribute, num });
        }

        //The JOIN table attributes are prefixed with the respective table alias
        String ret = attribute.replaceAll("<ENTITY_NUM>", String.valueOf(num));

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Converts JOIN table names to their proper 'table alias' names used within the SQL statement 
    protected static String convertJoinTableToAlias( String name, int num ) {
        final String methodName = "convertJoinTableToAlias";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { name, num });
        }

        //Convert any . to _
        //The JOIN table attributes are prefixed with the respective table alias
        String ret = name.replaceAll("\\.", "_").replaceAll("<ENTITY_NUM>", String.valueOf(num));

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Check whether a clash identifier is required
    protected static boolean isClashIdRequired( String clashEntity, String searchProperty ) {
        final String methodName = "isClashIdRequired";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { clashEntity, searchProperty });
        }
        boolean ret = clashEntity.equals(searchProperty.substring(0, searchProperty.lastIndexOf('.'))) || searchProperty.startsWith("#");

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Check for property name clash
    protected static boolean isPropertyNameClash( String searchProperty, Set<String> nameTracker ) {
        final String methodName = "isPropertyNameClash";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { searchProperty, nameTracker });
        }

        boolean ret = false;

        //Use only the first property, eg: ComputerSystem.RunningOS.Name;... will be tracked by ComputerSystem.RunningOS.Name
        String[] subPropertyParts = searchProperty.split(";");

        //If property is already tracked or property name starts with '#' set to true
        if ( nameTracker.contains(subPropertyParts[0]) || subPropertyParts[0].startsWith("#") ) {
            ret = true;
        }
        else {
            nameTracker.add(subPropertyParts[0]);
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }

    //Get entity list position
    protected static int getEntityListPosition( BuilderTypes.EntityValues classEntity, String type ) {
        final String methodName = "getEntityListPosition";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { classEntity, type });
        }
        int ret = -1;

        for ( int i = 0; i < classEntity.entityType.size(); i++ ) {
            if ( classEntity.entityType.get(i).equals(type) ) {
                ret = i;
            }
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, methodName, ret);
        }
        return ret;
    }
}
