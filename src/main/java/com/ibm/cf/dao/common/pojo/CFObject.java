package com.ibm.cf.dao.common.pojo;

import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.transaction.pojo.Transaction;
import javax.xml.bind.annotation.XmlSeeAlso;

/** The common type of the business objects of the fact store. */
@XmlSeeAlso({ PartyPOJO.class, Account.class, Transaction.class, Event.class, PhysicalObject.class, Group.class })
public abstract class CFObject {
}
