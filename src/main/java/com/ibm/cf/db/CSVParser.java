package com.ibm.cf.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits one comma-separated line per call. A quoted field may hold commas, and a doubled quote
 * inside it stands for one literal quote.
 */
public class CSVParser {
    private BufferedReader reader = null;

    public CSVParser(BufferedReader reader) {
        this.reader = reader;
    }

    /**
     * Returns null only at end of input. A line starting with "--" or holding only whitespace
     * gives an empty array. Example: a,"b,""c""" gives [a] and [b,"c"].
     */
    public String[] getNextLine() throws IOException {
        // Get the next line
        String readLine = this.reader.readLine();
        if (readLine == null) {
            return null;
        }
        List<String> cols = new ArrayList<String>();
        // Remove the BOM if it exists
        if (readLine.startsWith("\uFEFF")) {
            // The BOM is only stripped where it leads the line, so the comment and blank checks
            // below still see "--" at the start.
            readLine = readLine.substring(1);
        }
        // Ignore comments
        if (readLine.startsWith("--") || readLine.trim().length() == 0) {
            // Do nothing
        }
        else {
            boolean quotedString = false;
            StringBuilder sb = new StringBuilder(readLine.length());
            int readLineLength = readLine.length();
            for (int i = 0; i < readLineLength; ++i) {
                char at = readLine.charAt(i);
                // Field separator ','
                if (at == ',') {
                    if (!quotedString) {
                        // End of field
                        cols.add(sb.toString());
                        sb = new StringBuilder(readLine.length());
                    }
                    else {
                        // Within a quoted string, so write all characters out
                        sb.append(at);
                    }
                }
                // String separator '"'
                else if (at == '"') {
                    // A quote opens a quoted section only at the start of a field. Text such as
                    // ab"c is rejected.
                    if (!quotedString) {
                        // Start of quoted column text
                        if (sb.length() == 0) {
                            // Double quoted text
                            quotedString = true;
                        }
                        else {
                            // Double quote found within unquoted column text, which is illegal
                            throw new IOException("Double quote found within unquoted column text for line [" + readLine + "]");
                        }
                    }
                    else {
                        // Within quoted text, so if there is a next character test
                        if (i + 1 < readLineLength) {
                            char lookAhead = readLine.charAt(i + 1);
                            // A doubled quote appends one quote, and ++i skips the second so it is
                            // not read as a close.
                            if (lookAhead == '"') {
                                // There is an escaped quote
                                sb.append('"');
                                ++i;
                            }
                            else {
                                // A quoted text section has ended
                                quotedString = false;
                            }
                        }
                        else {
                            // End of the quoted text section
                            quotedString = false;
                        }
                    }
                }
                // Normal character
                else {
                    // Add to the cell's buffer
                    sb.append(at);
                }
            }
            if (quotedString) {
                throw new IOException("Double quote not terminated for line [" + readLine + "]");
            }
            // An empty last field is not added, so a, and a,"" both give one column.
            if (sb.length() > 0) {
                cols.add(sb.toString());
            }
        }
        return cols.toArray(new String[cols.size()]);
    }

    /**
     * Any IOException on close is ignored.
     */
    public void close() {
        if (this.reader != null) {
            try { this.reader.close(); } catch (IOException e) { }
        }
    }

}
