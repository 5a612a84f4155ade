package com.ibm.cf.dataimport.utils;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.utils.DAOException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;

/**
 * This class will extract metadata from text files using common delimiters.
 * Support for CSV, TSV.
 */
public class CSVMetadataExtractor {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\n\nPID 5725-P56\n\n(C) Copyright Acme Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n";
	private static final String CLS = CSVMetadataExtractor.class.getName();
	private static final String PKG = CSVMetadataExtractor.class.getPackage()
			.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Entry point to extract metadata from a CSV file. Uses comma as the
	 * default delimiter of choice.
	 */
	public static MetadataElementPOJO extractMetadata(long systemId, File file)
			throws DAOException, CFException {
		// Comma is used when no delimiter is given.
		return extractMetadata(systemId, file, ",");
	}

	/**
	 * Entry point to extract metadata from a CSV, TSV, or pipe delimited file.
	 * 
	 * @param systemId
	 *            the system where we are looking for the metadata.
	 * @param file
	 *            the file that we are extracting the schema from.
	 * @param delimiter
	 *            the delimiter to use to extract the schema.
	 */
	public static MetadataElementPOJO extractMetadata(long systemId, File file,
			String delimiter) throws DAOException, CFException {

		// Builds a root "csvfile" element named after the file, with one "csvcolumn" child per
		// header column. CFException passes through; any other failure is logged and becomes
		// DAOException with UNKNOWN_ERROR.
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "extractMetadataUsingSeparator",
					new Object[] { systemId, file, delimiter });
		}

		MetadataElementPOJO contract = null;
		try {
			MetadataElementPOJO template = new MetadataElementPOJO();
			template.setFocal_element(null);
			template.setMetadata_element_datatype(null);
			template.setMetadata_element_type(GenericTypeDAO.getByStereotype(
					StereotypeLookupType.METADATA_ELEMENT_TYPE, "csvfile"));
			template.setName(file.getName());
			template.setParent_element(null);
			// getCanonicalPath can throw IOException, which ends up in the generic catch below.
			template.setQualified_identifier(file.getCanonicalPath());
			template.setSequence(0);
			template.setSequence_band(0);
			template.setSystem_id(systemId);

			extractHeader(template, file, delimiter);

			contract = template;
		} catch (CFException e) {
			// Rethrown so header validation reasons such as duplicate, missing or invalid tokens
			// reach the caller instead of becoming UNKNOWN_ERROR.
			throw e;
		} catch (Exception e) {
			_logger.logp(Level.SEVERE, CLS, "extractMetadataUsingSeparator",
					"Encountered unexpected exception.", e);
			throw new DAOException(CFReason.UNKNOWN_ERROR);
		}

		return contract;
	}

	/**
	 * Extracts the header information for the metadata element and adds one
	 * child element per header column.
	 */
	private static void extractHeader(MetadataElementPOJO element, File file,
			String delimiter) throws IOException, DAOException, CFException {
		String line;
		// Only lines up to the first non-empty one are read, and that line is the header. The file
		// is closed before any parsing.
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			do {
				line = br.readLine();
				if (null != line) {
					line = line.trim();
				}

			} while (null != line && 0 == line.length());
		}

		// String.split takes a regular expression, and a bare "|" matches the empty string.
		// Without the escape, "a|b" would split into "a", "|", "b" instead of "a", "b".
		if ("|".equals(delimiter)) {
			delimiter = "\\" + delimiter;
		}

		String[] dataSplit = null;
		if (null != line) {
			dataSplit = line.split(delimiter);
		}

		// check for duplicates and invalid tokens

		HashSet<String> dupSet = new HashSet<>();
		// Each token is trimmed and must be unique ignoring case, so "Id" and "ID" collide. It
		// must also be non-empty and contain only letters, digits or underscore. split drops
		// trailing empty tokens, so "a,b," yields two columns without error.
		for (int i = 0; i < dataSplit.length; i++) {
			dataSplit[i] = dataSplit[i].trim();
			if (!dupSet.add(dataSplit[i].toLowerCase())) {
				throw new CFException(
						CFReason.DATAIMPORT_CSV_DUPLICATE_HDR_TOKEN, new Object[] {
								dataSplit[i], file.getAbsolutePath() });
			}

			// Reports a 1-based column position. For example, "a,,b" fails at column 2.
			if (dataSplit[i].length() == 0) {
				throw new CFException(
						CFReason.DATAIMPORT_CSV_MISSING_HDR_TOKEN, new Object[] {
								1 + i, file.getAbsolutePath() });
			}

			for (int j = 0; j < dataSplit[i].length(); j++) {
				char ch = dataSplit[i].charAt(j);
				// isLetterOrDigit also accepts non-ASCII letters and digits.
				if (!Character.isLetterOrDigit(ch) && '_' != ch) {
					throw new CFException(CFReason.DATAIMPORT_CSV_INVALID_CHAR,
							new Object[] { Character.valueOf(ch),
									dataSplit[i], file.getAbsolutePath() });
				}
			}
		}

		ArrayList<MetadataElementPOJO> list = new ArrayList<MetadataElementPOJO>();
		// Children keep header order, with sequence set to the 0-based column index. Each child
		// takes its parent and system id from the root element.
		for (int i = 0; i < dataSplit.length; i++) {
			MetadataElementPOJO child = new MetadataElementPOJO();
			child.setFocal_element(null);
			child.setMetadata_element_datatype(null);
			child.setMetadata_element_type(GenericTypeDAO.getByStereotype(
					StereotypeLookupType.METADATA_ELEMENT_TYPE, "csvcolumn"));
			child.setName(dataSplit[i]);
			child.setParent_element(element);
			child.setQualified_identifier(dataSplit[i]);
			child.setSequence(i);
			child.setSequence_band(0);
			child.setSystem_id(element.getSystem_id());

			list.add(child);
		}

		element.setChildren(list);
	}
}
