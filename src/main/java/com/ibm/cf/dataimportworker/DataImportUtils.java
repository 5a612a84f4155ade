/*
 * Static helpers used by the SQL builder. One walks a metadata element's parent chain to its root
 * and finds a descendant by id, giving the column that a %N token refers to. The other turns a
 * dotted name into a double-quoted SQL identifier, part by part. MAX_NUM_PERCENT_TOKENS is the
 * per-expression token limit enforced by the builder.
 */
package com.ibm.cf.dataimportworker;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;

import java.util.logging.Level;

public class DataImportUtils {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    private static final String CLS = com.ibm.cf.dataimportworker.DataImportUtils.class.getName();

    private static final String PKG = com.ibm.cf.dataimportworker.DataImportUtils.class.getPackage().getName();

    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    /**
     * The double-quote character that wraps each identifier part; a quote inside a part is
     * doubled.
     */
    public static final String QC = "\"";

    public static final int MAX_NUM_PERCENT_TOKENS = 200;

    /**
     * Gets the element for the expression tokens %[1-99] by walking to the root and searching for elementId.
     * @param MetadataElementPOJO tableToGetSeqMatch
     * @param Long elementId
     * @return MetadataElementPOJO the matching element
     */
    public static MetadataElementPOJO getRelatedMetadataElementPOJO(MetadataElementPOJO tableToGetSeqMatch, Long elementId) throws CFException {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getRelatedMetadataElementPOJO", new Object[]{tableToGetSeqMatch, elementId});
        }

        MetadataElementPOJO match = null;

        // First find the root element (to the left)
        MetadataElementPOJO rootElement = tableToGetSeqMatch;
        // Caps the parent walk at 5000 steps, so a looping parent chain raises CFException instead
        // of running forever.
        int count = 0;
        while (null != rootElement.getParent_element()) {
            rootElement = rootElement.getParent_element();
            count++;
            if (count > 5000) {
                throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { "getRelatedMetadataElementPOJO() overflow."  }); //$NON-NLS-1$
            }
        }

        match = rootElement.findElement(elementId);

        // An id that is not found anywhere under the root raises CFException rather than returning
        // null, so callers can use the result directly.
        if (null == match) {
            throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { "element_id=" + elementId }); //$NON-NLS-1$
        }
        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "getRelatedMetadataElementPOJO", rootElement.getSequence());
        }
        return match;
    }

    /**
     * Splits the identifier on dots and encloses each part in double quotes,
     * doubling any double quote inside a part.
     *
     * @param identifier table, column etc. name.
     * @return escaped (double-quoted) identifier.
     */
    public static String escapeSQLIdentifier(String identifier) {

        // Every dot splits the name, so a dot inside a single name also produces separate quoted
        // parts. Java's split drops trailing empty strings, so "S.T." gives the same parts as
        // "S.T".
        String[] split_names = identifier.split("\\."); //$NON-NLS-1$
        StringBuffer quoted_identifier_sb = new StringBuffer();
        String result = null;

        for (int i = 0; i < split_names.length; i++) {
            // Each part is quoted and followed by a dot. The part a"b becomes "a""b", and S.T
            // becomes "S"."T". with a trailing dot.
            quoted_identifier_sb.append(DataImportUtils.QC + split_names[i].replace(DataImportUtils.QC, DataImportUtils.QC + DataImportUtils.QC) + DataImportUtils.QC + "."); //$NON-NLS-1$
        }

        result = quoted_identifier_sb.toString();

        // Removes the trailing dot left by the loop, so "S"."T". becomes "S"."T".
        int last_dot_index = result.lastIndexOf('.');
        int length = result.length();
        if (last_dot_index > 1) {
            if (last_dot_index + 1 == length) {
                result = result.substring( 0, last_dot_index );
            }
        }

        if (_logger.isLoggable(Level.FINEST)) {
            _logger.logp(Level.FINEST, CLS, "", "(" + identifier + ") escaped to (" + result + ")");
        }

        return result;
    }

}
