/*
 * Turns a reader's text into records one call at a time. read consumes one line, or several joined
 * by newlines while a quoted field stays open, and readNext reports its I/O failures as
 * CFException.
 */
package com.ibm.cf.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import com.ibm.cf.CFException;
import com.ibm.cf.CFReason;

/**
 * Reads the lines of a CSV file into fields: fields split at the separator, a field in double
 * quotes may hold the separator, line breaks and doubled quotes.
 */
public class CSVReader {

	private final BufferedReader reader;
	private final char separator;

	public CSVReader(Reader reader, char separator) {
		this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
		this.separator = separator;
	}

	/** The fields of the next line, or null at the end of the file. */
	public String[] readNext() throws CFException {
		try {
			return read();
		} catch (IOException e) {
			throw new CFException(CFReason.FAILED_TO_LOAD_FILE, new Object[] { e.getLocalizedMessage() }, e);
		}
	}

	private String[] read() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		while (true) {
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (quoted) {
					// Example: the field """" reads as one quote character; the outer pair opens
					// and closes quoting and the inner pair is a doubled quote.
					if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
						field.append('"');
						i++;
					} else if (c == '"') {
						quoted = false;
					} else {
						field.append(c);
					}
				} else if (c == '"') {
					quoted = true;
				} else if (c == separator) {
					fields.add(field.toString());
					field.setLength(0);
				} else {
					field.append(c);
				}
			}
			if (!quoted) {
				break;
			}
			String next = reader.readLine();
			// A quote still open at the end of input keeps the text read so far as the last field.
			if (next == null) {
				break;
			}
			field.append('\n');
			line = next;
		}
		// The last field is added here, so an empty line gives one empty field and a trailing
		// separator gives a trailing empty field.
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}

	public void close() {
		try {
			reader.close();
		} catch (IOException e) {
			// nothing was written, so a failed close loses nothing
		}
	}
}
