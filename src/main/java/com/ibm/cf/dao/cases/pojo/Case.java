/*
 * Carries one case with its links to parties, groups, transactions, accounts, events and other
 * objects, each set held in its own wrapper type, plus properties and value assessments. Every
 * member is a reference type and starts null, so a link set that was never loaded is null rather
 * than an empty wrapper, and callers must check before reaching the inner list. JAXB binds the
 * fields directly, so the two timestamp bounds are mapped like any other field even though their
 * accessors sit at the end.
 */
package com.ibm.cf.dao.cases.pojo;

import com.ibm.cf.dao.common.pojo.Properties;
import com.ibm.cf.dao.common.pojo.ValueAssessments;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** A case with the objects it refers to. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Case {
	/**
	 * The two bounds are plain strings, with no check here that the minimum precedes the maximum
	 * or that timestamp falls between them.
	 */
	private String timestampMinimum;
	private String timestampMaximum;
	private Long id;
	private String caseExternalReference;
	private String name;
	private String description;
	private String timestamp;
	/**
	 * A wrapper that is present but empty is marshalled as an empty element, while a null wrapper
	 * is left out of the XML altogether.
	 */
	private PartyReferences partyReferences;
	private GroupReferences groupReferences;
	private TransactionReferences transactionReferences;
	/**
	 * This is the case-package AccountReferences of CaseAccountRefPOJO rows, not the
	 * common-package class of AccountReference entries that has the same simple name.
	 */
	private AccountReferences accountReferences;
	private EventReferences eventReferences;
	private ObjectReferences objectReferences;
	/**
	 * Properties and ValueAssessments come from the common package, the same types CFObject holds.
	 */
	private Properties properties;
	private ValueAssessments valueAssessments;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCaseExternalReference() {
		return caseExternalReference;
	}

	public void setCaseExternalReference(String caseExternalReference) {
		this.caseExternalReference = caseExternalReference;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public PartyReferences getPartyReferences() {
		return partyReferences;
	}

	public void setPartyReferences(PartyReferences partyReferences) {
		this.partyReferences = partyReferences;
	}

	public GroupReferences getGroupReferences() {
		return groupReferences;
	}

	public void setGroupReferences(GroupReferences groupReferences) {
		this.groupReferences = groupReferences;
	}

	public TransactionReferences getTransactionReferences() {
		return transactionReferences;
	}

	public void setTransactionReferences(TransactionReferences transactionReferences) {
		this.transactionReferences = transactionReferences;
	}

	public AccountReferences getAccountReferences() {
		return accountReferences;
	}

	public void setAccountReferences(AccountReferences accountReferences) {
		this.accountReferences = accountReferences;
	}

	public EventReferences getEventReferences() {
		return eventReferences;
	}

	public void setEventReferences(EventReferences eventReferences) {
		this.eventReferences = eventReferences;
	}

	public ObjectReferences getObjectReferences() {
		return objectReferences;
	}

	public void setObjectReferences(ObjectReferences objectReferences) {
		this.objectReferences = objectReferences;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public ValueAssessments getValueAssessments() {
		return valueAssessments;
	}

	public void setValueAssessments(ValueAssessments valueAssessments) {
		this.valueAssessments = valueAssessments;
	}

	/**
	 * These one-line accessors behave like the longer ones above: they store and return the string
	 * as given, with no copying or validation.
	 */
	public String getTimestampMinimum() { return timestampMinimum; }
	public void setTimestampMinimum(String timestampMinimum) { this.timestampMinimum = timestampMinimum; }
	public String getTimestampMaximum() { return timestampMaximum; }
	public void setTimestampMaximum(String timestampMaximum) { this.timestampMaximum = timestampMaximum; }
}
