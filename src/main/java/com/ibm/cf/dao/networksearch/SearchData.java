/*
 * Carries the state of one search tree node: its input entries and values, the sql text with its
 * parameters, and the results gathered in outputData.
 */
package com.ibm.cf.dao.networksearch;

import com.ibm.cf.dao.networksearch.pojo.SearchNodePOJO;

import java.util.List;

public class SearchData {

	public OutputData outputData = new OutputData();
	/**
	 * The constructor replaces this, so the default InputData is discarded.
	 */
	public InputData inputData = new InputData();
	public String sql;
	public List<String> parameters;

	public SearchData(InputData input) {
		inputData = input;
	}

	/**
	 * Walks inputData.searchNodes, inputData.values and outputData.results, so each of these must
	 * be non-null. sql and parameters print as null until they are set.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SearchData: { ");

		sb.append("\n\tInputData: { ");
		sb.append("\n\t\tSearchNodes {");
		for(SearchNodePOJO node : inputData.searchNodes) {
			sb.append("\n\t\t\t" + node);
		}
		sb.append("\n\t\t}");
		sb.append("\n\t\tValues {");
		for(Object val : inputData.values) {
			sb.append("\n\t\t\t" + val);
		}
		sb.append("\n\t\t}");
		sb.append("\n\t}");
		sb.append("\n\tSQL : {" + sql +"}");
		sb.append("\n\tParameters : {" + parameters +"}");
		sb.append("\n\tOutputData: { ");
		sb.append("\n\t\tResults {");
		for(OutputData.Result result : outputData.results) {
			sb.append("\n\t\t\t" + result);
		}
		sb.append("\n\t\t}");
		sb.append("\n\t}");

		sb.append("\n}");
		return sb.toString();
	}
}
