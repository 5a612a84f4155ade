/*
 * Carries one payment instrument as a mutable bean with no logic: identifiers, amount and
 * currency, printed lines, an image, references to a transaction and an account, and nested
 * rejection and relationship holders. Because of field access, JAXB reads and writes the fields
 * directly, while Jackson goes through the getters except for crossed, which is marked on the
 * field. Nothing checks or links values, so callers set whatever combination they need.
 */
package com.ibm.cf.dao.object.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import java.math.BigDecimal;
import java.util.Date;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaymentInstrument {
	/**
	 * Four separate Long ids are kept; no code here relates id to systemId or objectId to
	 * objectSystemId, and any of them may be null.
	 */
	private Long id;
	private Long systemId;
	private Long objectId;
	private Long objectSystemId;
	private String paymentInstrumentType;
	private String accountNumber;
	private String routingCode;
	private String instrumentNumber;
	private String organizationName;
	/**
	 * Amount and currency are set independently; value keeps whatever BigDecimal scale it is
	 * given, so 10.5 and 10.50 stay distinct under BigDecimal.equals.
	 */
	private BigDecimal value;
	private String currency;
	/**
	 * date holds a java.util.Date shared by reference with the caller, while timestamp below is a
	 * plain String stored unparsed, so the two can disagree.
	 */
	private Date date;
	private String payline;
	private String memoline;
	/**
	 * isCrossed returns the wrapper Boolean, which bean naming rules do not treat as an is-getter,
	 * so the annotation on the field is what lets Jackson see this property; it may be null as
	 * well as true or false.
	 */
	@JsonProperty
	private Boolean crossed;
	private String originCode;
	private String timestamp;
	/**
	 * The array is held by reference: getImage and setImage share the same bytes with the caller,
	 * so changes on either side show in this object.
	 */
	private byte[] image;
	private ObjectRef transaction;
	private ObjectRef account;
	/**
	 * Both nested holders start as null; a caller must create and set one before adding entries to
	 * it.
	 */
	private Rejections rejections;
	private PaymentInstrumentsRelationships paymentInstrumentsRelationships;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public Long getObjectId() { return objectId; }
	public void setObjectId(Long objectId) { this.objectId = objectId; }
	public Long getObjectSystemId() { return objectSystemId; }
	public void setObjectSystemId(Long objectSystemId) { this.objectSystemId = objectSystemId; }
	public String getPaymentInstrumentType() { return paymentInstrumentType; }
	public void setPaymentInstrumentType(String paymentInstrumentType) { this.paymentInstrumentType = paymentInstrumentType; }
	public String getAccountNumber() { return accountNumber; }
	public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
	public String getRoutingCode() { return routingCode; }
	public void setRoutingCode(String routingCode) { this.routingCode = routingCode; }
	public String getInstrumentNumber() { return instrumentNumber; }
	public void setInstrumentNumber(String instrumentNumber) { this.instrumentNumber = instrumentNumber; }
	public String getOrganizationName() { return organizationName; }
	public void setOrganizationName(String organizationName) { this.organizationName = organizationName; }
	public BigDecimal getValue() { return value; }
	public void setValue(BigDecimal value) { this.value = value; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public String getPayline() { return payline; }
	public void setPayline(String payline) { this.payline = payline; }
	public String getMemoline() { return memoline; }
	public void setMemoline(String memoline) { this.memoline = memoline; }
	public Boolean isCrossed() { return crossed; }
	public void setCrossed(Boolean crossed) { this.crossed = crossed; }
	public String getOriginCode() { return originCode; }
	public void setOriginCode(String originCode) { this.originCode = originCode; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public byte[] getImage() { return image; }
	public void setImage(byte[] image) { this.image = image; }
	public ObjectRef getTransaction() { return transaction; }
	public void setTransaction(ObjectRef transaction) { this.transaction = transaction; }
	public ObjectRef getAccount() { return account; }
	public void setAccount(ObjectRef account) { this.account = account; }
	public Rejections getRejections() { return rejections; }
	public void setRejections(Rejections rejections) { this.rejections = rejections; }
	public PaymentInstrumentsRelationships getPaymentInstrumentsRelationships() { return paymentInstrumentsRelationships; }
	public void setPaymentInstrumentsRelationships(PaymentInstrumentsRelationships paymentInstrumentsRelationships) { this.paymentInstrumentsRelationships = paymentInstrumentsRelationships; }
}
