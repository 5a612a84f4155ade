package com.ibm.cf.analysisdirector;

import com.ibm.cf.analysis.message.InteractiveAcknowledgement;

/**
 * FlowContext contains the members that are common to requests and responses.
 */
public abstract class FlowContext {
	
	/**
	 * Flow processing state enums.
	 */
	public enum State {
		SUCCESS,			// successful request
		/**
		 * Sent as PartialSuccess=true on the error-queue property. The receivers forward a message
		 * only for FAILURE.
		 */
		PARTIAL_SUCCESS,
		FAILURE;			// failure with error message in errorReason member
	};
	
	/** The endpoint to be called while responding to a request */
	private String responseEndpoint;
	/** The id of a conversation between two peers over multiple messages */
	private String conversationId;
	/** Acknowledgement for interactive requests */
	private InteractiveAcknowledgement interactiveAck;
	/** Error state during request processing */
	private State errorState;
	/** Descriptor of error state */
	private String errorReason;
	
	public String getResponseEndpoint() {
		return responseEndpoint;
	}

	public void setResponseEndpoint(String responseEndpoint) {
		this.responseEndpoint = responseEndpoint;
	}

	/**
	 * For interactive requests the receiver sets this to the JMS message id of the request.
	 */
	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	/**
	 * Set to a new acknowledgement only for interactive requests. Otherwise null.
	 */
	public InteractiveAcknowledgement getInteractiveAck() {
		return interactiveAck;
	}

	public void setInteractiveAck(InteractiveAcknowledgement interactiveAck) {
		this.interactiveAck = interactiveAck;
	}

	/**
	 * Null until set. The receivers set SUCCESS before running a flow and read it afterwards to
	 * decide on forwarding.
	 */
	public State getErrorState() {
		return errorState;
	}

	public void setErrorState(State errorState) {
		this.errorState = errorState;
	}

	/**
	 * Expected to be set together with a FAILURE state. It becomes the CFException property on the
	 * error-queue message and is omitted when null.
	 */
	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}
	
}
