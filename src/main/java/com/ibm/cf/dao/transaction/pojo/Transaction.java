/*
 * Models a transaction as the XML root element Transaction, with shared object attributes
 * inherited from CFObject. Besides type, reference, currency and two BigDecimal amounts, it keeps
 * four timestamps, each with minimum and maximum strings. It also holds a full card, account
 * references, dispositions, and references to related transactions, roles, events and groups.
 * Status and channel are stored as Stereotype objects but read back as their plain value strings,
 * so the getter and setter of each of these two properties use different types.
 */
package com.ibm.cf.dao.transaction.pojo;

import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.common.pojo.AccountReferences;
import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.common.pojo.GroupReferences;
import com.ibm.cf.dao.common.pojo.ObjectReferences;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Transaction")
public class Transaction extends CFObject {

	private String description;
	private String transactionType;
	/**
	 * transactionStatus and channelType keep the whole Stereotype, but only its value string
	 * leaves the class through the getters.
	 */
	private Stereotype transactionStatus;
	private Stereotype channelType;
	private String transactionReference;
	private String currency;
	/**
	 * The amounts are BigDecimal, so no binary floating-point rounding enters. currencyValue and
	 * normalizedValue are independent fields, and nothing here derives one from the other.
	 */
	private BigDecimal currencyValue;
	private BigDecimal normalizedValue;
	/**
	 * Every timestamp and its Minimum and Maximum siblings are unparsed strings, and no ordering
	 * between them is enforced here.
	 */
	private String businessTimestamp;
	private String businessTimestampMinimum;
	private String businessTimestampMaximum;
	private String submissionTimestamp;
	private String submissionTimestampMinimum;
	private String submissionTimestampMaximum;
	private String timestamp;
	private String timestampMinimum;
	private String timestampMaximum;
	/**
	 * The value is named completionTimestamp, while its bounds are completedTimestampMinimum and
	 * completedTimestampMaximum; code that looks these properties up by name must use each
	 * spelling as written.
	 */
	private String completionTimestamp;
	private String completedTimestampMinimum;
	private String completedTimestampMaximum;
	/**
	 * The card is held as a full Card object, whereas accounts are only referenced through
	 * AccountReferences.
	 */
	private Card card;
	private AccountReferences accountReferences;
	private TransactionDispositions transactionDispositions;
	/**
	 * Three fields share the ObjectReferences type and are told apart only by name, so each
	 * marshals as a separate element.
	 */
	private ObjectReferences transactionRelationships;
	private ObjectReferences transactionRoles;
	private ObjectReferences relatedEvents;
	private GroupReferences groupReferences;

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getTransactionType() { return transactionType; }
	public void setTransactionType(String transactionType) { this.transactionType = transactionType; }
	/**
	 * Returns null when no Stereotype is set, and otherwise its value. A Stereotype whose value is
	 * null also yields null, so callers cannot tell the two cases apart.
	 */
	public String getTransactionStatus() { return transactionStatus == null ? null : transactionStatus.getValue(); }
	public void setTransactionStatus(Stereotype transactionStatus) { this.transactionStatus = transactionStatus; }
	/**
	 * Unwraps the channel the same way as the status getter: a missing Stereotype and a null value
	 * both give null.
	 */
	public String getChannelType() { return channelType == null ? null : channelType.getValue(); }
	public void setChannelType(Stereotype channelType) { this.channelType = channelType; }
	public String getTransactionReference() { return transactionReference; }
	public void setTransactionReference(String transactionReference) { this.transactionReference = transactionReference; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
	public BigDecimal getCurrencyValue() { return currencyValue; }
	public void setCurrencyValue(BigDecimal currencyValue) { this.currencyValue = currencyValue; }
	public BigDecimal getNormalizedValue() { return normalizedValue; }
	public void setNormalizedValue(BigDecimal normalizedValue) { this.normalizedValue = normalizedValue; }
	public String getBusinessTimestamp() { return businessTimestamp; }
	public void setBusinessTimestamp(String businessTimestamp) { this.businessTimestamp = businessTimestamp; }
	public String getBusinessTimestampMinimum() { return businessTimestampMinimum; }
	public void setBusinessTimestampMinimum(String businessTimestampMinimum) { this.businessTimestampMinimum = businessTimestampMinimum; }
	public String getBusinessTimestampMaximum() { return businessTimestampMaximum; }
	public void setBusinessTimestampMaximum(String businessTimestampMaximum) { this.businessTimestampMaximum = businessTimestampMaximum; }
	public String getSubmissionTimestamp() { return submissionTimestamp; }
	public void setSubmissionTimestamp(String submissionTimestamp) { this.submissionTimestamp = submissionTimestamp; }
	public String getSubmissionTimestampMinimum() { return submissionTimestampMinimum; }
	public void setSubmissionTimestampMinimum(String submissionTimestampMinimum) { this.submissionTimestampMinimum = submissionTimestampMinimum; }
	public String getSubmissionTimestampMaximum() { return submissionTimestampMaximum; }
	public void setSubmissionTimestampMaximum(String submissionTimestampMaximum) { this.submissionTimestampMaximum = submissionTimestampMaximum; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getTimestampMinimum() { return timestampMinimum; }
	public void setTimestampMinimum(String timestampMinimum) { this.timestampMinimum = timestampMinimum; }
	public String getTimestampMaximum() { return timestampMaximum; }
	public void setTimestampMaximum(String timestampMaximum) { this.timestampMaximum = timestampMaximum; }
	public String getCompletionTimestamp() { return completionTimestamp; }
	public void setCompletionTimestamp(String completionTimestamp) { this.completionTimestamp = completionTimestamp; }
	public String getCompletedTimestampMinimum() { return completedTimestampMinimum; }
	public void setCompletedTimestampMinimum(String completedTimestampMinimum) { this.completedTimestampMinimum = completedTimestampMinimum; }
	public String getCompletedTimestampMaximum() { return completedTimestampMaximum; }
	public void setCompletedTimestampMaximum(String completedTimestampMaximum) { this.completedTimestampMaximum = completedTimestampMaximum; }
	public Card getCard() { return card; }
	public void setCard(Card card) { this.card = card; }
	public AccountReferences getAccountReferences() { return accountReferences; }
	public void setAccountReferences(AccountReferences accountReferences) { this.accountReferences = accountReferences; }
	public TransactionDispositions getTransactionDispositions() { return transactionDispositions; }
	public void setTransactionDispositions(TransactionDispositions transactionDispositions) { this.transactionDispositions = transactionDispositions; }
	public ObjectReferences getTransactionRelationships() { return transactionRelationships; }
	public void setTransactionRelationships(ObjectReferences transactionRelationships) { this.transactionRelationships = transactionRelationships; }
	public ObjectReferences getTransactionRoles() { return transactionRoles; }
	public void setTransactionRoles(ObjectReferences transactionRoles) { this.transactionRoles = transactionRoles; }
	public ObjectReferences getRelatedEvents() { return relatedEvents; }
	public void setRelatedEvents(ObjectReferences relatedEvents) { this.relatedEvents = relatedEvents; }
	public GroupReferences getGroupReferences() { return groupReferences; }
	public void setGroupReferences(GroupReferences groupReferences) { this.groupReferences = groupReferences; }
}
