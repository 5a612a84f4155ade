/*
 * Holds the settings for one BAR file deployment as a Jackson-mapped bean: each field has a getter
 * and setter bound to a JSON property of the same name, and toString joins them into a one-line
 * summary.
 */
package com.ibm.cf.unpack.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.cf.unpack.Constants;

/**
 * A POJO that represents a BAR file deployment request. 
 */
public class DeployBarRequestPOJO {
	public static final String COPYRIGHT = Constants.copyrights;

	public DeployBarRequestPOJO() {
		// Nothing to do.
	}
	
	/**
	 * Queue manager, host, port and execution group start with defaults, so a JSON request that
	 * omits them keeps these values; barFileName and connectionFileName start as null.
	 */
	private String barFileName, queueManager = "IB9QMGR", host = "localhost";
	private int port = 2414;
	private String executionGroup = "default", connectionFileName;

	@JsonProperty("barFileName")
	public String getBarFileName() {
		return barFileName;
	}

	@JsonProperty("barFileName")
	public void setBarFileName(String barFileName) {
		this.barFileName = barFileName;
	}

	@JsonProperty("queueManager")
	public String getQueueManager() {
		return queueManager;
	}

	@JsonProperty("queueManager")
	public void setQueueManager(String queueManager) {
		this.queueManager = queueManager;
	}

	@JsonProperty("host")
	public String getHost() {
		return host;
	}

	@JsonProperty("host")
	public void setHost(String host) {
		this.host = host;
	}

	@JsonProperty("port")
	public int getPort() {
		return port;
	}

	@JsonProperty("port")
	public void setPort(int port) {
		this.port = port;
	}

	@JsonProperty("executionGroup")
	public String getExecutionGroup() {
		return executionGroup;
	}

	@JsonProperty("executionGroup")
	public void setExecutionGroup(String executionGroup) {
		this.executionGroup = executionGroup;
	}

	@JsonProperty("connectionFileName")
	public String getConnectionFileName() {
		return connectionFileName;
	}

	@JsonProperty("connectionFileName")
	public void setConnectionFileName(String connectionFileName) {
		this.connectionFileName = connectionFileName;
	}

	/** Simple implementation. */
	@Override
	public String toString() {
		// Fields are appended as they are, so an unset name prints as the text null; for example
		// barFileName a.bar with all defaults gives a.bar,localhost:2414, qmgr=IB9QMGR,
		// exGroup=default, connFile=null.
		StringBuilder sb = new StringBuilder();
		sb
			.append( barFileName ).append( "," )
			.append( host ).append( ':' ).append( port ).append( ", " )
			.append( "qmgr=" ).append( queueManager ).append( ", " )
			.append( "exGroup=" ).append( executionGroup ).append( ", " )
			.append( "connFile=" ).append( connectionFileName );
		return sb.toString();
	}
}
