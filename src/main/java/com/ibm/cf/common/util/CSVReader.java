package com.ibm.cf.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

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
	public String[] readNext() throws IOException {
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
			if (next == null) {
				break;
			}
			field.append('\n');
			line = next;
		}
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}

	public void close() throws IOException {
		reader.close();
	}
}
