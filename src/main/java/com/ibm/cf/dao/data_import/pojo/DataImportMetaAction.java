/*
 * Round-trips a META_ACTION string: the constructor fills the fields from it, the setters and
 * addNewElement adjust them, and toString writes them back in the same field order. Parsing
 * toString's output gives the same values again.
 */
package com.ibm.cf.dao.data_import.pojo;

import java.util.ArrayList;

/**
 * The META_ACTION text of a mapping element: block token, match flag, custom-block flag, source
 * element ids and separator, written as "token|match|custom|id,id,...|sep". The separator is last
 * so that it may be any character.
 */
public class DataImportMetaAction {

	private String beginEndBlockToken;
	private boolean matchAction;
	private boolean customBlockNum;
	private ArrayList<Long> elementIdList = new ArrayList<Long>();
	private String sepChar;

	/** Reads a META_ACTION text; null or empty gives an action without block. */
	public DataImportMetaAction(String metaAction) {
		if (metaAction == null || metaAction.isEmpty()) return;
		// The limit of 5 leaves every pipe after the fourth inside f[4], which lets the separator
		// be a pipe. Example: "7|1|0|12,13||" gives token 7, match true, custom false, ids 12 and
		// 13, separator "|".
		String[] f = metaAction.split("\\|", 5);
		// An empty first field means no block and is stored as null.
		beginEndBlockToken = f[0].isEmpty() ? null : f[0];
		// Only the text 1 sets a flag; any other value, or a missing field, leaves it false.
		if (f.length > 1) matchAction = "1".equals(f[1]);
		if (f.length > 2) customBlockNum = "1".equals(f[2]);
		if (f.length > 3 && !f[3].isEmpty())
			for (String id : f[3].split(","))
				elementIdList.add(Long.valueOf(id));
		if (f.length > 4 && !f[4].isEmpty()) sepChar = f[4];
	}

	/** The META_ACTION text of the block with this number. */
	public static String makeBlockToken(int blockNum) {
		// Parsed back, "3" gives token 3, both flags false, no ids and no separator.
		return String.valueOf(blockNum);
	}

	public void addNewElement(Long elementId) { elementIdList.add(elementId); }
	public String getBeginEndBlockToken() { return beginEndBlockToken; }
	public ArrayList<Long> getElementIdList() { return elementIdList; }
	public boolean isMatchAction() { return matchAction; }
	public void setMatchAction(boolean matchAction) { this.matchAction = matchAction; }
	public boolean isCustomBlockNum() { return customBlockNum; }
	public void setCustomBlockNum(boolean customBlockNum) { this.customBlockNum = customBlockNum; }
	public String getSepChar() { return sepChar; }
	public void setSepChar(String sepChar) { this.sepChar = sepChar; }

	@Override
	public String toString() {
		// A null token is written as an empty field, which the constructor maps back to null.
		StringBuilder sb = new StringBuilder(beginEndBlockToken == null ? "" : beginEndBlockToken);
		sb.append('|').append(matchAction ? '1' : '0').append('|').append(customBlockNum ? '1' : '0').append('|');
		// Ids are joined with commas, without a trailing comma.
		for (int i = 0; i < elementIdList.size(); i++)
			sb.append(i > 0 ? "," : "").append(elementIdList.get(i));
		return sb.append('|').append(sepChar == null ? "" : sepChar).toString();
	}
}
