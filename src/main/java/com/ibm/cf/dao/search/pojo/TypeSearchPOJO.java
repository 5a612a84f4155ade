/*
 * Holds typed search results as one list per object kind, plus the searched class type and a sort
 * order. Lists start null and are created only when add places the first object of that kind, so a
 * kind with no hits reads as null, not empty. add dispatches on its Class argument, and parties
 * are split by their individual flag into individuals or organizations. SearchResultsPOJO keeps
 * one instance as its results.
 */
package com.ibm.cf.dao.search.pojo;

import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.account.pojo.Product;
import com.ibm.cf.dao.cases.pojo.Case;
import com.ibm.cf.dao.common.pojo.StreetAddress;
import com.ibm.cf.dao.documentref.pojo.DocumentRef;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.object.pojo.PaymentInstrument;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.transaction.pojo.Transaction;

import java.util.ArrayList;
import java.util.List;

public class TypeSearchPOJO {

	/**
	 * add neither reads nor updates classType; the field is only carried alongside the lists.
	 */
	private SearchObjectClassType classType;
	private SearchResultsOrder order;
	private List<Account> accounts;
	private List<Card> cards;
	private List<Case> cases;
	private List<DocumentRef> documentRefs;
	private List<Event> events;
	private List<Group> groups;
	/**
	 * individuals and organizations both hold PartyPOJO; add decides which one receives a given
	 * party.
	 */
	private List<PartyPOJO> individuals;
	private List<PartyPOJO> organizations;
	private List<PaymentInstrument> paymentInstruments;
	private List<PhysicalObject> physicalObjects;
	private List<Product> products;
	private List<StreetAddress> streetAddresses;
	private List<Transaction> transactions;

	public SearchObjectClassType getClassType() { return classType; }
	public void setClassType(SearchObjectClassType classType) { this.classType = classType; }
	public SearchResultsOrder getOrder() { return order; }
	public void setOrder(SearchResultsOrder order) { this.order = order; }
	public List<Account> getAccounts() { return accounts; }
	public void setAccounts(List<Account> accounts) { this.accounts = accounts; }
	public List<Card> getCards() { return cards; }
	public void setCards(List<Card> cards) { this.cards = cards; }
	public List<Case> getCases() { return cases; }
	public void setCases(List<Case> cases) { this.cases = cases; }
	public List<DocumentRef> getDocumentRefs() { return documentRefs; }
	public void setDocumentRefs(List<DocumentRef> documentRefs) { this.documentRefs = documentRefs; }
	public List<Event> getEvents() { return events; }
	public void setEvents(List<Event> events) { this.events = events; }
	public List<Group> getGroups() { return groups; }
	public void setGroups(List<Group> groups) { this.groups = groups; }
	public List<PartyPOJO> getIndividuals() { return individuals; }
	public void setIndividuals(List<PartyPOJO> individuals) { this.individuals = individuals; }
	public List<PartyPOJO> getOrganizations() { return organizations; }
	public void setOrganizations(List<PartyPOJO> organizations) { this.organizations = organizations; }
	public List<PaymentInstrument> getPaymentInstruments() { return paymentInstruments; }
	public void setPaymentInstruments(List<PaymentInstrument> paymentInstruments) { this.paymentInstruments = paymentInstruments; }
	public List<PhysicalObject> getPhysicalObjects() { return physicalObjects; }
	public void setPhysicalObjects(List<PhysicalObject> physicalObjects) { this.physicalObjects = physicalObjects; }
	public List<Product> getProducts() { return products; }
	public void setProducts(List<Product> products) { this.products = products; }
	public List<StreetAddress> getStreetAddresses() { return streetAddresses; }
	public void setStreetAddresses(List<StreetAddress> streetAddresses) { this.streetAddresses = streetAddresses; }
	public List<Transaction> getTransactions() { return transactions; }
	public void setTransactions(List<Transaction> transactions) { this.transactions = transactions; }

	/** Appends found objects of the given class to the list of their type; parties go to individuals or organizations. */
	@SuppressWarnings("unchecked")
	public void add(List<?> found, Class<?> type) {
		// A null input list adds nothing and leaves every field untouched.
		if (found == null) return;
		// Each element is cast to the class named by type, so an element of another class throws
		// ClassCastException partway through, after the earlier elements were already added. A
		// null element is appended as null for every kind except PartyPOJO, where reading its flag
		// throws NullPointerException.
		for (Object o : found) {
			// The comparisons use ==, so only the exact class matches; a subclass passed as type
			// falls through every branch, and nothing is added.
			if (type == PartyPOJO.class) {
				// isIndividual returns a primitive that is boxed for the comparison: true goes to
				// individuals, and false, including a flag never set, goes to organizations. For
				// example, two parties flagged true and false leave each list with one entry.
				if (Boolean.TRUE.equals(((PartyPOJO) o).isIndividual())) individuals = add(individuals, (PartyPOJO) o);
				else organizations = add(organizations, (PartyPOJO) o);
			} else if (type == Account.class) accounts = add(accounts, (Account) o);
			else if (type == Card.class) cards = add(cards, (Card) o);
			else if (type == Case.class) cases = add(cases, (Case) o);
			else if (type == DocumentRef.class) documentRefs = add(documentRefs, (DocumentRef) o);
			else if (type == Event.class) events = add(events, (Event) o);
			else if (type == Group.class) groups = add(groups, (Group) o);
			else if (type == PaymentInstrument.class) paymentInstruments = add(paymentInstruments, (PaymentInstrument) o);
			else if (type == PhysicalObject.class) physicalObjects = add(physicalObjects, (PhysicalObject) o);
			else if (type == Product.class) products = add(products, (Product) o);
			else if (type == StreetAddress.class) streetAddresses = add(streetAddresses, (StreetAddress) o);
			else if (type == Transaction.class) transactions = add(transactions, (Transaction) o);
		}
	}

	/**
	 * Creates the list on first use and returns it. Callers must assign the result back to the
	 * field, because a freshly created list exists only in the return value.
	 */
	private static <T> List<T> add(List<T> list, T o) {
		if (list == null) list = new ArrayList<T>();
		list.add(o);
		return list;
	}

	/**
	 * The constants include Individual, Organization and Party, while the lists split parties only
	 * into individuals and organizations; no mapping between constants and lists is made in this
	 * class.
	 */
	public enum SearchObjectClassType { Account, Card, Case, DocumentRef, Event, Group, Individual, Organization, Party, PaymentInstrument, PhysicalObject, Product, StreetAddress, Transaction }
}
