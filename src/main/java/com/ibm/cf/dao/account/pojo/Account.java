/*
 * Carries one account as a JAXB-bound bean: string fields for its descriptive data and timestamps,
 * and nested holder objects for its product, balances, cards, facilities, roles, addresses and
 * references to other objects. With field access, every field below is read and written as an
 * element named after the field, including each Minimum/Maximum pair, and fields left null are
 * omitted from the XML. Nothing here converts or validates values, so timestamps stay as the
 * strings they arrive as.
 */
package com.ibm.cf.dao.account.pojo;

import com.ibm.cf.dao.common.pojo.AccountReferences;
import com.ibm.cf.dao.common.pojo.AddressesPOJO;
import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.common.pojo.GroupReferences;
import com.ibm.cf.dao.common.pojo.ObjectReferences;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** An account of the fact store. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Account extends CFObject {
	/**
	 * Each Minimum/Maximum pair is two independent strings kept beside the single timestamp of the
	 * same kind. No code here fills them from that timestamp or checks that the minimum sorts
	 * before the maximum, so whoever sets them keeps them consistent.
	 */
	private String timestampMinimum;
	private String timestampMaximum;
	private String cancellationTimestampMinimum;
	private String cancellationTimestampMaximum;
	private String endTimestampMinimum;
	private String endTimestampMaximum;
	private String originationTimestampMinimum;
	private String originationTimestampMaximum;
	private String startTimestampMinimum;
	private String startTimestampMaximum;
	/**
	 * name and description are free text. uniqueReference and routingCode are strings too, so any
	 * leading zeros or letters pass through unchanged.
	 */
	private String name;
	private String description;
	private String uniqueReference;
	private String routingCode;
	/**
	 * These timestamps are unparsed strings, and no ordering among them is enforced. Comparing
	 * them as strings only orders them correctly if every value uses the same fixed-width format.
	 */
	private String originationTimestamp;
	private String startTimestamp;
	private String endTimestamp;
	private String cancellationTimestamp;
	private String timeStamp;
	private String type;
	private String status;
	private String purpose;
	/**
	 * The nested objects are held by reference, and each getter returns the same instance. Changes
	 * made through a returned Product, Cards or other holder therefore change this account.
	 */
	private Product product;
	private AccountBalances accountBalances;
	private Cards cards;
	private AccountReferences accountReferences;
	private Facilities facilities;
	/**
	 * eventAccountReferences and objectReferences share the ObjectReferences type but are separate
	 * fields, marshalled as differently named elements, so setting one never fills the other.
	 */
	private ObjectReferences eventAccountReferences;
	private AccountRoles accountRoles;
	private ObjectReferences objectReferences;
	private AddressesPOJO addresses;
	private GroupReferences groupReferences;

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

	public String getUniqueReference() {
		return uniqueReference;
	}

	public void setUniqueReference(String uniqueReference) {
		this.uniqueReference = uniqueReference;
	}

	public String getRoutingCode() {
		return routingCode;
	}

	public void setRoutingCode(String routingCode) {
		this.routingCode = routingCode;
	}

	public String getOriginationTimestamp() {
		return originationTimestamp;
	}

	public void setOriginationTimestamp(String originationTimestamp) {
		this.originationTimestamp = originationTimestamp;
	}

	public String getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(String startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public String getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(String endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public String getCancellationTimestamp() {
		return cancellationTimestamp;
	}

	public void setCancellationTimestamp(String cancellationTimestamp) {
		this.cancellationTimestamp = cancellationTimestamp;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public AccountBalances getAccountBalances() {
		return accountBalances;
	}

	/**
	 * Stores the given holder as is. Null drops the accountBalances element from the output, while
	 * an empty holder still writes an empty element.
	 */
	public void setAccountBalances(AccountBalances accountBalances) {
		this.accountBalances = accountBalances;
	}

	public Cards getCards() {
		return cards;
	}

	public void setCards(Cards cards) {
		this.cards = cards;
	}

	public AccountReferences getAccountReferences() {
		return accountReferences;
	}

	public void setAccountReferences(AccountReferences accountReferences) {
		this.accountReferences = accountReferences;
	}

	public Facilities getFacilities() {
		return facilities;
	}

	public void setFacilities(Facilities facilities) {
		this.facilities = facilities;
	}

	public ObjectReferences getEventAccountReferences() {
		return eventAccountReferences;
	}

	public void setEventAccountReferences(ObjectReferences eventAccountReferences) {
		this.eventAccountReferences = eventAccountReferences;
	}

	public AccountRoles getAccountRoles() {
		return accountRoles;
	}

	public void setAccountRoles(AccountRoles accountRoles) {
		this.accountRoles = accountRoles;
	}

	public ObjectReferences getObjectReferences() {
		return objectReferences;
	}

	public void setObjectReferences(ObjectReferences objectReferences) {
		this.objectReferences = objectReferences;
	}

	public AddressesPOJO getAddresses() {
		return addresses;
	}

	public void setAddresses(AddressesPOJO addresses) {
		this.addresses = addresses;
	}

	public GroupReferences getGroupReferences() {
		return groupReferences;
	}

	public void setGroupReferences(GroupReferences groupReferences) {
		this.groupReferences = groupReferences;
	}

	public String getTimestampMinimum() { return timestampMinimum; }
	public void setTimestampMinimum(String timestampMinimum) { this.timestampMinimum = timestampMinimum; }
	public String getTimestampMaximum() { return timestampMaximum; }
	public void setTimestampMaximum(String timestampMaximum) { this.timestampMaximum = timestampMaximum; }
	public String getCancellationTimestampMinimum() { return cancellationTimestampMinimum; }
	public void setCancellationTimestampMinimum(String cancellationTimestampMinimum) { this.cancellationTimestampMinimum = cancellationTimestampMinimum; }
	public String getCancellationTimestampMaximum() { return cancellationTimestampMaximum; }
	public void setCancellationTimestampMaximum(String cancellationTimestampMaximum) { this.cancellationTimestampMaximum = cancellationTimestampMaximum; }
	public String getEndTimestampMinimum() { return endTimestampMinimum; }
	public void setEndTimestampMinimum(String endTimestampMinimum) { this.endTimestampMinimum = endTimestampMinimum; }
	public String getEndTimestampMaximum() { return endTimestampMaximum; }
	public void setEndTimestampMaximum(String endTimestampMaximum) { this.endTimestampMaximum = endTimestampMaximum; }
	public String getOriginationTimestampMinimum() { return originationTimestampMinimum; }
	public void setOriginationTimestampMinimum(String originationTimestampMinimum) { this.originationTimestampMinimum = originationTimestampMinimum; }
	public String getOriginationTimestampMaximum() { return originationTimestampMaximum; }
	public void setOriginationTimestampMaximum(String originationTimestampMaximum) { this.originationTimestampMaximum = originationTimestampMaximum; }
	public String getStartTimestampMinimum() { return startTimestampMinimum; }
	public void setStartTimestampMinimum(String startTimestampMinimum) { this.startTimestampMinimum = startTimestampMinimum; }
	public String getStartTimestampMaximum() { return startTimestampMaximum; }
	public void setStartTimestampMaximum(String startTimestampMaximum) { this.startTimestampMaximum = startTimestampMaximum; }
}
